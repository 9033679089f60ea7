/*
 * Opens search from the store menu, picks the "Main" section and a date range, and submits a
 * keyword. It checks the request sent, the first page of ten results and the red bold highlight of
 * the keyword. A pull-up at the list's end loads a second page of ten, and a tap on a result opens
 * SettingWebViewActivity on that edition's first large page image. The pick helper drives the date
 * picker, and drag feeds the refresh layout a finger swipe, then plays the end of its spinner
 * animation, which Robolectric does not draw.
 */
package com.cyvalor.mdn.store;

import static com.cyvalor.mdn.ShellRun.*;
import static com.cyvalor.mdn.store.StoreRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.mdn.setting.SettingWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Search from the store menu: sections, keyword and dates, highlighted results, the next page on pull-up, a result page. */
    @Test
    public void searchEditions() throws Exception {
        MainActivity main = openStore();
        menu(main, app().getString(R.string.store_store_main_search));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        // The search screen is started for a result with the container's search request code.
        assertEquals(StoreMainFragmentContainer.STORE_SPINNER_ACTION_SEARCH_CODE, started.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();

        Spinner sections = (Spinner) search.findViewById(R.id.search_section);
        // The section list fills only after its answer arrives; it then holds four entries, with
        // "Main" at index 1.
        waitFor("the section list", () -> sections.getVisibility() == View.VISIBLE && sections.getAdapter().getCount() == 4);
        assertEquals("Main", ((TextView) sections.getAdapter().getView(1, null, sections).findViewById(R.id.spinnerTextView)).getText().toString());
        sections.setSelection(1);
        idle();

        // Months are given 1-based here; pick turns them into the picker's 0-based months.
        pick(search, R.id.search_from_date, 2016, 7, 1);
        pick(search, R.id.search_to_date, 2016, 7, 31);
        // The field shows the date as dd-MM-yyyy, unlike the yyyy-MM-dd sent in the request.
        assertEquals("01-07-2016", ((TextView) search.findViewById(R.id.search_from_date)).getText().toString());

        GridView results = (GridView) search.findViewById(R.id.listView);
        ((SearchView) search.findViewById(R.id.search_newspaper)).setQuery("budget", true);
        waitFor("the first page", () -> results.getAdapter() != null && results.getAdapter().getCount() == 10);
        // The query carries the keyword, both dates as yyyy-MM-dd and the first page's window,
        // start=1 to end=10.
        assertTrue(requests("search.php?keyword=budget&from=2016-07-01&to=2016-07-31&userid=&start=1&end=10&section=100").size() > 0);
        SearchResultObject first = (SearchResultObject) results.getAdapter().getItem(0);
        assertEquals("Front Page", first.getMag_name());
        // Results come newest first, so the first is the range's last day.
        assertEquals("2016-07-31", first.getMag_date());
        idle();
        Spanned content = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.search_content)).getText();
        int at = content.toString().indexOf("budget");
        // The six characters of "budget" carry both a red foreground span and a bold style span.
        assertEquals(Color.RED, content.getSpans(at, at + 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Typeface.BOLD, content.getSpans(at, at + 6, StyleSpan.class)[0].getStyle());
        // Text before the keyword has no colour span, so only the match is highlighted.
        assertEquals(0, content.getSpans(0, at, ForegroundColorSpan.class).length);

        // at the end of the list the user pulls up
        results.setSelection(9);
        idle();
        View pull = search.findViewById(R.id.SwipeRefreshLayout);
        // Drags from 10 px above the view's bottom to y = -150, which is above its top, and so
        // reads as a pull-up.
        drag(pull, pull.getHeight() - 10, -150);
        waitFor("the next page", () -> results.getAdapter().getCount() == 20);
        // The second request's window starts at 10 and ends at 20.
        assertTrue(requests("&start=10&end=20&section=100").size() > 0);
        java.util.Set<String> days = new java.util.HashSet<>();
        for (int i = 0; i < 20; i++) {
            days.add(((SearchResultObject) results.getAdapter().getItem(i)).getMag_date());
        }
        assertEquals(20, days.size()); // the second page goes on from the first: 2016-07-31 back to 07-12
        assertTrue(days.contains("2016-07-12"));

        results.performItemClick(results.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult page = shadowOf(search).getNextStartedActivityForResult();
        Intent intent = page.intent;
        assertEquals(SettingWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The page URL is DL + "draft/" + the result's id + "/pages/large/1.JPG".
        assertEquals(DL + "draft/" + first.getMag_id() + "/pages/large/1.JPG", intent.getStringExtra("webview"));
        // The title joins the edition's name, its date and the page number.
        assertEquals("Front Page, 2016-07-31, page 1", intent.getStringExtra("title"));
        assertEquals(first.getMag_id(), intent.getStringExtra("mag_id"));
        // Checks that the page screen can be built and set up from this intent without failing.
        Robolectric.buildActivity(SettingWebViewActivity.class, intent).setup();
    }

    private static void pick(SearchActivity search, int field, int year, int month, int day) {
        search.findViewById(field).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so July is passed as 6.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A finger drag from y0 to y1 on the view, then lifted, with the time it takes. */
    private static void drag(View view, float y0, float y1) {
        // Every event shares one down time t, so the layout treats them as a single gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten moves, 20 ms apart, each a tenth of the way; with y0 = 990 and y1 = -150 the fifth
        // move is at 420.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y1, 0));
        // One second of main-looper time lets the work the layout posted after the release run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The layout calls its listener when its spinner's animation ends, which happens while the
        // screen is drawn; Robolectric does not draw, so the end of that animation is played here.
        try {
            Field refreshing = view.getClass().getDeclaredField("mRefreshing");
            refreshing.setAccessible(true);
            // Fails early if the layout did not take the swipe as a refresh, since ending the
            // animation would then prove nothing.
            assertTrue("the pull was taken as a refresh", (Boolean) refreshing.get(view));
            Field end = view.getClass().getDeclaredField("mRefreshListener");
            end.setAccessible(true);
            ((Animation.AnimationListener) end.get(view)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field turns into a test failure that carries the cause.
            throw new AssertionError(e);
        }
    }
}
