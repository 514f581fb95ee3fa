/*
 * Reads and writes one print settings record in Firebase Realtime Database under
 * print_settings/<admin id>, asking the presenter for that id on each call. A save overwrites the
 * node and returns at once. A retrieval runs a single read and hands the mapped model, or null,
 * back to the presenter.
 */
package obronix.me.beta.profile.printSettings;

import obronix.me.beta.profile.printSettings.model.PrintSettingModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/*
This class communicates with the Firebase to Read/write the setting for print files
 */
public class PrintSettingsInteractor {
    private PrintSettingsPresenter presenter;

    public PrintSettingsInteractor(PrintSettingsPresenter presenter){
        this.presenter = presenter;
    }


    /**
     * setValue replaces the whole node with the model's three fields. No completion listener is
     * attached, so the caller learns nothing of the outcome.
     */
    public void savePrintSettings(PrintSettingModel printSettingModel){
        DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();

        String idAdmin = presenter.getAdminID();

        firebaseRef.child("print_settings")
                .child(idAdmin)
                .setValue(printSettingModel);

    }

    public void retrievePrintSettings(){

        String idAdmin = presenter.getAdminID();
        DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference();
        firebaseRef.child("print_settings")
                .child(idAdmin)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue returns null when the node holds no data, for example before
                        // the first save; the presenter then leaves the form untouched.
                        PrintSettingModel printSettingModel = null;
                        if(dataSnapshot != null) {
                            printSettingModel = dataSnapshot.getValue(PrintSettingModel.class);
                        }

                        presenter.onPrintSettingsRetrieved(printSettingModel);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }
}
