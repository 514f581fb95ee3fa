/*
 * Records an accounting request for the current user in Firebase Realtime Database, tells the
 * presenter it is done, and then tags the contact in Sendinblue on a background thread. Every step
 * runs inside one try block, so any failure before the presenter call means the presenter is never
 * told.
 */
package obronix.me.beta.accounting.BlockedAccountingScreen;

import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BlockedAccountingInteractor {

    private BlockedAccountingContract.Presenter presenter;

    BlockedAccountingInteractor(BlockedAccountingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds the request from the presenter's user (full name and id), the app version name, the
     * current timestamp, the device's ANDROID_ID and a tablet-or-smartphone value. It writes the
     * request under accounting_requests, then a dd_MM_yyyy date key, then the user id, then a
     * generated key.
     */
    public void saveAction(Activity activity) {
        try {
            User mAuthCurrentUser = presenter.getUser();
            DateFormat mDate = new SimpleDateFormat("dd_MM_yyyy");
            String requestDate = mDate.format(Calendar.getInstance().getTime());
            // push().getKey() only creates a new unique child key and writes nothing; it keeps
            // several requests from the same user on the same day apart.
            String uuid = FirebaseDatabase.getInstance().getReference().push().getKey();
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionNumber = "Android " + pInfo.versionName;
            String deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            RequestAccountingModel requestAccountingModel = new RequestAccountingModel(mAuthCurrentUser.getName() + " " + mAuthCurrentUser.getSurname(),
                    versionNumber, Util.getCurrentTimestamp(), deviceId, Util.checkTabletOrSmartphone(activity));
            // setValue is asynchronous, and its outcome is not observed here.
            FirebaseDatabase.getInstance().getReference("accounting_requests").child(requestDate).
                    child(mAuthCurrentUser.getId()).child(uuid).setValue(requestAccountingModel);

            // Runs as soon as the write is queued, not when the server confirms it. An exception
            // earlier in the block, such as a missing package or a null user, skips this call.
            presenter.onRequestCompleted();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        //aggiungo il contatto a Sendinblue
                        SendinBlueUtils.writeTagToSB("App Accounting Request");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e){
            // Failures from the main block end here and are only printed, so the caller gets no
            // error signal.
            e.printStackTrace();
        }
    }
}
