package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /** The store row shows a date's catalogue as titled grids; the date moves forward and back; refresh reloads. */
    @Test
    public void storeListForADate() throws Exception {
        MainActivity main = openStore();
        assertShown(main, StoreFragment.class);

        pickDate(main, "2016-07-26");
        // night + nation, day + nation (no title), day + local; each grid in arrangeid order
        assertEquals(Arrays.asList("Nationwide · night: 60514", ": 60511 60512", "Local · day: 60513"), gridText(main));
        // a guest is subscribed to nothing: every cell offers to buy
        for (String id : new String[]{"60511", "60512", "60513", "60514"}) {
            assertEquals("buy", icon(main, id));
        }

        pickDate(main, "2016-07-31"); // a Sunday: no business pages, no evening edition
        assertEquals(Arrays.asList(": 60561", "Local · day: 60563"), gridText(main));
        pickDate(main, "2016-07-25");
        assertEquals(Arrays.asList("Nationwide · night: 60504", ": 60501 60502", "Local · day: 60503"), gridText(main));

        // the menu is a spinner: it reports a pick only when the pick changes, so refresh comes after another entry
        menu(main, "2016-07-25");
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dismiss();
        int before = requests("store.php?userid=&date=2016-07-25&version=0").size();
        menu(main, app().getString(R.string.store_store_main_refresh));
        waitFor("the refresh", () -> requests("store.php?userid=&date=2016-07-25&version=0").size() > before && loaded(main));
        assertEquals(3, grids(main).getChildCount());
    }

    /** A date with no books steps the store back a day, three times at most, and says it is empty. */
    @Test
    public void emptyDateStepsBack() {
        MainActivity main = openStore();
        int before = requests("store.php?userid=&date=2015-12-").size();
        pickDate(main, "2015-12-31");
        waitFor("three steps back", () -> requests("store.php?userid=&date=2015-12-").size() - before == 4 && loaded(main));
        List<String> asked = requests("store.php?userid=&date=2015-12-");
        assertEquals(4, asked.size() - before);
        assertEquals("2015-12-28", StoreMainFragmentContainer.selectDate);
        View list = shown(main).getView();
        assertTrue(visible(list, R.id.store_edition_no_subscription));
        assertEquals(app().getString(R.string.store_no_lots_view), ((android.widget.TextView) list.findViewById(R.id.no_sub_text)).getText().toString());
    }

    /** Without a network the store shows its retry view; retrying online loads the list. */
    @Test
    public void noNetworkShowsRetry() {
        MainActivity main = openStore();
        online(false);
        pickDate(main, "2016-07-20");
        View list = shown(main).getView();
        assertTrue(visible(list, R.id.store_no_internetView));
        assertEquals(0, grids(main).getChildCount());

        online(true);
        list.findViewById(R.id.store_refresh_if_fail).performClick();
        waitFor("the list after retry", () -> grids(main).getChildCount() == 3);
        assertEquals(View.GONE, list.findViewById(R.id.store_no_internetView).getVisibility());
    }
}
