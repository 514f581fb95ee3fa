/*
 * Declares both sides of the employee list screen. The view shows or hides a loader and receives
 * the loaded employees. The presenter starts the load, receives the result from the data layer,
 * and supplies the admin id and current user that scope the query.
 */
package obronix.me.beta.employees_module.employees;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface EmployeesContract {

    interface View extends BaseView<Presenter> {
        void showLoader();
        void hideLoader();
        Activity getActivityMethod();
        void onEmployeeRetrieved(ArrayList<Employee> employees);

    }

    interface Presenter extends BasePresenter {
        String getAdminID();
        void onEmployeeRetrieved(ArrayList<Employee> employees);
        void retrieveEmployee();
        User getCurrentUser();

    }
}
