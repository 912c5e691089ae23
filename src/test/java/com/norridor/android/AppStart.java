/*
 * One Robolectric test on a 360x640 dp mdpi screen, which is 360x640 px. For each tab it clicks
 * the tab, runs the looper, then draws the topmost child of baseContent into a bitmap and saves it
 * as a PNG.
 */
package com.norridor.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * The README's start command: this host's part of a launch. Starts the stand-in server with the
 * sample data, launches MainActivity from its launcher intent, lets the splash pass and writes
 * what the Home, Discover and Me tabs show to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = AppRun.startServer();
        MainActivity activity = AppRun.launch().get();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rg_tabs);
        String[] names = {"home", "discover", "me"};
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            // Child i of rg_tabs is clicked and saved under names[i].
            tabs.getChildAt(i).performClick();
            // 40 rounds of 100 ms looper time plus a 25 ms sleep give the tab 4 s of looper time
            // and at least 1 s of wall time to load.
            for (int wait = 0; wait < 40; wait++) {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
                Thread.sleep(25);
            }
            File file = new File(dir, names[i] + ".png");
            // The screen on top of the host's container (drawn by itself: drawn through the
            // container, Robolectric's native canvas gives only one colour).
            ViewGroup base = (ViewGroup) activity.findViewById(R.id.baseContent);
            write(base.getChildAt(base.getChildCount() - 1), file);
            System.out.println("screen: " + file.getAbsolutePath());
        }
        server.stop();
    }

    private static void write(View root, File file) throws Exception {
        int width = root.getWidth();
        int height = root.getHeight();
        // The bitmap takes the view's laid-out size, and draw renders the view with its children
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
