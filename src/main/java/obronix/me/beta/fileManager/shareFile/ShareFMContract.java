/*
 * Declares the view and presenter interfaces of the share screen. The presenter exposes the user,
 * file item and project, keeps an original and a working list of UserToShare, and receives the
 * contact, user-info and share-result callbacks. The view only shows a loader, messages and the
 * user list, and hears when sharing completes.
 */
package obronix.me.beta.fileManager.shareFile;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserInfo;
import obronix.me.beta.fileManager.models.UserToShare;

import android.app.Activity;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ShareFMContract {

    interface View extends BaseView<Presenter> {
        void showLoader();
        void hideLoader();
        void showMessage(String message);
        void showUserToShare(ArrayList<UserToShare> userToShareTmp);
        void onShareObjectCompleted();
    }

    interface Presenter extends BasePresenter {
        Activity getActivityMethod();
        User getUser();
        FileManagerItem getFileMangerItem();
        Project getSelectedProject();
        ArrayList<UserToShare> getUserToShareOriginal();
        void setUserToShareOriginal(ArrayList<UserToShare> userToShareOriginal);
        ArrayList<UserToShare> getUserToShareTmp();
        void setUserToShareTmp(ArrayList<UserToShare> userToShareTmp);
        void onContactsRetrieved(ArrayList<Contact> contacts);
        void onUserInfoRetrieved(ArrayList<UserInfo> userInfos);
        void shareItem();
        /**
         * The interactor calls this with 200 on a successful reply and with 470 when the server
         * returns status 470.
         */
        void onShareObjectCompleted(int responseCode);
    }
}
