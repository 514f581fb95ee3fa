/*
 * Binds a list of Document items to rows of the fragment_file_item layout and reuses rows through
 * a ViewHolder stored in each row's tag. getView fetches the document for a position and hands it
 * to the holder's setRow. setRow fills the text fields, picks the icon and tap handler for the
 * menu area, and shades alternate rows. Taps are not handled here but passed to the two listener
 * interfaces given to the constructor. replaceData swaps the backing list and notifies observers
 * so the widget redraws.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

/**
 * Adapter Class that used to show documents in a list.
 *
 */

public class DocumentsAdapter extends BaseAdapter {

    /**
     * Backing list, never null after construction, because setList rejects null with a
     * NullPointerException.
     */
    private ArrayList<Document> mDocument;
    private Activity activity;
    private String dynamicID;
    private User mySelf;
    private MenuDocumentItemListener menuClickListener;
    private OnItemDocumentClickListener onItemDocumentClickListener;

    public DocumentsAdapter(Activity activity, ArrayList<Document> documents, MenuDocumentItemListener menuClickListener, OnItemDocumentClickListener onItemDocumentClickListener, User myself, String dynamicID) {
        this.activity = activity;
        setList(documents);
        this.menuClickListener = menuClickListener;
        this.onItemDocumentClickListener = onItemDocumentClickListener;
        this.mySelf = myself;
        this.dynamicID = dynamicID;
    }

    public void replaceData(ArrayList<Document> documents) {
        setList(documents);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<Document> documents) {
        // checkNotNull throws on a null list, so getCount and getItem can rely on mDocument being
        // set.
        mDocument = Preconditions.checkNotNull(documents);
    }

    @Override
    public int getCount() {
        return mDocument.size();
    }

    @Override
    public Document getItem(int position) {
        return mDocument.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the document's hashCode, not from its position.
        return mDocument.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        DocumentsAdapter.ViewHolder holder;

        // A fresh row is inflated only when no recycled view is offered; a recycled row already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_file_item, parent, false);
            holder = new DocumentsAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DocumentsAdapter.ViewHolder) convertView.getTag();
        }

        // Every field and listener is set again here, because a recycled row still holds the
        // values of the document it showed before.
        holder.setRow(activity, getItem(position), position);
        return convertView;
    }

    public class ViewHolder {
        TextView nameFile;
        TextView creationDate;
        TextView fileCreatedBy;
        ImageView threeDots;
        TextView fileSize;
        LinearLayout relative;
        RelativeLayout relativeMenu;

        private View row;


        public ViewHolder(View row) {
            this.row = row;
            nameFile = row.findViewById(R.id.fileName);
            creationDate = row.findViewById(R.id.fileCreationDate);
            fileCreatedBy = row.findViewById(R.id.fileCreatedBy);
            fileSize = row.findViewById(R.id.labelFileSize);
            threeDots = row.findViewById(R.id.fileThreeDots);
            relative = row.findViewById(R.id.fileItemRelative);
            relativeMenu = row.findViewById(R.id.relative_menu_document);

        }


        /**
         * Fills one row. The size text parses getSizeByte as a long, so a non-numeric size throws
         * NumberFormatException. The byte count is then formatted by Util.humanReadableByteCount
         * with true.
         */
        public void setRow(Activity activity, Document document, int position) {
            nameFile.setText(document.getName());
            creationDate.setText(document.getCreationDate());
            fileCreatedBy.setText(document.getCreatedBy());
            fileSize.setText(Util.humanReadableByteCount(Long.parseLong(document.getSizeByte()), true));
            // With news, the menu area shows a bell, and a tap reports the row's position and the
            // tapped view to onNotificationClicked. Without news, it shows the edit icon, and a
            // tap passes the document itself to onDocumentClick.
            if (document.isHasNews()) {
                threeDots.setBackground(activity.getDrawable(R.drawable.notification_bell));
                threeDots.setVisibility(View.VISIBLE);
                relativeMenu.setOnClickListener(v -> {
                    onItemDocumentClickListener.onNotificationClicked(position, v);
                });

            } else if (!document.isHasNews()) {
                threeDots.setVisibility(View.VISIBLE);
                threeDots.setBackground(activity.getDrawable(R.drawable.new_modify));
                relativeMenu.setOnClickListener(v -> {
                    menuClickListener.onDocumentClick(document);
                });

            } else{
                threeDots.setVisibility(View.GONE);
                relativeMenu.setOnClickListener(v -> {
                    onItemDocumentClickListener.onNotificationClicked(position, v);
                });
            }

            // Rows alternate by position: 0, 2 and 4 get white, while 1, 3 and 5 get the gray
            // background.
            if ((position % 2 == 0)) {
                relative.setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                relative.setBackgroundColor(activity.getResources().getColor(R.color.obronix_backgroud_gray));
            }
        }

    }
}
