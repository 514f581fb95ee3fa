/*
 * Walks one phone session through the accounting records of a new account and checks each step
 * both in the Realtime Database and on screen. Records are entries under accounting_list, named by
 * their date as dd/MM/yyyy; their workers live separately under accounting_detail. The test
 * creates, moves, duplicates and deletes records through each row's menu. The record counts it
 * waits for (two, three, then two again) follow from that order of steps.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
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
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;

/** Accounting records on a phone: the first journal after signup, weather, list, create, rename, duplicate, delete, open. */
@RunWith(RobolectricTestRunner.class)
public class AccountingRecordsTest {
    /**
     * Restored in tearDown, so a default Locale changed during the test does not reach later
     * tests.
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

    @SuppressWarnings("unchecked")
    static Map<String, Object> records() {
        Object v = AppHost.read("accounting_list/" + Ui.dynamicUserId() + "/" + Ui.projectId());
        return v == null ? new HashMap<>() : (Map<String, Object>) v;
    }

    /**
     * Returns the key of a record whose name field equals name, or null. Map order is undefined,
     * so if two records share a name, as the first journal and its copy do after the duplicate
     * step, either key may come back. The test only asks for names that are unique at that point.
     */
    static String recordNamed(String name) {
        for (Map.Entry<String, Object> e : records().entrySet())
            if (name.equals(((Map<?, ?>) e.getValue()).get("name"))) return e.getKey();
        return null;
    }

    /**
     * The month is zero-based, as DatePickerDialog takes it, so (2026, 0, 15) names 15 January
     * 2026, listed as 15/01/2026.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) Ui.dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the row's text, then climbs from the text's parent to the first view that holds
     * the menu button. It taps that button, then taps the action with the given id in the menu
     * dialog.
     */
    private static void rowMenu(ListView list, String name, int action) {
        AppHost.waitFor("row " + name, () -> Ui.byText(list, name) != null);
        View row = (View) Ui.byText(list, name).getParent();
        while (row.findViewById(R.id.relative_menu_inspection) == null) row = (View) row.getParent();
        row.findViewById(R.id.relative_menu_inspection).performClick();
        ShadowLooper.idleMainLooper();
        Ui.dialogView().findViewById(action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordsOnPhone() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.report_choice_accounting_module));

        // right after signup the first journal of today is created and opened
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(new Date());
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String first = recordNamed(today);
        assertNotNull(first);

        // weather: the popup's save writes it on the record and the form shows it
        form.getView().findViewById(R.id.weatherEditText).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) Ui.dialogView().findViewById(R.id.wEditText)).setText("Sereno, 18 gradi");
        Ui.dialogView().findViewById(R.id.save_weather).performClick();
        // The stored value and the form's text are waited for one after the other, as the screen
        // and the database may not change at the same moment.
        AppHost.waitFor("weather saved", () -> "Sereno, 18 gradi".equals(((Map<?, ?>) records().get(first)).get("weather")));
        AppHost.waitFor("weather shown", () -> AppHost.texts(form.getView()).contains("Sereno, 18 gradi"));

        // a worker already on the record, to see duplicate copy the content
        Map<String, Object> worker = new HashMap<>();
        worker.put("name", "Luca Bianchi");
        worker.put("workedHours", 8.0);
        FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/" + first + "/Workers/w1").setValue(worker);
        ShadowLooper.idleMainLooper();

        // back to the list
        form.getView().findViewById(R.id.relative_option).performClick();
        ShadowLooper.idleMainLooper();
        // Leaving the form brings up the phone list fragment, and its ListView is the one the row
        // lookups below search.
        AccountingListSmartphone listView = Ui.waitFragment(main, AccountingListSmartphone.class);
        ListView list = listView.getView().findViewById(R.id.reportList);
        AppHost.waitFor("the first record listed", () -> Ui.byText(list, today) != null);

        // create a record for a picked date; then move it to another date
        listView.getView().findViewById(R.id.create_new_instance).performClick();
        ShadowLooper.idleMainLooper();
        pickDate(2026, 0, 15);
        // After this create there are two records: today's and 15/01/2026.
        AppHost.waitFor("record 15/01 saved", () -> recordNamed("15/01/2026") != null);
        String created = recordNamed("15/01/2026");
        rowMenu(list, "15/01/2026", R.id.modifyButton);
        pickDate(2026, 0, 20);
        AppHost.waitFor("renamed", () -> recordNamed("20/01/2026") != null);
        // The key under the new name is the same one, so the record was renamed in place, not
        // copied.
        assertEquals(created, recordNamed("20/01/2026"));
        assertNull(recordNamed("15/01/2026"));
        AppHost.waitFor("renamed row", () -> Ui.byText(list, "20/01/2026") != null && Ui.byText(list, "15/01/2026") == null);

        // duplicate the first journal: a new record of today with its weather and workers
        rowMenu(list, today, R.id.modShare);
        // The copy is the third record; with the other two keys known, it is the one left over.
        AppHost.waitFor("duplicate", () -> records().size() == 3);
        String copy = null;
        for (String key : records().keySet()) if (!key.equals(first) && !key.equals(created)) copy = key;
        assertEquals("Sereno, 18 gradi", ((Map<?, ?>) records().get(copy)).get("weather"));
        // The worker w1 written on the first record must also exist under the copy's key, so its
        // detail content was duplicated as well as its list entry.
        assertNotNull(AppHost.read("accounting_detail/" + Ui.projectId() + "/" + copy + "/Workers/w1"));

        // delete the record of 20/01: gone from the list and the back end
        rowMenu(list, "20/01/2026", R.id.modMenuDelete);
        // Deleting brings the count back to two: the first journal and its copy.
        AppHost.waitFor("deleted", () -> records().size() == 2 && Ui.byText(list, "20/01/2026") == null);
        assertFalse(records().containsKey(created));

        // open the first journal: its 7 sections, with the worker
        int position = -1;
        // The position stays -1 if the adapter holds no item with the first record's id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((obronix.me.beta.accounting.model.Accounting) list.getAdapter().getItem(i)).getIdInspection().equals(first)) position = i;
        // No row view is passed; the position doubles as the id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        AccountingFormView opened = Ui.waitFragment(main, AccountingFormView.class);
        View root = opened.getView();
        // There are seven section lists. section3list is read below as the workers' section.
        for (int id : new int[]{R.id.section1list, R.id.section2list, R.id.section3list, R.id.material_section_list,
                R.id.annotation_list, R.id.attachment_section_list, R.id.sign_section_list})
            assertNotNull(root.findViewById(id));
        for (int id : new int[]{R.id.section1Button, R.id.section2Button, R.id.section3Button, R.id.material_section_button,
                R.id.annotationButton, R.id.attachment_section_button, R.id.sign_section_button})
            assertTrue(root.findViewById(id).hasOnClickListeners());
        android.widget.ListView workers = root.findViewById(R.id.section3list);
        // Building row 0 with getView lets the test read its text even if the row is not on
        // screen. The count of 1 comes from the single worker w1 written on this record.
        AppHost.waitFor("the worker in its section", () -> workers.getAdapter() != null && workers.getAdapter().getCount() == 1
                && AppHost.texts(workers.getAdapter().getView(0, null, workers)).contains("Luca Bianchi"));
    }
}
