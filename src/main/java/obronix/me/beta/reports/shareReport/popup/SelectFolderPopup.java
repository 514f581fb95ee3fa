/*
 * Shows a dialog listing folders as checkboxes and reports which ones were chosen. On show, each
 * folder is wrapped in a FolderSelectable that starts checked when its ID is in the IDs given to
 * the constructor, and the adapter flips these flags as boxes are clicked. The confirm button
 * collects the IDs of the checked folders, in the order of the folders list, passes them to the
 * callback and closes the dialog. Outside taps and the back key are disabled, so confirming is the
 * only way to close it.
 */
package obronix.me.beta.reports.shareReport.popup;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportContract;
import obronix.me.beta.reports.shareReport.adapter.SelectFolderAdapter;
import obronix.me.beta.reports.shareReport.interfaces.SelectFolderInterface;
import obronix.me.beta.reports.shareReport.utils.FolderSelectable;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class SelectFolderPopup {
    private Activity activity;
    private ShareReportContract.Presenter presenter;
    private SelectFolderInterface selectFolderInterface;
    private ArrayList<Folder> folders;
    private ArrayList<FolderSelectable> folderSelectables = new ArrayList<>();
    private ListView listView;
    /**
     * IDs that start checked; contains is a linear scan, so marking every folder costs folders
     * times IDs comparisons.
     */
    private ArrayList<String> folderIDs;

    public SelectFolderPopup(Activity activity, ShareReportContract.Presenter presenter, SelectFolderInterface selectFolderInterface, ArrayList<Folder> folders, ArrayList<String> folderIDs) {
        this.activity = activity;
        this.presenter = presenter;
        this.selectFolderInterface = selectFolderInterface;
        this.folders = folders;
        this.folderIDs = folderIDs;
    }

    public void show() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        LayoutInflater layoutInflater =
                (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

        View registryList = layoutInflater.inflate(R.layout.share_project_list, null);

        alertDialog.setView(registryList);

        final AlertDialog selectProjectList = alertDialog.create();

        listView = (ListView) registryList.findViewById(R.id.itemList);

        // Built fresh on each show, so checks from an earlier show are lost unless the caller
        // passes the confirmed IDs back in.
        ArrayList<FolderSelectable> folderSelectables = new ArrayList<>();
        for (Folder folder : folders) {
            FolderSelectable folderSelectable = new FolderSelectable(folder, false);

            // Example: folders A, B, C with folderIDs holding only B's ID → B starts checked, A
            // and C unchecked.
            if (folderIDs.contains(folder.getIdFolder())) {
                folderSelectable.setSelected(true);
            }
            folderSelectables.add(folderSelectable);

        }
        // The adapter keeps this same list, so checkbox clicks change the objects read back on
        // confirm.
        final SelectFolderAdapter adapter = new SelectFolderAdapter(presenter, folderSelectables);

        listView.setAdapter(adapter);



        RelativeLayout addProjectButton = (RelativeLayout) registryList.findViewById(R.id.relative_confirm_add);
        addProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<FolderSelectable> status = adapter.getStatus();
                ArrayList<String> registryFolderID = new ArrayList<>();

                // Keeps list order: if A and C are checked the result is [A's ID, C's ID]; with
                // none checked an empty list is still sent.
                for (FolderSelectable folderSelectable : status) {
                    if(folderSelectable.isSelected() == true) {
                        registryFolderID.add(folderSelectable.getFolder().getIdFolder());
                    }
                }
                // The callback runs before dismiss, so it gets the IDs while the dialog is still
                // open.
                selectFolderInterface.onFoldersSelected(registryFolderID);
                selectProjectList.dismiss();


            }
        });

        selectProjectList.show();

        // With outside taps off and back swallowed below, the confirm button is the only exit.
        selectProjectList.setCanceledOnTouchOutside(false);
        selectProjectList.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Swallow the back key so the dialog can only be closed by confirming
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes both the press and the release of the back key, so
                    // the dialog never sees it.
                    return true;
                }
                // Other keys go on to the dialog's default handling.
                return false;
            }
        });


        // Clears the window's default background so only the inflated layout is drawn.
        selectProjectList.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }
}
