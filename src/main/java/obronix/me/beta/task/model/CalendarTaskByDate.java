/*
 * Holds one date string together with the calendar tasks grouped under it, as a plain bean with a
 * no-argument constructor, a full constructor and a getter and setter for each field.
 */
package obronix.me.beta.task.model;

import java.util.ArrayList;

public class CalendarTaskByDate {

    private String date;
    /**
     * With the no-argument constructor the getter returns an empty list, not null, until a setter
     * replaces it.
     */
    private ArrayList<CalendarTask> calendarTasks = new ArrayList<>();

    public CalendarTaskByDate() {
    }

    public CalendarTaskByDate(String date, ArrayList<CalendarTask> calendarTasks) {
        this.date = date;
        this.calendarTasks = calendarTasks;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<CalendarTask> getCalendarTasks() {
        return calendarTasks;
    }

    public void setCalendarTasks(ArrayList<CalendarTask> calendarTasks) {
        this.calendarTasks = calendarTasks;
    }
}
