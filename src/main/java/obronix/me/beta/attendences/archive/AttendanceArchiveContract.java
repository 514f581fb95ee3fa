/*
 * Defines the two roles of the attendance archive screen. The presenter supplies the user, project
 * and admin ID for the query and stores the results. The view shows or hides a loader and redraws
 * the list of days.
 */
package obronix.me.beta.attendences.archive;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface AttendanceArchiveContract {

    interface View extends BaseView<AttendanceArchiveContract.Presenter> {


        void showLoader();
        void hideLoader();

        Activity getActivityMethod();
        void showListAttendaceDays();

    }

    interface Presenter extends BasePresenter {


        User getCurrentUser();
        Project getSelectedProject();
        String getAdminID();
        /**
         * Called once per query with the grouped days, or with an empty list if the query failed.
         * The implementation stores the days and tells the view to redraw.
         */
        void onAttendaceDaysRetrieved(ArrayList<AttendanceDay> attendanceDays);
        ArrayList<AttendanceDay> getAttendaceDayList();
        void setAttendanceDay(AttendanceDay selectedAttendanceDay);

    }
}
