/*
 * Starts the launcher and waits for the activity it opens by pumping the main looper and sleeping,
 * so answers from background threads can arrive. It then builds MainActivity from that intent,
 * pumps the looper for a fixed five seconds and reports what is on screen. If the launcher never
 * opens anything, it prints the showing dialogs and returns without failing.
 */
package com.cyvalor.mdn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric) against the replacement server, as a device would:
 * the launcher downloads the configuration and opens the main screen. Prints the texts on the
 * screen and writes a picture of it to target/start-screen.png. An example, not a test:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer.start();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Each pass runs posted main-thread work, then looks for a started activity; the sleep in
        // the update clause gives network threads time, and the loop gives up after 30000 ms.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Showing dialogs, such as a retry dialog, explain why the launcher stopped; the method
        // returns, so the run still passes.
        if (next == null) {
            System.out.println("The launcher did not open the main screen.");
            printDialogs();
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // let the home load its feeds
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        printTexts(screen);
        printDialogs();

        // A decor view that was never laid out has width 0, and createBitmap rejects a zero size,
        // so it is measured and laid out at the display's size first.
        if (screen.getWidth() == 0) {
            int width = main.getResources().getDisplayMetrics().widthPixels;
            int height = main.getResources().getDisplayMetrics().heightPixels;
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // With native graphics mode, drawing produces real pixels for the picture.
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png");
        // Creates the target folder if it does not exist yet.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its
     * children, and a TextView is printed only if part of it is on screen and its trimmed text is
     * not empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Prints each dialog that is still showing, using the same walk over its window.
     */
    private static void printDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog ==");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }
}
