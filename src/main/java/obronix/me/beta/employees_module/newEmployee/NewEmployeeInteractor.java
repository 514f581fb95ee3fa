/*
 * Reads and writes Firebase Realtime Database for the employee form, with both paths keyed by the
 * admin id the presenter supplies. Saving writes the whole employee object under employees.
 * Loading reads employee_attributes once and passes the parsed list back through the presenter.
 */
package obronix.me.beta.employees_module.newEmployee;

import obronix.me.beta.attendences.model.Attribute;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class NewEmployeeInteractor {

    private NewEmployeePresenter presenter;

    /**
     * Holds the last loaded list; each load replaces it with a new list rather than clearing it.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    public NewEmployeeInteractor(NewEmployeePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A fresh random key is set as id before writing when the employee has no id yet. An employee
     * that already had an id is written back to its existing node under employees/<admin id>.
     */
    public void saveEmployee(Employee newEmployee) {

        if (newEmployee.getId() == null || newEmployee.getId().isEmpty()) {
            newEmployee.setId(Util.getRandomKey());
        }

        // setValue replaces the whole node, so fields absent from the object are dropped on an
        // update.
        FirebaseDatabase.getInstance()
                .getReference("employees")
                .child(presenter.getAdminID())
                .child(newEmployee.getId())
                .setValue(newEmployee);

    }

    public void retrieveAttributes() {
        FirebaseDatabase.getInstance()
                .getReference("employee_attributes")
                .child(presenter.getAdminID())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // A new list on each load keeps a list already handed to the view from
                        // being changed by a later load.
                        attributes = new ArrayList<>();

                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {

                            Attribute attribute = postSnapshot.getValue(Attribute.class);
                            // The child key becomes the attribute's id, so lookups by id such as
                            // "-01name" match the node key.
                            attribute.setId(postSnapshot.getKey());

                            attributes.add(attribute);

                        }

                        presenter.onAttributesRetrieved(attributes);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }
}
