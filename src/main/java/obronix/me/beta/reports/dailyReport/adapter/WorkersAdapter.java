package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.model.Worker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class WorkersAdapter extends BaseAdapter {

    private ArrayList<Worker> mWorker;

    private OnWorkerClickListener itemClickListener;

    public WorkersAdapter(ArrayList<Worker> worker, OnWorkerClickListener itemClickListener) {
        setList(worker);
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<Worker> worker){
        setList(worker);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Worker> worker) {
        mWorker = Preconditions.checkNotNull(worker);
    }

    public ArrayList<Worker> getList(){
        return mWorker;
    }

    @Override
    public int getCount() {
        return mWorker.size();
    }

    @Override
    public Worker getItem(int index) {
        return mWorker.get(index);
    }

    @Override
    public long getItemId(int position) {
        return mWorker.get(position).hashCode();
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
            convertView = inflater.inflate(R.layout.worker_item, parent, false);

            // Lets store our new ViewHolder that have our expensive call of findViewById for later
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(getItem(position));
        return convertView;
    }



    public class ViewHolder {
        private TextView description;
        private TextView number;
        private TextView hours;
        private ImageView modIcon;

        private View row;

        public ViewHolder(View row) {
            description = row.findViewById(R.id.workerDescription);
            number = row.findViewById(R.id.workerNum);
            hours = row.findViewById(R.id.workerHours);
            modIcon = row.findViewById(R.id.workerModIcon);
            this.row = row;
        }

        public void setRow(final Worker worker) {
            description.setText(worker.getDescription());
            number.setText(worker.getNum());
            hours.setText(worker.getHours());

            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onWorkerClick(worker);
                }
            });
        }
    }
}
