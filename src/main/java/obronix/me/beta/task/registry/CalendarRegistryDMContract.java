/*
 * Defines the contract between the registry screen and its presenter. The presenter supplies the
 * selected project, task and user, the admin ID and fresh keys, and it adds or deletes registry
 * objects and receives retrieved lists. The view shows or hides a loader and receives the lists it
 * must display.
 */
package obronix.me.beta.task.registry;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.Contact;

import java.util.ArrayList;

public interface CalendarRegistryDMContract {
    interface Presenter extends BasePresenter {

        String getKey();

        void addNewObject2Registry(Object object);

        Project getSelectedProject();

        User getCurrentUser();

        ArrayList<Contact> getSelectedContacts();

        void onObjectsRetrieved(ArrayList<Object> objects);

        void deleteItemRegistry(Object object);

        String getDynamicUserID();

        String getAdminID();

        void setSelectedContacts(ArrayList<Contact> arrayList);

        CalendarTask getSelectedTask();

        void setSelectedTask(CalendarTask calendarTask);
    }

    interface View extends BaseView<Presenter> {
        void showLoader();

        void hideLoader();

        void onObjectsRetrieved(ArrayList<Object> object);
    }
}
