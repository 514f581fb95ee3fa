/*
 * Binds a list of CSE items to a list view, one row per item showing the item's name. Rows are
 * inflated once and then reused through a ViewHolder kept in the view's tag, so getView only
 * rebinds the text and the click handler. A tap on a row's menu area is passed to the
 * MenuCSEModListener together with that row's CSE. replaceData swaps the backing list and asks the
 * list view to redraw. A caller can also store a row view here with setPrePreviousSelected and
 * read it back later with getPreviousSelected.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.CSEReport.model.CSE;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CSEAdapter extends BaseAdapter {


    private ArrayList<CSE> mCSE;
    private MenuCSEModListener mMenuClickListener;
    private int selectedView = 0;
    private Activity activity;
    /**
     * Starts as null and is read or written only through the two accessors below.
     */
    private View previousSelectedView;

    public CSEAdapter(ArrayList<CSE> categories, MenuCSEModListener menuClickListener){
        this.mCSE = categories;
        this.previousSelectedView=null;
        this.activity=activity;
        mMenuClickListener = menuClickListener;
    }

    /**
     * The given list is stored as is, so later changes to it appear at the next redraw.
     */
    public void replaceData(ArrayList<CSE> list) {
        mCSE = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCSE.size();

    }

    @Override
    public CSE getItem(int position) {
        return mCSE.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it depends on how CSE defines hashCode, not on the row
        // position.
        return mCSE.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is cached in the tag. Otherwise the cached holder is reused and no view lookups are
        // repeated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.inspection_single_selection, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(convertView.getContext(),getItem(position));
        return convertView;
    }

    public View getPreviousSelected(){
        return previousSelectedView;
    }
    public void setPrePreviousSelected(View view){
        previousSelectedView =view;
    }

    public class ViewHolder {

        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private View row;

        public ViewHolder(View row){
            nameInspection=row.findViewById(R.id.task_title);

            menuInspection= (RelativeLayout) row.findViewById(R.id.relative_menu_inspection);
            this.row = row;
        }
        public void setRow(Context ctx,final CSE cse){
            nameInspection.setText(cse.getName());

            // The listener is replaced on every bind, so a recycled row reports the CSE it shows
            // now and not the one it showed before.
            menuInspection.setOnClickListener((View v)->{
                mMenuClickListener.onCSEModClick(cse);
            });
        }
    }
}
