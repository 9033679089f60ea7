/*
 * Runs the store's download flows against the replacement server: a subscriber's full copy, a
 * download refused on a full device, a guest preview, and cancelling, stopping and restarting
 * several downloads. Each step triggers the store through a cell tap or a menu item, waits for the
 * server to record a fileList.php request, then lets StoreRun move the queued downloads on. Each
 * step then checks the cell's icon and the downloaded-book database. Counting requests before a
 * tap and waiting for the count to grow ties each wait to that tap rather than to earlier traffic.
 * Every test runs under the rule that ShellRun.unpaidAfter builds for the paid account.
 */
package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.SinChewMuActivity;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.server.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String PAID = "c.second@example.com";

    @Rule
    public final TestRule unpaid = ShellRun.unpaidAfter(PAID);

    /** A subscriber downloads a full copy from its cell, sees its progress, then opens it in the reader. */
    @Test
    public void downloadFullCopyAndOpenIt() throws Exception {
        MainActivity main = paidStore(PAID, "store456", "2016-07-26");
        // Before any tap, the cell offers a download.
        assertEquals("download", icon(main, "60511"));

        // Counts earlier full-copy (preview=false) list requests, so the wait below needs a new
        // one from this tap.
        int lists = requests("store/fileList.php?id=60511&preview=false").size();
        tap(main, "60511");
        waitFor("the file list", () -> requests("store/fileList.php?id=60511&preview=false").size() > lists);
        // The download is started but not finished, so the cell offers cancel until completeAll
        // runs.
        startDownloads(1);
        assertEquals("cancel", icon(main, "60511"));
        // A progress broadcast is keyed by book ID and sets that cell's text, here 42%. A progress
        // of -1 shows the store_store_wait string instead of a percentage.
        main.sendBroadcast(new Intent("com.cyvalor.epeper.updateProgress")
                .putExtra("com.cyvalor.epeper.updateBookID", "60511").putExtra("com.cyvalor.epeper.progress", 42));
        idle();
        assertEquals("42%", ((TextView) cell(main, "60511").findViewById(R.id.store_book_dowloading_text)).getText().toString());
        main.sendBroadcast(new Intent("com.cyvalor.epeper.updateProgress")
                .putExtra("com.cyvalor.epeper.updateBookID", "60511").putExtra("com.cyvalor.epeper.progress", -1));
        idle();
        assertEquals(app().getString(R.string.store_store_wait), ((TextView) cell(main, "60511").findViewById(R.id.store_book_dowloading_text)).getText().toString());

        completeAll();
        waitFor("the cell to offer the copy", () -> "view".equals(icon(main, "60511")));
        // The finished copy is recorded for book 60511 under user 1302.
        assertNotNull(DownloadedBookDB.getInstance(app()).isUserDownloadBook("60511", "1302"));

        tap(main, "60511");
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SinChewMuActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("60511", reader.getStringExtra("bookID"));
        File pdf = new File(reader.getData().getPath());
        // The reader gets a file in the app cache under date/draft/ID/Interactive_pdf. It holds
        // the same bytes the server serves, and the settings path beside it ends in .sc.
        assertEquals(new File(app().getCacheDir(), "2016-07-26/draft/60511/Interactive_pdf/60511.PDF"), pdf);
        assertArrayEquals(fetchBytes(DL + "draft/60511/Interactive_pdf/60511.PDF"), Files.readAllBytes(pdf.toPath()));
        assertTrue(reader.getStringExtra("settingFilePath").endsWith("2016-07-26/draft/60511/Interactive_pdf/60511.sc"));
        // Building the reader activity from that intent checks that it starts with it.
        Robolectric.buildActivity(SinChewMuActivity.class, reader).setup();
    }

    /** A device without room for the copy refuses the download with the no-space message. */
    @Test
    public void noRoomOnTheDeviceRefusesTheDownload() {
        MainActivity main = paidStore(PAID, "store456", "2016-07-26");
        // With zero free space the tap shows the no-space message and sends no file-list request,
        // so the count stays the same.
        setFreeSpace(main, 0);
        int lists = requests("store/fileList.php?id=60511").size();
        tap(main, "60511");
        waitForMessage(app().getString(R.string.store_download_no_space));
        assertEquals(lists, requests("store/fileList.php?id=60511").size());
        assertEquals("download", icon(main, "60511"));
    }

    /** Without a subscription the cell offers a preview download; the preview opens in the reader. */
    @Test
    public void guestDownloadsAndOpensPreview() throws Exception {
        MainActivity main = openStore();
        pickDate(main, "2016-07-26");
        tap(main, "60513");
        AlertDialog offer = waitForAlert("the buy or preview dialog");
        assertEquals(app().getString(R.string.store_purchase_message_text), message(offer));
        // Preview downloads ask for the file list with preview=true, and a confirmed offer adds
        // one such request.
        int lists = requests("store/fileList.php?id=60513&preview=true").size();
        press(offer, AlertDialog.BUTTON_POSITIVE);
        waitFor("the preview file list", () -> requests("store/fileList.php?id=60513&preview=true").size() > lists);
        runDownloads(1);
        waitFor("the cell to offer the preview", () -> "preview".equals(icon(main, "60513")));
        // The preview is recorded under the user GUEST instead of a user ID.
        assertNotNull(DownloadedBookDB.getInstance(app()).isUserDownloadBook("60513", "GUEST"));

        tap(main, "60513");
        AlertDialog ask = waitForAlert("the preview dialog");
        press(ask, AlertDialog.BUTTON_POSITIVE);
        Intent reader = shadowOf(main).getNextStartedActivity();
        File pdf = new File(reader.getData().getPath());
        // The preview PDF comes from a preview folder instead of Interactive_pdf, and its bytes
        // match the server's.
        assertEquals(new File(app().getCacheDir(), "2016-07-26/draft/60513/preview/60513.PDF"), pdf);
        assertArrayEquals(fetchBytes(DL + "draft/60513/preview/60513.PDF"), Files.readAllBytes(pdf.toPath()));
    }

    /** One download is cancelled from its cell; the stop button stops the others; download all starts every copy. */
    @Test
    public void cancelStopAllAndDownloadAll() throws Exception {
        MainActivity main = paidStore(PAID, "store456", "2016-07-27");
        // IDs of books 1 to 3 for 2016-07-27, as ReplacementServer.bookId gives them.
        String a = ReplacementServer.bookId("2016-07-27", "1"), b = ReplacementServer.bookId("2016-07-27", "2"),
                c = ReplacementServer.bookId("2016-07-27", "3");
        tap(main, a);
        tap(main, b);
        tap(main, c);
        startDownloads(3);
        assertEquals("cancel", icon(main, a));

        tap(main, a);
        press(waitForAlert("the cancel question"), AlertDialog.BUTTON_POSITIVE);
        waitFor("the cancelled cell", () -> "download".equals(icon(main, a)));
        // A cancelled download leaves no record in either the downloading table or the downloaded
        // table.
        assertNull(DownloadingDB.getInstance(app()).getBook(a));
        assertNull(DownloadedBookDB.getInstance(app()).isUserDownloadBook(a, "1302"));

        android.view.View stop = shown(main).getView().findViewById(R.id.store_edition_remove_download_button);
        assertTrue(stop.isShown());
        stop.performClick();
        press(waitForAlert("the stop-all question"), AlertDialog.BUTTON_POSITIVE);
        // getAllBook returns null, not an empty list, once nothing is downloading.
        assertNull(DownloadingDB.getInstance(app()).getAllBook());
        assertEquals("download", icon(main, b));
        assertEquals("download", icon(main, c));
        // The stop button hides again once no downloads remain.
        assertTrue(!stop.isShown());

        menu(main, app().getString(R.string.store_store_main_download_all));
        press(waitForAlert("the download-all question"), AlertDialog.BUTTON_POSITIVE);
        // Download all starts four downloads: the three stopped ones plus book 4. The loop checks
        // that each is recorded for user 1302 and that its cell offers cancel.
        startDownloads(4);
        for (String id : new String[]{a, b, c, ReplacementServer.bookId("2016-07-27", "4")}) {
            assertNotNull(id, DownloadedBookDB.getInstance(app()).isUserDownloadBook(id, "1302"));
            assertEquals("cancel", icon(main, id));
        }
    }
}
