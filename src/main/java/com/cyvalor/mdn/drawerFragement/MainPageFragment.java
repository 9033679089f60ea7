/*
 * onCreateView finds the dashboard blocks, fills the shortcut grid from resources and starts three
 * JSON downloads whose callbacks fill the breaking-news rows, the video cards and the flip cards.
 * Each callback returns early once the fragment is no longer added, and a failed download leaves
 * its block as it was. The download list is rebuilt from the database on every onStart and on each
 * "updateStore" broadcast, while the progress receiver edits rows already shown; both receivers
 * are registered only between onStart and onStop. Taps open other activities or, for tab
 * shortcuts, switch MainActivity's fragment.
 */
package com.cyvalor.mdn.drawerFragement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.CacheJsonSharePre;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.Breakingnews.MyShelf;
import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.ecommerce.SinChewEcommerceHomeActivity;
import com.cyvalor.mdn.flipboard.WebViewActivity;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.mdn.pushnotificationhistory.PushNotificationActivity;
import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;
import com.cyvalor.mdn.sponsorship.SponsorshipActivity;
import com.cyvalor.mdn.videosection.VideoSection;
import com.cyvalor.mdn.voting.VotingMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home dashboard: breaking-news headlines, a video strip, flip-dashboard cards, the user's
 * downloads and a grid of shortcuts to the other screens.
 */
public class MainPageFragment extends Fragment {
	private final int MAIN_LAYOUT_VIEW_ID = R.layout.main_page_layout;
	/**
	 * At most this many headlines are shown, however long the feed is.
	 */
	private final int MAX_BREAKING_NEWS = 5;

	/**
	 * Shortcut positions of the grid. The screens come first, then the drawer tabs of SHORTCUT_TABS.
	 */
	private static final int SHORTCUT_VOTING = 0;
	private static final int SHORTCUT_VOTING_WEB = 1;
	private static final int SHORTCUT_EVENT_WEB = 2;
	private static final int SHORTCUT_SPONSORSHIP = 3;
	private static final int SHORTCUT_PUSH_HISTORY = 4;
	private static final int SHORTCUT_ECOMMERCE = 5;
	/**
	 * The number of screen shortcuts, and also the grid position of the first tab shortcut;
	 * positions from here up index SHORTCUT_TABS.
	 */
	private static final int SHORTCUT_SCREEN_COUNT = 6;
	/**
	 * The tab shortcuts follow the screen ones in this order, so grid position 6 is STORE_TAB and
	 * position 13 is SETTING_TAB.
	 */
	private final int[] SHORTCUT_TABS = { DrawerFragmentAdapter.STORE_TAB,
			DrawerFragmentAdapter.BREAKING_TAB, DrawerFragmentAdapter.ENGLISH_NEWS_TAB,
			DrawerFragmentAdapter.FLIPBOARD_TAB, DrawerFragmentAdapter.FLIPBOARD_ADS_TAB,
			DrawerFragmentAdapter.VIDEO_TAB, DrawerFragmentAdapter.XIN_CHEW_TAB,
			DrawerFragmentAdapter.SETTING_TAB };

	private View rootView;
	private LinearLayout breakingNewsContainer;
	private LinearLayout videoContainer;
	private LinearLayout flipContainer;
	private LinearLayout downloadContainer;
	private TextView noDownloadText;
	private GridView shortcutGrid;
	private ImageDownloader imageDownloader;
	private CustomAdapter downloadAdapter;

