/*
 * Stores one attendance in Firestore under the admin id supplied by the presenter, and reports
 * success or failure back to that same presenter.
 */
package obronix.me.beta.attendences.employeeProfile;

import obronix.me.beta.attendences.model.Attendance;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

public class EmployeeInteractor {
    /**
     * The presenter is used both to read the admin id and to receive the outcome callbacks.
     */
    private EmployeePresenter presenter;

    public EmployeeInteractor(EmployeePresenter presenter){
        this.presenter = presenter;
    }
    /**
     * Writes to attendances/{adminId}/listaPresenze/{attendanceId}. set() replaces any document
     * with that id. Success and failure both call back to the presenter.
     */
    public void saveAttendance(Attendance attendance) {
        // The presenter falls back to the current user's id when no admin id is set, so this path
        // segment is filled even for users without an admin.
        String admin_id = presenter.getAdminID();
        FirebaseFirestore.getInstance()
                .collection("attendances")
                .document(admin_id)
                .collection("listaPresenze")
                .document(attendance.getId())
                .set(attendance.getMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    // Listeners added without an executor run on the main thread, which lets the
                    // presenter update the UI and show a toast from here.
                    @Override
                    public void onSuccess(Void unused) {
                        presenter.onAttendanceSaved();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        presenter.onAttendanceFailed();
                    }
                });
    }
}
