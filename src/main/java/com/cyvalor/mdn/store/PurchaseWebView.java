/*
 * WebView subclass that runs the store purchase flow and reacts to particular URLs instead of
 * simply following them. Every constructor applies the same setup: JavaScript on, a wide viewport,
 * a user agent forced to contain Mobile, and a client that shows an error overlay, drives the
 * progress bar and routes each navigation. Routing asks guests to log in on login URLs and shows
 * the failure message from status.php. On cart, success-status or purchase_success pages it hides
 * itself and shows the success alert. Flags set while pages load make the next page start finish
 * the hosting activity and broadcast refresh-epaper. The view needs a BaseActivity as its context,
 * and initProgressBar must be called before the first page starts.
 */
package com.cyvalor.mdn.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.membership.LoginFragmentActivity;
import com.cyvalor.mdn.subscriptionplan.SubscriptionPlan;

import java.util.Set;

public class PurchaseWebView extends WebView {
    /**
     * Request code and extra key sent to the login activity; the hosting activity's
     * onActivityResult receives this code.
     */
    public static final int PURCHASE_WEBVIEW_REQUEST_CODE = 200;
    public static final String PURCHASE_WEBVIEW_REQUEST_KEY = "purchase_webview";
    /**
     * Both flags start false. Either one being true makes the next page start close the activity.
     */
    boolean closeWindowWithSuccessAlert, closeWindowWithFailAlert = false;
    ProgressBar progressBar;
    int currentHeight;
    /**
     * Login page URLs taken from the host activity; a navigation that matches one of them exactly
     * triggers the guest login prompt.
     */
    private Set<String> PURCHASE_URL;
    /**
     * Set when the login prompt or the error dialog is shown, and cleared only when a login-dialog
     * button is pressed. It stops login prompts from stacking.
     */
    private boolean DIALOG_IS_SHOW = false;
    private BaseActivity tempActivity;

    public PurchaseWebView(Context context) {
        super(context);
        initWebviewSetting();
    }

