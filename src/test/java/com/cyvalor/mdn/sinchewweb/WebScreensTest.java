/*
 * Checks that each web screen reached from the drawer or a home shortcut loads the expected URL
 * into its WebView and shows the expected toolbar title. The loaded and title helpers read the
 * sinchew_webView and sinchew_webview_title views that these screens share; the subscription
 * screen has its own WebView. Some screens need a signed-in member. The @After hook logs out any
 * current user so the static BaseActivity.currentUser does not carry over into the next test.
 */
package com.cyvalor.mdn.sinchewweb;

import static com.cyvalor.mdn.ShellRun.follow;
import static com.cyvalor.mdn.ShellRun.openDrawerRow;
import static com.cyvalor.mdn.ShellRun.startApp;
import static com.cyvalor.mdn.ShellRun.tapHomeShortcut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.HttpUrl;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.URLHelp;
import com.cyvalor.mdn.ecommerce.SinChewEcomerceStoreInfoActivity;
import com.cyvalor.mdn.ecommerce.SinChewEcommerceHomeActivity;
import com.cyvalor.mdn.pushnotificationhistory.PushNotificationActivity;
import com.cyvalor.mdn.sponsorship.SponsorshipActivity;
import com.cyvalor.mdn.subscriptionplan.SubscriptionPlan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The web screens: each asks its WebView for the URL the code builds. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String MEMBER = "f.member@example.com";

    @After
    public void signOut() {
        // currentUser is static and outlives each activity, so it is cleared after every test. The
        // null check covers tests that never log in.
        if (BaseActivity.currentUser != null) {
            BaseActivity.currentUser.Logout();
        }
    }

    private static String loaded(Activity screen) {
        // Robolectric's WebView shadow records the last URL passed to it without fetching
        // anything, so this returns exactly what the screen asked for.
        return shadowOf((WebView) screen.findViewById(R.id.sinchew_webView)).getLastLoadedUrl();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.sinchew_webview_title)).getText().toString();
    }

    @Test
    public void portalFromDrawerRow8() {
        MainActivity main = startApp();
        // XIN_CHEW_TAB is the drawer row that opens the web portal, checked against the
        // website_url resource.
        openDrawerRow(main, DrawerFragmentAdapter.XIN_CHEW_TAB);
        SinchewWebActivity portal = follow(main, SinchewWebActivity.class);
        assertEquals(main.getString(R.string.website_url), loaded(portal));
        assertEquals(main.getString(R.string.drawer_web_portal), title(portal));
    }

    @Test
    public void votingAndEventPagesFromTheHome() {
        MainActivity main = startApp();
        ShellRun.login(MEMBER, "flip1234");
        // Home shortcut 1 needs a signed-in member and opens the voting page with its own toolbar
        // title.
        tapHomeShortcut(main, 1);
        SinchewWebActivity voting = follow(main, SinchewWebActivity.class);
        assertEquals(main.getString(R.string.voting_share_url), loaded(voting));
        assertEquals(main.getString(R.string.voting_toolbar_title), title(voting));

        // The event page URL carries the device's ANDROID_ID as did, so a known ID is set first.
        // The URL then ends in did=f-event-device.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "f-event-device");
        tapHomeShortcut(main, 2);
        SinchewWebActivity event = follow(main, SinchewWebActivity.class);
        assertEquals("http://news.example/epaper/voting/event.php?did=f-event-device", loaded(event));
        assertEquals(main.getString(R.string.drawer_web_voting), title(event));
    }

    @Test
    public void sponsorshipPageFromTheHome() {
        MainActivity main = startApp();
        tapHomeShortcut(main, 3);
        SponsorshipActivity page = follow(main, SponsorshipActivity.class);
        assertEquals(main.getString(R.string.sponsorship_url), loaded(page));
        assertEquals(main.getString(R.string.drawer_sponsorship), title(page));
    }

    @Test
    public void pushHistoryPageFromTheHome() {
        MainActivity main = startApp();
        tapHomeShortcut(main, 4);
        PushNotificationActivity page = follow(main, PushNotificationActivity.class);
        // The push history page is a path resource appended to HttpUrl.BASE_URL.
        assertEquals(HttpUrl.BASE_URL + main.getString(R.string.setting_page_push_history_url), loaded(page));
        assertEquals(main.getString(R.string.push_notification_alert), title(page));
    }

    @Test
    public void shopHomeOpensStoreInfoForEveryLink() {
        MainActivity main = startApp();
        tapHomeShortcut(main, 5);
        SinChewEcommerceHomeActivity home = follow(main, SinChewEcommerceHomeActivity.class);
        WebView web = (WebView) home.findViewById(R.id.sinchew_webView);
        assertEquals("http://shop.example/epaper/ecom/home.php", shadowOf(web).getLastLoadedUrl());

        String store = "http://shop.example/epaper/ecom/store.php?id=5";
        // Calls the WebView client's shouldOverrideUrlLoading directly, as a tap on a store link
        // would. True means the home screen handles the link itself by starting the store info
        // screen with that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, store));
        SinChewEcomerceStoreInfoActivity info = follow(home, SinChewEcomerceStoreInfoActivity.class);
        assertEquals(store, loaded(info));
        // The store info screen shows an empty title.
        assertEquals("", title(info));
    }

    @Test
    public void subscriptionPageForTheUser() {
        MainActivity main = startApp();
        ShellRun.login(MEMBER, "flip1234");
        // as the login screen's purchase page starts it
        main.startActivity(new Intent(main, SubscriptionPlan.class));
        SubscriptionPlan plan = follow(main, SubscriptionPlan.class);
        URLHelp urls = new URLHelp(main);
        // Builds the expected URL from the API base plus a format resource, filled with the user
        // ID and the web purchase URL. Locale.ENGLISH keeps the digits ASCII.
        String expected = String.format(Locale.ENGLISH, urls.getAPIURL() + main.getString(R.string.url_autoRedirectWithLoginUser_php),
                BaseActivity.currentUser.getUserID(), urls.getWebPurchaseURL());
        // Checks the expected value itself: the member signed in above has user ID 1601, so a
        // missing or wrong ID fails here.
        assertTrue(expected.contains("userid=1601&"));
        assertEquals(expected, shadowOf((WebView) plan.findViewById(R.id.subscription_purchase_web)).getLastLoadedUrl());
    }
}
