/*
 * Declares both sides of the attendance QR scan screen. The view shows and hides a loader and
 * exposes its activity. The presenter looks up an employee by scanned code and supplies admin,
 * user and project data.
 */
package obronix.me.beta.attendences.scan;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

public interface AttendanceScanContract {

    interface View extends BaseView<Presenter> {
        void showLoader();

        void hideLoader();

        Activity getActivityMethod();
    }

    interface Presenter extends BasePresenter {
        void getEmployeeByCF(String cf);

        void onRetrievedEmployee(Employee employee);

        Activity getActivityMethod();

        String getAdminID();

        User getCurrentUser();

        Project getSelectedProject();
    }
}
