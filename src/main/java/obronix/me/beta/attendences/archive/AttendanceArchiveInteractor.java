/*
 * Loads one project's attendance records from Firestore and groups them into days, each holding
 * that day's records, with the newest day first. retrieveAttendances reads the admin ID and the
 * selected project from the presenter and sends an asynchronous query. The completion callback
 * groups the records by their formatted date, sorts the days and hands the list back through
 * onAttendaceDaysRetrieved. The presenter must return a non-null project, because its ID is read
 * before the query is sent.
 */
package obronix.me.beta.attendences.archive;

import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.Util;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AttendanceArchiveInteractor {

    /**
     * Supplies the admin ID and project for the query and receives the result; this class keeps no
     * other state.
     */
    private AttendanceArchivePresenter presenter;

    public AttendanceArchiveInteractor(AttendanceArchivePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns immediately, and the presenter is called back when the query completes. A failed
     * query delivers an empty list.
     */
    public void retrieveAttendances() {
        Log.i("jordanAPScan","START QUERY");
        // The query path is attendances/{adminID}/listaPresenze filtered by projectId, so the
        // admin ID decides whose records are read.
        String adminID = presenter.getAdminID();
        Project selectedProject = presenter.getSelectedProject();

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Both lists are created on each call and captured by the callback, so each query fills
        // fresh lists and never mixes in results from an earlier call.
        final ArrayList<Attendance> attendances = new ArrayList<>();
        final ArrayList<AttendanceDay> attendanceDays = new ArrayList<>();

        db.collection("attendances")
                .document(adminID)
                .collection("listaPresenze").whereEqualTo("projectId",selectedProject.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Firestore maps each document's fields onto an Attendance object.
                                Attendance attendance = document.toObject(Attendance.class);
                                attendances.add(attendance);
                            }
                            Log.i("jordanAPScan","END QUERY" + attendances.size());
                            // group attendances by their day
                            for(Attendance attendance : attendances){
                                // This string is the grouping key: two records share a day only
                                // when their converted strings match, ignoring case.
                                String convertedDate = Util.convertUnixDateLong(attendance.getDate());
                                boolean update = false;
                                AttendanceDay attendanceDayAux = null;
                                // Scans every day built so far, so grouping costs records times
                                // days. The loop does not break, but keys are unique by
                                // construction, so at most one day matches.
                                for(AttendanceDay attendanceDay : attendanceDays){
                                    if(attendanceDay.getDate().equalsIgnoreCase(convertedDate)){
                                        update = true;
                                        attendanceDayAux = attendanceDay;
                                    }
                                }

                                if(update){
                                    // Records already in the day (by equals) are skipped, and new
                                    // ones go to the front. For example, query order A, B, C on
                                    // one date gives [A], then [B, A], then [C, B, A].
                                    if(!attendanceDayAux.getAttendances().contains(attendance))
                                        attendanceDayAux.getAttendances().add(0,attendance);
                                }else{
                                    ArrayList<Attendance> attendancesAux = new ArrayList<>();
                                    attendancesAux.add(attendance);
                                    // The first record for a date starts a new day that holds just
                                    // that record.
                                    AttendanceDay attendanceDay = new AttendanceDay(convertedDate,attendancesAux);
                                    attendanceDays.add(attendanceDay);
                                }
                            }
                            Log.i("jordanAPScan","END OBJECT CONST");
                            // most recent day first
                            Collections.sort(attendanceDays, new Comparator<AttendanceDay>(){
                                @Override
                                        public int compare(AttendanceDay lhs,AttendanceDay rhs) {

                                    // Day strings are parsed with the dd/MM/yyyy pattern; a string
                                    // that does not match throws ParseException.
                                    SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

                                    try {
                                        Date lhsDate = myFormat.parse(lhs.getDate());
                                        Date rhsDate = myFormat.parse(rhs.getDate());
                                        // The comparison is reversed (rhs against lhs), so when
                                        // lhs is the later day the result is negative and lhs
                                        // sorts first.
                                        return rhsDate.compareTo(lhsDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Reached only after a ParseException; the two days then
                                    // compare as equal.
                                    return 0;
                                }
                            });
                            Log.i("jordanAPScan","END SORT");
                            presenter.onAttendaceDaysRetrieved(attendanceDays);
                        } else {
                            Log.e("jordanAPScan","QUERY FAILED", task.getException());
                            // A failed query still calls back with the empty list, so the loader
                            // is hidden and the view redraws with no rows.
                            presenter.onAttendaceDaysRetrieved(attendanceDays);
                        }
                    }
                });
    }

}
