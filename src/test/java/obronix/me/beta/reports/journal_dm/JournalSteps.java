package obronix.me.beta.reports.journal_dm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.ReportsHost;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;

/** A user's steps on the site journal list, shared by the journal tests. */
final class JournalSteps {
    private JournalSteps() {}

    /** Signed up with a project open, then the report tab's site journal tile. */
    static JournalDMListView openJournalList(MainActivity main) {
        ReportsHost.tapTile(ReportsHost.openReportTab(main), main.getString(R.string.journal_folder_title));
        return ReportsHost.shown(main, JournalDMListView.class);
    }

    /** In the open day popup: taps the date field and picks the day (month 0-based), sets the weather, saves. */
    static void fillDayPopup(int year, int month, int day, String weather) {
        Dialog popup = ReportsHost.dialogWith(R.id.weatherEditText);
        popup.findViewById(R.id.feedbackNoteEditText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) popup.findViewById(R.id.weatherEditText)).setText(weather);
        popup.findViewById(R.id.feedback_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void createDay(JournalDMListView list, int year, int month, int day, String weather) {
        list.getView().findViewById(R.id.create_new_instance).performClick();
        fillDayPopup(year, month, day, weather);
    }

    static ListView rows(JournalDMListView list) {
        return list.getView().findViewById(R.id.reportList);
    }

    /** The date and the weather (if shown) of each row of the list, top to bottom, joined by " | ". */
    static String shownRows(JournalDMListView list) {
        ListView rows = rows(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            sb.append(((TextView) row.findViewById(R.id.task_title)).getText());
            TextView weather = row.findViewById(R.id.item_description_weather);
            if (weather.getVisibility() == View.VISIBLE) sb.append(' ').append(weather.getText());
            sb.append(" | ");
        }
        return sb.toString();
    }

    static void waitRows(JournalDMListView list, int n) {
        AppHost.waitFor(n + " rows", () -> rows(list).getAdapter().getCount() == n);
    }

    /** The row's menu (modify, duplicate, delete) for the row showing name; taps the action's view. */
    static void rowMenu(JournalDMListView list, String name, int action) {
        ListView rows = rows(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppHost.texts(row).startsWith(name + "\n")) {
                row.findViewById(R.id.relative_menu_inspection).performClick();
                ReportsHost.dialogWith(R.id.modShare).findViewById(action).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row showing name: the day form opens. */
    static void openDay(JournalDMListView list, String name) {
        ListView rows = rows(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppHost.texts(row).startsWith(name + "\n")) {
                rows.performItemClick(row, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String listPath() {
        DataRepository repo = DataRepository.getInstance();
        return "journal_dm_list/" + repo.getDynamicUserID() + "/" + repo.getSelectedProject().getId();
    }

    static String dayPath() {
        DataRepository repo = DataRepository.getInstance();
        return "journal_dm/" + repo.getSelectedProject().getId() + "/" + repo.getJournalDMRecord().getId();
    }
}
