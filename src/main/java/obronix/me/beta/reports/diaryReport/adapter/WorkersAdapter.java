/*
 * Shows a list of WorkerCont items, each row with a description, a number, an hours text and an
 * edit icon whose tap passes the item to an OnWorkerClickListener. Rows are inflated from
 * worker_item only when no recycled view is supplied, their children cached in a ViewHolder held
 * as the view's tag, and rebound on every getView. replaceData swaps the backing list and triggers
 * a redraw of the attached list.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class WorkersAdapter extends BaseAdapter {

    private ArrayList<WorkerCont> mWorkerCont;
    private OnWorkerClickListener itemClickListener;

    public WorkersAdapter(ArrayList<WorkerCont> list, OnWorkerClickListener itemClickListener) {
        setList(list);
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<WorkerCont> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<WorkerCont> list) {
        // A null list throws NullPointerException from checkNotNull, so getCount never sees null.
        mWorkerCont = Preconditions.checkNotNull(list);
    }

    /**
     * Hands out the live list; changes need notifyDataSetChanged to appear.
     */
    public ArrayList<WorkerCont> getList(){
        return mWorkerCont;
    }
    @Override
    public int getCount() {
        return mWorkerCont.size();
    }

    @Override
    public WorkerCont getItem(int position) {
        return mWorkerCont.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is WorkerCont.hashCode, so it is as distinct as that method.
        return mWorkerCont.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.worker_item,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already has its holder in the tag, so findViewById runs only once per
            // row view.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder{

        private TextView description;
        private TextView number;
        private TextView hours;
        private ImageView modIcon;
        private View row;

        public ViewHolder(View view) {
            description = view.findViewById(R.id.workerDescription);
            number = view.findViewById(R.id.workerNum);
            hours = view.findViewById(R.id.workerHours);
            modIcon = view.findViewById(R.id.workerModIcon);
            row = view;
        }


        /**
         * Rebinding all texts and a fresh listener on each call replaces whatever the recycled row
         * showed before.
         */
        public void setRow(final WorkerCont workerCont){
            description.setText(workerCont.getDescription());
            number.setText(workerCont.getNum());
            hours.setText(workerCont.getHours());

            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               itemClickListener.onWorkerClick(workerCont);
                }
            });
        }
    }
}
