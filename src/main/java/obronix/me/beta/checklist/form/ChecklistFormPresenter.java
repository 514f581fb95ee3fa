/*
 * Mediates between the checklist form fragment and the data layer. Form actions go either to
 * ChecklistFormInteractor, which answers through the on... callbacks, or straight to
 * DataRepository, which holds the selected checklist, section, question, custom object and
 * template shared with other screens. start triggers the first checklist load and stop detaches
 * the interactor's listener. Single printing runs letterhead fetch, then PDF build. Aggregate
 * printing runs letterhead fetch, then a fetch of checklists for two dates, then PDF build, with
 * the dates and letterhead held in fields between those callbacks. Uploads build a Document from a
 * local PDF path and pick a folder from the current template id.
 */
package obronix.me.beta.checklist.form;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.pdf.ChecklistPdfUtil;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ChecklistFormPresenter implements ChecklistFormContract.Presenter {

    /**
     * Receives results; its getString supplies the alert texts and its getActivity backs this
     * presenter's getActivity.
     */
    private ChecklistFormView view;
    private DataRepository dataRepository;
    private ChecklistFormInteractor interactor;
    private Checklist checklist;
    private Activity activity;

    //Aggregate check data
    private LetterheadInfo letterHead;
    private String startDate;
    private String endDate;

    /**
     * Index values stored by setIndexValue under string keys, read back case-insensitively by
     * getIndexValue.
     */
    private HashMap<String, Integer> memory = new HashMap<>();


    public ChecklistFormPresenter(DataRepository dataRepositoryParam, ChecklistFormView viewParam, Activity activityParam) {
        dataRepository = dataRepositoryParam;
        view = viewParam;
        activity = activityParam;
        // The interactor keeps this presenter as its callback target, so each on... result below
        // arrives through it.
        interactor = new ChecklistFormInteractor(this);
    }


    ///////////////////////////////////// REAL FUNCTION ///////////////////////////////////////////
    @Override
    public void start() {
        retrieveChecklist();
    }

    @Override
    public void stop() {
        // Detaches the interactor's listener; the view calls this from onDestroy to pair with
        // start in onCreate.
        interactor.removeListener();
    }

    ///////////////////////////////////// CHECKLIST INTERACTOR ///////////////////////////////////
    @Override
    public void onChecklistRetrieved(int statusCode, Checklist checklist) {
        // Any status other than 200 shows the generic error and leaves the repository's selected
        // checklist untouched. On success the checklist is stored as selected before the view
        // redraws, so later getSelectedChecklist calls see it.
        if (statusCode != 200) {
            view.showMessage(view.getString(R.string.alert_error_title),
                    view.getString(R.string.alert_error_message));
            return;
        }
        setSelectedChecklist(checklist);
        view.onCheckListRetrieved(checklist);
    }


    @Override
    public void deleteAttachement(Checklist checklistParam, Section section, Question question, ChecklistAttachment attachment) {
        interactor.deleteAttachement(checklistParam, section, question, attachment);
    }

    @Override
    public void onPictureSaved(int statusCode) {
    }

    @Override
    public User getCurrentUser() {
        // Same source as getUser; both read the repository's current user.
        return dataRepository.getUser();
    }

    ///////////////////////////////////// BASE VIEW METHOD ///////////////////////////////////////////

    @Override
    public User getUser() {
        return dataRepository.getUser();
    }

    @Override
    public ChecklistInstance getChecklistInstance() {
        return dataRepository.getChecklistInstanceSelected();
    }


    @Override
    public Project getProject() {
        return dataRepository.getSelectedProject();
    }

    @Override
    public void retrieveChecklist() {
        interactor.retrieveData();
    }

    ///////////////////////////////////// CUSTOM CONTROL /////////////////////////////////////////
    @Override
    public void setIndexValue(String key, int value) {
        memory.put(key, value);
    }

    @Override
    public int getIndexValue(String key) {
        // A case-insensitive scan first decides whether any stored key matches. If one does, an
        // exact-case entry wins; otherwise the value of the last match seen is returned, and with
        // several keys differing only in case that depends on HashMap order. Example: memory holds
        // Sec1=3; getIndexValue("sec1") matches, containsKey fails, and 3 is returned. No match or
        // an empty map gives 0. key must be non-null once memory has entries.
        boolean ciSonoQualcosa = false;
        int valore = 0;
        for(Map.Entry<String, Integer> entry : memory.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                ciSonoQualcosa = true;
                valore = entry.getValue();
            }
        }
        if (ciSonoQualcosa)
            return memory.containsKey(key) ? memory.get(key) : valore;
        else
            return 0;
    }

    @Override
    public void setFieldsTemplate(ArrayList<Field> fields) {
        dataRepository.setFieldsTemplate(fields);
    }

    @Override
    public ArrayList<Field> getFieldsTemplate() {
        return dataRepository.getFields();
    }

    @Override
    public void setSelectedSection(Section section) {
        dataRepository.setSelectedSection(section);
    }

    @Override
    public void saveCustomObject(CustomObject cont) {
        interactor.saveCustomObject(cont);
    }

    @Override
    public CustomObject getSelectedCustomObject() {
        return dataRepository.getSelectedCustomObject();
    }

    @Override
    public void setSelectedCustomObject(CustomObject o) {
        dataRepository.setSelectedCustomObject(o);
    }

    @Override
    public void setAnswer(Checklist mChecklistParam, Section mSectionParam, Question mQuestionParam, String answerParam) {
        interactor.setAnswer(mChecklistParam, mSectionParam, mQuestionParam, answerParam);
    }

    @Override
    public void saveQuestionInfo(Checklist mChecklistParam, Section mSectionParam, Question mQuestionParam) {
        // Stores the three selections together so screens opened next, such as the note popup
        // through getSelectedQuestions, read the same question context.
        dataRepository.setSelectedChecklist(mChecklistParam);
        dataRepository.setSelectedSection(mSectionParam);
        dataRepository.setSelectedQuestion(mQuestionParam);
    }

    @Override
    public Checklist getSelectedChecklist() {
        return dataRepository.getSelectedChecklist();
    }

    @Override
    public void setSelectedChecklist(Checklist checklist) {
        dataRepository.setSelectedChecklist(checklist);
    }

    @Override
    public Section getSelectedSection() {
        return dataRepository.getSelectedSection();
    }

    @Override
    public Question getSelectedQuestions() {
        return dataRepository.getSelectedQuestion();
    }

    @Override
    public void savePicture(String imagePath, String mString) {
        // Only the two source tags are acted on, compared ignoring case; any other tag, including
        // PIC_FROM_CUSTOM_SIGN, saves nothing here. mString must be non-null.
        if (mString.equalsIgnoreCase("PIC_FROM_STANDARD")) {
            interactor.savePictureStandard(imagePath);
        } else if (mString.equalsIgnoreCase("PIC_FROM_CUSTOM")){
            interactor.savePictureCustomObject(imagePath);
        }
    }

    @Override
    public void saveNote(String newText) {
        interactor.saveNote(newText);
    }

    @Override
    public void showDialog() {
        view.showDialog();
    }

    @Override
    public void uploadPdf(String path) {
        // The upload date is today with two-digit day and month and a four-digit year, separated
        // by slashes.
        String pattern = "dd/MM/yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());
        // The extension is whatever follows the last dot: /x/report.pdf gives pdf, while a path
        // with no dot yields the whole path as the only split element.
        String[] split = path.split("\\.");

        File fiile = new File(path);

        User u = dataRepository.getUser();

        // The owner is getAdminId, the author is name and surname joined by a space, and the size
        // is File.length in bytes as text, which is 0 when the file does not exist.
        Document document = new Document(fiile.getName(), date, u.getName() + " " + u.getSurname(),
                getAdminId(), "", split[split.length - 1], path, fiile.length() + "", true);
        interactor.uploadChecklist(document, getChecklistFolderId());
    }

    public String getDynamicUserID(){
        return dataRepository.getDynamicUserID();
    }

    private String getChecklistFolderId() {
        // One fixed template id sends the PDF to the daily folder and writes a tag through the
        // utility before returning; every other template goes to the checklist folder. The tag is
        // written on every upload of that template, since this runs once per uploadPdf call.
        if (getChecklistTemplateId().equalsIgnoreCase("-MvYrHowW5OEd7PLGSmh")) {
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.CUSTOM_STANDARD_JOURNAL_PDF);
            return Costants.DAILY_FOLDER;
        } else {
            return Costants.CHECKLIST_FOLDER;
        }
    }


    @Override
    public String getChecklistFolderString() {
        // Uses the same template test as getChecklistFolderId but only picks the display label,
        // with no tag written.
        if (getChecklistTemplateId().equalsIgnoreCase("-MvYrHowW5OEd7PLGSmh")) {
            return view.getString(R.string.acc_print_dialog_journal);
        } else {
            return view.getString(R.string.checklist_folder_name);
        }
    }

    private String getChecklistTemplateId() {
        // Reads through the DataRepository singleton, not the injected dataRepository.
        return DataRepository.getInstance().getChecklistTemplate().getId();
    }

    @Override
    public void onUploadFileCompleted(int code, Document documentParam) {
        // Status 200 closes the progress dialog and shows the document popup. Any other code
        // closes it and shows the generic error.
        if (code == 200) {
            hideDialog();
            view.showDocumentsPopUp(documentParam);
        } else {
            hideDialog();
            view.showMessage(view.getString(R.string.alert_error_title),
                    view.getString(R.string.alert_error_message));
        }
    }

    @Override
    public void hideDialog() {
        view.hideDialog();
    }

    @Override
    public Activity getActivity() {
        // Taken from the view, not from the activity passed to the constructor.
        return view.getActivity();
    }

    @Override
    public Project getSelectedProject() {
        return dataRepository.getSelectedProject();
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return dataRepository.getChecklistTemplate();
    }

    @Override
    public void saveSignature(String path) {
        // Signatures take the same save path as custom-object pictures.
        interactor.savePictureCustomObject(path);
    }

    @Override
    public void deleteCustomObject(CustomObject custom) {
        interactor.deleteCustomObject(custom);
    }

    @Override
    public void deleteUrl(Section section, CustomObject custom, ChecklistAttachment att) {
        interactor.deleteUrl(section, custom, att);
    }

    ///////////////////////////////////// PRINT METHOD ///////////////////////////////////////////
    @Override
    public void retrieveChecklistForPrinting() {
        // First step of single-checklist printing; the interactor answers in
        // onChecklistRetrievedForPrinting with the letterhead and checklist.
        interactor.retrieveLetterHead();
    }

    @Override
    public void onChecklistRetrievedForPrinting(LetterheadInfo lh, Checklist mCheck) {
        ChecklistTemplateCreate mChecklistTemplate = getChecklistTemplate();
        // The PDF title is the template name, " - ", then the instance name, e.g. Safety - Site A.
        // Project name and place are passed as the last two arguments.
        ChecklistPdfUtil.createPdf(lh, getActivity(), this, mCheck,
                mChecklistTemplate.getName() + " - " + dataRepository.getChecklistInstanceSelected().getName(),
                "",
                dataRepository.getSelectedProject().getName(), dataRepository.getSelectedProject().getPlace());
    }


    @Override
    public void printAggregate(String startDateParam, String endDateParam) {
        // The dates are kept in fields because they are used two callbacks later. The loader shown
        // here is hidden in onAggregateChecklistsRetrieved.
        view.showLoader();
        this.startDate = startDateParam;
        this.endDate = endDateParam;
        interactor.retrieveLetterHeadToPrintAggregate();
    }

    @Override
    public void onLetterHeadAggregateRetrieved(LetterheadInfo letterHeadInfo) {
        // The letterhead is stored for the final PDF step; the repository's checklist instances
        // are then requested with the saved dates.
        this.letterHead = letterHeadInfo;
        interactor.retrieveAggregateDataToPrint(startDate, endDate, dataRepository.getChecklistInstances());
    }


    @Override
    public void onAggregateChecklistsRetrieved(int statusCode, ArrayList<Checklist> checklists) {
        // The loader is hidden for both outcomes; only status 200 builds the aggregate PDF from
        // the stored letterhead and dates.
        view.hideLoader();
        if (statusCode == 200) {
            ChecklistPdfUtil.createAggregatePdf(letterHead, getActivity(), this, checklists, startDate, endDate);
        } else {
            view.showMessage(view.getString(R.string.alert_error_title),
                    view.getString(R.string.alert_error_message));
        }
    }

    @Override
    public String getAdminId() {
        // Example: user u1 with id_admin a9 returns a9; id_admin null, empty or equal to u1
        // ignoring case returns u1. The auth permission must be present.
        String userID = dataRepository.getUser().getId();
        AuthPermission authPermission = dataRepository.getAuthPermission();
        String id_admin = authPermission.getId_admin();

        return id_admin != null && !id_admin.equalsIgnoreCase("") && !id_admin.equalsIgnoreCase(userID) ? id_admin : userID;
    }

    @Override
    public AuthPermission getAuthpermission() {
        return dataRepository.getAuthPermission();
    }

    ////////////////////////////////////// END PRINT METHOD ///////////////////////////////////////


}
