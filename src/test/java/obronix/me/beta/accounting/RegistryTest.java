/*
 * Tests the accounting registry of workers and materials by driving the accounting form and its
 * search screen, then reading the results back from the realtime database. Each test signs up,
 * opens a project, opens the accounting module through the report grid and takes the selected
 * record's id. Registry entries are read under accounting_registry/<project>, and items placed on
 * a record are read under accounting_detail/<project>/<record>. Writes happen off the test thread,
 * so every check on stored data goes through AppHost.waitFor instead of asserting at once.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.search.SearchView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** The registry from a record: workers created (a missing name is refused), edited and deleted through the cloud functions, added with hours; a material with quantity and note. */
@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    /**
     * Captured when JUnit builds the instance for each test, before Ui.openFromReportChoice
     * switches to Locale.ITALY or a test switches to Locale.US, so tearDown can put the default
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        // Without this the Italian or US default would leak into the next test in the same JVM.
        Locale.setDefault(locale);
    }

    /**
     * Returns an empty map while no worker node exists, so size checks such as the zero after a
     * cancelled dialog work without a null check.
     */
    private static Map<?, ?> registry() {
        Object v = AppHost.read("accounting_registry/" + Ui.projectId() + "/Workers");
        return v == null ? java.util.Collections.emptyMap() : (Map<?, ?>) v;
    }

    /**
     * Opens the create dialog, fills every field and taps the save button, but does not wait for
     * the write; callers wait on registry() themselves.
     */
    private static void newWorker(View search, String name, String role, String cost) {
        search.findViewById(R.id.createNew).performClick();
        // Lets the dialog actually show first, since Ui.dialogView throws when the latest dialog
        // is not showing.
        ShadowLooper.idleMainLooper();
        View dialog = Ui.dialogView();
        ((EditText) dialog.findViewById(R.id.nameText)).setText(name);
        ((EditText) dialog.findViewById(R.id.roleText)).setText(role);
        ((EditText) dialog.findViewById(R.id.costText)).setText(cost);
        ((EditText) dialog.findViewById(R.id.companyText)).setText("Edil Roma");
        dialog.findViewById(R.id.modAddNote).performClick();
        // Runs the work posted by the save tap, including any validation that keeps the dialog
        // open.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the list row that shows the given text and returns its root view, the ancestor that
     * holds the row's menu option.
     */
    private static View row(MainActivity main, ListView list, String name) {
        // A one-slot array because the lambda cannot assign a local variable.
        View[] row = new View[1];
        AppHost.waitFor("row " + name, () -> {
            // A ListView only creates rows when laid out, so each attempt lays the window out
            // again before searching.
            Ui.layout(main);
            View text = Ui.byText(list, name);
            if (text == null) return false;
            View r = text;
            while (r.findViewById(R.id.relative_menu_option) == null) r = (View) r.getParent();
            row[0] = r;
            return true;
        });
        return row[0];
    }

    @Test
    public void workersRegistryAndHoursOnRecord() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        // Read after the form is shown so the record id used in the detail path belongs to the
        // open record.
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();

        form.getView().findViewById(R.id.add_workers).performClick();
        ShadowLooper.idleMainLooper();
        View search = Ui.waitFragment(main, SearchView.class).getView();
        ListView list = search.findViewById(R.id.itemList);

        // a worker without a name is refused, the dialog stays open
        newWorker(search, "", "Carpentiere", "25");
        // The error on the name field also shows that the dialog is still open, since dialogView
        // would throw otherwise.
        assertEquals(main.getString(R.string.general_text_error), ((EditText) Ui.dialogView().findViewById(R.id.nameText)).getError().toString());
        Ui.dialogView().findViewById(R.id.modMenuCancel).performClick();
        // Cancelling a refused dialog must leave nothing written.
        assertEquals(0, registry().size());

        newWorker(search, "Luca Bianchi", "Carpentiere", "25");
        newWorker(search, "Giorgio Verdi", "Muratore", "22.5");
        AppHost.waitFor("two workers in the registry", () -> registry().size() == 2);
        // Waits for the second row to render so both rows exist before the first one is tapped.
        row(main, list, "Giorgio Verdi");

        // Luca Bianchi worked 7:30 today
        row(main, list, "Luca Bianchi").findViewById(R.id.inspectionItemRelative).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a worker row opens a time picker for the hours worked.
        TimePickerDialog hours = (TimePickerDialog) Ui.dialog();
        hours.updateTime(7, 30);
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String onRecord = "accounting_detail/" + Ui.projectId() + "/" + record + "/Workers";
        AppHost.waitFor("the worker on the record", () -> AppHost.read(onRecord) != null);
        // The worker key on the record is generated, so the test takes the single value under the
        // node.
        Map<?, ?> worker = (Map<?, ?>) ((Map<?, ?>) AppHost.read(onRecord)).values().iterator().next();
        assertEquals("Luca Bianchi", worker.get("name"));
        // The stored value uses hours.minutes, so 7:30 becomes 7 + 30/100 = 7.3, not 7.5 decimal
        // hours.
        assertEquals(7.3, ((Number) worker.get("workedHours")).doubleValue(), 0.001);
        assertEquals(25.0, ((Number) worker.get("costPerHour")).doubleValue(), 0.001);

        // Luca Bianchi's hourly cost is changed in the registry (cloud function)
        row(main, list, "Luca Bianchi").findViewById(R.id.relative_menu_option).performClick();
        ShadowLooper.idleMainLooper();
        // The row menu offers modify, which opens the create dialog again, filled with the
        // worker's values.
        Ui.dialogView().findViewById(R.id.modifyButton).performClick();
        ShadowLooper.idleMainLooper();
        View edit = Ui.dialogView();
        assertEquals("Luca Bianchi", ((EditText) edit.findViewById(R.id.nameText)).getText().toString());
        ((EditText) edit.findViewById(R.id.costText)).setText("30");
        edit.findViewById(R.id.modAddNote).performClick();
        // The key is generated, so the loop finds the worker by name and requires an exact cost of
        // 30.0.
        AppHost.waitFor("the cost changed", () -> {
            for (Object w : registry().values())
                if ("Luca Bianchi".equals(((Map<?, ?>) w).get("name")) && ((Number) ((Map<?, ?>) w).get("costPerHour")).doubleValue() == 30.0) return true;
            return false;
        });

        // Giorgio Verdi is deleted from the registry (cloud function)
        row(main, list, "Giorgio Verdi").findViewById(R.id.relative_menu_option).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(R.id.modMenuDelete).performClick();
        AppHost.waitFor("deleted from the registry", () -> registry().size() == 1);
        // The one entry left still has a name, so the delete removed a whole entry and not just
        // fields.
        assertNotNull(((Map<?, ?>) registry().values().iterator().next()).get("name"));
        // The list updates after the database does, so the row's absence is polled with fresh
        // layouts.
        AppHost.waitFor("gone from the list", () -> {
            Ui.layout(main);
            return Ui.byText(list, "Giorgio Verdi") == null;
        });
        assertNull(Ui.byText(list, "Giorgio Verdi"));
    }

    @Test
    public void workerEditedFromRecordItemMenu() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        Map<String, Object> worker = new HashMap<>();
        worker.put("name", "Luca Bianchi");
        worker.put("role", "Carpentiere");
        worker.put("costPerHour", 25.0);
        worker.put("workedHours", 8.0);
        FirebaseDatabase.getInstance().getReference("accounting_registry/" + Ui.projectId() + "/Workers/w1").setValue(worker);
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/" + record + "/Workers/w1").setValue(worker);

        // Opens the menu of the record's only worker item and picks the modShare action, which
        // opens the edit dialog.
        Ui.onlyItemAction(form.getView().findViewById(R.id.section3list), R.id.modShare);
        ((EditText) Ui.dialogView().findViewById(R.id.costText)).setText("30");
        Ui.dialogView().findViewById(R.id.modAddNote).performClick();
        AppHost.waitFor("the cost changed", () -> ((Number) ((Map<?, ?>) registry().get("w1")).get("costPerHour")).doubleValue() == 30.0);
        // The latest dialog is the loader shown during the save; it must close once the cost has
        // changed.
        AppHost.waitFor("the loader gone", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The same form instance is still shown, so saving from the record kept the form in place.
        assertSame(form, Ui.fragment(main, AccountingFormView.class));
    }

    @Test
    public void workerGoneFromRegistryEditedFromRecord() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        Map<String, Object> worker = new HashMap<>();
        worker.put("name", "Luca Bianchi");
        worker.put("role", "Carpentiere");
        worker.put("costPerHour", 25.0);
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/"
                + DataRepository.getInstance().getSelectedAccountanteRecord() + "/Workers/w1").setValue(worker);

        // the registry has no w1: the cloud function answers 404, the loader goes and the error shows
        Ui.onlyItemAction(form.getView().findViewById(R.id.section3list), R.id.modShare);
        ((EditText) Ui.dialogView().findViewById(R.id.costText)).setText("30");
        Ui.dialogView().findViewById(R.id.modAddNote).performClick();
        // Passes once a showing dialog holds the general error message, which means the loader was
        // dismissed and replaced.
        AppHost.waitFor("the error", () -> ShadowDialog.getLatestDialog().isShowing()
                && Ui.byText(Ui.dialogView(), main.getString(R.string.alert_error_message)) != null);
    }

    @Test
    public void materialWithQuantityAndNoteOnRecord() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();

        form.getView().findViewById(R.id.material_section_add).performClick();
        ShadowLooper.idleMainLooper();
        View search = Ui.waitFragment(main, SearchView.class).getView();
        ListView list = search.findViewById(R.id.itemList);

        search.findViewById(R.id.createNew).performClick();
        ShadowLooper.idleMainLooper();
        View dialog = Ui.dialogView();
        ((EditText) dialog.findViewById(R.id.unitMeasureText)).setText("m3");
        ((EditText) dialog.findViewById(R.id.unitPriceText)).setText("110");
        ((EditText) dialog.findViewById(R.id.descriptionText)).setText("Calcestruzzo C25/30");
        // the price-list code is missing: refused
        dialog.findViewById(R.id.modAddNote).performClick();
        // The dialog view is reused because a refused save leaves the same dialog open.
        assertNotNull(((EditText) dialog.findViewById(R.id.tariffCodeText)).getError());
        ((EditText) dialog.findViewById(R.id.tariffCodeText)).setText("B.01.020");
        dialog.findViewById(R.id.modAddNote).performClick();
        AppHost.waitFor("the material in the registry", () -> AppHost.read("accounting_registry/" + Ui.projectId() + "/Materials") != null);

        // Tapping a material row opens the popup for the quantity used and a note.
        row(main, list, "Calcestruzzo C25/30").findViewById(R.id.inspectionItemRelative).performClick();
        ShadowLooper.idleMainLooper();
        View popup = Ui.dialogView();
        ((EditText) popup.findViewById(R.id.parUgualiEdit)).setText("12.5");
        ((EditText) popup.findViewById(R.id.noteEdit)).setText("Getto delle fondazioni");
        popup.findViewById(R.id.modAddNote).performClick();
        String onRecord = "accounting_detail/" + Ui.projectId() + "/" + record + "/Materials";
        AppHost.waitFor("the material on the record", () -> AppHost.read(onRecord) != null);
        Map<?, ?> material = (Map<?, ?>) ((Map<?, ?>) AppHost.read(onRecord)).values().iterator().next();
        assertEquals("Calcestruzzo C25/30", material.get("description"));
        assertEquals(12.5, ((Number) material.get("amountUsed")).doubleValue(), 0.001);
        // The total is the quantity times the unit price: 12.5 × 110 = 1375.
        assertEquals(1375.0, ((Number) material.get("totalPrice")).doubleValue(), 0.001);
        assertEquals("Getto delle fondazioni", material.get("note"));
    }

    @Test
    public void materialOnRecordEditedInEnglish() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String onRecord = "accounting_detail/" + Ui.projectId() + "/" + DataRepository.getInstance().getSelectedAccountanteRecord() + "/Materials/m1";
        Map<String, Object> material = new HashMap<>();
        material.put("description", "Calcestruzzo C25/30");
        material.put("unitOfMeasure", "m3");
        material.put("unitPrice", 110.0);
        material.put("amountUsed", 12.5);
        FirebaseDatabase.getInstance().getReference(onRecord).setValue(material);

        // saved again as it opens, with the app in English: 12.5 x 110 = 1,375
        Locale.setDefault(Locale.US);
        // Opens the only material item's menu and picks modify, which opens the edit dialog.
        Ui.onlyItemAction(form.getView().findViewById(R.id.material_section_list), R.id.modifyButton);
        // Saves without changing anything, so any difference comes from how the values are read
        // and formatted.
        Ui.dialogView().findViewById(R.id.modAddNote).performClick();
        AppHost.waitFor("the total price saved", () -> ((Map<?, ?>) AppHost.read(onRecord)).get("totalPrice") != null);
        // The same 12.5 × 110 = 1375 as in Italian, so the total does not depend on the locale's
        // decimal separator.
        assertEquals(1375.0, ((Number) ((Map<?, ?>) AppHost.read(onRecord)).get("totalPrice")).doubleValue(), 0.001);
    }
}
