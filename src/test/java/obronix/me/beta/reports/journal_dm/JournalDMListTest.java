/*
 * Drives the site journal list through the UI and checks both the rows the list shows and the day
 * records stored in the database. Each test signs up, opens a project and the journal list,
 * creates days through the day popup, then waits for the list adapter to reach a given row count
 * before asserting. storedDays reads the project's list node back as sorted "name weather"
 * strings, so assertions do not depend on key order. One test removes a record straight through
 * the database reference, so the list has to react to a change it did not make.
 */
package obronix.me.beta.reports.journal_dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;

@RunWith(RobolectricTestRunner.class)
public class JournalDMListTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test so each starts from a fresh host; the exact counts asserted
        // below, such as two stored days, assume nothing is left from an earlier test.
        AppHost.reset();
    }

    /** Names and weathers of the days stored for the project, sorted. */
    private static List<String> storedDays() {
        // The node is treated as a map from record key to a day map; when nothing is stored the
        // read gives null and the result is an empty list.
        Object list = AppHost.read(JournalSteps.listPath());
        List<String> days = new ArrayList<>();
        if (list != null)
            for (Object day : ((Map<?, ?>) list).values())
                days.add(((Map<?, ?>) day).get("name") + " " + ((Map<?, ?>) day).get("weather"));
        // Sorting the strings makes the order independent of map iteration; within one month and
        // year, "10/..." sorts before "12/..." as in date order.
        Collections.sort(days);
        return days;
    }

    /** Site journal list: create two days (one without weather), newest first; rename one and change its weather; duplicate; delete. */
    @Test
    public void daysAreCreatedListedNewestFirstRenamedDuplicatedAndDeleted() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMListView list = JournalSteps.openJournalList(main);

        // The picker's months are 0-based, so month 2 gives a name with 03 as its month.
        JournalSteps.createDay(list, 2026, 2, 10, "Sole, 18 gradi");
        JournalSteps.createDay(list, 2026, 2, 12, "");
        // Saving and list updates arrive asynchronously, so the test waits for both rows before
        // reading them.
        JournalSteps.waitRows(list, 2);
        // The later day is on top (newest first); it shows only its date because its weather view
        // is not visible, and every row ends with " | ".
        assertEquals("12/03/2026 | 10/03/2026 Sole, 18 gradi | ", JournalSteps.shownRows(list));
        assertEquals("[10/03/2026 Sole, 18 gradi, 12/03/2026 null]", storedDays().toString());

        JournalSteps.rowMenu(list, "10/03/2026", R.id.modifyButton);
        JournalSteps.fillDayPopup(2026, 2, 14, "Pioggia");
        // After waiting for the new name, the exact list below shows the old name is gone, so the
        // record was changed rather than copied.
        AppHost.waitFor("renamed day", () -> storedDays().contains("14/03/2026 Pioggia"));
        assertEquals("[12/03/2026 null, 14/03/2026 Pioggia]", storedDays().toString());

        // The duplicate action stores a second record with the same name and likewise no weather.
        JournalSteps.rowMenu(list, "12/03/2026", R.id.modShare);
        JournalSteps.waitRows(list, 3);
        assertEquals("[12/03/2026 null, 12/03/2026 null, 14/03/2026 Pioggia]", storedDays().toString());

        JournalSteps.rowMenu(list, "14/03/2026", R.id.modMenuDelete);
        JournalSteps.waitRows(list, 2);
        // Both remaining rows are the original and its copy, so they show the same date and no
        // weather.
        assertEquals("12/03/2026 | 12/03/2026 | ", JournalSteps.shownRows(list));
        assertEquals("[12/03/2026 null, 12/03/2026 null]", storedDays().toString());
    }

    /** A day deleted on another device leaves the list. */
    @Test
    public void dayDeletedElsewhereLeavesTheList() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMListView list = JournalSteps.openJournalList(main);
        JournalSteps.createDay(list, 2026, 2, 10, "Sole");
        JournalSteps.createDay(list, 2026, 2, 12, "Pioggia");
        JournalSteps.waitRows(list, 2);

        // Finds the record by its name field and deletes it directly in the database, not through
        // the row menu.
        for (Map.Entry<?, ?> day : ((Map<?, ?>) AppHost.read(JournalSteps.listPath())).entrySet())
            if ("10/03/2026".equals(((Map<?, ?>) day.getValue()).get("name")))
                FirebaseDatabase.getInstance().getReference(JournalSteps.listPath()).child(String.valueOf(day.getKey())).removeValue();
        JournalSteps.waitRows(list, 1);
        assertEquals("12/03/2026 Pioggia | ", JournalSteps.shownRows(list));
    }

    /** Changing only the weather of a day keeps its date. */
    @Test
    public void changingOnlyTheWeatherKeepsTheDate() {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        JournalDMListView list = JournalSteps.openJournalList(main);
        JournalSteps.createDay(list, 2025, 11, 1, "Nebbia");
        JournalSteps.waitRows(list, 1);

        // The popup is opened through the modify action, but only the weather is edited; the date
        // picker is never touched.
        JournalSteps.rowMenu(list, "01/12/2025", R.id.modifyButton);
        android.app.Dialog popup = ReportsHost.dialogWith(R.id.weatherEditText);
        ((android.widget.EditText) popup.findViewById(R.id.weatherEditText)).setText("Neve");
        popup.findViewById(R.id.feedback_save).performClick();
        // The wait succeeds only when the single stored day still has its old name and the new
        // weather.
        AppHost.waitFor("new weather", () -> storedDays().toString().equals("[01/12/2025 Neve]"));
        // startsWith is used because the row text ends with the " | " separator.
        assertTrue(JournalSteps.shownRows(list).startsWith("01/12/2025 Neve"));
    }
}
