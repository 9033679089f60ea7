/*
 * Stores two catalogue books in DownloadedBookDB, one under user 1401 and a preview under GUEST.
 * It reads the first back through isUserDownloadBook and a Lots built from the cursor, compares
 * thirteen bundle fields plus the section name and user, then checks the per-user queries and
 * deletion by release date.
 */
package com.cyvalor.mdn.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.cyvalor.mdn.downloadModule.DownloadRun;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A downloaded book kept in the library table and read back as the library reads it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedBookDBTest {

    @Test
    public void aDownloadedBookIsStoredPerUserAndReadBackWhole() throws Exception {
        DownloadRun run = new DownloadRun("1401");
        String date = "2016-07-26";
        Lots book = DownloadRun.book(run.catalogue(date), ReplacementServer.bookId(date, "3"));
        Lots preview = DownloadRun.book(run.catalogue(date), ReplacementServer.bookId(date, "1"));
        // One shared database object, used for every call below.
        DownloadedBookDB db = DownloadedBookDB.getInstance(run.app);
        db.updateBook(book, true, "1401");
        db.updateBook(preview, true, "GUEST");

        // Returns a cursor for this user's row, or null when the user has no such book.
        Cursor row = db.isUserDownloadBook(book.getID(), "1401");
        assertNotNull(row);
        // The cursor must be moved onto its first row before Lots reads its columns.
        row.moveToFirst();
        Lots stored = new Lots(row);
        for (String key : new String[] {Lots.BOOK_ID, Lots.BOOK_SKU_ID, Lots.BOOK_TITLE, Lots.BOOK_THUMBNAIL,
                Lots.BOOK_RELEASE_DATE, Lots.BOOK_DATE, Lots.BOOK_PRICE, Lots.BOOK_STATUS, Lots.BOOK_ISSUES,
                Lots.BOOK_EDITION_ID, Lots.BOOK_LOT_ID, Lots.BOOK_SIZE, Lots.BOOK_PREVIEW_SIZE}) {
            assertEquals(key, book.getLotsBundle().getString(key), stored.getLotsBundle().getString(key));
        }
        assertEquals(book.getLotsCategory().getSectionCatogory().getSectionTitle(), stored.getSectionName());
        assertEquals("1401", stored.getUserIDForThisLot());

        assertNull(db.isUserDownloadBook(book.getID(), "1402"));
        // The expected counts include GUEST rows for every user: 1401 gets its own book plus the
        // preview (2), 1402 only the preview (1).
        assertEquals(2, db.getAllBookByUser("1401").getCount());
        assertEquals(1, db.getAllBookByUser("1402").getCount());
        // Both books come from the same date's catalogue, so deleting by that date empties the
        // table, and getAllBook is expected to return null rather than an empty cursor.
        assertTrue(db.deleteBookWhereReleaseDate(date));
        assertNull(db.getAllBook());
    }
}
