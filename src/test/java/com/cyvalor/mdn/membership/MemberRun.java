package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.ShellRun.idle;
import static com.cyvalor.mdn.ShellRun.press;
import static com.cyvalor.mdn.ShellRun.waitForAlertTitled;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.store.PurchaseWebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test driver for membership (area B): the login screen as the app opens it, and its user. */
public final class MemberRun {

    private MemberRun() {
    }

    /** The login screen as the store's purchase page opens it for a guest, in an app that has started. */
    public static LoginFragmentActivity openLoginAsPurchase() {
        ShellRun.launch();
        return openLogin();
    }

    /** The login screen as the store's purchase page opens it. */
    public static LoginFragmentActivity openLogin() {
        Intent intent = new Intent(ShellRun.app(), LoginFragmentActivity.class);
        intent.putExtra(PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_KEY, PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_CODE);
        ActivityController<LoginFragmentActivity> controller = Robolectric.buildActivity(LoginFragmentActivity.class, intent);
        shadowOf(controller.get()).clearNextStartedActivities();
        LoginFragmentActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Types the e-mail and password into the login screen and taps login. */
    public static void typeAndLogin(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.membership_edittext_userLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.membership_edittext_userLoginPass)).setText(password);
        login.findViewById(R.id.membership_button_login).performClick();
        idle();
    }

    /** Logs in and closes the success dialog, staying on the screen. */
    public static void loginAndStay(Activity login, String email, String password) {
        typeAndLogin(login, email, password);
        press(waitForAlertTitled("Login successful"), AlertDialog.BUTTON_POSITIVE);
    }
}
