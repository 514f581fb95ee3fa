/*
 * Backs the file manager with Firebase and an HTTP API. Listings come from live Firestore queries:
 * getFileSystemItems watches the shown folder's children and, through listen2Parent, the folder
 * itself. Each query is held in its own field, replaced on navigation and removed by killListener.
 * Uploads put files in Firebase Storage, then post the items with their download URLs via
 * uploadFileManagerItemsViaAPI, which also writes Realtime Database entries and an analytics
 * event. Uploads, deletes and renames report back through presenter.onMultipleFilesUploaded on the
 * UI thread, and user, project and parent folder are read from the presenter at each call.
 */
package obronix.me.beta.fileManager;

import obronix.me.beta.cameraBurst.Util.FileManagerItem2Upload;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.NotificationObject;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.utils.ConverterPost;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.fileManager.utils.FileManagerUtils;
import obronix.me.beta.fileManager.utils.POSTrequest.POSTUplodadFiles;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileManagerInteractor {


    /**
     * Source of the user, project, parent item and activity for every operation, and receiver of
     * every result.
     */
    private FileManagerPresenter presenter;
    /**
     * Replaced with a new list on each folder snapshot, so a list already passed to the presenter
     * is not added to later.
     */
    private ArrayList<FileManagerItem> items = new ArrayList<>();
    /**
     * Live query on the shown folder's children; it is removed before any replacement, so at most
     * one is active.
     */
    private ListenerRegistration currentFolderListener;
    /**
     * Live query on the shown folder's own document, replaced by listen2Parent and removed when
     * returning to the root.
     */
    private ListenerRegistration parentListener;

    public FileManagerInteractor(FileManagerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Removes both live queries; call it when the listings should stop updating, since otherwise
     * snapshots keep reaching the presenter.
     */
    public void killListener() {
        if(currentFolderListener != null)
            currentFolderListener.remove();

        if(parentListener!=null) {
            parentListener.remove();
        }

    }

    /**
     * Watches the document whose itemID matches and hands it to presenter.saveParentItem on each
     * change. This keeps the presenter's parent item current, and uploadFileManagerItemsViaAPI
     * later uses that item as the upload target.
     */
    public void listen2Parent(String itemFileManagerID)
    {
        Query itemQuery =  FirebaseFirestore.getInstance().collection("fileManager").
                whereEqualTo("itemID",itemFileManagerID);

        //RIMUOVO IL PRECEDENTE LISTENER
        if(parentListener!=null)
            parentListener.remove();


        parentListener = itemQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {

                // Firestore passes a null snapshot when the query fails
                if(documentSnapshots == null)
                    return;

                FileManagerItem parentItem = null;

                // With several matches the last document wins; with none, null is saved.
                for (DocumentSnapshot document : documentSnapshots.getDocuments()) {
                    parentItem = document.toObject(FileManagerItem.class);
                }
                presenter.saveParentItem(parentItem);
            }
        });
    }

    /**
     * Points the single folder listener at parentID, or at the user's root items when it is null,
     * and keeps the presenter's listing sorted and current. Only items of the selected project are
     * returned, and only those whose deleted field equals maskByDeletedField and whose
     * allowedAccessIDs map holds the user's ID set to true.
     */
    public void getFileSystemItems(String parentID, final boolean maskByDeletedField)
    {
        User user = presenter.getUser();
        String activeProjectID = presenter.getSelectedProject().getId();

        //RIMUOVO IL LISTENER ATTIVO
        if(currentFolderListener!=null)
            currentFolderListener.remove();

        Query eventsQuery;


        //SE SONO NELLA HOME RECUPERO GLI ITEM PADRI
        //SE SONO NELLA ROOT DI ALTRI RECUPERO I CONTENUTI DI QUELLA CARTELLA
        //RECUPERO TUTTE LE CARTELLA FIGLIE DELLA CAKRTELLA CORRENTE, CIOE' ITEM PER I QUALI IL PARENTID E' = AL PARENT ID CORRENTEDE ITEM
        if(Util.isStringNull(parentID))
        {
            // FieldPath.of builds a nested path, so for user u1 the filter reads
            // isRootForUserIDs.u1 == true: items marked as a root for this user, with no filter on
            // parentID.
            eventsQuery =  FirebaseFirestore.getInstance().collection("fileManager").
                    whereEqualTo(FieldPath.of("isRootForUserIDs",user.getId()),true)
                    .whereEqualTo("projectID",activeProjectID)
                    .whereEqualTo("deleted", maskByDeletedField)
                    .whereEqualTo(FieldPath.of("allowedAccessIDs",user.getId()), true);
        }
        else
        {
            eventsQuery =  FirebaseFirestore.getInstance().collection("fileManager").
                    whereEqualTo("parentID",parentID)
                    .whereEqualTo("projectID",activeProjectID)
                    .whereEqualTo("deleted", maskByDeletedField)
                    .whereEqualTo(FieldPath.of("allowedAccessIDs",user.getId()), true);

        }



        //SETTO L'ITEM PADRE IN PRESENTER
        if(parentID!=null)
            this.listen2Parent(parentID);
        else {
            if(parentListener!=null)
                parentListener.remove();
            // Clearing the parent at the root means a later upload is sent with a null parentID.
            presenter.setParentItem(null);
        }


        if(currentFolderListener!=null)
            currentFolderListener.remove();


        //RECUPERO TUTTE LE CARTELLE FIGLIE DELLA CAKRTELLA CORRENTE, CIOE' ITEM PER I QUALI IL PARENTID E' = AL PARENT ID CORRENTEDE ITEM
        this.currentFolderListener = eventsQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {

                items = new ArrayList<>();

                if(documentSnapshots!=null)
                {
                    for (DocumentSnapshot document : documentSnapshots.getDocuments()) {

                        FileManagerItem fileManagerItem = document.toObject(FileManagerItem.class);
                        items.add(fileManagerItem);

                    }

                    //ORDINO LA LISTA PER TIPO E POI PER NOME IN ORDINE ALFABETICO
                    Collections.sort(items, FileManagerItem.FileManagerItemComparatorByTypeAndName);

                    //INFORMO IL PRESENTER
                    presenter.onFileSystemItemsRetrieved(items);
                }
                else
                {
                    // A null snapshot means the query failed; the presenter still gets the empty
                    // list, which clears the listing.
                    presenter.onFileSystemItemsRetrieved(items);
                }
            }
        });
    }

    /**
     * Looks up the item with this itemID once and then lists the folder that contains it, so
     * passing the shown folder's ID moves the view one level up. If no document matches, the root
     * is listed, and a failed query changes nothing.
     */
    public void getSpecificItem(String itemID, final boolean isBinModeActive)
    {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        User user = presenter.getUser();
        String activeProjectID = presenter.getSelectedProject().getId();

        db.collection("fileManager")
                .whereEqualTo("itemID",itemID).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            FileManagerItem parentItem = null;

                            for (QueryDocumentSnapshot document : task.getResult()) {

                                parentItem = document.toObject(FileManagerItem.class);
                            }

                            if(parentItem!=null)
                            {
                                getFileSystemItems(parentItem.getParentID(),isBinModeActive);
                            }
                            else
                            {
                                //SONO ALLA HOME
                                getFileSystemItems(null, isBinModeActive);
                            }


                        }
                    }
                });

    }

    /**
     * isPhotos true keeps updateMetrics from adding gallery entries for these items.
     */
    public void uploadPhotos(ArrayList<FileManagerItem> items) {
        this.uploadFileManagerItemsViaAPI(items, true);
    }

    /**
     * Downloads the item's Storage object into a local file named after the item, then reports to
     * presenter.onFileDownlaoded with 200 and that file, or with 500 and nulls.
     */
    public void downloadFile(final FileManagerItem item) {

        try {
            //INIZIALIZZARE COME PRIMA COSA
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // getReferenceFromUrl throws on a URL that is not a Firebase Storage URL; the catch
            // below then reports 500.
            StorageReference httpsReference = storage.getReferenceFromUrl(item.getCloudURL());

            String finalFileName = item.getName();

            //CREO IL FILE
            final File file = FileUtils.createFile(presenter.getActivityMethod(), finalFileName);

            httpsReference.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    presenter.onFileDownlaoded(200,file, item.getMimeType());

                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    long totalBytes = taskSnapshot.getTotalByteCount();
                    long bytesDownloaded = taskSnapshot.getBytesTransferred();

                    // Multiplying by 100.0 makes the division floating point before the cast, e.g.
                    // 512 of 2048 bytes gives 25.
                    int value = (int) ((bytesDownloaded * 100.0) / totalBytes);

                    Util.setPercentageLoader(value);
                }
            }) .addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(Exception exception) {
                     //informo il presenter
                    presenter.onFileDownlaoded(500,null, null);
                }
            });
        }
        catch (Exception e)
        {
           //informo il presenter
            presenter.onFileDownlaoded(500,null, null);
        }
    }

    /**
     * Uploads each file to Storage in parallel and sets its download URL on the item. Once every
     * URL is known, it posts the whole batch through uploadFileManagerItemsViaAPI.
     */
    public void uploadMutipleFiles(ArrayList<FileManagerItem2Upload> items) {
        User user = presenter.getUser();
        Project activeProject = presenter.getSelectedProject();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        FileManagerItem parentItem = presenter.getParentItem();
        // itemsLoaded grows as URLs arrive, in completion order; its size compared with
        // totalLength decides when the batch is posted.
        ArrayList<FileManagerItem> itemsLoaded = new ArrayList<>();

        //COUNTER PER SAPERE QUANDO SONO STATI CARICATI TUTTI I FILE E PROCEDERE A SCRIVERE SUL DB
        int totalLength = items.size();
        ArrayList<String> screenshotsURI = new ArrayList<>();

        for (final FileManagerItem2Upload item2Upload: items) {


            String fileName = item2Upload.getItem().getName();

            // Objects are stored at userID/projectID/fileName, so two files with the same name in
            // one project share a path.
            StorageReference storagePath = storageRef.child(user.getId() + "/" + activeProject.getId() + "/" + fileName);

            //PUT FILE REFERENCE IN ORDER TO CONTINUE TO WRITE ON DATABASE
            UploadTask uploadTask = storagePath.putFile(item2Upload.getUri());

            final FileManagerItem item = item2Upload.getItem();

            // Rethrowing the upload's exception makes getDownloadUrl run only after a successful
            // upload and passes the failure on to onComplete.
            Task<Uri> urlTaskFile = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {

                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful())
                        throw task.getException();

                    return storagePath.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    if (task.isSuccessful()) {
                        //DOWNLOAD FILE URL SUCCESSULLI RETRIEVED FROM FIREESTORAGE
                        String link = task.getResult().toString();

                        item.setCloudURL(link+"");

                        itemsLoaded.add(item);

                        // For three files, the third URL to arrive makes the size 3 and triggers a
                        // single post with all three; a failed file is only logged and is not
                        // counted.
                        if(itemsLoaded.size() == totalLength)
                        {
                            uploadFileManagerItemsViaAPI(itemsLoaded, false);


                        }
                    } else {

                        Log.i("uploadError", task.getException().toString());

                    }
                }
            });
        }
    }

    /**
     * Asks the delete endpoint to remove the given items from the project and, on a successful
     * response, triggers the presenter's refresh on the UI thread.
     */
    public void deleteItem(ArrayList<FileManagerItem> items) {
        User user = presenter.getUser();
        Project activeProject = presenter.getSelectedProject();

        OkHttpClient client = new OkHttpClient();

        HttpUrl.Builder urlBuilder = HttpUrl.parse(FileManagerEndpoints.DELETE).newBuilder();
        urlBuilder.addQueryParameter("collectionID", "fileManager");
        urlBuilder.addQueryParameter("userID", user.getId());
        urlBuilder.addQueryParameter("projectID", activeProject.getId());

        // Each item adds its own objectIDs[] parameter, e.g. two items give
        // objectIDs[]=a&objectIDs[]=b.
        for(FileManagerItem item: items) {
            urlBuilder.addQueryParameter("objectIDs[]", item.getObjectID());
        }

        String url = urlBuilder.build().toString();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // A non-success status throws out of the callback, so the refresh below runs only
                // on success.
                if (!response.isSuccessful())
                {
                    throw new IOException("Unexpected code " + response);
                }

                presenter.getActivityMethod().runOnUiThread(() -> presenter.onMultipleFilesUploaded());

            }
        });
    }

    /**
     * Sends a GET to the rename endpoint with the item's object ID and new name, and on success
     * triggers the presenter's refresh on the UI thread; failures are only printed.
     */
    public void renameFile(FileManagerItem selectedItem, String newName) {
        User user = presenter.getUser();

        try {
            OkHttpClient client = new OkHttpClient();

            HttpUrl.Builder urlBuilder = HttpUrl.parse(FileManagerEndpoints.RENAME).newBuilder();
            urlBuilder.addQueryParameter("collectionID", "fileManager");
            urlBuilder.addQueryParameter("objectID", selectedItem.getObjectID());
            urlBuilder.addQueryParameter("newName", newName);
            String url = urlBuilder.build().toString();

            Request request = new Request.Builder().url(url).get().addHeader("Accept", "application/json").build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so only the error branch
                        // closes the response explicitly.
                        String responseData = response.body().string();

                        presenter.getActivityMethod().runOnUiThread(() -> presenter.onMultipleFilesUploaded());
                    } else {
                        System.out.println("Error: " + response.code());
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    *   BE CAREFUL: using this method you pass a Firestorage URL not the MediaStore one
    * */

    public void uploadFileManagerItemsViaAPI(ArrayList<FileManagerItem> items, boolean isPhotos)
    {
        // Posts the items to the upload endpoint as JSON, placed under the presenter's parent item
        // or, with no parent, under the root. Notification and gallery entries are written first,
        // and the outcome is recorded as an analytics event.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        User user = presenter.getUser();
        Project activeProject = presenter.getSelectedProject();

        String parentID = null;

        if (presenter.getParentItem() != null)
            parentID = presenter.getParentItem().getItemID();

        // ConverterPost packs collection, project, user, parent ID and items into the request body
        // that Gson serializes below.
        POSTUplodadFiles post = ConverterPost.convert("fileManager", activeProject.getId(),
                user.getId(), parentID, items);

        // updateMetrics runs before the request is sent, so its entries are written whatever the
        // endpoint later answers.
        updateMetrics(items, isPhotos);

        MediaType MEDIA_TYPE = MediaType.parse("application/json");

        OkHttpClient client = new OkHttpClient();

        String json = new GsonBuilder().create().toJson(post);
        RequestBody body = RequestBody.create(MEDIA_TYPE, json);

        Request request = new Request.Builder().url(FileManagerEndpoints.UPLOAD)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json")
                .build();


        // The event data follows the uploaded items: it marks a folder creation if any of them is
        // a folder. The size is summed over them.
        boolean isAddingFolder = false;
        long itemsTotalSize = 0;

        for (FileManagerItem item : items) {
            if("folder".equals(item.getType())) {
                isAddingFolder = true;
                break;
            }
        }

        for (FileManagerItem item : items) {
            itemsTotalSize += item.getDimension();
        }

        // Final copies let the callbacks capture these values; e.g. a file of size 1200 plus a
        // folder of size 0 gives CREATE_FOLDER with a total of 1200, cast to int for the event.
        final boolean finalIsAddingFolder = isAddingFolder;
        final long finalItemsTotalSize = itemsTotalSize;

        try {
            // OkHttp runs these callbacks on a background thread.
            client.newCall(request)
                    .enqueue(new Callback() {


                        // Only transport failures land here, and they are recorded as FAILED with
                        // the exception message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            writeFileManagerEvent(
                                    finalIsAddingFolder ?
                                            BigQueryManager.Events.FileManager.CREATE_FOLDER :
                                            BigQueryManager.Events.FileManager.UPLOAD,
                                    BigQueryManager.Events.Statuses.FAILED,
                                    Objects.requireNonNull(e.getLocalizedMessage()),
                                    FileManagerUtils.getItemsNames(items),
                                    FileManagerUtils.getItemsCloudURLs(items),
                                    (int) finalItemsTotalSize, null, null, null
                            );
                        }

                        // The status code is not inspected: any received response refreshes the
                        // view and is recorded as COMPLETE.
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            response.close();
                            presenter.getActivityMethod().runOnUiThread(() -> presenter.onMultipleFilesUploaded());

                            writeFileManagerEvent(
                                    finalIsAddingFolder ?
                                            BigQueryManager.Events.FileManager.CREATE_FOLDER :
                                            BigQueryManager.Events.FileManager.UPLOAD,
                                    BigQueryManager.Events.Statuses.COMPLETE,
                                    "",
                                    FileManagerUtils.getItemsNames(items),
                                    FileManagerUtils.getItemsCloudURLs(items),
                                    (int) finalItemsTotalSize, null, null, null
                            );
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds one multi-path map for the Realtime Database and writes it with a single
     * updateChildren call, which applies all paths together. Non-folder items get a notification
     * under the admin's updates list, and image items get a gallery entry unless isPhotos is set.
     */
    private void updateMetrics(ArrayList<FileManagerItem> screenshots, boolean isPhotos)
    {
        User user = presenter.getUser();
        Project activeProject = presenter.getSelectedProject();
        String parentPath = "Root";

        IftttManager iftttManager = new IftttManager();
        // The IFTTT upload event is sent for the whole batch before any per-item entry is built.
        iftttManager.writeEventUploadNewFM(user, activeProject, screenshots);

        if(presenter.getParentItem() != null)
            parentPath = presenter.getParentItem().getName();

        Map<String, Object> metricMap = new HashMap<>();

        for(FileManagerItem item : screenshots)
        {
            // A fresh random key per item keeps notifications in one batch from overwriting each
            // other.
            String screenshotID = Util.getRandomKey();

            if(!item.getType().equalsIgnoreCase("folder"))
            {
                NotificationObject uploadScreen = new NotificationObject(
                        screenshotID,
                        user.getId(),
                        activeProject.getId(),
                        Costants.DOCUMENT_UPLOAD,
                        item.getObjectID(),
                        activeProject.getName(),
                        parentPath,
                        item.getName(),
                        item.getMimeType(),
                        "customFolder",
                        true,
                        ServerValue.TIMESTAMP, user.getName(),user.getSurname(), item.getCloudURL());


                // The path updates_list/<adminID>/<key> puts the notification in the admin's list,
                // with the parent folder's name, or Root, as its location.
                metricMap.put("updates_list" + "/" + presenter.getAdminID() +
                        "/" + screenshotID, uploadScreen);
            }

            String mimeType = item.getMimeType();

            // Matching is by substring, so image/jpeg or image/png qualify; folders pass through
            // this check too and qualify only if their mime type matches.
            if(!isPhotos && mimeType != null && (mimeType.contains("jpeg") || mimeType.contains("jpg") || mimeType.contains("png") || mimeType.contains("heic")))
            {

                // Keyed by object ID under the dynamic user ID and project, so each object has at
                // most one gallery entry.
                String screenshotPath = "gallery" + "/" + presenter.getDynamicUserID() +
                        "/" + activeProject.getId() + "/" + item.getObjectID();

                PhotoGallery photoItem = new PhotoGallery(ServerValue.TIMESTAMP, item.getCloudURL(), user.getName(), user.getSurname(), user.getId(),  "" + item.getDimension(), "fileMnager");

                metricMap.put(screenshotPath, photoItem);
            }
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(metricMap);
    }

    /**
     * Forwards to BigQueryManager with the application context and logs any exception, so
     * analytics failures do not escape the HTTP callbacks that call this.
     */
    private void writeFileManagerEvent(BigQueryManager.Events.FileManager event, BigQueryManager.Events.Statuses status, String err, String[] names, String[] cloudURLs, Integer totalSize, String[] objectIDs, String[] mimeTypes, Integer numNewElementsUnderFolder) {
        try {
            BigQueryManager.writeFileManagerEvent(
                    presenter.getActivityMethod().getApplicationContext(),
                    event,
                    status,
                    err,
                    names,
                    cloudURLs,
                    totalSize,
                    objectIDs,
                    mimeTypes,
                    numNewElementsUnderFolder
            );
        } catch (Exception e) {
            Log.e("FileManagerInteractor", "Error in sending file manager event", e);
        }
    }

}
