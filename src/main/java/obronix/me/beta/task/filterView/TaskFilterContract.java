/*
 * Declares both sides of the task filter screen. In the presenter, each retrieve call for
 * contacts, categories or projects ends in an onXRetrieved call, which hands the list to the view
 * method of the same name. The presenter also stores, loads and clears the FilterObject, and it
 * supplies the selected project, the user and the admin id that retrieval depends on.
 */
package obronix.me.beta.task.filterView;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.model.FilterObject;

import android.app.Activity;

import java.util.ArrayList;

public interface TaskFilterContract {
    interface Presenter extends BasePresenter {
        void saveFilter(FilterObject filterObject);

        FilterObject getFilterObject();

        void retrieveContacts();


        Project getSelectedProject();

        User getUser();

        String getAdminID();

        void onContactsRetrieved(ArrayList<Contact> contacts);


        void retrieveCategory();

        void onCategoryRetrieved(ArrayList<Category> arrayList);


        void retrieveProjects();

        void onProjectsRetrieved(ArrayList<Project> projects);

        void saveFilterObjectSharedPreference(FilterObject filterObject);

        void deleteAllFilters();

        /**
         * Both sides expose the hosting Activity so the presenter can reach Android services such
         * as shared preferences.
         */
        Activity getActivityMethod();
    }

    interface View extends BaseView<Presenter> {


        void showLoader();

        void hideLoader();

        void onContactsRetrieved(ArrayList<Contact> contacts);

        void onProjectsRetrieved(ArrayList<Project> projects);


        void onCategoryRetrieved(ArrayList<Category> categories);

        void showFilter(FilterObject filterObject);

        Activity getActivityMethod();

    }
}
