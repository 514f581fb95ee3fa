/*
 * Robolectric tests of the Covid checklist, where CovidFormView shows eight section lists of
 * checks, CovidListSmartphone is the phone list and ReportCovidViewTablet the two-pane tablet
 * layout. setUp resets AppHost and signs up, keeping the activity controller so that one test can
 * recreate the activity, and builds listPath under covid_checklist_list. openCovid puts
 * ReportCovidView in the main container, after which a first checklist exists whose key names
 * covid_checklist_detail/<key>. Tests answer checks and popups, hand the signature pad a PNG, and
 * check the stored values, the list rows and the text of the uploaded PDF.
 */
package obronix.me.beta.reports.CovidReport;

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
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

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
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.data.source.Injection;

@RunWith(RobolectricTestRunner.class)
public class CovidChecklistTest {
    /**
     * Controller kept from signup so that formSurvivesRecreation can recreate the activity.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;
    private MainActivity main;
    private String listPath;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        mainCtl = AppHost.signUpAndOpenProject();
        main = mainCtl.get();
        DataRepository repo = DataRepository.getInstance();
        listPath = "covid_checklist_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** As ReportChoiceView's "report_choice_covid" item starts it. */
    static void openCovid(MainActivity main) {
        // Builds the fragment with a presenter that uses the injected repository and puts it in
        // frame_container; idling the main looper runs the commit before the test looks for the
        // form.
        ReportCovidView view = ReportCovidView.newInstance();
        view.setPresenter(new ReportCovidPresenter(view, Injection.provideDataRepository(main)));
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, view).commit();
        ShadowLooper.idleMainLooper();
    }

    /** First checklist after signup: 33 checks, answers, note, advice, info, PDF; then the list and a new checklist. */
    @Test
    public void firstChecklistAnswersPdfThenList() throws Exception {
        openCovid(main);
        CovidFormView form = shown(main, CovidFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        View root = form.getView();
        int[] lists = {R.id.section1list, R.id.section2list, R.id.section3list, R.id.section4list,
                R.id.section5list, R.id.section6list, R.id.section7list, R.id.section8list};
        // The section lists get their adapters later, so the test waits for the eighth one before
        // counting.
        AppHost.waitFor("sections", () -> ((ListView) root.findViewById(R.id.section8list)).getAdapter() != null);
        int total = 0;
        for (int list : lists) total += ((ListView) root.findViewById(list)).getAdapter().getCount();
        // The eight adapters together must hold 33 checks.
        assertEquals(33, total);

        ListView section1 = root.findViewById(R.id.section1list);
        // The first three rows of section 1 take yes, no and not applicable; NA is tapped twice,
        // and the empty value stored for check 3 shows that the second tap clears it.
        View yes = row(section1, 0), no = row(section1, 1), na = row(section1, 2);
        yes.findViewById(R.id.checkYes).performClick();
        na.findViewById(R.id.checkNA).performClick();
        na.findViewById(R.id.checkNA).performClick();
        // Answering no opens an advice dialog with the covid_2_advice text, and addNote stores
        // that text as the note of check 2.
        no.findViewById(R.id.checkNo).performClick();
        Dialog advice = dialogWith(R.id.textAdvice);
        assertEquals(main.getString(R.string.covid_2_advice), ((TextView) advice.findViewById(R.id.textAdvice)).getText().toString());
        advice.findViewById(R.id.addNote).performClick();
        // The fourth row's detail button opens a note popup, and its text becomes the note of
        // check 4.
        row(section1, 3).findViewById(R.id.buttonDetail).performClick();
        Dialog note = dialogWith(R.id.noteWEditText);
        type(note, R.id.noteWEditText, "Termoscanner all'ingresso");
        note.findViewById(R.id.modAddNote).performClick();

        root.findViewById(R.id.addGeneralInfo).performClick();
        Dialog info = dialogWith(R.id.inspectedByEditText);
        type(info, R.id.noteEditText, "Via Roma 1");
        type(info, R.id.inspectedByEditText, "Ing. Bianchi");
        info.findViewById(R.id.feedback_save).performClick();

        String detail = "covid_checklist_detail/" + id;
        // Section 1 holds one child for each answered or noted check, keyed 1 to 4: yes is stored
        // as "1", no as "0" and a cleared answer as "".
        AppHost.waitFor("checks stored", () -> Steps.count(read(detail + "/section1")) == 4);
        assertEquals("1", check(detail, 1).get("value"));
        assertEquals("0", check(detail, 2).get("value"));
        assertEquals(main.getString(R.string.covid_2_advice), check(detail, 2).get("note"));
        assertEquals("", check(detail, 3).get("value"));
        assertEquals("Termoscanner all'ingresso", check(detail, 4).get("note"));
        assertTrue(read(detail + "/ChecklistInfo").getValue().toString().contains("Ing. Bianchi"));
        // The info card must show the place after the save.
        AppHost.waitFor("info card", () -> "Via Roma 1".equals(((TextView) root.findViewById(R.id.noteEditText)).getText().toString()));

        root.findViewById(R.id.generate_pdf_inspection).performClick();
        Dialog done = dialogWith(R.id.documents_title);
        assertTrue(((TextView) done.findViewById(R.id.documents_title)).getText().toString().endsWith(".pdf"));
        DataRepository repo = DataRepository.getInstance();
        // Making the PDF is expected to add one entry to the project's Covid19 folder node.
        children("folder_detail/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId() + "/Covid19", 1);
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = pdfText(uploaded.get(0));
        // "Informare i lavoratori" is never typed by the test, so it reaches the PDF from the
        // app's own text.
        for (String s : new String[]{"Via Roma 1", "Ing. Bianchi", "Termoscanner all'ingresso", "Informare i lavoratori"})
            assertTrue(s + " in " + text, text.contains(s));

        done.dismiss();
        // Back in the list, an empty name must be rejected with an error before a second checklist
        // is created.
        root.findViewById(R.id.relative_option).performClick();
        CovidListSmartphone list = shown(main, CovidListSmartphone.class);
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        type(name, R.id.inspectionNameEditText, "");
        name.findViewById(R.id.new_inspection_next).performClick();
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        type(name, R.id.inspectionNameEditText, "Verifica B");
        name.findViewById(R.id.new_inspection_next).performClick();
        children(listPath, 2);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two checklists listed", () -> reports.getAdapter().getCount() == 2);
        assertTrue(rows(reports).contains("Verifica B"));
    }

    /** The form turned (the main screen recreated): the Covid screen shows its list again, and the checklist opens from it. */
    @Test
    public void formSurvivesRecreation() throws Exception {
        openCovid(main);
        shown(main, CovidFormView.class);
        // Waits for the checklist entry before recreating the activity.
        children(listPath, 1);
        // The recreated MainActivity must show the Covid list rather than the form.
        MainActivity again = mainCtl.recreate().get();
        ShadowLooper.idleMainLooper();
        CovidListSmartphone list = shown(again, CovidListSmartphone.class);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("checklist listed", () -> reports.getAdapter().getCount() == 1);
        // Tapping the only row opens the form again, and its sections getting adapters confirms it
        // was built.
        reports.performItemClick(reports.getAdapter().getView(0, null, reports), 0, 0);
        ShadowLooper.idleMainLooper();
        View root = shown(again, CovidFormView.class).getView();
        AppHost.waitFor("sections", () -> ((ListView) root.findViewById(R.id.section8list)).getAdapter() != null);
    }

    /** A signature from the pad; then rename, duplicate and delete from the list. */
    @Test
    public void signatureThenRenameDuplicateDelete() throws Exception {
        openCovid(main);
        CovidFormView form = shown(main, CovidFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.feedbackNoteEditText);
        type(sign, R.id.feedbackNoteEditText, "Luca Verdi");
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        assertEquals(SignActivity.class.getName(), pad.getComponent().getClassName());
        // A blank 40 by 30 PNG stands for what the pad leaves.
        File png = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "firma.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", png.getAbsolutePath()));
        sign.findViewById(R.id.feedback_save).performClick();
        String signs = children("covid_checklist_detail/" + id + "/Signs", 1).getValue().toString();
        // "/o/" in the stored sign is the path segment of a Storage download URL, so the picture
        // was uploaded.
        assertTrue(signs, signs.contains("Luca Verdi") && signs.contains("/o/"));
        AppHost.waitFor("signature shown", () -> rows(form.getView().findViewById(R.id.sectionSignlist)).contains("Luca Verdi"));

        form.getView().findViewById(R.id.relative_option).performClick();
        CovidListSmartphone list = shown(main, CovidListSmartphone.class);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("checklist listed", () -> reports.getAdapter().getCount() == 1);
        menu(reports, 0, R.id.modifyButton);
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        type(name, R.id.inspectionNameEditText, "Verifica rinominata");
        name.findViewById(R.id.new_inspection_next).performClick();
        AppHost.waitFor("renamed", () -> rows(reports).contains("Verifica rinominata"));
        // After the rename, Steps.count of the ChecklistInfo node must still give 1.
        assertEquals(1, Steps.count(read("covid_checklist_detail/" + id + "/ChecklistInfo")));

        // modShare duplicates the checklist; the copy's key is the one that differs from the
        // original id, and its signs must hold the original signer.
        menu(reports, 0, R.id.modShare);
        AppHost.waitFor("duplicate listed", () -> reports.getAdapter().getCount() == 2);
        String copy = null;
        for (com.google.firebase.database.DataSnapshot d : children(listPath, 2).getChildren()) if (!d.getKey().equals(id)) copy = d.getKey();
        assertTrue(children("covid_checklist_detail/" + copy + "/Signs", 1).getValue().toString().contains("Luca Verdi"));

        // The renamed original is found by its text because the duplicate can sit at either
        // position.
        for (int i = 0; i < 2; i++)
            if (AppHost.texts(reports.getAdapter().getView(i, null, reports)).contains("Verifica rinominata")) {
                menu(reports, i, R.id.modMenuDelete);
                break;
            }
        children(listPath, 1);
        // The original's whole detail node must read as null, with one row left.
        AppHost.waitFor("original gone", () -> read("covid_checklist_detail/" + id).getValue() == null && reports.getAdapter().getCount() == 1);
    }

    /** A signature picked, the popup closed with back: the next sign is saved without that picture. */
    @Test
    public void signPopupClosedWithBackLeavesNoPicture() throws Exception {
        openCovid(main);
        CovidFormView form = shown(main, CovidFormView.class);
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.feedbackNoteEditText);
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        File png = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "firma.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", png.getAbsolutePath()));
        // Closing with back after the pad returned a picture must drop that picture: the next
        // popup, saved with only a name, must store a sign without "/o/".
        sign.onBackPressed();

        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog next = dialogWith(R.id.feedbackNoteEditText);
        type(next, R.id.feedbackNoteEditText, "Anna Neri");
        next.findViewById(R.id.feedback_save).performClick();
        String signs = children("covid_checklist_detail/" + id + "/Signs", 1).getValue().toString();
        assertTrue(signs, signs.contains("Anna Neri") && !signs.contains("/o/"));
    }

    /** Tablet: deleting the selected checklist, the last row, selects the first one, whose PDF is then made. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletDeletingSelectedLastChecklistSelectsFirst() throws Exception {
        openCovid(main);
        // The method's qualifiers make openCovid show ReportCovidViewTablet, with one root for
        // both the list and the form.
        View root = shown(main, ReportCovidViewTablet.class).getView();
        ListView reports = root.findViewById(R.id.reportList);
        for (String checklist : new String[]{"Verifica A", "Verifica B"}) {
            root.findViewById(R.id.create_new_instance).performClick();
            Dialog name = dialogWith(R.id.inspectionNameEditText);
            type(name, R.id.inspectionNameEditText, checklist);
            name.findViewById(R.id.new_inspection_next).performClick();
            AppHost.waitFor(checklist + " listed", () -> rows(reports).contains(checklist));
            // Only A gets a place, saved under A's key while it is the single entry, so the place
            // field tells which checklist the pane shows.
            if (checklist.equals("Verifica A")) {
                String a = children(listPath, 1).getChildren().iterator().next().getKey();
                root.findViewById(R.id.addGeneralInfo).performClick();
                Dialog info = dialogWith(R.id.inspectedByEditText);
                type(info, R.id.noteEditText, "Via Roma 1");
                type(info, R.id.inspectedByEditText, "Ing. Bianchi");
                info.findViewById(R.id.feedback_save).performClick();
                AppHost.waitFor("info stored", () -> String.valueOf(read("covid_checklist_detail/" + a + "/ChecklistInfo").getValue()).contains("Via Roma 1"));
            }
        }
        TextView place = root.findViewById(R.id.noteEditText);
        tapRow(reports, "Verifica B");
        // B has no place stored, so the field must change once B is selected.
        AppHost.waitFor("Verifica B shown", () -> !"Via Roma 1".equals(place.getText().toString()));

        for (int i = 0; i < 2; i++)
            if (AppHost.texts(reports.getAdapter().getView(i, null, reports)).contains("Verifica B")) {
                menu(reports, i, R.id.modMenuDelete);
                break;
            }
        children(listPath, 1);
        // Once the selected B is deleted, A is the only row, and the pane must show its place
        // again.
        AppHost.waitFor("first checklist shown", () -> reports.getAdapter().getCount() == 1 && "Via Roma 1".equals(place.getText().toString()));
        root.findViewById(R.id.generate_pdf_inspection).performClick();
        // The PDF dialog is found by its pdf2doc button; exactly one upload must be there, and it
        // must hold A's place.
        dialogWith(R.id.pdf2doc_button);
        List<File> uploaded = pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        assertTrue(pdfText(uploaded.get(0)).contains("Via Roma 1"));
    }

    /**
     * Opens the menu of the row at position and taps item in the dialog, which is found by its
     * delete entry.
     */
    private static void menu(ListView list, int position, int item) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.relative_menu_inspection).performClick();
        dialogWith(R.id.modMenuDelete).findViewById(item).performClick();
    }

    /**
     * Reads a check of section 1 at the given key as a map holding value and note.
     */
    private static Map<?, ?> check(String detail, int position) {
        return (Map<?, ?>) read(detail + "/section1/" + position).getValue();
    }

    /**
     * Takes the row from the adapter rather than from the ListView's laid-out children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
