/*
 * Builds a one-page PDF in memory with the com.lowagie classes, uploads it to Firebase Storage,
 * then runs PdfViewerUtil.getPdfFile against a plain Robolectric activity. Both tests poll with
 * AppHost.waitFor, because uploads, downloads and the error toast all arrive through asynchronous
 * callbacks.
 */
package obronix.me.beta.pdfViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;

/** A PDF stored in Storage is downloaded to a local file named after the document and handed to the caller; a missing one shows the error. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerUtilTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void storedPdfDownloadedToNamedFile() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("Verbale di collaudo n. 7"));
        // Closing the document writes the finished PDF into the byte stream; the bytes are
        // uploaded only after this.
        document.close();
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("p1/docs/verbale.pdf");
        String[] url = new String[1];
        // The download URL is fetched only after putBytes has succeeded; a one-element array holds
        // it because a lambda cannot assign a local variable.
        ref.putBytes(pdf.toByteArray()).continueWithTask(t -> ref.getDownloadUrl()).addOnSuccessListener(u -> url[0] = u.toString());
        AppHost.waitFor("the upload", () -> url[0] != null);

        obronix.me.beta.documents.showDocuments.model.Document doc = new obronix.me.beta.documents.showDocuments.model.Document();
        doc.setName("Verbale collaudo.pdf");
        // The document carries the download URL as urlCloud, not the storage path.
        doc.setUrlCloud(url[0]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File[] got = new File[1];
        // got[0] stays null until the callback hands over the downloaded file, which is what the
        // wait below watches.
        new PdfViewerUtil().getPdfFile(activity, doc, file -> got[0] = file);
        AppHost.waitFor("the download", () -> got[0] != null);

        // The local file takes its name from setName, and page 1's extracted text shows the
        // content survived the upload and download.
        assertEquals("Verbale collaudo.pdf", got[0].getName());
        PdfReader reader = new PdfReader(got[0].getAbsolutePath());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Verbale di collaudo n. 7"));
    }

    @Test
    public void missingStoredPdfShowsTheError() {
        obronix.me.beta.documents.showDocuments.model.Document doc = new obronix.me.beta.documents.showDocuments.model.Document();
        doc.setName("Verbale collaudo.pdf");
        // urlCloud is the reference string of a path nothing was uploaded to, so the download
        // fails and the general_text_error toast is expected instead of a file.
        doc.setUrlCloud(FirebaseStorage.getInstance().getReference().child("p1/docs/gone.pdf").toString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PdfViewerUtil().getPdfFile(activity, doc, file -> { });
        AppHost.waitFor("the error", () -> activity.getString(R.string.general_text_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
