/*
 * Robolectric test of adding a registry production to the record selected in the accounting form.
 * It seeds one process in the project's registry and opens it from the search list. The production
 * and calculator activities are launched by hand from the intents the app started, and the
 * calculator's result is passed back into the production screen. The stored process is then
 * checked for its computed values and its formula text.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.accounting.production.ProductionActivity;
import obronix.me.beta.accounting.production.calculator.CalculatorActivity;
import obronix.me.beta.accounting.search.SearchView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** A production of the registry added to the record, its dimensions typed as formulas in the calculator. */
@RunWith(RobolectricTestRunner.class)
public class ProductionTest {
    /**
     * Default locale captured so tearDown can restore it.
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

    /**
     * Polls until the activity has started something for a result and returns that intent; the
     * one-element array carries it out of the lambda.
     */
    private static Intent forResult(Activity from) {
        Intent[] next = new Intent[1];
        AppHost.waitFor("a screen started for a result", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = Shadows.shadowOf(from).getNextStartedActivityForResult();
            if (r != null) next[0] = r.intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** The calculator: the formula typed, then its enter key. */
    private static Intent calculate(ProductionActivity production, int field, String formula) {
        production.findViewById(field).performClick();
        Intent request = forResult(production);
        // The field must start the calculator, which is then launched from that same intent so its
        // extras reach it.
        assertEquals(CalculatorActivity.class.getName(), request.getComponent().getClassName());
        CalculatorActivity calc = AppHost.launch(CalculatorActivity.class, request).get();
        ((EditText) calc.findViewById(R.id.edit)).setText(formula);
        calc.findViewById(R.id.button_enter).performClick();
        // A formula that evaluates closes the calculator.
        assertTrue(calc.isFinishing());
        // The calculator's result intent is delivered back under the original request, as a
        // returning activity would deliver it.
        Shadows.shadowOf(production).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(calc).getResultIntent());
        return request;
    }

    @Test
    public void productionWithDimensionsFromCalculator() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Map<String, Object> process = new HashMap<>();
        process.put("description", "Massetto in sabbia e cemento");
        process.put("tariffCode", "E.05.010");
        process.put("unitOfMeasure", "m2");
        process.put("unitPrice", 18.0);
        // Seeded in the registry, not on the record, so it reaches the record only through the
        // search list and the production screen.
        FirebaseDatabase.getInstance().getReference("accounting_registry/" + Ui.projectId() + "/Processes/pr1").setValue(process);
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();

        form.getView().findViewById(R.id.add_process).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = Ui.waitFragment(main, SearchView.class).getView().findViewById(R.id.itemList);
        // Each poll lays the activity out first, since list rows exist only after layout.
        AppHost.waitFor("the process listed", () -> {
            Ui.layout(main);
            return Ui.byText(list, "Massetto in sabbia e cemento") != null;
        });
        android.view.View row = Ui.byText(list, "Massetto in sabbia e cemento");
        while (row.findViewById(R.id.inspectionItemRelative) == null) row = (android.view.View) row.getParent();
        // The loop above climbs from the matching text view to the ancestor row that holds the
        // clickable item.
        row.findViewById(R.id.inspectionItemRelative).performClick();
        Intent open = AppHost.nextStarted(main);
        ProductionActivity production = AppHost.launch(ProductionActivity.class, open).get();

        // a formula that does not evaluate keeps the calculator open
        production.findViewById(R.id.linearLength).performClick();
        Intent request = forResult(production);
        CalculatorActivity calc = AppHost.launch(CalculatorActivity.class, request).get();
        ((EditText) calc.findViewById(R.id.edit)).setText("4x");
        // "4x" has nothing after its multiplication sign, so it cannot be evaluated; the
        // calculator must stay open and show its error toast.
        calc.findViewById(R.id.button_enter).performClick();
        assertFalse(calc.isFinishing());
        assertEquals(calc.getString(R.string.calculator_error), ShadowToast.getTextOfLatestToast());

        // 4 × 2.5 + 1 = 11, the stored length expected below.
        calculate(production, R.id.linearLength, "4x2.5+1");
        // 3.2 ÷ 2 = 1.6, the stored width expected below.
        calculate(production, R.id.linearWidth, "3.2÷2");
        ((EditText) production.findViewById(R.id.editNote)).setText("Piano terra");
        // Saving adds the production to the record's Processes node under a generated key, whose
        // single child is read below.
        production.findViewById(R.id.modAddNotePopup).performClick();

        String onRecord = "accounting_detail/" + Ui.projectId() + "/" + record + "/Processes";
        AppHost.waitFor("the production on the record", () -> AppHost.read(onRecord) != null);
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppHost.read(onRecord)).values().iterator().next();
        assertEquals(11.0, ((Number) stored.get("length")).doubleValue(), 0.001);
        // The typed formula is stored next to its computed value.
        assertEquals("4x2.5+1", stored.get("lengthExp"));
        assertEquals(1.6, ((Number) stored.get("width")).doubleValue(), 0.001);
        assertEquals("Piano terra", stored.get("note"));
    }
}
