/*
 * Robolectric tests for the registry of people as a report form opens it. registryScreen signs up,
 * stores the selected report number and report id in the repository, and launches
 * RegistryActivity. The tests add people through the add popup, either typed or dictated, then
 * delete or select them and confirm. They check the rows, the entries under
 * registry/<owner>/<project>, and what the confirm writes under the report's detail node. Report 1
 * writes presents under cse_detail/<id>, while report 4 writes inspectors under
 * inspection_detail/<id>.
 */
package obronix.me.beta.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.registry.model.RegistryUser;

@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    @Before
    public void setUp() throws Exception {
        // Only clears state; each test signs up through registryScreen.
        AppHost.reset();
    }

    /** The registry as a report form opens it: the form stores which list and which report, then starts it. */
    static RegistryActivity openRegistry(int selectedReport, String reportId) {
        return registryScreen(selectedReport, reportId).get();
    }

    /** The same, with the screen's controller, so a test can close it as the system does. */
    static ActivityController<RegistryActivity> registryScreen(int selectedReport, String reportId) {
        // The report number and id go into the repository before launch, so they are in place when
        // the activity starts.
        AppHost.signUpAndOpenProject();
        DataRepository.getInstance().setSelectedReport(selectedReport);
        DataRepository.getInstance().setSelectedReportId(reportId);
        Context context = ApplicationProvider.getApplicationContext();
        return AppHost.launch(RegistryActivity.class, new Intent(context, RegistryActivity.class));
    }

    static String rows(Activity activity) {
        ListView list = activity.findViewById(R.id.registry_list_selection);
        StringBuilder sb = new StringBuilder();
        // Reads the adapter's items rather than views, producing "first/second;" for each person
        // in list order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RegistryUser u = (RegistryUser) list.getAdapter().getItem(i);
            sb.append(u.getFirstText()).append('/').append(u.getSecondText()).append(';');
        }
        return sb.toString();
    }

    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.registry_list_selection);
        // A ListView creates child views only after measure and layout, so this gives it a
        // 1080x1920 size. getChildAt(position) then matches the adapter position only while the
        // list is scrolled to the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** Opens the add popup from the given button, types (or dictates) the two texts and confirms. */
    static void add(Activity registry, int button, String first, String second) {
        // Opens the add popup from the given button, fills the name and role fields, and presses
        // next.
        registry.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inspectorNameEditText)).setText(first);
        ((EditText) dialog.findViewById(R.id.inspectorRoleEditText)).setText(second);
        dialog.findViewById(R.id.new_inspector_next).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void peopleAddedDeletedAndChosenGoIntoTheCsePresents() {
        // Report 1 with id cse-1, so confirming writes presents under cse_detail/cse-1.
        RegistryActivity registry = openRegistry(1, "cse-1");
        String owner = DataRepository.getInstance().getDynamicUserID();
        String project = DataRepository.getInstance().getSelectedProject().getId();
        // add_member_first is the button shown while the registry is empty.
        AppHost.waitFor("empty registry", () -> registry.findViewById(R.id.add_member_first).getVisibility() == View.VISIBLE);

        registry.findViewById(R.id.add_member_first).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The microphone starts a speech recognizer for a result, and the faked result fills the
        // name field. Row 486 expects the dictated lowercase words with each word capitalized.
        dialog.findViewById(R.id.microphone_name).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(registry).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        shadowOf(registry).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("rossi mario"))));
        ((EditText) dialog.findViewById(R.id.inspectorRoleEditText)).setText("Direttore lavori");
        dialog.findViewById(R.id.new_inspector_next).performClick();
        AppHost.waitFor("first person listed", () -> rows(registry).equals("Rossi Mario/Direttore lavori;"));

        add(registry, R.id.new_registry_user, "Anna Bianchi", "Preposto");
        add(registry, R.id.new_registry_user, "Carlo Verdi", "Impresa");
        AppHost.waitFor("three people listed", () -> rows(registry).split(";").length == 3);
        // Each added person is stored as one entry under the owner's project.
        assertEquals(3, ((Map<String, Object>) AppHost.read("registry/" + owner + "/" + project)).size());

        // The modify icon on row 2 deletes the third person, and the list and storage both drop to
        // two.
        row(registry, 2).findViewById(R.id.modifyIcon).performClick();
        AppHost.waitFor("person deleted", () -> rows(registry).equals("Rossi Mario/Direttore lavori;Anna Bianchi/Preposto;"));
        assertEquals(2, ((Map<String, Object>) AppHost.read("registry/" + owner + "/" + project)).size());

        // Checks only row 1 and confirms, which finishes the screen; the presents are written
        // afterwards.
        row(registry, 1).findViewById(R.id.checkObject).performClick();
        registry.findViewById(R.id.task_confirm_button_2_2).performClick();
        assertTrue(registry.isFinishing());
        AppHost.waitFor("present written", () -> AppHost.read("cse_detail/cse-1/Presents") != null);
        Map<String, Object> presents = (Map<String, Object>) AppHost.read("cse_detail/cse-1/Presents");
        // Only the checked person is written, with the signed-up user's full name as creatorName
        // and no Delegates node.
        assertEquals(1, presents.size());
        Map<String, Object> present = (Map<String, Object>) presents.values().iterator().next();
        assertEquals("Anna Bianchi", present.get("firstText"));
        assertEquals("Preposto", present.get("secondText"));
        assertEquals(AppHost.NAME + " " + AppHost.SURNAME, present.get("creatorName"));
        assertNull(AppHost.read("cse_detail/cse-1/Delegates"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectAllFromAnInspectionWritesItsInspectors() {
        // Report 4 with id insp-1, so confirming writes under inspection_detail/insp-1.
        RegistryActivity registry = openRegistry(4, "insp-1");
        AppHost.waitFor("empty registry", () -> registry.findViewById(R.id.add_member_first).getVisibility() == View.VISIBLE);
        add(registry, R.id.add_member_first, "Luca Neri", "Ispettore");
        // Once the list has a person, adding goes through new_registry_user instead of
        // add_member_first.
        AppHost.waitFor("first listed", () -> registry.findViewById(R.id.new_registry_user).getVisibility() == View.VISIBLE);
        add(registry, R.id.new_registry_user, "Paola Gialli", "Tecnico");
        AppHost.waitFor("two listed", () -> rows(registry).split(";").length == 2);

        // checkAll selects both people. Inspectors are stored with name/role fields instead of
        // firstText/secondText, and since their order is not fixed the check uses contains.
        registry.findViewById(R.id.checkAll).performClick();
        registry.findViewById(R.id.task_confirm_button_2_2).performClick();
        AppHost.waitFor("inspectors written", () -> AppHost.read("inspection_detail/insp-1/Inspectors") != null);
        Map<String, Object> inspectors = (Map<String, Object>) AppHost.read("inspection_detail/insp-1/Inspectors");
        assertEquals(2, inspectors.size());
        StringBuilder names = new StringBuilder();
        for (Object o : inspectors.values()) names.append(((Map<String, Object>) o).get("name")).append('/').append(((Map<String, Object>) o).get("role")).append(';');
        assertTrue(names.toString(), names.toString().contains("Luca Neri/Ispettore;") && names.toString().contains("Paola Gialli/Tecnico;"));
        // Nothing may be written under cse_detail for an inspection report.
        assertNull(AppHost.read("cse_detail/insp-1"));
    }

    /** A registry that was closed no longer follows the registry's people. */
    @Test
    public void aClosedRegistryStopsListening() {
        ActivityController<RegistryActivity> screen = registryScreen(4, "insp-1");
        RegistryActivity registry = screen.get();
        String owner = DataRepository.getInstance().getDynamicUserID();
        String project = DataRepository.getInstance().getSelectedProject().getId();
        AppHost.waitFor("empty registry", () -> registry.findViewById(R.id.add_member_first).getVisibility() == View.VISIBLE);
        add(registry, R.id.add_member_first, "Luca Neri", "Ispettore");
        AppHost.waitFor("first listed", () -> rows(registry).equals("Luca Neri/Ispettore;"));
        // Keeps the old list so its adapter can still be inspected after the activity is
        // destroyed.
        ListView left = registry.findViewById(R.id.registry_list_selection);
        registry.findViewById(R.id.back_registry).performClick();
        // Runs the screen through pause, stop and destroy, as the system does after back.
        screen.pause().stop().destroy();
        // A person added to storage after destruction must not reach the old adapter, which stays
        // at one row.
        Db.put("registry/" + owner + "/" + project + "/-r2", Map.of("firstText", "Paola Gialli", "secondText", "Tecnico"));
        assertEquals(1, left.getAdapter().getCount());
    }
}
