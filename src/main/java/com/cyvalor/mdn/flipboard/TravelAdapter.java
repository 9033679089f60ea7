/*
 * Builds the pages of a flip view from one list of TravelData and a parallel list of layout codes,
 * one code per page position. getView reads the page's code, and getwhichlayouttopick inflates the
 * matching layout resource and sets the page's first item index by summing the slot counts of all
 * earlier codes. callforLayout then hands the view to the setViewlayout method for that code. Each
 * of those methods fills its slots in order from the static rowCounter and advances it once per
 * slot, so item numbering continues from page to page. Tapping a slot's image opens
 * WebViewActivity with that item's link, and position 0 resets the shared counters before the
 * first page is built.
 */
package com.cyvalor.mdn.flipboard;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aphidmobile.utils.AphidLog;
import com.aphidmobile.utils.UI;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.flipboard.ImageProcessing.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Adapter whose pages are not one item each: a page shows 1, 7, 8 or 9 items depending on its
 * layout code, all drawn from the parallel lists of a single TravelData element.
 */
public class TravelAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the same list object the caller passed in, not a copy, so removeData changes the
	 * caller's list in place. getView picks one element by position modulo its size, then reads
	 * that element's image, title, description and link lists by the running item index.
	 */
	private List<TravelData> travelData;
	/**
	 * Holds layout codes as strings, one per page position. Each must parse to an int, and only
	 * codes 1 to 5 select a layout and a slot count.
	 */
	private List<String> layoutsDisp;
	private ImageLoader imageLoader;
	/**
	 * Multiplier for getCount. The data list is reused across pages through the modulo in getView,
	 * while layout codes are still read at the raw position.
	 */
	private int repeatCount = 1;
	/**
	 * Holds the layout code chosen by the latest getwhichlayouttopick call. A value of 0 matches
	 * no case, so callforLayout skips filling.
	 */
	private int callForLayout = 0;
	/**
	 * Holds the position of the previous getView call. It starts at -1 and Clearall sets it back
	 * to -1, so the first position after either counts as forward.
	 */
	private int previousPos = -1;
	private int c1 = 0, c2 = 0, c3 = 0, c4 = 0, c5 = 0;
	/**
	 * Boxed flag that getView sets from the comparison with previousPos. It is true only when the
	 * position grew, and false otherwise, including when the same position is requested again.
	 */
	private Boolean isForward = false;

	// Index of the next item to show, shared across all pages
	private static int rowCounter = 0;

	/**
	 * Parent used only as the inflation root. getView refreshes it from
	 * FlipBoardFragment.container on every call, and because it is static, every instance shares
	 * it.
	 */
	static ViewGroup viewGroup;

	/**
	 * Keeps both lists by reference and builds one ImageLoader per adapter from the given context.
	 * The inflater's context is used later to start WebViewActivity, so it must be able to start
	 * activities.
	 */
	public TravelAdapter(Context context, ArrayList<TravelData> travelDataList,
			ArrayList<String> layoutsToDisplay) {
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		travelData = travelDataList;
		layoutsDisp = layoutsToDisplay;
	}

	@Override
	public int getCount() {
		// Reads the size on every call, so removals show up at once. Example: 4 data items with
		// repeatCount 3 give 12 pages.
		return travelData.size() * repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than a TravelData element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a fresh view on every call and never uses convertView, so no view is reused. The
	 * order of steps matters: getwhichlayouttopick must run first, because it sets callForLayout
	 * and rowCounter, which callforLayout and the setViewlayout methods then read.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view;

		// Refreshed before inflation, so layout params come from the container as it is now.
		viewGroup = FlipBoardFragment.container;

		// Wraps the position onto the data list. With 4 items, position 6 reads item 2. An empty
		// list makes the modulo throw ArithmeticException.
		final TravelData data = travelData.get(position % travelData.size());

		AphidLog.format("%d", position);

		Log.e("", "DATA ARE : " + data);

		// Only a strictly larger position counts as forward. Asking for the same page twice sets
		// isForward to false.
		if (previousPos < position) {
			Log.e("", "Forward");
			isForward = true;
		} else {
			Log.e("", "Backward");
			isForward = false;
		}

		// Position 0 clears every counter first, so a new pass over the pages starts from a known
		// state. rowCounter is then set again from the layout codes, and for position 0 no earlier
		// codes are summed, so it becomes 0.
		if (position == 0) {
			Clearall();
			Log.e("", "POSITION 0");
			view = getwhichlayouttopick(position);
			callforLayout(callForLayout, view, data);
		}

		else {
			view = getwhichlayouttopick(position);
			callforLayout(callForLayout, view, data);
		}
		// Kept only for the direction check on the next call.
		previousPos = position;

		return view;
	}

	/**
	 * Puts every mutable counter back to its starting value. rowCounter is static, so this reset
	 * also affects any other instance of the adapter.
	 */
	private void Clearall() {
		previousPos = -1;
		c1 = 0;
		c2 = 0;
		c3 = 0;
		c4 = 0;
		c5 = 0;
		rowCounter = 0;
		callForLayout = 0;
		isForward = false;
	}

	/**
	 * Dispatches on the code set by getwhichlayouttopick. A code of 0, or any code outside 1 to 5,
	 * matches no case and leaves the view unfilled. The parameter shadows the field of the same
	 * name, so the field itself is not read here.
	 */
	private void callforLayout(int callForLayout, View view, TravelData data) {
		switch (callForLayout) {
		case 1:
			setViewlayout1(view, data);
			break;

		case 2:
			setViewlayout2(view, data);
			break;

		case 3:
			setViewlayout3(view, data);
			break;
		case 4:
			setViewlayout4(view, data);
			break;
		case 5:
			setViewlayout5(view, data);
			break;
		}
	}

	/**
	 * Fills the single slot of layout 1 with the item at rowCounter and advances the counter by
	 * one, matching the count of 1 that getstaticBlock gives this code. The image, title,
	 * description and link lists of data must each hold an entry at that index, or get throws
	 * IndexOutOfBoundsException, which is not caught before it leaves getView.
	 */
	private void setViewlayout1(View view, final TravelData data) {

		ImageView ivPhoto1 = (ImageView) view.findViewById(R.id.layout1_iv1);

		// A final local copy is needed because the listener runs later, after rowCounter has moved
		// on to other slots and pages. Reading the static field at click time would open some
		// other item's link.
		final int ic1 = rowCounter;

		ivPhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link is looked up only when the image is tapped, so it uses the list as it
				// stands at that moment.
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});

		// The strings none and blank mark items without an image; those get a local drawable
		// instead of a load. A null entry would throw NullPointerException from equals.
		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto1.setImageResource(getRandomImage());
		} else {
			// Passes the image address string and the target view to the ImageLoader built in the
			// constructor.
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto1);
		}

		TextView tvTitle1 = (TextView) UI.findViewById(view,
				R.id.layout1_txttitle1);
		tvTitle1.setText(data.getTitles().get(rowCounter));

		TextView tvDesc1 = (TextView) UI
				.findViewById(view, R.id.layout1_txtdesc1);
		// Descriptions are parsed as HTML, so their tags become styled text instead of showing
		// literally.
		tvDesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// After this step, rowCounter points at the first item the next page would use.
		rowCounter++;
	}

	/**
	 * Starts WebViewActivity from the inflater's context, passing the link under the extra key
	 * urlToOpen. The activity has to read it back under that same key.
	 */
	private void goToWebViewWithUrl(String url) {
		Intent webViewIntent = new Intent(inflater.getContext(),
				WebViewActivity.class);
		webViewIntent.putExtra("urlToOpen", url);
		inflater.getContext().startActivity(webViewIntent);
	}

	/**
	 * Fills eight slots in order, iv1 to iv8 with their titles and descriptions, from consecutive
	 * items starting at rowCounter; each slot repeats the steps of setViewlayout1. Eight matches
	 * the count getstaticBlock gives code 2, which keeps the next page's start index correct.
	 * Example: starting at 1, it shows items 1 to 8 and leaves rowCounter at 9.
	 */
	private void setViewlayout2(View view, final TravelData data) {

		ImageView ivPhoto1 = (ImageView) view.findViewById(R.id.layout2_iv1);

		final int ic1 = rowCounter;

		ivPhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto1.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto1);
		}

		TextView tvTitle1 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle1);
		tvTitle1.setText(data.getTitles().get(rowCounter));

		TextView tvDesc1 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc1);
		tvDesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Advancing here, before the second slot, makes ic2 capture the index one past ic1.
		rowCounter++;

		ImageView ivPhoto2 = (ImageView) view.findViewById(R.id.layout2_iv2);

		final int ic2 = rowCounter;

		ivPhoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto2.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto2);
		}

		TextView tvTitle2 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle2);
		tvTitle2.setText(data.getTitles().get(rowCounter));

		TextView tvDesc2 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc2);
		tvDesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Each increment sits between slots, so the title, description, image and link of one slot
		// always come from the same index.
		rowCounter++;

		ImageView ivPhoto3 = (ImageView) view.findViewById(R.id.layout2_iv3);

		final int ic3 = rowCounter;

		ivPhoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto3.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto3);
		}

		TextView tvTitle3 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle3);
		tvTitle3.setText(data.getTitles().get(rowCounter));

		TextView tvDesc3 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc3);
		tvDesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto4 = (ImageView) view.findViewById(R.id.layout2_iv4);

		final int ic4 = rowCounter;

		ivPhoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto4.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto4);
		}

		TextView tvTitle4 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle4);
		tvTitle4.setText(data.getTitles().get(rowCounter));

		TextView tvDesc4 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc4);
		tvDesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto5 = (ImageView) view.findViewById(R.id.layout2_iv5);

		final int ic5 = rowCounter;

		ivPhoto5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto5.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto5);
		}

		TextView tvTitle5 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle5);
		tvTitle5.setText(data.getTitles().get(rowCounter));

		TextView tvDesc5 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc5);
		tvDesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto6 = (ImageView) view.findViewById(R.id.layout2_iv6);

		final int ic6 = rowCounter;

		ivPhoto6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto6.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto6);
		}

		TextView tvTitle6 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle6);
		tvTitle6.setText(data.getTitles().get(rowCounter));

		TextView tvDesc6 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc6);
		tvDesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto7 = (ImageView) view.findViewById(R.id.layout2_iv7);

		final int ic7 = rowCounter;

		ivPhoto7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto7.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto7);
		}

		TextView tvTitle7 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle7);
		tvTitle7.setText(data.getTitles().get(rowCounter));

		TextView tvDesc7 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc7);
		tvDesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto8 = (ImageView) view.findViewById(R.id.layout2_iv8);

		final int ic8 = rowCounter;

		ivPhoto8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto8.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto8);
		}

		TextView tvTitle8 = (TextView) UI.findViewById(view,
				R.id.layout2_txttitle8);
		tvTitle8.setText(data.getTitles().get(rowCounter));

		TextView tvDesc8 = (TextView) UI
				.findViewById(view, R.id.layout2_txtdesc8);
		tvDesc8.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// After the eighth slot, rowCounter is eight past the index the page began at.
		rowCounter++;

	}

	/**
	 * Draws n from 1 to 6 with a new Random on every call. Every value of n ends at the
	 * flipboard_loading drawable, either through case 1 or through the return after the switch.
	 */
	private int getRandomImage() {
		Random random = new Random();

		int n = random.nextInt(6) + 1;

		switch (n) {
		case 1:
			return R.drawable.flipboard_loading;
		}
		return R.drawable.flipboard_loading;

	}

	/**
	 * Fills seven slots, iv1 to iv7, using the same per-slot steps; seven is the count
	 * getstaticBlock gives code 3. Example: after pages coded 1 and 2, it starts at 9 and shows
	 * items 9 to 15.
	 */
	private void setViewlayout3(View view, final TravelData data) {

		ImageView ivPhoto1 = (ImageView) view.findViewById(R.id.layout3_iv1);

		final int ic1 = rowCounter;

		ivPhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto1.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto1);
		}

		TextView tvTitle1 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle1);
		tvTitle1.setText(data.getTitles().get(rowCounter));

		TextView tvDesc1 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc1);
		tvDesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto2 = (ImageView) view.findViewById(R.id.layout3_iv2);

		final int ic2 = rowCounter;

		ivPhoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto2.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto2);
		}

		TextView tvTitle2 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle2);
		tvTitle2.setText(data.getTitles().get(rowCounter));

		TextView tvDesc2 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc2);
		tvDesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto3 = (ImageView) view.findViewById(R.id.layout3_iv3);

		final int ic3 = rowCounter;

		ivPhoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto3.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto3);
		}

		TextView tvTitle3 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle3);
		tvTitle3.setText(data.getTitles().get(rowCounter));

		TextView tvDesc3 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc3);
		tvDesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto4 = (ImageView) view.findViewById(R.id.layout3_iv4);

		final int ic4 = rowCounter;

		ivPhoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto4.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto4);
		}

		TextView tvTitle4 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle4);
		tvTitle4.setText(data.getTitles().get(rowCounter));

		TextView tvDesc4 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc4);
		tvDesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto5 = (ImageView) view.findViewById(R.id.layout3_iv5);

		final int ic5 = rowCounter;

		ivPhoto5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto5.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto5);
		}

		TextView tvTitle5 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle5);
		tvTitle5.setText(data.getTitles().get(rowCounter));

		TextView tvDesc5 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc5);
		tvDesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto6 = (ImageView) view.findViewById(R.id.layout3_iv6);

		final int ic6 = rowCounter;

		ivPhoto6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto6.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto6);
		}

		TextView tvTitle6 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle6);
		tvTitle6.setText(data.getTitles().get(rowCounter));

		TextView tvDesc6 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc6);
		tvDesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto7 = (ImageView) view.findViewById(R.id.layout3_iv7);

		final int ic7 = rowCounter;

		ivPhoto7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto7.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto7);
		}

		TextView tvTitle7 = (TextView) UI.findViewById(view,
				R.id.layout3_txttitle7);
		tvTitle7.setText(data.getTitles().get(rowCounter));

		TextView tvDesc7 = (TextView) UI
				.findViewById(view, R.id.layout3_txtdesc7);
		tvDesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Leaves rowCounter seven past the page's first item.
		rowCounter++;

	}

	/**
	 * Fills nine slots, iv1 to iv9, from consecutive items; nine matches getstaticBlock for code
	 * 4. The data lists need entries up to the page's start index plus 8.
	 */
	private void setViewlayout4(View view, final TravelData data) {

		ImageView ivPhoto1 = (ImageView) view.findViewById(R.id.layout4_iv1);

		final int ic1 = rowCounter;

		ivPhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto1.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto1);
		}

		TextView tvTitle1 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle1);
		tvTitle1.setText(data.getTitles().get(rowCounter));

		TextView tvDesc1 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc1);
		tvDesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto2 = (ImageView) view.findViewById(R.id.layout4_iv2);

		final int ic2 = rowCounter;

		ivPhoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto2.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto2);
		}

		TextView tvTitle2 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle2);
		tvTitle2.setText(data.getTitles().get(rowCounter));

		TextView tvDesc2 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc2);
		tvDesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto3 = (ImageView) view.findViewById(R.id.layout4_iv3);

		final int ic3 = rowCounter;

		ivPhoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto3.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto3);
		}

		TextView tvTitle3 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle3);
		tvTitle3.setText(data.getTitles().get(rowCounter));

		TextView tvDesc3 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc3);
		tvDesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto4 = (ImageView) view.findViewById(R.id.layout4_iv4);

		final int ic4 = rowCounter;

		ivPhoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto4.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto4);
		}

		TextView tvTitle4 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle4);
		tvTitle4.setText(data.getTitles().get(rowCounter));

		TextView tvDesc4 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc4);
		tvDesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto5 = (ImageView) view.findViewById(R.id.layout4_iv5);

		final int ic5 = rowCounter;

		ivPhoto5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto5.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto5);
		}

		TextView tvTitle5 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle5);
		tvTitle5.setText(data.getTitles().get(rowCounter));

		TextView tvDesc5 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc5);
		tvDesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto6 = (ImageView) view.findViewById(R.id.layout4_iv6);

		final int ic6 = rowCounter;

		ivPhoto6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto6.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto6);
		}

		TextView tvTitle6 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle6);
		tvTitle6.setText(data.getTitles().get(rowCounter));

		TextView tvDesc6 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc6);
		tvDesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto7 = (ImageView) view.findViewById(R.id.layout4_iv7);

		final int ic7 = rowCounter;

		ivPhoto7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto7.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto7);
		}

		TextView tvTitle7 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle7);
		tvTitle7.setText(data.getTitles().get(rowCounter));

		TextView tvDesc7 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc7);
		tvDesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto8 = (ImageView) view.findViewById(R.id.layout4_iv8);

		final int ic8 = rowCounter;

		ivPhoto8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto8.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto8);
		}

		TextView tvTitle8 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle8);
		tvTitle8.setText(data.getTitles().get(rowCounter));

		TextView tvDesc8 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc8);
		tvDesc8.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto9 = (ImageView) view.findViewById(R.id.layout4_iv9);

		final int ic9 = rowCounter;

		ivPhoto9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto9.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto9);
		}

		TextView tvTitle9 = (TextView) UI.findViewById(view,
				R.id.layout4_txttitle9);
		tvTitle9.setText(data.getTitles().get(rowCounter));

		TextView tvDesc9 = (TextView) UI
				.findViewById(view, R.id.layout4_txtdesc9);
		tvDesc9.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// Leaves rowCounter nine past the page's first item.
		rowCounter++;

	}

	/**
	 * Fills nine slots using the layout5 ids. Code 5 has the same count of 9 as code 4, so either
	 * can follow the other without shifting later pages.
	 */
	private void setViewlayout5(View view, final TravelData data) {

		ImageView ivPhoto1 = (ImageView) view.findViewById(R.id.layout5_iv1);

		final int ic1 = rowCounter;

		ivPhoto1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic1));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto1.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto1);
		}

		TextView tvTitle1 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle1);
		tvTitle1.setText(data.getTitles().get(rowCounter));

		TextView tvDesc1 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc1);
		tvDesc1.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto2 = (ImageView) view.findViewById(R.id.layout5_iv2);

		final int ic2 = rowCounter;

		ivPhoto2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic2));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto2.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto2);
		}

		TextView tvTitle2 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle2);
		tvTitle2.setText(data.getTitles().get(rowCounter));

		TextView tvDesc2 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc2);
		tvDesc2.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto3 = (ImageView) view.findViewById(R.id.layout5_iv3);

		final int ic3 = rowCounter;

		ivPhoto3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic3));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto3.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto3);
		}

		TextView tvTitle3 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle3);
		tvTitle3.setText(data.getTitles().get(rowCounter));

		TextView tvDesc3 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc3);
		tvDesc3.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto4 = (ImageView) view.findViewById(R.id.layout5_iv4);

		final int ic4 = rowCounter;

		ivPhoto4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic4));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto4.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto4);
		}

		TextView tvTitle4 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle4);
		tvTitle4.setText(data.getTitles().get(rowCounter));

		TextView tvDesc4 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc4);
		tvDesc4.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto5 = (ImageView) view.findViewById(R.id.layout5_iv5);

		final int ic5 = rowCounter;

		ivPhoto5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic5));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto5.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto5);
		}

		TextView tvTitle5 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle5);
		tvTitle5.setText(data.getTitles().get(rowCounter));

		TextView tvDesc5 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc5);
		tvDesc5.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto6 = (ImageView) view.findViewById(R.id.layout5_iv6);

		final int ic6 = rowCounter;

		ivPhoto6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic6));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto6.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto6);
		}

		TextView tvTitle6 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle6);
		tvTitle6.setText(data.getTitles().get(rowCounter));

		TextView tvDesc6 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc6);
		tvDesc6.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto7 = (ImageView) view.findViewById(R.id.layout5_iv7);

		final int ic7 = rowCounter;

		ivPhoto7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic7));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto7.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto7);
		}

		TextView tvTitle7 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle7);
		tvTitle7.setText(data.getTitles().get(rowCounter));

		TextView tvDesc7 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc7);
		tvDesc7.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto8 = (ImageView) view.findViewById(R.id.layout5_iv8);

		final int ic8 = rowCounter;

		ivPhoto8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic8));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto8.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto8);
		}

		TextView tvTitle8 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle8);
		tvTitle8.setText(data.getTitles().get(rowCounter));

		TextView tvDesc8 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc8);
		tvDesc8.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		rowCounter++;

		ImageView ivPhoto9 = (ImageView) view.findViewById(R.id.layout5_iv9);

		final int ic9 = rowCounter;

		ivPhoto9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToWebViewWithUrl(data.getLinkurls().get(ic9));
			}
		});

		if (data.getImages().get(rowCounter).equals("none")
				|| data.getImages().get(rowCounter).equals("blank")) {
			ivPhoto9.setImageResource(getRandomImage());
		} else {
			imageLoader.DisplayImage(data.getImages().get(rowCounter),
					ivPhoto9);
		}

		TextView tvTitle9 = (TextView) UI.findViewById(view,
				R.id.layout5_txttitle9);
		tvTitle9.setText(data.getTitles().get(rowCounter));

		TextView tvDesc9 = (TextView) UI
				.findViewById(view, R.id.layout5_txtdesc9);
		tvDesc9.setText(Html.fromHtml(data.getDescriptions().get(rowCounter)));

		// rowCounter ends nine past this page's first item, which is the same start index
		// getwhichlayouttopick would compute for the next position.
		rowCounter++;

	}

	/**
	 * Inflates the layout for the code at this position, and sets callForLayout and rowCounter as
	 * side effects that callforLayout relies on. The start index is recomputed from scratch on
	 * every call, as the sum of all earlier codes' slot counts. Because of this, pages can be
	 * built in any order, or built again, and still get the same items. Example: codes 1, 2, 3 at
	 * position 2 give 1 + 8 = 9.
	 */
	private View getwhichlayouttopick(int position) {

		View view = null;

		// Starts at 0, so position 0 always begins with item 0.
		int intCounter = 0;

		try {

			Log.e("", "ARRAY : " + layoutsDisp);

			// Reads the code at the raw position, not wrapped like the data. A position past the
			// end of layoutsDisp, or a code that is not a number, throws and lands in the catch
			// block.
			int layoutType = Integer.parseInt(layoutsDisp.get(position));

			Log.e("", "Value of A  : " + layoutType);

			// First item of this page follows all items shown on earlier pages
			for (int i = 0; i < position; i++) {

				// Every call walks all earlier codes, so the work grows with the position.
				intCounter = intCounter + getstaticBlock(layoutsDisp.get(i));
			}

			// Set before the switch, so a parsed code outside 1 to 5 is still stored even though
			// no view is inflated for it.
			callForLayout = layoutType;

			switch (layoutType) {

			case 1:
				view = inflater.inflate(R.layout.flipboard_tablet_layout_one,
						viewGroup, false);
				// rowCounter changes only for the five known codes. For any other code it keeps
				// whatever value the last page left.
				rowCounter = intCounter;
				break;
			case 2:
				view = inflater.inflate(R.layout.flipboard_tablet_layout_two,
						viewGroup, false);
				rowCounter = intCounter;
				break;

			case 3:
				view = inflater.inflate(R.layout.flipboard_tablet_layout_three,
						viewGroup, false);
				rowCounter = intCounter;
				break;

			case 4:
				view = inflater.inflate(R.layout.flipboard_tablet_layout_four,
						viewGroup, false);
				rowCounter = intCounter;
				break;

			case 5:
				view = inflater.inflate(R.layout.flipboard_tablet_layout_five,
						viewGroup, false);
				rowCounter = intCounter;
				break;
			}
		} catch (Exception e) {
			// Any exception here, whether from parsing, a missing list entry or inflation, sets
			// callForLayout to 0 so that callforLayout skips filling. The statements after each
			// inflate cannot throw, so view is still null at this point, and getView returns null
			// for this position.
			Log.e("", "Error Inflating");
			callForLayout = 0;
		}

		// Null when the code did not match 1 to 5, or when anything above threw.
		return view;
	}

	// Number of items shown by each layout type
	private int getstaticBlock(String string) {

		// Unknown codes count as 0 items, so they do not shift later pages. A non-numeric string
		// throws NumberFormatException, which getwhichlayouttopick catches.
		int ret = 0;

		int layoutTag = Integer.parseInt(string);

		switch (layoutTag) {

		case 1:

			ret = 1;
			break;

		case 2:

			// These counts must equal the number of slots each setViewlayout method fills: 1, 8,
			// 7, 9 and 9. If one changes without the other, later pages start on the wrong item
			// and repeat or skip items.
			ret = 8;
			break;

		case 3:

			ret = 7;
			break;

		case 4:
			ret = 9;
			break;

		case 5:
			ret = 9;
			break;
		}

		return ret;

	}

	/**
	 * Removes the element at index from the caller's list, but only while more than one element
	 * remains. So this method never empties the list, and the modulo in getView keeps a nonzero
	 * divisor. An out-of-range index makes remove throw IndexOutOfBoundsException. getCount reads
	 * the size live, so the page count drops by repeatCount after each removal.
	 */
	public void removeData(int index) {
		if (travelData.size() > 1) {
			travelData.remove(index);
		}
	}

}
