/*
 * Adapter for the calendar screen's main list, with one row per date group: a day and month label
 * above a nested list of that day's tasks, bound through CalendarTaskAdapter. The static
 * CalendarByDate comparator orders groups by their parsed dates and is used to sort the list
 * before it reaches this adapter. Row clicks and the long-press menu put the chosen task on the
 * presenter and then open the task screen or the delete popup; the presenter also supplies the
 * activity used for intents, menus and resources.
 */
package obronix.me.beta.task.calendarView.adapters;

import obronix.me.beta.R;
import obronix.me.beta.task.calendarView.CalendarInterface;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.task.taskView.util.UtilTask;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class CalendarTaskByDateAdapter extends BaseAdapter {
    private CalendarInterface.Presenter presenter;
    private ArrayList<CalendarTaskByDate> calendarTaskByDates;
    /**
     * Sorts in ascending order by parsing both date strings through Util.getDateFromString; a
     * string that parses to null makes compareTo throw.
     */
    public static Comparator<CalendarTaskByDate> CalendarByDate = new Comparator<CalendarTaskByDate>(){

        @Override
        public int compare(CalendarTaskByDate s1, CalendarTaskByDate s2) {

            String date1 = s1.getDate();
            String date2 = s2.getDate();
            Date d1 = Util.getDateFromString(date1);
            Date d2 = Util.getDateFromString(date2);

            return d1.compareTo(d2);
        }};
    public CalendarTaskByDateAdapter(CalendarInterface.Presenter presenter, ArrayList<CalendarTaskByDate> tasks) {
        this.presenter = presenter;
        this.calendarTaskByDates = tasks;
    }

    @Override
    public int getCount() {
        return calendarTaskByDates.size();
    }

    @Override
    public Object getItem(int position) {
        return calendarTaskByDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.calendar_row_task_by_date, parent, false);
            // Listeners are attached once when the holder is created; they read the holder's
            // adapter field, which setRow replaces, so after recycling they act on the group now
            // bound to the row.
            holder = new ViewHolder(convertView, presenter);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setRow(presenter, calendarTaskByDates.get(position));

        return convertView;
    }

    public class ViewHolder{
        private CalendarInterface.Presenter presenter;
        private View row;
        private ListView listViewTasks;
        private CalendarTaskAdapter adapter;
        private TextView dateLabel;

        public ViewHolder(View row, CalendarInterface.Presenter presenter ) {
            this.row = row;
            this.presenter = presenter;
            listViewTasks = (ListView) row.findViewById(R.id.list_view_tasks);
            dateLabel = (TextView) row.findViewById(R.id.date_label);
            listViewTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    CalendarTask clickedTask = (CalendarTask) adapter.getItem(position);
                    onTaskClicked(clickedTask);
                }
            });
            listViewTasks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(presenter.getActivityMethod(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_task_list, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            final CalendarTask task = (CalendarTask) adapter.getItem(position);
                            switch(menuItem.getItemId()) {
                                case R.id.modify_text:
                                    onTaskClicked(task);
                                    return true;
                                case R.id.delete_text:
                                    // Delete selects the list's own task rather than a duplicate
                                    // before the confirmation popup, which gets the presenter to
                                    // act on it.
                                    presenter.setSelectedTask(task);
                                    UtilTask.popupDeleteTaskFromCalendarView(presenter.getActivityMethod(), presenter);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    return true;
                }
            });
        }

        /**
         * The presenter gets a duplicate as the selected task, which the task screen edits, and
         * the list's own instance as the original; modality 1 is passed in the extras.
         */
        public void onTaskClicked(CalendarTask task) {
            //Creo un duplicato dell'oggetto in modo da usarlo nell'activity (Task) e non quello della lista
            CalendarTask clickedTask = task.duplicate();
            presenter.setSelectedTask(clickedTask);
            presenter.setOriginalTask(task);
            //apri l'activity con i dettagli della task
            Intent intent = new Intent(presenter.getActivityMethod(),  CalendarTaskActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("modality", 1);
            intent.putExtras(bundle);
            presenter.getActivityMethod().startActivity(intent);
        }

        public void setRow(CalendarInterface.Presenter presenter, CalendarTaskByDate task){
            Activity activity = presenter.getActivityMethod();
            // The label is the day of month, a line break, then the short month name in the
            // default locale, e.g. "5\nMar".
            Calendar cal = Util.getCalendar(task.getDate());
            SimpleDateFormat monthDate = new SimpleDateFormat("MMM");
            String month = monthDate.format(cal.getTime());
            String date = cal.get(Calendar.DAY_OF_MONTH)+"\n"+month;
            dateLabel.setText(date);

            adapter = new CalendarTaskAdapter(activity, task.getCalendarTasks());

            ViewGroup.LayoutParams params = listViewTasks.getLayoutParams();
            final float scale = activity.getResources().getDisplayMetrics().density;
            // The nested list gets a fixed height of 110 dp per task converted with the screen
            // density: 3 tasks at density 2.0 give 110 * 2.0 * 3 = 660 px, so every task row is
            // shown without the inner list scrolling.
            params.height =  (int) (110 * scale * task.getCalendarTasks().size());
            listViewTasks.setLayoutParams(params);
            listViewTasks.requestLayout();

            listViewTasks.setAdapter(adapter);
        }
    }
}
