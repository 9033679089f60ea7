/*
 * Activity that loads a coupon page in a WebView and reports the outcome back to its caller. The
 * page URL is built from the API URL, the current user id and the couponKey extra. When a
 * navigated URL contains "fail" or "success", state and message extras are written into the
 * activity's intent. After that page finishes loading, the intent is returned with RESULT_OK and
 * the activity finishes. Closing through the image returns RESULT_CANCELED.
 */
package com.cyvalor.mdn.membership;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

public class CouponDialog extends BaseActivity {

	private WebView couponWebView;
	/**
	 * Set by shouldOverrideUrlLoading and read by onPageFinished, so the activity closes only
	 * after the flagged page has loaded.
	 */
	private boolean closeWindow;

	private int LAYOUT_MAIN  = R.layout.store_webview_preview;
	private int LAYOUT_ACTION_BAR = R.layout.store_webview_actionbar_layout;
	private int LAYOUT_WEBVIEW =   R.id.store_purchase_webview;
	private int LAYOUT_PROGRESS_BAR =   R.id.store_purchase_indicator;
	private int IMAGE_CLOSE_WEBVIEW = R.id.store_webview_close;
	
	public CouponDialog() {
		closeWindow = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: initWindow sets the content view, and findViewById in the later steps
		// only works after that.
		initWindow();
		iniButton();
		initCouponView();

	}

	private void initWindow() {
		// requestWindowFeature must come before setContentView; called afterwards, Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(LAYOUT_MAIN);
		setFinishOnTouchOutside(false);
		// Setting the custom title layout only takes effect after the content view is set, because
		// the feature must already have been requested.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LAYOUT_ACTION_BAR);
	}

	private void iniButton() {

		((ImageView)findViewById(IMAGE_CLOSE_WEBVIEW)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				CouponDialog.this.finish();
			}
		});
	}

	/**
	 * Lazily finds and configures the WebView on first call, so every later call, including those
	 * in onBackPressed, returns the same configured instance.
	 */
	private WebView getWebView() {
		if(couponWebView == null) {

			couponWebView = (WebView)findViewById(LAYOUT_WEBVIEW);

			
			final ProgressBar progressBar = (ProgressBar)findViewById(LAYOUT_PROGRESS_BAR);
			couponWebView.getSettings().setJavaScriptEnabled(true);
			couponWebView.getSettings().setLoadWithOverviewMode(true);
			couponWebView.getSettings().setUseWideViewPort(true);
			couponWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("Purchase WebViewURL: ", url);
					// "fail" is checked first, so a URL containing both words, for example
					// ".../fail?next=success", counts as a failure.
					if(url.toLowerCase().contains("fail")) {
						Uri uri = Uri.parse(url);
						// For a failure, state and message come from the URL's query parameters,
						// and either can be null if the parameter is absent.
						String state = uri.getQueryParameter("state");
						String message = uri.getQueryParameter("message");

						closeWindow = true;
						getIntent().putExtra("state", state);
						getIntent().putExtra("message", message);
						
					} else if(url.toLowerCase().contains("success")) {
						closeWindow = true;
						getIntent().putExtra("state", getString(R.string.store_purchase_success_title));
						getIntent().putExtra("message", getString(R.string.store_purchase_success_message));
					}
					// The flagged URL is still loaded, so its page finishes loading before
					// onPageFinished closes the window.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
					if(closeWindow) {
						// RESULT_OK is returned for both outcomes, so the caller tells success
						// from failure by the "state" extra.
						setResult(RESULT_OK, getIntent());
						CouponDialog.this.finish();
					}
				}
			});

		}
		return couponWebView;
	}

	private void initCouponView() {

		String purchaseMainUrl = getSinChewURL().getAPIURL() + getString(R.string.url_coupon_php);
		// The format string from url_coupon_php is expected to take the user id first and the
		// coupon key second, in that order.
		String finalURL = String.format(purchaseMainUrl, currentUser.getUserID(), getIntent().getStringExtra("couponKey"));
		Log.v("finalURL", finalURL);
		getWebView().loadUrl(finalURL);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history, and only leaves the activity once no
		// earlier page remains.
		if(getWebView().canGoBack()) {
			getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}
	
}
