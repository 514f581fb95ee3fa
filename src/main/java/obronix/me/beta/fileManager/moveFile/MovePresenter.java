/*
 * Sits between MoveView and MoveInteractor. A view action shows the loader and starts interactor
 * work, and an interactor result hides the loader and goes back to the view. The folder currently
 * chosen as the move target is stored in the DataRepository singleton rather than in this object.
 * It therefore outlives a presenter until MoveView's constructor clears it. Project and user are
 * also read from that singleton on each request.
 */
package obronix.me.beta.fileManager.moveFile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;

public class MovePresenter {

    private MoveInteractor interactor;
    private MoveView moveView;

    public MovePresenter(MoveView view) {
        this.moveView = view;
        this.interactor = new MoveInteractor(this);
    }

    public void retrieveItems(String itemId) {
        moveView.showLoader();
        interactor.retrieveFolders(itemId);
    }

    public String getAdminID() {
        return DataRepository.getInstance().getAuthPermission().getId_admin();
    }

    public FileManagerItem getParentItem() {
        return DataRepository.getInstance().getFileManagerItemParent();
    }

    public void onFoldersRetrieved(ArrayList<FileManagerItem> items) {
        moveView.hideLoader();
        moveView.onFoldersRetrieved(items);
    }

    public Activity getActivityMethod() {
        return moveView.getActivity();
    }

    public FileManagerItem getParentMoveItem() {
        return DataRepository.getInstance().getFileManagerMoveParent();
    }

    public void setParentMoveItem(FileManagerItem item) {
        DataRepository.getInstance().setFileManagerMoveParent(item);
    }

    /**
     * Goes up one level, which requires a current move parent; the back control is visible only
     * when one exists. The item named by the parent's parentID becomes the new parent, or null if
     * no match is found.
     */
    public void getBack() {
        moveView.showLoader();
        String parentID = getParentMoveItem().getParentID();
        interactor.getSpecificItem(parentID);
    }

    /**
     * The destination is the current move parent. When it is null, the request is sent with an
     * empty destination.
     */
    public void moveItems(ArrayList<FileManagerItem> list) {
        moveView.showLoader();
        interactor.moveItems(getParentMoveItem(), list);
    }

    public void restoreItems(ArrayList<FileManagerItem> list) {
        moveView.showLoader();
        interactor.restoreItems(getParentMoveItem(), list);
    }

    public void onItemsMoved() {
        moveView.hideLoader();
        moveView.onItemsMoved();
    }

    /**
     * The failure path shows a generic error toast and leaves the dialog open.
     */
    public void onItemsMoveFailed() {
        moveView.hideLoader();
        Toast.makeText(getActivityMethod(), getActivityMethod().getString(R.string.alert_error_message), Toast.LENGTH_LONG).show();
    }

    public Project getSelectedProject() {
        return DataRepository.getInstance().getSelectedProject();
    }

    public User getUser() {
        return DataRepository.getInstance().getUser();
    }
}
