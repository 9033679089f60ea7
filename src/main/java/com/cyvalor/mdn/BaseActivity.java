/*
 * Base FragmentActivity holding helpers that the app's screens share. onCreate starts the Facebook
 * SDK and Flurry, makes sure the systemMode preferences file holds a mode value, and loads
 * currentUser; onResume then publishes the instance in the static mContext. Static helpers pick a
 * phone or tablet layout, clear cached data once a day and check whether a preview PDF exists on
 * disk. Instance helpers store the mode and debug flags, format strings, validate email, read JSON
 * assets, build dialogs and start the auto-login request. autoLogin reads the sinChewURL field
 * directly, so it depends on that field having been set, for example through getSinChewURL.
 */
package com.cyvalor.mdn;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.FacebookSdk;
import com.cyvalor.jsonDownloader.CacheJsonSharePre;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(19)
public class BaseActivity extends FragmentActivity {

	public interface EventCallback {
		void onFinishEvent();
		void onFinishFail();
	}

	/**
	 * Serves as both the preferences file name and the key inside it.
	 */
	protected final String SYSTEM_MODE = "systemMode";
	protected final String IS_DEBUG_MODE = "isDebugMode";
	/**
	 * Holds whichever BaseActivity subclass was resumed last, because onResume overwrites it.
	 */
	public static BaseActivity mContext;

	public static final int PROTOTYPE_MODE = 0;
	public static final int LIVE_MODE = 1;

	public static boolean adShown = false;

	public final static int PHONE_LAYOUT = 0;
	public final static int TABLET_LAYOUT = 1;

