/*
 * Drives the calendar task screen by reading and writing the task, projects, user and documents
 * kept in the data repository. It hands database and storage work to an interactor it owns.
 * Actions flow from view to presenter to interactor, and the interactor's results come back
 * through the on-callbacks, which forward to the view. Document uploads pass through a repository
 * list that holds one finished batch until onDocumentUploaded moves it onto the task.
 */
package obronix.me.beta.task.taskView;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarTaskPresenter implements CalendarTaskInterface.Presenter {

    private CalendarTaskInterface.View view;
    private DataSource mDataRepository;
    private CalendarTaskInteractor interactor;

    /**
     * Registers itself as the view's presenter and creates the interactor with a back-reference,
     * so the interactor can call the callbacks below.
     */
    public CalendarTaskPresenter(@NonNull CalendarTaskInterface.View view, @NonNull DataSource dataSource) {
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.mDataRepository = dataSource;
        this.interactor = new CalendarTaskInteractor(this);
    }

    @Override
    public void start() {

    }

    @Override
    public User getUser() {
        return mDataRepository.getUser();
    }

    @Override
    public ArrayList<Project> getProjects() {
        return mDataRepository.getProjects();
    }

    /**
     * Returns the selected task's assignees when both exist, otherwise a new empty list, so
     * callers never get null.
     */
    @Override
    public ArrayList<Contact> getSelectedContacts() {
        ArrayList<Contact> allContact = new ArrayList<>();
        if (mDataRepository.getSelectedTask() != null && mDataRepository.getSelectedTask().getAssignees() != null){
            allContact = mDataRepository.getSelectedTask().getAssignees();
        }

        return allContact;
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    /**
     * When the repository has no selected task, a new blank CalendarTask is returned but not
     * stored, so changes to it are lost unless it is passed to setSelectedTask.
     */
    @Override
    public CalendarTask getSelectedTask() {
        CalendarTask selectedTask = mDataRepository.getSelectedTask();
        if (selectedTask == null){
            selectedTask = new CalendarTask();
        }
        return selectedTask;
    }

    @Override
    public void setSelectedTask(CalendarTask task) {
        mDataRepository.setSelectedTask(task);
    }

    @Override
    public void saveTask() {

        CalendarTask task = getSelectedTask();

        // An unset or empty status is saved as "0"; the interactor then writes the task, pushing a
        // new key when it has no id.
        if (task.getStatus() == null || task.getStatus().equalsIgnoreCase("")){
            task.setStatus("0");
        }

        interactor.saveTask(task);

    }

    @Override
    public void onTaskSaved() {
        view.onTaskSaved();
    }

    /**
     * Uses the permission's admin id, or falls back to the current user's id when that is null or
     * empty; for example, an empty id_admin with user id u1 yields u1.
     */
    @Override
    public String getAdminID() {
        String adminId = mDataRepository.getAuthPermission().getId_admin();

        if (adminId == null || adminId.equalsIgnoreCase("")){
            adminId = getCurrentUser().getId();
        }

        return adminId;
    }

    // uploads the picked documents once the storage permission is granted
    @Override
    public void uploadPdfAttached(ArrayList<Uri> pdf){

        final User user= getCurrentUser();
        // Today's date as day/month/four-digit year, stamped on every document in the batch.
        String currentCalendarDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        final ArrayList<Uri> listUri = pdf;

        StoragePermissionManager.validatePermission(view.getActivityMethod(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Any exception while reading a uri, such as a null cursor, is only printed; since
                // addPdfDocument runs after the loop, none of the batch is uploaded then.
                try {

                    ArrayList<DocumentToWrite> allDocuments = new ArrayList<>();

                    for (Uri uri: listUri) {

                        Cursor cursor = view.getActivityMethod().getContentResolver().query(uri, null, null, null, null);
                        try {

                        /*
                         * Get the column indexes of the data in the Cursor
                         * and move to the first row in the Cursor.
                         */
                        int nameIndex = cursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        // Display name and size are read from the first row; the size is turned
                        // into text by concatenation.
                        cursor.moveToFirst();

                        //get the file type
                        ContentResolver cR = getActivityMethod().getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // The extension for the uri's MIME type; for example, application/pdf
                        // gives pdf.
                        String type = mime.getExtensionFromMimeType(cR.getType(uri));


                        // Prepare the document data, the url is set after the upload
                        Document newDocument= new Document(cursor.getString(nameIndex), currentCalendarDate,
                                user.getName()+" "+user.getSurname(),user.getId()
                                ,"",type,"",""+ cursor.getString(sizeIndex),
                                false);

                        DocumentToWrite dtw = new DocumentToWrite(newDocument,uri);
                        allDocuments.add(dtw);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    }

                    interactor.addPdfDocument(allDocuments);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void addTaskDocument(Document document) {
        mDataRepository.addTaskDocument(document);
    }

    @Override
    public void setTaskDocument(ArrayList<Document> documents) {
        mDataRepository.setTaskDocuments(documents);
    }

    /**
     * The interactor has put the batch's successful documents in the repository through
     * setTaskDocument. They replace the task's attachments, and the list is then emptied for the
     * next batch.
     */
    @Override
    public void onDocumentUploaded() {
        getSelectedTask().setAttachments(mDataRepository.getTaskDocuments());
        mDataRepository.setTaskDocuments(new ArrayList<>());
        view.hideLoaderDocument();
        view.refershDocLabel();
    }


    @Override
    public Activity getActivityMethod() {
        return view.getActivityMethod();
    }

    @Override
    public void removeAllPreviewObjectList() {
        this.mDataRepository.removeAllPreviewObjectList();
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObject() {
        return mDataRepository.getPreviewObjectList();
    }

    @Override
    public void setPhotoGallery(ArrayList<PhotoGallery> photoGalleries) {

        CalendarTask task = getSelectedTask();

        ArrayList<PhotoGallery> gallery = task.getPhotos();

        if (gallery == null){
            gallery = new ArrayList<>();
        }

        // Appends to the existing photos; those without an id get a random key first. Writing the
        // task back keeps the change even when getSelectedTask returned a new blank task.
        for (PhotoGallery photoGallery:photoGalleries){
            if (photoGallery.getId()==null || photoGallery.getId().equalsIgnoreCase("")){
                photoGallery.setId(Util.getRandomKey());
            }
            gallery.add(photoGallery);
        }

        task.setPhotos(gallery);

        setSelectedTask(task);
    }

    @Override
    public String getProjectNameById(String projectId) {

        // Case-insensitive id match; the first matching project's name wins, and an empty string
        // means no project matched.
        ArrayList<Project> allProject = getProjects();

        for (Project project : allProject){
            if (project.getId().equalsIgnoreCase(projectId)){
              return project.getName();
            }
        }

        return "";
    }

    @Override
    public void deleteTask() {

        // The loader is shown here; the interactor hides it on failure, and onTaskDeleted follows
        // success.
        view.showLoader();

        CalendarTask task = getSelectedTask();

        interactor.deleteTask(task);
    }

    @Override
    public void onTaskDeleted() {
        view.onTaskDeleted();
    }

    @Override
    public CalendarTask getOriginalTask() {
        // Returns the repository's original task, kept separately from the selected task above.
        return mDataRepository.getOrigianlTask();
    }

    @Override
    public Project getSelectedProject() {
        return this.mDataRepository.getSelectedProject();
    }
}
