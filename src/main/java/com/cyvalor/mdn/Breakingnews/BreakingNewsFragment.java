/*
 * Shows a list of breaking news downloaded as JSON, with a spinner that filters it by category and
 * an ad banner added to the root layout. getViewLayout builds the view, then either starts
 * downloadJSON at once or, when offline, shows a no-internet layout whose refresh button starts
 * it. The downloader reports back through onFinishDownload, which parses the "flip_view" array
 * into breakingNewsItem, fills the list and only then installs the spinner listener, or through
 * onFinishDownloadFail, which shows the retry layout. The spinner listener and
 * sortListByCategoryID both read breakingNewsItem, so category filtering works only after a
 * download has succeeded.
 */
package com.cyvalor.mdn.Breakingnews;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.drawerFragement.BreakingNewsItem;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreakingNewsFragment extends Fragment implements JsonDownloader.JsonCallbackFail,
		JsonDownloader.JsonCallback {
	private ViewGroup relativeLayoutMain;
	/**
	 * Layout inflated as the fragment's root; its direct children are the views that
	 * showNoDataView hides.
	 */
	private final int MAIN_LAYOUT_VIEW_ID = R.layout.drawer_breaking_news_layout;
	private View hideView;
	private ImageView customBannerImageView;
	private ImageView bannerArrow;

	/**
	 * Id of the one child that showNoDataView leaves visible; every other direct child of the root
	 * is hidden.
	 */
	private final int NO_DATA_LAYOUT_ID = R.id.no_data_view;
	TextView bannerTitleTextView;
	String extraLink;
	Integer[] arrow = { R.drawable.green_arrow };
	/**
	 * Category IDs compared against each item's getCategoryID; spinner positions 0 to 5 select "1"
	 * to "6" in this order.
	 */
	private final String CAT_LOCAL_NEWS_ID = "1";
	private final String CAT_INTERNATIONAL_NEWS_ID = "2";
	private final String CAT_SPORTS_ID = "3";
	private final String CAT_ENTERTAMENT_ID = "4";
	private final String CAT_TECHNOLOGY_ID = "5";
	private final String CAT_OTHERS_ID = "6";

	/**
	 * Feed address read from resources in getViewLayout; downloadJSON passes it to every download,
	 * retries included.
	 */
	String url;

	ProgressDialog mProgressDialog;
	ListView List;
	JSONArray jsonArray;
	JSONObject jsonobject;
	CustomListAdapterBreakingNews adapter;
	ImageDownloader imageDownloader;
	/**
	 * Full parsed feed, replaced on each successful parse; the category filter always works on
	 * this list, not on whatever the list view currently shows.
	 */
	ArrayList<BreakingNewsItem> breakingNewsItem;
	Spinner sbreaking;
	TextView selectedText;
	RelativeLayout noInternetLayout;
	/**
	 * Latest downloader; each downloadJSON call replaces it with a new instance.
	 */
	JsonDownloader downloader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getViewLayout(inflater, container);
	}

    /**
     * Inflates with a null parent, so layout params on the XML root are not applied. The returned
     * root is what onCreateView hands back to the fragment.
     */
    private View getViewLayout(LayoutInflater inflater,ViewGroup container){
        relativeLayoutMain = (ViewGroup) inflater.inflate(MAIN_LAYOUT_VIEW_ID, null);
        noInternetLayout = (RelativeLayout) relativeLayoutMain.findViewById(R.id.no_internet_layout);
        // Hidden by default; made visible here only when offline, or later by
        // onFinishDownloadFail.
        noInternetLayout.setVisibility(View.GONE);

        imageDownloader=new ImageDownloader(getActivity());
        hideView = (View) relativeLayoutMain.findViewById(R.id.hide_view);
        Toolbar tl = (Toolbar) relativeLayoutMain.findViewById(R.id.tool_bar);
        sbreaking = (Spinner) relativeLayoutMain.findViewById(R.id.spinnerbreakingN);
        // Titles shown in the spinner; their order must match the case positions in the listener
        // set in onFinishDownload.
        String[] breaking_news = getResources().getStringArray(R.array.breaking_news_title_array);
        ArrayAdapter<String> adaptor = new ArrayAdapter<String>(getActivity(), R.layout.spin_mod,breaking_news);

        adaptor.setDropDownViewResource(R.layout.spinner_custom);
        // Tints the spinner background drawable white, drawn over its existing pixels with
        // SRC_ATOP.
        sbreaking.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        sbreaking.setAdapter(adaptor);
		//This is Google tracker
		AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news));
		Log.v("Analytics  .... ", "Breaking news screen ");
        List = (ListView) relativeLayoutMain.findViewById(R.id.list);
        final AdBanner adBanner = new AdBanner(getActivity());
        // Closing the banner and a failed ad load both take the banner out of the root and hide
        // hideView along with it.
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutMain.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                relativeLayoutMain.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
        // layout type 0 is a phone
        if(BaseActivity.getDeviceLayoutType(getActivity())==0)
            adBanner.setCustomTargeting("breakingnews","phone");
        else 	adBanner.setCustomTargeting("breakingnews","tablet");
        adBanner.setCloseable(true);
        // The banner is added as the last child of the root, after the views from the XML.
        relativeLayoutMain.addView(adBanner);
        adBanner.loadAd();

        url = getString(R.string.breaking_news_feed_link);
        Log.v("Breaking new ",url);

        // Item clicks here only log the position; each row sets its own click listener in the
        // adapter, which opens the article.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i("click_tag", "position clicked = " + position);
            }
        });


        // The connection is checked once, here. When offline, no download starts until the refresh
        // button is pressed, and each press starts a new download.
        if (!isNetworkAvailable()) {
            RelativeLayout relatveLayout=(RelativeLayout) relativeLayoutMain.findViewById(R.id.no_internet_layout);
            relatveLayout.setVisibility(View.VISIBLE);
            Button refreshButton=(Button)relativeLayoutMain.findViewById(R.id.refresh_button_new);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadJSON();
                }
            });
        }else{
            downloadJSON();
        }
		return  relativeLayoutMain;

    }

	/**
	 * Starts a new JsonDownloader on the shared thread pool for url, with this fragment registered
	 * for both the success and the failure callback.
	 */
	public void downloadJSON(){
		downloader = new JsonDownloader(getActivity(), true, false,10);
		downloader.setResultCallback(this);
		downloader.setResultCallbackFail(this);
		downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, url);

	}

    @Override
    public void onFinishDownload(JSONObject result) {
        // Any parse failure, such as a missing "flip_view" key or a bad item, is printed and shows
        // the retry layout. The list and spinner listener keep whatever state they had.
        try {


            // Throws when the key is missing, and the catch below turns that into the retry
            // layout.
            jsonArray = result.getJSONArray("flip_view");

            // An empty array shows the no-data view but does not return: the loop below does
            // nothing, no adapter is set and the spinner listener is still installed.
            if (jsonArray.length()==0)
            {
                showNoDataView();
            }

            breakingNewsItem = new ArrayList<BreakingNewsItem>();

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                breakingNewsItem.add(new BreakingNewsItem(
                        jsonobject));

                // A new adapter is built and set on every pass, so after the last pass the list
                // shows an adapter over every parsed item. The no-internet layout is hidden only
                // when there is at least one item.
                adapter = new CustomListAdapterBreakingNews(getActivity(),
                        breakingNewsItem);
                List.setAdapter(adapter);
                noInternetLayout.setVisibility(View.GONE);


            }
            // Installed only after breakingNewsItem is filled, so every branch below filters
            // parsed data.
            sbreaking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Last position whose category had items; it starts at 1, so if the first
                // selection finds no items the spinner is moved to position 1.
                int previousSelected = 1;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    // Each case filters with one category ID. If nothing matches, it shows the
                    // alert and returns. Otherwise it shows only the matches and logs the position
                    // as an analytics suffix. Example: with items in categories 1, 3 and 1, pos 0
                    // shows the first and third items.
                    switch (pos) {

                        case 0:
                            if (sortListByCategoryID(CAT_LOCAL_NEWS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);

                                return;
                            }

                            ArrayList<BreakingNewsItem> tempArray = sortListByCategoryID(CAT_LOCAL_NEWS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"0");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");

                            break;

                        case 1:

                            if (sortListByCategoryID(CAT_INTERNATIONAL_NEWS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);

                                return;
                            }

                            tempArray = sortListByCategoryID(CAT_INTERNATIONAL_NEWS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"1");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");


                            break;

                        case 2:
                            if (sortListByCategoryID(CAT_SPORTS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);

                                return;
                            }

                            tempArray = sortListByCategoryID(CAT_SPORTS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"2");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");


                            break;

                        case 3:
                            if (sortListByCategoryID(CAT_ENTERTAMENT_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            tempArray = sortListByCategoryID(CAT_ENTERTAMENT_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"3");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");


                            break;

                        case 4:
                            if (sortListByCategoryID(CAT_TECHNOLOGY_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }

                            tempArray = sortListByCategoryID(CAT_TECHNOLOGY_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"4");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");
                            break;

                        case 5:
                            if (sortListByCategoryID(CAT_OTHERS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }

                            tempArray = sortListByCategoryID(CAT_OTHERS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNews(getActivity(), tempArray));
                            //This is Google tracker
						AppUtlity.analyticsScreenName(getActivity().getApplication(),getString(R.string.analytics_breaking_news_category)+"_"+"5");
                            Log.v("Analytics  .... ", "Breaking news screen Cat ");
                            break;

                        default:
                            break;
                    }
                    // Reached after a category with items was shown, or for a position with no
                    // case. The early returns keep the last good position, so picking an empty
                    // category after position 2 moves the spinner back to 2.
                    previousSelected = pos;
                }

                // Needs the host activity to be a BaseActivity, or the cast throws. The prev
                // argument is not read; the spinner is reset from the previousSelected field,
                // which holds the same value at each call here.
                private void createNoDataAlert(int prev) {

                    ((BaseActivity) getActivity()).createAlert(null, getString(R.string.breaking_news_dialog_no_data_cat_text), null).show();
                    sbreaking.setSelection(previousSelected);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }catch (Exception exception) {
            // Anything thrown while parsing, listing or installing the listener ends up here.
            exception.printStackTrace();
            onFinishDownloadFail();
        }
    }

	/**
	 * Hides every direct child of the root except one with NO_DATA_LAYOUT_ID, then adds a new
	 * no_data_view_layout that fills the root. Each call adds another copy. Whether a later call
	 * keeps that copy visible depends on the added view's own id.
	 */
	private void showNoDataView() {
		// hide all views except the no data view
		for(int i=0 ;i<relativeLayoutMain.getChildCount();i++){
			if(relativeLayoutMain.getChildAt(i).getId()!=NO_DATA_LAYOUT_ID)
			relativeLayoutMain.getChildAt(i).setVisibility(View.GONE);
		}

		// show no data layout;
		 LayoutInflater inflater = (LayoutInflater) getActivity()
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The root is passed only so layout params resolve; attachToRoot is false, so the addView
		 // below does the attaching.
		 View v = inflater.inflate(R.layout.no_data_view_layout, relativeLayoutMain, false);
		 relativeLayoutMain.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If still offline at this point, a dialog is also raised, on top of the no-internet
		// layout that getViewLayout normally showed just before.
		if (!isNetworkAvailable()) {
			showError();
		}

	}

	/**
	 * True only when an active network exists and reports connected; null network info counts as
	 * offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isAvailable = false;
		if (networkInfo != null && networkInfo.isConnected()) {
			isAvailable = true;
		}
		return isAvailable;
	}
    /**
     * Modal notice with a single button that only dismisses it; it starts no retry.
     */
    public void showError()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(R.string.dialog_noInternet_title);
        alertDialog.setMessage(getString(R.string.dialog_noInternet_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

	/**
	 * Shows the retry layout and wires its refresh button to downloadJSON. Called by the
	 * downloader on failure and by the catch in onFinishDownload, so a retry follows either kind
	 * of failure.
	 */
	@Override
	public void onFinishDownloadFail() {
        noInternetLayout.setVisibility(View.VISIBLE);
        Button refreshButton = (Button) relativeLayoutMain.findViewById(R.id.refresh_button_new);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadJSON();
            }
        });
    }

	/**
	 * Returns, in feed order, each item whose category equals any of the given IDs. A repeated ID
	 * adds the item again, and passing no IDs gives an empty list. Reads breakingNewsItem and
	 * calls equals on each category, so it needs a finished parse and non-null categories.
	 */
	private ArrayList<BreakingNewsItem> sortListByCategoryID(
			String... ID) {
		ArrayList<BreakingNewsItem> soryByList = new ArrayList<BreakingNewsItem>();
		for (int i = 0; i < breakingNewsItem.size(); i++) {

			for (int j = 0; j < ID.length; j++) {
				String currentID = ID[j];
				if ((breakingNewsItem.get(i).getCategoryID()).equals(currentID)) {
					soryByList.add(breakingNewsItem.get(i));
				}
			}
		}
		return soryByList;
	}
}
