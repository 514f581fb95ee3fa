/*
 * Robolectric tests for e-mailing a document from the PDF popup to contacts picked on the contact
 * screen. Each test signs up, opens a project and writes contacts under contacts/<user id> in the
 * Realtime Database. It then taps the popup's contact entry and follows the ContactActivity it
 * starts. Next it ticks rows and confirms, polls the AppHost outbox for the recorded e-mail
 * request and checks its recipients and parameters. The second test recreates the contact screen
 * before choosing, so the document handed to it must survive recreation.
 */
package obronix.me.beta.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.ShowPdfPopUp;

@RunWith(RobolectricTestRunner.class)
public class SendToContactTest {
    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test, so every test begins from whatever state AppHost.reset
        // restores.
        AppHost.reset();
    }

    /** The e-mail the Brevo stand-in received, or null. */
    static JSONObject sentEmail() throws Exception {
        // Each outbox line is parsed as JSON only after it passes the cheap "smtp" text check. A
        // line that mentions smtp but is not valid JSON throws a JSONException. The body of the
        // first line whose path is the e-mail endpoint is returned.
        for (String line : AppHost.outbox().split("\n"))
            if (line.contains("smtp") && new JSONObject(line).getString("path").equals("/v3/smtp/email"))
                return new JSONObject(line).getJSONObject("body");
        // Returning null when no line matches lets the waitFor predicates below keep polling until
        // the request shows up.
        return null;
    }

    @Test
    public void documentIsEmailedToTheChosenContacts() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        String admin = DataRepository.getInstance().getUser().getId();
        DatabaseReference book = FirebaseDatabase.getInstance().getReference("contacts").child(admin);
        // Three contacts are written so the test can tick the first and third and check that the
        // second is left out.
        book.child("c1").setValue(new Contact("Anna Bianchi", "anna@edil.it", "3330001111", "Edil Srl", "Geometra"));
        book.child("c2").setValue(new Contact("Bruno Neri", "bruno@neri.it", "", "", ""));
        book.child("c3").setValue(new Contact("Carla Blu", "carla@blu.it", "", "", ""));
        // The document name given here is what the e-mail must carry as params.taskTitle further
        // down.
        Document doc = new Document("Giornale 12-03.pdf", "12/03/2026", "Mario Rossi", admin,
                "http://127.0.0.1:8765/v0/b/local/o/journal.pdf?alt=media", "pdf", "", "1000", false);

        ShowPdfPopUp.show(new androidx.appcompat.app.AlertDialog.Builder(main), main.getLayoutInflater(), doc, main, main);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.contact_list).performClick();
        ContactActivity contacts = AppHost.follow(main, ContactActivity.class).get();
        // The contacts reach the adapter only after the database delivers them, so the test polls
        // until all three rows exist.
        AppHost.waitFor("contacts listed", () -> ContactTest.list(contacts).getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.relative_confirm_add).getVisibility());

        // Confirming with nothing ticked must show the error toast and keep the screen open, per
        // the two asserts that follow.
        contacts.findViewById(R.id.relative_confirm_add).performClick();
        assertEquals(contacts.getString(R.string.contacts_email_error_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(contacts.isFinishing());

        // Rows 0 and 2 are ticked; the bcc check below holds only if the adapter lists the
        // contacts in c1, c2, c3 order.
        ContactTest.row(contacts, 0).findViewById(R.id.checkObject).performClick();
        ContactTest.row(contacts, 2).findViewById(R.id.checkObject).performClick();
        contacts.findViewById(R.id.relative_confirm_add).performClick();
        assertEquals(contacts.getString(R.string.contacts_email_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());

        // sentEmail throws checked exceptions, which the predicate cannot pass on, so they are
        // rethrown as AssertionError and fail the test instead of being lost.
        AppHost.waitFor("e-mail sent", () -> {
            try {
                return sentEmail() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject email = sentEmail();
        // The chosen contacts are expected in bcc and the signed-up user's own address in cc.
        String bcc = email.getJSONArray("bcc").toString();
        assertTrue(bcc, bcc.contains("anna@edil.it") && bcc.contains("carla@blu.it") && !bcc.contains("bruno@neri.it"));
        assertTrue(email.getJSONArray("cc").toString().contains(AppHost.EMAIL));
        assertEquals("Giornale 12-03.pdf", email.getJSONObject("params").getString("taskTitle"));
        // split with limit -1 keeps trailing empty pieces, so n occurrences of "contact_sent"
        // always give n + 1 pieces. A length of 3 therefore means exactly two recorded rows, one
        // per ticked contact.
        AppHost.waitFor("sheet rows", () -> AppHost.outbox().split("contact_sent", -1).length == 3);
    }

    @Test
    public void documentIsStillEmailedAfterTheScreenIsRecreated() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        String admin = DataRepository.getInstance().getUser().getId();
        FirebaseDatabase.getInstance().getReference("contacts").child(admin).child("c1")
                .setValue(new Contact("Anna Bianchi", "anna@edil.it", "3330001111", "Edil Srl", "Geometra"));
        Document doc = new Document("Giornale 12-03.pdf", "12/03/2026", "Mario Rossi", admin,
                "http://127.0.0.1:8765/v0/b/local/o/journal.pdf?alt=media", "pdf", "", "1000", false);

        ShowPdfPopUp.show(new androidx.appcompat.app.AlertDialog.Builder(main), main.getLayoutInflater(), doc, main, main);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.contact_list).performClick();
        // recreate() runs before the list is awaited, so the document and the send path must work
        // from the rebuilt activity.
        ContactActivity contacts = AppHost.follow(main, ContactActivity.class).recreate().get();
        AppHost.waitFor("contacts listed", () -> ContactTest.list(contacts).getAdapter().getCount() == 1);
        ContactTest.row(contacts, 0).findViewById(R.id.checkObject).performClick();
        contacts.findViewById(R.id.relative_confirm_add).performClick();

        AppHost.waitFor("e-mail sent", () -> {
            try {
                return sentEmail() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Once only the single contact is ticked, the e-mail sent after recreation must still name
        // the same document.
        assertEquals("Giornale 12-03.pdf", sentEmail().getJSONObject("params").getString("taskTitle"));
    }
}
