/*
 * Checks what a guest can do from the login screen the purchase flow opens: recover a password,
 * answer the existing-user pop-up, register, and tap the social sign-in buttons. Child screens are
 * not run by the framework; each test reads the intent the login screen recorded, builds that
 * activity itself and, where a result is due, passes the child's result code and intent back with
 * receiveResult. ReplacementServer answers the network calls and is also read, for the saved
 * gender of a new account and for the number of login requests. The pop-up's do-not-show-again
 * choice lives in shared preferences and decides whether a later login screen starts the pop-up.
 */
package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.message;
import static com.cyvalor.mdn.ShellRun.waitForAlertTitled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** What a guest does from the login screen: forgotten password, the pop-up, registering, social sign-in. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

    /**
     * For a guest the pop-up is the first start recorded after setup, so the next start must be
     * ExistingUserActivity under EXISTING_USER_REQUEST_CODE; callers build the pop-up from the
     * returned intent.
     */
    private static ShadowActivity.IntentForResult popUp(LoginFragmentActivity login) {
        ShadowActivity.IntentForResult next = ShellRun.next(login);
        assertNotNull("the existing-user pop-up opens", next);
        assertEquals(ExistingUserActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(LoginFragment.EXISTING_USER_REQUEST_CODE, next.requestCode);
        return next;
    }

    /**
     * Builds the pop-up from its recorded intent, presses one button and delivers the finished
     * pop-up's result code and intent to the login screen; idling lets the login screen act on it,
     * for example by starting the registration form, before the caller looks.
     */
    private static ExistingUserActivity pressInPopUp(ShadowActivity.IntentForResult popUp, LoginFragmentActivity login, int button) {
        ExistingUserActivity activity = Robolectric.buildActivity(ExistingUserActivity.class, popUp.intent).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(login).receiveResult(popUp.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void forgotPasswordSendsTheResetLink() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.membership_button_forgetpassword).performClick();
        // The first press comes with the e-mail field still empty, so it is answered by the app's
        // own alert.
        ForgotPasswordActivity forgot = ShellRun.follow(login, ForgotPasswordActivity.class);

        forgot.findViewById(R.id.membership_button_sendRecoverPassword).performClick();
        assertEquals("Please enter your e-mail address.", message(ShellRun.shownAlert()));
        ShellRun.resetDialogs();

        ((EditText) forgot.findViewById(R.id.membership_edittext_forgotPasswordEmail)).setText("b.second@example.com");
        forgot.findViewById(R.id.membership_button_sendRecoverPassword).performClick();
        AlertDialog answer = waitForAlertTitled("Success");
        assertEquals("A link to reset your password was sent to b.second@example.com.", message(answer));
        // Pressing the negative button of the success alert is enough to finish the screen.
        ShellRun.press(answer, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void existingUserPopUpButtons() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();

        // register: the login screen goes on to the registration form
        pressInPopUp(popUp(login), login, R.id.existing_user_main_register);
        // The register result makes the login screen start RegisterActivity, which is now the next
        // recorded start.
        ShadowActivity.IntentForResult register = ShellRun.next(login);
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());

        // reset password: the forgotten-password screen with the existing-member text
        LoginFragmentActivity second = MemberRun.openLoginAsPurchase();
        // A new login screen gets its own pop-up, since the first one has already moved on to
        // registration.
        pressInPopUp(popUp(second), second, R.id.existing_user_main_reset_pass);
        ForgotPasswordActivity forgot = ShellRun.follow(second, ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.forgot_password_main_text),
                ((TextView) forgot.findViewById(R.id.membership_forgot_main_text)).getText().toString());

        // login: the pop-up only closes; ticking "don't show again" keeps it away next time
        LoginFragmentActivity third = MemberRun.openLoginAsPurchase();
        ShadowActivity.IntentForResult last = popUp(third);
        ExistingUserActivity popUp = Robolectric.buildActivity(ExistingUserActivity.class, last.intent).setup().get();
        // The tick must come before the login button because that button finishes the pop-up; the
        // preference is read under NO_POPUP_AGAIN used as both the file name and the key.
        popUp.findViewById(R.id.existing_user_main_not_popup).performClick();
        popUp.findViewById(R.id.existing_user_main_login).performClick();
        assertTrue(popUp.isFinishing());
        // The login button ends the pop-up with RESULT_CANCELED, so it carries no choice back to
        // the login screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popUp).getResultCode());
        assertTrue(popUp.getSharedPreferences(ExistingUserActivity.NO_POPUP_AGAIN, Context.MODE_PRIVATE)
                .getBoolean(ExistingUserActivity.NO_POPUP_AGAIN, false));

        LoginFragmentActivity fourth = MemberRun.openLoginAsPurchase();
        // The preference is still set, so a new login screen starts no pop-up and next finds
        // nothing.
        assertNull(ShellRun.next(fourth));
    }

    @Test
    public void registerWithTermsAndConditions() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.membership_button_register).performClick();
        ShadowActivity.IntentForResult forRegister = ShellRun.next(login);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, forRegister.intent).setup().get();

        // Terms and conditions open as separate screens from the form, each loading its page from
        // the API base; the conditions screen's back image finishes it.
        register.findViewById(R.id.register_text_terms).performClick();
        TermsRegisterActivity terms = ShellRun.follow(register, TermsRegisterActivity.class);
        assertEquals(API + "terms.php", shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl());
        register.findViewById(R.id.register_text_conditions).performClick();
        ConditionRegisterActivity conditions = ShellRun.follow(register, ConditionRegisterActivity.class);
        assertEquals(API + "privacy.php", shadowOf((WebView) conditions.findViewById(R.id.conditions_webview)).getLastLoadedUrl());
        conditions.findViewById(R.id.condition_register_backimage).performClick();
        assertTrue(conditions.isFinishing());

        register.findViewById(R.id.register_button_submit).performClick();
        // An empty form is refused by the app's own alert.
        assertEquals("Please fill in every field.", message(ShellRun.shownAlert()));
        ShellRun.resetDialogs();

        ((EditText) register.findViewById(R.id.register_edittext_first_name)).setText("Nan");
        ((EditText) register.findViewById(R.id.register_edittext_last_name)).setText("Aye Aye");
        ((EditText) register.findViewById(R.id.register_edittext_email)).setText("b.member@example.com");
        ((EditText) register.findViewById(R.id.register_edittext_password)).setText("secret12");
        // The female radio button sets the gender the server stores, which is read back from the
        // new account's record further down.
        register.findViewById(R.id.register_radio_female).performClick();
        register.findViewById(R.id.register_button_submit).performClick();
        // An e-mail the server already knows brings back its refusal as the Registration failed
        // alert.
        assertEquals("This e-mail is already registered.", message(waitForAlertTitled("Registration failed")));
        ShellRun.resetDialogs();

        // nanoTime makes an address the server has not seen, so this step does not fail on an
        // account left by an earlier registration.
        String email = "b.new." + System.nanoTime() + "@example.com";
        ((EditText) register.findViewById(R.id.register_edittext_email)).setText(email);
        register.findViewById(R.id.register_button_submit).performClick();
        AlertDialog done = waitForAlertTitled("Registered");
        assertEquals("Welcome, Nan. Your account is ready.", message(done));
        // After registering, the new member is already the current user, with first and last names
        // joined by one space.
        assertEquals("Nan Aye Aye", BaseActivity.currentUser.getUserName());
        assertEquals("female", ReplacementServer.user(email).get("gender"));
        ShellRun.press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // the purchase flow's login screen closes with OK as well
        shadowOf(login).receiveResult(forRegister.intent, Activity.RESULT_OK, null);
        // Given RESULT_OK from registration, the purchase-flow login screen finishes with
        // RESULT_OK itself.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void socialButtonsEndAsCancelledSignIns() {
        LoginFragmentActivity login = MemberRun.openLoginAsPurchase();
        // The login.php count is taken before the taps so the later check only sees requests the
        // social buttons could cause.
        int requests = ShellRun.requests("/login.php").size();

        login.findViewById(R.id.membership_button_facebook_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.membership_button_google_plus_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The buttons send no login request and leave a guest with the login layout shown, which
        // is how a cancelled sign-in ends.
        assertEquals(requests, ShellRun.requests("/login.php").size());
        assertEquals(LoginUser.GUEST, new LoginUser(login).getUserName());
        assertEquals(View.VISIBLE, login.findViewById(R.id.membership_layout_login).getVisibility());
    }
}
