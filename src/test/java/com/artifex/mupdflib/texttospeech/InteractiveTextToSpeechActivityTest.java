/*
 * Drives the article reader through Robolectric. The test starts the reader with three articles,
 * pages through them and changes the text size. It then reopens the reader and checks that the
 * page view option returns a page number and finishes. hostIntent builds the start intent, while
 * page, title and tap read the visible article and click controls. tap idles the main looper so
 * posted work runs before each check.
 */
package com.artifex.mupdflib.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The article reader its host starts with a list of articles and the one to show first. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveTextToSpeechActivityTest {

    private Intent hostIntent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A real 40 by 20 PNG is written to the cache directory, so each article's image path
        // points at a decodable file and the image check can find a bitmap.
        File image = new File(app.getCacheDir(), "article.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<TextSpeechObject> articles = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // The second article has an empty caption, which the test expects to hide the caption
            // view. The last value is 10 plus the loop index, giving 11, 12 and 13.
            articles.add(new TextSpeechObject("Title " + i, image.getPath(), i == 2 ? "" : "Caption " + i,
                    "<p>Story " + i + "</p>", "http://news.example/a" + i, "2016-07-2" + i, 10 + i));
        }
        // Index 1 makes the reader open on the second article, Title 2.
        return new Intent(app, InteractiveTextToSpeechActivity.class)
                .putParcelableArrayListExtra("textspeechobject_lst", articles)
                .putExtra("textspeechobject_idx", 1);
    }

    /** The article page the pager shows now. */
    private static View page(InteractiveTextToSpeechActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPager);
        // Reads the view of the fragment the adapter returns for the pager's current position.
        return ((TsoFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static String title(InteractiveTextToSpeechActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.tso_title)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheArticlesMovesBetweenThemKeepsTheFontSizeAndReturnsThePage() throws Exception {
        ActivityController<InteractiveTextToSpeechActivity> controller =
                Robolectric.buildActivity(InteractiveTextToSpeechActivity.class, hostIntent()).setup();
        InteractiveTextToSpeechActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title 2", title(activity));
        assertEquals(View.GONE, page(activity).findViewById(R.id.tso_image_caption).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) page(activity).findViewById(R.id.tso_image)).getDrawable()).getBitmap());

        tap(activity, R.id.next_article);
        assertEquals("Title 3", title(activity));
        assertEquals("2016-07-23", ((TextView) page(activity).findViewById(R.id.tso_datetime)).getText().toString());
        assertEquals("Caption 3", ((TextView) page(activity).findViewById(R.id.tso_image_caption)).getText().toString());
        // A second next on the last article leaves it shown, and two prev taps from the third
        // article reach the first.
        tap(activity, R.id.next_article);
        assertEquals("Title 3", title(activity));
        tap(activity, R.id.prev_article);
        tap(activity, R.id.prev_article);
        assertEquals("Title 1", title(activity));

        // Two steps up and one down leave a net one step up, which the test expects as a text zoom
        // of 110.
        tap(activity, R.id.btn_font_inc);
        tap(activity, R.id.btn_font_inc);
        tap(activity, R.id.btn_font_dec);
        assertEquals(110, ((WebView) page(activity).findViewById(R.id.tso_text)).getSettings().getTextZoom());
        controller.pause().stop().destroy();

        // Opened again, the reader keeps the size; "page view" hands the article's page back.
        controller = Robolectric.buildActivity(InteractiveTextToSpeechActivity.class, hostIntent()).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(110, ((WebView) page(activity).findViewById(R.id.tso_text)).getSettings().getTextZoom());
        tap(activity, R.id.btn_more_options);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof MoreOptionsTTS);
        options.findViewById(R.id.pageview_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The reader opened on the second article, whose last value is 12, so page view returns 12
        // as switchToPage.
        assertEquals(12, shadowOf(activity).getResultIntent().getIntExtra("switchToPage", 0));
        assertTrue(activity.isFinishing());
    }
}
