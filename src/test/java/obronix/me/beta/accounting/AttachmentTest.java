/*
 * Robolectric test of adding a PDF attachment to the record selected in the accounting form. It
 * writes a real one-page PDF with the com.lowagie classes and answers the app's document-picker
 * request with that file's Uri through the activity shadow. After the named attachment is saved,
 * the stored cloud copy is downloaded through Firebase Storage and its text is compared with the
 * original.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.storage.FirebaseStorage;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** A PDF attached to a record: picked with the system document picker, named, described, uploaded and stored. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    /**
     * Default locale captured so tearDown can put it back.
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

    @Test
    public void pickedPdfAttachedToRecord() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();

        // the file the user picks, in the device's downloads
        File picked = new File(main.getExternalFilesDir(null), "DDT_145.pdf");
        // One page whose text is the marker checked on the downloaded copy at the end.
        Document pdf = new Document();
        PdfWriter.getInstance(pdf, new FileOutputStream(picked));
        pdf.open();
        pdf.add(new Paragraph("Documento di trasporto 145"));
        pdf.close();

        while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) ;
        // The loop above drains earlier activity requests, so the next one read is the picker
        // opened from this popup.
        form.getView().findViewById(R.id.attachment_section_add).performClick();
        ShadowLooper.idleMainLooper();
        View popup = Ui.dialogView();
        popup.findViewById(R.id.attachment_add_image).performClick();
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker must ask the system document UI for PDF files only.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/pdf", pick.getType());
        // The file comes back as a file Uri; the preview becomes visible once the popup has
        // accepted it.
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.attachment_view).getVisibility());

        ((EditText) popup.findViewById(R.id.nameEditText)).setText("DDT 145");
        ((EditText) popup.findViewById(R.id.noteEditText)).setText("Consegna calcestruzzo");
        popup.findViewById(R.id.feedback_save).performClick();
        String attachments = "accounting_detail/" + Ui.projectId() + "/" + record + "/Attachments";
        // Polled because the upload and the database write finish asynchronously.
        AppHost.waitFor("the attachment stored", () -> AppHost.read(attachments) != null);
        // Attachments are stored under a generated key, so the single child is read whatever its
        // key.
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppHost.read(attachments)).values().iterator().next();
        assertEquals("DDT 145", stored.get("name"));
        assertEquals("Consegna calcestruzzo", stored.get("description"));

        // the uploaded copy is the picked PDF
        File copy = new File(main.getCacheDir(), "copy.pdf");
        // A one-element array lets the success listener set the flag from a lambda, which may only
        // capture effectively final locals.
        boolean[] done = {false};
        // cloudUrl is resolved as a Storage location with getReferenceFromUrl and downloaded into
        // the cache file.
        FirebaseStorage.getInstance().getReferenceFromUrl((String) stored.get("cloudUrl")).getFile(copy).addOnSuccessListener(s -> done[0] = true);
        AppHost.waitFor("the download", () -> done[0]);
        // Page 1 of the downloaded copy must contain the marker text written above.
        assertTrue(new PdfTextExtractor(new PdfReader(copy.getAbsolutePath())).getTextFromPage(1).contains("Documento di trasporto 145"));
    }
}
