/*
 * Shows one of three web pages picked by a position number in its arguments, with a title bar,
 * back button and loading spinner. newInstance packs position and url; onCreateView inflates the
 * layout, reads the arguments, sets the title, configures the WebView and loads getURL().
 * SinChewWebViewClient keeps navigation inside the view, toggles the spinner and swaps in an error
 * page with a refresh overlay on failure.
 */
package com.cyvalor.mdn.sinchewweb;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;

public class SinchewWebFragment extends Fragment{

	private int position;
	WebView mainWebView;
	ImageView back;
	private ProgressBar progressBar;
	public static SinchewWebFragment newInstance(int position,String url) {
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putString("url",url);
		SinchewWebFragment fragment = new SinchewWebFragment();
		fragment.setArguments(b);
		return fragment;
	}
	/**
	 * Root view, kept so the title-bar helpers can find views; they must not run before
	 * onCreateView has set it.
	 */
	View v;
	private String votingUrl = "";
	/**
	 * Positions other than 6 leave votingUrl empty.
	 */
	private void readBundle(Bundle b) {
		if (b != null) {
			position = b.getInt("position");
			// position 6 is the voting page, which takes its url from the arguments
			if(position == 6){
				votingUrl = b.getString("url");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.sinchew_web_layout, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.webview_loading_indi);
		ActionBar ab =getActivity().getActionBar();
		if(ab!=null)
			ab.hide();
		// Arguments must be read before initTitleBar and getURL, which both switch on position.
		readBundle(getArguments());
		initTitleBar((RelativeLayout) v.findViewById(R.id.flipboard_webview_title));
		mainWebView = (WebView) v.findViewById(R.id.sinchew_webView);
		mainWebView.getSettings().setLoadWithOverviewMode(true);
		mainWebView.getSettings().setUseWideViewPort(true);
		mainWebView.getSettings().setJavaScriptEnabled(true);
		// Only position 8 gets built-in zoom controls; other positions keep the WebView default.
		switch (position) {
		case 8:
			mainWebView.getSettings().setBuiltInZoomControls(true);
			break;
		}
		mainWebView.loadUrl(getURL());
		mainWebView.setWebViewClient(new SinChewWebViewClient());


		return v;
	}

	protected void initTitleBar(RelativeLayout titleBarLayout) {

		back = (ImageView) v.findViewById(R.id.backImg);
		back.setOnClickListener(getBackButtonOnClick());
		// Get the title object.
		TextView titleTextView = (TextView) v.findViewById(R.id.sinchew_webview_title);
		titleTextView.setText(getTitle());

	}

	protected WebView getMainWebView(){
		return mainWebView;
	}
	/**
	 * The parameter type means any replacement inherits the spinner and error handling unless it
	 * overrides them.
	 */
	protected void reinitWebViewClient(SinChewWebViewClient client){
		mainWebView.setWebViewClient(client);
	}
	// positions: 6 voting, 7 event, 8 portal
	protected String getTitle(){
		// Any position outside 6 to 8, including the default 0, gives an empty title.
		String title = "";
		switch(position){
			case 6 :
				title = getString(R.string.voting_toolbar_title);
				break;
			case 7 :
				title = getString(R.string.drawer_web_voting);
				break;
			case 8 :
				title = getString(R.string.drawer_web_portal);
				break;
		}
		return title;
	}
	protected String getURL(){
		// As with the title, an unknown position leaves the url empty, and that empty string is
		// what gets loaded.
		String url = "";
		switch(position){
			case 6 :
				url = votingUrl;
				Log.v("voting ",url);
				break;
			case 7 :
				// The event page url carries this device's unique id as a query parameter.
				url = "http://news.example/epaper/voting/event.php?did="+AppUtlity.getUniqueID(getActivity());
				Log.v("voting ","event page");
				break;
			case 8 :
				url = getString(R.string.website_url);
				break;
		}
		return url;
	}
	protected View.OnClickListener getBackButtonOnClick(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
	}
	protected void hideTitleBar() {

		// INVISIBLE keeps the bar's space in the layout, unlike GONE, so content below does not
		// move.
		View titleBar = v.findViewById(R.id.flipboard_webview_title);

		titleBar.setVisibility(View.INVISIBLE);

	}

	protected void showTitleBar() {

		View titleBar = v.findViewById(R.id.flipboard_webview_title);

		titleBar.setVisibility(View.VISIBLE);

	}
	public class	SinChewWebViewClient extends WebViewClient{


		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			final View noInternet = View.inflate(getActivity(), R.layout.no_internet_view, null);
			View refresh = noInternet.findViewById(R.id.refresh_button_new);
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Refresh reloads the url that failed, unlike the activity version that
					// reloads the first page, then removes the overlay.
					view.loadUrl(failingUrl);
					view.removeView(noInternet);
				}
			});
			// Looks for an overlay already attached, by the inflated view's id, before loading the
			// asset error page and adding one.
			if (view.findViewById(noInternet.getId()) == null) {
				view.loadUrl("file:///android_asset/fail.html");
				view.addView(noInternet);

			}
		}

		@Override
		public void onPageStarted(final WebView view, String url,
				Bitmap facivon) {
			super.onPageStarted(view, url, facivon);
			// onPageStarted and onPageFinished bracket each page load, so the spinner is visible
			// from the start of a load until it finishes.
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(ProgressBar.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, tapped links included, is loaded again in this same view;
			// returning true tells the WebView not to handle it itself.
			view.loadUrl(url);
			return true;
		}
	}
}
