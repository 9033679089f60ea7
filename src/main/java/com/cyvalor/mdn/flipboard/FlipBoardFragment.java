/*
 * Builds the pages of a flip-view news reader from an XML feed fetched over HTTP, or from a copy
 * cached in the default shared preferences when offline. Pages flip horizontally on tablets and
 * vertically on phones. onCreateView calls RefreshData, which checks for a connected network and
 * then runs InternetCheckTask to probe a remote host. On success RetrieveFeed parses the feed in
 * the background, caches it as Gson JSON plus a '--'-joined layout string, and calls
 * fetchDataFromArray; otherwise fetchdatafromCache feeds the cached copy into that same method.
 * fetchDataFromArray walks the page layout list, lets FillDataForlayout1 to 5 consume feed rows
 * through the shared counter_row, and installs the tablet or phone adapter over the resulting
 * TravelData pages.
 */
package com.cyvalor.mdn.flipboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aphidmobile.flip.FlipViewController;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.flipboard.adapters.TravelAdapterPhone;
import com.cyvalor.mdn.flipboard.newsType.NewsType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps each load cycle's data in fields rather than parameters, so the tasks, the cache reader
 * and the page builders pass data through them. flag_internet selects where layout numbers come
 * from, and arraylist_distinctlayoutno_adapter holds one layout number per page in display order.
 */
public class FlipBoardFragment extends Fragment
{


    /**
     * Created in onCreateView and set to null in onDestroyView; both task callbacks return early
     * when it is null, so a finished download does not touch a view that has gone.
     */
    private FlipViewController flipView;
    /**
     * Shared-preferences key for the last downloaded item list, stored as Gson JSON of NewsType
     * objects and read back by fetchdatafromCache.
     */
    private static final String CACHE_SHAREDPREF_DATA="SinChewEPaperData";
    /**
     * Key for the page layout numbers of that download, each prefixed by '--'; for layouts 2, 3
     * and 5 the stored text is '--2--3--5'.
     */
    private static final String CACHE_SHAREDPREF_LAYOUTSNO="SinChewEPaperLayouts";
    /**
     * Running index into the feed list that every block, filled or blank, advances by one, so each
     * page builder starts where the previous one stopped; only clearAllArrays resets it to 0.
     */
    private int counter_row=0;
    /**
     * Tablet pages, one TravelData per page; being static, the list is shared by every instance of
     * this fragment, and clearAllArrays empties it before each rebuild.
     */
    private static ArrayList<TravelData> arraylist_traveldata_adapter=new ArrayList<TravelData>();
    /**
     * Phone pages; a tablet layout other than 1 yields two entries here, matching the two phone
     * layout numbers added to arraylist_distinctlayoutno_adapterPhone.
     */
    private static ArrayList<TravelData> arraylist_traveldata_adapterPhone=new ArrayList<TravelData>();
    /**
     * Set to true just before an adapter is installed; nothing in this class sets it back to
     * false.
     */
    public static  Boolean isFirstTime=false;
    /**
     * Static field holding the container from the latest onCreateView call; the assignment through
     * this writes the static field.
     */
    public static ViewGroup container;
    /**
     * These seven lists run in parallel, one entry per block: index k in each describes the same
     * block, and both setArrayValues and the blank padding append to all seven together.
     */
    private ArrayList<String> arraylist_titles=new ArrayList<String>();
    private ArrayList<String> arraylist_descs=new ArrayList<String>();
    private ArrayList<String> arraylist_layoutNumbers=new ArrayList<String>();
    private ArrayList<String> arraylist_imagesname=new ArrayList<String>();
    private ArrayList<String> arraylist_linkurls=new ArrayList<String>();
    private ArrayList<String> arraylist_styles=new ArrayList<String>();
    /**
     * Layout number of each page in display order, filled by RetrieveFeed from the feed or by
     * fetchDataFromArray from the cached '--' string; it decides which FillDataForlayout method
     * runs for each page.
     */
    private ArrayList<String> arraylist_distinctlayoutno_adapter=new ArrayList<>();
    /**
     * Phone layout numbers derived from the tablet list, one or two per tablet page, rebuilt on
     * every phone render.
     */
    private ArrayList<String> arraylist_distinctlayoutno_adapterPhone = new ArrayList<String>();
    private ArrayList<String> arraylist_backgrounds=new ArrayList<String>();


