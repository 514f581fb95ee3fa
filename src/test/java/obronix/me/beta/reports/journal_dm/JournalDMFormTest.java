/*
 * Tests the site journal day form section by section and holds the helpers
 * JournalDMAttachmentsTest also calls. Those helpers open a new day, build header and child views
 * from the form's expandable list, save the open task popup, tap popup menu items and read sorted
 * field values from a back-end node. Each test signs up, opens a project, creates and opens the
 * day 05/03/2026, then works on one section by its group index. The paths each test checks show
 * the index order: 0 tasks, 1 observations, 2 presence, 3 subcontractors, 4 equipment, 6
 * signatures. Checks go to the stored node under JournalSteps.dayPath() or
 * journal_dm_registry/<project id>, and to the rows the adapter builds. Changes are waited for
 * with AppHost.waitFor rather than read at once.
 */
package obronix.me.beta.reports.journal_dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;

@RunWith(RobolectricTestRunner.class)
public class JournalDMFormTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** A day 05/03/2026 created on the list, then opened. */
    static JournalDMFormView openNewDay(MainActivity main) {
        // createDay gets month 2 and day 5 and the list row then reads 05/03/2026, which is the
        // text openDay taps; waitRows makes sure that row exists first.
        JournalDMListView list = JournalSteps.openJournalList(main);
        JournalSteps.createDay(list, 2026, 2, 5, "Sereno");
        JournalSteps.waitRows(list, 1);
        JournalSteps.openDay(list, "05/03/2026");
        return ReportsHost.shown(main, JournalDMFormView.class);
    }

    static ExpandableListView sections(JournalDMFormView form) {
        return form.getView().findViewById(R.id.list_expandable);
    }

    /**
     * Builds a fresh group view from the adapter with isExpanded true and no view to reuse. Its
     * buttons carry the listeners the adapter sets, even though it is not the view on screen.
     */
    static View header(JournalDMFormView form, int group) {
        ExpandableListView list = sections(form);
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    static View child(JournalDMFormView form, int group, int child) {
        ExpandableListView list = sections(form);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // isLastChild is true only for the final child, as ExpandableListView passes it: with 2
        // children, child 1 is last and child 0 is not.
        return a.getChildView(group, child, child == a.getChildrenCount(group) - 1, null, list);
    }

    /**
     * Joins each child's texts, trimmed and with line breaks turned into spaces, separated by " |
     * ". A presence row with name and role on two lines reads "Luca Bianchi Carpentiere", the text
     * the presence test looks for.
     */
    static String shownChildren(JournalDMFormView form, int group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sections(form).getExpandableListAdapter().getChildrenCount(group); i++)
            sb.append(AppHost.texts(child(form, group, i)).trim().replace('\n', ' ')).append(" | ");
        return sb.toString();
    }

    /** Sorted values of field in each child of the node at path. */
    static List<String> stored(String path, String field) {
        // Gives an empty list when the node is absent. Each value goes through String.valueOf, so
        // a stored 4 reads "4" and a missing field reads "null".
        List<String> out = new ArrayList<>();
        Object node = AppHost.read(path);
        if (node != null) for (Object v : ((Map<?, ?>) node).values()) out.add(String.valueOf(((Map<?, ?>) v).get(field)));
        // Sorting makes every list comparison independent of the back end's key order.
        Collections.sort(out);
        return out;
    }

    /** Types into the task popup that is open and saves. */
    static void saveTaskPopup(String note) {
        // The same popup, found by its journal_dm_save id, serves tasks and observations. Idling
        // the looper after the tap runs the work the save posts.
        Dialog popup = ReportsHost.dialogWith(R.id.journal_dm_save);
        ((EditText) popup.findViewById(R.id.feedbackNoteEditText)).setText(note);
        popup.findViewById(R.id.journal_dm_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item of the appcompat popup menu that the row's menu button opened. */
    static void popupMenuItem(int itemId) {
        // The popup menu shows in the application's latest PopupWindow; its items sit in a
        // ListView somewhere inside the content view.
        PopupWindow window = org.robolectric.Shadows.shadowOf((android.app.Application) androidx.test.core.app.ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        ListView items = findList(window.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the tree has none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Site journal day, tasks: an empty note saves nothing; two tasks added; one's text edited; the other deleted. */
    @Test
    public void tasksAreAddedEditedAndDeleted() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        String tasks = JournalSteps.dayPath() + "/tasks";

        header(form, 0).findViewById(R.id.add_button_section).performClick();
        // Saving an empty note must write nothing, so the tasks node still reads null.
        saveTaskPopup("");
        assertNull(AppHost.read(tasks));

        header(form, 0).findViewById(R.id.add_button_section).performClick();
        saveTaskPopup("Getto del solaio");
        AppHost.waitFor("first task", () -> sections(form).getExpandableListAdapter().getChildrenCount(0) == 1);
        // The add-new-item area on a task row opens the same popup for a second task.
        child(form, 0, 0).findViewById(R.id.relative_add_new_item).performClick();
        saveTaskPopup("Posa dei ferri");
        AppHost.waitFor("second task", () -> sections(form).getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals("[Getto del solaio, Posa dei ferri]", stored(tasks, "description").toString());
        assertTrue(shownChildren(form, 0), shownChildren(form, 0).contains("Getto del solaio"));
        assertTrue(shownChildren(form, 0), shownChildren(form, 0).contains("Posa dei ferri"));

        // The adapter's order is not assumed: first is the index of the "Getto" row and 1 - first
        // is the other, e.g. 1 and 0.
        int first = AppHost.texts(child(form, 0, 0)).contains("Getto") ? 0 : 1;
        child(form, 0, first).findViewById(R.id.relativeAddNote).performClick();
        // The row's note button opens a popup menu, and modify_text opens the edit dialog found by
        // noteEditText.
        popupMenuItem(R.id.modify_text);
        Dialog edit = ReportsHost.dialogWith(R.id.noteEditText);
        ((EditText) edit.findViewById(R.id.noteEditText)).setText("Getto del solaio, piano 2");
        edit.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("edited task", () -> stored(tasks, "description").toString().equals("[Getto del solaio, piano 2, Posa dei ferri]"));

        // Deleting through the menu asks for confirmation; exit_close confirms, and then the node
        // and the list must each hold one task.
        child(form, 0, 1 - first).findViewById(R.id.relativeAddNote).performClick();
        popupMenuItem(R.id.delete_text);
        ReportsHost.dialogWith(R.id.exit_close).findViewById(R.id.exit_close).performClick();
        AppHost.waitFor("deleted task", () -> stored(tasks, "description").toString().equals("[Getto del solaio, piano 2]"));
        AppHost.waitFor("one task shown", () -> sections(form).getExpandableListAdapter().getChildrenCount(0) == 1);
        assertTrue(shownChildren(form, 0).contains("Getto del solaio, piano 2"));
    }

    /** Site journal day, observations: two added; one edited; the other emptied, which deletes it. */
    @Test
    public void observationsAreAddedEditedAndEmptiedAway() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        String observations = JournalSteps.dayPath() + "/observations";

        // Group 1, the observations section, uses the same popup ids as tasks, so saveTaskPopup
        // serves here too.
        header(form, 1).findViewById(R.id.add_button_section).performClick();
        saveTaskPopup("Fessura sul muro nord");
        AppHost.waitFor("first observation", () -> sections(form).getExpandableListAdapter().getChildrenCount(1) == 1);
        child(form, 1, 0).findViewById(R.id.relative_add_new_item).performClick();
        saveTaskPopup("Ponteggio da controllare");
        AppHost.waitFor("second observation", () -> sections(form).getExpandableListAdapter().getChildrenCount(1) == 2);

        int crack = AppHost.texts(child(form, 1, 0)).contains("Fessura") ? 0 : 1;
        // Pairs of row index and new text: the crack row gets a longer text and the other row an
        // empty one. With crack = 1 the pairs are {"1", text} and {"0", ""}.
        String[][] edits = {{String.valueOf(crack), "Fessura sul muro nord, 2 mm"}, {String.valueOf(1 - crack), ""}};
        for (String[] edit : edits) {
            child(form, 1, Integer.parseInt(edit[0])).findViewById(R.id.relativeAddNote).performClick();
            popupMenuItem(R.id.modify_text);
            Dialog popup = ReportsHost.dialogWith(R.id.noteEditText);
            ((EditText) popup.findViewById(R.id.noteEditText)).setText(edit[1]);
            popup.findViewById(R.id.feedback_save).performClick();
            // Idling between edits lets the first save finish before the next row is built and
            // tapped.
            ShadowLooper.idleMainLooper();
        }
        // The emptied observation must be gone from the node, not stored with an empty
        // description.
        AppHost.waitFor("one observation left", () -> stored(observations, "description").toString().equals("[Fessura sul muro nord, 2 mm]"));
        AppHost.waitFor("one observation shown", () -> sections(form).getExpandableListAdapter().getChildrenCount(1) == 1);
        assertTrue(shownChildren(form, 1).contains("Fessura sul muro nord, 2 mm"));
    }

    /** Site journal day, presence: the project registry gets two people (a missing name is refused), one is deleted, the other added to the day. */
    @Test
    public void presenceComesFromTheProjectRegistry() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        // Presence people live in a registry per project, not per day; only the checked ones are
        // later copied under the day.
        String registry = "journal_dm_registry/" + DataRepository.getInstance().getSelectedProject().getId() + "/presence";

        header(form, 2).findViewById(R.id.add_button_section).performClick();
        RegistyDMView view = ReportsHost.shown(main, RegistyDMView.class);
        // The first person has an empty name, which the popup must refuse.
        String[][] people = {{"", "Carpentiere"}, {"Luca Bianchi", "Carpentiere"}, {"Anna Verdi", "Geometra"}};
        for (String[] person : people) {
            view.getView().findViewById(R.id.createNew).performClick();
            Dialog popup = ReportsHost.dialogWith(R.id.new_inspector_next);
            EditText name = popup.findViewById(R.id.inspectorNameEditText);
            name.setText(person[0]);
            ((EditText) popup.findViewById(R.id.inspectorRoleEditText)).setText(person[1]);
            popup.findViewById(R.id.new_inspector_next).performClick();
            ShadowLooper.idleMainLooper();
            // A refused name sets an error on the field and keeps the popup open. It is dismissed
            // by hand so it is no longer showing when the next person is entered.
            if (person[0].isEmpty()) {
                assertNotNull(name.getError());
                assertTrue(popup.isShowing());
                popup.dismiss();
            }
        }
        assertEquals("[Anna Verdi, Luca Bianchi]", stored(registry, "name").toString());
        ListView rows = view.getView().findViewById(R.id.itemList);
        AppHost.waitFor("registry rows", () -> rows.getAdapter().getCount() == 2);

        // Both rows are checked because the order is not assumed; only the Anna Verdi row's
        // modifyIcon is tapped, and the wait below shows that this deletes her.
        for (int i = 0; i < 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppHost.texts(row).contains("Anna Verdi - Geometra")) row.findViewById(R.id.modifyIcon).performClick();
        }
        AppHost.waitFor("registry entry deleted", () -> stored(registry, "name").toString().equals("[Luca Bianchi]"));
        AppHost.waitFor("one registry row", () -> rows.getAdapter().getCount() == 1);
        View luca = rows.getAdapter().getView(0, null, rows);
        assertTrue(AppHost.texts(luca).contains("Luca Bianchi - Carpentiere"));
        // Checking the remaining row and confirming goes back to the form and adds the checked
        // person to the day's presence node.
        luca.findViewById(R.id.checkObject).performClick();
        view.getView().findViewById(R.id.relative_confirm_add).performClick();
        ShadowLooper.idleMainLooper();

        // The form is looked up again after the registry screen closes rather than reusing the
        // earlier reference.
        JournalDMFormView back = ReportsHost.shown(main, JournalDMFormView.class);
        assertEquals("[Luca Bianchi]", stored(JournalSteps.dayPath() + "/presence", "name").toString());
        AppHost.waitFor("presence shown", () -> shownChildren(back, 2).contains("Luca Bianchi Carpentiere"));
    }

    /** Types name into the registry popup that is open and taps its "next". */
    static void registryPopup(String name) {
        Dialog popup = ReportsHost.dialogWith(R.id.new_inspector_next);
        ((EditText) popup.findViewById(R.id.inspectorNameEditText)).setText(name);
        popup.findViewById(R.id.new_inspector_next).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the day's section header: the registry gets the names; the first is added to the day with count. */
    static void fromRegistry(MainActivity main, JournalDMFormView form, int group, String[] names, String count) {
        header(form, group).findViewById(R.id.add_button_section).performClick();
        RegistyDMView registry = ReportsHost.shown(main, RegistyDMView.class);
        for (String name : names) {
            registry.getView().findViewById(R.id.createNew).performClick();
            registryPopup(name);
        }
        ListView rows = registry.getView().findViewById(R.id.itemList);
        AppHost.waitFor("registry rows", () -> rows.getAdapter().getCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Every row is built and checked because the registry's row order is not assumed.
            if (AppHost.texts(row).contains(names[0])) row.findViewById(R.id.add).performClick();
        }
        registryPopup(count);
    }

    /** Site journal day, subcontractors and equipment: registry entries, one of each added to the day with its number. */
    @Test
    public void subcontractorsAndEquipmentComeFromTheRegistry() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        String project = DataRepository.getInstance().getSelectedProject().getId();

        // Group 3 is subcontractors and group 4 equipment, as the registry and day paths asserted
        // below show.
        fromRegistry(main, form, 3, new String[]{"Impresa Verdi", "Scavi Rossi"}, "4");
        // Each registry round ends back on the form, which is looked up anew before the next
        // round.
        JournalDMFormView back = ReportsHost.shown(main, JournalDMFormView.class);
        fromRegistry(main, back, 4, new String[]{"Gru a torre"}, "1");
        JournalDMFormView last = ReportsHost.shown(main, JournalDMFormView.class);

        assertEquals("[Impresa Verdi, Scavi Rossi]", stored("journal_dm_registry/" + project + "/subcontractor", "companyName").toString());
        assertEquals("[Gru a torre]", stored("journal_dm_registry/" + project + "/equipment", "description").toString());
        assertEquals("[4]", stored(JournalSteps.dayPath() + "/subcontractor", "numberWorkers").toString());
        assertEquals("[1]", stored(JournalSteps.dayPath() + "/equipment", "number").toString());
        // Day rows show "name: number", e.g. "Impresa Verdi: 4" and "Gru a torre: 1".
        AppHost.waitFor("day shows both", () -> shownChildren(last, 3).contains("Impresa Verdi: 4")
                && shownChildren(last, 4).contains("Gru a torre: 1"));
    }

    /** Site journal day, subcontractor registry: an entry deleted on another device leaves the registry list. */
    @Test
    public void registryEntryDeletedElsewhereLeavesTheList() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        String registry = "journal_dm_registry/" + DataRepository.getInstance().getSelectedProject().getId() + "/subcontractor";

        header(form, 3).findViewById(R.id.add_button_section).performClick();
        RegistyDMView view = ReportsHost.shown(main, RegistyDMView.class);
        for (String name : new String[]{"Impresa Verdi", "Scavi Rossi"}) {
            view.getView().findViewById(R.id.createNew).performClick();
            registryPopup(name);
        }
        ListView rows = view.getView().findViewById(R.id.itemList);
        AppHost.waitFor("registry rows", () -> rows.getAdapter().getCount() == 2);

        // Removes the Scavi Rossi entry straight through the database by its key, outside the
        // app's screens. The registry list must then drop that row by itself.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) AppHost.read(registry)).entrySet())
            if ("Scavi Rossi".equals(((Map<?, ?>) entry.getValue()).get("companyName")))
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference(registry).child(String.valueOf(entry.getKey())).removeValue();
        AppHost.waitFor("one registry row", () -> rows.getAdapter().getCount() == 1);
        assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Impresa Verdi"));
    }

    /** Site journal day, subcontractor registry turned (the activity recreated): it still lists and adds subcontractors. */
    @Test
    public void subcontractorRegistrySurvivesRecreation() {
        // The controller is kept so the activity can be recreated mid-test.
        org.robolectric.android.controller.ActivityController<MainActivity> ctl = AppHost.signUpAndOpenProject();
        JournalDMFormView form = openNewDay(ctl.get());
        String registry = "journal_dm_registry/" + DataRepository.getInstance().getSelectedProject().getId() + "/subcontractor";

        header(form, 3).findViewById(R.id.add_button_section).performClick();
        ReportsHost.shown(ctl.get(), RegistyDMView.class);
        // After recreate, ctl.get() is the new activity, and the registry screen must be found
        // again in it.
        ctl.recreate();
        ShadowLooper.idleMainLooper();
        RegistyDMView view = ReportsHost.shown(ctl.get(), RegistyDMView.class);
        view.getView().findViewById(R.id.createNew).performClick();
        registryPopup("Impresa Verdi");
        assertEquals("[Impresa Verdi]", stored(registry, "companyName").toString());
        ListView rows = view.getView().findViewById(R.id.itemList);
        AppHost.waitFor("registry row", () -> rows.getAdapter().getCount() == 1);
    }

    /** Site journal day, signatures: an empty signature is not saved; the image the sign pad returns is stored with its name and listed. */
    @Test
    public void signatureIsStoredAndListed() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);
        String signs = JournalSteps.dayPath() + "/signs";

        // Group 6 is the signatures section; its popup is found by its photo_view id.
        header(form, 6).findViewById(R.id.add_button_section).performClick();
        Dialog popup = ReportsHost.dialogWith(R.id.photo_view);
        // Saving before any image leaves the popup open and stores nothing.
        popup.findViewById(R.id.feedback_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        assertNull(AppHost.read(signs));

        // relative_add starts SignActivity for a result, as the next assert checks.
        popup.findViewById(R.id.relative_add).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pad = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(obronix.me.beta.gallery.adapter.sign.SignActivity.class.getName(), pad.intent.getComponent().getClassName());
        // A 40x20 PNG stands for the drawn signature; its absolute path is returned in the
        // "result" extra.
        java.io.File png = new java.io.File(main.getCacheDir(), "firma.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.robolectric.Shadows.shadowOf(main).receiveResult(pad.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("result", png.getAbsolutePath()));
        ((EditText) popup.findViewById(R.id.feedbackNoteEditText)).setText("Direttore dei lavori");
        popup.findViewById(R.id.feedback_save).performClick();

        AppHost.waitFor("stored sign", () -> AppHost.read(signs) != null);
        Map<?, ?> sign = (Map<?, ?>) ((Map<?, ?>) AppHost.read(signs)).values().iterator().next();
        assertEquals("Direttore dei lavori", sign.get("description"));
        AppHost.waitFor("sign listed", () -> shownChildren(form, 6).contains("Direttore dei lavori"));
        // A successful save also closes the popup.
        AppHost.waitFor("popup closed", () -> !popup.isShowing());
    }

    /** Site journal day, AI rewrite: an empty note only gets a hint; a note is rewritten by the AI stand-in, then edited; the typed note is kept as backup. */
    @Test
    public void aiRewritesATaskNoteAndKeepsTheTypedOne() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMFormView form = openNewDay(main);

        header(form, 0).findViewById(R.id.add_button_section).performClick();
        Dialog popup = ReportsHost.dialogWith(R.id.journal_dm_ai);
        android.widget.TextView ai = popup.findViewById(R.id.journal_dm_ai);
        // Tapping AI with an empty note only shows the ai_toast_message toast.
        ai.performClick();
        assertEquals(main.getString(R.string.ai_toast_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        EditText note = popup.findViewById(R.id.feedbackNoteEditText);
        note.setText("getto solaio piano 2");
        ai.performClick();
        // Once an answer arrives, the AI button's text becomes revert_button_text, which the wait
        // uses as its signal.
        AppHost.waitFor("AI answer", () -> ai.getText().toString().equals(main.getString(R.string.revert_button_text)));
        // The text is edited after the rewrite. The stored description is this edited text, and
        // descriptionBackup keeps the note first typed.
        note.setText("Getto del solaio al piano 2 completato");
        popup.findViewById(R.id.journal_dm_save).performClick();

        String tasks = JournalSteps.dayPath() + "/tasks";
        AppHost.waitFor("task", () -> AppHost.read(tasks) != null);
        Map<?, ?> task = (Map<?, ?>) ((Map<?, ?>) AppHost.read(tasks)).values().iterator().next();
        assertEquals("Getto del solaio al piano 2 completato", task.get("description"));
        assertEquals("getto solaio piano 2", task.get("descriptionBackup"));
    }
}
