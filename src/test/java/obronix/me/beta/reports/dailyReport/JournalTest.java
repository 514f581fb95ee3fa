/*
 * A Robolectric test that creates two legacy journals in the phone layout, fills one through its
 * info, measure, workers and annotation dialogs, then prints it. Results are checked in three
 * places in turn: the entries under journal_detail for the journal's id, the form's lists, and the
 * text of the single PDF found in the app's firebase-storage folder. setUp builds listPath for the
 * signed-up user and the selected project, and the journal's id is the key of the list entry whose
 * value text holds its name.
 */
package obronix.me.beta.reports.dailyReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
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
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.inspectionReport.Steps;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {
    private MainActivity main;
    private String listPath;

    @Before
    public void setUp() throws Exception {
        // The reset comes before sign-up so the test starts from a fresh host, and the legacy
        // journal flag is set before any journal screen opens.
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        repo.getAuthPermission().setShowLegacyJournal(true);
        listPath = "journal_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    /** Phone: two journals (an empty name refused), open one, info, a measure, workers, an annotation, the PDF. */
    @Test
    public void createFillAndPrint() throws Exception {
        Steps.openTile(main, main.getString(R.string.report_choice_journal));
        JournalListSmartphone list = shown(main, JournalListSmartphone.class);
        // An empty name is confirmed first; the dialog must stay open with an error on the field,
        // and that same dialog is then finished with a valid name.
        newJournal(list, "");
        Dialog name = dialogWith(R.id.inspectionNameEditText);
        assertNotNull(((EditText) name.findViewById(R.id.inspectionNameEditText)).getError());
        assertTrue(name.isShowing());
        type(name, R.id.inspectionNameEditText, "Giornale 1");
        name.findViewById(R.id.new_inspection_next).performClick();
        newJournal(list, "Giornale 2");
        // The id below comes from this list snapshot, read before the rows are waited for.
        DataSnapshot journals = children(listPath, 2);
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two journals listed", () -> reports.getAdapter().getCount() == 2);
        String id = null;
        for (DataSnapshot j : journals.getChildren())
            if (String.valueOf(j.getValue()).contains("Giornale 1")) id = j.getKey();
        // detail ends with a slash, so the section names Measures, Workers, Annotations and
        // JournalInfo append straight to it.
        String detail = "journal_detail/" + id + "/";

        Steps.tapRow(reports, "Giornale 1");
        JournalFormView form = shown(main, JournalFormView.class);
        form.getView().findViewById(R.id.add_info).performClick();
        // The dialog is waited for by securityEditText, the field typed last, and all five info
        // fields are filled.
        Dialog info = dialogWith(R.id.securityEditText);
        type(info, R.id.noteEditText, "Via Roma 1");
        type(info, R.id.companyEditText, "Edil Srl");
        type(info, R.id.weatherEditText, "Sereno");
        type(info, R.id.dlEditText, "Ing. Rossi");
        type(info, R.id.securityEditText, "Geom. Neri");
        info.findViewById(R.id.feedback_save).performClick();

        form.getView().findViewById(R.id.add_measure).performClick();
        Dialog measure = dialogWith(R.id.widthEditText);
        type(measure, R.id.feedbackNoteEditText, "Scavo fondazioni");
        // Count and sizes are typed as text; only the description is checked afterwards, and no
        // value derived from them is.
        type(measure, R.id.numEditText, "2");
        type(measure, R.id.heightEditText, "1.5");
        type(measure, R.id.lengthEditText, "10");
        type(measure, R.id.widthEditText, "3");
        measure.findViewById(R.id.feedback_save).performClick();

        form.getView().findViewById(R.id.add_workers).performClick();
        Dialog workers = dialogWith(R.id.hoursEditText);
        type(workers, R.id.feedbackNoteEditText, "Muratori");
        type(workers, R.id.numWorkerEditText, "4");
        type(workers, R.id.hoursEditText, "8");
        workers.findViewById(R.id.feedback_save).performClick();

        form.getView().findViewById(R.id.add_annotation).performClick();
        Dialog note = dialogWith(R.id.feedbackNoteEditText);
        type(note, R.id.feedbackNoteEditText, "Getto completato");
        note.findViewById(R.id.feedback_save).performClick();

        // Each list section must hold one entry, while the info is read as one JournalInfo value.
        children(detail + "Measures", 1);
        children(detail + "Workers", 1);
        children(detail + "Annotations", 1);
        assertTrue(String.valueOf(read(detail + "JournalInfo").getValue()).contains("Edil Srl"));
        // Only the first list is waited for; the other two are asserted right after it.
        AppHost.waitFor("rows shown", () -> rows(form.getView().findViewById(R.id.worker_list)).contains("Muratori"));
        assertTrue(rows(form.getView().findViewById(R.id.measure_list)).contains("Scavo fondazioni"));
        assertTrue(rows(form.getView().findViewById(R.id.annotation_list)).contains("Getto completato"));

        form.getView().findViewById(R.id.generate_pdf).performClick();
        // The PDF dialog is known by pdf2doc_button; exactly one PDF must then be found under the
        // local firebase-storage folder.
        dialogWith(R.id.pdf2doc_button);
        List<File> uploaded = Steps.pdfs(new File(ApplicationProvider.getApplicationContext().getFilesDir(), "firebase-storage"), new ArrayList<>());
        assertEquals(1, uploaded.size());
        String text = Steps.pdfText(uploaded.get(0));
        // Every text typed into the form must show in the extracted text, and a failure message
        // includes the whole text.
        for (String s : new String[]{"Via Roma 1", "Edil Srl", "Sereno", "Ing. Rossi", "Geom. Neri", "Scavo fondazioni", "Muratori", "Getto completato"})
            assertTrue(s + " in " + text, text.contains(s));
    }

    /**
     * It confirms without checking the outcome, so callers check afterwards whether the dialog
     * stayed open or the entry appeared.
     */
    private static void newJournal(JournalListSmartphone list, String name) {
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog popup = dialogWith(R.id.inspectionNameEditText);
        type(popup, R.id.inspectionNameEditText, name);
        popup.findViewById(R.id.new_inspection_next).performClick();
    }
}
