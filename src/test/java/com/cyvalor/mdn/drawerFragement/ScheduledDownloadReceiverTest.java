/*
 * Fires the alarm broadcasts straight at MorningBroadcastReceiver and NightBroadcastReceiver and
 * checks what each one does. With auto download on, each posts a notification whose tap opens
 * MainActivity and starts ScheduledDownloadService with the matching night flag. With it off,
 * neither posts a notification nor starts the service. The setting is saved through
 * AutoDownloadSettingsHelper before anything is fired.
 */
package com.cyvalor.mdn.drawerFragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.mdn.downloadModule.ScheduledDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The morning and night alarms' receivers: their notification and the scheduled download they start. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledDownloadReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The flag is written with saveChanges before any broadcast is sent.
     */
    private void setAutoDownload(boolean enabled) {
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(app);
        settings.setAutoDownloadFlag(enabled);
        settings.saveChanges();
    }

    /** The alarm's broadcast, addressed to the receiver as AlarmHelper addresses it. */
    private ShadowNotificationManager fire(Class<? extends BroadcastReceiver> receiver) {
        // The explicit intent names the receiver class. Idling then runs its onReceive before the
        // notification manager is read.
        app.sendBroadcast(new Intent(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void assertPosted(ShadowNotificationManager notifications, int startText, boolean isNight) {
        // Both receivers are read at notification id 0. The night check passing after the morning
        // one means the night notification replaces the morning one at that id.
        Notification notification = notifications.getNotification(0);
        String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Only the start of the text is compared, and the full text is the failure message.
        assertTrue(text, text.startsWith(app.getString(startText)));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // getNextStartedService takes one started service from the queue, so each call here checks
        // only the start made by the latest fire.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScheduledDownloadService.class.getName(), service.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(isNight, service.getBooleanExtra(ScheduledDownloadService.KEY_ISNIGHT, !isNight));
    }

    @Test
    public void morningAndNightPostTheirNotificationAndStartTheScheduledDownload() {
        setAutoDownload(true);
        assertPosted(fire(MorningBroadcastReceiver.class), R.string.morning_download_starts, false);
        assertPosted(fire(NightBroadcastReceiver.class), R.string.night_download_start, true);
    }

    @Test
    public void withAutoDownloadOffNothingHappens() {
        setAutoDownload(false);
        assertEquals(0, fire(MorningBroadcastReceiver.class).size());
        assertEquals(0, fire(NightBroadcastReceiver.class).size());
        // Neither fire started the service, so the queue of started services is empty.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
