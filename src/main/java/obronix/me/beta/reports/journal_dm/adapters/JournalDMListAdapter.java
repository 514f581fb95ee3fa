/*
 * Shows a flat list of JournalDMRecord entries, one row per record, each with its name, an
 * optional weather line and a menu button. getView recycles rows through a ViewHolder kept in the
 * view tag and rebinds it on every call. The menu button opens PopupListManager's popup for that
 * row's record with the list presenter. replaceData swaps the backing list and redraws, and the
 * adapter also stores a previously selected row view for callers to read and write.
 */
package obronix.me.beta.reports.journal_dm.adapters;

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

public class JournalDMListAdapter extends BaseAdapter {

  /**
   * Passed to each row's menu popup and to setRow.
   */
  private Activity activity;
  private ArrayList<JournalDMRecord> journalDMRecords;
  private JournalDMListView journalDMListView;
  private MenuInspectionModListener menuClickListener;

  private View previousSelectedView;
  private int selectedView = 0;

  private JournalDMListContract.Presenter presenter;

  /**
   * Constructor
   * */
  public JournalDMListAdapter(ArrayList<JournalDMRecord> journalDMRecords, Activity activity, JournalDMListContract.Presenter presenter) {
    // The list is kept by reference and must not be null, since getCount calls size on it; outside
    // changes show after notifyDataSetChanged.
    this.journalDMRecords = journalDMRecords;
    this.activity = activity;
    previousSelectedView = null;
    this.presenter = presenter;
  }

  public void replaceData(ArrayList<JournalDMRecord> journalDMRecords){
    this.journalDMRecords = journalDMRecords;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return journalDMRecords.size();
  }

  @Override
  public JournalDMRecord getItem(int i) {
    return journalDMRecords.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids come from each record's hashCode, so two records with equal hash codes share an id.
    return journalDMRecords.get(i).hashCode();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    ViewHolder viewHolder;
    if (view == null) {
      view = inflater.inflate(R.layout.journal_dm_record_list, viewGroup, false);
      viewHolder = new ViewHolder(view);
      view.setTag(viewHolder);
    }
    else {
      // A recycled row keeps its holder, so only the lookups are skipped and setRow still runs.
      viewHolder = (ViewHolder) view.getTag();
    }
    viewHolder.setRow(activity, journalDMRecords.get(i));
    return view;
  }

  public View getPreviousSelected() {
    return previousSelectedView;
  }

  /**
   * Stores whatever view the caller passes for getPreviousSelected to return; the adapter itself
   * never reads it.
   */
  public void setPrePreviousSelected(View previousSelectedView) {
    this.previousSelectedView = previousSelectedView;
  }

  public class ViewHolder {

    private View row;

    private TextView nameInspection;

    private RelativeLayout menuInspection;

    private TextView weatherText;

    /**
     * Keeps the row's child views so recycled rows skip findViewById.
     */
    public ViewHolder(View view) {
      row = view;
      nameInspection = view.findViewById(R.id.task_title);
      menuInspection = view.findViewById(R.id.relative_menu_inspection);
      weatherText = view.findViewById(R.id.item_description_weather);
    }

    /**
     * Both branches set both layout rules because a recycled row may still carry the other state's
     * rules: with weather the title is pinned to the top, without it the title is centered
     * vertically. Passing 0 as the subject removes a rule.
     */
    public void setRow(final Activity activity, final JournalDMRecord record) {
      // A null or empty weather string hides the weather line.
      if(record.getWeather() != null && !record.getWeather().equalsIgnoreCase("")){
        weatherText.setVisibility(View.VISIBLE);
        weatherText.setText(record.getWeather());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameInspection.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameInspection.setLayoutParams(params);
      }else {
        weatherText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameInspection.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        nameInspection.setLayoutParams(params);
      }
      nameInspection.setText(record.getName());
      // The listener is set again on each bind so the popup gets the record now shown, not the one
      // the recycled row showed before.
      menuInspection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PopupListManager.showMenuPopup(activity, record, presenter);
        }
      });
    }

  }
}