    /**
     * Items parsed by RetrieveFeed on its worker thread; its onPostExecute caches and renders this
     * same list.
     */
    private ArrayList<NewsType> arrNewsType=new ArrayList<NewsType>();

    /**
     * Blocks on one tablet page per layout number; a tablet page always takes this many feed
     * positions, filled or blank.
     */
    private static final int MAX_BLOCKS_LAYOUT1 =1;
    private static final int MAX_BLOCKS_LAYOUT2= 8;
    private static final int MAX_BLOCKS_LAYOUT3= 7;
    private static final int MAX_BLOCKS_LAYOUT4= 9;
    private static final int MAX_BLOCKS_LAYOUT5=9;



    /**
     * Blocks per phone layout. Each tablet layout splits into phone layouts whose sizes add up to
     * the tablet size (layout 2 is 3 + 5 = 8, layout 3 is 1 + 6 = 7, layout 4 is 3 + 6 = 9, layout
     * 5 is 6 + 3 = 9), so counter_row advances by the same amount on both device kinds.
     */
    private static final int MAX_BLOCKS_LAYOUT_PHONE1 =1;
    private static final int MAX_BLOCKS_LAYOUT_PHONE2= 3;
    private static final int MAX_BLOCKS_LAYOUT_PHONE3= 5;
    private static final int MAX_BLOCKS_LAYOUT_PHONE4= 1;
    private static final int MAX_BLOCKS_LAYOUT_PHONE5=6;
    private static final int MAX_BLOCKS_LAYOUT_PHONE6=3;
    private static final int MAX_BLOCKS_LAYOUT_PHONE7=6;
    private static final int MAX_BLOCKS_LAYOUT_PHONE8=6;
    private static final int MAX_BLOCKS_LAYOUT_PHONE9=3;

    /**
     * Result of the reachability probe, written on the InternetCheckTask worker thread; when true,
     * fetchDataFromArray keeps the layout list from the fresh parse, and when false it rebuilds
     * that list from the cache.
     */
    public boolean flag_internet=false;






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On the offline path RefreshData sets the adapter before this method returns; on the
        // online path the adapter is set only after both tasks finish, so the view first appears
        // empty.
        this.container=container;
        if(isTablet(getActivity()))
            flipView = new FlipViewController(inflater.getContext(),FlipViewController.HORIZONTAL);
        else
            flipView = new FlipViewController(inflater.getContext(),FlipViewController.VERTICAL);

