/*
 * Re-creates the two daily download alarms once the device finishes booting, since AlarmManager
 * alarms do not survive a reboot.
 */
package com.cyvalor.mdn.downloadModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v ("SinChewBootCompletedReceiver", "Recv BOOT_COMPLETED");
		AlarmHelper.createDownloadAlarm(context);
	}
	
	

}
