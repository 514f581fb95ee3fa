/*
 * Tests the report choice grid: tile order by locale, each tile opening its module and the access
 * being logged under the analytics node, the phone popup for a user without a number, and the
 * camera permission step of the attendance tile. labels reads every tile through the grid adapter
 * and keeps the first line of its text as the label. The default locale is saved when the test
 * instance is created and restored after each test, since one test switches to Italian.
 */
package obronix.me.beta.reports.reportChoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.attendences.AttendanceActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.employees_module.certificates.CertificatesView;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.CSEReport.CSEView;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.inspectionReport.ReportView;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;

@RunWith(RobolectricTestRunner.class)
public class ReportChoiceTest {
    /**
     * JUnit creates a new instance for each test, so this holds the locale as it was before that
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() {
        // Restoring the locale keeps the Italian setting from leaking into later tests.
        Locale.setDefault(locale);
    }

    private static List<String> labels(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(AppHost.texts(grid.getAdapter().getView(i, null, grid)).split("\n")[0]);
        return out;
    }

    /** Report choice in Italian: the module tiles in order; a tap on each opens its module and is logged. */
    @Test
    public void italianTilesOpenTheirModules() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // The locale is changed after sign-up but before the tab is opened, so the grid is built
        // with the Italian order.
        Locale.setDefault(Locale.ITALY);
        GridView grid = ReportsHost.openReportTab(main);
        List<String> shown = labels(grid);
        assertEquals(List.of(main.getString(R.string.report_choice_employees), main.getString(R.string.journal_folder_title),
                main.getString(R.string.report_choice_inspection), main.getString(R.string.report_choice_cse),
                main.getString(R.string.report_choice_accounting_module), main.getString(R.string.attendance_title)),
                shown.subList(0, 6));

        // Each row pairs a tile label with the fragment class it must open; asSubclass checks at
        // run time that each class is a Fragment.
        Object[][] modules = {{R.string.journal_folder_title, JournalDMListView.class},
                {R.string.report_choice_inspection, ReportView.class}, {R.string.report_choice_cse, CSEView.class},
                {R.string.report_choice_employees, CertificatesView.class}};
        for (Object[] module : modules) {
            // The tab is reopened for every tile because a tap navigates away from the grid.
            ReportsHost.tapTile(ReportsHost.openReportTab(main), main.getString((Integer) module[0]));
            ReportsHost.shown(main, ((Class<?>) module[1]).asSubclass(Fragment.class));
        }
        Map<?, ?> accesses = (Map<?, ?>) AppHost.read("_analytics/report_choice/" + DataRepository.getInstance().getDynamicUserID());
        // One log entry per tap is expected, four in all; the entries carry the module label and
        // the user's name and surname.
        assertEquals(modules.length, accesses.size());
        String all = accesses.values().toString();
        assertTrue(all, all.contains(main.getString(R.string.report_choice_cse)) && all.contains(AppHost.NAME + " " + AppHost.SURNAME));
    }

    /** In English the grid starts with inspection and has no accounting module. */
    @Test
    public void englishTilesStartWithInspection() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // The locale is not changed here, and the grid is expected in its English order.
        List<String> shown = labels(ReportsHost.openReportTab(main));
        assertEquals(List.of(main.getString(R.string.report_choice_inspection), main.getString(R.string.report_choice_cse),
                main.getString(R.string.journal_folder_title)), shown.subList(0, 3));
        assertTrue(shown.contains(main.getString(R.string.attendance_title)));
        assertTrue(!shown.contains(main.getString(R.string.report_choice_accounting_module)));
    }

    /** A user without a phone number (not in Italian) is asked for it: a too short number is refused, a good one saved. */
    @Test
    public void phonePopupSavesAValidNumber() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // The user's phone number is cleared before the tab opens, so the phone popup is shown.
        DataRepository.getInstance().getUser().setPhoneNumber(null);
        ReportsHost.openReportTab(main);

        Dialog popup = ReportsHost.dialogWith(R.id.etPhone);
        EditText phone = popup.findViewById(R.id.etPhone);
        phone.setText("12");
        // In this popup the save action is the view with the id modMenuDelete.
        popup.findViewById(R.id.modMenuDelete).performClick();
        assertNotNull(phone.getError());
        // The two-digit number gets an error on the field, and the popup stays open.
        assertTrue(popup.isShowing());

        phone.setText("7911123456");
        popup.findViewById(R.id.modMenuDelete).performClick();
        ShadowLooper.idleMainLooper();
        String uid = DataRepository.getInstance().getUser().getId();
        Object saved = AppHost.read("users/" + uid + "/phoneNumber");
        // The saved value must be "+", one to three digits of country code, then exactly the
        // digits typed.
        assertTrue(String.valueOf(saved), String.valueOf(saved).matches("\\+\\d{1,3}7911123456"));
        assertTrue(!popup.isShowing());
    }

    /** The attendance tile of a user with attendance asks for the camera, then opens its screen. */
    @Test
    public void attendanceOpensAfterTheCameraPermission() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        // With attendance allowed, the tile first asks for the camera, and the attendance screen
        // starts only after the permission is granted.
        DataRepository.getInstance().getAuthPermission().setAttendances(true);
        ReportsHost.tapTile(ReportsHost.openReportTab(main), main.getString(R.string.attendance_title));
        ReportsHost.allowCamera();
        assertEquals(AttendanceActivity.class.getName(), AppHost.nextStarted(main).getComponent().getClassName());
    }
}
