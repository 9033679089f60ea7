/*
 * Shows the registration terms page in a WebView, with the action bar hidden and a back image that
 * finishes the activity. The page address is HttpUrl.BASE_URL joined with the term_url string
 * resource, loaded with JavaScript on and scaled to the screen width.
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

public class TermsRegisterActivity extends Activity {

	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_terms_layout);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		initWebView();
		ImageViewClick();
	}

	private void initWebView() {
		WebView terms_webview = (WebView)findViewById(R.id.terms_webview);
		terms_webview.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode zooms the page out so its full width fits the
		// view.
		terms_webview.getSettings().setUseWideViewPort(true); 
		terms_webview.getSettings().setJavaScriptEnabled(true);
		terms_webview.loadUrl(HttpUrl.BASE_URL + getString(R.string.term_url));
	}
	/**
	 * Init image view
	 */
	private void ImageViewClick() {
		backButton = (ImageView) findViewById(R.id.terms_register_backimage);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
