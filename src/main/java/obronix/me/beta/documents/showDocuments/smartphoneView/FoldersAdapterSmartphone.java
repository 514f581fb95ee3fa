/*
 * Supplies folder rows to a list view, inflating one layout per row and reusing recycled rows
 * through a ViewHolder kept in the view tag. Each row shows a localized title for a few known
 * folder ids, or the folder's own name otherwise, and a bell when the folder has news. It also
 * shows an icon that is either a fixed private marker or an edit button passing the folder to an
 * OnEditFolderClickListener. Data is swapped whole with replaceData, which refreshes the attached
 * list.
 */
package obronix.me.beta.documents.showDocuments.smartphoneView;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.adapter.OnEditFolderClickListener;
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

public class FoldersAdapterSmartphone extends BaseAdapter {

    private ArrayList<Folder> mFolders;
    private int selectedView = 0;
    private View prePreviousSelectedView;
    private Activity activity;
    private OnEditFolderClickListener itemClickListener;

    public FoldersAdapterSmartphone(ArrayList<Folder> folders, OnEditFolderClickListener listener) {

        mFolders = folders;
        prePreviousSelectedView = null;
        activity = activity;
        itemClickListener = listener;
    }

    public void replaceData(ArrayList<Folder> folders) {
        // Stores the caller's list reference rather than a copy.
        mFolders = folders;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return mFolders.size();
    }

    @Override
    public Folder  getItem(int i) {

        return mFolders.get(i);
    }

    @Override
    public long getItemId(int i) {

        Folder f = mFolders.get(i);
        // Uses the case-insensitive id hash, so a folder without an id gets 0 and ids differing
        // only in case share an item id.
        return f.hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        ViewHolder viewHolder;
        // view is null only when no recycled row is offered; otherwise the holder saved in its tag
        // is reused and rebound below.
        if (view == null) {
            view = inflater.inflate(R.layout.folder_single_selection, viewGroup, false);

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.setRow(view.getContext(), mFolders.get(i));
        return view;
    }

    public class ViewHolder  {

        private TextView nameFolder;
        private ImageView imageFolder;
        private RelativeLayout folderItemRelative;
        private ImageView bellNotification;
        private View row;

        public ViewHolder(View v) {
            row = v;
            nameFolder = (TextView) v.findViewById(R.id.folderName);
            imageFolder = (ImageView) v.findViewById(R.id.folderImage);
            folderItemRelative =(RelativeLayout) v.findViewById(R.id.folderItemRelative);
            bellNotification = (ImageView) v.findViewById(R.id.documentNotification);

        }

        public void setRow(Context context, Folder folder){

            // The id, not the display name, picks the label and icon, so every folder bound here
            // needs a non-null id.
            String folderName = folder.getIdFolder();
            if (folderName.equalsIgnoreCase(Costants.INSPECTION_FOLDER)) {
                nameFolder.setText(context.getString(R.string.report_choice_inspection));
            } else if (folderName.equalsIgnoreCase(Costants.DAILY_FOLDER)) {
                nameFolder.setText(context.getString(R.string.report_choice_journal));
            } else if (folderName.equalsIgnoreCase(Costants.CSE_FOLDER)) {
                nameFolder.setText(context.getString(R.string.report_choice_cse));
            } else {
                nameFolder.setText(folder.getName());
            }
            // This set is wider than the relabelled one: diary, operational accounting and COVID
            // ids keep their own names but still get the private icon.
            if (folderName.equalsIgnoreCase(Costants.INSPECTION_FOLDER)
                    || folderName.equalsIgnoreCase(Costants.CSE_FOLDER)
                    || folderName.equalsIgnoreCase(Costants.DAILY_FOLDER)
                    || folderName.equalsIgnoreCase(Costants.DIARY_FOLDER)
                    || folderName.equalsIgnoreCase(Costants.OPERATIONAL_ACCOUNTING_FOLDER)
                    || folderName.equalsIgnoreCase(Costants.COVID_FOLDER)) {
                imageFolder.setBackground(context.getResources().getDrawable(R.drawable.folder_icon_private));
                // A recycled row may still carry an edit listener from another folder, so it is
                // cleared and the icon made non-clickable.
                imageFolder.setOnClickListener(null);
                imageFolder.setClickable(false);
            } else {

                imageFolder.setBackground(context.getResources().getDrawable(R.drawable.new_modify));

                // setOnClickListener also makes the icon clickable again for a row recycled from a
                // fixed folder.
                imageFolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onEditFolderClick(folder);

                    }
                });

            }
            if (folder.isHasNews()) {
                bellNotification.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so a recycled row does not keep the bell of the folder it
                // showed before.
                bellNotification.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Returns only the view stored by setPrePreviousSelected, or null as set by the constructor.
     */
    public View getPreviousSelected() {
        return this.prePreviousSelectedView;
    }

    public void setPrePreviousSelected(View previousSelectedView) {
        this.prePreviousSelectedView = previousSelectedView;
    }

}
