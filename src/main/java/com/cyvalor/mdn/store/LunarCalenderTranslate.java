/*
 * Formats a date as month and day with Chinese unit characters, followed by a weekday character
 * taken from DAY_OF_WEEK.
 */
package com.cyvalor.mdn.store;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LunarCalenderTranslate {

	static String[] DAY_OF_WEEK = {"一", "二", "三", "四", "五", "六", "日"};
	
	public static String getChineseTypeCalender(Date currentDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, currentDay.getDay());
        // The index is Calendar.DAY_OF_WEEK minus one, 0 to 6; the non-Latin characters are not
        // pattern letters, so SimpleDateFormat copies them literally.
        SimpleDateFormat dateFormart = new SimpleDateFormat("M月d日，星期"+DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)-1]);
        Log.v("TEST",String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)));
		return dateFormart.format(currentDay.getTime());
	}
}
