/*
 * Drives the calendar screen. start shows the loader and asks a CalendarInteractor to load tasks.
 * onTasksRetrieved stores them in the DataSource, hides the loader, filters them with the
 * FilterObject saved as JSON in shared preferences, and hands the result to the view. Selection,
 * the full task list and setFilterObject all go through the DataSource, so that state lives
 * outside this object. Deleting shows the loader, removes the selected task and then reruns start,
 * which reloads the list from the database.
 */
package obronix.me.beta.task.calendarView;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.model.FilterObject;
import obronix.me.beta.task.taskView.util.UtilTask;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.core.util.Preconditions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class CalendarPresenter implements CalendarInterface.Presenter {

    private CalendarInterface.View view;

    private CalendarInteractor interactor;
    private DataSource mDataRepository;

    private int source;


    public CalendarPresenter(CalendarInterface.View calendarFragment, DataSource dataRepository) {
        // Fails on a null view, then registers this presenter with the view so the view can call
        // back.
        this.view = Preconditions.checkNotNull(calendarFragment);
        this.view.setPresenter(this);
        this.mDataRepository = dataRepository;
        this.interactor = new CalendarInteractor(this);
    }

    @Override
    public void start() {
        view.showLoader();
        // Tasks are loaded only while the view is attached to an activity.
        if (view.getActivityMethod() != null && interactor != null) {
            interactor.retrieveTasks();
        }
    }

    @Override
    public User getUser(){
        return mDataRepository.getUser();
    }

    @Override
    public ArrayList<Project> getProjects() {
        return mDataRepository.getProjects();
    }

    @Override
    public void onTasksRetrieved(ArrayList<CalendarTaskByDate> tasksByDate) {
        // The unfiltered list is stored first because applyFilters reads it back through
        // getCalendarTasks. Later filter changes can also start again from the full data.
        view.hideLoader();
        setCalendarTasks(tasksByDate);
        applyFilters(getFilterObject());
    }

    @Override
    public void setSelectedTask(CalendarTask calendarTask) {
        mDataRepository.setSelectedTask(calendarTask);
    }

    @Override
    public Activity getActivityMethod() {
        return view.getActivityMethod();
    }

    @Override
    public void setOriginalTask(CalendarTask task) {
        mDataRepository.setOriginalTask(task);
    }

    @Override
    public void deleteTask() {
        view.showLoader();
        interactor.deleteTask(getSelectedTask());
    }

    @Override
    public String getAdminID() {
        // An id_admin that is null or empty falls back to the signed-in user's id. For example, an
        // account without an admin deletes unindexed tasks from its own node.
        String adminID = mDataRepository.getAuthPermission().getId_admin();
        if(adminID == null || adminID.equalsIgnoreCase("")){
            adminID = getUser().getId();
        }
        return adminID;
    }

    @Override
    public CalendarTask getSelectedTask() {
        CalendarTask calendarTask = mDataRepository.getSelectedTask();
        // Returns a new blank CalendarTask when nothing is selected, so callers never receive
        // null.
        return calendarTask == null ? new CalendarTask() : calendarTask;
    }

    @Override
    public void setFilterObject(FilterObject filterObject) {
        // This stores the filter only in the DataSource. getFilterObject reads the task_filter
        // preference instead, so onTasksRetrieved does not use this value.
        mDataRepository.setFilterObject(filterObject);
    }

    @Override
    public FilterObject getFilterObject() {
        SharedPreferences mPrefs = view.getSharedPreferences();
        Gson gson = new Gson();
        // A missing preference yields the empty string. When Gson turns that into null, a fresh
        // FilterObject is returned, so callers always get a non-null filter.
        String filterString = mPrefs.getString("task_filter","");
        FilterObject filterObject = gson.fromJson(filterString, FilterObject.class);
        return filterObject == null ? new FilterObject() : filterObject;
    }

    @Override
    public void applyFilters(FilterObject filterObject) {
        // Filters the list stored in the DataSource rather than anything passed in; a null store
        // is treated as empty.
        ArrayList<CalendarTaskByDate> calendarTasks = getCalendarTasks();

        if(calendarTasks == null){
            calendarTasks = new ArrayList<>();
        }

        ArrayList<CalendarTaskByDate> calendarTasksFiltered = new ArrayList<>();

        // Source 1 appends the selected project's id to the filter's own project list. That makes
        // the filter non-empty and narrows the result to that project.
        if(view.getSource() == 1){
            //con source 1 il filtro viene limitato al progetto selezionato
            String currentProjectId = getSelectedProject().getId();
            filterObject.getProjectIDs().add(currentProjectId);
        }

        //if no filters are applied
        if(filterObject.isEmpty()){
            // With an empty filter, the stored list goes to the view unchanged, without
            // regrouping.
            view.onTasksRetrieved(calendarTasks);
        }else{
            for(CalendarTaskByDate calendarTaskByDate : calendarTasks) {
                for (CalendarTask calendarTask : calendarTaskByDate.getCalendarTasks()) {

                    // Each check below runs only while valid is still true, so the first criterion
                    // that fails decides. Tasks that survive are regrouped by date into a new
                    // list.
                    boolean valid = true;

                    //Keyword
                    String keyword = filterObject.getKeyword();
                    if (keyword != null && !keyword.equalsIgnoreCase("")) {
                       // This is a case-sensitive substring match, and a match in either the title
                       // or the description is enough.
                       if(!calendarTask.getTitle().contains(keyword) && !calendarTask.getDescription().contains(keyword)){
                           valid = false;
                       }
                    }

                    //Status
                    String status = filterObject.getStatus();
                    if (valid && status != null && !status.equalsIgnoreCase("")) {
                        // A task with no status counts as status 0. The task is updated in place,
                        // so the stored task keeps 0 afterwards.
                        if(calendarTask.getStatus() == null  || calendarTask.getStatus().equalsIgnoreCase("")){
                            calendarTask.setStatus("0");
                        }

                        if(!calendarTask.getStatus().equalsIgnoreCase(status)){
                            valid = false;
                        }
                    }

                    //DateFrom
                    String dateFrom = filterObject.getStartDate();
                    if (valid && dateFrom != null && !dateFrom.equalsIgnoreCase("")) {
                        Date taskDate = Util.getDateFromString(calendarTask.getExpectedDate());
                        Date filterDate = Util.getDateFromString(dateFrom);

                        // Date.before and after are strict, so both bounds are inclusive: a task
                        // due exactly on the start or end date passes.
                        if(taskDate.before(filterDate)){
                            valid = false;
                        }
                    }

                    //DateTo
                    String dateTo = filterObject.getEndDate();
                    if (valid && dateTo != null && !dateTo.equalsIgnoreCase("")) {
                        Date taskDate = Util.getDateFromString(calendarTask.getExpectedDate());
                        Date filterDate = Util.getDateFromString(dateTo);

                        if(taskDate.after(filterDate)){
                            valid = false;
                        }
                    }

                    //Assegnees
                    ArrayList<Contact> assegnees = filterObject.getAssegnees();
                    if (valid && assegnees != null && assegnees.size() > 0) {

                        for(Contact contact : assegnees) {
                            // The task must include every filtered contact. Filtering on two
                            // contacts drops a task that has only one of them.
                            if(calendarTask.getAssignees() == null || calendarTask.getAssignees().size() == 0 || !calendarTask.getAssignees().contains(contact)) {
                                valid = false;
                            }
                        }
                    }

                    //Categories
                    ArrayList<Category> categories = filterObject.getCategories();
                    if (valid && categories != null && categories.size() > 0) {

                        // Unlike assignees, a category passes if the task's single category is any
                        // one of the selected categories.
                        if(calendarTask.getCategory() == null || !categories.contains(calendarTask.getCategory())) {
                            valid = false;
                        }
                    }

                    //Projects
                    ArrayList<String> projectsIDs = filterObject.getProjectIDs();
                    if (valid && projectsIDs != null && projectsIDs.size() > 0) {
                        if(calendarTask.getProjectId() == null ||
                           calendarTask.getProjectId().equalsIgnoreCase("") ||
                           !projectsIDs.contains(calendarTask.getProjectId())) {
                            valid = false;
                        }
                    }

                    //Priorities
                    ArrayList<String> priorities = filterObject.getPriorities();
                    if (valid && priorities != null && priorities.size() > 0) {
                        if(calendarTask.getPriority() == null || !priorities.contains(calendarTask.getPriority())) {
                            valid = false;
                        }
                    }

                    // Passing tasks are grouped by date again through UtilTask, the same helper
                    // the interactor uses.
                    if(valid){
                        //adding task retrieved to filtered list
                        UtilTask.addCalendarTask2Map(calendarTasksFiltered, calendarTask);
                    }
                }
            }

            view.onTasksRetrieved(calendarTasksFiltered);
        }


    }

    @Override
    public void setCalendarTasks(ArrayList<CalendarTaskByDate> calendarTasks) {
        mDataRepository.setCalendarTasks(calendarTasks);
    }

    @Override
    public ArrayList<CalendarTaskByDate> getCalendarTasks() {
        return mDataRepository.getCalendarTask();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void setSource(int source) {
        this.source = source;
    }

    @Override
    public int getSource() {
        return source;
    }

    @Override
    public void onTaskDeleted() {
        // Reloads the whole list after a deletion. start shows the loader again, and
        // onTasksRetrieved hides it.
        start();
    }
}
