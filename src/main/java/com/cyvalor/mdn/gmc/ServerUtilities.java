/*
 * Registers a push token with the server by sending one GET request. register builds the URL on
 * the caller's thread from the API base and a string template filled with the URL-encoded token,
 * device type and device id. It then hands the request to a new thread, which reads and logs the
 * reply. Failures are only logged, and the caller gets no result or callback.
 */
package com.cyvalor.mdn.gmc;

import android.content.Context;
import android.util.Log;

import com.cyvalor.mdn.AppUtlity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public final class ServerUtilities {

	/**
	 * Register this device's token and type with the server.
	 */
	public static void register(final Context context, final String deviceType, final String regId) {
		final String serverUrl;
		try {
			// A null device id is sent as an empty value, so the encoder never receives null.
			String deviceId = AppUtlity.getUniqueID(context);
			serverUrl = new URLHelp(context).getAPIURL() + String.format(Locale.US,
					context.getString(R.string.url_push_register_php),
					URLEncoder.encode(regId, "UTF-8"), URLEncoder.encode(deviceType, "UTF-8"),
					URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8"));
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Cannot build the register URL", e);
			return;
		}
		// The network work runs off the calling thread, since Android rejects network calls on the
		// main thread. No reference to the thread is kept, so nothing can wait for it or cancel
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
				HttpURLConnection conn = null;
				BufferedReader in = null;
				try {
					conn = (HttpURLConnection) new URL(serverUrl).openConnection();
					conn.setReadTimeout(30000);
					conn.setConnectTimeout(30000);
					conn.setRequestMethod("GET");
					in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String line;
					StringBuilder result = new StringBuilder();
					while ((line = in.readLine()) != null) {
						result.append(line);
					}
					Log.i(CommonUtilities.TAG, "Device registered: " + result);
				} catch (IOException e) {
					Log.e(CommonUtilities.TAG, "Failed to register on the server", e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
