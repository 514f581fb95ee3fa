/*
 * Builds confirmation dialogs from shared popup layouts and sends the positive choice to a
 * presenter or view. It also converts task status and priority strings and groups tasks by date.
 * Each popup method inflates a layout, wires the cancel and action TextViews to dismiss one shared
 * dialog instance, and then shows it. The status and priority helpers map the codes "0", "1" and
 * "2" to numbers or to localized labels, and back. addCalendarTask2Map changes the caller's list
 * in place, so the caller sees the new grouping directly.
 */
package obronix.me.beta.task.taskView.util;

import obronix.me.beta.R;
import obronix.me.beta.task.calendarView.CalendarInterface;
import obronix.me.beta.task.filterView.TaskFilterContract;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.taskView.CalendarTaskInterface;
import obronix.me.beta.task.taskView.CalendarTaskView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class UtilTask{

    /**
     * Asks for confirmation before deleting the current task. The task is removed only when the
     * action button is tapped, through presenter.deleteTask(); cancel just closes the dialog.
     */
    public static void popupDeleteTask(Context context, CalendarTaskInterface.Presenter presenter) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.delete_popup, null);
        dialogBuilder.setView(dialogView);

        // The dialog is created before the listeners are attached so that both click handlers can
        // dismiss this same instance.
        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        TextView delete_cancel = (TextView) dialogView.findViewById(R.id.delete_cancel) ;
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }

        });

        TextView delete_action = (TextView) dialogView.findViewById(R.id.delete_action) ;
        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.deleteTask();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Touches outside the dialog do not close it, so only the two buttons end it.
        alertDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This variant is for the filter screen. It takes its context from
     * presenter.getActivityMethod() and replaces the label with the delete-filter text. On confirm
     * it deletes all filters, closes the dialog and finishes that activity.
     */
    public static void popupDeleteTaskFromCalendarView(TaskFilterContract.Presenter presenter) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(presenter.getActivityMethod());
        LayoutInflater inflater = LayoutInflater.from(presenter.getActivityMethod());
        View dialogView = inflater.inflate(R.layout.delete_popup, null);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        TextView labelDelete = (TextView) dialogView.findViewById(R.id.labelDelete) ;
        labelDelete.setText(presenter.getActivityMethod().getString(R.string.calendar_task_main_view_delete_filter));

        TextView delete_cancel = (TextView) dialogView.findViewById(R.id.delete_cancel) ;
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }

        });

        TextView delete_action = (TextView) dialogView.findViewById(R.id.delete_action) ;
        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the activity is finished, so it is not left
                // attached to a finishing activity's window.
                presenter.deleteAllFilters();
                alertDialog.dismiss();
                presenter.getActivityMethod().finish();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * This overload is for the calendar presenter. It uses the same layout and default label as
     * popupDeleteTask, and confirming calls this presenter's deleteTask().
     */
    public static void popupDeleteTaskFromCalendarView(Context context, CalendarInterface.Presenter presenter) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.delete_popup, null);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        TextView delete_cancel = (TextView) dialogView.findViewById(R.id.delete_cancel) ;
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }

        });

        TextView delete_action = (TextView) dialogView.findViewById(R.id.delete_action) ;
        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.deleteTask();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Uses a separate layout whose label and both buttons are relabelled for unsaved edits. The
     * "no" button discards the edits by dismissing the dialog and finishing the activity. The save
     * button calls view.checkTaskAndSave() and leaves the activity open, so the view decides what
     * happens after saving.
     */
    public static void popupModifyDectected(CalendarTaskView view, CalendarTaskInterface.Presenter presenter) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(view.getActivity());
        LayoutInflater inflater = LayoutInflater.from(view.getActivity());
        View dialogView = inflater.inflate(R.layout.delete_popup_calendar_task, null);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog alertDialog = dialogBuilder.create();

        TextView labelDelete = (TextView) dialogView.findViewById(R.id.labelDelete);
        labelDelete.setText(view.getActivity().getString(R.string.calendar_task_discard_modify));

        TextView delete_cancel = (TextView) dialogView.findViewById(R.id.delete_cancel);
        delete_cancel.setText(view.getActivity().getText(R.string.calendar_task_discard_modify_no));
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                view.getActivity().finish();
            }

        });

        TextView delete_action = (TextView) dialogView.findViewById(R.id.delete_action);
        delete_action.setText(view.getActivity().getText(R.string.calendar_task_discard_modify_save));
        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view.checkTaskAndSave();
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Maps a status string to an int. Null or empty input gives -1, "0" gives 0, and any other
     * text gives 1; for example, "2" also returns 1.
     */
    public static int getStatus(String status){

        if(status != null && !status.equalsIgnoreCase("")){

            if(status.equalsIgnoreCase("0")){
                return 0;
            }else{
                return 1;
            }
        }
        return -1;
    }

    /**
     * Turns "0", "1" and "2" into the localized labels calendar_priority_1 to calendar_priority_3.
     * Any other value, such as a label that was already converted, is returned unchanged. The
     * argument must be non-null because equalsIgnoreCase is called on it.
     */
    public static String getPriorityString(Activity activity, String priority){

        if(priority.equalsIgnoreCase("0")){
            return activity.getString(R.string.calendar_priority_1);

        }else if(priority.equalsIgnoreCase("1")){
            return activity.getString(R.string.calendar_priority_2);

        }else if(priority.equalsIgnoreCase("2")){
            return activity.getString(R.string.calendar_priority_3);

        }
        return priority;
    }

    /**
     * Inverse of getPriorityString. It compares the input, ignoring case, against the current
     * locale's labels and returns "0", "1" or "2"; unmatched input passes through unchanged. A
     * round trip keeps the code: "1" becomes the second label, which maps back to "1".
     */
    public static String getPriorityNumber(Activity activity, String priority){


        if(priority.equalsIgnoreCase(activity.getString(R.string.calendar_priority_1))){
            return "0";

        }else if(priority.equalsIgnoreCase(activity.getString(R.string.calendar_priority_2))){
            return "1";

        }else if(priority.equalsIgnoreCase(activity.getString(R.string.calendar_priority_3))){
            return "2";

        }
        return priority;
    }


    /**
     * Groups a task into the per-date list by matching its getExpectedDate() against each entry's
     * date, ignoring case. A task whose id is already in a matching entry is not added again. If
     * no entry matches, a new entry holding a one-task list is appended. Example: tasks A and B
     * with the same date end up as one entry holding [A, B].
     */
    public static void addCalendarTask2Map(ArrayList<CalendarTaskByDate> map, CalendarTask calendarTask){

        boolean found = false;
        int index = 0;
        // The loop does not stop at the first match, so every entry with an equal date receives
        // the task. index follows the loop position, so map.get(index) is the current entry.
        for(CalendarTaskByDate calendarTasks : map ){

            if(calendarTasks.getDate().equalsIgnoreCase(calendarTask.getExpectedDate())){

                boolean foundCalendarTask = false;
                for(CalendarTask task : calendarTasks.getCalendarTasks()){

                    if(task.getId().equalsIgnoreCase(calendarTask.getId())){

                        foundCalendarTask = true;
                        break;
                    }
                }
                if(!foundCalendarTask){
                    map.get(index).getCalendarTasks().add(calendarTask);
                }

                found = true;
            }

            index++;
        }

        if(!found){
            ArrayList<CalendarTask> result = new ArrayList<>();
            result.add(calendarTask);

            map.add(new CalendarTaskByDate(calendarTask.getExpectedDate(), result));
        }
    }

}
