/*
 * Robolectric tests that drive the diary report through its real screens and dialogs, then check
 * both the views and the database nodes the app writes. Each test starts from a reset app with a
 * signed-up user and an open project. setUp builds listPath, the node listing that user's diaries
 * for the project, while a diary's contents are read under diary_detail/<diary key>. Steps follow
 * a user's order: a click opens a dialog, fields are typed, save is clicked, and only then are the
 * database and list adapters checked. Those checks often go through AppHost.waitFor, because the
 * adapters fill after the writes land.
 */
package obronix.me.beta.reports.diaryReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfText;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfs;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.tapRow;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.CSEReport.ReportScreens;

@RunWith(RobolectricTestRunner.class)
public class DiaryReportTest {
    /**
     * Captured when the test instance is built, before setUp switches the default to Italian, so
     * tearDown can put the original back.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity main;
    /**
     * Diary list node for this user and project, e.g. diary_list/<user id>/<project id>; tests
     * count its children to see diaries created and deleted.
     */
    private String listPath;

    @Before
    public void setUp() throws Exception {
        // Reset comes before sign-up so state left by an earlier test does not carry into this
        // one.
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        // Built only after sign-up, since it needs both the user ID and the selected project's ID.
        listPath = "diary_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
        // The diary is offered in Italian to accounts whose permission shows the legacy journal.
        repo.getAuthPermission().setShowLegacyJournal(true);
        // Locale.setDefault is JVM-wide, so decimal input such as the "1,5" typed below and labels
        // such as "Salva" are read in Italian until tearDown restores it.
        Locale.setDefault(Locale.ITALY);
    }

    @After
    public void tearDown() {
        // Without this, later tests in the same JVM would run with the Italian default.
        Locale.setDefault(locale);
    }

