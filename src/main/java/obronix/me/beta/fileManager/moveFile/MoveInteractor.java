/*
 * Does the data work for the move dialog: Firestore queries that list folders or look up one item,
 * and HTTP calls to a move or a restore endpoint. Each method reads the current project and user
 * from the presenter, and every outcome returns through a presenter callback. Firestore completion
 * listeners attached without an executor run on the main thread. OkHttp callbacks run on a worker
 * thread, so the HTTP paths post to the UI thread through the Activity before calling the
 * presenter. getSpecificItem chains into retrieveFolders, so navigating up runs two queries in
 * sequence.
 */
package obronix.me.beta.fileManager.moveFile;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.utils.Util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MoveInteractor {

    private MovePresenter presenter;
    /**
     * Holds the last folder list. Each successful query builds a new list, so a list already
     * handed to the presenter is not changed afterward.
     */
    private ArrayList<FileManagerItem> items = new ArrayList<>();

    public MoveInteractor(MovePresenter presenter) {
        this.presenter = presenter;
    }

    public void retrieveFolders(String itemId) {
        Project project = presenter.getSelectedProject();
        User user = presenter.getUser();

        Query query;

        // When the presenter reports an admin ID, a folder only needs the user's entry in
        // allowedAccessIDs; otherwise the user must also appear in editorIDs. Both queries keep
        // only undeleted folders under itemId in the current project. A null itemId matches
        // documents whose parentID is null.
        if (!Util.isStringNull(presenter.getAdminID()))
            query = FirebaseFirestore.getInstance().collection("fileManager")
                    .whereEqualTo("type", "folder")
                    .whereEqualTo("parentID", itemId)
                    .whereEqualTo("projectID", project.getId())
                    .whereEqualTo("deleted", false)
                    .whereEqualTo(FieldPath.of("allowedAccessIDs", user.getId()), true);
        else
            query = FirebaseFirestore.getInstance().collection("fileManager")
                    .whereEqualTo("type", "folder")
                    .whereEqualTo("parentID", itemId)
                    .whereEqualTo("projectID", project.getId())
                    .whereArrayContains("editorIDs", user.getId())
                    .whereEqualTo("deleted", false)
                    .whereEqualTo(FieldPath.of("allowedAccessIDs", user.getId()), true);

        query.get()
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    // On failure, no callback reaches the presenter.
                    if (task.isSuccessful()) {

                        items = new ArrayList<>();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            FileManagerItem item = document.toObject(FileManagerItem.class);
                            items.add(item);
                        }
                        // The list is sorted with FileManagerItem's type-and-name comparator
                        // before it is handed over, and the adapter shows rows in that order.
                        Collections.sort(items, FileManagerItem.FileManagerItemComparatorByTypeAndName);
                        presenter.onFoldersRetrieved(items);
                    }
                }
            });
    }

    /**
     * Asks the restore endpoint to place the items under newParent. A null newParent sends
     * destinationObjectID with no value. One objectIDs[] parameter is added per item in list
     * order, so two items produce two entries.
     */
    public void restoreItems(FileManagerItem newParent, ArrayList<FileManagerItem> list) {
        Project project = presenter.getSelectedProject();
        User user = presenter.getUser();

        OkHttpClient client = new OkHttpClient();

        String parentID = null;
        if (newParent != null) {
            parentID = newParent.getObjectID();
        }

        // HttpUrl.parse returns null for an endpoint it cannot parse, and newBuilder would then
        // throw here.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(FileManagerEndpoints.RESTORE).newBuilder();
        httpBuilder.addQueryParameter("collectionID", "fileManager");
        httpBuilder.addQueryParameter("userID", user.getId());
        httpBuilder.addQueryParameter("projectID", project.getId());
        httpBuilder.addQueryParameter("destinationObjectID", parentID);

        for (FileManagerItem item : list) {
            httpBuilder.addQueryParameter("objectIDs[]", item.getObjectID());
        }

        String url = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once. The callback fires on an OkHttp worker thread, which is why
        // each path posts to the UI thread before the presenter shows toasts or dismisses dialogs.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoveFailed());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // On a non-2xx status the failure is posted to the UI first, because the
                    // IOException thrown afterward goes back to OkHttp, not to the presenter. The
                    // finally block closes the response on both paths.
                    if (!response.isSuccessful()) {
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoveFailed());
                        throw new IOException("Unexpected code " + response);
                    }
                    presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoved());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Builds the same kind of request as restoreItems but against the MOVE endpoint. It sends one
     * sourceObjectIDs[] parameter per item and no projectID.
     */
    public void moveItems(FileManagerItem newParent, ArrayList<FileManagerItem> list) {
        presenter.getSelectedProject();
        User user = presenter.getUser();

        OkHttpClient client = new OkHttpClient();

        String parentID = null;
        if (newParent != null) {
            parentID = newParent.getObjectID();
        }

        HttpUrl.Builder httpBuilder = HttpUrl.parse(FileManagerEndpoints.MOVE).newBuilder();
        httpBuilder.addQueryParameter("collectionID", "fileManager");
        httpBuilder.addQueryParameter("userID", user.getId());
        httpBuilder.addQueryParameter("destinationObjectID", parentID);

        for (FileManagerItem item : list) {
            httpBuilder.addQueryParameter("sourceObjectIDs[]", item.getObjectID());
        }

        String url = httpBuilder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoveFailed());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoveFailed());
                        throw new IOException("Unexpected code " + response);
                    }
                    presenter.getActivityMethod().runOnUiThread(() -> presenter.onItemsMoved());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Looks up the item whose itemID equals itemId and that the user may access, makes it the move
     * parent, and then lists its child folders.
     */
    public void getSpecificItem(final String itemId) {
        presenter.getSelectedProject();
        User user = presenter.getUser();
        FirebaseFirestore.getInstance().collection("fileManager").whereEqualTo("itemID", itemId)
                .whereEqualTo(FieldPath.of("allowedAccessIDs", user.getId()), true)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // A failed query returns without calling the presenter.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        FileManagerItem item = null;
                        // If several documents match, the last one iterated wins. If none match,
                        // item stays null.
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            item = document.toObject(FileManagerItem.class);
                        }
                        // The parent is stored before listing, so the back-control check that runs
                        // after the folders arrive sees the new parent.
                        presenter.setParentMoveItem(item);
                        if (item != null) {
                            retrieveFolders(item.getItemID());
                        }
                        else {
                            // With no match, the parent is now null and folders whose parentID is
                            // null are listed.
                            retrieveFolders(null);
                        }
                    }
                });
    }
}
