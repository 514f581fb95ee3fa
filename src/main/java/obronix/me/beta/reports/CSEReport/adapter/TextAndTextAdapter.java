/*
 * Shows TextAndText items as list rows, each with two text fields and an optional timestamp and
 * creator line. Every listener callback carries the type value fixed in the constructor. Rows are
 * recycled through a ViewHolder kept in the view tag, and setRow binds the text and three buttons.
 * Modify reports straight to the OnTextAndTextClickListener, and delete goes through a
 * confirmation dialog first. The task button opens CalendarTaskActivity with the first text as the
 * task description.
 */
package obronix.me.beta.reports.CSEReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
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

import java.util.ArrayList;

public class TextAndTextAdapter extends BaseAdapter {

    private ArrayList<TextAndText> mTextAndTextList;
    private OnTextAndTextClickListener itemClickListener;
    private Activity activity;
    /**
     * Passed unchanged to both listener callbacks. The adapter gives it no meaning of its own.
     */
    private int type;

    public TextAndTextAdapter(Activity activity, ArrayList<TextAndText> list, int type, OnTextAndTextClickListener onclickListener){
        this.activity=activity;
        setList(list);
        this.type=type;
        itemClickListener = onclickListener;
    }

    /**
     * Replaces the backing list and redraws. A null list throws inside setList.
     */
    public void replaceData(ArrayList<TextAndText> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<TextAndText> list) {
        // checkNotNull throws on null, so getCount and getItem can rely on the list being present.
        mTextAndTextList = Preconditions.checkNotNull(list);
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<TextAndText> getList(){
        return this.mTextAndTextList;
    }

    @Override
    public int getCount() {
        return mTextAndTextList.size();
    }

    @Override
    public TextAndText getItem(int position) {
        return mTextAndTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, not its position.
        return mTextAndTextList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder holder;
        // A new row is inflated only when none is recycled, and its holder is cached in the tag
        // for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_and_text_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder {

        private TextView firstText,secondText,timestampLabel,creatorNameLabel;
        private RelativeLayout relativeDelete,relativeModify,relativeTask;
        private View row;
        private ImageView modIcon;

        public ViewHolder(View row){
            firstText = row.findViewById(R.id.text_and_text_first);
            secondText = row.findViewById(R.id.text_and_text_second);
            modIcon=row.findViewById(R.id.text_and_textModIcon);
            timestampLabel = row.findViewById(R.id.timestamp_label);
            creatorNameLabel = row.findViewById(R.id.creator_name);
            relativeDelete = row.findViewById(R.id.relative_delete);
            relativeModify = row.findViewById(R.id.relative_modify);
            relativeTask = row.findViewById(R.id.relative_task);
            this.row = row;
        }
        public void setRow(final TextAndText textAndText){
            String timestamp = textAndText.getTimestamp();
            String creatorName = textAndText.getCreatorName();
            // The header follows three cases. Only a text timestamp: it is shown as it is. Any
            // Unix timestamp: it wins and is formatted by Util.convertUnix. Neither: the timestamp
            // and the creator are hidden. Each branch sets visibility because a recycled row may
            // still carry the state of another case.
            if (textAndText.getUnixTimestamp() == null && timestamp != null) {
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if (textAndText.getUnixTimestamp() != null) {
                timestampLabel.setText(Util.convertUnix(textAndText.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else{
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }
            firstText.setText(textAndText.getFirstText());
            secondText.setText(textAndText.getSecondText());

            // Listeners are rebound on every bind so a recycled row acts on its current item.
            relativeModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(textAndText,type);
                }
            });
            relativeDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupDeleteFeedback(textAndText);
                }
            });

            // The task button starts a calendar task built from this row.
            relativeTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTaskActivity(textAndText);
                }
            });

        }
    }

    /**
     * Puts source 2 into the extras. task_description is added only when the first text is neither
     * null nor empty, so the receiving activity may get the extras without it.
     */
    private void openTaskActivity(TextAndText textAndText){
        Intent intent = new Intent(activity, CalendarTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("source", 2);
        if(textAndText.getFirstText() != null && !textAndText.getFirstText().equalsIgnoreCase(""))
            bundle.putString("task_description", textAndText.getFirstText());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Confirmation dialog built from delete_popup. Cancel only closes it. Delete calls the
     * listener with the item and this adapter's type, then closes the dialog.
     */
    private void popupDeleteFeedback(TextAndText textAndText){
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
                itemClickListener.onItemClickDelete(textAndText,type);
                deleteDialog.dismiss();
            }
        });
        // After the dialog is shown, taps outside it are ignored, so the user must choose cancel
        // or delete. The window background is cleared so only the popup layout's own background
        // shows.
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
