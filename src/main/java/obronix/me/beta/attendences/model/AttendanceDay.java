package obronix.me.beta.attendences.model;

import java.util.ArrayList;

/**
 * The attendances of one day (dd/MM/yyyy) of the selected project.
 */
public class AttendanceDay {

    private String date;
    private ArrayList<Attendance> attendances;

    public AttendanceDay(String date, ArrayList<Attendance> attendances) {
        this.date = date;
        this.attendances = attendances;
    }

    public String getDate() {
        return date;
    }

    /**
     * The list itself, not a copy: callers add to it.
     */
    public ArrayList<Attendance> getAttendances() {
        return attendances;
    }
}
