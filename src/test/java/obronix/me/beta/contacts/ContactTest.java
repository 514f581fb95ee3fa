/*
 * Robolectric tests that drive ContactActivity through its screens and check both the list it
 * shows and the data stored under "contacts/<user id>", read back through AppHost. The helpers
 * open the address book after sign-up and project setup, read row names from the list adapter, lay
 * out the list so row views exist, and drive the popup menu on each row. The first test adds two
 * contacts through the dialog, filling one name from a speech result, then edits one and deletes
 * the other. The second test checks where the back press leads, depending on the intent's "source"
 * extra. setUp calls AppHost.reset before every test.
 */
package obronix.me.beta.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.fileManager.shareFile.ShareFMActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The address book as the profile opens it. */
    static ContactActivity openAddressBook() {
        AppHost.signUpAndOpenProject();
        Context context = ApplicationProvider.getApplicationContext();
        // The "settings" source is the case in which the second test expects back to start no
        // other activity.
        return AppHost.launch(ContactActivity.class, new Intent(context, ContactActivity.class).putExtra("source", "settings")).get();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.itemList);
    }

    /** The name shown by each row of the list. */
    static String names(Activity activity) {
        ListView list = list(activity);
        StringBuilder sb = new StringBuilder();
        // The loop walks every adapter item, not only the visible rows, and each name ends with
        // ';'. Two contacts give "Anna Bianchi;bruno Neri;" and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(((Contact) list.getAdapter().getItem(i)).getFullName()).append(';');
        return sb.toString();
    }

    /** The row view of position, laid out. */
    static View row(Activity activity, int position) {
        ListView list = list(activity);
        // ListView creates child views only after it is measured and laid out, so this fixes an
        // exact 1080x1920 size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child indexes count from the first visible row. A position outside the laid-out rows
        // gives null, and the next call on it then fails.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps the row's menu icon and picks the item at index (0 modify, 1 delete) of the popup menu. */
    static void rowMenu(Activity activity, int position, int index) {
        row(activity, position).findViewById(R.id.modifyIcon).performClick();
        // The tap does not return the popup, so the code waits until Robolectric records a popup
        // for the application and then takes the latest one.
        AppHost.waitFor("popup menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The cast expects the menu's content view to be a ListView.
        ListView items = (ListView) popup.getContentView();
        // performItemClick takes a row view, a position and an id. The view is built from the
        // adapter with no recycled view.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, items.getAdapter().getItemId(index));
        AppHost.waitFor("menu item handled", () -> true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addEditAndDeleteContacts() {
        ContactActivity book = openAddressBook();
        String admin = DataRepository.getInstance().getUser().getId();
        // The empty-state view is shown while no contact exists.
        assertEquals(View.VISIBLE, book.findViewById(R.id.empty_relative).getVisibility());

        book.findViewById(R.id.add_member_first).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.emailEditText, "ANNA@Edil.it");
        // An email alone is not enough. Next puts an error on the name field and leaves the dialog
        // open.
        dialog.findViewById(R.id.new_inspector_next).performClick();
        assertEquals(book.getString(R.string.custom_object_sign_name), String.valueOf(((EditText) dialog.findViewById(R.id.inspectorNameEditText)).getError()));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.microphone_name).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The recognizer result "anna Bianchi" ends up in the name field as "Anna Bianchi", with
        // its first letter capitalised.
        shadowOf(book).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("anna Bianchi"))));
        assertEquals("Anna Bianchi", ((EditText) dialog.findViewById(R.id.inspectorNameEditText)).getText().toString());
        fill(dialog, R.id.companyEditText, "Edil Srl");
        dialog.findViewById(R.id.new_inspector_next).performClick();
        AppHost.waitFor("first contact listed", () -> names(book).equals("Anna Bianchi;"));

        book.findViewById(R.id.createNew).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        fill(second, R.id.inspectorNameEditText, "bruno Neri");
        fill(second, R.id.emailEditText, "bruno@neri.it");
        fill(second, R.id.inspectorRoleEditText, "Geometra");
        second.findViewById(R.id.new_inspector_next).performClick();
        // A typed name is kept as entered ("bruno Neri" stays lowercase), unlike the speech
        // result. It is listed after "Anna Bianchi".
        AppHost.waitFor("contacts sorted by name", () -> names(book).equals("Anna Bianchi;bruno Neri;"));
        assertEquals(View.GONE, book.findViewById(R.id.empty_relative).getVisibility());
        // The stored value is a map keyed by contact id, with one entry per contact.
        Map<String, Object> stored = (Map<String, Object>) AppHost.read("contacts/" + admin);
        assertEquals(2, stored.size());

        String annaId = ((Contact) list(book).getAdapter().getItem(0)).getId();
        Map<String, Object> anna = (Map<String, Object>) stored.get(annaId);
        assertEquals("anna@edil.it", anna.get("email"));
        assertEquals("Edil Srl", anna.get("company"));

        rowMenu(book, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // Menu index 0 on row 0 opens the edit dialog, already filled with Anna's stored email.
        assertEquals("anna@edil.it", ((EditText) edit.findViewById(R.id.emailEditText)).getText().toString());
        fill(edit, R.id.companyEditText, "Bianchi Costruzioni");
        edit.findViewById(R.id.new_inspector_next).performClick();
        AppHost.waitFor("contact edited", () -> "Bianchi Costruzioni".equals(AppHost.read("contacts/" + admin + "/" + annaId + "/company")));
        // Editing rewrites the existing entry rather than adding one, so the count stays at 2.
        assertEquals(2, ((Map<String, Object>) AppHost.read("contacts/" + admin)).size());

        rowMenu(book, 1, 1);
        // Menu index 1 on row 1 asks to delete bruno Neri, and exit_close confirms it in the
        // dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_close).performClick();
        AppHost.waitFor("contact deleted", () -> names(book).equals("Anna Bianchi;"));
        assertEquals(1, ((Map<String, Object>) AppHost.read("contacts/" + admin)).size());
        // The entry left is Anna's, found under the same id as before the delete.
        assertNotNull(AppHost.read("contacts/" + admin + "/" + annaId));
        AppHost.waitFor("address book sheet rows", () -> AppHost.outbox().contains("contact_create"));
    }

    @Test
    public void backReopensTheFileManagerOnlyWhenOpenedFromIt() {
        ContactActivity book = openAddressBook();
        book.onBackPressed();
        // Opened from settings, back only finishes the activity and starts nothing else.
        assertTrue(book.isFinishing());
        assertNull(shadowOf(book).getNextStartedActivity());

        Context context = ApplicationProvider.getApplicationContext();
        ContactActivity fromFiles = AppHost.launch(ContactActivity.class,
                new Intent(context, ContactActivity.class).putExtra("source", "file_manager")).get();
        fromFiles.onBackPressed();
        // Opened with source "file_manager", back starts ShareFMActivity.
        assertEquals(ShareFMActivity.class.getName(), shadowOf(fromFiles).getNextStartedActivity().getComponent().getClassName());
    }
}
