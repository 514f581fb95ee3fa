/*
 * Binds a list of selectable file-manager entries to rows of an Android list, with a selection
 * mode that shows checkboxes and a bin mode that changes row colours. Callers pass in or replace
 * the list through replaceData, which stores it and asks the list to redraw. getView then reuses
 * or inflates a row, keeps its ViewHolder in the row's tag, and lets ViewHolder.setRow fill the
 * row from the entry and the current modes. Selection state lives in each
 * FileManagerItemSelectable, so toggling, resetting and reading selections all work on the one
 * list held here, while the user ID and admin ID come from the presenter each time a row is bound.
 */
package obronix.me.beta.fileManager.adapters;

import obronix.me.beta.R;
import obronix.me.beta.fileManager.FileManagerContract;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.FileManagerItemSelectable;
import obronix.me.beta.fileManager.utils.RowItemAdapterListener;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.graphics.Color;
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

public class FileSystemItemAdapter extends BaseAdapter{

    private Activity activity;
    private boolean isSelModeActive;
    private boolean isBinActive;
    /**
     * getList hands out this same list, and toggling or resetting changes its elements in place,
     * so callers see selection changes directly.
     */
    private ArrayList<FileManagerItemSelectable> fileManagerItemSelectables;
    private RowItemAdapterListener rowItemAdapterListener;
    private FileManagerContract.Presenter presenter;

    /**
     * The presenter is read first, so a null presenter fails before the list is checked; a null
     * list makes Preconditions.checkNotNull throw NullPointerException.
     */
    public FileSystemItemAdapter(FileManagerContract.Presenter presenter, ArrayList<FileManagerItemSelectable> fileManagerItemSelectables,
                                 RowItemAdapterListener rowItemAdapterListener) {
        this.activity = presenter.getActivityMethod();
        setList(fileManagerItemSelectables);
        this.presenter = presenter;
        this.rowItemAdapterListener = rowItemAdapterListener;
    }

    /**
     * The mode setters and selection methods call this with the current list only to force every
     * visible row to bind again.
     */
    public void replaceData(ArrayList<FileManagerItemSelectable> fileManagerItemSelectables){
        setList(fileManagerItemSelectables);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<FileManagerItemSelectable> fileManagerItemSelectables) {
        this.fileManagerItemSelectables = Preconditions.checkNotNull(fileManagerItemSelectables);
    }

    public ArrayList<FileManagerItemSelectable> getList(){
        return fileManagerItemSelectables;
    }

    /**
     * Collects the wrapped items whose selected flag is set, in list order; the result is empty
     * when nothing is selected.
     */
    public ArrayList<FileManagerItem> getItemsSelected(){
        ArrayList<FileManagerItem> fileManagerItems = new ArrayList<>();
        for(FileManagerItemSelectable fileManagerItemSelectable: fileManagerItemSelectables){
            if(fileManagerItemSelectable.isSelected()){
                fileManagerItems.add(fileManagerItemSelectable.getFileManagerItem());
            }
        }

        return fileManagerItems;
    }

    @Override
    public int getCount() {
        return fileManagerItemSelectables.size();
    }

    @Override
    public FileManagerItemSelectable getItem(int i) {
        return fileManagerItemSelectables.get(i);
    }

    /**
     * The id is the wrapper's hashCode; FileManagerItemSelectable does not override hashCode, so
     * the id follows the wrapper object, not its item ID.
     */
    @Override
    public long getItemId(int i) {
        return fileManagerItemSelectables.get(i).hashCode();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // A recycled row already carries its ViewHolder in the tag, so child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_manager_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.setRow(getItem(position),position);

        return convertView;
    }

    public void setSelectMode(boolean isActivate){
        isSelModeActive = isActivate;
        replaceData(fileManagerItemSelectables);
    }

    /**
     * Unlike setSelectMode this does not redraw; the new colours appear only when rows are bound
     * again, for example after replaceData or reset.
     */
    public void setBinMode(boolean isBinActive){
        this.isBinActive = isBinActive;
    }

    /**
     * Finds the element equal to the given one, meaning the same item ID ignoring case, flips its
     * flag and redraws. If nothing matches, indexOf returns -1 and get throws
     * IndexOutOfBoundsException.
     */
    public void clickOnItemSelMod(FileManagerItemSelectable fileManagerItemSelectable) {
        FileManagerItemSelectable mFileManagerItem = fileManagerItemSelectables.get(fileManagerItemSelectables.indexOf(fileManagerItemSelectable));
        mFileManagerItem.setSelected(!mFileManagerItem.isSelected());

        replaceData(fileManagerItemSelectables);
    }

    /**
     * Turns both modes off and clears every selection before a single redraw, so checkboxes and
     * colours update together.
     */
    public void reset(){
        isSelModeActive = false;
        isBinActive = false;
        for(FileManagerItemSelectable f: fileManagerItemSelectables){
            f.setSelected(false);
        }
        replaceData(fileManagerItemSelectables);
    }


