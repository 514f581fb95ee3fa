/*
 * Builds and drives the move/restore dialog. It offers a folder list the user can drill into, a
 * back control, and a confirm button that sends the selected items to the folder currently open.
 * In bin mode the confirm button restores the items instead of moving them. The constructor
 * creates the presenter and clears the shared move parent, so browsing starts at the top level.
 * showMovePopup must run before any folder results arrive, because onFoldersRetrieved and
 * setVisibilityBackIcon use the list and dialog views it inflates.
 */
package obronix.me.beta.fileManager.moveFile;

import obronix.me.beta.R;
import obronix.me.beta.fileManager.FileManagerView;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class MoveView {

    private MovePresenter presenter;
    private Activity activity;
    private TextView confirm;
    private ListView fileSystemListView;
    private FileSystemMoveAdapter adapter;
    private View dialogView;
    private AlertDialog alertDialog;
    private FileManagerView fileManagerView;

    /**
     * Holds the items selected outside the dialog, which are sent unchanged on confirm.
     */
    private ArrayList<FileManagerItem> itemsToMove = new ArrayList<>();
    private boolean isBinModeActive;

    public MoveView(FileManagerView fileManagerView, ArrayList<FileManagerItem> items, boolean isBinModeActive) {
        this.presenter = new MovePresenter(this);
        this.fileManagerView = fileManagerView;
        this.activity = fileManagerView.getActivity();
        this.itemsToMove = items;
        this.isBinModeActive = isBinModeActive;
        // Clearing the shared parent keeps a new dialog from opening inside a folder left open by
        // an earlier one.
        presenter.setParentMoveItem(null);
    }

    public void showMovePopup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(presenter.getActivityMethod());
        LayoutInflater inflater = presenter.getActivityMethod().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.file_manager_popup_move, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();

        fileSystemListView = (ListView) dialogView.findViewById(R.id.documentList);
        confirm = (TextView) dialogView.findViewById(R.id.confirm);

        FileManagerItem parentItem = presenter.getParentMoveItem();
        String itemId = null;
        if (parentItem != null) {
            itemId = parentItem.getItemID();
        }

        // Loads the folders whose parentID is null.
        presenter.retrieveItems(null);
        // Runs before any results arrive, so the back control starts hidden while the parent is
        // null. It runs again after each load.
        setVisibilityBackIcon();

        RelativeLayout closePopup = (RelativeLayout) dialogView.findViewById(R.id.relative_close);

        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        } );

        fileSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FileManagerItem item = (FileManagerItem)fileSystemListView.getAdapter().getItem(position);
                // Only folder rows navigate, and taps on other rows do nothing. The parent is set
                // before the query so the back control reflects it once results arrive.
                if (item.getType().equalsIgnoreCase("folder")) {
                    presenter.setParentMoveItem(item);
                    presenter.retrieveItems(item.getItemID());
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder currently open is the destination. Bin mode restores the items
                // instead of moving them.
                if (isBinModeActive) {
                    presenter.restoreItems(itemsToMove);
                }
                else {
                    presenter.moveItems(itemsToMove);
                }
            }
        });

        alertDialog.show();

        // A transparent window background lets the inflated layout's own background and shape
        // show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public Activity getActivity() {
        return activity;
    }

    public void onFoldersRetrieved(ArrayList<FileManagerItem> list) {
        // Each result creates a new adapter and sets it on the list. replaceData then reassigns
        // the same list and notifies observers.
        adapter = new FileSystemMoveAdapter(presenter, list);
        fileSystemListView.setAdapter(adapter);
        adapter.replaceData(list);

        setVisibilityBackIcon();
    }

    public void showLoader() {
        Util.showLoader(getActivity());
    }

    public void hideLoader() {
        Util.hideLoader();
    }

    public void onItemsMoved() {
        // Only a restore shows a confirmation toast, and both paths close the dialog.
        if (isBinModeActive) {
            fileManagerView.showToast(activity.getString(R.string.file_manager_restore));
        }
        alertDialog.dismiss();
    }

    /**
     * The back control is visible only while a move parent exists. Its listener is reattached on
     * every call, replacing the previous one.
     */
    private void setVisibilityBackIcon() {
        FileManagerItem parentItem = presenter.getParentMoveItem();
        RelativeLayout parentBack = (RelativeLayout) dialogView.findViewById(R.id.parent_back);
        if (parentItem == null) {
            parentBack.setVisibility(View.GONE);
        }
        else {
            parentBack.setVisibility(View.VISIBLE);
        }
        parentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.getBack();
            }
        });
    }
}
