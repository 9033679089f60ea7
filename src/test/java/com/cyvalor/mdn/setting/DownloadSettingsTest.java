/*
 * Drives the settings activity in a tablet-sized Robolectric configuration (w820dp-h1180dp), where
 * the download settings pane sits in a second frame beside the list. startOnTablet launches the
 * app, fakes storage sizes through ShadowStatFs, and visits the store first, because the edition
 * toggles come from the edition list the store saves into shared preferences. open then follows
 * the drawer to SettingActivity and checks that the right pane is showing. The first test changes
 * the auto-download options, pauses and stops the activity, and reads the options back through the
 * helpers and the scheduled alarms. The second test covers the storage check, the test download,
 * the download log and the passcode-guarded encryption switch.
 */
package com.cyvalor.mdn.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SDCardChecking;
import com.cyvalor.mdn.downloadModule.AutoDownloadSettingsHelper;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.downloadModule.LotDownloadFlagHelper;
import com.cyvalor.mdn.drawerFragement.MorningBroadcastReceiver;
import com.cyvalor.mdn.drawerFragement.NightBroadcastReceiver;
import com.cyvalor.mdn.ShellRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Calendar;

/** The download settings pane, which a tablet shows beside the settings list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h1180dp")
public class DownloadSettingsTest {

    /**
     * Blocks per megabyte at a 4096-byte block size: 1048576 / 4096 = 256, so 800 * MB_BLOCKS
     * blocks register as 800 MB.
     */
    private static final int MB_BLOCKS = 1024 * 1024 / 4096;

    /** The app on a tablet with 2000 MB of storage, 800 MB free, the store visited once. */
    private static MainActivity startOnTablet() {
        MainActivity main = ShellRun.startApp();
        // Registers total, free and available blocks for the app's storage path before the
        // settings open, so the pane sees 2000 MB total and 800 MB free.
        ShadowStatFs.registerStats(ExternalStorageHelper.init(main).getStoragePath(), 2000 * MB_BLOCKS, 800 * MB_BLOCKS, 800 * MB_BLOCKS);
        // the store saves the edition list the settings show
        ShellRun.openDrawerRow(main, DrawerFragmentAdapter.STORE_TAB);
        // Polls until the store's preference file holds at least one entry, so the edition toggles
        // exist when the settings pane is built.
        ShellRun.waitFor("the edition list", () -> !main.getSharedPreferences("editioncategory_settings.data", Context.MODE_PRIVATE).getAll().isEmpty());
        return main;
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and stop the activity
     * before it reads the saved values.
     */
    private static ActivityController<SettingActivity> open(MainActivity main) {
        ShellRun.openDrawerRow(main, DrawerFragmentAdapter.SETTING_TAB);
        ActivityController<SettingActivity> settings = ShellRun.followController(main, SettingActivity.class);
        // In this tablet configuration the second frame is visible and holds
        // SettingFragment_right. SettingsTest checks the phone case, where that frame is gone.
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.myFrame2).getVisibility());
        assertTrue(settings.get().getSupportFragmentManager().findFragmentById(R.id.myFrame2) instanceof SettingFragment_right);
        return settings;
    }

    /**
     * Clicks the time button and idles the main looper so the TimePickerDialog is shown. It then
     * sets the time and confirms with the positive button.
     */
    private static void pickTime(SettingActivity settings, int button, int hour, int minute) {
        settings.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        ShellRun.press(picker, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Packs a timestamp's local hour and minute into one number, so alarm times compare without
     * their dates. For example, 19:45 gives 19 * 100 + 45 = 1945.
     */
    private static int hourAndMinute(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void autoDownloadSettingsAreSavedAndReArmTheAlarms() {
        MainActivity main = startOnTablet();
        ActivityController<SettingActivity> controller = open(main);
        SettingActivity settings = controller.get();

        // The wifi option and the schedule rows stay hidden until auto-download is switched on.
        assertEquals(View.GONE, settings.findViewById(R.id.wifi_download_layout).getVisibility());
        settings.findViewById(R.id.ToggleButton_autodownload).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifi_download_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.autodownload_morning_storysetting).getVisibility());

        // Times are picked in 24-hour form, but the buttons show them in 12-hour form, so 19:45
        // reads "7:45 PM".
        pickTime(settings, R.id.spinner_updatetime_morning_storysetting, 7, 5);
        pickTime(settings, R.id.spinner_updatetime_Evening_storysetting, 19, 45);
        assertEquals("7:05 AM", ((Button) settings.findViewById(R.id.spinner_updatetime_morning_storysetting)).getText().toString());
        assertEquals("7:45 PM", ((Button) settings.findViewById(R.id.spinner_updatetime_Evening_storysetting)).getText().toString());
        settings.findViewById(R.id.ToggleButton_wifidownload).performClick();
        // Both toggles flip from their defaults. After saving, wifi reads true and auto-delete
        // reads false.
        settings.findViewById(R.id.togglebutton_autodelete_storysetting).performClick();

        // the space limit: free space 800 MB gives a slider up to 700 above the minimum of 100
        SeekBar limit = (SeekBar) settings.findViewById(R.id.progressbar_data_storysetting);
        // Progress is the limit minus the 100 MB minimum, so the maximum of 700 is 800 free minus
        // 100. Progress 250 is labelled 250 + 100 = 350MB.
        assertEquals(700, limit.getMax());
        assertEquals(400, limit.getProgress());
        limit.setProgress(250);
        assertEquals("350MB", ((TextView) settings.findViewById(R.id.data_storage_represent_storysetting)).getText().toString());

        // one toggle per stored edition, the night edition among the evening ones
        View evening = settings.findViewById(R.id.malaysianwide_storysetting).findViewById(30);
        assertNotNull(evening);
        assertNotNull(settings.findViewById(R.id.nationwide_storysetting).findViewById(10));
        // Clicking edition 30 clears its download flag, while edition 10 keeps its flag, as the
        // reads after saving show.
        evening.performClick();

        // Pausing and stopping commits the choices, which are then read back through fresh helper
        // objects built on the activity.
        controller.pause().stop();
        AutoDownloadSettingsHelper saved = new AutoDownloadSettingsHelper(settings);
        assertTrue(saved.getAutoDownloadFlag());
        assertTrue(saved.getWifiDownloadFlag());
        assertFalse(saved.getAutoDeleteFlag());
        assertEquals(705, saved.getMorningHour() * 100 + saved.getMorningMinute());
        assertEquals(1945, saved.getEveningHour() * 100 + saved.getEveningMinute());
        assertEquals(350, saved.getMaxUsedSpace());
        LotDownloadFlagHelper flags = new LotDownloadFlagHelper(settings);
        assertFalse(flags.getDownloadFlag(30));
        assertTrue(flags.getDownloadFlag(10));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        int morning = 0;
        int night = 0;
        // Matches each scheduled alarm to its receiver by the component class of its
        // PendingIntent. The last match for each receiver wins, and 0 stays if that receiver has
        // no alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (receiver.equals(MorningBroadcastReceiver.class.getName())) {
                morning = hourAndMinute(alarm.triggerAtTime);
            } else if (receiver.equals(NightBroadcastReceiver.class.getName())) {
                night = hourAndMinute(alarm.triggerAtTime);
            }
        }
        assertEquals(705, morning);
        assertEquals(1945, night);

        // opened again, the slider shows the saved limit, and leaving without a change keeps it
        ActivityController<SettingActivity> again = open(main);
        assertEquals(250, ((SeekBar) again.get().findViewById(R.id.progressbar_data_storysetting)).getProgress());
        assertEquals("350MB", ((TextView) again.get().findViewById(R.id.data_storage_represent_storysetting)).getText().toString());
        // Changes only the wifi toggle, then pauses, which saves again. The space limit must
        // survive that save unchanged at 350.
        again.get().findViewById(R.id.ToggleButton_wifidownload).performClick();
        again.pause();
        assertEquals(350, new AutoDownloadSettingsHelper(settings).getMaxUsedSpace());
    }

    @Test
    public void storageCheckDownloadLogAndSkipEncryption() throws Exception {
        MainActivity main = startOnTablet();
        SettingActivity settings = open(main).get();
        // The default storage location is the built-in one.
        assertEquals("Current path: built-in storage", ((TextView) settings.findViewById(R.id.current_file_path)).getText().toString());

        settings.findViewById(R.id.check_download_file_path).performClick();
        // The storage check only has to show an alert with some text; the exact message isn't
        // pinned.
        assertFalse(ShellRun.message(ShellRun.shownAlert()).isEmpty());
        ShellRun.resetDialogs();

        // the test download asks the download manager for the test book, and its completion reports
        settings.findViewById(R.id.try_download_file_path).performClick();
        DownloadManager dm = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // Looks up the request under SDCardChecking.testID, the ID the completion broadcast below
        // carries. Its URL ends in the test book's PDF path.
        String uri = shadowOf(shadowOf(dm).getRequest(SDCardChecking.testID)).getUri().toString();
        assertTrue(uri, uri.startsWith("http://news-api.example/files/mobimax/") && uri.endsWith("/draft/9487/Interactive_pdf/9487.PDF"));
        // The shadow download manager writes no file. The test saves the fetched bytes where the
        // download would land, then broadcasts completion with the same ID.
        File testBook = new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "2016-07-26/draft/9487/Interactive_pdf/9487.PDF");
        FileOutputStream out = new FileOutputStream(testBook);
        out.write(ShellRun.fetchBytes(uri));
        out.close();
        settings.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, SDCardChecking.testID));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the report is checked, "Download from server : OK".
        assertTrue(ShellRun.message(ShellRun.shownAlert()).startsWith("Download from server : OK"));
        ShellRun.resetDialogs();

        // the download log
        TextView logState = (TextView) settings.findViewById(R.id.enable_download_log_is_exist);
        assertEquals("Download log: not generated", logState.getText().toString());
        settings.findViewById(R.id.enable_download_log_switch).performClick();
        // The log switch and the skip-encryption flag both live in the external storage preference
        // file.
        SharedPreferences storagePrefs = settings.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE);
        assertTrue(storagePrefs.getBoolean(SettingFragment_right.DOWNLOAD_LOG_ENABLE, false));
        settings.findViewById(R.id.enable_download_log_send).performClick();
        // With no log file yet, tapping send shows this message instead of starting a share.
        assertEquals("No download log has been generated yet.", ShellRun.message(ShellRun.shownAlert()));
        ShellRun.resetDialogs();
        File log = new File(settings.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "downloadfinish_log.txt");
        FileWriter writer = new FileWriter(log);
        writer.write("download finished\n");
        writer.close();
        // Clears activities started earlier, so sharedIntent finds the share started by this
        // click.
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.enable_download_log_send).performClick();
        Intent mail = ShellRun.sharedIntent(settings);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The single log file is attached as one stream on an ACTION_SEND_MULTIPLE intent.
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // skipping encryption needs the passcode; turning it back on only a confirmation
        TextView encryption = (TextView) settings.findViewById(R.id.skip_encrypt_text);
        assertEquals("Encryption: on", encryption.getText().toString());
        // A wrong passcode shows a toast and leaves the flag unset; only "123456" sets it.
        enterPasscode(settings, "654321");
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(storagePrefs.getBoolean(SettingFragment_right.DOWNLOAD_SKIP_ENCRYPT, false));
        enterPasscode(settings, "123456");
        assertTrue(storagePrefs.getBoolean(SettingFragment_right.DOWNLOAD_SKIP_ENCRYPT, false));
        assertEquals("Encryption: off", encryption.getText().toString());
        settings.findViewById(R.id.skip_encrypt).performClick();
        AlertDialog confirm = ShellRun.shownAlert();
        assertEquals("Turn encryption back on?", ShellRun.message(confirm));
        ShellRun.press(confirm, AlertDialog.BUTTON_POSITIVE);
        // Turning encryption back on removes the key instead of storing false.
        assertFalse(storagePrefs.contains(SettingFragment_right.DOWNLOAD_SKIP_ENCRYPT));
        assertEquals("Encryption: on", encryption.getText().toString());
    }

    /**
     * Resets earlier dialogs so that shownAlert returns the passcode dialog opened by this click.
     */
    private static void enterPasscode(SettingActivity settings, String passcode) {
        ShellRun.resetDialogs();
        settings.findViewById(R.id.skip_encrypt).performClick();
        AlertDialog dialog = ShellRun.shownAlert();
        ((EditText) dialog.findViewById(R.id.setting_skip_encrypt_edit)).setText(passcode);
        ShellRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }
}
