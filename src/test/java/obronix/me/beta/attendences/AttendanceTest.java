/*
 * Drives the attendance screens end to end under Robolectric. setUp signs up, turns on the
 * attendances permission and seeds employees in the Realtime Database. Each test then opens the
 * attendance tile, shows a QR code to the scan fragment's CodeScanner and follows the
 * EmployeeActivity it starts. Location comes from the DeviceLocation shadows, and gps() must be
 * called before save is pressed; each gps() call also resets the shadows' static state (late and
 * the geocoder list). Outcomes are checked by reading the Firestore attendance documents back
 * through attendances(), and the first test goes on through the archive tab, the day detail and
 * its note dialog.
 */
package obronix.me.beta.attendences;

import static obronix.me.beta.reports.inspectionReport.Steps.dialogWith;
import static obronix.me.beta.reports.inspectionReport.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.attendences.archive.AttendanceArchiveView;
import obronix.me.beta.attendences.dayDetail.AttendanceDetailActivity;
import obronix.me.beta.attendences.employeeProfile.EmployeeActivity;
import obronix.me.beta.attendences.scan.AttendanceScanView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.inspectionReport.Steps;

/**
 * Instrumenting the Play services location package lets the Fused shadow replace LocationServices,
 * which is not a framework class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceLocation.Fused.class, DeviceLocation.Geo.class}, instrumentedPackages = DeviceLocation.GMS)
public class AttendanceTest {
    // The project screen every test starts from; openAttendance opens the attendance tile on it.
    private MainActivity main;
    // The signed-up user's id. It keys both the seeded employees tree and the attendances
    // collection, so seeding and reading use the same value.
    private String adminId;

    @Before
    public void setUp() throws Exception {
        // Clears app state from the previous test before a new account is made.
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        // Set before any attendance screen is opened, so the screens read it as true from the
        // start.
        DataRepository.getInstance().getAuthPermission().setAttendances(true);
        adminId = DataRepository.getInstance().getUser().getId();
        // e1 expires in 5 days and e2 in 40; the tests expect the warning icon for e1 and the ok
        // icon for e2.
        employee("e1", "Luca", "Verdi", "VRDLCU80A01H501U", 5);
        employee("e2", "Anna", "Neri", "NRENNA85B41H501X", 40);
    }

    /** Scan (unknown code, then an employee's), the employee with an expiring certificate, save with the position, archive, day, note. */
    @Test
    public void scanSaveArchiveAndNote() throws Exception {
        AttendanceActivity attendance = openAttendance();
        AttendanceScanView scan = Steps.shown(attendance, AttendanceScanView.class);
        // An unknown code is still decoded, so show returns true; the app then answers with the
        // scan error toast and opens no profile.
        assertTrue(QrCamera.show(scan, "mCodeScanner", "XXXNONE"));
        AppHost.waitFor("scan error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(attendance.getString(R.string.attendance_scan_error), ShadowToast.getTextOfLatestToast());
        // This is e1's cf with spaces added. The test expects it to open e1's profile, and the
        // document saved later holds the cf without spaces.
        assertTrue(QrCamera.show(scan, "mCodeScanner", "VRD LCU 80A01 H501U"));
        EmployeeActivity employee = AppHost.follow(attendance, EmployeeActivity.class).get();

        assertEquals("Luca Verdi", ((TextView) employee.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) employee.findViewById(R.id.description)).getText().toString().contains("VRDLCU80A01H501U"));
        // Five days to expiry gives the warning drawable, checked through the resource id the
        // background was created from.
        assertEquals(R.drawable.attendance_warning, shadowOf(employee.findViewById(R.id.image_status).getBackground()).getCreatedFromResId());

        // gps() enables the provider, sets the last fix the Fused proxy returns and sets the
        // single address the geocoder answers with.
        DeviceLocation.gps(true, 41.9, 12.5, "Via Roma 1", "Roma");
        ((EditText) employee.findViewById(R.id.note)).setText("Entrata cantiere");
        employee.findViewById(R.id.save).performClick();
        // Save first asks for fine location. Robolectric records the request but does not answer
        // it, so the grant and the callback are done by hand below.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(employee).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(employee.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        employee.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The profile finishes once the save completes, so isFinishing marks the write as done.
        AppHost.waitFor("attendance saved", employee::isFinishing);

        List<DocumentSnapshot> docs = attendances();
        assertEquals(1, docs.size());
        Map<String, Object> saved = docs.get(0).getData();
        assertEquals("VRDLCU80A01H501U", saved.get("cf"));
        assertEquals("Entrata cantiere", saved.get("notes"));
        assertEquals(DataRepository.getInstance().getSelectedProject().getId(), saved.get("projectId"));
        // A non-numeric statusEmployee maps to -1, so the assertion fails instead of throwing a
        // ClassCastException.
        assertEquals(1, saved.get("statusEmployee") instanceof Number ? ((Number) saved.get("statusEmployee")).intValue() : -1);
        // The location field is compared as text and must contain the address line given to gps().
        assertTrue(String.valueOf(saved.get("location")).contains("Via Roma 1"));

        ((ViewPager) attendance.findViewById(R.id.view_pager_project)).setCurrentItem(1);
        AttendanceArchiveView archive = Steps.shown(attendance, AttendanceArchiveView.class);
        ListView days = archive.getView().findViewById(R.id.reportList);
        // The archive lists days, so a single save gives exactly one row.
        AppHost.waitFor("a day in the archive", () -> days.getAdapter().getCount() == 1);
        Steps.tapRow(days, "/");
        AttendanceDetailActivity detail = AppHost.follow(attendance, AttendanceDetailActivity.class).get();
        ListView people = detail.findViewById(R.id.reportList);
        AppHost.waitFor("the day's attendances", () -> people.getAdapter().getCount() == 1);
        assertTrue(rows(people).contains("Luca Verdi"));
        // The row's menu is clicked on a view freshly built by the adapter; the dialog it opens is
        // found by its save button.
        people.getAdapter().getView(0, null, people).findViewById(R.id.relative_menu_inspection).performClick();
        Dialog note = dialogWith(R.id.feedback_save);
        ((EditText) note.findViewById(R.id.noteEditText)).setText("Uscita alle 17");
        note.findViewById(R.id.feedback_save).performClick();
        // Waits until the first stored attendance's notes field holds the new text.
        AppHost.waitFor("note saved", () -> "Uscita alle 17".equals(attendances().get(0).getData().get("notes")));
    }

    /** Certificate status: expired shows the forbidden icon, far from expiry the ok one; with the GPS off save asks for it and writes nothing. */
    @Test
    public void certificateStatusAndGpsOff() throws Exception {
        // This certificate expired two days ago. It is seeded before the screen opens, so the scan
        // can find it.
        employee("e3", "Marco", "Bruni", "BRNMRC70C01H501Z", -2);
        AttendanceActivity attendance = openAttendance();
        AttendanceScanView scan = Steps.shown(attendance, AttendanceScanView.class);
        assertTrue(QrCamera.show(scan, "mCodeScanner", "BRNMRC70C01H501Z"));
        EmployeeActivity expired = AppHost.follow(attendance, EmployeeActivity.class).get();
        // An expired certificate gives the attendance_forbiden drawable.
        assertEquals(R.drawable.attendance_forbiden, shadowOf(expired.findViewById(R.id.image_status).getBackground()).getCreatedFromResId());
        // With on set to false, gps() disables the provider and returns before setting a fix or an
        // address.
        DeviceLocation.gps(false, 0, 0, null, null);
        expired.findViewById(R.id.save).performClick();
        // Saving with the provider off shows a dialog whose text includes the GPS title string,
        // and no document is written.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(expired.getString(R.string.attendance_employee_gps_title2)));
        assertEquals(0, attendances().size());

        // The scanner view is clicked before the next code is shown; the second scan is expected
        // to open a new EmployeeActivity for e2.
        scan.getView().findViewById(R.id.scanner_view).performClick();
        assertTrue(QrCamera.show(scan, "mCodeScanner", "NRENNA85B41H501X"));
        EmployeeActivity valid = AppHost.follow(attendance, EmployeeActivity.class).get();
        assertEquals("Anna Neri", ((TextView) valid.findViewById(R.id.name)).getText().toString());
        // Forty days to expiry gives the attendence_ok drawable.
        assertEquals(R.drawable.attendence_ok, shadowOf(valid.findViewById(R.id.image_status).getBackground()).getCreatedFromResId());
    }

    /** A fix for which the geocoder knows no address: save takes the loader down and writes nothing. */
    @Test
    public void saveWhereNoAddressIsKnown() throws Exception {
        AttendanceActivity attendance = openAttendance();
        assertTrue(QrCamera.show(Steps.shown(attendance, AttendanceScanView.class), "mCodeScanner", "NRENNA85B41H501X"));
        EmployeeActivity employee = AppHost.follow(attendance, EmployeeActivity.class).get();
        DeviceLocation.gps(true, 41.9, 12.5, null, null);
        // gps() has just set one address, so the list is emptied after it and the geocoder finds
        // nothing for the fix.
        DeviceLocation.Geo.addresses = java.util.Collections.emptyList();
        // The permission is granted before save, so no request round trip follows.
        shadowOf(employee.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        employee.findViewById(R.id.save).performClick();
        // Runs whatever the save posted to the main looper before the state is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The screen stays open and the latest dialog, the loader, is hidden. getLatestDialog is
        // assumed non-null here.
        assertTrue(!employee.isFinishing() && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, attendances().size());
    }

    /** Save, then the screen is gone before the fix arrives: the late fix saves nothing and crashes nothing. */
    @Test
    public void leaveBeforeTheFixArrives() throws Exception {
        AttendanceActivity attendance = openAttendance();
        assertTrue(QrCamera.show(Steps.shown(attendance, AttendanceScanView.class), "mCodeScanner", "NRENNA85B41H501X"));
        org.robolectric.android.controller.ActivityController<EmployeeActivity> employee = AppHost.follow(attendance, EmployeeActivity.class);
        DeviceLocation.gps(true, 41.9, 12.5, "Via Roma 1", "Roma");
        // Set after gps(), which resets it to false. From now on the Fused proxy returns a pending
        // task tied to the app's cancellation token.
        DeviceLocation.late = true;
        shadowOf(employee.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        employee.get().findViewById(R.id.save).performClick();
        // The screen is torn down while the fix is still pending.
        employee.pause().stop().destroy();
        // deliver() idles the looper and then tries to complete the task. If the app cancelled its
        // token, trySetResult leaves the task cancelled.
        DeviceLocation.deliver();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, attendances().size());
    }

    private AttendanceActivity openAttendance() {
        // allowPermissions answers the permission prompt the tile may raise before
        // AttendanceActivity is followed.
        Steps.openTile(main, main.getString(R.string.attendance_title));
        Steps.allowPermissions();
        return AppHost.follow(main, AttendanceActivity.class).get();
    }

    private List<DocumentSnapshot> attendances() {
        // A blocking Firestore read of the admin's attendance documents. Each call reads afresh,
        // so it can be polled inside waitFor.
        return Steps.await(FirebaseFirestore.getInstance().collection("attendances").document(adminId)
                .collection("listaPresenze").get()).getDocuments();
    }

    /** An employee of the admin whose only certificate expires in days days. */
    private void employee(String id, String name, String surname, String cf, int days) {
        // Expiry is counted from now: days 5 gives today plus five days, and -2 gives two days
        // ago.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, days);
        Map<String, Object> certificate = new HashMap<>();
        certificate.put("label", "Corso sicurezza");
        // Stored as dd/MM/yyyy text, the form the app parses for the status icon.
        certificate.put("expirationDate", new SimpleDateFormat("dd/MM/yyyy").format(expiry.getTime()));
        Map<String, Object> e = new HashMap<>();
        e.put("name", name);
        e.put("surname", surname);
        e.put("cf", cf);
        e.put("jobTilte", "Muratore");
        e.put("birthDate", "01/01/1980");
        // There is only one certificate, so its expiry alone decides the icon the tests check.
        e.put("certificates", java.util.Collections.singletonList(certificate));
        // Awaited so the employee exists before any scan looks it up.
        Steps.await(FirebaseDatabase.getInstance().getReference("employees/" + adminId + "/" + id).setValue(e));
    }
}
