/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity. onMessageReceived copies the optional data keys into instance fields and picks the
 * text: the stored data "message" if one is held, otherwise the body of the notification payload.
 * sendNotification then builds the notification for the running Android version and posts it under
 * a time-based id.
 */
package com.cyvalor.mdn.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Each field is assigned only when the incoming data map has that key, so a key missing from a
     * message leaves the value this service instance last held, which is null at first.
     */
    private String message, id, url, notitype;
    Bitmap image;
    /**
     * Rebuilt on every sendNotification call; the field only carries the builder from the version
     * branches to notify.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "FCM Data: " + remoteMessage.getData());

        if(remoteMessage.getData().get("id")!=null)
            this.id = remoteMessage.getData().get("id");

        if(remoteMessage.getData().get("url")!=null)
            this.url = remoteMessage.getData().get("url");

        if(remoteMessage.getData().get("message")!=null)
            this.message = remoteMessage.getData().get("message");

        if(remoteMessage.getData().get("notitype")!=null)
            this.notitype = remoteMessage.getData().get("notitype");

        Log.d(TAG, "Filtered Data: " + id + " " + url + " " + notitype);

        // Because message keeps its last stored value, a later message without a "message" key
        // still reuses the earlier text instead of reading the notification body.
        if(message == null) {
            String msg = remoteMessage.getNotification().getBody();
            sendNotification(msg);
        }
        else {
            String msg = remoteMessage.getData().toString();
            sendNotification(message);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking a new copy on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place; the intent has no extras, so each one simply opens
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIconBM = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        // From Lollipop on, DEFAULT_ALL adds the default sound, vibration and lights; the older
        // branch leaves it out but still sets the default sound. Both use BigTextStyle so long
        // text shows in full when expanded.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setLargeIcon(largeIconBM)
                    .setContentText(messageBody)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        else {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setLargeIcon(largeIconBM)
                    .setContentText(messageBody)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The millisecond clock is cut to its low 32 bits; a new id on each call posts every
        // message as its own notification instead of replacing the last one.
        int notificationID = (int) System.currentTimeMillis();
        int id = notificationID;

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }
}
