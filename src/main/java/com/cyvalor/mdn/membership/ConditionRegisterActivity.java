/*
 * Full-screen activity showing the registration terms in a WebView. The action bar is hidden, and
 * the page is built from HttpUrl.BASE_URL plus the condition_url string. A back image in the
 * layout closes the activity.
 */
package com.cyvalor.mdn.membership;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.R;

public class ConditionRegisterActivity extends Activity {

	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register_condition_layout);
		ActionBar actionBar = getActionBar();
		// getActionBar returns null when the theme has no action bar, and that would make this
		// call throw.
		actionBar.hide();
		
		initWebView();
		
		ImageViewClick();
	}
	
	private void initWebView() {
		WebView condition_webview = (WebView) findViewById(R.id.conditions_webview);
		condition_webview.getSettings().setLoadWithOverviewMode(true);
		condition_webview.getSettings().setUseWideViewPort(true);
		condition_webview.getSettings().setJavaScriptEnabled(true);
		// JavaScript is enabled before loadUrl so that scripts on the loaded page run.
		condition_webview.loadUrl(HttpUrl.BASE_URL + getString(R.string.condition_url));
	}

	private void ImageViewClick() {
		backButton = (ImageView) findViewById(R.id.condition_register_backimage);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this activity, without setting a
				// result.
				ConditionRegisterActivity.this.finish();
			}
		});
		
	}
	
}
