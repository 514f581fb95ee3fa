/*
 * Binds Folder items to rows of the folder_single_selection layout and reuses rows through a
 * ViewHolder kept in each row's tag. setRow decides each row's label, icon and click behaviour
 * from the folder id. A few known ids get a localized label, a fixed set of ids gets a locked icon
 * with no click, and every other folder gets an edit icon that reports the folder through
 * OnEditFolderClickListener. The adapter also holds a previously selected row view for the caller,
 * which reads and writes it through its getter and setter.
 */
package obronix.me.beta.documents.showDocuments.adapter;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.utils.Costants;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter Class that used to show folders in a single selection list.
 *
 */

public class FoldersAdapter extends BaseAdapter {

    /**
     * Backing list, used as given by the constructor and replaceData.
     */
    private ArrayList<Folder> mFolders;
    private Activity activity;
    /**
     * Held for the caller through getPreviousSelected and setPrePreviousSelected; replaceData
     * leaves it unchanged.
     */
    private View previousSelectedView;
    private int selectedView = 0;
    private OnEditFolderClickListener itemClickListener;

    public FoldersAdapter(ArrayList<Folder> folders, OnEditFolderClickListener itemClickListener) {
        mFolders = folders;
        previousSelectedView = null;
        this.activity = activity;
        this.itemClickListener = itemClickListener;
    }

    public void replaceData(ArrayList<Folder> folders) {
        mFolders = folders;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public Folder getItem(int position) {
        return mFolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFolders.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        FoldersAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folder_single_selection, parent, false);
            holder = new FoldersAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FoldersAdapter.ViewHolder) convertView.getTag();
        }

        // The row's own context is passed so setRow can load strings and drawables.
        holder.setRow(convertView.getContext(), mFolders.get(position));
        return convertView;
    }


    public View getPreviousSelected() {
        return previousSelectedView;
    }

    public void setPrePreviousSelected(View previous) {
        previousSelectedView = previous;
    }


    public class ViewHolder {
        private TextView nameFolder;
        private ImageView imageFolder;
        private RelativeLayout folderItemRelative;
        private ImageView bellNotification;

        private View row;

        public ViewHolder(View row) {
            this.row = row;
            nameFolder = row.findViewById(R.id.folderName);
            imageFolder = row.findViewById(R.id.folderImage);
            folderItemRelative = row.findViewById(R.id.folderItemRelative);
            bellNotification = row.findViewById(R.id.documentNotification);
        }

        /**
         * The folder id is compared case-insensitively, so "photos" matches "Photos".
         */
        public void setRow(Context context, Folder currentFolder) {
            String idFolder = currentFolder.getIdFolder();

            // Only the inspection, daily and CSE ids swap the stored name for a localized string.
            // Any other id, including the other locked ones, shows getName as stored.
            if (idFolder.equalsIgnoreCase(Costants.INSPECTION_FOLDER)) {
                nameFolder.setText(context.getString(R.string.report_choice_inspection));
            } else
                if (idFolder.equalsIgnoreCase(Costants.DAILY_FOLDER)) {
                    nameFolder.setText(context.getString(R.string.report_choice_accountingJournal));
                } else
                    if (idFolder.equalsIgnoreCase(Costants.CSE_FOLDER)) {
                        nameFolder.setText(context.getString(R.string.report_choice_cse));
                    } else {
                        nameFolder.setText(currentFolder.getName());
                    }

            // These eight ids get the locked icon and lose their click handler, so they cannot be
            // edited from the list. The handler is cleared explicitly, because a recycled row may
            // still carry the edit handler of an editable folder.
            if (idFolder.equalsIgnoreCase(Costants.INSPECTION_FOLDER)
                    || idFolder.equalsIgnoreCase(Costants.CSE_FOLDER)
                    || idFolder.equalsIgnoreCase(Costants.DAILY_FOLDER)
                    || idFolder.equalsIgnoreCase(Costants.DIARY_FOLDER)
                    || idFolder.equalsIgnoreCase(Costants.OPERATIONAL_ACCOUNTING_FOLDER)
                    || idFolder.equalsIgnoreCase("Photos")
                    || idFolder.equalsIgnoreCase(Costants.COVID_FOLDER)
                    || idFolder.equalsIgnoreCase("Accounting")) {
                imageFolder.setBackground(context.getResources().getDrawable(R.drawable.folder_icon_private));
                imageFolder.setOnClickListener(null);
                imageFolder.setClickable(false);

            } else {
                imageFolder.setBackground(context.getResources().getDrawable(R.drawable.new_modify));
                // Editable folders pass the bound folder object to onEditFolderClick.
                imageFolder.setOnClickListener(v -> {
                itemClickListener.onEditFolderClick(currentFolder);
            });

            }

            // The bell is toggled both ways, so a recycled row does not keep another folder's
            // notification.
            if (currentFolder.isHasNews()) {
                bellNotification.setVisibility(View.VISIBLE);
            }else{
                bellNotification.setVisibility(View.GONE);
            }

        }

    }

}
