/*
 * Builds the pages of a flip-style view. Each adapter position is one page whose layout number, 1
 * to 9, comes from a parallel list of strings. The page's slots are filled from consecutive rows
 * of a TravelData record, each row giving an image, a title, an HTML description and a link.
 * getView first calls getwhichlayouttopick, which inflates the page and sets the shared row
 * counter to the page's first row; callforLayout then hands off to the matching setViewlayoutN,
 * which fills its slots and moves the counter forward. Tapping an image opens that row's link when
 * a network is connected, and the first image loaded on the opening page schedules a delayed
 * refresh through the fragment callback.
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

/**
 * Binding one page relies on two fields left by the step before it: callForLayout and rowCounter.
 * So getwhichlayouttopick must run before callforLayout for the same position, and nothing else
 * may change those fields between the two calls.
 */
public class TravelAdapterPhone extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Records to display. getView picks record position % size, so the list must hold at least one
	 * entry before any page is drawn.
	 */
	private List<TravelData> travelData;
	/**
	 * Layout numbers stored as decimal strings, one per page and indexed by the raw adapter
	 * position. They are parsed with Integer.parseInt, so an entry that is not a number makes
	 * getwhichlayouttopick return null.
	 */
	private List<String> layoutsDisp;
	private Context mContext;
	/**
	 * Built once in the constructor and reused for every image load, so every slot gets the same
	 * caching and placeholder behaviour.
	 */
	DisplayImageOptions options;
	/**
	 * Static parent handed to inflate so the page root's layout params resolve against
	 * FlipBoardFragment.container. It is set at the start of getView and cleared before getView
	 * returns.
	 */
	static ViewGroup viewGroup;
	/**
	 * Index of the next TravelData row that a setViewlayoutN reads. It is static, so every
	 * instance of this adapter shares it. getwhichlayouttopick sets it to the page's first row,
	 * and each filled slot adds one to it.
	 */
	private static int rowCounter = 0;
	/**
	 * Multiplier for getCount. It only scales the reported count; getView reads record data modulo
	 * the list size but reads layout numbers by raw position.
	 */
	private int repeatCount = 1;
	/**
	 * Layout number chosen by the latest getwhichlayouttopick call and read straight after by
	 * callforLayout. Zero, or any value outside 1 to 9, makes callforLayout fill nothing.
	 */
	private int callForLayout = 0;
	/**
	 * True from the first draw of page 0 until the first image on any page finishes loading. While
	 * it is true, that completed load starts the delayed refresh in loadImage.
	 */
	boolean isfirstpage = false;
	private ImageLoader imageLoadUniversal = ImageLoader.getInstance();
	/**
	 * Callback into the hosting fragment. getView checks it for null before calling
	 * refreshContent, but calls firstdraw without that check.
	 */
	FlipBoardFragment.RefreshView callRefreshView;
	public TravelAdapterPhone(Context context, ArrayList<TravelData> td,
			ArrayList<String> layoutsd, FlipBoardFragment.RefreshView callBack) {
		callRefreshView = callBack;
		inflater = LayoutInflater.from(context);
		travelData = td;
		layoutsDisp = layoutsd;
		mContext = context;
		// Caches in memory and on disk and decodes as RGB_565, which uses 2 bytes per pixel
		// instead of 4. It resets the view before each load and shows the no_image drawable for an
		// empty URI, on failure and while loading.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image)
				.showImageOnLoading(R.drawable.no_image).build();
	}

	@Override
	public int getCount() {
		// With 4 records and repeatCount 3 this reports 12 positions, so the pages cycle through
		// the records three times.
		return travelData.size() * repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		// Takes effect on the next getCount call. The host must notify the list widget itself,
		// since this setter does not.
		this.repeatCount = repeatCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not a TravelData, so callers cannot get a
		// record through getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Position of the most recent getView call. The next call reads it before overwriting it.
	 */
	int currentposition = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Parent for this call's inflate; cleared again at the end of the method.
		viewGroup = FlipBoardFragment.container;
		// Positions past the list size wrap around: with 4 records, position 5 uses record 1.
		// Throws ArithmeticException if travelData is empty.
		final TravelData data = travelData.get(position % travelData.size());
		AphidLog.format("%d", position);
		Log.e("", "DATA ARE : " + data);
		Log.e("", "Position ARE : -------------------------------------------------------------------       "
				+ position);
		// Only the first getView for page 0 while the fragment's static flag is set runs firstdraw
		// and marks isfirstpage. Clearing the flag here stops later redraws of page 0 from
		// repeating this.
		if (position == 0 && FlipBoardFragment.isFirstTime == true) {
			callRefreshView.firstdraw();
			Log.e("", "MY POSITION "+0);
			
			isfirstpage = true;
			FlipBoardFragment.isFirstTime = false;
		}
		if (callRefreshView != null) {
			// Passes the position from the previous getView call, because currentposition is only
			// updated below.
			callRefreshView.refreshContent(currentposition);
		}
		View layout;
		// Both branches run the same steps. Page 0 first resets the row state through Clearall,
		// and getwhichlayouttopick then sets both fields again.
		if (position == 0) {
			Clearall();
			Log.e("", "POSITION " + 0);
			
			currentposition = position;
			// Must come before callforLayout, because it sets callForLayout and rowCounter, which
			// the fill step reads. The result is null when the layout number is bad, and
			// callforLayout then does nothing for an unknown number.
			layout = getwhichlayouttopick(position);		
			callforLayout(callForLayout, layout, data);
		} else {
			currentposition = position;
			layout = getwhichlayouttopick(position);
			callforLayout(callForLayout, layout, data);
		}
		// Clears the static parent so it is only set while this call is inflating.
		viewGroup = null;
		return layout;
	}

	/**
	 * Zeroes the shared row counter and the chosen layout number before page 0 is computed.
	 */
	private void Clearall() {
		rowCounter = 0;
		callForLayout = 0;

	}

	/**
	 * This Function will show data on relevant layout once layout has been
	 * inflated
	 * 
	 * @param cacl
	 * @param layout
	 */
	private void callforLayout(int cacl, final View layout,
			final TravelData data) {
		// cacl is the layout number stored by getwhichlayouttopick. Each case fills that layout's
		// slots from rowCounter onward, and the default leaves the view untouched.
		switch (cacl) {
		case 1:
			setViewlayout1(layout, data);
			break;
		case 2:
			setViewlayout2(layout, data);
			break;
		case 3:
			setViewlayout3(layout, data);
			break;
		case 4:
			setViewlayout4(layout, data);
			break;
		case 5:
			setViewlayout5(layout, data);
			break;
		case 6:
			setViewlayout6(layout, data);
			break;
		case 7:
			setViewlayout7(layout, data);
			break;
		case 8:
			setViewlayout8(layout, data);
			break;
		case 9:
			setViewlayout9(layout, data);
			break;

		default:
			break;
		}

	}

	/**
	 * show layout 1
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout1(final View layout, final TravelData data) {

		// Row index copied into a local at bind time. The listener runs later, after rowCounter
		// has moved on, so reading rowCounter there would open a different row's link. The local
		// is effectively final, which lets the anonymous class capture it.
		int ic1 = rowCounter;
		ImageView iv1 = (ImageView) layout
				.findViewById(R.id.phonelayout1_iv1);

		iv1.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		// The image strings "none" and "blank" get a random shade drawable and no network load, so
		// this slot's progress bar is never touched.
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			// The progress bar is looked up only when a load will run, because loadImage is the
			// only thing that shows or hides it.
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout1_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phonelayout1_txttitle1);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phonelayout1_txtdesc1);
		// Descriptions are HTML; Html.fromHtml turns the markup into styled text for the TextView.
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Layout 1 uses one row, which matches the 1 that getstaticBlock returns for layout 1.
		rowCounter = rowCounter + 1;

	}

	private void goToWebViewWithUrl(String url) {
		// Connectivity is checked when the image is tapped, not when the page is bound, so a page
		// drawn offline still opens links once a network returns.
		boolean isInternetPresent = isNetworkAvailable();
		if (isInternetPresent) {
			Intent i = new Intent(inflater.getContext(),
					WebViewActivity.class);
			// The link is passed in the extra "urlToOpen"; the receiving activity has to read that
			// same key.
			i.putExtra("urlToOpen", url);
			inflater.getContext().startActivity(i);
		} else {
			NointernetDialog();
		}

	}

	/**
	 * Show Pop on no internet
	 */
	private void NointernetDialog() {

		/* Display dialog that network is not available. */
		Log.e("", "No Internet Exists in TravelAdapterPhone");

		// Built on mContext, the context given to the constructor. The OK button only logs, and
		// AlertDialog dismisses itself when a button is pressed.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_noInternet_title)
				.setMessage(R.string.dialog_disconnect)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Log.e("", "Ok PRESSED");
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * Show layout 2
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout2(final View layout, final TravelData data) {

		// Layout 2 fills three slots, rows rowCounter to rowCounter + 2, matching the 3 that
		// getstaticBlock returns for it. Each slot follows the same steps as layout 1.
		int ic1 = rowCounter;
		ImageView iv1 = (ImageView) layout.findViewById(R.id.phonelayout2_iv1);
		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));

			}

		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phonelayout2_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phonelayout2_txttitle1);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phonelayout2_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot: captured before it is used, for the same reason as the first.
		int ic2 = rowCounter;
		ImageView iv2 = (ImageView) layout.findViewById(R.id.phonelayout2_iv2);
		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));

			}

		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phonelayout2_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phonelayout2_txttitle2);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phonelayout2_txtdesc2);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Third slot. After it, rowCounter has moved three rows past where the page started.
		int ic3 = rowCounter;
		ImageView iv3 = (ImageView) layout.findViewById(R.id.phonelayout2_iv3);

		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}

		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phonelayout2_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phonelayout2_txttitle3);
		txttitle3.setText(data.getTitles().get(rowCounter));

		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phonelayout2_txtdesc3);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		// Leaves rowCounter on the first row of the next page, which is where getstaticBlock's
		// running sum puts it.
		rowCounter = rowCounter + 1;

	}

	/**
	 * Pick a random shade drawable
	 * 
	 * @return drawable resource id
	 */
	private int getRandomImage() {
		// nextInt(6) + 1 gives 1 to 6, and each value picks one of shade2 to shade7. A new Random
		// is created on every call.
		Random ran = new Random();
		int a = ran.nextInt(6) + 1;
		int ret = 0;
		switch (a) {
		case 1:
			ret = R.drawable.shade2;
			break;
		case 2:
			ret = R.drawable.shade3;
			break;
		case 3:
			ret = R.drawable.shade4;
			break;
		case 4:
			ret = R.drawable.shade5;
			break;
		case 5:
			ret = R.drawable.shade6;
			break;
		case 6:
			ret = R.drawable.shade7;
			break;
		default:
			ret = R.drawable.blackplain;
			break;

		}
		return ret;
	}

	/**
	 * show layout 3
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout3(final View layout, final TravelData data) {

		// Layout 3 fills five slots using the view ids phone_layout2_iv4 to iv8. These ids are
		// looked up in the view inflated from flipboard_phone_layout_three, so they must exist in
		// that layout file or findViewById returns null.
		int ic4 = rowCounter;
		ImageView iv4 = (ImageView) layout.findViewById(R.id.phone_layout2_iv4);
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}

		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv4.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout2_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv4, pb1, url);
		}
		TextView txttitle4 = UI.findViewById(layout,
				R.id.phone_layout2_txttitle4);
		txttitle4.setText(data.getTitles().get(rowCounter));
		TextView txtdesc4 = UI.findViewById(layout,
				R.id.phone_layout2_txtdesc4);
		txtdesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot of layout 3 (id iv5).
		int ic5 = rowCounter;
		ImageView iv5 = (ImageView) layout.findViewById(R.id.phone_layout2_iv5);

		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv5.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout2_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv5, pb2, url);
		}

		TextView txttitle5 = UI.findViewById(layout,
				R.id.phone_layout2_txttitle5);
		txttitle5.setText(data.getTitles().get(rowCounter));
		TextView txtdesc5 = UI.findViewById(layout,
				R.id.phone_layout2_txtdesc5);
		txtdesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Third slot of layout 3 (id iv6).
		int ic6 = rowCounter;
		ImageView iv6 = (ImageView) layout.findViewById(R.id.phone_layout2_iv6);
		iv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv6.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout2_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv6, pb3, url);
		}
		TextView txttitle6 = UI.findViewById(layout,
				R.id.phone_layout2_txttitle6);
		txttitle6.setText(data.getTitles().get(rowCounter));
		TextView txtdesc6 = UI.findViewById(layout,
				R.id.phone_layout2_txtdesc6);
		txtdesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Fourth slot of layout 3 (id iv7).
		int ic7 = rowCounter;
		ImageView iv7 = (ImageView) layout.findViewById(R.id.phone_layout2_iv7);
		iv7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv7.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) layout
					.findViewById(R.id.phone_layout2_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv7, pb4, url);
		}
		TextView txttitle7 = UI.findViewById(layout,
				R.id.phone_layout2_txttitle7);
		txttitle7.setText(data.getTitles().get(rowCounter));
		TextView txtdesc7 = UI.findViewById(layout,
				R.id.phone_layout2_txtdesc7);
		txtdesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Fifth and last slot of layout 3 (id iv8). With a page start of 4 this reads row 8.
		int ic8 = rowCounter;
		ImageView iv8 = (ImageView) layout.findViewById(R.id.phone_layout2_iv8);

		iv8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv8.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) layout
					.findViewById(R.id.phone_layout2_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv8, pb5, url);
		}
		TextView txttitle8 = UI.findViewById(layout,
				R.id.phone_layout2_txttitle8);
		txttitle8.setText(data.getTitles().get(rowCounter));
		TextView txtdesc8 = UI.findViewById(layout,
				R.id.phone_layout2_txtdesc8);
		txtdesc8.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

	}

	/**
	 * show layout4
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout4(final View layout, final TravelData data) {
		// Layout 4 fills a single slot like layout 1 but with phone_layout4 ids, and uses one row,
		// matching getstaticBlock.
		int ic1 = rowCounter;
		ImageView iv1 = (ImageView) layout.findViewById(R.id.phone_layout4_iv1);
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout4_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phone_layout4_txttitle1);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phone_layout4_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

	}

	/**
	 * displayImage loads in the background and calls the listener back. The progress bar is shown
	 * when loading starts and hidden on failure, completion or cancellation, so it never stays
	 * visible after a finished request.
	 */
	private void loadImage(ImageView iv1, final ProgressBar pb, String imgUrl) {
		String imageUrl = imgUrl;
		imageLoadUniversal.displayImage(imageUrl, iv1, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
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

						// Only the first load to complete while isfirstpage is set starts the
						// timer. Clearing the flag right after keeps the page's other images from
						// starting more timers.
						if (isfirstpage == true) {
							Log.e("", "Called");
							if (callRefreshView != null) {
								// Counts 2000 ms with 1000 ms ticks. onTick does nothing, and
								// onFinish then refreshes pages 0 and 1 and finally all content.
								new CountDownTimer(2000, 1000) {

									public void onTick(long millisUntilFinished) {
									}

									public void onFinish() {
										Log.e("", "Timer Finished!");
										callRefreshView.refreshContent(0);
										callRefreshView.refreshContent(1);
										callRefreshView.refreshAllContent();
									}
								}.start();
							}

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
	 * show layout 5
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout5(final View layout, final TravelData data) {

		// Layout 5 fills six slots with the ids phone_layout5_iv2 to iv7, matching the 6 that
		// getstaticBlock returns for it.
		int ic2 = rowCounter;
		ImageView iv2 = (ImageView) layout.findViewById(R.id.phone_layout5_iv2);
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle2);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc2);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot of layout 5 (id iv3).
		int ic3 = rowCounter;
		ImageView iv3 = (ImageView) layout.findViewById(R.id.phone_layout5_iv3);
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle3);
		txttitle3.setText(data.getTitles().get(rowCounter));
		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc3);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Third slot of layout 5 (id iv4).
		int ic4 = rowCounter;
		ImageView iv4 = (ImageView) layout.findViewById(R.id.phone_layout5_iv4);
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv4.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv4, pb4, url);
		}
		TextView txttitle4 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle4);
		txttitle4.setText(data.getTitles().get(rowCounter));
		TextView txtdesc4 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc4);
		txtdesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Fourth slot of layout 5 (id iv5).
		int ic5 = rowCounter;
		ImageView iv5 = (ImageView) layout.findViewById(R.id.phone_layout5_iv5);
		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv5.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv5, pb5, url);
		}
		TextView txttitle5 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle5);
		txttitle5.setText(data.getTitles().get(rowCounter));
		TextView txtdesc5 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc5);
		txtdesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Fifth slot of layout 5 (id iv6).
		int ic6 = rowCounter;
		ImageView iv6 = (ImageView) layout.findViewById(R.id.phone_layout5_iv6);
		iv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv6.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv6, pb6, url);
		}
		TextView txttitle6 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle6);
		txttitle6.setText(data.getTitles().get(rowCounter));
		TextView txtdesc6 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc6);
		txtdesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Sixth slot of layout 5 (id iv7). With a page start of 10 this reads row 15.
		int ic7 = rowCounter;
		ImageView iv7 = (ImageView) layout.findViewById(R.id.phone_layout5_iv7);
		iv7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv7.setImageResource(getRandomImage());
		} else {
			ProgressBar pb7 = (ProgressBar) layout
					.findViewById(R.id.phone_layout5_progress7);
			String url = data.getImages().get(rowCounter);

			loadImage(iv7, pb7, url);

		}

		TextView txttitle7 = UI.findViewById(layout,
				R.id.phone_layout5_txttitle7);
		txttitle7.setText(data.getTitles().get(rowCounter));
		TextView txtdesc7 = UI.findViewById(layout,
				R.id.phone_layout5_txtdesc7);
		txtdesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

	}

	/**
	 * show layout 6
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout6(final View layout, final TravelData data) {

		// Layout 6 fills three slots with the ids phone_layout6_iv1 to iv3, matching the 3 that
		// getstaticBlock returns for it.
		int ic1 = rowCounter;
		ImageView iv1 = (ImageView) layout.findViewById(R.id.phone_layout6_iv1);
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout6_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phone_layout6_txttitle1);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phone_layout6_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot of layout 6.
		int ic2 = rowCounter;
		ImageView iv2 = (ImageView) layout.findViewById(R.id.phone_layout6_iv2);
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout6_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phone_layout6_txttitle2);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phone_layout6_txtdesc2);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Third slot of layout 6; afterwards rowCounter is three past the page start.
		int ic3 = rowCounter;
		ImageView iv3 = (ImageView) layout.findViewById(R.id.phone_layout6_iv3);
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout6_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phone_layout6_txttitle3);
		txttitle3.setText(data.getTitles().get(rowCounter));
		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phone_layout6_txtdesc3);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

	}

	/**
	 * show layout 7
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout7(final View layout, final TravelData data) {
		// Layout 7 fills six slots with the ids phone_layout7_iv4 to iv9. The local names iv1 to
		// iv6 do not match those id numbers.
		int ic4 = rowCounter;
		ImageView iv1 = (ImageView) layout.findViewById(R.id.phone_layout7_iv4);
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle4);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc4);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot of layout 7 (id iv5).
		int ic5 = rowCounter;
		ImageView iv2 = (ImageView) layout.findViewById(R.id.phone_layout7_iv5);
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle5);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc5);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Third slot of layout 7 (id iv6).
		int ic6 = rowCounter;
		ImageView iv3 = (ImageView) layout.findViewById(R.id.phone_layout7_iv6);
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle6);
		txttitle3.setText(data.getTitles().get(rowCounter));
		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc6);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Fourth slot of layout 7 (id iv7).
		int ic7 = rowCounter;
		ImageView iv4 = (ImageView) layout.findViewById(R.id.phone_layout7_iv7);
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv4.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv4, pb4, url);
		}
		TextView txttitle4 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle7);
		txttitle4.setText(data.getTitles().get(rowCounter));
		TextView txtdesc4 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc7);
		txtdesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Fifth slot of layout 7 (id iv8).
		int ic8 = rowCounter;
		ImageView iv5 = (ImageView) layout.findViewById(R.id.phone_layout7_iv8);
		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv5.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv5, pb5, url);
		}
		TextView txttitle5 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle8);
		txttitle5.setText(data.getTitles().get(rowCounter));
		TextView txtdesc5 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc8);
		txtdesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Sixth slot of layout 7 (id iv9), matching the 6 that getstaticBlock returns for layout
		// 7.
		int ic9 = rowCounter;
		ImageView iv6 = (ImageView) layout.findViewById(R.id.phone_layout7_iv9);
		iv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {

			iv6.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) layout
					.findViewById(R.id.phone_layout7_progress9);
			String url = data.getImages().get(rowCounter);
			loadImage(iv6, pb6, url);
		}
		TextView txttitle6 = UI.findViewById(layout,
				R.id.phone_layout7_txttitle9);
		txttitle6.setText(data.getTitles().get(rowCounter));
		TextView txtdesc6 = UI.findViewById(layout,
				R.id.phone_layout7_txtdesc9);
		txtdesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

	}

	/**
	 * show layout 8
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout8(final View layout, final TravelData data) {

		// Layout 8 fills six slots with the ids phone_layout8_iv1 to iv6, matching the 6 that
		// getstaticBlock returns for it.
		int ic1 = rowCounter;
		final ImageView iv1 = (ImageView) layout
				.findViewById(R.id.phone_layout8_iv1);
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv1.setImageResource(getRandomImage());
		} else {
			final ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress1);
			String url = data.getImages().get(rowCounter);
			loadImage(iv1, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle1);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc1);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Second slot of layout 8.
		int ic2 = rowCounter;
		ImageView iv2 = (ImageView) layout.findViewById(R.id.phone_layout8_iv2);
		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv2.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress2);
			String url = data.getImages().get(rowCounter);
			loadImage(iv2, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle2);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc2);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Third slot of layout 8.
		int ic3 = rowCounter;
		ImageView iv3 = (ImageView) layout.findViewById(R.id.phone_layout8_iv3);
		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv3.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress3);
			String url = data.getImages().get(rowCounter);
			loadImage(iv3, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle3);
		txttitle3.setText(data.getTitles().get(rowCounter));
		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc3);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Fourth slot of layout 8.
		int ic4 = rowCounter;
		ImageView iv4 = (ImageView) layout.findViewById(R.id.phone_layout8_iv4);
		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv4.setImageResource(getRandomImage());
		} else {
			ProgressBar pb4 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress4);
			String url = data.getImages().get(rowCounter);
			loadImage(iv4, pb4, url);
		}
		TextView txttitle4 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle4);
		txttitle4.setText(data.getTitles().get(rowCounter));
		TextView txtdesc4 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc4);
		txtdesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Fifth slot of layout 8.
		int ic5 = rowCounter;
		ImageView iv5 = (ImageView) layout.findViewById(R.id.phone_layout8_iv5);
		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv5.setImageResource(getRandomImage());
		} else {
			ProgressBar pb5 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress5);
			String url = data.getImages().get(rowCounter);
			loadImage(iv5, pb5, url);
		}
		TextView txttitle5 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle5);
		txttitle5.setText(data.getTitles().get(rowCounter));
		TextView txtdesc5 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc5);
		txtdesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

		// Sixth slot of layout 8; afterwards rowCounter is six past the page start.
		int ic6 = rowCounter;
		ImageView iv6 = (ImageView) layout.findViewById(R.id.phone_layout8_iv6);
		iv6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv6.setImageResource(getRandomImage());
		} else {
			ProgressBar pb6 = (ProgressBar) layout
					.findViewById(R.id.phone_layout8_progress6);
			String url = data.getImages().get(rowCounter);
			loadImage(iv6, pb6, url);
		}
		TextView txttitle6 = UI.findViewById(layout,
				R.id.phone_layout8_txttitle6);
		txttitle6.setText(data.getTitles().get(rowCounter));
		TextView txtdesc6 = UI.findViewById(layout,
				R.id.phone_layout8_txtdesc6);
		txtdesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));
		rowCounter = rowCounter + 1;

	}

	/**
	 * show layout 9
	 * 
	 * @param layout
	 * @param data
	 */
	private void setViewlayout9(final View layout, final TravelData data) {

		// Layout 9 fills three slots with the ids phone_layout9_iv7 to iv9, matching the 3 that
		// getstaticBlock returns for it.
		int ic7 = rowCounter;
		ImageView iv7 = (ImageView) layout.findViewById(R.id.phone_layout9_iv7);
		iv7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv7.setImageResource(getRandomImage());
		} else {
			ProgressBar pb1 = (ProgressBar) layout
					.findViewById(R.id.phone_layout9_progress7);
			String url = data.getImages().get(rowCounter);
			loadImage(iv7, pb1, url);
		}
		TextView txttitle1 = UI.findViewById(layout,
				R.id.phone_layout9_txttitle7);
		txttitle1.setText(data.getTitles().get(rowCounter));
		TextView txtdesc1 = UI.findViewById(layout,
				R.id.phone_layout9_txtdesc7);
		txtdesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Second slot of layout 9 (id iv8).
		int ic8 = rowCounter;
		ImageView iv8 = (ImageView) layout.findViewById(R.id.phone_layout9_iv8);
		iv8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv8.setImageResource(getRandomImage());
		} else {
			ProgressBar pb2 = (ProgressBar) layout
					.findViewById(R.id.phone_layout9_progress8);
			String url = data.getImages().get(rowCounter);
			loadImage(iv8, pb2, url);
		}
		TextView txttitle2 = UI.findViewById(layout,
				R.id.phone_layout9_txttitle8);
		txttitle2.setText(data.getTitles().get(rowCounter));
		TextView txtdesc2 = UI.findViewById(layout,
				R.id.phone_layout9_txtdesc8);
		txtdesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

		// Third slot of layout 9 (id iv9).
		int ic9 = rowCounter;
		ImageView iv9 = (ImageView) layout.findViewById(R.id.phone_layout9_iv9);
		iv9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			iv9.setImageResource(getRandomImage());
		} else {
			ProgressBar pb3 = (ProgressBar) layout
					.findViewById(R.id.phone_layout9_progress9);
			String url = data.getImages().get(rowCounter);
			loadImage(iv9, pb3, url);
		}
		TextView txttitle3 = UI.findViewById(layout,
				R.id.phone_layout9_txttitle9);
		txttitle3.setText(data.getTitles().get(rowCounter));
		TextView txtdesc3 = UI.findViewById(layout,
				R.id.phone_layout9_txtdesc9);
		txtdesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter = rowCounter + 1;

	}

	/**
	 * Get which position to call for inflate layout
	 * 
	 * @param a
	 * @return
	 */
	private View getwhichlayouttopick(int a) {
		// Stays null when the layout number is outside 1 to 9 or when any step below throws.
		View v = null;
		try {
			Log.e("", "ARRAY : " + layoutsDisp);
			// Layout number for page a. parseInt throws on text that is not a number, and get
			// throws when a is not below the list size; the catch below handles both.
			int ret1, ret = Integer.parseInt(layoutsDisp.get(a));
			Log.e("", "Value of A  : " + ret);
			int intCounter = 0;
			// The page's first row is the sum of the rows used by all earlier pages. With
			// layoutsDisp ["1","2","3"] and a = 2 the sum is 1 + 3 = 4, so layout 3 fills rows 4
			// to 8. The loop reruns for every page, so its cost grows with a.
			for (int i = 0; i < a; i++) {
				intCounter = intCounter
						+ getstaticBlock(layoutsDisp.get(i));
			}
			ret1 = intCounter;
			// Stored before inflating so callforLayout knows which slots to fill. It is stored
			// even when the number matches no case.
			this.callForLayout = ret;
			switch (ret) {
			case 1:
				// attachToRoot is false: the parent only supplies layout params, and the adapter's
				// host adds the returned view itself.
				v = inflater.inflate(R.layout.flipboard_phone_layout_one,
						viewGroup, false);
				// Every case sets the same start row. The default case leaves rowCounter at its
				// previous value.
				rowCounter = ret1;
				break;
			case 2:
				v = inflater.inflate(R.layout.flipboard_phone_layout_two,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 3:
				v = inflater.inflate(R.layout.flipboard_phone_layout_three,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 4:
				v = inflater.inflate(R.layout.flipboard_phone_layout_four,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 5:
				v = inflater.inflate(R.layout.flipboard_phone_layout_five,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 6:
				v = inflater.inflate(R.layout.flipboard_phone_layout_six,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 7:
				v = inflater.inflate(R.layout.flipboard_phone_layout_seven,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 8:
				v = inflater.inflate(R.layout.flipboard_phone_layout_eight,
						viewGroup, false);
				rowCounter = ret1;
				break;
			case 9:
				v = inflater.inflate(R.layout.flipboard_phone_layout_nine,
						viewGroup, false);
				rowCounter = ret1;
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Requests a garbage collection and logs the failure; v stays null and is returned.
			System.gc();
			Log.e("", "Error Inflating");
		}
		return v;

	}

	/**
	 * Number of data rows each layout uses. It must equal the slots filled by the matching
	 * setViewlayoutN: 1→1, 2→3, 3→5, 4→1, 5→6, 6→3, 7→6, 8→6, 9→3; any other number counts 0.
	 * Integer.valueOf throws on text that is not a number.
	 */
	private int getstaticBlock(String string) {
		int val = Integer.valueOf(string);
		int ret = 0;
		switch (val) {
		case 1:
			ret = 1;
			break;
		case 2:
			ret = 3;
			break;
		case 3:
			ret = 5;
			break;
		case 4:
			ret = 1;
			break;
		case 5:
			ret = 6;
			break;
		case 6:
			ret = 3;
			break;
		case 7:
			ret = 6;
			break;
		case 8:
			ret = 6;
			break;
		case 9:
			ret = 3;
			break;

		default:
			break;
		}
		return ret;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check
		// comes before isConnected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Removes a record only while more than one remains, so travelData never becomes empty here
	 * and position % size in getView never divides by zero. removeposition must be a valid index
	 * or List.remove throws.
	 */
	public void removeData(int removeposition) {
		if (travelData.size() > 1)
			travelData.remove(removeposition);
	}

}
