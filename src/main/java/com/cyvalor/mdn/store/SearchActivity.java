/*
 * Runs a keyword search over dated newspaper pages and pages through the results in a grid. On
 * start it fills a seven-day date range and wires up the search box, a bottom pull-to-refresh and
 * a section spinner whose entries are downloaded. Submitting a query or pulling up from the bottom
 * calls serachResult, which builds a URL from the encoded keyword, the two dates, the user and a
 * result window, then passes the JSON reply to createSearchAdapter. That method either starts a
 * new result set or appends to the shared container, using currentQueryText as the key. Tapping a
 * result opens a page viewer, and an OK result from that viewer is passed back to this activity's
 * caller.
 */
package com.cyvalor.mdn.store;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.setting.SettingWebViewActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * use this class to show all search result
 * 
 */
public class SearchActivity extends GridViewListActivity
{

	private SearchView searchView;
	/**
	 * Holds every result loaded for currentQueryText; it is replaced or set to null when a new
	 * query starts, and appended to when the same query loads another page.
	 */
	private SearchObjectContainer searchObjectContainer;

	private SwipyRefreshLayout swipeRefreshLayout;
	/**
	 * Raw, unencoded query text that the grid currently shows; empty until the first reply, and
	 * compared with the search box to choose between appending and starting over.
	 */
	private String currentQueryText = "";
	/**
	 * Filled from the searchlist.php reply and backs the section spinner.
	 */
	private ArrayList<Result> sectionList;
	/**
	 * Section id sent with each search; stays empty until a spinner item is chosen.
	 */
	private String searchSectionID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initLayoutView(this);

