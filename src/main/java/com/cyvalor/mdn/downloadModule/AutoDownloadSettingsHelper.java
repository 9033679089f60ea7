/*
 * Holds the auto-download settings in memory: morning and evening times, three on/off flags and a
 * space limit. The constructor loads each value from a private SharedPreferences file, using
 * defaults for missing keys. Setters change only the in-memory copy and mark it dirty. saveChanges
 * then writes every field in one commit, so nothing set is stored until it is called.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper for the auto download settings stored in shared preferences.
 *
 */
public class AutoDownloadSettingsHelper {
	/**
	 * Default limit used when no value is stored; the constructor raises any loaded value below
	 * MIN_USED_SPACE up to it.
	 */
	public static int DEFAULT_MAX_USED_SPACE = 500;
	public static int MIN_USED_SPACE = 100;
	
	public static final String AUTODOWNLOAD_SETTING_FILE = "autodownload_settings.data";
	public static final String AUTODOWNLOAD_MORNING_HOUR = "autodownload_morning_hour";
	public static final String AUTODOWNLOAD_MORNING_MINUTE = "autodownload_morning_minute";
	public static final String AUTODOWNLOAD_EVENING_HOUR = "autodownload_evening_hour";
	public static final String AUTODOWNLOAD_EVENING_MINUTE = "autodownload_evening_minute";
	public static final String AUTODOWNLOAD_FLAG = "autodownload_flag";
	public static final String AUTODELETE_FLAG = "autodelete_flag";
	public static final String WIFIDOWNLOAD_FLAG = "wifidownload_flag";
	public static final String MAX_USED_SPACE_PARAM = "max_used_space";
	
	
	private int morningHour;
	private int morningMinute;
	private int eveningHour;
	private int eveningMinute;
	private boolean autoDownloadFlag;
	private boolean autoDeleteFlag;
	private boolean wifiDownloadFlag;
	private int max_used_space; /* Max space allowed, default of 500 */ 
	
	public int getMaxUsedSpace() {
		return max_used_space;
	}
	
	/**
	 * The setter does not clamp, so 50 is saved as 50 but a later constructor reads it back as
	 * 100.
	 */
	public void setMaxUsedSpace(int space) {
		isDirtyFlag = true;
		this.max_used_space = space;
	}
	
	
	public boolean getWifiDownloadFlag() {
		return wifiDownloadFlag;
	}
	
	public void setWifiDownloadFlag(boolean enabled) {
		isDirtyFlag = true;
		this.wifiDownloadFlag = enabled;
	}

	public boolean getAutoDownloadFlag() {
		return autoDownloadFlag;
	}
	
	public void setAutoDownloadFlag(boolean enabled) {
		isDirtyFlag = true;
		this.autoDownloadFlag = enabled;
	}
	
	public boolean getAutoDeleteFlag() {
		return autoDeleteFlag;
	}
	
	public void setAutoDeleteFlag(boolean enabled) {
		isDirtyFlag = true;
		this.autoDeleteFlag = enabled;
	}
	
	public int getMorningHour() {
		return morningHour;
	}
	
	public void setMorningHour(int hour) {
		isDirtyFlag = true;
		this.morningHour = hour;
	}
	
	public int getMorningMinute() {
		return morningMinute;
	}
	
	public void setMorningMinute(int minute) {
		isDirtyFlag = true;
		this.morningMinute = minute;
	}
	
	
	public int getEveningHour() {
		return eveningHour;
	}
	
	public void setEveningHour(int hour) {
		isDirtyFlag = true;
		this.eveningHour = hour;
	}
	
	public int getEveningMinute() {
		return eveningMinute;
	}
	
	public void setEveningMinute(int minute) {
		isDirtyFlag = true;
		this.eveningMinute = minute;
	}
	
	/**
	 * Set by every setter, even when the value is unchanged, and cleared when saveChanges writes.
	 */
	private boolean isDirtyFlag = false;
	/**
	 * Kept so saveChanges can reopen the same preferences file later.
	 */
	private Context callerActivity;
	
	public AutoDownloadSettingsHelper(Context caller) {
		/**
		 * Load the settings from the file,
		 */
		callerActivity = caller;
		SharedPreferences pref = caller.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE, Context.MODE_PRIVATE);
		// Missing keys fall back to 06:30 and 18:30, auto-download off, auto-delete on, Wi-Fi-only
		// off and 500 for space.
		morningHour = pref.getInt(AUTODOWNLOAD_MORNING_HOUR, 6);
		morningMinute = pref.getInt(AUTODOWNLOAD_MORNING_MINUTE, 30);
		eveningHour = pref.getInt(AUTODOWNLOAD_EVENING_HOUR, 18);
		eveningMinute = pref.getInt(AUTODOWNLOAD_EVENING_MINUTE,30);
		autoDownloadFlag = pref.getBoolean(AUTODOWNLOAD_FLAG, false);
		autoDeleteFlag =  pref.getBoolean(AUTODELETE_FLAG, true);
		wifiDownloadFlag =  pref.getBoolean(WIFIDOWNLOAD_FLAG, false);
		max_used_space = pref.getInt(MAX_USED_SPACE_PARAM, DEFAULT_MAX_USED_SPACE);
		// Example: a stored 40 becomes 100 here, while 250 is kept as it is.
		if (max_used_space < MIN_USED_SPACE) {
			max_used_space = MIN_USED_SPACE;
		}
		
	}
	
	
	
	public void saveChanges() {
		/**
		 * Save back all the changes
		 */
		if (isDirtyFlag) {
			// The flag is cleared before writing, so calling saveChanges twice with no setter
			// between writes only once.
			isDirtyFlag = false;
			SharedPreferences pref = callerActivity.getSharedPreferences(AUTODOWNLOAD_SETTING_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putInt(AUTODOWNLOAD_MORNING_HOUR,morningHour);
			ed.putInt(AUTODOWNLOAD_MORNING_MINUTE, morningMinute);
			ed.putInt(AUTODOWNLOAD_EVENING_HOUR, eveningHour);
			ed.putInt(AUTODOWNLOAD_EVENING_MINUTE, eveningMinute);
			ed.putBoolean(AUTODOWNLOAD_FLAG, autoDownloadFlag);
			ed.putBoolean(AUTODELETE_FLAG, autoDeleteFlag);
			ed.putBoolean(WIFIDOWNLOAD_FLAG, wifiDownloadFlag);
			ed.putInt(MAX_USED_SPACE_PARAM, max_used_space);
			// commit() writes synchronously on the calling thread, and all eight values are
			// written together even if only one changed.
			ed.commit();
		}
	}
}
