/*
 * Hosts the e-paper store screen: it inflates one layout, swaps StoreFragmentPagerAdapter's
 * fragments into the store_and_lib container, and keeps a selected day that the store list is
 * downloaded for. That day lives in calendar, in the store_date_select text and in the static
 * selectDate; the arrow buttons, the date picker, a search result and the revertDate broadcast all
 * go through changeDate, which updates them and calls refreshIfDateChange to reload a shown
 * StoreFragment. Layout type 0 uses a category spinner to pick the fragment, other types use three
 * tabs, and an action spinner dispatches by label text to activities, broadcasts or fragment
 * swaps. On creation it also pushes offline favorite additions and removals to the server, then
 * reloads the local favorites table, and sets up ads.
 */
package com.cyvalor.mdn.store;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.advertisement.AdBanner;
import com.cyvalor.mdn.advertisement.AdDialog;
import com.cyvalor.mdn.database.FavoriteDB;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.database.OfflineRemoveFavoriteDB;
import com.cyvalor.mdn.favorite.FavoriteActivity;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMainFragmentContainer extends Fragment {

	/**
	 * Action of the broadcast that the download-all, sort and delete menu entries send through the
	 * activity; the chosen action travels as an extra under STORE_SPINNER_ACTION_KEY.
	 */
	public static final String STORE_SPINNER_BROADCAST_RECEIVER_FILLER = "com.cyvalor.mdn.spinnerFilter";
    public static final String STORE_SEARCH_BROADCAST_RECEIVER_FILLER = "com.cyvalor.mdn.searchCallback";
	
    /**
     * Extra key whose value is one of the STORE_SPINNER_ACTION_* strings below.
     */
    public static final String STORE_SPINNER_ACTION_KEY = "keyAction";
    public static final String STORE_SPINNER_ACTION_SORT = "sortAction";
    public static final String STORE_SPINNER_ACTION_DELETE = "deleteAction";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_ALL = "downloadAll";
    public static final String STORE_SPINNER_ACTION_DOWNLOAD_SECTION = "downloadSection";
    
    /**
     * Request code used for both the search screen and the favorites screen; onActivityResult
     * treats only this code together with RESULT_OK as a search result.
     */
    public static final int STORE_SPINNER_ACTION_SEARCH_CODE = 1400;
    
    /**
     * Broadcast actions this fragment listens for between onResume and onPause: the first resets
     * the tab or category to the store, the second steps the date back one day.
     */
    public static final String STORE_FRAGMENT_REINIT_INDEX = "change_tag";
    public static final String STORE_FRAGMENT_REVERT_DATE = "revertDate";
    
    
    /**
     * Static, so it is shared by every instance and read by the action menus as their date entry;
     * every setter here writes it in yyyy-MM-dd form.
     */
    public static String selectDate;//it saves the date choosed by the user
    public static String selectDate2;//it saves the date choosed by the user
	
	private ViewGroup rootView;
	
	private Spinner mSpinner;
	private Button plusButton,minusButton;
	private Button plusDay,minusDay;
	private TextView firstTextView, secondTextView;
	private final int STORE_LAYOUT = R.layout.store_and_lib_layout;
	private Calendar calendar, calendar2;
	    
    private Spinner mobileSpinnerCategory;
	/**
	 * Ids of the three tablet tab views; the tab click listener switches on them and loads adapter
	 * items 2, 1 and 0 for them.
	 */
	private final int MY_SUB = R.id.store_my_sub_btn;
	private final int MY_DOWNLOADS = R.id.store_my_downloads_btn;
	private final int MY_STORE = R.id.store_lib_lib_btn;
	
    SpinnerAdapter mAdapter;
	ArrayList<HashMap<String, String>> mList;
	
	/**
	 * Supplies fragments by index as the tab and category code uses them: 0 all publications, 1 my
	 * downloads, 2 subscriptions.
	 */
	private StoreFragmentPagerAdapter storeAndLib;
	
	/**
	 * Result Intent of the last search; refreshIfDateChange hands it to a shown StoreFragment once
	 * and then clears it.
	 */
	private Intent searchResult;

	private PublisherAdView mAdView;
	//This one control, the date couldn't revert back by 3 days if current date is invisible in store fragment
	public int revertDateIfStoreIsEmpty = 0;
	
	public StoreMainFragmentContainer(){
		super();
	}

	/**
	 * Layout types other than 0 get a medium rectangle ad in the tablet ad box, which the close
	 * button slides mostly off screen and back; type 0 appends an AdBanner to rootView that
	 * removes itself when closed or when loading fails.
	 */
	private void setupAds() {
		if (BaseActivity.getDeviceLayoutType(getActivity()) != 0){//tablet layout
			final ViewGroup adLayout = (ViewGroup) rootView.findViewById(R.id.store_ad_tablet);
			final ImageView closeBtn = (ImageView) adLayout.findViewById(R.id.store_ad_close_btn);
			final View minimizedTxt = (View) adLayout.findViewById(R.id.store_ad_minimized_text);
			
			final View storeAdContainer = (View) adLayout.findViewById(R.id.ad_container);
			
			mAdView = new PublisherAdView(getActivity());
			mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			mAdView.setAdUnitId(getString(R.string.aduid_smartbanner));
			
			adLayout.setVisibility(View.VISIBLE);
			
			mAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					adLayout.setVisibility(View.VISIBLE);
					closeBtn.setVisibility(View.VISIBLE);
				}
			});
			
			((ViewGroup) storeAdContainer).addView(mAdView);
			Bundle customTargets = new Bundle();
			
			customTargets.putString("epaperbanner", "tablet");

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
			.addNetworkExtrasBundle(AdMobAdapter.class, customTargets)
			.build();

			mAdView.loadAd(adRequest);
			
			// Starts with a single value; the real end value is set on each click, because the
			// container height is only known once the view is laid out.
			final ValueAnimator slideAnim = ValueAnimator.ofInt(0);
			//animate using the value as margin bottom
			slideAnim.setDuration(150);
			slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adLayout.getLayoutParams();
			        // A negative bottom margin pushes the box past the frame's lower edge, so
			        // larger animated values hide more of it; 0 shows it fully.
			        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, ((Integer) animation.getAnimatedValue()) * -1);
			        adLayout.setLayoutParams(lp);
			    }
			});
			
			closeBtn.setOnClickListener(new View.OnClickListener(){
				private boolean isShown = true;
				@Override
				public void onClick(View v) {
					
					// Leaves 48dp of the box visible. Example: a 300px container with 48dp = 72px
					// gives 228, so the bottom margin runs from 0 to -228 and start hides, reverse
					// shows.
					int animDist = (storeAdContainer.getHeight() - dpToPixel(48));
					slideAnim.setIntValues(animDist);
					
					// isShown is held by this listener, flipping on each click so clicks alternate
					// between hiding and showing.
					if(isShown){
						slideAnim.start();
						closeBtn.setImageResource(R.drawable.close_round_button);
						isShown = false;
						minimizedTxt.setVisibility(View.VISIBLE);
					}else{
						slideAnim.reverse();
						closeBtn.setImageResource(R.drawable.close_round_button);
						isShown = true;
						minimizedTxt.setVisibility(View.GONE);
					}
					
					
				}
			});
			
		}else{//mobile layout
			AdBanner adBanner = new AdBanner(getActivity());
			final AdBanner adBannerClosure = adBanner;
			adBanner.setAdCloseBtnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Close and load failure both hide the banner by removing it from rootView.
					rootView.removeView(adBannerClosure);
				}
			});
			adBanner.setAdListener(new AdListener(){
				@Override
				public void onAdFailedToLoad(int errorCode) {
					rootView.removeView(adBannerClosure);
				}
			});
			adBanner.setAdUnitId(getString(R.string.aduid_smartbanner));
			
			adBanner.setCustomTargeting("epaperbanner", "phone");
			
			rootView.addView(adBanner);
			adBanner.loadAd();
		}
	}

	/**
	 * The steps run in a fixed order: date state first, then the fragment adapter, then menus and
	 * layout, then ads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment manager.
		rootView = (ViewGroup) inflater.inflate(STORE_LAYOUT, null);
        //reinit trigger for re-revert
		revertDateIfStoreIsEmpty = 0;
        
		// Must run first: it creates calendar and sets selectDate, which initMenuSpinnerAdapter
		// and the tablet menu put into their entry lists.
		createDateControler();
		
		//need call before item is instantiate
		createFragmentAdapter();
	
		// Starts the favorite sync chain, whose network calls finish later through callbacks
		// without blocking view creation.
		sycnOfflineFav();
		
		initMenuSpinnerAdapter();
		
		// Type 0 gets the category spinner; any other type gets the tabs, whose setup clicks the
		// store tab.
		switch (BaseActivity.getDeviceLayoutType(getActivity())) {
			case 0:
				initMobileLayout();
				break;
			default:
				createViewChangeFragment();
				break;
		}
		
		//Should be called after determine whether the layout is mobile or tablet
		AdDialog adDialog = new AdDialog(getActivity(), getString(R.string.aduid_dialog));
		if (BaseActivity.getDeviceLayoutType(getActivity()) == 0){
			adDialog.setCustomTargeting("epaper", "phone");	
		}
		else{
			adDialog.setCustomTargeting("epaper", "tablet");	
		}
		
		adDialog.setDeferPopup(false);
		
		adDialog.show();
		
		setupAds();
		
		return rootView;
	}
	

	


	/**
	 * Category positions 0, 1 and 2 load adapter items of the same index, matching the all
	 * publications, my downloads and subscriptions labels. The arrows and the yyyy-MM-dd text are
	 * hidden, while store_date_select2 stays visible as the way to open the picker.
	 */
	private void initMobileLayout() {
		((Spinner) rootView.findViewById(R.id.spinner_category)).setVisibility(View.VISIBLE);
		mobileSpinnerCategory = (Spinner) rootView.findViewById(R.id.spinner_category);
		mAdapter = new SpinnerAdapter(getActivity(), R.layout.store_category_spinner_item, new String[]{getString(R.string.store_menu_allpublication), getString(R.string.store_menu_mydownload), getString(R.string.store_menu_mysub)},
				new int[]{R.drawable.all_publication_black, R.drawable.my_download_black, R.drawable.my_sub_icon});
		mobileSpinnerCategory.setAdapter(mAdapter);
		mobileSpinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A Spinner also reports its first selection once laid out, so item 0 is loaded
				// again when the spinner is first shown.
				getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(position)).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		((Button) rootView.findViewById(R.id.store_change_date_minus)).setVisibility(View.GONE);
		((Button) rootView.findViewById(R.id.store_change_date_plus)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.store_date_select)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.store_date_select2)).setVisibility(View.VISIBLE);
		((LinearLayout) rootView.findViewById(R.id.button_set_layout)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.store_date_select)).setEnabled(false);
	}

	/**
	 * Writes the picked day into calendar and hands it to changeDate as yyyy-MM-dd text, which
	 * re-parses it and does the refresh.
	 */
	DatePickerDialog.OnDateSetListener datePickerCallback = new DatePickerDialog.OnDateSetListener(){
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

				changeDate(sdf.format(calendar.getTime()));
				initMenuSpinnerAdapter();
			}
		};
		/**
		 * Opens on calendar's current day; a max date of now keeps future days out of the picker,
		 * in line with the future check in changeDate.
		 */
		private void showDatePickerDialog(){
			DatePickerDialog a = new DatePickerDialog(getActivity(), datePickerCallback,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			a.getDatePicker().setMaxDate(new Date().getTime()); 
			a.show();
		}

	
	private RelativeLayout store;
	private RelativeLayout lib;
	private RelativeLayout sub;
	
	/**
	 * Both arrow buttons share one listener that steps by -1 or +1 day depending on which button
	 * id was clicked; all date fields start at today.
	 */
	private void createDateControler(){

		minusDay = (Button) rootView.findViewById(R.id.store_change_date_minus);
		plusDay = (Button) rootView.findViewById(R.id.store_change_date_plus);
		
		View.OnClickListener dayControl = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.store_change_date_minus)
					changeDate(-1);
				else
					changeDate(1);
			}
			
		};
		
		minusDay.setOnClickListener(dayControl);
		plusDay.setOnClickListener(dayControl);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat sdfEnglish = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		Date date = new Date();
		
		String dateTime = LunarCalenderTranslate.getChineseTypeCalender(date);
		
		try {
			calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			calendar2 = Calendar.getInstance();
			calendar2.setTime(sdf.parse(""));//using english to ensure safe on chinese mobile devie
			calendar2.setTime(date);//using english to ensure safe on chinese mobile devie
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// store_date_select holds the yyyy-MM-dd text that changeDate(int) parses back later,
		// while store_date_select2 holds the text shown to the user.
		selectDate= sdf.format(date);
		
		((TextView) rootView.findViewById(R.id.store_date_select)).setText(selectDate);
		
		selectDate2= sdf.format(date);
		// Chinese-language devices see the lunar form from LunarCalenderTranslate; others see
		// AppUtlity.getCurrentDate.
		if (Locale.getDefault().getLanguage().toString().equals("zh"))
		{
			((TextView) rootView.findViewById(R.id.store_date_select2)).setText( LunarCalenderTranslate.getChineseTypeCalender(date));
		}
		else
		{
			((TextView) rootView.findViewById(R.id.store_date_select2)).setText( AppUtlity.getCurrentDate());	
		}
		
		
		((TextView) rootView.findViewById(R.id.store_date_select2)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		
	}
	
	/**
	 * Requests the server's Chinese calendar entry for the given day and only logs its result
	 * field. Calendar.MONTH is passed as is, so January is sent as 0. Requests go through the
	 * downloader's serial executor, one after another.
	 */
	private void getChineseCal(Calendar calendar) {
		String apiURL;
		JsonDownloader jsonDownloader = new JsonDownloader(getActivity());
		jsonDownloader.setResultCallback(new JsonDownloader.JsonCallback(){
			@Override
			public void onFinishDownload(JSONObject jsonObject) {
				try {
					Log.v("haha",jsonObject.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		URLHelp urlHelp = new URLHelp(getActivity());
		apiURL = urlHelp.getAPIURL() + getString(R.string.url_chineseCal_php,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		
		jsonDownloader.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, apiURL);
	}

    /**
     * Rebuilds the action spinner from nine labels and nine icons that must stay index-aligned.
     * The date entry is the current selectDate, so this must be called after selectDate changes or
     * the handler's date match fails.
     */
    protected void initMenuSpinnerAdapter() {
	      // Array strings of the spinner
	      String mSubjects[] = {
	    		  getString(R.string.store_store_main_refresh),
	    		  getString(R.string.store_menu_allpublication),
                  getString(R.string.store_menu_mydownload),
                  selectDate,//selectdate2 is safety, use selectdate instead
                  getString(R.string.store_store_main_search),
                  getString(R.string.store_store_main_download_all),
                  getString(R.string.store_store_main_delete),
                  getString(R.string.store_store_main_collection),
                  getString(R.string.store_store_main_sort_by),
	            };
	      int icons[] = {
	    		  R.drawable.ph_refresh,
	    		  R.drawable.all_publication_black,
	              R.drawable.my_download_black,
	              R.drawable.calendar_icon_black,
	              R.drawable.search_icon,
	              R.drawable.downloadall_icon,
	              R.drawable.delete_icon,
	              R.drawable.favorite_icon,
	              R.drawable.sort_icon,
	            };
	      // Creating custom adapter for spinner
	      ArrayAdapter<?> adapter = new CustomSpinnerAdapter(getActivity(), mSubjects, icons);
	      adapter.setDropDownViewResource(R.layout.epaper_custom_spinner);
	      ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setAdapter(adapter);

	      // Setting a new adapter makes the Spinner report a selection once it lays out; this flag
	      // makes the handler swallow that one call so no menu action runs by itself.
	      reinitSpinnerIngore = true;
	      ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).setOnItemSelectedListener(extraSpinnerOnItemClick);
	}

    /*For re-init spinner callback*/
    private boolean reinitSpinnerIngore = true;
	/**
	 * Dispatches by comparing the selected label text, not the position, because the subscription
	 * tab uses a four-entry list in a different order. Sort is matched with contains, the rest
	 * with equals, and the date entry with selectDate; a label matching none does nothing.
	 */
	private AdapterView.OnItemSelectedListener extraSpinnerOnItemClick =
            new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (reinitSpinnerIngore) {
                    reinitSpinnerIngore = false;
                }else{
                    Log.v("extraSpinnerOnItemClick", ((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString() + parent.getId() + " \n" + selectDate);

                    // Opens the favorites screen through the activity with request code 1400, then
                    // returns to the default tab or category.
                    if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_store_main_collection))){
                        Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                        getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);

                        initCurrentTabIndex();
                    } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_store_main_download_all))){

                        // Download all, sort and delete are not handled here; they go out as a
                        // global broadcast for whatever receiver registered that action.
                        Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                        intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DOWNLOAD_ALL);
                        getActivity().sendBroadcast(intent);
                    } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_store_main_refresh))){
    			        // Refresh goes through the local broadcast manager under its own action,
    			        // unlike the other menu actions.
    			        Intent intentRefresh = new Intent("refresh-epaper");
    			        intentRefresh.putExtra("refreshdata", "refresh");
    			        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentRefresh);

                        Log.i("clicked_spinner", "case " + 0);
                    } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(selectDate)){
                        // The new day arrives later through datePickerCallback.
                        showDatePickerDialog();
                    } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().contains(getString(R.string.store_store_main_sort_by))) {
                        Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                        intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_SORT);
                        getActivity().sendBroadcast(intent);
                    } else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_store_main_search))) {
                        //search menu click
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        getActivity().startActivityForResult(intent, STORE_SPINNER_ACTION_SEARCH_CODE);
                    }else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_store_main_delete))){
                        Intent intent = new Intent(STORE_SPINNER_BROADCAST_RECEIVER_FILLER);
                        intent.putExtra(STORE_SPINNER_ACTION_KEY, STORE_SPINNER_ACTION_DELETE);
                        getActivity().sendBroadcast(intent);
                    }else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_menu_allpublication))){

                    	
                    	// All publications and my downloads swap adapter items 0 and 1 into the
                    	// container.
                    	getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(0)).commit();

		    
                    }else if (((Spinner) rootView.findViewById(R.id.my_epaper_spinner)).getSelectedItem().toString().equals(getString(R.string.store_menu_mydownload))){
                    	
    				getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
                    	
                    }
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		};

	/**
	 * Loads a day given as yyyy-MM-dd text, but only once store_date_select has text. A day after
	 * now returns before any refresh or text update, and a parse failure is only printed.
	 */
	private void changeDate(String dateToLoad) {

		if(!((TextView) rootView.findViewById(R.id.store_date_select)).getText().toString().equals("")){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				calendar.setTime(sdf.parse(dateToLoad));
				
				SimpleDateFormat sdfEnglish = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
				calendar2.setTime(sdf.parse(dateToLoad));
				
				if(new Date().before(calendar.getTime()))
					return;
	
				//import download json
				refreshIfDateChange(sdf.format(calendar.getTime()));
				// Runs after refreshIfDateChange has set selectDate, so the rebuilt menu's date
				// entry shows the new day.
				initMenuSpinnerAdapter();
				
				((TextView) rootView.findViewById(R.id.store_date_select)).setText(sdf.format(calendar2.getTime()));
				if (Locale.getDefault().getLanguage().toString().equals("zh"))
				{
					((TextView) rootView.findViewById(R.id.store_date_select2)).setText(LunarCalenderTranslate.getChineseTypeCalender(calendar.getTime()));
				}
				else {
					((TextView) rootView.findViewById(R.id.store_date_select2)).setText(AppUtlity.getCurrentDate());
				}
	

			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
	}
	/**
	 * Steps the shown day by the given number of days, reading the current day back from
	 * store_date_select. Adding to DAY_OF_YEAR rolls months and years: stepping -1 from the first
	 * of a month gives the last day of the previous month. The arrow buttons and the revertDate
	 * receiver call this.
	 */
	private void changeDate(int day) {

		String date = ((TextView) rootView.findViewById(R.id.store_date_select)).getText().toString();
		String date2 = ((TextView) rootView.findViewById(R.id.store_date_select2)).getText().toString();
		if(!date.equals("")){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

				calendar.setTime(sdf.parse(date));
				calendar.add(Calendar.DAY_OF_YEAR, day);
				// Stepping +1 from today lands after now and returns here, so the plus button has
				// no effect on today.
				if(new Date().before(calendar.getTime()))
					return;
	
				//import download json
				refreshIfDateChange(sdf.format(calendar.getTime()));
				initMenuSpinnerAdapter();
				// Its reply is only logged, so the shown text does not depend on it.
				getChineseCal(calendar);
				//keep the stored date in the same format it is parsed with
				((TextView) rootView.findViewById(R.id.store_date_select)).setText(sdf.format(calendar.getTime()));
				if (Locale.getDefault().getLanguage().toString().equals("zh"))
				{
					((TextView) rootView.findViewById(R.id.store_date_select2)).setText(LunarCalenderTranslate.getChineseTypeCalender(calendar.getTime()));
				}
				else
				{
					((TextView) rootView.findViewById(R.id.store_date_select2)).setText(AppUtlity.getCurrentDate());
				}	

				
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
	}

	
	/**
	 * Stores the selected date and reloads the store list when the store fragment is shown
	 * 
	 * @param date2 the date in yyyy-MM-dd format
	 */
	private void refreshIfDateChange(String date2){

		selectDate = date2;
		// Only a StoreFragment currently in the container reloads; with downloads or subscriptions
		// shown only selectDate changes and a pending search is kept.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.store_and_lib);
		
		if(fragment instanceof StoreFragment){
			((StoreFragment) fragment).setSearchData(searchResult);
			((StoreFragment) fragment).downloadStoreJson(selectDate);
			// Cleared after use so a search filters a single download only.
			searchResult = null;
		}
	}

    /**Favorites added while offline are sent to the server for a logged-in user,
     * then the offline removals are synced
     */
    private void sycnOfflineFav() {
        // Guest users skip the whole chain, including the reload of the local favorites table.
        final LoginUser user = new LoginUser(getActivity());

        if (user.getUserID().equals("GUEST")) {

        } else {
            final OfflineFavoriteDB offlineFavoriteDB = new OfflineFavoriteDB(getActivity());
            Cursor cursor = offlineFavoriteDB.getAllBook();

            // A null cursor skips the add request and goes on to removals with false, so this step
            // never causes the synced notice.
            if (cursor == null) {
                offlineFavoriteDB.close();
                sycnOfflineRemoveFavorite(false);
            } else {//Proceed sycn offline fav
                String bookIDs = "";
                String page = "";
                // Builds parallel comma lists: rows (id 5, page 2) and (id 9, page 7) give ",5,9"
                // and ",2,7", and replaceFirst drops the leading comma to "5,9" and "2,7". A
                // non-null cursor with no rows still sends the request, with empty lists.
                while (cursor.moveToNext()) {
                    bookIDs += "," + cursor.getString(cursor.getColumnIndex("id"));
                    page += "," + cursor.getString(cursor.getColumnIndex("page"));
                }
                cursor.close();
                bookIDs = bookIDs.replaceFirst(",", "");
                page = page.replaceFirst(",", "");
                JsonDownloader sycnOfflineFav = new JsonDownloader(getActivity());
                sycnOfflineFav.setResultCallback(new JsonDownloader.JsonCallback() {
                    @Override
                    public void onFinishDownload(JSONObject jsonObject) {
                        try {
                            // Only a Success state clears the offline table and continues to
                            // removals; any other state, or a missing one, ends the chain and
                            // keeps the rows.
                            if (jsonObject.getString("state").equalsIgnoreCase("Success")) {
                                //after successfully add fav delete everything in offline fav
                                offlineFavoriteDB.deleteAllBook();
                                offlineFavoriteDB.close();
                                
                                sycnOfflineRemoveFavorite(true);
                            } else {
                                offlineFavoriteDB.close();
                            }
                        } catch (JSONException e) {
                            offlineFavoriteDB.close();
                            e.printStackTrace();
                        }
                    }
                });

                //Add Favorite
                URLHelp urlHelp = new URLHelp(getActivity());
                // The resource pattern takes book ids, user id and pages in that order.
                String favURL = String.format((urlHelp.getAPIURL() + getString(R.string.url_add_favorite)), bookIDs, user.getUserID(), page);
                sycnOfflineFav.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, favURL);
            }
        }
    }

    /**
     * Sends offline removals the same way as additions. A null cursor goes straight to reloading
     * favorites with the given flag, while a successful request reloads with true whatever the
     * flag was.
     */
    private void sycnOfflineRemoveFavorite(final boolean  sycnSuccess) {
        final LoginUser user = new LoginUser(getActivity());

        if (user.getUserID().equals("GUEST")) {

        } else {
            final OfflineRemoveFavoriteDB offlineRemoveFavoriteDB = new OfflineRemoveFavoriteDB(getActivity());
            Cursor offlineRemoveCursor = offlineRemoveFavoriteDB.getAllBook();

            if (offlineRemoveCursor == null) {
                offlineRemoveFavoriteDB.close();
                sycnLatestFavoriteToLocal(sycnSuccess);
            } else {//Proceed sycn offline remove fav
                JsonDownloader sycnOfflineRemove = new JsonDownloader(getActivity());
                // optString with an empty default makes a missing state count as failure, which
                // closes the table and stops without deleting rows.
                sycnOfflineRemove.setResultCallback(new JsonDownloader.JsonCallback() {
                    @Override
                    public void onFinishDownload(JSONObject jsonObject) {

                        //after a successful removal request delete everything in offline remove fav
                        if (!jsonObject.optString("state", "").equalsIgnoreCase("Success")) {
                            offlineRemoveFavoriteDB.close();
                            return;
                        }
                        offlineRemoveFavoriteDB.deleteAllBook();
                        offlineRemoveFavoriteDB.close();


                        
                        sycnLatestFavoriteToLocal(true);
                    }
                });
                //Remove Favorite
                URLHelp urlHelp = new URLHelp(getActivity());
                String bookIDs = "";
                String page = "";
                while (offlineRemoveCursor.moveToNext()) {
                    bookIDs += "," + offlineRemoveCursor.getString(offlineRemoveCursor.getColumnIndex("id"));
                    page += "," + offlineRemoveCursor.getString(offlineRemoveCursor.getColumnIndex("page"));
                }
                offlineRemoveCursor.close();
                bookIDs = bookIDs.replaceFirst(",", "");
                page = page.replaceFirst(",", "");

                String removeURL = String.format((urlHelp.getAPIURL() + getString(R.string.url_del_favorite)), bookIDs, user.getUserID(), page);
                sycnOfflineRemove.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, removeURL);
            }
        }
    }
    

    /**Sycn the online favorite when any of the sycnOffline method is success, therefore local favorite holder got empty properties,
     * call the online favorite to sycn back to local
     * @param sycnSuccess
     */
    protected void sycnLatestFavoriteToLocal(final boolean  sycnSuccess) {
        // Downloads the user's server favorites and replaces the local FavoriteDB contents with
        // them; the synced notice shows only when sycnSuccess is true.
        final LoginUser user = new LoginUser(getActivity());

        JsonDownloader sycnOfflineFav = new JsonDownloader(getActivity(), true, false, 15);
        sycnOfflineFav.setResultCallback(new JsonDownloader.JsonCallback() {
            @Override
            public void onFinishDownload(JSONObject jsonObject) {
                try {
                    // A fail state leaves the local favorites table untouched.
                    if (jsonObject.optString("state", "").equals("fail"))
                    {
                        return;
                    }

                    // The reply can arrive after the fragment has left its activity; returning
                    // here keeps the alert and database code from running without one.
                    if (getActivity() == null || !isAdded()){
                    	return;
                    }
                    
                    if (sycnSuccess){
                        noticeUserAlreadySycnTheOfflineFavorite();
                    }
                    Log.v("sycn Favorite", "Sycn Online Favorite To Local ok");
                    // If result is missing this throws before deleteAllBook, so the local table is
                    // kept as it was.
                    JSONArray m_jArry = jsonObject.getJSONArray("result");

                    FavoriteDB favoriteDB = new FavoriteDB(getActivity());
                    // Cleared and then refilled from the server array, so the table ends as a copy
                    // of the server list tagged with this user id.
                    favoriteDB.deleteAllBook();
                    if (m_jArry.length() > 0) {
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            favoriteDB.updateBook(new FavoriteLots(jo_inside, user.getUserID()), true, user.getUserID());
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        URLHelp urlHelp = new URLHelp(getActivity());
        // This URL is built from getBaseURLStore, while the add and remove requests use getAPIURL.
        String sycnOnlineFavorite = String.format((urlHelp.getBaseURLStore() + getString(R.string.url_get_favorite)), user.getUserID());
        sycnOfflineFav.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, sycnOnlineFavorite);
    }

    /**
     * Casts the host to MainActivity, so this fragment must sit in a MainActivity whenever the
     * notice is shown.
     */
    private void noticeUserAlreadySycnTheOfflineFavorite(){
        //Act like activity
        ((MainActivity) getActivity()).createAlert("", getString(R.string.store_store_main_synced_collection), null).show();
    }

    
    /**
     * Tablet setup: hides the date controls and the category spinner, fills the action spinner
     * with the same nine entries as initMenuSpinnerAdapter, and wires the three tabs to one
     * listener.
     */
    private void createViewChangeFragment (){
    	sub = (RelativeLayout) rootView.findViewById(MY_SUB);
		lib = (RelativeLayout) rootView.findViewById(MY_DOWNLOADS);
		store = (RelativeLayout) rootView.findViewById(MY_STORE);
		
		((Button) rootView.findViewById(R.id.store_change_date_minus)).setVisibility(View.GONE);
		((Button) rootView.findViewById(R.id.store_change_date_plus)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.store_date_select)).setVisibility(View.GONE);
		((LinearLayout) rootView.findViewById(R.id.button_set_layout)).setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.store_date_select)).setEnabled(false);
		
		((Spinner) rootView.findViewById(R.id.spinner_category)).setVisibility(View.GONE);
		
		mSpinner =  (Spinner) rootView.findViewById(R.id.my_epaper_spinner);
		
		//Spinner Drop down elements
		String mSubjects[] = {
				getString(R.string.store_store_main_refresh),
				getString(R.string.store_menu_allpublication),
				getString(R.string.store_menu_mydownload),
	            selectDate,//selectdate2 is safety, use selectdate instead
				getString(R.string.store_store_main_search),
				getString(R.string.store_store_main_download_all),
				getString(R.string.store_store_main_delete),
				getString(R.string.store_store_main_collection),
				getString(R.string.store_store_main_sort_by),
            };
		int icons[] = {
				R.drawable.ph_refresh,
				R.drawable.all_publication_black,
	            R.drawable.my_download_black,
	            R.drawable.calendar_icon_black,
	            R.drawable.search_icon,
	            R.drawable.downloadall_icon,
	            R.drawable.delete_icon,
	            R.drawable.favorite_icon,
	            R.drawable.sort_icon,
	            
	            

		    }; 
		// Creating adapter for spinner
		ArrayAdapter<?> adapter = new CustomSpinnerAdapter(getActivity(), mSubjects, icons);
				
		adapter.setDropDownViewResource(R.layout.epaper_custom_spinner);
		mSpinner.setAdapter(adapter);
		// Selects position 0 without animation before the listener is set; reinitSpinnerIngore is
		// still true from initMenuSpinnerAdapter, so the first callback is swallowed.
		mSpinner.setSelection(0,false);
		mSpinner.setOnItemSelectedListener(extraSpinnerOnItemClick);
        
		
		// Before switching, a global turnOffAction broadcast goes out so receivers can close views
		// tied to the previous tab.
		View.OnClickListener layoutClickListener = new View.OnClickListener(){
			// Id of the last tab handled; it starts at 0, so the first click on any tab goes
			// through and repeat clicks on the same tab are ignored.
			int id = 0;
			@Override
			public void onClick(View v) {
				//Ignore clicks on the tab that is already selected
				if (id != v.getId()) {
					
					//Off turn any subView outside here if any for previous view
					getActivity().sendBroadcast(new Intent("turnOffAction"));
					
					id = v.getId();
					switch(v.getId()){

						case MY_STORE:
							// commitAllowingStateLoss does not throw if the activity's state was
							// already saved; the other two tabs use commit, which does.
							getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(0)).commitAllowingStateLoss();
							// Store and downloads restore the nine-entry menu, replacing the
							// subscription menu.
							initMenuSpinnerAdapter();
							
							store.setSelected(true);
							sub.setSelected(false);
							lib.setSelected(false);
							break;
						case MY_DOWNLOADS:
							getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(1)).commit();
							initMenuSpinnerAdapter();
							lib.setSelected(true);
							sub.setSelected(false);
							store.setSelected(false);
							break;
						case MY_SUB:
							getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(2)).commit();
		  					// The subscription tab gets a four-entry menu; the handler matches its
		  					// labels by text, so the order may differ from the full menu.
		  					String mSubjects[] = {
		  							getString(R.string.store_store_main_refresh),
		  			    		    getString(R.string.store_store_main_download_all),
		  			    		    getString(R.string.store_store_main_search),
		  			    		    getString(R.string.store_store_main_delete),
		  			              };
		  				      int icons[] = {
		  				    		  R.drawable.refresh_icon,
		  				    		R.drawable.downloadall_icon,
			  				          R.drawable.search_icon,
			  				          R.drawable.delete_icon,
		  				              };
		  				      // Creating custom adapter for spinner
		  				      ArrayAdapter<?> adapter = new CustomSpinnerAdapter(getActivity(), mSubjects, icons);
		  				      adapter.setDropDownViewResource(R.layout.epaper_custom_spinner);
		  				      mSpinner.setSelection(0,false);
		  				      // Set before setAdapter so the selection callback caused by the new
		  				      // adapter is swallowed.
		  				      reinitSpinnerIngore = true;
		  				      mSpinner.setAdapter(adapter);
		  				      mSpinner.setOnItemSelectedListener(extraSpinnerOnItemClick);
							
							sub.setSelected(true);
							store.setSelected(false);
							lib.setSelected(false);
							break;
					}
				}
			}
			
		};
		
		// The initial initCurrentTabIndex below clicks the store tab while id is still 0, so item
		// 0 is loaded and marked selected.
		sub.setOnClickListener(layoutClickListener);
		store.setOnClickListener(layoutClickListener);
		lib.setOnClickListener(layoutClickListener);
		
		//Initial default tab index
		initCurrentTabIndex();

    }

    /**
     * Receivers are registered only while resumed; each unregister here pairs with a register in
     * onResume, because unregistering a receiver that is not registered throws.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reInitCurrentTabIndex);
        getActivity().unregisterReceiver(revertDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(reInitCurrentTabIndex, new IntentFilter(STORE_FRAGMENT_REINIT_INDEX));
        getActivity().registerReceiver(revertDate, new IntentFilter(STORE_FRAGMENT_REVERT_DATE));
    }

    /**
     * Lets other code send STORE_FRAGMENT_REINIT_INDEX to return to the store tab or category.
     */
    private BroadcastReceiver reInitCurrentTabIndex = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initCurrentTabIndex();
        }
    };

    //This thing revert date back by days, when Store fragments submit success, but no items have been populated
    private BroadcastReceiver revertDate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Allows at most three one-day steps per view, because the counter is reset only in
            // onCreateView; builds with is_stagging true never step. Example: three empty days in
            // a row move the date from today to three days back, and a fourth broadcast is
            // ignored.
            if (revertDateIfStoreIsEmpty < 3 && !(getResources().getBoolean(R.bool.is_stagging))) {
                changeDate(-1);
            	revertDateIfStoreIsEmpty ++;
            }
        }
    };


	/**
	 * Type 0 resets the category spinner to position 0 only when it is elsewhere, whose listener
	 * then loads item 0. Other types click the store tab, which the tab listener ignores when it
	 * was the last tab clicked.
	 */
	protected void initCurrentTabIndex() {
		switch (BaseActivity.getDeviceLayoutType(getActivity())) {
			case 0:
				if (((Spinner) rootView.findViewById(R.id.spinner_category)).getSelectedItemPosition() != 0) {
					((Spinner) rootView.findViewById(R.id.spinner_category)).setSelection(0, false);
				}
				break;
			default:
				store.performClick();
				break;
		}
	}

	
	
	/**
	 * Must run before any spinner or tab listener uses storeAndLib; it also puts item 0 into the
	 * container right away.
	 */
	private void createFragmentAdapter() {
		storeAndLib = new StoreFragmentPagerAdapter(getFragmentManager());
		
		getFragmentManager().beginTransaction().replace(R.id.store_and_lib, storeAndLib.getItem(0)).commit();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v("StoreLibFramgnet", "Call from Store Lib Fragment" + String.valueOf(requestCode) + " " + String.valueOf(200));
		// A search result with data is kept in searchResult, and its date extra goes to
		// changeDate, whose refresh passes the search to a shown StoreFragment; any other result
		// just refreshes the current selectDate.
		if(requestCode == STORE_SPINNER_ACTION_SEARCH_CODE && resultCode == Activity.RESULT_OK){
			if(data != null){
				searchResult = data;
				// Unless the category spinner is on position 2, the view returns to the store tab
				// or category before the date changes.
				if(((Spinner) rootView.findViewById(R.id.spinner_category)).getSelectedItemPosition() != 2) 
					initCurrentTabIndex();
				changeDate(data.getStringExtra("date")); //triggers refreshIfDateChange inside
			}
		}else{
			Log.v("StoreLibFramgnet", "refreshIfDateChange force update true");
			refreshIfDateChange(selectDate);
			
		}
		// hand the result on to the fragment currently shown
		switch (BaseActivity.getDeviceLayoutType(getActivity())) {
			// The result is also forwarded: for type 0 to the container's fragment if it is a
			// StoreFragment, otherwise to adapter item 0 only while the store tab is selected.
			case 0:
				Fragment f = getFragmentManager().findFragmentById(R.id.store_and_lib);
					if(f instanceof StoreFragment)
						f.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				if(store.isSelected())
					storeAndLib.getItem(0).onActivityResult(requestCode, resultCode, data);
				break;
		}
		
	}
	

	/**
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert
	 * into pixels
	 * @return A int value to represent px equivalent to dp depending on device density
	 */
	public int dpToPixel(int dp) {
	    // Scales by the screen's vertical dpi over the 160 baseline and rounds; 48dp at a ydpi of
	    // 240 gives 72px.
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));       
	    return px;
	}
	
}
