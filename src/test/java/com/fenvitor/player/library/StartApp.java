/*
 * Boots the app in Robolectric the way Android does. WithServer starts the player API server for
 * the whole class. The test builds the manifest's launcher activity, then builds the activity that
 * it started from the recorded intent. It then runs the main looper until the screen's texts stop
 * changing for SETTLE_MS and prints them, along with those of any showing dialog fragment. Finally
 * it saves a PNG of the window and checks the first station's name and two section titles.
 */
package com.fenvitor.player.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvitor.player.library.managers.application.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the app the way Android does, with Robolectric as the host: the stand-in player API, the
 * launcher activity of the manifest, then the activity it starts (the station screen). Prints the
 * texts the screen shows and writes target/start-screenshot.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends TestApp.WithServer {

    /** The screen counts as built once its texts stay the same this long. */
    private static final long SETTLE_MS = 1500;
    /**
     * This path is relative to the working directory, so it lands under target of wherever the
     * test runs.
     */
    private static final File SCREENSHOT = new File("target/start-screenshot.png");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launcher);
        // The launcher activity must run first, because the next step reads the activity it
        // starts.
        Activity splash = launch(launcher);

        // Runs the main looper until the app records a started activity, so async startup work can
        // finish first.
        Intent next = TestApp.startedActivity();
        // The splash has to hand off and finish rather than stay beneath the new screen.
        assertTrue(splash.isFinishing());
        Activity screen = launch(next);
        // Reads the texts only after they stop changing, so views that fill in late are included.
        List<String> texts = waitForSettledTexts(screen);

        System.out.println("launcher: " + splash.getClass().getName() + " -> " + screen.getClass().getName()
                + " " + next.getExtras());
        System.out.println("the screen shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The cast assumes the station screen is a FragmentActivity; any other activity fails here
        // with a ClassCastException.
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // The null check comes first, so isShowing is never called on a fragment without a
            // dialog.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                List<String> dialogTexts = TestApp.texts(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
                System.out.println("over it, the dialog " + fragment.getClass().getSimpleName() + " shows:");
                for (String text : dialogTexts) {
                    System.out.println("  " + text);
                }
            }
        }
        // The screenshot is taken after settling, so the image matches the printed texts.
        writeScreenshot(screen.getWindow().getDecorView());
        System.out.println("screenshot: " + SCREENSHOT.getAbsolutePath());

        // the application's first station, its name and the titles of its layout's components
        String firstStation = ApplicationManager.getInstance().getApplication().getStations().get(0).getName();
        // get(0) throws if the server returns no stations; otherwise the first one must be named
        // City FM.
        assertEquals("City FM", firstStation);
        assertTrue(texts.toString(), texts.contains(firstStation));
        assertTrue(texts.toString(), texts.contains("On air"));
        assertTrue(texts.toString(), texts.contains("Shows"));
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent needs an explicit component, which both the launcher intent and a recorded
        // startActivity intent carry. The cast is unchecked, and the annotation only silences the
        // warning.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and making it visible, so its
        // views are attached before any read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the screen's texts stay the same for a while. */
    private static List<String> waitForSettledTexts(Activity activity) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        // A one-element array, so the lambda can update the time while the variable stays
        // effectively final.
        long[] settledSince = {System.currentTimeMillis()};
        TestApp.waitUntil("the screen's texts settled", () -> {
            List<String> now = TestApp.texts(decor);
            // Any change restarts the settle timer. For example, if the texts last change 400 ms
            // in, the wait ends no earlier than 1900 ms.
            if (!now.equals(texts)) {
                texts.clear();
                texts.addAll(now);
                settledSince[0] = System.currentTimeMillis();
            }
            // An empty list never counts as settled, so a blank screen keeps waiting until
            // waitUntil times out.
            return !texts.isEmpty() && System.currentTimeMillis() - settledSince[0] >= SETTLE_MS;
        });
        return texts;
    }

    private static void writeScreenshot(View decor) throws Exception {
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target folder when it is missing; the result of mkdirs is not checked.
        SCREENSHOT.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(SCREENSHOT)) {
            // PNG is lossless, so the quality of 100 has no effect. try-with-resources closes the
            // file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
