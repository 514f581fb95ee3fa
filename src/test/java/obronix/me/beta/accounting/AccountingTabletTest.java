/*
 * Robolectric tests of the accounting screen on a landscape tablet configuration of 1280 by 800
 * dp. Each test signs up, opens a project, opens accounting from the report choice and waits for
 * the tablet fragment. It then drives that fragment's buttons and popups, writing records and
 * processes straight into the Firebase database and reading them back. The helper
 * newRecordOf3March creates the record that the later tests build their database paths on. Tests
 * that change the default locale depend on tearDown putting the saved one back.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

/** On a tablet the records and the open record share one screen (AccountingViewTablet); no first journal is made for the signup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AccountingTabletTest {
    /**
     * Default locale captured when the test instance is built, so tearDown can undo the
     * Locale.setDefault in aCorpoPercentageSavedInEnglish before other tests run.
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

    @Test
    public void listAndRecordSideBySide() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingViewTablet tablet = Ui.waitFragment(main, AccountingViewTablet.class);
        // Neither the smartphone list nor the standalone form may be attached, because on this
        // screen size the combined tablet fragment takes the place of both.
        assertNull(Ui.fragment(main, AccountingListSmartphone.class));
        assertNull(Ui.fragment(main, AccountingFormView.class));
        ShadowLooper.idleMainLooper();
        // The main looper is drained first so startup listeners have delivered before the check
        // that the project starts with no records.
        assertTrue(AccountingRecordsTest.records().isEmpty());

        newRecordOf3March(tablet);
        View root = tablet.getView();
        // Each poll runs a layout pass first, since the list's rows are only created once the
        // ListView has been laid out.
        AppHost.waitFor("listed beside its sections", () -> {
            Ui.layout(main);
            return Ui.byText(root.findViewById(R.id.reportList), "03/03/2026") != null;
        });
        // All seven section lists are looked up under the same fragment root as the record list,
        // which is what shows they sit on one screen.
        for (int id : new int[]{R.id.section1list, R.id.section2list, R.id.section3list, R.id.material_section_list,
                R.id.annotation_list, R.id.attachment_section_list, R.id.sign_section_list})
            assertNotNull(root.findViewById(id));
    }

    /** The tablet's new-record button, the date picker set to 3 March 2026. */
    private static void newRecordOf3March(AccountingViewTablet tablet) {
        tablet.getView().findViewById(R.id.create_new_instance).performClick();
        // Idling lets the click's date picker actually be shown before it is fetched.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) Ui.dialog();
        // DatePicker months are zero-based, so month 2 is March; the record is then expected under
        // the name 03/03/2026.
        picker.updateDate(2026, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on the stored record rather than the UI lets callers build paths from its key
        // straight after this returns.
        AppHost.waitFor("the record", () -> AccountingRecordsTest.recordNamed("03/03/2026") != null);
    }

    /** A record list that was left no longer follows the project's records. */
    @Test
    public void aLeftRecordListStopsListening() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingViewTablet tablet = Ui.waitFragment(main, AccountingViewTablet.class);
        newRecordOf3March(tablet);
        ListView list = tablet.getView().findViewById(R.id.reportList);
        // Exactly one row is required before leaving, giving a known baseline for the count
        // checked at the end.
        AppHost.waitFor("the record listed", () -> list.getAdapter().getCount() == 1);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        // Idling after moving the bottom navigation to its first item lets the accounting screen
        // be left before the database changes.
        ShadowLooper.idleMainLooper();
        // A second record written at the list path would raise the count to 2 if the list still
        // followed it, so a count of 1 shows it stopped.
        FirebaseDatabase.getInstance().getReference("accounting_list/" + Ui.dynamicUserId() + "/" + Ui.projectId() + "/-r2")
                .setValue(Map.of("name", "04/03/2026"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void productionPopupGivesProductOfDimensions() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingViewTablet tablet = Ui.waitFragment(main, AccountingViewTablet.class);
        newRecordOf3March(tablet);
        Map<String, Object> process = new HashMap<>();
        process.put("description", "Massetto in sabbia e cemento");
        process.put("unitOfMeasure", "m2");
        process.put("unitPrice", 18.0);
        // The process is written directly under the new record's Processes node, so it appears as
        // the only item of the first section list.
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/"
                + AccountingRecordsTest.recordNamed("03/03/2026") + "/Processes/p1").setValue(process);

        Ui.onlyItemAction(tablet.getView().findViewById(R.id.section1list), R.id.modifyButton);
        View popup = Ui.dialogView();
        ((EditText) popup.findViewById(R.id.LungEdit)).setText("4");
        ((EditText) popup.findViewById(R.id.LargEdit)).setText("2.5");
        // Quantity is length times width: 4 × 2.5 = 10, shown as "10" with no decimal part.
        assertEquals("10", ((TextView) popup.findViewById(R.id.quantity_total_amounted_used_text)).getText().toString());
    }

    @Test
    public void pdfAndWeatherWithNoRecordOpenNothing() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingViewTablet tablet = Ui.waitFragment(main, AccountingViewTablet.class);
        ShadowLooper.idleMainLooper();
        // The latest dialog is kept so that any dialog opened by either button would replace it
        // and fail assertSame.
        Dialog before = ShadowDialog.getLatestDialog();
        // No record has been created in this test, so the PDF and info buttons have no record to
        // act on.
        tablet.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        tablet.getView().findViewById(R.id.info_mod_icon).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCorpoPercentageSavedInEnglish() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));
        AccountingViewTablet tablet = Ui.waitFragment(main, AccountingViewTablet.class);
        newRecordOf3March(tablet);
        // Path of the single process, used both to write it and to read back what the popup saved.
        String onRecord = "accounting_detail/" + Ui.projectId() + "/" + AccountingRecordsTest.recordNamed("03/03/2026") + "/Processes/p1";
        Map<String, Object> process = new HashMap<>();
        process.put("description", "Impianto elettrico");
        // Unit "a corpo" carries a total price instead of a unit price; the value typed in
        // parUgualiEdit is what the test expects back as amountUsed.
        process.put("unitOfMeasure", "a corpo");
        process.put("totalPrice", 1200.0);
        FirebaseDatabase.getInstance().getReference(onRecord).setValue(process);

        // US locale set before the popup opens, so "12.5" is read with a dot as its decimal
        // separator.
        Locale.setDefault(Locale.US);
        Ui.onlyItemAction(tablet.getView().findViewById(R.id.section1list), R.id.modifyButton);
        View popup = Ui.dialogView();
        ((EditText) popup.findViewById(R.id.parUgualiEdit)).setText("12.5");
        popup.findViewById(R.id.modAddNotePopup).performClick();
        // Polled because the save reaches the database asynchronously; the stored amountUsed must
        // then equal the typed 12.5 within 0.001.
        AppHost.waitFor("the percentage saved", () -> ((Map<?, ?>) AppHost.read(onRecord)).get("amountUsed") != null);
        assertEquals(12.5, ((Number) ((Map<?, ?>) AppHost.read(onRecord)).get("amountUsed")).doubleValue(), 0.001);
    }
}
