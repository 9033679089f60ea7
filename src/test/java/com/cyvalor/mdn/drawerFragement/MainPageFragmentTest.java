/*
 * Robolectric tests that start the app through ShellRun and check the home dashboard fragment.
 * They cover the three blocks filled from server feeds and what a tap on each opens, the shortcut
 * grid for a member and for a guest, and the downloads list with its progress broadcasts. The feed
 * test fetches the same JSON again with fetchJson and compares each row against it. The downloads
 * test seeds two databases before the app starts and clears those rows in a finally block, so
 * later tests see no downloads.
 */
package com.cyvalor.mdn.drawerFragement;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.content;
import static com.cyvalor.mdn.ShellRun.fetchJson;
import static com.cyvalor.mdn.ShellRun.nextStarted;
import static com.cyvalor.mdn.ShellRun.tapHomeShortcut;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalor.mdn.Breakingnews.BreakingNewsFragment;
import com.cyvalor.mdn.Breakingnews.MyShelf;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.ecommerce.SinChewEcommerceHomeActivity;
import com.cyvalor.mdn.flipboard.WebViewActivity;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.pushnotificationhistory.PushNotificationActivity;
import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;
import com.cyvalor.mdn.sponsorship.SponsorshipActivity;
import com.cyvalor.mdn.videosection.VideoSection;
import com.cyvalor.mdn.videosection.VideoSectionViewVideo;
import com.cyvalor.mdn.voting.VotingMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The home dashboard: drawer row 1, opened at start. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {

    /**
     * Returns the view of whatever fragment fills the content area, so it only reaches the
     * dashboard while the home fragment is shown.
     */
    private static View home(MainActivity main) {
        return content(main).getView();
    }

    /**
     * Blocks fill after their feeds answer, so this polls until the container holds exactly
     * `expected` children, with `what` as the label of the wait. The container itself is looked up
     * once beforehand, so it must already be in the layout.
     */
    private static LinearLayout block(final MainActivity main, int id, final int expected, String what) {
        final LinearLayout block = (LinearLayout) home(main).findViewById(id);
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return block.getChildCount() == expected;
            }
        });
        return block;
    }

    /**
     * Casts the found view to TextView: a wrong id gives a ClassCastException, and a missing id
     * gives a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensAtStartWithEachBlockFromTheServerAndItsTaps() throws Exception {
        MainActivity main = ShellRun.startApp();
        // The dashboard is the content shown at start, without any drawer tap.
        assertTrue(content(main) instanceof MainPageFragment);

        // Headlines: the first five of the breaking-news feed; a tap opens the article pager
        JSONArray breaking = ((JSONObject) fetchJson(main.getString(R.string.breaking_news_feed_link))).getJSONArray("flip_view");
        // Exactly five rows are expected, so the feed must hold at least five items. The expected
        // title goes through Html.fromHtml, just as the row text does.
        LinearLayout headlines = block(main, R.id.dashboard_breaking_news_container, 5, "headlines");
        assertEquals(Html.fromHtml(breaking.getJSONObject(1).getString("title")).toString(),
                text(headlines.getChildAt(1), R.id.dashboard_breaking_news_text));
        headlines.getChildAt(1).performClick();
        // nextStarted checks the class of the started activity. Tapping row 1 must pass all five
        // links, the tapped link and index 1.
        Intent article = nextStarted(main, MyShelf.class);
        ArrayList<String> links = article.getStringArrayListExtra("linkarray");
        assertEquals(5, links.size());
        assertEquals(breaking.getJSONObject(4).getString("link"), links.get(4));
        assertEquals(breaking.getJSONObject(1).getString("link"), article.getStringExtra("link"));
        assertEquals(1, article.getIntExtra("position", -1));
        // The tag is read as a String, so an int extra would come back null and fail.
        assertEquals("0", article.getStringExtra("newsTag"));

        // Video strip: a tap opens the video section on that video
        JSONArray videos = (JSONArray) fetchJson(API + main.getString(R.string.video_feed_link));
        LinearLayout strip = block(main, R.id.dashboard_video_container, videos.length(), "video strip");
        assertEquals(videos.getJSONObject(0).getString("title"), text(strip.getChildAt(0), R.id.dashboard_card_title));
        // Tapping the last card checks the index mapping at the far end of the strip, not just at
        // card 0.
        strip.getChildAt(videos.length() - 1).performClick();
        String videoURL = videos.getJSONObject(videos.length() - 1).getString("url");
        // VideoSection is built from the intent the dashboard sent, and its setup starts the
        // viewer for result. That viewer intent is what gets checked below.
        VideoSection videoSection = Robolectric.buildActivity(VideoSection.class, nextStarted(main, VideoSection.class)).setup().get();
        Intent viewer = shadowOf(videoSection).getNextStartedActivityForResult().intent;
        assertEquals(VideoSectionViewVideo.class.getName(), viewer.getComponent().getClassName());
        assertEquals(videoURL, viewer.getStringExtra("videoURL"));

        // Flip dashboard: a tap opens the card's link in the in-app browser
        JSONArray cards = ((JSONObject) fetchJson(API + main.getString(R.string.flip_dashboard_feed_link))).getJSONArray("flip_view");
        LinearLayout flip = block(main, R.id.dashboard_flip_container, cards.length(), "flip cards");
        assertEquals(Html.fromHtml(cards.getJSONObject(0).getString("title")).toString(), text(flip.getChildAt(0), R.id.dashboard_card_title));
        assertEquals(Html.fromHtml(cards.getJSONObject(0).getString("description")).toString(), text(flip.getChildAt(0), R.id.dashboard_card_desc));
        flip.getChildAt(0).performClick();
        Intent web = nextStarted(main, WebViewActivity.class);
        assertEquals(cards.getJSONObject(0).getString("link"), web.getStringExtra(WebViewActivity.URL_KEY_TO_OPEN));
        // The default here is false, so only an extra actually set to true passes.
        assertTrue(web.getBooleanExtra(WebViewActivity.ENABLE_SHARE_FEATURE, false));
    }

    @Test
    public void shortcutsOpenTheScreensNothingElseStarts() throws Exception {
        // A member signs in with the server's own answer
        ShellRun.login("e.member@example.com", "news1234");
        // The login above happens before start, so the dashboard is built for a member.
        MainActivity main = ShellRun.startApp();

        GridView grid = (GridView) home(main).findViewById(R.id.dashboard_shortcut_grid);
        // Grid cell 0 is "Voting". Cells 6 to 13 take drawer titles 1 to 8, so the drawer index is
        // the position minus 5; for example cell 13 gives 13 - 5 = 8.
        assertEquals(14, grid.getAdapter().getCount());
        String[] drawerTitles = main.getResources().getStringArray(R.array.drawer_title);
        assertEquals("Voting", text(grid.getAdapter().getView(0, null, grid), R.id.download_type_text));
        assertEquals(drawerTitles[1], text(grid.getAdapter().getView(6, null, grid), R.id.download_type_text));
        assertEquals(drawerTitles[8], text(grid.getAdapter().getView(13, null, grid), R.id.download_type_text));
        // a recycled cell takes the label of its new position
        View recycled = grid.getAdapter().getView(0, null, grid);
        assertEquals(drawerTitles[1], text(grid.getAdapter().getView(6, recycled, grid), R.id.download_type_text));

        // Each nextStarted takes the next started intent and checks its class, so the taps and
        // checks must stay in this order.
        tapHomeShortcut(main, 0);
        nextStarted(main, VotingMainActivity.class);
        tapHomeShortcut(main, 1);
        Intent votingPage = nextStarted(main, SinchewWebActivity.class);
        // The default of 0 means a missing extra fails. Cell 1 must pass position 6 with the
        // voting share URL, and cell 2 must pass position 7.
        assertEquals(6, votingPage.getIntExtra("position", 0));
        assertEquals(main.getString(R.string.voting_share_url), votingPage.getStringExtra("url"));
        tapHomeShortcut(main, 2);
        assertEquals(7, nextStarted(main, SinchewWebActivity.class).getIntExtra("position", 0));
        tapHomeShortcut(main, 3);
        nextStarted(main, SponsorshipActivity.class);
        tapHomeShortcut(main, 4);
        nextStarted(main, PushNotificationActivity.class);
        tapHomeShortcut(main, 5);
        nextStarted(main, SinChewEcommerceHomeActivity.class);

        // A drawer tab goes through the drawer itself
        tapHomeShortcut(main, 7);
        // By the mapping above, cell 7 is drawer title 2. Instead of starting an activity, it
        // switches the content area to BreakingNewsFragment.
        assertTrue(content(main) instanceof BreakingNewsFragment);
    }

    @Test
    public void guestTappingAMemberOnlyShortcutIsAskedToLogIn() {
        MainActivity main = ShellRun.startApp();
        // With no login, cells 0 and 1 each show the need-login message and start nothing.
        // getNextStartedActivity returning null proves no intent was sent.
        for (int position = 0; position < 2; position++) {
            tapHomeShortcut(main, position);
            assertEquals(main.getString(R.string.dashboard_need_login_text), ShellRun.latestDialogMessage());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /**
     * Writes straight into the downloadedBook table. The size is stored as a string, and the
     * userID is "GUEST" because this test starts with no login and expects these rows listed.
     */
    private static void storeBook(Application app, String id, String title) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("title", title);
        row.put("size", "2000000");
        row.put("userID", "GUEST");
        DownloadedBookDB.getInstance(app).getWritableDatabase().insert("downloadedBook", null, row);
    }

    @Test
    public void downloadsListTheUsersBooksWithProgressFromTheBroadcast() {
        // Runs before any getInstance call below, so the database helpers used in this test are
        // fetched afresh.
        ShellRun.forgetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        storeBook(app, "E-9001", "Daily National (downloading)");
        storeBook(app, "E-9002", "Yangon Local (downloaded)");
        Bundle downloading = new Bundle();
        downloading.putString(Lots.BOOK_ID, "E-9001");
        downloading.putString(Lots.BOOK_SIZE, "2000000");
        // Only E-9001 is also stored as downloading, which makes it the downloading row. E-9002
        // exists only in downloadedBook, so it counts as downloaded.
        DownloadingDB.getInstance(app).storeBookOnClick(new Lots(downloading), 0, true);
        try {
            MainActivity main = ShellRun.startApp();
            LinearLayout list = (LinearLayout) home(main).findViewById(R.id.dashboard_download_container);
            View downloadingRow = null;
            View downloadedRow = null;
            // Rows are matched by title prefix, not by position, because the test does not fix
            // their order. A row that is not found stays null, and the asserts below then throw.
            for (int i = 0; i < list.getChildCount(); i++) {
                String title = text(list.getChildAt(i), R.id.textView1);
                if (title.startsWith("Daily National"))
                    downloadingRow = list.getChildAt(i);
                if (title.startsWith("Yangon Local"))
                    downloadedRow = list.getChildAt(i);
            }
            assertEquals(View.VISIBLE, downloadingRow.findViewById(R.id.download_progress_textView).getVisibility());
            // getCreatedFromResId tells which drawable resource the row's icon came from: a cancel
            // icon while downloading, an arrow once downloaded.
            assertEquals(R.drawable.cancel_icon, shadowOf(((ImageView) downloadingRow.findViewById(R.id.download_image)).getDrawable()).getCreatedFromResId());
            assertEquals(View.GONE, downloadedRow.findViewById(R.id.download_progress_textView).getVisibility());
            assertEquals(R.drawable.dashboard_right_arrow, shadowOf(((ImageView) downloadedRow.findViewById(R.id.download_image)).getDrawable()).getCreatedFromResId());
            // The "no download" text stays hidden because the list has rows.
            assertEquals(View.GONE, home(main).findViewById(R.id.dashboard_no_download_text).getVisibility());

            // MainActivity's tracker sends the progress of each downloading book
            Intent progress = new Intent(MainActivity.UPDATE_PROGRESS_RECEIVER);
            progress.putExtra(MainActivity.UPDATE_PROGRESS_BOOK_ID, "E-9001");
            progress.putExtra(MainActivity.UPDATE_CURRENT_PROGRESS, 42);
            main.sendBroadcast(progress);
            // sendBroadcast only queues delivery. Idling the main looper runs the receiver before
            // the row is read.
            shadowOf(Looper.getMainLooper()).idle();
            // A progress of 42 is shown as "42%".
            assertEquals("42%", text(downloadingRow, R.id.download_progress_textView));
            // The same intent is sent again with the progress overwritten to -1. The row then
            // shows the wait text instead of a percentage.
            progress.putExtra(MainActivity.UPDATE_CURRENT_PROGRESS, -1);
            main.sendBroadcast(progress);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.dashboard_download_wait), text(downloadingRow, R.id.download_progress_textView));
        } finally {
            // Both tables are cleared even when an assert fails, so later tests start with an
            // empty download list.
            DownloadingDB.getInstance(app).removeBook("E-9001");
            DownloadedBookDB.getInstance(app).deleteBook("E-9001");
            DownloadedBookDB.getInstance(app).deleteBook("E-9002");
        }
    }
}
