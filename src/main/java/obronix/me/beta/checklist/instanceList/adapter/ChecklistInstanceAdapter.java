/*
 * List adapter that shows each checklist instance's name in a row and forwards taps on a row's
 * menu icon to the listener given at construction. replaceData swaps the list reference and
 * notifies the attached list view. Rows are recycled through a ViewHolder stored in each row's
 * tag. The previously selected view is only stored and returned for callers; the adapter does not
 * use it itself.
 */
package obronix.me.beta.checklist.instanceList.adapter;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChecklistInstanceAdapter extends BaseAdapter {
    private ArrayList<ChecklistInstance> instances;
    private int selectedView = 0;
    private OnMenuChecklistClickListener onMenuChecklistClickListener;
    private ArrayList<String> alreadySynked = new ArrayList<>();
    private View previousSelectedView;

    public ChecklistInstanceAdapter(ArrayList<ChecklistInstance> instances, OnMenuChecklistClickListener onMenuChecklistClickListener) {
        this.instances = instances;
        this.previousSelectedView = null;
        this.onMenuChecklistClickListener = onMenuChecklistClickListener;
    }

    public void replaceData(ArrayList<ChecklistInstance> instances) {
        this.instances = instances;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.instances.size();
    }

    @Override
    public ChecklistInstance getItem(int position) {
        return this.instances.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the instance's hashCode, so they follow whatever hashCode the
        // ChecklistInstance class defines.
        return this.instances.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        ViewHolder holder;

        // A new row is inflated and tagged with its holder only when no recycled view is offered.
        // A recycled row reuses the holder from its tag, so every row this adapter creates must
        // carry one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inspection_single_selection, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setRow(convertView.getContext(), this.instances.get(position));
        return convertView;
    }

    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View previousSelected) {
        this.previousSelectedView = previousSelected;
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection;
        private RelativeLayout menuInspection;

        public ViewHolder(View row) {
            this.row = row;
            this.nameInspection = (TextView) row.findViewById(R.id.task_title);
            this.menuInspection = (RelativeLayout) row.findViewById(R.id.relative_menu_inspection);
        }

        /**
         * Binds both the text and the click listener on every call, because a recycled row would
         * otherwise keep reporting the instance it showed before.
         */
        public void setRow(Context context, final ChecklistInstance instance) {
            this.nameInspection.setText(instance.getName());
            this.menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuChecklistClickListener.onMenuIconClicked(instance);
                }
            });
        }
    }
}
