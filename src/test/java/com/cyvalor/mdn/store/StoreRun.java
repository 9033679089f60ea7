package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.app;
import static com.cyvalor.mdn.ShellRun.idle;
import static com.cyvalor.mdn.ShellRun.login;
import static com.cyvalor.mdn.ShellRun.requests;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.downloadModule.DownloadFileService;
import com.cyvalor.mdn.downloadModule.ExternalStorageHelper;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test driver for the store (area C): opens it as the app does and plays its user and the host. */
public final class StoreRun {

    private StoreRun() {
    }

    /** The main screen the launcher opens, then the store row of the drawer, on a new install. */
    public static MainActivity openStore() {
        isOnline = true;
        ShellRun.forgetSingletons();
        ShellRun.useUpDownloadIdZero();
        final MainActivity main = ShellRun.startApp();
        setFreeSpace(main, 1024);
        ShellRun.openDrawerRow(main, 2);
        waitFor("the store list", new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof StoreFragment && grids(main).getChildCount() > 0;
            }
        });
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The room the device reports where the app keeps its books. */
    public static void setFreeSpace(MainActivity main, int megabytes) {
        int blocks = megabytes * 256;
        ShadowStatFs.registerStats(ExternalStorageHelper.init(main).getStoragePath(), blocks * 2, blocks, blocks);
    }

    /** A member logs in and opens the store on a date. */
    public static MainActivity memberStore(String email, String password, String date) {
        login(email, password);
        MainActivity main = openStore();
        pickDate(main, date);
        return main;
    }

    /** The same for a member the billing counts as paid (only a test can make one). */
    public static MainActivity paidStore(String email, String password, String date) {
        ReplacementServer.start();
        ReplacementServer.user(email).put("paid", Boolean.TRUE);
        return memberStore(email, password, date);
    }

    /** The fragment shown in the store's content area. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.store_and_lib);
    }

    public static ViewGroup grids(MainActivity main) {
        Fragment f = shown(main);
        return f == null || f.getView() == null ? null : (ViewGroup) f.getView().findViewById(R.id.store_edition_layout_container);
    }

    /** Each grid as "title: id id ...". */
    public static List<String> gridText(MainActivity main) {
        List<String> out = new ArrayList<String>();
        ViewGroup container = grids(main);
        for (int i = 0; i < container.getChildCount(); i++) {
            View template = container.getChildAt(i);
            ExpandableHeightGridView grid = (ExpandableHeightGridView) template.findViewById(R.id.store_edition_gridView);
            StringBuilder text = new StringBuilder(((TextView) template.findViewById(R.id.store_edition_title)).getText() + ":");
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                text.append(" ").append(((Lots) grid.getAdapter().getItem(j)).getID());
            }
            out.add(text.toString());
        }
        return out;
    }

    /** The grid holding the lot, with the lot's position in it. */
    public static Object[] find(MainActivity main, String lotId) {
        ViewGroup container = grids(main);
        for (int i = 0; i < container.getChildCount(); i++) {
            ExpandableHeightGridView grid = (ExpandableHeightGridView) container.getChildAt(i).findViewById(R.id.store_edition_gridView);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                if (((Lots) grid.getAdapter().getItem(j)).getID().equals(lotId)) {
                    return new Object[]{grid, j};
                }
            }
        }
        throw new AssertionError("no cell for " + lotId);
    }

    public static View cell(MainActivity main, String lotId) {
        Object[] at = find(main, lotId);
        idle();
        return ((ExpandableHeightGridView) at[0]).getChildAt((Integer) at[1]);
    }

    /** The one action icon a cell shows: preview, view, cancel, download or buy. */
    public static String icon(MainActivity main, String lotId) {
        View cell = cell(main, lotId);
        int[] ids = {R.id.store_preview, R.id.store_view, R.id.store_cancel, R.id.store_download, R.id.store_buy};
        String[] names = {"preview", "view", "cancel", "download", "buy"};
        String shown = "";
        for (int i = 0; i < ids.length; i++) {
            if (cell.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown += (shown.isEmpty() ? "" : "+") + names[i];
            }
        }
        return shown;
    }

    public static void tap(MainActivity main, String lotId) {
        Object[] at = find(main, lotId);
        ExpandableHeightGridView grid = (ExpandableHeightGridView) at[0];
        int position = (Integer) at[1];
        grid.performItemClick(grid.getChildAt(position), position, 0);
        idle();
        // a second tap closes the shared downloaded-books table that a started download still writes
        waitForDownloadThreads();
    }

    private static void waitForDownloadThreads() {
        waitFor("the store's download threads to end", new Callable<Boolean>() {
            public Boolean call() {
                return !ShellRun.running(ExpandableHeightGridView.class.getName() + "$");
            }
        });
    }

    /** Picks an entry of the store's menu by its text. */
    public static void menu(MainActivity main, String label) {
        Spinner spinner = (Spinner) main.findViewById(R.id.my_epaper_spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Picks the store's tab on a phone: 0 publications, 1 my downloads, 2 subscriptions. */
    public static void tab(MainActivity main, int index) {
        ((Spinner) main.findViewById(R.id.spinner_category)).setSelection(index);
        idle();
    }

    /** Chooses a date (yyyy-MM-dd) in the store's date picker, opened from the date label. */
    public static void pickDate(final MainActivity main, final String date) {
        ShadowDialog.reset();
        main.findViewById(R.id.store_date_select2).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        final int asked = requests("date=" + date).size();
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("the store of " + date, new Callable<Boolean>() {
            private boolean sent;

            public Boolean call() {
                // Offline the list ends on its retry view. Online, the loading dialog is posted
                // before the request goes out, so it shows at the idle after the server has the
                // request: the list is loaded once that dialog has come and gone.
                if (!isOnline) {
                    return loaded(main) && visible(shown(main).getView(), R.id.store_no_internetView);
                }
                boolean done = sent && loaded(main);
                sent = requests("date=" + date).size() > asked;
                return done;
            }
        });
    }

    /** The shown list has its answer: grids, the empty view or the retry view. */
    public static boolean loaded(MainActivity main) {
        Fragment f = shown(main);
        if (f == null || f.getView() == null || progressShown()) {
            return false;
        }
        return grids(main).getChildCount() > 0 || visible(f.getView(), R.id.store_edition_no_subscription)
                || visible(f.getView(), R.id.store_no_internetView);
    }

    public static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean progressShown() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnline = true;

    public static void online(boolean connected) {
        isOnline = connected;
        ShellRun.setNetwork(connected);
    }

    /**
     * The host's part of a download, as a device runs it: runs the download service the store
     * starts, then fetches each file DownloadManager was given, marks it done and sends
     * DOWNLOAD_COMPLETE, one file after the other.
     */
    public static void runDownloads(final int books) {
        startDownloads(books);
        ShellRun.completeAll();
    }

    /** The host's part up to the files being queued: the download services the store asked for run. */
    public static void startDownloads(final int books) {
        final List<Intent> services = new ArrayList<Intent>();
        waitFor("the store to start " + books + " download(s)", new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(app()).getNextStartedService();
                if (intent != null && DownloadFileService.class.getName().equals(intent.getComponent().getClassName())) {
                    services.add(intent);
                }
                return services.size() == books;
            }
        });
        // the store's download threads record each book after starting its service
        waitForDownloadThreads();
        for (Intent intent : services) {
            final DownloadFileService service = Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1).get();
            waitFor("the download service to queue its files", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(service).isStoppedBySelf();
                }
            });
        }
    }

    public static void assertShown(MainActivity main, Class<?> fragment) {
        assertNotNull(shown(main));
        assertEquals(fragment, shown(main).getClass());
    }
}
