/*
 * Shows attached PDF documents in a list view. Each row gives the name and a readable size, shows
 * timestamp and creator labels only when the data allows, and has an icon whose tap goes to the
 * listener.
 */
package obronix.me.beta.reports.pdfAttached;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class PdfAttachedAdapter extends BaseAdapter {

    private ArrayList<Document> mPdfAttached;

    private Activity activity;

    private OnPdfAttachedClickListener itemClickListener;

    /**
     * The list must not be null: setList rejects null through checkNotNull.
     */
    public PdfAttachedAdapter(Activity mActivity, ArrayList<Document> pdfList, OnPdfAttachedClickListener listener) {

        activity = mActivity;
        setList(pdfList);
        itemClickListener = listener;
    }

    /**
     * Swaps in a new non-null list and tells the view to redraw.
     */
    public void replaceData(ArrayList<Document> notes) {
        setList(notes);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Document> pdfs) {
        // Throws at once on a null list, so getCount and getItem never see a null list.
        mPdfAttached = Preconditions.checkNotNull(pdfs);
    }

    public ArrayList<Document> getList() {
        return mPdfAttached;
    }

    @Override
    public int getCount() {
        return mPdfAttached.size();
    }

    @Override
    public Document getItem(int i) {
        return mPdfAttached.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids come from Document.hashCode, widened from int to long.
        return mPdfAttached.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder viewHolder;

        // A new row is inflated only when there is no view to reuse. Reused views already carry
        // their holder as the tag.
        if (view == null) {

            view = inflater.inflate(R.layout.pdf_attached_item, viewGroup, false);

            viewHolder = new ViewHolder(view);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.setRow(getItem(i));

        return view;
    }

    public class ViewHolder {

        private TextView name;

        private TextView size;

        private TextView timestampLabel;

        private TextView creatorNameLabel;

        private ImageView modIcon;

        private View row;

        public ViewHolder(View view) {

            name  = (TextView) view.findViewById(R.id.pdfName);

            size  = (TextView) view.findViewById(R.id.pdfSize);

            timestampLabel  = (TextView) view.findViewById(R.id.timestamp_label);

            creatorNameLabel  = (TextView) view.findViewById(R.id.creator_name);

            modIcon = (ImageView) view.findViewById(R.id.pdfModIcon);

            row = view;
        }

        /**
         * Binds one document into the row. Because rows are recycled, every view state is set on
         * each call.
         */
        public void setRow(final Document pdf) {

            String timestamp = pdf.getTimestamp();
            String creatorName = pdf.getCreatorName();

            // Labels are shown only if the timestamp is non-empty and either matches the
            // ongoing-certification text or a non-empty creator name exists. For example,
            // timestamp "X" with creator "" hides both labels.
            if(timestamp != null && !timestamp.equalsIgnoreCase("") && (
                    timestamp.equalsIgnoreCase(activity.getString(R.string.ongoing_certification)) ||
                    (creatorName != null && !creatorName.equalsIgnoreCase("")))) {

                timestampLabel.setText(timestamp);
                timestampLabel.setVisibility(View.VISIBLE);

                creatorNameLabel.setText(creatorName);
                creatorNameLabel.setVisibility(View.VISIBLE);

            }
            else {

                timestampLabel.setVisibility(View.GONE);
                creatorNameLabel.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled row never keeps the previous document's name.
            name.setText(pdf.getName());

            // The size is stored as a string and parsed here. A null or non-numeric value makes
            // Long.parseLong throw.
            size.setText(Util.humanReadableByteCount(Long.parseLong(pdf.getSizeByte()), true));

            // A fresh listener is attached on each bind, so a tap always reports the document now
            // bound to this row.
            modIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    itemClickListener.onPdfAttachedClick(pdf);
                }
            });
        }
    }
}
