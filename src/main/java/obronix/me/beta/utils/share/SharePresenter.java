/*
 * Mediates the share flow between ShareView and ShareInteractor. It forwards the view's requests
 * and supplies the selected project and current user from the DataRepository singleton. It then
 * turns the interactor's status into either the user list or an error alert.
 */
package obronix.me.beta.utils.share;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.share.model.ShareDocument;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;

public class SharePresenter {

    private ShareInteractor interactor;
    private DataSource mDataRepository;
    private ShareView mView;
    private Activity activity;

    public SharePresenter(Activity activity, ShareView mView) {
        this.mView = mView;
        this.activity = activity;

        // The interactor keeps this presenter as a back-reference to report results.
        interactor = new ShareInteractor(this);
        mDataRepository = DataRepository.getInstance();
    }

    /**
     * This only starts the read, and the answer arrives later through onFileUserRetrieved.
     */
    public void getFileUserVisualizer(String idDocument) {
        interactor.getFileUserVisualizer(idDocument);
    }

    /**
     * The value is read at call time, so the interactor sees whichever project is selected when it
     * runs.
     */
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    /**
     * Always hides the loader first. Only status 200 opens the user list; any other status shows
     * an error alert.
     */
    public void onFileUserRetrieved(int status, final ArrayList<UserVisualizationRelationship> userRel) {
        Util.hideLoader();
        if (status != 200) {
            // The platform alert has a single OK button that only closes it, and the share dialog
            // is not opened.
            String title = activity.getString(R.string.alert_error_title);
            String message = activity.getString(R.string.alert_error_message);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            mView.showFileUserList(userRel);
        }
    }

    /**
     * Forwards a checkbox change, and nothing comes back to the view.
     */
    public void onUserListClicked(boolean isChecked, UserVisualizationRelationship r, ShareDocument doc) {
        interactor.onUserListClicked(isChecked, r, doc);
    }
}
