/*
 * Drives the app from its launcher entry through every activity it opens, to show where a start
 * leads; it makes no assertions. Each of 40 steps advances the main looper, gives worker threads a
 * short real pause and prints fragments not yet reported. If an activity was started in that step,
 * it is built and resumed and becomes the current one. After the last step the current activity's
 * window is drawn into a bitmap and written as a PNG.
 */
package obronix.me.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import obronix.me.beta.splash.SplashActivity;

/**
 * The app's start, not a test: launches SplashActivity as a launcher tap would, follows every activity
 * the app starts, prints each activity and fragment it reaches and saves the last screen as
 * target/start-screen.png. Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Only the providers are installed: unlike AppHost.reset(), this clears no singletons and
        // sets up no Play services and no ANDROID_ID.
        AppHost.installProviders();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("obronix.me.beta", SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        System.out.println("START activity " + activity.getClass().getName());
        // 40 steps of 500 ms of looper time give the app about 20 seconds of its clock to move
        // from screen to screen.
        for (int step = 0; step < 40; step++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            printFragments(activity);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // A step where nothing was started is skipped, and so is an implicit intent, which
            // names no class that could be built.
            if (next == null || next.getComponent() == null) continue;
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("START activity " + cls.getName());
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap rejects a zero width or height, so a root that was never measured
        // still yields a 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + " saved to " + png.getAbsolutePath());
    }

    /**
     * Keys join the activity's toString, which carries its identity hash, with the fragment class.
     * A fragment is therefore printed once per activity instance, and again if a new instance of
     * the same activity shows it.
     */
    private final java.util.Set<String> seen = new java.util.HashSet<>();

    private void printFragments(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return;
        // Only the top-level fragments of the support manager are listed, not fragments nested
        // inside them.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (seen.add(activity + "/" + f.getClass().getName())) System.out.println("  fragment " + f.getClass().getName());
        }
    }
}
