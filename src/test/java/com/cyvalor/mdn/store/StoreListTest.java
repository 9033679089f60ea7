package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.downloadModule.ImageDownloader;
import com.cyvalor.mdn.newspaper.Lots;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    /** The store row shows a date's catalogue as titled grids; the date moves forward and back; refresh reloads. */
    @Test
    public void storeListForADate() throws Exception {
        MainActivity main = openStore();
        assertShown(main, StoreFragment.class);
        assertTrue(!main.findViewById(R.id.store_lib_lib_btn).isShown()); // a phone has the tab spinner instead

        pickDate(main, "2016-07-26");
        assertEquals("26-07-2016", ((TextView) main.findViewById(R.id.store_date_select2)).getText().toString());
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
        assertEquals(app().getString(R.string.store_no_lots_view), ((TextView) list.findViewById(R.id.no_sub_text)).getText().toString());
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

    /** The subscriptions tab lists subscribed editions only; with none it offers the way back to the store. */
    @Test
    public void subscriptionsList() throws Exception {
        MainActivity main = openStore();
        pickDate(main, "2016-07-26");
        tab(main, 2);
        waitFor("the subscriptions list", () -> shown(main) instanceof MySubFragment && loaded(main));
        View list = shown(main).getView();
        assertEquals(0, grids(main).getChildCount());
        assertTrue(visible(list, R.id.store_edition_no_subscription));
        Button back = (Button) list.findViewById(R.id.go_to_sub);
        assertEquals(app().getString(R.string.store_go_store_button_text), back.getText().toString());
        StoreFragment subscriptions = (StoreFragment) shown(main);
        back.performClick();
        waitFor("the store list again", () -> shown(main) instanceof StoreFragment);
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner_category)).getSelectedItemPosition());

        // an answer that reaches the tab after it has gone loads nothing
        int asked = requests("store.php?userid=&date=").size();
        subscriptions.downloadStoreJson("2016-07-26", true);
        assertEquals(asked, requests("store.php?userid=&date=").size());
    }

    /** On a tablet the tabs switch the lists; the ad beside them folds away. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletTabs() {
        MainActivity main = openStore();
        int before = requests("store.php?userid=&date=").size();
        main.findViewById(R.id.store_my_sub_btn).performClick();
        // The tab rebuilds the menu without its first entry (refresh) reporting itself picked:
        // the list loads once.
        waitFor("the subscriptions tab", () -> shown(main) instanceof MySubFragment && loaded(main));
        assertEquals(1, requests("store.php?userid=&date=").size() - before);
        assertTrue(main.findViewById(R.id.store_my_sub_btn).isShown() && main.findViewById(R.id.store_my_sub_btn).isSelected());
        main.findViewById(R.id.store_my_downloads_btn).performClick();
        waitFor("the downloads tab", () -> shown(main) instanceof Library);
        main.findViewById(R.id.store_lib_lib_btn).performClick();
        waitFor("the store tab", () -> shown(main) instanceof StoreFragment && loaded(main));

        View ad = main.findViewById(R.id.store_ad_tablet);
        assertEquals(View.VISIBLE, ad.getVisibility());
        main.findViewById(R.id.store_ad_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.store_ad_minimized_text).getVisibility());
    }

    /** A thumbnail in the image cache shows again, decoded from there, in the graphics the app starts in. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cachedThumbnailShowsAgain() {
        MainActivity main = openStore();
        pickDate(main, "2016-07-26");
        Object[] at = find(main, "60511");
        Lots lot = (Lots) ((ExpandableHeightGridView) at[0]).getAdapter().getItem((Integer) at[1]);
        String url = lot.getThumbnailURL(false, main.getSinChewURL().getBaseDownloadURL());
        byte[] thumbnail = fetchBytes(url);
        File cached = new File(new ImageDownloader(main).getImageFromURL(url));
        waitFor("the thumbnail in the image cache", () -> cached.length() == thumbnail.length);

        pickDate(main, "2016-07-25");
        pickDate(main, "2016-07-26");
        Drawable image = ((ImageView) cell(main, "60511").findViewById(R.id.store_book_image)).getDrawable();
        assertTrue(((BitmapDrawable) image).getBitmap().sameAs(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length)));
    }
}
