package com.cyvalor.mdn.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.store.PurchaseWebView;
import com.cyvalor.server.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test driver for area B: starts screens as the app does and waits on their work. */
public final class MemberRun {

    public static final String API = "http://news-api.example/api/mdn/";

    private MemberRun() {
    }

    /** Idles the main looper until the condition holds, letting background tasks run. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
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

    /** The launcher, then the MainActivity it opens, as on a device. */
    public static ActivityController<MainActivity> startApp() {
        Intent started = launch();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** The launcher: it downloads and stores the configuration, then asks for MainActivity. */
    public static Intent launch() {
        ReplacementServer.start();
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ShadowActivity.IntentForResult n = next(splash);
                started[0] = n == null ? null : n.intent;
                return started[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Taps a row of MainActivity's drawer. */
    public static void openDrawerRow(MainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.main_activity_drawer_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started (the app's starts are kept in one queue for all activities). */
    public static ShadowActivity.IntentForResult next(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).getNextStartedActivity();
        return next;
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent intent = next(from).intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The login screen as the store's purchase page opens it for a guest, in an app that has started. */
    public static LoginFragmentActivity openLoginAsPurchase() {
        launch();
        return openLogin();
    }

    /** The login screen as the store's purchase page opens it. */
    public static LoginFragmentActivity openLogin() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginFragmentActivity.class);
        intent.putExtra(PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_KEY, PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_CODE);
        ActivityController<LoginFragmentActivity> controller = Robolectric.buildActivity(LoginFragmentActivity.class, intent);
        shadowOf(controller.get()).clearNextStartedActivities();
        LoginFragmentActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the e-mail and password into the login screen and taps login. */
    public static void typeAndLogin(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.membership_edittext_userLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.membership_edittext_userLoginPass)).setText(password);
        login.findViewById(R.id.membership_button_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and closes the success dialog, staying on the screen. */
    public static void loginAndStay(Activity login, String email, String password) {
        typeAndLogin(login, email, password);
        AlertDialog success = waitForAlert("Login successful");
        press(success, AlertDialog.BUTTON_POSITIVE);
    }

    /** The newest alert on screen that is not a progress dialog, or null. */
    public static AlertDialog shownAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits for an alert with the given title (or, with a null title, any alert). */
    public static AlertDialog waitForAlert(final String title) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = shownAlert();
                return dialog != null && (title == null || title.equals(String.valueOf(shadowOf(dialog).getTitle())));
            }
        });
        return shownAlert();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Clears the dialogs seen so far, so the next wait sees only new ones. */
    public static void resetDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                dialog.dismiss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
    }

    /** Plays what a browser does with a server page that moves on at once: follows its link. */
    public static String followServerPage(WebView webView) throws Exception {
        String page = fetch(shadowOf(webView).getLastLoadedUrl());
        Matcher m = Pattern.compile("id=\"next\" href=\"([^\"]+)\"").matcher(page);
        assertTrue("the page moves on: " + page, m.find());
        String next = m.group(1).replace("&amp;", "&");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    public static String fetch(String url) throws Exception {
        return new String(fetchBytes(url), "UTF-8");
    }

    public static byte[] fetchBytes(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
