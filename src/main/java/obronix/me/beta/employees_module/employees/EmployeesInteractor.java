/*
 * Reads the employees stored under the current admin's node once. Each child becomes an Employee
 * whose id is the child key, and the sorted list goes back to the presenter. A cancelled read
 * reports an empty list, so the presenter still hides its loader.
 */
package obronix.me.beta.employees_module.employees;

import obronix.me.beta.attendences.model.Employee;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EmployeesInteractor {
    private EmployeesPresenter presenter;
    private ArrayList<Employee> employees = new ArrayList<>();

    public EmployeesInteractor(EmployeesPresenter presenter) {
        this.presenter = presenter;
    }

    public void retrieveEmployee() {
        // A single-value listener reads the node once and does not keep listening, so later
        // changes appear only on the next call.
        FirebaseDatabase.getInstance().getReference("employees").child(presenter.getAdminID()).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list for each load stops an earlier result from being appended to.
                employees = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Employee employee = postSnapshot.getValue(Employee.class);
                    employee.setId(postSnapshot.getKey());
                    employees.add(employee);
                }
                    // Sorted by surname, case-sensitive. Employees without a surname sort first,
                    // so the load still completes.
                    Collections.sort(employees, new Comparator<Employee>() {
                        @Override
                        public int compare(Employee lhs, Employee rhs) {
                            try {
                                String ls = lhs.getSurname();
                                String rs = rhs.getSurname();
                                if (ls == null) return rs == null ? 0 : -1;
                                if (rs == null) return 1;
                                // For example, 'Zeta' sorts before 'alpha', because uppercase
                                // letters come before lowercase ones in String.compareTo.
                                return ls.compareTo(rs);
                            } catch (Exception e) {
                                // Any other error while comparing treats the pair as equal instead
                                // of aborting the whole sort.
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });

                presenter.onEmployeeRetrieved(employees);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onEmployeeRetrieved(new ArrayList<Employee>());
            }
        });
    }

}
