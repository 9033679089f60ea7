/*
 * Covers scheduled downloads: setUp signs the user in, marks the server account paid and turns
 * auto download on. The first test schedules both alarms with AlarmHelper and checks their times
 * and repeat, then fires the morning alarm. It compares the books handed to DownloadFileService
 * with the edition "10" lots, and checks that a boot broadcast schedules the alarms again after
 * they are cancelled. The other tests cover the space cap deleting the oldest day folder first,
 * and a shortage notice when auto delete is off. runToTheEnd polls the started services,
 * ScheduledDownloadService's private lotsVector, its log lines and the start intents until the run
 * has handed on everything it chose.
 */
package com.cyvalor.mdn.downloadModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.database.DownloadedBookDB;
import com.cyvalor.mdn.drawerFragement.MorningBroadcastReceiver;
import com.cyvalor.mdn.drawerFragement.NightBroadcastReceiver;
import com.cyvalor.mdn.newspaper.Lots;
import com.cyvalor.server.ReplacementServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

/** Alarms, their receivers and ScheduledDownloadService choosing and starting the day's books. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledDownloadTest {

    private static final String EMAIL = "d.member@example.com";
    private static final String USER = "1401";
    /**
     * Today's date in the form the server's book ids and the storage day folders use.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    /**
     * Rebuilt by setUp before each test, so no test sees another's install.
     */
    private DownloadRun run;

    @Before
    public void setUp() {
        run = new DownloadRun(USER);
        // Paid status lives on the server side; the unpaid rule names the same email.
        ReplacementServer.user(EMAIL).put("paid", Boolean.TRUE);
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(run.app);
        settings.setAutoDownloadFlag(true);
        // saveChanges stores the flag; without it the scheduled run would not see auto download
        // on.
        settings.saveChanges();
    }

    @Rule
    public final TestRule unpaid = ShellRun.unpaidAfter(EMAIL);

    /**
     * Robolectric's shadow exposes the alarms the app scheduled and can fire them.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Matches an alarm by the receiver class of its PendingIntent's saved intent; returns the
     * first match, or throws AssertionError if there is none.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** The ids of the books the run handed to DownloadFileService. */
    private Set<String> startedBooks() {
        // A set, so a book started twice counts once.
        Set<String> ids = new HashSet<>();
        for (Intent intent : run.started) {
            if (intent.getComponent().getClassName().equals(DownloadFileService.class.getName())) {
                ids.add(new Lots(intent.getBundleExtra("bundle")).getID());
            }
        }
        return ids;
    }

    /** Runs the scheduled download until it has handed on at least so many books and then all it chose. */
    private Set<String> runToTheEnd(final int atLeast) {
        // Polls until done; each poll first runs services started since the last one.
        ShellRun.waitFor("the scheduled run to hand on its books", new Callable<Boolean>() {
            public Boolean call() {
                run.runStartedServices();
                ScheduledDownloadService service = run.service(ScheduledDownloadService.class);
                // lotsVector is null until the service exists and empty once every chosen book has
                // been taken from it.
                Vector<?> chosen = service == null ? null : (Vector<?>) ReflectionHelpers.getField(service, "lotsVector");
                // Each book the run takes is logged before its file list is asked for, and handed
                // on when the list is in: the end is every book taken also handed on.
                int taken = 0;
                // Counts "START downloading book:" log lines, one per book taken.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScheduledDownloadService")) {
                    taken += item.msg.startsWith("START downloading book:") ? 1 : 0;
                }
                // and the download service has queued the last book's files (it stops itself then)
                DownloadFileService files = run.service(DownloadFileService.class);
                // With 3 books taken, it ends when lotsVector is empty, 3 distinct books were
                // started (at least atLeast), and DownloadFileService has stopped itself.
                return chosen != null && chosen.isEmpty() && startedBooks().size() >= atLeast && startedBooks().size() == taken
                        && files != null && shadowOf(files).isStoppedBySelf();
            }
        });
        return startedBooks();
    }

    @Test
    public void morningAlarmDownloadsTheSubscribedDayEditionsTheSettingsAllow() throws Exception {
        LotDownloadFlagHelper flags = new LotDownloadFlagHelper(run.app);
        // Switches edition 20 off, so its lots must not be downloaded.
        flags.setDownloadFlag(20, false);
        flags.saveChanges();
        AlarmHelper.createDownloadAlarm(run.app);
        // Exactly two alarms: the morning one and the night one.
        assertEquals(2, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm morning = alarmFor(MorningBroadcastReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(morning.getTriggerAtMs());
        // The morning alarm fires at 6:30 local time and repeats daily.
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, morning.getIntervalMs());
        at.setTimeInMillis(alarmFor(NightBroadcastReceiver.class).getTriggerAtMs());
        // The night alarm is set for the 18th hour.
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));

        alarms().fireAlarm(morning);
        // Running the main looper delivers the alarm's broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Edition 10 (day, subscribed, on): its day lots; edition 20 is switched off, 30 is a night edition.
        Set<String> expected = new HashSet<>();
        for (Lots lots : run.catalogue(today).getLots()) {
            if (lots.getEdditionID().equals("10")) {
                expected.add(lots.getID());
            }
        }
        // Guards against an empty expectation passing trivially.
        assertFalse(expected.isEmpty());
        assertEquals(expected, runToTheEnd(expected.size()));
        for (String id : expected) {
            // Each expected book also has a library row for the user.
            assertTrue(DownloadedBookDB.getInstance(run.app).isUserDownloadBook(id, USER) != null);
        }
        // The catalogue's editions are kept for the settings screen.
        assertEquals(3, new EditionCategorySettingsHelper(run.app).getSize());
        // The lot categories need only be at least four.
        assertTrue(new LotCategorySettingsHelper(run.app).getSize() >= 4);

        AlarmManager manager = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Cancelling each alarm's PendingIntent removes it from the shadow's list.
            manager.cancel(alarm.operation);
        }
        assertEquals(0, alarms().getScheduledAlarms().size());
        // The boot broadcast must schedule both alarms again, bringing the count back to two.
        run.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void overTheSpaceCapTheOldestDaysAreDeletedFirst() throws Exception {
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(run.app);
        // A 100 MB cap on the space downloads may use.
        settings.setMaxUsedSpace(100);
        settings.saveChanges();
        File oldest = new File(run.storage(), "2016-01-01");
        File older = new File(run.storage(), "2016-01-02");
        oldest.mkdirs();
        older.mkdirs();
        RandomAccessFile big = new RandomAccessFile(new File(oldest, "big.PDF"), "rw");
        // setLength makes a 150 MB file without writing it, over the 100 MB cap on its own.
        big.setLength(150L * 1024 * 1024);
        big.close();
        // An empty file, so the newer folder adds nothing to the space used.
        new File(older, "small.jpg").createNewFile();

        // An explicit broadcast to the morning receiver, without going through the alarm.
        run.app.sendBroadcast(new Intent(run.app, MorningBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(runToTheEnd(1).contains(ReplacementServer.bookId(today, "1")));
        // Only the oldest day is deleted: removing its 150 MB already brings use under the cap, so
        // the newer folder stays.
        assertFalse(oldest.exists());
        assertTrue(older.exists());
    }

    @Test
    public void withoutAutoDeleteAShortageIsReportedAndNothingStarts() throws Exception {
        AutoDownloadSettingsHelper settings = new AutoDownloadSettingsHelper(run.app);
        settings.setAutoDeleteFlag(false);
        settings.saveChanges();
        // Zero free space and no auto delete leave the run nothing to free.
        run.setFreeSpace(0);

        run.app.startService(new Intent(run.app, ScheduledDownloadService.class));
        final NotificationManager nm = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShellRun.waitFor("the shortage notice", new Callable<Boolean>() {
            public Boolean call() {
                run.runStartedServices();
                // The shortage notice is posted under notification id 0.
                return shadowOf(nm).getNotification(0) != null;
            }
        });
        String text = String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains(run.app.getString(R.string.schedule_download_fail)));
        // The shortage stops the run before any book reaches DownloadFileService.
        assertTrue(startedBooks().isEmpty());
    }
}
