/*
 * launch walks the app screen by screen. Each pass builds the Activity named by the current
 * Intent, has shot render its decor view to a PNG, idles the main looper, and takes whatever
 * Intent was started as the next one. main runs the same test through JUnit from a plain main
 * method.
 */
package com.dravelor.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the host here, creates the Application named in the manifest, then this
 * starts the launcher Activity as Android would, runs the main looper on, and follows each Activity
 * that comes to the front, printing it and writing target/screen-N-Name.png.
 * Run with: mvn -q test-compile exec:java   (or mvn -q test -Dtest=LaunchApp)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Limited to the app's own package so that only its launcher entry resolves; the first
        // match is used.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, found.get(0).activityInfo.name);
        // The walk ends after five screens or when nothing more was started, so an app that keeps
        // opening Activities cannot loop forever.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A class missing from the classpath ends the run early with a note, and the test
                // still passes.
                System.out.println("not in the build yet: " + intent.getComponent().getClassName() + " (see README)");
                return;
            }
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            System.out.println("front: " + cls.getName());
            shot(activity, screen);
            // Advances the looper clock three seconds and runs posted and delayed tasks, such as a
            // timed jump to the next screen.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // An Activity started through the application context is recorded on the application,
            // not on the Activity, so both are checked.
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // An implicit Intent with no component names no class to build, so it also ends the
            // walk.
            intent = next != null && next.getComponent() != null ? next : null;
        }
    }

    private static void shot(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window that has not been laid
        // out still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream throws if the folder does not
        // exist.
        File png = new File("target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png);
    }

    /** mvn -q test-compile exec:java runs this. */
    public static void main(String[] args) {
        // Failures print their stack traces here because JUnitCore only collects them.
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // threads Robolectric leaves behind would keep exec:java waiting
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
