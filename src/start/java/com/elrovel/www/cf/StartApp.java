/*
 * Starts the app's launcher activity under Robolectric with the local API server running, then
 * follows the chain of screens. Each started activity is built and set up, its visible texts are
 * printed and its decor view is drawn to a PNG. The next activity it starts, if any, becomes the
 * next screen. At the end the config preferences are printed, and the server is stopped whether or
 * not a step fails.
 */
package com.elrovel.www.cf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.ApiServer;

/**
 * Starts the app as Android does, from the manifest's launcher activity, under Robolectric, with
 * the stand-in server running; follows each screen the app opens, prints its visible texts and
 * writes a PNG of it under target/screens. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(ApiServer.DEFAULT_PORT);
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The loop ends when a screen starts no activity within the wait below.
            for (int screen = 1; intent != null; screen++) {
                String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                        : context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                        .setup().get();
                show(screen, activity);
                intent = null;
                // Up to 50 rounds, each advancing the main looper 100 ms and sleeping 60 ms of
                // real time for worker threads. That allows 5 s of looper time and 3 s of real
                // time before the chain ends.
                for (int i = 0; i < 50 && intent == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(60);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
            SharedPreferences config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            System.out.println("== prefs config");
            for (Map.Entry<String, ?> e : config.getAll().entrySet()) {
                System.out.println(e.getKey() + " = " + e.getValue());
            }
        } finally {
            server.stop();
        }
    }

    static void show(int screen, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name);
        printTexts(decor);
        // createBitmap rejects a zero size, so each side is at least 1 px even for a view that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names like 2-MainActivity.png; a later run overwrites the file of the same name.
        File png = new File(dir, screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png + ")");
    }

    static void printTexts(View view) {
        // Returning here skips the view together with its whole subtree, so texts inside hidden or
        // collapsed containers are not printed.
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
