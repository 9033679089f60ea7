package com.cyvalor.mdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyvalor.mdn.fcm.MyFirebaseMessagingService;
import com.cyvalor.server.ReplacementServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Push: the device's token is registered with the server at start; a message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void startRegistersTheDevicesTokenWithTheServer() {
        ShellRun.startApp();
        final String token = FirebaseInstanceId.getInstance().getToken();
        ShellRun.waitFor("the registration", new Callable<Boolean>() {
            public Boolean call() {
                for (Map<String, String> registration : ReplacementServer.pushRegistrations()) {
                    if (token.equals(registration.get("token"))) {
                        assertEquals("androidphone", registration.get("type"));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static Notification deliver(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).getAllNotifications().size();
        // the host starts the messaging service with the message
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(before + 1, all.size());
        for (Notification notification : all) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT))
                    .equals(expectedText(message))) {
                return notification;
            }
        }
        throw new AssertionError("no notification with the message's text");
    }

    private static String expectedText(Intent message) {
        String data = message.getStringExtra("message");
        return data != null ? data : message.getStringExtra("notification.body");
    }

    @Test
    public void messageIsShownAsANotificationThatOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent data = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "sender")
                .putExtra("id", "17")
                .putExtra("message", "The morning edition is ready.");
        Notification notification = deliver(data);
        assertEquals(app.getString(R.string.app_name), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // a message with a notification payload only shows its body
        deliver(new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "sender")
                .putExtra("notification.body", "Breaking: the bridge reopens."));
    }
}
