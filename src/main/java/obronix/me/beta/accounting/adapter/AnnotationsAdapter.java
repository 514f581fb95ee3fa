/*
 * List adapter for annotations. Each row shows the note, a creation time with the creator's name,
 * an optional image loaded with Glide, and an edit icon whose tap passes the annotation to an
 * OnItemMenuListener. The backing list is checked for null each time it is set, and rows are
 * recycled through a ViewHolder kept in each view's tag. Binding sets every visibility on each
 * call, because a recycled row may still carry the state of an earlier annotation.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.utils.Util;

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

public class AnnotationsAdapter extends BaseAdapter {

    private ArrayList<Annotation> annotations;
    private Activity activity;
    private OnItemMenuListener itemClickListener;

    /**
     * The activity is kept for Glide, which ties image loads to its lifecycle. A null list throws
     * here through setList.
     */
    public AnnotationsAdapter(Activity activity, ArrayList<Annotation> list, OnItemMenuListener itemClickListener) {
        annotations = list;
        this.activity = activity;
        setList(list);
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<Annotation> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Annotation> list){
        // Preconditions.checkNotNull throws NullPointerException on null and otherwise returns the
        // list itself, which is kept without copying.
        annotations = Preconditions.checkNotNull(list);
    }

    public ArrayList<Annotation> getList(){
        return annotations;
    }

    @Override
    public int getCount() {
        return annotations.size();
    }

    @Override
    public Annotation getItem(int position) {
        return annotations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return annotations.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.feedback_item_accounting_layout,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        private TextView note;
        private View row;
        private ImageView image;
        private ImageView modIcon;
        private TextView timestampLabel;
        private TextView creatorNameLabel;
        public ViewHolder(View item){
            note = (TextView) item.findViewById(R.id.feedbackNote);
            image = (ImageView) item.findViewById(R.id.feedbackImage);
            modIcon = (ImageView) item.findViewById(R.id.feedEditIcon);
            timestampLabel = (TextView) item.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) item.findViewById(R.id.creator_name);
            row = item;
        }

        public void setRow(final Annotation annotation){
            note.setText(annotation.getNote());
            String creationDate = annotation.getTimestamp();
            String creatorName = annotation.getCreatorName();

            // Three cases. With no Unix timestamp but a text timestamp, the text is shown
            // unchanged. With a Unix timestamp, Util.convertUnix formats it, and it takes priority
            // over the text. With neither, both the time label and the creator label are hidden.
            if(annotation.getUnixTimestamp() == null && creationDate != null){
                timestampLabel.setText(creationDate);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if(annotation.getUnixTimestamp() != null){
                timestampLabel.setText(Util.convertUnix(annotation.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else {
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }

            String url;

            // The cloud URL is used unless it is present but empty, in which case the local image
            // URL is taken. For example, an empty cloud URL with a local URL set gives the local
            // URL, while a null cloud URL gives null whatever the local value is.
            if(annotation.getImageCloudUrl() != null && annotation.getImageCloudUrl().equalsIgnoreCase(""))
                url = annotation.getImageUrl();
            else
                url = annotation.getImageCloudUrl();

            // A null URL and an empty URL both hide the image view.
            if(url == null)
                image.setVisibility(View.GONE);
            else{
                if(url.equalsIgnoreCase("")){
                    image.setVisibility(View.GONE);
                } else{
                    image.setVisibility(View.VISIBLE);
                    // Clears any image left from an earlier binding before Glide takes over the
                    // view.
                    image.setImageResource(android.R.color.transparent);
                    // Glide loads asynchronously, crops the picture to fill the view, and shows
                    // ph_image until the picture arrives.
                    Glide.with(activity).load(url)
                            .centerCrop()
                            .placeholder(R.drawable.ph_image)
                            .into(image);
                }
            }

            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the annotation captured in this bind, so recycled rows
                    // report their current item.
                    itemClickListener.onItemMenu(annotation);
                }
            });
        }
    }
}
