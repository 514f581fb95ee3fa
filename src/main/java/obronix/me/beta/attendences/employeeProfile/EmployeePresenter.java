/*
 * Builds an attendance record for the scanned employee from the repository's employee, user and
 * selected project, and hands it to the interactor to store. The interactor reports back through
 * onAttendanceSaved or onAttendanceFailed. Either callback hides the loader; success closes the
 * screen, and failure shows an error toast. The constructor registers this presenter with the
 * view, so the view can call it as soon as it is built.
 */
package obronix.me.beta.attendences.employeeProfile;

import obronix.me.beta.R;
import obronix.me.beta.attendences.UtilAttendance;
import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.attendences.model.CustomLocation;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.Util;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import com.google.firebase.database.ServerValue;

public class EmployeePresenter implements EmployeeContract.Presenter {

    private DataSource mDataRepository;
    private EmployeeView mView;
    private EmployeeInteractor interactor;

    public EmployeePresenter(@NonNull DataSource mDataRepository, @NonNull EmployeeView view) {
        // Both arguments are checked before any field is set, so a null argument fails here rather
        // than later.
        this.mView = Preconditions.checkNotNull(view);
        this.mDataRepository = Preconditions.checkNotNull(mDataRepository);
        mView.setPresenter(this);
        this.interactor = new EmployeeInteractor(this);
    }

    @Override
    public void start() {

    }

    @Override
    public Employee getEmployee() {
        return mDataRepository.getScannedEmployee();
    }

    @Override
    public void saveAttendance(String note, CustomLocation location) {
        // The loader stays up until one of the two callbacks below hides it.
        mView.showLoader();
        String today = Util.getCurrentDateddMMyyyy();
        // The date field is today's date, taken as day-month-year text and turned into a long by
        // Util.convertUnixLong.
        long unix = Util.convertUnixLong(today);
        Employee employee = mDataRepository.getScannedEmployee();
        User user = getCurrentUser();
        Project project = getSelectedProject();
        int statusEmployee = UtilAttendance.getStatusEmployee(employee);
        // The record also carries the employee's status as computed by UtilAttendance, the id and
        // name of the user recording it, the selected project, a random key from Util and the
        // geocoded location passed in by the view.
        Attendance atte = new Attendance(employee.getName(),employee.getSurname(),employee.getCf(), unix,
                note, user.getId(),user.getName(),user.getSurname(),ServerValue.TIMESTAMP,
                Util.getRandomKey(), employee.getId(), project.getId(), project.getName(), statusEmployee, location);
        interactor.saveAttendance(atte);
    }

    @Override
    public void onAttendanceSaved() {
        mView.hideLoader();
        mView.onAttendanceSaved();
    }

    @Override
    public void onAttendanceFailed() {
        mView.hideLoader();
        // The error text is read from the view's activity, so the view must still be attached when
        // a failure arrives.
        Toast.makeText(mView.getActivityMethod(), mView.getActivityMethod().getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getAdminID() {
        String admin_id = mDataRepository.getAuthPermission().getId_admin();
        // A null or empty admin id falls back to the current user's id; for example, "" gives the
        // user's id, and "a1" returns "a1".
        if (admin_id != null && !admin_id.equalsIgnoreCase(""))
            return admin_id;
        else
            return getCurrentUser().getId();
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
