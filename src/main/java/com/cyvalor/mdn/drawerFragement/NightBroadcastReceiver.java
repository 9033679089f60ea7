/*
 * Night counterpart of the morning receiver: when auto-download is enabled it shows a toast, posts
 * a notification that opens MainActivity, and starts ScheduledDownloadService flagged as the night
 * run. Nothing happens while the setting is off. On Jelly Bean and later it builds with the
 * platform Notification.Builder; on older releases it uses the legacy constructor plus reflection.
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

/**
 * NewApi is suppressed for the whole class because Notification.Builder.build() is reached only
 * after the SDK check in onReceive.
 */
@SuppressLint("NewApi")
public class NightBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AutoDownloadSettingsHelper settingsHelper = new AutoDownloadSettingsHelper(context);

		if (settingsHelper.getAutoDownloadFlag()) {
			Toast.makeText(context, R.string.night_download,
					Toast.LENGTH_SHORT).show();
			
			Log.v("NightBroadcastReceiver", "NightBroadcastReceiver.onReceive() called");

			int icon = R.drawable.noti_icon;
			long when = System.currentTimeMillis();
			CharSequence from = "2131624311";
			final NotificationManager noti = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// This activity will be started when the user clicks the
			// notification.
			Intent notificationIntent = new Intent(context, MainActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			Notification notification;

			// Here the legacy path is taken below Jelly Bean, as in the
			// morning receiver.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// All your code for Pre Jelly Bean devices

				notification = new Notification(icon, "Title", when);

				// setLatestEventInfo is resolved by name at run time; any lookup or call failure
				// is logged and the notification still goes out. Here the text argument is null,
				// so only "Title" is passed.
				try {
					Method deprecatedMethod = notification.getClass()
							.getMethod(
									"setLatestEventInfo",
									new Class[] { Context.class,
											CharSequence.class,
											CharSequence.class,
											PendingIntent.class });
					deprecatedMethod.invoke(notification, context, "Title",
							null, contentIntent);
				} catch (NoSuchMethodException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e) {
					Log.w("Notification", "Method not found", e);
				}

			} else {
				// Formats the current time as, for example, "11:30 PM" and appends it directly to
				// the night_download_start string.
				SimpleDateFormat df = new SimpleDateFormat("h:mm a");

				Date date = new Date();

				String dateString = df.format(date);

				notification = new Notification.Builder(context)
						.setContentTitle(from)
						.setContentText(
								context.getString(R.string.night_download_start) + dateString)
						.setSmallIcon(R.drawable.noti_icon)
						.setContentIntent(contentIntent).setWhen(when)
						.setAutoCancel(true).build();
			}

			// Add a sound to news notification
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// FLAG_AUTO_CANCEL covers the legacy path, which never calls setAutoCancel, and
			// DEFAULT_SOUND plays the default tone on either path.
			notification.defaults |= Notification.DEFAULT_SOUND;
			final int HELLO_ID = 0;

			// Id 0 matches the morning receiver, so a night post replaces a morning notification
			// that is still showing.
			noti.notify(HELLO_ID, notification);
			
			Intent i = new Intent(context, ScheduledDownloadService.class);
			// true marks the service run as the night download.
			i.putExtra("key_isnight", true);
			context.startService(i);
			
		}

	}
}
