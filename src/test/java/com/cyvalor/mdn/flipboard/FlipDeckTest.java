/*
 * Opens the web card deck and the ads deck from drawer rows and checks the page each WebView card
 * loads. Each page is the base URL, a string resource and "?orientation=portrait". Synthetic touch
 * events then flip between cards, and exactly one card must be visible at a time. On the phone
 * layout the web deck has seven cards and the ads deck three; with the w820dp tablet qualifiers
 * they have five and two, and swipes stop at both ends. The decks keep their card index in a
 * static field, which is reset by reflection before each test.
 */
package com.cyvalor.mdn.flipboard;

import static com.cyvalor.mdn.ShellRun.content;
import static com.cyvalor.mdn.ShellRun.openDrawerRow;
import static com.cyvalor.mdn.ShellRun.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cyvalor.mdn.DrawerFragmentAdapter;
import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.URLHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** Drawer rows 5 and 6: the web card deck and the ads deck. */
@RunWith(RobolectricTestRunner.class)
public class FlipDeckTest {

    /**
     * Card ids in deck order; an index into this array is the card number the helpers take.
     */
    private static final int[] CARDS = {R.id.wv_1, R.id.wv_2, R.id.wv_3, R.id.wv_4, R.id.wv_5, R.id.wv_6, R.id.wv_7};

    @Before
    public void firstCard() throws Exception {
        // the decks keep their card index in a static field, which outlives a test
        for (Class<?> deck : new Class<?>[]{FlipCustomFragment.class, FlipAdsFragment.class}) {
            // The field is a static int, so it is set with a null target.
            Field position = deck.getDeclaredField("position");
            position.setAccessible(true);
            position.setInt(null, 0);
        }
    }

    /** Opens a deck from the drawer and checks the page each card loads, in order. */
    private static View openDeck(MainActivity main, int row, int... pages) {
        openDrawerRow(main, row);
        View deck = content(main).getView();
        String base = new URLHelp(main).getBaseURL();
        for (int i = 0; i < pages.length; i++) {
            assertEquals(base + main.getString(pages[i]) + "?orientation=portrait", loaded(deck, i));
        }
        return deck;
    }

