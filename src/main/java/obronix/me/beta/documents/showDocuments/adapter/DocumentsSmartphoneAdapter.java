/*
 * Binds Document items to rows of the document_item_2 layout and reuses rows through a ViewHolder
 * kept in each row's tag. getView looks up the document at a position, and setRow fills the name,
 * date, author and size. setRow also chooses a file-type icon from the extension, shades alternate
 * rows and shows a bottom spacer only on the last row. Each row has two tap targets wired to the
 * listeners passed to the constructor: the modify icon goes to MenuDocumentItemListener and the
 * open-report view goes to OnItemDocumentClickListener. replaceData swaps the list and triggers a
 * redraw.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

/**
 * Adapter Class that used to show documents in a list.
 * It is for the smartphone view
 */
public class DocumentsSmartphoneAdapter extends BaseAdapter {

    /**
     * Backing list, never null after setList; the holders read its size to find the last row.
     */
    private ArrayList<Document> mDocuments;
    private Activity activity;
    private String dynamicID;
    private User mySelf;
    private OnItemDocumentClickListener itemClickListener;
    MenuDocumentItemListener menuClickListener;

    public DocumentsSmartphoneAdapter(Activity activity, ArrayList<Document> documents, MenuDocumentItemListener menuClickListener, OnItemDocumentClickListener itemClickListener, User myself, String dynamicID) {
        this.activity = activity;
        setList(documents);
        this.itemClickListener = itemClickListener;
        this.menuClickListener = menuClickListener;
        this.mySelf = myself;
        this.dynamicID = dynamicID;
    }

    public void replaceData(ArrayList<Document> documents) {
        setList(documents);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Document> documents) {
        mDocuments = Preconditions.checkNotNull(documents);
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter what getCount and
     * getItem report.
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
    public long getItemId(int position) {
        return mDocuments.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        DocumentsSmartphoneAdapter.ViewHolder holder;

        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.document_item_2, parent, false);
            holder = new DocumentsSmartphoneAdapter.ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (DocumentsSmartphoneAdapter.ViewHolder) convertView.getTag();
        }

        // setRow rewrites every view and listener, because a recycled row may still show an
        // earlier document.
        holder.setRow(getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        private TextView name;
        private TextView createdBy;
        private TextView date;
        private TextView size;
        private ImageView threeDots;
        private ImageView modIcon;
        private RelativeLayout container;
        private TextView spacer;
        private TextView open_report;
        private ImageView typeIcon;

        private View row;


        public ViewHolder(View row) {
            name = row.findViewById(R.id.pdfName);
            createdBy = row.findViewById(R.id.pdfCreatedBy);
            container = row.findViewById(R.id.container);
            date = row.findViewById(R.id.pdfDate);
            size = row.findViewById(R.id.pdfSize);
            threeDots = row.findViewById(R.id.fileThreeDots);
            modIcon = row.findViewById(R.id.pdfModIcon);
            spacer = row.findViewById(R.id.spacer);
            open_report = row.findViewById(R.id.open_report);
            typeIcon = row.findViewById(R.id.type_icon);

            this.row = row;
        }


        public void setRow(Document document, int position) {
            name.setText(document.getName());
            date.setText(document.getCreationDate());
            createdBy.setText(document.getCreatedBy());
            // getSizeByte must hold a decimal number; a non-numeric value makes Long.parseLong
            // throw NumberFormatException.
            size.setText(Util.humanReadableByteCount(Long.parseLong(document.getSizeByte()), true));

            // Only the final row shows the spacer. With 5 documents, position 4 equals size minus
            // one, while positions 0 to 3 hide it.
            if (position == mDocuments.size() - 1) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.GONE);
            }

            // Even positions get white_two and odd positions get white, so rows alternate.
            if ((position % 2 == 0)) {
                container.setBackgroundColor(activity.getResources().getColor(R.color.white_two));
            } else {
                container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            // Matching uses contains on the extension, and the first hit wins. "pdf" gives the PDF
            // icon, "jpg" or "png" the image icon, and "xlsx" the spreadsheet icon. Anything else,
            // such as "docx", gets the generic document icon.
            String type = document.getExtension();
            if (type.contains("pdf")) {
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_pdf));
            } else if (type.contains("jpeg") || type.contains("jpg") || type.contains("png")) {
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_jpeg));
            } else if (type.contains("xls") || type.contains("xlsx")) {
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_xls));
            } else {
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_doc));
            }

            // The modify icon passes the whole document to the menu listener, while open_report
            // passes only the position and the tapped view.
            modIcon.setOnClickListener(v -> {
                menuClickListener.onDocumentClick(document);
            });

            open_report.setOnClickListener(v -> {
               itemClickListener.onNotificationClicked(position, v);
            });

            // The news marker is set both ways, visible with news and gone without, so a recycled
            // row never keeps a stale marker.
            if (document.isHasNews()) {
                threeDots.setVisibility(View.VISIBLE);
            }else{
                threeDots.setVisibility(View.GONE);
            }

        }

    }
}
