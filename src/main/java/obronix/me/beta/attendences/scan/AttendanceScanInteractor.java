/*
 * Looks up an employee by a scanned code for the scan presenter. It reads, once, every record
 * under the employees node for the admin ID the presenter gives. It compares each record's cf to
 * the code without regard to case, and reports the match or null back through onRetrievedEmployee.
 * A cancelled read, or an exception while setting up the read, also reports null.
 */
package obronix.me.beta.attendences.scan;

import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.utils.Util;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class AttendanceScanInteractor {

    private AttendanceScanPresenter presenter;

    public AttendanceScanInteractor(AttendanceScanPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The lookup is asynchronous: this returns as soon as the listener is registered, and the
     * result arrives later in the listener callback.
     */
    public void getEmployeeByCF(String cf) {
        String idAdmin = presenter.getAdminID();
        try {
            DatabaseReference refEmployees = FirebaseDatabase.getInstance().getReference().child("employees").child(idAdmin);

            ArrayList<Employee> employees = new ArrayList<>();

            refEmployees.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        Employee employee = item.getValue(Employee.class);
                        // The database key becomes the employee ID, because the stored value
                        // itself does not carry it.
                        employee.setId(item.getKey());
                        employees.add(employee);
                    }

                    Employee found = null;

                    // The loop does not stop at the first hit, so if two employees share a cf, say
                    // ABC and abc, the one later in snapshot order is returned.
                    for (Employee item : employees) {
                        // Entries whose cf Util.isStringNull flags are skipped before
                        // equalsIgnoreCase is called on them.
                        if (Util.isStringNull(item.getCf())) {
                            continue;
                        }
                        if (item.getCf().equalsIgnoreCase(cf)) {
                            found = item;
                        }
                    }
                    presenter.onRetrievedEmployee(found);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    presenter.onRetrievedEmployee(null);
                }
            });
        } catch (Exception e) {
            presenter.onRetrievedEmployee(null);
        }
    }
}
