/*
 * Bottom sheet for the calendar screen with two actions, each of which launches another activity
 * and then closes the sheet. Both actions pass the presenter's source value to the next screen
 * under the "source" extra. The filter action also swaps the presenter's filter object. The
 * add-task action resets the presenter's selected and original tasks to new empty CalendarTask
 * objects.
 */
package obronix.me.beta.task.calendarView.utils;

import obronix.me.beta.R;
import obronix.me.beta.task.calendarView.CalendarInterface;
import obronix.me.beta.task.filterView.TaskFilterActivity;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.FilterObject;
import obronix.me.beta.task.taskView.CalendarTaskActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CalendarBottomDialogFragment extends BottomSheetDialogFragment {

    private RelativeLayout addTaskLayout, addFilterLayout;
    /**
     * Shared with the calendar screen; it supplies the source value and receives the filter and
     * task state set in the click handlers.
     */
    private CalendarInterface.Presenter presenter;
    /**
     * Holds this fragment so the anonymous click listeners can reach getActivity and dismiss.
     */
    private CalendarBottomDialogFragment fragment;


    public CalendarBottomDialogFragment(CalendarInterface.Presenter presenter){
        this.presenter = presenter;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.bottom_sheet_calendar, container, false);
        addTaskLayout = (RelativeLayout) v.findViewById(R.id.add_task);
        addFilterLayout = (RelativeLayout) v.findViewById(R.id.filter);

        fragment = this;

        addFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), TaskFilterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("source", presenter.getSource());
                intent.putExtras(bundle);
                // Before the filter screen starts, the presenter's filter object is replaced with
                // the result of calling getCopy on its current one.
                FilterObject filterObject = presenter.getFilterObject().getCopy();
                presenter.setFilterObject(filterObject);
                startActivity(intent);
                fragment.dismiss();
            }
        });

        addTaskLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), CalendarTaskActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("source", presenter.getSource());
                intent.putExtras(bundle);
                // startActivity does not create the new screen synchronously, so the blank
                // selected and original tasks set below are in place before it starts.
                startActivity(intent);
                CalendarTask calendarTask = new CalendarTask();
                CalendarTask originalTask = new CalendarTask();
                presenter.setSelectedTask(calendarTask);
                presenter.setOriginalTask(originalTask);
                fragment.dismiss();
            }
        });

        return v;
    }
}
