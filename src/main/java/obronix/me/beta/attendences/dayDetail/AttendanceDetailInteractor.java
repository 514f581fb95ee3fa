/*
 * Writes one attendance back to Firestore under attendances/{adminID}/listaPresenze, using the
 * attendance's own ID as the document key.
 */
package obronix.me.beta.attendences.dayDetail;

import obronix.me.beta.attendences.model.Attendance;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;

public class AttendanceDetailInteractor {

    private AttendanceDetailPresenter presenter;

    public AttendanceDetailInteractor(AttendanceDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public void saveNote(Attendance attendance) {
        String adminID = presenter.getAdminID();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("attendances")
                .document(adminID)
                .collection("listaPresenze")
                .document(attendance.getId())
                .set(attendance.getMap())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    // The write result is not reported back to the presenter or the view.
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });

    }
}
