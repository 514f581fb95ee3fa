/*
 * Robolectric tests of the CSE report on the phone layout, where CSEFormView shows one report and
 * CSEListSmartphone the list. setUp resets AppHost, signs up, opens a project and builds listPath,
 * the cse_list node of that user and project. Opening CSE from the grid creates a first report,
 * whose key each test takes from that node and uses under cse_detail. Tests fill popups and answer
 * started intents with shadowOf(...).receiveResult, as speech recognition, the signature pad, the
 * camera, the image picker or the document picker would. They then check the database, the list
 * views and the text of the PDFs found under firebase-storage in the files directory, while
 * document, picture, menu and addRow make device files and repeat dialog steps.
 */
package obronix.me.beta.reports.CSEReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfText;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfs;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.database.DataSnapshot;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.gun0912.tedonactivityresult.ProxyActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import gun0912.tedimagepicker.TedImagePickerActivity;
import obronix.me.beta.AppHost;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.R;
import obronix.me.beta.camera.CameraActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.task.taskView.CalendarTaskActivity;

@RunWith(RobolectricTestRunner.class)
public class CSEReportTest {
    /**
     * Main activity of the signed-up session, set in setUp and used by every test to open screens
     * and to receive activity results.
     */
    private MainActivity main;
    /**
     * cse_list node of the signed-up user and selected project; each entry's key is a report key
     * used under cse_detail.
     */
    private String listPath;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        listPath = "cse_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** First report after signup: header, text rows, PDF with the letterhead; then the list and a new report. */
    @Test
    public void firstReportHeaderRowsPdfThenList() throws Exception {
        // As the letterhead screen saves it.
        LetterheadInfo letterhead = new LetterheadInfo("#295073", "", "Roma", "Via Verdi 3", "RM", "studio@example.com",
                "01234567890", "Studio Bianchi", AppHost.NAME, AppHost.SURNAME, "", "", "", false, false, false);
        // Writes the letterhead under the user id before the report is opened, so the PDF made
        // later can carry the studio name checked at the end.
        FirebaseDatabase.getInstance().getReference("letterhead_Info/" + DataRepository.getInstance().getUser().getId()).setValue(letterhead);
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = shown(main, CSEFormView.class);
        // The grid opens the form on a newly created report; its key is the only child of the list
        // node.
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.cse_info_card).performClick();
        Dialog info = dialogWith(R.id.inspectorEditText);
        // Clears the place field so that the dictated phrase below is its only content.
        type(info, R.id.noteEditText, "");
        // The microphone starts a speech recognition intent, and the shadow result hands back one
        // phrase starting with lower case "via"; the field is later expected to read "Via Roma 1",
        // so the result is shown with its first letter in upper case.
        info.findViewById(R.id.microphone_place).performClick();
        Intent speech = AppHost.nextStarted(main);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("via Roma 1"));
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        type(info, R.id.companyEditText, "Edil Srl");
        type(info, R.id.customerEditText, "Comune di Roma");
        type(info, R.id.inspectorEditText, "Ing. Bianchi");
        info.findViewById(R.id.feedback_save).performClick();

        // Each addRow opens that section's popup and fills its two fields; for observations the
        // first field takes the number and the second the text.
        addRow(form, R.id.add_productions, "Getto solaio", "Piano secondo");
        addRow(form, R.id.add_observation, "1", "Ponteggio da completare");
        addRow(form, R.id.add_observation, "2", "Parapetti mancanti");

        // Waits for the last observation to show, then checks the productions list, the dictated
        // place, two stored observations and the company in the header.
        AppHost.waitFor("rows shown", () -> rows(form.getView().findViewById(R.id.observation_list)).contains("Parapetti mancanti"));
        assertTrue(rows(form.getView().findViewById(R.id.productions_list)).contains("Getto solaio"));
        assertEquals("Via Roma 1", ((TextView) form.getView().findViewById(R.id.noteEditText)).getText().toString());
        assertEquals(2, Steps.count(read("cse_detail/" + id + "/Observations")));
        assertTrue(read("cse_detail/" + id + "/CseInfo").getValue().toString().contains("Edil Srl"));
        // Generating the PDF opens a dialog whose title is the file name, which must end in .pdf.
        form.getView().findViewById(R.id.generate_pdf).performClick();
        Dialog done = dialogWith(R.id.documents_title);
        String pdfName = ((TextView) done.findViewById(R.id.documents_title)).getText().toString();
        assertTrue(pdfName.endsWith(".pdf"));
        // An entry for the user under updates_list is expected once the PDF is made.
        children("updates_list/" + DataRepository.getInstance().getUser().getId(), 1);
        // The PDF name must appear in the Firestore fileManager documents, which ReportScreens
        // reads and joins as text.
        AppHost.waitFor("PDF in the file manager", () -> ReportScreens.fileManagerItems().contains(pdfName));
        // The Storage upload is looked for as files under firebase-storage in the app's files
        // directory; exactly one PDF must be there, holding the header, the rows and the
        // letterhead studio name.
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = pdfText(uploaded.get(0));
        for (String s : new String[]{"Via Roma 1", "Edil Srl", "Comune di Roma", "Ing. Bianchi", "Getto solaio", "Ponteggio da completare", "Parapetti mancanti", "Studio Bianchi"})
            assertTrue(s + " in " + text, text.contains(s));

        // Closed so the form can take taps again.
        done.dismiss();
        ListView productions = form.getView().findViewById(R.id.productions_list);
        // The task icon of the first production row must start CalendarTaskActivity with the row's
        // text as task_description.
        productions.getAdapter().getView(0, null, productions).findViewById(R.id.relative_task).performClick();
        Intent task = AppHost.nextStarted(main);
        assertEquals(CalendarTaskActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("Getto solaio", task.getStringExtra("task_description"));
        ListView observations = form.getView().findViewById(R.id.observation_list);
        // Each observation row is built from the adapter, and only the one showing "Parapetti
        // mancanti" gets its delete icon clicked; the confirmation dialog then carries out the
        // delete.
        for (int i = 0; i < 2; i++) {
            View row = observations.getAdapter().getView(i, null, observations);
            if (AppHost.texts(row).contains("Parapetti mancanti")) row.findViewById(R.id.relative_delete).performClick();
        }
        dialogWith(R.id.delete_action).findViewById(R.id.delete_action).performClick();
        // One observation must remain in the database, and the list must no longer show the
        // deleted text.
        children("cse_detail/" + id + "/Observations", 1);
        AppHost.waitFor("row deleted", () -> !rows(observations).contains("Parapetti mancanti"));

        // The option button leads from the form back to the report list screen.
        form.getView().findViewById(R.id.relative_option).performClick();
        CSEListSmartphone list = shown(main, CSEListSmartphone.class);
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        // An empty name must leave an error on the field with the dialog still showing; the valid
        // name then creates a second report.
        type(name, R.id.inspectionNameEditText, "");
        name.findViewById(R.id.new_inspection_next).performClick();
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        assertTrue(name.isShowing());
        type(name, R.id.inspectionNameEditText, "Verbale B");
        name.findViewById(R.id.new_inspection_next).performClick();

        // The new report must show up both as a second entry under listPath and as a second list
        // row.
        children(listPath, 2);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two reports listed", () -> reports.getAdapter().getCount() == 2);
        assertTrue(rows(reports).contains("Verbale B"));
    }

    /** Signature from the signature pad and a finding from the camera; then rename, duplicate and delete from the list. */
    @Test
    public void signatureFindingThenRenameDuplicateDelete() throws Exception {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = shown(main, CSEFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        // The signature popup takes a name and a picture from the pad, whose path comes back in
        // the result extra.
        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.feedbackNoteEditText);
        type(sign, R.id.feedbackNoteEditText, "Luca Verdi");
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        assertEquals(SignActivity.class.getName(), pad.getComponent().getClassName());
        // picture writes a PNG for a .png name, as the pad leaves it.
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", picture("firma.png")));
        sign.findViewById(R.id.feedback_save).performClick();

        form.getView().findViewById(R.id.add_foundThat).performClick();
        // Adding a finding first opens a choice dialog, found by its galleryButton; its
        // modifyButton leads to the popup with the description field.
        dialogWith(R.id.galleryButton).findViewById(R.id.modifyButton).performClick();
        Dialog found = dialogWith(R.id.descriptionEditText);
        type(found, R.id.feedbackNoteEditText, "Scala");
        type(found, R.id.descriptionEditText, "Scala senza fermapiede");
        // Camera permission is granted before the photo tap, and the tap is then expected to start
        // CameraActivity.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        found.findViewById(R.id.photo_view).performClick();
        Intent camera = AppHost.nextStarted(main);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", picture("scala.jpg")));
        found.findViewById(R.id.feedback_save).performClick();

        // The sign and the finding must each hold their text and a value containing "/o/", the
        // path segment of a Firebase Storage download URL, so their pictures were uploaded.
        DataSnapshot signs = children("cse_detail/" + id + "/Signs", 1);
        assertTrue(signs.getValue().toString().contains("Luca Verdi"));
        assertTrue(signs.getValue().toString().contains("/o/"));
        DataSnapshot findings = children("cse_detail/" + id + "/FoundThat", 1);
        assertTrue(findings.getValue().toString().contains("Scala senza fermapiede"));
        assertTrue(findings.getValue().toString().contains("/o/"));
        // The sign is shown in the list with id clean_list.
        AppHost.waitFor("finding shown", () -> rows(form.getView().findViewById(R.id.foundThat_list)).contains("Scala senza fermapiede")
                && rows(form.getView().findViewById(R.id.clean_list)).contains("Luca Verdi"));

        form.getView().findViewById(R.id.relative_option).performClick();
        CSEListSmartphone list = shown(main, CSEListSmartphone.class);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("report listed", () -> reports.getAdapter().getCount() == 1);
        // Renames through the row menu; menu opens the menu dialog of the given row and taps the
        // given item.
        menu(reports, 0, R.id.modifyButton);
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        type(name, R.id.inspectionNameEditText, "Verbale rinominato");
        name.findViewById(R.id.new_inspection_next).performClick();
        AppHost.waitFor("renamed", () -> rows(reports).contains("Verbale rinominato"));
        // After the rename, Steps.count of the header node must still give 1.
        assertEquals(1, Steps.count(read("cse_detail/" + id + "/CseInfo")));

        // modShare in this menu duplicates the report; the copy is the list key other than the
        // original id, and its findings must hold the original finding.
        menu(reports, 0, R.id.modShare);
        AppHost.waitFor("duplicate listed", () -> reports.getAdapter().getCount() == 2);
        String copy = null;
        for (DataSnapshot d : children(listPath, 2).getChildren()) if (!d.getKey().equals(id)) copy = d.getKey();
        assertTrue(children("cse_detail/" + copy + "/FoundThat", 1).getValue().toString().contains("Scala senza fermapiede"));

        // The renamed original is found by its text because the duplicate can sit at either
        // position, and it is then deleted.
        for (int i = 0; i < 2; i++)
            if (AppHost.texts(reports.getAdapter().getView(i, null, reports)).contains("Verbale rinominato")) {
                menu(reports, i, R.id.modMenuDelete);
                break;
            }
        children(listPath, 1);
        // Deleting removes the original's whole cse_detail node, which then reads as null, and
        // leaves one row.
        AppHost.waitFor("original gone", () -> read("cse_detail/" + id).getValue() == null && reports.getAdapter().getCount() == 1);
        assertTrue(!rows(reports).contains("Verbale rinominato"));
    }

    /** The inspector dictated into the info popup is the one saved. */
    @Test
    public void inspectorDictatedIsSaved() throws Exception {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = shown(main, CSEFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.cse_info_card).performClick();
        Dialog info = dialogWith(R.id.inspectorEditText);
        // The inspector field has its own microphone, and the phrase it returns must be the
        // inspector saved in the header.
        info.findViewById(R.id.microphone_inspector).performClick();
        Intent speech = AppHost.nextStarted(main);
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Ing. Rossi"))));
        info.findViewById(R.id.feedback_save).performClick();
        // String.valueOf turns a still-empty node's null value into the text "null", so the
        // condition can be checked before the save arrives.
        AppHost.waitFor("inspector saved", () -> String.valueOf(read("cse_detail/" + id + "/CseInfo").getValue()).contains("Ing. Rossi"));
    }

    /** Two images picked from the phone (the gallery picker, after its permission) become two findings. */
    @Test
    public void twoImagesPickedFromPhoneBecomeTwoFindings() throws Exception {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = shown(main, CSEFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_foundThat).performClick();
        // READ_MEDIA_IMAGES is granted before the gallery choice, and the TedPermission activity
        // and then the proxy activity started by the app are followed in that order.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        dialogWith(R.id.galleryButton).findViewById(R.id.modShare).performClick();
        AppHost.follow(main, TedPermissionActivity.class);
        ProxyActivity proxy = AppHost.follow(main, ProxyActivity.class).get();
        // The proxy starts the picker intent, which is launched so the multiple-image title can be
        // checked.
        Intent pick = AppHost.nextStarted(proxy);
        TedImagePickerActivity picker = AppHost.launch(TedImagePickerActivity.class, pick).get();
        assertTrue(AppHost.texts(picker.getWindow().getDecorView()).contains(main.getString(R.string.multipleImagesTitle)));
        ArrayList<Uri> picked = new ArrayList<>();
        // Two images are handed over as content URIs of the app's FileProvider authority.
        for (String name : new String[]{"cantiere1.jpg", "cantiere2.jpg"})
            picked.add(FileProvider.getUriForFile(main, "obronix.me.beta.provider", new File(picture(name))));
        // What the picker hands back to its proxy when two images are ticked and "Fatto" tapped.
        shadowOf(proxy).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_SELECTED_URI_LIST", picked));

        // Two findings must be stored, each with an uploaded picture URL, and both must show as
        // rows.
        DataSnapshot findings = children("cse_detail/" + id + "/FoundThat", 2);
        for (DataSnapshot f : findings.getChildren()) assertTrue(f.getValue().toString().contains("/o/"));
        ListView list = form.getView().findViewById(R.id.foundThat_list);
        AppHost.waitFor("findings shown", () -> list.getAdapter().getCount() == 2);
    }

    /** Two PDFs picked from the device are attached, one is viewed and deleted, the other goes into the report's PDF. */
    @Test
    public void attachedPdfsPickViewDeleteAndMerge() throws Exception {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        CSEFormView form = shown(main, CSEFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        // The attach button must start ACTION_OPEN_DOCUMENT with the type set to application/pdf.
        form.getView().findViewById(R.id.add_pdf_attached).performClick();
        Intent picker = AppHost.nextStarted(main);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        // The two PDFs carry different texts, so the merged report shows which one was kept.
        Uri first = document("Capitolato.pdf", "Capitolato speciale d'appalto");
        Uri second = document("Offerta.pdf", "Offerta economica");
        // A multiple selection comes back as ClipData with one item for each URI, not as the
        // intent's data.
        ClipData picked = ClipData.newRawUri("pdf", first);
        picked.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);

        String attached = "cse_detail/" + id + "/PdfAttached";
        children(attached, 2);
        ListView list = form.getView().findViewById(R.id.pdf_attached_list);
        AppHost.waitFor("attachments listed", () -> rows(list).contains("Capitolato.pdf") && rows(list).contains("Offerta.pdf"));
        // The Offerta row's icon opens the PDF viewer dialog, whose texts name the file, and its
        // delete removes that attachment.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(row).contains("Offerta.pdf")) row.findViewById(R.id.pdfModIcon).performClick();
        }
        Dialog viewer = dialogWith(R.id.pdfView);
        assertTrue(AppHost.texts(viewer.getWindow().getDecorView()).contains("Offerta.pdf"));
        viewer.findViewById(R.id.modMenuDelete).performClick();
        // Only Capitolato is left under PdfAttached.
        assertTrue(children(attached, 1).getValue().toString().contains("Capitolato.pdf"));
        AppHost.waitFor("attachment gone", () -> !rows(list).contains("Offerta.pdf"));

        form.getView().findViewById(R.id.generate_pdf).performClick();
        dialogWith(R.id.documents_title);
        // Attachments can sit among the uploads, so the report is the uploaded PDF named like
        // neither attachment; its text must include the kept attachment and not the deleted one.
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        String report = null;
        for (File f : uploaded) if (!f.getName().equals("Capitolato.pdf") && !f.getName().equals("Offerta.pdf")) report = pdfText(f);
        assertTrue(report, report.contains("Capitolato speciale d'appalto"));
        assertTrue(!report.contains("Offerta economica"));
    }

    /** A PDF on the device as the document picker hands it over (a content URI). */
    private static Uri document(String name, String text) throws Exception {
        // Writes a one-paragraph PDF with com.lowagie into the cache directory, then exposes it
        // through the app's FileProvider authority as a content URI.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        com.lowagie.text.pdf.PdfWriter.getInstance(pdf, new FileOutputStream(file));
        pdf.open();
        pdf.add(new com.lowagie.text.Paragraph(text));
        pdf.close();
        return FileProvider.getUriForFile(ApplicationProvider.getApplicationContext(), "obronix.me.beta.provider", file);
    }

    /**
     * Opens the menu of the row at position and taps item in the menu dialog; the dialog is found
     * by its delete entry, whichever action is tapped.
     */
    private static void menu(ListView list, int position, int item) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(item).performClick();
    }

    /** A picture file as the camera or the signature pad leaves it. */
    private static String picture(String name) throws Exception {
        // A 40 by 30 blue bitmap, saved as PNG when the name ends in .png and as JPEG at quality
        // 90 otherwise; the absolute path is what the result extra carries.
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Each row popup of this form is found by its inspector name field; first goes to the name
     * field and second to the role field before confirming.
     */
    private static void addRow(CSEFormView form, int button, String first, String second) {
        form.getView().findViewById(button).performClick();
        Dialog popup = dialogWith(R.id.inspectorNameEditText);
        type(popup, R.id.inspectorNameEditText, first);
        type(popup, R.id.inspectorRoleEditText, second);
        popup.findViewById(R.id.new_inspector_next).performClick();
    }
}
