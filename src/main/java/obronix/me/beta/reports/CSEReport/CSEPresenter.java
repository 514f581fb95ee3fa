/*
 * Sits between the CSE report screen (mView) and a CSEInteractor that it builds around itself.
 * Requests from the screen usually show a loader, then hand the work to the interactor. Methods
 * named on...Completed, refresh... and on...Retrieved take results and pass them to the view,
 * turning HTTP status codes into a generic error alert or a success action. Session state such as
 * the selected project, user, report id and photo lists is read from mDataRepository or, in some
 * methods, from the DataRepository singleton. Creating a CSE, attaching a PDF and saving several
 * images first wait for StoragePermissionManager to report that storage permission is granted.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEDetail;
import obronix.me.beta.reports.CSEReport.model.CSEInfo;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.reports.pdf.PDFUtil;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.util.Preconditions;

import com.google.firebase.database.ServerValue;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CSEPresenter implements CSEContract.Presenter {

    /**
     * Target of every UI update and string lookup; the constructor rejects a null view.
     */
    private CSEView mView;
    /**
     * Source of project, user, report selection and preview state; unlike the view, it is stored
     * without a null check.
     */
    private DataSource mDataRepository;
    /**
     * Built with this presenter as its argument, so the interactor holds a reference back to the
     * presenter.
     */
    private CSEInteractor interactor;

    /**
     * checkNotNull throws on a null view before setPresenter runs, so a half-wired presenter is
     * never registered.
     */
    public CSEPresenter(CSEView mView, DataSource dataRepository) {
        this.mView = Preconditions.checkNotNull(mView);
        mView.setPresenter(this);
        mDataRepository = dataRepository;
        interactor = new CSEInteractor(this);
    }


    @Override
    public void start() {
        retrieveCses();
    }

    @Override
    public void retrieveCses() {
        // The loader stays visible until a later call hides it, for example onReadCompleted or
        // refreshAll.
        mView.showLoader();
        interactor.retrieveCses();
    }

    @Override
    public ArrayList<PhotoGallery> getPhotosSelectedFromGallery() {
       // Reads the photo report from the DataRepository singleton, while setGalleryPhotoList
       // writes it through mDataRepository.
       return DataRepository.getInstance().getPhotosReport();

    }

    @Override
    public void setPhotosSelectedFromGallery(ArrayList<PhotoGallery> photosSelectedFromGallery) {
        DataRepository.getInstance().setPhotoReport(photosSelectedFromGallery);
    }

    @Override
    public void newCSE(String name, CSE cseTemplate) {
        // A template supplies creator, role and idCSE, so the new CSE reuses the template's id;
        // without a template, role is empty, idCSE is left unset and the creator is the dynamic
        // user id.
        final CSE cse = new CSE();
        cse.setTimestamp(Util.getCurrentTimestamp());
        if (cseTemplate != null) {
            cse.setName(name);
            cse.setCreatedById(cseTemplate.getCreatedById());
            cse.setRole(cseTemplate.getRole());
            cse.setIdCSE(cseTemplate.getIdCSE());
        } else {
            cse.setName(name);
            cse.setRole("");
            cse.setCreatedById(getDynamicUserID());
        }
        // Nothing reaches the interactor until permission is granted; the CSE built above is only
        // captured by the callback.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                // The selected project must be non-null here, or the callback throws; each of its
                // null text fields becomes an empty string.
                Project project = getSelectedProject();
                String place = "";
                if (project.getPlace() != null) {
                    place = project.getPlace();
                }
                String company = "";
                if (project.getCompany() != null) {
                    company = project.getCompany();
                }
                String customer = "";
                if (project.getCustomer() != null) {
                    customer = project.getCustomer();
                }
                interactor.addNewCse(cse, customer, today, place, company);
            }
        });
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void showLoader() {
        mView.showLoader();

    }

    @Override
    public void hideLoader() {
        mView.hideLoader();
    }

    @Override
    public int getSelectedCseIndex() {
        return mView.getSelectedCseIndex();
    }

    @Override
    public void retrieveCSEDetail(CSE cse) {
        mView.showLoader();
        interactor.retrieveCseDetail(cse.getIdCSE());
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int sizeCSEList) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(sizeCSEList);
    }

    @Override
    public void refreshCseList(ArrayList<CSE> cseList) {
        mView.showCses(cseList);
    }

    /**
     * Only HTTP_OK (200) counts as success; any other code, e.g. 404 or 500, shows the generic
     * alert, and on success the status value goes to hideLoaderPercentage.
     */
    @Override
    public void onAddCompleted(int value) {
        mView.hideLoader();
        if (value != HttpURLConnection.HTTP_OK) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);

        } else {
            mView.hideLoaderPercentage(value);
        }
    }

    /**
     * Unlike onAddCompleted, only HTTP_INTERNAL_ERROR (500) raises the alert; any other code just
     * hides the loader.
     */
    @Override
    public void onReadCompleted(int value) {
        mView.hideLoader();
        if (value == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);
        }
    }

    @Override
    public void onUploadFileCompleted(int value, Document document) {
        // The loader is not hidden here; the dialog is hidden on either path.
        hideDialog();
        if (value != HttpURLConnection.HTTP_OK) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);
            // getSizeByte is parsed with Integer.parseInt outside writeCSEEvent's try, so a
            // non-numeric size or one above Integer.MAX_VALUE bytes throws NumberFormatException
            // from here.
            writeCSEEvent(BigQueryManager.Events.CSE.SAVE_PDF, BigQueryManager.Events.Statuses.FAILED, messageTitle, document.getUrlCloud(), Integer.parseInt(document.getSizeByte()), "", "");
        } else {
            mView.showDocumentsPopUp(document);
            writeCSEEvent(BigQueryManager.Events.CSE.SAVE_PDF, BigQueryManager.Events.Statuses.COMPLETE, "", document.getUrlCloud(), Integer.parseInt(document.getSizeByte()), "", "");
        }
    }

    @Override
    public void showDialog() {
        mView.showDialog();
    }

    @Override
    public void hideDialog() {
        mView.hideDialog();
    }

    @Override
    public void refreshInfo(CSEInfo cseInfo) {
        mView.refreshInfo(cseInfo);
    }

    @Override
    public void refreshPresents(ArrayList<TextAndText> presents) {
        mView.refreshPresents(presents);
    }


    @Override
    public void refreshCustomerPresents(ArrayList<TextAndText> customerPresents) {
        mView.refreshCustomerPresents(customerPresents);
    }

    @Override
    public void uploadSingleImageFromGalleryAddFoundThat(CSE cse, TwoTextAndImage foundThat) {
        mView.showLoader();
        interactor.uploadSingleImageFromGalleryAddFoundThat(cse, foundThat);

    }

    @Override
    public void refreshDelegates(ArrayList<TextAndText> delegates) {
        mView.refreshDelegates(delegates);
    }

    @Override
    public void refreshProductions(ArrayList<TextAndText> productions) {
        mView.refreshProductions(productions);
    }

    @Override
    public void refreshObservations(ArrayList<TextAndText> observations) {
        mView.refreshObservations(observations);
    }

    @Override
    public void refreshFoundThat(ArrayList<TwoTextAndImage> foundThat) {
        mView.refreshFoundThat(foundThat);
    }

    @Override
    public void refreshSigns(ArrayList<TextAndImage> signs) {
        mView.refreshSigns(signs);
    }

    @Override
    public void refreshPdfAttached(ArrayList<Document> pdfAttached) {
        mView.refreshPdfAttached(pdfAttached);
    }

    @Override
    public void onRemoveCompleted(int value) {
        // Both paths hide the loader; only the failure path shows an error.
        if (value != HttpURLConnection.HTTP_OK) {
            hideLoader();
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);

        } else {
            hideLoader();
        }
    }

    @Override
    public void getLetterHead() {
        interactor.retrieveLetterHead();
    }

    @Override
    public void saveCseInfo(CSE cse, CSEInfo info) {
        mView.showLoader();
        interactor.saveInfo(cse, info);
    }

    /**
     * Editing (textAndText non-null) keeps the old id and secondTextBackup; a new entry gets an
     * empty backup. Either way the current user's id and a fresh timestamp are stamped, and parent
     * is passed through unchanged.
     */
    @Override
    public void saveTextAndText(CSE cse, TextAndText textAndText, String firstText, String secondText, int parent) {
        final TextAndText newTextAndText;
        if (textAndText != null) {
            newTextAndText = new TextAndText(firstText, secondText, textAndText.getSecondTextBackup(), Util.getCurrentTimestamp(), getCurrentUser().getId());
            newTextAndText.setId(textAndText.getId());
        } else {
            newTextAndText = new TextAndText(firstText, secondText, "", Util.getCurrentTimestamp(), getCurrentUser().getId());
        }
        // ServerValue.TIMESTAMP is a Firebase placeholder that the database replaces with its own
        // time on write, alongside the device timestamp on the next line.
        newTextAndText.setUnixTimestamp(ServerValue.TIMESTAMP);
        newTextAndText.setTimestamp(Util.getCurrentTimestamp());
        mView.showLoader();
        interactor.saveTextAndText(cse, newTextAndText, parent);
    }

    @Override
    public void saveSign(CSE cse, TextAndImage t) {
        mView.showLoader();
        interactor.addNewSign(cse, t);
    }

    @Override
    public void saveFoundThat(CSE cse, TwoTextAndImage t) {
        mView.showLoader();
        interactor.addNewFoundThat(cse, t);
    }

    @Override
    public void deleteCSE(CSE cse) {
        mView.showLoader();
        interactor.deleteCSE(cse);

    }

    @Override
    public void deleteSign(CSE cse, TextAndImage t) {
        mView.showLoader();
        interactor.deleteSign(cse, t);
    }

    @Override
    public void deleteFoundThat(CSE cse, TwoTextAndImage t) {
        mView.showLoader();
        interactor.deleteFoundThat(cse, t);

    }

    @Override
    public void deleteTextAndText(CSE cse, TextAndText textAndText, int parent) {
        mView.showLoader();
        interactor.deleteTextAndText(cse, textAndText, parent);

    }

    @Override
    public void createPdf(LetterheadInfo letterheadInfo, Activity activity, CSE cse, CSEDetail cseDetail) {
        // Passes this presenter and the currently selected project along with the report data.
        PDFUtil.createPdf(letterheadInfo, activity, cse, cseDetail, this, mDataRepository.getSelectedProject());
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterhead) {
        mView.onLetterHeadRetrieved(letterhead);
    }

    @Override
    public void refreshAll(CSEInfo info, ArrayList<TextAndText> present, ArrayList<TextAndText> customerPresents, ArrayList<TextAndText> delegates, ArrayList<TextAndText> productions, ArrayList<TextAndText> observations, ArrayList<TwoTextAndImage> foundThats, ArrayList<TextAndImage> signs, ArrayList<Document> pdfAttached) {
        mView.refreshInfo(info);
        mView.refreshPresents(present);
        mView.refreshCustomerPresents(customerPresents);
        mView.refreshDelegates(delegates);
        mView.refreshProductions(productions);
        mView.refreshObservations(observations);
        mView.refreshFoundThat(foundThats);
        mView.refreshPdfAttached(pdfAttached);
        mView.refreshSigns(signs);
        mView.hideLoader();
    }

    /**
     * Builds the Document from the local file: its name, today's date, the user's full name, the
     * dynamic user id, the extension, the path as uri and the file length in bytes as a string.
     */
    @Override
    public void uploadPdf(String path) {
        final String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        final File f = new File(path);
        // The extension is the text after the last dot, e.g. "/x/report.v2.pdf" splits into
        // "/x/report", "v2" and "pdf", giving "pdf"; a path with no dot yields the whole path.
        String[] pieces = path.split("\\.");
        String extension = pieces[pieces.length - 1];

        String uri = path;

        User currentUser = mDataRepository.getUser();

        // The last argument is true here, whereas uploadPdfAttached passes false.
        final Document doc = new Document(f.getName(),
                today,
                currentUser.getName() + " " + currentUser.getSurname(),
                getDynamicUserID(),
                "",
                extension,
                uri,
                f.length() + "",
                true);
        // The START event is logged before the upload begins, and onUploadFileCompleted later logs
        // COMPLETE or FAILED. File.length is 0 for a missing file, and a length above
        // Integer.MAX_VALUE makes parseInt throw.
        writeCSEEvent(BigQueryManager.Events.CSE.SAVE_PDF, BigQueryManager.Events.Statuses.START, "", "", Integer.parseInt(doc.getSizeByte()), "", "");
        interactor.uploadCSE(doc);
    }

    @Override
    public String getCSEString() {
        return mView.getString(R.string.cse_folder_name);
    }

    @Override
    public void setSelectedReport(int report) {
        mDataRepository.setSelectedReport(report);
    }

    @Override
    public void setSelectedReportId(String reportId) {
        mDataRepository.setSelectedReportId(reportId);
    }

    @Override
    public String getSelectedReportId() {
        return mDataRepository.getSelectedReportId();
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    /**
     * Unlike retrieveCSEDetail, this does not show the loader first.
     */
    @Override
    public void retrieveCSE(String idCse) {
        interactor.retrieveCseDetail(idCse);
    }

    @Override
    public String getPlan() {
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void writeFacebookCreateReportEvent(Activity activity) {
        interactor.writeFacebookCreateReportEvent(activity);
    }

    /**
     * Reads the display name and size of the picked content through the content resolver, only
     * after permission is granted.
     */
    @Override
    public void uploadPdfAttached(Activity activity, android.net.Uri uri, String idReport) {
        final User currentUser = getCurrentUser();
        final String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                Cursor returnCursor = null;
                // Any failure is caught and printed: a null cursor, a missing column (index -1) or
                // an empty result. The interactor is then never called and the view gets no
                // message.
                try {
                    returnCursor =
                            activity.getContentResolver().query(uri, null, null, null, null);

                    int nameIndex = returnCursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();

                    String uriStr = uri.toString();
                    // The extension is whatever follows the last dot in the display name.
                    String name = returnCursor.getString(nameIndex);
                    // Falls back to the URI string when the display name is null. A name such as
                    // "plan.final.pdf" gives "pdf", and a name without a dot becomes its own
                    // extension.
                    String[] pieces = (name != null ? name : uriStr).split("\\.");
                    String extension = pieces[pieces.length - 1];

                    // The size column is read as a string, so a null size is stored as the text
                    // "null".
                    final Document doc = new Document(returnCursor.getString(nameIndex),
                            today,
                            currentUser.getName() + " " + currentUser.getSurname(),
                            currentUser.getId(),
                            "",
                            extension,
                            uriStr,
                            returnCursor.getString(sizeIndex) + "",
                            false);
                    interactor.addPdfDocument(doc, idReport, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
            }
        });

    }

    /**
     * The loader is left alone. On failure the generic alert shows, and on success the view
     * rechecks how many PDFs are attached.
     */
    @Override
    public void onPdfsAttachedUploadCompleted(int value) {
        if (value != HttpURLConnection.HTTP_OK) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);
        } else {
            mView.checkPdfCount();
        }
    }


    @Override
    public void deletePdfAttached(String pdfId, String idReport) {
        mView.showLoader();
        interactor.deletePdfAttached(pdfId, idReport);
    }

    /**
     * Each URI is compressed and sent as its own found-that entry, so N URIs make N
     * addNewFoundThat calls and an empty list makes none.
     */
    @Override
    public void saveMultipleImages(CSE cse, List<? extends Uri> paths, Activity activity) {
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                for (Uri uri : paths) {
                    // Uses the activity passed in for the percentage loader, but the view's
                    // activity for compression.
                    Util.showLoaderPercentage(activity);
                    NewImageCompression imageCompression = new NewImageCompression(getActivity());
                    String compressFile = imageCompression.compressImage(uri);
                    // The compressed file path goes in the fourth constructor slot; the other text
                    // fields are empty and the entry is stamped with the current user's id and
                    // time.
                    TwoTextAndImage newTextAndImage = new TwoTextAndImage("", "", "", compressFile, "", Util.getCurrentTimestamp(), getCurrentUser().getId());
                    newTextAndImage.setUnixTimestamp(ServerValue.TIMESTAMP);
                    interactor.addNewFoundThat(cse, newTextAndImage);
                }
            }
        });
    }


    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    /**
     * Unlike newCSE, this runs without the storage-permission check and sends only the place, with
     * no customer or company. The CSE is named with today's date in dd/MM/yyyy and its creator is
     * the dynamic user id.
     */
    @Override
    public void addFirstCSE() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date defaultName = new Date();
        final CSE cse = new CSE();
        cse.setTimestamp(Util.getCurrentTimestamp());
        cse.setName(sdf.format(defaultName));
        cse.setRole("");
        cse.setCreatedById(getDynamicUserID());
        mView.showLoader();

        String today = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        Project project = getSelectedProject();
        // The selected project must be non-null; a null place is sent as an empty string.
        if (project.getPlace() != null) {
            interactor.addFirstCSE(cse, project.getPlace(), today);
        } else {
            interactor.addFirstCSE(cse, "", today);
        }
    }

    @Override
    public void onFirstCSEAdded(int status, CSE cse) {
        mView.hideLoader();
        // Returns early so that the view's onFirstCSEAdded runs only after an HTTP_OK status.
        if (status != HttpURLConnection.HTTP_OK) {
            String errorTitle = mView.getString(R.string.alert_error_title);
            String messageTitle = mView.getString(R.string.alert_error_message);
            mView.showMessage(errorTitle, messageTitle);
            return;
        }
        mView.onFirstCSEAdded(cse);
    }

    @Override
    public void setIsFromSignupCSE_false() {
        DataRepository.getInstance().setIsFromSignupCSE(false);
    }

    @Override
    public boolean isFromSignupCSE() {
        return DataRepository.getInstance().getIsFromSignupCSE();
    }

    @Override
    public LinearLayout getTabLayout() {
        return mDataRepository.getTabLayout();
    }

    /**
     * The copy is named with today's date but keeps the source's role, creator and idCSE. The
     * interactor receives the source id through this new object, not through the original.
     */
    @Override
    public void duplicate(CSE cseToDuplicate) {
        mView.showLoader();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date defaultName = new Date();
        final CSE cse = new CSE();
        cse.setTimestamp(Util.getCurrentTimestamp());
        cse.setName(sdf.format(defaultName));
        cse.setRole(cseToDuplicate.getRole());
        cse.setCreatedById(cseToDuplicate.getCreatedById());
        cse.setIdCSE(cseToDuplicate.getIdCSE());

        interactor.duplicateCSEDetail(cse);
    }

    @Override
    public void uploadCameraBurstPhotos(CSE cse) {
        interactor.uploadCameraBurstPhotos(cse);
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return mDataRepository.getPreviewObjectList();
    }

    @Override
    public void removeAllPreviewObjectList() {
        mDataRepository.removeAllPreviewObjectList();
    }

    @Override
    public void retrieveGalleryItems() {
        interactor.retrieveItemGallery();
    }

    @Override
    public void onItemGalleryRetrieved(ArrayList<ItemGallery> itemsGallery) {
        mView.onItemGalleryRetrieved(itemsGallery);
    }

    @Override
    public void addGalleryPhotoToReport(CSE cse, ArrayList<PhotoGallery> photoGalleryList) {
        interactor.addGalleryPhotoToReport(cse, photoGalleryList);
    }

    @Override
    public void addGalleryPhotoFromFeedbackPopup(CSE cse, int position) {
        interactor.addGalleryPhotoFromFeedbackPopup(cse, position);
    }

    @Override
    public void setGalleryPhotoList(ArrayList<PhotoGallery> photos) {
        mDataRepository.setPhotoReport(photos);
    }

    @Override
    public String getAdminID() {
        // getAuthPermission must be non-null. When Util.isStringNull reports the admin id as null,
        // the current user's own id is returned instead.
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        if (Util.isStringNull(id_admin)){
            return getCurrentUser().getId();
        }
        return id_admin;
    }

    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();
    }

    /**
     * Any exception from the analytics write, including one from requireContext, is logged under
     * the "CSEPresenter" tag and swallowed so the calling flow continues. The callers here always
     * pass empty question and bedroom values.
     */
    private void writeCSEEvent(BigQueryManager.Events.CSE event, BigQueryManager.Events.Statuses status, String messageError, String fileLabel, Integer fileByteSize, String question, String bedroom) {
        try {
            BigQueryManager.writeCSEEvent(mView.requireContext(), event, status, messageError, fileLabel, fileByteSize, question, bedroom);
        } catch (Exception e) {
            Log.e("CSEPresenter", "Error in sending CSE event", e);
        }
    }

}
