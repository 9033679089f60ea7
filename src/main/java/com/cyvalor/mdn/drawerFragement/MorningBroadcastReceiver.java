/*
 * When the auto-download setting is on, reacts to a broadcast with a toast, posts a notification
 * that opens MainActivity, and starts ScheduledDownloadService for the morning run; with the
 * setting off it does nothing. Below Jelly Bean the notification comes from the legacy constructor
 * plus reflection, otherwise NotificationCompat.Builder adds the current time to the text.
 */
package com.cyvalor.mdn.drawerFragement;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.mdn.downloadModule.ScheduledDownloadService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MorningBroadcastReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		AutoDownloadSettingsHelper settingsHelper = new AutoDownloadSettingsHelper(
				context);

		// The flag is read from a new settings helper on each broadcast, so a change to the
		// setting applies from the next broadcast on.
		if (settingsHelper.getAutoDownloadFlag()) {

			Toast.makeText(context, R.string.morning_download,
					Toast.LENGTH_SHORT).show();
		
			Log.v("MorningBroadcastReceiver",
					"MorningBroadcastReceiver.onReceive() called");

			int icon = R.drawable.noti_icon;
			long when = System.currentTimeMillis();
			CharSequence from = "2131624308";
			final NotificationManager noti = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// This activity will be started when the user clicks the
			// notification.
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			Notification notification;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// All your code for Pre Jellybean devices

				notification = new Notification(icon, "Title", when);

				// setLatestEventInfo is looked up by name at run time; if the lookup or the call
				// fails, a warning is logged and the bare notification is still posted.
				try {
					Method deprecatedMethod = notification.getClass()
							.getMethod(
									"setLatestEventInfo",
									new Class[] { Context.class,
											CharSequence.class,
											CharSequence.class,
											PendingIntent.class });
					deprecatedMethod.invoke(notification, context, "Title",
							"Text", contentIntent);
				} catch (NoSuchMethodException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e) {
					Log.w("Notification", "Method not found", e);
				}

			} else {
				// The pattern "h:mm a" gives a 12-hour time such as "7:05 AM", appended right
				// after the morning_download_starts string.
				SimpleDateFormat df = new SimpleDateFormat("h:mm a");

				Date date = new Date();

				String dateString = df.format(date);

				notification = new NotificationCompat.Builder(context)
						.setContentTitle(from)
						.setContentText(context.getString(R.string.morning_download_starts)
								+ dateString).setSmallIcon(R.drawable.noti_icon)
						.setContentIntent(contentIntent).setWhen(when)
						.setAutoCancel(true).build();
			}

			// Add a sound to news notification
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The legacy path sets no auto-cancel, so the flag is added here to cover both paths.
			notification.defaults |= Notification.DEFAULT_SOUND;
			final int HELLO_ID = 0;

			// The fixed id 0 is shared with the night receiver, so each new post replaces the one
			// shown before.
			noti.notify(HELLO_ID, notification);

			Intent i = new Intent(context, ScheduledDownloadService.class);
			// false tells the service that this is not the night run.
			i.putExtra("key_isnight", false);
			context.startService(i);
		}

	}
}
