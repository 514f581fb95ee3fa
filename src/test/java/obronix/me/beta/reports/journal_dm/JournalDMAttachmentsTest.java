/*
 * Drives the site journal day form through its two attachment flows: photos handed back by the
 * burst camera and PDFs handed back by the document picker. Each test signs up, opens a project
 * and a new day through JournalDMFormTest.openNewDay. It then answers the other activity's request
 * with receiveResult and checks two things: the node under JournalSteps.dayPath() and the rows of
 * the form's expandable list. The photo test goes on from the saved task to the calendar task
 * intent, and the PDF test views one stored file and deletes one.
 */
package obronix.me.beta.reports.journal_dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.utils.GenericFileProvider;

@RunWith(RobolectricTestRunner.class)
public class JournalDMAttachmentsTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Site journal day: a task with two photos from the burst camera, then a calendar task made from it. */
    @Test
    public void taskPhotosGoToTheTaskAndToACalendarTask() throws Exception {
        // signUpAndOpenProject returns the activity controller, and get() gives the running
        // MainActivity that every later shadow call targets.
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = JournalDMFormTest.openNewDay(main);

        // Group 0 of the form is the tasks section, as the "/tasks" path checked below shows; its
        // header's add button opens the task popup, which is found by its save button id.
        JournalDMFormTest.header(form, 0).findViewById(R.id.add_button_section).performClick();
        Dialog popup = ReportsHost.dialogWith(R.id.journal_dm_save);
        popup.findViewById(R.id.relative_add).performClick();
        // The camera starts only after permission, so allowCamera must run before the started
        // activity is read.
        ReportsHost.allowCamera();
        // getNextStartedActivityForResult returns the request; passing this same intent to
        // receiveResult routes the result back to the code that asked for it.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(obronix.me.beta.cameraBurst.CameraBurstActivity.class.getName(), camera.intent.getComponent().getClassName());
        // What the burst camera leaves when it closes: the uploaded shots in the repository, RESULT_OK.
        for (String shot : new String[]{"scavo", "armatura"}) {
            // Each shot goes into the repository's preview list with a cloud URL; the attachment
            // check below matches the "photos/<name>.jpg" part of that URL.
            PreviewObject preview = new PreviewObject(shot + ".jpg", new File(main.getCacheDir(), shot + ".jpg"), true);
            preview.setCloudURL("http://127.0.0.1:8765/photos/" + shot + ".jpg");
            DataRepository.getInstance().addPreivewObjectList(preview);
        }
        // The result Intent is empty, so the photos can reach the popup only through the
        // repository list filled above.
        Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // A visible slider shows the popup took in the shots before the task is saved.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.slider).getVisibility());
        JournalDMFormTest.saveTaskPopup("Scavo e armatura");

        String tasks = JournalSteps.dayPath() + "/tasks";
        AppHost.waitFor("task with photos", () -> AppHost.read(tasks) != null);
        // Only one task was saved, so the first value of the tasks node is that task.
        Map<?, ?> task = (Map<?, ?>) ((Map<?, ?>) AppHost.read(tasks)).values().iterator().next();
        assertEquals("Scavo e armatura", task.get("description"));
        assertTrue(String.valueOf(task.get("attachments")), String.valueOf(task.get("attachments")).contains("photos/scavo.jpg")
                && String.valueOf(task.get("attachments")).contains("photos/armatura.jpg"));

        AppHost.waitFor("task shown", () -> JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(0) == 1);
        // On this task row, relativeDelete starts CalendarTaskActivity, as the next asserts check,
        // and carries the task's text and both photos.
        JournalDMFormTest.child(form, 0, 0).findViewById(R.id.relativeDelete).performClick();
        Intent calendar = AppHost.nextStarted(main);
        assertEquals(CalendarTaskActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(2, calendar.getIntExtra("source", 0));
        assertEquals("Scavo e armatura", calendar.getStringExtra("task_description"));
        assertEquals(2, ((ArrayList<?>) calendar.getSerializableExtra("photos")).size());
    }

    /**
     * Writes a one-paragraph PDF into the cache and returns its content URI. The provider for that
     * authority must already exist, which is why the test creates it before the first call.
     */
    private static Uri pdf(Activity activity, String name, String text) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(file));
        doc.open();
        doc.add(new Paragraph(text));
        // Closing the document writes the PDF's end and closes the stream; a file read before this
        // would be incomplete.
        doc.close();
        Uri uri = FileProvider.getUriForFile(activity, "obronix.me.beta.provider", file);
        // The file's bytes as the picker's provider streams them (a ParcelFileDescriptor can't be closed on this JVM).
        Shadows.shadowOf(activity.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            // Each call of the supplier opens a new stream, so every read of the URI starts at the
            // first byte.
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                // A missing file fails the test at the read instead of handing the app a null
                // stream.
                throw new AssertionError(e);
            }
        });
        return uri;
    }

    /** Site journal day, attached PDFs: two picked at once are stored and listed; one is viewed; one is deleted. */
    @Test
    public void pickedPdfsAreStoredViewedAndDeleted() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // The document picker's side: a provider that serves the chosen files (name and size).
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        // The authority matches the one pdf() passes to getUriForFile, and grantUriPermissions
        // lets the picked URIs be read.
        info.authority = "obronix.me.beta.provider";
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(GenericFileProvider.class).create(info);
        JournalDMFormView form = JournalDMFormTest.openNewDay(main);
        String pdfs = JournalSteps.dayPath() + "/pdfAttached";

        // Group 5 is the attached PDFs section (the "/pdfAttached" node), and its add button
        // starts the system document picker.
        JournalDMFormTest.header(form, 5).findViewById(R.id.add_button_section).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());
        // newRawUri makes the first item and addItem the second, so the result carries a two-file
        // selection in ClipData.
        ClipData picked = ClipData.newRawUri("pdf", pdf(main, "verbale-consegna.pdf", "Verbale di consegna lavori"));
        picked.addItem(new ClipData.Item(pdf(main, "piano-sicurezza.pdf", "Piano di sicurezza")));
        Intent result = new Intent();
        result.setClipData(picked);
        Shadows.shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);

        AppHost.waitFor("two PDFs stored", () -> AppHost.read(pdfs) != null && ((Map<?, ?>) AppHost.read(pdfs)).size() == 2);
        // stored() sorts the names, so the expected order is alphabetical whatever order they were
        // picked or written in.
        assertEquals("[piano-sicurezza.pdf, verbale-consegna.pdf]", JournalDMFormTest.stored(pdfs, "name").toString());
        AppHost.waitFor("two PDFs listed", () -> JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(5) == 2);
        String shown = JournalDMFormTest.shownChildren(form, 5);
        assertTrue(shown, shown.contains("verbale-consegna.pdf") && shown.contains("piano-sicurezza.pdf"));

        // Tapping the card of the first PDF row opens the viewer dialog, which is found by its
        // pdfView id.
        JournalDMFormTest.child(form, 5, 0).findViewById(R.id.feedback_card).performClick();
        Dialog viewer = ReportsHost.dialogWith(R.id.pdfView);
        // The progress bar going GONE marks the end of loading, and only then is the viewer
        // closed.
        AppHost.waitFor("PDF loaded", () -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        viewer.findViewById(R.id.modMenuCancel).performClick();

        // Delete asks for confirmation; exit_close confirms it, and both the node and the list
        // must drop to one entry.
        JournalDMFormTest.child(form, 5, 0).findViewById(R.id.relativeDelete).performClick();
        ReportsHost.dialogWith(R.id.exit_close).findViewById(R.id.exit_close).performClick();
        AppHost.waitFor("one PDF left", () -> ((Map<?, ?>) AppHost.read(pdfs)).size() == 1);
        AppHost.waitFor("one PDF listed", () -> JournalDMFormTest.sections(form).getExpandableListAdapter().getChildrenCount(5) == 1);
    }
}
