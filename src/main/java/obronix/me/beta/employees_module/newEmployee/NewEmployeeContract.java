/*
 * Declares the two sides of the employee form. The presenter saves an employee, loads the admin's
 * attribute list and reports the admin id and current user. The view shows a loader, receives the
 * loaded attributes and exposes its activity.
 */
package obronix.me.beta.employees_module.newEmployee;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.Attribute;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface NewEmployeeContract {

    interface Presenter extends BasePresenter {

        void saveEmployee(Employee newEmployee);

        void retrieveAttributes();

        void onAttributesRetrieved(ArrayList<Attribute> attributes);

        String getAdminID();

        User getCurrentUser();

    }

    interface View extends BaseView<Presenter> {

        void showLoader();

        void hideLoader();

        void onAttributesRetrieved(ArrayList<Attribute> attributes);

        Activity getActivityMethod();
    }
}
