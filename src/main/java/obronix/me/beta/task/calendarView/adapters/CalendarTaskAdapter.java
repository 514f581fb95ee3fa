/*
 * Adapter for the inner list of one date group, binding each task to a row built with the
 * view-holder pattern. getView inflates a row only when no recycled view is given and stores a
 * ViewHolder in its tag; setRow then writes the title, the description, the category color, badges
 * for the counts of assignees, attachments and photos, and a status dot. The task list passed to
 * the constructor is used directly, not copied.
 */
package obronix.me.beta.task.calendarView.adapters;

import obronix.me.beta.R;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.utils.CircleView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CalendarTaskAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<CalendarTask> calendarTasks = new ArrayList<>();
    private CircleView circleStatus;


    /**
     * The activity is only used for color resources when a row is bound.
     */
    public CalendarTaskAdapter(Activity activity, ArrayList<CalendarTask> tasks) {
        this.activity = activity;
        this.calendarTasks = tasks;
    }

    @Override
    public int getCount() {
        return calendarTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return calendarTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash code of the task's id; getId() returning null would throw here.
        return calendarTasks.get(position).getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs once per
        // inflated row and not once per bind.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_row_single_task, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder) ;
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(activity, calendarTasks.get(position));
        return convertView;
    }


    public class ViewHolder{

        private View row;
        private TextView dateLabel;
        private TextView title;
        private TextView descrition;
        private RelativeLayout relativeColor;
        private ImageView circleStatus;
        private CircleView cirlceAssegnee;
        private RelativeLayout relativeAssegnee;
        private RelativeLayout relativeFile;
        private CircleView circleFile;
        private RelativeLayout relativePic;
        private CircleView circlePic;

        public ViewHolder(View row) {
            this.row = row;
            dateLabel = (TextView) row.findViewById(R.id.date_label);
            title = (TextView) row.findViewById(R.id.task_title);
            descrition = (TextView) row.findViewById(R.id.task_description);
            relativeColor = (RelativeLayout) row.findViewById(R.id.relative_color);
            circleStatus = (ImageView) row.findViewById(R.id.imageStatus);
            cirlceAssegnee = (CircleView) row.findViewById(R.id.cirlce_assegnee);
            relativeAssegnee = (RelativeLayout) row.findViewById(R.id.relative_assegnee);
            relativeFile = (RelativeLayout) row.findViewById(R.id.relative_folder);
            circleFile = (CircleView) row.findViewById(R.id.cirlce_folder);
            relativePic = (RelativeLayout) row.findViewById(R.id.relative_pic);
            circlePic = (CircleView) row.findViewById(R.id.circle_pic);
        }

        /**
         * Every field is set on every bind, including both visibility states, so a reused row
         * shows nothing left over from its previous task.
         */
        public void setRow(Activity activity, CalendarTask calendarTask) {
            String title = calendarTask.getTitle();
            String description = calendarTask.getDescription();

            this.title.setText(title);
            this.descrition.setText(description);

            // The category color string goes through Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse; with no category the bar
            // takes the separator color.
            if(calendarTask.getCategory() != null) {
                ((GradientDrawable)relativeColor.getBackground()).setColor(Color.parseColor(calendarTask.getCategory().getColor()));
            }else{
                ((GradientDrawable)relativeColor.getBackground()).setColor(activity.getResources().getColor(R.color.line_separator));
            }
            // A null list counts as zero, and zero hides the badge; otherwise the badge shows the
            // count, e.g. 2 assignees show "2". Attachments and photos below follow the same rule.
            int assignees = 0;
            if(calendarTask.getAssignees() != null)
                assignees = calendarTask.getAssignees().size();
            if(assignees == 0){
                relativeAssegnee.setVisibility(View.GONE);
            }else{
                relativeAssegnee.setVisibility(View.VISIBLE);
                cirlceAssegnee.setLetter(""+assignees);
                cirlceAssegnee.setCircleColor("#6085A6");
            }
            int number_files = 0;
            if(calendarTask.getAttachments() != null)
                number_files = calendarTask.getAttachments().size();
            if(number_files == 0){
                relativeFile.setVisibility(View.GONE);
            }else{
                relativeFile.setVisibility(View.VISIBLE);
                circleFile.setLetter(""+number_files);
                circleFile.setCircleColor("#6085A6");
            }
            int numberPics = 0;
            if(calendarTask.getPhotos() != null)
                numberPics = calendarTask.getPhotos().size();
            if(numberPics == 0){
                relativePic.setVisibility(View.GONE);
            }else{
                relativePic.setVisibility(View.VISIBLE);
                circlePic.setLetter(""+numberPics);
                circlePic.setCircleColor("#6085A6");
            }

            // A null, empty or "0" status gives a grey dot and any other value gives green, so a
            // status such as "2" is green here while the calendar marks only "1" as green.
            String statusTask = calendarTask.getStatus();
            if(statusTask == null || statusTask.equalsIgnoreCase("") || statusTask.equalsIgnoreCase("0")){
                ((GradientDrawable)circleStatus.getBackground()).setColor(activity.getResources().getColor(R.color.line_separator));
            }else{
                ((GradientDrawable)circleStatus.getBackground()).setColor(activity.getResources().getColor(R.color.green_700));
            }
        }
    }
}
