/*
 * Backs a list view of sharing entries: each row shows the entry's email, and tapping its menu
 * area opens ManageSharePopup for that entry with the presenter passed in here. The entries are
 * held by reference and swapped wholesale by replaceData, which asks the list to redraw. Row views
 * are recycled through a ViewHolder kept in each view's tag, so binding runs again on every
 * getView call.
 */
package obronix.me.beta.reports.shareReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.reports.shareReport.ManageShare.ManageShareContract;
import obronix.me.beta.reports.shareReport.popup.ManageSharePopup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProjectAuthAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount, getItem and getView read it directly, so it must
     * not be null.
     */
    private ArrayList<ProjectAuth> projectAuths;
    private JournalDMListView journalDMListView;
    private int selectedView = 0;
    private Activity activity;
    private MenuInspectionModListener menuClickListener;
    private View previousSelectedView;
    private ManageShareContract.Presenter presenter;

    public ProjectAuthAdapter(ArrayList<ProjectAuth> projectAuths, Activity activity, ManageShareContract.Presenter presenter) {
        this.projectAuths = projectAuths;
        this.activity = activity;
        this.previousSelectedView = null;
        this.presenter = presenter;

    }

    /**
     * Swaps the backing list and triggers a redraw, which calls getView again for the visible
     * rows.
     */
    public void replaceData(ArrayList<ProjectAuth> projectAuths) {
        this.projectAuths = projectAuths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return projectAuths.size();
    }

    @Override
    public ProjectAuth getItem(int i) {
        return projectAuths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the entry's hashCode, so two entries with equal hash codes get the same
        // id.
        return projectAuths.get(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder viewHolder;

        // Inflates only when the list offers no recycled view, and stores the holder in the tag so
        // later reuse skips the findViewById lookups.
        if(view == null) {
            view = layoutInflater.inflate(R.layout.manage_share_report_contact_list, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Rebinds on every call because a recycled row still carries the text and click listener
        // of the entry it showed before.
        viewHolder.setRow(activity, projectAuths.get(position));

        return view;
    }
    /**
     * Returns whatever view a caller last stored; the adapter itself only sets this to null in the
     * constructor.
     */
    public View getPreviousSelected() {
        return previousSelectedView;
    }
    public void setPrePreviousSelected(View previous) {
        this.previousSelectedView = previous;
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection;
        private TextView weatherText;
        private RelativeLayout menuInspection;

        public ViewHolder(View view) {
            this.row = view;
            this.nameInspection = (TextView) view.findViewById(R.id.task_title);
            this.menuInspection = (RelativeLayout) view.findViewById(R.id.relative_menu_inspection);
            this.weatherText = (TextView) view.findViewById(R.id.item_description_weather);
        }

        public void setRow(Activity activity, ProjectAuth projectAuth) {
            this.nameInspection.setText(projectAuth.getEmail());
            // A new listener is set on each bind so a click opens the popup for the entry now in
            // this row, not an earlier one.
            this.menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ManageSharePopup.showMenuPopup(activity, projectAuth, presenter);
                }
            });
        }
    }
}
