/*
 * List adapter that shows each Accounting entry's name in a row and reports taps on the row's menu
 * area to an OnAccountingModListener. Rows are inflated once and then recycled through a
 * ViewHolder stored in the view's tag. The adapter also holds a previously selected view that
 * callers read and set; its own binding does not touch it.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Accounting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AccountingAdapter extends BaseAdapter {

    private View previousSelectedView;
    private OnAccountingModListener menuClickListener;
    private ArrayList<Accounting> mAccountings;

    private int selectedView = 0;
    private Activity activity;
    public AccountingAdapter(ArrayList<Accounting> list, OnAccountingModListener menuClickListener){
        mAccountings = list;
        previousSelectedView = null;
        this.menuClickListener = menuClickListener;
        activity = activity;
    }

    /**
     * Swaps in the given list as is, without copying, and redraws. The list must not be null,
     * because getCount calls size() on it.
     */
    public void replaceData(ArrayList<Accounting> list) {
        mAccountings = list;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return mAccountings.size();
    }

    public Accounting getItem (int i){
        return mAccountings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mAccountings.get(i).hashCode();
    }

    /**
     * Inflates and tags a new row only when no recycled view is given; otherwise it takes the
     * ViewHolder back from the tag. In both cases the row is then rebound to item i.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        ViewHolder row;
        if(convertView == null) {
            convertView = li.inflate(R.layout.inspection_single_selection, parent, false);
            row = new ViewHolder(convertView);
            convertView.setTag(row);
        }
        else
            row = (ViewHolder) convertView.getTag();
        row.setRow(convertView.getContext(), mAccountings.get(i));
        return convertView;
    }

    public View getPreviousSelected (){
        return previousSelectedView;
    }

    /**
     * Only stores the view for a later getPreviousSelected call; nothing in the adapter reacts to
     * it.
     */
    public void setPrePreviousSelected (View view){
        previousSelectedView = view;
    }

    public class ViewHolder{

        private View row;
        private TextView nameInspection;
        private RelativeLayout menuInspection;

        public ViewHolder(View item){
            row = item;
            nameInspection = (TextView) row.findViewById(R.id.task_title);
            menuInspection = (RelativeLayout) row.findViewById(R.id.relative_menu_inspection);
        }


        public void setRow(Context context, final Accounting accounting){
            nameInspection.setText(accounting.getName());
            // A new listener is set on every bind, so a recycled row reports the item it shows
            // now, not the one it was first built for.
            menuInspection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuClickListener.onAccountingModClick(accounting);
                }
            });
        }

    }
}
