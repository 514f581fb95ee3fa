/*
 * Connects ContactView with ContactInteractor. Calls from the view go to the interactor, while
 * load results and refresh requests go back to the view. User, project and admin ID are read from
 * the DataSource. The constructor registers itself on the view, so the view can start loading once
 * it resumes.
 */
package obronix.me.beta.contacts;

import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ContactPresenter implements ContactContract.Presenter {

    private ContactView mView;
    private ContactInteractor interactor;

    private DataSource mDataRepository;

    public ContactPresenter (@NonNull DataSource dataRepository,
                            @NonNull ContactView registyView) {
        mView = Preconditions.checkNotNull(registyView);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        // Because of this registration, a newly built presenter is attached to the view even if
        // the caller never calls setPresenter.
        mView.setPresenter(this);
        interactor = new ContactInteractor(this);
    }

    @Override
    public void start() {
        getContacts();
    }

    @Override
    public void getContacts() {
        interactor.getContacts();
    }

    @Override
    public String getAdminID() {
        String idAdmin = mDataRepository.getAuthPermission().getId_admin();
        // A null or empty admin id falls back to the current user's own id. Users with an admin id
        // therefore read and write under that admin's node, and everyone else under their own.
        if(idAdmin!=null && !idAdmin.equalsIgnoreCase("")) {
            return idAdmin;
        } else {
            //it means you are the admin
            return getUser().getId();
        }
    }

    @Override
    public void onContactsRetrieved(ArrayList<Contact> contacts) {
        mView.onContactsRetrieved(contacts);
    }

    @Override
    public void createContact(Contact contact) {
        interactor.createContact(contact);
    }

    @Override
    public void deleteContact(Contact contact) {
        interactor.deleteContact(contact);
    }

    @Override
    public void refreshView() {
        mView.refreshView();
    }

    @Override
    public User getUser() {
        return mDataRepository.getUser();
    }

    @Override
    public Project getProject() { return mDataRepository.getSelectedProject(); }

}
