/*
 * Drives WebViewActivity under Robolectric by building it from a view intent that carries a page
 * URL and, optionally, the share flag. Each check then reads what the activity's WebView last
 * loaded through its shadow. The checks cover three things: an appview flag added to some URLs,
 * both when the page opens and when the WebViewClient handles a link; a share button that sends
 * the opened URL or is hidden; and an error page followed by one retry overlay. Each test builds
 * new activities through open, so no activity is shared between tests.
 */
package com.cyvalor.mdn.flipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser, opened the way the flip decks open it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Builds the activity with setup so it goes through create, start and resume, then idles the
     * main looper so work posted during start-up, such as the first load, has run before the
     * caller looks at the WebView. The share extra is only put when share is true, so otherwise
     * the activity finds it absent rather than false.
     */
    private static WebViewActivity open(String url, boolean share) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.cyvalor.mdn", WebViewActivity.class.getName());
        intent.putExtra(WebViewActivity.URL_KEY_TO_OPEN, url);
        if (share) {
            intent.putExtra(WebViewActivity.ENABLE_SHARE_FEATURE, true);
        }
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView web(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    @Test
    public void appViewFlagFollowsTheUrl() {
        WebViewActivity query = open("http://news.example/epaper/article.php?id=3", false);
        // A URL that already has a query gets the flag joined with an ampersand, while the
        // flip_news URL below, which has none, gets it after a question mark.
        assertEquals("http://news.example/epaper/article.php?id=3&appview=true", shadowOf(web(query)).getLastLoadedUrl());

        WebViewActivity news = open("http://news.example/epaper/flip_news.php", false);
        assertEquals("http://news.example/epaper/flip_news.php?appview=true", shadowOf(web(news)).getLastLoadedUrl());
        WebViewClient client = shadowOf(web(news)).getWebViewClient();
        // Calling shouldOverrideUrlLoading directly acts as a link tap inside the page, and the
        // changed last-loaded URL shows that the client loads the rewritten address itself.
        client.shouldOverrideUrlLoading(web(news), "http://news.example/epaper/flip_news.php/next");
        assertEquals("http://news.example/epaper/flip_news.php/next?appview=true", shadowOf(web(news)).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web(news), "http://news.example/epaper/flip_news.php?id=8");
        assertEquals("http://news.example/epaper/flip_news.php?id=8&appview=true", shadowOf(web(news)).getLastLoadedUrl());

        // A .html page on the same host is loaded unchanged, both on open and on a link, so the
        // flag is not added to every URL of the host.
        WebViewActivity plain = open("http://news.example/epaper/page.html", false);
        assertEquals("http://news.example/epaper/page.html", shadowOf(web(plain)).getLastLoadedUrl());
        shadowOf(web(plain)).getWebViewClient().shouldOverrideUrlLoading(web(plain), "http://news.example/epaper/other.html");
        assertEquals("http://news.example/epaper/other.html", shadowOf(web(plain)).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTheOpenedUrl() {
        String url = "http://news.example/epaper/flip_news.php?id=7";
        WebViewActivity activity = open(url, true);
        activity.findViewById(R.id.share).performClick();
        // The shared text must be the URL as it was opened; for this flip_news URL with id=7 the
        // WebView loads the same address with &appview=true added, but the share must not carry
        // that flag.
        Intent send = ShellRun.sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(View.GONE, open(url, false).findViewById(R.id.share).getVisibility());
    }

    @Test
    public void failedPageShowsOneRetryOverlay() {
        String url = "http://news.example/epaper/missing.html";
        WebViewActivity activity = open(url, false);
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        // The first failure loads the bundled fail.html asset, and a second error reported for
        // that asset must add the retry overlay once, as the WebView's only child.
        assertEquals("file:///android_asset/fail.html", shadowOf(web).getLastLoadedUrl());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "file:///android_asset/fail.html");
        assertEquals(1, web.getChildCount());
        View overlay = web.findViewById(R.id.no_internet_layout);
        assertNotNull(overlay);

        // Retry loads the original page again, not the asset, and takes the overlay away.
        overlay.findViewById(R.id.refresh_button_new).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(web.findViewById(R.id.no_internet_layout));
    }
}
