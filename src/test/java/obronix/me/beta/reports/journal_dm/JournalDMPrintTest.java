/*
 * Checks PDF printing of the site journal end to end. Letterhead data is written for the user,
 * days and tasks are created through the list and the day form, the print dialog's date range is
 * validated, and the PDF is fetched from the URL stored in the user's updates node, with its text
 * extracted by PdfReader and PdfTextExtractor. addTask and pick drive the task popup and the date
 * pickers and wait for, or idle, the main looper, so each step is applied before the next. The
 * second test stores one real image and registers two photo previews, only one of which has a file
 * behind it, then checks that the PDF still lists an attachment.
 */
package obronix.me.beta.reports.journal_dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;

@RunWith(RobolectricTestRunner.class)
public class JournalDMPrintTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Adds a task to the first section. An empty section is reached through its header's add
     * button, otherwise through the add row of the last child; for example, with 2 tasks it taps
     * child 1 and waits until the count is 3.
     */
    private static void addTask(JournalDMFormView form, String note) {
        int before = JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(0);
        if (before == 0) JournalDMFormTest.header(form, 0).findViewById(R.id.add_button_section).performClick();
        else JournalDMFormTest.child(form, 0, before - 1).findViewById(R.id.relative_add_new_item).performClick();
        JournalDMFormTest.saveTaskPopup(note);
        AppHost.waitFor("task " + note, () -> JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(0) == before + 1);
    }

    /**
     * Opens the date picker from the given field, sets the date (month 0-based), confirms, and
     * idles the main looper so the dialog's label is updated before the next step.
     */
    private static void pick(Dialog print, int field, int year, int month, int day) {
        print.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Print the site journal for a range (the letterhead screen is a tap away): the days in it, with the letterhead, make a PDF that is uploaded, registered and shown. */
    @Test
    public void journalOfARangeIsPrintedUploadedAndShown() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        String uid = DataRepository.getInstance().getUser().getId();
        Map<String, Object> letterhead = new HashMap<>();
        String[][] fields = {{"companyName", "Edilizia Bianchi Srl"}, {"vat", "IT01234567890"}, {"email", "info@bianchi.example"},
                {"address", "Via Roma 1"}, {"city", "Roma"}, {"province", "RM"}, {"color", "#336699"}, {"imageCloudPath", ""},
                {"tableHeaderStyle", ""}};
        for (String[] field : fields) letterhead.put(field[0], field[1]);
        // The letterhead is written straight under letterhead_Info for this user before printing,
        // so the company name can be looked for in the PDF; the image path and header style are
        // left empty.
        FirebaseDatabase.getInstance().getReference("letterhead_Info").child(uid).setValue(letterhead);

        JournalDMListView list = JournalSteps.openJournalList(main);
        JournalSteps.createDay(list, 2026, 2, 5, "Sereno");
        JournalSteps.createDay(list, 2026, 2, 20, "Vento");
        JournalSteps.waitRows(list, 2);
        JournalSteps.openDay(list, "20/03/2026");
        JournalDMFormView late = ReportsHost.shown(main, JournalDMFormView.class);
        // This task belongs to a day outside the range printed later, so it must not appear in the
        // PDF.
        addTask(late, "Fuori periodo");
        // This option leaves the form, and the list is looked up again rather than reusing the
        // earlier reference.
        late.getView().findViewById(R.id.relative_option).performClick();
        ShadowLooper.idleMainLooper();
        list = ReportsHost.shown(main, JournalDMListView.class);
        JournalSteps.waitRows(list, 2);
        JournalSteps.openDay(list, "05/03/2026");
        JournalDMFormView form = ReportsHost.shown(main, JournalDMFormView.class);
        addTask(form, "Getto del solaio");
        addTask(form, "Posa dei ferri");

        form.getView().findViewById(R.id.goToCartaIntestata).performClick();
        // Only the launched intent's target class is checked; the letterhead screen itself is not
        // driven.
        assertEquals(obronix.me.beta.letterhead.LetterHeadActivity.class.getName(), AppHost.nextStarted(main).getComponent().getClassName());

        form.getView().findViewById(R.id.generate_relative).performClick();
        Dialog print = ReportsHost.dialogWith(R.id.generatePDF);
        // The start label begins at the opened day's date, which here is also the earliest day.
        assertEquals("05/03/2026", ((TextView) print.findViewById(R.id.start_date_label)).getText().toString());
        pick(print, R.id.start_date, 2026, 2, 10);
        print.findViewById(R.id.generatePDF).performClick();
        // A start date of the 10th is refused with the date error toast, and the dialog stays open
        // for a corrected range.
        assertEquals(main.getString(R.string.task_date_text_error), ShadowToast.getTextOfLatestToast());
        assertTrue(print.isShowing());
        // The range from the 1st to the 10th takes in the day on the 5th and leaves out the day on
        // the 20th.
        pick(print, R.id.start_date, 2026, 2, 1);
        pick(print, R.id.end_date, 2026, 2, 10);
        print.findViewById(R.id.generatePDF).performClick();

        Dialog shown = ReportsHost.dialogWith(R.id.documents_title);
        String fileName = ((TextView) shown.findViewById(R.id.documents_title)).getText().toString();
        // The shown file name starts with both range ends, their slashes turned into underscores,
        // and the project name; startsWith allows for anything after it.
        assertTrue(fileName, fileName.startsWith("01_03_2026 - 10_03_2026_" + AppHost.PROJECT));

        Map<?, ?> updates = (Map<?, ?>) AppHost.read("updates_list/" + uid);
        // Exactly one notice is registered for the user; its file name must match the dialog title
        // and its url is the uploaded PDF read below.
        assertEquals(1, updates.size());
        Map<?, ?> notice = (Map<?, ?>) updates.values().iterator().next();
        assertEquals(fileName, notice.get("fileName"));
        String text;
        try (InputStream in = new URL(String.valueOf(notice.get("url"))).openStream()) {
            PdfReader pdf = new PdfReader(in);
            StringBuilder sb = new StringBuilder();
            // PdfReader numbers pages from 1, so the loop runs from 1 up to and including
            // getNumberOfPages.
            for (int p = 1; p <= pdf.getNumberOfPages(); p++) sb.append(new PdfTextExtractor(pdf).getTextFromPage(p)).append('\n');
            text = sb.toString();
        }
        // Both tasks of the printed day and the letterhead's company name must be in the text.
        assertTrue(text, text.contains("Getto del solaio") && text.contains("Posa dei ferri"));
        assertTrue(text, text.contains("05/03/2026") && text.contains("Edilizia Bianchi Srl"));
        // The task of the day outside the range must not be in the text, which shows the range
        // filters the days.
        assertFalse(text, text.contains("Fuori periodo"));
    }

    /** Print a day whose task has two photos, one of which can no longer be downloaded: the other photo is still in the PDF. */
    @Test
    public void photoIsPrintedWhenAnotherOfTheTaskCannotBeLoaded() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // A blank 40x30 PNG is written under photos/scavo.png in the storage directory; no file is
        // written for "mancante", so loading that photo fails.
        java.io.File png = new java.io.File(com.google.firebase.standin.Backend.storageDir(), "photos/scavo.png");
        png.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        JournalDMFormView form = JournalDMFormTest.openNewDay(main);
        JournalDMFormTest.header(form, 0).findViewById(R.id.add_button_section).performClick();
        ReportsHost.dialogWith(R.id.journal_dm_save).findViewById(R.id.relative_add).performClick();
        ReportsHost.allowCamera();
        // The request is captured now so that its result can be delivered after the previews have
        // been queued.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        for (String shot : new String[]{"scavo", "mancante"}) {
            obronix.me.beta.cameraBurst.PreviewObject preview = new obronix.me.beta.cameraBurst.PreviewObject(shot + ".png", new java.io.File(main.getCacheDir(), shot + ".png"), true);
            // Each preview points to the storage URL of its own photo, but only the first has a
            // file at that path.
            preview.setCloudURL(com.google.firebase.standin.Backend.storageUrl("photos/" + shot + ".png"));
            DataRepository.getInstance().addPreivewObjectList(preview);
        }
        // The camera result is delivered only after both previews are in the repository, and it
        // carries an empty intent.
        org.robolectric.Shadows.shadowOf(main).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        JournalDMFormTest.saveTaskPopup("Scavo");
        AppHost.waitFor("task", () -> JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(0) == 1);

        form.getView().findViewById(R.id.generate_relative).performClick();
        // The print dialog's default range is used, so the day just created is printed.
        ReportsHost.dialogWith(R.id.generatePDF).findViewById(R.id.generatePDF).performClick();
        // The documents dialog appears only once the PDF is done, so the updates node can be read
        // afterwards.
        ReportsHost.dialogWith(R.id.documents_title);
        Map<?, ?> updates = (Map<?, ?>) AppHost.read("updates_list/" + DataRepository.getInstance().getUser().getId());
        StringBuilder text = new StringBuilder();
        try (InputStream in = new URL(String.valueOf(((Map<?, ?>) updates.values().iterator().next()).get("url"))).openStream()) {
            PdfReader pdf = new PdfReader(in);
            for (int p = 1; p <= pdf.getNumberOfPages(); p++) text.append(new PdfTextExtractor(pdf).getTextFromPage(p));
        }
        // The PDF text must hold the attachment label followed by " 1.", so the photo that could
        // be loaded is still printed.
        assertTrue(text.toString(), text.toString().contains(main.getString(R.string.journal_dm_pdf_attach) + " 1."));
    }
}
