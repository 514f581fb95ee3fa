package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

/**
 * BaseAdapter to manage the inspectors list.
 */
public class InspectorsAdapter extends BaseAdapter {

    private ArrayList<Inspector> mInspectors;
    private Activity activity;
    private OnInspectorClickListener itemClickListener = null;

    /**
     * Constructor to set the activity in which the adapter is used, the list of available inspectors and
     * the listener for listen when clicking on the mod button on each row.
     *
     * @param context           Activity which host the adapter.
     * @param inspectorList List of inspector objects
     * @param itemListener  the OnInspectorClickListener listener
     */
    public InspectorsAdapter(Activity context, ArrayList<Inspector> inspectorList, OnInspectorClickListener itemListener) {
        activity = context;
        setList(inspectorList);
        itemClickListener = itemListener;
    }

    /**
     * Function to replace each row of the list.
     *
     * @param list the new list of inspectors
     */
    public void replaceData(ArrayList<Inspector> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Setter to check if the list isn't null before setting it.
     *
     * @param list list of inspectors
     */
    private void setList(ArrayList<Inspector> list) {
        // checkNotNull throws NullPointerException on a null list, so mInspectors is never null
        // once the constructor returns.
        mInspectors = Preconditions.checkNotNull(list);
    }

    /**
     * Getter to get the inspectors list.
     *
     * @return list of inspectors
     */
    public ArrayList<Inspector> getList() {
        // Returns the backing list itself, so changes made through it only appear after
        // notifyDataSetChanged.
        return mInspectors;
    }

    /**
     * Getter to get the list size.
     *
     * @return list size as an integer
     */
    @Override
    public int getCount() {
        return mInspectors.size();
    }

    /**
     * Getter to get the inspector object of a specific item into the list.
     *
     * @param i number of the item of the list
     * @return an inspector object
     */
    @Override
    public Inspector getItem(int i) {
        return mInspectors.get(i);
    }

    /**
     * Getter to get the id of a specific item of the list.
     *
     * @param i number of the item of the list
     * @return id of the item as a long
     */
    @Override
    public long getItemId(int i) {
        // Ids come from the inspector's hashCode, so two inspectors with equal hash codes share an
        // id.
        return mInspectors.get(i).hashCode();
    }

    /**
     * Method to get each row of the list.
     *
     * @param i           the number of the row
     * @param view        the current view
     * @param viewGroup   the parent view
     * @return the new view
     */
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.inspector_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row already holds the ViewHolder stored in its tag when it was inflated.
            holder = (ViewHolder) view.getTag();
        }

        // The row may be recycled, so setRow must set every label and listener again for this
        // inspector.
        holder.setRow(getItem(i));

        return view;

    }

    /**
     * Class representing the elements of the row.
     */
    public class ViewHolder {

        private TextView name;
        private TextView role;
        private ImageView modIcon;
        private View row;
        private TextView timestampLabel;
        private TextView creatorNameLabel;

        /**
         * Constructor to set elements of the layout.
         *
         * @param view the layout of the row
         */
        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.inspectorName);
            role = (TextView) view.findViewById(R.id.inspectorRole);
            modIcon = (ImageView) view.findViewById(R.id.inspectorModIcon);
            timestampLabel = (TextView) view.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) view.findViewById(R.id.creator_name);
            row = view;
        }

        /**
         * Function to set the current row with its values.
         * Handle the name and role of the inspector.
         * Handle the mod button.
         *
         * @param inspector the current inspector
         */
        public void setRow(final Inspector inspector) {
            String timestampNotSynchro = inspector.getTimestamp();
            String nameNotSynchro = inspector.getCreatorName();

            // The unix timestamp wins when present; otherwise the raw timestamp string is shown;
            // with neither, both labels are hidden. The creator name is shown whenever a timestamp
            // is, even if the name is null.
            if (inspector.getUnixTimestamp() == null && timestampNotSynchro != null) {
                timestampLabel.setText(timestampNotSynchro);
                timestampLabel.setVisibility(View.VISIBLE);

                creatorNameLabel.setText(nameNotSynchro);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if (inspector.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(inspector.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);

                creatorNameLabel.setText(nameNotSynchro);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else {
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }

            name.setText(inspector.getName());
            role.setText(inspector.getRole());

            // Set on every bind so the mod icon of a recycled row reports its current inspector.
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onInspectorClick(inspector);
                }
            });

        }

    }

}