		// Dates are filled before any search can run, because serachResult reads them from these
		// text views.
		initDateTextView();
		initActionBarClickEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		initSearchView();
		initSwipeRefresh();
		initSectionSelecter();

	}

	private void initSectionSelecter()
	{
		// Downloads the section list asynchronously; the spinner is only made visible once a reply
		// with a result array arrives.
		String searchURL = getSinChewURL().getAPIURL() + "searchlist.php";
		JsonDownloader jsonDownloader = new JsonDownloader(SearchActivity.this);
		jsonDownloader.setResultCallback(new JsonDownloader.JsonCallback() {

			@Override
			public void onFinishDownload(JSONObject jsonObject)
			{
				sectionList = new ArrayList<SearchActivity.Result>();
				try
				{
					// A missing result array throws and is only logged; entries parsed before a
					// bad entry stay in sectionList.
					JSONArray array = jsonObject.getJSONArray("result");
					for (int i = 0; i < array.length(); i++)
					{
						sectionList.add(new Result(array.getJSONObject(i)));
						createSectionSpinner();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
		jsonDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, searchURL);
	}

	/**
	 * Shows the spinner over sectionList and records the chosen entry's id, not its name, in
	 * searchSectionID, because the adapter's getItem returns the id.
	 */
	protected void createSectionSpinner()
	{
		((Spinner) findViewById(R.id.search_section)).setVisibility(View.VISIBLE);
		((Spinner) findViewById(R.id.search_section)).setAdapter(new SectionSpinnerAdapter(
				SearchActivity.this, sectionList));
		((Spinner) findViewById(R.id.search_section)).setSelection(0);
		((Spinner) findViewById(R.id.search_section)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				searchSectionID = (((SectionSpinnerAdapter) ((Spinner) findViewById(R.id.search_section))
						.getAdapter()).getItem(position));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});

	}

	/**
	 * Pulling up from the bottom edge loads the next page of the query in the box; with an empty
	 * box it only stops the refresh indicator.
	 */
	private void initSwipeRefresh()
	{
		swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.SwipeRefreshLayout);
		swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction)
			{
				try
				{
					if (!searchView.getQuery().toString().equals(""))
					{
						// The box text is encoded here so serachResult can compare it with the
						// encoded currentQueryText and continue from the number of rows already
						// loaded.
						serachResult(URLEncoder.encode(searchView.getQuery().toString(), "utf-8"));
					}
					else
						swipeRefreshLayout.setRefreshing(false);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Submitting runs a fresh search, and the search box is opened both at start and whenever the
	 * layout around it is tapped.
	 */
	private void initSearchView()
	{
		searchView = (SearchView) findViewById(R.id.search_newspaper);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Returning false leaves the SearchView's own handling of typing in place;
				// searches run only on submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				try
				{

					if (!query.equals(""))
					{
						serachResult(URLEncoder.encode(query, "utf-8"));
						searchView.clearFocus();
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				// Returning false also lets the SearchView carry out its default submit handling.
				return false;
			}
		});
		findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				searchView.setIconified(false);

			}
		});
		searchView.setIconified(false);

	}

	/**
	 * Sets the range from seven days before today up to today, both as dd-MM-yyyy; 1000*60*60*24*7
	 * is 604,800,000 ms, which fits in an int. Both fields share one listener that tells them
	 * apart by view id.
	 */
	private void initDateTextView()
	{
		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
		((TextView) findViewById(R.id.search_to_date)).setText(curFormater.format(new Date()
				.getTime()));
		((TextView) findViewById(R.id.search_from_date)).setText(curFormater
				.format(new Date(new Date().getTime() - (1000 * 60 * 60 * 24 * 7))
						.getTime()));

		View.OnClickListener dateOnClickListener =  new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String from = ((TextView) findViewById(R.id.search_from_date)).getText().toString();
				String to = ((TextView) findViewById(R.id.search_to_date)).getText().toString();
				showDatePickerDialog(from, to, v.getId()== R.id.search_from_date);
			}
		};
		((TextView) findViewById(R.id.search_to_date)).setOnClickListener(dateOnClickListener);
		((TextView) findViewById(R.id.search_from_date)).setOnClickListener(dateOnClickListener);
	}

	/**
	 * Converts the shown day-month-year text into the year-month-day form sent in the query, and
	 * returns null if the text does not parse.
	 */
	private String getFromDate()
	{
		SimpleDateFormat curFormater,sdf;
		String dateStringToSend = null;
		
		try
		{
			curFormater = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
			sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
			Date currentDate = curFormater.parse(((TextView)findViewById(R.id.search_from_date)).getText().toString());
			dateStringToSend =  sdf.format(currentDate.getTime());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return dateStringToSend;
	}
	/**
	 * Performs the same conversion as getFromDate, for the to-date field, and also returns null on
	 * a parse failure.
	 */
	private String getToDate()
	{
		SimpleDateFormat curFormater,sdf;
		String dateStringToSend = null;
		
		try
		{
			curFormater = new SimpleDateFormat("dd-MM-yyyy",Locale.ROOT);
			sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
			Date currentDate = curFormater.parse(((TextView)findViewById(R.id.search_to_date)).getText().toString());
			dateStringToSend =  sdf.format(currentDate.getTime());
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return dateStringToSend;
	}

	/**
	 * Parses both current field texts so the dialog opens on the clicked field's date and can
	 * bound the range; if either text fails to parse, no dialog is shown and the error is only
	 * logged.
	 */
	private void showDatePickerDialog(String from, String to,boolean isFromDateClick) 
	{
		
		SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
		Date fromDate;
		Date toDate;
		try
		{
			fromDate = curFormater.parse(from);
			toDate = curFormater.parse(to);

			Calendar calendar = Calendar.getInstance();
			if(isFromDateClick)
			{
				calendar.setTime(fromDate);
			}
			else
			{
				calendar.setTime(toDate);
			}
			
			DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			    @Override
			    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
			    {
			        Calendar calendar = Calendar.getInstance();
			        // DatePicker months are zero-based, as Calendar's are, so they pass straight
			        // through; the time of day comes from the current clock and is dropped by the
			        // day-only format.
			        calendar.set(year, monthOfYear, dayOfMonth);
			        String time = curFormater.format(calendar.getTime().getTime());
			        // isFromDateClick picks which field to write, so one listener serves both
			        // pickers.
			        if(isFromDateClick)
		        	{
			        	((TextView)findViewById(R.id.search_from_date)).setText(time);
		        	}
			        else
		        	{
			        	((TextView)findViewById(R.id.search_to_date)).setText(time);	
		        	}
			    }
			};
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
	                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			// keep the "from" date not after the "to" date, and the "to" date not in the future
			if(isFromDateClick)
	        {
		        datePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
	        }
	        else
	        {
		        datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
		        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
	        }
			datePickerDialog.show();
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Expects a keyword that is already URL-encoded. A reply without a result array stops the
	 * refresh indicator and shows the no-data message.
	 */
	private void serachResult(String keyword) throws UnsupportedEncodingException
	{
		JsonDownloader onlineSerachDownloader = new JsonDownloader(SearchActivity.this);
		onlineSerachDownloader.setResultCallback(new JsonDownloader.JsonCallback() {

			@Override
			public void onFinishDownload(JSONObject jsonObject)
			{
				try
				{
					
					createSearchAdapter(jsonObject.getJSONArray("result"));
					swipeRefreshLayout.setRefreshing(false);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					Toast.makeText(SearchActivity.this, getString(R.string.store_search_no_data),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Default start for a new keyword; only the same keyword, or a grid filled before any
		// query was recorded, continues from the loaded count.
		int searchStart = 1;

		// continue from the already loaded results when paging the same query
		if (getMainGridView().getAdapter() != null)
		{
			if (keyword.equals(URLEncoder.encode(currentQueryText, "utf-8"))
					|| currentQueryText.equals(""))
			{
				// The loaded row count becomes the next start, so a grid with 10 rows asks again
				// starting from 10.
				searchStart = getMainGridView().getAdapter().getCount();
			}
		}
		String userID = BaseActivity.currentUser.getUserID();
		// A GUEST user is sent as an empty user id.
		if (userID.equals("GUEST"))
		{
			userID = "";
		}
		
		// The end bound is the next multiple of ten above start: start 1 gives 10, start 10 gives
		// 20, start 23 gives 30. The dates are read from the text fields at call time.
		String queryURL = getSinChewURL().getAPIURL()+String.format(getString(R.string.url_search_php), keyword,getFromDate(),getToDate(), userID,
				String.valueOf(searchStart),
				String.valueOf(((10 - (searchStart % 10)) + searchStart)),searchSectionID);
		onlineSerachDownloader.executeOnExecutor(JsonDownloader.THREAD_POOL_EXECUTOR, queryURL);
	}

	/**
	 * Merges a result array into the grid. currentLength is the row count before merging; if the
	 * count is unchanged afterwards, no new rows arrived and the no-data message is shown.
	 */
	private void createSearchAdapter(JSONArray jsonObject) throws JSONException
	{
		int currentLength;

		currentLength = ((SearchResultAdapter) getMainGridView().getAdapter()) == null ? 0
				: ((SearchResultAdapter) getMainGridView().getAdapter()).getCount();
		findViewById(R.id.search_noresult).setVisibility(View.GONE);
		// An empty reply for a new query replaces the grid with an empty adapter and shows the
		// no-result view; for the same query it only shows the no-data message and keeps the
		// loaded rows.
		if (jsonObject.length() == 0)
		{
			if (!searchView.getQuery().toString().equals(currentQueryText))
			{
				Toast.makeText(SearchActivity.this, getString(R.string.store_search_no_data),
						Toast.LENGTH_SHORT).show();
				currentQueryText = searchView.getQuery().toString();
				searchObjectContainer = null;
				getMainGridView().setAdapter(
						new SearchResultAdapter(SearchActivity.this, 0, new SearchObjectContainer(
								jsonObject), currentQueryText));

				findViewById(R.id.search_noresult).setVisibility(View.VISIBLE);
			}
			else
			{
				Toast.makeText(SearchActivity.this, getString(R.string.store_search_no_data),
						Toast.LENGTH_SHORT).show();
			}

		}
		else
		{
			// Matching query text with an existing container means another page, so rows are
			// appended and the adapter is refreshed in place; otherwise a fresh container and
			// adapter replace the old ones.
			if (searchObjectContainer != null
					&& searchView.getQuery().toString().equals(currentQueryText))
			{
				searchObjectContainer.addNewResult(jsonObject);
				((SearchResultAdapter)getMainGridView().getAdapter()).setResultContainer(searchObjectContainer);
				((SearchResultAdapter) getMainGridView().getAdapter()).notifyDataSetChanged();
			}
			else
			{
				currentQueryText = searchView.getQuery().toString();
				searchObjectContainer = new SearchObjectContainer(jsonObject);
				// Reset so the count check below treats a new non-empty set as growth and shows no
				// message.
				currentLength = 0;

				getMainGridView().setAdapter(
						new SearchResultAdapter(SearchActivity.this, 0, searchObjectContainer,
								currentQueryText));

			}
			if (currentLength == ((SearchResultAdapter) getMainGridView().getAdapter()).getCount())
			{
				Toast.makeText(SearchActivity.this, getString(R.string.store_search_no_data),
						Toast.LENGTH_SHORT).show();
			}
			// The listener reads the row through the adapter at tap time, so it stays correct
			// after later pages are appended.
			getMainGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					Intent intent = new Intent(SearchActivity.this, SettingWebViewActivity.class);
					String url = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getMag_image();
					String magID = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getMag_id();
					String date = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getMag_date();
					String section = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getMag_name();
					String page = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getPage();
					// The title joins the section name, date and page through the
					// store_search_page format.
					String title = String.format(getString(R.string.store_search_page), section,date,page);
					boolean isSub = ((SearchResultAdapter) getMainGridView().getAdapter())
							.getItem(position).getSubscription();
					intent.putExtra("webview", url);
					intent.putExtra("title", title);
					intent.putExtra("date",date);
					intent.putExtra("sub",isSub);
					intent.putExtra("mag_id",magID);
					

					// Request code 1400 is matched in onActivityResult.
					startActivityForResult(intent, 1400);

				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the page viewer is passed unchanged to this activity's caller and the
		// search screen closes; any other result keeps it open.
		if(requestCode == 1400)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * One section entry from the section list; a missing id or name is only logged and leaves that
	 * field null.
	 */
	class Result
	{
		public Result(JSONObject jsonObject)
		{
			try
			{
				id = jsonObject.getString("id");
				name = jsonObject.getString("name");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		public String getName()
		{
			return name;
		}
	
		public String getId()
		{
			return id;
		}
	
		String id;
		String name;
	}
	
	/**
	 * Built without a backing array, so getCount and getItem read objectList directly. getItem
	 * returns the section id while each row shows the name, and every call inflates a new row
	 * instead of reusing convertView.
	 */
	class SectionSpinnerAdapter extends ArrayAdapter<String>
	{
		ArrayList<Result> objectList;

		public SectionSpinnerAdapter(Context context, ArrayList<Result> objectList)
		{
			super(context, R.layout.empty_text_dialog, R.id.spinnerTextView);
			this.objectList = objectList;
		}

		@Override
		public int getCount()
		{
			return objectList.size();
		}
		
		@Override
		public String getItem(int position)
		{
			return objectList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rootView = View.inflate(getContext(), R.layout.empty_text_dialog, null);
			((TextView) rootView.findViewById(R.id.spinnerTextView)).setText(objectList
					.get(position).getName());
			return rootView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View rootView = View.inflate(getContext(), R.layout.empty_text_dialog, null);
			((TextView) rootView.findViewById(R.id.spinnerTextView)).setText(objectList
					.get(position).getName());
			return rootView;
		}

	}
}
