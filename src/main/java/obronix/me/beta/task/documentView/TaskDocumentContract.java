/*
 * Contract pairing the task documents screen with its presenter. The view shows the attachment
 * list, the loaders and opened PDF or image files. The presenter loads, downloads, opens, deletes
 * and uploads the selected task's attachments. Both sides expose getActivityMethod for code that
 * needs the hosting Activity.
 */
package obronix.me.beta.task.documentView;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.documents.showDocuments.model.Document;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public interface TaskDocumentContract {

    interface View extends BaseView<Presenter>{

        void showLoader();
        void hideLoader();
        void showDocuments(ArrayList<Document> documents);
        void showPDFFile(File file);
        void showImageFile(File file);
        Activity getActivityMethod();
        void hideLoaderDocument();

    }

    interface Presenter extends BasePresenter {

        ArrayList<Document> retrieveDocuments();
        void downloadFile(Document doc);
        void openDownloadedFile(File file, String extension);
        Activity getActivityMethod();
        void deleteFile(Document doc);
        void uploadPdfAttached(ArrayList<Uri> pdfToWriteList);
        void setTaskDocument(ArrayList<Document> docId);
        String getAdminID();

    }
}
