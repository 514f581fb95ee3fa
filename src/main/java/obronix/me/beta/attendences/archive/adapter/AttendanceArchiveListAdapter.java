/*
 * Backs the archive ListView with a list of attendance days, one row per day showing its date
 * string. Rows are recycled through a ViewHolder stored as the row view's tag. replaceData swaps
 * the whole backing list and asks the ListView to redraw. The previous-selected view is kept
 * through its accessors and is not read by the adapter itself.
 */
package obronix.me.beta.attendences.archive.adapter;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.AttendanceDay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AttendanceArchiveListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference; replaceData reassigns it to a new list.
     */
    private ArrayList<AttendanceDay> attendanceDays;
    private Activity activity;

    private View previousSelectedView;
    private int selectedView=0;




    public AttendanceArchiveListAdapter(ArrayList<AttendanceDay> attendanceDays,Activity activity) {
        this.attendanceDays = attendanceDays;
        this.activity = activity;

        previousSelectedView = null;
    }

    public void replaceData(ArrayList<AttendanceDay> attendanceDays) {
        this.attendanceDays = attendanceDays;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attendanceDays.size();
    }

    @Override
    public AttendanceDay getItem(int position) {
        return attendanceDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID comes from the day's hashCode, so it depends on how AttendanceDay defines
        // hashCode.
        return attendanceDays.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A null convertView means there is no row to recycle, so a new row is inflated and given
        // a holder. Otherwise the holder is taken from the tag, so findViewById runs once per row
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attendance_day_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setRow(activity,attendanceDays.get(position));

        return convertView;
    }

    public class ViewHolder {
        private View row;
        private TextView nameInspection;
        private RelativeLayout menuInspection;
        private TextView weatherText;


        public ViewHolder(View row) {
            this.row = row;
            nameInspection = (TextView) row.findViewById(R.id.task_title);
        }


        public void setRow(Activity activity,AttendanceDay attendanceDay) {
            // Shows the day's date string as the row title.
            nameInspection.setText(attendanceDay.getDate());
        }
    }


    public View getPreviousSelected(){
        return previousSelectedView;
    }


    public void setPrePreviousSelected(View previousSelectedView) {
        this.previousSelectedView = previousSelectedView;
    }
}
