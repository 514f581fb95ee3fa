/*
 * Backs the documents screen by reading and writing folder, document, photo, notification and
 * access records in the Firebase Realtime Database, and by moving file bytes to and from Firebase
 * Storage. It also posts a file to a backend over HTTP. Database paths are built from the
 * presenter's dynamic user ID, selected project ID and folder ID, so the presenter must already
 * have a current user and a selected project. The long-lived folder and file listeners are kept in
 * fields so that a later call can detach the earlier listener before attaching a new one. Results
 * go back through presenter callbacks, mostly as 200, 400, 404 or 500 style codes.
 */
package obronix.me.beta.documents.showDocuments;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Notification;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.model.NotificationObject;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.poi.util.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no business rules of its own beyond path building, permission filtering and list caching;
 * every request starts from a presenter call and ends in a presenter callback or a fire-and-forget
 * database write.
 */
public class DocumentsInteractor {

    /**
     * Supplies the current user, selected project, admin ID and dynamic user ID on each call, and
     * receives every result. It is read fresh inside each method, so a project switch between
     * calls changes the paths used.
     */
    private DocumentsPresenter mPresenter;

    /**
     * Resolves string resources (table names, backend base URL, notification texts) and is the
     * context passed to FileUtils.createFile.
     */
    private Activity activity;

    //Events
    private ValueEventListener valueEventListener;
    /**
     * Kept so that a repeated retrievePhotos can detach it from the photos path.
     */
    private ValueEventListener valueEventListenerRetrievePhotos;
    /**
     * Attached to myRefFiles together with valueEventListenerRetrieveFile; retrieveFiles detaches
     * both before switching folders.
     */
    private ChildEventListener childEventListenerRetrieveFile;
    private ValueEventListener valueEventListenerRetrieveFile;

    private ChildEventListener listenerFolder;

    //References
    private DatabaseReference myRefFolders;
    /**
     * Null until the first retrieveFiles call, which is why the detach step there checks it first.
     */
    private DatabaseReference myRefFiles;
    private DatabaseReference myRefPhotos;

    /**
     * Replaced with a new list on every folder event, so a list handed earlier to the presenter is
     * not changed by later events.
     */
    private ArrayList<Folder> mCurrentFolderList = new ArrayList<>();
    /**
     * Updated in place by the child listener and replaced on removals and on each retrieveFiles
     * call.
     */
    private ArrayList<Document> mCurrentDocuments = new ArrayList<>();
    private ArrayList<Document> mCurrentPhotos = new ArrayList<>();
    //CONSTRUCTOR
    DocumentsInteractor(Activity activity, DocumentsPresenter presenter) {
        this.listenerFolder = null;
        // Starts as null together with valueEventListener, so the first retrieveFolders call skips
        // the detach step.
        this.myRefFolders = null;
        this.mPresenter = presenter;
        this.activity = activity;
    }

    /**
     * Starts AlfrescoTask on a background thread; the HTTP status arrives later through
     * onApiReturnCode. Only the document is passed on.
     */
    public void sendToABD(Folder folder, Document d){
        new AlfrescoTask().execute(d);
    }

    /**
     * Fetches the document bytes from its urlCloud, requests a JWT from the backend, then posts
     * the bytes as a multipart form. The result is the upload's HTTP status, or 404 when no upload
     * response was obtained.
     */
    public class AlfrescoTask extends AsyncTask<Document, Void,Integer> {

