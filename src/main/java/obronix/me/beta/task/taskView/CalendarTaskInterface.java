/*
 * Contract between the calendar task screen and its presenter. The view exposes loader,
 * label-refresh and completion callbacks plus its activity. The presenter exposes task, project,
 * contact and document data, the save, upload and delete actions, and the callbacks the interactor
 * calls when its database and storage work finishes.
 */
package obronix.me.beta.task.taskView;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.Contact;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;

public interface CalendarTaskInterface {

    interface View extends BaseView<Presenter> {

        void onTaskSaved();
        void hideLoader();

        Activity getActivityMethod();
        void refershDocLabel();
        void refershPicLabel();
        void showLoader();
        void hideLoaderDocument();
        void onTaskDeleted();

    }

    /**
     * onTaskSaved, setTaskDocument, onDocumentUploaded and onTaskDeleted are called back by the
     * interactor; setTaskDocument comes before onDocumentUploaded for each finished upload batch.
     */
    interface Presenter extends BasePresenter {
        User getUser();
        ArrayList<Project> getProjects();
        ArrayList<Contact> getSelectedContacts();
        User getCurrentUser();
        Activity getActivityMethod();

        void saveTask();
        CalendarTask getSelectedTask();
        void setSelectedTask(CalendarTask task);

        void uploadPdfAttached(ArrayList<Uri> pdf);
        void addTaskDocument(Document document);

        /**
         * Root key under task_list for new tasks, and the top folder for uploaded task documents.
         */
        String getAdminID();

        void onTaskSaved();
        void setTaskDocument(ArrayList<Document> documents);
        void onDocumentUploaded();
        ArrayList<PreviewObject> getPreviewObject();
        void removeAllPreviewObjectList();
        void setPhotoGallery(ArrayList<PhotoGallery> photoGalleries);
        String getProjectNameById(String projectId);
        void deleteTask();

        void onTaskDeleted();

        CalendarTask getOriginalTask();
        Project getSelectedProject();
    }

}
