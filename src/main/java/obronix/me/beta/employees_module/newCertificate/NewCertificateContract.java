/*
 * Declares the view and presenter for the new certificate screen. The presenter loads the
 * certificate list, uploads attached PDFs, downloads a certificate's file, and saves a certificate
 * name or an employee. Its callbacks receive results from the data layer. The view's methods
 * receive what it displays: the certificate list, a downloaded file and an uploaded document.
 */
package obronix.me.beta.employees_module.newCertificate;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public interface NewCertificateContract {

    interface View extends BaseView<Presenter> {
        void showLoader();
        void hideLoader();
        Activity getActivityMethod();
        void onCertificatesRetrieved(ArrayList<Certificate> certificates);
        void showFile(File file);
        void onDocumentUploaded(Document document);

    }

    interface Presenter extends BasePresenter {
        void saveNewCertificate(Employee employee, Certificate certificate, int certificateCloudAdded);
        void onCertificatesRetrieved(ArrayList<Certificate> certificates);
        /**
         * statusCode follows the interactor's use: 200 with the file on success, and 500 with a
         * null file on failure.
         */
        void onFileDownlaoded(int statusCode, File file);
        void uploadPdfAttached(ArrayList<Uri> uploadList);
        void onDocumentUploaded(ArrayList<Document> documents);
        void saveCertificateName(String title);
        void retrieveListCertificate();
        void downloadFile(Certificate downloadedContent);
        Activity getActivityMethod();
        String getAdminID();
        User getCurrentUser();

    }
}
