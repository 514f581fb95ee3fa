/*
 * Connects an inspection-report screen to a ReportInteractor that does the data work, and keeps
 * shared selections, cached lists and section visibility flags in a DataSource. Most user actions
 * show a loader on the view and then hand off to the interactor. Completion methods such as
 * onAddCompleted receive an error code, where 200 means success, and they hide the loader and show
 * an error alert on failure. Creating an inspection, saving several images and attaching a PDF
 * wait for StoragePermissionManager to grant permission first. Saving a generated PDF also writes
 * start, failure and completion analytics events through BigQueryManager.
 */
package obronix.me.beta.reports.inspectionReport;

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
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps no report data of its own beyond its three collaborators. Each override either forwards to
 * the view, reads or writes the repository, or starts interactor work.
 */
public class ReportPresenter implements ReportContract.Presenter {

    /**
     * Receives every UI change, and supplies the Activity, strings and context that the other
     * steps need.
     */
    private ReportView mView;
    /**
     * Holds state that outlives this presenter: the selected project, report and inspection ids,
     * cached inspections, preview and gallery photos, and section visibility flags.
     */
    private DataSource mDataRepository;

    /**
     * Does the reads and writes, and its results come back through this presenter's refresh and
     * completion methods.
     */
    private ReportInteractor interactor;
    /**
     * checkNotNull throws NullPointerException for a null view. The interactor is built last, from
     * the view's Activity, so the view must already return its Activity when this constructor
     * runs.
     */
    public ReportPresenter(ReportView view, DataSource dataSource) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
        mDataRepository = dataSource;
        interactor = new ReportInteractor(mView.getActivity(), this);
    }

    @Override
    public String getAdminID() {
        // Falls back to the current user's id when the auth permission has no admin id. For
        // example, an empty admin id returns the user's own id. The auth permission must not be
        // null.
        String s = mDataRepository.getAuthPermission().getId_admin();
        if (Util.isStringNull(s))
            s = getCurrentUser().getId();
        return s;
    }

    @Override
    public void start() {
        retrieveInspections();
    }

    @Override
    public void retrieveInspections() {
        // The loader stays visible until onReadCompleted or refreshAll hides it.
        mView.showLoader();
        interactor.retrieveInspections();
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }


    @Override
    public void newInspection(String inspectionName, Inspection inspection) {
        // The new object always gets the current timestamp. When an existing inspection is passed,
        // its creator, role and id carry over with the new name. Without one, the role is empty
        // and the creator is the dynamic user id.
        Inspection inspectionToAdd = new Inspection();
        inspectionToAdd.setTimestamp(Util.getCurrentTimestamp());

        if (inspection != null){
            inspectionToAdd.setName(inspectionName);
            inspectionToAdd.setCreatedById(inspection.getCreatedById());
            inspectionToAdd.setRole(inspection.getRole());
            inspectionToAdd.setIdInspection(inspection.getIdInspection());
        }else{

            inspectionToAdd.setName(inspectionName);
            inspectionToAdd.setRole("");
            inspectionToAdd.setCreatedById(getDynamicUserID());
        }


        // Everything below runs only inside the grant callback, so the loader and the add request
        // both wait for storage permission.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                mView.showLoader();
                // Formats as zero-padded day, month and four-digit year separated by slashes, in
                // the default locale.
                String timestamp = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

                Project projectToShare = getSelectedProject();

                // A project without a place sends an empty string instead of null. The selected
                // project itself must not be null.
                if (projectToShare.getPlace()!= null)
                    interactor.addNewInspection(inspectionToAdd, projectToShare.getPlace(),timestamp);
                else
                    interactor.addNewInspection(inspectionToAdd, "", timestamp);
            }
        });

    }

    @Override
    public void retrieveInspectionDetail(Inspection inspection) {
        mView.showLoader();
        // Only the id reaches the interactor, and the loader is hidden by onReadCompleted or
        // refreshAll.
        interactor.retrieveInspectionDetail(inspection.getIdInspection());
    }

    @Override
    public void refreshInspectors(ArrayList<Inspector> inspectorList) {
        mView.refreshInspectors(inspectorList);
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int inspectionCount) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(inspectionCount);
    }

    @Override
    public void refreshInspectionList(ArrayList<Inspection> inspectionList) {
        // The list is cached in the repository before it is shown, so the repository always holds
        // the latest list that was displayed.
        mDataRepository.setCachedInspectionList(inspectionList);
        mView.showInspections(inspectionList);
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
    public int getSelectedInspectionIndex() {
        return mView.getSelectedInspectionIndex();
    }

    @Override
    public void onAddCompleted(int errorCode) {
        mView.hideLoader();

        // Any code other than 200 is treated as failure. The percentage loader is closed with 500
        // and the generic error alert follows.
        if (errorCode != 200) {
            hideLoaderPercentage(500);
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }else{
            // On success the percentage loader is closed with 200 and no alert is shown.
            hideLoaderPercentage(200);
        }
    }

    @Override
    public void onReadCompleted(int errorCode) {
        mView.hideLoader();

        // Only 500 raises an alert. Other failing codes, such as 404, just hide the loader without
        // a message.
        if (errorCode == 500) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }


    @Override
    public void onSavedInspection(String inspectionID, int errorCode) {
        // No loader is hidden here. A failure only shows the alert.
        if(errorCode != 200){
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void onFeedbackUploadCompleted(int errorCode) {
        // The raw code reaches the view, so success and failure both close the percentage loader.
        mView.hideLoaderPercentage(errorCode);

        if(errorCode != 200){
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void createPdf(LetterheadInfo letterheadInfo, Activity activity, Inspection inspection, InspectionDetail inspectionList) {
        // Passes this presenter and the repository's selected project along with the letterhead
        // and inspection data.
        PDFUtil.createPdf(letterheadInfo,activity, inspection, inspectionList, this, mDataRepository.getSelectedProject());
    }

    @Override
    public void uploadPdf(String path) {
        String timestamp = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The type is the text after the last dot of the path. For example, "/files/report.pdf"
        // gives "pdf", and a path with no dot gives the whole path.
        String type = path.split("\\.")[path.split("\\.").length -1];
        // File.length returns 0 for a missing file. The size is stored as a decimal string and
        // parsed back to an int for the analytics events, and that parse throws for files larger
        // than Integer.MAX_VALUE bytes.
        File file = new File(path);

        User currentUser = this.mDataRepository.getUser();

        Document doc = new Document(
                file.getName(),
                timestamp,
                currentUser.getName() + " " + currentUser.getSurname(),
                getDynamicUserID(),
                "",
                type,
                path,
                file.length()+"",
                true
        );

        // The START event is written before the upload begins. onUploadFileCompleted writes FAILED
        // or COMPLETE for the same document.
        writeInspectionEvent(BigQueryManager.Events.Inspection.SAVE_PDF, BigQueryManager.Events.Statuses.START, "", "", Integer.parseInt(doc.getSizeByte()), "", "");

        interactor.uploadInspection(doc);
    }


    @Override
    public void showLoader() {
        mView.showLoader();
    }

    @Override
    public void showDialog() {
        mView.showDialog();
    }

    @Override
    public void hideLoader() {
        mView.hideLoader();
    }

    @Override
    public void hideDialog() {
        mView.hideDialog();
    }

    @Override
    public void onUploadFileCompleted(int errorCode, Document doc) {
        // Both branches read the document's cloud URL and parse its size again, so doc must not be
        // null here.
        if (errorCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            writeInspectionEvent(BigQueryManager.Events.Inspection.SAVE_PDF, BigQueryManager.Events.Statuses.FAILED, message, doc.getUrlCloud(), Integer.parseInt(doc.getSizeByte()), "", "");
        }else{
            // On success the dialog closes before the documents popup opens.
            hideDialog();
            mView.showDocumentsPopUp(doc);
            writeInspectionEvent(BigQueryManager.Events.Inspection.SAVE_PDF, BigQueryManager.Events.Statuses.COMPLETE, "", doc.getUrlCloud(), Integer.parseInt(doc.getSizeByte()), "", "");
        }
    }

    @Override
    public void refreshInfo(InspectionInfo info) {
        mView.refreshInfo(info);
    }

    @Override
    public void refreshFoundThat(ArrayList<Feedback> foundThatList) {
        mView.refreshFoundThat(foundThatList);
    }

    @Override
    public void refreshComment(ArrayList<Feedback> commentList) {
        mView.refreshComment(commentList);
    }

    @Override
    public void refreshAttachment(ArrayList<Feedback> attachmentList) {
        mView.refreshAttachment(attachmentList);
    }
    @Override
    public void refreshSign(ArrayList<Feedback> signList) {
        mView.refreshSign(signList);
    }

    @Override
    public void refreshPdfAttached(ArrayList<Document> pdfList) {
        mView.refreshPdfAttached(pdfList);
    }

    @Override
    public void saveCurrentInspectionId(String id) {
        mDataRepository.setCurrentInspectionId(id);
    }

    @Override
    public void saveInspector(Inspection inspection, Inspector inspector, String role, String company) {
        // Stamps the inspector with the local timestamp and the current user's id.
        // ServerValue.TIMESTAMP is a Firebase placeholder that the database replaces with server
        // time when it is written. An existing inspector's id is copied so the same record is
        // targeted.
        Inspector inspectorToAdd = new Inspector(role, company, Util.getCurrentTimestamp(), getCurrentUser().getId(), ServerValue.TIMESTAMP);
        if (inspector != null)
            inspectorToAdd.setInspectorId(inspector.getInspectorId());

        mView.showLoader();
        interactor.saveInspector(inspection, inspectorToAdd);
    }

    @Override
    public void replaceFeedbackData(Feedback feedback, ArrayList<Feedback> feedbackList, FeedbacksAdapter adapter) {
        // The feedback is appended twice: to the caller's list and to a copy of the adapter's
        // list. The adapter then gets another fresh copy. For example, an adapter showing 3 items
        // is replaced with a list of 4.
        List<Feedback> l = new ArrayList<>(adapter.getList());
        l.add(feedback);
        feedbackList.add(feedback);
        adapter.replaceData(new ArrayList<>(l));
    }

    @Override
    public void showLoaderPercentage() {
        mView.showLoaderPercentage();
    }

    @Override
    public void hideLoaderPercentage(int errorCode) {
        mView.hideLoaderPercentage(errorCode);
    }

    @Override
    public void deleteInspection(Inspection inspection) {
        mView.showLoader();
        interactor.deleteInspection(inspection);
    }

    @Override
    public void onRemoveCompleted(int errorCode) {
        // The loader is hidden on success and on failure; on failure the alert is also shown.
        if (errorCode != 200) {
            hideLoader();
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }else{
            // The success path hides the loader without showing any message.
            hideLoader();
        }
    }

    @Override
    public void saveInspectionInfo(Inspection selectedInspection, InspectionInfo info) {
        mView.showLoader();
        interactor.saveInfo(selectedInspection, info);
    }


    @Override
    public void saveFeedback(Inspection inspection, Feedback feedback, int feedbackType) {
        mView.showLoader();
        interactor.addNewFeedback(inspection, feedback, feedbackType);
    }

    @Override
    public void refreshAll(InspectionInfo info, ArrayList<Inspector> inspectorList, ArrayList<Feedback> foundThatList, ArrayList<Feedback> commentList, ArrayList<Feedback> attachmentList, ArrayList<Feedback> signList, ArrayList<Document> pdfList) {
        // Every section is refreshed in this order, and only after all of them does the loader
        // close.
        mView.refreshInfo(info);
        mView.refreshInspectors(inspectorList);
        mView.refreshFoundThat(foundThatList);
        mView.refreshComment(commentList);
        mView.refreshAttachment(attachmentList);
        mView.refreshPdfAttached(pdfList);
        mView.refreshSign(signList);
        mView.hideLoader();
    }


    @Override
    public void deleteFeedback(Inspection inspection, Feedback feedback, int feedbackType) {
        mView.showLoader();
        interactor.deleteFeedback(inspection, feedback, feedbackType);
    }

    @Override
    public void deleteInspector(Inspection inspection, Inspector inspector) {
        mView.showLoader();
        interactor.deleteInspector(inspection, inspector);
    }

    @Override
    public void getLetterHead() {
        // No loader is shown. The result arrives through onLetterHeadRetrieved.
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
        mView.onLetterHeadRetrieved(letterheadInfo);
    }

    @Override
    public void setSelectedReport(int selectedReport) {
        mDataRepository.setSelectedReport(selectedReport);
    }

    @Override
    public void setSelectedReportId(String selectedReportId) {
        mDataRepository.setSelectedReportId(selectedReportId);
    }

    @Override
    public String getSelectedReportId() {
        return mDataRepository.getSelectedReportId();
    }

    @Override
    public String getInspectionString() {
        return mView.getString(R.string.inspection_folder_name);
    }

    @Override
    public void getReportByID(String mReportId){
        // Uses the same interactor call as retrieveInspectionDetail but shows no loader and takes
        // a bare id.
        interactor.retrieveInspectionDetail(mReportId);
    }

    @Override
    public String getPlan() {
        // Reads the DataRepository singleton rather than the injected mDataRepository. The
        // signup-inspection flag methods below do the same.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void writeFacebookCreateReportEvent(Activity activity) {
        interactor.writeFacebookCreateReportEvent(activity);
    }

    @Override
    public void saveMultipleImages(final Inspection inspection, final int feedbackType, final List<? extends Uri> imageUriList, final Activity activity) {

        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Each URI gets its own percentage loader, is compressed synchronously to a local
                // file path, and becomes a separate feedback stamped with the current time and
                // user id. Each one also gets its own addNewFeedback call. An empty list does
                // nothing.
                for (Uri uri :
                        imageUriList) {
                    //loader
                    Util.showLoaderPercentage(activity);
                    // Compression uses the view's Activity, while the loader above uses the
                    // activity argument.
                    NewImageCompression imgComp = new NewImageCompression(getActivity());
                    final String pathBitmap = imgComp.compressImage(uri);

                    Feedback feedback = new Feedback("", "", pathBitmap, "",
                            Util.getCurrentTimestamp(),
                            getCurrentUser().getId());

                    interactor.addNewFeedback(inspection, feedback, feedbackType);
                }
            }
        });

    }

    @Override
    public void uploadPdfAttached(final Activity activity, final Uri uri, final String reportId) {
        // The user and date are captured when the method is called, before the permission callback
        // runs.
        final User currentUser = getCurrentUser();
        final String timestamp = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                Cursor cursor = null;
                try {
                    // Display name and size come from the provider's OpenableColumns on the first
                    // row. Any exception here, such as a null cursor, shows an error alert and
                    // nothing is uploaded.
                    cursor =  activity.getContentResolver().query(uri, null, null, null, null);
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();

                    // The stored type is the URI text, and the extension is whatever follows the
                    // last dot in the display name.
                    String type = uri.toString();
                    String name = cursor.getString(nameIndex);
                    // If the provider returns no display name, the URI text is split instead. For
                    // example, "plan.v2.pdf" gives "pdf".
                    String[] split = (name != null ? name : type).split("\\.");
                    String extension = split[split.length -1];

                    Document doc = new Document(
                            cursor.getString(nameIndex),
                            timestamp,
                            currentUser.getName() + " " + currentUser.getSurname(),
                            currentUser.getId(),
                            "",
                            extension,
                            type,
                            cursor.getString(sizeIndex) + "",
                            false
                    );

                    // The URI is passed so the interactor can read the file content from the
                    // provider.
                    interactor.addPdfDocument(doc, reportId, uri);
                }catch (Exception e){
                    e.printStackTrace();
                    // A failure goes through the same completion path as an upload, so the view's
                    // PDF count is still checked.
                    onPdfsAttachedUploadCompleted(500);
                } finally {
                    // The cursor is closed on both success and failure. It stays null if the query
                    // itself threw.
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
    }

    @Override
    public void onPdfsAttachedUploadCompleted(int errorCode) {
        if (errorCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
        // Every upload, failed or not, is counted, so the loader closes once all have reported.
        mView.checkPdfCount();
    }

    @Override
    public void deletePdfAttached(String idPdf, String reportId) {
        // The loader is shown here and is left for the interactor's reply to close.
        mView.showLoader();
        interactor.deletePdfAttached(idPdf, reportId);
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public void addFirstInspection() {
        // Unlike newInspection, there is no permission check. The inspection is named with the
        // formatted current date, has an empty role and is created by the dynamic user id.
        SimpleDateFormat mdyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String dateString = mdyFormat.format(date);

        Inspection inspectionToAdd = new Inspection();
        inspectionToAdd.setTimestamp(Util.getCurrentTimestamp());
        inspectionToAdd.setName(dateString);
        inspectionToAdd.setRole("");
        inspectionToAdd.setCreatedById(getDynamicUserID());

        mView.showLoader();
        Project projectToShare = getSelectedProject();
        String timestamp = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The same null-place fallback as in newInspection applies. The result comes back through
        // onFirstInspectionAdded.
        if (projectToShare.getPlace()!= null)
            interactor.addFirstInspection(inspectionToAdd, projectToShare.getPlace(), timestamp);
        else
            interactor.addFirstInspection(inspectionToAdd, "", timestamp);
    }


    @Override
    public void onFirstInspectionAdded(int errorCode, Inspection inspectionToAdd) {
        // On failure an alert is shown instead of telling the view the inspection was added.
        mView.hideLoader();
        if (errorCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            return;
        }
        mView.onFirstInspectionAdded(inspectionToAdd);
     }

    @Override
    public void setIsFromSignupInspection_false() {
        DataRepository.getInstance().setIsFromSignupInspection(false);
    }

    @Override
    public boolean isFromSignupInspection() {
        return DataRepository.getInstance().getIsFromSignupInspection();
    }

    @Override
    public LinearLayout getTabLayout() {
        return mDataRepository.getTabLayout();
    }

    @Override
    public void duplicate(Inspection inspection) {
        // The copy is named with the current date and keeps the source's role and creator. It also
        // carries the source's id, which is the only reference to the source that the interactor
        // receives.
        mView.showLoader();
        SimpleDateFormat mdyFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String dateString = mdyFormat.format(date);

        Inspection inspectionToAdd = new Inspection();
        inspectionToAdd.setTimestamp(Util.getCurrentTimestamp());
        inspectionToAdd.setName(dateString);

        inspectionToAdd.setRole(inspection.getRole());
        inspectionToAdd.setCreatedById(inspection.getCreatedById());
        inspectionToAdd.setIdInspection(inspection.getIdInspection());

        interactor.duplicateInspectionDetail(inspectionToAdd);
    }

    /**
     * The section visibility flags below are stored in and read from the repository, so they
     * persist for as long as the repository does.
     */
    @Override
    public void setCommentVisible(boolean commentVisible) {
        mDataRepository.setCommentVisibleInsp(commentVisible);
    }

    @Override
    public boolean isCommentVisible() {
        return mDataRepository.isCommentVisibleInsp();
    }

    @Override
    public void setFoundThatVisible(boolean foundTht) {
        mDataRepository.setFoundThatVisibleInsp(foundTht);
    }

    @Override
    public boolean isFoundThatVisible() {
        return mDataRepository.isFoundThatVisibleInsp();
    }

    @Override
    public void setPresentsVisible(boolean presentsVisible) {
        mDataRepository.setPresentsVisbileInsp(presentsVisible);
    }

    @Override
    public boolean isPresentsVisible() {
        return mDataRepository.isPresentsVisbileInsp();
    }

    @Override
    public void setAttachPicVisible(boolean attachPicvisible) {
        mDataRepository.setAttachPicVisibleInsp(attachPicvisible);
    }

    @Override
    public boolean isAttachPicVisible() {
        return mDataRepository.isAttachPicVisibleInsp();
    }

    @Override
    public void setPdfVisible(boolean pdfVisible) {
        mDataRepository.setPdfVisibleInsp(pdfVisible);
    }

    @Override
    public boolean isPdfVisible() {
        return mDataRepository.isPdfVisibleInsp();
    }

    @Override
    public void setSignVisible(boolean signVisible) {
        mDataRepository.setSignVisibleInsp(signVisible);
    }

    @Override
    public boolean isSignVisible() {
        return mDataRepository.isSignVisibleInsp();
    }

    @Override
    public void setIsInfoVisibleInsp(boolean isInfoVisibleInsp) {
        mDataRepository.setIsInfoVisibleInsp(isInfoVisibleInsp);
    }

    @Override
    public boolean isInfoVisibleInsp() {
        return mDataRepository.isInfoVisibleInsp();
    }

    //------------------------------- CAMERA BURST ------------------------
    @Override
    public void uploadCameraBurstPhotos(Inspection inspection) {
        // No loader is shown here. The photos come from the interactor's own handling of the
        // inspection.
        interactor.uploadCameraBurstPhotos(inspection);
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return mDataRepository.getPreviewObjectList();
    }

    @Override
    public void removeAllPreviewObjectList() {
        // Clears the shared preview list in the repository, which getPreviewObjectList returns.
        mDataRepository.removeAllPreviewObjectList();
    }

    @Override
    public void retrieveGalleryItems() {
        // Results arrive asynchronously through onItemGalleryRetrieved.
        interactor.retrieveItemGallery();
    }

    @Override
    public void onItemGalleryRetrieved(ArrayList<ItemGallery> itemGalleryList) {
        mView.onItemGalleryRetrieved(itemGalleryList);
    }

    @Override
    public void addGalleryPhotoToReport(Inspection inspection, ArrayList<PhotoGallery> selectedPhotos) {
        interactor.addGalleryPhotoToReport(inspection, selectedPhotos);
    }

    @Override
    public void addGalleryPhotoFromFeedbackPopup(Inspection inspection, int feedbackType) {
        interactor.addGalleryPhotoFromFeedbackPopup(inspection, feedbackType);
    }

    @Override
    public void setGalleryPhotoList(ArrayList<PhotoGallery> photoGalleryList) {
        // The list is stored as the repository's report photo list.
        mDataRepository.setPhotoReport(photoGalleryList);
    }


    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();
    }

    /**
     * Wraps the analytics write so that any exception, including one from requireContext, is
     * logged and swallowed. A failing event therefore never interrupts the upload flow that called
     * it.
     */
    private void writeInspectionEvent(BigQueryManager.Events.Inspection event, BigQueryManager.Events.Statuses status, String message, String url, Integer size, String notes, String notesBackup) {
        try {
            BigQueryManager.writeInspectionEvent(mView.requireContext(), event, status, message, url, size, notes, notesBackup);
        } catch (Exception e) {
            Log.e("ReportPresenter", "Error in sending inspection event", e);
        }
    }
}
