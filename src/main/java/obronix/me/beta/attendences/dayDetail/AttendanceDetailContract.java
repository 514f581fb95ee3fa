/*
 * Defines the roles of the detail screen. The presenter supplies the selected day and the admin ID
 * and writes notes back. The view shows a loader and lists one day's attendances.
 */
package obronix.me.beta.attendences.dayDetail;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

public interface AttendanceDetailContract {

    interface View extends BaseView<AttendanceDetailContract.Presenter> {

        void showLoader();
        void hideLoader();

        Activity getActivityMethod();
        void showList(AttendanceDay attendanceDay);

    }

    interface Presenter extends BasePresenter {


        User getCurrentUser();
        Project getSelectedProject();
        String getAdminID();
        AttendanceDay getAttendanceDay();
        /**
         * The interactor writes the whole attendance map, not only its note.
         */
        void saveNote(Attendance attendance);
    }
}
