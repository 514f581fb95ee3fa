/*
 * Connects the journal form screen to its interactor and to the shared DataSource, which holds the
 * selected journal, the current task, observation and sign, and the list scroll position. Most
 * view requests are passed to the interactor, and the interactor's results come back through the
 * on... callbacks. Printing is a chain of asynchronous steps: printJournal stores the date range,
 * onLetterHeadRetrieved stores the letterhead and asks for the day data, and
 * onJournalPrintDataRetrieved sorts the days and builds the PDF. Uploads build a Document from a
 * file path or a content URI, and each step is logged as a journal analytics event.
 */
package obronix.me.beta.reports.journal_dm.form;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.journal_dm.pdf.JournalPdfUtil;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.util.Preconditions;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class JournalDMFormPresenter implements JournalDMFormContract.Presenter {

    private JournalDMFormView view;
    private DataSource mDataRepository;
    private JournalDMFormInteractor interactor;
    /**
     * Holds integers stored by setIndexValue. On reads, keys are matched without regard to case.
     */
    private HashMap<String , Integer> memory = new HashMap<String, Integer>();
    /**
     * The print range is kept in fields because printJournal and the data callback that uses the
     * range run at different times.
     */
    String startDate;
    String endDate;
    /**
     * Filled by onLetterHeadRetrieved and read when the PDF is created.
     */
    private LetterheadInfo letterHead;


    /**
     * Registers this presenter on the view before the interactor is built. The interactor gets the
     * view's current activity and this presenter as its callback target.
     */
    public JournalDMFormPresenter(JournalDMFormView view, DataSource dataRepository) {

        // A null view fails here, before any state is set.
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.mDataRepository = dataRepository;
        this.interactor = new JournalDMFormInteractor(view.getActivity(), this);

    }

    @Override
    public void start() {
        interactor.retrieveJournal();
    }

    @Override
    public void stop() {
        interactor.stopJournal();
    }

    @Override
    public void setIndexValue(String key, int value) {
        memory.put(key, value);
    }

    @Override
    public int getIndexValue(String key) {
        boolean isPresent = false;
        int value = 0;

        // Scans every entry for a case-insensitive match. If an exact key exists, its value is
        // returned. Otherwise the value of the last matching entry seen in HashMap iteration order
        // is used. A key with no match returns 0. Example: after storing "Tasks" with 3,
        // getIndexValue("tasks") finds no exact key and returns 3 from the scan.
        for (Map.Entry<String, Integer> entry : memory.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                isPresent = true;
                value = entry.getValue();
            }
        }

        if(isPresent) {
            return memory.containsKey(key) ? memory.get(key) : value;
        } else {
            return 0;
        }
    }

    @Override
    public String getAdminID() {

        AuthPermission permission = mDataRepository.getAuthPermission();
        String AdminID = permission.getId_admin();
        // If Util.isStringNull reports the admin id as missing, the current user's id is used
        // instead.
        if (Util.isStringNull(AdminID)) {
            return getCurrentUser().getId();
        }
        return AdminID;
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();

    }

    @Override
    public void showLoader() {
        this.view.showLoader();
    }

    @Override
    public void hideLoader() {
        this.view.hideLoader();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return this.mDataRepository.getPreviewObjectList();
    }

    @Override
    public String getKey() {
        // push() on the root reference makes a new unique child key on the client without writing
        // any data. Only the key string is used.
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    @Override
    public void refreshJournal(Journal journal) {
        // With no journal loaded, an empty Journal carrying the current record's id is used, so
        // the repository and the view always get a journal tied to that record.
        if(journal == null) {
            journal = new Journal();
            journal.setId(getJournalRecord().getId());
        }

        // The repository is updated before the view redraws.
        this.mDataRepository.setSelectedJournalDM(journal);
        this.view.refreshJournal(journal);

    }

    @Override
    public void appendTaskAttachments(ArrayList<PreviewObject> list) {
        interactor.appendTaskAttachments(list);
    }

    @Override
    public void appendObservationAttachments(ArrayList<PreviewObject> list) {
        interactor.appendObservationAttachments(list);
    }

    @Override
    public void addSectionAttachments(ArrayList<PreviewObject> list) {
        interactor.addSectionAttachments(list);
    }

    @Override
    public void deleteAttachmentSection(JournalAttachment attach) {
        interactor.deleteAttachmentSection(attach);
    }

    @Override
    public void appendSectionAttachments(ArrayList<PreviewObject> list) {
        interactor.appendSectionAttachments(list);
    }

    @Override
    public void saveJournalSign(JournalSign sign, String path) {
        // The loader shown here is hidden in onSignUploaded.
        showLoader();
        this.interactor.saveJournalSign(sign, path);
    }

    @Override
    public void onSignUploaded() {
        hideLoader();
        this.view.closePopupSign();
    }

    @Override
    public JournalSign getSelectedSign() {
        return this.mDataRepository.getCurrentSign();
    }

    @Override
    public void setSlectedSign(JournalSign sign) {
        this.mDataRepository.setCurrentSign(sign);
    }

    @Override
    public void uploadSignature(String path) {
        showLoader();
        // Uploads against the sign selected in the repository, so setSlectedSign must run first.
        this.interactor.saveJournalSign(getSelectedSign(), path);
    }

    @Override
    public void deleteObject(Object object) {
        // Dispatches on the runtime type. A JournalSign is deleted through an interactor call that
        // takes no argument. Objects of any other type are ignored.
        if(object instanceof JournalSign) {
            this.interactor.deleteSign();
        } else if(object instanceof JournalSubcontractor) {
            this.interactor.deleteSubcontractor((JournalSubcontractor) object);
        } else if(object instanceof JournalPresence) {
            this.interactor.deletePresence((JournalPresence) object);
        } else if(object instanceof JournalEquipment) {
            this.interactor.deleteEquipment((JournalEquipment) object);
        } else if(object instanceof Document) {
            this.interactor.deleteDocument((Document) object);
        }
    }

    @Override
    public void modifySign(String action) {
        this.interactor.modifySign(action);
    }

    @Override
    public void setJournalDMScrollPosition(int index) {
        this.mDataRepository.setJournalDMScrollPosition(index);
    }

    @Override
    public int getJournalDMScrollPosition() {
        return this.mDataRepository.getJournalDMScrollPosition();
    }

    @Override
    public void saveTaskOnDatabase(JournalTask task) {
        this.interactor.saveTask(task);
    }

    @Override
    public void setCurrentTask(JournalTask task) {
        this.mDataRepository.setCurrentTask(task);
    }

    @Override
    public JournalTask getCurrentTask() {
        return this.mDataRepository.getCurrentTask();
    }

    @Override
    public void deleteTaskAttachement(JournalAttachment attach) {
        this.interactor.deleteTaskAttachement(attach);
    }

    @Override
    public void deleteTask(JournalTask task) {
        this.interactor.deleteTask(task);
    }

    @Override
    public void updateTaskDescription(String description) {
        this.interactor.updateTaskDescription(description);
    }

    @Override
    public void saveObservationOnDatabase(JournalObservation obs) {
        this.interactor.saveObservation(obs);
    }

    @Override
    public JournalDMRecord getJournalRecord() {
        return this.mDataRepository.getJournalDMRecord();
    }

    @Override
    public void setCurrentObservation(JournalObservation obs) {
        this.mDataRepository.setCurrentOsservationDM(obs);
    }

    @Override
    public JournalObservation getCurrentObservation() {
        return this.mDataRepository.getCurrentObservation();
    }

    @Override
    public void deleteObservationAttachement(JournalAttachment attach) {
        this.interactor.deleteObservationAttachement(attach);
    }

    @Override
    public void deleteObservation(JournalObservation obs) {
        this.interactor.deleteObservation(obs);
    }

    @Override
    public void updateObservationDescription(String description) {
        this.interactor.updateObservationDescription(description);
    }

    @Override
    public void printJournal(String start, String end) {
        // First step of the print chain. The loader stays visible until
        // onJournalPrintDataRetrieved.
        showLoader();
        this.startDate = start;
        this.endDate = end;
        this.interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterHead) {
        this.letterHead = letterHead;
        // Uses the range saved by printJournal, since the letterhead callback has no dates of its
        // own.
        interactor.printJournalModule(startDate, endDate);
    }

    @Override
    public ArrayList<JournalDMRecord> getCachedJournalDMModuleList() {
        return this.mDataRepository.getCachedJournalDMModuleList();
    }

    @Override
    public void onJournalPrintDataRetrieved(int code, ArrayList<JournalPrintObject> list) {
        // Sorts the days oldest first by parsing each day name as dd/MM/yyyy, so days are compared
        // as dates and not as text. A name that fails to parse makes the pair compare as equal,
        // and the sort continues.
        Collections.sort(list, new Comparator<JournalPrintObject>() {
            @Override
            public int compare(JournalPrintObject object1, JournalPrintObject object2) {
                String dateStr1 = object1.getJournalDay().getName();
                String dateStr2 = object2.getJournalDay().getName();

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    return dateFormat.parse(dateStr1).compareTo(dateFormat.parse(dateStr2));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });

        // The loader is hidden for every result code. The PDF is built only on 200, with the title
        // "start - end".
        hideLoader();
        if(code == 200) {
            Project proj = getSelectedProject();
            JournalPdfUtil.createPdf(letterHead, view.getActivity(), this, list, startDate + " - " + endDate, proj);
        }
    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    @Override
    public void hideDialog() {
        view.hideDialog();
    }

    @Override
    public void uploadPdf(String path) {
        String currenteDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());

        // The extension is the text after the last dot, so "journal.pdf" gives "pdf". A path with
        // no dot gives back the whole path.
        String[] arrayString = path.split("\\.");
        String format = arrayString[arrayString.length - 1];
        File temp = new File(path);

        User curU = mDataRepository.getUser();

        // The date, the uploader's full name and the size in bytes as text come from the local
        // file.
        Document doc = new Document(
                temp.getName(),
                currenteDate,
                curU.getName() + " " + curU.getSurname(),
                getDynamicUserID(),
                "",
                format,
                path,
                temp . length() + "",
                true);

        // The START event is logged before the upload begins. The size is parsed back from the
        // document's byte string.
        writeJournalEvent(BigQueryManager.Events.Journal.SAVE_PDF, BigQueryManager.Events.Statuses.START,
                "", "", Integer.parseInt(doc.getSizeByte()), "", "");

        // The result comes back through onUploadFileCompleted.
        interactor.upload(doc, Costants.DAILY_FOLDER);
    }

    @Override
    public String getJournalString() {
        return view.getActivity().getString(R.string.journal_folder_title);
    }

    @Override
    public void onUploadFileCompleted(int responseCode, Document doc) {
        // On success, the progress dialog closes, the document popup opens and COMPLETE is logged
        // with the cloud URL. Any other code shows a generic error and logs FAILED with no size.
        if (responseCode == 200) {
            hideDialog();
            this.view.showDocumentsPopUp(doc);

            writeJournalEvent(BigQueryManager.Events.Journal.SAVE_PDF, BigQueryManager.Events.Statuses.COMPLETE,
                    "", doc.getUrlCloud(), Integer.parseInt(doc.getSizeByte()), "", "");

        } else {
            hideDialog();
            String title = view.getActivity().getString(R.string.alert_error_title);
            String message = view.getActivity().getString(R.string.alert_error_message);
            view.showMessage(title, message);

            writeJournalEvent(BigQueryManager.Events.Journal.SAVE_PDF, BigQueryManager.Events.Statuses.FAILED,
                    message, doc.getUrlCloud(), null, "", "");

        }
    }

    @Override
    public void uploadPdfAttached(final Activity activity, final Uri uri) {

        // The user and the date are captured before the permission check. All the work runs inside
        // the granted callback.
        final User curU = getCurrentUser();
        final String currenteDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        StoragePermissionManager.validatePermission(view.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                Cursor returnCursor = null;
                try {
                    // Reads the display name and size from the provider row. If the query returns
                    // null or has no row, the exception is caught and printed, nothing is
                    // uploaded, and finally still closes any cursor.
                    returnCursor = activity.getContentResolver().query(uri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                    returnCursor.moveToFirst();
                    // The stored path is the URI string. The URI itself is handed to the
                    // interactor for the upload.
                    String path = uri.toString();
                    String[] arrayString = returnCursor.getString(nameIndex).split("\\.");

                    String format = arrayString[arrayString.length - 1];

                    // The display name and size come from the content provider row, and the format
                    // comes from the last dot of the display name.
                    Document doc = new Document(
                            returnCursor.getString(nameIndex),
                            currenteDate,
                            curU.getName() + " " + curU.getSurname(),
                            curU.getId(),
                            "",
                            format,
                            path,
                            returnCursor.getString(sizeIndex) + "",
                            false);

                    interactor.uploadDocument(doc, uri);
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

    @Override
    public void onPdfsAttachedUploadCompleted(int responseCode) {
        // Only a successful upload advances the view's upload counter. A failure shows the generic
        // error instead.
        if (responseCode == 200) {
            view.checkPdfCount();
        } else {
            String title = view.getString(R.string.alert_error_title);
            String message = view.getString(R.string.alert_error_message);
            view.showMessage(title, message);
        }
    }

    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();
    }

    private void writeJournalEvent(BigQueryManager.Events.Journal event,
                                   BigQueryManager.Events.Statuses state,
                                   String error,
                                   String url,
                                   Integer size,
                                   String note,
                                   String reference) {
        // Any exception is logged and swallowed, including requireContext failing on a detached
        // fragment, so analytics never breaks the caller.
        try {
            Context context = view.requireContext();
            BigQueryManager.writeJournalEvent(context, event, state, error, url, size, note, reference);
        } catch (Exception e) {
            Log.e("JournalDMFormPresenter", "Error in sending journal event", e);
        }
    }
}
