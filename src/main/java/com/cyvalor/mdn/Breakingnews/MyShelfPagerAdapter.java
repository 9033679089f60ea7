/*
 * Each page inflates myshelf_page, takes its WebView and progress bar and loads the URL at that
 * position, so the page count is the list size. instantiateItem adds the inflated root to the
 * pager and returns it as the page key; isViewFromObject matches pages by identity and destroyItem
 * removes that same view. Each page's WebView gets its own client pair bound to that page's
 * progress bar, which is shown when a load starts, updated with the load percentage and hidden
 * when the page finishes.
 */
package com.cyvalor.mdn.Breakingnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvalor.mdn.R;

import java.util.ArrayList;

/**
 * One page per link, each a WebView loading that link.
 */
public class MyShelfPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> link = new ArrayList<>();
	LayoutInflater inflater;

	public MyShelfPagerAdapter(Context context, ArrayList<String> link) {
		this.context = context;
		this.link = link;
	}

	@Override
	public int getCount() {
		return link.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The cast expects the page key to be a RelativeLayout, so the root of myshelf_page must
		// stay one, or this and destroyItem throw ClassCastException.
		return arg0 == (RelativeLayout) arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The inflater is fetched again for every page; the field is only a holder for it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.myshelf_page, container, false);
		WebView webview = (WebView) itemView.findViewById(R.id.myshelf_webview);
		ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.myshelf_progressBar);

		Log.i("MyShelf_tag", link.get(position));
		// Overview mode together with a wide viewport zooms the page out to fit the screen width.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		// The view client drives the bar's visibility and the chrome client its percentage, so
		// both need the same bar.
		webview.setWebViewClient(new ShelfWebViewClient(progressBar));
		webview.setWebChromeClient(new ShelfWebChromeClient(progressBar));
		webview.loadUrl(link.get(position));

		((ViewPager) container).addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	/**
	 * Inner class, so each instance is tied to an adapter instance; it only toggles the bar it was
	 * given.
	 */
	public class ShelfWebViewClient extends WebViewClient {

		private ProgressBar progressBar;

		public ShelfWebViewClient(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hiding the bar with GONE also frees its space in the page layout.
			progressBar.setVisibility(View.GONE);
		}
	}

	public class ShelfWebChromeClient extends WebChromeClient {

		private ProgressBar progressBar;

		public ShelfWebChromeClient(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100, which matches a progress bar with the default
			// maximum of 100.
			progressBar.setProgress(newProgress);
		}
	}
}
