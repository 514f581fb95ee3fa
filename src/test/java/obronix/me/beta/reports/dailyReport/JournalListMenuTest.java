/*
 * Robolectric tests that drive the legacy journal screens of a freshly signed-up user's project
 * through their dialogs, then check the result both in the Firebase database and in the lists on
 * screen. setUp resets the host, opens a project and builds listPath, the per-user, per-project
 * list path whose child keys are journal ids, and those ids are reused under journal_detail. Each
 * test finds a journal's id from the list entry whose value text holds its name. Row actions go
 * through menu, and every dialog is waited for with dialogWith before anything is typed or clicked
 * in it.
 */
package obronix.me.beta.reports.dailyReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.read;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.gallery.adapter.sign.SignActivity;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.inspectionReport.InspectionListMenuTest;
import obronix.me.beta.reports.inspectionReport.Steps;

@RunWith(RobolectricTestRunner.class)
public class JournalListMenuTest {
    /**
     * Set in setUp before each test; listPath joins the dynamic user id and pid, so it covers only
     * the project opened at sign-up.
     */
    private MainActivity main;
    private String listPath;
    private String pid;

    @Before
    public void setUp() throws Exception {
        // The reset comes before sign-up so each test starts from a fresh host; get() takes the
        // main activity from the sign-up result.
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        // Turned on right after sign-up, before any journal screen is opened.
        repo.getAuthPermission().setShowLegacyJournal(true);
        pid = repo.getSelectedProject().getId();
        listPath = "journal_list/" + repo.getDynamicUserID() + "/" + pid;
    }

    /** Phone list menu: rename (an empty name refused), share with a member, delete. */
    @Test
    public void renameShareDelete() {
        // One member is written under the project before the share dialog opens, so the share step
        // can expect exactly one row, shown with first and last name.
        FirebaseDatabase.getInstance().getReference("project_member/" + pid + "/m-anna")
                .setValue(new ProjectMember("Anna", "Bianchi", "Geometra", false, ""));
        Steps.openTile(main, main.getString(R.string.report_choice_journal));
        JournalListSmartphone list = shown(main, JournalListSmartphone.class);
        // Both journals are made the same way: the create button, the naming dialog, the name
        // typed, then confirm.
        for (String n : new String[]{"Giornale 1", "Giornale 2"}) {
            list.getView().findViewById(R.id.create_new_instance).performClick();
            Dialog popup = dialogWith(R.id.inspectionNameEditText);
            type(popup, R.id.inspectionNameEditText, n);
            popup.findViewById(R.id.new_inspection_next).performClick();
        }
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two journals listed", () -> reports.getAdapter().getCount() == 2);
        // The key of the list entry whose value text contains Giornale 1 becomes id; the same key
        // names the journal under journal_detail.
        String id = null;
        for (DataSnapshot j : children(listPath, 2).getChildren())
            if (String.valueOf(j.getValue()).contains("Giornale 1")) id = j.getKey();

        menu(reports, "Giornale 1").findViewById(R.id.modifyButton).performClick();
        Dialog rename = dialogWith(R.id.diaryNameEditText);
        assertEquals("Giornale 1", ((EditText) rename.findViewById(R.id.diaryNameEditText)).getText().toString());
        // An empty name must leave the dialog open with an error on the field; the valid name is
        // then typed into that same dialog.
        type(rename, R.id.diaryNameEditText, "");
        rename.findViewById(R.id.new_diary_next).performClick();
        assertNotNull(((EditText) rename.findViewById(R.id.diaryNameEditText)).getError());
        assertTrue(rename.isShowing());
        type(rename, R.id.diaryNameEditText, "Giornale A");
        rename.findViewById(R.id.new_diary_next).performClick();
        String entry = listPath + "/" + id;
        // The rename is checked first in the stored entry at listPath/id, then in the rows of the
        // list.
        AppHost.waitFor("renamed", () -> String.valueOf(read(entry).getValue()).contains("Giornale A"));
        AppHost.waitFor("new name shown", () -> rows(reports).contains("Giornale A"));
        // The rename must keep the list at the same two entries, the count passed here as after
        // creation.
        children(listPath, 2);

        menu(reports, "Giornale A").findViewById(R.id.modShare).performClick();
        Dialog share = dialogWith(R.id.new_file_email_selection);
        ListView members = share.findViewById(R.id.new_file_email_selection);
        // Exactly one member row, the one written at the start of the test.
        assertEquals(1, members.getAdapter().getCount());
        assertTrue(AppHost.texts(members.getAdapter().getView(0, null, members)).contains("Anna Bianchi"));
        // Confirming the share must close the dialog; who receives it is not checked here.
        share.findViewById(R.id.new_file_phase_2_2_next).performClick();
        assertFalse(share.isShowing());

        // After delete, the list holds one entry and journal_detail/id reads as null, so delete
        // removes both the list entry and its detail.
        menu(reports, "Giornale A").findViewById(R.id.modMenuDelete).performClick();
        children(listPath, 1);
        assertNull(read("journal_detail/" + id).getValue());
        AppHost.waitFor("one journal listed", () -> reports.getAdapter().getCount() == 1);
        // The row that remains must be the other journal.
        assertTrue(rows(reports).contains("Giornale 2"));
    }

