package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.model.Inspection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * BaseAdapter which inflates and manages the Inspection row.
 */
public class InspectionsAdapter extends BaseAdapter {
    private ArrayList<Inspection> mInspections;
    private int selectedView = 0;
    private View previousSelectedView;
    private MenuInspectionModListener menuClickListener = null;

    private Activity activity;

    /**
     * Constructor to set the list of Inspection object and listener needed for the adapter.
     *
     * @param inspection   List of Inspection object
     * @param menuListener MenuInspectionModListener listener
     */
    public InspectionsAdapter(ArrayList<Inspection> inspection, MenuInspectionModListener menuListener) {
        // The list is stored without a null check; a null list makes getCount throw.
        mInspections = inspection;
        previousSelectedView = null;
        menuClickListener = menuListener;
        this.activity = activity;
    }

    /**
     * Function to replace each row of the list.
     *
     * @param list the new list of inspection
     */
    public void replaceData(ArrayList<Inspection> list) {
        // The given list becomes the backing list; later changes to it need notifyDataSetChanged.
        mInspections = list;
        notifyDataSetChanged();
    }

    /**
     * Getter to get the inspection list size.
     *
     * @return list size as an integer
     */
    @Override
    public int getCount() {
        return mInspections.size();
    }

    /**
     * Getter to get the inspection object of a specific item into the list.
     *
     * @param i number of the item of the list
     * @return an inspection object
     */
    @Override
    public Inspection getItem(int i) {
        return mInspections.get(i);
    }

    /**
     * Getter to get the id of a specific item of the list.
     *
     * @param i number of the item of the list
     * @return id of the item as a long
     */
    @Override
    public long getItemId(int i) {
        // Ids come from the inspection's hashCode, so two inspections with equal hash codes share
        // an id.
        return mInspections.get(i).hashCode();
    }

    /**
     * Method to get each row of the list.
     *
     * @param i        the number of the row
     * @param view     the current view
     * @param viewGroup the parent view
     * @return the new view
     */
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder holder;
        if (view == null) {
            // If the view is not present in the cache, a new view will be created
            view = inflater.inflate(R.layout.inspection_single_selection, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row already holds the ViewHolder stored in its tag when it was inflated.
            holder = (ViewHolder) view.getTag();
        }

        // Set each inspection in the view
        holder.setRow(view.getContext(), mInspections.get(i));

        return view;
    }

    /**
     * The adapter only stores this view; callers decide what counts as the previous selection.
     */
    public View getPreviousSelected() {
        return previousSelectedView;
    }

    /**
     * Replaces the stored view; passing null clears it.
     */
    public void setPrePreviousSelected(View view) {
        previousSelectedView = view;
    }

    /**
     * Class representing elements of each row.
     */
    public class ViewHolder {
        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private View row;

        /**
         * Constructor for the ViewHolder class
         *
         * @param view the current view
         */
        public ViewHolder(View view) {
            row = view;
            nameInspection = (TextView) row.findViewById(R.id.task_title);
            menuInspection = (RelativeLayout) row.findViewById(R.id.relative_menu_inspection);
        }

        /**
         * Function to set name for the current row.
         * Sets the listener for the menu options.
         *
         * @param context the current context
         * @param ins     the current row inspection
         */
        public void setRow(final Context context, final Inspection ins) {
            nameInspection.setText(ins.getName());

            // Set on every bind so the menu of a recycled row reports its current inspection.
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuClickListener.onInspectionModClick(ins);
                }
            });
        }
    }
}
