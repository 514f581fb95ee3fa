/*
 * Drives the burst camera from start to finish under Robolectric. From the gallery tab, the
 * take-picture button, once permissions are allowed, starts CameraBurstActivity for a result. The
 * test launches that activity itself from the captured intent, fires three captures, saves, and
 * then hands the burst result back to MainActivity. The checks follow the data along that path:
 * the quality modality, the preview strip's item count, three entries under the project's gallery
 * node, and three rows listed in the gallery once the result arrives.
 */
package obronix.me.beta.cameraBurst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import obronix.me.beta.camera.CameraFeed;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.Ui;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.gallery.GalleryView;
import obronix.me.beta.mainActivity.MainActivity;

/** The burst camera from the Gallery tab: several shots, the preview strip, save; the photos reach the project gallery. */
@RunWith(RobolectricTestRunner.class)
public class CameraBurstTest {

    @Before
    public void setUp() throws Exception {
        // Resets the shared AppHost state so that the sign-up below starts from nothing.
        AppHost.reset();
    }

    @Test
    public void burstShotsSavedToProjectGallery() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Runs the queued main-looper work from the tab switch so the gallery fragment is attached
        // before it is looked up.
        ShadowLooper.idleMainLooper();
        GalleryView gallery = Ui.waitFragment(main, GalleryView.class);
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.empty_state_gallery).getVisibility());

        // the user chose full quality ("HD") in an earlier session
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pic_hd_checked", true).commit();
        // The preference is committed before this click, so the burst activity started next reads
        // full quality at launch; the "no_opt" check right after launch rests on it.
        gallery.getView().findViewById(R.id.take_picture).performClick();
        Steps.allowPermissions();
        // A one-slot array, because the lambda can only capture effectively final locals. Once an
        // intent is caught it is kept, since later calls to getNextStartedActivityForResult return
        // null after the queue has been drained.
        Intent[] started = new Intent[1];
        AppHost.waitFor("the burst camera", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(main).getNextStartedActivityForResult();
            if (r != null) started[0] = r.intent;
            return started[0] != null;
        });
        assertEquals(CameraBurstActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(started[0].getBooleanExtra("isFromGalleryTab", false));
        CameraBurstActivity burst = AppHost.launch(CameraBurstActivity.class, started[0]).get();
        assertEquals("no_opt", burst.getModality());
        // the user switches to optimized and back to full quality
        View quality = burst.findViewById(R.id.zires_switch);
        // Each click flips the modality, so two clicks must land back on the launch value.
        quality.performClick();
        assertEquals("opt", burst.getModality());
        quality.performClick();
        assertEquals("no_opt", burst.getModality());
        View save = burst.findViewById(R.id.save_photo_button);
        RecyclerView strip = burst.findViewById(R.id.rvAnimals);

        // Each shot needs the capture click before a frame is fed to the camera view; three
        // different colours give three separate frames and three previews.
        CameraView camera = burst.findViewById(R.id.camera);
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            burst.findViewById(R.id.capture).performClick();
            CameraFeed.shoot(camera, color);
        }
        AppHost.waitFor("three previews", () -> strip.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        AppHost.waitFor("uploaded and closed", burst::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(burst).getResultCode());
        String base = "gallery/" + Ui.dynamicUserId() + "/" + Ui.projectId();
        AppHost.waitFor("three photos in the project gallery", () -> AppHost.read(base) != null && ((Map<?, ?>) AppHost.read(base)).size() == 3);

        // The burst activity was launched by the test and not by main, so its result intent is
        // passed to main by hand, paired with the original request intent.
        Shadows.shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, Shadows.shadowOf(burst).getResultIntent());
        AppHost.waitFor("listed", () -> {
            // Lays out main on every check so that newly bound gallery rows exist as views the row
            // count can find.
            Ui.layout(main);
            return Ui.all(gallery.getView(), R.id.relativeParent).size() == 3;
        });
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.empty_state_gallery).getVisibility());
    }
}
