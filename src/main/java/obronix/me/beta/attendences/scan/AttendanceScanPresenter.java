/*
 * Drives the attendance scan screen. The view hands it each decoded code, and it shows the loader,
 * logs a start event and asks the interactor to fetch the employee asynchronously. When the result
 * comes back, it either stores the employee in the data repository and opens the employee screen,
 * or shows an error and restarts the scanner. It logs the outcome as a BigQuery event either way.
 * Admin, user and project data all come from the data repository.
 */
package obronix.me.beta.attendences.scan;

import obronix.me.beta.R;
import obronix.me.beta.attendences.employeeProfile.EmployeeActivity;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.BigQueryManager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

public class AttendanceScanPresenter implements AttendanceScanContract.Presenter {

    private AttendanceScanInteractor interactor;

    @NonNull
    private DataSource mDataRepository;

    @NonNull
    private AttendanceScanView mView;

    /**
     * Both arguments are null-checked, then the presenter registers itself with the view. The
     * interactor receives this presenter as its callback target.
     */
    public AttendanceScanPresenter(@NonNull DataSource dataSource, AttendanceScanView view) {
        this.mView = Preconditions.checkNotNull(view);
        this.mDataRepository = Preconditions.checkNotNull(dataSource);
        mView.setPresenter(this);
        interactor = new AttendanceScanInteractor(this);
    }

    @Override
    public void getEmployeeByCF(String cf) {
        mView.showLoader();
        writeAttendancesEvent(BigQueryManager.Events.Attendances.SCAN_QR, BigQueryManager.Events.Statuses.START, "");
        interactor.getEmployeeByCF(cf);
    }

    @Override
    public void onRetrievedEmployee(Employee employee) {
        // The loader is hidden first, so even the early return below leaves it closed.
        mView.hideLoader();
        // A null activity means the view is no longer attached. In that case no navigation, toast
        // or outcome event happens.
        if (getActivityMethod() == null) {
            return;
        }
        if (employee != null) {
            // The employee is handed over through the data repository rather than as an intent
            // extra.
            mDataRepository.setScannedEmployee(employee);
            Intent intent = new Intent(getActivityMethod(), EmployeeActivity.class);
            getActivityMethod().startActivity(intent);
            writeAttendancesEvent(BigQueryManager.Events.Attendances.SCAN_QR, BigQueryManager.Events.Statuses.COMPLETE, "");
        } else {
            Toast.makeText(getActivityMethod(), getActivityMethod().getString(R.string.attendance_scan_error), Toast.LENGTH_LONG).show();
            // Restarting the scanner lets the user try another code after a failed lookup.
            mView.resetScanner();
            writeAttendancesEvent(BigQueryManager.Events.Attendances.SCAN_QR, BigQueryManager.Events.Statuses.FAILED, getActivityMethod().getString(R.string.attendance_scan_error));
        }
    }

    @Override
    public void start() {

    }

    @Override
    public Activity getActivityMethod() {
        return this.mView.getActivityMethod();
    }

    @Override
    public String getAdminID() {
        // Falls back to the user's own ID when no admin ID is set: a null or empty id_admin
        // returns getCurrentUser().getId(), while A1 returns A1.
        String adminID = this.mDataRepository.getAuthPermission().getId_admin();
        if (adminID == null || adminID.equalsIgnoreCase("")) {
            return getCurrentUser().getId();
        } else {
            return adminID;
        }
    }

    @Override
    public User getCurrentUser() {
        return this.mDataRepository.getUser();
    }

    @Override
    public Project getSelectedProject() {
        return this.mDataRepository.getSelectedProject();
    }

    /**
     * Event logging is best effort. Any exception, including requireContext failing when the
     * fragment is detached, is logged and swallowed so the scan flow continues.
     */
    private void writeAttendancesEvent(BigQueryManager.Events.Attendances eventName, BigQueryManager.Events.Statuses eventStatus, String message) {
        try {
            BigQueryManager.writeAttendancesEvent(this.mView.requireContext(), eventName, eventStatus, message);
        } catch (Exception e) {
            Log.e("AttendanceScanPresenter", "Error in sending attendances event", e);
        }
    }
}
