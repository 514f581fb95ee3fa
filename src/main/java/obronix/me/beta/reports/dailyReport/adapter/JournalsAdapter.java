package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.model.Journal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class JournalsAdapter extends BaseAdapter {

    private ArrayList<Journal> mJournals;
    private Activity activity;
    private int selectedView = 0;
    private View previousSelectedView;
    private MenuJournalModListener mMenuClickListener;

    public JournalsAdapter(ArrayList<Journal> journals,
                          MenuJournalModListener mMenuClickListener) {
        this.mJournals = journals;
        previousSelectedView = null;
        this.activity = activity;
        this.mMenuClickListener = mMenuClickListener;
    }

    public void replaceData(ArrayList<Journal> journals) {
        mJournals = journals;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mJournals.size();
    }

    @Override
    public Journal getItem(int index) {
        return mJournals.get(index);
    }

    @Override
    public long getItemId(int position) {
        return mJournals.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inspection_single_selection, parent, false);

            // Lets store our new ViewHolder that have our expensive call of findViewById for later
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(convertView.getContext(), mJournals.get(position));
        return convertView;
    }

    public class ViewHolder {
        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private View row;

        public ViewHolder(View row) {
            this.row = row;
            nameInspection = row.findViewById(R.id.task_title);
            menuInspection = row.findViewById(R.id.relative_menu_inspection);
        }

        public void setRow(Context context, final Journal journal) {

            nameInspection.setText(journal.getName());
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mMenuClickListener.onJournalModClick(journal);
                }
            });
        }

    }

    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View previousSelectedView) {
        this.previousSelectedView = previousSelectedView;
    }

}
