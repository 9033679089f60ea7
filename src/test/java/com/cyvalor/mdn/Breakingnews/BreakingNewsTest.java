/*
 * Runs the app to the breaking news and English news screens and checks their lists against feeds
 * fetched directly. It also covers category filtering through the spinner, the MyShelf article
 * pager with its page counter and share intent, and the no-network view with its retry. The
 * helpers find the list in the current content fragment and wait for its adapter to reach a row
 * count. They also build row views to read titles and select spinner positions with the main
 * looper idled, so the selection handler runs.
 */
package com.cyvalor.mdn.Breakingnews;

import static com.cyvalor.mdn.ShellRun.content;
import static com.cyvalor.mdn.ShellRun.fetchJson;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Breaking news (drawer row 3), English news (row 4) and the article pager MyShelf. */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {

    private static ListView list(MainActivity main) {
        return (ListView) content(main).getView().findViewById(R.id.list);
    }

    private static void waitForRows(final ListView list, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private static String title(ListView list, int position) {
        // Passing null makes the adapter build a new row, so the title is read without the row
        // being on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.breaking_title)).getText().toString();
    }

    private static Spinner select(MainActivity main, int position) {
        Spinner spinner = (Spinner) content(main).getView().findViewById(R.id.spinnerbreakingN);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    /** The feed items of one category, in feed order. */
    private static ArrayList<JSONObject> category(JSONArray feed, String id) throws Exception {
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        // Keeps feed order, so index 1 here matches the second row the filtered list should show.
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("category").equals(id))
                items.add(feed.getJSONObject(i));
        }
        return items;
    }

    @Test
    public void breakingNewsFilterAndArticlePagerWithCounterPagingAndShare() throws Exception {
        MainActivity main = ShellRun.startApp();
        ShellRun.openDrawerRow(main, 3);
        assertTrue(content(main) instanceof BreakingNewsFragment);
        JSONArray feed = ((JSONObject) fetchJson(main.getString(R.string.breaking_news_feed_link))).getJSONArray("flip_view");
        ListView list = list(main);
        waitForRows(list, feed.length());
        // The list is expected to show the title with its HTML markup rendered away.
        assertEquals(Html.fromHtml(feed.getJSONObject(0).getString("title")).toString(), title(list, 0));

        // Spinner position 2 is category "3"
        ArrayList<JSONObject> sports = category(feed, "3");
        // At least two items are needed so that row 1 exists and opening it can show page 2.
        assertTrue(sports.size() >= 2);
        select(main, 2);
        waitForRows(list, sports.size());
        assertEquals(sports.get(1).getString("title"), title(list, 1));

        list.getAdapter().getView(1, null, list).performClick();
        MyShelf shelf = ShellRun.follow(main, MyShelf.class);
        // Opening row 1 shows the counter 2: the counter is one-based, and the total is the
        // filtered count, not the whole feed.
        assertEquals("2", ((TextView) shelf.findViewById(R.id.current_page_text)).getText().toString());
        assertEquals(String.valueOf(sports.size()), ((TextView) shelf.findViewById(R.id.total_page_textview)).getText().toString());
        ViewPager pager = (ViewPager) shelf.findViewById(R.id.myViewPager2);
        ArrayList<String> loaded = new ArrayList<String>();
        // Only the pages the pager has built are its children, so the opened link is looked for
        // among them rather than at a fixed child.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = (WebView) pager.getChildAt(i).findViewById(R.id.myshelf_webview);
            loaded.add(shadowOf(page).getLastLoadedUrl());
        }
        assertTrue(loaded.contains(sports.get(1).getString("link")));

        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) shelf.findViewById(R.id.current_page_text)).getText().toString());
        shelf.findViewById(R.id.myshelf_share_button).performClick();
        Intent share = ShellRun.sharedIntent(shelf);
        // Sharing after moving to page 1 sends the first sports item's link, so the share follows
        // the current page.
        assertEquals(sports.get(0).getString("link"), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shelf.getString(R.string.breaking_news_share_title_text), share.getStringExtra(Intent.EXTRA_SUBJECT));
        shelf.findViewById(R.id.imageView3).performClick();
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void englishNewsShowsEveryItemAndAnswersAnEmptyCategory() throws Exception {
        MainActivity main = ShellRun.startApp();
        ShellRun.openDrawerRow(main, 4);
        assertTrue(content(main) instanceof BreakingNewsEnglishFragment);
        JSONArray feed = ((JSONObject) fetchJson(HttpUrl.BASE_URL + main.getString(R.string.breaking_news_english_feed_link))).getJSONArray("flip_view");
        ListView list = list(main);
        waitForRows(list, feed.length());
        assertEquals(Html.fromHtml(feed.getJSONObject(feed.length() - 1).getString("title")).toString(), title(list, feed.length() - 1));

        int single = -1;
        int empty = -1;
        // Spinner position p shows category p plus 1. The loop takes the first position with
        // exactly one item and the first with none, and the feed must have both.
        for (int position = 0; position < 6; position++) {
            int size = category(feed, String.valueOf(position + 1)).size();
            if (size == 1 && single < 0)
                single = position;
            if (size == 0 && empty < 0)
                empty = position;
        }
        assertTrue(single >= 0 && empty >= 0);
        select(main, single);
        waitForRows(list, 1);
        assertEquals(category(feed, String.valueOf(single + 1)).get(0).getString("title"), title(list, 0));

        Spinner spinner = select(main, empty);
        // Choosing an empty category shows a message, puts the spinner back on the previous
        // position and keeps that single row.
        assertEquals(main.getString(R.string.breaking_news_dialog_no_data_cat_text), ShellRun.latestDialogMessage());
        assertEquals(single, spinner.getSelectedItemPosition());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void noNetworkShowsTheRetryViewAndRetryLoadsTheFeed() throws Exception {
        MainActivity main = ShellRun.startApp();
        // The network goes off before the screen opens, so its first load finds no connection.
        ShellRun.setNetwork(false);
        ShellRun.openDrawerRow(main, 3);
        View noInternet = content(main).getView().findViewById(R.id.no_internet_layout);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        assertEquals(main.getString(R.string.dialog_noInternet_message), ShellRun.latestDialogMessage());
        assertEquals(null, list(main).getAdapter());

        ShellRun.setNetwork(true);
        // Turning the network back on and pressing refresh loads the full feed and hides the retry
        // view.
        noInternet.findViewById(R.id.refresh_button_new).performClick();
        JSONArray feed = ((JSONObject) fetchJson(main.getString(R.string.breaking_news_feed_link))).getJSONArray("flip_view");
        waitForRows(list(main), feed.length());
        assertEquals(View.GONE, noInternet.getVisibility());
    }
}
