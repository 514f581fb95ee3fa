/*
 * Binds a list of projects to RecyclerView cards that show the name, dates, cover image and a
 * progress bar for how far today lies between the start and end dates. onCreateViewHolder inflates
 * the card layout with the context passed to the constructor, and onBindViewHolder fills a holder
 * from news at the given position. Because RecyclerView reuses holders, each bind sets or resets
 * every state it touches, such as progress and the archived tint.
 */
package obronix.me.beta.projects.showProjects.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.utils.CircleView;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TestProjectAdapter extends RecyclerView.Adapter<TestProjectAdapter.ViewHolder> {
    /**
     * Backing list; getItemCount and onBindViewHolder index it directly.
     */
    private List<Project> news;
    private Context context;
    private Activity activity;
    private ItemListener listener;
    public TestProjectAdapter(Activity activity, List<Project> news, Context context) {
        this.news = news;
        this.context = context;
        this.activity = activity;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, and passes false so
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_test_projects, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Project project = news.get(position);

        String start_date = project.getStartDate();
        String end_date = project.getEndDate();
        // Today is formatted as day/month/year text to match the string dates passed to
        // Util.getDaysBetweenDate.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        float totaldays = 0f;
        float remainingdays = 0f;
        if(start_date != null && !start_date.equalsIgnoreCase("") && end_date != null && !end_date.equalsIgnoreCase(""))
        {
            totaldays = Util.getDaysBetweenDate(start_date, end_date);
            remainingdays = Util.getDaysBetweenDate(start_date, today);
            // Progress is elapsed days over total days as a percent; if the two counts are 4 and
            // 10, the result is 40.
            float percentage = (remainingdays / totaldays) * 100;
            // A start still in the future gives a negative value, and 0 elapsed over 0 total gives
            // NaN; both become 0.
            percentage = percentage < 0 || Float.isNaN(percentage) ? 0 : percentage;
            // Past the end date the value exceeds 100 and is capped: 15 elapsed over 10 total
            // gives 150, shown as 100, and a nonzero count over 0 total gives Infinity, also shown
            // as 100.
            percentage = percentage > 100 ? 100 : percentage;
            holder.progressBar.setProgress(percentage);
        }
        else
        {
            // Reset explicitly so a reused holder does not keep the previous project's progress.
            holder.progressBar.setProgress(0);
        }
        try {
            // The mock drawable is shown as a placeholder while the project's image loads,
            // center-cropped into the card.
            Glide.with(context)
                    .load(project.getImageUrl())
                    .centerCrop()

                    .placeholder(R.drawable.my_project_mock_2)
                    .into(holder.projectImage);
        }catch (Exception e) {

        }

        if(project.isArchived()){
            // Archived projects are tinted by multiplying the image with dark grey.
            holder.projectImage.setColorFilter(ContextCompat.getColor(context,R.color.dark_grey_two), PorterDuff.Mode.MULTIPLY);
        } else {
            // Clearing the filter stops a reused holder from keeping the archived tint of an
            // earlier project.
            holder.projectImage.clearColorFilter();
        }

        holder.project_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        holder.projectTitle.setText(project.getName());
        holder.startDate.setText(project.getStartDate());
        holder.endDate.setText(project.getEndDate());
        holder.itemView.setOnClickListener(v -> {
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return news.size();
    }

    /**
     * Looks up the card's views once when the holder is created, so each bind only sets their
     * contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout containerTitle;
        private RelativeLayout containerEmpty;
        private RelativeLayout containerDate;
        private TextView textArchived;


        private ImageView projectImage;
        private TextView projectTitle;
        private TextView myRole;
        private TextView startDate;
        private TextView endDate;
        private RelativeLayout project_menu;
        private RoundCornerProgressBar progressBar;
        private CircleView circleView;
        public ViewHolder(View itemView) {
            super(itemView);

            projectImage =  itemView.findViewById(R.id.projectImage);
            projectTitle =  itemView.findViewById(R.id.projectTitle);
            myRole =  itemView.findViewById(R.id.myRole);
            startDate =  itemView.findViewById(R.id.startDate);
            endDate =  itemView.findViewById(R.id.endDate);
            project_menu =  itemView.findViewById(R.id.project_menu);
             progressBar =  itemView.findViewById(R.id.progressBar);
            circleView =  itemView.findViewById(R.id.circleView);
        }
    }

    public interface ItemListener {
    }
}
