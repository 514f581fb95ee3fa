/*
 * Connects the task filter view with the shared DataSource and with a TaskFilterInteractor that
 * the presenter creates itself. Contacts and categories are read from Firebase by the interactor
 * and come back through onContactsRetrieved and onCategoryRetrieved. Projects come straight from
 * the DataSource. Filters are kept in two places: in the DataSource through saveFilter and
 * getFilterObject, and as JSON under task_filter in the default shared preferences.
 */
package obronix.me.beta.task.filterView;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.model.FilterObject;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TaskFilterPresenter implements TaskFilterContract.Presenter {
    private TaskFilterContract.View taskFilterView;
    private DataSource dataSource;

    public TaskFilterPresenter(TaskFilterContract.View taskFilterView, DataSource dataSource) {
        this.taskFilterView = taskFilterView;
        this.dataSource = dataSource;
        // The interactor receives this presenter so its callbacks can send results back. Its
        // constructor only stores the reference, so passing it before construction finishes is
        // fine.
        interactor = new TaskFilterInteractor(this);
    }

    private TaskFilterInteractor interactor;

    @Override
    public void start() {

    }

    @Override
    public void saveFilter(FilterObject filterObject) {
        dataSource.setFilterObject(filterObject);
    }

    @Override
    public FilterObject getFilterObject() {
        // When nothing is stored, a new empty FilterObject is returned, so callers never get null.
        // That new object is not saved to the DataSource.
        FilterObject filterObject = dataSource.getFilterObject();
        if(filterObject==null){
            return new FilterObject();
        }
        return filterObject;
    }


    @Override
    public void retrieveContacts() {
        interactor.retrieveContacts();
    }

    @Override
    public Project getSelectedProject() {
        return dataSource.getSelectedProject();
    }

    @Override
    public User getUser() {
        return dataSource.getUser();
    }

    @Override
    public String getAdminID() {
        // Uses the permission's admin id when it is non-null and non-empty. Otherwise it falls
        // back to the current user's id, so a null or empty id_admin resolves to
        // getUser().getId().
        String authPermissionFirebase = dataSource.getAuthPermission().getId_admin();

        if (authPermissionFirebase != null && !authPermissionFirebase.equalsIgnoreCase("")) {

            return authPermissionFirebase;
        } else {
            return obronix.me.beta.task.filterView.TaskFilterPresenter.this.getUser().getId();
        }
    }

    @Override
    public void onContactsRetrieved(ArrayList<Contact> contacts) {
        taskFilterView.onContactsRetrieved(contacts);
    }


    @Override
    public void retrieveCategory() {
        interactor.retrieveCategory();
    }

    @Override
    public void onCategoryRetrieved(ArrayList<Category> arrayList) {
        taskFilterView.onCategoryRetrieved(arrayList);
    }



    @Override
    public void retrieveProjects() {
        // Projects are already held by the DataSource, so they are delivered synchronously,
        // through the same callback path that the Firebase reads use.
        onProjectsRetrieved(dataSource.getProjects());
    }

    @Override
    public void onProjectsRetrieved(ArrayList<Project> projects) {
        taskFilterView.onProjectsRetrieved(projects);
    }

    @Override
    public void saveFilterObjectSharedPreference(FilterObject filterObject) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(taskFilterView.getActivityMethod());
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(filterObject);
        editor.putString("task_filter", json);
        // commit writes before returning, unlike apply, so the filter is on disk once this method
        // ends.
        editor.commit();
    }

    @Override
    public void deleteAllFilters() {
        // Clearing stores the JSON of a fresh FilterObject under the same key rather than removing
        // the key, and it leaves the DataSource's filter as it is.
        saveFilterObjectSharedPreference(new FilterObject());
    }

    @Override
    public Activity getActivityMethod() {
        return taskFilterView.getActivityMethod();
    }
}
