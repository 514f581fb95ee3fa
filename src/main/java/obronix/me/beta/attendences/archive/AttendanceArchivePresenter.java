/*
 * Connects the archive view to the shared data repository and to an interactor that runs the
 * query. start shows the loader and triggers the query. The interactor's callback stores the
 * grouped days in the repository, and the view then reads them back through getAttendaceDayList. A
 * tapped day is also stored in the repository for the detail screen.
 */
package obronix.me.beta.attendences.archive;

import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class AttendanceArchivePresenter implements AttendanceArchiveContract.Presenter {

    private DataSource mDataRepository;

    private AttendanceArchiveView mView;

    private AttendanceArchiveInteractor interactor;

    public AttendanceArchivePresenter(DataSource dataRepository,
                          AttendanceArchiveView view) {

        this.mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        // Registers itself on the view during construction, so the view already has a presenter
        // before start can run.
        mView.setPresenter(this);

        interactor = new AttendanceArchiveInteractor(this);
    }

    @Override
    public void start() {
        mView.showLoader();
        interactor.retrieveAttendances();
    }


    @Override
    public String getAdminID() {
        String idAdmin = mDataRepository.getAuthPermission().getId_admin();
        // A null or empty admin ID in the auth permission falls back to the current user's own ID.
        // That ID then names the Firestore document that is queried.
        if(idAdmin == null || idAdmin.equalsIgnoreCase("")) {
            User currentUser = getCurrentUser();
            return currentUser.getId();
        }else
            return idAdmin;
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void onAttendaceDaysRetrieved(ArrayList<AttendanceDay> attendanceDays) {
        mView.hideLoader();
        mDataRepository.setAttendaceDays(attendanceDays);
        mView.showListAttendaceDays();
    }

    @Override
    public ArrayList<AttendanceDay> getAttendaceDayList() {
        return mDataRepository.getAttendanceDays();
    }

    @Override
    public void setAttendanceDay(AttendanceDay selectedAttendanceDay) {
        mDataRepository.setAttendanceDay(selectedAttendanceDay);
    }
}
