/*
 * Shows a list of Feedback items, each as a note with an optional image and an edit icon whose tap
 * calls an OnListClickListener with the feedback and the type the adapter was built with. Rows are
 * inflated once, cached in a ViewHolder kept in the view's tag, and rebound on each getView.
 * Images load through Glide, tied to the activity given to the constructor, from the cloud URL
 * when present and otherwise the local URL.
 */
package obronix.me.beta.reports.diaryReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.diaryReport.model.Feedback;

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
    private OnListClickListener itemClickListener;
    private Activity activity;
    /**
     * Passed unchanged with every click, so one listener can serve several feedback lists and tell
     * them apart.
     */
    private int type;

    public FeedbacksAdapter(Activity activity, ArrayList<Feedback> list,int type, OnListClickListener itemClickListener) {
        this.activity = activity;
        setList(list);
        this.type=type;
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<Feedback> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Feedback> list) {
        // Preconditions.checkNotNull throws NullPointerException on a null list, so both the
        // constructor and replaceData reject it at once.
        mFeedback = Preconditions.checkNotNull(list);
    }

    /**
     * Returns the adapter's own list, so edits to it show after the next notifyDataSetChanged.
     */
    public ArrayList<Feedback> getList(){
        return mFeedback;
    }
    @Override
    public int getCount() {
        return mFeedback.size();
    }

    @Override
    public Feedback getItem(int position) {
        return mFeedback.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFeedback.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.feedback_item_accounting_layout,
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

        private TextView note;
        private ImageView image;
        private ImageView modIcon;
        private View row;

        public ViewHolder(View view) {
            note = view.findViewById(R.id.feedbackNote);
            image = view.findViewById(R.id.feedbackImage);
            modIcon = view.findViewById(R.id.feedEditIcon);
            row = view;
        }


        public void setRow(final Feedback feedback){
            note.setText(feedback.getNote());
            String url;
            // A null or empty cloud URL falls back to the local image URL.
            if(feedback.getImageCloudUrl() == null || feedback.getImageCloudUrl().equalsIgnoreCase("")){
                url=feedback.getImageUrl();
            }else{
                url=feedback.getImageCloudUrl();
            }
            // A null or empty result hides the image; for example an empty cloud URL with a null
            // local URL leaves url null, and the row shows the note only.
            if(url == null){
                image.setVisibility(View.GONE);
            }else {
                if (url.equalsIgnoreCase("")) {
                    image.setVisibility(View.GONE);
                } else {
                    // The ImageView may have been hidden by an earlier bind of this recycled row,
                    // so it is reset to transparent and made visible again before loading.
                    image.setImageResource(android.R.color.transparent);
                    image.setVisibility(View.VISIBLE);
                    // centerCrop fills the view, and ph_image shows until the load finishes.
                    Glide.with(activity)
                            .load(url)
                            .centerCrop()
                            .placeholder(R.drawable.ph_image)
                            .into(image);
                }
            }
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
               itemClickListener.onFeedbackClick(feedback,type);
                }
            });
        }
    }
}
