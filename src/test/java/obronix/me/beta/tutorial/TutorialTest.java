/*
 * Robolectric tests that drive the tutorial from the splash screen through its guided steps to
 * signup, and its camera screen through capture or gallery pick and the photo editor. Each flow
 * starts from activities obtained through AppHost and advances by tapping views only once a step
 * has given them a click listener, so taps follow the order in which the tutorial arms its
 * targets. The camera tests get the editor's request from the camera, run the editor themselves,
 * then hand the editor's result back to the camera. setUp resets AppHost before every test.
 */
package obronix.me.beta.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.camera.CameraFeed;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.signup.SignupActivity;
import obronix.me.beta.tutorial.splash.NewSplashScreenActivity;

/**
 * The "it" qualifier makes every resource, including the expected note text, resolve from that
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class TutorialTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Waits until the view has a tap listener (the step armed it), then taps it. */
    private static void tap(Activity activity, int id) {
        // The view's resource entry name serves as the wait's label. A view with no listener yet
        // counts as unarmed, so tapping early is never attempted.
        AppHost.waitFor(activity.getResources().getResourceEntryName(id), () -> {
            View v = activity.findViewById(id);
            return v != null && v.hasOnClickListeners();
        });
        // The view is looked up again because the wait only proves it existed inside the
        // condition.
        activity.findViewById(id).performClick();
    }

    @Test
    public void tutorialStepsShowTheSamplePdfAndEndAtSignup() {
        NewSplashScreenActivity intro = AppHost.follow(AppHost.launchSplash().get(), NewSplashScreenActivity.class).get();
        tap(intro, R.id.generate_relative);
        TutorialMainActivity tutorial = AppHost.follow(intro, TutorialMainActivity.class).get();

        tap(tutorial, R.id.relativeInspectionTutorial);           // step 1: the report card
        tap(tutorial, R.id.relative_target_1);                    // step 2: add a finding
        tap(tutorial, R.id.relative_target_add_image);            // step 3: the sample photo
        // The test never types into this field; it only checks that the field's text ends up equal
        // to the step-3 string.
        EditText note = tutorial.findViewById(R.id.feedbackNoteEditTextAddText);
        String text = tutorial.getString(R.string.guide_step_3_edittext);
        AppHost.waitFor("the typed note", () -> note.getText().toString().equals(text));
        tap(tutorial, R.id.relative_target_button_final);         // step 4: save
        tap(tutorial, R.id.generate_relative_pdf);                // step 5: generate the PDF
        // Visibility of the end message marks step 6; the PDF layout is checked only after it, so
        // its visibility is not read too soon.
        AppHost.waitFor("the sample PDF shown (step 6)", () -> tutorial.findViewById(R.id.relative_end_message).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.pdfViewLayout).getVisibility());

        // After this tap the tutorial must finish and set the mandatory-tutorial flag; the false
        // default makes a missing key fail the check.
        tap(tutorial, R.id.target_go_to_final);
        AppHost.follow(tutorial, SignupActivity.class);
        assertTrue(tutorial.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean("ended_tutorial_mandatory", false));
    }

    @Test
    public void guideStaysShownAtStep3AndHighlightsTheSaveTarget() {
        NewSplashScreenActivity intro = AppHost.follow(AppHost.launchSplash().get(), NewSplashScreenActivity.class).get();
        tap(intro, R.id.generate_relative);
        TutorialMainActivity tutorial = AppHost.follow(intro, TutorialMainActivity.class).get();

        tap(tutorial, R.id.relativeInspectionTutorial);
        tap(tutorial, R.id.relative_target_1);
        tap(tutorial, R.id.relative_target_add_image);            // armed once the guide popup has slid up
        // The popup is checked right after the step-3 tap, because the listener only exists once
        // the popup is up.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.guide_popup_dialog).getVisibility());

        AppHost.waitFor("the save target armed (step 4)", () -> tutorial.findViewById(R.id.relative_target_button_final).hasOnClickListeners());
        // Idling 600 ms leaves 100 ms beyond the fade, and the zero delta demands an alpha of
        // exactly 1.0.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);  // the highlight's 500 ms fade
        assertEquals(1.0f, tutorial.findViewById(R.id.relative_save_image).getAlpha(), 0.0f);
    }

    @Test
    public void cameraShotIsEditedAndItsPathReturned() {
        TutorialCameraActivity camera = openCamera();
        camera.findViewById(R.id.capture).performClick();
        CameraFeed.shoot((com.otaliastudios.cameraview.CameraView) camera.findViewById(R.id.camera), Color.RED);
        // A one-element array lets the lambda store the match while the variable itself stays
        // effectively final.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] edit = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        AppHost.waitFor("the editor started", () -> {
            // Each poll takes the next queued request, so any request for another activity is
            // consumed and passed over until the editor's appears.
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(camera).getNextStartedActivityForResult();
            if (r != null && r.intent.getComponent() != null && EditActivity.class.getName().equals(r.intent.getComponent().getClassName())) edit[0] = r;
            return edit[0] != null;
        });
        editAndCheckThePathReturned(camera, edit[0].intent);
    }

    @Test
    public void galleryPickIsEditedAndItsPathReturned() throws Exception {
        TutorialCameraActivity camera = openCamera();
        camera.findViewById(R.id.captureFromGallery).performClick();
        // The gallery request is taken as the first request started after the click, and must be
        // an ACTION_PICK.
        Intent pick = Shadows.shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40×40 solid blue PNG in the cache directory stands in for the picked image; its file
        // URI is delivered as an OK pick result.
        java.io.File png = new java.io.File(camera.getCacheDir(), "picked.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        Shadows.shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));

        // Unlike the camera flow, the editor request is read at once with no wait, so it must
        // already be queued when the pick result returns.
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = Shadows.shadowOf(camera).getNextStartedActivityForResult();
        assertTrue("the editor started", edit != null && edit.intent.getComponent() != null
                && EditActivity.class.getName().equals(edit.intent.getComponent().getClassName()));
        editAndCheckThePathReturned(camera, edit.intent);
    }

    /** The tutorial's camera screen, with the camera permission granted. */
    private TutorialCameraActivity openCamera() {
        // The permission is granted before launch so the camera screen already has it at creation.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        TutorialCameraActivity camera = AppHost.launch(TutorialCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TutorialCameraActivity.class)).get();
        return camera;
    }

    /** Finishes the editor the camera started and checks that the camera returns the edited file's path. */
    private void editAndCheckThePathReturned(TutorialCameraActivity camera, Intent edit) {
        EditActivity editor = AppHost.launch(EditActivity.class, edit).get();
        editor.findViewById(R.id.fab_photo_done).performClick();
        AppHost.waitFor("the editor closed", editor::isFinishing);
        // Robolectric does not pass results between activities, so the editor's code and intent
        // are delivered to the camera as the answer to its edit request.
        Shadows.shadowOf(camera).receiveResult(edit, Shadows.shadowOf(editor).getResultCode(), Shadows.shadowOf(editor).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        String path = Shadows.shadowOf(camera).getResultIntent().getStringExtra("result");
        // The path is the failure message; the file must exist with non-zero length, since
        // File.length returns 0 for a missing file.
        assertTrue(path, path != null && new java.io.File(path).length() > 0);
    }
}
