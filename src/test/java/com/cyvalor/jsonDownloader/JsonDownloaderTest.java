/*
 * Checks JsonDownloader against the replacement server: success callbacks, wrapping of a top-level
 * array, failures with and without a fail callback, and offline reads from its cache. fetch sets
 * the callbacks, starts the task on the thread pool and waits until the task reports FINISHED.
 * Results and the failure count add up across every fetch in one test, so later checks use running
 * totals.
 */
package com.cyvalor.jsonDownloader;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.alertsSaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.server.ReplacementServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** JsonDownloader: the JSON fetch every screen uses, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class JsonDownloaderTest {

    private Activity activity;
    private final List<JSONObject> results = new ArrayList<JSONObject>();
    private int failures;

    @Before
    public void setUp() {
        ReplacementServer.start();
        // A bare Activity is enough as the context the downloader is built with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Fetches a URL as a screen does, and waits until the task has finished. */
    private void fetch(JsonDownloader downloader, String url, boolean withFailCallback) {
        downloader.setResultCallback(new JsonDownloader.JsonCallback() {
            public void onFinishDownload(JSONObject result) {
                results.add(result);
            }
        });
        // Leaving out the fail callback lets a test see the downloader's own error dialogs
        // instead.
        if (withFailCallback) {
            downloader.setResultCallbackFail(new JsonDownloader.JsonCallbackFail() {
                public void onFinishDownloadFail() {
                    failures++;
                }
            });
        }
        final JsonDownloader task = downloader;
        task.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, url);
        ShellRun.waitFor(url, new Callable<Boolean>() {
            public Boolean call() {
                return task.getStatus() == android.os.AsyncTask.Status.FINISHED;
            }
        });
    }

    @Test
    public void fetchesObjectsAndWrapsATopLevelArray() throws Exception {
        // The expected JSON is fetched straight from the server, so the test does not hard-code
        // the feed.
        JSONArray feed = (JSONArray) ShellRun.fetchJson(API + "video/feed.php");
        fetch(new JsonDownloader(activity), API + "video/feed.php", true);
        assertEquals(1, results.size());
        // A feed whose root is an array reaches the callback wrapped in an object under result.
        // The API root, an object, arrives unchanged as the second result.
        assertEquals(feed.toString(), results.get(0).getJSONArray("result").toString());

        fetch(new JsonDownloader(activity), API, true);
        assertEquals(ShellRun.fetchJson(API).toString(), results.get(1).toString());
        assertEquals(0, failures);
        // the loading dialog is gone once the answer is in
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failuresReachTheFailCallbackOnceOrShowADialog() {
        // not JSON
        fetch(new JsonDownloader(activity), API + "terms.php", true);
        assertEquals(1, failures);
        // a host that does not resolve: the callback once; without one, the time-out message once
        fetch(new JsonDownloader(activity), "http://nowhere.example/feed.php", true);
        assertEquals(2, failures);
        // Without a fail callback, the failure adds no count, only one alert with the matching
        // message.
        fetch(new JsonDownloader(activity), "http://nowhere.example/feed.php", false);
        assertEquals(1, alertsSaying(activity.getString(R.string.message_socket_message)).size());
        // not found: the callback once; without one, the not-found message once
        fetch(new JsonDownloader(activity), API + "no-such-feed.php", true);
        assertEquals(3, failures);
        fetch(new JsonDownloader(activity), API + "no-such-feed.php", false);
        assertEquals(1, alertsSaying(activity.getString(R.string.dialog_server_file_not_found_message)).size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void offlineUsesTheCacheOrFails() throws Exception {
        String url = API + "news/breaking.php";
        // The first fetch is online and, with these constructor options, leaves a cached copy for
        // the offline fetch that follows.
        fetch(new JsonDownloader(activity, true, true, 60), url, true);
        JSONObject online = results.get(0);
        assertTrue(online.has("flip_view"));

        ShellRun.setNetwork(false);
        // The request count taken before the offline fetch must not change, which shows the answer
        // came from the cache and not the server.
        int served = ShellRun.requests("/news/breaking.php").size();
        fetch(new JsonDownloader(activity, true, true, 60), url, true);
        assertEquals(online.toString(), results.get(1).toString());
        assertEquals(served, ShellRun.requests("/news/breaking.php").size());

        // nothing cached: the fail callback, or without one the no-connection dialog
        fetch(new JsonDownloader(activity, true, true, 60), API + "news/english.php", true);
        assertEquals(1, failures);
        fetch(new JsonDownloader(activity), API + "news/english.php", false);
        assertEquals(1, alertsSaying(activity.getString(R.string.dialog_error_message)).size());
        assertEquals(2, results.size());
    }
}
