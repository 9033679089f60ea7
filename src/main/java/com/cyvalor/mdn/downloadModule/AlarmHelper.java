/*
 * Schedules the daily morning and evening auto-download broadcasts through AlarmManager, using
 * times read from AutoDownloadSettingsHelper. Each time is set for today and moved to the next day
 * if it is not still ahead. checkIsDay answers whether the current moment lies in a fixed daytime
 * window, independent of those settings.
 */
package com.cyvalor.mdn.downloadModule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvalor.mdn.drawerFragement.MorningBroadcastReceiver;
import com.cyvalor.mdn.drawerFragement.NightBroadcastReceiver;

import java.util.Calendar;

public class AlarmHelper {
	public static void createDownloadAlarm(Context appContext) {
		AutoDownloadSettingsHelper settingsHelper = new AutoDownloadSettingsHelper(appContext);
		
		// Read the alarm times as set in settings
		int MORNING_HOUR = settingsHelper.getMorningHour();
		int MORNING_MINUTE = settingsHelper.getMorningMinute(); 
		
		int EVENING_HOUR = settingsHelper.getEveningHour();
		int EVENING_MINUTE = settingsHelper.getEveningMinute();
		
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY,MORNING_HOUR);
		c1.set(Calendar.MINUTE,MORNING_MINUTE);
		c1.set(Calendar.SECOND,0);
		
		// A time not strictly in the future moves one day forward: with 06:30 set and the clock at
		// 07:00, the first alarm fires tomorrow at 06:30.
		if(Calendar.getInstance().after(c1) || Calendar.getInstance().equals(c1)){
			c1.add(Calendar.DAY_OF_WEEK,1);
		}
		
		Log.v("Time" , " " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + " " + MORNING_HOUR
				+ " " + Calendar.getInstance().get(Calendar.MINUTE) + " " + MORNING_MINUTE + " " 
				+ Calendar.getInstance().after(c1) );
		
		
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY,EVENING_HOUR);
		c2.set(Calendar.MINUTE,EVENING_MINUTE);
		c2.set(Calendar.SECOND,0);
		
		if(Calendar.getInstance().after(c2) || Calendar.getInstance().equals(c2)){
			c2.add(Calendar.DAY_OF_WEEK,1);
		}
		
		long startTime1 = c1.getTimeInMillis();
		long startTime2 = c2.getTimeInMillis();
					
		Intent morningIntent = new Intent(appContext, MorningBroadcastReceiver.class);
        // A fixed request code with flags 0 returns the same PendingIntent on every call, so
        // rescheduling replaces the earlier morning alarm rather than adding another.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(appContext, 234324243, morningIntent, 0);
        AlarmManager mAlarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time, then repeats every INTERVAL_DAY
        // after it.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime1, AlarmManager.INTERVAL_DAY, mPendingIntent);
           
        Intent nightIntent = new Intent(appContext, NightBroadcastReceiver.class);
        PendingIntent nPendingIntent = PendingIntent.getBroadcast(appContext, 123213132, nightIntent, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime2, AlarmManager.INTERVAL_DAY, nPendingIntent);
		
	}
	
	/**
	 * Check if the current is day time.
	 * @return True if it is day time.
	 */
	public static boolean checkIsDay() {
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY,6);
		c1.set(Calendar.MINUTE,0);
		c1.set(Calendar.SECOND,0);
		
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY,18);
		c2.set(Calendar.MINUTE,30);
		c2.set(Calendar.SECOND,0);
		
		long startTime1 = c1.getTimeInMillis();
		long startTime2 = c2.getTimeInMillis();
		long currentTimeMillis = System.currentTimeMillis();
		
		// The window is fixed at 06:00 to 18:30 and ignores the settings; the start counts as day
		// and the end does not, so 18:30:00 returns false.
		return (currentTimeMillis >= startTime1) && (currentTimeMillis < startTime2) ; 
	}
}
