/*
 * Declares the two sides of the contacts screen. The view shows a loader, receives the loaded
 * contact list and asks for reloads. The presenter loads, creates and deletes contacts, and
 * exposes the current user, the selected project and the admin ID that scopes where contacts are
 * stored.
 */
package obronix.me.beta.contacts;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public interface ContactContract {

    interface View extends BaseView<Presenter> {
        void showLoader();
        void hideLoader();
        Activity getActivityMethod();
        void onContactsRetrieved(ArrayList<Contact> contacts);
        void refreshView();
        Fragment getFragment();
    }

    interface Presenter extends BasePresenter {
        void getContacts();
        String getAdminID();
        void onContactsRetrieved(ArrayList<Contact> contacts);
        void createContact(Contact contact);
        void deleteContact(Contact contact);
        void refreshView();
        User getUser();
        Project getProject();
    }

}
