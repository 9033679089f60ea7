/*
 * Checks the device access check MainActivity runs when a logged-in member opens the store row of
 * the drawer, with ReplacementServer answering either with maintenance or with the account signed
 * in on another device. loggedIn stops the main screen, logs in on a separately opened login
 * screen and waits for the server to hold exactly one device. It then brings the main screen back
 * and clears recorded dialogs, so the first alert each test waits for is the check's answer.
 */
package com.cyvalor.mdn.membership;

import static com.cyvalor.mdn.ShellRun.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.ShellRun;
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
        ActivityController<MainActivity> main = ShellRun.startAppController();
        // The main screen is paused and stopped while the login screen runs, then restarted, as
        // when a member comes back from logging in.
        main.pause().stop();
        LoginFragmentActivity login = MemberRun.openLogin();
        MemberRun.loginAndStay(login, "b.device@example.com", "member111");
        List<?> devices = (List<?>) ReplacementServer.user("b.device@example.com").get("devices");
        // Exactly one device is required so that in the second test the extra device added on the
        // server is the only change the check can react to.
        ShellRun.waitFor("the device to be added", () -> devices.size() == 1);
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ShellRun.resetDialogs();
        return main;
    }

    @Test
    public void maintenanceClosesTheApp() {
        MainActivity main = loggedIn().get();
        // Maintenance is a server-wide switch, so the finally block turns it off even when an
        // assertion fails; otherwise later tests would meet it too.
        ReplacementServer.setMaintenance(true);
        try {
            ShellRun.openDrawerRow(main, DrawerFragmentAdapter.STORE_TAB);
            AlertDialog dialog = ShellRun.waitForAlert("the access check's answer");
            assertEquals("The service is under maintenance. Please try again later.", message(dialog));
            ShellRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(main.isFinishing());
        } finally {
            ReplacementServer.setMaintenance(false);
        }
    }

    @Test
    public void signedInElsewhereLogsOut() throws Exception {
        MainActivity main = loggedIn().get();
        // the member signs in on another phone; the account keeps one device
        ShellRun.fetch(ShellRun.API + "device.php?userid=1205&deviceid=another-phone&action=add");

        // The check runs on this drawer move, after the server has been told of the other phone;
        // pressing OK must bring the saved user back to GUEST.
        ShellRun.openDrawerRow(main, DrawerFragmentAdapter.STORE_TAB);
        AlertDialog dialog = ShellRun.waitForAlert("the access check's answer");
        assertEquals("Your account was signed in on another device.", message(dialog));
        ShellRun.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginUser.GUEST, new LoginUser(main).getUserName());
    }
}
