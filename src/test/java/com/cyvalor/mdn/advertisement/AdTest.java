/*
 * Checks two ad views on the started app. The home pop-up, found as the showing dialog that holds
 * a countdown, shows its image, counts down from 3 to 1 once a second and ignores back, then shows
 * a close button. The banner on the screen of drawer row 3, found by walking the view tree, leaves
 * the tree when closed. Time moves only through second(), which advances the main looper's clock
 * instead of waiting.
 */
package com.cyvalor.mdn.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.ShellRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The ads: the home's pop-up with its countdown, and an inline banner. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Moves the main looper's clock forward one second and runs the tasks due by then.
     */
    private static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void homePopupShowsTheAdCountsDownAndCloses() {
        MainActivity main = ShellRun.startApp();
        // Exactly one showing dialog must hold the countdown view.
        List<Dialog> popups = ShellRun.showingDialogsWith(R.id.msg_ad_timeout);
        assertEquals(1, popups.size());
        Dialog popup = popups.get(0);
        View content = popup.getWindow().getDecorView();
        // The ad has loaded: the ad view is visible, the loading message is gone and the image is
        // set.
        assertEquals(View.VISIBLE, content.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.msg_ad_loading).getVisibility());
        assertNotNull(((ImageView) content.findViewById(R.id.ad_img)).getDrawable());
        TextView countdown = (TextView) content.findViewById(R.id.msg_ad_timeout);
        View close = content.findViewById(R.id.ad_close_btn);

        String format = main.getString(R.string.ad_countdown_text);
        // For left = 3, 2, 1 the text is the format filled with that number and close stays
        // hidden; after the third second the countdown is gone.
        for (long left = 3; left >= 1; left--) {
            assertEquals(String.format(format, left), countdown.getText().toString());
            assertFalse(close.isShown());
            // back does not close it before the countdown ends
            popup.onBackPressed();
            assertTrue(popup.isShowing());
            second();
        }
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(close.isShown());
        close.performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Depth-first search that returns the first AdBanner, or null when there is none; null is also
     * how the test sees that a closed banner is gone.
     */
    private static AdBanner findBanner(View view) {
        if (view instanceof AdBanner) {
            return (AdBanner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdBanner found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bannerShowsTheAdAndCloses() {
        MainActivity main = ShellRun.startApp();
        // the breaking-news screen carries a closeable banner
        ShellRun.openDrawerRow(main, 3);
        View screen = ShellRun.content(main).getView();
        AdBanner banner = findBanner(screen);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.msg_ad_loading).getVisibility());
        assertNotNull(((ImageView) banner.findViewById(R.id.ad_img)).getDrawable());
        View close = banner.findViewById(R.id.ad_close_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing removes the banner from the screen's view tree rather than only hiding it.
        assertNull(findBanner(screen));
    }
}
