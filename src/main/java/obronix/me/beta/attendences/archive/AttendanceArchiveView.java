/*
 * Fragment that lists attendance days and opens the detail screen for a tapped day. onCreateView
 * creates the adapter over an initially empty list. Each time the fragment becomes visible it
 * restarts the presenter, whose callback later calls showListAttendaceDays to pull the stored days
 * into the adapter. A tap stores the day through the presenter and then starts
 * AttendanceDetailActivity, which reads that day back from the repository.
 */
package obronix.me.beta.attendences.archive;

import obronix.me.beta.R;
import obronix.me.beta.attendences.archive.adapter.AttendanceArchiveListAdapter;
import obronix.me.beta.attendences.dayDetail.AttendanceDetailActivity;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AttendanceArchiveView extends Fragment implements AttendanceArchiveContract.View {

    private AttendanceArchiveContract.Presenter presenter;
    private ListView reportList;
    private AttendanceArchiveListAdapter adapter;
    /**
     * Starts empty so the adapter has a list before any query returns. When data arrives this list
     * is replaced, not filled.
     */
    private ArrayList<AttendanceDay> attendanceDays = new ArrayList<>();
    private RelativeLayout emptystate;


    public static AttendanceArchiveView newInstance(){

        return new AttendanceArchiveView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.attendance_archive_list, container, false);

        emptystate = (RelativeLayout)view.findViewById(R.id.empty_state);


        reportList = (ListView)view.findViewById(R.id.reportList);

        adapter = new AttendanceArchiveListAdapter(attendanceDays,getActivity());
        reportList = (ListView)view.findViewById(R.id.reportList);

        reportList.setAdapter(adapter);


        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemSelected, int position,
                                    long id) {

                AttendanceDay item = adapter.getItem(position);

                // This must come before startActivity, because the detail screen reads the
                // selected day from the repository and the intent carries no extras.
                presenter.setAttendanceDay(item);

                Intent intent = new Intent(getActivity() , AttendanceDetailActivity.class);
                startActivity(intent);

            }
        });

        return view;
    }

    @Override
    public void setPresenter(AttendanceArchiveContract.Presenter presenter) {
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
    public void showListAttendaceDays() {

        // Reads the days back from the repository rather than taking them as a parameter. It
        // depends on emptystate and adapter, which onCreateView sets.
        ArrayList<AttendanceDay> listAttendanceDays = presenter.getAttendaceDayList();

        // An empty result shows the empty state and clears the adapter's previous rows.
        if(listAttendanceDays.size() == 0){

            emptystate.setVisibility(View.VISIBLE);
            attendanceDays = listAttendanceDays;
            adapter.replaceData(attendanceDays);

        }else {

            emptystate.setVisibility(View.GONE);
            // Invalidates the old rows before the new list is swapped in.
            adapter.notifyDataSetInvalidated();

            attendanceDays = listAttendanceDays;
            adapter.replaceData(attendanceDays);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires on every change to visible, so the query reruns each time. It is skipped while no
        // presenter has been set.
        if (isVisibleToUser)
            if(presenter!=null)
                presenter.start();
    }
}
