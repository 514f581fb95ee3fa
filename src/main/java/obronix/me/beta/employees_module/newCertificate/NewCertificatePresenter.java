/*
 * Connects a new-certificate screen to a NewCertificateInteractor: view actions call into the
 * interactor, and the interactor answers through the on… callbacks, which forward results to the
 * view. The signed-in user from the DataSource stamps the creator fields on certificates and on
 * uploaded documents. Saving a certificate moves any equal existing entry into the employee's
 * history before adding the updated one, then persists the employee and passes the certificate to
 * IftttManager. start() begins the first load, and the loader it shows is hidden when the
 * certificate list arrives.
 */
package obronix.me.beta.employees_module.newCertificate;

import obronix.me.beta.attendences.model.Certificate;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.utils.DocumentToWrite;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.util.Preconditions;

import com.google.firebase.database.ServerValue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NewCertificatePresenter implements NewCertificateContract.Presenter {


    private NewCertificateView mView;
    private DataSource mDataRepository;

    private NewCertificateInteractor interactor;


    /**
     * Null view or data source fails here; the presenter registers with the view before creating
     * the interactor, which keeps this presenter as its callback target.
     */
    public NewCertificatePresenter(DataSource dataSource, NewCertificateView view) {
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataSource);

        mView.setPresenter(this);

        interactor = new NewCertificateInteractor(this);

    }

    public void start() {
        retrieveListCertificate();
    }

    /**
     * A null or empty admin id in the permission record falls back to the current user's own id.
     */
    public String getAdminID() {
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        if (id_admin != null && !id_admin.equalsIgnoreCase(""))
            return id_admin;
        return getCurrentUser().getId();
    }

    public User getCurrentUser() {
        return mDataRepository.getUser();
    }


    public void retrieveListCertificate() {
        // This loader is hidden only in onCertificatesRetrieved.
        mView.showLoader();
        interactor.retrieveListCertificate();
    }


    @Override
    public void onCertificatesRetrieved(ArrayList<Certificate> result) {
        mView.hideLoader();
        mView.onCertificatesRetrieved(result);
    }

    @Override
    public void uploadPdfAttached(ArrayList<Uri> uris) {

        User curU = getCurrentUser();

        // Formatted once per call, so every document in one batch shares the same dd/MM/yyyy date
        // string.
        String currenteDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());


        // All reading and uploading runs inside the granted callback, so nothing here reaches the
        // interactor unless storage permission is granted.
        StoragePermissionManager.validatePermission(mView.getActivityMethod(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    ArrayList<DocumentToWrite> docsToWrite = new ArrayList<>();

                    for (Uri uri : uris) {

                        // A null projection returns all columns, which include the display name
                        // and size read below.
                        Cursor returnCursor =
                                mView.getActivityMethod().getContentResolver().query(uri, null, null, null, null);
                        try {
                        /** Get the column indexes of the name and size in the Cursor
                         *  and move to the first row in the Cursor.
                         * */
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();


                        ContentResolver cR = mView.getActivityMethod().getContentResolver();
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        // The extension comes from the resolver's MIME type, for example
                        // "application/pdf" gives "pdf"; an unknown type can leave it null.
                        String type = mime.getExtensionFromMimeType(cR.getType(uri));


                        // Concatenating the size with "" turns a null size into the text "null".
                        Document docCreated = new Document(returnCursor.getString(nameIndex),
                                currenteDate,
                                curU.getName() + " " + curU.getSurname(),
                                curU.getId(),
                                "",
                                type,
                                "",
                                "" + returnCursor.getString(sizeIndex),false);
                        docCreated.setUri(uri);
                        docsToWrite.add(new DocumentToWrite(docCreated,uri));
                        } finally {
                            if (returnCursor != null) {
                                returnCursor.close();
                            }
                        }
                    }

                    // The whole batch goes to the interactor in one call after every URI is read;
                    // an exception on any URI skips the upload for all of them and is only
                    // printed.
                    interactor.addPdfDocument(docsToWrite);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onDocumentUploaded(ArrayList<Document> mDocumentContract) {
        // Only the first uploaded document reaches the view; an empty list throws here.
        Document currentDocument = mDocumentContract.get(0);
        mView.onDocumentUploaded(currentDocument);
    }

    @Override
    public Activity getActivityMethod() {
        return mView.getActivityMethod();
    }

    @Override
    public void saveNewCertificate(Employee employee, Certificate certificate, int position) {
        if (employee.getCertificates() == null) {
            employee.setCertificates(new ArrayList<>());
        }
        Certificate certificateFromArchive = null;
        // Matching uses Certificate.equals; if several entries match, the clone of the last one is
        // kept.
        for (Certificate certificateCounter : employee.getCertificates()) {
            if (certificateCounter.equals(certificate)) {
                certificateFromArchive = (Certificate) certificateCounter.clone();
            }
        }
        if (certificateFromArchive != null) {
            //inserisco nell'archivio prima di aggiornare lo status
            employee.getCertificates().remove(certificate);
            String previousId = certificateFromArchive.getId();
            certificateFromArchive.setId(Util.getRandomKey());
            certificateFromArchive.setIdArchived(previousId);

            if (employee.getCertificationHistory() == null) {
                employee.setCertificationHistory(new ArrayList<>());
            }
            employee.getCertificationHistory().add(certificateFromArchive);
        }

        //aggiorno il certificato
        certificate.setNameCreator(getCurrentUser().getName());
        certificate.setSurnameCreator(getCurrentUser().getSurname());
        // ServerValue.TIMESTAMP is a Firebase placeholder replaced by the server's time when the
        // value is written.
        certificate.setUnixTimestamp(ServerValue.TIMESTAMP);
        certificate.setIdCreator(getCurrentUser().getId());

        employee.getCertificates().add(certificate);

        // The employee is saved with both the updated certificate list and the history in one
        // call.
        interactor.saveNewCertificate(employee);
        new IftttManager().writeCertificate(getCurrentUser(),certificate,employee);



    }

    @Override
    public void saveCertificateName(String name) {
        User user = getCurrentUser();
        // Only the name and creator fields are set, giving a named certificate entry without
        // employee data.
        Certificate certificate = new Certificate(name,user.getId(),user.getName(),user.getSurname());
        interactor.saveCertificateName(certificate);
    }

    @Override
    public void onFileDownlaoded(int type, File file) {
        mView.showFile(file);
    }

    @Override
    public void downloadFile(Certificate certificate) {
        interactor.downloadFile(certificate);
    }
}
