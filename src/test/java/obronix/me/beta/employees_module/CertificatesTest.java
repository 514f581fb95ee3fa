/*
 * Drives the employee-certificates screens of a signed-up user's project under Robolectric. Tests
 * seed records with Db.put, tap views, and read the stored tree back with AppHost.read. setUp
 * resets the host, signs up, opens a project and keeps the user id that every stored path is keyed
 * by. openNewCertificate and openStoredCertificate reach the certificate form from the report
 * tile, while pick and rows handle the type dropdown and read the list. The tests cover form
 * validation, creating and filtering certificate types, choosing a date, choosing or creating an
 * employee through EmployeesActivity's result, attaching and removing a PDF, and saving.
 */
package obronix.me.beta.employees_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obronix.me.beta.AppHost;
import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.employees_module.certificates.CertificatesView;
import obronix.me.beta.employees_module.employees.EmployeesActivity;
import obronix.me.beta.employees_module.newCertificate.NewCertificateView;
import obronix.me.beta.employees_module.newEmployee.NewEmployeeActivity;
import obronix.me.beta.firebase.Db;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.Screens;

/** The certificates of the employees (Italian users get the module in the report grid). */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {
    /**
     * Each screen in these tests is reached from this activity, and results of child activities
     * launched by hand are delivered back to it.
     */
    private MainActivity main;
    /**
     * Paths such as employees/<uid>/e1 and employee_certificates/<uid> are built from this id, so
     * it must be read before any seeding.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Runs before sign-up so no data or dialogs left by another test are seen.
        AppHost.reset();
        main = AppHost.signUpAndOpenProject().get();
        uid = DataRepository.getInstance().getUser().getId();
        // Set after the project is open, so only the screens the tests open afterwards run under
        // the Italian default.
        Locale.setDefault(Locale.ITALY);
    }

    /** The tests that switch to Italian leave the JVM's default as Robolectric set it. */
    @org.junit.After
    public void tearDown() {
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    /**
     * Joins the two text fields of every adapter position as "first/second;". For example, a
     * single row with first_row "Luca Bianchi" and an empty second_row gives "Luca Bianchi/;". An
     * adapter with no items gives the empty string.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = Screens.row(list, i);
            sb.append(((TextView) row.findViewById(R.id.first_row)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.second_row)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Types into the dropdown and taps the entry in the list it filters down to. */
    private static void pick(AutoCompleteTextView field, String typed, String entry) {
        field.setText(typed);
        // Waits until item 0 of the adapter contains the typed text, ignoring case. For example,
        // typing "quota" waits until the first item is "Lavori in quota", so the dropdown opened
        // next shows the filtered entries.
        AppHost.waitFor("the filtered list", () -> String.valueOf(field.getAdapter().getItem(0)).toLowerCase().contains(typed.toLowerCase()));
        field.showDropDown();
        // The entry is tapped by its text, not by its position.
        Screens.popupItem(entry);
    }

    /** Opens the employees tile and, from its empty list, the new certificate screen. */
    private NewCertificateView openNewCertificate() {
        Screens.reportTile(main, main.getString(R.string.report_choice_employees));
        CertificatesView certificates = Screens.shown(main, CertificatesView.class);
        // The empty-state button is the way into the form, so this helper works only when no
        // certificate is stored yet.
        AppHost.waitFor("empty list", () -> certificates.getView().findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        certificates.getView().findViewById(R.id.create_new_instance_empty).performClick();
        return Screens.shown(main, NewCertificateView.class);
    }

    /** Luca Bianchi's one stored certificate, with the given attachment fields, opened from the list. */
    private NewCertificateView openStoredCertificate(String fileName, String cloudUrl) {
        // Uses the same keys that the saving tests read back from stored certificates: id, label,
        // expirationDate, fileName and cloudUrl.
        Map<String, Object> cert = new HashMap<>();
        cert.put("id", "c1");
        cert.put("label", "Antincendio");
        cert.put("expirationDate", "30/06/2027");
        cert.put("fileName", fileName);
        cert.put("cloudUrl", cloudUrl);
        Map<String, Object> luca = new HashMap<>();
        luca.put("name", "Luca");
        luca.put("surname", "Bianchi");
        // Certificates are stored as a list under the employee, which is the shape that
        // newEmployeeAndCertificate reads at index 0.
        luca.put("certificates", java.util.Collections.singletonList(cert));
        // Seeded under key e1 before the tile opens, so the list loads with it.
        // attachmentDeletedBeforeSavingIsNotStored reads its result back from that same key.
        Db.put("employees/" + uid + "/e1", luca);
        Screens.reportTile(main, main.getString(R.string.report_choice_employees));
        ListView rows = Screens.shown(main, CertificatesView.class).getView().findViewById(R.id.certificates_list);
        // The adapter can still be null until the data arrives, so both conditions are checked.
        AppHost.waitFor("the certificate", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Screens.clickRow(rows, 0);
        return Screens.shown(main, NewCertificateView.class);
    }

    @Test
    public void attachmentMissingFromStorageStopsTheSpinner() {
        // Nothing is stored at that cloud path, so loading fails. The test passes only if the
        // progress bar is hidden on that failure path.
        View v = openStoredCertificate("attestato.pdf", "gs://bucket/gone/attestato.pdf").getView();
        v.findViewById(R.id.textViewShowPDF).performClick();
        AppHost.waitFor("spinner hidden", () -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newEmployeeAndCertificate() throws Exception {
        NewCertificateView form = openNewCertificate();
        View v = form.getView();

        // Confirming before a type is chosen must put an error on the certificate field instead of
        // saving.
        v.findViewById(R.id.relative_confirm_add).performClick();
        assertNotNull(((AutoCompleteTextView) v.findViewById(R.id.autocomplete_certificate)).getError());

        // Opens the dialog that adds a certificate type. Its text field has the id
        // weatherEditText.
        v.findViewById(R.id.createNewAttribute).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        ((EditText) type.findViewById(R.id.weatherEditText)).setText("Primo soccorso");
        type.findViewById(R.id.feedback_save).performClick();
        AutoCompleteTextView certificate = v.findViewById(R.id.autocomplete_certificate);
        AppHost.waitFor("certificate types", () -> certificate.getAdapter() != null && certificate.getAdapter().getCount() == 1);
        // Types are stored as a map keyed per type under employee_certificates/<uid>, so exactly
        // one entry exists after one save.
        assertEquals(1, ((Map<?, ?>) AppHost.read("employee_certificates/" + uid)).size());
        pick(certificate, "Primo soccorso", "Primo soccorso");

        v.findViewById(R.id.autocomplete_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 5 is June. The field then shows
        // day/month/year, 30/06/2027.
        date.updateDate(2027, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the callbacks posted by the date dialog run before the field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("30/06/2027", ((TextView) v.findViewById(R.id.autocomplete_date)).getText().toString());

        v.findViewById(R.id.personEditText).performClick();
        // The person field starts EmployeesActivity for a result. The intent is kept so that the
        // result can be routed back to main by hand.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EmployeesActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric records the start but does not create the activity, so the test launches it
        // from the captured intent.
        ActivityController<EmployeesActivity> employees = AppHost.launch(EmployeesActivity.class, pick);
        View list = employees.get().findViewById(R.id.certificates_list).getRootView();
        AppHost.waitFor("no employees", () -> list.findViewById(R.id.empty_state).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.create_new_instance_empty).performClick();
        NewEmployeeActivity newEmployee = AppHost.follow(employees.get(), NewEmployeeActivity.class).get();
        newEmployee.findViewById(R.id.create_new_instance).performClick();
        // Saving with an empty name leaves the screen open and marks the name field.
        assertNotNull(((EditText) newEmployee.findViewById(R.id.nameEditText)).getError());
        ((EditText) newEmployee.findViewById(R.id.nameEditText)).setText("Luca");
        ((EditText) newEmployee.findViewById(R.id.surnameEditText)).setText("Bianchi");
        ((EditText) newEmployee.findViewById(R.id.jobTitleEditText)).setText("Elettricista");
        newEmployee.findViewById(R.id.create_new_instance).performClick();
        // A valid save finishes the new-employee screen.
        assertTrue(newEmployee.isFinishing());

        // Pausing and resuming the list reruns its loading, as returning from the new-employee
        // screen would.
        employees.pause().resume();
        ListView employeeList = employees.get().findViewById(R.id.certificates_list);
        AppHost.waitFor("the new employee", () -> employeeList.getAdapter() != null && employeeList.getAdapter().getCount() == 1);
        Screens.clickRow(employeeList, 0);
        // Tapping an employee row finishes the list with a result.
        assertTrue(employees.get().isFinishing());
        // Delivers the list's result code and intent to main. The form then fills the person field
        // with name and surname.
        shadowOf(main).receiveResult(pick, shadowOf(employees.get()).getResultCode(), shadowOf(employees.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Luca Bianchi", ((EditText) v.findViewById(R.id.personEditText)).getText().toString());

        // Lets FileProvider.getUriForFile resolve the authority made of the package name plus
        // ".provider".
        Screens.installFileProvider(main);
        java.io.File pdf = new java.io.File(main.getFilesDir(), "attestato.pdf");
        // The content starts with a PDF header. Only the file name is asserted afterwards.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pdf)) { out.write("%PDF-1.4 attestato".getBytes()); }
        Intent attached = new Intent().setData(androidx.core.content.FileProvider.getUriForFile(main, main.getPackageName() + ".provider", pdf));
        // Hands the content URI straight to the form, as if a document picker had returned it with
        // request code 871.
        form.onActivityResult(871, Activity.RESULT_OK, attached);
        AppHost.waitFor("attached", () -> v.findViewById(R.id.textViewShowPDF).getVisibility() == View.VISIBLE);
        assertEquals("attestato.pdf", ((EditText) v.findViewById(R.id.pdfEditText)).getText().toString());
        v.findViewById(R.id.textViewShowPDF).performClick();
        // Once loading ends, the attachment's view must be visible.
        AppHost.waitFor("attachment shown", () -> v.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.pdfView).getVisibility());
        v.findViewById(R.id.back_layout_pdf).performClick();

        // Saving returns to the certificate list, which must now show the new certificate.
        v.findViewById(R.id.relative_confirm_add).performClick();
        CertificatesView updated = Screens.shown(main, CertificatesView.class);
        ListView rows = updated.getView().findViewById(R.id.certificates_list);
        AppHost.waitFor("the certificate listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        String shown = rows(rows);
        assertTrue(shown, shown.contains("Primo soccorso") && shown.contains("Luca Bianchi"));
        // Exactly one employee exists under the user, the one created in this flow.
        Map<String, Object> stored = (Map<String, Object>) AppHost.read("employees/" + uid);
        assertEquals(1, stored.size());
        Map<String, Object> employee = (Map<String, Object>) stored.values().iterator().next();
        // The job title is accepted under either key, jobTilte or jobTitle.
        assertEquals("Elettricista", employee.get("jobTilte") != null ? employee.get("jobTilte") : employee.get("jobTitle"));
        Map<String, Object> cert = (Map<String, Object>) ((List<Object>) employee.get("certificates")).get(0);
        assertEquals("Primo soccorso", cert.get("label"));
        assertEquals("30/06/2027", cert.get("expirationDate"));
        assertEquals("attestato.pdf", cert.get("fileName"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typePickedFromTheFilteredListIsStored() {
        // Unlike the other seeds, this one also stores its id, e1, matching its key.
        Map<String, Object> luca = new HashMap<>();
        luca.put("id", "e1");
        luca.put("name", "Luca");
        luca.put("surname", "Bianchi");
        Db.put("employees/" + uid + "/e1", luca);
        View v = openNewCertificate().getView();
        // Two types are created so that filtering on "quota" must land on the second one, not on
        // the only entry.
        for (String label : new String[]{"Antincendio", "Lavori in quota"}) {
            v.findViewById(R.id.createNewAttribute).performClick();
            Dialog type = ShadowDialog.getLatestDialog();
            ((EditText) type.findViewById(R.id.weatherEditText)).setText(label);
            type.findViewById(R.id.feedback_save).performClick();
        }
        AutoCompleteTextView certificate = v.findViewById(R.id.autocomplete_certificate);
        AppHost.waitFor("two types", () -> certificate.getAdapter() != null && certificate.getAdapter().getCount() == 2);
        pick(certificate, "quota", "Lavori in quota");

        v.findViewById(R.id.autocomplete_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        v.findViewById(R.id.personEditText).performClick();
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<EmployeesActivity> employees = AppHost.launch(EmployeesActivity.class, choose);
        ListView employeeList = employees.get().findViewById(R.id.certificates_list);
        AppHost.waitFor("the employee", () -> employeeList.getAdapter() != null && employeeList.getAdapter().getCount() == 1);
        Screens.clickRow(employeeList, 0);
        shadowOf(main).receiveResult(choose, shadowOf(employees.get()).getResultCode(), shadowOf(employees.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        v.findViewById(R.id.relative_confirm_add).performClick();

        // The certificates list under e1 exists only once the save has been written.
        AppHost.waitFor("stored", () -> AppHost.read("employees/" + uid + "/e1/certificates") != null);
        Map<String, Object> cert = (Map<String, Object>) ((List<Object>) AppHost.read("employees/" + uid + "/e1/certificates")).get(0);
        // Finds the generated key of the type labelled "Lavori in quota" by scanning every stored
        // type.
        Map<String, Map<String, Object>> types = (Map<String, Map<String, Object>>) AppHost.read("employee_certificates/" + uid);
        String quota = null;
        for (Map.Entry<String, Map<String, Object>> t : types.entrySet())
            if ("Lavori in quota".equals(t.getValue().get("label"))) quota = t.getKey();
        assertNotNull(quota);
        // The stored certificate id must be that type's key. This checks that item 0 of the
        // filtered list maps to "Lavori in quota" and not to the first type, Antincendio.
        assertEquals(quota, cert.get("id"));
    }

    @Test
    public void employeeWithoutJobTitleIsFoundBySearch() {
        // This employee has no job title key at all.
        Map<String, Object> luca = new HashMap<>();
        luca.put("name", "Luca");
        luca.put("surname", "Bianchi");
        Db.put("employees/" + uid + "/e1", luca);
        openNewCertificate().getView().findViewById(R.id.personEditText).performClick();
        EmployeesActivity employees = AppHost.launch(EmployeesActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).get();
        ListView list = employees.findViewById(R.id.certificates_list);
        AppHost.waitFor("the employee", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((androidx.appcompat.widget.SearchView) employees.findViewById(R.id.searchItem)).setQuery("bianchi", false);
        AppHost.waitFor("found", () -> rows(list).startsWith("Luca Bianchi"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attachmentDeletedBeforeSavingIsNotStored() throws Exception {
        // The stored certificate starts with null fileName and cloudUrl, so the only attachment is
        // the one added below.
        NewCertificateView form = openStoredCertificate(null, null);
        View v = form.getView();
        Screens.installFileProvider(main);
        java.io.File pdf = new java.io.File(main.getFilesDir(), "attestato.pdf");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pdf)) { out.write("%PDF-1.4 attestato".getBytes()); }
        form.onActivityResult(871, Activity.RESULT_OK, new Intent().setData(androidx.core.content.FileProvider.getUriForFile(main, main.getPackageName() + ".provider", pdf)));
        // The delete control appears once the attachment is set.
        AppHost.waitFor("attached", () -> v.findViewById(R.id.deleteAttachment).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.deleteAttachment).performClick();
        v.findViewById(R.id.relative_confirm_add).performClick();

        // The appearance of certificationHistory marks the end of the save. Only then are the
        // certificates read.
        AppHost.waitFor("saved", () -> AppHost.read("employees/" + uid + "/e1/certificationHistory") != null);
        Map<String, Object> saved = (Map<String, Object>) ((List<Object>) AppHost.read("employees/" + uid + "/e1/certificates")).get(0);
        // An attachment removed before saving is stored as empty strings for both fileName and
        // cloudUrl.
        assertEquals("", saved.get("fileName"));
        assertEquals("", saved.get("cloudUrl"));
    }
}
