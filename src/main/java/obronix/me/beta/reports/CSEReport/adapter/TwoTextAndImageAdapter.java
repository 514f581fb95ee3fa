/*
 * Shows TwoTextAndImage items as list rows, each with two texts, an optional image loaded by
 * Glide, and an optional timestamp and creator line. getView reuses rows through a ViewHolder kept
 * in the view tag, and setRow binds each item and its three buttons. Modify reports straight to
 * the OnTwoTextAndImageClickListener. Delete asks for confirmation in a dialog before it calls
 * onItemClickDelete. The task button opens CalendarTaskActivity and passes the row's text and its
 * cloud image as a one-element photo list.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class TwoTextAndImageAdapter extends BaseAdapter {

    private ArrayList<TwoTextAndImage> mItems;
    private OnTwoTextAndImageClickListener itemClickListener;
    /**
     * Context for Glide, the delete dialog and starting the task activity.
     */
    private Activity activity;

    public TwoTextAndImageAdapter(Activity activity, ArrayList<TwoTextAndImage> list, OnTwoTextAndImageClickListener onclickListener){
        this.activity=activity;
        setList(list);
        itemClickListener = onclickListener;
    }

    /**
     * Swaps the backing list and redraws. A null list throws inside setList.
     */
    public void replaceData(ArrayList<TwoTextAndImage> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<TwoTextAndImage> list) {
        // checkNotNull throws on null, so the list used by getCount and getItem is always set.
        mItems = Preconditions.checkNotNull(list);
    }

    public ArrayList<TwoTextAndImage> getList(){
        return this.mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public TwoTextAndImage getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's hashCode is used as the id, independent of its position.
        return mItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        // A row is inflated only when none is recycled. Its holder is stored in the tag so later
        // binds skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.two_text_and_image_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder {

        /**
         * object shows the item's first text and description shows its second.
         */
        private TextView object,description,timestampLabel,creatorNameLabel;
        private RelativeLayout relativeDelete,relativeModify,relativeTask;
        private ImageView image,modIcon;

        private View row;

        public ViewHolder(View row){
            object = row.findViewById(R.id.two_text_and_imageObject);
            description = row.findViewById(R.id.two_text_and_imageDescription);
            image = row.findViewById(R.id.two_text_and_imageImage);
            timestampLabel = row.findViewById(R.id.timestamp_label);
            creatorNameLabel = row.findViewById(R.id.creator_name);
            relativeDelete = row.findViewById(R.id.relative_delete);
            relativeModify = row.findViewById(R.id.relative_modify);
            relativeTask = row.findViewById(R.id.relative_task);
            this.row = row;
        }
        public void setRow(final TwoTextAndImage item){
            String timestamp = item.getTimestamp();
            String creatorName = item.getCreatorName();
            // Three header cases. A text timestamp alone is shown as it is. Any Unix timestamp
            // wins and is formatted by Util.convertUnix. Neither hides the timestamp and the
            // creator. All branches set visibility because the row may be recycled.
            if (item.getUnixTimestamp() == null && timestamp != null) {
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if (item.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(item.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }
            object.setText(item.getFirstText());
            description.setText(item.getSecondText());
            String imageUrl= null ;
            // A null or empty cloud URL falls back to the local image URL.
            if (item.getImageCloudUrl() == null || item.getImageCloudUrl().equalsIgnoreCase(""))
                imageUrl = item.getImageUrl();
            else
                imageUrl = item.getImageCloudUrl();

            // When both the cloud URL and the local URL are missing, the image view is hidden.
            if (imageUrl == null) {
                image.setVisibility(View.GONE);
            } else if (imageUrl.equalsIgnoreCase("")){
                image.setVisibility(View.GONE);
            } else {
                // The image is reset before loading so a recycled row starts blank. Glide shows
                // ph_image until the URL loads, center-cropped.
                image.setImageResource(android.R.color.transparent);
                image.setVisibility(View.VISIBLE);
                Glide.with(TwoTextAndImageAdapter.this.activity)
                        .load(imageUrl)
                        .centerCrop()
                        .placeholder(R.drawable.ph_image)
                        .into(image);
            }

            // Handlers are rebound on each bind so a recycled row acts on its current item.
            relativeModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(item);
                }
            });
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDeleteFeedback(item);
                }
            });


            // The task button starts a calendar task built from this row and its image.
            relativeTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTaskActivity(item);
                }
            });
        }
    }

    /**
     * Puts source 2 into the extras, and adds task_description only when the first text is neither
     * null nor empty. The row is also packed as a one-element PhotoGallery list built from its
     * Unix timestamp, cloud URL, creator name and creator id, with the other string fields left
     * empty. Only the cloud URL is copied, even when the row displays the local image.
     */
    private void openTaskActivity(TwoTextAndImage textAndImage){
        Intent intent = new Intent(activity, CalendarTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 2);
        if(textAndImage.getFirstText() != null && !textAndImage.getFirstText().equalsIgnoreCase(""))
            bundle.putString("task_description", textAndImage.getFirstText());
        ArrayList<PhotoGallery> photosList = new ArrayList<>();
        PhotoGallery photo = new PhotoGallery(textAndImage.getUnixTimestamp(),
                textAndImage.getImageCloudUrl(), textAndImage.getCreatorName(), "",
                textAndImage.getCreatedById(), "", "");

        // Copies the row's id onto the photo.
        photo.setId(textAndImage.getId());
        photosList.add(photo);
        // ArrayList is Serializable, and its PhotoGallery elements must be too, or the extras
        // cannot be written when the activity starts.
        bundle.putSerializable("photos", photosList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Confirmation dialog built from delete_popup. Cancel only closes it. Delete reports the item
     * to the listener and then closes the dialog.
     */
    private void popupDeleteFeedback(TwoTextAndImage twoTextAndImage){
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
                itemClickListener.onItemClickDelete(twoTextAndImage);
                deleteDialog.dismiss();
            }
        });
        // Once the dialog is shown, outside taps are ignored, so the user must choose cancel or
        // delete. The transparent window background lets only the popup layout's own background
        // show.
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
