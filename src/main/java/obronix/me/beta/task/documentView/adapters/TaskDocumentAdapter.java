/*
 * Shows a task's documents in a list. The adapter keeps a non-null list of Document objects.
 * getView inflates a row or reuses one, and the row's ViewHolder fills in the name, date, author
 * and formatted size. Each row's delete icon and open link pass that row's document to the shared
 * presenter, which decides what deleting or downloading does. Callers swap in a whole new list
 * through replaceData, which also tells the list view to redraw.
 */
package obronix.me.beta.task.documentView.adapters;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.TaskDocumentContract;
import obronix.me.beta.utils.Util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class TaskDocumentAdapter extends BaseAdapter {
    private TaskDocumentContract.Presenter presenter ;
    private ArrayList<Document> mDocuments;

    /**
     * setList runs before the presenter is stored, so a null list throws NullPointerException here
     * and not later in getCount.
     */
    public TaskDocumentAdapter(ArrayList<Document> mDocuments, TaskDocumentContract.Presenter presenter) {
        setList(mDocuments);
        this.presenter=presenter;
    }

    /**
     * Only the reference is swapped, not copied. notifyDataSetChanged then makes the visible rows
     * bind again against the new list.
     */
    public void replaceData(ArrayList<Document> documents) {
        setList(documents);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Document> documents) {
        mDocuments = Preconditions.checkNotNull(documents);
    }


    /**
     * Returns the live list. Changes made through it are what the adapter counts and binds, but
     * rows only redraw after notifyDataSetChanged.
     */
    public ArrayList<Document> getList() {
        return mDocuments;
    }

    @Override
    public int getCount() {
        return mDocuments.size();
    }

    @Override
    public Document getItem(int position) {
        return mDocuments.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the document's hashCode, so two documents with equal hashes share an id, and
        // the id is only as stable as Document.hashCode.
        return mDocuments.get(i).hashCode();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View row = view;
        ViewHolder holder;
        // A null recycled view means no row exists yet, so one is inflated and its holder is
        // stored as the tag. Otherwise the tag is reused, so findViewById runs once per row and
        // not once per bind.
        if (row == null) {
            row = layoutInflater.inflate(R.layout.calendar_document_item, viewGroup, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Binding runs for new and reused rows alike, so a recycled row shows this position's
        // document and gets fresh click listeners.
        holder.setRow(getItem(position));
        return row;
    }


    /**
     * Non-static so its click listeners can reach the adapter's presenter field.
     */
    public class ViewHolder{
        private TextView name;
        private TextView createdBy;
        private TextView date;
        private TextView size;
        private ImageView documentDeleteIcon;
        private TextView open_report;
        private View row;

        public ViewHolder(View row){
            name= row.findViewById(R.id.pdfName);
            createdBy= row.findViewById(R.id.pdfCreatedBy);
            date= row.findViewById(R.id.pdfDate);
            size=row.findViewById(R.id.pdfSize);
            documentDeleteIcon = row.findViewById(R.id.documentDeleteIcon);
            open_report = row.findViewById(R.id.open_report);
            this.row=row;
        }

        public void setRow(final Document document){
            name.setText(document.getName());
            date.setText(document.getCreationDate());
            createdBy.setText(document.getCreatedBy());
            // The size arrives as a string of bytes and is parsed to long before formatting. A
            // value that is not a decimal integer throws NumberFormatException.
            size.setText(Util.humanReadableByteCount(Long.parseLong(document.getSizeByte()),true));
            // Each bind makes new listeners that capture this document, which replaces the
            // listeners from the row's previous document.
            documentDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.deleteFile(document);
                }
            });

            open_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.downloadFile(document);
                }
            });
        }
    }
}
