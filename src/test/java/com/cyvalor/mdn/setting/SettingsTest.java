/*
 * Exercises the settings activity in the default phone-sized configuration, where only the first
 * frame is used and a tapped row replaces the list with its pane. openFromDrawer follows the
 * drawer's settings row to SettingActivity. tapRow simulates a list click, then idles the main
 * looper so the fragment change completes. One test walks the contact pane's links and back
 * navigation. The other switches the language and checks that the app restarts with the other
 * choice shown.
 */
package com.cyvalor.mdn.setting;

import static com.cyvalor.mdn.ShellRun.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.LocaleHelper;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.SplashScreenActivity;
import com.cyvalor.mdn.flipboard.WebViewActivity;
import com.cyvalor.mdn.ShellRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen on a phone: the list, the contact pane and the language switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Package-visible rather than private, so other tests in this package can call it.
     */
    static SettingActivity openFromDrawer(MainActivity main) {
        ShellRun.openDrawerRow(main, DrawerFragmentAdapter.SETTING_TAB);
        return ShellRun.follow(main, SettingActivity.class);
    }

    private static void tapRow(SettingActivity settings, int row) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // performItemClick is given a row view built fresh from the adapter, with no recycled view
        // passed in.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAndContactPane() {
        SettingActivity settings = openFromDrawer(ShellRun.startApp());
        // The second frame is gone on a phone, unlike in the tablet run of DownloadSettingsTest.
        assertEquals(View.GONE, settings.findViewById(R.id.myFrame2).getVisibility());
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Only one row, "Contact us", is listed in this configuration.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Contact us", ((TextView) row.findViewById(R.id.setting_left_text)).getText().toString());

        // on a phone the contact pane takes the list's place
        tapRow(settings, 0);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.myFrame1) instanceof SettingFragment_right_contactus);
        settings.findViewById(R.id.office_list).performClick();
        // Both contact links open WebViewActivity. The page to load travels in the urlToOpen extra
        // and is built on the API base.
        Intent office = ShellRun.next(settings).intent;
        assertEquals(WebViewActivity.class.getName(), office.getComponent().getClassName());
        assertEquals(API + "contact.php", office.getStringExtra("urlToOpen"));
        settings.findViewById(R.id.write_opinion).performClick();
        assertEquals(API + "feedback.php", ShellRun.next(settings).intent.getStringExtra("urlToOpen"));

        // its back arrow brings the list back, whose back arrow leaves the settings
        settings.findViewById(R.id.finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.myFrame1) instanceof SettingFragment_left);
        settings.findViewById(R.id.finish).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languageSwitchRestartsTheApp() {
        MainActivity main = ShellRun.startApp();
        LocaleHelper.setLocale(main, "en");
        SettingActivity settings = openFromDrawer(main);
        TextView language = (TextView) settings.findViewById(R.id.button_current_language);
        // With the locale set to "en", the button reads "Zawgyi". After item 0 is picked, the
        // locale becomes "my" and the button reads "Unicode".
        assertEquals("Zawgyi", language.getText().toString());

        language.performClick();
        AlertDialog dialog = ShellRun.shownAlert();
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("my", LocaleHelper.getLanguage(settings));
        Intent restart = ShellRun.next(settings).intent;
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the whole task and starts again at the splash screen, and the
        // settings activity finishes itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(settings.isFinishing());

        SettingActivity again = openFromDrawer(main);
        assertEquals("Unicode", ((TextView) again.findViewById(R.id.button_current_language)).getText().toString());
    }
}