    public class ViewHolder  {
        private View row;
        private RelativeLayout relativeOption;
        private RelativeLayout container;
        private TextView date;
        private TextView spacer;
        private TextView name;
        private TextView size;
        private TextView createdBy;
        private ImageView typeIcon;
        private ImageView optionIcon;
        private ImageView lockIcon;
        private TextView open_report;
        private CheckBox checkbox;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.pdfName);
            createdBy = view.findViewById(R.id.pdfCreatedBy);
            container = view.findViewById(R.id.container);
            checkbox = view.findViewById(R.id.checkbox);
            date = view.findViewById(R.id.pdfDate);
            size = view.findViewById(R.id.pdfSize);
            spacer = view.findViewById(R.id.spacer);
            relativeOption = view.findViewById(R.id.relative_option);
            optionIcon = view.findViewById(R.id.iconOption);
            lockIcon = view.findViewById(R.id.lock_icon);
            open_report = view.findViewById(R.id.open_report);
            typeIcon = view.findViewById(R.id.type_icon);
            row = view;
        }

        /**
         * Fills one row from an entry and the adapter's modes; pos drives the alternating colours
         * and the trailing spacer. Later blocks overwrite visibility set by earlier ones, so their
         * order decides what is shown.
         */
        public void setRow(final FileManagerItemSelectable fileManagerItemSelectable, final int pos) {


            FileManagerItem fileManagerItem = fileManagerItemSelectable.getFileManagerItem();
            name.setText(fileManagerItem.getName());
            createdBy.setText(fileManagerItem.getOwnerFullName());
            // Size and date stay empty if formatting throws. Errors from size or date formatting are only
            // logged, and binding goes on.
            String sSize = "";
            try {
                sSize = Util.humanReadableByteCount(fileManagerItem.getDimension(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String dateString = Util.convertFirestoreTimestamp(fileManagerItem.getTimestamp());
                date.setText(dateString);
            }catch (Exception e){
                date.setText("");
                e.printStackTrace();
            }

            // Folders hide the size field; other items show the formatted size, which stays empty
            // if formatting failed.
            if (!fileManagerItem.getType().equalsIgnoreCase(FileManagerItem.TYPE_FOLDER)) {
                size.setVisibility(View.VISIBLE);
                size.setText(sSize);
            } else {
                size.setVisibility(View.GONE);
            }

            // Only the last row shows the spacer: with 5 entries, pos 4 shows it and pos 0 to 3
            // hide it.
            if (pos == fileManagerItemSelectables.size() - 1) {
                spacer.setVisibility(View.VISIBLE);
            } else {
                spacer.setVisibility(View.GONE);
            }

            // Even positions take the first colour and odd ones the second, so pos 0 and 2 match
            // and pos 1 differs.
            if(isBinActive){
                if(pos%2==0){
                    container.setBackgroundColor(Color.parseColor("#eeeeee"));
                }else{
                    container.setBackgroundColor(Color.parseColor("#dddddd"));
                }
            }else{
                if(pos%2==0){
                    container.setBackgroundColor(activity.getResources().getColor(R.color.white_two));
                }else{
                    container.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
            }

            String type = fileManagerItem.getType();
            if(type.equalsIgnoreCase(FileManagerItem.TYPE_FOLDER))
                typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_folder));
            else{
                // A null MIME type is treated as empty and gets the default icon. Matching is by
                // substring and the first hit wins, so "application/pdf" takes the PDF icon and
                // "image/png" the image icon.
                String  docType = fileManagerItem.getMimeType();
                if(docType == null)docType="";
                if(docType.contains("pdf"))
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_pdf));
                else if(docType.contains("jpeg") || docType.contains("jpg") || docType.contains("png") || docType.contains("heic") || docType.contains("heif"))
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_jpeg));
                else if(docType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || docType.contains("application/vnd.ms-excel"))
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_xls));
                else if(docType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || docType.contains("application/msword"))
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_docx));
                else
                    typeIcon.setBackground(activity.getResources().getDrawable(R.drawable.folder_doc));
            }


            // In selection mode the checkbox replaces the option icon, then is hidden again when
            // the current user's ID is in the item's viewer list, so those items cannot be toggled
            // from the row.
            if (isSelModeActive) {
                checkbox.setVisibility(View.VISIBLE);
                optionIcon.setVisibility(View.GONE);
                // Listeners are set on every bind so a recycled row acts on the entry it shows
                // now, not the one it showed before.
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickOnItemSelMod(fileManagerItemSelectable);
                    }
                });
                if(fileManagerItem.isViewerPresent(presenter.getUser().getId())){
                    checkbox.setVisibility(View.GONE);
                }else{
                    checkbox.setVisibility(View.VISIBLE);
                }
            } else {
                checkbox.setVisibility(View.GONE);
                optionIcon.setVisibility(View.VISIBLE);
            }

            // The option area is hidden only for non-static items whose viewer list holds the
            // current user; static items keep it.
            if(!fileManagerItem.isStatic() && fileManagerItem.isViewerPresent(presenter.getUser().getId())){
                relativeOption.setVisibility(View.GONE);
            }else{
                relativeOption.setVisibility(View.VISIBLE);
            }


            // Taps are passed on with the option icon as the view and the bound item, and are
            // ignored while selection mode is on.
            relativeOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isSelModeActive)
                        rowItemAdapterListener.onMenuClicked(optionIcon, fileManagerItem);
                }
            });

            open_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            if(fileManagerItemSelectable.isSelected()){
                checkbox.setChecked(true);
            }else{
                checkbox.setChecked(false);
            }

            // Only static folders show the lock. For them the option icon is hidden when
            // Util.isStringNull reports the presenter's admin ID as not null, overriding what the
            // selection-mode block set earlier.
            if(type.equalsIgnoreCase(FileManagerItem.TYPE_FOLDER)){
                if (fileManagerItem.isStatic()) {
                    lockIcon.setVisibility(View.VISIBLE);
                    if(!Util.isStringNull(presenter.getAdminID())){
                        optionIcon.setVisibility(View.GONE);
                    }else{
                        optionIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    lockIcon.setVisibility(View.GONE);
                }
            }else{
                lockIcon.setVisibility(View.GONE);
            }
        }
    }
}
