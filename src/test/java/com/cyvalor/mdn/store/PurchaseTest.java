/*
 * Tests buying one day's edition as a logged-in member against ReplacementServer, first by
 * spending a token through two dialogs, then through PurchaseDialog's web page. On that page the
 * billing first refuses, then succeeds once the test marks the member paid. After each test the
 * member's server record is put back to unpaid, with no tokens and an empty bought list, so
 * neither test depends on the other's purchases.
 */
package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.subscriptionplan.SubscriptionPlan;
import com.cyvalor.server.ReplacementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String MEMBER = "c.member@example.com";

    @After
    public void unpaid() {
        Map<String, Object> user = ReplacementServer.user(MEMBER);
        user.put("paid", Boolean.FALSE);
        user.put("tokens", 0);
        // The bought list may be absent when nothing was bought, so it is cleared only if present.
        if (user.get("bought") != null) {
            ((List<?>) user.get("bought")).clear();
        }
    }

    /** A member with a token is asked to use it; the day becomes his, in the store and in his subscriptions. */
    @Test
    public void buyWithAToken() throws Exception {
        // memberStore does not start the server, so it is started here before the token is set.
        ReplacementServer.start();
        ReplacementServer.user(MEMBER).put("tokens", 1);
        MainActivity main = memberStore(MEMBER, "store123", "2016-07-26");
        tap(main, "60512");
        // The neutral button of the not-subscribed dialog leads on to the purchase choices.
        press(waitForAlert("the not-subscribed dialog"), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog tokens = waitForAlert("the token dialog");
        // The message is the token text with the token count, here "1".
        assertEquals(String.format(app().getString(R.string.store_purchase_message_token_text), "1"), message(tokens));
        press(tokens, AlertDialog.BUTTON_POSITIVE);
        // Done when the server holds one bought day and the reloaded store offers that book for
        // download.
        waitFor("the bought day", () -> ((List<?>) ReplacementServer.user(MEMBER).get("bought")).size() == 1
                && loaded(main) && "download".equals(icon(main, "60512")));

        tab(main, 2);
        waitFor("the subscriptions of the bought day", () -> shown(main) instanceof MySubFragment && loaded(main));
        assertEquals(Arrays.asList("Nationwide · night: 60514", ": 60511 60512", "Local · day: 60513"), gridText(main));
    }

    /** With no token the purchase page opens; the stand-in billing refuses the payment and the app says so. */
    @Test
    public void buyOnThePurchasePage() throws Exception {
        MainActivity main = memberStore(MEMBER, "store123", "2016-07-26");
        // Baseline count, so the wait below sees a token request made by this tap and not an
        // earlier one.
        int asked = requests("getToken.php?userid=1301").size();
        tap(main, "60513");
        press(waitForAlert("the not-subscribed dialog"), AlertDialog.BUTTON_NEUTRAL);
        // With no tokens, the store starts PurchaseDialog for a result instead of asking about a
        // token.
        waitFor("the token count", () -> requests("getToken.php?userid=1301").size() > asked && shadowOf(main).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(StoreFragment.PURCHASE_CALL_BACK, started.requestCode);
        assertEquals("2016-07-26", started.intent.getStringExtra(PurchaseDialog.PURCHASE_ONE_DAY_DAY_KEY));

        PurchaseDialog purchase = Robolectric.buildActivity(PurchaseDialog.class, started.intent).setup().get();
        WebView page = (WebView) purchase.findViewById(R.id.store_purchase_webview);
        // The page is opened through autoRedirect, which carries the purchase URL for the chosen
        // day.
        assertEquals(API + "autoRedirect.php?userid=1301&url=" + API + "purchase.php?copydate=2016-07-26", shadowOf(page).getLastLoadedUrl());
        browse(page, NEXT_LINK);      // the redirect to the purchase page
        resetDialogs();
        browse(page, "href=\"([^\"]+pay\\.php[^\"]+)\"");   // the user pays
        browse(page, NEXT_LINK);      // the billing's answer
        // The member is still unpaid, so the billing's answer is the refusal.
        AlertDialog fail = waitForAlert("the fail answer");
        assertEquals("The payment could not be made.", message(fail));
        press(fail, AlertDialog.BUTTON_POSITIVE);

        ReplacementServer.user(MEMBER).put("paid", Boolean.TRUE); // only a test can make a user paid
        resetDialogs();
        browse(page, NEXT_LINK);      // the user pays again
        AlertDialog success = waitForAlert("the success answer");
        assertEquals(app().getString(R.string.store_purchase_success_message), message(success));
        press(success, AlertDialog.BUTTON_POSITIVE);
        // On success the dialog finishes with RESULT_OK and starts SubscriptionPlan as well.
        assertTrue(purchase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertEquals(SubscriptionPlan.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());

        // The result is handed to the store by hand; it then reloads and shows the bought book as
        // downloadable.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor("the store of the paid member", () -> loaded(main) && "download".equals(icon(main, "60513")));
    }
}
