/*
 * Fragment that shows the user's tasks as a month calendar above a list of date groups, both
 * inside one ScrollView. The presenter pushes task groups into onTasksRetrieved, which keeps the
 * full list, keeps only the groups in the shown month, marks their days on the calendar and builds
 * the list adapter. Changing the month re-filters the kept list without fetching again, and
 * picking a day scrolls to that day's group. The fragment also serves the presenter's view
 * contract: it hands over the activity, the source and the default SharedPreferences.
 */
package obronix.me.beta.task.calendarView;

import obronix.me.beta.R;
import obronix.me.beta.task.calendarView.adapters.CalendarTaskByDateAdapter;
import obronix.me.beta.task.calendarView.utils.CalendarBottomDialogFragment;
import obronix.me.beta.task.calendarView.utils.EventsDecorator;
import obronix.me.beta.task.filterView.TaskFilterActivity;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.model.FilterObject;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarView extends Fragment implements CalendarInterface.View{

    private ListView listCalendarTask;
    private CalendarTaskByDateAdapter adapter;
    private CalendarInterface.Presenter presenter;
    private ImageView assegneeIcon;
    private MaterialCalendarView materialCalendarView;
    private ImageView buttonCalendar;
    /**
     * Tracks whether the calendar is shown; the toggle button flips it and swaps the button icon.
     */
    private boolean isCalendarVisible=true;
    private RelativeLayout relativeButtonCalendar;
    private RelativeLayout fabButton;
    private ScrollView scrollView;
    private RelativeLayout relativeFilter;
    /**
     * Holds this fragment so the anonymous click listeners can reach getActivity().
     */
    private CalendarView fragment;
    private SharedPreferences mPrefs;
    /**
     * Only 0 and 1 are acted on: 1 starts the presenter in onResume, 0 starts it when the fragment
     * becomes visible to the user.
     */
    private int source = 0;
    /**
     * Last full list from the presenter, kept so a month change can re-filter it without a new
     * fetch; null until the first delivery.
     */
    private ArrayList<CalendarTaskByDate> allTasks;
    /**
     * Groups of the shown month, in the same order as the list rows, so an index found here is
     * also a row index.
     */
    private ArrayList<CalendarTaskByDate> tasksOfTheMonth = new ArrayList<CalendarTaskByDate>();
    /**
     * Month from the widget's CalendarDay, compared directly with Calendar.MONTH values in
     * filterTasksByMonth.
     */
    private int selectedMonth;



    /**
     * Sets the source, which decides whether onResume or setUserVisibleHint starts the presenter;
     * the no-argument constructor leaves it at 0.
     */
    public CalendarView(int s) {
        source = s;
    }

    public CalendarView() { }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is injected through setPresenter, so nothing runs until it exists;
        // refreshView applies the filter before start(), and setSource(1) is only sent for source
        // 1.
        if(this.presenter != null)
        {
            refreshView();
            this.presenter.start();
            if(source == 1){
                this.presenter.setSource(1);
            }
        }
    }


        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // Handles source 0 only, so a fragment with source 1 is not started twice by onResume
            // and by becoming visible.
            if (isVisibleToUser){
                if(this.presenter != null) {
                    if (source == 0) {
                        this.presenter.start();
                        this.presenter.setSource(0);
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        }

        /**
         * Both branches apply the same filter; the only difference is that the filter bar is
         * hidden when the filter object is empty and shown otherwise.
         */
        public void refreshView() {
            FilterObject filterObj = presenter.getFilterObject();
            if (filterObj.isEmpty()) {
                relativeFilter.setVisibility(View.GONE);
                presenter.applyFilters(filterObj);
            } else {
                relativeFilter.setVisibility(View.VISIBLE);
                presenter.applyFilters(filterObj);
            }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_layout, container, false);

        // The rest of the method looks up the views from the inflated layout and wires their
        // listeners, so these fields are null until onCreateView has run.
        fragment = this;
        materialCalendarView = view.findViewById(R.id.calendarView);
        buttonCalendar = view.findViewById(R.id.button_calendar);
        relativeButtonCalendar = view.findViewById(R.id.relative_button_calendar);
        fabButton = view.findViewById(R.id.fab_button);
        listCalendarTask = view.findViewById(R.id.list_calendar_task);
        scrollView = view.findViewById(R.id.scrollView);
        relativeFilter = view.findViewById(R.id.relative_filter);

        materialCalendarView.setTitleFormatter(new MonthArrayTitleFormatter(getResources().getTextArray(R.array.months)));
        // Starts on today: selects it and sets selectedMonth to its month, so the first delivery
        // of tasks is filtered to the current month.
        CalendarDay today = Util.getTodayInCalendarDay();
        materialCalendarView.setSelectedDate(today);
        selectedMonth= today.getMonth();

        // Re-runs onTasksRetrieved on the kept list, which re-filters, redecorates and rebuilds
        // the list for the new month; if nothing has been delivered yet, allTasks is null and
        // filtering gives an empty list.
        materialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                selectedMonth = date.getMonth();
                onTasksRetrieved(allTasks);

            }
        });

        // Looks for the first group in tasksOfTheMonth whose day of month equals the picked day;
        // if none matches, nothing scrolls.
        materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                int day = date.getDay();

                boolean found = false;
                int pos = 0;
                int position = 0;
                // Once found is set, pos stops counting, so position keeps the first match: with
                // groups on days 3, 10 and 18, picking day 10 gives position 1.
                for(CalendarTaskByDate task: tasksOfTheMonth){
                    if(!found) {
                        Calendar cal = Util.getCalendar(task.getDate());
                        if (day == cal.get(Calendar.DAY_OF_MONTH)) {
                            found = true;
                            position = pos;
                        }
                        pos++;
                    }
                }
                if(found) {
                    int heightItem = Util.getItemHeightofListView(listCalendarTask,position);
                    // The scroll position is the offset of the matched row plus the calendar
                    // height, because the calendar sits above the list inside the same ScrollView.
                    int pixels = heightItem + materialCalendarView.getHeight();
                    scrollView.scrollTo(0, pixels);
                }
            }
        });

        // Hiding the calendar with GONE also removes its height, so the scroll offset used when a
        // day is picked shrinks with it.
        relativeButtonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCalendarVisible){
                    materialCalendarView.setVisibility(View.GONE);
                    buttonCalendar.setBackground(getContext().getDrawable(R.drawable.calendar_open_icon));
                }else{
                    materialCalendarView.setVisibility(View.VISIBLE);
                    buttonCalendar.setBackground(getContext().getDrawable(R.drawable.calendar_close_icon));
                }

                isCalendarVisible = !isCalendarVisible;
            }
        });

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom dialog receives the presenter directly and is shown through the
                // hosting activity's fragment manager.
                CalendarBottomDialogFragment dialog = new CalendarBottomDialogFragment(presenter);
                dialog.show(fragment.getActivity().getSupportFragmentManager(),"add_photo_dialog_fragment");
            }
        });

        relativeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), TaskFilterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("source", presenter.getSource());
                intent.putExtras(bundle);
                // The presenter is given a copy of its own filter object before the filter screen
                // opens, and the bundle carries the presenter's current source.
                FilterObject filterObj = presenter.getFilterObject().getCopy();
                presenter.setFilterObject(filterObj);
                CalendarView.this.startActivity(intent);
            }
        });
        return view;
    }

        @Override
        public void setPresenter(CalendarInterface.Presenter presenter) {
            this.presenter = presenter;
        }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();

    }

    @Override
    public void onTasksRetrieved(ArrayList<CalendarTaskByDate> tasks) {
        // Runs for every delivery and for month changes; the month list is rebuilt even when no
        // activity is attached, but the views are only touched when one is.
        allTasks = tasks;
        tasksOfTheMonth = filterTasksByMonth(selectedMonth, tasks);;    //it filters the tasks of the current month
        if(presenter != null && presenter.getActivityMethod() != null) {
            initCalendarView(tasksOfTheMonth);    //marks the days of the current month on the calendar

            // sorts the array of tasks by date
            Collections.sort(tasksOfTheMonth,CalendarTaskByDateAdapter.CalendarByDate);

            // The sort above runs after the calendar is decorated, which does not depend on order,
            // and before the adapter is built, so rows go from earliest to latest date and match
            // the indexes used in onDateSelected.
            adapter = new CalendarTaskByDateAdapter(presenter, tasksOfTheMonth);

            listCalendarTask.setAdapter(adapter);
            // The list lives inside the ScrollView, so its height is set to the sum of its rows to
            // show every row at once.
            setListViewHeightBasedOnChildren(listCalendarTask);

            // The loader is only hidden on this branch; with no presenter or activity it stays up.
            hideLoader();
        }
    }


    /**
     * Replaces every dot on the calendar with one decorator per date group.
     */
    private void initCalendarView(ArrayList<CalendarTaskByDate> calendarTasks) {
        List<EventsDecorator> decorators = new ArrayList<>();

        // Old decorators are cleared first, so after a month change only the new month's days are
        // marked.
        materialCalendarView.removeDecorators();

        //init the element that must be marked on the calendarView on the specific day
        for(CalendarTaskByDate task: calendarTasks){
            // Needs at least one task per group, since the day to mark comes from the first task's
            // expected date and not from the group date.
            CalendarTask calTask = task.getCalendarTasks().get(0);
            List<Integer> multipleColors = new ArrayList<Integer>();
            // One color per task: green when the status is "1", the separator color for any other
            // value or null; a group with statuses "1", "0" and null gets green, grey, grey.
            for(CalendarTask t : task.getCalendarTasks()) {
                if (t.getStatus() != null && t.getStatus().equalsIgnoreCase("1")) {
                    multipleColors.add(getResources().getColor(R.color.green_700));
                } else {
                    multipleColors.add(getResources().getColor(R.color.line_separator));
                }
            }
            Calendar cal = Util.getCalendar(calTask.getExpectedDate());
            CalendarDay day = CalendarDay.from(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
            EventsDecorator decorator = new EventsDecorator(multipleColors,day, getContext());
            decorators.add(decorator);
        }
        materialCalendarView.addDecorators(decorators);
    }

    /**
     * Keeps each group whose parsed date has a Calendar.MONTH equal to selectedMonth, in input
     * order; a null list gives an empty list.
     */
    private ArrayList<CalendarTaskByDate> filterTasksByMonth(int selectedMonth, ArrayList<CalendarTaskByDate> allTasks) {
        ArrayList<CalendarTaskByDate> tasksOfTheMonth = new ArrayList<CalendarTaskByDate>();
        if(allTasks == null){
            return tasksOfTheMonth;
        }else {
            for (CalendarTaskByDate task : allTasks) {
                Calendar cal = Util.getCalendar(task.getDate());
                int month = cal.get(Calendar.MONTH);
                if (month == selectedMonth) {
                    tasksOfTheMonth.add(task);
                }
            }
        }
        return tasksOfTheMonth;
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public int getSource() {
        return this.source;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return mPrefs;
    }

    /**
     * Measures every row the adapter produces and sets the ListView's height to their total plus
     * the dividers, so the list does not need to scroll on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Rows may be at most as wide as the list; before the list is laid out its width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            // The previous row view is passed back as convertView, so one view is rebound and
            // measured for each position.
            view = listAdapter.getView(i, view, listView);

            // Only the first view is created fresh with a null convertView, so layout params are
            // only given to that view; later positions reuse it.
            if (i == 0)
                view.setLayoutParams(new
                        ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 200 px with a 2 px divider give 3*200 + 2*2 =
        // 604 px, and an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

        listView.requestLayout();
    }

}
