/*
 * Shows a list of Measure items, each row holding a description, a number, height, width and
 * length texts, and an edit icon whose tap hands the measure to an OnMeasureClickListener. getView
 * inflates measure_item only when no recycled view is given, keeps the looked-up children in a
 * ViewHolder stored as the view's tag, and rebinds all six on every call. replaceData swaps the
 * list and asks the attached list to redraw.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.diaryReport.model.Measure;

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

    public MeasuresAdapter(ArrayList<Measure> list, OnMeasureClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        setList(list);
    }

    public void replaceData(ArrayList<Measure> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Measure> list) {
        // checkNotNull makes a null list fail with NullPointerException here rather than later in
        // getCount.
        mMeasures = Preconditions.checkNotNull(list);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Measure> getList(){
        return mMeasures;
    }
    @Override
    public int getCount() {
        return mMeasures.size();
    }

    @Override
    public Measure getItem(int position) {
        return mMeasures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is Measure.hashCode, so it is as distinct as that method.
        return mMeasures.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // Inflating with attachToRoot false lets the parent list add the row itself.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.measure_item,
                    parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder{

        private TextView description;
        private TextView number;
        private TextView  height,width,length;
        private ImageView modIcon;
        private View row;

        public ViewHolder(View view) {
            description = view.findViewById(R.id.measureDescription);
            number = view.findViewById(R.id.measureNum);
            height = view.findViewById(R.id.measureHeight);
            width = view.findViewById(R.id.measureWidth);
            length = view.findViewById(R.id.measureLength);
            modIcon = view.findViewById(R.id.measureModIcon);
            row = view;
        }


        /**
         * Every field and the listener are reset per bind, so a recycled row carries nothing from
         * its previous measure; the listener's closure captures this position's measure.
         */
        public void setRow(final Measure measure){
            description.setText(measure.getDescription());
            number.setText(measure.getNum());
            height.setText(measure.getHeight());
            width.setText(measure.getWidth());
            length.setText(measure.getLength());
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               itemClickListener.onMeasureClick(measure);
                }
            });
        }
    }
}
