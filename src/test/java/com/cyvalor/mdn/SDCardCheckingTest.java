package com.cyvalor.mdn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/** The storage self-test run at start: an encrypt/decrypt round trip on the bundled picture. */
@RunWith(RobolectricTestRunner.class)
public class SDCardCheckingTest {

    private static final String[] TEST_FILES = {"sinchew.png", "sample.sc", "sample_decrpy.png"};

    @Test
    public void roundTripAtStartLeavesNoTestFiles() throws Exception {
        MainActivity main = ShellRun.startApp();
        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // the self-test wrote the encrypted and the decrypted copy, then removed all three files
        List<String> written = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("haha")) {
            written.add(item.msg);
        }
        assertTrue(written.toString(), written.contains(new File(downloads, "sample.sc").getAbsolutePath()));
        assertTrue(written.toString(), written.contains(new File(downloads, "sample_decrpy.png").getAbsolutePath()));
        for (String name : TEST_FILES) {
            assertFalse(name, new File(downloads, name).exists());
        }
        // built-in storage passed and no SD card is in use: no storage dialog
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertFalse(main.getString(R.string.sdcard_cannot_save_on_external).equals(
                        String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
            }
        }

        // the settings' storage report runs the same round trip and keeps its files: the
        // decrypted copy is the asset again
        String report = SDCardChecking.getStorageResult(main, true);
        assertTrue(report, report.startsWith(main.getString(R.string.sdcard_currently_used) + main.getString(R.string.sdcard_build_in)));
        assertTrue(report, report.contains(main.getString(R.string.sdcard_build_in) + " ： " + main.getString(R.string.sdcard_available)));
        assertArrayEquals(ShellRun.readAll(main.getAssets().open("sinchew.png")),
                ShellRun.readAll(new FileInputStream(new File(downloads, "sample_decrpy.png"))));
    }
}
