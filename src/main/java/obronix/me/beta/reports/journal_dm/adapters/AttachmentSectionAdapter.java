/*
 * Binds one attachment row: the constructor looks up the feedbackImage view once, and setRow loads
 * the attachment's cloud address into it with Glide, center-cropped, showing new_placeholder while
 * the image loads.
 */
package obronix.me.beta.reports.journal_dm.adapters;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormContract;
import obronix.me.beta.reports.journal_dm.form.JournalDMFormView;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class AttachmentSectionAdapter {

    private View row;
    private JournalDMFormView fragment;
    private ImageView imageView;

    public AttachmentSectionAdapter(JournalDMFormView fragment, View row, JournalDMFormContract.Presenter presenter) {
        this.row = row;
        this.fragment = fragment;
        // Looked up once here so each later setRow call reuses the same ImageView.
        imageView = row.findViewById(R.id.feedbackImage);
    }

    public void setRow(Context context, JournalAttachment attachment) {
        // Glide.with(context) ties this load to that context's lifecycle.
        Glide.with(context)
                .load(attachment.getCloudUrl())
                .centerCrop()
                .placeholder(R.drawable.new_placeholder)
                .into(imageView);
    }
}
