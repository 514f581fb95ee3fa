/*
 * Checks the accounting module's PDF output end to end on a freshly signed-up account. Each test
 * writes workers or notes straight into the Realtime Database under the record the form has
 * selected. It then opens the print dialogs from the form, ticks section check boxes and waits for
 * a PDF to appear under Backend.storageDir(). The PDF is read back with the PdfReader and
 * PdfTextExtractor of the com.lowagie library to see which names and figures it holds.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.standin.Backend;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** The accounting PDF of a record: the print dialog, the sections chosen, the PDF built, uploaded and shown in the documents popup. */
@RunWith(RobolectricTestRunner.class)
public class AccountingPrintTest {
    /**
     * JUnit makes a new instance for each test, so this captures the default Locale as it was
     * before each test and lets tearDown put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // Must run before any app code, so that the repository, Firebase, Dexter and FileProvider
        // statics left by an earlier test are gone.
        AppHost.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Collects .pdf files at any depth under dir. listFiles returns null for a missing directory,
     * which yields an empty list, not an exception. The order follows listFiles and is not sorted,
     * so callers that take get(0) count on there being one PDF.
     */
    static List<File> pdfs(File dir) {
        List<File> out = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) out.addAll(pdfs(f));
                else if (f.getName().endsWith(".pdf")) out.add(f);
            }
        return out;
    }

    /**
     * Overwrites the worker node at key under that record in accounting_detail. Idling the main
     * looper runs the callbacks the write has queued on the main thread before the test goes on.
     */
    private static void worker(String record, String key, String name, String role, double hours, double cost) {
        Map<String, Object> worker = new HashMap<>();
        worker.put("name", name);
        worker.put("role", role);
        worker.put("company", "Edil Roma");
        worker.put("workedHours", hours);
        worker.put("costPerHour", cost);
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/" + record + "/Workers/" + key).setValue(worker);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountingPdfWithChosenSections() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        // The repository's selected record is the one the form opened, so the workers land where
        // the form and the print read them.
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        worker(record, "w1", "Luca Bianchi", "Carpentiere", 8, 25);
        worker(record, "w2", "Giorgio Verdi", "Muratore", 6, 22);

        // The dialog that opens first picks the kind of print: modifyButton leads to the
        // accounting print, while journalPdfWithCoverAndDaySections presses modMenuCancel for the
        // journal.
        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View print = Ui.dialogView();

        // no section chosen: only a warning
        print.findViewById(R.id.modAddNote).performClick();
        // ShadowToast keeps the text of the latest toast shown, so this checks the message the
        // empty choice produced.
        assertEquals(main.getString(R.string.acc_print_error), ShadowToast.getTextOfLatestToast());

        ((CheckBox) print.findViewById(R.id.check_worker)).setChecked(true);
        print.findViewById(R.id.modAddNote).performClick();
        // The upload counts as done once a PDF appears in the storage folder, and that stored copy
        // is the one read below.
        AppHost.waitFor("the PDF uploaded", () -> !pdfs(Backend.storageDir()).isEmpty());
        File pdf = pdfs(Backend.storageDir()).get(0);
        // getTextFromPage counts from 1, so this is the first page only.
        String text = new PdfTextExtractor(new PdfReader(pdf.getAbsolutePath())).getTextFromPage(1);
        assertTrue(text, text.contains("Luca Bianchi") && text.contains("Giorgio Verdi"));
        // After the upload, the documents popup must list the file under the same name it was
        // stored with.
        AppHost.waitFor("the documents popup", () -> AppHost.texts(Ui.dialogView()).contains(pdf.getName()));
    }

    @Test
    public void workerHoursOfTwoRecordsSummed() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        // a second record of the same day, the worker on both: 4:30 and 3:35
        String list = "accounting_list/" + Ui.dynamicUserId() + "/" + Ui.projectId() + "/";
        // Copying the first record's list entry to r2 gives the second record the same fields, its
        // date included.
        FirebaseDatabase.getInstance().getReference(list + "r2").setValue(AppHost.read(list + record));
        // The assertion below expects 4.30 and 3.35 to be read as hours.minutes: 30 + 35 minutes
        // make 1 h 05, so 4 + 3 + 1 h 05 = 8 h 05, and 8 + 5/60 hours at 20 comes to 161.67,
        // printed with a decimal comma.
        worker(record, "w1", "Luca Bianchi", "Carpentiere", 4.30, 20);
        worker("r2", "w1", "Luca Bianchi", "Carpentiere", 3.35, 20);

        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        ShadowLooper.idleMainLooper();
        ((CheckBox) Ui.dialogView().findViewById(R.id.check_worker)).setChecked(true);
        Ui.dialogView().findViewById(R.id.modAddNote).performClick();
        AppHost.waitFor("the PDF uploaded", () -> !pdfs(Backend.storageDir()).isEmpty());
        String text = new PdfTextExtractor(new PdfReader(pdfs(Backend.storageDir()).get(0).getAbsolutePath())).getTextFromPage(1);
        // 8 h 05 at 20 an hour
        assertTrue(text, text.contains("8,05") && text.contains("161,67"));
    }

    @Test
    public void journalPdfWithCoverAndDaySections() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        worker(record, "w1", "Luca Bianchi", "Carpentiere", 8, 25);
        Map<String, Object> note = new HashMap<>();
        note.put("note", "Getto del solaio al piano terra");
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/" + record + "/Annotations/a1").setValue(note);
        ShadowLooper.idleMainLooper();

        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        ShadowLooper.idleMainLooper();
        // modMenuCancel picks the journal rather than the accounting print in the first dialog.
        Ui.dialogView().findViewById(R.id.modMenuCancel).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View print = Ui.dialogView();
        ((CheckBox) print.findViewById(R.id.check_production)).setChecked(true);
        ((CheckBox) print.findViewById(R.id.check_worker)).setChecked(true);
        print.findViewById(R.id.modAddNote).performClick();
        AppHost.waitFor("the journal uploaded", () -> !pdfs(Backend.storageDir()).isEmpty());
        PdfReader reader = new PdfReader(pdfs(Backend.storageDir()).get(0).getAbsolutePath());
        // Page 1 is taken to be the cover, so at least one day page must follow it.
        assertTrue(reader.getNumberOfPages() >= 2);
        StringBuilder days = new StringBuilder();
        // The text of every page after the first is joined, because the note and the worker may
        // fall on different pages.
        for (int page = 2; page <= reader.getNumberOfPages(); page++) days.append(new PdfTextExtractor(reader).getTextFromPage(page));
        assertTrue(days.toString(), days.toString().contains("Getto del solaio al piano terra") && days.toString().contains("Luca Bianchi"));
    }
}
