package obronix.me.beta.fileManager.shareFile;

import obronix.me.beta.R;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserInfo;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Builds the sharing list for the current file item. Permission codes: 0 = visible only (not
 * shared), 1 = reader, 2 = editor.
 */
public class ShareFMPresenter implements ShareFMContract.Presenter {


    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<UserToShare> userToShareResult = new ArrayList<>();
    private ArrayList<String> unknownAccessIDs = new ArrayList<>();
    private ArrayList<UserInfo> userInfos = new ArrayList<>();

    private ShareFMView shareView;
    private ShareFMInteractor interactor;

    private DataSource mDataRepo;


    public ShareFMPresenter(DataSource dataSource, ShareFMView shareView) {
        this.shareView = shareView;
        interactor = new ShareFMInteractor(this);
        mDataRepo = DataRepository.getInstance();
    }

    @Override
    public User getUser(){
        return DataRepository.getInstance().getUser();
    }

    @Override
    public Project getSelectedProject(){
        return mDataRepo.getSelectedProject();
    }

    @Override
    public FileManagerItem getFileMangerItem() {
        return mDataRepo.getFileItemToShareFM();
    }

    /**
     * Case-insensitive match. Entries whose email Util.isStringNull flags are skipped. Returns
     * null when nothing matches.
     */
    private UserInfo getUserInfoByEmail(String email){
        if (userInfos == null){
            return null;
        }

        for (int i=0; i< userInfos.size(); i++){
            UserInfo userInfo = userInfos.get(i);
            if (!Util.isStringNull(userInfo.getEmail())){
                if (userInfo.getEmail().equalsIgnoreCase(email)){
                    return userInfo;
                }
            }
        }
        return null;
    }

    private Contact getContactByID(ArrayList<Contact> contacts, String contactID){
        if (contacts == null){
            return null;
        }

        for (int i=0; i< contacts.size(); i++){
            Contact contact = contacts.get(i);
            if (!Util.isStringNull(contact.getId())){
                if (contact.getId().equalsIgnoreCase(contactID)){
                    return contact;
                }
            }
        }
        return null;
    }

