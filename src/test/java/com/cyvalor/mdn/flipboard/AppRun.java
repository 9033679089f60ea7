package com.cyvalor.mdn.flipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.server.ReplacementServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test driver for area F: starts the app as the launcher does and waits on its work. */
public final class AppRun {

    private AppRun() {
    }

    /** Idles the main looper until the condition holds, letting background threads run. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher, then the MainActivity it starts, as on a device. */
    public static MainActivity startApp() {
        ReplacementServer.start();
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(splash).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Signs area F's member in, storing the server's login answer as the login screen does. */
    public static void signIn(MainActivity main) {
        String login = new URLHelp(main).getAPIURL() + String.format(main.getString(R.string.url_login_php),
                "f.member@example.com", "flip1234", "", "", "");
        try {
            Scanner in = new Scanner(new URL(login).openStream(), "UTF-8").useDelimiter("\\A");
            String answer = in.next();
            in.close();
            new LoginUser(main, new JSONObject(answer), "flip1234");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a shortcut of the home dashboard, drawer row 1. */
    public static void openHomeShortcut(MainActivity main, int position) {
        GridView shortcuts = (GridView) content(main).getView().findViewById(R.id.dashboard_shortcut_grid);
        shortcuts.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of MainActivity's drawer. */
    public static void openDrawerRow(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.main_activity_drawer_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
