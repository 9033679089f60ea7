/*
 * Builds a story-settings panel with two lists of labelled toggle rows and two time buttons that
 * open time-picker dialogs for a morning and an evening auto-download time. onCreateView inflates
 * six nationwide rows and eleven local-news rows, with every toggle starting unchecked. Each
 * dialog finds this fragment through its target fragment and passes the picked time to
 * setSelectedTime1 (morning) or setSelectedTime (evening). Those setters format a 12-hour string
 * and write it to the button and a label. Both setters look views up in rootView, so onCreateView
 * must have run before either is called.
 */
package com.cyvalor.mdn.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;

import java.util.Calendar;

public class SettingFragment_right_mysinchew extends Fragment{

	/**
	 * Their labels start as set by the layout and are replaced by the formatted time once a time
	 * is picked.
	 */
	Button morningTimeButton,eveningTimeButton;
	TextView dataStatus;
	/**
	 * Both setters overwrite hour with the 12-hour display value, so it holds whichever time was
	 * formatted last.
	 */
	public int hour;
	public int minute;
	public TextView morningtext,eveningtext;
	/**
	 * hour1 and minute1 hold the last evening pick in 24-hour form, and DisplayTimeFragment reads
	 * them to start its picker there.
	 */
	public int hour1;
	public int minute1;
	/**
	 * Stays false until the first evening pick, so the evening picker opens at the current time
	 * before then.
	 */
	private boolean eveningTimeChosen;
	TextView unusedTextView ;
	ImageView backButton;
	/**
	 * Kept after onCreateView so the time setters can find their text views later.
	 */
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settingfragment_right_mysinchew, container, false);
		String[] nationWide = new String[]{getString(R.string.setting_nationwide_1),
				getString(R.string.setting_nationwide_2),
				getString(R.string.setting_nationwide_3),
				getString(R.string.setting_nationwide_4),
				getString(R.string.setting_nationwide_5),
				getString(R.string.setting_nationwide_6)};
		int size2 = nationWide.length;
		// Every toggle is seeded from this array, so all six rows start unchecked; nothing in the
		// shown code reads the toggles back.
		boolean[] togglenationWide = new boolean[6];
		togglenationWide[0]=false;
		togglenationWide[1]=false;
		togglenationWide[2]=false;
		togglenationWide[3]=false;
		togglenationWide[4]=false;
		togglenationWide[5]=false;
		LinearLayout parentLayout2 = (LinearLayout)rootView.findViewById(R.id.nationwide_storysetting);
		for(int j=0;j<size2;j++){
			// Inflating with attachToRoot false gives the row the parent's layout params without
			// adding it, and addView below adds it once.
			View vw = inflater.inflate(R.layout.setting_fragment_right_nationwide, parentLayout2, false);
			TextView tv2 = (TextView)vw.findViewById(R.id.nationwide_text_storysetting);
			tv2.setText(nationWide[j]);
			ToggleButton tb2 = (ToggleButton)vw.findViewById(R.id.ToggleButton_nationwide_storysetting);
			tb2.setChecked(togglenationWide[j]);
			View line2 = vw.findViewById(R.id.view_nationwide_storysetting);
			// The last row (index 5) hides its divider, so lines appear only between rows; this
			// index must change if the array length changes.
			if (j==5) {
				line2.setVisibility(View.GONE);
			}else {
				line2.setVisibility(View.VISIBLE);
			}
			parentLayout2.addView(vw);
		}
		
		
		String[] localNews = new String[]{getString(R.string.setting_local_news_1),
				getString(R.string.setting_local_news_2),
				getString(R.string.setting_local_news_3),
				getString(R.string.setting_local_news_4),
				getString(R.string.setting_local_news_5),
				getString(R.string.setting_local_news_6),
				getString(R.string.setting_local_news_7),
				getString(R.string.setting_local_news_8),
				getString(R.string.setting_local_news_9),
				getString(R.string.setting_local_news_10),
				getString(R.string.setting_local_news_11)};
		int size3 = localNews.length;
		boolean[] togglelocalNews = new boolean[11];
		togglelocalNews[0]=false;
		togglelocalNews[1]=false;
		togglelocalNews[2]=false;
		togglelocalNews[3]=false;
		togglelocalNews[4]=false;
		togglelocalNews[5]=false;
		togglelocalNews[6]=false;
		togglelocalNews[7]=false;
		togglelocalNews[8]=false;
		togglelocalNews[9]=false;
		togglelocalNews[10]=false;
		LinearLayout parentLayout3 = (LinearLayout)rootView.findViewById(R.id.localnews_storysetting);
		for(int k=0;k<size3;k++){
			View vww = inflater.inflate(R.layout.setting_fragment_right_localnews, parentLayout3, false);
			TextView tv3 = (TextView)vww.findViewById(R.id.localnews_text_storysetting);
			tv3.setText(localNews[k]);
			ToggleButton tb3 = (ToggleButton)vww.findViewById(R.id.ToggleButton_localnews_storysetting);
			tb3.setChecked(togglelocalNews[k]);
			View line3 = vww.findViewById(R.id.vewlocalnews_storysetting);
		    // Same last-row rule as the nationwide list, with 10 as the index of the eleventh row.
		    if (k==10) {
		    	line3.setVisibility(View.GONE);
			}else {
				line3.setVisibility(View.VISIBLE);
			}
		    parentLayout3.addView(vww);
		}

		//---------------to set the morning time------------------
		morningTimeButton = (Button)rootView.findViewById(R.id.spinner_updatetime_morning_storysetting);
		morningTimeButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
				public void onClick(View v) {
				// The morning dialog always opens at the current clock time and reports back to
				// setSelectedTime1.
				DialogFragment dialogFragment = new DisplayTimeFragment1();
				// The target fragment is how the static dialog class reaches this instance in
				// onTimeSet; the request code 0 is not read in the shown code.
				dialogFragment.setTargetFragment(SettingFragment_right_mysinchew.this, 0);
				dialogFragment.show(getFragmentManager(), "DatePicker1");

			}
		});
		//---------------to set the evening time------------------
		eveningTimeButton = (Button)rootView.findViewById(R.id.spinner_updatetime_Evening_storysetting);
		eveningTimeButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
				public void onClick(View v) {
				// The evening dialog reports back to setSelectedTime, which also records the pick
				// so the next dialog opens at it.
				DialogFragment dialogFragment = new DisplayTimeFragment();
				dialogFragment.setTargetFragment(SettingFragment_right_mysinchew.this, 0);
				dialogFragment.show(getFragmentManager(), "DatePicker");

			}
		});
		backButton = (ImageView)rootView.findViewById(R.id.finish);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Layout type 0 leaves the back button visible and any other type hides it, just
				// before SettingFragment_left replaces this fragment in myFrame1.
				switch (BaseActivity.getDeviceLayoutType(getActivity())) {
				case 0:
					backButton.setVisibility(View.VISIBLE);
					break;

				default:
					backButton.setVisibility(View.GONE);
					break;
				}
				SettingFragment_left other = new SettingFragment_left();
	            FragmentManager fragmentManager = getFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	            fragmentTransaction.replace(R.id.myFrame1, other);
	            fragmentTransaction.commit();
				
			}
		});
		return rootView;
	}

	/**
	 * As a static class the framework can construct this dialog by itself. It reaches the
	 * enclosing fragment through its target fragment so it can call setSelectedTime.
	 */
	@SuppressLint("ValidFragment")
	public static class DisplayTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker starts from the stored hour1/minute1 once an evening time is chosen,
			// and from the current time before that
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// getTargetFragment gives null when no target was set, and then the picker keeps the
			// current time.
			SettingFragment_right_mysinchew owner = (SettingFragment_right_mysinchew) getTargetFragment();
			if (owner != null && owner.eveningTimeChosen) {
				hour = owner.hour1;
				minute = owner.minute1;
			}

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), this, hour, minute,false);
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Without a target fragment the dialog closes and nothing on screen changes.
			SettingFragment_right_mysinchew owner = (SettingFragment_right_mysinchew) getTargetFragment();
			if (owner != null) {
				owner.setSelectedTime(hourOfDay, minute);
			}
		}
	}
	@SuppressLint("ValidFragment")
	public static class DisplayTimeFragment1 extends DialogFragment implements TimePickerDialog.OnTimeSetListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar calendar = Calendar.getInstance();
			// These locals only reuse the field names; the morning picker never starts at an
			// earlier morning choice.
			int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
			int minute1 = calendar.get(Calendar.MINUTE);
			return new TimePickerDialog(getActivity(), this, hour1, minute1,false);
		}
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SettingFragment_right_mysinchew owner = (SettingFragment_right_mysinchew) getTargetFragment();
			if (owner != null) {
				owner.setSelectedTime1(hourOfDay, minute);
			}
		}
	}

	/**
	 * Formats a 24-hour time as 12-hour text and shows it on the morning button and after the
	 * morning auto-download label, for example 0:05 as "12:05 AM", 12:30 as "12:30 PM" and 18:07
	 * as "6:07 PM".
	 */
	public void setSelectedTime1(int hourOfDay,int minute){
		morningtext = (TextView)rootView.findViewById(R.id.timespinner_morning_storysetting);
		String aTime = null;
		String timeSet = "";
	        hour = hourOfDay;

			// Branch order matters: 13–23 drop 12 and take PM, 0 becomes 12 AM, 12 stays 12 PM,
			// and 1–11 stay AM.
			if (hour > 12) {
				hour -= 12;
				timeSet = "PM";
			} else if (hour == 0) {
				hour += 12;
				timeSet = "AM";
			} else if (hour == 12){
				timeSet = "PM";
			}else{
				timeSet = "AM";
			}

			String min = "";
			// Pads single-digit minutes, so 7 becomes "07".
			if (minute < 10)
				min = "0" + minute ;
			else
				min = String.valueOf(minute);

			// Append in a StringBuilder
			aTime = new StringBuilder().append(hour).append(':')
					.append(min ).append(" ").append(timeSet).toString();
			morningTimeButton.setText(aTime);
			
			morningtext.setText(getString(R.string.setting_morning_auto_download)+aTime);
	}
	/**
	 * Stores the raw 24-hour pick and sets eveningTimeChosen before formatting, so 21:45 is kept
	 * as 21 and 45 and shown as "9:45 PM".
	 */
	public void setSelectedTime(int hourOfDay, int minute){
		hour1 = hourOfDay;
		minute1 = minute;
		eveningTimeChosen = true;
		String aTime = null;
		String timeSet = "";
	        hour = hourOfDay;
			
			if (hour > 12) {
				hour -= 12;
				timeSet = "PM";
			} else if (hour == 0) {
				hour += 12;
				timeSet = "AM";
			} else if (hour == 12){
				timeSet = "PM";
			}else{
				timeSet = "AM";
			}

			String min = "";
			if (minute < 10)
				min = "0" + minute ;
			else
				min = String.valueOf(minute);

			// Append in a StringBuilder
			aTime = new StringBuilder().append(hour).append(':')
					.append(min ).append(" ").append(timeSet).toString();
			eveningtext = (TextView)rootView.findViewById(R.id.timespinner_evening_storysetting);
			eveningTimeButton.setText(aTime);
			eveningtext.setText(getString(R.string.setting_evening_auto_download)+aTime);
			
	}

}
