/*
 * Tests the app's voting screens against ReplacementServer. The first test goes from the home
 * shortcut through the categories, the finalists, the confirmation and the vote's result. The
 * others check that a second vote in one category is refused and that every screen shows the
 * no-internet dialog when offline. Each test sets its own ANDROID_ID through device(), so votes
 * the server recorded in earlier tests don't count against it, and @After logs out any user a test
 * signed in. The list helpers measure and lay out each RecyclerView at a fixed size so its rows
 * exist to read, and click idles the main looper after each tap. The expected names, item ids and
 * messages are those the replacement server returns.
 */
package com.cyvalor.mdn.voting;

import static com.cyvalor.mdn.ShellRun.follow;
import static com.cyvalor.mdn.ShellRun.latestDialogMessage;
import static com.cyvalor.mdn.ShellRun.startApp;
import static com.cyvalor.mdn.ShellRun.tapHomeShortcut;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.BaseActivity;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Native voting: categories, finalists, the vote and its result, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VotingTest {

    /**
     * Address used with ShellRun.login in the flow test; only that test signs in.
     */
    private static final String MEMBER = "f.member@example.com";

    private Application app;

    @Before
    public void server() {
        // Runs before each test. app is the Robolectric application whose strings and content
        // resolver the tests use.
        ReplacementServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A device id of this test's own, so the server's one-vote-per-device rule starts afresh. */
    private String device(String name) {
        // The nanoTime suffix makes each call's id new within the run, for example "f-flow-"
        // followed by the current nanosecond count.
        String id = name + "-" + System.nanoTime();
        // Written to Robolectric's secure settings. The returned id is what the tests later look
        // for among the server's votes and requests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return id;
    }

    @After
    public void signOut() {
        // currentUser is static, so a login would otherwise outlive its test; only the flow test
        // leaves one set.
        if (BaseActivity.currentUser != null) {
            BaseActivity.currentUser.Logout();
        }
    }

    @Test
    public void voteFromTheHomeShortcutToTheResult() {
        String device = device("f-flow");
        MainActivity main = startApp();
        ShellRun.login(MEMBER, "flip1234");
        // Home shortcut 0 is the one that leads to VotingMainActivity, which follow then hands
        // back for the next steps.
        tapHomeShortcut(main, 0);
        VotingMainActivity home = follow(main, VotingMainActivity.class);

        click(home.findViewById(R.id.btn_share));
        // The shared text must be exactly the voting_share_url string, with nothing added.
        assertEquals(app.getString(R.string.voting_share_url), ShellRun.sharedIntent(home).getStringExtra(Intent.EXTRA_TEXT));

        click(home.findViewById(R.id.btn_vote));
        VotingCategoryActivity categories = follow(home, VotingCategoryActivity.class);
        final RecyclerView categoryList = (RecyclerView) categories.findViewById(R.id.rc_voting_category);
        // Waits until three category rows are laid out; only the first two titles are then
        // checked.
        waitFor("the categories", rows(categoryList, 3));
        assertEquals("Best Tea Shop", text(row(categoryList, 0), R.id.txt_category_title));
        assertEquals("Best Street Food", text(row(categoryList, 1), R.id.txt_category_title));

        click(row(categoryList, 0));
        final VotingListActivity finalists = follow(categories, VotingListActivity.class);
        final RecyclerView list = (RecyclerView) finalists.findViewById(R.id.rc_voting_list);
        waitFor("the finalists", rows(list, 3));
        assertEquals("Shwe Kaung", text(row(list, 1), R.id.txt_voting_name));
        assertEquals(View.VISIBLE, finalists.findViewById(R.id.btn_submit).getVisibility());
        // A category with no vote from this device shows no notice, unlike the category that
        // listWithNotice opens after a vote.
        assertEquals(View.GONE, finalists.findViewById(R.id.txt_error).getVisibility());

        // Submitting with no finalist chosen only shows a toast; no dialog appears and no activity
        // starts.
        click(finalists.findViewById(R.id.btn_submit));
        assertEquals("Please choose one finalist", ShadowToast.getTextOfLatestToast());

        click(row(list, 1));
        // The tick changes only after the click's frame, so it is polled. Row 0 must then still
        // show the plain box, because one choice replaces any other.
        waitFor("the tick", new Callable<Boolean>() {
            public Boolean call() {
                return tick(row(list, 1)) == R.drawable.ic_tick_box_selected;
            }
        });
        assertEquals(R.drawable.ic_tick_box, tick(row(list, 0)));

        click(finalists.findViewById(R.id.btn_submit));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.voting_confirmation_dialog_label), shadowOf(confirm).getMessage().toString());
        // Confirming with the positive button is what starts the submit screen.
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        // peekNextStartedActivity leaves the intent in the queue, so follow can still take it. Row
        // 1's finalist carries itemId "12".
        Intent submit = shadowOf(finalists).peekNextStartedActivity();
        assertEquals("12", submit.getStringExtra("itemId"));
        final VotingSubmitActivity result = follow(finalists, VotingSubmitActivity.class);
        // The result's share button becomes visible only when the vote has gone through, so it is
        // the signal to start checking.
        waitFor("the vote's result", new Callable<Boolean>() {
            public Boolean call() {
                return result.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Shwe Kaung", ((TextView) result.findViewById(R.id.txt_itemname)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.txt_msg).getVisibility());
        // the server counts a vote only when its secure key checks out
        assertEquals("12", ReplacementServer.votes().get(device + "/1"));

        click(result.findViewById(R.id.btn_share));
        assertEquals("http://news.example/epaper/voting/shareMe.php?itemid=12", ShellRun.sharedIntent(result).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void secondVoteInACategoryIsRefused() {
        device("f-twice");
        // Items "21" and "22" are expected to be in one category, which listWithNotice later opens
        // as "2".
        final VotingSubmitActivity first = submit("21");
        waitFor("the first vote's result", new Callable<Boolean>() {
            public Boolean call() {
                return first.findViewById(R.id.btn_share).getVisibility() == View.VISIBLE;
            }
        });

        // Clears the first run's dialogs so that dialogShown reacts only to a dialog raised by the
        // second submit.
        ShadowAlertDialog.reset();
        final VotingSubmitActivity second = submit("22");
        waitFor("the refusal", dialogShown());
        assertEquals("You have voted in this category already.", latestDialogMessage());
        // A refused vote leaves the share button hidden and the item name empty.
        assertEquals(View.GONE, second.findViewById(R.id.btn_share).getVisibility());
        assertEquals("", ((TextView) second.findViewById(R.id.txt_itemname)).getText().toString());

        // Once the device has voted in category 2, that category's screen shows the notice and the
        // reward logo in place of the finalists and the submit button.
        VotingListActivity again = listWithNotice("2");
        assertEquals(View.GONE, again.findViewById(R.id.rc_voting_list).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_voting_reward_logo).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void noNetworkIsAnsweredWithTheDialog() {
        String device = device("f-offline");
        // With the network off, each screen below must show the no-internet dialog as soon as
        // setup is done, without any wait.
        ShellRun.setNetwork(false);
        String offline = app.getString(R.string.dialog_noInternet_title);

        Robolectric.buildActivity(VotingCategoryActivity.class, VotingCategoryActivity.newIntent(app)).setup();
        assertEquals(offline, latestDialogMessage());
        // Reset between screens so that each check reads only the dialog of the activity built
        // just before it.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(VotingListActivity.class, VotingListActivity.newIntent(app, "1")).setup();
        assertEquals(offline, latestDialogMessage());
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(VotingSubmitActivity.class, VotingSubmitActivity.newIntent(app, "11")).setup();
        assertEquals(offline, latestDialogMessage());
        // No recorded request may carry this test's device id, which shows that none of the three
        // screens reached the server while offline.
        for (String request : ReplacementServer.requests()) {
            assertFalse(request, request.contains(device));
        }
    }

    /** A category's finalists, opened as the category list opens them, once they show the server's notice. */
    private VotingListActivity listWithNotice(String category) {
        // Built directly from newIntent(app, category), the way the category list starts it,
        // rather than by tapping a row.
        final VotingListActivity list = Robolectric.buildActivity(VotingListActivity.class,
                VotingListActivity.newIntent(app, category)).setup().get();
        waitFor("the notice of category " + category, new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE;
            }
        });
        return list;
    }

    private VotingSubmitActivity submit(String itemId) {
        return Robolectric.buildActivity(VotingSubmitActivity.class, VotingSubmitActivity.newIntent(app, itemId)).setup().get();
    }

    /**
     * Becomes true at the first AlertDialog shown since the last ShadowAlertDialog.reset().
     */
    private static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        };
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // row() is tried first because rows exist only after layout. The count check also
                // fails a list that shows more rows than expected.
                return list.getAdapter() != null && row(list, count - 1) != null && list.getChildCount() == count;
            }
        };
    }

    /** A tap, then the frame after it (ButterKnife takes one click per frame). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of the list, laid out as the next frame would. */
    private static View row(RecyclerView list, int position) {
        // The exact 480 by 2000 size lays the list out without a real window. Without this measure
        // and layout pass, getChildAt would find no rows. The position is a child index, which
        // matches the adapter position only while the list has not scrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int tick(View row) {
        // The shadow's getCreatedFromResId gives the resource the drawable came from, so ticks are
        // compared by R.drawable id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_click_vote_image)).getDrawable()).getCreatedFromResId();
    }
}