    public PurchaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebviewSetting();
    }

    public PurchaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebviewSetting();
    }

    public void initProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @SuppressLint({"SetJavaScriptEnabled", "SdCardPath"})
    private void initWebviewSetting() {
        // Casts the context to BaseActivity, so inflating this view under any other context throws
        // ClassCastException.
        tempActivity = (BaseActivity) getContext();
        PURCHASE_URL = ((BaseActivity) getContext()).getSinChewURL().getWebLoginURL();
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);
        String ua = this.getSettings().getUserAgentString();
        if (!ua.contains("Mobile")) {
            // Inserts " Mobile" before the last space-separated token, so "A Chrome/x Safari/y"
            // becomes "A Chrome/x Mobile Safari/y".
            ua = new StringBuffer(ua).insert(ua.lastIndexOf(" "), " Mobile").toString();
            this.getSettings().setUserAgentString(ua);
        }
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WebViewClient() {
            ProgressDialog dialogtestDialog = new ProgressDialog(
                    getContext());

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // A fresh overlay is inflated on every error. Its refresh button reloads the
                // failing URL and removes that overlay.
                View noInternet = View.inflate(getContext(), R.layout.no_internet_view, null);
                ((Button) noInternet.findViewById(R.id.refresh_button_new)).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        view.loadUrl(failingUrl);
                        view.removeView(noInternet);
                    }
                });
                // The overlay is added only when no view with its id is already inside the web
                // view. The local fail page replaces the broken content.
                if (view.findViewById(noInternet.getId()) == null) {
                    view.loadUrl("file:///android_asset/fail.html");
                    view.addView(noInternet);
                }
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebSettings settings = view.getSettings();
                // DOM storage is switched on at the first intercepted link, so the first page
                // loaded directly by the activity runs with the default setting.
                settings.setDomStorageEnabled(true);
                Log.i("Purchase WebViewURL : ", url);
                if (!tempActivity.isNetworkAvailable()) {
                    tempActivity.showNoConnectionDialog(getContext());
                } else if (PURCHASE_URL.contains(url) && BaseActivity.currentUser.getUserName().equals("GUEST") && !DIALOG_IS_SHOW) {
                    createRequestLoginDialog().show();
                    DIALOG_IS_SHOW = true;
                } else if (url.contains("status.php") && url.toLowerCase().contains("state=fail")) {
                    // The failure text comes from the message query parameter, so
                    // status.php?state=fail&message=Invalid shows Invalid. The state match ignores
                    // case; the status.php match does not.
                    String msg = Uri.parse(url).getQueryParameter("message");
                    createCodeWrongDialog(msg).show();
                    // Disables clicks on the view; onPageFinished turns them back on.
                    PurchaseWebView.this.setClickable(false);
                    DIALOG_IS_SHOW = true;
                } else if (url.toLowerCase().contains("/cart")) {
                    // A cart URL gets the success alert but also sets the fail flag, so any later
                    // page start finishes the activity with RESULT_CANCELED and sends a refresh
                    // broadcast.
                    closeWindowWithFailAlert = true;
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                } else if (url.contains("status.php") && url.toLowerCase().contains("state=success")) {
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                } else if (url.toLowerCase().contains("purchase_success.php")) {
                    view.setVisibility(INVISIBLE);
                    showSuccuessAlert();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flags come from an earlier onPageFinished or from the cart branch, so the
                // close happens on the page that starts after the success or failure page has
                // loaded.
                if (closeWindowWithSuccessAlert || closeWindowWithFailAlert) {
                    ((BaseActivity) getContext()).setResult(Activity.RESULT_CANCELED);
                    ((BaseActivity) getContext()).finish();
                    // send refresh request intent
                    Intent intent = new Intent("refresh-epaper");
                    intent.putExtra("refreshdata", "refresh");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                // Needs initProgressBar to have been called; a null progressBar throws here and in
                // onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                PurchaseWebView.this.setClickable(true);

                // Both matches ignore case. Success and failure set different flags, but both lead
                // to the same close in onPageStarted.
                if (url.toLowerCase().contains("purchase_success.php")) {
                    closeWindowWithSuccessAlert = true;
                }
                if (url.toLowerCase().contains("purchase_failure.php")) {
                    closeWindowWithFailAlert = true;

                }
                if (closeWindowWithFailAlert) {
                }

            }


        });
    }

    /**
     * OK reports RESULT_OK, opens the subscription plan screen and finishes the host. The dialog
     * cannot be cancelled, so OK is its only way out.
     */
    protected void showSuccuessAlert() {
        AlertDialog.Builder successAlert = new AlertDialog.Builder(getContext());
        successAlert.setTitle(R.string.store_purchase_success_title);
        successAlert.setMessage(R.string.store_purchase_success_message);
        successAlert.setCancelable(false);
        successAlert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                ((BaseActivity) getContext()).startActivity(new Intent(getContext(), SubscriptionPlan.class));
                ((BaseActivity) getContext()).finish();
            }

        });
        successAlert.show();
    }

    /**
     * Built like the success alert but with no title; OK only reports RESULT_OK and finishes the
     * host.
     */
    protected void showFailAlert() {
        AlertDialog.Builder successAlert = new AlertDialog.Builder(getContext());
        successAlert.setMessage(R.string.store_purchase_fail_message);
        successAlert.setCancelable(false);
        successAlert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) getContext()).setResult(Activity.RESULT_OK);
                ((BaseActivity) getContext()).finish();
            }

        });
        successAlert.show();
    }

    private AlertDialog.Builder createRequestLoginDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getContext());
        aBuilder.setTitle(R.string.store_purchase_request_login_title);
        aBuilder.setMessage(R.string.store_purchase_request_login_message);
        DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Either button clears the flag so a later login URL can prompt again. The
                // positive button opens login for a result that the host's onActivityResult
                // handles, and the negative button reloads the page.
                DIALOG_IS_SHOW = false;
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(getContext(), LoginFragmentActivity.class);
                        intent.putExtra(PURCHASE_WEBVIEW_REQUEST_KEY, PURCHASE_WEBVIEW_REQUEST_CODE);
                        ((BaseActivity) getContext()).startActivityForResult(intent, PURCHASE_WEBVIEW_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        PurchaseWebView.this.reload();
                        break;
                }
            }

        };
        aBuilder.setPositiveButton(R.string.store_purchase_login, dialogOnClickListener);
        aBuilder.setNegativeButton(R.string.dialog_no, dialogOnClickListener);
        return aBuilder;
    }

    /**
     * Shows the server-supplied message as it is, with an OK button that only dismisses the
     * dialog.
     */
    private AlertDialog.Builder createCodeWrongDialog(String message) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getContext());
        aBuilder.setMessage(message);
        aBuilder.setPositiveButton(R.string.dialog_ok, null);
        return aBuilder;
    }
}
