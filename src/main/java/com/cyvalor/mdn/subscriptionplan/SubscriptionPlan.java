/*
 * Hosts a purchase web view that loads a URL built from the API base, a format resource, the
 * current user's ID and the web purchase URL. The on-screen back image and the system back key
 * share one rule: step back through web history unless the previous entry is about:blank,
 * otherwise close. When another activity returns a result, the view is wiped and reloaded so it
 * starts from a fresh store page. App version and device ID are appended to their labels.
 */
package com.cyvalor.mdn.subscriptionplan;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.store.PurchaseWebView;

import java.util.Locale;

public class SubscriptionPlan extends BaseActivity
{
	/**
	 * Not assigned or used by the code shown here.
	 */
	Button promoButton;
	PurchaseWebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscription_plan_layout);
		
        final ActionBar actionBar = getActionBar();
        // The action bar is hidden; the back image in the layout provides navigation instead.
        actionBar.hide();
        
        RelativeLayout relativeLayout =(RelativeLayout) findViewById(R.id.webview_layout);

		webView = (PurchaseWebView) relativeLayout
				.findViewById(R.id.subscription_purchase_web);
		
		ProgressBar progressBar = (ProgressBar) relativeLayout
				.findViewById(R.id.subscription_purchase_loading_indi);
		// The progress bar and JavaScript are set up before initStoreView loads the first page.
		webView.initProgressBar(progressBar);
		webView.getSettings().setJavaScriptEnabled(true);
		initStoreView(webView);
		
		initImageView();
		initAppVersionAndDeviceID();
	}
	private void initAppVersionAndDeviceID() {
		// version number
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			TextView appversion = (TextView) findViewById(R.id.appversion);
			// Appends to the label's existing text, so the layout text acts as a prefix.
			appversion.setText(appversion.getText() + " " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView deviceID = (TextView) findViewById(R.id.device_id);
		LoginUser loginUser = new LoginUser(this);

		deviceID.setText(deviceID.getText() + " " + loginUser.getDeviceID());
	}
	private void initImageView() {
		ImageView backImageView=(ImageView) findViewById(R.id.backImg);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Looks one entry back; with history [about:blank, store] at index 1, historyUrl
				// is about:blank and the activity finishes instead of going back.
				WebBackForwardList mWebBackForwardList = webView
						.copyBackForwardList();
				String historyUrl = "";
				if (mWebBackForwardList.getCurrentIndex() > 0)
					historyUrl = mWebBackForwardList.getItemAtIndex(
							mWebBackForwardList.getCurrentIndex() - 1)
							.getUrl();
				// A page whose URL contains "fail.html" ends the activity.
				if (webView.getUrl().contains("fail.html")) {
					finish();
				}
				if (webView.canGoBack()
						&& !historyUrl.contains("about:blank")) {
						webView.goBack();
					
				} else
					finish();
			}
		});
	}
	private void initStoreView(PurchaseWebView webView) {
		// A fixed English locale keeps any numbers in the formatted URL independent of the device
		// locale.
		Locale locale = new Locale("en");
		// The resource string is the format pattern; its placeholders receive the user ID and then
		// the web purchase URL.
		String purchaseWithLoginUserURL = String.format(locale,
				getSinChewURL().getAPIURL()
						+ getString(R.string.url_autoRedirectWithLoginUser_php),
				BaseActivity.currentUser.getUserID(), getSinChewURL()
						.getWebPurchaseURL());
		Log.v("Store URL   .......", purchaseWithLoginUserURL);
		webView.loadUrl(purchaseWithLoginUserURL);

	}
	@Override
    public void onBackPressed() {
        
        // Same history rule as the back image, except the no-history case defers to the default
        // back behaviour.
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String historyUrl = "";
        if (mWebBackForwardList.getCurrentIndex() > 0)
            historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
        if(webView.getUrl().contains("fail.html")){
            finish();
        }
        if (webView.canGoBack() && !historyUrl.contains("about:blank")) {
            
                webView.goBack();
            
        } 
        else
            super.onBackPressed();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cache and history are cleared and about:blank is loaded before reloading, so the new
		// store page starts with only that blank entry behind it, which the back rule skips.
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadUrl("about:blank");
		initStoreView(webView);
	}
	
	
}
