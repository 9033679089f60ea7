/*
 * Tests the launcher's start-up against the replacement server. A good run copies the base_setting
 * fields into the baseURL_SP preferences, sets HttpUrl.BASE_URL and opens the main screen. A first
 * run with an unreachable server shows one non-cancellable retry dialog per failure and reaches
 * the backup server on the fourth retry. A run that already has a stored configuration goes on
 * when the server is down. HttpUrl.BASE_URL and URLHelp's retry counter are static and outlive a
 * test, so setUp and tearDown reset them.
 */
package com.cyvalor.mdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cyvalor.mdn.drawerFragement.MainPageFragment;
import com.cyvalor.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/** The launcher: configuration from the server, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * The base URL the app starts with; tests swap in UNREACHABLE and tearDown puts this value
     * back.
     */
    private static final String DEFAULT_BASE_URL = ShellRun.API;
    /** A host the name service does not know: the server cannot be reached. */
    private static final String UNREACHABLE = "http://news-down.example/api/mdn/";

    @Before
    public void setUp() throws Exception {
        // Each test needs the replacement server running before any activity is built.
        ReplacementServer.start();
        // the retry count is kept for the whole process; each test is a fresh start
        Field retries = URLHelp.class.getDeclaredField("skipRetryServer");
        // The counter is a private static field: setAccessible allows the write, and the null
        // target is accepted because the field is static.
        retries.setAccessible(true);
        retries.setInt(null, 0);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a later test never starts with UNREACHABLE.
        HttpUrl.BASE_URL = DEFAULT_BASE_URL;
    }

    /**
     * The preference file the launcher writes the downloaded configuration to.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("baseURL_SP", Context.MODE_PRIVATE);
    }

    /**
     * getShownDialogs lists every dialog shown so far, including dismissed ones, so only those
     * still showing with the retry title are kept; String.valueOf turns a null title into "null",
     * which never matches.
     */
    private static List<AlertDialog> retryDialogs() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_fail_to_download_baseUrl_title);
        List<AlertDialog> found = new ArrayList<AlertDialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** Waits for the retry dialog, then for every request of the app to end and its answer to be handled. */
    private static void waitForRetryDialog() {
        ShellRun.waitFor("the retry dialog", new Callable<Boolean>() {
            public Boolean call() {
                return !retryDialogs().isEmpty();
            }
        });
        // Waiting for the requests to end keeps a late answer from adding a dialog after the
        // checks that follow.
        ShellRun.waitForRequestsToEnd();
    }

    @Test
    public void downloadsAndStoresTheConfigurationThenOpensTheHome() throws Exception {
        // The configuration read straight from the server, to compare with what the launcher
        // stored.
        JSONObject setting = ((JSONObject) ShellRun.fetchJson(DEFAULT_BASE_URL)).getJSONObject("base_setting");
        // Runs the launcher to its end and returns the intent it started.
        Intent next = ShellRun.launch();

        SharedPreferences prefs = stored();
        // Each of these keys is stored as the same string the server sent.
        for (String key : new String[] {"base_url", "api_url", "staging_url", "store_url", "download_url", "sinchew_purchase"}) {
            assertEquals(key, setting.getString(key), prefs.getString(key, null));
        }
        // The JSON array is stored as a string set; the test builds the expected set from its
        // first element only.
        assertEquals(new HashSet<String>(Arrays.asList(setting.getJSONArray("sinchew_login_url").getString(0))),
                prefs.getStringSet("sinchew_login_url", null));
        assertEquals(setting.getString("base_url"), HttpUrl.BASE_URL);
        URLHelp urls = new URLHelp(RuntimeEnvironment.getApplication());
        // Store and purchase URLs are base_url followed by the relative path, for example "B" and
        // "S" give "BS".
        assertEquals(setting.getString("base_url") + setting.getString("store_url"), urls.getBaseURLStore());
        assertEquals(setting.getString("base_url") + setting.getString("sinchew_purchase"), urls.getWebPurchaseURL());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShellRun.content(main) instanceof MainPageFragment);
        assertTrue(main.findViewById(R.id.content_frame).isShown());
    }

    @Test
    public void serverDownAtFirstRunAsksToRetryThenFallsBackToTheBackupServer() throws Exception {
        HttpUrl.BASE_URL = UNREACHABLE;
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // On each of three failures there is exactly one retry dialog, no activity has started and
        // no base_url is stored.
        for (int retry = 1; retry <= 3; retry++) {
            waitForRetryDialog();
            List<AlertDialog> dialogs = retryDialogs();
            assertEquals("one retry dialog per failure", 1, dialogs.size());
            assertFalse(shadowOf(dialogs.get(0)).isCancelable());
            assertEquals(splash.getString(R.string.dialog_noInternet_message), shadowOf(dialogs.get(0)).getMessage().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals("", stored().getString("base_url", ""));
            // the first three retries ask the same server again
            dialogs.get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // the fourth asks the backup server, which answers
        waitForRetryDialog();
        // This click goes to the backup server, which answers, so the main screen opens.
        retryDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellRun.waitForMainScreen(splash);
        // The backup server's configuration holds the same base_url as the default.
        assertEquals(DEFAULT_BASE_URL, stored().getString("base_url", ""));
        assertTrue(retryDialogs().isEmpty());
    }

    @Test
    public void withAStoredConfigurationTheAppGoesOnWhenTheServerIsDown() throws Exception {
        // A first, successful launch leaves a stored configuration behind.
        ShellRun.launch();
        HttpUrl.BASE_URL = UNREACHABLE;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // the failed request's answer goes on to the main screen or to the retry dialog, never both
        ShellRun.waitForMainScreen(splash);
        assertTrue(retryDialogs().isEmpty());
        // The API URL comes from the stored configuration even though the server was unreachable.
        assertEquals(DEFAULT_BASE_URL, new URLHelp(splash).getAPIURL());
    }
}
