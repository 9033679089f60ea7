/*
 * Drives a paid member through downloading three books on two dates, then checks the library tab:
 * one grid per date, regrouped by section after the sort dialog. A tap on a downloaded book opens
 * the reader, and a long press opens the delete screen. On that screen the test deletes one book
 * and then all of them, checking both the folders under the downloads directory and the
 * downloaded-books records. It ends by checking that the library shows its empty view.
 */
package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.Spinner;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.SinChewMuActivity;
import com.cyvalor.mdn.database.DownloadedBookDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static final String PAID = "c.second@example.com";

    @Rule
    public final TestRule unpaid = ShellRun.unpaidAfter(PAID);

    /** Downloaded books grouped by date, then by section from the sort dialog; a tap opens one, a long press the delete screen. */
    @Test
    public void libraryGroupsSortsOpensAndDeletes() throws Exception {
        // paidStore starts the server, marks the member paid, logs in and opens the store already
        // moved to 2016-07-25.
        MainActivity main = paidStore(PAID, "store456", "2016-07-25");
        tap(main, "60501");
        // Each tap starts one download service, so the count passed here must match the taps made
        // since the last run.
        runDownloads(1);
        pickDate(main, "2016-07-26");
        tap(main, "60511");
        tap(main, "60513");
        runDownloads(2);

        // Tab 1 is "my downloads" in the phone's category spinner.
        tab(main, 1);
        waitFor("the library", () -> shown(main) instanceof Library && grids(main).getChildCount() == 2);
        // Newest date first; ids inside a group are sorted because they arrive in the order their
        // downloads end.
        assertEquals(Arrays.asList("2016-07-26: 60511 60513", "2016-07-25: 60501"), idsSorted(gridText(main)));
        assertEquals("view", icon(main, "60513"));

        menu(main, app().getString(R.string.store_store_main_sort_by));
        AlertDialog sort = waitForAlert("the sort dialog");
        // Item 1 of the sort dialog groups by section instead of by date.
        sort.getListView().performItemClick(sort.getListView().getChildAt(1), 1, 1);
        idle();
        // Compared as sets because the order of the section groups is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Main: 60501 60511", "City: 60513")), new HashSet<>(idsSorted(gridText(main))));

        tap(main, "60513");
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(SinChewMuActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("60513", reader.getStringExtra("bookID"));

        Object[] at = find(main, "60511");
        GridView grid = (GridView) at[0];
        // The long-click listener is called directly with the cell view and its position in that
        // grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt((Integer) at[1]), (Integer) at[1], 0);
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(LibDeleteListActivity.class.getName(), delete.getComponent().getClassName());

        // delete the selected book: its folder and its record go
        LibDeleteListActivity screen = Robolectric.buildActivity(LibDeleteListActivity.class, delete).setup().get();
        GridView list = (GridView) screen.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The delete list's order is not fixed, so the row is looked up by id.
        int row = position(list, "60513");
        list.performItemClick(list.getChildAt(row), row, 0);
        screen.findViewById(R.id.delete_book).performClick();
        press(waitForAlert("the delete question"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File downloads = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Books sit under the downloads directory as date/draft/id; only the selected book's
        // folder goes.
        assertFalse(new File(downloads, "2016-07-26/draft/60513").exists());
        assertTrue(new File(downloads, "2016-07-26/draft/60511").exists());
        assertNull(DownloadedBookDB.getInstance(app()).isUserDownloadBook("60513", "1302"));

        // delete all from the screen's menu
        screen = Robolectric.buildActivity(LibDeleteListActivity.class, delete).setup().get();
        // A fresh screen built from the same intent sees the record store after the first delete.
        assertEquals(2, ((GridView) screen.findViewById(R.id.listView)).getAdapter().getCount());
        ((Spinner) screen.findViewById(R.id.delete_book_spinner)).setSelection(1);
        idle();
        // Spinner entry 1 raises the delete-all question.
        press(waitForAlert("the delete-all question"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(downloads, "2016-07-26/draft/60511").exists());
        assertFalse(new File(downloads, "2016-07-25/draft/60501").exists());
        assertNull(DownloadedBookDB.getInstance(app()).getAllBook());

        tab(main, 0);
        // back to the library once the store list is in (the store's answer needs its screen)
        waitFor("the store list", () -> shown(main) instanceof StoreFragment && grids(main).getChildCount() > 0);
        tab(main, 1);
        // With every book gone, the library falls back to its no-subscription view.
        waitFor("the empty library", () -> shown(main) instanceof Library && visible(shown(main).getView(), R.id.store_edition_no_subscription));
    }

    /** The grids' lines with the ids of each in order: books of one group come in as their downloads end. */
    private static List<String> idsSorted(List<String> grids) {
        // For example, "2016-07-26: 60513 60511" becomes "2016-07-26: 60511 60513"; the text up to
        // the colon stays as it was.
        List<String> out = new ArrayList<>();
        for (String grid : grids) {
            String[] ids = grid.substring(grid.indexOf(':') + 1).trim().split(" ");
            Arrays.sort(ids);
            out.add(grid.substring(0, grid.indexOf(':') + 1) + " " + String.join(" ", ids));
        }
        return out;
    }

    private static int position(GridView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((com.cyvalor.mdn.newspaper.Lots) list.getAdapter().getItem(i)).getID().equals(id)) {
                return i;
            }
        }
        // Fails the test, naming the id, when no row holds it.
        throw new AssertionError(id);
    }
}
