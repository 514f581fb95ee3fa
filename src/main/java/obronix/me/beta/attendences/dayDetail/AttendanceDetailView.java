/*
 * Fragment that shows one attendance day: its date as the title, its attendances in a list, and a
 * back control that finishes the host activity. The adapter receives the presenter as it is when
 * onCreateView runs, so setPresenter is called earlier, as AttendanceDetailActivity does. onResume
 * restarts the presenter, which calls showList with the day from the repository. showList then
 * swaps that day's list into the adapter.
 */
package obronix.me.beta.attendences.dayDetail;

import obronix.me.beta.R;
import obronix.me.beta.attendences.dayDetail.adapter.AttendanceDetailAdapter;
import obronix.me.beta.attendences.model.Attendance;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AttendanceDetailView extends Fragment implements AttendanceDetailContract.View {

    private AttendanceDetailContract.Presenter presenter;
    private ListView reportList;
    private TextView title;
    private AttendanceDetailAdapter adapter;
    private ArrayList<Attendance> attendances = new ArrayList<>();
    private RelativeLayout emptystate;


    public static AttendanceDetailView newInstance(){

        return new AttendanceDetailView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.attendance_detail_list, container, false);

        title = (TextView)view.findViewById(R.id.relative_title_report);
        emptystate = (RelativeLayout)view.findViewById(R.id.empty_state);

        RelativeLayout backIcon = (RelativeLayout)view.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the host activity instead of popping a fragment.
                activity.finish();
            }
        });

        // The presenter is passed as it stands at this point; a later setPresenter does not reach
        // the adapter.
        adapter = new AttendanceDetailAdapter(attendances,getActivity(),presenter);
        reportList = (ListView)view.findViewById(R.id.reportList);

        reportList.setAdapter(adapter);

        return view;
    }

    @Override
    public void setPresenter(AttendanceDetailContract.Presenter presenter) {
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
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void showList(AttendanceDay attendanceDay) {


        ArrayList<Attendance> listAttendances = attendanceDay.getAttendances();

        // The field now points at the day's own list, and that list is what the adapter receives.
        this.attendances = listAttendances;
        if(attendanceDay != null)
            title.setText(attendanceDay.getDate());



        // An empty day shows the empty state and clears the adapter's previous rows.
        if(listAttendances.size() == 0){

            emptystate.setVisibility(View.VISIBLE);
            adapter.replaceData(attendances);

        }else {

            emptystate.setVisibility(View.GONE);
            adapter.notifyDataSetInvalidated();

            adapter.replaceData(attendances);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another activity, so the day is re-read
        // from the repository each time.
        if(presenter!=null)
            presenter.start();
    }
}
