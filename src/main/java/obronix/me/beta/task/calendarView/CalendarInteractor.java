/*
 * Loads calendar tasks from the Firebase Realtime Database and deletes them, reporting back to a
 * CalendarInterface.Presenter. retrieveTasks gathers the distinct creator ids of the presenter's
 * projects and reads task_list/<creator> once per id. It groups the tasks by date through UtilTask
 * and records in a static map which creator node each task came from. deleteTask uses that map to
 * remove the task from the same node, falling back to the presenter's admin id. It then calls
 * onTaskDeleted.
 */
package obronix.me.beta.task.calendarView;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.taskView.util.UtilTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarInteractor {

    /**
     * This list is rebuilt at the start of each retrieveTasks call and shared by all of that
     * call's listeners. Results from every creator node accumulate in this one list.
     */
    private ArrayList<CalendarTaskByDate> tasksByDate = new ArrayList<>();
    // Creator id under which each task was read, keyed by projectId/taskId. Static, so the task
    // screen deletes from the same node.
    private static HashMap<String, String> taskAdmins = new HashMap<>();
    private CalendarInterface.Presenter presenter;

    public CalendarInteractor(CalendarInterface.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Retrieve task list : task_list/adminId/projectId/taskId
     **/
    public void retrieveTasks() {
            tasksByDate = new ArrayList<>();

            ArrayList<Project> projects = presenter.getProjects();
            ArrayList<String> admins = new ArrayList<>();
            //collect the distinct, non-empty creator ids of the projects
            for (Project project : projects) {
                String admin = project.getProjectCreatorId();
                // The contains check runs before the null check, which works because
                // ArrayList.contains accepts null. Empty ids are skipped as well, so a project
                // without a creator never triggers a read.
                if(!admins.contains(admin) && admin != null && !admin.equalsIgnoreCase("")){
                    admins.add(admin);
                }
            }

            // With no creator ids, no listener is registered and this is the only report. It sends
            // the fresh empty list so the presenter still hides its loader.
            if(admins.size() == 0) {
                presenter.onTasksRetrieved(tasksByDate);
            }

            // Each id gets its own single-value read, and each reply calls onTasksRetrieved with
            // the list built so far. With two creators, the presenter is called twice; the second
            // call carries both nodes' tasks.
            for(final String adminId : admins) {
                DatabaseReference trackInspectionListRef = FirebaseDatabase.getInstance().getReference()
                        .child("task_list")
                        .child(adminId);

                trackInspectionListRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot dsProject : dataSnapshot.getChildren()) {

                            for (DataSnapshot ds : dsProject.getChildren()) {
                                CalendarTask calendarTask = ds.getValue(CalendarTask.class);
                                // The task id is the snapshot key rather than a stored value, so
                                // it is set here before the task is indexed.
                                calendarTask.setId(ds.getKey());
                                // The key is projectId/taskId, matching the lookup in
                                // getTaskAdmin. If the same key appears under a later creator,
                                // that entry overwrites the earlier one.
                                taskAdmins.put(dsProject.getKey() + "/" + ds.getKey(), adminId);
                                UtilTask.addCalendarTask2Map(tasksByDate, calendarTask);
                            }
                        }

                        presenter.onTasksRetrieved(tasksByDate);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read still reports, passing whatever the other creators have
                        // already added, so the presenter hides its loader.
                        presenter.onTasksRetrieved(tasksByDate);
                    }
                });
            }
    }

    /**
     * The id under which the task was read, or fallback for a task that was not read here.
     */
    public static String getTaskAdmin(CalendarTask calendarTask, String fallback) {
        // Example: task t7 of project p1, read under creator a2, gives the key p1/t7 and returns
        // a2. A task never loaded here returns fallback.
        String creatorId = taskAdmins.get(calendarTask.getProjectId() + "/" + calendarTask.getId());
        return creatorId != null ? creatorId : fallback;
    }

    public void deleteTask(CalendarTask calendarTask){

        final String projectId = calendarTask.getProjectId();
        final String taskId = calendarTask.getId();
        final String adminID = getTaskAdmin(calendarTask, presenter.getAdminID());

        DatabaseReference trackInspectionRef = FirebaseDatabase.getInstance().getReference()
                .child("task_list")
                .child(adminID)
                .child(projectId)
                .child(taskId);

        // The completion listener runs on success and on failure alike, so onTaskDeleted fires
        // either way.
        trackInspectionRef.removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        presenter.onTaskDeleted();
                    }
                });
    }
}
