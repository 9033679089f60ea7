/*
 * Fragment form of the terms page: it builds a WebView in code, loads the same BASE_URL plus
 * term_url address, and returns the WebView as its whole layout. A custom client shows a loading
 * dialog while each page loads and keeps followed links inside the view.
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

public class TermsWebFragment extends Fragment{

	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView mainWebView = new WebView(getActivity());
		mainWebView.getSettings().setLoadWithOverviewMode(true);
		mainWebView.getSettings().setUseWideViewPort(true); 
		
		mainWebView.loadUrl(HttpUrl.BASE_URL + getString(R.string.term_url));
		
		mainWebView.setWebViewClient(new WebViewClient(){
			// One dialog per client; onPageStarted dismisses any earlier one before showing a new
			// one, so redirects do not stack dialogs.
			ProgressDialog loadingProgress;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(loadingProgress != null){
					loadingProgress.dismiss();
				}
				loadingProgress = new ProgressDialog(getActivity());
				loadingProgress.setMessage(getString(R.string.feed_loading));
				loadingProgress.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(loadingProgress != null){
					loadingProgress.dismiss();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
		return mainWebView;
	}
}
