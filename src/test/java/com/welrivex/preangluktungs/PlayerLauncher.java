package com.welrivex.preangluktungs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a player screen under Robolectric, the app's host here (see the README):
 * {@code mvn -B test -Dtest=PlayerLauncher [-Dscreen=<id>]}. It prints the titles on screen and
 * writes a screenshot to target/screen-&lt;id&gt;.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PlayerLauncher {
    @Test
    public void start() throws Exception {
        final String id = System.getProperty("screen", "1577195973_1ac938fcbc");
        final Host host = new Host();
        final Activity screen = Robolectric.setupActivity(Class.forName("com.welrivex.preangluktungs.Audioplayer_" + id).asSubclass(Activity.class));
        host.run();
        System.out.println("Audioplayer_" + id + " shows: " + PlayerScreenTest.shownTitles((PlayerActivity) screen));

        final View view = screen.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen-" + id + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
