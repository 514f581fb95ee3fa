/*
 * Drives the Checklist tab under a French locale against templates seeded with Db.put. A template
 * chosen in the grid yields dated instances under checklistList, and each instance gets a copy of
 * the template's sections under checklistDetail. The form, the registry search, the bottom sheet
 * and the PDF export then write back into those nodes or into storage. setUp reopens MainActivity
 * with the checklist enabled, and the private helpers build the common path in order:
 * newInstanceOfTheOnlyTemplate, openFormOfANewInstance, then openSearchOfTwoRegistryObjects, each
 * assuming exactly one template in the grid and one section in its form. Several tests leave a
 * screen, then change the data it had read, and check that its adapter count stays the same.
 */
package obronix.me.beta.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.standin.Backend;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;

/** The Checklist tab (French: English disables the tab). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class ChecklistTest {
    /**
     * The template key shared by seedTemplates, instanceNames and the tests that read
     * checklistDetail under it.
     */
    private static final String TEMPLATE = "-TplPonteggi";
    private MainActivity main;
    private String me, project;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // The activity returned here is not kept; main is the activity reopened after the
        // checklist is enabled.
        AppHost.signUpAndOpenProject();
        main = Db.enableChecklistAndActivityAndReopen().get();
        // Read after the reopen and used to build every database and storage path in the tests.
        me = DataRepository.getInstance().getUser().getId();
        project = DataRepository.getInstance().getSelectedProject().getId();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Takes keys and values in pairs, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd argument
        // count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException,
        // and a repeated key keeps the later value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The shared templates (written by the back office, read by the app). */
    private void seedTemplates() {
        // toAggregate is false here; aggregatePdfOfADateRange uses true for an export over a date
        // range.
        Db.put("checklistTemplateStandard/" + TEMPLATE, map("name", "Verifica ponteggi", "createdById", "OBRONIX_ID", "toAggregate", false));
        // A template tagged "de", which the tab test expects to be hidden under the French locale.
        Db.put("checklistTemplateStandard/-TplDe", map("name", "Gerüstprüfung", "createdById", "OBRONIX_ID", "language", "de"));
        // The detail holds the sections copied into each instance: one standard section with four
        // alternatives (the last one empty) and two questions.
        Db.put("checklistTemplateDetailStandard/" + TEMPLATE, map("templateName", "Verifica ponteggi", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Ancoraggi", "type", "standard",
                        "alternatives", map("a1", "Conforme", "a2", "Non conforme", "a3", "N/A", "a4", ""),
                        "checklistQuestions", map(
                                "q1", map("question", "Ancoraggi presenti ogni 22 mq"),
                                "q2", map("question", "Parapetti montati"))))));
        // A template made by the user, stored under the user's own list and not among the standard
        // ones.
        Db.put("checklistTemplateList/" + me + "/-TplMio", map("name", "Mia checklist", "createdById", me));
    }

    private void openChecklistTab() {
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        // Tab index 1 is the checklist under this locale.
        bar.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
    }

    private static void pickDate(int year, int month, int day) {
        // Assumes the latest dialog is a DatePickerDialog; any other dialog fails with
        // ClassCastException. Months are zero-based, so month index 2 shows as 03 in the instance
        // names asserted below.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Confirming through the positive button runs the picker's date listener, and the looper
        // is idled so that its work finishes before returning.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> instanceNames() {
        List<String> names = new ArrayList<>();
        // One map per instance, keyed by instance id. A missing node is not a Map, and then the
        // result is an empty list.
        Object v = AppHost.read("checklistList/" + me + "/" + project + "/" + TEMPLATE);
        if (v instanceof Map) for (Object i : ((Map<?, ?>) v).values()) names.add((String) ((Map<?, ?>) i).get("name"));
        // Sorted so the comparisons do not depend on the database's key order.
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void templatesInstancesFormAndPdf() throws Exception {
        seedTemplates();
        openChecklistTab();
        GridView grid = main.findViewById(R.id.gridview);
        // Two templates, not three: the user's own plus the standard one that has no language tag.
        AppHost.waitFor("the templates", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        String shown = AppHost.texts(grid);
        assertTrue(shown, shown.contains("Verifica ponteggi") && shown.contains("Mia checklist") && !shown.contains("Gerüst"));
        // The grid order is not fixed, so the standard template's index is found by its text.
        int std = AppHost.texts(grid.getChildAt(0)).contains("Verifica") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(std), std, std);
        ShadowLooper.idleMainLooper();

        // Two instances, one renamed, one duplicated by the cloud function, one deleted.
        main.findViewById(R.id.create_new_instance).performClick();
        // Day 3 of month index 2 gives the instance name with day 03 and month 03 that is asserted
        // below.
        pickDate(2026, 2, 3);
        main.findViewById(R.id.create_new_instance).performClick();
        pickDate(2026, 2, 4);
        AppHost.waitFor("two instances", () -> instanceNames().size() == 2);
        assertEquals(List.of("03/03/2026", "04/03/2026"), instanceNames());
        ListView list = main.findViewById(R.id.reportList);
        AppHost.waitFor("two rows", () -> list.getAdapter().getCount() == 2);
        // The new instance carries its own copy of the template's questions under checklistDetail,
        // checked through q2.
        String id0 = ((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(0)).getId();
        Object detail = AppHost.read("checklistDetail/" + me + "/" + TEMPLATE + "/" + id0 + "/checklistSections/s1/checklistQuestions/q2/question");
        assertEquals("Parapetti montati", detail);

        // Row 0 is renamed by picking a new date from the modify action in its menu.
        menuOf(list, 0).findViewById(R.id.modifyButton).performClick();
        pickDate(2026, 2, 10);
        // The share action on row 1 adds a third instance; deleting row 1 afterwards brings the
        // count back to two.
        menuOf(list, 1).findViewById(R.id.modShare).performClick();
        AppHost.waitFor("the copy", () -> instanceNames().size() == 3);
        menuOf(list, 1).findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("one deleted", () -> instanceNames().size() == 2);
        AppHost.waitFor("the list follows", () -> list.getAdapter().getCount() == 2);
        assertTrue(instanceNames().toString(), instanceNames().contains("10/03/2026"));

        // Fill the form of the renamed instance: answers to both questions.
        int renamed = -1;
        // Finds the renamed row by name, since positions may have moved; if no name matches,
        // renamed stays -1 and getItem throws.
        for (int i = 0; i < 2; i++)
            if ("10/03/2026".equals(((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(i)).getName())) renamed = i;
        String inst = ((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(renamed)).getId();
        // Clicks a row view built fresh by the adapter, so the click does not depend on the list
        // having been laid out.
        list.performItemClick(list.getAdapter().getView(renamed, null, list), renamed, renamed);
        ShadowLooper.idleMainLooper();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        try {
            AppHost.waitFor("the questions", () -> question(form, "Parapetti montati") != null);
        } catch (AssertionError e) {
            // Rethrows with the form's state and the original error as the cause: group count (-1
            // with no adapter), child count, height, texts, fragments and the stored detail. This
            // tells a form that was never built apart from one that is not yet filled.
            throw new AssertionError("form: groups=" + (form.getExpandableListAdapter() == null ? -1 : form.getExpandableListAdapter().getGroupCount())
                    + " children=" + form.getChildCount() + " h=" + form.getHeight() + " texts=" + AppHost.texts(form)
                    + " frags=" + main.getSupportFragmentManager().getFragments() + " detail=" + AppHost.read("checklistDetail/" + me + "/" + TEMPLATE + "/" + inst), e);
        }
        // check1 and check2 pick the first and second alternatives, stored as "Conforme" and "Non
        // conforme" in each question's selected field.
        answer(form, "Ancoraggi presenti", R.id.check1);
        answer(form, "Parapetti montati", R.id.check2);
        String q = "checklistDetail/" + me + "/" + TEMPLATE + "/" + inst + "/checklistSections/s1/checklistQuestions/";
        // Waits on the second answer and only then checks the first, which was sent earlier.
        AppHost.waitFor("the answers saved", () -> "Non conforme".equals(AppHost.read(q + "q2/selected")));
        assertEquals("Conforme", AppHost.read(q + "q1/selected"));

        // A note on the first question, typed and dictated (the recogniser's result comes back to the form).
        question(form, "Ancoraggi presenti").findViewById(R.id.relativeAddNote).performClick();
        ShadowLooper.idleMainLooper();
        Dialog note = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) note.findViewById(R.id.noteEditText)).setText("Manca un ancoraggio,");
        // The microphone starts a speech recogniser for a result, and its words come back through
        // receiveResult on the activity.
        note.findViewById(R.id.microphone_relative).performClick();
        android.content.Intent speech = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("lato nord"));
        // The dictated words are added after the typed text with a space and a capital letter, so
        // the saved note is "Manca un ancoraggio, Lato nord".
        Shadows.shadowOf(main).receiveResult(speech, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, said));
        note.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the note saved", () -> AppHost.read(q + "q1/note") != null);
        assertEquals("Manca un ancoraggio, Lato nord", AppHost.read(q + "q1/note"));

        // Print: the PDF is uploaded to the project's documents.
        main.findViewById(R.id.generate_pdf_checklist).performClick();
        File[] pdf = new File[1];
        // The assignment inside the condition stores the found file in the one-slot array for use
        // after the wait.
        AppHost.waitFor("the PDF uploaded", () -> (pdf[0] = findPdf(new File(Backend.storageDir(), me + "/" + project))) != null);
        // The question table's strings, in the order drawn: number, question, the X under the answer.
        List<String> drawn = pdfStrings(pdf[0]);
        assertTrue(drawn.toString(), drawn.contains("Verifica ponteggi") && drawn.contains("Cantiere Roma"));
        int q1 = drawn.indexOf("Ancoraggi presenti ogni 22 mq"), q2 = drawn.indexOf("Parapetti montati");
        // q1 must be above 0 because the question number is drawn before it, and the string right
        // after each question is the X of its answer.
        assertTrue(drawn.toString(), q1 > 0 && q2 > q1 && "X".equals(drawn.get(q1 + 1)) && "X".equals(drawn.get(q2 + 1)));
    }

    /** An aggregate template prints the instances of a date range into one PDF. */
    @Test
    public void aggregatePdfOfADateRange() throws Exception {
        // toAggregate is true, so the export asks for a date range, as the range dialog used below
        // shows.
        Db.put("checklistTemplateStandard/-TplGiornale", map("name", "Giornale lavori", "createdById", "OBRONIX_ID", "toAggregate", true));
        Db.put("checklistTemplateDetailStandard/-TplGiornale", map("templateName", "Giornale lavori", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Lavorazioni", "type", "standard",
                        "alternatives", map("a1", "Sì", "a2", "No", "a3", "", "a4", ""),
                        "checklistQuestions", map("q1", map("question", "Getto del solaio"))))));
        openChecklistTab();
        GridView grid = main.findViewById(R.id.gridview);
        AppHost.waitFor("the template", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        // Three instances, on days 3, 4 and 20. The range chosen later covers days 1 to 10, so
        // only the first two should be printed.
        for (int day : new int[]{3, 4, 20}) {
            main.findViewById(R.id.create_new_instance).performClick();
            pickDate(2026, 2, day);
        }
        ListView list = main.findViewById(R.id.reportList);
        AppHost.waitFor("three instances", () -> list.getAdapter().getCount() == 3);
        // Any instance's form gives access to the aggregate export; row 0 is used.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        AppHost.waitFor("the form", () -> question(form, "Getto del solaio") != null);

        main.findViewById(R.id.generate_pdf_checklist).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.start_date).performClick();
        // A start of day 5 after an end of day 1 is refused with a toast when confirmed;
        // modAddNote is the range dialog's confirm button.
        pickDate(2026, 2, 5);
        range.findViewById(R.id.end_date).performClick();
        pickDate(2026, 2, 1);
        range.findViewById(R.id.modAddNote).performClick();          // start after end: refused
        assertEquals(main.getString(R.string.task_date_text_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        range.findViewById(R.id.start_date).performClick();
        pickDate(2026, 2, 1);
        range.findViewById(R.id.end_date).performClick();
        pickDate(2026, 2, 10);
        // The second attempt, with a valid range from day 1 to day 10.
        range.findViewById(R.id.modAddNote).performClick();
        File[] pdf = new File[1];
        AppHost.waitFor("the aggregate PDF uploaded", () -> (pdf[0] = findPdf(new File(Backend.storageDir(), me + "/" + project))) != null);
        // Joined with "|" so that one contains check per date works over the whole list of drawn
        // strings.
        String drawn = String.join("|", pdfStrings(pdf[0]));
        assertTrue(drawn, drawn.contains("03/03/2026") && drawn.contains("04/03/2026") && !drawn.contains("20/03/2026"));
        assertTrue(drawn, drawn.contains("Getto del solaio"));
    }

    /** A registry section: objects made in the search screen, found by a word, the chosen one added to the form. */
    @Test
    public void customObjectsFromTheRegistrySearch() {
        // A custom registry section with two string fields: new objects go into custom_registry,
        // and the chosen ones go into the instance's customObjects.
        Db.put("checklistTemplateStandard/-TplImprese", map("name", "Imprese in cantiere", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/-TplImprese", map("templateName", "Imprese in cantiere", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Imprese", "type", "custom", "isRegistrySection", "true",
                        "fields", map("f1", map("name", "Nome", "type", "STRING"), "f2", map("name", "Ditta", "type", "STRING"))))));
        String inst = openFormOfANewInstance();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        // The section header's add button opens the registry search; the group view is built fresh
        // by the adapter for the click.
        form.getExpandableListAdapter().getGroupView(0, true, null, form).findViewById(R.id.add_button_section).performClick();
        ShadowLooper.idleMainLooper();

        // The registry search screen: two new objects through its dialog.
        for (String[] o : new String[][]{{"Mario Rossi", "Edil Nord"}, {"Anna Verdi", "Impianti Sud"}}) {
            // Each object is made in the create dialog with one text per field; the looper is
            // idled so the write finishes before the next dialog opens.
            main.findViewById(R.id.createNew).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) add.findViewById(R.id.editText1)).setText(o[0]);
            ((android.widget.EditText) add.findViewById(R.id.editText2)).setText(o[1]);
            add.findViewById(R.id.feedback_save).performClick();
            ShadowLooper.idleMainLooper();
        }
        Object registry = AppHost.read("custom_registry/" + me + "/" + project + "/s1");
        assertTrue(String.valueOf(registry), registry instanceof Map && ((Map<?, ?>) registry).size() == 2);
        ListView found = main.findViewById(R.id.itemList);
        AppHost.waitFor("two objects listed", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        androidx.appcompat.widget.SearchView search = main.findViewById(R.id.searchItem);
        search.setQuery(" impianti", false);                          // a leading space matches no more
        AppHost.waitFor("one found", () -> found.getAdapter().getCount() == 1);
        search.setQuery("impianti", false);
        AppHost.waitFor("one found", () -> found.getAdapter().getCount() == 1);
        // Builds row 0 of the filtered list, which holds the only match.
        android.view.View row = found.getAdapter().getView(0, null, found);
        assertTrue(AppHost.texts(row), AppHost.texts(row).contains("Anna Verdi"));
        ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
        search.setQuery("", false);                                   // the full list shows the choice
        AppHost.waitFor("both listed", () -> found.getAdapter().getCount() == 2);
        // The order of the cleared list is not fixed, so the checked row is found by its text.
        int anna = AppHost.texts(found.getAdapter().getView(0, null, found)).contains("Anna") ? 0 : 1;
        assertTrue(((CheckBox) found.getAdapter().getView(anna, null, found).findViewById(R.id.checkbox)).isChecked());
        // Confirms the checked rows into the form; exactly one object, the checked one, is
        // expected in the saved data.
        main.findViewById(R.id.relative_confirm_add).performClick();
        ShadowLooper.idleMainLooper();

        String objects = "checklistDetail/" + me + "/-TplImprese/" + inst + "/checklistSections/s1/customObjects";
        AppHost.waitFor("the object in the form's data", () -> AppHost.read(objects) instanceof Map);
        Map<?, ?> saved = (Map<?, ?>) AppHost.read(objects);
        assertEquals(1, saved.size());
        // Each saved object keeps its own field map, keyed like the template's fields, with the
        // typed text under value.
        Map<?, ?> fields = (Map<?, ?>) ((Map<?, ?>) saved.values().iterator().next()).get("fields");
        assertEquals("Anna Verdi", ((Map<?, ?>) fields.get("f1")).get("value"));
        assertEquals("Impianti Sud", ((Map<?, ?>) fields.get("f2")).get("value"));
        ExpandableListView back = main.findViewById(R.id.list_checklist);
        // The form list is looked up again after returning from the search, and the condition also
        // guards against it being null.
        AppHost.waitFor("the form shows it", () -> back != null && back.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertTrue(AppHost.texts(back.getExpandableListAdapter().getChildView(0, 0, true, null, back)).contains("Anna Verdi"));
    }

    /** A standard template listed without its detail: no instance is made, the error is shown. */
    @Test
    public void aTemplateWithoutItsDetail() {
        Db.put("checklistTemplateStandard/-TplVuoto", map("name", "Verifica vuota", "createdById", "OBRONIX_ID", "toAggregate", false));
        // The only template in the grid has no detail node, so the attempt to make an instance
        // must fail.
        newInstanceOfTheOnlyTemplate();
        AppHost.waitFor("the error", () -> main.getString(R.string.checklist_template_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // No instance node is written for this template.
        assertEquals(null, AppHost.read("checklistList/" + me + "/" + project + "/-TplVuoto"));
    }

    /** An "input" section: registry entries made without the input fields, one added to the form with its input typed. */
    @Test
    public void inputObjectsFromTheRegistrySearch() {
        // An input section: f1 holds the registry entry's value, and f2 is typed only when the
        // entry is added to the form.
        Db.put("checklistTemplateStandard/-TplMezzi", map("name", "Mezzi in cantiere", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/-TplMezzi", map("templateName", "Mezzi in cantiere", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Mezzi", "type", "input", "isRegistrySection", "true",
                        "fields", map("f1", map("name", "Mezzo", "type", "STRING", "usage", "registry"),
                                "f2", map("name", "Ore", "type", "NUMBER", "usage", "input"))))));
        String inst = openFormOfANewInstance();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        form.getExpandableListAdapter().getGroupView(0, true, null, form).findViewById(R.id.add_button_section).performClick();
        ShadowLooper.idleMainLooper();
        for (String mezzo : new String[]{"Escavatore", "Gru a torre"}) {
            main.findViewById(R.id.createNew).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            assertEquals(android.view.View.GONE, add.findViewById(R.id.textLayout2).getVisibility());   // no input field here
            ((android.widget.EditText) add.findViewById(R.id.editText1)).setText(mezzo);
            add.findViewById(R.id.feedback_save).performClick();
            ShadowLooper.idleMainLooper();
        }
        ListView found = main.findViewById(R.id.itemList);
        AppHost.waitFor("two entries listed", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        int gru = AppHost.texts(found.getAdapter().getView(0, null, found)).contains("Gru a torre") ? 0 : 1;
        // The row's own add button, not a checkbox, adds a single entry and asks for its input
        // value.
        found.getAdapter().getView(gru, null, found).findViewById(R.id.add).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) hours.findViewById(R.id.editText1)).setText("8");
        hours.findViewById(R.id.feedback_save).performClick();
        ShadowLooper.idleMainLooper();

        String objects = "checklistDetail/" + me + "/-TplMezzi/" + inst + "/checklistSections/s1/customObjects";
        AppHost.waitFor("the entry in the form's data", () -> AppHost.read(objects) instanceof Map);
        Map<?, ?> saved = (Map<?, ?>) AppHost.read(objects);
        assertEquals(1, saved.size());
        Map<?, ?> fields = (Map<?, ?>) ((Map<?, ?>) saved.values().iterator().next()).get("fields");
        assertEquals("Gru a torre", ((Map<?, ?>) fields.get("f1")).get("value"));
        // The NUMBER field's input is stored as the string "8".
        assertEquals("8", ((Map<?, ?>) fields.get("f2")).get("value"));
        Object registry = AppHost.read("custom_registry/" + me + "/" + project + "/s1");
        // The registry keeps both entries, even though the form received only one.
        assertEquals(2, ((Map<?, ?>) registry).size());
    }

    /** A custom section without registry: objects added through the bottom sheet, one edited, one deleted. */
    @Test
    public void customObjectsThroughTheBottomSheet() {
        // A custom section without isRegistrySection, so its add buttons open a bottom sheet
        // instead of the registry search.
        Db.put("checklistTemplateStandard/-TplLavori", map("name", "Lavorazioni del giorno", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/-TplLavori", map("templateName", "Lavorazioni del giorno", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Lavorazioni", "type", "custom",
                        "fields", map("f1", map("name", "Attività", "type", "STRING"), "f2", map("name", "Impresa", "type", "STRING"))))));
        String inst = openFormOfANewInstance();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        String objects = "checklistDetail/" + me + "/-TplLavori/" + inst + "/checklistSections/s1/customObjects";
        String[][] rows = {{"Getto del solaio", "Edil Nord"}, {"Posa dei ferri", "Ferro Srl"}};
        for (int i = 0; i < rows.length; i++) {
            // The section's "+" first, then the "+" of the last object.
            android.view.View add = i == 0 ? form.getExpandableListAdapter().getGroupView(0, true, null, form).findViewById(R.id.add_button_section)
                    : form.getExpandableListAdapter().getChildView(0, i - 1, true, null, form).findViewById(R.id.add_button);
            add.performClick();
            ShadowLooper.idleMainLooper();
            // The sheet is found by its tag; the assertion checks that it offers both the
            // take-photo and the note options.
            androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                    main.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment");
            String options = AppHost.texts(sheet.getDialog().getWindow().getDecorView());
            assertTrue(options, options.contains(main.getString(R.string.bottom_sheet_take)) && options.contains(main.getString(R.string.bottom_sheet_note)));
            // The sheet's filter option opens the dialog with one text per field.
            sheet.getDialog().findViewById(R.id.filter).performClick();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.widget.EditText) dialog.findViewById(R.id.editText1)).setText(rows[i][0]);
            ((android.widget.EditText) dialog.findViewById(R.id.editText2)).setText(rows[i][1]);
            dialog.findViewById(R.id.feedback_save).performClick();
            // A final copy of the loop index, for use in the lambda.
            int n = i + 1;
            AppHost.waitFor("object " + n + " shown", () -> AppHost.read(objects) instanceof Map && ((Map<?, ?>) AppHost.read(objects)).size() == n
                    && form.getExpandableListAdapter().getChildrenCount(0) == n);
        }
        // Edit the first object's company, delete the second.
        int first = AppHost.texts(form.getExpandableListAdapter().getChildView(0, 0, true, null, form)).contains("Getto") ? 0 : 1;
        // The note button on an object's row opens its edit dialog, filled with the current
        // values.
        form.getExpandableListAdapter().getChildView(0, first, true, null, form).findViewById(R.id.relativeAddNote).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Edil Nord", ((android.widget.EditText) edit.findViewById(R.id.editText2)).getText().toString());
        ((android.widget.EditText) edit.findViewById(R.id.editText2)).setText("Edil Sud");
        edit.findViewById(R.id.feedback_save).performClick();
        ShadowLooper.idleMainLooper();
        // 1 - first picks the other object, and delete_action in the confirmation dialog removes
        // it.
        form.getExpandableListAdapter().getChildView(0, 1 - first, true, null, form).findViewById(R.id.relativeDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
        AppHost.waitFor("one object left", () -> ((Map<?, ?>) AppHost.read(objects)).size() == 1
                && form.getExpandableListAdapter().getChildrenCount(0) == 1);
        Map<?, ?> fields = (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) AppHost.read(objects)).values().iterator().next()).get("fields");
        assertEquals("Getto del solaio", ((Map<?, ?>) fields.get("f1")).get("value"));
        assertEquals("Edil Sud", ((Map<?, ?>) fields.get("f2")).get("value"));

        // A photo of the object: the app's camera screen returns the file in "result".
        android.app.Application app = main.getApplication();
        // The camera permission is granted on the application before the photo button is clicked.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        form.getExpandableListAdapter().getChildView(0, 0, true, null, form).findViewById(R.id.relative_take_picture).performClick();
        ShadowLooper.idleMainLooper();
        android.content.Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
        // If a Dexter permission activity was queued, it is taken off the queue and run, so the
        // permission request completes and the camera intent follows; when nothing was queued, the
        // camera intent is already next.
        if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("DexterActivity")) {
            Shadows.shadowOf(app).getNextStartedActivity();
            org.robolectric.Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, next).setup();
            ShadowLooper.idleMainLooper();
        }
        // The camera screen started for a result is the app's own CameraActivity.
        android.content.Intent camera = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(obronix.me.beta.camera.CameraActivity.class.getName(), camera.getComponent().getClassName());
        File shot = new File(main.getCacheDir(), "solaio.jpg");
        try {
            // A JPEG from CameraFeed in one fixed colour; the IOException is wrapped so the test
            // needs no throws clause.
            java.nio.file.Files.write(shot.toPath(), obronix.me.beta.camera.CameraFeed.jpeg(0xFF2E7D32));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The file's path comes back under the "result" extra, the key the app's camera screen
        // returns it in.
        Shadows.shadowOf(main).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("result", shot.getAbsolutePath()));
        AppHost.waitFor("the photo on the object", () -> {
            Object urls = ((Map<?, ?>) ((Map<?, ?>) AppHost.read(objects)).values().iterator().next()).get("urls");
            return urls instanceof Map && ((Map<?, ?>) urls).size() == 1;
        });
        // The uploaded photo lives under the user's checklist folder for this instance, as exactly
        // one non-empty file.
        File[] stored = new File(Backend.storageDir(), me + "/checklist/" + inst).listFiles();
        assertTrue(stored != null && stored.length == 1 && stored[0].length() > 0);
    }

    /** Rows checked in the registry search stay chosen when a search hides them. */
    @Test
    public void checkedRowsHiddenByTheSearchAreSaved() {
        String inst = openSearchOfTwoRegistryObjects();
        ListView found = main.findViewById(R.id.itemList);
        ((CheckBox) found.getAdapter().getView(0, null, found).findViewById(R.id.checkbox)).setChecked(true);
        ((androidx.appcompat.widget.SearchView) main.findViewById(R.id.searchItem)).setQuery("anna", false);
        // Row 0 of the full list was checked before the search narrowed the list to one row.
        AppHost.waitFor("one found", () -> found.getAdapter().getCount() == 1);
        ((CheckBox) found.getAdapter().getView(0, null, found).findViewById(R.id.checkbox)).setChecked(true);
        // Both keys are expected, so a check made on a row that the search then hid must survive
        // the confirm.
        main.findViewById(R.id.relative_confirm_add).performClick();
        String objects = "checklistDetail/" + me + "/-TplImprese/" + inst + "/checklistSections/s1/customObjects";
        AppHost.waitFor("the objects saved", () -> AppHost.read(objects) instanceof Map);
        assertEquals(java.util.Set.of("-r1", "-r2"), ((Map<?, ?>) AppHost.read(objects)).keySet());
    }

    /** A registry update keeps the rows checked in the search and the search typed. */
    @Test
    public void aRegistryUpdateKeepsTheChecksAndTheSearch() {
        String inst = openSearchOfTwoRegistryObjects();
        String registry = "custom_registry/" + me + "/" + project + "/s1/";
        ListView found = main.findViewById(R.id.itemList);
        ((androidx.appcompat.widget.SearchView) main.findViewById(R.id.searchItem)).setQuery("anna", false);
        AppHost.waitFor("one found", () -> found.getAdapter().getCount() == 1);
        ((CheckBox) found.getAdapter().getView(0, null, found).findViewById(R.id.checkbox)).setChecked(true);
        // A third registry object, whose name also matches the typed search, arrives while the
        // search is active.
        Db.put(registry + "-r3", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Anna Bianchi"))));
        // Two rows: the typed search is applied again to the updated registry.
        AppHost.waitFor("the two found", () -> found.getAdapter().getCount() == 2);
        main.findViewById(R.id.relative_confirm_add).performClick();
        String objects = "checklistDetail/" + me + "/-TplImprese/" + inst + "/checklistSections/s1/customObjects";
        AppHost.waitFor("the object saved", () -> AppHost.read(objects) instanceof Map);
        // Only the row checked before the update is saved; the new row arrives unchecked.
        assertEquals(java.util.Set.of("-r2"), ((Map<?, ?>) AppHost.read(objects)).keySet());
    }

    /** A registry search screen that was left no longer follows the registry. */
    @Test
    public void aLeftRegistrySearchStopsListening() {
        // Two registry sections, each seeded with one entry below.
        Db.put("checklistTemplateStandard/-TplMezzi", map("name", "Mezzi in cantiere", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/-TplMezzi", map("templateName", "Mezzi in cantiere", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Imprese", "type", "custom", "isRegistrySection", "true",
                                "fields", map("f1", map("name", "Nome", "type", "STRING"))),
                        "s2", map("name", "Mezzi", "type", "input", "isRegistrySection", "true",
                                "fields", map("f1", map("name", "Mezzo", "type", "STRING", "usage", "registry"))))));
        String registry = "custom_registry/" + me + "/" + project + "/";
        Db.put(registry + "s1/-r1", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Mario Rossi"))));
        Db.put(registry + "s2/-r1", map("fields", map("f1", map("name", "Mezzo", "type", "STRING", "value", "Gru a torre"))));
        newInstanceOfTheOnlyTemplate();
        ListView instances = main.findViewById(R.id.reportList);
        AppHost.waitFor("the instance", () -> instances.getAdapter().getCount() == 1);
        instances.performItemClick(instances.getAdapter().getView(0, null, instances), 0, 0);
        ShadowLooper.idleMainLooper();
        List<ListView> left = new ArrayList<>();
        for (int group = 0; group < 2; group++) {
            // The form is looked up again on each pass, after going back from the previous search.
            ExpandableListView form = main.findViewById(R.id.list_checklist);
            AppHost.waitFor("the sections", () -> form.getExpandableListAdapter() != null && form.getExpandableListAdapter().getGroupCount() == 2);
            form.getExpandableListAdapter().getGroupView(group, true, null, form).findViewById(R.id.add_button_section).performClick();
            ShadowLooper.idleMainLooper();
            ListView found = main.findViewById(R.id.itemList);
            AppHost.waitFor("the entry listed", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
            // Going back leaves the search, and that screen's list is kept to be checked later.
            main.findViewById(R.id.backIcon).performClick();
            ShadowLooper.idleMainLooper();
            left.add(found);
        }
        Db.put(registry + "s1/-r2", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Anna Verdi"))));
        Db.put(registry + "s2/-r2", map("fields", map("f1", map("name", "Mezzo", "type", "STRING", "value", "Escavatore"))));
        // Each list that was left still shows one entry after its registry gained a second.
        assertEquals(1, left.get(0).getAdapter().getCount());
        assertEquals(1, left.get(1).getAdapter().getCount());
    }

    /** A template picker that was left no longer follows the admin's templates. */
    @Test
    public void aLeftTemplatePickerStopsListening() {
        seedTemplates();
        openChecklistTab();
        GridView grid = main.findViewById(R.id.gridview);
        AppHost.waitFor("the templates", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        Db.put("checklistTemplateList/" + me + "/-TplNuova", map("name", "Nuova checklist", "createdById", me));
        // Still two: the template added after leaving the tab did not reach the grid.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A form that was left no longer follows its instance. */
    @Test
    public void aLeftFormStopsListening() {
        Db.put("checklistTemplateStandard/" + TEMPLATE, map("name", "Verifica ponteggi", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/" + TEMPLATE, map("templateName", "Verifica ponteggi", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Ancoraggi", "type", "standard",
                        "alternatives", map("a1", "Conforme", "a2", "Non conforme", "a3", "N/A", "a4", ""),
                        "checklistQuestions", map("q1", map("question", "Ancoraggi presenti ogni 22 mq"))))));
        String inst = openFormOfANewInstance();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        // relative_option leaves the form, so the question added afterwards to the instance's
        // detail must not reach its adapter.
        main.findViewById(R.id.relative_option).performClick();
        ShadowLooper.idleMainLooper();
        Db.put("checklistDetail/" + me + "/" + TEMPLATE + "/" + inst + "/checklistSections/s1/checklistQuestions/q2", map("question", "Parapetti montati"));
        assertEquals(1, form.getExpandableListAdapter().getChildrenCount(0));
    }

    /** A section that cannot be printed fails the PDF, rather than leaving it out of an uploaded one. */
    @Test
    public void aSectionThatCannotBePrintedFailsThePdf() {
        Db.put("checklistTemplateStandard/" + TEMPLATE, map("name", "Verifica ponteggi", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/" + TEMPLATE, map("templateName", "Verifica ponteggi", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Imprese", "type", "custom", "printParams", "1;1", "printAlignmentParams", "0",
                        "fields", map("f1", map("name", "Nome", "type", "STRING"), "f2", map("name", "Ditta", "type", "STRING")),
                        "customObjects", map("-o1", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Mario Rossi"),
                                "f2", map("name", "Ditta", "type", "STRING", "value", "Edil Nord"))))))));
        openFormOfANewInstance();
        main.findViewById(R.id.generate_pdf_checklist).performClick();
        File documents = new File(Backend.storageDir(), me + "/" + project);
        // Waits for either outcome, a PDF in the project's documents or the error text in the
        // latest dialog, then asserts that it was the error.
        AppHost.waitFor("the PDF's outcome", () -> findPdf(documents) != null || AppHost.texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains(main.getString(R.string.alert_error_message)));
        assertNull(findPdf(documents));
    }

    /** Opens the only template of the tab and makes an instance of 3 March 2026. */
    private void newInstanceOfTheOnlyTemplate() {
        openChecklistTab();
        GridView grid = main.findViewById(R.id.gridview);
        // Requires exactly one template in the grid.
        AppHost.waitFor("the template", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.create_new_instance).performClick();
        // The instance name comes from day 3 of month index 2.
        pickDate(2026, 2, 3);
    }

    /** A registry section of one field, its registry holding Mario Rossi (-r1) and Anna Verdi (-r2); its search opened from a new instance's form. Returns the instance. */
    private String openSearchOfTwoRegistryObjects() {
        Db.put("checklistTemplateStandard/-TplImprese", map("name", "Imprese in cantiere", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateDetailStandard/-TplImprese", map("templateName", "Imprese in cantiere", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Imprese", "type", "custom", "isRegistrySection", "true",
                        "fields", map("f1", map("name", "Nome", "type", "STRING"))))));
        // The registry keys -r1 and -r2 are fixed so that tests can assert which of them were
        // saved.
        String registry = "custom_registry/" + me + "/" + project + "/s1/";
        Db.put(registry + "-r1", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Mario Rossi"))));
        Db.put(registry + "-r2", map("fields", map("f1", map("name", "Nome", "type", "STRING", "value", "Anna Verdi"))));
        String inst = openFormOfANewInstance();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        form.getExpandableListAdapter().getGroupView(0, true, null, form).findViewById(R.id.add_button_section).performClick();
        ShadowLooper.idleMainLooper();
        ListView found = main.findViewById(R.id.itemList);
        // Both registry objects must be listed before the instance id is returned.
        AppHost.waitFor("two objects listed", () -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        return inst;
    }

    /** Opens the only template of the tab, makes an instance and opens its form; returns the instance id. */
    private String openFormOfANewInstance() {
        newInstanceOfTheOnlyTemplate();
        ListView list = main.findViewById(R.id.reportList);
        // The single instance made above; its id is what gets returned.
        AppHost.waitFor("the instance", () -> list.getAdapter().getCount() == 1);
        String inst = ((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(0)).getId();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        // Waits for exactly one group, so the templates used with this helper have one section;
        // the left-search test, with two sections, builds its own path.
        AppHost.waitFor("the section", () -> form.getExpandableListAdapter() != null && form.getExpandableListAdapter().getGroupCount() == 1);
        return inst;
    }

    /** The text strings drawn on the PDF's pages (read with OpenPDF). */
    static List<String> pdfStrings(File pdf) throws Exception {
        // PDF page numbers start at 1.
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        List<String> out = new ArrayList<>();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            // The extracted text is used only when no Tj string has been found yet, on this page
            // or any earlier one.
            String page = new PdfTextExtractor(reader).getTextFromPage(p);
            // The raw page content is read as ISO-8859-1, which maps each byte to one char. The
            // regex takes, in drawing order, each literal string shown by a Tj operator.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\((.*?)\\)\\s*Tj")
                    .matcher(new String(reader.getPageContent(p), java.nio.charset.StandardCharsets.ISO_8859_1));
            while (m.find()) out.add(m.group(1));
            if (out.isEmpty()) out.add(page);
        }
        reader.close();
        return out;
    }

    private static File findPdf(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing path or a non-directory, so an absent storage
        // folder gives null rather than an error.
        if (files == null) return null;
        for (File f : files) {
            // Searches depth-first and returns the first non-empty .pdf found; empty files are
            // skipped.
            if (f.isDirectory()) { File p = findPdf(f); if (p != null) return p; }
            else if (f.getName().endsWith(".pdf") && f.length() > 0) return f;
        }
        return null;
    }

    /** The row menu of an instance (the icon of its row). */
    private Dialog menuOf(ListView list, int position) {
        // A new row view from the adapter is clicked directly; the dialog returned is whichever
        // one was shown last.
        android.view.View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.relative_menu_inspection).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static android.view.View question(ExpandableListView form, String question) {
        android.widget.ExpandableListAdapter adapter = form.getExpandableListAdapter();
        // Searches only the first group's children. Returns null when the adapter is missing, when
        // it has no groups, or when no row's texts contain the question.
        for (int c = 0; adapter != null && adapter.getGroupCount() > 0 && c < adapter.getChildrenCount(0); c++) {
            android.view.View row = adapter.getChildView(0, c, false, null, form);
            if (AppHost.texts(row).contains(question)) return row;
        }
        return null;
    }

    private static void answer(ExpandableListView form, String question, int box) {
        ((CheckBox) question(form, question).findViewById(box)).performClick();
        ShadowLooper.idleMainLooper();
    }
}
