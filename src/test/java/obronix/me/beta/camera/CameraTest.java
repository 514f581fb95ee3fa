/*
 * Robolectric records activities started for a result but does not launch them, so these tests
 * chain the screens by hand. startedForResult pops each started intent, AppHost.launch opens it,
 * allowWhatTheCameraAsks grants the camera's permissions, and receiveResult passes each result
 * back, innermost screen first. One test takes a shot through CameraFeed, edits it, and checks the
 * saved JPEG and the stored annotation. The other picks two seeded gallery photos and expects two
 * annotations. Results are read from the Realtime Database through AppHost.read, polled with
 * AppHost.waitFor.
 */
package obronix.me.beta.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;


import com.otaliastudios.cameraview.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingFormView;
import obronix.me.beta.accounting.Ui;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.mainActivity.MainActivity;

/**
 * The camera from a record's annotation: CameraActivity takes the shot, EditActivity draws, writes,
 * undoes, redoes, rotates and saves; the photo comes back to the record's annotation.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * The default locale is captured when the test instance is built, and tearDown restores it so
     * a change made during a test does not carry into the next.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** The activity the app started for a result, popped from the activity's queue. */
    static Intent startedForResult(Activity from) {
        // A one-slot array lets the lambda keep the intent it pops.
        Intent[] next = new Intent[1];
        AppHost.waitFor("an activity started for a result", () -> {
            // getNextStartedActivityForResult removes the entry it returns, so the first intent
            // found is consumed and returned. Polling goes on until one appears.
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(from).getNextStartedActivityForResult();
            if (r != null) next[0] = r.intent;
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void photoTakenAndEdited() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);

        // the user chose full quality ("HD") in an earlier session
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pic_hd_checked", true).commit();
        form.getView().findViewById(R.id.add_annotation).performClick();
        ShadowLooper.idleMainLooper();
        // The annotation popup is kept because it receives the photo at the end.
        android.view.View popup = Ui.dialogView();
        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        // The queue of earlier started-for-result intents was just drained, so startedForResult
        // returns the intent this click starts.
        popup.findViewById(R.id.photo_view).performClick();
        Steps.allowPermissions();
        Intent cameraIntent = startedForResult(main);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // The camera is launched with the intent the app built, so its extras reach it unchanged.
        CameraActivity camera = AppHost.launch(CameraActivity.class, cameraIntent).get();
        allowWhatTheCameraAsks(camera);

        // the shutter: the device delivers the picture to the camera view
        camera.findViewById(R.id.capture).performClick();
        // Stands in for the device delivering the shot after capture; the camera is then expected
        // to start the editor for a result.
        CameraFeed.shoot((CameraView) camera.findViewById(R.id.camera), Color.RED);
        Intent editIntent = startedForResult(camera);
        assertEquals(editIntent.toString(), EditActivity.class.getName(), editIntent.getComponent() == null ? null : editIntent.getComponent().getClassName());
        assertEquals("no_opt", editIntent.getStringExtra("modality"));
        EditActivity editor = AppHost.launch(EditActivity.class, editIntent).get();

        // draw, write a text, undo and redo it, rotate
        editor.findViewById(R.id.img_photo_edit_paint).performClick();
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.color_picker_view).getVisibility());
        editor.findViewById(R.id.img_photo_edit_text).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing the text tool hides the colour picker that the paint tool showed; this is
        // checked after the looper runs.
        assertEquals(android.view.View.INVISIBLE, editor.findViewById(R.id.color_picker_view).getVisibility());
        ((EditText) Ui.all(Ui.dialogView(), android.view.View.NO_ID).stream().filter(v -> v instanceof EditText).findFirst().get())
                .setText("Pilastro B3");
        // Confirms the text dialog with the platform's OK label.
        Ui.click(Ui.dialogView(), editor.getString(android.R.string.ok));
        editor.findViewById(R.id.img_photo_edit_undo).performClick();
        editor.findViewById(R.id.img_photo_edit_redo).performClick();
        editor.findViewById(R.id.img_photo_rotate_right).performClick();
        // After undo, redo and a rotation, the written text is still among the editor's views.
        assertTrue(AppHost.texts(editor.findViewById(R.id.photo_editor_view)).contains("Pilastro B3"));

        // done: saved (no text recognised, HD chosen: kept as a full-quality JPEG) and handed back
        editor.findViewById(R.id.fab_photo_done).performClick();
        AppHost.waitFor("the editor closed", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        String path = Shadows.shadowOf(editor).getResultIntent().getStringExtra("result");
        // The saved file lies under the app's external Pictures directory.
        assertTrue(path, path.startsWith(camera.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).getPath()));
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            assertEquals(2, in.read(head));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file was written as a JPEG.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // The editor's result goes back to the camera, which is expected to finish and pass the
        // same path on.
        Shadows.shadowOf(camera).receiveResult(editIntent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        assertTrue(camera.isFinishing());
        assertEquals(path, Shadows.shadowOf(camera).getResultIntent().getStringExtra("result"));

        // back in the annotation popup: saved, the photo is uploaded with it
        Shadows.shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());
        ((EditText) popup.findViewById(R.id.feedbackNoteEditText)).setText("Pilastro B3 armato");
        popup.findViewById(R.id.feedback_save).performClick();
        // Annotations sit under the record that DataRepository selected when the form opened.
        String record = obronix.me.beta.data.source.DataRepository.getInstance().getSelectedAccountanteRecord();
        String annotations = "accounting_detail/" + Ui.projectId() + "/" + record + "/Annotations";
        AppHost.waitFor("the annotation", () -> AppHost.read(annotations) != null);
        // The new annotation is the only child of Annotations.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppHost.read(annotations)).values().iterator().next();
        assertEquals("Pilastro B3 armato", stored.get("note"));
        // imageUrl keeps the local path, while imageCloudUrl must hold an http URL to show the
        // upload happened.
        assertEquals(path, stored.get("imageUrl"));
        assertTrue(String.valueOf(stored.get("imageCloudUrl")).startsWith("http"));
    }

    /**
     * The system's permission screens asked for when the camera opens (the camera view asks for
     * what it misses): the user allows them.
     */
    static void allowWhatTheCameraAsks(Activity camera) {
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(camera);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        // Peeking first leaves any intent that is not a permission request queued for
        // startedForResult.
        while ((asked = shadow.peekNextStartedActivityForResult()) != null
                && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            shadow.getNextStartedActivityForResult();
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            // Grants at the application level; a request without names is consumed but grants
            // nothing.
            if (names != null) Shadows.shadowOf(camera.getApplication()).grantPermissions(names);
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest own = shadow.getLastRequestedPermission();
        // An int array of zeros reports every permission as granted, since PERMISSION_GRANTED is
        // 0.
        if (own != null) camera.onRequestPermissionsResult(own.requestCode, own.requestedPermissions, new int[own.requestedPermissions.length]);
        // Runs what the camera posted after the grants.
        ShadowLooper.idleMainLooper();
    }

    private static boolean galleryPopupShowing() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The gallery popup is told apart from other dialogs by its close_popup view.
        return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.close_popup) != null;
    }

    @Test
    public void projectGalleryPhotosPickedForAnnotations() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // Two photos are seeded in the project's gallery before the accounting form opens.
        String gallery = "gallery/" + Ui.dynamicUserId() + "/" + Ui.projectId();
        for (String key : new String[]{"g1", "g2"}) {
            Map<String, Object> photo = new java.util.HashMap<>();
            photo.put("url", Ui.storedImage(Ui.projectId() + "/" + key, Color.GREEN));
            photo.put("unixTimestamp", 1767268800000L);
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference(gallery + "/" + key).setValue(photo);
        }
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        // Read before the camera flow, so the annotation path points at this record.
        String record = obronix.me.beta.data.source.DataRepository.getInstance().getSelectedAccountanteRecord();

        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        form.getView().findViewById(R.id.add_annotation).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.photo_view).performClick();
        Steps.allowPermissions();
        Intent cameraIntent = startedForResult(main);
        CameraActivity camera = AppHost.launch(CameraActivity.class, cameraIntent).get();
        allowWhatTheCameraAsks(camera);

        // "from the gallery": the project's photos in a popup
        camera.findViewById(R.id.captureFromGallery).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog shown by the gallery button holds modifyButton, which opens the project's
        // photo popup.
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        AppHost.waitFor("the gallery popup", CameraTest::galleryPopupShowing);
        android.view.View popup = Ui.dialogView();
        // closing with nothing picked leaves the camera open
        popup.findViewById(R.id.close_popup).performClick();
        // Closing with nothing picked must leave the camera open.
        org.junit.Assert.assertFalse(camera.isFinishing());

        camera.findViewById(R.id.captureFromGallery).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        AppHost.waitFor("the gallery popup again", CameraTest::galleryPopupShowing);
        android.view.View picker = Ui.dialogView();
        // Laying out the popup makes it build a cell per photo, and the two cells match the two
        // seeded photos.
        Ui.layout(picker);
        java.util.List<android.view.View> cells = Ui.all(picker, R.id.relativeParent);
        assertEquals(2, cells.size());
        for (android.view.View cell : cells) cell.performClick();
        // With photos picked, closing the popup finishes the camera with a result.
        picker.findViewById(R.id.close_popup).performClick();
        assertTrue(camera.isFinishing());
        Shadows.shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());

        // each picked photo becomes an annotation of the record, with the photo's address
        String annotations = "accounting_detail/" + Ui.projectId() + "/" + record + "/Annotations";
        // Each picked photo becomes one annotation, so the wait ends once there are two.
        AppHost.waitFor("two annotations", () -> AppHost.read(annotations) != null && ((Map<?, ?>) AppHost.read(annotations)).size() == 2);
        for (Object a : ((Map<?, ?>) AppHost.read(annotations)).values())
            assertTrue(String.valueOf(((Map<?, ?>) a).get("imageCloudUrl")).startsWith("http"));
    }
}