    @Test
    public void webDeckOnPhone() {
        MainActivity main = startApp();
        View deck = openDeck(main, DrawerFragmentAdapter.FLIPBOARD_TAB, R.string.flipboard_m_eatdrink_1, R.string.flipboard_m_eatdrink_2,
                R.string.flipboard_m_eatdrink_3, R.string.flipboard_m_home, R.string.flipboard_m_visit_1, R.string.flipboard_m_visit_2,
                R.string.flipboard_m_visit_3);
        assertTrue(content(main) instanceof FlipCustomFragment);
        String base = new URLHelp(main).getBaseURL();
        assertTrue(base.startsWith("http://"));
        // A freshly opened deck shows card 0, which holds after the static reset.
        assertEquals(0, shownCard(deck));

        // A leftward swipe of -400 shows the next card and +400 shows the previous one, so this
        // goes 0 to 1 to 2 and back to 1.
        swipe(deck, 0, -400, 0);
        assertEquals(1, shownCard(deck));
        swipe(deck, 1, -400, 0);
        assertEquals(2, shownCard(deck));
        swipe(deck, 2, 400, 0);
        assertEquals(1, shownCard(deck));
        // a tap and a page scroll are no swipes
        swipe(deck, 1, 5, 0);
        // With dx -150 and dy 400 the motion is vertical, so it counts as a page scroll; the
        // earlier dx 5 is too small to count.
        swipe(deck, 1, -150, 400);
        assertEquals(1, shownCard(deck));

        // Card 3 is blanked first, so only the refresh button can bring its home page back.
        web(deck, 3).loadUrl("about:blank");
        deck.findViewById(R.id.flipboard_refresh_button).performClick();
        assertEquals(base + main.getString(R.string.flipboard_m_home) + "?orientation=portrait", loaded(deck, 3));

        String link = base + "flip_news.php?id=7";
        // Returning true means the link is handled in the app, by starting WebViewActivity with
        // sharing turned on.
        assertTrue(shadowOf(web(deck, 1)).getWebViewClient().shouldOverrideUrlLoading(web(deck, 1), link));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra(WebViewActivity.URL_KEY_TO_OPEN));
        assertTrue(opened.getBooleanExtra(WebViewActivity.ENABLE_SHARE_FEATURE, false));
    }

    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void webDeckOnTabletStopsAtItsEnds() {
        View deck = openDeck(startApp(), DrawerFragmentAdapter.FLIPBOARD_TAB, R.string.flipboard_t_eatdrink_1,
                R.string.flipboard_t_eatdrink_2, R.string.flipboard_t_home, R.string.flipboard_t_visit_1, R.string.flipboard_t_visit_2);
        // The tablet deck has five cards, so card 5 never loads, and getLastLoadedUrl stays null.
        assertEquals(null, loaded(deck, 5));

        // A rightward swipe on the first card stays at card 0.
        swipe(deck, 0, 400, 0);
        assertEquals(0, shownCard(deck));
        for (int i = 0; i < 4; i++) {
            swipe(deck, i, -400, 0);
        }
        assertEquals(4, shownCard(deck));
        swipe(deck, 4, -400, 0);
        // A swipe past the last card, card 4, leaves it shown.
        assertEquals(4, shownCard(deck));
    }

    @Test
    public void adsDeckOnPhone() {
        MainActivity main = startApp();
        View deck = openDeck(main, DrawerFragmentAdapter.FLIPBOARD_ADS_TAB,
                R.string.flipboard_ads_m_ads1, R.string.flipboard_ads_m_ads2, R.string.flipboard_ads_m_ads3);
        assertTrue(content(main) instanceof FlipAdsFragment);
        swipe(deck, 0, -400, 0);
        swipe(deck, 1, -400, 0);
        assertEquals(2, shownCard(deck));
        swipe(deck, 2, -400, 0);
        assertEquals(2, shownCard(deck));
        swipe(deck, 2, 400, 0);
        assertEquals(1, shownCard(deck));

        String link = "http://news.example/epaper/ads/offer.php";
        // The return value and the share flag are not checked for the ads deck, only the URL that
        // is opened.
        shadowOf(web(deck, 1)).getWebViewClient().shouldOverrideUrlLoading(web(deck, 1), link);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra(WebViewActivity.URL_KEY_TO_OPEN));
    }

    @Test
    @Config(qualifiers = "w820dp-h1180dp")
    public void adsDeckOnTablet() {
        View deck = openDeck(startApp(), DrawerFragmentAdapter.FLIPBOARD_ADS_TAB,
                R.string.flipboard_ads_t_ads1, R.string.flipboard_ads_t_ads2);
        // The tablet ads deck has two cards, so card 2 loads nothing.
        assertEquals(null, loaded(deck, 2));
        swipe(deck, 0, -400, 0);
        assertEquals(1, shownCard(deck));
        swipe(deck, 1, -400, 0);
        assertEquals(1, shownCard(deck));
    }

    @Test
    public void deckReopensAtTheCardLeft() {
        MainActivity main = startApp();
        openDrawerRow(main, DrawerFragmentAdapter.FLIPBOARD_TAB);
        View deck = content(main).getView();
        swipe(deck, 0, -400, 0);
        swipe(deck, 1, -400, 0);

        // Switching to another row and back remakes the deck view, so it is looked up again below.
        // It opens at card 2 because the static index is kept.
        openDrawerRow(main, DrawerFragmentAdapter.FLIPBOARD_ADS_TAB);
        openDrawerRow(main, DrawerFragmentAdapter.FLIPBOARD_TAB);
        deck = content(main).getView();
        assertEquals(2, shownCard(deck));
        swipe(deck, 2, -400, 0);
        assertEquals(3, shownCard(deck));
        swipe(deck, 3, 400, 0);
        assertEquals(2, shownCard(deck));
    }

    private static WebView web(View deck, int card) {
        return (WebView) deck.findViewById(CARDS[card]);
    }

    /**
     * Returns null when the card has not loaded any URL.
     */
    private static String loaded(View deck, int card) {
        return shadowOf(web(deck, card)).getLastLoadedUrl();
    }

    /**
     * Returns the index of the visible card, or -1 if none is visible, and fails if a second
     * visible card is found.
     */
    private static int shownCard(View deck) {
        int shown = -1;
        for (int i = 0; i < CARDS.length; i++) {
            if (web(deck, i).getVisibility() == View.VISIBLE) {
                assertEquals("one card at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    /** A finger moving (dx, dy) pixels over the shown card, then any flip animation played out. */
    private static void swipe(View deck, int card, float dx, float dy) {
        // Touches go to the card's WebView in three steps: down at (500, 400), halfway at 50 ms,
        // and the full offset at 100 ms. For dx -400 the x values are 500, 300 and 100.
        WebView view = web(deck, card);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 400, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500 + dx / 2, 400 + dy / 2, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500 + dx, 400 + dy, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(move);
        view.dispatchTouchEvent(up);
        // Advancing the main looper by one second of clock lets any flip animation finish before
        // the visible card is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
