/*
 * Wraps the private "user" SharedPreferences file that holds the signed-in member's profile. The
 * JSON constructors replace the stored profile with fields from a server login reply plus the
 * given password and an optional picture URL. After saving they refresh MainActivity's drawer when
 * the context is one, and broadcast a "com.cyvalor.mdn.login" intent. The getters read stored
 * values back with defaults, Logout wipes the file, and generateSHA1Code hashes the email, the
 * current seconds and the device ID together.
 */
package com.cyvalor.mdn.membership;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cyvalor.mdn.AeSimpleSHA1;
import com.cyvalor.mdn.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {

	// json key
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_MIDLE_NAME = "middleName";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_EMAIL = "userEmail";
	public static final String KEY_STATE = "state";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_ICON = "icon";
	public static final String KEY_URL_SUB_LINK = "subscription";
	public static final String KEY_URL_PUCTURE = "pictureURL";
	public static final String KEY_USER_ID = "userID";
	public static final String KEY_USER_TOKEN = "copytoken";

	public static final String KEY_FULL_NAME = "userFullName";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_LOGIN_DATE = "dateLogin";
	/**
	 * Every instance opens this same file, so all LoginUser objects see one shared profile.
	 */
	public static final String SHARE_PREFRENCES_NAME = "user";

	/**
	 * Default that the name and password getters return when nothing is stored, e.g. before login
	 * or after Logout.
	 */
	public static final String GUEST = "GUEST";

	private SharedPreferences sp;
	protected Context context;

	/**
	 * Constructor without saving user details
	 * 
	 * @param context
	 */
	public LoginUser(Context context) {
		if (sp == null)
			sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
		this.context = context;
	}

	/**
	 * Constructor for regular login
	 * 
	 * @param context
	 * @param jsonObject
	 * @throws JSONException
	 */
	public LoginUser(Context context, JSONObject jsonObject, String pass) throws JSONException {
		if (sp == null)
			sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
		this.context = context;
		// A key missing from jsonObject makes getString throw JSONException out of the
		// constructor, after the old profile has already been cleared.
		saveUserDetails(jsonObject, pass, null);
	}

	/**
	 * Constructor for login with a user picture
	 * 
	 * @param context
	 * @param jsonObject
	 * @param pictureURL
	 * @throws JSONException
	 */
	public LoginUser(Context context, JSONObject jsonObject, String pass, String pictureURL) throws JSONException {
		if (sp == null)
			sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
		this.context = context;
		saveUserDetails(jsonObject, pass, pictureURL);
	}

	/**
	 * Save the userDetails to the share preference
	 * 
	 * @param jsonObject
	 * @param pictureURL
	 * @throws JSONException
	 */
	private void saveUserDetails(JSONObject jsonObject, String pass, String pictureURL) throws JSONException {
		// Clears and commits first so no field from a previous user survives; the new values are
		// then written through one editor.
		sp.edit().clear().commit();
		SharedPreferences.Editor editor = sp.edit();
		// combine user first name and last name
		String fullName = String.format("%s %s", jsonObject.getString(KEY_FIRST_NAME), jsonObject.getString(KEY_LAST_NAME));
		// Each commit writes everything put into this editor so far, so the password put on its
		// own below is saved by the next commit.
		editor.putString(KEY_FULL_NAME, fullName).commit();
		editor.putString(KEY_EMAIL, jsonObject.getString(KEY_EMAIL)).commit();
		editor.putString(KEY_PASSWORD, pass);

		editor.putString(KEY_STATE, jsonObject.getString(KEY_STATE)).commit();
		editor.putString(KEY_GENDER, jsonObject.getString(KEY_GENDER)).commit();
		editor.putString(KEY_MESSAGE, jsonObject.getString(KEY_MESSAGE)).commit();

		editor.putString(KEY_USER_ID, jsonObject.getString(KEY_USER_ID)).commit();
		editor.putString(KEY_USER_TOKEN, jsonObject.getString(KEY_USER_TOKEN)).commit();

		editor.putString(KEY_URL_SUB_LINK, jsonObject.getString(KEY_URL_SUB_LINK)).commit();
		// pictureURL is null when the three-argument constructor is used.
		editor.putString(KEY_URL_PUCTURE, pictureURL).commit();
		editor.putString(KEY_LOGIN_DATE, new Date().toString());

		// init drawer
		if (context instanceof MainActivity) {
			((MainActivity) context).initDrawer();
		}

		// send login broadcast intent
		Intent intent = new Intent();
		intent.setAction("com.cyvalor.mdn.login");
		context.sendBroadcast(intent);
	}

	/**
	 * Clear up all the user info in the share Preferences
	 */
	public void Logout() {
		// Reopens the same preferences file before wiping it, then rebuilds MainActivity's drawer
		// just as after login.
		sp = context.getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
		if (context instanceof MainActivity) {
			((MainActivity) context).initDrawer();
		}
	}

	public void setUserID(String userID) {
		// Wipes the whole profile first, so afterwards only the user ID is stored and the other
		// getters return their defaults.
		sp.edit().clear().commit();
		sp.edit().putString(KEY_USER_ID, userID).commit();
	}

	public String getUserName() {
		return sp.getString(KEY_FULL_NAME, GUEST);
	}

	public String getPassword() {
		return sp.getString(KEY_PASSWORD, GUEST);
	}

	public String getState() {
		return sp.getString(KEY_STATE, "");
	}

	public String getMessage() {
		return sp.getString(KEY_MESSAGE, "");
	}

	public String getUserEmail() {
		return sp.getString(KEY_EMAIL, "");
	}

	public String getGender() {
		return sp.getString(KEY_GENDER, "");
	}

	public String getUserID() {
		return sp.getString(KEY_USER_ID, "");
	}

	public String getUserPicture() {
		return sp.getString(KEY_URL_PUCTURE, "");
	}

	public String getUserToken() {
		return sp.getString(KEY_USER_TOKEN, "");
	}

	/**
	 * Not stored: read each time from the platform's ANDROID_ID secure setting.
	 */
	public String getDeviceID() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}

	public String generateSHA1Code() {
		try {
			// The email, the seconds timestamp and the device ID are placed into a fixed template
			// before hashing; since the timestamp moves every second, two calls a second apart
			// give different codes.
			String securityValue = String.format("<SECRET_PREFIX> %s <SECRET_SALT>%s <SECRET_SUFFIX> %s", 
					getUserEmail(), getCurrentTimeStamp(), getDeviceID());
			return AeSimpleSHA1.SHA1(securityValue);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when hashing threw, so callers receive null.
		return null;
	}
	
	public String getCurrentTimeStamp(){
		// Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
		return String.valueOf(System.currentTimeMillis()/1000);
	}
	
	public String getLoginExpire(){
		// Returns the Date.toString text stored at login, or an empty string when none is stored.
		return sp.getString(KEY_LOGIN_DATE, "");
	}

}
