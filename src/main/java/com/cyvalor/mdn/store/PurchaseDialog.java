/*
 * Dialog-style activity that hosts a PurchaseWebView for buying one copy date. onCreate sets up
 * the window before the content, wires the close button, and then loads a URL built from the API
 * auto-login redirect template, the current user's ID and the web purchase page with a copydate
 * query. When an activity started from the web view returns, such as login, a non-guest user gets
 * the current page reloaded through the same redirect, and a refresh-epaper local broadcast is
 * sent. Back navigation walks the web history until it reaches the start or an about:blank entry.
 */
package com.cyvalor.mdn.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

import java.util.Locale;

public class PurchaseDialog extends BaseActivity {
    /**
     * Intent extra key for the copy date that is appended as ?copydate=. If the extra is missing,
     * string concatenation puts the text null into the URL.
     */
    public static String PURCHASE_ONE_DAY_DAY_KEY = "date_need_to_buy";
    private PurchaseWebView purchaseWebView;
    private int LAYOUT_MAIN = R.layout.store_webview_preview, LAYOUT_ACTION_BAR = R.layout.store_webview_actionbar_layout,
            LAYOUT_WEBVIEW = R.id.store_purchase_webview, LAYOUT_PROGRESS_BAR = R.id.store_purchase_indicator,
            IMAGE_CLOSE_WEBVIEW = R.id.store_webview_close;

    /**
     * Looks up the web view lazily and hands it the progress bar once. It must run after
     * setContentView in initWindow, or findViewById returns null.
     */
    private PurchaseWebView getWebView() {
        if (purchaseWebView == null) {
            purchaseWebView = (PurchaseWebView) findViewById(LAYOUT_WEBVIEW);
            purchaseWebView.initProgressBar((ProgressBar) findViewById(LAYOUT_PROGRESS_BAR));
        }
        return purchaseWebView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which is why initWindow runs
        // before anything touches the views.
        initWindow();
        iniButton();
        initStoreView();
    }

    private void initStoreView() {
        String ua = getWebView().getSettings().getUserAgentString();
        Log.v("UA", ua);
        String dateNeedToBuy = getIntent().getStringExtra(PURCHASE_ONE_DAY_DAY_KEY);
        // The template is a format string with two slots, filled by the user ID and the purchase
        // URL. Passing the English locale keeps the format output the same whatever the device
        // locale is.
        String purchaseMainUrl = getSinChewURL().getAPIURL() + getString(R.string.url_autoRedirectWithLoginUser_php);
        Locale locale = new Locale("en");
        String finalURL = String.format(locale, purchaseMainUrl, currentUser.getUserID(), getSinChewURL().getWebPurchaseURL() + "?copydate=" + dateNeedToBuy);
        Log.v("UA", finalURL);
        getWebView().loadUrl(finalURL);
    }

    private void iniButton() {
        ((ImageView) findViewById(IMAGE_CLOSE_WEBVIEW)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing through the button reports RESULT_CANCELED to the caller.
                PurchaseDialog.this.setResult(Activity.RESULT_CANCELED);
                PurchaseDialog.this.finish();
            }
        });
    }

    private void initWindow() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(LAYOUT_MAIN);
        // Touches outside the dialog window do not dismiss it.
        setFinishOnTouchOutside(false);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LAYOUT_ACTION_BAR);
        // Only layout type 0 stretches the window to full parent width; any other type keeps the
        // theme's dialog size.
        switch (BaseActivity.getDeviceLayoutType(this)) {
            case 0:
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                getWindow().setAttributes(params);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guests stay on the current page; the check compares the user name against the literal
        // GUEST.
        if (!currentUser.getUserName().equals("GUEST")) {
            String dateNeedToBuy = getIntent().getStringExtra(PURCHASE_ONE_DAY_DAY_KEY);
            Locale locale = new Locale("en");
            // Unlike onCreate, the redirect target here is the web view's current URL plus
            // copydate, so the user returns to the page where login was requested.
            String loginURL = String.format(locale, getSinChewURL().getAPIURL() + getString(R.string.url_autoRedirectWithLoginUser_php), currentUser.getUserID(), getWebView().getUrl() + "?copydate=" + dateNeedToBuy);
            Log.v("UA", loginURL);
            getWebView().loadUrl(loginURL);
            Intent intent = new Intent("refresh-epaper");
            intent.putExtra("refreshdata", "refresh");
            LocalBroadcastManager.getInstance(PurchaseDialog.this).sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The previous history entry's URL decides whether going back is allowed. When there is no
        // earlier entry, historyUrl stays empty.
        WebBackForwardList mWebBackForwardList = getWebView().copyBackForwardList();

        String historyUrl = "";
        if (mWebBackForwardList.getCurrentIndex() > 0)
            historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        // On the success status page the activity's back handling runs first, and the checks below
        // still run after it.
        if (getWebView().getUrl().contains("status.php") && getWebView().getUrl().toLowerCase().contains("state=success")) {
            super.onBackPressed();
        }
        // Going back is skipped when the previous entry is about:blank, so the default back
        // handling closes the activity instead.
        if (getWebView().canGoBack() && !historyUrl.contains("about:blank")) {
            getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

}
