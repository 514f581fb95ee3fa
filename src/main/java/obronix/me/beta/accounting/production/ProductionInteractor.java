/*
 * Writes a production entry to the Firebase Realtime Database and logs analytics events around the
 * write. saveProduction stamps the entry with creator and time data taken from the presenter,
 * keeps or creates its key, then issues one multi-path update whose asynchronous result goes back
 * through presenter.onAddCompleted. A START event is logged before the write and a COMPLETE or
 * FAILED event after it, each carrying the note and its backup.
 */
package obronix.me.beta.accounting.production;

import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class ProductionInteractor {
    /**
     * Back-reference that supplies the current user, selected project, record id, the result
     * callback and the view's context.
     */
    private final ProductionPresenter presenter;

    public ProductionInteractor(ProductionPresenter presenter) {
        this.presenter = presenter;
    }


    public void saveProduction(final Production production) {
        writeAccountingEvent(
                BigQueryManager.Events.Accounting.SAVE_PRODUCTION,
                BigQueryManager.Events.Statuses.START,
                "","",null,production.getNote(),production.getNoteBackup());

        // The creator name joins the current user's name and surname with a single space.
        production.setCreatorName(presenter.getCurrentUser().getName()+" "+presenter.getCurrentUser().getSurname());
        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // epoch milliseconds when it applies the write; the next line stores the device-side
        // timestamp as well.
        production.setUnixTimestamp(ServerValue.TIMESTAMP);
        production.setTimestamp(Util.getCurrentTimestamp());
        production.setCreatedById(presenter.getCurrentUser().getId());

        String projectId = presenter.getSelectedProjet().getId();
        String recordId = presenter.getAccountantRecordID();

        String newKey = production.getKey();
        // An entry that already has a key keeps it, so saving an existing entry overwrites the
        // same node; otherwise push() makes a new unique key on the client without writing
        // anything.
        if (Util.isStringNull(production.getKey())) {
            newKey = FirebaseDatabase.getInstance().getReference().push().getKey();
            production.setKey(newKey);
        }

        production.setProcessID(production.getProcessID());
        Map<String, Object> childUpdates = new HashMap<>();
        // Resulting path is accounting_detail/<projectId>/<recordId>/Processes/<key>, and it holds
        // the whole serialized Production object.
        childUpdates.put("accounting_detail" + "/" + projectId + "/" + recordId +
                "/Processes" + "/" + newKey, production);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Runs on the main thread once the server acknowledges; 200 lets the
                        // presenter hide the loader and show the confirmation.
                        presenter.onAddCompleted(200);
                        writeAccountingEvent(
                                BigQueryManager.Events.Accounting.SAVE_PRODUCTION,
                                BigQueryManager.Events.Statuses.COMPLETE,
                                "","",null,production.getNote(),production.getNoteBackup());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Any failure is reported as 500, which hides the loader without a
                        // confirmation toast.
                        presenter.onAddCompleted(500);
                        writeAccountingEvent(
                                BigQueryManager.Events.Accounting.SAVE_PRODUCTION,
                                BigQueryManager.Events.Statuses.FAILED,
                                "","",null,production.getNote(),production.getNoteBackup());
                    }
                });
    }

    private void writeAccountingEvent(BigQueryManager.Events.Accounting eventName,
                                      BigQueryManager.Events.Statuses status,
                                      String purchaseOrderNumber,
                                      String listID,
                                      Integer originalCount,
                                      String notes,
                                      String notesBackup) {
        // Every exception is caught and logged so that an analytics problem never interrupts the
        // save; this includes requireContext throwing IllegalStateException when the fragment is
        // no longer attached, for example if the screen closed before the write callback arrived.
        try {
            BigQueryManager.writeAccountingEvent(
                    presenter.getView().requireContext(),
                    eventName,
                    status,
                    purchaseOrderNumber,
                    listID,
                    originalCount,
                    notes,
                    notesBackup);
        } catch (Exception e) {
            Log.e("ProductionInteractor", "Error in sending accounting event", e);
        }
    }

}
