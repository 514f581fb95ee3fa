/*
 * Presenter for the tutorial inspection-report screen that sits between the view and a
 * TutorialReportInteractor. Most user actions show a loader on the view and pass the request to
 * the interactor. The interactor reports back through this presenter's on-completed and refresh
 * methods, which hide loaders, show a generic error alert when a status is not 200, or push new
 * data into the view's sections. The shared state lives in the data source: current user, selected
 * project, report ids and auth permission. Creating a new inspection, saving images and attaching
 * PDFs run only after the storage permission check grants access.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.inspectionReport.adapter.FeedbacksAdapter;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionDetail;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.core.util.Preconditions;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TutorialReportPresenter implements TutorialReportContract.Presenter{
    /**
     * Data source used for the current user, selected project, auth permission and selected report
     * id or index; some methods use DataRepository.getInstance() instead of this field.
     */
    private DataSource mDataRepository;

    /**
     * Built in the constructor with the view's activity and this presenter, so the interactor's
     * results arrive through this class's callback methods.
     */
    private TutorialReportInteractor interactor;

    private TutorialReportView mView;

    public TutorialReportPresenter(TutorialReportView view, DataSource dataRepository) {
        // checkNotNull throws on a null view, so the presenter is never built without one. The
        // view gets its presenter before the interactor is created from the view's activity.
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);

        mDataRepository = dataRepository;
        interactor = new TutorialReportInteractor(mView.getActivity(),this);
    }


    private Intent getDataTypeIntent(Uri path, String fileExtension) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Check what kind of file you are trying to open, by comparing the url with extensions.
        // When the if condition is matched, the matching intent (mime) type is set,
        // so Android knew what application to use to open the file
        if (fileExtension.equalsIgnoreCase(".doc") || fileExtension.equalsIgnoreCase(".docx")) {
            // Word document
            intent.setDataAndType(path, "application/msword");
        } else if (fileExtension.equalsIgnoreCase(".pdf")) {
            // PDF file
            intent.setDataAndType(path, "application/pdf");
        } else if (fileExtension.equalsIgnoreCase(".ppt") || fileExtension.equalsIgnoreCase(".pptx")) {
            // Powerpoint file
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
        } else if (fileExtension.equalsIgnoreCase(".xls") || fileExtension.equalsIgnoreCase(".xlsx")) {
            // Excel file
            intent.setDataAndType(path, "application/vnd.ms-excel");
        } else if (fileExtension.equalsIgnoreCase(".zip") || fileExtension.equalsIgnoreCase(".rar")) {
            // Archive file
            intent.setDataAndType(path, "application/x-wav");
        } else if (fileExtension.equalsIgnoreCase(".rtf")) {
            // RTF file
            intent.setDataAndType(path, "application/rtf");
        } else if (fileExtension.equalsIgnoreCase(".wav") || fileExtension.equalsIgnoreCase(".mp3")) {
            // WAV audio file
            intent.setDataAndType(path, "audio/x-wav");
        } else if (fileExtension.equalsIgnoreCase(".gif")) {
            // GIF file
            intent.setDataAndType(path, "image/gif");
        } else if (fileExtension.equalsIgnoreCase(".jpg") || fileExtension.equalsIgnoreCase(".jpeg") || fileExtension.equalsIgnoreCase(".png")) {
            intent.setDataAndType(path, "image/jpeg");
        } else if (fileExtension.equalsIgnoreCase(".txt")) {
            // Text file
            intent.setDataAndType(path, "text/plain");
        } else if (fileExtension.equalsIgnoreCase(".3gp") || fileExtension.equalsIgnoreCase(".mpg") ||
                fileExtension.equalsIgnoreCase(".mpeg") || fileExtension.equalsIgnoreCase(".mpe") || fileExtension.equalsIgnoreCase(".mp4") || fileExtension.equalsIgnoreCase(".avi")) {
            // Video files
            intent.setDataAndType(path, "video/*");
        } else {
            // Fallback for any extension not listed above, so the intent always has a type.
            intent.setDataAndType(path, "*/*");
        }
        return intent;
    }

    @Override
    public void shareOutFile(Uri path, Document document) {
        //analytics share out events
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mView.getActivity());
        Bundle bundle = new Bundle();
        // The user name is first name, a space, then surname, read from getCurrentUser() twice.
        bundle.putString("user_id", getDynamicUserID());
        bundle.putString("user_name", getCurrentUser().getName() + " " + getCurrentUser().getSurname());
        bundle.putString("doc_id", document.getIdContent());
        // Keeps only the characters from index 78 onward of the cloud URL; a URL shorter than 78
        // characters gives an empty string.
        bundle.putString("doc_urlCloud", document.getUrlCloud().substring(Math.min(78, document.getUrlCloud().length())) + "");

        // The event is logged before the permission check, so it is recorded whether or not the
        // chooser opens.
        mFirebaseAnalytics.logEvent("shared_out_documents_preview", bundle);

        //end analytics

        Intent intent = getDataTypeIntent(path, ".pdf");
        // ACTION_SEND carries the file as EXTRA_STREAM. addFlags ORs the read grant into the flags
        // already set by getDataTypeIntent, so repeating it changes nothing.
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Only when the stored auth permission is true is the system chooser opened, titled "Share
        // to". Otherwise no chooser is shown, and the else branch collects version, device and
        // user values and writes the access-denied tag.
        if (mDataRepository.getAuthPermission().getPermission()) {
            mView.startActivity(Intent.createChooser(intent, "Share to"));
        } else {
            //Analytics with SendinBlue
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date currentTime = new Date();
            String appBundleName = "";
            try {
                PackageInfo pInfo = mView.getActivity().getPackageManager().
                        getPackageInfo(mView.getActivity().getPackageName(), 0);
                // If the package lookup throws NameNotFoundException, appBundleName stays empty
                // and the method goes on.
                appBundleName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String android_id = Settings.Secure.getString(mView.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            AuthPermission authPermission = mDataRepository.getAuthPermission();

            User utente = new User();
            utente.setName(authPermission.getName());
            utente.setSurname("");
            utente.setId(mDataRepository.getUser().getId());
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.ACCESS_DENIED);

            String message = DataRepository.getInstance().getSplashActivity().getString(R.string.auth_permission_default_message);
            String title = mView.getResources().getString(R.string.new_version_available_title);
        }
    }

    //************************************************//
    //                      ACTIONS                   //
    //************************************************///

    /**
     * Retrieve the list of Inspections
     */
    @Override
    public void retrieveInspections() {
        // The loader goes up before the request. The interactor answers through this presenter's
        // callbacks, and several of them hide the loader.
        mView.showLoader();
        interactor.retrieveInspections();
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    /**
     * Method that manage the intent to create a new inspection
     * and/or duplicate an existing inspection
     *
     * @param dateOfInspection  the date of the inspection
     * @param inspectionToCopy  the inspection to duplicate
     */
    @Override
    public void newInspection(final String dateOfInspection, final Inspection inspectionToCopy) {
        // The inspection is built before the permission check, so its timestamp is taken when this
        // method is called, not when permission is granted. With a source inspection it copies the
        // creator, role and id. Without one the role is empty and the creator is the dynamic user
        // ID. Both cases use dateOfInspection as the name.
        final Inspection newInspection = new Inspection();
        newInspection.setTimestamp(Util.getCurrentTimestamp());
        if (inspectionToCopy != null) {
            newInspection.setName(dateOfInspection);
            newInspection.setCreatedById(inspectionToCopy.getCreatedById());
            newInspection.setRole(inspectionToCopy.getRole());
            newInspection.setIdInspection(inspectionToCopy.getIdInspection());
        } else {
            newInspection.setName(dateOfInspection);
            newInspection.setRole("");
            newInspection.setCreatedById(getDynamicUserID());
        }
        // The loader and the add request sit inside onPermissionGranted, so they happen only once
        // storage permission is granted.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                mView.showLoader();                                 //start loader
                // Today's date as a two-digit day, two-digit month and four-digit year separated
                // by slashes.
                String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
                Project selectedProject = getSelectedProject();

                // A null project place is sent as an empty string, so the interactor always gets a
                // non-null place.
                if (selectedProject.getPlace() != null) {
                    interactor.addNewInspection(newInspection, selectedProject.getPlace(), currentDate);
                } else {
                    interactor.addNewInspection(newInspection, "", currentDate);
                }
            }
        });

    }

    /**
     * Set the request to retrieve a specific Inspection
     *
     * @param expandedInspection the selected Inspection
     */
    @Override
    public void retrieveInspectionDetail(Inspection expandedInspection) {
        mView.showLoader();
        // Only the inspection's id goes to the interactor.
        interactor.retrieveInspectionDetail(expandedInspection.getIdInspection());
    }

    /**
     * Send the ArrayList of Inspectors to show it on screen
     *
     * @param detailExpanded ArrayList of Inspector
     */
    @Override
    public void refreshInspectors(ArrayList<Inspector> detailExpanded) {
        mView.refreshInspectors(detailExpanded);
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int totalNum) {
        // Passes the total count straight to the view, which decides between the empty state and
        // the loader.
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(totalNum);
    }

    /**
     * Refresh inspections list
     *
     * @param inspections Inspections list
     */
    @Override
    public void refreshInspectionList(ArrayList<Inspection> inspections) {
        mView.showInspections(inspections);
    }

    /**
     * Get the selected Project that user has selected from project list
     *
     * @return the selected project
     */
    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    /**
     * Return the logged user
     *
     * @return User Object
     */
    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public int getSelectedInspectionIndex() {
        return mView.getSelectedInspectionIndex();
    }

    @Override
    public void onAddCompleted(int statusCode) {
        // The regular loader is hidden first in every case. Status 200 closes the percentage
        // loader with 200. Status 201 moves the view to its step6 step and leaves the percentage
        // loader alone. Any other code closes it with 500 and shows the generic error alert.
        mView.hideLoader();
        if (statusCode == 200) {
            hideLoaderPercentage(200);
        } else if (statusCode == 201) {
            //Manage operation during description edit (if it is appropriate)
            mView.step6();
        } else {
            hideLoaderPercentage(500);
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void onReadCompleted(int statusCode) {
        mView.hideLoader();
        // Only status 500 shows an alert; every other code, including 200, just hides the loader.
        if (statusCode == 500) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void onSavedInspection(String ID, int percentage) {
        // The percentage is treated like a status code: any value other than 200 shows the error
        // alert, and no loader is touched.
        if (percentage != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void onFeedbackUploadCompleted(int percentage) {
        // The view's percentage loader is closed with the received value before the check, so it
        // closes even on failure.
        mView.hideLoaderPercentage(percentage);
        if (percentage != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void createPdf(LetterheadInfo letterheadInfo, Activity activity, Inspection inspection, InspectionDetail info) {
        // The selected project and the view are read at call time and passed with this presenter
        // to the tutorial PDF builder.
        TutorialPDFUtil.createPdfTutorial(letterheadInfo, activity, inspection, info, this, mDataRepository.getSelectedProject(),mView);
    }

    @Override
    public void createPdfOffline(LetterheadInfo letterheadInfo, Activity activity, Inspection inspection, InspectionDetail info) {
        TutorialPDFUtil.createPdfOffline(letterheadInfo, activity, inspection, info, this, mDataRepository.getSelectedProject(),mView);
    }


    @Override
    public void uploadPdf(String pathDocument)
    {
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        // The extension is the text after the last dot. For example "/x/report.v2.pdf" splits into
        // "/x/report", "v2" and "pdf", giving "pdf". A path with no dot gives the whole path, and
        // "/a.b/file" gives "b/file".
        String[] itemName = pathDocument.split("\\.");
        String extension = itemName[itemName.length - 1].toString();

        File file = new File(pathDocument);

        User user = mDataRepository.getUser();

        // The uploader id is the dynamic user ID and the size is File.length() as text, which is 0
        // for a missing file. The final flag is true, while uploadPdfAttached passes false.
        Document document = new Document(file.getName(), currentDate, user.getName() + " " + user.getSurname(), getDynamicUserID(), "", extension, pathDocument, String.valueOf(file.length()), true);

        interactor.uploadInspection(document);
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
    public void onUploadFileCompleted(int statusCode, Document document) {
        // On success the dialog is hidden and the documents pop-up shows the uploaded document. On
        // failure only the error alert appears and the dialog is left as it is.
        if (statusCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            hideDialog();
            mView.showDocumentsPopUp(document);
        }
    }

    //***************************************//
    //             REFRESH FUNCTIONS         //
    //***************************************//

    @Override
    public void refreshInfo(InspectionInfo inspectionInfo) {
        mView.refreshInfo(inspectionInfo);
    }

    @Override
    public void refreshFoundThat(ArrayList<Feedback> foundList) {
        mView.refreshFoundThat(foundList);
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
        // Stores the inspection id in the data source, where other screens using the same source
        // can read it.
        mDataRepository.setCurrentInspectionId(id);
    }

    @Override
    public void saveInspector(Inspection inspection, Inspector oldInspector, String inspectorName, String inspectorEmail) {

        // Each save creates a new Inspector stamped with the current time and the current user's
        // id. When an old inspector is given, its id is copied, and otherwise no id is set here.
        Inspector newInspector = new Inspector(inspectorName, inspectorEmail
                , Util.getCurrentTimestamp(), getCurrentUser().getId());
        if (oldInspector != null)
            newInspector.setInspectorId(oldInspector.getInspectorId());
        mView.showLoader();
        interactor.saveInspector(inspection, newInspector);
    }

    @Override
    public void replaceFeedbackData(Feedback feedback, ArrayList<Feedback> feedbacks, FeedbacksAdapter feedbacksAdapter) {
        // Despite the method's name, the feedback is appended, not replaced. It is added to a copy
        // of the adapter's list and to the caller's feedbacks list, which is changed in place. The
        // adapter then gets a fresh copy. Duplicates are not checked, so passing the same feedback
        // twice appends it twice.
        List<Feedback> feedbackList = new ArrayList<>(feedbacksAdapter.getList());

        // update the list
        feedbackList.add(feedback);

        // add the object updated to the data-source
        feedbacks.add(feedback);

        feedbacksAdapter.replaceData(new ArrayList<>(feedbackList));
    }

    @Override
    public void showLoaderPercentage() {
        mView.showLoaderPercentage();
    }

    @Override
    public void hideLoaderPercentage(int percentage) {
        mView.hideLoaderPercentage(percentage);
    }

    /**
     * Remove an Inspection
     *
     * @param inspection to remove
     */
    @Override
    public void deleteInspection(Inspection inspection) {
        mView.showLoader();
        // The loader is shown before the delete request, and onRemoveCompleted hides it only on
        // status 200.
        interactor.deleteInspection(inspection);
    }

    @Override
    public void onRemoveCompleted(int statusCode) {
        // On a non-200 status the alert is shown and hideLoader is not called, so the loader is
        // hidden only on status 200.
        if (statusCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            hideLoader();
        }
    }

    @Override
    public void saveInspectionInfo(Inspection inspection, InspectionInfo info) {
        mView.showLoader();
        interactor.saveInfo(inspection, info);
    }

    @Override
    public void saveFeedback(Inspection inspection, Feedback feedback, int feedbackType) {
        mView.showLoader();
        interactor.addNewFeedback(inspection, feedback, feedbackType);
    }

    /**
     * Refreshes every section in a fixed order, with signatures after the attached PDFs, and hides
     * the loader only after all of them are updated.
     */
    @Override
    public void refreshAll(InspectionInfo info, ArrayList<Inspector> inspectorList, ArrayList<Feedback> foundList, ArrayList<Feedback> commentList, ArrayList<Feedback> attachmentList, ArrayList<Feedback> signList, ArrayList<Document> pdfList) {
        mView.refreshInfo(info);
        mView.refreshInspectors(inspectorList);
        mView.refreshFoundThat(foundList);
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
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo info) {
        mView.onLetterHeadRetrieved(info);
    }

    @Override
    public void setSelectedReport(int selectedReport) {
        mDataRepository.setSelectedReport(selectedReport);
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
    public String getInspectionString() {
        return mView.getString(R.string.inspection_folder_name);
    }

    @Override
    public void getReportByID(String reportId) {
        // Uses the same interactor request as retrieveInspectionDetail but takes a raw id and
        // shows no loader.
        interactor.retrieveInspectionDetail(reportId);
    }

    @Override
    public String getPlan() {
        // Reads the plan from the DataRepository singleton rather than from mDataRepository.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public void writeFacebookCreateReportEvent(Activity activity) {
        interactor.writeFacebookCreateReportEvent(activity);
    }

    @Override
    public void saveMultipleImages(Inspection inspection, int feedbackType, List<? extends Uri> resultImage, Activity activity) {
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                for (Uri uri : resultImage) {
                    // The percentage loader is shown again for every image in the loop.
                    Util.showLoaderPercentage(activity);
                    NewImageCompression imageCompression = new NewImageCompression(getActivity());
                    String filePath = imageCompression.compressImage(uri);
                    Feedback feedback = new Feedback("", "", filePath, "", Util.getCurrentTimestamp(), getCurrentUser().getId());
                    interactor.addNewFeedback(inspection, feedback, feedbackType);
                }
            }
        });

    }

    @Override
    public void uploadPdfAttached(Activity context, Uri path, String id) {
        final User user = getCurrentUser();
        final String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        mView.hideLoaderPercentage(200);
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                Cursor cursor = null;
                try {
                    //TODO: PDF_RESEARCH Sul modo giusto di prendere i metadati
                    cursor = context.getContentResolver().query(path, null, null, null, null);
                    // getColumnIndex returns -1 for a missing column, and the later getString
                    // calls then throw into the catch below.
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);

                    cursor.moveToFirst();
                    String pathDocument = path.toString();

                    //Returns extension of the pdf
                    String type = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(path));
                    if (type == null) {
                        String name = cursor.getString(nameIndex);
                        String[] itemName = (name != null ? name : pathDocument).split("\\.");
                        type = itemName[itemName.length - 1];
                    }

                    // The size is read as text from the SIZE column, and the "" + prefix turns a
                    // null value into "null". The uploader is user.getId() rather than the dynamic
                    // user ID, and the flag is false.
                    Document document = new Document(cursor.getString(nameIndex), currentDate, user.getName() + " " + user.getSurname(), user.getId(), "", type, pathDocument, "" + cursor.getString(sizeIndex), false);
                    interactor.addPdfDocument(document, id, path);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on both the success and failure paths.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public void onPdfsAttachedUploadCompleted(int statusCode) {
        // On status 200 the view is asked to re-check its PDF count; any other code shows the
        // error alert.
        if (statusCode != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        } else {
            mView.checkPdfCount();
        }
    }

    @Override
    public void deletePdfAttached(String reportId, String pdfId) {
        mView.showLoader();
        interactor.deletePdfAttached(reportId, pdfId);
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
        //setting title
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        Inspection firstInspection = new Inspection();
        firstInspection.setTimestamp(Util.getCurrentTimestamp());
        firstInspection.setName(df.format(today));
        firstInspection.setRole("");
        firstInspection.setCreatedById(getDynamicUserID());

        //list loading
        mView.showLoader();
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        Project selectedProject = getSelectedProject();

        // As in newInspection, a null place is sent as an empty string.
        if (selectedProject.getPlace() != null) {
            interactor.addFirstInspection(firstInspection, selectedProject.getPlace(), currentDate);
        } else {
            interactor.addFirstInspection(firstInspection, "", currentDate);
        }
    }

    @Override
    public void onFirstInspectionAdded(int statusCode, Inspection inspection) {
        // The loader is hidden and the inspection is handed to the view whatever the status code
        // is.
        mView.hideLoader();
        mView.onFirstInspectionAdded(inspection);
    }

    @Override
    public void setIsFromSignupInspection_false() {
        // Clears the sign-up flag on the DataRepository singleton, which isFromSignupInspection
        // reads.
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
        mView.showLoader();
        //setting title
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        Inspection duplicatedInspection = new Inspection();
        duplicatedInspection.setTimestamp(Util.getCurrentTimestamp());
        duplicatedInspection.setName(df.format(today));
        duplicatedInspection.setRole(inspection.getRole());
        duplicatedInspection.setCreatedById(inspection.getCreatedById());
        duplicatedInspection.setIdInspection(inspection.getIdInspection());

        interactor.duplicateInspectionDetail(duplicatedInspection);
    }

    @Override
    public void start() {
        retrieveInspections();
    }

}
