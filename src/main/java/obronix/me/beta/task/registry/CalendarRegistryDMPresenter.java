/*
 * Connects the registry screen to the data source and to an interactor, which it creates with the
 * view's activity. The case code given at construction decides what start loads: 0 loads
 * categories, 1 loads contacts and any other value loads nothing. Retrieved lists go on to the
 * view, with contacts first wrapped as selectable items. Adds and deletes are routed to the
 * interactor by the object's runtime type.
 */
package obronix.me.beta.task.registry;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.registry.util.ContactSelectable;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class CalendarRegistryDMPresenter implements CalendarRegistryDMContract.Presenter {

    private DataSource dataSource;
    private CalendarRegistyDMView registyDMView;
    private CalendarRegistryDMInteractor interactor;
    private int caseCode;

    public CalendarRegistryDMPresenter(CalendarRegistyDMView registyDMView, DataSource dataSource, int caseCode) {
        this.registyDMView = registyDMView;
        this.dataSource = dataSource;
        this.caseCode = caseCode;
        interactor = new CalendarRegistryDMInteractor(registyDMView.getActivity(), this);
    }

    @Override
    public void start() {
        switch (caseCode) {
            case 0:
                interactor.retrieveCategory();
                break;
            case 1:
                interactor.retrieveContacts();
                break;
        }
    }

    @Override
    public String getKey() {
        // push() on the root only generates a unique key on the client; nothing is written at that
        // location.
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    @Override
    public void addNewObject2Registry(Object object) {
        if (object instanceof Category) {
            interactor.addNewCategory2Registry((Category) object);
        } else if (object instanceof Contact) {
            interactor.addNewContact2Registry((Contact) object);
        }
    }

    @Override
    public Project getSelectedProject() {
        return dataSource.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return dataSource.getUser();
    }


    @Override
    public ArrayList<Contact> getSelectedContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        if ((dataSource.getSelectedTask() == null) || (dataSource.getSelectedTask().getAssignees() == null)) {
            return contacts;
        }
        return dataSource.getSelectedTask().getAssignees();
    }

    @Override
    public void onObjectsRetrieved(ArrayList<Object> tasks) {
        // An empty list is passed on unchanged because there is no first element to show whether
        // it holds categories or contacts.
        if (tasks.size() == 0) {
            registyDMView.onObjectsRetrieved(tasks);
            return;
        }
        // The first element's type decides how the whole list is treated, because the interactor
        // sends only one kind per list.
        Object object = tasks.get(0);
        if (object instanceof Category) {
            registyDMView.onObjectsRetrieved(tasks);
        } else if (object instanceof Contact) {
            ArrayList<Contact> selectedContact = getSelectedContacts();
            ArrayList<Object> objects = new ArrayList<>();
            // Example: with contacts A, B and C retrieved and the task's assignees holding B, the
            // view receives A unselected, B selected and C unselected. Membership is checked
            // through contains, so it follows Contact.equals.
            for (Contact contact : (ArrayList<Contact>) (ArrayList<?>) tasks) {
                if (!selectedContact.contains(contact)) {
                    objects.add(new ContactSelectable(contact, false));
                } else {
                    objects.add(new ContactSelectable(contact, true));
                }
            }
            registyDMView.onObjectsRetrieved(objects);
        }

    }

    @Override
    public void deleteItemRegistry(Object object) {
        if (object instanceof Contact) {
            interactor.deleteContact((Contact) object);
        } else if (object instanceof Category) {
            interactor.deleteCategoty((Category) object);
        }
    }

    @Override
    public String getDynamicUserID() {
        return dataSource.getDynamicUserID();
    }

    @Override
    public String getAdminID() {
        // When the permission carries no admin ID (null or ""), this falls back to the current
        // user's own ID, so that user's registry data is stored under it.
        String id_admin = dataSource.getAuthPermission().getId_admin();
        if ( (id_admin == null) || (id_admin.equalsIgnoreCase("")) ){
            id_admin = getCurrentUser().getId();
        }
        return id_admin;
    }

    @Override
    public void setSelectedContacts(ArrayList<Contact> arrayList) {
        // Needs a selected task, and replaces that task's assignee list as a whole with the given
        // list.
        dataSource.getSelectedTask().setAssignees(arrayList);
    }

    @Override
    public CalendarTask getSelectedTask() {
        return dataSource.getSelectedTask();
    }

    @Override
    public void setSelectedTask(CalendarTask calendarTask) {
        dataSource.setSelectedTask(calendarTask);
    }

}
