/*
 * Declares the contract between the calendar screen and its presenter. The View shows a loader and
 * the date-grouped task list, and supplies Android context, preferences and its source mode. The
 * Presenter loads, filters, selects and deletes tasks. onTasksRetrieved appears on both sides: the
 * interactor hands raw results to the Presenter, which passes the filtered list on to the View.
 */
package obronix.me.beta.task.calendarView;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.model.FilterObject;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;

public interface CalendarInterface {

    interface View extends BaseView<Presenter> {
        void onTasksRetrieved(ArrayList<CalendarTaskByDate> calendarTasks);
        SharedPreferences getSharedPreferences();
        Activity getActivityMethod();
        /**
         * The presenter's filter reads this value; 1 limits the list to the selected project.
         */
        int getSource();
        void showLoader();
        void hideLoader();
    }

    interface Presenter extends BasePresenter {
        User getUser();
        ArrayList<Project> getProjects();
        void onTasksRetrieved(ArrayList<CalendarTaskByDate> tasksByDate);
        void   setSelectedTask(CalendarTask calendarTask);
        Activity getActivityMethod();
        void setOriginalTask(CalendarTask task);
        void deleteTask();
        String getAdminID();
        CalendarTask getSelectedTask();
        void onTaskDeleted();
        void setFilterObject(FilterObject filterObject);
        FilterObject getFilterObject();
        void applyFilters(FilterObject filterObject);
        ArrayList<CalendarTaskByDate> getCalendarTasks();
        void setCalendarTasks(ArrayList<CalendarTaskByDate> calendarTasks);

        int getSource();
        void setSource(int source);

        Project getSelectedProject();
    }
}
