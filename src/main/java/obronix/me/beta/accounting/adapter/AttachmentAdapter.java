/*
 * List adapter for attachments. Each row shows the name, the description, a creation time with the
 * creator's name, and an edit icon that hands the attachment to an OnItemMenuListener. The list is
 * null-checked each time it is set and kept as given, so getList returns the same object the
 * adapter displays. Rows are inflated once and recycled through a ViewHolder held in the view's
 * tag.
 */
package obronix.me.beta.accounting.adapter;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {

    private ArrayList<Attachment> attachments;
    private OnItemMenuListener onItemMenuListener;
    private Activity activity;


    /**
     * Keeps the activity and validates the list through setList, so a null list throws before the
     * listener is stored.
     */
    public AttachmentAdapter(Activity activity, ArrayList<Attachment> list, OnItemMenuListener onItemMenuListener){
        this.activity = activity;
        setList(list);
        this.onItemMenuListener = onItemMenuListener;
    }

    public void replaceData(ArrayList<Attachment> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Attachment> list){
        // The Play services Preconditions.checkNotNull throws NullPointerException for a null
        // list, so replaceData fails before notifyDataSetChanged runs.
        attachments = Preconditions.checkNotNull(list);
    }

    public ArrayList<Attachment> getList(){
        return attachments;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Attachment getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return attachments.get(position).hashCode();
    }

    /**
     * Only a null convertView causes inflation. A recycled view must carry the ViewHolder that
     * this method set in its tag, or the cast below fails.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        ViewHolder row;

        if(convertView == null){
            convertView = li.inflate(R.layout.row_attachment,parent,false);
            row = new ViewHolder(convertView);
            convertView.setTag(row);
        }else{
            row = (ViewHolder) convertView.getTag();
        }
        row.setRow(getItem(position));
        return convertView;
    }

    public class ViewHolder{

        private View row;
        private TextView name;
        private TextView note;
        private ImageView modIcon;
        private TextView timestampLabel;
        private TextView creatorNameLabel;

        public ViewHolder(View item){
            name = (TextView) item.findViewById(R.id.attachmentName);
            note = (TextView) item.findViewById(R.id.attachmentNote);
            timestampLabel = (TextView) item.findViewById(R.id.timestamp_label);
            creatorNameLabel = (TextView) item.findViewById(R.id.creator_name);
            modIcon = (ImageView) item.findViewById(R.id.pdfModIcon);
            row = item;
        }

        public void setRow(final Attachment attachment){
            String timestamp = attachment.getTimestamp();
            String creatorName = attachment.getCreatorName();

            // A Unix timestamp takes priority and is formatted by Util.convertUnix. Otherwise a
            // non-null text timestamp is shown unchanged, and if both are missing the time and
            // creator labels are hidden. Each branch sets visibility explicitly, so a recycled row
            // does not keep an earlier state.
            if(attachment.getUnixTimestamp() == null && timestamp != null){
                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else if(attachment.getUnixTimestamp() != null){
                timestampLabel.setText(Util.convertUnix(attachment.getUnixTimestamp()));
                timestampLabel.setVisibility(View.VISIBLE);
                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);
            } else {
                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }

            // Name and description are set on every bind, even when null, which replaces any old
            // text in a recycled row.
            name.setText(attachment.getName());
            note.setText(attachment.getDescription());

            // Replaced on each bind, so the callback always gets the attachment this row now
            // shows.
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemMenuListener.onItemMenu(attachment);
                }
            });
        }
    }
}
