/*
 * The WithMemoryCard shadow points the app's external files folders at a temporary device folder
 * with an "emulated" volume and a "card" volume. That gives ExternalStorageHelper a second volume,
 * its free space set through ShadowStatFs. The first test checks that the card is chosen and kept
 * after it fills, and that moveFileToExternalStorage moves a finished file to the same relative
 * path on the card and calls back. It then checks that after reset the full card is passed over
 * for built-in storage. The second test checks that DownloadAuditLog appends lines in order and
 * that ProcessingPDF writes its list to shared preferences.
 */
package com.cyvalor.mdn.downloadModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.cyvalor.mdn.database.ProcessingPDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Where downloads are kept, and the two small stores the download work writes to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.WithMemoryCard.class)
public class StorageTest {

    /** A device's storage: built-in and a memory card, the app's folders laid out as a device lays them out. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class WithMemoryCard extends ShadowContextImpl {
        /**
         * Set by the test before any folder is asked for; every app folder is created under it.
         */
        static File device;

        /**
         * mkdirs creates the folder like a device does, and an existing folder is returned as it
         * is.
         */
        private static File appFolder(String volume, String type) {
            File folder = new File(device, volume + "/Android/data/com.cyvalor.mdn/files/" + type);
            folder.mkdirs();
            return folder;
        }

        @Override
        @Implementation
        protected File getExternalFilesDir(String type) {
            return appFolder("emulated", type);
        }

        @Override
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Index 0 is built-in storage and index 1 the card, the order the test relies on.
            return new File[] {appFolder("emulated", type), appFolder("card", type)};
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCardIsPickedOnceAndKeptUntilReset() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh temporary folder per test, so files from other tests do not show up.
        WithMemoryCard.device = RuntimeEnvironment.getTempDirectory().create("storage").toFile();
        File primary = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Entry 1 of getExternalFilesDirs is the card volume.
        File card = app.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS)[1];
        // With ShadowStatFs's 4 KB blocks, 2^18 free blocks is 1 GB free on the card.
        ShadowStatFs.registerStats(card, 1 << 20, 1 << 18, 1 << 18);
        ExternalStorageHelper.checkSecondaryStorage(app);
        // The card with space is chosen over built-in storage.
        assertEquals(card.getAbsolutePath(), ExternalStorageHelper.init(app).getStoragePath());

        // The card fills up: the choice stands, and finished files move to it.
        ShadowStatFs.registerStats(card, 1 << 20, 1 << 10, 1 << 10);
        // Only 2^10 blocks (4 MB) are free now, yet the stored choice is not re-evaluated.
        ExternalStorageHelper.checkSecondaryStorage(app);
        assertEquals(card.getAbsolutePath(), ExternalStorageHelper.init(app).getStoragePath());
        // A finished file at its path under built-in storage, to be moved to the same relative
        // path on the card.
        File downloaded = new File(primary, "2016-07-26/draft/7/thumb/7.jpg");
        downloaded.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(downloaded);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // A one-element array so the anonymous callback can record that it ran.
        final boolean[] moved = {false};
        ExternalStorageHelper.moveFileToExternalStorage(downloaded.getPath(), app, new DownloadFinish.FileMoving() {
            public void onFinishMoving() {
                moved[0] = true;
            }
        });
        // The callback has run by the time moveFileToExternalStorage returns.
        assertTrue(moved[0]);
        assertFalse(downloaded.exists());
        // All 3 bytes arrived at the same relative path on the card.
        assertEquals(3, new File(card, "2016-07-26/draft/7/thumb/7.jpg").length());

        // Reset, the full card is passed over for the built-in storage.
        ExternalStorageHelper.reset(app);
        // After reset the choice is made again, and the nearly full card is passed over.
        ExternalStorageHelper.checkSecondaryStorage(app);
        assertEquals(primary.getAbsolutePath(), ExternalStorageHelper.init(app).getStoragePath());
    }

    @Test
    public void auditLogAndProcessingListKeepTheirEntries() throws Exception {
        DownloadAuditLog.log("START downloading book:7");
        DownloadAuditLog.log("Already DOWNLOADED book:8");
        // Lines go to a log file at the root of external storage.
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "fireworks.sinchew.downloadaudit.log").toPath());
        // Exactly two lines, so the log starts empty in a fresh test environment.
        assertEquals(2, lines.size());
        // Each line ends with ":" and then the message, after a prefix the test does not check.
        assertTrue(lines.get(0).endsWith(":START downloading book:7"));
        assertTrue(lines.get(1).endsWith(":Already DOWNLOADED book:8"));

        // Clears the cached static list so ProcessingPDF starts from what is stored.
        ReflectionHelpers.setStaticField(ProcessingPDF.class, "processingPDFList", null);
        ProcessingPDF.insertPDFUnderProcess(app, "7");
        ProcessingPDF.insertPDFUnderProcess(app, "8");
        // Removing "7" leaves "8" listed.
        ProcessingPDF.removePDFUnderProcess(app, "7");
        assertTrue(ProcessingPDF.isPdfUnderProcess(app, "8"));
        assertFalse(ProcessingPDF.isPdfUnderProcess(app, "7"));
        // The list is written out, not only changed in memory.
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + ProcessingPDF.PROCESSING_PDF_SP_NAME + ".xml").toPath()), "UTF-8");
        // The list is stored as string entries: "8" is present and "7" is gone.
        assertTrue(stored, stored.contains("<string>8</string>") && !stored.contains("<string>7</string>"));
    }
}
