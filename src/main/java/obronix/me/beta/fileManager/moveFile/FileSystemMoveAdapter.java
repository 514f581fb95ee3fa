/*
 * Feeds the move dialog's ListView with one row per FileManagerItem, showing name, owner, size,
 * timestamp and a type icon. The presenter supplies the Activity that every row uses to load
 * colors and drawables. The list is held by reference, and replaceData swaps it and tells the
 * ListView to redraw. getView inflates a row only when there is no recycled view, and keeps the
 * row's child views in a ViewHolder stored as the view's tag, so later binds skip findViewById.
 * Row styling depends on position in the shared list: backgrounds alternate, and a spacer appears
 * under the last row.
 */
package obronix.me.beta.fileManager.moveFile;

import obronix.me.beta.R;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.utils.RowItemAdapterListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class FileSystemMoveAdapter extends BaseAdapter {

    /**
     * Backing list for every adapter method; it is never null after construction because setList
     * rejects null.
     */
    private ArrayList<FileManagerItem> fileManagerItems;
    private Activity activity;
    private MovePresenter presenter;

    private RowItemAdapterListener rowItemAdapterListener;

    public FileSystemMoveAdapter(MovePresenter presenter, ArrayList<FileManagerItem> fileManagerItems) {
        // The Activity is read from the presenter once and then used by every row bind for
        // resources, so the presenter's view must already have one.
        this.activity = presenter.getActivityMethod();
        setList(fileManagerItems);
        this.presenter = presenter;
        this.rowItemAdapterListener = rowItemAdapterListener;
    }

    public void replaceData(ArrayList<FileManagerItem> items) {
        setList(items);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<FileManagerItem> items) {
        // Preconditions.checkNotNull throws NullPointerException on a null list, so the failure
        // happens here rather than later in getCount or getView.
        fileManagerItems = Preconditions.checkNotNull(items);
    }

    public ArrayList<FileManagerItem> getList() {
        return fileManagerItems;
    }

    @Override
    public int getCount() { return fileManagerItems.size(); }

    @Override
    public FileManagerItem getItem(int i) {
        return fileManagerItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the item's hashCode, so two items with equal hash codes get the same id.
        return fileManagerItems.get(i).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View rowView = view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder viewHolder;
        // A null view means there is nothing to recycle, so a row is inflated and a new ViewHolder
        // is attached as its tag. Otherwise the holder stored earlier is reused, which only works
        // because every row comes from the same layout.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.file_manager_item_move, viewGroup, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)rowView.getTag();
        }
        // Binding runs for both new and recycled rows, so setRow must set each visibility and
        // background explicitly rather than rely on layout defaults.
        viewHolder.setRow(getItem(position), position);
        return rowView;
    }

    public class ViewHolder {

        private TextView name;
        private TextView createdBy;
        private RelativeLayout container;
        private CheckBox checkbox;
        private TextView date;
        private TextView size;
        private TextView spacer;
        private View row;
        private RelativeLayout relativeOption;
        private ImageView optionIcon;
        private RelativeLayout layer_opaque;
        private TextView open_report;
        private ImageView typeIcon;

        public ViewHolder(View row) {
            this.name = (TextView) row.findViewById(R.id.pdfName);

            this.createdBy = (TextView) row.findViewById(R.id.pdfCreatedBy);
            this.container = (RelativeLayout) row.findViewById(R.id.container);
            this.checkbox = (CheckBox) row.findViewById(R.id.checkbox);
            this.date = (TextView) row.findViewById(R.id.pdfDate);
            this.size = (TextView) row.findViewById(R.id.pdfSize);
            this.spacer = (TextView) row.findViewById(R.id.spacer);
            this.relativeOption = (RelativeLayout) row.findViewById(R.id.relative_option);
            this.optionIcon = (ImageView) row.findViewById(R.id.iconOption);
            this.layer_opaque = (RelativeLayout) row.findViewById(R.id.layer_opaque);
            this.open_report = (TextView) row.findViewById(R.id.open_report);
            this.typeIcon = (ImageView) row.findViewById(R.id.type_icon);
            this.row = row;
        }

        public void setRow(FileManagerItem documentItem, int i) {
            name.setText(documentItem.getName());
            // If any call in this block throws, the rest of the block is skipped and those text
            // views keep their previous contents, which for a recycled row belong to another item.
            try {
                createdBy.setText(documentItem.getOwnerFullName());
                String dimension = Util.humanReadableByteCount(documentItem.getDimension(), true);
                date.setText(Util.convertFirestoreTimestamp(documentItem.getTimestamp()));
                size.setText(dimension);
            } catch (Exception e) {
            }

            // The spacer shows only under the last row. With 5 items, position 4 shows it and
            // positions 0–3 hide it. Both branches are needed because rows are recycled.
            if (i == fileManagerItems.size() - 1) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.GONE);
            }

            // Even positions get white_two and odd positions get white, so rows 0, 2 and 4 share a
            // shade.
            if (i % 2 == 0) {
                container.setBackgroundColor(activity.getResources().getColor(R.color.white_two));
            } else {
                container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            // type must be non-null here, because equalsIgnoreCase is called on it directly.
            String type = documentItem.getType();
            if (type.equalsIgnoreCase("folder")) {
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_folder));
            }
            else {
                String mimeType = documentItem.getMimeType();
                // A missing mime type becomes the empty string, which matches none of the checks
                // below and falls through to the document icon.
                if (mimeType == null) {
                    mimeType = "";
                }
                // These are substring checks and the first match wins: "application/pdf" picks the
                // PDF icon, "image/png" picks the image icon, and anything unmatched gets the
                // document icon.
                if (mimeType.contains("pdf")) {
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_pdf));
                }
                else if (mimeType.contains("jpeg") || mimeType.contains("jpg") || mimeType.contains("png")) {
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_jpeg));
                }
                else if (mimeType.contains("xls") || mimeType.contains("xlsx")) {
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_xls));
                }
                else
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_doc));

            }

            // Rows of type "file" get the opaque overlay, and all other types hide it.
            if (type.equalsIgnoreCase("file")) {
                layer_opaque.setVisibility(View.VISIBLE);
                relativeOption.setVisibility(View.GONE);
            }
            else {
                layer_opaque.setVisibility(View.GONE);
                relativeOption.setVisibility(View.VISIBLE);
            }
            // Whatever the branch above chose, the option area ends up hidden on every row.
            relativeOption.setVisibility(View.GONE);


        }

    }
}
