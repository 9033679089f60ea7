/*
 * Drives favourites end to end through the ShellRun and StoreRun helpers against
 * ReplacementServer. Each test first resets the server's favourites, where every entry is an
 * "id:page" string. It then opens FavoriteActivity from the store menu and checks listing, opening
 * in the reader, handing a favourite to the store, and deleting. Marks and removals made offline
 * are kept in OfflineFavoriteDB and OfflineRemoveFavoriteDB. They must reach the server, and the
 * local tables must empty, once the store next opens online.
 */
package com.cyvalor.mdn.favorite;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.SinChewMuActivity;
import com.cyvalor.mdn.database.OfflineFavoriteDB;
import com.cyvalor.mdn.database.OfflineRemoveFavoriteDB;
import com.cyvalor.mdn.newspaper.FavoriteLots;
import com.cyvalor.mdn.store.StoreMainFragmentContainer;
import com.cyvalor.server.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    /**
     * The tests treat server user 1301 as this member: favourites added for 1301 are the ones this
     * login sees.
     */
    private static final String MEMBER = "c.member@example.com";

    @Rule
    public final TestRule unpaid = ShellRun.unpaidAfter(MEMBER);

    /** The member's favourites on the server, and no others. */
    private static void serverFavourites(String... idPage) throws Exception {
        ReplacementServer.start();
        for (String user : new String[]{"1301", "1302"}) {
            for (String f : ReplacementServer.favourites(user).toArray(new String[0])) {
                String[] p = f.split(":");
                fetch(API + "delFavorite.php?id=" + p[0] + "&userid=" + user + "&page=" + p[1]);
            }
        }
        for (String f : idPage) {
            String[] p = f.split(":");
            fetch(API + "addFavorite.php?id=" + p[0] + "&userid=1301&page=" + p[1]);
        }
    }

    /**
     * Asserts the store started FavoriteActivity for result with the search request code. The
     * activity is then built from that exact intent, so it gets whatever the store put in it.
     */
    private static FavoriteActivity openFavourites(MainActivity main) {
        menu(main, app().getString(R.string.store_store_main_collection));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FavoriteActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE, started.requestCode);
        return Robolectric.buildActivity(FavoriteActivity.class, started.intent).setup().get();
    }

    /**
     * Returns the adapter index of the favourite with this id and page, or fails with "id:page"
     * when it is absent.
     */
    private static int row(GridView grid, String id, String page) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            FavoriteLots f = (FavoriteLots) grid.getAdapter().getItem(i);
            if (f.getID().equals(id) && f.getPage().equals(page)) {
                return i;
            }
        }
        throw new AssertionError(id + ":" + page);
    }

    /**
     * The list from the server online and from the device offline; a favourite opens its page in
     * the reader, or has the store fetch its copy; a page marked offline reaches the server when
     * the store opens online.
     */
    @Test
    public void listOnlineAndOfflineAndOpenInReader() throws Exception {
        serverFavourites("60511:2", "60513:1");
        MainActivity main = paidStore(MEMBER, "store123", "2016-07-26");
        // Only 60511 is tapped and downloaded, so 60511 has a copy on the device and 60513 does
        // not. The two taps below rely on this difference.
        tap(main, "60511");
        runDownloads(1);

        FavoriteActivity favourites = openFavourites(main);
        GridView grid = (GridView) favourites.findViewById(R.id.store_edition_gridView);
        waitFor("the favourites from the server", () -> grid.getAdapter().getCount() == 2);
        int at = row(grid, "60511", "2");
        // Passing getChildAt(at) assumes child and adapter indexes match, which holds while the
        // grid is not scrolled.
        grid.performItemClick(grid.getChildAt(at), at, 0);
        Intent reader = shadowOf(favourites).getNextStartedActivity();
        assertEquals(SinChewMuActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("60511", reader.getStringExtra("bookID"));
        assertEquals(1, reader.getIntExtra("favPage", -1));  // 0-based page 2
        // Running setup on the reader with this intent makes a reader that cannot open the page
        // fail the test.
        Robolectric.buildActivity(SinChewMuActivity.class, reader).setup();

        // a favourite whose copy is not on the device sends the store to its date and lot
        at = row(grid, "60513", "1");
        grid.performItemClick(grid.getChildAt(at), at, 0);
        // Without a local copy, the favourites screen finishes with RESULT_OK, carrying the store
        // date and the mag_id.
        assertTrue(favourites.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());
        assertEquals("2016-07-26", shadowOf(favourites).getResultIntent().getStringExtra("date"));
        assertEquals("60513", shadowOf(favourites).getResultIntent().getStringExtra("mag_id"));
        // File-list requests are counted before the result is handed back, so the wait below only
        // passes on a new request.
        int lists = requests("store/fileList.php?id=60513&preview=false").size();
        // Delivers the favourites screen's result to the main activity as its activity result,
        // which sends the store to that date and lot.
        shadowOf(main).receiveResult(favourites.getIntent(), Activity.RESULT_OK, shadowOf(favourites).getResultIntent());
        waitFor("the store to take up the favourite's copy", () -> requests("store/fileList.php?id=60513&preview=false").size() > lists);

        // offline: the device's copy of the list, plus a page the reader marked while offline
        online(false);
        // Marks page 1 of 60511 for user 1301 while offline. The list then holds the two
        // favourites kept on the device plus this one, three in all.
        new OfflineFavoriteDB(app()).updateBook("60511", "1", "1301");
        FavoriteActivity offline = openFavourites(main);
        GridView list = (GridView) offline.findViewById(R.id.store_edition_gridView);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        int marked = row(list, "60511", "1");
        // The offline mark is flagged as offline and shows its store_cancel view.
        assertTrue(((FavoriteLots) list.getAdapter().getItem(marked)).getIsOffline());
        assertEquals(View.VISIBLE, list.getChildAt(marked).findViewById(R.id.store_cancel).getVisibility());

        online(true);
        // Old dialogs are cleared, so the message awaited below can only come from this store
        // opening.
        resetDialogs();
        openStore();
        waitForMessage(app().getString(R.string.store_store_main_synced_collection));
        // After the sync, the offline page 60511:1 is on the server, and the local table returns
        // null from getAllBook.
        assertEquals(new HashSet<>(Arrays.asList("60511:1", "60511:2", "60513:1")), new HashSet<>(ReplacementServer.favourites("1301")));
        assertNull(new OfflineFavoriteDB(app()).getAllBook());
    }

    /**
     * Favourites are kept per member; they are deleted online and offline; the offline removal
     * reaches the server when the store opens.
     */
    @Test
    public void deleteOnlineAndOfflineThenSync() throws Exception {
        // Three favourites exist, all for user 1301.
        serverFavourites("60511:2", "60513:1", "60501:1");
        // favourites are kept per member: another member has none, and his delete button does nothing
        login("c.second@example.com", "store456");
        // The second member has no favourites, so the empty-list view is shown. On the delete
        // screen, the delete button then raises no alert.
        MainActivity main = openStore();
        FavoriteActivity favourites = openFavourites(main);
        waitFor("the empty list", () -> favourites.findViewById(R.id.favorite_no_item).getVisibility() == View.VISIBLE);
        favourites.findViewById(R.id.delete_book).performClick();
        // This delete-screen intent is reused below for each later delete screen.
        Intent deleteScreen = shadowOf(favourites).getNextStartedActivity();
        FavoriteDeleteActivity empty = Robolectric.buildActivity(FavoriteDeleteActivity.class, deleteScreen).setup().get();
        resetDialogs();
        empty.findViewById(R.id.delete_book).performClick();
        assertNull(shownAlert());

        login(MEMBER, "store123");
        // Built without an intent, unlike openFavourites. It waits for the member's three
        // favourites so the delete screens below have items to pick.
        FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        waitFor("the favourites", () -> ((GridView) list.findViewById(R.id.store_edition_gridView)).getAdapter().getCount() == 3);

        FavoriteDeleteActivity online = Robolectric.buildActivity(FavoriteDeleteActivity.class, deleteScreen).setup().get();
        GridView grid = (GridView) online.findViewById(R.id.listView);
        int at = row(grid, "60511", "2");
        // Selects 60511:2, then deletes it. The first alert asks to confirm, and the second
        // carries the server's own answer text.
        grid.performItemClick(grid.getChildAt(at), at, 0);
        online.findViewById(R.id.delete_book).performClick();
        press(waitForAlert("the delete question"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = waitForAlert("the server's answer");
        assertEquals("Removed from favourites.", message(done));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());
        // Only the chosen favourite is gone from the server; the other two remain.
        assertEquals(new HashSet<>(Arrays.asList("60513:1", "60501:1")), new HashSet<>(ReplacementServer.favourites("1301")));

        online(false);
        FavoriteDeleteActivity offline = Robolectric.buildActivity(FavoriteDeleteActivity.class, deleteScreen).setup().get();
        grid = (GridView) offline.findViewById(R.id.listView);
        at = row(grid, "60513", "1");
        grid.performItemClick(grid.getChildAt(at), at, 0);
        resetDialogs();
        // Offline, the answer is the local favorite_delete string, and the removal is queued as
        // one row in OfflineRemoveFavoriteDB.
        offline.findViewById(R.id.delete_book).performClick();
        press(waitForAlert("the delete question"), AlertDialog.BUTTON_POSITIVE);
        AlertDialog kept = waitForAlert("the offline answer");
        assertEquals(app().getString(R.string.favorite_delete), message(kept));
        press(kept, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, new OfflineRemoveFavoriteDB(app()).getAllBook().getCount());

        online(true);
        resetDialogs();
        openStore();
        waitForMessage(app().getString(R.string.store_store_main_synced_collection));
        // The queued removal of 60513:1 reached the server, leaving only 60501:1, and the queue
        // table is empty afterwards.
        assertEquals(Arrays.asList("60501:1"), ReplacementServer.favourites("1301"));
        assertNull(new OfflineRemoveFavoriteDB(app()).getAllBook());
    }
}
