/*
 * Fragment whose whole view is a WebView created in code, showing the terms page from BASE_URL
 * plus condition_url. A WebViewClient keeps every link inside the same WebView and shows a
 * progress dialog while pages load. onDestroyView stops loading and removes the dialog.
 */
package com.cyvalor.mdn.membership;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.R;

public class ConditionWebFragment extends Fragment {


	View v;
	ProgressDialog loadingProgress;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		WebView mainWebView = new WebView(getActivity());
		mainWebView.getSettings().setLoadWithOverviewMode(true);
		mainWebView.getSettings().setUseWideViewPort(true);
		// The load starts before the client is attached, so callbacks for this first page may
		// reach the default client.
		mainWebView.loadUrl(HttpUrl.BASE_URL + getString(R.string.condition_url));

		mainWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Every page start, including redirects, creates a new dialog. The earlier one is
				// dismissed first, and onPageFinished dismisses the latest.
				if (loadingProgress != null) {loadingProgress.dismiss();}
				loadingProgress = new ProgressDialog(getActivity());
		        loadingProgress.setMessage("Loading");
		        loadingProgress.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (loadingProgress != null) {loadingProgress.dismiss();}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true after loading the URL here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		return mainWebView;
	}

	@Override
	public void onDestroyView () {
		// getView() is the WebView returned by onCreateView, which is why the cast holds.
		if (getView() != null) {((WebView) getView()).stopLoading();}
		if (loadingProgress != null) {
			loadingProgress.dismiss();
			// Clearing the field means a later onPageFinished finds null and does not dismiss a
			// stale dialog.
			loadingProgress = null;
		}
		super.onDestroyView();
	}
}
