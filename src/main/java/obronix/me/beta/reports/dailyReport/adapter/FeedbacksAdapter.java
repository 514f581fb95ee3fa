package obronix.me.beta.reports.dailyReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.model.Feedback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FeedbacksAdapter extends BaseAdapter {
    private ArrayList<Feedback> mFeedback;
    private Activity activity;
    private OnListClickListener itemClickListener;
    private int type;


    public FeedbacksAdapter(Activity activity, ArrayList<Feedback> feedbacks, int type, OnListClickListener itemClickListener) {
        this.activity = activity;
        setList(feedbacks);
        this.type = type;
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<Feedback> feedbacks)
    {
        setList(feedbacks);
        notifyDataSetChanged();
    }
    private void setList(ArrayList<Feedback> feedbacks) {
        this.mFeedback = Preconditions.checkNotNull(feedbacks);
    }

    public ArrayList<Feedback> getList() {
        return mFeedback;
    }

    @Override
    public int getCount() {
        return mFeedback.size();
    }

    @Override
    public Feedback getItem(int index) {
        return mFeedback.get(index);
    }

    @Override
    public long getItemId(int position) {
        return mFeedback.get(position).hashCode();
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
            convertView = inflater.inflate(R.layout.feedback_item_accounting_layout, parent, false);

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
        private TextView note;
        private ImageView image;
        private ImageView modIcon;

        private View row;

        public ViewHolder(View row) {
            note = row.findViewById(R.id.feedbackNote);
            image = row.findViewById(R.id.feedbackImage);
            modIcon = row.findViewById(R.id.feedEditIcon);
            this.row = row;
        }

        public void setRow(final Feedback feedback) {
            note.setText(feedback.getNote());
            String url;
            if (feedback.getImageCloudUrl() == null || feedback.getImageCloudUrl().equalsIgnoreCase("")) {
                url = feedback.getImageUrl();
            } else {
                url = feedback.getImageCloudUrl();
            }
            if (url == null) {
                image.setVisibility(View.GONE);
            } else {
                if (url.equalsIgnoreCase("")) {
                    image.setVisibility(View.GONE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(android.R.color.transparent);
                    // This call makes Glide load the image with size and into the imageView we need
                    Glide.with(activity).load(url)
                            .centerCrop()
                            .placeholder(R.drawable.ph_image)
                            .into(image);
                }
            }

            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onFeedbackClick(feedback, type);
                }
            });

        }
    }
}