        protected Integer doInBackground(Document... params) {

            Response responseAPI= null;

            Document d= params[0];
            byte[] image = null;
            // Try-with-resources closes the stream. An IOException is swallowed, and image then
            // stays null.
            try (InputStream in = new URL(d.getUrlCloud()).openStream()) {
                image = IOUtils.toByteArray(in);
            } catch (IOException e) {
            }

            OkHttpClient clientJWT = new OkHttpClient().newBuilder()
                    .build();
            // Form body for the token request, carrying only the username and password fields.
            RequestBody bodyJWT = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("username","YOUR_USERNAME")
                    .addFormDataPart("password","YOUR_PASSWORD")
                    .build();
            Request requestJWT = new Request.Builder()
                    .url(activity.getString(R.string.backend_base_url) + "gateway/api/myaedes/authenticate/generatejwt/v2")
                    .method("POST", bodyJWT)
                    .build();

            // Synchronous call, allowed because doInBackground runs off the main thread.
            try(Response response = clientJWT.newCall(requestJWT).execute()) {
                String jwtToken = response.body().string();
                // Takes the first Set-Cookie header and keeps only its name=value part. For
                // example, "SESSION=abc; Path=/; HttpOnly" becomes "SESSION=abc". With no
                // Set-Cookie header, get(0) throws IndexOutOfBoundsException, which the outer
                // catch handles.
                String cookie = response.headers().values("Set-Cookie").get(0).split(";")[0];
                response.close();
                // The body must be a JSON object; its "id" field is used as the bearer token. A
                // missing field throws JSONException.
                JSONObject obj = new JSONObject(jwtToken);
                String token= obj.getString("id");

                try{
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();

                    // The same credentials plus a filedata part named after the document, sent
                    // with content type application/pdf whatever the real extension is.
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("username","YOUR_USERNAME")
                            .addFormDataPart("password","YOUR_PASSWORD")
                            .addFormDataPart("filedata",d.getName(),
                                    RequestBody.create(MediaType.parse("application/pdf"), image))
                            .build();
                    // Sends the token as a Bearer Authorization header and the cookie value, with
                    // path attributes appended, in a header named Set-Cookie.
                    Request request = new Request.Builder()
                            .url(activity.getString(R.string.backend_base_url) + "gateway/api/myaedes/sites/demoacdat500/children")
                            .method("POST", body)
                            .addHeader("Authorization", "Bearer "+token)
                            .addHeader("Set-Cookie", cookie+" Path=/gateway; HttpOnly;")
                            .build();
                    // Only the status code is read from responseAPI afterwards, and that value
                    // stays available after close.
                    Response response2 = client.newCall(request).execute();
                    responseAPI= response2;
                    response2.close();
                }catch(Exception e){
                    // Upload failures are only logged, so responseAPI stays null and the task
                    // reports 404.
                    Log.i("appAP", e.toString());
                }

            } catch (IOException | JSONException | IndexOutOfBoundsException e) {
                // Errors in the token step are swallowed: the upload is never tried and the result
                // becomes 404.
                e.getLocalizedMessage();
            }

            // Example: a 201 upload response returns 201; any path that never reached the upload
            // response returns 404.
            return responseAPI!=null? responseAPI.code():404;

        }

        /**
         * Runs on the main thread, so the presenter callback may touch the UI.
         */
        protected void onPostExecute(Integer returnCode) {
            mPresenter.onApiReturnCode(returnCode);
        }
    }

