package obronix.me.beta.reports.inspectionReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.pdfText;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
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
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { new Throwable("EXIT " + status).printStackTrace(System.out); throw new SecurityException("exit"); }
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkPermission(java.security.Permission perm, Object c) {}
        });
        LetterheadInfo letterhead = new LetterheadInfo();
        System.out.println("STEP 1");
        letterhead.setCompanyName("Studio Bianchi");
        System.out.println("STEP 2");
        FirebaseDatabase.getInstance().getReference("letterhead_Info/" + DataRepository.getInstance().getUser().getId()).setValue(letterhead);
        System.out.println("STEP 3");

        Steps.openTile(main, main.getString(R.string.report_choice_inspection));
        System.out.println("STEP 4");
        ReportFormView form = shown(main, ReportFormView.class);
        System.out.println("STEP 5");
        String id = children(listPath, 1).getChildren().iterator().next().getKey();
        System.out.println("STEP 6");

        form.getView().findViewById(R.id.add_info).performClick();
        System.out.println("STEP 7");
        Dialog info = dialogWith(R.id.inspectedByEditText);
        System.out.println("STEP 8");
        type(info, R.id.noteEditText, "Via Roma 1");
        System.out.println("STEP 9");
        type(info, R.id.inspectedByEditText, "Ing. Bianchi");
        System.out.println("STEP 10");
        info.findViewById(R.id.feedback_save).performClick();
        System.out.println("STEP 11");
        addNote(form, R.id.add_task, "Ponteggio incompleto");
        System.out.println("STEP 12");
        addNote(form, R.id.add_feedback, "Parapetti da montare");
        System.out.println("STEP 13");

        children("inspection_detail/" + id + "/FoundThat", 1);
        System.out.println("STEP 14");
        children("inspection_detail/" + id + "/Comments", 1);
        System.out.println("STEP 15");
        AppHost.waitFor("info saved", () -> String.valueOf(read("inspection_detail/" + id + "/InspectionInfo").getValue()).contains("Ing. Bianchi"));
        System.out.println("STEP 16");
        AppHost.waitFor("finding shown", () -> rows(form.getView().findViewById(R.id.task_list)).contains("Ponteggio incompleto"));
        System.out.println("STEP 17");
        assertTrue(rows(form.getView().findViewById(R.id.feedback_list)).contains("Parapetti da montare"));
        System.out.println("STEP 18");

        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        System.out.println("STEP 19");
        Dialog done = dialogWith(R.id.documents_title);
        System.out.println("STEP 20");
        List<File> uploaded = Steps.pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        System.out.println("STEP 21");
        assertEquals(1, uploaded.size());
        System.out.println("STEP 22");
        String text = pdfText(uploaded.get(0));
        System.out.println("STEP 23");
        for (String s : new String[]{"Via Roma 1", "Ing. Bianchi", "Ponteggio incompleto", "Parapetti da montare", "Studio Bianchi"})
            assertTrue(s + " in " + text, text.contains(s));
        children("updates_list/" + DataRepository.getInstance().getUser().getId(), 1);
        System.out.println("STEP 24");

        done.dismiss();
        System.out.println("STEP 25");
        form.getView().findViewById(R.id.relative_option).performClick();
        System.out.println("STEP 26");
        ReportListSmartphone list = shown(main, ReportListSmartphone.class);
        System.out.println("STEP 27");
        newInspection(list, "");
        System.out.println("STEP 28");
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        System.out.println("STEP 29");
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        System.out.println("STEP 30");
        assertTrue(name.isShowing());
        System.out.println("STEP 31");
        type(name, R.id.inspectionNameEditText, "Verifica B");
        System.out.println("STEP 32");
        name.findViewById(R.id.new_inspection_next).performClick();
        System.out.println("STEP 33");
        children(listPath, 2);
        System.out.println("STEP 34");
        ListView reports = list.getView().findViewById(R.id.reportList);
        System.out.println("STEP 35");
        AppHost.waitFor("two inspections listed", () -> reports.getAdapter().getCount() == 2);
        System.out.println("STEP 36");
        assertTrue(rows(reports).contains("Verifica B"));
        System.out.println("STEP 37");

        int b = rows(reports).split("\\|")[0].contains("Verifica B") ? 0 : 1;
        System.out.println("STEP 38");
        reports.getAdapter().getView(b, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
        System.out.println("STEP 39");
        dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
        System.out.println("STEP 40");
        children(listPath, 1);
        System.out.println("STEP 41");
        AppHost.waitFor("one inspection listed", () -> reports.getAdapter().getCount() == 1);
        System.out.println("STEP 42");
        assertTrue(read("inspection_detail/" + id).getValue() != null);
        System.out.println("STEP 43");
    }

    private static void newInspection(ReportListSmartphone list, String name) {
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog popup = dialogWith(R.id.inspectionNameEditText);
        type(popup, R.id.inspectionNameEditText, name);
        popup.findViewById(R.id.new_inspection_next).performClick();
    }

    private static void addNote(ReportFormView form, int button, String note) {
        form.getView().findViewById(button).performClick();
        Dialog popup = dialogWith(R.id.feedbackNoteEditText);
        type(popup, R.id.feedbackNoteEditText, note);
        popup.findViewById(R.id.feedback_save).performClick();
    }
}
