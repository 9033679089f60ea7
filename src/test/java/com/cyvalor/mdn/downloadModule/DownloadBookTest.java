/*
 * Runs a book download end to end under Robolectric with the DownloadRun and ShellRun helpers. The
 * store's start intent is sent and the started services are run. The test then waits until
 * DownloadManager holds one request per file and DownloadingDB holds a marker row plus one row per
 * file. It completes the downloads and checks the files on storage, the ProcessingPDF list and the
 * "updateStore" broadcast. The other two tests check that the download_encrypt preference leaves
 * the PDF plain, and that a failed PDF is queued again and the book still finishes; the class
 * shadow lets DownloadManager queries filter by status.
 */
package com.cyvalor.mdn.downloadModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.database.ProcessingPDF;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A book's files fetched through DownloadFileService and finished by DownloadFinish. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadBookTest.StatusFilteringDownloadManager.class)
public class DownloadBookTest {

    /**
     * The user id DownloadRun signs in; every test in the class uses it.
     */
    private static final String USER = "1401";
    /**
     * The catalogue day; finished files land under storage/DATE/draft/<bookId>/.
     */
    private static final String DATE = "2016-07-26";

    @Test
    public void everyFileIsFetchedThePdfEncryptedAndTheBookCleared() throws Exception {
        final DownloadRun run = new DownloadRun(USER);
        // Takes lot "1" of the day; DownloadRun.book throws AssertionError when the catalogue has
        // no such id.
        final Lots book = DownloadRun.book(run.catalogue(DATE), ReplacementServer.bookId(DATE, "1"));
        final String id = book.getID();
        // startDownload returns the very intent it sent, so this is the file list
        // DownloadFileService receives.
        final ArrayList<String> files = run.startDownload(book).getStringArrayListExtra("mUrls");
        assertTrue(files.contains("Interactive_pdf/" + id + ".PDF"));

        // Services the app started run only when asked, so queuing begins here.
        run.runStartedServices();
        // queued: the marker row and one row per file
        ShellRun.waitFor("every file to be queued", new Callable<Boolean>() {
            public Boolean call() {
                // Both counts must match together: with 5 files, 5 requests and 6 DownloadingDB
                // rows.
                return ShellRun.downloads().getRequestCount() == files.size()
                        && DownloadingDB.getInstance(run.app).getBook(id).getCount() == files.size() + 1;
            }
        });
        // Assumes the download ids come back in the order the files were queued, so ids[i] pairs
        // with files.get(i).
        long[] ids = ShellRun.downloadIds();
        for (int i = 0; i < ids.length; i++) {
            DownloadManager.Request request = ShellRun.downloads().getRequest(ids[i]);
            // The URI doubles as the failure message, so a mismatch shows the full address.
            assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/draft/" + id + "/" + files.get(i)));
        }

        // Completing every request lets DownloadFinish run; the checks below are its effects.
        ShellRun.completeAll();
        File folder = new File(run.storage(), DATE + "/draft/" + id + "/Interactive_pdf");
        // The PDF is replaced by its encrypted .sc file in the same folder, so .sc exists and .PDF
        // does not.
        assertTrue(new File(folder, id + ".sc").exists());
        assertFalse(new File(folder, id + ".PDF").exists());
        assertTrue(new File(run.storage(), DATE + "/draft/" + id + "/pages/large/1.JPG").exists());
        // A finished book is no longer listed as being processed.
        assertFalse(ProcessingPDF.isPdfUnderProcess(run.app, id));
        Intent update = null;
        // Keeps the last "updateStore" broadcast; if none was sent, update stays null and the next
        // assertion throws NullPointerException instead of failing.
        for (Intent sent : shadowOf(run.app).getBroadcastIntents()) {
            if ("updateStore".equals(sent.getAction())) {
                update = sent;
            }
        }
        assertEquals(id, update.getStringExtra("finishID"));
    }

    @Test
    public void skipEncryptionSettingLeavesThePlainPdf() throws Exception {
        DownloadRun run = new DownloadRun(USER);
        // commit() writes synchronously, so the preference is stored before the download
        // completes.
        run.app.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE, Context.MODE_PRIVATE)
                .edit().putBoolean("download_encrypt", true).commit();
        // Only lot 3's PDF is queued; completing it runs DownloadFinish for that single file.
        ShellRun.completeDownload(run.pdfDownload(DATE, "3"));
        File folder = new File(run.storage(), DATE + "/draft/" + ReplacementServer.bookId(DATE, "3") + "/Interactive_pdf");
        assertTrue(new File(folder, ReplacementServer.bookId(DATE, "3") + ".PDF").exists());
        assertFalse(new File(folder, ReplacementServer.bookId(DATE, "3") + ".sc").exists());
    }

    @Test
    public void aFailedFileIsFetchedAgainAndTheBookStillFinishes() throws Exception {
        final DownloadRun run = new DownloadRun(USER);
        final String id = ReplacementServer.bookId(DATE, "2");
        long failed = run.pdfDownload(DATE, "2");
        // The status is set before the broadcast so DownloadFinish finds STATUS_FAILED when it
        // queries the request.
        shadowOf(ShellRun.downloads().getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        ShellRun.broadcastComplete(failed);
        long[] retry = ShellRun.downloadIds();
        // Exactly two requests: the failed one and its retry, with the retry's id sorting after
        // the original's.
        assertEquals(2, retry.length);
        assertEquals(shadowOf(ShellRun.downloads().getRequest(failed)).getUri(), shadowOf(ShellRun.downloads().getRequest(retry[1])).getUri());
        ShellRun.completeDownload(retry[1]);
        ShellRun.waitFor("the book to finish", new Callable<Boolean>() {
            public Boolean call() {
                // The book's DownloadingDB rows are gone once it finishes, so getBook returns
                // null.
                return DownloadingDB.getInstance(run.app).getBook(id) == null;
            }
        });
        assertTrue(new File(run.storage(), DATE + "/draft/" + id + "/Interactive_pdf/" + id + ".sc").exists());
    }

    /** The device's DownloadManager answers a query by status too; Robolectric's filters by id only. */
    @Implements(DownloadManager.class)
    public static class StatusFilteringDownloadManager extends ShadowDownloadManager {
        /**
         * Keeps Robolectric's id filtering, then drops rows whose status is not in the query's
         * status flags; only the status, URI and local URI columns are copied, so a caller reading
         * any other column finds it missing.
         */
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            Cursor all = super.query(query);
            // mStatusFlags is null when no status filter was set, and then every row is kept.
            Integer flags = ReflectionHelpers.getField(query, "mStatusFlags");
            String[] columns = {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI};
            MatrixCursor matching = new MatrixCursor(columns);
            while (all.moveToNext()) {
                int status = all.getInt(all.getColumnIndex(columns[0]));
                // Status constants are single bits, so AND tests membership: flags STATUS_FAILED
                // (16) keeps a row with status 16 and drops one with STATUS_SUCCESSFUL (8).
                if (flags == null || (status & flags) != 0) {
                    matching.addRow(new Object[] {status, all.getString(all.getColumnIndex(columns[1])), all.getString(all.getColumnIndex(columns[2]))});
                }
            }
            return matching;
        }
    }
}
