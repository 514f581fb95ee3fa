/*
 * Robolectric tests of the inspection report on phone and, through screen qualifiers, on tablet.
 * Phone tests open the inspection tile and land on the form of the first inspection. Tablet tests
 * use tabletWithTwoInspections to build two named inspections in the two-pane view. The tests
 * check the database under listPath and inspection_detail/<key>, the list adapters, the text of
 * the PDF found under firebase-storage, and attachments from the burst camera and the project
 * gallery. newInspection, addNote and pickFromGallery wrap the repeated click-type-confirm
 * sequences.
 */
package obronix.me.beta.reports.inspectionReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfText;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.otaliastudios.cameraview.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.Ui;
import obronix.me.beta.camera.CameraFeed;
import obronix.me.beta.cameraBurst.CameraBurstActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InspectionReportTest {
    private MainActivity main;
    private String listPath;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        listPath = "inspection_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** Phone, after signup: the first inspection's form (info, findings, PDF); back to the list, a new one (an empty name refused), a delete. */
    @Test
    public void firstInspectionFillPrintThenList() throws Exception {
        // The letterhead is stored for the user before the form opens, so the PDF check can look
        // for its studio name.
        LetterheadInfo letterhead = new LetterheadInfo("#1E88E5", "", "Roma", "Via Po 3", "RM", "info@bianchi.it", "0123",
                "Studio Bianchi", AppHost.NAME, AppHost.SURNAME, "", "", "", false, false, false);
        FirebaseDatabase.getInstance().getReference("letterhead_Info/" + DataRepository.getInstance().getUser().getId()).setValue(letterhead);

        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        ReportFormView form = shown(main, ReportFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_info).performClick();
        Dialog info = dialogWith(R.id.inspectedByEditText);
        type(info, R.id.noteEditText, "Via Roma 1");
        type(info, R.id.inspectedByEditText, "Ing. Bianchi");
        info.findViewById(R.id.feedback_save).performClick();
        // add_task saves into FoundThat and add_feedback into Comments, as the two counts below
        // confirm.
        addNote(form, R.id.add_task, "Ponteggio incompleto");
        addNote(form, R.id.add_feedback, "Parapetti da montare");

        children("inspection_detail/" + id + "/FoundThat", 1);
        children("inspection_detail/" + id + "/Comments", 1);
        // InspectionInfo is a single value, so it is checked for the inspector text and waited
        // for.
        AppHost.waitFor("info saved", () -> String.valueOf(read("inspection_detail/" + id + "/InspectionInfo").getValue()).contains("Ing. Bianchi"));
        AppHost.waitFor("finding shown", () -> rows(form.getView().findViewById(R.id.task_list)).contains("Ponteggio incompleto"));
        assertTrue(rows(form.getView().findViewById(R.id.feedback_list)).contains("Parapetti da montare"));

        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        // The dialog with documents_title marks the end of generation; exactly one PDF must then
        // be in the storage folder.
        Dialog done = dialogWith(R.id.documents_title);
        List<File> uploaded = Steps.pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = pdfText(uploaded.get(0));
        for (String s : new String[]{"Via Roma 1", "Ing. Bianchi", "Ponteggio incompleto", "Parapetti da montare", "Studio Bianchi"})
            assertTrue(s + " in " + text, text.contains(s));
        // Generating the PDF must also leave one entry in the user's updates_list.
        children("updates_list/" + DataRepository.getInstance().getUser().getId(), 1);

        done.dismiss();
        form.getView().findViewById(R.id.relative_option).performClick();
        ReportListSmartphone list = shown(main, ReportListSmartphone.class);
        // An empty name is refused with an error while the popup stays open, and the same popup
        // then takes a valid name.
        newInspection(list, "");
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        assertTrue(name.isShowing());
        type(name, R.id.inspectionNameEditText, "Verifica B");
        name.findViewById(R.id.new_inspection_next).performClick();
        children(listPath, 2);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two inspections listed", () -> reports.getAdapter().getCount() == 2);
        assertTrue(rows(reports).contains("Verifica B"));

        // rows joins the row texts with "|". For "Verifica B|<first name>" the first part matches
        // and b is 0; otherwise b is 1.
        int b = rows(reports).split("\\|")[0].contains("Verifica B") ? 0 : 1;
        reports.getAdapter().getView(b, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        children(listPath, 1);
        AppHost.waitFor("one inspection listed", () -> reports.getAdapter().getCount() == 1);
        // The first inspection's detail is still present, so deleting "Verifica B" removed only
        // that one.
        assertTrue(read("inspection_detail/" + id).getValue() != null);
    }

    /** Tablet: the two-pane view; two inspections, one opened, its info saved and shown in the right pane. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletListAndDetail() {
        ReportViewTablet tablet = tabletWithTwoInspections();
        ListView reports = tablet.getView().findViewById(R.id.reportList);
        String id = null;
        // The key of "Verifica T2", the inspection opened and edited in the right pane.
        for (DataSnapshot s : children(listPath, 2).getChildren())
            if (String.valueOf(s.getValue()).contains("Verifica T2")) id = s.getKey();
        Steps.tapRow(reports, "Verifica T2");
        tablet.getView().findViewById(R.id.add_info).performClick();
        Dialog info = dialogWith(R.id.inspectedByEditText);
        type(info, R.id.noteEditText, "Via Milano 5");
        type(info, R.id.inspectedByEditText, "Geom. Neri");
        info.findViewById(R.id.feedback_save).performClick();
        String path = "inspection_detail/" + id + "/InspectionInfo";
        AppHost.waitFor("info saved", () -> String.valueOf(read(path).getValue()).contains("Geom. Neri"));
        // The right pane's inspectedBy field must show the saved value.
        AppHost.waitFor("info shown", () -> "Geom. Neri".equals(((EditText) tablet.getView().findViewById(R.id.inspectedByEditText)).getText().toString()));
    }

    /** Tablet: the selected inspection, last in the list, deleted; info then saved to the one left. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletDeleteSelectedLast() {
        ReportViewTablet tablet = tabletWithTwoInspections();
        ListView reports = tablet.getView().findViewById(R.id.reportList);
        // If rows is "Verifica T1|Verifica T2", last is "Verifica T2" and kept is "Verifica T1";
        // id becomes the key of the kept inspection.
        String last = rows(reports).split("\\|")[1], kept = last.contains("T2") ? "Verifica T1" : "Verifica T2", id = null;
        for (DataSnapshot s : children(listPath, 2).getChildren())
            if (String.valueOf(s.getValue()).contains(kept)) id = s.getKey();
        Steps.tapRow(reports, last);
        // Position 1 is the selected last row, so the deleted inspection is the one shown in the
        // right pane.
        reports.getAdapter().getView(1, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("one inspection listed", () -> reports.getAdapter().getCount() == 1);
        // The info must be saved under the kept inspection's key, so the selection moved to the
        // one left.
        tablet.getView().findViewById(R.id.add_info).performClick();
        Dialog info = dialogWith(R.id.inspectedByEditText);
        type(info, R.id.inspectedByEditText, "Geom. Neri");
        info.findViewById(R.id.feedback_save).performClick();
        children("inspection_detail/" + id + "/InspectionInfo", 1);
    }

    /** Phone: the attachments' burst camera, two shots saved; they become two attachments of the inspection. */
    @Test
    public void burstShotsBecomeAttachments() {
        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        ReportFormView form = shown(main, ReportFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_attachments).performClick();
        // In this attachments menu, new_menu_share leads to the burst camera once permissions are
        // granted.
        dialogWith(R.id.new_menu_share).findViewById(R.id.new_menu_share).performClick();
        Steps.allowPermissions();
        // The next activity started for a result must be CameraBurstActivity, and it is then
        // launched with that same intent.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraBurstActivity.class.getName(), camera.intent.getComponent().getClassName());
        CameraBurstActivity burst = AppHost.launch(CameraBurstActivity.class, camera.intent).get();
        CameraView view = burst.findViewById(R.id.camera);
        // Each capture tap is followed by CameraFeed.shoot, which hands the camera view a frame in
        // the given colour, giving two shots.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            burst.findViewById(R.id.capture).performClick();
            CameraFeed.shoot(view, color);
        }
        burst.findViewById(R.id.save_photo_button).performClick();
        // The activity finishing after save is taken as the upload being done, so its result
        // intent can then be fed back to the main activity.
        AppHost.waitFor("uploaded and closed", burst::isFinishing);
        Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, Shadows.shadowOf(burst).getResultIntent());

        // Two attachments, with "/o/" links, show both shots were uploaded.
        String attachments = children("inspection_detail/" + id + "/Attachments", 2).getValue().toString();
        assertTrue(attachments, attachments.contains("/o/"));
        ListView list = form.getView().findViewById(R.id.attachments_list);
        AppHost.waitFor("two attachments shown", () -> list.getAdapter().getCount() == 2);
    }

    /** Phone: a photo picked from the project's gallery, then deleted from the report; a second pick adds only the new photo. */
    @Test
    public void galleryPickAddsOnlyNewPhotos() {
        DataRepository repo = DataRepository.getInstance();
        String gallery = "gallery/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
        // Two gallery entries, g1 and g2, are written under this user's project gallery before the
        // form opens, so the picker has two cells.
        for (String key : new String[]{"g1", "g2"}) {
            Map<String, Object> photo = new HashMap<>();
            photo.put("url", Ui.storedImage(repo.getSelectedProject().getId() + "/" + key, Color.GREEN));
            photo.put("unixTimestamp", 1767268800000L);
            FirebaseDatabase.getInstance().getReference(gallery + "/" + key).setValue(photo);
        }
        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        ReportFormView form = shown(main, ReportFormView.class);
        String attachments = "inspection_detail/" + children(listPath, 1).getChildren().iterator().next().getKey() + "/Attachments";

        pickFromGallery(form, 0);
        String first = children(attachments, 1).getChildren().iterator().next().getKey();
        ListView list = form.getView().findViewById(R.id.attachments_list);
        AppHost.waitFor("attachment shown", () -> list.getAdapter().getCount() == 1);
        // The attachment is deleted from the report, leaving the node with no children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.relative_delete).performClick();
        dialogWith(R.id.delete_action).findViewById(R.id.delete_action).performClick();
        children(attachments, 0);

        // The second pick picks cell 1; one child and a key different from the first show only the
        // newly picked photo was added.
        pickFromGallery(form, 1);
        String second = children(attachments, 1).getChildren().iterator().next().getKey();
        assertNotEquals(first, second);
    }

    /** Tablet: the inspection screen from the grid, with Verifica T1 and T2 made and listed. */
    private ReportViewTablet tabletWithTwoInspections() {
        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        ReportViewTablet tablet = shown(main, ReportViewTablet.class);
        for (String n : new String[]{"Verifica T1", "Verifica T2"}) {
            tablet.getView().findViewById(R.id.create_new_instance).performClick();
            Dialog popup = dialogWith(R.id.inspectionNameEditText);
            type(popup, R.id.inspectionNameEditText, n);
            popup.findViewById(R.id.new_inspection_next).performClick();
        }
        ListView reports = tablet.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two inspections listed", () -> reports.getAdapter().getCount() == 2);
        return tablet;
    }

    /**
     * Ui.layout runs before Ui.all so the cells are looked up in a laid-out picker; cell indexes
     * the picker's relativeParent views, and close_popup confirms the choice.
     */
    private static void pickFromGallery(ReportFormView form, int cell) {
        form.getView().findViewById(R.id.add_attachments).performClick();
        dialogWith(R.id.myaedes_gallery).findViewById(R.id.myaedes_gallery).performClick();
        Dialog picker = dialogWith(R.id.close_popup);
        Ui.layout(picker.getWindow().getDecorView());
        Ui.all(picker.getWindow().getDecorView(), R.id.relativeParent).get(cell).performClick();
        picker.findViewById(R.id.close_popup).performClick();
    }

    /**
     * Confirms the given name without checking the result; the caller checks for an error or a new
     * entry.
     */
    private static void newInspection(ReportListSmartphone list, String name) {
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog popup = dialogWith(R.id.inspectionNameEditText);
        type(popup, R.id.inspectionNameEditText, name);
        popup.findViewById(R.id.new_inspection_next).performClick();
    }

    /**
     * Opens the popup behind the given button, types the note and saves it.
     */
    private static void addNote(ReportFormView form, int button, String note) {
        form.getView().findViewById(button).performClick();
        Dialog popup = dialogWith(R.id.feedbackNoteEditText);
        type(popup, R.id.feedbackNoteEditText, note);
        popup.findViewById(R.id.feedback_save).performClick();
    }
}
