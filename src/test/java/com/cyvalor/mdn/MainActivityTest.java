package com.cyvalor.mdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvalor.mdn.Breakingnews.BreakingNewsEnglishFragment;
import com.cyvalor.mdn.Breakingnews.BreakingNewsFragment;
import com.cyvalor.mdn.drawerFragement.MainPageFragment;
import com.cyvalor.mdn.flipboard.FlipAdsFragment;
import com.cyvalor.mdn.flipboard.FlipCustomFragment;
import com.cyvalor.mdn.membership.LoginUser;
import com.cyvalor.mdn.setting.SettingActivity;
import com.cyvalor.mdn.sinchewweb.SinchewWebActivity;
import com.cyvalor.mdn.store.StoreMainFragmentContainer;
import com.cyvalor.mdn.videosection.VideoSection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main screen's drawer and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static AlertDialog showingDialog(String message) {
        List<AlertDialog> shown = ShellRun.alertsSaying(message);
        return shown.isEmpty() ? null : shown.get(0);
    }

    private static String rowTitle(MainActivity main, int row) {
        ListView list = ShellRun.drawer(main);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.main_activity_drawer_title)).getText().toString();
    }

    @Test
    public void eachDrawerRowShowsItsScreen() {
        MainActivity main = ShellRun.startApp();
        String[] titles = main.getResources().getStringArray(R.array.drawer_title);
        assertEquals(9, titles.length);
        assertEquals(10, ShellRun.drawer(main).getAdapter().getCount());
        for (int row = 1; row <= 9; row++) {
            assertEquals(titles[row - 1], rowTitle(main, row));
        }

        // row 1 is opened at start
        assertTrue(ShellRun.content(main) instanceof MainPageFragment);
        Class<?>[] fragments = {StoreMainFragmentContainer.class, BreakingNewsFragment.class,
                BreakingNewsEnglishFragment.class, FlipCustomFragment.class, FlipAdsFragment.class};
        for (int row = 2; row <= 6; row++) {
            ShellRun.openDrawerRow(main, row);
            assertEquals("row " + row, fragments[row - 2], ShellRun.content(main).getClass());
        }

        ShellRun.openDrawerRow(main, 7);
        ShellRun.nextStarted(main, VideoSection.class);
        ShellRun.openDrawerRow(main, 8);
        Intent portal = ShellRun.nextStarted(main, SinchewWebActivity.class);
        assertEquals(8, portal.getIntExtra("position", 0));
        ShellRun.openDrawerRow(main, 9);
        ShellRun.nextStarted(main, SettingActivity.class);
        // the screens started from the drawer leave the last fragment in place
        assertTrue(ShellRun.content(main) instanceof FlipAdsFragment);

        // the header row does nothing
        ShellRun.openDrawerRow(main, 0);
        assertNull(ShellRun.next(main));
        assertTrue(ShellRun.content(main) instanceof FlipAdsFragment);
    }

    @Test
    public void languageNoticeOnceAndExitConfirmation() {
        MainActivity main = ShellRun.startApp();
        String notice = main.getString(R.string.dialog_language_change);
        AlertDialog dialog = showingDialog(notice);
        assertEquals(main.getString(R.string.app_name), String.valueOf(shadowOf(dialog).getTitle()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(showingDialog(notice));

        MainActivity again = Robolectric.buildActivity(MainActivity.class, ShellRun.launch()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(showingDialog(notice));

        String exit = again.getString(R.string.dialog_close_app_message);
        again.onBackPressed();
        showingDialog(exit).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        AlertDialog confirm = showingDialog(exit);
        assertEquals(again.getString(R.string.dialog_close_app_title), String.valueOf(shadowOf(confirm).getTitle()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void loggedInUsersNameInTheLastRow() throws Exception {
        JSONObject login = ShellRun.login("a.member@example.com", "shell123");

        MainActivity main = ShellRun.startApp();
        String name = login.getString("firstName") + " " + login.getString("lastName");
        assertEquals(name, rowTitle(main, 9));
        assertEquals(main.getResources().getStringArray(R.array.drawer_title)[7], rowTitle(main, 8));
        ShellRun.openDrawerRow(main, 9);
        ShellRun.nextStarted(main, SettingActivity.class);

        // after logging out the row reads as before
        new LoginUser(main).Logout();
        assertEquals(main.getResources().getStringArray(R.array.drawer_title)[8], rowTitle(main, 9));
    }
}
