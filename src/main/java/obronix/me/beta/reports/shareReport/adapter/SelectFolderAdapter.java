/*
 * Backs a checkbox list of folders, each wrapped in a FolderSelectable whose selected flag the
 * row's checkbox flips when clicked. The list passed in is kept by reference, and getStatus
 * returns that same list, so the caller reads the user's choices straight from the objects it
 * supplied. Rows are recycled through a ViewHolder kept in each view's tag, and every bind sets
 * the checkbox from the model flag before attaching a toggle listener.
 */
package obronix.me.beta.reports.shareReport.adapter;

import obronix.me.beta.R;
import obronix.me.beta.registry.adapter.OnItemClickListener;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportContract;
import obronix.me.beta.reports.shareReport.utils.FolderSelectable;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectFolderAdapter extends BaseAdapter {
    /**
     * Shared with the caller; the checkbox listeners change the selected flags inside these
     * objects directly.
     */
    private ArrayList<FolderSelectable> folderSelectables;
    private OnItemClickListener itemClickListener;
    private Activity activity;
    private ShareReportContract.Presenter presenter;
    private View previousSelectedView;

    public SelectFolderAdapter(ShareReportContract.Presenter presenter, ArrayList<FolderSelectable> folderSelectables) {
        setList(folderSelectables);
        this.presenter = presenter;
        this.previousSelectedView = null;
    }

    public void replaceData(ArrayList<FolderSelectable> folderSelectables) {
        setList(folderSelectables);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<FolderSelectable> folderSelectables) {
        this.folderSelectables = folderSelectables;
    }

    @Override
    public int getCount() {
        return folderSelectables.size();
    }

    /**
     * Returns the live list, not a snapshot, so its flags reflect every checkbox click made so
     * far.
     */
    public ArrayList<FolderSelectable> getStatus() {
        return folderSelectables;
    }

    @Override
    public FolderSelectable getItem(int i) {
        return folderSelectables.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode, so items with equal hash codes share an id.
        return folderSelectables.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {


        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolder viewHolder;
        // Inflates only when there is no recycled view; the holder kept in the tag saves repeated
        // findViewById calls.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.journal_dm_registry_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.setRow(view.getContext(), folderSelectables.get(position), position);

        return view;
    }


    public class ViewHolder {
        private View row;
        private TextView emailText;
        private CheckBox checkBox;
        private ImageView deleteIcon;


        public ViewHolder(View view) {
            this.row = view;
            this.checkBox = (CheckBox) view.findViewById(R.id.checkObject);
            this.emailText = (TextView) view.findViewById(R.id.text_email);
            this.deleteIcon = (ImageView) view.findViewById(R.id.modifyIcon);
        }

        public void setRow(Context context, FolderSelectable folderSelectable, int position) {
            emailText.setText(folderSelectable.getFolder().getName());
            // The checkbox is always set from the model, because a recycled row may still show
            // another folder's checked state.
            if (folderSelectable.isSelected() == true) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // The click has already toggled the checkbox on screen; flipping the model flag keeps
            // the two in step. Example: unchecked folder, click → box shows checked, flag goes
            // false to true.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    folderSelectable.setSelected(!folderSelectable.isSelected());
                }
            });
            // The item layout includes a modify icon that this folder list never shows, so it is
            // hidden on every bind.
            deleteIcon.setVisibility(View.GONE);

        }
    }
}
