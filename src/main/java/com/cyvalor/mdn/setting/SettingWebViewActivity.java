/*
 * Shows a web page named in the launching intent, with a title and one action button whose look
 * depends on whether the book is downloaded and whether it may be downloaded. onCreate hides the
 * action bar, sets the title, then loads the page and sets up the button from intent extras.
 * getExtras() is used with no null check, so the caller must supply extras. Pressing the button
 * rewrites the date extra and hands back the launching intent itself as the RESULT_OK result, so
 * the caller reads the outcome from the extras it sent.
 */
package com.cyvalor.mdn.setting;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.database.DownloadedBookDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingWebViewActivity extends com.cyvalor.mdn.BaseActivity {
	/**
	 * Intent extra keys shared with the caller; SEARCH_ACTION_READ is a value stored under
	 * SEARCH_READ_KEY, not a key.
	 */
	public static final String URL_KEY = "webview";
	public static final String URL_TITLE = "title";
	public static final String SEARCH_MAG_ID_KEY = "mag_id";
	public static final String SEARCH_ACTION_READ = "read";
	public static final String SEARCH_READ_KEY = "action";
	public static final String SEARCH_SUB_KEY = "sub";
	public static final String SEARCH_DATE = "date";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_webview);

		final ActionBar actionBar = getActionBar();
		// hide() is called with no null check, so the activity's theme must provide an action bar.
		actionBar.hide();

		ImageView back = (ImageView) findViewById(R.id.setting_webview_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		final TextView titleTextView = (TextView) findViewById(R.id.setting_webview_title);
		final String titleString = getIntent().getExtras()
				.getString(URL_TITLE);
		titleTextView.setText(titleString);

		initWebview();
		initButton();
	}

	/**
	 * Chooses one of three button looks: read, or preview for the guest user, when a downloaded
	 * row matches; download when the sub flag is set; buy otherwise. The button is then hidden if
	 * no mag id was passed.
	 */
	private void initButton() {

		final boolean canDownload = getIntent().getExtras().getBoolean(SEARCH_SUB_KEY);
		DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(this);
		// The cursor holds the stored rows for this mag id; any row whose userID equals the
		// current user's counts, and a user named GUEST matches any row.
		Cursor downloadedBook = downloadedBookDB.getBook(getIntent().getStringExtra(SEARCH_MAG_ID_KEY));
		boolean isUserDownloadedThisBook = false;
		// An empty cursor skips the loop; after a match the loop keeps going, so every row is read
		// before the cursor is closed.
		while (downloadedBook.getCount() != 0 && downloadedBook.moveToNext()) {
			String userID = downloadedBook.getString(downloadedBook.getColumnIndex("userID"));
			if (userID.equals(currentUser.getUserID()) || currentUser.getUserName().equals("GUEST")) {
				isUserDownloadedThisBook = true;
			}
		}
		downloadedBook.close();
		if (isUserDownloadedThisBook) {
			if(currentUser.getUserName().equals("GUEST")) {
				((Button) findViewById(R.id.webview_action_button))
						.setBackgroundResource(R.drawable.preview_button_background);
				((Button) findViewById(R.id.webview_action_button)).setText(getString(R.string.setting_preview));
				((Button) findViewById(R.id.webview_action_button))
						.setCompoundDrawablesWithIntrinsicBounds(R.drawable.preview_icon, 0, 0, 0);
			} else {
				((Button) findViewById(R.id.webview_action_button))
						.setBackgroundResource(R.drawable.openbook_background);
				((Button) findViewById(R.id.webview_action_button)).setText(getString(R.string.setting_read));
				((Button) findViewById(R.id.webview_action_button))
						.setCompoundDrawablesWithIntrinsicBounds(R.drawable.openbook, 0, 0, 0);
			}
			((Button) findViewById(R.id.webview_action_button)).setVisibility(View.VISIBLE);
		} else if (canDownload) {
			((Button) findViewById(R.id.webview_action_button))
					.setBackgroundResource(R.drawable.cloud_icon_background);
			((Button) findViewById(R.id.webview_action_button)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.webview_action_button))
					.setBackgroundResource(R.drawable.trolley_button_background);
			((Button) findViewById(R.id.webview_action_button)).setText(getString(R.string.setting_buy));
			((Button) findViewById(R.id.webview_action_button))
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trolley, 0, 0, 0);
			((Button) findViewById(R.id.webview_action_button)).setVisibility(View.VISIBLE);
		}

		// A missing mag id overrides the choice above, taking the button out of the layout with
		// GONE.
		if(getIntent().getStringExtra(SEARCH_MAG_ID_KEY) == null){
			((Button) findViewById(R.id.webview_action_button)).setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.webview_action_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click branches on the button's current label text: a label containing the
				// download text with no network shows an alert and leaves the activity open.
				if (((Button) v).getText().toString().contains(getString(R.string.setting_download)) && !isNetworkAvailable()) {
					createAlert(null, getString(R.string.dialog_noInternet_message), null).show();
				} else {
					// Only a read label adds the read action; preview, buy and download results
					// carry no action extra.
					if(((Button) v).getText().toString().contains(getString(R.string.setting_read))) {
						getIntent().putExtra(SEARCH_READ_KEY, SEARCH_ACTION_READ);
					}

					String dateStr = getIntent().getStringExtra(SEARCH_DATE);
					// The date extra is converted from day-first slashes to ISO order, e.g. 07/04
					// of year Y becomes Y-04-07. SimpleDateFormat is lenient by default, so
					// out-of-range fields roll over, e.g. 32/01 parses as 1 February.
					SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");
					SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
					try {
						Date dateObj = curFormater.parse(dateStr);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(dateObj);
						String newType = newFormat.format(dateObj);
						getIntent().putExtra(SEARCH_DATE, newType);

					} catch (ParseException e) {
						// Text that does not match dd/MM/yyyy is put back unchanged, so the caller
						// may receive the date in either format.
						e.printStackTrace();
						Log.d("WebViewActivity", "user date with out parse " + dateStr);
						getIntent().putExtra(SEARCH_DATE, dateStr);
					}
					// The result is the launching intent itself, now carrying the rewritten date
					// and, for read, the action extra.
					setResult(RESULT_OK, getIntent());
					finish();

				}
			}
		});
	}

	private void initWebview() {
		final WebView webView = (WebView) findViewById(R.id.setting_webview);
		final String weburlString = getIntent().getExtras().getString(URL_KEY);
		webView.loadUrl(weburlString);
		// Pinch zoom works while the on-screen zoom buttons stay hidden; wide viewport with
		// overview mode first shows the page fitted to the screen width.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the asset error page is shown and a no-internet overlay is added
                // as a child of the WebView; its refresh button removes the overlay and reloads
                // the first url, not the one that failed.
                final View noInternet = View.inflate(SettingWebViewActivity.this, R.layout.no_internet_view, null);
                Button refresh = ((Button) noInternet.findViewById(R.id.refresh_button_new));
                refresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        webView.removeView(noInternet);
                        webView.loadUrl(weburlString);
                    }
                });
                // Looks for an overlay already attached, by the inflated view's id, before adding
                // one.
                if (webView.findViewById(noInternet.getId()) == null) {
                    webView.loadUrl("file:///android_asset/fail.html");
                    webView.addView(noInternet);
                }
            }

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigations with no hit-test target, such as redirects, go ahead. Tapped links
				// return true without loading anything, so they are never followed.
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				return hitTestResult != null && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
			}
		});

	}
}
