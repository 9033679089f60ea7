/*
 * Runs the reader through one long scenario against the replacement server: a book downloaded for
 * user 1402 is opened, its first page is favourited and unfavourited online and then with the
 * network off, and page 2 is favourited offline and shared. Favourite state is checked in three
 * places that must agree: the server's list, the local tables (OfflineFavoriteDB,
 * OfflineRemoveFavoriteDB, FavoriteDB) and the resource behind the bookmark icon. Taps that go to
 * the server are followed by a wait on a local condition before anything is asserted, while taps
 * made offline are asserted at once. The sharing step fetches the same socialShare answer the app
 * used, to compare the shared text and image.
 */
package com.cyvalor.mdn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvalor.mdn.database.FavoriteDB;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.database.OfflineRemoveFavoriteDB;
import com.cyvalor.mdn.downloadModule.DownloadRun;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** A downloaded book opened by the store in the reader: its favourite pages and sharing a page. */
@RunWith(RobolectricTestRunner.class)
public class SinChewMuActivityTest {

    /**
     * The user the download belongs to, whose favourites list on the server is checked.
     */
    private static final String USER = "1402";
    /**
     * Release date of the catalogue that book "4" is taken from.
     */
    private static final String DATE = "2016-07-26";

    /**
     * Set once the activity is built; icon() and tapAndWait read it, so they can only be called
     * after that.
     */
    private SinChewMuActivity reader;

    /**
     * Returns the resource id the favourite button's drawable was created from: the asserts below
     * expect bookmark_icon when the page is not a favourite and bookmark_icon2 when it is.
     */
    private int icon() {
        ImageButton fav = (ImageButton) reader.findViewById(R.id.favButton);
        return shadowOf(fav.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a control, then blocks in ShellRun.waitFor until done returns true; what describes
     * the awaited condition.
     */
    private void tapAndWait(int control, String what, Callable<Boolean> done) {
        reader.findViewById(control).performClick();
        ShellRun.waitFor(what, done);
    }

    @Test
    public void bookOpensDecryptedAndItsPagesAreFavouritedOnlineAndOfflineAndShared() throws Exception {
        final DownloadRun run = new DownloadRun(USER);
        final String id = ReplacementServer.bookId(DATE, "4");
        // The PDF must be fully downloaded before the reader is built from the intent that
        // openInReader returns.
        ShellRun.completeDownload(run.pdfDownload(DATE, "4"));
        reader = Robolectric.buildActivity(SinChewMuActivity.class, run.openInReader(id)).setup().get();
        // Runs the work posted while opening the document, so the page counter and icon are final
        // when read.
        shadowOf(Looper.getMainLooper()).idle();
        // The book has two pages and opens on the first; page 2 is used later.
        assertEquals("1 / 2", ((TextView) reader.findViewById(R.id.mupdf_page_number)).getText().toString());
        assertEquals(R.drawable.bookmark_icon, icon());
        assertEquals("false", LocaleHelper.getDialogStatus(reader));

        // Online: the server keeps the page, and so does the offline list.
        final OfflineFavoriteDB offline = new OfflineFavoriteDB(run.app);
        // The wait ends when the local offline table holds a row for page 1; the server's list is
        // checked afterwards.
        tapAndWait(R.id.favButton, "the page to be added", new Callable<Boolean>() {
            public Boolean call() {
                return offline.getBook(id, "1").getCount() == 1;
            }
        });
        // The server keeps favourites as "bookId:page", here id + ":1".
        assertTrue(ReplacementServer.favourites(USER).contains(id + ":1"));
        assertEquals("Added to favourites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bookmark_icon2, icon());
        // Tapping again on the same page removes it, locally and on the server.
        tapAndWait(R.id.favButton, "the page to be removed", new Callable<Boolean>() {
            public Boolean call() {
                return offline.getBook(id, "1").getCount() == 0;
            }
        });
        assertFalse(ReplacementServer.favourites(USER).contains(id + ":1"));
        assertEquals(R.drawable.bookmark_icon, icon());
        // Added online and removed offline: the removal waits for the server.
        tapAndWait(R.id.favButton, "the page to be added again", new Callable<Boolean>() {
            public Boolean call() {
                return offline.getBook(id, "1").getCount() == 1;
            }
        });
        // With the network off after an online add, the removal cannot reach the server, so it is
        // recorded in OfflineRemoveFavoriteDB.
        ShellRun.setNetwork(false);
        reader.findViewById(R.id.favButton).performClick();
        assertEquals(1, new OfflineRemoveFavoriteDB(run.app).getBook(id, "1").getCount());

        // Offline: page 2, a favourite synced earlier, is removed and then added again.
        JSONArray books = run.catalogueJson(DATE).getJSONArray("books");
        // Finds the book's catalogue entry and stores it in FavoriteDB with page "2", as if that
        // favourite had been synced earlier; put changes the JSON object in place.
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("id").equals(id)) {
                new FavoriteDB(run.app).updateBook(new FavoriteLots(books.getJSONObject(i).put("page", "2"), USER), true, USER);
            }
        }
        ShellRun.setNetwork(false);
        // Moving to page 2 must show the favourited icon read from FavoriteDB.
        reader.findViewById(R.id.mupdf_next_button).performClick();
        assertEquals(R.drawable.bookmark_icon2, icon());
        // Removing a synced favourite offline queues the removal and deletes the FavoriteDB row.
        reader.findViewById(R.id.favButton).performClick();
        assertEquals(1, new OfflineRemoveFavoriteDB(run.app).getBook(id, "2").getCount());
        assertEquals(0, new FavoriteDB(run.app).getBook(id, "2").getCount());
        assertEquals(R.drawable.bookmark_icon, icon());
        // Adding it back offline cancels the queued removal and puts the page in the offline add
        // table.
        reader.findViewById(R.id.favButton).performClick();
        assertEquals(0, new OfflineRemoveFavoriteDB(run.app).getBook(id, "2").getCount());
        assertEquals(1, offline.getBook(id, "2").getCount());
        assertEquals(R.drawable.bookmark_icon2, icon());
        // The offline add shows a notice; its positive button stores doNotShow in the NotShowAlert
        // preferences.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reader.getString(R.string.sinchew_collection_success_not_connected), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.getSharedPreferences("NotShowAlert", Context.MODE_PRIVATE).getBoolean("doNotShow", false));

        // Sharing page 2: the share answer, its image fetched, the share sheet.
        ShellRun.setNetwork(true);
        // Done once the reader has started another activity, the share sheet.
        tapAndWait(R.id.mupdf_share_button, "the share sheet", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(reader).peekNextStartedActivity() != null;
            }
        });
        Intent share = ShellRun.sharedIntent(reader);
        // The same answer the app fetched for this book and page 2: the text must begin with its
        // webapp link and the attached file must match the bytes at its img URL.
        JSONObject answer = (JSONObject) ShellRun.fetchJson(ShellRun.API + "socialShare.php?id=" + id + "&page=2");
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(answer.getString("webapp")));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(ShellRun.fetchBytes(answer.getString("img")), Files.readAllBytes(new File(image.getPath()).toPath()));
    }
}