    private Contact getContactByEmail(ArrayList<Contact> contacts, String contactEmail){
        if (contacts == null){
            return null;
        }

        for (int i=0; i< contacts.size(); i++){
            Contact contact = contacts.get(i);
            if (!Util.isStringNull(contact.getEmail())){
                if (contact.getEmail().equalsIgnoreCase(contactEmail)){
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Case-insensitive match. Every entry's email must be non-null, because equalsIgnoreCase is
     * called on it.
     */
    private boolean isUsersToShareContainsEmail(ArrayList<UserToShare> userToSharees, String email){
        for (UserToShare user : userToSharees){
            if (user.getEmail().equalsIgnoreCase(email)){
                return true;
            }
        }
        return false;
    }
    @Override
    public void onContactsRetrieved(ArrayList<Contact> contacts){
        shareView.showLoader();
        this.contacts = contacts;
        FileManagerItem fileManagerItem = getFileMangerItem();
        ArrayList<String> allowedAcessIDs =  fileManagerItem.getListAllowedAccessIDs();
        for (String accessID : allowedAcessIDs){
            // The current user's own access ID is left out of the list.
            if (accessID.equalsIgnoreCase(getUser().getId()))
                continue;
            // IDs containing "@" are used directly as emails. All other IDs are collected so the
            // interactor can resolve them first.
            if (accessID.contains("@")) {
                // Editors get 2; every other allowed ID gets 1.
                int permission = fileManagerItem.isEditorPresent(accessID) ? 2: 1;
                String accessIdUrl = Util.convertFromFirebaseURL(accessID);
                // We don't have the list of contacts yet, that's why we put the name ""
                UserToShare userToShare = new UserToShare("", accessIdUrl, permission);
                userToShareResult.add(userToShare);
                UserInfo userInfo = new UserInfo(accessID, accessIdUrl);
                userInfos.add(userInfo);
            }
            else{ // The user has not registered yet
                unknownAccessIDs.add(accessID);
            }

        }
        // We try to improve our userInfo list. This is useful if a user registered after we created his myApedes account with email invitation
        if (unknownAccessIDs.size() == 0){
            // There is no need to get user info by ID
            onUserInfoRetrieved(new ArrayList<>());
        }
        else {
            interactor.getUsersInfoFromIDs(unknownAccessIDs);
        }
    }

    @Override
    public void onUserInfoRetrieved(ArrayList<UserInfo> userInfos){
        FileManagerItem fileManagerItem = getFileMangerItem();
        // Merges the resolved users into the field so that shareItem can later map their emails to
        // user IDs.
        for (UserInfo userInfo : userInfos){
            this.userInfos.add(userInfo);
        }

        for (UserInfo userInfo : userInfos){
            String userID = userInfo.getUserID();
            String email = userInfo.getEmail();

            // If the user is registered yet, but was not registered when we created his myApedesAccount
            int permission = fileManagerItem.isEditorPresent(userID) ? /** EDITOR */ 2 : /** READER */ 1;

            Contact contact = getContactByEmail(contacts, email);
            if (contact != null){
                UserToShare userToShare = new UserToShare(contact.getFullName(), contact.getEmail(), permission);
                userToShareResult.add(userToShare);
            }
            else {
                UserToShare userToShare = new UserToShare("", email, permission);
                userToShareResult.add(userToShare);
            }
        }

        // We need to add a shareable user for each contact with an email that is not in the "userToShareResult"
        for (Contact contact : contacts){
            if (!Util.isStringNull(contact.getEmail()) && getUserInfoByEmail(contact.getEmail()) == null){
                if (!isUsersToShareContainsEmail(userToShareResult, contact.getEmail())){
                    UserToShare userToShare = new UserToShare(contact.getFullName(), contact.getEmail(), 0);
                    userToShareResult.add(userToShare);
                }
            }
        }

        // Keep an independent copy of the initial state to detect changes later
        ArrayList<UserToShare> userToShares = new ArrayList<>();
        for (UserToShare userToShare : userToShareResult){
            userToShares.add(userToShare.clone());
        }

        setUserToShareOriginal(userToShares);
        // The same list object is stored as tmp and passed to the view, so sorting or editing it
        // in the view changes the stored tmp list too.
        setUserToShareTmp(userToShareResult);

        shareView.hideLoader();
        shareView.showUserToShare(userToShareResult);

    }

    @Override
    public void onShareObjectCompleted(int responseCode) {
        shareView.hideLoader();
        // Codes other than 200 and 470 only hide the loader, and no message is shown.
        if (responseCode == 200){
            shareView.onShareObjectCompleted();
        }
        else if (responseCode == 470){
            String error = getActivityMethod().getString(R.string.file_manager_update_error);
            shareView.showMessage(error);
        }
    }

    @Override
    public void setUserToShareOriginal(ArrayList<UserToShare> users){
        mDataRepo.setUserToShareOriginal(users);
    }

    @Override
    public ArrayList<UserToShare> getUserToShareOriginal(){
        return mDataRepo.getUserToShareOriginal();
    }

    @Override
    public void setUserToShareTmp(ArrayList<UserToShare> users){
        mDataRepo.setUserToShareTmp(users);
    }

    @Override
    public ArrayList<UserToShare> getUserToShareTmp(){
        return mDataRepo.getUserToShareTmp();
    }

    @Override
    public void shareItem(){
        shareView.showLoader();

        ArrayList<UserToShare> usersToShareOriginal = getUserToShareOriginal();
        ArrayList<UserToShare> usersToShareTmp = getUserToShareTmp();


        ArrayList<UserToShare> userSharedByEmail = new ArrayList<>();

        // usersToShareNew contains the user whom access right has changed from "Visible" to "Reader" or "Editor"
        ArrayList<UserToShare> usersToShareNew = new ArrayList<>();
        // usersToUpgrade contains the user whom access right has changed from "Reader" to "Editor"
        ArrayList<String> usersToUpgrade = new ArrayList<>();
        // usersToDowngrade contains the user whom access right has changed from "Editor" to "Reader"
        ArrayList<String> usersToDowngrade = new ArrayList<>();
        // usersToUnshare contains the user whom access right has changed from "Reader" or "Editor" to "Visible"
        ArrayList<String> usersToUnshare = new ArrayList<>();

        // Only users present in the original snapshot are compared, matched by email ignoring
        // case. Entries added to tmp afterwards are ignored.
        for (UserToShare newUserToShare : usersToShareTmp){
            UserToShare oldUserToShare = findUserByEmail(usersToShareOriginal, newUserToShare.getEmail());
            if (oldUserToShare != null){
                // Check if users that access right has changed since the initialization
                if (oldUserToShare.getPermission() !=  newUserToShare.getPermission()){

                    // Access right has changed from visible to editor or reader
                    if (oldUserToShare.getPermission() == 0){
                        usersToShareNew.add(newUserToShare);
                    }

                    // Access right has changed from editor or reader to visible
                    else if (oldUserToShare.getPermission() != 0 && newUserToShare.getPermission() == 0){
                        // Unshare, upgrade and downgrade need a user ID. An email with no matching
                        // UserInfo is dropped from these lists without any notice.
                        UserInfo userToRemove = getUserInfoByEmail(newUserToShare.getEmail());
                        if (userToRemove != null) {
                            usersToUnshare.add(userToRemove.getUserID());
                        }
                    }

                    // Access right has changed from editor to reader
                    else if (oldUserToShare.getPermission() == 2 && newUserToShare.getPermission() == 1){
                        UserInfo userToUpdate = getUserInfoByEmail(newUserToShare.getEmail());
                        if (userToUpdate != null) {
                            usersToDowngrade.add(userToUpdate.getUserID());
                        }
                    }
                    // Access right has changed from reader to editor
                    else if (oldUserToShare.getPermission() == 1 && newUserToShare.getPermission() == 2){
                        UserInfo userToUpdate = getUserInfoByEmail(newUserToShare.getEmail());
                        if (userToUpdate != null) {
                            usersToUpgrade.add(userToUpdate.getUserID());
                        }
                    }
                }

            }

        }

        // Each non-empty group is sent in its own interactor call, so several requests can run for
        // one confirm tap.
        if (usersToShareNew.size() != 0){
            interactor.postShareObjectFirstTime(usersToShareNew);
        }

        if (usersToUpgrade.size() != 0 || usersToDowngrade.size() != 0){
            interactor.postUpdateSharingObject(usersToUpgrade, usersToDowngrade);
        }

        // When you are working with accessID concerning a non registered user, you don't need to remove this user since you don't register him
        if (usersToUnshare.size() !=0){
            interactor.unshare(usersToUnshare);
        }

        if (usersToShareNew.size() == 0 && userSharedByEmail.size() == 0 && usersToUnshare.size() == 0
                && usersToUpgrade.size() == 0 && usersToDowngrade.size() == 0){
            onShareObjectCompleted(200);
        }
    }

    private UserToShare findUserByEmail(ArrayList<UserToShare> userToShares, String email){
        for (UserToShare userToShare : userToShares){
            if (userToShare.getEmail().equalsIgnoreCase(email)){
                return userToShare;
            }
        }
        return null;
    }

    @Override
    public Activity getActivityMethod() {
        return shareView.getActivity();
    }

    @Override
    public void start() {
        shareView.showLoader();
        interactor.getContacts();
    }
}
