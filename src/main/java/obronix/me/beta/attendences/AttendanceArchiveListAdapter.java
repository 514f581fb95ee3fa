/*
 * Lists journal records, each row showing a name, an optional weather line and a menu button that
 * opens a popup for that record. Rows are recycled through a ViewHolder kept in the row's tag, and
 * each bind rewrites text, visibility, title layout rules and the menu listener, so nothing from a
 * row's earlier record stays. The list can be swapped with replaceData, and the presenter given at
 * construction goes to every popup.
 */
package obronix.me.beta.attendences;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.journal_dm.list.JournalDMListContract;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.reports.journal_dm.list.PopupListManager;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AttendanceArchiveListAdapter extends BaseAdapter {

    private ArrayList<JournalDMRecord> journalDMRecords = null;
    private Activity activity = null;
    private View previousSelectedView = null;
    private int selectedView = 0;
    private JournalDMListView journalDMListView;
    private MenuInspectionModListener menuClickListener;
    private JournalDMListContract.Presenter presenter;


    public AttendanceArchiveListAdapter(ArrayList<JournalDMRecord> journalDMRecords, Activity activity, JournalDMListContract.Presenter presenter) {
        this.journalDMRecords = journalDMRecords;
        this.activity = activity;
        this.previousSelectedView = null;
        this.presenter = presenter;
    }

    /**
     * Keeps the given list itself and redraws; getCount calls size on it, so it must not be null.
     */
    public void replaceData(ArrayList<JournalDMRecord> journalDMRecords) {
        this.journalDMRecords = journalDMRecords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return journalDMRecords.size();
    }

    @Override
    public JournalDMRecord getItem(int pos) {
        return journalDMRecords.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids come from the record's hashCode, so two records with equal hash codes share an id.
        return journalDMRecords.get(pos).hashCode();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder as tag, which the cast below relies on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.journal_dm_record_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setRow(activity, journalDMRecords.get(pos));
        return convertView;
    }

    /**
     * Holds whichever row callers last marked as selected; the adapter itself never reads or
     * changes it after construction.
     */
    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View view) {
        previousSelectedView = view;
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection;
        private TextView weatherText;
        private RelativeLayout menuInspection;

        public ViewHolder(View row) {
            this.row = row;
            this.nameInspection = row.findViewById(R.id.task_title);
            menuInspection = row.findViewById(R.id.relative_menu_inspection);
            weatherText = row.findViewById(R.id.item_description_weather);
        }

        public void setRow(Activity activity,JournalDMRecord record) {
            // Weather that is null or empty hides the line and centers the title; otherwise the
            // title moves to the top to make room for it.
            if(record.getWeather() != null && !record.getWeather().equalsIgnoreCase("") ){
                weatherText.setVisibility(View.VISIBLE);
                weatherText.setText(record.getWeather());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameInspection.getLayoutParams();
                // An anchor of 0 removes a rule, and each branch clears the other's rule because a
                // recycled row still carries the layout params set for its last record.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                nameInspection.setLayoutParams(layoutParams);
            }else{
                weatherText.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameInspection.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                nameInspection.setLayoutParams(layoutParams);
            }
            nameInspection.setText(record.getName());

            // A new listener on every bind ties the menu to the current record, so a recycled row
            // never opens the popup of the record it showed before.
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupListManager.showMenuPopup(activity, record, presenter);
                }
            });
        }

    }
}
