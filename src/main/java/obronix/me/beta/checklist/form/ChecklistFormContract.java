/*
 * Sets the contract between a checklist form screen and its presenter in a model-view-presenter
 * split. The View side only shows messages, loaders and dialogs, and takes a retrieved Checklist
 * either for display or for printing. The Presenter side holds the current selection (checklist,
 * section, question, custom object, project and field template), and changes answers, notes,
 * pictures, signatures, attachments and custom objects. Request methods such as retrieveChecklist,
 * retrieveChecklistForPrinting and printAggregate are paired with callbacks named
 * onChecklistRetrieved, onLetterHeadAggregateRetrieved, onAggregateChecklistsRetrieved and
 * onUploadFileCompleted, which pass results back.
 */
package obronix.me.beta.checklist.form;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.splash.model.AuthPermission;

import android.app.Activity;

import java.util.ArrayList;

public interface ChecklistFormContract {

    /**
     * Implemented by the screen; both loader and dialog calls come in show/hide pairs, so each
     * show needs a matching hide.
     */
    interface View extends BaseView<Presenter> {

        void showMessage(String Title, String msg);

        void onChecklistRetrievedForPrinting(Checklist checklist);

        void onCheckListRetrieved(Checklist checklist);

        void showLoader();

        void hideLoader();

        void showDialog();

        void hideDialog();
    }

    /**
     * Also exposes showDialog and hideDialog, so the view's dialog can be driven through the
     * presenter.
     */
    interface Presenter extends BasePresenter {

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        /**
         * Takes the letterhead together with the checklist, so both must be available before the
         * printing step continues.
         */
        void onChecklistRetrievedForPrinting(LetterheadInfo letterheadInfo, Checklist checklist);

        void saveQuestionInfo(Checklist checklist, Section section, Question question);

        void deleteUrl(Section section, CustomObject customObject, ChecklistAttachment attachment);

        void deleteAttachement(Checklist checklist, Section section, Question question, ChecklistAttachment attachment);

        void printAggregate(String title, String id);

        void onLetterHeadAggregateRetrieved(LetterheadInfo letterheadAggregate);

        String getAdminId();

        /**
         * Takes an int position rather than a picture object, so callers identify the saved
         * picture by its index.
         */
        void onPictureSaved(int position);

        void retrieveChecklistForPrinting();

        AuthPermission getAuthpermission();

        void savePicture(String email, String token);

        void saveNote(String note);

        void deleteCustomObject(final CustomObject customObject);

        void saveSignature(String token);

        void saveCustomObject(CustomObject customObject);

        /**
         * Reads a stored int keyed by a field name string; setIndexValue below writes the same
         * key.
         */
        int getIndexValue(String field);

        void setIndexValue(String field, int value);

        Project getProject();

        void setAnswer(Checklist checklist, Section section, Question question, String answer);

        void retrieveChecklist();

        /**
         * Delivers an int alongside the checklist, unlike the View callback of the same purpose,
         * which takes the checklist alone.
         */
        void onChecklistRetrieved(int number, Checklist checklist);

        void onUploadFileCompleted(int status, Document document);

        void hideDialog();

        void showDialog();

        /**
         * Takes an int order with a list of checklists, so aggregate results carry their own
         * ordering value.
         */
        void onAggregateChecklistsRetrieved(int order, ArrayList<Checklist> checklists);

        String getChecklistFolderString();

        Section getSelectedSection();

        void setSelectedSection(Section selectedSection);

        /**
         * Takes a file path string rather than a Document; onUploadFileCompleted returns the
         * status and the resulting Document.
         */
        void uploadPdf(String path);

        Question getSelectedQuestions();

        Activity getActivity();

        User getCurrentUser();

        CustomObject getSelectedCustomObject();

        void setSelectedCustomObject(CustomObject customObject);

        User getUser();

        ChecklistInstance getChecklistInstance();

        ArrayList<Field> getFieldsTemplate();

        void setFieldsTemplate(ArrayList<Field> fields);

        ChecklistTemplateCreate getChecklistTemplate();

        /**
         * Forms a get/set pair with setSelectedChecklist, like the section, custom object and
         * field template accessors above.
         */
        Checklist getSelectedChecklist();

        void setSelectedChecklist(Checklist checklist);

        Project getSelectedProject();
    }

}