	/**
	 * Parses the facebook_app_id string resource as an int, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public static int FACEBOOK_REQUEST_CODE(Context mainContext) {
		return Integer.valueOf(mainContext.getString(R.string.facebook_app_id));
	}

	public static LoginUser currentUser;
	private SharedPreferences systemMode;
	protected URLHelp sinChewURL;
	protected static boolean AUTO_LOGIN = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		Log.v("B", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

		systemMode = getSharedPreferences(SYSTEM_MODE, Context.MODE_PRIVATE);
		// On first launch this stores 0 (PROTOTYPE_MODE), so getAppMode's LIVE_MODE default only
		// applies if the key is missing.
		if (!systemMode.contains(SYSTEM_MODE)) {
			systemMode.edit().putInt(SYSTEM_MODE, 0).commit();
		}

		currentUser = new LoginUser(this);

		if (currentUser.getUserName().equals("GUEST") || AUTO_LOGIN) {
		} else {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.mContext = this;
	}

	public static int getDeviceLayoutType(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Compares the width in density-independent pixels: 1200 px at density 2.0 gives 600, so
		// TABLET_LAYOUT; 1080 px at density 3.0 gives 360, so PHONE_LAYOUT.
		return ((metrics.widthPixels / metrics.density >= 600) ? TABLET_LAYOUT : PHONE_LAYOUT);
	}

	public static void clearSharedPreferences(Context ctx) {
		// Builds the app's shared_prefs directory from the parent of the files directory.
		File dir = new File(ctx.getFilesDir().getParent() + "/shared_prefs/");
		Set<String> listOfCache = CacheJsonSharePre.getCacheList(ctx);
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
			File file = new File(dir, children[i]);
			Log.v("file",  file.getName());

			// Strips only the last extension, so "news_cache.xml" becomes "news_cache"; only files
			// whose base name is in the cache list are deleted.
			String fileNameWithOutExt = file.getName().replaceFirst("[.][^.]+$", "");
			if (listOfCache.contains(fileNameWithOutExt)) {
				Log.v("file delete",  file.getAbsolutePath());
				file.delete();
			}
		}
	}


	/**
	 * Uses this activity's own preferences to track the next clean time. The first call only
	 * schedules a clean. Later calls made after that time clear the image cache and cached
	 * preference files, then reschedule.
	 */
	public static void clearCache(FragmentActivity context) {
		SharedPreferences sharedPreferences = context.getPreferences(Context.MODE_PRIVATE);
		long timeInMills = sharedPreferences.getLong("cleanCacheTime", 0L);
		if (timeInMills != 0) {
			Calendar cleanCacheTime = Calendar.getInstance();
			cleanCacheTime.setTimeInMillis(timeInMills);

			Calendar today = Calendar.getInstance();
			if (today.after(cleanCacheTime)) {
				ImageDownloader imageLoader = new ImageDownloader(context);
				imageLoader.clearCache();
				clearSharedPreferences(context);

				Calendar nextClean = Calendar.getInstance();
				// Sets the next clean to the following midnight while keeping the current seconds
				// and milliseconds; for example, a clean at 15:30:42 schedules the next one for
				// the next day at 00:00:42.
				nextClean.add(Calendar.DATE,1);
				nextClean.set(Calendar.HOUR_OF_DAY, 0);
				nextClean.set(Calendar.MINUTE, 0);

				SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");

				sharedPreferences.edit().putLong("cleanCacheTime", nextClean.getTimeInMillis()).commit();
			}
		}

		if (timeInMills == 0) {
			Calendar nextClean = Calendar.getInstance();
			nextClean.add(Calendar.DATE,1);
			nextClean.set(Calendar.HOUR_OF_DAY,0);
			nextClean.set(Calendar.MINUTE,0);

			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");
			sharedPreferences.edit().putLong("cleanCacheTime",nextClean.getTimeInMillis()).commit();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard from whichever view has focus before the activity is paused.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public int getAppMode(String classMethodTAG) {
		Log.v("call getAppMode from : ", classMethodTAG);
		// Falls back to LIVE_MODE only when the key is absent.
		return systemMode.getInt(SYSTEM_MODE, LIVE_MODE);
	}

	public void setAppMode(int appMode, String classMethodTAG) {
		Log.v("call setAppMode from : ", classMethodTAG);
		systemMode.edit().putInt(SYSTEM_MODE, appMode).commit();
	}

	public void setDebugMode(boolean debugBool) {
		systemMode.edit().putBoolean(IS_DEBUG_MODE, debugBool).commit();
	}
	public boolean isDebugMode() {
		return systemMode.getBoolean(IS_DEBUG_MODE, false);
	}

	public String formatString(int string_id, String... fill) {
		Locale locale = new Locale("en");
		// A fixed English locale keeps digits and separators the same whatever the device language
		// is; the fill values are passed as format arguments.
		return String.format(locale, getResources().getString(string_id), fill);
	}

	public String formatString(String original, String... fill) {
		Locale locale = new Locale("en");
		return String.format(locale, original, fill);
	}

	public boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public File getFilesDir() {
		return super.getFilesDir();
	}

	public void showBasicDialog(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	public JSONObject loadJsonDummyDataFromAsset(String fileName) {
		JSONObject apiJson;
		try {
			apiJson = new JSONObject(
					loadJSONFromAsset(fileName));
		} catch (JSONException e) {
			// Malformed JSON yields null instead of an exception.
			apiJson = null;
			e.printStackTrace();
		}
		return apiJson;
	}

	public String loadJSONFromAsset(String fileName) {
		String json = null;
		try {

			InputStream is = getAssets().open(fileName);

			// Sizes the buffer from available() and decodes the bytes as UTF-8; any IOException
			// makes the method return null.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Both buttons share one listener, which tells them apart by its which argument; because the
	 * dialog is not cancelable, a button must be pressed to close it.
	 */
	public AlertDialog.Builder createDebugAlert(String title, String message, DialogInterface.OnClickListener abCallback) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setTitle(title);
		ab.setNegativeButton(getString(R.string.dialog_no), abCallback);
		ab.setPositiveButton(getString(R.string.ok), abCallback);

		ab.setCancelable(false);
		return ab;
	}

	public AlertDialog.Builder createAlert(int titleID, int messageID, DialogInterface.OnClickListener abCallback) {
		return createAlert(getString(titleID), getString(messageID), abCallback);
	}

	public AlertDialog.Builder createAlert(String title, String message, DialogInterface.OnClickListener abCallback) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setTitle(title);
		// Unlike createDebugAlert, this offers only a positive button.
		ab.setPositiveButton(R.string.dialog_ok, abCallback);

		ab.setCancelable(false);
		return ab;
	}
	
	public static boolean isPreviewVersionDownloaded(Context context, Lots currentBook) {

		File fo = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		Locale locale = new Locale("en");
		// Builds a relative path; for example, release date "R" and ID "42" give
		// "R/draft/42/preview/42.PDF". It sits under the configured external storage path when the
		// flag equals USE_EXTERNAL_STORAGE_TRUE, and otherwise under the app's external Downloads
		// directory.
		String filePath = String.format(locale, "%s/draft/%s/preview/%s.PDF", currentBook.getReleaseDate(), currentBook.getID(), currentBook.getID());
		String useExternalStorageFlag, externalStoragePath;
		ExternalStorageHelper storageHelper = ExternalStorageHelper.init(context);
		useExternalStorageFlag = storageHelper.getUseExternalStorageFlag();
		externalStoragePath = storageHelper.getExternalStoragePath();
		Log.v("ExpendableHeightGridView", "useExternalStorageFlag=" + useExternalStorageFlag + ", path=" + externalStoragePath);
		File fi;
		if (useExternalStorageFlag != null && useExternalStorageFlag.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE))
			fi = new File(storageHelper.getExternalStoragePath(), filePath);
		else
			fi = new File(fo, filePath);

		return fi.exists();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports that it is connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void showNoConnectionDialog(Context context) {

		// Builds the dialog on the given context but takes its strings from this activity's
		// resources.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(R.string.dialog_noInternet_title);
		alertDialog.setMessage(getString(R.string.dialog_noInternet_message));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	public void autoLogin(final JsonDownloader.JsonCallback loginCallback) { autoLogin(loginCallback, null); };

	public void autoLogin(final JsonDownloader.JsonCallback loginCallback, final JsonDownloader.JsonCallbackFail loginCallbackFail) {
		// No request is made for the GUEST user name.
		if (currentUser.getUserName().equals("GUEST")) {
			Log.i("AUTO LOGIN FAIL: ", "USER ALREADY LONGIN");
			return;
		} else {
			JsonDownloader jsonDownloader = new JsonDownloader(this);
			jsonDownloader.setResultCallback(loginCallback);
			jsonDownloader.setResultCallbackFail(loginCallbackFail);
			Locale locale = new Locale("en");
			String loginUrlApi = sinChewURL.getBaseURL() + getString(R.string.url_login_php);
			// The url_login_php resource is a format template filled with the email, the
			// URL-encoded password and the device ID, in that order.
			String loginRequestLink = String.format(locale, loginUrlApi, currentUser.getUserEmail(), Uri.encode(currentUser.getPassword()), currentUser.getDeviceID());
			// THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks instead of
			// queuing on the default serial executor.
			jsonDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginRequestLink);
		}
	}

	public URLHelp getSinChewURL() {
		// Created lazily on the first call and reused afterwards.
		if (sinChewURL == null)
			sinChewURL = new URLHelp(this);
		return sinChewURL;
	}
}