    /**
     * Writes records for documents that already carry a cloud URL; nothing is uploaded to storage
     * here. Each document goes under a random key in the current user's folder_detail, with a
     * matching notification in the admin's updates_list. All entries go in one updateChildren
     * call, and no outcome is reported to the presenter.
     */
    public void uploadPhotos(final Folder folder, final ArrayList<Document> pdfsToWrite){
        final String idAdmin= mPresenter.getAdminID();
        final Project curP= mPresenter.getSelectedProject();
        final String dynamicUserID= mPresenter.getDynamicUserID();

        Map<String, Object> updatesForDatabase = new HashMap<>();

        for(final Document doc: pdfsToWrite){
            // The database key comes from Util.getRandomKey, but the document's idContent is not
            // set to it, so the notification carries whatever idContent the document already had.
            String signPdfKey= Util.getRandomKey();

            updatesForDatabase.put("folder_detail" + "/" +dynamicUserID+ "/" + curP.getId() +"/"+folder.getIdFolder()+"/"+signPdfKey, doc);

            String notificationKey= Util.getRandomKey();
            User me= mPresenter.getCurrentUser();

            // ServerValue.TIMESTAMP is filled in by the database server when the write is applied.
            NotificationObject notificationTask= new NotificationObject(notificationKey, me.getId(), curP.getId(), Costants.DOCUMENT_UPLOAD, doc.getIdContent(), curP.getName(), folder.getName(), doc.getName(), doc.getExtension(),"customFolder", true, ServerValue.TIMESTAMP ,me.getName(), me.getSurname(), doc.getUrlCloud());
            updatesForDatabase.put("updates_list" +"/"+idAdmin + "/" + notificationKey, notificationTask);

        }

        FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);
    }

    /**
     * Works in two passes. The first pass gives each DocumentToWrite a storage path of
     * idAdmin/TASK_DOCUMENT_FOLDER/pushKey/name. The second starts all uploads at once. Each
     * successful upload adds its document to docs; the completion that brings docs up to pdfSize
     * writes every record and notification in one batch and calls onPDFUploaded. A failed upload
     * is only logged, so docs never reaches pdfSize, and neither the batch nor the callback
     * happens.
     */
    public void addPdfDocument(final Folder folder, ArrayList<DocumentToWrite> pdfsToWrite) {


        final String idAdmin= mPresenter.getAdminID();
        final StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        final Project curP= mPresenter.getSelectedProject();
        final ArrayList<Document> docs= new ArrayList<>();
        // Target count for the completion check; it is captured before any upload starts.
        final int pdfSize= pdfsToWrite.size();

        ArrayList<StorageReference> references= new ArrayList<>();

        for(DocumentToWrite d: pdfsToWrite){
            Document doc= d.getDocument();
            // push().getKey() makes a unique key on the client without a network round trip, so
            // two files with the same name get separate storage paths.
            String signPdfKey= FirebaseDatabase.getInstance().getReference().push().getKey();
            StorageReference pdfSignReference = storageRef.child(idAdmin +"/"+ Costants.TASK_DOCUMENT_FOLDER+"/"+ signPdfKey +"/"+ doc.getName());
            d.setStorageReference(pdfSignReference);
            references.add(pdfSignReference);
        }

        // The uploads run concurrently and finish in any order, so docs can be ordered differently
        // from pdfsToWrite.
        for(final DocumentToWrite d: pdfsToWrite){
            UploadTask uploadTask = d.getStorageReference().putFile(d.getUri());
            final Document doc= d.getDocument();
            // Rethrowing a failed upload skips the download-URL request and passes the failure on
            // to onComplete.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download URL
                    return d.getStorageReference().getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    // Task listeners added without an executor run on the main thread, so the
                    // docs.add and size checks from different uploads do not interleave.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        final String fileurl= downloadUri.toString();
                        doc.setUrlCloud(""+fileurl);
                        String key= FirebaseDatabase.getInstance().getReference().push().getKey();
                        // A fresh push key becomes both the document's idContent and its
                        // folder_detail key, and it is also what the notification refers to.
                        doc.setIdContent(key);
                        docs.add(doc);

                        // Example with three files: the first two successful completions only add
                        // to docs; the third makes the size 3 and triggers the batch write.
                        if(docs.size()== pdfSize){

                            Map<String, Object> updatesForDatabase = new HashMap<>();
                            final String dynamicUserID= mPresenter.getDynamicUserID();
                            // This loop variable shadows the captured doc of the enclosing
                            // listener.
                            for(Document doc: docs){
                                updatesForDatabase.put("folder_detail" + "/" +dynamicUserID+ "/" + curP.getId() +"/"+folder.getIdFolder()+"/"+doc.getIdContent(), doc);

                                String notificationKey= Util.getRandomKey();
                                User me= mPresenter.getCurrentUser();

                                NotificationObject notificationTask= new NotificationObject(notificationKey, me.getId(), curP.getId(), Costants.DOCUMENT_UPLOAD, doc.getIdContent(), curP.getName(), folder.getName(), doc.getName(), doc.getExtension(),"customFolder", true, ServerValue.TIMESTAMP ,me.getName(), me.getSurname(), doc.getUrlCloud());
                                updatesForDatabase.put("updates_list" +"/"+idAdmin + "/" + notificationKey, notificationTask);

                            }

                            FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);

                            mPresenter.onPDFUploaded();
                        }

                    } else {
                        Log.i("appAPERROR", task.getException().toString());
                    }
                }
            });

        }
    }

    /**
     * Attaches a persistent listener to the selected project's folder list. Each change rebuilds
     * mCurrentFolderList by applying the accounting permission and the shared-project folder
     * filter. On non-smartphones it also loads the files of the folder at the selected index. The
     * outcome is reported as either the empty state or the refreshed list.
     */
    public void retrieveFolders(){

        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String dynamicUserID= mPresenter.getDynamicUserID();

        // Detaches the earlier listener from the earlier reference before myRefFolders is
        // reassigned below, so a project switch does not leave the old path firing.
        if(valueEventListener != null) {
            myRefFolders.removeEventListener(valueEventListener);
        }

        valueEventListener= new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                mCurrentFolderList = new ArrayList<>();

                // Read once per event and compared against positions in the filtered list, not in
                // the raw snapshot.
                int selectedFolderIndex = mPresenter.getSelectedFodlerIndex();

                for (DataSnapshot fSnap : dataSnapshot.getChildren()) {

                    Folder f = fSnap.getValue(Folder.class);
                    // The folder's ID is taken from the snapshot key, not from the stored value.
                    f.setIdFolder(fSnap.getKey());

                    // Folders whose ID is "Accounting" or "SAL", in any letter case, also need
                    // accounting permission. A null permission object counts as allowed.
                    if(f.getIdFolder().equalsIgnoreCase("Accounting") || f.getIdFolder().equalsIgnoreCase("SAL")){
                        if(mPresenter.getAuthPermission()== null || mPresenter.getAuthPermission().isAccounting()){
                            Project curP= mPresenter.getSelectedProject();
                            if(!Util.isStringNull(curP.getTypeOfSharing())){//Progetto condiviso: solo le cartelle autorizzate

                                ArrayList<String> folderIDs= curP.getProjectAuth().getFolderIDs();

                                // In a shared project, a null folderIDs list hides every folder.
                                if(folderIDs!= null && folderIDs.contains(f.getIdFolder())){
                                    mCurrentFolderList.add(f);
                                }
                            }else{
                                mCurrentFolderList.add(f);
                            }
                        }
                    }else{
                        // Other folders get only the sharing filter, with no permission check.
                        Project curP= mPresenter.getSelectedProject();
                        if(!Util.isStringNull(curP.getTypeOfSharing())){//Progetto condiviso: solo le cartelle autorizzate

                            ArrayList<String> folderIDs= curP.getProjectAuth().getFolderIDs();

                            if(folderIDs!= null && folderIDs.contains(f.getIdFolder())){
                                mCurrentFolderList.add(f);
                            }
                        }else{
                            mCurrentFolderList.add(f);
                        }
                    }
                    // Fires when f has just been appended as the element at selectedFolderIndex.
                    // The reference check fails when f was filtered out, because the last element
                    // is then an earlier folder. Example: with selectedFolderIndex 2, the third
                    // kept folder makes the size 3 and triggers retrieveFiles; this happens at
                    // most once per event.
                    if (mCurrentFolderList.size() > 0
                            && selectedFolderIndex == mCurrentFolderList.size() - 1
                            && mCurrentFolderList.get(mCurrentFolderList.size() - 1) == f
                            && !mPresenter.isSmartphone()) {
                        mPresenter.retrieveFiles(f);
                    }
                }

                // When nothing survives the filter, refreshFolderList is not called, so the
                // presenter is not handed an empty list.
                if (mCurrentFolderList.size() == 0) {
                    //Nessuna cartella presente
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
                } else {
                    mPresenter.refreshFolderList(mCurrentFolderList);
                }
            }
            // Read errors are ignored and the presenter gets no callback.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The path is the table_folder_list resource, then the dynamic user ID, then the project
        // ID.
        myRefFolders = FirebaseDatabase.getInstance().getReference(activity.getString(R.string.table_folder_list)).child(dynamicUserID).child(curP.getId());
        myRefFolders.addValueEventListener(valueEventListener);
    }

    /**
     * Appends one access record under accesses/userId/pushKey, fire-and-forget. For example,
     * description "Login" and descriptionNot "ok" are stored as "Login - ok", together with the
     * device model from Build.MODEL.
     */
    public void writeAccess(final User us, String affNo, String description, final String titleNot, final String descriptionNot){


        Access access= new Access(description +" - "+descriptionNot, affNo, us.getName() +" "+ us.getSurname(), titleNot, Build.MODEL);
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();

        Map<String, Object> updatesForDatabase = new HashMap<>();

        updatesForDatabase.put("accesses"+ "/" + us.getId() + "/" + key, access);

        FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);


    }

    /**
     * The child listener keeps mCurrentDocuments in step with the folder, while the value listener
     * only reports whether the folder has any content. The two listeners share the same reference
     * and are always replaced together.
     */
    public void retrieveFiles(String idF){


        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String dynamicUserID= mPresenter.getDynamicUserID();

        // The cache is reset and the previous listeners detached before the new folder is
        // attached. Otherwise events from the old folder would mix into this list.
        mCurrentDocuments = new ArrayList<>();
        // Null on the first call, so there is nothing to detach yet.
        if(myRefFiles != null) {
            myRefFiles.removeEventListener(childEventListenerRetrieveFile);
            myRefFiles.removeEventListener(valueEventListenerRetrieveFile);
        }

        myRefFiles = FirebaseDatabase.getInstance().getReference()
                .child("folder_detail").child(dynamicUserID).child(curP.getId()).child(idF);

        // Existing children arrive as onChildAdded one at a time, so the presenter gets
        // refreshFolderDocuments once per document, each time with a longer list.
        childEventListenerRetrieveFile= new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot p, String s) {
                Document myFile= p.getValue(Document.class);

                // The snapshot key becomes idContent, which the change and removal handlers match
                // against, ignoring letter case.
                myFile.setIdContent(p.getKey());

                mCurrentDocuments.add(myFile);

                mPresenter.refreshFolderDocuments(mCurrentDocuments);


            }

            @Override
            public void onChildChanged(DataSnapshot p, String s) {
                // Only hasNews on the cached entry is set to false. The snapshot's other fields
                // are not copied into the cache, whatever changed in the database.
                Document myFile= p.getValue(Document.class);
                String pKey= p.getKey();
                myFile.setIdContent(pKey);
                for(Document doc: mCurrentDocuments){
                    if(doc.getIdContent().equalsIgnoreCase(pKey)){
                        doc.setHasNews(false);
                    }
                }

                mPresenter.refreshFolderDocuments(mCurrentDocuments);

            }

            @Override
            public void onChildRemoved(DataSnapshot p) {

                Document myFile= p.getValue(Document.class);
                String pKey= p.getKey();
                myFile.setIdContent(pKey);

                // Builds a new list without the removed key instead of removing in place, so the
                // presenter receives a new list instance.
                ArrayList<Document> docToShow= new ArrayList<>();

                for(Document doc: mCurrentDocuments){
                    if(!doc.getIdContent().equalsIgnoreCase(pKey)){
                        docToShow.add(doc);
                    }
                }

                mCurrentDocuments= docToShow;
                mPresenter.refreshFolderDocuments(mCurrentDocuments);




            }

            @Override
            public void onChildMoved(DataSnapshot p, String s) {
            }

            @Override
            public void onCancelled(DatabaseError p) {

            }
        };

        myRefFiles.addChildEventListener(childEventListenerRetrieveFile);

        myRefFiles.addValueEventListener(

                valueEventListenerRetrieveFile = new ValueEventListener(){

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // A non-null value means the folder has at least one child; 1 reports
                        // content and 0 reports empty. This runs on every later change too, so
                        // deleting the last document reports 0.
                        if(dataSnapshot.getValue() != null){
                            mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
                        }else{
                            mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );

    }

    /**
     * Same record and field layout as writeAccess, but stored under end_trial/userId/pushKey;
     * fire-and-forget.
     */
    public void saveEndTrialChoice(User us, String affNo, String description, String titleNot, String descriptionNot){


        Access access= new Access(description +" - "+descriptionNot, affNo, us.getName() +" "+ us.getSurname(), titleNot, Build.MODEL);
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();

        Map<String, Object> updatesForDatabase = new HashMap<>();

        updatesForDatabase.put("end_trial"+ "/" + us.getId() + "/" + key, access);

        FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);


    }

    /**
     * Writes the whole folder object under the current user's folder_list, replacing any existing
     * value at that path.
     */
    public void addNewFolder(final Folder folder){

        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String dynamicUserID= mPresenter.getDynamicUserID();

        Map<String, Object> updatesForDatabase = new HashMap<>();
        String keyFolder;

        // An existing ID makes this call overwrite that folder. A generated key is used only for
        // the path and is not stored back into the folder object.
        if(folder.getIdFolder() != null){
            keyFolder= folder.getIdFolder();
        }else{
            //Generate key
            keyFolder = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        updatesForDatabase.put("folder_list" + "/" +dynamicUserID+ "/" + curP.getId() +"/"+keyFolder, folder);

        FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);

    }

    /**
     * Returns the live field, which is the list built by the most recent folder event; it is empty
     * before the first event.
     */
    public ArrayList<Folder> getCachedFolders(){
        return this.mCurrentFolderList;
    }


    /**
     * Uploads the local file to storage at projectId/pushKey/name. On success, a single batch
     * writes, for each member, a folder entry with hasNews set, the document record, a
     * file_user_relationship entry and a notification. The same batch writes the uploader's own
     * document copy and an admin updates_list entry. The presenter gets 200 or 500, and upload
     * progress drives the percentage loader.
     */
    public void addNewDocument(final Folder folder, final Document doc, final ArrayList<ProjectMember> projectMembers){


        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String dynamicUserID= mPresenter.getDynamicUserID();


        final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

        // One key links the storage path, every folder_detail entry, the file_user_relationship
        // node and the admin notification's content ID.
        final String generatedKey= FirebaseDatabase.getInstance().getReference().push().getKey();
        final StorageReference imagesRef = storageRef.child(curP.getId() +"/"+ generatedKey +"/"+ doc.getName());

        UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(doc.getLocalUrl())));

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    final String fileurl= downloadUri.toString();
                    Map<String, Object> updatesForDatabase = new HashMap<>();
                    doc.setUrlCloud(""+fileurl);
                    // Changes the caller's Folder object, and that flagged object is what each
                    // member receives.
                    folder.setHasNews(true);

                    // With an empty member list, only the uploader's copy and the admin
                    // notification are written.
                    for(ProjectMember member: projectMembers){
                        updatesForDatabase.put("folder_list" + "/" + member.getIdMember() + "/" + curP.getId() +"/"+folder.getIdFolder(), folder);

                        updatesForDatabase.put("folder_detail" + "/" +member.getIdMember() + "/" + curP.getId() +"/"+folder.getIdFolder()+"/"+generatedKey, doc);

                        updatesForDatabase.put("file_user_relationship" +"/"+generatedKey + "/" + member.getIdMember(), member);

                        String notKey= FirebaseDatabase.getInstance().getReference().push().getKey();

                        Notification not= new Notification(dynamicUserID, member.getIdMember(), me.getName() + " " + me.getSurname() + " " +activity.getString(R.string.new_document_title_notification),activity.getString(R.string.doc_not_2)+ " " + folder.getName() +" "+ activity.getString(R.string.doc_not_3)+ " " + doc.getName(), Costants.NOTIFICATION_DOCUMENT, curP.getId());

                        updatesForDatabase.put(activity.getString(R.string.table_notification)+"/"+notKey, not);

                    }

                    // A separate copy built with false as its last argument. It is put after the
                    // member loop, so if the dynamic user ID were among the members, this put
                    // would replace that member's entry at the same key.
                    final Document myFile= new Document(doc.getName(), doc.getCreationDate(), doc.getCreatedBy(), doc.getCreatedById(), doc.getUrlCloud(), doc.getExtension(), doc.getLocalUrl(), doc.getSizeByte(), false);

                    updatesForDatabase.put("folder_detail" + "/" +dynamicUserID+ "/" + curP.getId() +"/"+folder.getIdFolder()+"/"+generatedKey, myFile);

                    String notificationKey= Util.getRandomKey();
                    User me= mPresenter.getCurrentUser();
                    String idAdmin= mPresenter.getAdminID();
                    // Uses the INSPECTION_FOLDER type here, whereas the other upload paths use
                    // DOCUMENT_UPLOAD.
                    NotificationObject notificationTask= new NotificationObject(notificationKey, me.getId(), curP.getId(), Costants.INSPECTION_FOLDER, generatedKey, curP.getName(), folder.getName(), doc.getName(), doc.getExtension(),"customFolder", true, ServerValue.TIMESTAMP ,me.getName(), me.getSurname(), doc.getUrlCloud());
                    updatesForDatabase.put("updates_list" +"/"+idAdmin + "/" + notificationKey, notificationTask);
                    // The presenter hears the outcome once the database write completes.
                    FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> updateTask) {
                            mPresenter.onUploadFileCompleted(updateTask.isSuccessful() ? 200 : 500);
                        }
                    });
                } else {
                    ///Errore
                    mPresenter.onUploadFileCompleted(500);
                }
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Example: 512 of 2048 bytes gives 25.0, which becomes 25. The int cast truncates,
                // so 99.9 shows as 99. With a total of 0, the division yields NaN and the cast
                // gives 0.
                double progress= (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                int pInt= (int) progress;
                Util.setPercentageLoader(pInt);
            }
        });


    }

    /**
     * Single read of the table_project_member resource for the selected project. Returns 200 with
     * every member except the current user, or null and 500 if the read is cancelled.
     */
    public void getProjectMembers(){

        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String myId= mPresenter.getDynamicUserID();


        FirebaseDatabase.getInstance().getReference().child(activity.getString(R.string.table_project_member)).child(curP.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                ArrayList<ProjectMember> members= new ArrayList<>();

                for(DataSnapshot memberSnap: snapshot.getChildren()){

                    ProjectMember member= memberSnap.getValue(ProjectMember.class);
                    member.setIdMember(memberSnap.getKey());

                    // Case-insensitive comparison against the dynamic user ID.
                    if(!member.getIdMember().equalsIgnoreCase(myId)){
                        members.add(member);
                    }
                }
                mPresenter.onMemberProjectRetrieved(members,200);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                mPresenter.onMemberProjectRetrieved(null,500);

            }
        });

    }

    /**
     * Clears hasNews on the current user's copy of both the document and its folder in one atomic
     * batch. The folder flag is cleared whatever the other documents' flags are.
     */
    public void disableNotificationDocument(Folder folder, Document document){
            final User me= mPresenter.getCurrentUser();
            final Project curP= mPresenter.getSelectedProject();
            Map<String, Object> updatesForDatabase = new HashMap<>();
            final String dynamicUserID= mPresenter.getDynamicUserID();

            // Targeting the hasNews child changes only that field and leaves the rest of the
            // record in place.
            updatesForDatabase.put("folder_detail" + "/" +dynamicUserID+ "/" + curP.getId() + "/"+ folder.getIdFolder()+"/" + document.getIdContent() + "/hasNews", false);
            updatesForDatabase.put("folder_list" + "/" +dynamicUserID+ "/" + curP.getId() + "/"+ folder.getIdFolder()+ "/hasNews", false);

            FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);
    }

    /**
     * Clears only the folder's hasNews in the current user's folder list; the documents inside
     * keep their flags.
     */
    public void disableNotificationFolder(Folder folder){
          User me= mPresenter.getCurrentUser();
          Project curP= mPresenter.getSelectedProject();

          Map<String, Object> updatesForDatabase = new HashMap<>();
            final String dynamicUserID= mPresenter.getDynamicUserID();

          updatesForDatabase.put("folder_list" + "/" + dynamicUserID + "/" + curP.getId() + "/"+ folder.getIdFolder()+ "/hasNews", false);

          FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);
    }

    /**
     * The storage reference is derived from the stored download URL, and the local name is reduced
     * by localFileName. If createFile throws, the stack trace is printed and the presenter gets
     * 500.
     */
    public void downloadFile(final Document d){

        // Success reports 200 with the local file and the document's extension. Progress drives
        // the shared percentage loader, and a download failure reports 500 with nulls.
        final Project curP= mPresenter.getSelectedProject();
        // getReferenceFromUrl works from the stored download URL, so no storage path needs to be
        // rebuilt here.
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(d.getUrlCloud());
        String name= localFileName(d.getName());
        try {
            final File file = FileUtils.createFile(activity,name);
            storageRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    mPresenter.onFileDownlaoded(200, file, d.getExtension());                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Same percentage calculation as the upload progress in addNewDocument.
                    double progress= (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    int pInt= (int) progress;
                    Util.setPercentageLoader(pInt);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i("LOGG", curP.getId()+"/"+d.getIdContent() +"--" +e);
                    mPresenter.onFileDownlaoded(500, null, null);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mPresenter.onFileDownlaoded(500, null, null);
        }
    }

    /**
     * Same download as downloadFile, but results go to onFileDownlaodedForShare and the progress
     * loader is not updated.
     */
    public void downloadFileForShareOut(final Document d){

        final Project curP= mPresenter.getSelectedProject();
        String name= localFileName(d.getName());
        StorageReference storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(d.getUrlCloud());

        Log.i("DDSSE", ""+name);
        try {
            // On IOException the share callback gets 500 with nulls, and no download is started.
            final File file = FileUtils.createFile(activity,name);
            Log.i("DDSSE", ""+file.getAbsolutePath());
            storageRef.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    Log.i("appAP_FILE path", " " + file.getAbsolutePath());
                    mPresenter.onFileDownlaodedForShare(200, file, d.getExtension());
                }
            }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.i("LOGG", curP.getId()+"/"+d.getIdContent() +"--" +e);
                    mPresenter.onFileDownlaodedForShare(500, null, null);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mPresenter.onFileDownlaodedForShare(500, null, null);
        }
    }

    /**
     * Keeps only the last path component, treating backslashes as separators. Examples:
     * "docs\\a.pdf" gives "a.pdf", "../x.pdf" gives "x.pdf", "a/b/" gives "b", and "", "." or ".."
     * give "_". Null is passed through unchanged.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name.replace('\\', '/')).getName();
        if (base.isEmpty() || base.equals(".") || base.equals("..")) {
            return "_";
        }
        return base;
    }

    /**
     * Two chained single reads. The first lists every project member except the current user, each
     * with visualizer set to false. The second reads file_user_relationship under the document's
     * idContent and sets visualizer to true for each listed member. Either read being cancelled
     * reports 500 with null.
     */
    public void getFileUserVisualizer(final Document doc){

        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String myId= mPresenter.getDynamicUserID();

        // Reads the literal "project_member" path, whereas getProjectMembers resolves the table
        // name from a resource.
        FirebaseDatabase.getInstance().getReference().child("project_member").child(curP.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final ArrayList<UserVisualizationRelationship> userRel= new ArrayList<>();

                for(DataSnapshot snap: snapshot.getChildren()){

                    ProjectMember pm= snap.getValue(ProjectMember.class);
                    pm.setIdMember(snap.getKey());

                    if(!pm.getIdMember().equalsIgnoreCase(myId)){
                        UserVisualizationRelationship uv= UserVisualizationRelationship.copyFromProjectMember(pm	, false);
                        userRel.add(uv);
                    }
                }

                // Nested so that this read starts only after userRel is complete.
                FirebaseDatabase.getInstance().getReference().child("file_user_relationship").child(doc.getIdContent()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        for(DataSnapshot snap: snapshot.getChildren())
                        {

                            ProjectMember pm= snap.getValue(ProjectMember.class);
                            pm.setIdMember(snap.getKey());

                            int i=0;
                            boolean found= false;
                            // Linear search that stops at the first case-insensitive match.
                            // Relationship entries with no matching member, including the current
                            // user, are ignored.
                            while (i<userRel.size() && !found){

                                UserVisualizationRelationship uv = userRel.get(i);
                                if(pm.getIdMember().equalsIgnoreCase(uv.getIdMember())){
                                    found= true;
                                    uv.setVisualizer(true);
                                }

                                i++;
                            }
                        }

                        mPresenter.onFileUserRetrieved(200,userRel);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        mPresenter.onFileUserRetrieved(500,null);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError error) {
                mPresenter.onFileUserRetrieved(500,null);
            }
        });
    }

    /**
     * Granting writes the user a folder entry, a document copy, a relationship entry and a
     * notification, all in one batch. Revoking removes the user's document copy and relationship
     * entry but leaves their folder entry in place. The closing updateChildren runs in both cases,
     * with an empty map when revoking.
     */
    public void onUserListClicked(boolean newVisualizer, UserVisualizationRelationship user, Folder folder, Document doc) {

        User me= mPresenter.getCurrentUser();
        Project curP= mPresenter.getSelectedProject();
        Map<String, Object> updatesForDatabase = new HashMap<>();
        Project shareP= mPresenter.getSelectedProject();
        final String dynamicUserID= mPresenter.getDynamicUserID();
        if(newVisualizer){

            Document myFile= new Document(doc.getName(), doc.getCreationDate(), doc.getCreatedBy(), doc.getCreatedById(), doc.getUrlCloud(), doc.getExtension(), doc.getLocalUrl(), doc.getSizeByte(), true);
            ProjectMember projectMember= new ProjectMember(user.getName(), user.getSurname(), user.getRole(), user.isPending(), user.getImageUrl());
            // A fresh folder record that reuses the original's ID, so it lands at the same folder
            // key in the other user's list.
            Folder folderSingleShared= new Folder(folder.getName(), folder.getCreatedById(), true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
            folderSingleShared.setIdFolder(folder.getIdFolder());

            updatesForDatabase.put("folder_list" + "/" + user.getIdMember() + "/" + curP.getId() +"/"+folderSingleShared.getIdFolder(), folderSingleShared);
            updatesForDatabase.put("folder_detail" + "/" +user.getIdMember() + "/" + shareP.getId() +"/"+folderSingleShared.getIdFolder()+"/"+doc.getIdContent(), myFile);
            updatesForDatabase.put("file_user_relationship" +"/"+ doc.getIdContent()+ "/" + user.getIdMember(), projectMember);

            String notKey= FirebaseDatabase.getInstance().getReference().push().getKey();

            Notification not= new Notification(dynamicUserID, user.getIdMember(), me.getName() + " " + me.getSurname() + " " +activity.getString(R.string.new_document_title_notification),activity.getString(R.string.doc_not_2)+ " " + folderSingleShared.getName() +" "+ activity.getString(R.string.doc_not_3)+ " " + doc.getName(), Costants.NOTIFICATION_DOCUMENT, curP.getId());

            // Uses the literal "notification" path, whereas addNewDocument resolves the table name
            // from a resource.
            updatesForDatabase.put("notification"+"/"+notKey, not);

            // Issued as its own write before the batch below, so it is not part of that atomic
            // update.
            FirebaseDatabase.getInstance().getReference().child("folder_list" + "/" +user.getIdMember()+ "/" + curP.getId() +"/"+folderSingleShared.getIdFolder()+"/hasNews").setValue(true);
        }else{
            String idFolder= folder.getIdFolder();

            DatabaseReference ref= FirebaseDatabase.getInstance().getReference().child("folder_detail"+"/"+user.getIdMember()+"/"+ shareP.getId()+"/"+idFolder+"/"+doc.getIdContent() );
            DatabaseReference ref1= FirebaseDatabase.getInstance().getReference().child("file_user_relationship"+"/"+ doc.getIdContent() +"/"+ user.getIdMember());
            // Two independent removals, so one can succeed while the other fails.
            ref.removeValue();
            ref1.removeValue();
        }

        FirebaseDatabase.getInstance().getReference().updateChildren(updatesForDatabase);
    }

    /**
     * Removes only the current user's record of the document. The storage file, other members'
     * copies and the relationship entries are left alone. Reports 200 on success or 400 on
     * failure.
     */
    public void delete(final Folder folder, Document doc){
        final User me= mPresenter.getCurrentUser();
        final Project curP= mPresenter.getSelectedProject();
        final String dynamicUserID= mPresenter.getDynamicUserID();
        FirebaseDatabase.getInstance().getReference().child("folder_detail" + "/" + dynamicUserID + "/" + curP.getId() +"/"+folder.getIdFolder()+"/"+doc.getIdContent()).removeValue().
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mPresenter.onDeleteComplete(200);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onDeleteComplete(400);
            }
        });
    }

    /**
     * Removes only the folder_list entry; the folder's folder_detail records stay in the database.
     * Reports 200 or 400 through the same callback as delete.
     */
    void deleteFolder(final Folder folder){

        final User me= mPresenter.getCurrentUser();
        final Project curP= mPresenter.getSelectedProject();
        final String dynamicUserID= mPresenter.getDynamicUserID();

        FirebaseDatabase.getInstance().getReference().child("folder_list" + "/" + dynamicUserID + "/" + curP.getId() +"/"+folder.getIdFolder()).removeValue().
                addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mPresenter.onDeleteComplete(200);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onDeleteComplete(400);
            }
        });
    }

    /**
     * Does no network work and hands both inputs straight back with 200, synchronously.
     */
    public void shortLink(String linkKey, String longLink){

        mPresenter.onCompletedShortLink(linkKey, longLink, 200);


    }

    /**
     * Single read of the "Photos" folder for the current user and project; later changes are not
     * pushed, so the caller must call again to refresh.
     */
    public void retrievePhotos(){
        final Project curP= mPresenter.getSelectedProject();
        final User me= mPresenter.getCurrentUser();
        final String dynamicUserID= mPresenter.getDynamicUserID();
        myRefPhotos= FirebaseDatabase.getInstance().getReference()
                .child("folder_detail").child(dynamicUserID).child(curP.getId()).child("Photos");

        // Any earlier photos listener is detached from the current photos path before a new one is
        // created.
        if(valueEventListenerRetrievePhotos != null){
            myRefPhotos.removeEventListener(valueEventListenerRetrievePhotos);
        }

        valueEventListenerRetrievePhotos= new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on each read, with each document's idContent set from its snapshot
                // key.
                mCurrentPhotos= new ArrayList<>();
                for(DataSnapshot photoOj: dataSnapshot.getChildren()){
                    Document doc = photoOj.getValue(Document.class);
                    doc.setIdContent(photoOj.getKey());
                    mCurrentPhotos.add(doc);
                }

                mPresenter.refreshFolderPhotos(mCurrentPhotos);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // addListenerForSingleValueEvent fires once and then detaches by itself.
        myRefPhotos
                .addListenerForSingleValueEvent(valueEventListenerRetrievePhotos);
    }



}