        RefreshData();
        return flipView;
    }

    /**
     * Passes the fragment's resume and pause on to the flip view so it follows the fragment's
     * lifecycle.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        flipView.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        flipView.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing the reference is what the null checks in both task callbacks rely on to detect
        // a destroyed view.
        flipView = null;
    }


    /**
     * The Refresh button restarts the whole load through RefreshData, so the dialog can appear
     * again as long as neither a network nor a cache is available.
     */
    private void noInternetDialog_show(){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_noInternet_title)
                .setMessage(R.string.dialog_disconnect)
                .setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RefreshData();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void RefreshData(){

        // A connected interface is not enough on its own: InternetCheckTask probes a remote host
        // before fetching, and a failed probe falls back to the cache. With no connected network
        // the cache is read at once on the main thread.
        if (isNetworkAvailable())
        {
            new InternetCheckTask().execute();
            Log.e("", "in process");
        }
        else
        {
            fetchdatafromCache();
        }

    }

    private void fetchdatafromCache()
    {
        Log.e("", "NO INTERNET FOUND");
        SharedPreferences appSharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Gson gson = new Gson();
        // An empty string means nothing has been cached yet; the TypeToken gives Gson the generic
        // List<NewsType> type, so elements come back as NewsType objects rather than maps.
        String json = appSharedPrefs.getString(CACHE_SHAREDPREF_DATA, "");
        if (!json.equals("")) {
            Type type = new TypeToken<List<NewsType>>(){}.getType();
            ArrayList<NewsType> arraylist_newsType_cachereceived = (ArrayList<NewsType>) gson.fromJson(json, type);
            fetchDataFromArray(arraylist_newsType_cachereceived);
        }
        else
        {
            Log.e("","------ NO INTERNET AND NO STORED DATA AVAILABLE");

            // Neither a connection nor a cached feed exists, so the dialog only offers a retry.
            noInternetDialog_show();
        }
    }


    /**
     * Treats device layout type 1 as a tablet; every other value takes the phone paths in this
     * class.
     */
    public static boolean isTablet(Context context) {
        return BaseActivity.getDeviceLayoutType(context) == 1;
    }

    /**
     * Rebuilds all pages from scratch. It clears the shared lists, settles the page layout list,
     * counts feed items per layout number, lets one FillDataForlayout call per page append its
     * TravelData, and finally installs a tablet or phone adapter over the result.
     */
    private void fetchDataFromArray(ArrayList<NewsType> ArrData)
    {
        clearAllArrays();
        // When online, RetrieveFeed has already filled the layout list from the feed, so only the
        // offline case reloads it from preferences.
        if(flag_internet)
        {

        }
        else
        {
            SharedPreferences appSharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            String string_layouts_cachereceived = appSharedPrefs.getString(CACHE_SHAREDPREF_LAYOUTSNO, null);

            if (!string_layouts_cachereceived.equals(null))
            {
                // The stored text begins with '--', so splitting '--2--3--5' gives '', '2', '3',
                // '5'; index 0 is skipped and item i goes to position i-1, leaving [2, 3, 5].
                String[] stringarray_layouts_cachereceived=string_layouts_cachereceived.split("--");
                arraylist_distinctlayoutno_adapter.clear();

                for(int i=0;i<stringarray_layouts_cachereceived.length;i++)
                {
                    if(i==0){
                    }
                    else
                    {
                        arraylist_distinctlayoutno_adapter.add(i-1,stringarray_layouts_cachereceived[i]);
                    }
                }
                Log.e("","JSON SHARED PREF : "+ArrData);
            }
            else
            {
                Log.e("","------ NO INTERNET AND NO STORED DATA AVAILABLE For LAYOUTS");
                noInternetDialog_show();
            }


        }

        // Counts items per layout number across the whole feed, not per page, and a layout number
        // outside 1 to 5 is counted nowhere. These totals cap the filled blocks in every tablet
        // builder and in the phone branch of FillDataForlayout1.
        int totalsize_layout1 = 0;
        int totalsize_layout2 = 0;
        int totalsize_layout3 = 0;
        int totalsize_layout4 = 0;
        int totalsize_layout5 = 0;
        for (int z = 0; z < ArrData.size(); z++) {
            String layoutno = ArrData.get(z).getLayoutnumber();
            if (layoutno.equals("1")) {
                totalsize_layout1++;
            }
            else if (layoutno.equals("2")) {
                totalsize_layout2++;
            }
            else if (layoutno.equals("3")) {
                totalsize_layout3++;
            }
            else if (layoutno.equals("4")) {
                totalsize_layout4++;
            }
            else if (layoutno.equals("5")) {
                totalsize_layout5++;
            }

        }






        Log.e("", "Layouts : "+arraylist_distinctlayoutno_adapter);
        // Pages are built in the order of this list and each builder advances counter_row, so the
        // list order fixes which feed rows land on which page; a layout number outside 1 to 5 adds
        // no TravelData.
        for (int dl = 0; dl < arraylist_distinctlayoutno_adapter.size(); dl++)
        {
            if (arraylist_distinctlayoutno_adapter.get(dl).equals("1"))
            {
                FillDataForlayout1(ArrData, totalsize_layout1);
            }
            else if (arraylist_distinctlayoutno_adapter.get(dl).equals("2"))
            {
                FillDataForlayout2(ArrData, totalsize_layout2);
            }
            else if (arraylist_distinctlayoutno_adapter.get(dl).equals("3"))
            {
                FillDataForlayout3(ArrData, totalsize_layout3);
            }
            else if (arraylist_distinctlayoutno_adapter.get(dl).equals("4"))
            {
                FillDataForlayout4(ArrData, totalsize_layout4);
            }
            else if (arraylist_distinctlayoutno_adapter.get(dl).equals("5"))
            {
                FillDataForlayout5(ArrData, totalsize_layout5);
            }
        }
        if(isTablet(getActivity())) {
            Log.e("", "FILL ADAPTER");
            Log.e("", "Array is : " + arraylist_traveldata_adapter);
            isFirstTime = true;
            // The callbacks read flipView when they run, not when they are created, and pass a
            // page position straight to refreshPage.
            flipView.setAdapter(new com.cyvalor.mdn.flipboard.adapters.TravelAdapter(getActivity(), arraylist_traveldata_adapter,arraylist_distinctlayoutno_adapter, new RefreshView() {
                @Override
                public void refreshContent(int passed) {
                    Log.v("image done load", "REFRESH");
                    flipView.refreshPage(passed);
                }

                @Override
                public void refreshAllContent() {
                    Log.v("image done load", "REFRESH ALL");
                    flipView.refreshAllPages();
                }

                @Override
                public void firstdraw() {
                    Log.e("", "-----------------------------------------     " + flipView.getFirstVisiblePosition());
                }
            }));
        }
        else
        {
            // The phone list is rebuilt from the tablet list in the same order the phone builders
            // appended their pages: tablet layouts [1, 3] give phone layouts [1, 4, 5], matching
            // TravelData pages '1', '4' and '5'.
            arraylist_distinctlayoutno_adapterPhone.clear();
            Log.e("", "ARRAY DISTINCT LAYOUT SIZE : " + arraylist_distinctlayoutno_adapter);

            // each tablet layout is split into one or two phone layouts
            for (int i = 0; i < arraylist_distinctlayoutno_adapter.size(); i++)
            {
                // A layout string that is not a number makes Integer.valueOf throw
                // NumberFormatException; numbers outside 1 to 5 add nothing.
                switch (Integer.valueOf(arraylist_distinctlayoutno_adapter.get(i)))
                {
                    case 1 :
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(1));
                        break;
                    case 2 :
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(2));
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(3));
                        break;
                    case 3 :
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(4));
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(5));
                        break;
                    case 4 :
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(6));
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(7));
                        break;
                    case 5 :
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(8));
                        arraylist_distinctlayoutno_adapterPhone.add(String.valueOf(9));
                        break;
                }
            }

            Log.e("", "ARRAY DISTINCT LAYOUT SIZE : " + arraylist_distinctlayoutno_adapterPhone);
            Log.e("", "FILL ADAPTER");
            Log.e("", "Array is : " + arraylist_traveldata_adapterPhone);
            isFirstTime = true;
            flipView.setAdapter(new TravelAdapterPhone(getActivity(), arraylist_traveldata_adapterPhone, arraylist_distinctlayoutno_adapterPhone, new RefreshView() {
                @Override
                public void refreshContent(int passed) {
                    Log.v("image done load", "REFRESH");
                    flipView.refreshPage(passed);
                }

                @Override
                public void refreshAllContent() {
                    Log.v("image done load", "REFRESH ALL");
                    flipView.refreshAllPages();
                }

                @Override
                public void firstdraw() {
                    Log.e("", "-----------------------------------------     " + flipView.getFirstVisiblePosition());
                }
            }));
        }
    }













    /**
     * On a tablet this fills nine blocks: the first totalsize_layout5 take feed rows and the rest
     * get 'blank' entries marked layout 5, with counter_row advancing for every block. On a phone
     * the same nine positions become phone page 8 (six rows) and phone page 9 (three rows), each
     * row read by setArrayValues with no per-layout cap.
     */
    private void FillDataForlayout5(ArrayList<NewsType> arrData, int totalsize_layout5)
    {
        if(isTablet(getActivity())){
            for (int l5 = 0; l5 < MAX_BLOCKS_LAYOUT5; l5++) {
                if(l5<totalsize_layout5) {
                    setArrayValues(counter_row, arrData);
                }
                else {
                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("5");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");
                }
                counter_row++;
            }
            // Every TravelData receives the same seven list objects, which keep growing across
            // pages until clearAllArrays runs; this method does not slice them per page.
            TravelData td1 = new TravelData("5", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapter.add(td1);
        }
        else
        {   int l2 = 0;
            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE5; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td1 = new TravelData("8", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td1);

            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE9; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td2 = new TravelData("9", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td2);
        }

    }

    /**
     * Tablet example with layouts [1, 2], one layout-1 item and five layout-2 items: layout 1
     * reads row 0 and leaves counter_row at 1, then this method reads rows 1 to 5, pads blocks 5
     * to 7 with 'blank' and leaves counter_row at 9.
     */
    private void FillDataForlayout2(ArrayList<NewsType> arrData, int totalsize_layout2)
    {
        if(isTablet(getActivity())) {
            for (int l2 = 0; l2 < MAX_BLOCKS_LAYOUT2; l2++) {
                if(l2<totalsize_layout2) {
                    setArrayValues(counter_row, arrData);

                }
                else{

                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("2");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");

                }
                counter_row++;
            }
            TravelData td1 = new TravelData("2", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapter.add(td1);
        }
        else
        {
            // Phone split: three rows for phone layout 2, then five for phone layout 3, eight in
            // all like the tablet page.
            int l2 = 0;
            for ( l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE2; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td1 = new TravelData("2", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td1);

            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE3; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td2 = new TravelData("3", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td2);
        }


    }

    /**
     * Tablet page of seven blocks. totalsize_layout3 is the feed-wide count, so when two pages use
     * layout 3, each fills the same number of blocks from whatever rows counter_row has reached.
     */
    private void FillDataForlayout3(ArrayList<NewsType> arrData, int totalsize_layout3)
    {
        if(isTablet(getActivity())){
            for (int l3 = 0; l3 < MAX_BLOCKS_LAYOUT3; l3++) {
                if(l3<totalsize_layout3)
                {
                    setArrayValues(counter_row, arrData);
                }
                else
                {
                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("3");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");
                }
                counter_row++;
            }


            TravelData td1 = new TravelData("3", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapter.add(td1);
        }
        else
        {
            // Phone split: one row for phone layout 4, then six for phone layout 5.
            int l2 = 0;
            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE4; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td1 = new TravelData("4", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td1);

            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE5; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td2 = new TravelData("5", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td2);
        }



    }

    /**
     * Nine-block tablet page for layout 4, capped and padded the same way as the other builders.
     */
    private void FillDataForlayout4(ArrayList<NewsType> arrData, int totalsize_layout4)
    {
        if(isTablet(getActivity()))
        {
            for (int l4 = 0; l4 < MAX_BLOCKS_LAYOUT4; l4++) {
                if(l4<totalsize_layout4)
                {
                    setArrayValues(counter_row, arrData);
                }
                else
                {
                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("4");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");
                }
                counter_row++;
            }


            TravelData td4 = new TravelData("4", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapter.add(td4);
        }
        else
        {
            // Phone split: three rows for phone layout 6, then six for phone layout 7.
            int l2 = 0;
            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE6; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td1 = new TravelData("6", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td1);

            for (l2 = 0; l2 < MAX_BLOCKS_LAYOUT_PHONE7; l2++) {
                setArrayValues(counter_row, arrData);
                counter_row++;
            }
            TravelData td2 = new TravelData("7", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td2);
        }


    }

    /**
     * This is the only builder whose phone branch keeps the tablet cap: with no layout-1 item in
     * the feed, the single block is 'blank' marked layout 1, and counter_row still advances by
     * one.
     */
    private void FillDataForlayout1(ArrayList<NewsType> arrData, int totalsize_layout1)
    {
        if(isTablet(getActivity()))
        {
            for (int l1 = 0; l1 < MAX_BLOCKS_LAYOUT1; l1++) {
                if(l1 < totalsize_layout1)
                {
                    setArrayValues(counter_row, arrData);
                }
                else
                {
                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("1");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");
                }
                counter_row++;
            }
            TravelData td1 = new TravelData("1", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapter.add(td1);
        }
        else
        {
            for (int l1 = 0; l1 < MAX_BLOCKS_LAYOUT_PHONE1; l1++) {
                if(l1 < totalsize_layout1)
                {
                    setArrayValues(counter_row, arrData);
                }
                else
                {
                    arraylist_titles.add("blank");
                    arraylist_descs.add("blank");
                    arraylist_imagesname.add("blank");
                    arraylist_layoutNumbers.add("1");
                    arraylist_linkurls.add("blank");
                    arraylist_styles.add("blank");
                    arraylist_backgrounds.add("blank");
                }
                counter_row++;
            }
            TravelData td1 = new TravelData("1", arraylist_titles, arraylist_descs, arraylist_layoutNumbers, arraylist_imagesname, arraylist_linkurls,arraylist_styles,arraylist_backgrounds);
            arraylist_traveldata_adapterPhone.add(td1);
        }


    }


    /**
     * This must run before pages are built. The builders only append, so without it a refresh
     * would add a second set of pages after the first, and counter_row would continue from the
     * previous build.
     */
    private void clearAllArrays()
    {
        arraylist_titles.clear();
        arraylist_descs.clear();
        arraylist_imagesname.clear();
        arraylist_layoutNumbers.clear();
        arraylist_linkurls.clear();
        arraylist_styles.clear();
        arraylist_backgrounds.clear();
        arraylist_traveldata_adapter.clear();
        arraylist_traveldata_adapterPhone.clear();
        counter_row=0;
    }

    /**
     * Appends feed row id to all seven lists, or seven 'blank' entries when id is past the end of
     * the feed; in that case even the layout number is 'blank' rather than a digit.
     */
    private void setArrayValues(int id,ArrayList<NewsType> arrData)
    {
        // On a phone the blocks past the end of the feed stay blank, as on a tablet.
        if (id >= arrData.size())
        {
            arraylist_titles.add("blank");
            arraylist_descs.add("blank");
            arraylist_imagesname.add("blank");
            arraylist_layoutNumbers.add("blank");
            arraylist_linkurls.add("blank");
            arraylist_styles.add("blank");
            arraylist_backgrounds.add("blank");
            return;
        }
        arraylist_titles.add(arrData.get(id).getTitle());
        arraylist_descs.add( arrData.get(id).getDescription());
        arraylist_imagesname.add(arrData.get(id).getImageLink());
        arraylist_layoutNumbers.add(arrData.get(id).getLayoutnumber());
        arraylist_linkurls.add(arrData.get(id).getLink());
        arraylist_styles.add(arrData.get(id).getStyle());
        arraylist_backgrounds.add(arrData.get(id).getBackground());
    }

    /**
     * Starts the download and parse; RetrieveFeed's onPostExecute then caches and renders the
     * result on the main thread.
     */
    private void getXmlFromUrl()
    {
        RetrieveFeed getXML = new RetrieveFeed();
        getXML.execute();
    }


    private boolean isNetworkAvailable()
    {
        // getActivity() must be non-null here, so this works only while the fragment is attached.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True when Android reports an active, connected network; this says nothing about whether
        // a remote host answers.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // performs a blocking network call, so it must not run on the main thread
    private boolean isOnTheInternet()
    {
        // Any exception, including a connect that takes longer than 1500 ms, reports false; only a
        // completed connect reports true, and no response is read.
        boolean connected = false;
        try
        {
            URL url = new URL("http://www.google.com");
            URLConnection urlConnection = null;
            urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(1500);
            urlConnection.connect();
            connected = true;
        }
        catch (Exception e)
        {
            Log.e("", "in    exception");
            connected = false;
        }
        return connected;
    }



    /**
     * Runs the reachability probe off the main thread behind a cancelable progress dialog.
     * doInBackground reports through flag_internet and returns null, so onPostExecute branches on
     * the field, not on its argument.
     */
    class InternetCheckTask extends AsyncTask<String, String, Boolean>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(true);
            pd.setIndeterminate(true);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.feed_loading));
            pd.show();

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            flag_internet=isOnTheInternet();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pd.dismiss();
            Log.e("", "in postexecute");
            // After onDestroyView there is no view to fill, so neither the fetch nor the cache
            // fallback starts.
            if (flipView == null) return;

            if (flag_internet)
                {
                    Log.e("", "in true");
                    getXmlFromUrl();
                }
                else {
                    Log.e("", "in false");
                    Log.e("", "==============================    INTENET NOT WORKING    ==================================");
                    fetchdatafromCache();
                }
        }
    }


    /**
     * Downloads and parses the feed in doInBackground, returning arrNewsType on success and null
     * after any caught exception; onPostExecute caches and renders only a non-null result.
     */
    public class RetrieveFeed extends AsyncTask {

        URL url;

        @Override
        protected Object doInBackground(Object[] params) {


            try
            {

                url = new URL("http://news.example/epaperAPI/flipboard_sample.xml");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(url.openConnection().getInputStream(), "UTF-8");
                // The DOM parse reads from the stream getInputStream opens; that method yields
                // null when the connection fails.
                InputStream is = getInputStream(url);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(is);
                Element element = doc.getDocumentElement();
                element.normalize();
                // Both lists are cleared here, on the worker thread, just before this feed refills
                // them.
                arrNewsType.clear();
                arraylist_distinctlayoutno_adapter.clear();

                // Pages and items are paired by position: page j takes the j-th item element
                // anywhere in the document, so items must appear in page order, one per page. Each
                // page appends its layout value to the layout list once.
                NodeList nList1 = doc.getElementsByTagName("page");
                for (int j = 0; j < nList1.getLength(); j++)
                {
                    Node node = nList1.item(j);
                    if (node.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element element2 = (Element) node;
                        String layout=getValue("layout", element2);
                        arraylist_distinctlayoutno_adapter.add(layout);
                        NodeList nList = doc.getElementsByTagName("item");
                        Element elementitem = (Element) nList.item(j);
                        NodeList nListcell = elementitem.getChildNodes();
                        // style and background start as null for each item and are overwritten
                        // whenever a child carries attributes, so a child without attributes
                        // reuses the values of the nearest earlier child that had them.
                        String style=null,background=null;
                        for (int i = 0; i < nListcell.getLength(); i++)
                        {
                            Node node1 = nListcell.item(i);
                            if(node1.hasAttributes())
                            {
                                style=node1.getAttributes().getNamedItem("style").getNodeValue();
                                background=node1.getAttributes().getNamedItem("background").getNodeValue();
                            }

                            if (node1.getNodeType() == Node.ELEMENT_NODE)
                            {
                                Element element21 = (Element) node1;
                                String imagename=getValue("image", element21);
                                String title=getValue("title", element21);
                                String desc=getValue("description", element21);
                                String link=getValue("link", element21);
                                String category=getValue("category", element21);
                                // Only children with a title become NewsType objects, and a
                                // missing image, description, link or category is stored as null.
                                // Each object carries its page's layout number, which the
                                // per-layout counts in fetchDataFromArray read later.
                                if(title!=null) {
                                    NewsType nt = new NewsType(layout,imagename,title,desc,link,category,style,background);
                                    arrNewsType.add(nt);
                                }

                            }
                        }

                    }
                }
                return arrNewsType;
            }


            catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                // The dialog is shown through runOnUiThread because this code runs on the worker
                // thread. Its button has an empty listener, so pressing it only closes the dialog
                // without retrying, and the task then returns null.
                Log.e("","------ NO INTERNET CATCH BLOCK");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_noInternet_title)
                                .setMessage(R.string.dialog_disconnect)
                                .setPositiveButton(R.string.refresh, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }  catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object resp) {
            // A failed fetch (null) keeps the cached copy; a screen that has gone shows nothing.
            if (resp == null || flipView == null) return;

            String layoutsstr="";
            //storing the news list and the layout numbers in shared preferences.
            SharedPreferences appSharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // commit writes synchronously, so the cache is in place before the pages are rendered
            // and a later offline start can rebuild the same pages.
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            Gson gson = new Gson();
            String jsonSharedPref = gson.toJson(arrNewsType);
            prefsEditor.putString(CACHE_SHAREDPREF_DATA, jsonSharedPref);


            // For layouts [2, 3, 5] this builds '--2--3--5', the form fetchDataFromArray splits
            // when offline.
            for(int i=0;i<arraylist_distinctlayoutno_adapter.size();i++)
            {
                layoutsstr=layoutsstr.concat("--"+arraylist_distinctlayoutno_adapter.get(i));
            }
            prefsEditor.putString(CACHE_SHAREDPREF_LAYOUTSNO, layoutsstr);
            prefsEditor.commit();

            //fetching data from array and setting it to flip view.
            fetchDataFromArray(arrNewsType);
        }

        /**
         * Returns the text of the first child of the first descendant named tag, or null when no
         * such descendant exists or it has no children; the search covers all descendants, not
         * only direct children.
         */
        private String getValue(String tag, Element element) {
            if (element.getElementsByTagName(tag).getLength() == 0) return null;
            NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
            Node node = (Node) nodeList.item(0);
            return node == null ? null : node.getNodeValue();
        }

        /**
         * Returns null instead of throwing when the connection or its stream cannot be opened.
         */
        public InputStream getInputStream(URL url) {
            try {
                return url.openConnection().getInputStream();
            } catch (IOException e) {
                return null;
            }
        }


    }

    /**
     * Passed to both adapters; the implementations in this class redraw one page, redraw all
     * pages, or log the first visible position.
     */
    public interface RefreshView {

        void refreshContent(int passed);


        void refreshAllContent();

        void firstdraw();
    }
}
