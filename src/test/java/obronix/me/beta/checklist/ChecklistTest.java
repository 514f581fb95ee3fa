package obronix.me.beta.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    private static final String TEMPLATE = "-TplPonteggi";
    private MainActivity main;
    private String me, project;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.signUpAndOpenProject();
        main = Db.enableChecklistAndActivityAndReopen().get();
        me = DataRepository.getInstance().getUser().getId();
        project = DataRepository.getInstance().getSelectedProject().getId();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The shared templates (written by the back office, read by the app). */
    private void seedTemplates() {
        Db.put("checklistTemplateStandard/" + TEMPLATE, map("name", "Verifica ponteggi", "createdById", "OBRONIX_ID", "toAggregate", false));
        Db.put("checklistTemplateStandard/-TplDe", map("name", "Gerüstprüfung", "createdById", "OBRONIX_ID", "language", "de"));
        Db.put("checklistTemplateDetailStandard/" + TEMPLATE, map("templateName", "Verifica ponteggi", "createdById", "OBRONIX_ID",
                "checklistSections", map("s1", map("name", "Ancoraggi", "type", "standard",
                        "alternatives", map("a1", "Conforme", "a2", "Non conforme", "a3", "N/A", "a4", ""),
                        "checklistQuestions", map(
                                "q1", map("question", "Ancoraggi presenti ogni 22 mq"),
                                "q2", map("question", "Parapetti montati"))))));
        Db.put("checklistTemplateList/" + me + "/-TplMio", map("name", "Mia checklist", "createdById", me));
    }

    private void openChecklistTab() {
        AHBottomNavigation bar = main.findViewById(R.id.bottom_navigation);
        bar.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> instanceNames() {
        List<String> names = new ArrayList<>();
        Object v = Db.value("checklistList/" + me + "/" + project + "/" + TEMPLATE);
        if (v instanceof Map) for (Object i : ((Map<?, ?>) v).values()) names.add((String) ((Map<?, ?>) i).get("name"));
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void templatesInstancesFormAndPdf() throws Exception {
        seedTemplates();
        openChecklistTab();
        GridView grid = main.findViewById(R.id.gridview);
        AppHost.waitFor("the templates", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        String shown = AppHost.texts(grid);
        assertTrue(shown, shown.contains("Verifica ponteggi") && shown.contains("Mia checklist") && !shown.contains("Gerüst"));
        int std = AppHost.texts(grid.getChildAt(0)).contains("Verifica") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(std), std, std);
        ShadowLooper.idleMainLooper();

        // Two instances, one renamed, one duplicated by the cloud function, one deleted.
        main.findViewById(R.id.create_new_instance).performClick();
        pickDate(2026, 2, 3);
        main.findViewById(R.id.create_new_instance).performClick();
        pickDate(2026, 2, 4);
        AppHost.waitFor("two instances", () -> instanceNames().size() == 2);
        assertEquals(List.of("03/03/2026", "04/03/2026"), instanceNames());
        ListView list = main.findViewById(R.id.reportList);
        AppHost.waitFor("two rows", () -> list.getAdapter().getCount() == 2);
        String id0 = ((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(0)).getId();
        Object detail = Db.value("checklistDetail/" + me + "/" + TEMPLATE + "/" + id0 + "/checklistSections/s1/checklistQuestions/q2/question");
        assertEquals("Parapetti montati", detail);

        menuOf(list, 0).findViewById(R.id.modifyButton).performClick();
        pickDate(2026, 2, 10);
        menuOf(list, 1).findViewById(R.id.modShare).performClick();
        AppHost.waitFor("the copy", () -> instanceNames().size() == 3);
        menuOf(list, 1).findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("one deleted", () -> instanceNames().size() == 2);
        AppHost.waitFor("the list follows", () -> list.getAdapter().getCount() == 2);
        assertTrue(instanceNames().toString(), instanceNames().contains("10/03/2026"));

        // Fill the form of the renamed instance: answers to both questions.
        int renamed = -1;
        for (int i = 0; i < 2; i++)
            if ("10/03/2026".equals(((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(i)).getName())) renamed = i;
        String inst = ((obronix.me.beta.checklist.POJOs.models.ChecklistInstance) list.getAdapter().getItem(renamed)).getId();
        list.performItemClick(list.getAdapter().getView(renamed, null, list), renamed, renamed);
        ShadowLooper.idleMainLooper();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        try {
            AppHost.waitFor("the questions", () -> question(form, "Parapetti montati") != null);
        } catch (AssertionError e) {
            throw new AssertionError("form: groups=" + (form.getExpandableListAdapter() == null ? -1 : form.getExpandableListAdapter().getGroupCount())
                    + " children=" + form.getChildCount() + " h=" + form.getHeight() + " texts=" + AppHost.texts(form)
                    + " frags=" + main.getSupportFragmentManager().getFragments() + " detail=" + Db.value("checklistDetail/" + me + "/" + TEMPLATE + "/" + inst), e);
        }
        answer(form, "Ancoraggi presenti", R.id.check1);
        answer(form, "Parapetti montati", R.id.check2);
        String q = "checklistDetail/" + me + "/" + TEMPLATE + "/" + inst + "/checklistSections/s1/checklistQuestions/";
        AppHost.waitFor("the answers saved", () -> "Non conforme".equals(Db.value(q + "q2/selected")));
        assertEquals("Conforme", Db.value(q + "q1/selected"));

        // A note on the first question, typed and dictated (the recogniser's result comes back to the form).
        question(form, "Ancoraggi presenti").findViewById(R.id.relativeAddNote).performClick();
        ShadowLooper.idleMainLooper();
        Dialog note = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) note.findViewById(R.id.noteEditText)).setText("Manca un ancoraggio,");
        note.findViewById(R.id.microphone_relative).performClick();
        android.content.Intent speech = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("lato nord"));
        Shadows.shadowOf(main).receiveResult(speech, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, said));
        note.findViewById(R.id.feedback_save).performClick();
        AppHost.waitFor("the note saved", () -> Db.value(q + "q1/note") != null);
        assertEquals("Manca un ancoraggio, Lato nord", Db.value(q + "q1/note"));

        // Print: the PDF is uploaded to the project's documents.
        main.findViewById(R.id.generate_pdf_checklist).performClick();
        File[] pdf = new File[1];
        AppHost.waitFor("the PDF uploaded", () -> (pdf[0] = findPdf(new File(Backend.storageDir(), me + "/" + project))) != null);
        // The question table's strings, in the order drawn: number, question, the X under the answer.
        List<String> drawn = pdfStrings(pdf[0]);
        assertTrue(drawn.toString(), drawn.contains("Verifica ponteggi") && drawn.contains("Cantiere Roma"));
        int q1 = drawn.indexOf("Ancoraggi presenti ogni 22 mq"), q2 = drawn.indexOf("Parapetti montati");
        assertTrue(drawn.toString(), q1 > 0 && q2 > q1 && "X".equals(drawn.get(q1 + 1)) && "X".equals(drawn.get(q2 + 1)));
    }

    /** An aggregate template prints the instances of a date range into one PDF. */
    @Test
    public void aggregatePdfOfADateRange() throws Exception {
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
        for (int day : new int[]{3, 4, 20}) {
            main.findViewById(R.id.create_new_instance).performClick();
            pickDate(2026, 2, day);
        }
        ListView list = main.findViewById(R.id.reportList);
        AppHost.waitFor("three instances", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        ExpandableListView form = main.findViewById(R.id.list_checklist);
        AppHost.waitFor("the form", () -> question(form, "Getto del solaio") != null);

        main.findViewById(R.id.generate_pdf_checklist).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.start_date).performClick();
        pickDate(2026, 2, 5);
        range.findViewById(R.id.end_date).performClick();
        pickDate(2026, 2, 1);
        range.findViewById(R.id.modAddNote).performClick();          // start after end: refused
        assertEquals(main.getString(R.string.task_date_text_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        range.findViewById(R.id.start_date).performClick();
        pickDate(2026, 2, 1);
        range.findViewById(R.id.end_date).performClick();
        pickDate(2026, 2, 10);
        range.findViewById(R.id.modAddNote).performClick();
        File[] pdf = new File[1];
        AppHost.waitFor("the aggregate PDF uploaded", () -> (pdf[0] = findPdf(new File(Backend.storageDir(), me + "/" + project))) != null);
        String drawn = String.join("|", pdfStrings(pdf[0]));
        assertTrue(drawn, drawn.contains("03/03/2026") && drawn.contains("04/03/2026") && !drawn.contains("20/03/2026"));
        assertTrue(drawn, drawn.contains("Getto del solaio"));
    }

    /** The text strings drawn on the PDF's pages (read with OpenPDF). */
    static List<String> pdfStrings(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        List<String> out = new ArrayList<>();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            String page = new PdfTextExtractor(reader).getTextFromPage(p);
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
        if (files == null) return null;
        for (File f : files) {
            if (f.isDirectory()) { File p = findPdf(f); if (p != null) return p; }
            else if (f.getName().endsWith(".pdf") && f.length() > 0) return f;
        }
        return null;
    }

    /** The row menu of an instance (the icon of its row). */
    private Dialog menuOf(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.relative_menu_inspection).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static android.view.View question(ExpandableListView form, String question) {
        android.widget.ExpandableListAdapter adapter = form.getExpandableListAdapter();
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
