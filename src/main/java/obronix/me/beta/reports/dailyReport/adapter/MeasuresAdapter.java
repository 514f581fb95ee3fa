package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.model.Measure;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class MeasuresAdapter extends BaseAdapter {
    private ArrayList<Measure> mMeasures;

    private OnMeasureClickListener itemClickListener;


    public MeasuresAdapter(ArrayList<Measure> measures, OnMeasureClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        setList(measures);
    }

    public void replaceData(ArrayList<Measure> measures) {
        setList(measures);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Measure> measures) {
        this.mMeasures = Preconditions.checkNotNull(measures);
    }

    public ArrayList<Measure> getList() {
        return mMeasures;
    }

    @Override
    public int getCount() {
        return mMeasures.size();
    }

    @Override
    public Measure getItem(int index) {
        return mMeasures.get(index);
    }

    @Override
    public long getItemId(int position) {
        return mMeasures.get(position).hashCode();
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
            convertView = inflater.inflate(R.layout.measure_item, parent, false);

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
        private TextView height;
        private TextView width;
        private TextView length;
        private ImageView modIcon;

        private View row;

        public ViewHolder(View row) {
            description = row.findViewById(R.id.measureDescription);
            number = row.findViewById(R.id.measureNum);
            height = row.findViewById(R.id.measureHeight);
            width = row.findViewById(R.id.measureWidth);
            length = row.findViewById(R.id.measureLength);
            modIcon = row.findViewById(R.id.measureModIcon);

            this.row = row;
        }

        public void setRow(final Measure measure) {
            description.setText(measure.getDescription());
            number.setText(measure.getNum());
            height.setText(measure.getHeight());
            width.setText(measure.getWidth());
            length.setText(measure.getLength());

            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onMeasureClick(measure);
                }
            });
        }
    }
}
