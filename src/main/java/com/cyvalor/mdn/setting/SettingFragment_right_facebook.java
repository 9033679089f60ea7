/*
 * Builds a story settings screen from three fixed groups of string resources (evening news,
 * nationwide, local news), inflating one row per item with a label, a toggle that starts unchecked
 * and a divider hidden on the last row. Two buttons open time pickers; a chosen time is formatted
 * as 12-hour text with AM or PM and written to the matching button and summary label. The evening
 * picker is a static DialogFragment that reaches back through its target fragment, while the
 * morning picker is an inner class that calls the enclosing fragment directly. Toggle states and
 * chosen times are kept only in the views.
 */
package com.cyvalor.mdn.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.cyvalor.mdn.R;

import java.util.Calendar;

public class SettingFragment_right_facebook extends Fragment {
    Button morningTimeButton;
    /**
     * Overwritten by both setSelectedTime methods with the 12-hour value, for example 12 for
     * midnight.
     */
    public int hour;
    public int minute;
    public int hour1;
    public int minute1;
    public TextView morningtext;
    public TextView eveningtext;
    TextView tvskb;
    Button eveningTimeButton;
    View v;
    TextView dss;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.settingfragment_right_facebook, container, false);

        // Seven labels; the last-row check at j == 6 depends on this count, so adding or removing
        // an entry means changing that index too.
        final String[] eveningNews = {getString(R.string.setting_evening_news_1), getString(R.string.setting_evening_news_2),
                getString(R.string.setting_evening_news_3), getString(R.string.setting_evening_news_4),
                getString(R.string.setting_evening_news_5), getString(R.string.setting_evening_news_6), getString(R.string.setting_evening_news_7)};
        final int size = eveningNews.length;
        // The assignments below index slots 0 to 6, so fewer than seven labels makes them throw
        // ArrayIndexOutOfBoundsException.
        final boolean[] toggleeveningNews = new boolean[size];
        toggleeveningNews[0] = false;
        toggleeveningNews[1] = false;
        toggleeveningNews[2] = false;
        toggleeveningNews[3] = false;
        toggleeveningNews[4] = false;
        toggleeveningNews[5] = false;
        toggleeveningNews[6] = false;

        LinearLayout parentLayout1 = (LinearLayout) v.findViewById(R.id.malaysianwide_storysetting);
        for (int j = 0; j < size; j++) {
            // The parent supplies layout params, but attachToRoot is false, so the row is attached
            // only by the addView call below.
            View view = inflater.inflate(R.layout.setting_fragment_right_eveningnews, parentLayout1, false);
            final TextView tv = (TextView) view.findViewById(R.id.eveningnews_text);
            tv.setText(eveningNews[j]);
            final ToggleButton tb = (ToggleButton) view.findViewById(R.id.ToggleButton_eveningnews_storysetting);
            tb.setChecked(toggleeveningNews[j]);
            final View line = (View) view.findViewById(R.id.view_eveningnews_storysetting);
            // The literal 6 equals size - 1 for the current seven labels, so only the last row
            // loses its divider.
            if (j == 6) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            parentLayout1.addView(view);
        }
        // Six labels, matched by the six toggle assignments and the last-row check at i == 5.
        final String[] nationWide = {getString(R.string.setting_nationwide_1), getString(R.string.setting_nationwide_2),
                getString(R.string.setting_nationwide_3), getString(R.string.setting_nationwide_4),
                getString(R.string.setting_nationwide_5), getString(R.string.setting_nationwide_6)};
        final int size1 = nationWide.length;
        final boolean[] togglenationWide = new boolean[size1];
        togglenationWide[0] = false;
        togglenationWide[1] = false;
        togglenationWide[2] = false;
        togglenationWide[3] = false;
        togglenationWide[4] = false;
        togglenationWide[5] = false;

        LinearLayout parentLayout2 = (LinearLayout) v.findViewById(R.id.nationwide_storysetting);
        for (int i = 0; i < size1; i++) {
            View view1 = inflater.inflate(R.layout.setting_fragment_right_nationwide, parentLayout2, false);
            final TextView tv = (TextView) view1.findViewById(R.id.nationwide_text_storysetting);
            tv.setText(nationWide[i]);
            final ToggleButton tb = (ToggleButton) view1.findViewById(R.id.ToggleButton_nationwide_storysetting);
            tb.setChecked(togglenationWide[i]);
            final View line = (View) view1.findViewById(R.id.view_nationwide_storysetting);
            if (i == 5) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            parentLayout2.addView(view1);
        }
        // Eleven labels; the toggle assignments run to index 10 and the divider is hidden at i ==
        // 10, both tied to this count.
        String[] localNews = {getString(R.string.setting_local_news_1), getString(R.string.setting_local_news_2),
                getString(R.string.setting_local_news_3), getString(R.string.setting_local_news_4),
                getString(R.string.setting_local_news_5), getString(R.string.setting_local_news_6),
                getString(R.string.setting_local_news_7), getString(R.string.setting_local_news_8),
                getString(R.string.setting_local_news_9), getString(R.string.setting_local_news_10),
                getString(R.string.setting_local_news_11)};
        final int size2 = localNews.length;
        final boolean[] togglelocalNews = new boolean[size2];
        togglelocalNews[0] = false;
        togglelocalNews[1] = false;
        togglelocalNews[2] = false;
        togglelocalNews[3] = false;
        togglelocalNews[4] = false;
        togglelocalNews[5] = false;
        togglelocalNews[6] = false;
        togglelocalNews[7] = false;
        togglelocalNews[8] = false;
        togglelocalNews[9] = false;
        togglelocalNews[10] = false;
        LinearLayout parentLayout3 = (LinearLayout) v.findViewById(R.id.localnews_storysetting);
        for (int i = 0; i < size2; i++) {
            View view3 = inflater.inflate(R.layout.setting_fragment_right_localnews, parentLayout3, false);
            final TextView tv3 = (TextView) view3.findViewById(R.id.localnews_text_storysetting);
            tv3.setText(localNews[i]);
            final ToggleButton tb = (ToggleButton) view3.findViewById(R.id.ToggleButton_localnews_storysetting);
            tb.setChecked(togglelocalNews[i]);
            final View line = (View) view3.findViewById(R.id.vewlocalnews_storysetting);
            if (i == 10) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            parentLayout3.addView(view3);
        }
        // The morning picker is the inner DisplayTimeFragment1, which needs no target fragment
        // because it calls setSelectedTime1 on its enclosing instance.
        morningTimeButton = (Button) v.findViewById(R.id.spinner_updatetime_morning_storysetting);
        morningTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment2 = new DisplayTimeFragment1();
                dialogFragment2.show(getActivity().getSupportFragmentManager(), "DatePicker1");
            }
        });
        eveningTimeButton = (Button) v.findViewById(R.id.spinner_updatetime_Evening_storysetting);
        eveningTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new DisplayTimeFragment();
                // The target fragment is how the static DisplayTimeFragment finds this fragment;
                // without it getTargetFragment returns null and onTimeSet fails with a
                // NullPointerException.
                dialogFragment.setTargetFragment(SettingFragment_right_facebook.this, 0);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
            }
        });
        return v;
    }

    /**
     * Converts the picker's 24-hour time to h:mm AM/PM for the morning button and its summary
     * label. Examples: 0 and 5 give 12:05 AM, 13 and 30 give 1:30 PM, 12 and 0 give 12:00 PM.
     */
    public void setSelectedTime1(int hour1, int min) {
        morningtext = (TextView) v.findViewById(R.id.timespinner_morning_storysetting);
        String timeSet;
        hour = hour1;
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";
        String minute;
        // Pads single-digit minutes, so 7 becomes 07.
        if (min < 10)
            minute = "0" + min;
        else
            minute = String.valueOf(min);
        String aTime = new StringBuilder().append(hour).append(':')
                .append(minute).append(" ").append(timeSet).toString();
        morningTimeButton.setText(aTime);
        morningtext.setText(getString(R.string.setting_morning_auto_download) + aTime);
    }

    /**
     * Same 12-hour formatting as setSelectedTime1, written to the evening button and label; called
     * from DisplayTimeFragment.onTimeSet. Example: 18 and 9 give 6:09 PM.
     */
    public void setSelectedTime(int hourOfDay, int min) {
        String timeSet;
        hour = hourOfDay;
        if (hour > 12) {
            hour -= 12;
            timeSet = "PM";
        } else if (hour == 0) {
            hour += 12;
            timeSet = "AM";
        } else if (hour == 12)
            timeSet = "PM";
        else
            timeSet = "AM";
        String minute;
        if (min < 10)
            minute = "0" + min;
        else
            minute = String.valueOf(min);
        String aTime = new StringBuilder().append(hour).append(':')
                .append(minute).append(" ").append(timeSet).toString();
        eveningtext = (TextView) v.findViewById(R.id.timespinner_evening_storysetting);
        eveningTimeButton.setText(aTime);
        eveningtext.setText(getString(R.string.setting_evening_auto_download) + aTime);
    }

    /**
     * Static nested class; onTimeSet calls the outer fragment's setter through the target
     * fragment set when the dialog is shown. Opens at the current time.
     */
    @SuppressLint("ValidFragment")
    public static class DisplayTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the Calendar
            final Calendar c = Calendar.getInstance();
            int hour1 = c.get(Calendar.HOUR_OF_DAY);
            int minute1 = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog starting at the current time
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour1, minute1, false);
            return timePickerDialog;
        }

        /**
         * The cast expects the target to be a SettingFragment_right_facebook; any other target
         * type throws ClassCastException.
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            ((SettingFragment_right_facebook) getTargetFragment()).setSelectedTime(hour, minute);
        }
    }

    /**
     * Non-static inner class holding a reference to the enclosing fragment; the annotation
     * silences the lint rule that fragments be static with a public no-argument constructor, which
     * the framework uses when recreating them.
     */
    @SuppressLint("ValidFragment")
    public class DisplayTimeFragment1 extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the Calendar
            final Calendar c = Calendar.getInstance();
            // The false flag asks for 12-hour display in the picker, yet onTimeSet still receives
            // an hour from 0 to 23, which setSelectedTime1 converts.
            int hour1 = c.get(Calendar.HOUR_OF_DAY);
            int minute1 = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog starting at the current time
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour1, minute1, false);
            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Calls the enclosing instance this dialog was created from, not a fragment looked up
            // through the fragment manager.
            setSelectedTime1(hour, minute);
        }
    }


}
