/*
 * Loads every employee under the admin's node in Firebase once and turns them into one sorted list
 * of employee/certificate pairs for the presenter. The presenter gives the admin ID used in the
 * path and receives the result through onCertificatesRetrieved. A failed read delivers an empty
 * list, so the caller always gets exactly one callback per request. The list is sorted by
 * expiration date, earliest first, and entries without a usable date go last.
 */
package obronix.me.beta.employees_module.certificates;

import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.employees_module.models.CertificateExpanded;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CertificatesInteractor {

    private CertificatesPresenter presenter;
    /**
     * Both lists are replaced with fresh ones at the start of each data callback, so calling
     * retrieveListCertificate again never adds to an earlier result.
     */
    private ArrayList<CertificateExpanded> certificatesExpanded = new ArrayList<>();
    private ArrayList<Employee> employees = new ArrayList<>();


    public CertificatesInteractor (CertificatesPresenter myPresenter){
        presenter=myPresenter;
    }

    public void retrieveListCertificate() {

        // The read is a single-value event, so the listener fires once with the whole subtree
        // under employees/<adminID> and does not keep watching for changes.
        FirebaseDatabase.getInstance().getReference("employees").child(presenter.getAdminID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        certificatesExpanded = new ArrayList<>();
                        employees = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Employee employee = snapshot.getValue(Employee.class);
                            // The snapshot key is the employee's node name, which is not part of
                            // the mapped value, so it is copied into the id explicitly.
                            employee.setId(snapshot.getKey());
                            employees.add(employee);
                        }

                        //we flatten the list of employees/certificates in a different type of model
                        for (Employee employee : employees) {
                            // One clone per employee is shared by all of that employee's
                            // CertificateExpanded entries, rather than one clone per certificate.
                            Employee cloned = (Employee) employee.clone();
                            // Employees with no certificates contribute nothing, so a list of
                            // employees with no certificates yields an empty result and the empty
                            // state.
                            if (employee.getCertificates() != null) {
                                for (Certificate certificate : employee.getCertificates()) {
                                    CertificateExpanded certificateExpanded = new CertificateExpanded(cloned, certificate);
                                    certificatesExpanded.add(certificateExpanded);
                                }

                            }

                        }
                        // we sort the certificatesExpanded list by expiration date, earliest first

                        Collections.sort(certificatesExpanded, new Comparator<CertificateExpanded>() {
                            public int compare(CertificateExpanded obj1, CertificateExpanded obj2) {


                                // The expiration strings are expected as day/month/four-digit-year
                                // with slashes; anything else fails to parse and is treated like a
                                // missing date.
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                                Date date1 = parseExpiration(sdf, obj1.getCertificate().getExpirationDate());
                                Date date2 = parseExpiration(sdf, obj2.getCertificate().getExpirationDate());
                                // Dates that are missing or fail to parse sort after all valid dates.
                                if (date1 == null) {
                                    // Worked case: if obj1 has no date and obj2 has one, this
                                    // returns 1, so obj1 sorts after obj2; two missing dates
                                    // compare equal and keep their relative order, since
                                    // Collections.sort is stable.
                                    return date2 == null ? 0 : 1;
                                }
                                if (date2 == null) {
                                    return -1;
                                }
                                return date1.compareTo(date2);

                            }
                        });

                        presenter.onCertificatesRetrieved(certificatesExpanded);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation the presenter still gets a callback, with an empty list,
                        // so it hides its loader and the view shows the empty state.
                        presenter.onCertificatesRetrieved(new ArrayList<CertificateExpanded>());
                    }

                });

    }

    /**
     * Returns null for a null string and for a string the format cannot parse, so the comparator
     * handles both cases the same way.
     */
    private static Date parseExpiration(SimpleDateFormat sdf, String date) {
        if (date == null) {
            return null;
        }
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

}
