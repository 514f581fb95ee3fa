/*
 * Robolectric tests that run the CSE report under a large landscape tablet configuration, where
 * CSEViewTablet holds the report list and the opened report in one view. Each test starts from
 * AppHost.reset and a new signup with an open project. It opens the CSE item from the report grid
 * through ReportScreens, then drives the dialogs by tapping views and typing into fields. Results
 * are checked in two places: the database nodes cse_list/<user>/<project> and cse_detail/<report
 * key>, and the list views of the tablet layout. AppHost.waitFor is given a condition to wait on
 * before the steps that depend on an asynchronous update.
 */
package obronix.me.beta.reports.CSEReport;

import static obronix.me.beta.reports.inspectionReport.Steps.children;
import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.shown;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static obronix.me.beta.reports.inspectionReport.Steps.tapRow;
import static obronix.me.beta.reports.inspectionReport.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obronix.me.beta.AppHost;
import obronix.me.beta.reports.inspectionReport.Steps;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** The tablet's two panes: the list and the opened report side by side, no signup shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class CSEReportTabletTest {
    /**
     * Puts AppHost back into its reset state before each test, so every test signs up and creates
     * its reports from that state.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void listAndReportSideBySide() {
        // Signs up, opens a project and takes the main activity from the returned controller; the
        // repository then holds the user and selected project that make up the list path.
        MainActivity main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        // The reports of this user and project are listed under this path; each children(listPath,
        // n) call passes the number of entries the test expects there at that point.
        String listPath = "cse_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        // With the tablet qualifiers the grid opens CSEViewTablet, whose one root view holds both
        // the list and the report pane, so every later lookup goes through root.
        CSEViewTablet tablet = shown(main, CSEViewTablet.class);
        View root = tablet.getView();

        root.findViewById(R.id.create_new_instance).performClick();
        Dialog name = dialogWith(R.id.diaryNameEditText);
        // An empty name is submitted first and must leave an error on the field; the same dialog
        // then takes the valid name.
        type(name, R.id.diaryNameEditText, "");
        name.findViewById(R.id.new_diary_next).performClick();
        assertNotNull(((EditText) name.findViewById(R.id.diaryNameEditText)).getError());
        type(name, R.id.diaryNameEditText, "Verbale T1");
        name.findViewById(R.id.new_diary_next).performClick();
        // Waits for the first entry under listPath before the second report is created.
        children(listPath, 1);
        root.findViewById(R.id.create_new_instance).performClick();
        name = dialogWith(R.id.diaryNameEditText);
        type(name, R.id.diaryNameEditText, "Verbale T2");
        name.findViewById(R.id.new_diary_next).performClick();

        ListView reports = root.findViewById(R.id.reportList);
        // The adapter count is awaited because the list can update after the database write.
        AppHost.waitFor("two reports listed", () -> reports.getAdapter().getCount() == 2);
        // The list keys are not known in advance, so T2's key is found by matching the text of
        // each entry's value; it names the cse_detail node read further down.
        String t2 = null;
        for (DataSnapshot d : children(listPath, 2).getChildren())
            if (d.getValue().toString().contains("Verbale T2")) t2 = d.getKey();
        // Selecting T2 makes the right pane show that report, so the production row and the header
        // added next belong to T2 and not to T1.
        tapRow(reports, "Verbale T2");
        root.findViewById(R.id.add_productions).performClick();
        // The production row popup reuses the inspector name and role fields: the name field holds
        // the work and the role field holds the area.
        Dialog row = dialogWith(R.id.inspectorNameEditText);
        type(row, R.id.inspectorNameEditText, "Montaggio gru");
        type(row, R.id.inspectorRoleEditText, "Area nord");
        row.findViewById(R.id.new_inspector_next).performClick();

        root.findViewById(R.id.cse_info_card).performClick();
        Dialog info = dialogWith(R.id.inspectorEditText);
        type(info, R.id.inspectorEditText, "Ing. Neri");
        info.findViewById(R.id.feedback_save).performClick();
        // The header path is built from T2's key, so finding the inspector here shows the info
        // went to the selected report.
        String header = "cse_detail/" + t2 + "/CseInfo";
        AppHost.waitFor("inspector saved", () -> Steps.read(header).getValue().toString().contains("Ing. Neri"));

        assertTrue(children("cse_detail/" + t2 + "/Productions", 1).getValue().toString().contains("Montaggio gru"));
        // The right pane must list the new row, and the list must still hold both reports, so
        // selecting and editing T2 left T1 in place.
        AppHost.waitFor("row in the right pane", () -> rows(root.findViewById(R.id.productions_list)).contains("Montaggio gru"));
        assertEquals(2, reports.getAdapter().getCount());
        assertTrue(rows(reports).contains("Verbale T1"));
    }

    /** Deleting the selected report, the last row, selects and shows the first one. */
    @Test
    public void deletingSelectedLastReportSelectsFirst() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        DataRepository repo = DataRepository.getInstance();
        String listPath = "cse_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
        ReportScreens.openFromGrid(main, main.getString(R.string.report_choice_cse));
        View root = shown(main, CSEViewTablet.class).getView();
        ListView reports = root.findViewById(R.id.reportList);
        // Creates T1 and then T2; waiting for each row keeps the next create from starting before
        // the list shows the previous report.
        for (String report : new String[]{"Verbale T1", "Verbale T2"}) {
            root.findViewById(R.id.create_new_instance).performClick();
            Dialog name = dialogWith(R.id.diaryNameEditText);
            type(name, R.id.diaryNameEditText, report);
            name.findViewById(R.id.new_diary_next).performClick();
            AppHost.waitFor(report + " listed", () -> rows(reports).contains(report));
        }
        // No row has been tapped yet; the wait below expects this production row in the pane, and
        // its label names that report T1.
        root.findViewById(R.id.add_productions).performClick();
        Dialog row = dialogWith(R.id.inspectorNameEditText);
        type(row, R.id.inspectorNameEditText, "Montaggio gru");
        row.findViewById(R.id.new_inspector_next).performClick();
        AppHost.waitFor("row of T1", () -> rows(root.findViewById(R.id.productions_list)).contains("Montaggio gru"));
        // Tapping T2 must clear T1's production row from the right pane, which shows the selection
        // really moved to T2.
        tapRow(reports, "Verbale T2");
        AppHost.waitFor("T2 shown", () -> !rows(root.findViewById(R.id.productions_list)).contains("Montaggio gru"));

        // T2's row is found by its text because its adapter position is not fixed; it is deleted
        // through the row menu dialog while it is both selected and the last row.
        for (int i = 0; i < 2; i++)
            if (AppHost.texts(reports.getAdapter().getView(i, null, reports)).contains("Verbale T2")) {
                reports.getAdapter().getView(i, null, reports).findViewById(R.id.relative_menu_inspection).performClick();
                dialogWith(R.id.modMenuDelete).findViewById(R.id.modMenuDelete).performClick();
                break;
            }
        // Waits for one entry left under listPath.
        children(listPath, 1);
        // After the delete the list has one row and the right pane shows T1's production row
        // again, which is the selection of the first row that the test expects.
        AppHost.waitFor("T1 shown", () -> reports.getAdapter().getCount() == 1 && rows(root.findViewById(R.id.productions_list)).contains("Montaggio gru"));
    }
}
