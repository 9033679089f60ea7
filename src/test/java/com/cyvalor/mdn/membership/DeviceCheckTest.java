package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.membership.MemberRun.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The device access check MainActivity runs before a logged-in member moves to another page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {

    private static ActivityController<MainActivity> loggedIn() {
        ActivityController<MainActivity> main = MemberRun.startApp();
        main.pause().stop();
        LoginFragmentActivity login = MemberRun.openLogin();
        MemberRun.loginAndStay(login, "b.device@example.com", "member111");
        List<?> devices = (List<?>) ReplacementServer.user("b.device@example.com").get("devices");
        MemberRun.waitFor(() -> devices.size() == 1);
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MemberRun.resetDialogs();
        return main;
    }

    @Test
    public void maintenanceClosesTheApp() {
        MainActivity main = loggedIn().get();
        ReplacementServer.setMaintenance(true);
        try {
            MemberRun.openDrawerRow(main, DrawerFragmentAdapter.STORE_TAB);
            AlertDialog dialog = MemberRun.waitForAlert(null);
            assertEquals("The service is under maintenance. Please try again later.", message(dialog));
            MemberRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(main.isFinishing());
        } finally {
            ReplacementServer.setMaintenance(false);
        }
    }

    @Test
    public void signedInElsewhereLogsOut() throws Exception {
        MainActivity main = loggedIn().get();
        // the member signs in on another phone; the account keeps one device
        MemberRun.fetch(MemberRun.API + "device.php?userid=1205&deviceid=another-phone&action=add");

        MemberRun.openDrawerRow(main, DrawerFragmentAdapter.STORE_TAB);
        AlertDialog dialog = MemberRun.waitForAlert(null);
        assertEquals("Your account was signed in on another device.", message(dialog));
        MemberRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginUser.GUEST, new LoginUser(main).getUserName());
    }
}
