package obronix.me.beta.reports.inspectionReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.task.taskView.CalendarTaskActivity;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

/**
 * BaseAdapter which inflates and manages the feedbacks row.
 */
public class FeedbacksAdapter extends BaseAdapter {

    private ArrayList<Feedback> mFeedback;
    private OnListClickListener itemClickListener = null;
    private Activity activity;
    private int type;

    /**
     * Constructor to set the activity in which the adapter is used, the list of available feedbacks,
     * the listener which listen for mod button on each rows and the type to know the type of the current feedback list.
     *
     * @param activity     Activity which host the adapter.
     * @param inspectorList    list of feedbacks
     * @param itemListener the OnListClickListener listener
     * @param type         the type of feedback
     */
    public FeedbacksAdapter(Activity activity, ArrayList<Feedback> inspectorList, OnListClickListener itemListener, int type) {
        this.activity = activity;
        setList(inspectorList);
        itemClickListener = itemListener;
        this.type = type;
    }

    /**
     * Function to replace each row of the list.
     *
     * @param list the new list of feedback
     */
    public void replaceData(ArrayList<Feedback> list) {
        setList(list);
        notifyDataSetChanged();
    }

    /**
     * Setter to check if the list isn't null before setting it.
     *
     * @param list list of feedbacks
     */
    private void setList(ArrayList<Feedback> list) {
        // checkNotNull throws NullPointerException on a null list, so mFeedback is never null once
        // the constructor returns.
        mFeedback = Preconditions.checkNotNull(list);
    }

    /**
     * Getter to get the feedback list.
     *
     * @return list of feedbacks
     */
    public ArrayList<Feedback> getList() {
        // Returns the backing list itself, so changes made through it only appear after
        // notifyDataSetChanged.
        return mFeedback;
    }

    /**
     * Getter to get the list size.
     *
     * @return list size as an integer
     */
    @Override
    public int getCount() {
        return mFeedback.size();
    }

    /**
     * Getter to get the feedback object of a specific item into the list.
     *
     * @param i number of the item of the list
     * @return a feedback object
     */
    @Override
    public Feedback getItem(int i) {
        return mFeedback.get(i);
    }

    /**
     * Getter to get the id of a specific item of the list.
     *
     * @param i number of the item of the list
     * @return id of the item as a long
     */
    @Override
    public long getItemId(int i) {
        // Ids come from the feedback's hashCode, so two feedbacks with equal hash codes share an
        // id.
        return mFeedback.get(i).hashCode();
    }

