/*
 * The app's start, done the way Android's launcher does it (README: mvn -B -q test -Dtest=Start).
 * It runs the server stand-in from stubs/, launches SplashScreenActivity, follows the activity it
 * starts to MainActivity, prints what the main screen shows and saves a screenshot of it in
 * target/start.png. The app's own classes do all the rest.
 */
package gartanor.com.noteolvides;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import gartanor.com.noteolvides.util.Util;
import stubserver.ServicesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes draw render real pixels. The fixed 360x640 dp qualifiers give the
 * decor view a definite size, which createBitmap needs because a zero width or height throws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // The stub listens on the port of Util.SERVICES_PATH so that the app's own request URLs
        // reach it; its join records go to target/stub-joins.txt.
        ServicesServer server = ServicesServer.start(new URL(Util.SERVICES_PATH).getPort(), new File("target/stub-joins.txt"));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
            Intent next = null;
            // Polls at most 600 times 50 ms, about 30 s. Each pass runs the tasks posted to the
            // main looper, so the splash's background work can deliver its result and start the
            // next activity.
            for (int i = 0; i < 600 && next == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A further 40 times 50 ms, about 2 s, of looper time lets MainActivity's own loading
            // finish before the screen is read.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            View screen = main.getWindow().getDecorView();
            System.out.println("Main screen (" + main.getClass().getSimpleName() + "):");
            print(screen);
            // Sized from the laid-out decor view so the image holds the whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Stopped even when a step fails, so the port is freed for later runs.
            server.stop();
        }
    }

    private static void print(View view) {
        // An invisible or off-screen view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof GridView) {
            GridView grid = (GridView) view;
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView day = (TextView) grid.getChildAt(i).findViewById(R.id.txtDay);
                row.append(String.format("%4s", day.getText()));
                // Seven cells go on each printed line, so cells 0 to 6 make the first week and 7
                // to 13 the second.
                if (i % 7 == 6) {
                    System.out.println(row);
                    row.setLength(0);
                }
            }
        } else if (view instanceof ViewGroup) {
            // Depth-first in child order, so text prints in the order the views sit in the tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
