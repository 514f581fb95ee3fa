/*
 * Tests attendance check-in and check-out. An employee's QR code is scanned, the info screen built
 * with Compose is shown, the location permission is granted on the first save, and the result is
 * read from Firestore. setUp seeds one employee under the admin user. Each test first seeds one
 * open interval (an attendance with a null end) with a different project or age, then checks which
 * direction the screen offers and how the save closes or opens intervals. Location and geocoding
 * are served through DeviceLocation's shadows, so the saved location comes from the fix the test
 * sets.
 */
package obronix.me.beta.attendancesinout;

import static androidx.compose.ui.test.ActionsKt.performClick;
import static androidx.compose.ui.test.FindersKt.onNodeWithText;
import static androidx.compose.ui.test.TextActionsKt.performTextInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.attendences.DeviceLocation;
import obronix.me.beta.attendences.QrCamera;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.inspectionReport.Steps;

/**
 * Installs DeviceLocation's location and geocoder shadows and instruments the package named by
 * DeviceLocation.GMS so those shadows can apply to its classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceLocation.Fused.class, DeviceLocation.Geo.class}, instrumentedPackages = DeviceLocation.GMS)
public class AttendancesInOutTest {
    // An empty rule launches no activity; the activities come from the app flow, and the rule is
    // used only to find and act on Compose nodes.
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(kotlin.coroutines.EmptyCoroutineContext.INSTANCE);

    private MainActivity main;
    private String adminId;

    // Enables the attendance permission for the signed-up user and seeds employee e1 under that
    // user in the realtime database; Steps.await blocks until the write completes, so the scan can
    // find the employee.
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        DataRepository.getInstance().getAuthPermission().setAttendancesIO(true);
        adminId = DataRepository.getInstance().getUser().getId();
        Map<String, Object> e = new HashMap<>();
        e.put("id", "e1");
        e.put("name", "luca");
        e.put("surname", "verdi");
        e.put("cf", "VRDLCU80A01H501U");
        e.put("jobTilte", "Muratore");
        e.put("idCreator", adminId);
        e.put("nameCreator", AppHost.NAME);
        e.put("surnameCreator", AppHost.SURNAME);
        Steps.await(FirebaseDatabase.getInstance().getReference("employees/" + adminId + "/e1").setValue(e));
    }

    /** Scan, the employee's screen (IN: no interval yet), the location permission, save; the interval left open on another project is closed. */
    @Test
    public void scanPermissionSaveIn() throws Exception {
        // Seeds an interval still open on a different project, started one hour (3,600,000 ms)
        // ago.
        Map<String, Object> open = new HashMap<>();
        // Fills the other string fields with placeholder text; only id, project, employee, start
        // and end matter to the checks.
        for (String k : new String[]{"employeeName", "employeeSurname", "creatorId", "creatorName", "creatorSurname", "notesStart", "projectName"}) open.put(k, "x");
        open.put("id", "old");
        open.put("projectId", "otherProject");
        open.put("employeeId", "e1");
        open.put("start", new Timestamp(new Date(System.currentTimeMillis() - 3600_000)));
        open.put("end", null);
        Steps.await(table().document("old").set(open));

        AttendancesInOutInfoActivity info = scanAndOpen();
        // With no open interval on this project the screen offers the entrance direction.
        onNodeWithText(compose, info.getString(R.string.attendances_in_out_direction_entrance), false, false, false).assertExists("");
        save(info, "Entrata cantiere");
        String project = DataRepository.getInstance().getSelectedProject().getId();
        DocumentSnapshot in = null;
        // Keeps the last document for this project; only the new check-in is expected there.
        for (DocumentSnapshot d : Steps.await(table().whereEqualTo("projectId", project).get()).getDocuments()) in = d;
        assertNotNull(in);
        assertEquals("e1", in.getData().get("employeeId"));
        assertEquals("Entrata cantiere", in.getData().get("notesStart"));
        assertNull(in.getData().get("end"));
        // The start location holds the street given to DeviceLocation.gps in save, so the fix was
        // turned into an address.
        assertTrue(String.valueOf(in.getData().get("customLocationStart")).contains("Via Roma 1"));
        // Checking in here also closed the interval left open on the other project.
        assertTrue(Steps.await(table().whereEqualTo("id", "old").get()).getDocuments().get(0).getData().get("end") instanceof Timestamp);
    }

    /** An interval opened today on this project: the screen asks for OUT and the save closes it. */
    @Test
    public void openIntervalTodayGivesOut() throws Exception {
        // An interval opened one minute (60,000 ms) ago on this project counts as today's, so the
        // screen must offer exit.
        Map<String, Object> open = new HashMap<>();
        for (String k : new String[]{"employeeName", "employeeSurname", "creatorId", "creatorName", "creatorSurname", "notesStart", "projectName"}) open.put(k, "x");
        open.put("id", "today");
        open.put("projectId", DataRepository.getInstance().getSelectedProject().getId());
        open.put("employeeId", "e1");
        open.put("start", new Timestamp(new Date(System.currentTimeMillis() - 60_000)));
        open.put("end", null);
        Steps.await(table().document("today").set(open));

        AttendancesInOutInfoActivity info = scanAndOpen();
        onNodeWithText(compose, info.getString(R.string.attendances_in_out_direction_exit), false, false, false).assertExists("");
        save(info, "Uscita");
        Map<String, Object> closed = Steps.await(table().whereEqualTo("id", "today").get()).getDocuments().get(0).getData();
        assertTrue(closed.get("end") instanceof Timestamp);
        assertEquals("Uscita", closed.get("notesEnd"));
        // Still one document in total: the save closed the interval and created none.
        assertEquals(1, Steps.await(table().get()).getDocuments().size());
    }

    /** An interval left open three days ago on this project: the screen warns to enter anew; the save closes it and opens a new one. */
    @Test
    public void intervalLeftOpenDaysAgoGivesIn() throws Exception {
        // Starts the open interval three days ago, 3 × 86,400,000 ms, computed as a long.
        Map<String, Object> open = new HashMap<>();
        for (String k : new String[]{"employeeName", "employeeSurname", "creatorId", "creatorName", "creatorSurname", "notesStart", "projectName"}) open.put(k, "x");
        open.put("id", "friday");
        open.put("projectId", DataRepository.getInstance().getSelectedProject().getId());
        open.put("employeeId", "e1");
        open.put("start", new Timestamp(new Date(System.currentTimeMillis() - 3 * 86400_000L)));
        open.put("end", null);
        Steps.await(table().document("friday").set(open));

        AttendancesInOutInfoActivity info = scanAndOpen();
        String warning = info.getString(R.string.attendances_in_out_result_attendance_yesterday_not_closed);
        // Uses a count above zero instead of exactly one, so the test does not depend on how many
        // nodes show the warning text.
        assertTrue(FindersKt.onAllNodesWithText(compose, warning, false, false, false).fetchSemanticsNodes(false, "").size() > 0);
        save(info, "Entrata");
        assertTrue(Steps.await(table().whereEqualTo("id", "friday").get()).getDocuments().get(0).getData().get("end") instanceof Timestamp);
        // Two documents: the old interval closed and a new entrance opened.
        assertEquals(2, Steps.await(table().get()).getDocuments().size());
    }

    /** The report grid's attendance tile, the camera permission, the scan of e1's code, its info screen. */
    private AttendancesInOutInfoActivity scanAndOpen() throws Exception {
        // Opens the attendance tile and allows the permissions it requests, which is the camera
        // permission for the scanner.
        Steps.openTile(main, main.getString(R.string.attendance_title));
        Steps.allowPermissions();
        AttendancesInOutActivity scanner = AppHost.follow(main, AttendancesInOutActivity.class).get();
        AttendancesInOutScanView scan = Steps.shown(scanner, AttendancesInOutScanView.class);
        // Feeds the code "e1" into the scanner field named codeScanner; the assertion requires
        // that this succeeds.
        assertTrue(QrCamera.show(scan, "codeScanner", "e1"));
        AttendancesInOutInfoActivity info = AppHost.follow(scanner, AttendancesInOutInfoActivity.class).get();
        // The employee was stored in lower case, and the name must show capitalised on exactly one
        // node before the screen is used.
        AppHost.waitFor("the employee", () -> FindersKt.onAllNodesWithText(compose, "Luca Verdi", false, false, false).fetchSemanticsNodes(false, "").size() == 1);
        return info;
    }

    /** Notes, save (the first tap asks for the location permission, the user allows), save again, the result. */
    private void save(AttendancesInOutInfoActivity info, String notes) {
        // The notes field is the only node with a set-text action, so onNode can match it without
        // a tag.
        performTextInput(compose.onNode(FiltersKt.hasSetTextAction(), false), notes);
        // Sets the location fix and address before the save, so the save records them.
        DeviceLocation.gps(true, 41.9, 12.5, "Via Roma 1", "Roma");
        String save = info.getString(R.string.attendances_in_out_save);
        performClick(onNodeWithText(compose, save, false, false, false));
        // The first tap does not save; it asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not call the permission callback on its own, so after granting, the
        // test calls it by hand with request code 99.
        info.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        performClick(onNodeWithText(compose, save, false, false, false));
        String saved = info.getString(R.string.attendances_in_out_attendance_save_successful);
        // Matches by substring (the true argument), so the success text can appear inside a longer
        // message.
        AppHost.waitFor("saved", () -> FindersKt.onAllNodesWithText(compose, saved, true, false, false).fetchSemanticsNodes(false, "").size() == 1);
    }

    // Attendance intervals live in a subcollection under the admin's document, not at the top
    // level.
    private CollectionReference table() {
        return FirebaseFirestore.getInstance().collection("attendancesInOut").document(adminId).collection("listaPresenze");
    }
}
