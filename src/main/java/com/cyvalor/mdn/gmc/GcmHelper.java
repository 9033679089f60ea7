/*
 * Reads the Firebase registration token and passes it, with a device type, to ServerUtilities for
 * server-side registration. The class also holds a receiver that wakes the device, shows an
 * incoming message as a toast and releases the wake lock.
 */
package com.cyvalor.mdn.gmc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

public class GcmHelper {

	private Context parentContext;

	public static String deviceType;

	public static String GCM_MODULE = "GCM_HELPER";
	public static String GCM_DEVICE_TYPE_PHONE = "androidphone";
	public static String GCM_DEVICE_TYPE_TABLET = "androidtablet";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GcmHelper(Context parent, String deviceType) {
		parentContext = parent;
		// The device type is stored in a static field, so every GcmHelper instance uses the value
		// from the most recent constructor call.
		GcmHelper.deviceType = deviceType;
	}

	public void registerDeviceAndUser() {
		FirebaseInstanceId fid = FirebaseInstanceId.getInstance();
		// getToken returns the token already held by the device, or null if none exists yet.
		String regId = fid.getToken();

		// Get GCM registration id
		if (regId == null || regId.equals("")) {
			// With no token, nothing is sent to the server; registration happens only on a later
			// call that finds a token.
			Log.v(GcmHelper.GCM_MODULE, "Empty registration id.");
		} else {
			Log.v(GcmHelper.GCM_MODULE, "DEVICE GCM REG ID:" + regId);
						// Call Server Utilities class
			ServerUtilities.register(parentContext, deviceType, regId);
		}
	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
					// The wake lock is held only while the toast is created and shown.
					String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
					// Waking up mobile if it is sleeping
					WakeLocker.acquire(parentContext.getApplicationContext());

					// Showing received message
					Toast.makeText(parentContext.getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();

					// Releasing wake lock
					WakeLocker.release();
		}
	};


}
