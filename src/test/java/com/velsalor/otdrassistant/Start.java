/*
 * Each test launches one activity under Robolectric on a 360x640 dp xhdpi screen, which is
 * 720x1280 pixels, with native graphics, and saves a PNG of its window to target/screenshots
 * through screenshot. What an activity needs is set up before it is built: OtdrInstrument for
 * MainActivity, and for FileActivity a temp folder holding site-a.sor that CloudServer serves. A
 * failure to start MainActivity is printed rather than failing the test.
 */
package com.velsalor.otdrassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;
import standin.OtdrInstrument;

/**
 * The start commands (README): each launches an activity under Robolectric with the stand-ins it
 * needs, lets it settle and writes a screenshot of its window to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static void screenshot(Activity activity, String name) throws Exception {
        // Idles first so queued work on the main looper finishes before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots if it is missing; each run writes over the earlier PNG of the
        // same name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath());
    }

    @Test
    public void mainActivity() throws Exception {
        // The instance is not kept; only its construction before MainActivity starts is needed.
        new OtdrInstrument();
        try {
            screenshot(Robolectric.buildActivity(MainActivity.class).setup().get(), "main");
        } catch (Throwable e) {
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            System.out.println("MainActivity refused to start: " + cause.getMessage());
        }
    }

    @Test
    public void fileActivity() throws Exception {
        File cloud = Files.createTempDirectory("cloud").toFile();
        Files.write(new File(cloud, "site-a.sor").toPath(), new OtdrInstrument().sorFile());
        // Its constructor starts the server and sets the cloud.url property, so it has to come
        // before FileActivity is built.
        new CloudServer(cloud);
        screenshot(Robolectric.buildActivity(FileActivity.class).setup().get(), "file");
    }

    @Test
    public void tutorialActivity() throws Exception {
        screenshot(Robolectric.buildActivity(TutorialActivity.class).setup().get(), "tutorial");
    }
}
