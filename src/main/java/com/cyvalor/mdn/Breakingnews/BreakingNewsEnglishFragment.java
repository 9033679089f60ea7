/*
 * Shows a list of English breaking-news items that the user can filter by category with a spinner.
 * onCreateView builds the screen and adds a closable ad banner. It also builds the feed URL, then
 * either downloads it or shows a retry layout when there is no network. downloadJSON registers
 * this fragment as both downloader callbacks, so the result arrives in onFinishDownload or
 * onFinishDownloadFail. onFinishDownload fills breakingNewsItem from the "flip_view" array and
 * binds the full list. Only then does it attach the spinner listener, whose filtering through
 * sortListByCategoryID depends on that list.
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
import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.drawerFragement.BreakingNewsItem;
import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreakingNewsEnglishFragment extends Fragment implements JsonDownloader.JsonCallbackFail,
        JsonDownloader.JsonCallback {
    /**
     * ListView that holds either the full downloaded list or a filtered copy chosen through the
     * spinner.
     */
    ListView List;
    /**
     * Built once in onCreateView and reused by every downloadJSON call, including retries.
     */
    String url, extraLink;
    Spinner sbreaking;
    TextView bannerTitleTextView, selectedText;
    ProgressDialog mProgressDialog;
    /**
     * Overwritten on each loop pass in onFinishDownload, so after parsing it holds the last entry
     * of the array.
     */
    JSONObject jsonobject;
    JsonDownloader downloader;
    RelativeLayout noInternetLayout;
    JSONArray jsonArray;
    /**
     * News adapter for the ListView; the ArrayAdapter declared in onCreateView is a different,
     * local variable that shadows this name.
     */
    CustomListAdapterBreakingNewsEnglish adapter;
    /**
     * Null until the first successful parse and replaced on each later one; sortListByCategoryID
     * reads it.
     */
    ArrayList<BreakingNewsItem> breakingNewsItem;
    ImageDownloader imageDownloader;
    private View hideView;
    private ImageView customBannerImageView, bannerArrow;
    private ViewGroup relativeLayoutMain;
    private final int MAIN_LAYOUT_VIEW_ID = R.layout.sponsorship_layout;
    /**
     * showNoDataView leaves visible any child of the root whose id equals this value.
     */
    private final int NO_DATA_LAYOUT_ID = R.id.no_data_view;

    Integer[] arrow = {R.drawable.green_arrow};

    /**
     * IDs of categories
     */
    private final String CAT_LOCAL_NEWS_ID = "1";
    /**
     * Together with CAT_LOCAL_NEWS_ID, these map spinner positions 0 to 5 to category ids "1" to
     * "6" in order. The ids are compared as strings, so an item's category id must match exactly.
     */
    private final String CAT_INTERNATIONAL_NEWS_ID = "2";
    private final String CAT_SPORTS_ID = "3";
    private final String CAT_ENTERTAMENT_ID = "4";
    private final String CAT_TECHNOLOGY_ID = "5";
    private final String CAT_OTHERS_ID = "6";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the XML root have no parent to resolve
        // against.
        relativeLayoutMain = (ViewGroup) inflater.inflate(R.layout.drawer_breaking_news_layout, null);
        noInternetLayout = (RelativeLayout) relativeLayoutMain.findViewById(R.id.no_internet_layout);
        // Starts hidden; the offline branch below and onFinishDownloadFail show it.
        noInternetLayout.setVisibility(View.GONE);

        imageDownloader = new ImageDownloader(getActivity());
        hideView = relativeLayoutMain.findViewById(R.id.hide_view);
        /**
         * Initialize views
         */
        final Toolbar toolbar = (Toolbar) relativeLayoutMain.findViewById(R.id.tool_bar);
        sbreaking = (Spinner) relativeLayoutMain.findViewById(R.id.spinnerbreakingN);
        String items[] = getResources().getStringArray(R.array.breaking_news_english_title_array);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spin_mod, items);
        adapter.setDropDownViewResource(R.layout.spinner_custom);
        // Tints the spinner background white, drawn over the existing background pixels.
        sbreaking.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        sbreaking.setAdapter(adapter);
        List = (ListView) relativeLayoutMain.findViewById(R.id.list);
        AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english));
        Log.v("Analytics  .... ", "News In English screen ");
        final AdBanner adBanner = new AdBanner(getActivity());

        // Closing the banner and failing to load it both remove the banner and hide hideView, so
        // the space reserved for the ad collapses.
        adBanner.setAdCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayoutMain.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                relativeLayoutMain.removeView(adBanner);
                hideView.setVisibility(View.GONE);
            }
        });
        adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
        // A device layout type of 0 is targeted as phone; any other value as tablet.
        if (BaseActivity.getDeviceLayoutType(getActivity()) == 0)
            adBanner.setCustomTargeting("englishnews", "phone");
        else
            adBanner.setCustomTargeting("englishnews", "tablet");
        adBanner.setCloseable(true);
        // Added as the last child of the root, so showNoDataView hides the banner along with
        // everything else.
        relativeLayoutMain.addView(adBanner);
        adBanner.loadAd();

        url = HttpUrl.BASE_URL + getString(R.string.breaking_news_english_feed_link);
        Log.v("Breaking English ", url);
        // Item clicks only log the position; no screen is opened.
        List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("click_tag", "position clicked = " + position);
            }
        });
        // The local noInternetLayout shadows the field but looks up the same view id. Retry calls
        // downloadJSON without checking the network again, and the outcome comes back through the
        // callbacks.
        if (!isNetworkAvailable()) {
            RelativeLayout noInternetLayout = (RelativeLayout) relativeLayoutMain.findViewById(R.id.no_internet_layout);
            noInternetLayout.setVisibility(View.VISIBLE);
            Button buttonRetry = (Button) relativeLayoutMain.findViewById(R.id.refresh_button_new);
            buttonRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadJSON();
                }
            });
        } else {
            downloadJSON();
        }
        return relativeLayoutMain;
    }


    /**
     * A new downloader is created on every call, so each retry runs its own request on the shared
     * thread-pool executor with the same url.
     */
    public void downloadJSON() {
        downloader = new JsonDownloader(getActivity(), true, false, 10);
        downloader.setResultCallback(this);
        downloader.setResultCallbackFail(this);
        downloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    public void onFinishDownload(JSONObject jsonObject) {

        try {
            // If "flip_view" is missing or an entry cannot be parsed, the catch below prints the
            // trace and shows the retry layout. No spinner listener is set up.
            jsonArray = jsonObject.getJSONArray("flip_view");
            // An empty array shows the no-data view but does not return. The loop then runs zero
            // times, and the listener is still attached, so every category later finds zero items
            // and shows the alert.
            if (jsonArray.length() == 0) {
                showNoDataView();
            }
            breakingNewsItem = new ArrayList<BreakingNewsItem>();
            // The adapter is rebuilt and rebound on each pass, so after the loop the ListView
            // shows all parsed items. For example, with 3 entries it is bound three times and ends
            // with 3 rows.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonobject = jsonArray.getJSONObject(i);
                breakingNewsItem.add(new BreakingNewsItem(jsonobject));
                // Pass the results into the list adapter
                adapter = new CustomListAdapterBreakingNewsEnglish(getActivity(), breakingNewsItem);
                // Binds the Adapter to the ListView
                List.setAdapter(adapter);
                // Because this sits inside the loop, the retry layout is hidden only when at least
                // one entry was parsed.
                noInternetLayout.setVisibility(View.GONE);

            }

            // Attached only after breakingNewsItem is filled, so every filter call below has a
            // list to read.
            sbreaking.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The position restored when the chosen category is empty. It starts at 1, so if
                // the first selection is position 3 and that category has no items, the alert
                // shows and the spinner is set back to 1.
                int previousSelected = 1;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            // The filter runs twice for each selection: once to test for an empty
                            // result and once more to get the items to bind.
                            if (sortListByCategoryID(CAT_LOCAL_NEWS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray = sortListByCategoryID(CAT_LOCAL_NEWS_ID);

                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray));
                            // The analytics screen name is the category string plus "_" and the
                            // spinner position, here "_0".
                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_0");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;
                        case 1:
                            if (sortListByCategoryID(CAT_INTERNATIONAL_NEWS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray2 = sortListByCategoryID(CAT_INTERNATIONAL_NEWS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray2));

                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_1");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;
                        case 2:
                            if (sortListByCategoryID(CAT_SPORTS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray3 = sortListByCategoryID(CAT_SPORTS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray3));
                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_2");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;
                        case 3:
                            if (sortListByCategoryID(CAT_ENTERTAMENT_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray4 = sortListByCategoryID(CAT_ENTERTAMENT_ID);
                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray4));
                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_3");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;
                        case 4:
                            if (sortListByCategoryID(CAT_TECHNOLOGY_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray5 = sortListByCategoryID(CAT_TECHNOLOGY_ID);
                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray5));
                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_4");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;
                        case 5:
                            if (sortListByCategoryID(CAT_OTHERS_ID).size() == 0) {
                                createNoDataAlert(previousSelected);
                                return;
                            }
                            ArrayList<BreakingNewsItem> tempArray6 = sortListByCategoryID(CAT_OTHERS_ID);
                            List.setAdapter(new CustomListAdapterBreakingNewsEnglish(getActivity(), tempArray6));
                            AppUtlity.analyticsScreenName(getActivity().getApplication(), getString(R.string.analytics_news_in_english_category) + "_5");
                            Log.v("Analytics  .... ", "news In English screen Cat ");
                            break;

                        default:
                            break;
                    }
                    // Reached only when a category had items or the position is out of range. The
                    // early returns leave the previous value in place so it can be restored.
                    previousSelected = position;
                }

                // Casts the host to BaseActivity to use its createAlert, so this fragment must be
                // hosted by a BaseActivity. The spinner is reset from the previousSelected field
                // of the listener.
                private void createNoDataAlert(int prev) {
                    ((BaseActivity) getActivity()).createAlert(null, getString(R.string.breaking_news_dialog_no_data_cat_text), null).show();
                    sbreaking.setSelection(previousSelected);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            // A missing "flip_view" key, an entry that is not an object, or a failure inside the
            // item constructor all end here. The fail path then shows the retry layout.
            e.printStackTrace();
            onFinishDownloadFail();
        }
    }

    /**
     * show no data layout.
     */
    private void showNoDataView() {
        // Hides every direct child of the root except one whose id is NO_DATA_LAYOUT_ID, including
        // the toolbar, list, retry layout and banner.
        for (int i = 0; i < relativeLayoutMain.getChildCount(); i++) {
            if (!(relativeLayoutMain.getChildAt(i).getId() == NO_DATA_LAYOUT_ID))
                relativeLayoutMain.getChildAt(i).setVisibility(View.GONE);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the root so its layout attributes resolve there, but not attached; it
        // is then added with explicit full-size params.
        View popupView = layoutInflater.inflate(R.layout.no_data_view_layout, relativeLayoutMain, false);
        relativeLayoutMain.addView(popupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checked here as well as in onCreateView, so when offline the user sees both the retry
        // layout and this dialog.
        if (!isNetworkAvailable()) {
            showError();

        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which is treated as
        // offline, as is a network that exists but is not connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void showError() {

        // The dialog's only button dismisses it; retrying is left to the retry button in the
        // layout.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // Setting Dialog Title
        alertDialog.setTitle(R.string.dialog_noInternet_title);
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.dialog_noInternet_message));
        // Set Ok Button.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onFinishDownloadFail() {
        // Shows the retry layout over whatever list was bound before and replaces the button's
        // listener each time, so repeated failures leave only one handler.
        noInternetLayout.setVisibility(View.VISIBLE);
        Button buttonRetry = (Button) relativeLayoutMain.findViewById(R.id.refresh_button_new);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadJSON();
            }
        });
    }


    /**
     * Filters list by category ids.
     *
     * @param ID category ids to keep
     * @return items whose category id matches one of the given ids
     */
    private ArrayList<BreakingNewsItem> sortListByCategoryID(String... ID) {
        // Keeps the original order and checks each item against every given id. An item is added
        // once per matching id, so a repeated id adds it twice. Example: items with ids "2", "1",
        // "2" filtered by "2" give the first and third items. An empty item list gives an empty
        // result.
        ArrayList<BreakingNewsItem> soryByList = new ArrayList<BreakingNewsItem>();
        for (int i = 0; i < breakingNewsItem.size(); i++) {
            for (int j = 0; j < ID.length; j++) {
                String currentID = ID[j];
                if (breakingNewsItem.get(i).getCategoryID().equals(currentID)) {
                    soryByList.add(breakingNewsItem.get(i));
                }
            }
        }

        return soryByList;
    }

}
