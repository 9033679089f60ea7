/*
 * Checks what a member who has logged in can do on the login screen, each test starting from
 * MemberRun's purchase-flow login screen and a successful login against ReplacementServer. Logout
 * goes through a confirm alert and a done alert and is checked on the saved user, the two layouts
 * and the server's device list. Change password hands off to the browser with the e-mail in the
 * query. A coupon travels from the login screen to CouponDialog by activity result and back, where
 * the server's refusal is shown.
 */
package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.message;
import static com.cyvalor.mdn.ShellRun.waitForAlertTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** What a logged-in member does on the login screen: log out, change password, redeem a coupon. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logoutEndsTheSession() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        MemberRun.loginAndStay(login, "b.second@example.com", "member456");
        // This list is read again after logout to see the device dropped; waiting until it is
        // non-empty keeps the logout from running before the login's device registration has
        // reached the server.
        List<?> devices = (List<?>) ReplacementServer.user("b.second@example.com").get("devices");
        ShellRun.waitFor("the device to be added", () -> !devices.isEmpty());

        login.findViewById(R.id.membership_button_logout).performClick();
        AlertDialog confirm = waitForAlertTitled("Log out");
        ShellRun.press(confirm, AlertDialog.BUTTON_POSITIVE);

        AlertDialog done = waitForAlertTitled("Logged out");
        assertEquals("Khin Su has logged out.", message(done));
        // A new LoginUser built from the activity must report GUEST, which checks the saved login
        // and not only the visible layouts.
        assertEquals(LoginUser.GUEST, new LoginUser(login).getUserName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.membership_layout_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.membership_layout_logout).getVisibility());
        assertTrue("the server dropped the device", devices.isEmpty());
    }

    @Test
    public void changePasswordOpensTheBrowser() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        MemberRun.loginAndStay(login, "b.member@example.com", "member123");
        // Clearing the recorded starts means next returns the browser intent rather than something
        // started while opening or logging in.
        shadowOf(login).clearNextStartedActivities();

        login.findViewById(R.id.membership_button_change_password).performClick();
        Intent browser = ShellRun.next(login).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(API + "changePassword.php?email=b.member@example.com", browser.getDataString());
    }

    @Test
    public void couponIsRefusedByTheBillingStandIn() throws Exception {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        MemberRun.loginAndStay(login, "b.member@example.com", "member123");

        // an empty code gets the app's own alert
        login.findViewById(R.id.promo_button).performClick();
        // Idling the looper lets the click's alert be shown before it is read; this alert comes
        // from the app's own check of the empty field.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog empty = ShellRun.shownAlert();
        assertNotNull(empty);
        assertEquals("Please enter a coupon code.", ((android.widget.TextView) shadowOf(empty).getView()).getText().toString());
        // Clears the recorded alert so the later wait for the Fail alert cannot pick this one up.
        ShellRun.resetDialogs();

        shadowOf(login).clearNextStartedActivities();
        ((EditText) login.findViewById(R.id.promoCode_editText)).setText("FREE-2016");
        login.findViewById(R.id.promo_button).performClick();
        ShadowActivity.IntentForResult forCoupon = ShellRun.next(login);
        assertEquals(LoginFragment.COUPON_REDEEM_REQUEST_CODE, forCoupon.requestCode);

        // CouponDialog is built from the exact intent the login screen started, so it sees the
        // same extras; it loads coupon.php with the member id 1201 from the login and the typed
        // code.
        CouponDialog coupon = Robolectric.buildActivity(CouponDialog.class, forCoupon.intent).setup().get();
        WebView web = (WebView) coupon.findViewById(R.id.store_purchase_webview);
        assertEquals(API + "coupon.php?userid=1201&code=FREE-2016", shadowOf(web).getLastLoadedUrl());
        String result = ShellRun.browse(web, ShellRun.NEXT_LINK);
        // Following the next link and then reporting that page as finished makes CouponDialog
        // finish with RESULT_OK; that OK only ends the page flow, since the refusal is reported
        // afterwards.
        shadowOf(web).getWebViewClient().onPageFinished(web, result);
        assertTrue(coupon.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupon).getResultCode());

        // Handing the dialog's result intent back to the login screen under the original request
        // is what makes it show the server's verdict, here the Fail alert.
        shadowOf(login).receiveResult(forCoupon.intent, Activity.RESULT_OK, shadowOf(coupon).getResultIntent());
        AlertDialog answer = waitForAlertTitled("Fail");
        assertEquals("This coupon code is not valid.", message(answer));
        ShellRun.press(answer, AlertDialog.BUTTON_POSITIVE);
        // a refused code stays in the field
        assertEquals("FREE-2016", ((EditText) login.findViewById(R.id.promoCode_editText)).getText().toString());
    }
}