	/**
	 * Finds the row by book ID and updates its text in place, without rebuilding the list.
	 */
	private BroadcastReceiver downloadProgressUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bookID = intent.getStringExtra(MainActivity.UPDATE_PROGRESS_BOOK_ID);
			// A missing progress extra counts as 0 and shows "0%".
			int progress = intent.getIntExtra(MainActivity.UPDATE_CURRENT_PROGRESS, 0);
			// Child i of downloadContainer is taken as the row of adapter item i; initDownloadList
			// adds the rows in adapter order, which keeps this true.
			for (int i = 0; i < downloadAdapter.getCount(); i++) {
				if (downloadAdapter.getItem(i).getID().equals(bookID)) {
					TextView progressText = (TextView) downloadContainer.getChildAt(i)
							.findViewById(R.id.download_progress_textView);
					// -1 means the book waits for its turn
					progressText.setText(progress == -1 ? getString(R.string.dashboard_download_wait) : progress + "%");
				}
			}
		}
	};

	/**
	 * A finished download changes the stored books, so the whole list is rebuilt from the
	 * database.
	 */
	private BroadcastReceiver downloadFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initDownloadList();
		}
	};

	/**
	 * Shared by all three feeds, so a failure does not touch any block.
	 */
	private JsonDownloader.JsonCallbackFail feedFail = new JsonDownloader.JsonCallbackFail() {
		@Override
		public void onFinishDownloadFail() {
			// The block stays empty
		}
	};

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public MainPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(MAIN_LAYOUT_VIEW_ID, container, false);
		breakingNewsContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_breaking_news_container);
		videoContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_video_container);
		flipContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_flip_container);
		downloadContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_download_container);
		noDownloadText = (TextView) rootView.findViewById(R.id.dashboard_no_download_text);
		shortcutGrid = (GridView) rootView.findViewById(R.id.dashboard_shortcut_grid);
		// Created before the downloads start, since their callbacks use it to load images.
		imageDownloader = new ImageDownloader(getActivity());

		initShortcutGrid();
		downloadBreakingNews();
		downloadVideoFeed();
		downloadFlipDashboard();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration here is paired with unregistration in onStop; unregistering a receiver that
		// was never registered throws IllegalArgumentException, so the pair must stay balanced.
		getActivity().registerReceiver(downloadProgressUpdate, new IntentFilter(MainActivity.UPDATE_PROGRESS_RECEIVER));
		getActivity().registerReceiver(downloadFinish, new IntentFilter("updateStore"));
		// Rebuilding on each start shows downloads that began or ended while the dashboard was
		// hidden.
		initDownloadList();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(downloadProgressUpdate);
		getActivity().unregisterReceiver(downloadFinish);
	}

	private void downloadBreakingNews() {
		JsonDownloader downloader = new JsonDownloader(getActivity(), true, false,
				CacheJsonSharePre.BREAKING_NEWS_FEED_CACHE_MINUTE);
		downloader.setResultCallback(new JsonDownloader.JsonCallback() {
			@Override
			public void onFinishDownload(JSONObject result) {
				// The result can arrive after the fragment has been detached, when getActivity()
				// is null and getString would throw.
				if (!isAdded())
					return;
				try {
					// A missing key throws JSONException, which is only printed, so the old rows
					// stay.
					JSONArray feed = result.getJSONArray("flip_view");
					ArrayList<BreakingNewsItem> items = new ArrayList<BreakingNewsItem>();
					// Stops at whichever comes first, the feed's end or the cap: a feed of 8 items
					// gives 5 rows, a feed of 3 gives 3.
					for (int i = 0; i < feed.length() && i < MAX_BREAKING_NEWS; i++) {
						items.add(new BreakingNewsItem(feed.getJSONObject(i)));
					}
					initBreakingNews(items);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		downloader.setResultCallbackFail(feedFail);
		// The feed URL is taken whole from a string resource, unlike the video and flip feeds,
		// which prefix URLHelp's current URL.
		downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, getString(R.string.breaking_news_feed_link));
	}

	private void initBreakingNews(final ArrayList<BreakingNewsItem> items) {
		breakingNewsContainer.removeAllViews();
		// All links are gathered first, so each row's tap can pass the whole list along with its
		// own index.
		final ArrayList<String> links = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			links.add(items.get(i).getLink());
		}
		for (int i = 0; i < items.size(); i++) {
			// Copied into a final local so the click listener can capture this row's index.
			final int position = i;
			BreakingNewsItem item = items.get(i);
			View row = View.inflate(getActivity(), R.layout.dashboard_breaking_news_row, null);
			ImageView image = (ImageView) row.findViewById(R.id.dashboard_breaking_news_image);
			TextView title = (TextView) row.findViewById(R.id.dashboard_breaking_news_text);
			ImageView arrow = (ImageView) row.findViewById(R.id.dashboard_breaking_news_arrow);

			title.setText(Html.fromHtml(item.getTitle()));
			arrow.setImageResource(R.drawable.green_arrow);
			// "none" marks an item without a picture
			if (item.getImageURL().equals("none")) {
				image.setVisibility(View.GONE);
			} else {
				imageDownloader.displayImage(image, item.getImageURL(), null);
			}

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// MyShelf gets the full link list, the tapped link, its index and the tag "0".
					Intent intent = new Intent(getActivity(), MyShelf.class);
					intent.putExtra("linkarray", links);
					intent.putExtra("link", links.get(position));
					intent.putExtra("position", position);
					intent.putExtra("newsTag", "0");
					startActivity(intent);
				}
			});
			breakingNewsContainer.addView(row);
		}
	}

	private void downloadVideoFeed() {
		JsonDownloader downloader = new JsonDownloader(getActivity(), true, false,
				CacheJsonSharePre.VIDEO_FEED_CACHE_MINUTE);
		downloader.setResultCallback(new JsonDownloader.JsonCallback() {
			@Override
			public void onFinishDownload(JSONObject result) {
				if (!isAdded())
					return;
				try {
					JSONArray feed = result.getJSONArray("result");
					// The old cards are cleared only after the "result" array has been found, so a
					// reply without it keeps them.
					videoContainer.removeAllViews();
					for (int i = 0; i < feed.length(); i++) {
						final VideoFeedItem item = new VideoFeedItem(feed.getJSONObject(i));
						// Video cards pass no icon and no description, so those parts stay as the
						// layout defines them.
						View card = createCard(videoContainer, item.image, null, item.title, null);
						card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), VideoSection.class);
								intent.putExtra("videoURL", item.url);
								startActivity(intent);
							}
						});
						videoContainer.addView(card);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		downloader.setResultCallbackFail(feedFail);
		URLHelp urlHelp = new URLHelp(getActivity());
		// The feed URL is URLHelp's current URL followed by the video path resource.
		downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR,
				urlHelp.getCurrentURL() + getString(R.string.video_feed_link));
	}

	private void downloadFlipDashboard() {
		JsonDownloader downloader = new JsonDownloader(getActivity(), true, false,
				CacheJsonSharePre.FLIPBOARD_FEED_CACHE_MINUTE);
		downloader.setResultCallback(new JsonDownloader.JsonCallback() {
			@Override
			public void onFinishDownload(JSONObject result) {
				if (!isAdded())
					return;
				try {
					// Reads the "flip_view" array, the same key the breaking-news feed uses, but
					// from a different URL.
					JSONArray feed = result.getJSONArray("flip_view");
					flipContainer.removeAllViews();
					for (int i = 0; i < feed.length(); i++) {
						final FlipDashboard item = new FlipDashboard(feed.getJSONObject(i));
						View card = createCard(flipContainer, item.getImage(), item.getIcon(), item.getTitle(), item.getDesc());
						card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), WebViewActivity.class);
								intent.putExtra(WebViewActivity.URL_KEY_TO_OPEN, item.getLink());
								intent.putExtra(WebViewActivity.ENABLE_SHARE_FEATURE, true);
								startActivity(intent);
							}
						});
						flipContainer.addView(card);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		downloader.setResultCallbackFail(feedFail);
		// As with the video feed, the URL is URLHelp's current URL plus a path resource.
		URLHelp urlHelp = new URLHelp(getActivity());
		downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR,
				urlHelp.getCurrentURL() + getString(R.string.flip_dashboard_feed_link));
	}

	/**
	 * A card of the video strip or the flip dashboard. The icon and the description are shown only
	 * when given.
	 */
	private View createCard(ViewGroup container, String imageURL, String iconURL, String title, String desc) {
		// Inflated against the container so its layout parameters apply, but not attached; the
		// caller adds it after setting the click listener.
		View card = LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_card, container, false);
		imageDownloader.displayImage((ImageView) card.findViewById(R.id.dashboard_card_image), imageURL, null);
		((TextView) card.findViewById(R.id.dashboard_card_title)).setText(Html.fromHtml(title));
		if (iconURL != null) {
			ImageView icon = (ImageView) card.findViewById(R.id.dashboard_card_icon);
			icon.setVisibility(View.VISIBLE);
			imageDownloader.displayImage(icon, iconURL, null);
		}
		if (desc != null) {
			TextView descText = (TextView) card.findViewById(R.id.dashboard_card_desc);
			descText.setVisibility(View.VISIBLE);
			descText.setText(Html.fromHtml(desc));
		}
		return card;
	}

	/**
	 * The downloaded and downloading books of the current user (downloading books are stored in
	 * the downloaded table from the start).
	 */
	private void initDownloadList() {
		// Rows are read by the current user's ID, so BaseActivity.currentUser must be set before
		// this runs.
		ArrayList<Lots> lots = new ArrayList<Lots>();
		DownloadedBookDB db = DownloadedBookDB.getInstance(getActivity());
		Cursor cursor = db.getAllBookByUser(BaseActivity.currentUser.getUserID());
		// A null cursor is treated as an empty list and is never closed.
		while (cursor != null && cursor.moveToNext()) {
			lots.add(new Lots(cursor));
		}
		if (cursor != null)
			cursor.close();

		// A new adapter replaces the old one on every rebuild, and the progress receiver looks up
		// rows through this field.
		downloadAdapter = new CustomAdapter(getActivity(), lots);
		downloadContainer.removeAllViews();
		for (int i = 0; i < downloadAdapter.getCount(); i++) {
			// Each row view is made by the adapter and added in item order, which is the order the
			// progress receiver relies on.
			downloadContainer.addView(downloadAdapter.getView(i, null, downloadContainer));
		}
		noDownloadText.setVisibility(lots.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void initShortcutGrid() {
		String[] screenTitles = getResources().getStringArray(R.array.dashboard_shortcut_title_array);
		TypedArray screenIcons = getResources().obtainTypedArray(R.array.dashboard_shortcut_icon_array);
		String[] drawerTitles = getResources().getStringArray(R.array.drawer_title);
		TypedArray drawerIcons = getResources().obtainTypedArray(R.array.drawer_icon);

		// Six screen slots plus eight tab slots make 14 grid entries.
		String[] titles = new String[SHORTCUT_SCREEN_COUNT + SHORTCUT_TABS.length];
		int[] icons = new int[titles.length];
		for (int i = 0; i < SHORTCUT_SCREEN_COUNT; i++) {
			titles[i] = screenTitles[i];
			icons[i] = screenIcons.getResourceId(i, -1);
		}
		// Drawer titles and icons sit one below the drawer positions
		for (int i = 0; i < SHORTCUT_TABS.length; i++) {
			// A tab value of 3, for example, reads drawer title and icon index 2; a missing icon
			// gives -1.
			titles[SHORTCUT_SCREEN_COUNT + i] = drawerTitles[SHORTCUT_TABS[i] - 1];
			icons[SHORTCUT_SCREEN_COUNT + i] = drawerIcons.getResourceId(SHORTCUT_TABS[i] - 1, -1);
		}
		// TypedArrays must be recycled once the resource IDs have been read.
		screenIcons.recycle();
		drawerIcons.recycle();

		shortcutGrid.setAdapter(new DownloadTypeGrid(getActivity(), titles, icons));
		shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openShortcut(position);
			}
		});
	}

	private void openShortcut(int position) {
		MainActivity mainActivity = (MainActivity) getActivity();
		// A guest is recognised only by the user name equalling LoginUser.GUEST.
		boolean isGuest = BaseActivity.currentUser.getUserName().equals(LoginUser.GUEST);
		switch (position) {
		case SHORTCUT_VOTING:
			// Voting is for members only
			if (isGuest)
				mainActivity.LoginRequestDialog();
			else
				startActivity(VotingMainActivity.newIntent(mainActivity));
			break;
		// The web voting page is also refused to guests, who get the login request instead.
		case SHORTCUT_VOTING_WEB:
			if (isGuest)
				mainActivity.LoginRequestDialog();
			else
				startActivity(SinchewWebActivity.newIntent(mainActivity, 6, getString(R.string.voting_share_url)));
			break;
		case SHORTCUT_EVENT_WEB:
			// Open to guests as well; it passes 7 and an empty URL.
			startActivity(SinchewWebActivity.newIntent(mainActivity, 7, ""));
			break;
		case SHORTCUT_SPONSORSHIP:
			startActivity(new Intent(mainActivity, SponsorshipActivity.class));
			break;
		case SHORTCUT_PUSH_HISTORY:
			startActivity(new Intent(mainActivity, PushNotificationActivity.class));
			break;
		case SHORTCUT_ECOMMERCE:
			startActivity(new Intent(mainActivity, SinChewEcommerceHomeActivity.class));
			break;
		default:
			// Positions 6 and up map to SHORTCUT_TABS from index 0, so position 6 switches to
			// STORE_TAB.
			mainActivity.changeFragment(SHORTCUT_TABS[position - SHORTCUT_SCREEN_COUNT]);
			break;
		}
	}
}
