/*
 * Gives the detail view the day selected on the archive screen, read from the shared repository.
 * It forwards note saves to an interactor that writes them to Firestore. start pushes that day to
 * the view. The admin ID used for writes follows the same fallback as on the archive screen.
 */
package obronix.me.beta.attendences.dayDetail;

import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import androidx.core.util.Preconditions;

public class AttendanceDetailPresenter implements AttendanceDetailContract.Presenter {

    private DataSource mDataRepository;

    private AttendanceDetailView mView;

    private AttendanceDetailInteractor interactor;

    public AttendanceDetailPresenter(DataSource dataRepository,
                          AttendanceDetailView view) {

        this.mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        mView.setPresenter(this);
        interactor = new AttendanceDetailInteractor(this);

    }

    @Override
    public void start() {
        // Reads the repository on each start, so the view gets the day most recently stored there.
        mView.showList(getAttendanceDay());
    }


    @Override
    public AttendanceDay getAttendanceDay() {
        return mDataRepository.getAttendanceDay();
    }

    @Override
    public void saveNote(Attendance attendance) {
        interactor.saveNote(attendance);
    }

    @Override
    public String getAdminID() {
        String idAdmin = mDataRepository.getAuthPermission().getId_admin();
        // A null or empty admin ID falls back to the current user's ID, which matches the archive
        // query's document path.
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

}
