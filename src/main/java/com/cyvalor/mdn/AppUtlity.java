/*
 * Static helpers shared across screens: Flurry event logging, the device's Android ID, date
 * strings, Unix seconds, the hashed key sent with a vote, a connectivity check and a one-button
 * alert. The vote key is the SHA-1 hex digest of device ID, item ID and the fixed key joined in
 * that order, so the same inputs always give the same key.
 */
package com.cyvalor.mdn;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.cyvalor.mdn.store.StoreMainFragmentContainer;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtlity {

	private static final String VC_KEY = "mdnvoting";

	/**
	 * The screen name is logged as a plain Flurry event name.
	 */
	public static void analyticsScreenName(Context context, String screenName) {
		FlurryAgent.logEvent(screenName);
	}

	public static String getUniqueID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The store's chosen date (today until one is chosen), as its label shows it. */
	public static String getCurrentDate() {
		// If selectDate is null or fails to parse, the date stays at the current moment and
		// today's date is formatted.
		Date date = new Date();
		if (StoreMainFragmentContainer.selectDate != null) {
			try {
				date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(StoreMainFragmentContainer.selectDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(date);
	}

	public static String getCurrentDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getVCKey() {
		return VC_KEY;
	}

	/**
	 * Integer division drops the milliseconds, giving whole seconds since the Unix epoch.
	 */
	public static long getUnixTimeStamp() {
		return System.currentTimeMillis() / 1000L;
	}

	public static long unixTimeStamp() {
		return getUnixTimeStamp();
	}

	/**
	 * A hashing failure is only printed, and the method then returns an empty string, so callers
	 * get "" and not an exception.
	 */
	public static String getSecureKey(String deviceId, String itemId) {
		try {
			return AeSimpleSHA1.SHA1(deviceId + itemId + VC_KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A null active network means there is no connection at all, which yields false without
	 * calling isConnected.
	 */
	public static boolean isInternetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The OK button has no listener, so tapping it only closes the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_ok, null)
				.show();
	}
}