    /** Two diaries (one empty name refused), one opened: info, measure, worker, observation, PDF; then a delete. */
    @Test
    public void diaryCreateFillPdfDelete() throws Exception {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_diary));
        DiaryListSmartphone list = shown(main, DiaryListSmartphone.class);
        // An empty name is refused: the popup stays open with an error on the name field, so the
        // test checks it and dismisses it by hand.
        newDiary(list, "");
        Dialog refused = dialogWith(R.id.diaryNameEditText);
        assertNotNull(((EditText) refused.findViewById(R.id.diaryNameEditText)).getError());
        refused.dismiss();
        newDiary(list, "Diario A");
        newDiary(list, "Diario B");
        // Two entries after naming "Diario A" and "Diario B" also shows that the refused empty
        // name added none.
        children(listPath, 2);
        ListView diaries = list.getView().findViewById(R.id.reportList);
        // The adapter fills after the database write, so the count is waited for rather than read
        // once.
        AppHost.waitFor("two diaries listed", () -> diaries.getAdapter().getCount() == 2);

        tapRow(diaries, "Diario A");
        DiaryFormView form = shown(main, DiaryFormView.class);
        View root = form.getView();
        String id = null;
        // Keys are generated, so the key of "Diario A" is found by its stored value; a matching
        // entry's key overwrites id, and only one entry holds that name.
        for (DataSnapshot d : read(listPath).getChildren())
            if (d.getValue().toString().contains("Diario A")) id = d.getKey();

        root.findViewById(R.id.diary_info_card).performClick();
        Dialog info = dialogWith(R.id.weatherEditText);
        type(info, R.id.noteEditText, "Via Roma 1");
        type(info, R.id.companyEditText, "Edil Srl");
        type(info, R.id.weatherEditText, "Sereno");
        info.findViewById(R.id.feedback_save).performClick();

        root.findViewById(R.id.add_measure).performClick();
        Dialog measure = dialogWith(R.id.heightEditText);
        type(measure, R.id.feedbackNoteEditText, "Scavo fondazioni");
        type(measure, R.id.numEditText, "2");
        // Height uses a comma as the decimal separator, in line with the Italian default locale
        // set in setUp.
        type(measure, R.id.heightEditText, "1,5");
        type(measure, R.id.widthEditText, "3");
        type(measure, R.id.lengthEditText, "12");
        // the popup's Save, as the user sees it
        AppHost.tapText(measure.getWindow().getDecorView(), "Salva");

        root.findViewById(R.id.add_workers).performClick();
        Dialog worker = dialogWith(R.id.hoursEditText);
        type(worker, R.id.feedbackNoteEditText, "Muratori");
        type(worker, R.id.numWorkerEditText, "3");
        type(worker, R.id.hoursEditText, "8");
        worker.findViewById(R.id.feedback_save).performClick();

        root.findViewById(R.id.add_observation).performClick();
        Dialog observation = dialogWith(R.id.photo_view);
        type(observation, R.id.feedbackNoteEditText, "Consegna ferro");
        observation.findViewById(R.id.feedback_save).performClick();

        // Each section is a child node of the diary's detail, and one save per section should
        // leave exactly one entry in each.
        String detail = "diary_detail/" + id;
        children(detail + "/Measures", 1);
        children(detail + "/Workers", 1);
        children(detail + "/Observations", 1);
        // DiaryInfo is a single value rather than a list, so it is checked for the weather text
        // instead of being counted.
        assertTrue(read(detail + "/DiaryInfo").getValue().toString().contains("Sereno"));
        // All three lists must show their entries; rows returns the rows' text, so contains
        // matches a substring of any row.
        AppHost.waitFor("rows shown", () -> rows(root.findViewById(R.id.worker_list)).contains("Muratori")
                && rows(root.findViewById(R.id.measure_list)).contains("Scavo fondazioni")
                && rows(root.findViewById(R.id.observation_list)).contains("Consegna ferro"));

        root.findViewById(R.id.generate_pdf).performClick();
        // The dialog with pdf2doc_button marks the end of generation, and the file manager must
        // then hold an item of type application/pdf.
        Dialog done = dialogWith(R.id.pdf2doc_button);
        AppHost.waitFor("diary PDF in the file manager", () -> ReportScreens.fileManagerItems().contains("application/pdf"));
        // PDFs found under the app's firebase-storage folder are gathered into the fresh list;
        // exactly one is expected, so a second generated file would fail the count.
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = pdfText(uploaded.get(0));
        // Every typed value must appear in the extracted PDF text, and "12" is the length typed
        // above, so a measure number must reach the document; the failure message carries the
        // whole text.
        for (String s : new String[]{"Via Roma 1", "Edil Srl", "Sereno", "Scavo fondazioni", "12", "Muratori", "Consegna ferro"})
            assertTrue(s + " in " + text, text.contains(s));
        done.findViewById(R.id.pdf_close).performClick();

        // Going back builds a new list screen, so its ListView is looked up again rather than
        // reusing the one from before.
        root.findViewById(R.id.relative_option).performClick();
        DiaryListSmartphone again = shown(main, DiaryListSmartphone.class);
        ListView shown = again.getView().findViewById(R.id.reportList);
        AppHost.waitFor("diaries listed again", () -> shown.getAdapter().getCount() == 2);
        View rowB = null;
        // getView builds a fresh row on each call, and the row showing "Diario B" is found by its
        // text because the test does not fix the list order.
        for (int i = 0; i < 2; i++)
            if (AppHost.texts(shown.getAdapter().getView(i, null, shown)).contains("Diario B")) rowB = shown.getAdapter().getView(i, null, shown);
        rowB.findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        // One entry left, and the following check shows it is "Diario A", so the delete removed
        // only the chosen diary.
        children(listPath, 1);
        AppHost.waitFor("one diary listed", () -> shown.getAdapter().getCount() == 1);
        assertTrue(rows(shown).contains("Diario A"));
    }

    /** Shared with a project member, renamed; a signature from the pad; a measure edited and deleted. */
    @Test
    public void shareRenameSignatureMeasureEdit() throws Exception {
        String project = DataRepository.getInstance().getSelectedProject().getId();
        // A member who joined the project (as an accepted invitation leaves it).
        FirebaseDatabase.getInstance().getReference("project_member/" + project + "/member2")
                .setValue(new ProjectMember("Anna", "Neri", "Geometra", false, ""));
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_diary));
        DiaryListSmartphone list = shown(main, DiaryListSmartphone.class);
        newDiary(list, "Diario A");
        // The only diary's key, needed for the report_user_relationship and diary_detail paths
        // below.
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        ListView diaries = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("diary listed", () -> diaries.getAdapter().getCount() == 1);

        diaries.getAdapter().getView(0, null, diaries).findViewById(R.id.relative_menu_inspection).performClick();
        Dialog menu = dialogWith(R.id.modShare);
        // In this row menu modShare opens the member picker; the seeded member must be listed, and
        // checking the first row then going next performs the share.
        menu.findViewById(R.id.modShare).performClick();
        Dialog share = dialogWith(R.id.new_file_email_selection);
        ListView members = share.findViewById(R.id.new_file_email_selection);
        assertTrue(rows(members).contains("Anna"));
        members.getAdapter().getView(0, null, members).findViewById(R.id.check).performClick();
        share.findViewById(R.id.new_file_phase_2_2_next).performClick();
        // The share copies the diary entry under the member's own list for the same project, and
        // report_user_relationship/<key> gains one entry.
        assertTrue(children("diary_list/member2/" + project, 1).getValue().toString().contains("Diario A"));
        children("report_user_relationship/" + id, 1);
        menu.findViewById(R.id.modMenuCancel).performClick();

        diaries.getAdapter().getView(0, null, diaries).findViewById(R.id.relative_menu_inspection).performClick();
        // The menu dialog is found by modShare, and its modifyButton opens the name popup used for
        // renaming.
        dialogWith(R.id.modShare).findViewById(R.id.modifyButton).performClick();
        Dialog name = dialogWith(R.id.diaryNameEditText);
        type(name, R.id.diaryNameEditText, "Diario rinominato");
        name.findViewById(R.id.new_diary_next).performClick();
        AppHost.waitFor("renamed", () -> rows(diaries).contains("Diario rinominato"));
        // The count stays at 1, so the rename changed the existing entry instead of adding a new
        // one.
        assertEquals(1, Steps.count(read(listPath)));

        tapRow(diaries, "Diario rinominato");
        DiaryFormView form = shown(main, DiaryFormView.class);
        View root = form.getView();
        root.findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.photo_view);
        type(sign, R.id.feedbackNoteEditText, "Luca Verdi");
        // Tapping the photo area must start SignActivity; its result is then delivered by hand
        // below.
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        assertEquals(SignActivity.class.getName(), pad.getComponent().getClassName());
        File png = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "firma.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 40×30 PNG in the cache directory plays the pad's output, and receiveResult
            // hands its path to the main activity under the "result" extra.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", png.getAbsolutePath()));
        sign.findViewById(R.id.feedback_save).performClick();
        String signs = children("diary_detail/" + id + "/Signs", 1).getValue().toString();
        // The saved sign must hold the typed signer text and a "/o/" segment, as in a storage
        // download link, so the image was uploaded and not only kept locally.
        assertTrue(signs, signs.contains("Luca Verdi") && signs.contains("/o/"));

        root.findViewById(R.id.add_measure).performClick();
        Dialog measure = dialogWith(R.id.heightEditText);
        type(measure, R.id.feedbackNoteEditText, "Muro perimetrale");
        // Only description and length are filled, so the edit step below can check that the length
        // comes back as "10".
        type(measure, R.id.lengthEditText, "10");
        measure.findViewById(R.id.feedback_save).performClick();
        children("diary_detail/" + id + "/Measures", 1);
        ListView measures = root.findViewById(R.id.measure_list);
        AppHost.waitFor("measure shown", () -> rows(measures).contains("Muro perimetrale"));
        // The row's modify icon opens the same menu as a list row, where modifyButton edits and
        // modMenuDelete deletes.
        measures.getAdapter().getView(0, null, measures).findViewById(R.id.measureModIcon).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modifyButton).performClick();
        Dialog edit = dialogWith(R.id.heightEditText);
        assertEquals("10", ((EditText) edit.findViewById(R.id.lengthEditText)).getText().toString());
        type(edit, R.id.lengthEditText, "25");
        edit.findViewById(R.id.feedback_save).performClick();
        // Both the database and the row must show 25, and the count staying at 1 shows the edit
        // replaced the measure instead of adding one.
        AppHost.waitFor("measure edited", () -> read("diary_detail/" + id + "/Measures").getValue().toString().contains("25")
                && rows(measures).contains("25"));
        assertEquals(1, Steps.count(read("diary_detail/" + id + "/Measures")));
        measures.getAdapter().getView(0, null, measures).findViewById(R.id.measureModIcon).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        // Deleting the only measure removes the whole Measures node, so getValue() is null and the
        // adapter empties.
        AppHost.waitFor("measure deleted", () -> read("diary_detail/" + id + "/Measures").getValue() == null
                && measures.getAdapter().getCount() == 0);
    }

    /** Tablet: the diary listed above the selected one deleted, then a measure added to the selected one. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletDeleteAboveSelected() {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_diary));
        DiaryViewTablet tablet = shown(main, DiaryViewTablet.class);
        for (String n : new String[]{"Diario A", "Diario B"}) {
            tablet.getView().findViewById(R.id.create_new_instance).performClick();
            Dialog popup = dialogWith(R.id.diaryNameEditText);
            type(popup, R.id.diaryNameEditText, n);
            popup.findViewById(R.id.new_diary_next).performClick();
        }
        ListView diaries = tablet.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two diaries listed", () -> diaries.getAdapter().getCount() == 2);
        String id = null;
        // The key of "Diario B", the diary the measure must land in.
        for (DataSnapshot d : children(listPath, 2).getChildren())
            if (d.getValue().toString().contains("Diario B")) id = d.getKey();
        tapRow(diaries, "Diario B");

        // The menu is opened on whichever row shows "Diario A", wherever it sits.
        for (int i = 0; i < 2; i++)
            if (AppHost.texts(diaries.getAdapter().getView(i, null, diaries)).contains("Diario A"))
                diaries.getAdapter().getView(i, null, diaries).findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("one diary listed", () -> diaries.getAdapter().getCount() == 1);
        // The tablet's add_measure acts on the selected diary. If "Diario A" was at position 0 and
        // "Diario B" at 1, B moves to 0 after the delete, and the measure must still be saved
        // under B's key.
        tablet.getView().findViewById(R.id.add_measure).performClick();
        Dialog measure = dialogWith(R.id.heightEditText);
        type(measure, R.id.feedbackNoteEditText, "Scavo fondazioni");
        // The tablet popup is saved through diary_next rather than feedback_save.
        measure.findViewById(R.id.diary_next).performClick();
        assertTrue(children("diary_detail/" + id + "/Measures", 1).getValue().toString().contains("Scavo fondazioni"));
    }

    /** A diary screen that was left no longer follows the opened diary. */
    @Test
    public void aLeftDiaryStopsListening() {
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_diary));
        DiaryListSmartphone list = shown(main, DiaryListSmartphone.class);
        newDiary(list, "Diario A");
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        ListView diaries = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("diary listed", () -> diaries.getAdapter().getCount() == 1);
        tapRow(diaries, "Diario A");
        ListView measures = shown(main, DiaryFormView.class).getView().findViewById(R.id.measure_list);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // A measure is written straight into the opened diary's detail; the left screen's adapter
        // staying at 0 shows it no longer reacts to that node.
        Db.put("diary_detail/" + id + "/Measures/-m1", Map.of("description", "Scavo"));
        assertEquals(0, measures.getAdapter().getCount());
    }

    /**
     * Opens the create popup, types the name and confirms, but checks nothing itself; callers
     * verify the outcome, including the refusal of an empty name.
     */
    private static void newDiary(DiaryListSmartphone list, String name) {
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog popup = dialogWith(R.id.diaryNameEditText);
        type(popup, R.id.diaryNameEditText, name);
        popup.findViewById(R.id.new_diary_next).performClick();
    }
}
