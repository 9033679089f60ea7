/*
 * Places a FlipBoardFragment into MainActivity's content frame and checks how it loads the flip
 * news feed. Online, the feed is saved to default shared preferences under SinChewEPaperData and
 * SinChewEPaperLayouts, and is fetched again when the view is recreated. A board removed while its
 * network check runs must request nothing more. Offline, it shows the saved copy even when that
 * copy has fewer items than its layout has blocks.
 */
package com.cyvalor.mdn.flipboard;

import static com.cyvalor.mdn.ShellRun.API;
import static com.cyvalor.mdn.ShellRun.app;
import static com.cyvalor.mdn.ShellRun.idle;
import static com.cyvalor.mdn.ShellRun.requests;
import static com.cyvalor.mdn.ShellRun.setNetwork;
import static com.cyvalor.mdn.ShellRun.waitFor;
import static com.cyvalor.mdn.ShellRun.waitForRequestsToEnd;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;
import com.cyvalor.mdn.flipboard.newsType.NewsType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The flip news board on a phone: the feed online, its copy offline. */
@RunWith(RobolectricTestRunner.class)
public class FlipBoardFragmentTest {

    /**
     * The feed's path is used to count the feed requests the board makes.
     */
    private static final String FEED = "/epaperAPI/flipboard_sample.xml";

    /** The main screen, as the host of the board in place of its content. */
    private static FragmentActivity host() {
        return ShellRun.startApp();
    }

    /**
     * commitNow makes the fragment's view exist when this returns.
     */
    private static FlipBoardFragment show(FragmentActivity host) {
        FlipBoardFragment board = new FlipBoardFragment();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, board).commitNow();
        return board;
    }

    private static SharedPreferences copy() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Each child of the fragment's root view is counted as one shown page.
     */
    private static int pagesShown(FlipBoardFragment board) {
        return ((ViewGroup) board.getView()).getChildCount();
    }

    /** The feed is kept for offline use; the view made again loads it once more, with the same layouts. */
    @Test
    public void feedOnlineIsKeptAndLoadsAgainWithTheView() {
        final FragmentActivity host = host();
        final FlipBoardFragment board = show(host);
        waitFor("the feed's first page", () -> pagesShown(board) == 1);
        // The stored layouts must equal the exact string expected for the sample feed.
        assertEquals("--1--3--2", copy().getString("SinChewEPaperLayouts", null));

        // Requests are counted before detaching, so the wait below needs a new fetch.
        final int asked = requests(FEED).size();
        // Detach then attach destroys and remakes the view while keeping the same fragment.
        host.getSupportFragmentManager().beginTransaction().detach(board).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(board).commitNow();
        waitFor("the feed again", () -> requests(FEED).size() > asked && pagesShown(board) == 1);
        assertEquals("--1--3--2", copy().getString("SinChewEPaperLayouts", null));
    }

    /** A screen left while the network check runs fetches nothing more. */
    @Test
    public void leftWhileLoadingFetchesNothing() {
        FragmentActivity host = host();
        int asked = requests(FEED).size();
        FlipBoardFragment board = show(host);
        // The newest dialog right after showing the board is taken as the network-check wait
        // dialog, captured before the board is removed.
        final Dialog wait = ShadowDialog.getLatestDialog();
        host.getSupportFragmentManager().beginTransaction().remove(board).commitNow();
        waitFor("the network check", () -> !wait.isShowing());
        // All requests must end before counting, so a late feed fetch would show up in the count.
        waitForRequestsToEnd();
        assertEquals(asked, requests(FEED).size());
    }

    /** Offline, a copy shorter than its layout's blocks shows with blank blocks. */
    @Test
    public void shortCopyShowsOffline() {
        FragmentActivity host = host();
        NewsType item = new NewsType("2", "none", "Title", "Text", API + "news/article.php?id=1", "1", null, null);
        // The copy holds one item while the layout string names a different block count. commit
        // writes it synchronously before the board reads it.
        copy().edit().putString("SinChewEPaperData", new Gson().toJson(Collections.singletonList(item)))
                .putString("SinChewEPaperLayouts", "--2").commit();
        setNetwork(false);
        try {
            FlipBoardFragment board = show(host);
            idle();
            assertEquals(1, pagesShown(board));
        } finally {
            // The network is restored even on failure, so later tests run online.
            setNetwork(true);
        }
    }
}
