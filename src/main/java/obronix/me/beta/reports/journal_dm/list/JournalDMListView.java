/*
 * Fragment that lists the selected project's journal records and sends user actions to the
 * presenter or to other fragments. Its presenter is injected through setPresenter, and start() on
 * every resume reloads the list. Results arrive in showInspections, which toggles the empty state
 * and hands a date-sorted list to the adapter. The create button opens a popup that receives this
 * presenter. Tapping an item stores that record through the presenter and then replaces this
 * fragment with the form.
 */
package obronix.me.beta.reports.journal_dm.list;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.journal_dm.adapters.JournalDMListAdapter;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormPresenter;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.popups.JournalAddRecordDMPopup;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Collections;

public class JournalDMListView extends Fragment implements JournalDMListContract.View, MenuInspectionModListener {

    private ListView reportListView;
    private RelativeLayout emptyState;

    private JournalDMListAdapter journalDMListAdapter;
    /**
     * Refers to this fragment so the anonymous click listeners can reach it directly.
     */
    private JournalDMListView journalDMListView;

    private ArrayList<JournalDMRecord> journalDMRecords = new ArrayList<>();

    /**
     * Must be set before onCreateView and onResume, since both use it without a null check.
     */
    JournalDMListContract.Presenter presenter;

    public static JournalDMListView newInstance(){
        return new JournalDMListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the loader until the first snapshot arrives; the interactor detaches
        // its previous listener, so repeated calls do not add listeners.
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journal_dm_list, container, false);

        journalDMListView = this;
        TextView createNewInstanceButton = view.findViewById(R.id.create_new_instance);

        // The adapter starts with this still-empty list; later lists arrive through replaceData.
        journalDMListAdapter =  new JournalDMListAdapter(journalDMRecords, getActivity(), presenter);
        reportListView = view.findViewById(R.id.reportList);
        reportListView.setAdapter(journalDMListAdapter);

        emptyState = view.findViewById(R.id.empty_state);

        RelativeLayout backIcon = view.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any existing ReportChoiceView with this tag is removed first, so only one
                // instance with that tag is added to the container.
                ReportChoiceView fragment = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                if (fragment != null) {
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
                ReportChoiceView reportChoiceFragment = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportChoiceFragment, R.id.frame_container, "ReportChoiceView");
            }
        });

        createNewInstanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no record, whereas the item menu's modify action passes the existing
                // one.
                new JournalAddRecordDMPopup(journalDMListView.getActivity(), null, presenter);
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JournalDMRecord journalDMRecordSelected = journalDMListAdapter.getItem(i);
                // The selection is stored through the presenter before the form and its presenter
                // are created over the same DataRepository instance.
                presenter.setJournalDMRecord(journalDMRecordSelected);

                JournalDMFormView nextFragment = JournalDMFormView.newInstance();
                nextFragment.setPresenter(new JournalDMFormPresenter(nextFragment, DataRepository.getInstance()));

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The transaction adds no back stack entry.
                transaction.replace(R.id.frame_container, nextFragment);
                transaction.commit();
            }
        });

        // Logs an open-list start event, with empty record fields, each time the view is created.
        writeJournalEvent(BigQueryManager.Events.Journal.OPEN_LIST, BigQueryManager.Events.Statuses.START, "", "", null, "", "");

        return view;
    }

    @Override
    public void setPresenter(JournalDMListContract.Presenter presenter) {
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
    public void showDialog() {

    }

    @Override
    public void hideDialog() {

    }

    @Override
    public void onInspectionModClick(Inspection inspection) {

    }

    /**
     * An empty list shows the empty-state view. The list is then sorted in place by
     * JournalDMRecordByDate before it goes to the adapter, so the caller's list object is
     * reordered too.
     */
    public void showInspections(ArrayList<JournalDMRecord> journalDMRecords) {
        if(journalDMRecords.size() == 0) {
            emptyState.setVisibility(View.VISIBLE);
        } else {
            emptyState.setVisibility(View.GONE);
        }

        this.journalDMRecords = journalDMRecords;
        journalDMListAdapter.notifyDataSetInvalidated();
        Collections.sort(journalDMRecords, JournalDMRecord.JournalDMRecordByDate);
        journalDMListAdapter.replaceData(journalDMRecords);
    }

    private void writeJournalEvent(
            BigQueryManager.Events.Journal eventType,
            BigQueryManager.Events.Statuses status,
            String recordName,
            String recordPath,
            Integer recordId,
            String module,
            String detail
    ) {
        try {

            // requireContext throws when the fragment is detached; catching every exception means
            // a failed analytics write only leaves a log entry and does not break view creation.
            BigQueryManager.writeJournalEvent(requireContext(), eventType, status, recordName, recordPath, recordId, module, detail);

        } catch (Exception e) {
            Log.e("JournalDMListView", "Error in sending journal event", e);
        }
    }

}
