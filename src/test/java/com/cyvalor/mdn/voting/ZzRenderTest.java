package com.cyvalor.mdn.voting;

import static com.cyvalor.mdn.flipboard.AppRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.cyvalor.mdn.MainActivity;
import com.cyvalor.mdn.R;
import com.cyvalor.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzRenderTest {
    static void save(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream out = new FileOutputStream("/work/build/f-tools/png/" + name + ".png");
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
    @Test
    public void render() throws Exception {
        ReplacementServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "render" + System.nanoTime());
        final VotingListActivity l = Robolectric.buildActivity(VotingListActivity.class, VotingListActivity.newIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        waitFor(new Callable<Boolean>() { public Boolean call() { return l.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE; }});
        for (int i = 0; i < 20; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); Thread.sleep(50); }
        save(l, "votinglist");
        MainActivity main = startApp();
        openDrawerRow(main, 5);
        save(main, "deck");
        final VotingMainActivity m = Robolectric.buildActivity(VotingMainActivity.class, VotingMainActivity.newIntent(main)).setup().get();
        save(m, "votingmain");
    }
}
