/*
 * Supplies rows for an Android list of Sign records. Each row shows name and role, an optional
 * image loaded with Glide, and a timestamp with its creator. getView inflates or recycles a row
 * and binds it through the inner ViewHolder. replaceData swaps the list after a null check and
 * notifies the list to redraw, and tapping the row's icon hands the Sign to the supplied
 * OnItemMenuListener.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Sign;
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

public class SignsAdapter extends BaseAdapter {
    private ArrayList<Sign> signs;
    private Activity activity;
    private OnItemMenuListener itemClickListener;

    /**
     * The list passes through setList, so a null list makes construction throw a
     * NullPointerException.
     */
    public SignsAdapter(Activity activity, ArrayList<Sign> list, OnItemMenuListener clickListener){
        signs = list;
        this.activity = activity;
        setList(list);
        itemClickListener = clickListener;
    }


    /**
     * Applies the same null check as the constructor, then tells observers to rebuild the rows.
     */
    public void replaceData(ArrayList<Sign> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Sign> signs) {
        this.signs = Preconditions.checkNotNull(signs);
    }

    public ArrayList<Sign> getList(){
        return signs;
    }

    @Override
    public int getCount() {
        return signs.size();
    }

    @Override
    public Sign getItem(int position) {
        return signs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow Sign.hashCode, so signs with equal hash codes share an id.
        return signs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Only a missing convertView leads to inflation; a recycled row brings its holder in the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.feedback_item_accounting_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setRow(getItem(position));
        return convertView;

    }

    /**
     * Inner class, so it reads the adapter's activity and click listener.
     */
    public class ViewHolder{
        private TextView note, timestampLabel, creatorNameLabel;
        private ImageView image, modIcon;
        private View row;

        public ViewHolder(View item){
            note = (TextView) item.findViewById(R.id.feedbackNote);
            image = (ImageView) item.findViewById(R.id.feedbackImage);
            modIcon = (ImageView) item.findViewById(R.id.feedEditIcon);
            timestampLabel = (TextView) item.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) item.findViewById(R.id.creator_name);
            this.row = item;
        }

        public void setRow(final Sign item){

            String timestamp = item.getTimestamp();
            String creatorName = item.getCreatorName();

            // The legacy text timestamp shows only when there is no Unix timestamp; a Unix one is
            // converted by Util.convertUnix; with neither, both labels are hidden.
            if(item.getUnixTimestamp() == null && timestamp != null){ //retrocompat
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else if (item.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(item.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            }else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }


            note.setText(item.getName()+ " - " + item.getRole());

            String imageUrl;

            // An empty cloud URL falls back to the plain URL, while a null or non-empty cloud URL
            // is used as is. A null cloud URL therefore leaves the image hidden even when the
            // plain URL is set.
            if (item.getCloudUrl() != null && item.getCloudUrl().equalsIgnoreCase("")){
                imageUrl = item.getUrl();
            }else{
                imageUrl = item.getCloudUrl();
            }


            // Null and empty URLs both hide the image view.
            if (imageUrl == null){
                image.setVisibility(View.GONE);
            }else if (imageUrl.equalsIgnoreCase("")){
                image.setVisibility(View.GONE);
            }else {
                image.setVisibility(View.VISIBLE);
                // Clears any picture a recycled row still shows before Glide's placeholder and
                // load take over.
                image.setImageResource(android.R.color.transparent);

                // Glide ties the request to the activity's lifecycle and fills the view
                // asynchronously with a centered crop.
                Glide.with(activity)
                        .load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.ph_image)
                        .into(image);

            }

            // Set on each bind so the click refers to the sign now displayed.
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemMenu(item);
                }
            });

        }
    }
}
