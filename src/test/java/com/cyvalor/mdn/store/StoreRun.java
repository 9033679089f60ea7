package com.cyvalor.mdn.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.database.DownloadBookCheckSizeDB;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.database.DownloadingDB;
import com.cyvalor.mdn.downloadModule.DownloadFileService;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Test driver for area C: starts the store as the app does, plays the user and the host. */
public final class StoreRun {

    public static final String API = "http://news-api.example/api/mdn/";
    public static final String DL = "http://news-api.example/files/mobimax/";

    private StoreRun() {
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a member's login stores on the device: the server's login answer, and the device it adds. */
    public static void login(String email, String password) throws Exception {
        ReplacementServer.start();
        String device = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject json = new JSONObject(fetch(API + "login.php?email=" + email + "&password=" + password
                + "&deviceid=" + device + "&fbid=&googleid="));
        new LoginUser(app(), json, password);
        fetch(API + "device.php?userid=" + json.getString("userID") + "&deviceid=" + device + "&action=add");
    }

    /** The launcher, the main screen it opens, then the store row of the drawer. */
    public static MainActivity openStore() {
        ReplacementServer.start();
        isOnline = true;
        forgetSingletons();
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor("the launcher to open the main screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // a device's DownloadManager never hands out id 0, which the app keeps for a book's own row
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(dm.enqueue(new DownloadManager.Request(android.net.Uri.parse(DL))));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        ListView list = (ListView) main.findViewById(R.id.main_activity_drawer_list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        waitFor("the store list", new Callable<Boolean>() {
            public Boolean call() {
                return shown(main) instanceof StoreFragment && grids(main).getChildCount() > 0;
            }
        });
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * The app keeps its databases in static singletons, which outlive a test in the shared
     * sandbox: a new test is a new install, so they are dropped.
     */
    public static void forgetSingletons() {
        for (Class<?> c : new Class<?>[]{DownloadingDB.class, DownloadedBookDB.class, DownloadBookCheckSizeDB.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("db");
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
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
            public Boolean call() {
                return (requests("date=" + date).size() > asked || !isOnline) && loaded(main);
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

    /** The newest alert on screen that is not a progress dialog, or null. */
    public static AlertDialog alert() {
        AlertDialog shown = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                shown = (AlertDialog) d;
            }
        }
        return shown;
    }

    /** Forgets the dialogs seen so far, so the next wait sees only new ones. */
    public static void resetDialogs() {
        ShadowDialog.reset();
    }

    public static AlertDialog waitForAlert(final String what) {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() {
                return alert() != null;
            }
        });
        return alert();
    }

    /** Waits for a dialog saying this. */
    public static AlertDialog waitForMessage(final String text) {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor("a dialog saying " + text, new Callable<Boolean>() {
            public Boolean call() {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && d.isShowing() && text.equals(message((AlertDialog) d))) {
                        found[0] = (AlertDialog) d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static boolean isOnline = true;

    public static void online(boolean connected) {
        isOnline = connected;
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Store requests the server saw for a user, in order, e.g. "store.php?userid=&date=2016-07-26&version=0". */
    public static List<String> requests(String path) {
        List<String> out = new ArrayList<String>();
        for (String r : ReplacementServer.requests()) {
            if (r.contains(path)) {
                out.add(r.substring(r.indexOf(path)));
            }
        }
        return out;
    }

    /**
     * The host's part of a download, as a device runs it: starts the download service the store
     * asked for, then fetches each file DownloadManager was given, marks it done and sends
     * DOWNLOAD_COMPLETE, one file after the other.
     */
    public static void runDownloads(final int books) {
        startDownloads(books);
        completeAll();
    }

    /** The host's part up to the files being queued: the download services the store asked for run. */
    public static void startDownloads(final int books) {
        final List<Intent> services = new ArrayList<Intent>();
        waitFor("the store to start " + books + " download(s)", new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (intent != null && DownloadFileService.class.getName().equals(intent.getComponent().getClassName())) {
                    services.add(intent);
                }
                return services.size() == books;
            }
        });
        for (Intent intent : services) {
            final DownloadFileService service = Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1).get();
            waitFor("the download service to queue its files", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(service).isStoppedBySelf();
                }
            });
        }
    }

    /** Completes every request DownloadManager holds, waiting for the app's receiver after each. */
    public static void completeAll() {
        final DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        final ShadowDownloadManager sdm = shadowOf(dm);
        waitFor("the download requests", new Callable<Boolean>() {
            public Boolean call() {
                return pending(sdm).size() > 0 && DownloadingDB.getInstance(app()).getAllBook() != null;
            }
        });
        for (final long id : pending(sdm)) {
            DownloadManager.Request request = sdm.getRequest(id);
            try {
                File target = new File(shadowOf(request).getDestination().getPath());
                target.getParentFile().mkdirs();
                byte[] body = fetchBytes(shadowOf(request).getUri().toString());
                FileOutputStream out = new FileOutputStream(target);
                out.write(body);
                out.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            waitFor("the app to take download " + id, new Callable<Boolean>() {
                public Boolean call() {
                    return DownloadingDB.getInstance(app()).getBookByDownloadId(id) == null;
                }
            });
        }
        waitFor("the downloads to finish", new Callable<Boolean>() {
            public Boolean call() {
                return DownloadingDB.getInstance(app()).getAllBook() == null;
            }
        });
    }

    private static List<Long> pending(ShadowDownloadManager sdm) {
        List<Long> ids = new ArrayList<Long>();
        int seen = 0;
        for (long id = 1; seen < sdm.getRequestCount() && id < 100000; id++) {
            if (sdm.getRequest(id) != null) {
                seen++;
                if (shadowOf(sdm.getRequest(id)).getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public static String fetch(String url) throws Exception {
        return new String(fetchBytes(url), "UTF-8");
    }

    public static byte[] fetchBytes(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    public static void assertShown(MainActivity main, Class<?> fragment) {
        assertNotNull(shown(main));
        assertEquals(fragment, shown(main).getClass());
    }
}
