/*
 * Drives the video section under Robolectric. It opens the section from drawer row 7 and fetches
 * the section list as JSON from the same video_section_url the app uses. It then compares the
 * spinner with that list and, after each spinner change or link tap, checks the URL the section
 * fragment's WebView last loaded. The helpers shown, loaded and tapLink all reach through the
 * fragment held in video_section_fragment_container, so they need that fragment to be attached;
 * the first wait makes sure it is. Video links lead into VideoSectionViewVideo, and a section link
 * tapped there comes back to the section as an activity result.
 */
package com.cyvalor.mdn.videosection;

import static com.cyvalor.mdn.ShellRun.fetchJson;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The video section (drawer row 7) and its video viewer. */
@RunWith(RobolectricTestRunner.class)
public class VideoSectionTest {

    /**
     * Casts to FragmentActivity to reach the support fragment manager. The result is null until
     * the fragment has been added, which is why the first wait checks it.
     */
    private static VideoSectionFragment shown(Activity activity) {
        return (VideoSectionFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.video_section_fragment_container);
    }

    private static String loaded(Activity activity) {
        // Reads the fragment's webView field directly and asks its Robolectric shadow for the last
        // URL given to loadUrl. No page is fetched, so the test checks only which address was
        // asked for.
        return shadowOf(shown(activity).webView).getLastLoadedUrl();
    }

    /** A link tapped in the page, handed to the page's client as the WebView does. */
    private static void tapLink(Activity activity, String url) {
        WebView webView = shown(activity).webView;
        // Calls the client that the fragment installed on its WebView, so the fragment's own
        // routing of the link is what gets tested. The boolean it returns is ignored.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs any work the client posted to the main looper before the caller asserts on the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionsPagesVideoLinksSectionLinksAndShare() throws Exception {
        MainActivity main = ShellRun.startApp();
        ShellRun.openDrawerRow(main, 7);
        final VideoSection videoSection = ShellRun.follow(main, VideoSection.class);
        // The expected sections come from the served list itself, so the test follows whatever
        // that list holds. It needs at least two entries, because setSelection(1) is called later.
        final JSONArray sections = (JSONArray) fetchJson(main.getString(R.string.video_section_url));
        final Spinner spinner = (Spinner) videoSection.findViewById(R.id.video_section_spinner);
        // The spinner fills only once the section list has loaded, so the wait needs two things:
        // an adapter count equal to the JSON array's length, and an attached fragment.
        waitFor("the sections", new Callable<Boolean>() {
            public Boolean call() {
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() == sections.length()
                        && shown(videoSection) != null;
            }
        });
        // Builds row 0 from the adapter, as the spinner would draw it, so that its spinner_text
        // label can be read.
        TextView first = (TextView) spinner.getAdapter().getView(0, null, spinner).findViewById(R.id.spinner_text);
        assertEquals(sections.getJSONObject(0).getString("section_title"), first.getText().toString());
        // Each section is loaded as its url with "&appview=true" appended by plain concatenation;
        // for example, "section.php?id=3" loads as "section.php?id=3&appview=true".
        assertEquals(sections.getJSONObject(0).getString("url") + "&appview=true", loaded(videoSection));

        spinner.setSelection(1);
        // Idles the main looper so the new selection's handling has run before the reload is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sections.getJSONObject(1).getString("url") + "&appview=true", loaded(videoSection));

        // A section link in the page switches the section
        JSONObject last = sections.getJSONObject(sections.length() - 1);
        // A link carrying the last section's id, tapped inside the page, must move the spinner to
        // the last position as well as load that section. Here the change runs from page to
        // spinner instead of from spinner to page.
        tapLink(videoSection, "http://news-api.example/api/mdn/video/section.php?id=" + last.getString("id"));
        assertEquals(sections.length() - 1, spinner.getSelectedItemPosition());
        assertEquals(last.getString("url") + "&appview=true", loaded(videoSection));

        // Share sends the page title and the section's address
        videoSection.findViewById(R.id.video_share_button).performClick();
        Intent share = ShellRun.sharedIntent(videoSection);
        // Only the end of the text is fixed: a blank line followed by the current section's url,
        // with the page title before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + last.getString("url")));

        // A video link opens the viewer, whose section links come back as a result
        String video = "http://news-api.example/api/mdn/video/watch.php?type=video&vid=11&youtubeid=yt-budget";
        tapLink(videoSection, video);
        // The viewer is started for a result and is not launched by Robolectric. It is read from
        // the queue of activities started for a result and then built by hand below.
        Intent viewerIntent = shadowOf(videoSection).getNextStartedActivityForResult().intent;
        assertEquals(VideoSectionViewVideo.class.getName(), viewerIntent.getComponent().getClassName());
        // The tapped URL is handed over unchanged; "&appview=true" is added only when the viewer
        // loads it.
        assertEquals(video, viewerIntent.getStringExtra(VideoSectionViewVideo.VIDEO_SECTION_VIEW));
        VideoSectionViewVideo viewer = Robolectric.buildActivity(VideoSectionViewVideo.class, viewerIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(video + "&appview=true", loaded(viewer));

        // A section link tapped inside the viewer must end the viewer with RESULT_OK rather than
        // load the section there.
        tapLink(viewer, "http://news-api.example/api/mdn/video/section.php?id=" + sections.getJSONObject(0).getString("id"));
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The two activities were built separately, so the viewer's result intent is delivered to
        // the section by hand. The section must then select section 0 and load its URL.
        shadowOf(videoSection).receiveResult(viewerIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(sections.getJSONObject(0).getString("url") + "&appview=true", loaded(videoSection));
    }
}
