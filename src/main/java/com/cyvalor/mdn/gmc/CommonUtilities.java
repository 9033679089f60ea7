package com.cyvalor.mdn.gmc;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "MomsApp";

	static final String DISPLAY_MESSAGE_ACTION =
			"com.cyvalor.momsapp.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_KEY = "action";
	static final String EXTRA_VALUE = "value";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		// A receiver gets this only if it filters on this exact action string. It reads the text
		// under EXTRA_MESSAGE.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra("action", "action");
		context.sendBroadcast(intent);
	}
}