    /**
     * Method to get each row of the list.
     *
     * @param i           the number of the row
     * @param view        the current view
     * @param viewGroup   the parent view
     * @return the new view
     */
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.feedback_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled row already holds the ViewHolder stored in its tag when it was inflated.
            holder = (ViewHolder) view.getTag();
        }

        // The row may be recycled, so setRow must set every label, visibility and listener again
        // for this feedback.
        holder.setRow(getItem(i));

        return view;

    }

    /**
     * Function to open the task activity when the task button is clicked.
     *
     * @param feedback the current feedback
     */
    private void openTaskActivity(Feedback feedback) {

        Intent intent = new Intent(activity, CalendarTaskActivity.class);
        Bundle extras = new Bundle();
        // The receiving activity reads "source"; this adapter always sends 2.
        extras.putInt("source", 2);

        // The description is added only when the note is non-null and non-empty.
        if (feedback.getNote() != null) {
            if (!feedback.getNote().equalsIgnoreCase("")) {
                extras.putString("task_description", feedback.getNote());
            }
        }

        // The activity receives a one-element photo list built from this feedback.
        ArrayList list = new ArrayList();

        // Fields the feedback does not provide are passed as empty strings.
        PhotoGallery photoModel = new PhotoGallery(feedback.getUnixTimestamp(), feedback.getImageCloudUrl(),
                feedback.getCreatorName(), "", feedback.getCreatedById(), "", "");

        photoModel.setId(feedback.getFeedbackId());

        list.add(photoModel);

        extras.putSerializable("photos", list);

        intent.putExtras(extras);

        activity.startActivity(intent);

    }

    /**
     * Function to create a delete confirmation popup.
     */
    private void popupDeleteFeedback(final Feedback feedback) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog supplies the container through setView.
        final View popupView = LayoutInflater.from(activity).inflate(R.layout.delete_popup, null);
        dialogBuilder.setView(popupView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView cancelButton = (TextView) popupView.findViewById(R.id.delete_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) popupView.findViewById(R.id.delete_action);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener gets the adapter's type so it knows which list the deleted feedback
                // belongs to.
                itemClickListener.onFeedbackClickDelete(feedback, type);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // Tapping outside does not close the popup; the back button still can.
        alertDialog.setCanceledOnTouchOutside(false);
        // The transparent window background keeps the dialog's default frame from showing around
        // the custom layout.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Class representing the elements of the row.
     */
    public class ViewHolder {

        private TextView note;
        private ImageView image;
        private View row;
        private TextView timestampLabel;
        private TextView creatorNameLabel;
        private RelativeLayout relativeDelete;
        private RelativeLayout relativeModify;
        private RelativeLayout relativeTask;

        /**
         * Constructor to set elements of the layout.
         *
         * @param view the layout of the row
         */
        public ViewHolder(View view) {
            note = (TextView) view.findViewById(R.id.feedbackNote);
            image = (ImageView) view.findViewById(R.id.feedbackImage);
            timestampLabel = (TextView) view.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) view.findViewById(R.id.creator_name);
            relativeDelete = (RelativeLayout) view.findViewById(R.id.relative_delete);
            relativeModify = (RelativeLayout) view.findViewById(R.id.relative_modify);
            relativeTask = (RelativeLayout) view.findViewById(R.id.relative_task);
            row = view;
        }

        /**
         * Function to set the current row with its values.
         * Handle the image with the Glide library.
         * Handle the delete and modify text views.
         *
         * @param feedback the current feedback
         */
        public void setRow(final Feedback feedback) {

            String timestampNotSynchro = feedback.getTimestamp();
            String nameNotSynchro = feedback.getCreatorName();

            // The unix timestamp wins when present; otherwise the raw timestamp string is shown;
            // with neither, both labels are hidden. The creator name is shown whenever a timestamp
            // is, even if the name is null.
            if (feedback.getUnixTimestamp() == null && timestampNotSynchro != null) {
                timestampLabel.setText(timestampNotSynchro);
                timestampLabel.setVisibility(View.VISIBLE);

                creatorNameLabel.setText(nameNotSynchro);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if (feedback.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(feedback.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);

                creatorNameLabel.setText(nameNotSynchro);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else {
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }

            // The note is hidden when it is null or empty, so a recycled row does not keep an old
            // note.
            if (feedback.getNote() != null && !feedback.getNote().equalsIgnoreCase("")) {
                note.setVisibility(View.VISIBLE);
                note.setText(feedback.getNote());
            } else {
                note.setVisibility(View.GONE);
            }

            String urlImage = null;

            if (feedback.getImageCloudUrl() == null || feedback.getImageCloudUrl().equalsIgnoreCase("")) {
                urlImage = feedback.getImageUrl();
            } else {
                urlImage = feedback.getImageCloudUrl();
            }

            // A null or empty URL hides the image instead of loading it.
            if (urlImage == null) {
                image.setVisibility(View.GONE);
            } else if (urlImage.equalsIgnoreCase("")) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                // Clears the picture left by the recycled row before Glide loads the new one.
                image.setImageResource(android.R.color.transparent);
                ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                        .load(urlImage)
                        .centerCrop())
                        .placeholder(R.drawable.ph_image))
                        .into(image);
            }

            // Listeners are set again on every bind so a recycled row acts on its current
            // feedback.
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupDeleteFeedback(feedback);
                }
            });

            relativeModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onFeedbackClick(feedback, type);
                }
            });

            // The type is fixed for the whole adapter, so rows never need the task button made
            // visible again.
            if (type == 3) {
                relativeTask.setVisibility(View.GONE);
            }

            relativeTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTaskActivity(feedback);
                }
            });

        }
    }

}
