/*
 * Defines the two roles for the employee attendance screen. The view shows and hides a loader,
 * exposes its activity and reacts to a finished save. The presenter supplies the employee, user,
 * project and admin id, saves an attendance with a note and location, and receives the success or
 * failure callback.
 */
package obronix.me.beta.attendences.employeeProfile;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.CustomLocation;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

public interface EmployeeContract {
    interface View  extends BaseView<EmployeeContract.Presenter> {
        void showLoader();
        void hideLoader();
        Activity getActivityMethod();
        void onAttendanceSaved();
    }
    interface Presenter extends BasePresenter {
        Employee getEmployee();
        void saveAttendance(String value, CustomLocation location);
        void onAttendanceSaved();
        void onAttendanceFailed();
        String getAdminID();
        User getCurrentUser();
        Project getSelectedProject();

    }
}
