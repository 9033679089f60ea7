/*
 * Checks e-mail and password login against ReplacementServer: the full path from a store purchase
 * page to the login screen and back, the refusals the app gives before or after sending, and a
 * password with URL-special characters. The purchase test chains three activities by hand. The
 * purchase page asks the guest to log in and starts LoginFragmentActivity for a result; the login
 * saves the user and shows the success alert; pressing Continue returns RESULT_OK, which the
 * purchase page answers by loading autoRedirect.php with the new user id. The server's device list
 * is checked last, waiting for the device added after login.
 */
package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.message;
import static com.cyvalor.mdn.ShellRun.waitForAlertTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.store.PurchaseDialog;
import com.cyvalor.mdn.store.PurchaseWebView;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Login with e-mail and password against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void guestLogsInFromTheStorePurchase() throws Exception {
        MainActivity main = ShellRun.startApp();

        // The store opens its purchase page for a day; for a guest the server sends it to the login page.
        Intent purchaseIntent = new Intent(main, PurchaseDialog.class);
        purchaseIntent.putExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY, "2016-07-26");
        PurchaseDialog purchase = Robolectric.buildActivity(PurchaseDialog.class, purchaseIntent).setup().get();
        PurchaseWebView web = (PurchaseWebView) purchase.findViewById(R.id.store_purchase_webview);
        // Following the next link lands on memberLogin.php, which the page answers with an alert
        // asking the guest to log in; its positive button starts the login screen for a result.
        assertEquals(API + "memberLogin.php", ShellRun.browse(web, ShellRun.NEXT_LINK));
        AlertDialog askLogin = ShellRun.shownAlert();
        ShellRun.press(askLogin, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult forLogin = ShellRun.next(purchase);
        assertEquals(LoginFragmentActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        assertEquals(PurchaseWebView.PURCHASE_WEBVIEW_REQUEST_CODE, forLogin.requestCode);

        ActivityController<LoginFragmentActivity> loginController =
                Robolectric.buildActivity(LoginFragmentActivity.class, forLogin.intent).setup();
        LoginFragmentActivity login = loginController.get();
        MemberRun.typeAndLogin(login, "b.member@example.com", "member123");

        AlertDialog success = waitForAlertTitled("Login successful");
        assertEquals("Welcome, Bo Bo!", message(success));
        // In the purchase flow the dialog has no "go to store" button.
        assertFalse(success.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        // The saved user id comes from the server's record, and the same 1201 appears as userid in
        // the autoRedirect URL checked below.
        assertEquals("1201", login.getSharedPreferences(LoginUser.SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE).getString(LoginUser.KEY_USER_ID, null));
        assertEquals("Bo Bo", BaseActivity.currentUser.getUserName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.membership_layout_logout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.membership_layout_login).getVisibility());
        assertEquals("b.member@example.com", ((TextView) login.findViewById(R.id.membership_textview_useremail)).getText().toString());

        // Continue closes the login screen and hands the purchase page an OK result.
        ShellRun.press(success, AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is delivered under the intent the purchase page started, so it matches
        // PURCHASE_WEBVIEW_REQUEST_CODE; only the URL's prefix is checked because the url
        // parameter follows it.
        shadowOf(purchase).receiveResult(forLogin.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(API + "autoRedirect.php?userid=1201&url="));

        // the device was added for the access check
        ShellRun.waitFor("the device to be added", () -> ((java.util.List<?>) ReplacementServer.user("b.member@example.com").get("devices")).size() > 0);
    }

    @Test
    public void refusedLoginsGetTheAppsAnswers() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        // Counting login.php requests first lets the malformed e-mail case show that nothing was
        // sent.
        int requests = ShellRun.requests("/login.php").size();

        // empty password: the app's own warning, nothing sent
        MemberRun.typeAndLogin(login, "b.member@example.com", "");
        assertEquals("Please enter your e-mail and password.", message(ShellRun.shownAlert()));
        ShellRun.resetDialogs();

        // malformed e-mail: the warning under the field, nothing sent
        MemberRun.typeAndLogin(login, "b.member@example", "member123");
        assertEquals(View.VISIBLE, login.findViewById(R.id.membership_textview_checkvalidemail).getVisibility());
        // No alert and an unchanged request count show this refusal comes from the app's own
        // check, before any request.
        assertNull(ShellRun.shownAlert());
        assertEquals(requests, ShellRun.requests("/login.php").size());

        // wrong password: the server's fail answer in the app's alert
        MemberRun.typeAndLogin(login, "b.member@example.com", "wrong-one");
        // Here the request reaches the server, and its fail message appears in the Login Fail
        // alert while the saved user stays a guest.
        assertEquals("Wrong password.", message(waitForAlertTitled("Login Fail")));
        assertEquals(LoginUser.GUEST, new LoginUser(login).getUserName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.membership_layout_login).getVisibility());
    }

    /** A password with symbols reaches the server as typed. */
    @Test
    public void passwordWithSymbolsLogsIn() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        java.util.Map<String, Object> user = ReplacementServer.user("b.member@example.com");
        // The password holds an ampersand, a plus, a space and a hash, each of which changes
        // meaning in a form or query if sent unencoded; the finally block puts the server's
        // password back so later logins still work.
        user.put("password", "p&ss+w #1");
        try {
            MemberRun.typeAndLogin(login, "b.member@example.com", "p&ss+w #1");
            assertEquals("Welcome, Bo Bo!", message(waitForAlertTitled("Login successful")));
        } finally {
            user.put("password", "member123");
        }
    }
}
