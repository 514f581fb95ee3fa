/*
 * Robolectric tests of ShowPdfPopUp. pdf() builds a two-page PDF in memory, and storedReport()
 * uploads it to Firebase Storage under the user's and project's documents folder and wraps its
 * download URL in the app's Document. show() opens the popup and waits until its progress bar is
 * gone. The first test checks the title, that sharing hands out the same bytes through the app's
 * file provider and closes the popup, and that a second popup passes the document to
 * ContactActivity and opens a FileManager screen. The second test blanks the cloud URL and expects
 * an error dialog on share.
 */
package obronix.me.beta.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowPdfPopUpTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** A two-page PDF report. */
    static byte[] pdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        // PdfWriter ties the document to the stream, so content goes to out as it is added.
        // newPage() between the two paragraphs gives two pages, and toByteArray() must follow
        // close(), which finishes the file.
        PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("Sopralluogo del 12 marzo"));
        document.newPage();
        document.add(new Paragraph("Firme"));
        document.close();
        return out.toByteArray();
    }

    /** A report PDF the app has stored in Storage, as the report forms hand it to the popup. */
    static obronix.me.beta.documents.showDocuments.model.Document storedReport(byte[] bytes) {
        String uid = DataRepository.getInstance().getUser().getId();
        String pid = DataRepository.getInstance().getSelectedProject().getId();
        // The path is uid/pid/documents/ followed by the file name, taken from the signed-up user
        // and their selected project, so a project must be open first.
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(uid + "/" + pid + "/documents/Sopralluogo 12-03.pdf");
        // A one-element array lets the listener lambda set the URL, since captured locals must be
        // effectively final. It stays null until both the upload and the URL lookup succeed.
        Uri[] url = {null};
        // The download URL is requested only after the upload succeeds; if either step fails,
        // url[0] is never set for the wait below.
        ref.putBytes(bytes).addOnSuccessListener(s -> ref.getDownloadUrl().addOnSuccessListener(u -> url[0] = u));
        AppHost.waitFor("pdf stored", () -> url[0] != null);
        // The URL string and the byte count, given as a decimal string ("1234" for a 1234-byte
        // file), come from the upload. The id content set next is what the ContactActivity check
        // reads back.
        obronix.me.beta.documents.showDocuments.model.Document doc = new obronix.me.beta.documents.showDocuments.model.Document(
                "Sopralluogo 12-03.pdf", "12/03/2026", AppHost.NAME + " " + AppHost.SURNAME, uid, url[0].toString(), "pdf", "", "" + bytes.length, false);
        doc.setIdContent("insp-1");
        return doc;
    }

    /** Shows the popup on the main screen as a report form does once its PDF is ready. */
    static Dialog show(Activity main, obronix.me.beta.documents.showDocuments.model.Document doc) {
        // The popup is taken as the latest dialog right after show(), and the hidden progress bar
        // is the sign that the PDF has loaded.
        ShowPdfPopUp.show(new AlertDialog.Builder(main), main.getLayoutInflater(), doc, main, main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.waitFor("pdf shown", () -> dialog.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void pdfIsShownSharedAndHandedToContactsAndDocuments() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        byte[] bytes = pdf();
        obronix.me.beta.documents.showDocuments.model.Document doc = storedReport(bytes);
        Dialog dialog = show(main, doc);
        assertEquals("Sopralluogo 12-03.pdf", ((TextView) dialog.findViewById(R.id.documents_title)).getText().toString());

        dialog.findViewById(R.id.share_out).performClick();
        Intent chooser = AppHost.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent in EXTRA_INTENT, and its stream must be a content URI
        // of the provider named after the package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getPackageName() + ".provider", stream.getAuthority());
        // The provider's root external_app_files is the app's external files dir.
        File shared = new File(main.getExternalFilesDir(null), stream.getPath().substring("/external_app_files/".length()));
        // The shared file must hold exactly the uploaded bytes, so the file handed out is byte for
        // byte the stored report.
        assertArrayEquals(bytes, Files.readAllBytes(shared.toPath()));
        // Sharing also closes the popup, so the next checks open a new one.
        assertFalse(dialog.isShowing());

        Dialog again = show(main, doc);
        again.findViewById(R.id.contact_list).performClick();
        Intent contacts = AppHost.nextStarted(main);
        assertEquals(ContactActivity.class.getName(), contacts.getComponent().getClassName());
        // The document reaches ContactActivity serialized under "myDocument", and its id content,
        // insp-1, shows that it is the one shown in the popup.
        assertEquals("insp-1", ((obronix.me.beta.documents.showDocuments.model.Document) contacts.getSerializableExtra("myDocument")).getIdContent());

        again.findViewById(R.id.to_documents).performClick();
        assertFalse(again.isShowing());
        // The fragment change is not immediate, so the test polls the fragment in frame_container
        // until its class name starts with FileManager.
        AppHost.waitFor("documents tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getClass().getSimpleName().startsWith("FileManager"));
    }

    @Test
    public void sharingAReportWithoutACloudUrlShowsTheError() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        obronix.me.beta.documents.showDocuments.model.Document doc = storedReport(pdf());
        // With the cloud URL blanked, share is expected to raise the error dialog. Unlike show(),
        // this test does not wait for the progress bar before clicking.
        doc.setUrlCloud("");
        ShowPdfPopUp.show(new AlertDialog.Builder(main), main.getLayoutInflater(), doc, main, main);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.share_out).performClick();
        // This passes only when a dialog other than the popup is the latest and its window text
        // includes alert_error_message.
        AppHost.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != popup
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.alert_error_message)));
    }
}
