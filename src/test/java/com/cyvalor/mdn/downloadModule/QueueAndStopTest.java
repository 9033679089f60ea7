/*
 * Fills the download slots with five books through DownloadRun and waits for their files to be
 * requested. The user is then marked paid and auto download is turned on, and
 * ScheduledDownloadService is started. Its daytime books must go to DownloadingQueryDB, not
 * DownloadingDB, with no new requests. Completing every file of the first book makes the queue
 * start DownloadFileService for the first waiting book with its full file list, and drops that
 * book from the queue. Stopping that book through GET.stopDownload cancels its requests and
 * deletes its rows and folder, and the queue then starts the next waiting book.
 */
package com.cyvalor.mdn.downloadModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.DownloadingQueryDB;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** Five books downloading: the sixth waits in the queue, starts when one ends, and can be stopped. */
@RunWith(RobolectricTestRunner.class)
public class QueueAndStopTest {

    private static final String EMAIL = "d.second@example.com";
    private static final String USER = "1402";

    /**
     * The rule comes from ShellRun.unpaidAfter for the same email the test marks paid.
     */
    @Rule
    public final TestRule unpaid = ShellRun.unpaidAfter(EMAIL);

    @Test
    public void sixthBookWaitsStartsWhenOneFinishesAndStopRemovesIt() throws Exception {
        final DownloadRun run = new DownloadRun(USER);
        // The first book started; completing its files is what frees a slot for the queue.
        Lots first = null;
        // Sums every book's file count, the number of DownloadManager requests expected once all
        // five are queued.
        int queued = 0;
        for (String[] dayLot : new String[][] {{"2016-07-26", "1"}, {"2016-07-26", "2"}, {"2016-07-26", "3"},
                {"2016-07-27", "1"}, {"2016-07-27", "3"}}) {
            Lots book = DownloadRun.book(run.catalogue(dayLot[0]), ReplacementServer.bookId(dayLot[0], dayLot[1]));
            queued += run.startDownload(book).getStringArrayListExtra("mUrls").size();
            // Only the first book of the loop is kept.
            first = first == null ? book : first;
        }
        run.runStartedServices();
        // A final copy so the anonymous Callable can read the total.
        final int files5 = queued;
        ShellRun.waitFor("five books' files to be requested", new Callable<Boolean>() {
            public Boolean call() {
                return ShellRun.downloads().getRequestCount() == files5;
            }
        });

        // Today's scheduled run finds five books downloading: its books wait in the queue.
        ReplacementServer.user(EMAIL).put("paid", Boolean.TRUE);
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(run.app);
        settings.setAutoDownloadFlag(true);
        // The flag takes effect only after saveChanges stores it.
        settings.saveChanges();
        // US locale keeps the date digits Western, matching the form ReplacementServer.bookId is
        // given.
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        final String sixth = ReplacementServer.bookId(today, "1");
        final List<String> waiting = new ArrayList<>();
        // Non-night lots in catalogue order are the books the scheduled run is expected to queue;
        // the first must be lot 1.
        for (Lots book : run.catalogue(today).getLots()) {
            if (!book.getLotsCategory().isNight()) {
                waiting.add(book.getID());
            }
        }
        assertEquals(sixth, waiting.get(0));
        run.app.startService(new Intent(run.app, ScheduledDownloadService.class));
        ShellRun.waitFor("today's books to be queued", new Callable<Boolean>() {
            public Boolean call() {
                // Runs services on every poll, since the scheduled service starts further ones
                // while it works.
                run.runStartedServices();
                // Done once the last waiting book has a queue entry, which implies the earlier
                // ones were queued too.
                return new DownloadingQueryDB(run.app).getAllQueryBookDownloadList(waiting.get(waiting.size() - 1)) != null;
            }
        });
        // Queued, not started: the sixth book has no DownloadingDB rows and no requests were
        // added.
        assertNull(DownloadingDB.getInstance(run.app).getBook(sixth));
        assertEquals(queued, ShellRun.downloads().getRequestCount());
        // The sixth book's file list, fetched now to compare with the start intent later.
        ArrayList<String> files = run.fileList(sixth).get("file");

        // The first book ends: the queue hands on its next book with every one of its files.
        int before = run.started.size();
        // Completes only the requests whose DownloadingDB row, column 0, names the first book.
        for (long id : ShellRun.downloadIds()) {
            Cursor row = DownloadingDB.getInstance(run.app).getBookByDownloadId(id);
            // moveToFirst guards ids with no row.
            if (row.moveToFirst() && row.getString(0).equals(first.getID())) {
                ShellRun.completeDownload(id);
            }
        }
        ShellRun.waitFor("the queued book to start", new Callable<Boolean>() {
            public Boolean call() {
                run.runStartedServices();
                // the queue writes the book's row, then starts its service, on a background thread
                return run.started.size() > before && DownloadingDB.getInstance(run.app).getBook(sixth) != null;
            }
        });
        // The finished book's downloading rows are removed.
        assertNull(DownloadingDB.getInstance(run.app).getBook(first.getID()));
        // The first intent started after the snapshot belongs to the queued book.
        Intent start = run.started.get(before);
        assertEquals(DownloadFileService.class.getName(), start.getComponent().getClassName());
        assertEquals(sixth, new Lots(start.getBundleExtra("bundle")).getID());
        // Same files in the same order as the store's own file list.
        assertEquals(files, start.getStringArrayListExtra("mUrls"));
        // Handing a book on removes it from the queue.
        assertNull(new DownloadingQueryDB(run.app).getAllQueryBookDownloadList(sixth));
        ShellRun.waitFor("the sixth book's files to be requested", new Callable<Boolean>() {
            public Boolean call() {
                // One marker row plus one row per file, as in a normal start.
                return DownloadingDB.getInstance(run.app).getBook(sixth).getCount() == files.size() + 1;
            }
        });

        // Stopping it from the store cancels its downloads and removes its rows and folder.
        File folder = new File(run.storage(), today + "/draft/" + sixth);
        assertTrue(folder.exists());
        // Request count before stopping, so the cancelled requests can be counted.
        int requests = ShellRun.downloads().getRequestCount();
        // GET.stopDownload is called only after a BaseActivity has been built and set up.
        Robolectric.buildActivity(BaseActivity.class).setup();
        Lots book = new Lots(start.getBundleExtra("bundle"));
        assertTrue(GET.stopDownload(book));
        // Exactly the sixth book's requests go: with 12 requests and 5 files, 7 remain.
        assertEquals(requests - files.size(), ShellRun.downloads().getRequestCount());
        assertNull(DownloadingDB.getInstance(run.app).getBook(sixth));
        // The library row in DownloadedBookDB is also deleted, so the cursor is empty.
        assertEquals(0, DownloadedBookDB.getInstance(run.app).getBook(sixth).getCount());
        assertFalse(folder.exists());
        // ...and the queue hands on its next book.
        ShellRun.waitFor("the queue's next book to start", new Callable<Boolean>() {
            public Boolean call() {
                run.runStartedServices();
                // The next start intent exists and the running DownloadFileService has stopped
                // itself.
                return run.started.size() > before + 1 && shadowOf(run.service(DownloadFileService.class)).isStoppedBySelf();
            }
        });
        // The next waiting book, second in catalogue order, is the one handed on.
        assertEquals(waiting.get(1), new Lots(run.started.get(before + 1).getBundleExtra("bundle")).getID());
    }
}
