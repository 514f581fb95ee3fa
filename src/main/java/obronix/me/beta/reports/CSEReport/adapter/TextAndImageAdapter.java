/*
 * Shows TextAndImage items as list rows, each with a note, an optional image loaded by Glide, and
 * an optional timestamp and creator line. getView reuses rows through a ViewHolder stored in the
 * view tag and calls setRow to bind each item. The modify area sends the item straight to the
 * OnListClickListener. The delete area first opens a confirmation dialog and calls
 * onItemClickDelete only when the user accepts. The Activity passed in is used both to load images
 * with Glide and to build that dialog.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class TextAndImageAdapter extends BaseAdapter {

    private ArrayList<TextAndImage> mTextAndImageList;
    private OnListClickListener itemClickListener;
    /**
     * Context for the delete dialog and for Glide.
     */
    private Activity activity;

    public TextAndImageAdapter(Activity activity, ArrayList<TextAndImage> list, OnListClickListener onclickListener){
        this.activity=activity;
        setList(list);
        itemClickListener = onclickListener;
    }

    /**
     * Swaps the backing list and redraws. A null list throws inside setList before anything
     * changes.
     */
    public void replaceData(ArrayList<TextAndImage> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<TextAndImage> list) {
        // Preconditions.checkNotNull throws NullPointerException on null. The constructor and
        // replaceData both go through here, so the field is never null and getCount can call size
        // without a check.
        mTextAndImageList= Preconditions.checkNotNull(list);
    }

    /**
     * Returns the backing list itself, not a copy. Changes made to it show only after the adapter
     * is told the data changed.
     */
    public ArrayList<TextAndImage> getList(){
        return this.mTextAndImageList;
    }

    @Override
    public int getCount() {
        return mTextAndImageList.size();
    }

    @Override
    public TextAndImage getItem(int position) {
        return mTextAndImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, not from its position.
        return mTextAndImageList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        // Inflates a row only when there is no recycled one. A recycled row already holds its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_and_image_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(getItem(position));
        return convertView;
    }

    /**
     * Builds the confirmation dialog from delete_popup. Cancel only closes it. The delete action
     * reports the item to the listener first and then closes the dialog.
     */
    private void popupDeleteFeedback(TextAndImage textAndImage){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.delete_popup,null);
        mBuilder.setView(mView);

        AlertDialog deleteDialog = mBuilder.create();

        TextView cancelDelete=mView.findViewById(R.id.delete_cancel);
        cancelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        TextView actionDelete=mView.findViewById(R.id.delete_action);
        actionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClickDelete(textAndImage);
                deleteDialog.dismiss();
            }
        });
        // Once the dialog is shown, tapping outside it no longer closes it, so the user has to
        // pick cancel or delete. The window background is made transparent so only the popup
        // layout's own background is visible.
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public class ViewHolder {

        private TextView note,timestampLabel,creatorNameLabel;
        private ImageView image;
        private RelativeLayout relativeDelete,relativeModify,relativeTask;

        private View row;

        public ViewHolder(View row){
            note = row.findViewById(R.id.feedbackNote);
            image = row.findViewById(R.id.feedbackImage);
            timestampLabel = row.findViewById(R.id.timestamp_label);
            creatorNameLabel = row.findViewById(R.id.creator_name);
            relativeDelete = row.findViewById(R.id.relative_delete);
            relativeModify = row.findViewById(R.id.relative_modify);
            relativeTask = row.findViewById(R.id.relative_task);
            this.row = row;
        }
        public void setRow(final TextAndImage textAndImage){
            String timestamp = textAndImage.getTimestamp();
            String creatorName = textAndImage.getCreatorName();
            // Three cases for the header. A text timestamp with no Unix timestamp is shown as it
            // is. Any Unix timestamp takes priority and is formatted by Util.convertUnix. With
            // neither, the timestamp and the creator are both hidden. Visibility is set in every
            // branch because the row may be recycled from an item that fell into another case.
            if (textAndImage.getUnixTimestamp() == null && timestamp != null) {
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if (textAndImage.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(textAndImage.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }
            note.setText(textAndImage.getNote());
            String imageUrl= null ;
            // A null or empty cloud URL falls back to the local image URL.
            if (textAndImage.getImageCloudUrl() == null || textAndImage.getImageCloudUrl().equalsIgnoreCase(""))
                imageUrl = textAndImage.getImageUrl();
            else
                imageUrl = textAndImage.getImageCloudUrl();

            // When neither source gives a URL, the image view is hidden completely.
            if (imageUrl == null) {
                image.setVisibility(View.GONE);
            } else if (imageUrl.equalsIgnoreCase("")){
                image.setVisibility(View.GONE);
            } else {
                // The view is cleared first so a recycled row starts blank. Glide then shows
                // ph_image until the URL loads, center-cropped.
                image.setImageResource(android.R.color.transparent);
                image.setVisibility(View.VISIBLE);
                Glide.with(TextAndImageAdapter.this.activity)
                        .load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.ph_image)
                        .into(image);
            }
            // Click handlers are reassigned on every bind so a recycled row acts on the item it
            // now shows.
            relativeModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(textAndImage);
                }
            });
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDeleteFeedback(textAndImage);
                }
            });

        }
    }
}
