/*
 * Runs the real home activity under Robolectric with native graphics, prints what it lists and
 * saves a picture of it, without asserting anything. Four apps are registered first. The activity
 * is then built and given time to fill its list. Last, its row labels are printed and its window
 * is drawn into a bitmap that is written out as a PNG.
 */
package com.galverel.kidlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galverel.kidlauncher.view.activity.MainActivityView;
import com.galverel.klauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the app in its host, Robolectric, as a device would. It installs a few
 * apps, opens the home screen, prints the listed apps and writes target/home-screen.png. Not part
 * of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenStart {

    @Test
    public void run() throws Exception {
        TestApps.install("com.example.paint", "Paint");
        TestApps.install("com.example.music", "Music");
        TestApps.install("com.example.alphabet", "Alphabet");
        TestApps.install("com.example.camera", "Camera");

        MainActivityView home = Robolectric.buildActivity(MainActivityView.class).setup().get();
        // Each of the twenty rounds advances the main looper by 50 ms and then sleeps 20 ms of
        // real time, so work that other threads post back to the main thread gets run before the
        // list is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }

        RecyclerView list = home.appRecyclerView;
        // getChildCount counts only the rows the RecyclerView has laid out, not every item its
        // adapter holds.
        System.out.println("Home screen lists " + list.getChildCount() + " apps:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.item_activity_main_recyclerview_app_name_textview)).getText());
        }

        View screen = home.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // measured and laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/home-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
