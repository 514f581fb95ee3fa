/*
 * Robolectric test of the attendance export reached from the report choice. It writes two workers
 * onto the selected record and opens the export filter from the form. It then checks that a
 * missing start date is refused and picks today as both start and end. The generated workbook is
 * read from the public Downloads directory with Apache POI, and the test follows the offer to open
 * it. pickToday is called once per date field, start first.
 */
package obronix.me.beta.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;

/** The attendance choice: the Excel filter (a missing date is refused), the workbook written to Downloads, offered to open. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceExportTest {
    /**
     * Saved default locale, restored in tearDown.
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
     * Opens the date picker behind a field and confirms it on today's date, idling so the picker
     * exists and the choice is applied.
     */
    private static void pickToday(View field) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) Ui.dialog();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based like DatePicker months, so the value passes through
        // unchanged.
        picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void attendanceWorkbookOfTheDay() throws Exception {
        MainActivity main = AppHost.signUpAndOpenProject().get();
        Ui.openFromReportChoice(main, main.getString(R.string.attendance_title));
        AccountingFormView form = Ui.waitFragment(main, AccountingFormView.class);
        String record = DataRepository.getInstance().getSelectedAccountanteRecord();
        for (String name : new String[]{"Luca Bianchi", "Giorgio Verdi"}) {
            Map<String, Object> worker = new HashMap<>();
            worker.put("name", name);
            worker.put("role", "Carpentiere");
            worker.put("workedHours", 8.0);
            // Workers are keyed by name with spaces replaced, e.g. "Luca Bianchi" is stored under
            // Workers/Luca_Bianchi.
            FirebaseDatabase.getInstance().getReference("accounting_detail/" + Ui.projectId() + "/" + record + "/Workers/" + name.replace(' ', '_')).setValue(worker);
        }
        ShadowLooper.idleMainLooper();

        form.getView().findViewById(R.id.generate_pdf_inspection).performClick();
        ShadowLooper.idleMainLooper();
        View filter = Ui.dialogView();
        // Printing before any date is chosen must set the error on the start-date field.
        filter.findViewById(R.id.print_action).performClick();
        assertEquals(main.getString(R.string.insert_date_error), ((EditText) filter.findViewById(R.id.autocomplete_date)).getError().toString());

        pickToday(filter.findViewById(R.id.autocomplete_date));
        pickToday(filter.findViewById(R.id.autocomplete_date_end));
        filter.findViewById(R.id.print_action).performClick();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Waiting for exactly one file assumes the Downloads directory held nothing else
        // beforehand.
        AppHost.waitFor("the workbook", () -> downloads.listFiles() != null && downloads.listFiles().length == 1);
        File xlsx = downloads.listFiles()[0];
        assertTrue(xlsx.getName().endsWith(".xlsx"));
        StringBuilder cells = new StringBuilder();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(xlsx))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Every cell of the first sheet is joined with '|' so both names can be searched for;
            // the same dump is the assertion's failure message.
            for (Row row : sheet) row.forEach(c -> cells.append(c.toString()).append('|'));
        }
        assertTrue(cells.toString(), cells.toString().contains("Luca Bianchi") && cells.toString().contains("Giorgio Verdi"));

        // offered to open: the Downloads app
        Ui.dialogView().findViewById(R.id.delete_action).performClick();
        // Other activities may already have been started, so they are skipped until the one asking
        // to view downloads is found.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        while (open != null && !DownloadManager.ACTION_VIEW_DOWNLOADS.equals(open.getAction())) open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, open.getAction());
    }
}
