/*
 * Fills the pages of a flip-style board. Each adapter position is one page, and its layout type, a
 * string from 1 to 5, comes from a parallel list. Each layout has a fixed number of slots (1, 8,
 * 7, 9 or 9), and each slot shows an image, a title and an HTML description. getView asks
 * getwhichlayouttopick to inflate the page and to move the shared row cursor to the sum of the
 * slots of all earlier pages; callforLayout then hands off to the matching setViewlayout method,
 * which reads consecutive rows from the travel item and advances the cursor once per slot. Tapping
 * an image opens its link in WebViewActivity when a network is up, or shows an alert when none is.
 * The first page's first finished image download schedules a delayed refresh through the fragment
 * callback.
 */
package com.cyvalor.mdn.flipboard.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aphidmobile.utils.AphidLog;
import com.aphidmobile.utils.UI;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.flipboard.FlipBoardFragment;
import com.cyvalor.mdn.flipboard.TravelData;
import com.cyvalor.mdn.flipboard.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TravelAdapter extends BaseAdapter {

	/**
	 * The travel items behind the pages, stored by reference, so removeData also shrinks the
	 * caller's list. getView picks item position % size, so the list must not be empty whenever
	 * getView runs.
	 */
	private List<TravelData> travelData;
	/**
	 * One layout-type string per page, parsed as an integer from 1 to 5. Unlike travelData, it is
	 * indexed by the raw adapter position, not modulo its size, and every entry before a position
	 * is also read to compute that page's row offset.
	 */
	private List<String> layoutsDisp;
	private LayoutInflater inflater;
	/**
	 * Fragment callback for first-draw and refresh notices. refreshContent calls are guarded by a
	 * null check.
	 */
	FlipBoardFragment.RefreshView callRefreshView;
	/**
	 * Built once in the constructor: memory and disk caching, RGB_565 bitmaps (2 bytes per pixel
	 * instead of 4 for ARGB_8888), the view reset before each load, and the no_image drawable for
	 * an empty URI, a failure and the loading state.
	 */
	DisplayImageOptions options;
	/**
	 * Static parent passed to inflate, so it is shared by every adapter instance. getView copies
	 * it from FlipBoardFragment.container on each call.
	 */
	static ViewGroup viewGroup;
	/**
	 * Static row cursor: the index, within the current item's parallel lists, of the next slot to
	 * fill. getwhichlayouttopick sets it to the page's offset and each filled slot adds one.
	 * Because it is static and shared, a setViewlayout call must follow its own
	 * getwhichlayouttopick call with no other page built in between.
	 */
	private static int rowCounter = 0;
	/**
	 * Multiplier applied by getCount; 1 shows each travel item once.
	 */
	private int repeatCount = 1;
	/**
	 * Layout type of the page most recently picked. getwhichlayouttopick writes it and
	 * callforLayout reads it.
	 */
	private int callForLayout = 0;
	private Context mContext;
	/**
	 * Position of the most recently built page. getView passes its old value to refreshContent and
	 * only then overwrites it.
	 */
	int currentposition = 0;
	/**
	 * Set when page 0 is built for the first time. The first image download that completes
	 * afterwards clears it and starts the delayed refresh.
	 */
	boolean isfirstpage = false;
	/**
	 * Universal Image Loader's process-wide singleton. It must have been initialised with a
	 * configuration before displayImage runs.
	 */
	private ImageLoader imageLoadUniversal;

	public TravelAdapter(Context context, ArrayList<TravelData> td,
			ArrayList<String> layoutsd, FlipBoardFragment.RefreshView callBack) {
		imageLoadUniversal = ImageLoader.getInstance();
		callRefreshView = callBack;
		this.inflater = LayoutInflater.from(context);
		travelData = td;
		layoutsDisp = layoutsd;
		mContext = context;

		// Create image display options
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.showImageOnLoading(R.drawable.no_image).build();
	}

	@Override
	public int getCount() {
		// Pages = items × repeatCount, e.g. 3 items with repeatCount 2 give 6 pages, and position
		// 4 maps back to item 4 % 3 = 1.
		return travelData.size() * repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * Only getCount reads this value, so a change affects the page count reported from then on.
	 */
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the TravelData at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a page slot rather than a particular travel item.
		return position;
	}

	/**
	 * convertView is never reused: each call inflates a new layout for the position. The fill
	 * methods then take rows from the item's lists, starting at the offset for that position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View layout;
		// Refreshed on each call so inflation uses the fragment's current container as the parent
		// for layout parameters.
		viewGroup = FlipBoardFragment.container;
		// The modulo maps repeated positions back onto the items; with 3 items, positions 0, 3 and
		// 6 all show item 0.
		final TravelData data = travelData.get(position % travelData.size());

		AphidLog.format("%d", position);
		Log.e("", "DATA ARE : " + data);
		Log.e("",
				"Position ARE : -------------------------------------------------------------------       "
						+ position);

		// isFirstTime is a static flag on the fragment. Clearing it here makes firstdraw and the
		// isfirstpage setup run once each time the fragment sets it back to true.
		if (position == 0 && FlipBoardFragment.isFirstTime) {

			callRefreshView.firstdraw();
			Log.e("", "MY POSITION 0");
			isfirstpage = true;
			FlipBoardFragment.isFirstTime = false;
		}
		// Runs before currentposition is updated below, so the callback receives the previously
		// built page's position (0 on the very first call).
		if (callRefreshView != null)
			callRefreshView.refreshContent(currentposition);

		if (position == 0) {
			// Zeroes the shared cursor and layout type before page 0 is picked.
			Clearall();
			Log.e("", "POSITION 0");
			currentposition = position;
			// Must come before callforLayout: it sets both callForLayout and rowCounter, which the
			// fill method relies on.
			layout = getwhichlayouttopick(position);
			callforLayout(callForLayout, layout, data);
		} else {
			currentposition = position;
			// Same order as the position-0 branch, minus the reset; getwhichlayouttopick sets the
			// cursor to this page's offset anyway.
			layout = getwhichlayouttopick(position);
			callforLayout(callForLayout, layout, data);

		}
		return layout;
	}

	private void Clearall() {

		// rowCounter is static, so this reset also affects any other adapter instance.
		rowCounter = 0;
		callForLayout = 0;

	}

	private void callforLayout(int call, View v, TravelData dt) {
		// Dispatches on the layout type chosen by getwhichlayouttopick. A value other than 1 to 5
		// leaves the view unfilled.
		switch (call) {
		case 1:
			setViewlayout1(v, dt);
			break;
		case 2:
			setViewlayout2(v, dt);
			break;
		case 3:
			setViewlayout3(v, dt);
			break;
		case 4:
			setViewlayout4(v, dt);
			break;
		case 5:
			setViewlayout5(v, dt);
			break;
		default:
			break;
		}
	}

	private void loadImage(final ImageView iv, final ProgressBar pb,
			String url) {

		// Loads asynchronously through the shared loader, using the caching and placeholder
		// options. The listener drives the slot's progress bar and, on the first page, the delayed
		// refresh.
		imageLoadUniversal.displayImage(url, iv, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The spinner is shown while a download runs. Each of the failure,
						// completion and cancel callbacks hides it again.
						pb.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						pb.setVisibility(View.GONE);
						// Only the first completed download after page 0 is first built gets here.
						// The flag is cleared below whether or not the timer starts.
						if (isfirstpage) {
							Log.e("", "Called");
							if (callRefreshView != null) {
								// Fires onFinish once, 2000 ms after start; the 1000 ms ticks do
								// nothing. The delay lets the other loads on the page make
								// progress before the refresh.
								new CountDownTimer(2000, 1000) {
									public void onTick(long millisUntilFinished) {

									}

									public void onFinish() {
										Log.e("", "Timer Finished!");

										// Refreshes pages 0 and 1 by index, then asks the fragment
										// to refresh everything.
										callRefreshView.refreshContent(0);
										callRefreshView.refreshContent(1);
										callRefreshView.refreshAllContent();
									}
								}.start();
							}
							// Cleared at once so that later downloads do not start more timers.
							isfirstpage = false;
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						pb.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Layout 1 has a single slot, so the cursor advances by one, matching getstaticBlock("1") = 1.
	 * The item's image, title, description and link lists all need an entry at the page's offset.
	 */
	private void setViewlayout1(View v, final TravelData data) {

		ImageView iv1 = (ImageView) v.findViewById(R.id.layout1_iv1);

		// The click runs later, when rowCounter has moved on to other slots or pages. This final
		// copy freezes the row, e.g. a page with offset 9 keeps opening link 9 even after the
		// cursor reaches 16.
		final int ic1 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		// "none" and "blank" are sentinel image values. They get a random local shade drawable
		// instead of a download, and the progress bar is left untouched.
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());

		} else {
			ProgressBar pb1 = (ProgressBar) v
					.findViewById(R.id.layout1_progress1);
			String url = data.getImages().get(rowCounter);
			// Only this branch looks up the slot's progress bar, since only a real download needs
			// it.
			loadImage(iv1, pb1, url);

		}

		TextView tv1 = (TextView) UI.findViewById(v, R.id.layout1_txttitle1);
		tv1.setText(data.getTitles().get(rowCounter));

		TextView txtdesc = (TextView) UI.findViewById(v, R.id.layout1_txtdesc1);
		// Descriptions are parsed as HTML, so tags in the text become styling rather than showing
		// literally.
		txtdesc.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Keeps the cursor in step with the slot count that getstaticBlock reports for this
		// layout.
		rowCounter++;

	}

	private void goToWebViewWithUrl(String linkURL) {
		// Checks connectivity first: with no active connected network, the web page is not opened
		// and an alert is shown instead.
		if (isNetworkAvailable()) {

			Intent i = new Intent(inflater.getContext(), WebViewActivity.class);
			// The link travels to WebViewActivity as a string extra under the key urlToOpen.
			i.putExtra("urlToOpen", linkURL);
			inflater.getContext().startActivity(i);
		} else {
			// show dialog
			NoInternetDialog();

		}

	}

	private void NoInternetDialog() {
		Log.e("", "No Internet Exists in TravelAdapter");
		// Showing an AlertDialog needs mContext to be an Activity context. The OK button only
		// logs, and pressing it dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_noInternet_title)
				.setMessage(R.string.dialog_disconnect)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.e("", "Ok PRESSED");
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Layout 2 has eight slots, using the ids layout2_iv1..8, layout2_progress1..8,
	 * layout2_txttitle1..8 and layout2_txtdesc1..8. Each slot freezes its row for the click, shows
	 * an image or a random shade, sets title and description, and bumps the cursor, so the lists
	 * need offset + 8 entries. Example: page 1 after a layout-1 page reads rows 1 to 8.
	 */
	private void setViewlayout2(View v, final TravelData data) {
		// First Image
		ImageView iv1 = (ImageView) v.findViewById(R.id.layout2_iv1);
		// Each slot copies the cursor into its own final index before binding the click, for the
		// same reason as in setViewlayout1.
		final int ic1 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {

				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {

			ProgressBar pb1 = (ProgressBar) v
					.findViewById(R.id.layout2_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);

		}

		TextView txtt = (TextView) UI.findViewById(v, R.id.layout2_txttitle1);
		txtt.setText(data.getTitles().get(rowCounter));

		TextView txtdesc = (TextView) UI.findViewById(v, R.id.layout2_txtdesc1);
		txtdesc.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// This bump between slots makes the next slot read the next row. Without it, every slot on
		// the page would show the same entry.
		rowCounter++;

		// Second Image

		ImageView iv2 = (ImageView) v.findViewById(R.id.layout2_iv2);
		// Row of the second slot, i.e. offset + 1.
		final int ic2 = rowCounter;
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) v
					.findViewById(R.id.layout2_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);

		}

		TextView txtt1 = (TextView) UI.findViewById(v, R.id.layout2_txttitle2);
		txtt1.setText(data.getTitles().get(rowCounter));

		TextView txtdesc1 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc2);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Third Image

		ImageView iv3 = (ImageView) v.findViewById(R.id.layout2_iv3);
		final int ic3 = rowCounter;
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v3) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) v
					.findViewById(R.id.layout2_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);

		}

		TextView txtt2 = (TextView) UI.findViewById(v, R.id.layout2_txttitle3);
		txtt2.setText(data.getTitles().get(rowCounter));

		TextView txtdesc2 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc3);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fourth Image

		ImageView iv4 = (ImageView) v.findViewById(R.id.layout2_iv4);
		final int ic4 = rowCounter;
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v4) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv4.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) v
					.findViewById(R.id.layout2_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv4, pb4, url);
		}

		TextView txtt3 = (TextView) UI.findViewById(v, R.id.layout2_txttitle4);
		txtt3.setText(data.getTitles().get(rowCounter));

		TextView txtdesc3 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc4);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fifth Image

		ImageView iv5 = (ImageView) v.findViewById(R.id.layout2_iv5);
		final int ic5 = rowCounter;
		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v5) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv5.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) v
					.findViewById(R.id.layout2_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv5, pb5, url);
		}

		TextView txtt4 = (TextView) UI.findViewById(v, R.id.layout2_txttitle5);
		txtt4.setText(data.getTitles().get(rowCounter));

		TextView txtdesc4 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc5);
		txtdesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Sixth Image

		ImageView iv6 = (ImageView) v.findViewById(R.id.layout2_iv6);
		// Row of the sixth slot, offset + 5; its listener captures only data and this index.
		final int ic6 = rowCounter;

		iv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v6) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv6.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) v
					.findViewById(R.id.layout2_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv6, pb6, url);

		}
		TextView txtt5 = (TextView) UI.findViewById(v, R.id.layout2_txttitle6);
		txtt5.setText(data.getTitles().get(rowCounter));

		TextView txtdesc5 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc6);
		txtdesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// SeventhImage

		ImageView iv7 = (ImageView) v.findViewById(R.id.layout2_iv7);
		final int ic7 = rowCounter;
		iv7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v7) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv7.setImageResource(getRandomImage());
		} else {
			ProgressBar pb7 = (ProgressBar) v
					.findViewById(R.id.layout2_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv7, pb7, url);
		}

		TextView txtt6 = (TextView) UI.findViewById(v, R.id.layout2_txttitle7);
		txtt6.setText(data.getTitles().get(rowCounter));

		TextView txtdesc6 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc7);
		txtdesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		// EightthImage

		ImageView iv8 = (ImageView) v.findViewById(R.id.layout2_iv8);
		// Row of the last slot, offset + 7.
		final int ic8 = rowCounter;
		iv8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v8) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv8.setImageResource(getRandomImage());
		} else {
			ProgressBar pb8 = (ProgressBar) v
					.findViewById(R.id.layout2_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv8, pb8, url);
		}

		TextView txtt7 = (TextView) UI.findViewById(v, R.id.layout2_txttitle8);
		txtt7.setText(data.getTitles().get(rowCounter));

		TextView txtdesc7 = (TextView) UI
				.findViewById(v, R.id.layout2_txtdesc8);
		txtdesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// The cursor now stands at offset + 8, matching getstaticBlock("2").
		rowCounter++;
	}

	private int getRandomImage() {
		// A new Random per call. nextInt(6) returns 0 to 5, so a falls in 1 to 6, and each value
		// maps to one of shade2 to shade7 with equal chance.
		Random r = new Random();
		int a = r.nextInt(7 - 1) + 1;
		int imageToshow = 0;
		switch (a) {
		case 1:
			imageToshow = R.drawable.shade2;
			break;
		case 2:
			imageToshow = R.drawable.shade3;
			break;
		case 3:
			imageToshow = R.drawable.shade4;
			break;
		case 4:
			imageToshow = R.drawable.shade5;
			break;
		case 5:
			imageToshow = R.drawable.shade6;
			break;
		case 6:
			imageToshow = R.drawable.shade7;
			break;
		default:
			imageToshow = R.drawable.blackplain;
			break;
		}
		// Returns a drawable resource id, passed to setImageResource by the fill methods.
		return imageToshow;
	}

	/**
	 * The annotation silences the deprecation warning for the one-argument Html.fromHtml. Layout 3
	 * has seven slots (layout3_* ids), so the lists need offset + 7 entries. It reuses the iv1,
	 * txtt1 and txtdesc1 locals for every slot; reassigning iv1 does not change earlier listeners,
	 * because they capture only data and their own index.
	 */
	@SuppressWarnings("deprecation")
	private void setViewlayout3(View v, final TravelData data) {

		// First Image
		ImageView iv1 = (ImageView) v.findViewById(R.id.layout3_iv1);

		final int ic1 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) v
					.findViewById(R.id.layout3_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}

		TextView txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle1);
		txtt1.setText(data.getTitles().get(rowCounter));

		TextView txtdesc1 = (TextView) UI
				.findViewById(v, R.id.layout3_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// Second Image
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv2);

		// Taken after the first slot's bump, so it is offset + 1.
		final int ic2 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v4) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) v
					.findViewById(R.id.layout3_progress2);
			String url = data.getImages().get(rowCounter);
			// The reused iv1 now points at layout3_iv2, paired with that slot's own progress bar.
			loadImage(iv1, pb2, url);
		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle2);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc2);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// Third Image
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv3);

		final int ic3 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v5) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) v
					.findViewById(R.id.layout3_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb3, url);
		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle3);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc3);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fourth Image
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv4);

		// Row of the fourth slot, offset + 3.
		final int ic4 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v6) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		}

		else {
			ProgressBar pb4 = (ProgressBar) v
					.findViewById(R.id.layout3_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb4, url);
		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle4);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc4);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;
		// Fifth Image
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv5);

		final int ic5 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v7) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) v
					.findViewById(R.id.layout3_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb5, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle5);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc5);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// Sixth Image
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv6);
		final int ic6 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v8) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) v
					.findViewById(R.id.layout3_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb6, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle6);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc6);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// SeventhImage
		iv1 = (ImageView) v.findViewById(R.id.layout3_iv7);

		final int ic7 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v9) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb7 = (ProgressBar) v
					.findViewById(R.id.layout3_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb7, url);

		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout3_txttitle7);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout3_txtdesc7);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// Seventh and last bump: the cursor is offset + 7, matching getstaticBlock("3").
		rowCounter++;
	}

	/**
	 * Layout 4 has nine slots (layout4_iv1..9 with matching progress, title and description ids),
	 * so the lists need offset + 9 entries. Its structure and cursor handling are the same as
	 * setViewlayout3's.
	 */
	private void setViewlayout4(View v, final TravelData data) {

		// First Image
		ImageView iv1 = (ImageView) v.findViewById(R.id.layout4_iv1);

		final int ic1 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {

			ProgressBar pb1 = (ProgressBar) v
					.findViewById(R.id.layout4_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}

		TextView txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle1);
		txtt1.setText(data.getTitles().get(rowCounter));

		TextView txtdesc1 = (TextView) UI
				.findViewById(v, R.id.layout4_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// Second Image

		iv1 = (ImageView) v.findViewById(R.id.layout4_iv2);

		// Row of the second slot, offset + 1, fixed for this slot's click.
		final int ic2 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v4) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) v
					.findViewById(R.id.layout4_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb2, url);

		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle2);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc2);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Third Image
		iv1 = (ImageView) v.findViewById(R.id.layout4_iv3);

		final int ic3 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v5) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) v
					.findViewById(R.id.layout4_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb3, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle3);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc3);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fourth Image

		iv1 = (ImageView) v.findViewById(R.id.layout4_iv4);
		// Row of the fourth slot, offset + 3.
		final int ic4 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v6) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) v
					.findViewById(R.id.layout4_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb4, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle4);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc4);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fifth Image

		iv1 = (ImageView) v.findViewById(R.id.layout4_iv5);
		final int ic5 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v7) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) v
					.findViewById(R.id.layout4_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb5, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle5);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc5);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Sixth Image
		iv1 = (ImageView) v.findViewById(R.id.layout4_iv6);

		final int ic6 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v8) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) v
					.findViewById(R.id.layout4_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb6, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle6);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc6);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// SeventhImage
		iv1 = (ImageView) v.findViewById(R.id.layout4_iv7);
		final int ic7 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v9) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb7 = (ProgressBar) v
					.findViewById(R.id.layout4_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb7, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle7);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc7);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// EightthImage
		iv1 = (ImageView) v.findViewById(R.id.layout4_iv8);
		final int ic8 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v10) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb8 = (ProgressBar) v
					.findViewById(R.id.layout4_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb8, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle8);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc8);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// 9th
		iv1 = (ImageView) v.findViewById(R.id.layout4_iv9);
		// Row of the ninth and last slot, offset + 8.
		final int ic9 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v11) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb9 = (ProgressBar) v
					.findViewById(R.id.layout4_progress9);

			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb9, url);

		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout4_txttitle9);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout4_txtdesc9);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// The cursor ends at offset + 9, matching getstaticBlock("4").
		rowCounter++;

	}

	/**
	 * Layout 5 also has nine slots, on layout5_* ids, filled the same way as layout 4. For
	 * example, pages typed 1, 2 and 5 place this page at rows 9 to 17.
	 */
	private void setViewlayout5(View v, final TravelData data) {

		// First Image
		ImageView iv1 = (ImageView) v.findViewById(R.id.layout5_iv1);

		final int ic1 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) v
					.findViewById(R.id.layout5_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);

		}

		TextView txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle1);
		txtt1.setText(data.getTitles().get(rowCounter));

		TextView txtdesc1 = (TextView) UI
				.findViewById(v, R.id.layout5_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Second Image

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv2);
		// Row of the second slot, offset + 1.
		final int ic2 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v2) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) v
					.findViewById(R.id.layout5_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb2, url);

		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle2);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc2);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Third Image

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv3);
		final int ic3 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v3) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) v
					.findViewById(R.id.layout5_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb3, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle3);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc3);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fourth Image

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv4);
		final int ic4 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v4) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) v
					.findViewById(R.id.layout5_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb4, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle4);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc4);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Fifth Image

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv5);
		final int ic5 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v5) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) v
					.findViewById(R.id.layout5_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb5, url);
		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle5);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc5);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// Sixth Image

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv6);
		// Row of the sixth slot, offset + 5.
		final int ic6 = rowCounter;

		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v6) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) v
					.findViewById(R.id.layout5_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb6, url);
		}
		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle6);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc6);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;

		// SeventhImage

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv7);
		final int ic7 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v7) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb7 = (ProgressBar) v
					.findViewById(R.id.layout5_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb7, url);
		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle7);
		txtt1.setText(data.getTitles().get(rowCounter));

		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc7);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		// EightthImage

		iv1 = (ImageView) v.findViewById(R.id.layout5_iv8);
		final int ic8 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v8) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb8 = (ProgressBar) v
					.findViewById(R.id.layout5_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb8, url);
		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle8);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc8);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter++;
		// ninth
		iv1 = (ImageView) v.findViewById(R.id.layout5_iv9);
		// Row of the ninth slot, offset + 8.
		final int ic9 = rowCounter;
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v8) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb9 = (ProgressBar) v
					.findViewById(R.id.layout5_progress9);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb9, url);

		}

		txtt1 = (TextView) UI.findViewById(v, R.id.layout5_txttitle9);
		txtt1.setText(data.getTitles().get(rowCounter));
		txtdesc1 = (TextView) UI.findViewById(v, R.id.layout5_txtdesc9);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// Final bump: the cursor is offset + 9, matching getstaticBlock("5").
		rowCounter++;

	}

	/**
	 * Parses the page's layout type, works out the page's first row as the slot total of all
	 * earlier pages, inflates the matching layout and moves the shared cursor there. It inflates
	 * against viewGroup with attachToRoot false, so the view takes the parent's layout parameters
	 * but is left for the flip view to attach.
	 */
	private View getwhichlayouttopick(int po) {
		int A;
		int k = 0;
		View v = null;
		try {

			Log.e("", "ARRAY : " + layoutsDisp);
			// A non-numeric entry or a position beyond the list throws here, and the catch below
			// handles it.
			A = Integer.parseInt(layoutsDisp.get(po));
			Log.e("", "Value of A  : " + A);
			// Row offset: sum of the rows used by all preceding pages
			for (int i = 0; i < po; i++) {
				// Example: layouts ["1","2","3","4"] at po = 3 give k = 1 + 8 + 7 = 16, so that
				// page fills rows 16 to 24. The loop rereads every earlier entry on each call.
				k = k + getstaticBlock(layoutsDisp.get(i));

			}
			// Stored before the switch. A type outside 1 to 5 matches no case, so v stays null and
			// the cursor is not moved.
			callForLayout = A;
			switch (A) {
			case 1:
				v = inflater.inflate(R.layout.flipboard_tablet_layout_one,
						viewGroup, false);
				// Every case sets the cursor to the same offset k; only the inflated layout
				// differs.
				rowCounter = k;
				break;
			case 2:
				v = inflater.inflate(R.layout.flipboard_tablet_layout_two,
						viewGroup, false);
				rowCounter = k;
				break;
			case 3:
				v = inflater.inflate(R.layout.flipboard_tablet_layout_three,
						viewGroup, false);
				rowCounter = k;
				break;
			case 4:
				v = inflater.inflate(R.layout.flipboard_tablet_layout_four,
						viewGroup, false);
				rowCounter = k;
				break;
			case 5:
				v = inflater.inflate(R.layout.flipboard_tablet_layout_five,
						viewGroup, false);
				rowCounter = k;
				break;
			}
		} catch (Exception e) {
			// Any exception from parsing, lookup or inflation is logged and a garbage collection
			// is requested. v is then returned as it stood, which is null when inflation did not
			// finish.
			System.gc();
			Log.e("", "Error Inflating");
		}
		return v;
	}

	// Number of rows shown by the given layout type
	private int getstaticBlock(String string) {
		// Slot count per layout type: 1→1, 2→8, 3→7, 4→9, 5→9. Each count must equal the number of
		// cursor bumps in the matching setViewlayout method, or later pages start at the wrong
		// row. Other numbers count as 0, and a non-numeric string throws NumberFormatException
		// into the caller's try.
		int i = 0;
		int a = Integer.valueOf(string);
		switch (a) {
		case 1:
			i = 1;
			break;
		case 2:
			i = 8;
			break;
		case 3:
			i = 7;
			break;
		case 4:
			i = 9;
			break;
		case 5:
			i = 9;
			break;
		}
		return i;
	}

	private boolean isNetworkAvailable() {
		// Needs the ACCESS_NETWORK_STATE permission. getActiveNetworkInfo returns null when there
		// is no default network, which counts as offline here.
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// True only for an active network that reports itself connected; connecting or
		// disconnected states give false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void removeData(int currentIndex) {
		// Does nothing unless at least two items remain, so this method never empties the list
		// that getView's modulo depends on. currentIndex must be a valid index into travelData,
		// not a possibly repeated adapter position.
		if (travelData.size() > 1)
			travelData.remove(currentIndex);

	}

}
