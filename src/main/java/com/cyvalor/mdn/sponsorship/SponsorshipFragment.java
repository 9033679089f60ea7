/*
 * Shows a URL taken from string resources in a WebView under a custom title bar, and hides the
 * activity's ActionBar. onCreateView inflates the layout, wires the title bar, configures and
 * loads the WebView, then installs SinChewWebViewClient. That client shows the progress bar while
 * a page loads and lays a retry view over the page when loading fails. Subclasses change the
 * title, URL and back behaviour by overriding getTitle, getURL and getBackButtonOnClick, or swap
 * the client through reinitWebViewClient.
 */
package com.cyvalor.mdn.sponsorship;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.mdn.R;

public class SponsorshipFragment extends Fragment {
    WebView mainWebView;
    private ProgressBar progressBar;
    /**
     * Root of the inflated layout; initTitleBar, hideTitleBar and showTitleBar look up their views
     * through it, so they work only after onCreateView has assigned it.
     */
    View v;
    ImageView back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.sinchew_web_layout, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.webview_loading_indi);

        //Hide ActionBar
        ActionBar ab = getActivity().getActionBar();
        if (ab != null)
            ab.hide();

        // initTitleBar finds its views through v, so this call has to come after the inflate
        // above.
        initTitleBar((RelativeLayout) v.findViewById(R.id.flipboard_webview_title));

        mainWebView = (WebView) v.findViewById(R.id.sinchew_webView);
        // Overview mode together with the wide viewport fits the page's width to the screen.
        mainWebView.getSettings().setLoadWithOverviewMode(true);
        mainWebView.getSettings().setUseWideViewPort(true);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setBuiltInZoomControls(true);
        mainWebView.loadUrl(getURL());

        mainWebView.setWebViewClient(new SinChewWebViewClient());
        return v;
    }

    protected void initTitleBar(RelativeLayout titleBarLayout) {
        back = (ImageView) v.findViewById(R.id.backImg);
        back.setOnClickListener(getBackButtonOnClick());
        TextView titleTextView = (TextView) v.findViewById(R.id.sinchew_webview_title);

        titleTextView.setText(getTitle());
    }

    protected WebView getMainWebView() {
        return mainWebView;
    }

    protected void reinitWebViewClient(SinChewWebViewClient webViewClient) {
        this.mainWebView.setWebViewClient(webViewClient);
    }

    protected String getTitle() {
        return getString(R.string.drawer_sponsorship);
    }

    protected String getURL() {
        return getString(R.string.sponsorship_url);
    }

    protected View.OnClickListener getBackButtonOnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        };
    }

    protected void hideTitleBar() {
        // INVISIBLE keeps the title bar's space in the layout, so the WebView below does not shift
        // up.
        v.findViewById(R.id.flipboard_webview_title).setVisibility(View.INVISIBLE);
    }

    protected void showTitleBar() {
        v.findViewById(R.id.flipboard_webview_title).setVisibility(View.VISIBLE);
    }

    public class SinChewWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            // A new retry view is inflated for each error; its id comes from the root of the
            // no_internet_view layout.
            final View noInternet = View.inflate(SponsorshipFragment.this.getActivity(), R.layout.no_internet_view, null);

            noInternet.findViewById(R.id.refresh_button_new).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry reloads the URL that failed and removes this overlay; a further error
                    // adds a new one.
                    view.loadUrl(failingUrl);
                    view.removeView(noInternet);
                }
            });

            // The overlay is added only when no view with its id is already inside the WebView, so
            // repeated errors don't stack overlays; the WebView also switches to the bundled
            // fail.html page.
            if (view.findViewById(noInternet.getId()) == null) {
                view.loadUrl("file:///android_asset/fail.html");
                view.addView(noInternet);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar stays visible from page start until onPageFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same WebView; returning true keeps the system from passing
            // the URL to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