    /** Phone form: a signature drawn on the sign pad (its activity result), uploaded, stored and listed. */
    @Test
    public void signatureFromPad() throws Exception {
        // openNewJournal leaves this as the only journal, so the first child key of the list path
        // is its id.
        JournalFormView form = openNewJournal("Giornale S");
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.photo_view);
        // The signer's name is typed before the pad is opened.
        type(sign, R.id.feedbackNoteEditText, "Marco Gialli");
        sign.findViewById(R.id.photo_view).performClick();
        // The pad is never run: the started intent must target SignActivity, and a RESULT_OK
        // result carrying a picture under the extra "result" is handed back to main as if the pad
        // had returned it.
        Intent pad = AppHost.nextStarted(main);
        assertEquals(SignActivity.class.getName(), pad.getComponent().getClassName());
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", InspectionListMenuTest.picture("firma.png")));
        sign.findViewById(R.id.feedback_save).performClick();

        String signs = "journal_detail/" + id + "/Signs";
        // The Signs value counts as uploaded once its text contains "/o/", the marker this test
        // uses for an uploaded image link.
        AppHost.waitFor("sign uploaded", () -> String.valueOf(read(signs).getValue()).contains("/o/"));
        assertTrue(String.valueOf(read(signs).getValue()).contains("Marco Gialli"));
        AppHost.waitFor("sign shown", () -> rows(form.getView().findViewById(R.id.clean_list)).contains("Marco Gialli"));
    }

    /** Phone form: a signature drawn, its popup closed with the back key; the next annotation has no image. */
    @Test
    public void backKeyDropsPickedImage() throws Exception {
        JournalFormView form = openNewJournal("Giornale S");
        String id = children(listPath, 1).getChildren().iterator().next().getKey();

        form.getView().findViewById(R.id.add_signatures).performClick();
        Dialog sign = dialogWith(R.id.photo_view);
        sign.findViewById(R.id.photo_view).performClick();
        Intent pad = AppHost.nextStarted(main);
        shadowOf(main).receiveResult(pad, Activity.RESULT_OK, new Intent().putExtra("result", InspectionListMenuTest.picture("firma.png")));
        // The back key closes the sign dialog without saving, after the picture result has already
        // arrived.
        sign.onBackPressed();
        assertFalse(sign.isShowing());

        form.getView().findViewById(R.id.add_annotation).performClick();
        Dialog note = dialogWith(R.id.feedbackNoteEditText);
        type(note, R.id.feedbackNoteEditText, "Getto completato");
        note.findViewById(R.id.feedback_save).performClick();
        // The annotation saved next must hold its note but no "/o/" link, so the picture picked
        // for the discarded signature is not attached to it.
        String annotation = String.valueOf(children("journal_detail/" + id + "/Annotations", 1).getValue());
        assertTrue(annotation, annotation.contains("Getto completato") && !annotation.contains("/o/"));
    }

    /** Tablet: the journal listed above the selected one deleted, then a measure added to the selected one. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletDeleteAboveSelected() {
        // The sw800dp landscape qualifiers give the tablet layout, with list and form together in
        // JournalViewTablet, where the naming dialog uses diaryNameEditText and new_diary_next
        // instead of the phone's inspection ids.
        Steps.openTile(main, main.getString(R.string.report_choice_journal));
        JournalViewTablet tablet = shown(main, JournalViewTablet.class);
        for (String n : new String[]{"Giornale 1", "Giornale 2"}) {
            tablet.getView().findViewById(R.id.create_new_instance).performClick();
            Dialog popup = dialogWith(R.id.diaryNameEditText);
            type(popup, R.id.diaryNameEditText, n);
            popup.findViewById(R.id.new_diary_next).performClick();
        }
        ListView reports = tablet.getView().findViewById(R.id.reportList);
        AppHost.waitFor("two journals listed", () -> reports.getAdapter().getCount() == 2);
        // id is Giornale 2's key; tapping its row makes it the selected journal.
        String id = null;
        for (DataSnapshot j : children(listPath, 2).getChildren())
            if (String.valueOf(j.getValue()).contains("Giornale 2")) id = j.getKey();
        Steps.tapRow(reports, "Giornale 2");

        // Deleting the row above the selected one shifts the list positions, and the measure added
        // afterwards must still be stored under the selected journal's Measures.
        menu(reports, "Giornale 1").findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("one journal listed", () -> reports.getAdapter().getCount() == 1);
        tablet.getView().findViewById(R.id.add_measure).performClick();
        Dialog measure = dialogWith(R.id.heightEditText);
        type(measure, R.id.feedbackNoteEditText, "Scavo fondazioni");
        // This dialog confirms with diary_next, not feedback_save as on the phone form.
        measure.findViewById(R.id.diary_next).performClick();
        assertTrue(String.valueOf(children("journal_detail/" + id + "/Measures", 1).getValue()).contains("Scavo fondazioni"));
    }

    /** Phone: a new journal created from the list and opened in its form. */
    private JournalFormView openNewJournal(String name) {
        // It waits for a count of exactly 1, so it expects an empty list beforehand.
        Steps.openTile(main, main.getString(R.string.report_choice_journal));
        JournalListSmartphone list = shown(main, JournalListSmartphone.class);
        list.getView().findViewById(R.id.create_new_instance).performClick();
        Dialog popup = dialogWith(R.id.inspectionNameEditText);
        type(popup, R.id.inspectionNameEditText, name);
        popup.findViewById(R.id.new_inspection_next).performClick();
        ListView reports = list.getView().findViewById(R.id.reportList);
        AppHost.waitFor("journal listed", () -> reports.getAdapter().getCount() == 1);
        Steps.tapRow(reports, name);
        return shown(main, JournalFormView.class);
    }

    /**
     * Opens the menu of the first row whose texts contain name, so a name contained in an earlier
     * row's text matches that row first. The click goes to a row view freshly built by getView,
     * and the popup is returned once a dialog shows the delete button. With no matching row, it
     * fails and lists the rows.
     */
    private static Dialog menu(ListView reports, String name) {
        for (int i = 0; i < reports.getAdapter().getCount(); i++)
            if (AppHost.texts(reports.getAdapter().getView(i, null, reports)).contains(name)) {
                reports.getAdapter().getView(i, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
                return dialogWith(R.id.modMenuDelete);
            }
        throw new AssertionError("no row " + name + " in " + rows(reports));
    }
}
