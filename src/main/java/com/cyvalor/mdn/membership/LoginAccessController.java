package com.cyvalor.mdn.membership;

import android.content.Context;
import android.util.Log;

import com.cyvalor.jsonDownloader.JsonDownloader;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Allow user check if he/she is allow to access the e-paper base on a specified login state<br>
 * There are two abilities in this Class<br>
 * action <b>check</b> -> To check if the specific user can access the e-paper<br>
 * action <b>add</b> -> add a specific device to the list<br>
 */
public class LoginAccessController {

	public static final String DEVICE_STATE_SUCCESS = "success";
	public static final String DEVICE_STATE_MAINTENANCE = "maintenance";
	public static final String DEVICE_STATE_MAINTENANCE_FALSE = "false";
	public static final String DEVICE_STATE_KEY = "state";
	public static final String DEVICE_STATE_MESSAGE = "message";
	public static final String CHECK_DEVICE = "check";
	public static final String ADD_DEVICE = "add";
	private static final int MAX_ADD_RETRIES = 3;

	/**
	 * Send the User ID and Device ID to the server <br>
	 * the result is passed to the given callbacks <br>
	 * 
	 * @param context
	 * @param user
	 * @param callBack
	 * @param callbackFail
	 */
	public static void check(Context context, LoginUser user, JsonDownloader.JsonCallback callBack, JsonDownloader.JsonCallbackFail callbackFail) {
		JsonDownloader checkDeviceLimit = new JsonDownloader(context);
		URLHelp urlHelp = new URLHelp(context);
		Locale locale = new Locale("en");
		String requestURL = String.format(locale,
				urlHelp.getAPIURL() + context.getString(R.string.url_check_login_state),
				user.getUserID(), user.getDeviceID(), CHECK_DEVICE);
		
		// request using json downloder
		checkDeviceLimit.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR, requestURL);
		checkDeviceLimit.setResultCallbackFail(callbackFail);
		checkDeviceLimit.setResultCallback(callBack);
	}

	/**
	 * Add the device to the server database, retrying on failure
	 * 
	 * @param context
	 * @param user
	 */
	public static void add(final Context context, LoginUser user) {
		URLHelp urlHelp = new URLHelp(context);
		Locale locale = new Locale("en");
		final String requestURL = String.format(locale,
				urlHelp.getAPIURL() + context.getString(R.string.url_check_login_state),
				user.getUserID(), user.getDeviceID(), ADD_DEVICE);
		final JsonDownloader sendDeviceIDToServer = new JsonDownloader(context);
		final JsonDownloader.JsonCallback deviceSendCallBack = new JsonDownloader.JsonCallback() {

			@Override
			public void onFinishDownload(JSONObject jsonObject) {
				Log.v("LoginFragment", "sendDeviceIDToServer success");
			}
		};
		sendDeviceIDToServer.setResultCallback(deviceSendCallBack);
		sendDeviceIDToServer.setResultCallbackFail(new JsonDownloader.JsonCallbackFail() {

			private int retries = 0;

			@Override
			public void onFinishDownloadFail() {
				if (retries++ >= MAX_ADD_RETRIES) {
					Log.v("LoginFragment", "sendDeviceIDToServer failed");
					return;
				}
				final JsonDownloader sendDeviceIDToServer = new JsonDownloader(
						context);
				sendDeviceIDToServer.setResultCallbackFail(this);
				sendDeviceIDToServer.setResultCallback(deviceSendCallBack);
				sendDeviceIDToServer.executeOnExecutor(
						JsonDownloader.SERIAL_EXECUTOR, requestURL);
			}
		});
		sendDeviceIDToServer.executeOnExecutor(JsonDownloader.SERIAL_EXECUTOR,
				requestURL);
	}
}
