/*
 * Drives the app the way a device would from launch. The launcher activity is built and the main
 * looper is idled in short real-time steps. Each activity the app then starts inside its own
 * package is built from its intent in turn. Every screen reached is logged with its visible texts
 * and, once laid out, rendered to a PNG. Other tests reuse idle to let stub-backend replies reach
 * the UI; the stub server and DirectionsStandIn are set up once for this class.
 */
package com.evmenix.cvm2app1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmenix.cvm2app1.view.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.DirectionsStandIn;
import stubserver.StubServer;

/**
 * Does the host's part of starting the app: starts the launcher activity in Robolectric, idles
 * through the splash, follows each activity started, prints each screen's activity and visible
 * texts and writes a PNG of it under target/screens. The backend replacement is started first.
 * Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @BeforeClass
    public static void backend() {
        StubServer.start();
        DirectionsStandIn.install();
    }

    @Test
    public void start() throws Exception {
        run(SplashActivity.class);
    }

    /** Runs from the given activity until no new activity starts for a few seconds. */
    public static List<Activity> run(Class<? extends Activity> first) throws Exception {
        List<Activity> screens = new ArrayList<>();
        Activity current = Robolectric.buildActivity(first).setup().get();
        screens.add(show(current));
        long quietSince = System.currentTimeMillis();
        // The loop ends only after five seconds of wall time pass with no new activity, and each
        // screen found restarts that window. Intents for other packages, or without a component,
        // are taken from the queue and ignored.
        while (System.currentTimeMillis() - quietSince < 5000) {
            idle(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // The intent's class name is loaded and checked to be an Activity, then the
                // activity is built with that intent so its extras reach the new screen.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                idle(500);
                screens.add(show(current));
                quietSince = System.currentTimeMillis();
            }
        }
        return screens;
    }

    /** Lets background work finish and runs what it posted to the main thread. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least one pass, even for 0 ms. Each pass sleeps 20 ms for
        // background threads and advances the main looper's clock 100 ms. So idle(300) gives up to
        // about fifteen passes and moves the looper clock further than the real time spent.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (System.currentTimeMillis() < end);
    }

    static Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + " " + texts);
        // A view not yet laid out has zero size, and a bitmap cannot be created with zero width or
        // height, so such screens are only logged.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // The file is named after the activity class, so a later visit to the same activity
            // overwrites its image.
            try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return activity;
    }

    static void collectTexts(View view, List<String> texts) {
        // A hidden view's children are hidden too, so the whole subtree is skipped. Buttons and
        // edit fields are TextViews, so their texts are collected as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
