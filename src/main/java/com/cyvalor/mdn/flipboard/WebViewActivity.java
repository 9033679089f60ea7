/*
 * Shows one page in a portrait-locked WebView, opened through an intent that carries the URL, an
 * optional share flag and a news tag. The page, and every link followed from it, load inside this
 * WebView, with an appview query flag added according to the shape of the URL. A progress bar
 * shows while each page loads. A load error swaps in a local failure page with a retry overlay. A
 * banner ad is targeted by device type and news tag, and a nested chrome client shows fullscreen
 * video in a separate container, unlocking rotation only while that video is shown.
 */
package com.cyvalor.mdn.flipboard;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShareHelper;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.google.android.gms.ads.AdListener;

/**
 * Need extras:
 * URL_KEY_TO_OPEN: url to open
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys: the URL to open (a string), whether to show the share button (a boolean
     * defaulting to false), and a news tag, where "0" selects breaking-news ad targeting.
     */
    public static final String URL_KEY_TO_OPEN = "urlToOpen";
    public static final String ENABLE_SHARE_FEATURE = "enableShare";
    public static final String NEWS_TAG = "newsTag";


    /**
     * customViewContainer, customViewCallback and mCustomView hold the fullscreen view supplied by
     * the chrome client. mCustomView is non-null while that view is shown.
     */
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View mCustomView;
    private ProgressBar progressBar;
    private WebView webviews;
    private String newsTag;

    /**
     * Replaced by the URL extra. It later decides the appview flag for links and supplies the
     * shared link.
     */
    String urlReceived = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipboard_webview_layout);

        // Lock portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = (ProgressBar) findViewById(R.id.webview_loading_indi);
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
        webviews = (WebView) findViewById(R.id.webView1);

        Intent intent = getIntent();

        if (intent != null) {
            urlReceived = intent.getStringExtra(URL_KEY_TO_OPEN);
            newsTag = intent.getStringExtra(NEWS_TAG);

            Log.v("", "URL RECEIVED : " + urlReceived);
        }

        WebSettings set = webviews.getSettings();


        set.setJavaScriptEnabled(true);
        set.setLoadWithOverviewMode(true);
        set.setUseWideViewPort(true);
        set.setBuiltInZoomControls(true);

        // A query is checked first, so "a.php?id=3" becomes "a.php?id=3&appview=true". A news URL
        // with no query, such as ".../flip_news.php", gets "?appview=true". Any other URL loads
        // unchanged.
        if (urlReceived.contains("?")) {
            webviews.loadUrl(urlReceived + "&appview=true");
        } else if (urlReceived.contains("flip_news.php")) { // specially for news
            webviews.loadUrl(urlReceived + "?appview=true");
        } else {
            webviews.loadUrl(urlReceived);
        }

        webviews.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                final View noInternet = View.inflate(WebViewActivity.this, R.layout.no_internet_view, null);

                noInternet.findViewById(R.id.refresh_button_new).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.loadUrl(failingUrl);
                        view.removeView(noInternet);
                    }
                });

                if (view.findViewById(noInternet.getId()) == null) {
                    view.loadUrl("file:///android_asset/fail.html");
                    view.addView(noInternet);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The URL this activity opened decides whether the flag is added, and the link
                // being followed decides its separator. For pages that are not news, the link
                // loads unchanged.
                if (url.contains("?") && urlReceived.contains("flip_news.php")) {
                    view.loadUrl(url + "&appview=true");
                } else if (urlReceived.contains("flip_news.php")) { // specially for news
                    view.loadUrl(url + "?appview=true");
                } else {
                    view.loadUrl(url);
                }
                // Returning true means this client handled the link. Because it has already called
                // loadUrl, the link still opens in this WebView and not in another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar stays visible from the start of each page until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);


            }
        });

        // Handles fullscreen video through onShowCustomView and onHideCustomView.
        webviews.setWebChromeClient(new myWebChromeClient());

        initButton();
        initAd();
    }

    /**
     * The banner is added to the window's content root, on top of the layout, and removed again on
     * close or on a failed load.
     */
    private void initAd() {
        final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        final AdBanner adBanner = new AdBanner(this);
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.removeView(adBanner);
            }
        });

        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                rootView.removeView(adBanner);
            }
        });

        // Layout type 0 targets "phone" and 1 targets "tablet". A tag of "0" selects breaking
        // news; any other tag, including a missing one, selects flipboard. Any other layout type
        // sets no ad unit or targeting, yet the banner is still added and loaded.
        switch (BaseActivity.getDeviceLayoutType(this)) {
            case 0:
                if("0".equals(newsTag)) {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("breakingnews_cont", "phone");
                }
                else {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("flipboard_cont", "phone");
                }

                break;
            case 1:
                if("0".equals(newsTag)) {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("breakingnews_cont", "tablet");
                }
                else {
                    adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
                    adBanner.setCustomTargeting("flipboard_cont", "tablet");
                }
                break;

            default:
                break;
        }

        rootView.addView(adBanner);
        adBanner.loadAd();
    }

    private void initButton() {
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The share button is shown only when the extra is true. It shares urlReceived, the
        // opening URL, not the page now displayed.
        boolean enableShare = getIntent().getBooleanExtra(ENABLE_SHARE_FEATURE, false);
        if (enableShare) {

            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareHelper shareHelper = new ShareHelper(WebViewActivity.this, "", urlReceived, null);
                    shareHelper.share();

                }
            });
        } else {
            findViewById(R.id.share).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page to unload the current one as the activity is destroyed.
        webviews.loadUrl("about:blank");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The toolbar's home or up button acts as back.
            case android.R.id.home:
                super.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * Shows fullscreen content from the page in customViewContainer in place of the WebView, and
     * restores the WebView when that content is hidden.
     */
    class myWebChromeClient extends WebChromeClient {
        private View mVideoProgressView;

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            // The overload with an orientation ignores the requested orientation and delegates to
            // the two-argument form.
            onShowCustomView(view, callback);
        }

        /**
         * Only one custom view can show at a time: a second one is dismissed at once through its
         * own callback. While the view is shown, orientation follows the sensor so fullscreen
         * video can rotate.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            webviews.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on first use and reused afterwards.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // If no custom view is showing, this returns early, so a repeated hide call changes
            // nothing.
            if (mCustomView == null)
                return;

            webviews.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            // Tells the WebView the fullscreen view is gone, then locks portrait again. Clearing
            // mCustomView afterwards lets the next custom view be shown.
            customViewCallback.onCustomViewHidden();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCustomView = null;

        }
    }

}
