/*
 * Declares the two halves of the journal form's presenter and view contract as nested interfaces.
 * The View side only receives commands: showing and hiding loaders and dialogs, taking popups,
 * showing messages and being handed a Journal. The Presenter side holds the form's working state,
 * such as the current observation, task and sign, the per-object slider page and the scroll
 * position. It also carries the saves, deletes, attachment changes, uploads and printing that act
 * on that state. ImageSlider uses the Presenter only through setIndexValue and getIndexValue.
 */
package obronix.me.beta.reports.journal_dm.form;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.journal_dm.popups.JournalAddSignPopup;
import obronix.me.beta.reports.journal_dm.popups.JournalAddTaskPopup;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;

public interface JournalDMFormContract {

    /**
     * Every method here returns void, so the presenter drives this side and never reads state back
     * from it.
     */
    interface View extends BaseView<JournalDMFormContract.Presenter> {
        void showLoader();
        void hideLoader();
        void showDialog();
        void hideDialog();
        void refreshJournal(final Journal journal);
        void setPopupSign(final JournalAddSignPopup journalAddSignPopup);
        void closePopupSign();
        void setPopupTask(final JournalAddTaskPopup journalAddTaskPopup);
        void showMessage(String title, String message);
        void hideLoaderPercentage(int percentage);
    }

    interface Presenter  extends BasePresenter {
        void showLoader();
        void hideLoader();
        void showDialog();
        void hideDialog();
        ArrayList<JournalDMRecord> getCachedJournalDMModuleList();
        String getKey();
        String getDynamicUserID();
        String getJournalString();
        AuthPermission getAuthPermission();
        User getCurrentUser();
        Project getSelectedProject();
        String getAdminID();
        void printJournal(String filenameToPrint, String filenameToCompare);
        JournalDMRecord getJournalRecord();
        void saveJournalSign(JournalSign model, String userID);
        /**
         * The single-value getters show that one observation and one task are current at a time.
         * Observation and task work, such as saving, deleting and editing descriptions, has its
         * own methods next to these.
         */
        void setCurrentObservation(JournalObservation journalObservation);
        void setCurrentTask(JournalTask journalTask);
        JournalObservation getCurrentObservation();
        JournalTask getCurrentTask();
        void appendSectionAttachments(ArrayList<PreviewObject> previewObjectArrayList);
        void appendObservationAttachments(ArrayList<PreviewObject> previewObjectArrayList);
        void appendTaskAttachments(ArrayList<PreviewObject> previewObjectArrayList);
        void saveObservationOnDatabase(JournalObservation journalObservation);
        void saveTaskOnDatabase(JournalTask journalTask);
        void uploadPdf(String objectID);
        void onUploadFileCompleted(int index, Document document);
        void onPdfsAttachedUploadCompleted(final int index);
        void deleteObservation(final JournalObservation journalObservation);
        void deleteTask(final JournalTask journalTask);
        ArrayList<PreviewObject> getPreviewObjectList();
        void deleteObservationAttachement(final JournalAttachment journalAttachment);
        void deleteTaskAttachement(final JournalAttachment journalAttachment);
        void onJournalPrintDataRetrieved(final int print, ArrayList<JournalPrintObject> journalPrintObjects);
        void updateObservationDescription(String text);
        void updateTaskDescription(String text);
        void addSectionAttachments(ArrayList<PreviewObject> previewObjectArrayList);
        void deleteAttachmentSection(final JournalAttachment journalAttachment);
        void deleteObject(Object object);
        /**
         * Page index kept per objectID, so each attachment slider remembers its own page.
         * ImageSlider writes it on page changes, arrow clicks and after a delete, and reads it as
         * the page to show.
         */
        void setIndexValue(String objectID, int index);
        /**
         * Callers use the result directly as a pager position and as an index into the slider's
         * key array. It must therefore lie between 0 and one less than that object's attachment
         * count, and ImageSlider stores 0 when the first photo is deleted to keep it there.
         */
        int getIndexValue(String objectID);
        void onSignUploaded();
        void uploadSignature(final String objectID);
        void modifySign(final String objectID);
        JournalSign getSelectedSign();
        void setSlectedSign(JournalSign journalSign);
        /**
         * This is one int for the whole form, unlike the slider index, which is kept separately
         * for each objectID.
         */
        void setJournalDMScrollPosition(int index);
        int getJournalDMScrollPosition();
        void refreshJournal(final Journal journal);
        void uploadPdfAttached(Activity activity, Uri uri);
        void onLetterHeadRetrieved(final LetterheadInfo letterheadInfo);
        /**
         * Stops the journal updates that start() listens to.
         */
        void stop();
    }
}
