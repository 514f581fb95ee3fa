/*
 * Keeps the app's shared in-memory state so that separate screens can pass data to one another
 * through a single object reached via getInstance. Nearly every member is a getter/setter pair
 * over one field: one screen stores the current selection, cached list, presenter, view or flag,
 * and a later screen reads the same field back. Nothing is validated, copied or persisted, so
 * values last only while this object exists, and lists are handed out by reference. The user field
 * is static, so it outlives destroyInstance, while every other field returns to its default once a
 * new instance is created.
 */
package obronix.me.beta.data.source;

import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.chat.ChatContract;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.ShowDocumentsContract;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.letterhead.LetterHeadContract;
import obronix.me.beta.login.LoginContract;
import obronix.me.beta.profile.editProfile.EditProfileContract;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.projects.editProjectPortrait.EditProjectPortraitContract;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsContract;
import obronix.me.beta.registry.RegistryContract;
import obronix.me.beta.reports.CSEReport.CSEContract;
import obronix.me.beta.reports.inspectionReport.ReportContract;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.signup.SignupContract;
import obronix.me.beta.signup.email.EmailSignupContract;
import obronix.me.beta.splash.SplashContract;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.model.FilterObject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Implements DataSource purely with fields, without doing any loading or saving itself, so each
 * getter returns exactly what the last matching setter stored, or the field's initial value if no
 * setter has been called yet.
 */
public class DataRepository implements DataSource {
    /**
     * The object that getInstance hands out; it is null before the first call and again after
     * destroyInstance.
     */
    private static DataRepository INSTANCE;
    /**
     * Holds the EditText passed to setCustomEditText and returns it unchanged from
     * getCustomEditText.
     */
    private EditText customEdit;

    /**
     * Presenter references let one component reach another screen's presenter through this object;
     * each stays null until its setter runs and keeps its value until it is overwritten.
     */
    private SplashContract.Presenter splashPresenter;
    private ShowProjectsContract.Presenter showProjectsPresenter;
    private LoginContract.Presenter loginPresenter;
    private ReportContract.Presenter reportPresenter;
    private CSEContract.Presenter csePresenter;
    private SignupContract.Presenter signupPresenter;
    private EmailSignupContract.Presenter emailSignupPresenter;
    private LetterHeadContract.Presenter letterHeadPresenter;
    private ChatContract.Presenter chatPresenter;
    private RegistryContract.Presenter registryPresenter;
    private ShowDocumentsContract.Presenter showDocumentsPresenter;
    private EditProfileContract.Presenter editProfilePresenter;
    private EditProjectPortraitContract.Presenter editProjectPortraitPresenter;

    /**
     * Activity references kept for later lookup; only the splash one is read back through a getter
     * in this class.
     */
    private Activity splashActivity;
    private Activity onBoardingActivity;
    private Activity surveyActivity;

    /**
     * Report display flags all start as true, so every section shows until a setter turns it off.
     */
    private boolean isSignsVisible = true;
    private boolean isAnnotationVisible = true;
    private boolean isProductionListVisible = true;
    private boolean isWorkerListVisible = true;
    private boolean isEquipmentListVisible = true;
    private boolean isAttachmentListVisible = true;
    private boolean isMaterialListVisible = true;

    /**
     * Starts as an empty list so addTaskDocument works before setTaskDocuments is ever called.
     */
    private ArrayList<Document> taskDocuments = new ArrayList<>();
    /**
     * Two separate photo lists: this one backs the gallery-selection methods and the next backs
     * the report methods, so changes to one never reach the other unless the same list is passed
     * to both setters.
     */
    private ArrayList<PhotoGallery> photoGalleryPresenter = new ArrayList<PhotoGallery>();
    private ArrayList<PhotoGallery> photoGalleryReport = new ArrayList<PhotoGallery>();

    /**
     * Static, unlike the other fields, so the stored user is shared by any instance and is still
     * there after destroyInstance and a fresh getInstance.
     */
    private static User user;

    private ArrayList<Project> projects = new ArrayList<>();
    private String newProjectKey;
    /**
     * Only ever assigned a new Project here and in resetNewProject, so getNewProject and
     * getCurrentNewProject never return null.
     */
    private Project myNewProject = new Project();
    /**
     * Starts as an empty Project, but setSelectedProject accepts any value, including null.
     */
    private Project mySelectedProject = new Project();
    private boolean isSmartphone;

    private User selectedUserProfile;
    private String dynamicUserID;
    private String firebaseToken;
    private int selectedTab;

    private FileManagerItem itemParent;
    private FileManagerItem itemMoveParent;
    private FileManagerItem fileItemToShareFM;
    private ArrayList<UserToShare> userToShareOriginal = new ArrayList<>();
    private ArrayList<UserToShare> userToShareTmp = new ArrayList<>();

    /**
     * Defaults to 0, so getSelectedFolderIndex returns 0 until saveSelectedFolderIndex is called.
     */
    private int currentSelectedFolderIndex = 0;

    private ArrayList<Folder> cachedFolderList = new ArrayList<>();
    private ArrayList<Inspection> cachedInspectionList = new ArrayList<>();
    private String currentIspectionId;
    private String imageToSend = null;
    private String reportPhotoPath;

    private int currentSelectedReport;
    private String selectecReportId;
    private String selectecAccountingActivityId;

    private LinearLayout tabLayout;
    private Bitmap currentPhoto;

    private PrintSettingModel printSettingModel;

    private boolean isModifyViewActive = false;

    private AttendanceDay attendanceDay;
    private Employee scannedEmployee;
    /**
     * Unlike most lists here, it has no initial value, so getAttendanceDays returns null until
     * setAttendaceDays is called.
     */
    private ArrayList<AttendanceDay> attendanceDays;

    private FilterObject filterObject;

    private String myPlan;
    private boolean isCustomer;
    private boolean isAppReviewDisplayedInSession = false;

    private CalendarTask selectedTask;
    private CalendarTask originalTask;

    private ArrayList<CalendarTaskByDate> calendarTasks = new ArrayList<>();

    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    private ListChatModel selectedListChat;
    private String selectedAccountantID;
    private Accounting selectedAccountingModule;

    private boolean isFromSignupInspection = false;
    private boolean isFromSignupCSE = false;
    private boolean isFromSignupCovid = false;
    private boolean isFromSignupAccJournal = false;
    private String signupReportChoice = "";

    private ArrayList<PreviewObject> previewObjectQueue = new ArrayList<>();
    /**
     * Backs the preview-object methods; entries are matched by equals for update and removal.
     */
    private ArrayList<PreviewObject> previewObjectList = new ArrayList<>();
    private PreviewObject itemToModify;

    private ArrayList<Accounting> cachedAccountingModuleList = new ArrayList<>();

    private AuthPermission authPermission;
    private String deepLink;
    private String pushDeepLink;

    private Project projectToShare;

    private JournalTask task;
    private JournalSign journalSign;
    private JournalObservation observation;
    private Journal journalDM;
    private int journalDMScrollPosition;
    private JournalDMRecord journalDMRecord;
    private ArrayList<JournalDMRecord> cachedJournalDMModuleList = new ArrayList<>();

    private Checklist checklist;
    private Section section;
    private Question question;
    private ArrayList<Field> fieldsTemplate = new ArrayList<>();
    private CustomObject customObject;
    /**
     * Also left null until setChecklistInstances is called.
     */
    private ArrayList<ChecklistInstance> checklistInstances;
    private ChecklistInstance checklistInstanceSelected;
    private ChecklistTemplateCreate checklistTemplateCreate;

    /**
     * Inspection report section flags, all true by default and each changed only by its own
     * setter.
     */
    private boolean isFoundThatVisibleInsp = true;
    private boolean isCommentVisibleInsp = true;
    private boolean isAttachPicVisibleInsp = true;
    private boolean isPdfVisibleInsp = true;
    private boolean isPresentsVisbileInsp = true;
    private boolean isSignVisibleInsp = true;
    private boolean isInfoVisibleInsp = true;

    @Override
    public boolean isInfoVisibleInsp() {
        return isInfoVisibleInsp;
    }

    @Override
    public void setIsInfoVisibleInsp(boolean visibleInsp) {
        isInfoVisibleInsp = visibleInsp;
    }

    @Override
    public void setUserToShareOriginal(ArrayList<UserToShare> usersToShareOriginal) {
        this.userToShareOriginal = usersToShareOriginal;
    }

    @Override
    public ArrayList<UserToShare> getUserToShareOriginal() {
        return userToShareOriginal;
    }

    @Override
    public void setUserToShareTmp(ArrayList<UserToShare> usersToShareTmp) {
        this.userToShareTmp = usersToShareTmp;
    }

    @Override
    public ArrayList<UserToShare> getUserToShareTmp() {
        return userToShareTmp;
    }

    @Override
    public void setFileItemToShareFM(FileManagerItem fileToShare) {
        this.fileItemToShareFM = fileToShare;
    }

    @Override
    public FileManagerItem getFileItemToShareFM() {
        return fileItemToShareFM;
    }

    @Override
    public void setFileManagerItemParent(FileManagerItem itemParent) {
        this.itemParent = itemParent;
    }

    @Override
    public FileManagerItem getFileManagerItemParent() {
        return itemParent;
    }

    @Override
    public void setFileManagerMoveParent(FileManagerItem itemMoveParent) {
        this.itemMoveParent = itemMoveParent;
    }

    @Override
    public FileManagerItem getFileManagerMoveParent() {
        return itemMoveParent;
    }

    @Override
    public void savePrintSetteings(PrintSettingModel printSettingModel) {
        this.printSettingModel = printSettingModel;
    }

    @Override
    public PrintSettingModel getPrintSettings() {
        return printSettingModel;
    }

    @Override
    public void setAttendanceDay(AttendanceDay attendanceDay) {
        this.attendanceDay = attendanceDay;
    }

    @Override
    public AttendanceDay getAttendanceDay() {
        return attendanceDay;
    }

    @Override
    public void saveObjectToModify(PreviewObject previewObject) {
        this.itemToModify = previewObject;
    }

    @Override
    public PreviewObject getObjectToModify() {
        return itemToModify;
    }

    @Override
    public void setAttendaceDays(ArrayList<AttendanceDay> attendanceDays) {
        this.attendanceDays = attendanceDays;
    }

    @Override
    public ArrayList<AttendanceDay> getAttendanceDays() {
        return attendanceDays;
    }

    @Override
    public void setScannedEmployee(Employee scannedEmployee) {
        this.scannedEmployee = scannedEmployee;
    }

    @Override
    public Employee getScannedEmployee() {
        return scannedEmployee;
    }

    @Override
    public void setFilterObject(FilterObject filterObject) {
        this.filterObject = filterObject;
    }

    @Override
    public FilterObject getFilterObject() {
        return filterObject;
    }

    @Override
    public ArrayList<Document> getTaskDocuments() {
        return taskDocuments;
    }

    @Override
    public void setTaskDocuments(ArrayList<Document> documents) {
        // Replaces the whole list; if null is passed, a later addTaskDocument throws
        // NullPointerException.
        taskDocuments = documents;
    }

    @Override
    public void addTaskDocument(Document document) {
        // Appends without any duplicate check, so adding the same document twice stores it twice.
        taskDocuments.add(document);
    }

    @Override
    public void setOriginalTask(CalendarTask originalTask) {
        // The original and selected tasks are separate slots; setting one never updates the other.
        this.originalTask = originalTask;
    }

    @Override
    public CalendarTask getOrigianlTask() {
        // Returns whatever setOriginalTask stored last, or null if it was never called.
        return originalTask;
    }

    @Override
    public void setSelectedTask(CalendarTask selectedTask) {
        this.selectedTask = selectedTask;
    }

    @Override
    public CalendarTask getSelectedTask() {
        return selectedTask;
    }

    @Override
    public ArrayList<PhotoGallery> getPhotosReport() {
        // Returns the current list object; after resetPhotoReport or setPhotoReport this is a
        // different object from the one returned before.
        return photoGalleryReport;
    }

    @Override
    public void addPhotoReport(PhotoGallery photoGallery) {
        // Appends even if an equal photo is already in the list.
        photoGalleryReport.add(photoGallery);
    }

    @Override
    public void removePhotoReport(PhotoGallery photoGallery) {
        // ArrayList.remove(Object) drops only the first element equal to the argument and does
        // nothing if none matches.
        photoGalleryReport.remove(photoGallery);
    }

    @Override
    public void setPhotoReport(ArrayList<PhotoGallery> photos) {
        // Takes the caller's list as the new backing list instead of copying its contents.
        this.photoGalleryReport = photos;
    }

    @Override
    public void resetPhotoReport() {
        // Swaps in a new empty list instead of clearing the old one, so a list obtained earlier
        // from getPhotosReport keeps its photos and no longer sees later additions.
        this.photoGalleryReport = new ArrayList<>();
    }

    @Override
    public void setProjects(ArrayList<Project> projects) {
        // Replaces the cached project list with the caller's list as given.
        this.projects = projects;
    }

    @Override
    public ArrayList<Project> getProjects() {
        return projects;
    }

    @Override
    public ArrayList<PhotoGallery> getPhotosGallerySelected() {
        // Returns the live selection list; changes made through it act directly on the stored
        // selection.
        return photoGalleryPresenter;
    }

    @Override
    public void addPhotoGallerySelected(PhotoGallery photoGallery) {
        // Appends without checking for duplicates.
        photoGalleryPresenter.add(photoGallery);
    }

    @Override
    public void removePhotoGallerySelected(PhotoGallery photoGallery) {
        // Removes the first element equal to the argument; nothing changes if no element matches.
        photoGalleryPresenter.remove(photoGallery);
    }

    @Override
    public void setPhotoGallerySelected(ArrayList<PhotoGallery> photos) {
        // Replaces the selection list with the caller's list, which may be null.
        this.photoGalleryPresenter = photos;
    }

    @Override
    public void setChecklistTemplate(ChecklistTemplateCreate checklistTemplateCreate) {
        // Holds the checklist template being built until it is replaced.
        this.checklistTemplateCreate = checklistTemplateCreate;
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return checklistTemplateCreate;
    }

    @Override
    public boolean isFoundThatVisibleInsp() {
        return isFoundThatVisibleInsp;
    }
    @Override
    public void setFoundThatVisibleInsp(boolean visibleInsp) {
        isFoundThatVisibleInsp = visibleInsp;
    }

    @Override
    public boolean isCommentVisibleInsp() {
        return isCommentVisibleInsp;
    }
    @Override
    public void setCommentVisibleInsp(boolean visibleInsp) {
        isCommentVisibleInsp = visibleInsp;
    }

    @Override
    public boolean isAttachPicVisibleInsp() {
        return isAttachPicVisibleInsp;
    }
    @Override
    public void setAttachPicVisibleInsp(boolean visibleInsp) {
        isAttachPicVisibleInsp = visibleInsp;
    }

    @Override
    public boolean isPdfVisibleInsp() {
        return isPdfVisibleInsp;
    }
    @Override
    public void setPdfVisibleInsp(boolean visibleInsp) {
        isPdfVisibleInsp = visibleInsp;
    }

    @Override
    public boolean isPresentsVisbileInsp() {
        return isPresentsVisbileInsp;
    }
    @Override
    public void setPresentsVisbileInsp(boolean visbileInsp) {
        isPresentsVisbileInsp = visbileInsp;
    }


    @Override
    public boolean isSignVisibleInsp() {
        return isSignVisibleInsp;
    }
    @Override
    public void setSignVisibleInsp(boolean signVisibleInsp) {
        isSignVisibleInsp = signVisibleInsp;
    }

    @Override
    public void setChecklistInstanceSelected(ChecklistInstance checklistInstance) {
        this.checklistInstanceSelected = checklistInstance;
    }

    @Override
    public ChecklistInstance getChecklistInstanceSelected() {
        return checklistInstanceSelected;
    }

    @Override
    public void setChecklistInstances(ArrayList<ChecklistInstance> checklistInstances) {
        this.checklistInstances = checklistInstances;
    }

    @Override
    public ArrayList<ChecklistInstance> getChecklistInstances() {
        return checklistInstances;
    }

    @Override
    public void setSelectedChecklist(Checklist checklist) {
        this.checklist = checklist;
    }

    @Override
    public Checklist getSelectedChecklist() {
        return checklist;
    }

    @Override
    public void setSelectedSection(Section section) {
        this.section = section;
    }

    @Override
    public Section getSelectedSection() {
        return section;
    }

    @Override
    public void setSelectedQuestion(Question question) {
        this.question = question;
    }

    @Override
    public Question getSelectedQuestion() {
        return question;
    }

    @Override
    public void setFieldsTemplate(ArrayList<Field> fieldsTemplate) {
        this.fieldsTemplate = fieldsTemplate;
    }

    @Override
    public ArrayList<Field> getFields() {
        return fieldsTemplate;
    }

    @Override
    public void setSelectedCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    @Override
    public CustomObject getSelectedCustomObject() {
        return customObject;
    }

    /**
     * Creates the object on the first call and returns that same object on every later call until
     * destroyInstance. For example, two calls in a row return identical references, and a call
     * after destroyInstance returns a new object whose fields are back at their initial values.
     */
    public static DataRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DataRepository();
        }

        return INSTANCE;
    }

    /**
     * Only drops the static reference: code that still holds the old instance keeps using it, and
     * the static user is not cleared.
     */
    public static void destroyInstance(){
        INSTANCE = null;
    }

    @Override
    public Accounting getSelectedAccountantModule() {
        return this.selectedAccountingModule;
    }

    @Override
    public void setSelectedAccountantModule(Accounting accountingModule) {
        this.selectedAccountingModule = accountingModule;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Project getNewProject() {
        return myNewProject;
    }

    @Override
    public Project getCurrentNewProject() {
        return myNewProject;
    }

    @Override
    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    @Override
    public void setDynamicUserID(String dynamicUserID) {
        this.dynamicUserID = dynamicUserID;
    }

    @Override
    public String getDynamicUserID() {
        return dynamicUserID;
    }

    @Override
    public String getFirebaseToken() {
        return firebaseToken;
    }

    @Override
    public void setUser(User newUserProfile) {
        DataRepository.user = newUserProfile;
    }

    @Override
    public void setSelectedProject(Project selectedProject) {
        this.mySelectedProject = selectedProject;
    }

    @Override
    public Project getSelectedProject() {
        return mySelectedProject;
    }

    @Override
    public void setSelectedAccountantRecord(String selectedAccountantID) {
        this.selectedAccountantID = selectedAccountantID;
    }

    @Override
    public String getSelectedAccountanteRecord() {
        return this.selectedAccountantID;
    }

    @Override
    public ListChatModel getSelectedListChat() {
        return this.selectedListChat;
    }

    @Override
    public void setSelectedListChat(ListChatModel selectedListChat) {
        this.selectedListChat = selectedListChat;
    }

    @Override
    public void resetNewProject() {
        myNewProject = new Project();
    }

    @Override
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    public void saveSelectedFolderIndex(int selectedFolderIndex) {
        currentSelectedFolderIndex = selectedFolderIndex;
    }

    @Override
    public int getSelectedFolderIndex() {
        return currentSelectedFolderIndex;
    }

    @Override
    public void setCachedFolderList(ArrayList<Folder> folderList) {
        this.cachedFolderList = folderList;
    }

    @Override
    public void setCachedInspectionList(ArrayList<Inspection> inspectionList) {
        this.cachedInspectionList = inspectionList;
    }

    @Override
    public void setCachedAccountingModuleList(ArrayList<Accounting> accountingList) { this.cachedAccountingModuleList = accountingList; }

    @Override
    public ArrayList<Accounting> getCachedAccountingModuleList() {
        return this.cachedAccountingModuleList;
    }

    @Override
    public ArrayList<Folder> getCachedFolderList() {
        return cachedFolderList;
    }

    @Override
    public ArrayList<Inspection> getCachedInspectionList() {
        return cachedInspectionList;
    }

    @Override
    public void setNewProjectKey(String key) {
        newProjectKey = key;
    }

    @Override
    public String getNewProjectKey() {
        return newProjectKey;
    }

    @Override
    public void setCurrentInspectionId(String key) {
        currentIspectionId = key;
    }

    /**
     * The presenter and activity accessors below simply return the last stored reference, or null
     * before the first set.
     */
    public SplashContract.Presenter getSplashPresenter() {
        return splashPresenter;
    }

    public void setSplashPresenter(SplashContract.Presenter splashPresenter) {
        // Replaces any earlier presenter; the previous one is no longer reachable here.
        this.splashPresenter = splashPresenter;
    }

    public Activity getSplashActivity() {
        return splashActivity;
    }

    public void setSplashActivity(Activity splashActivity) {
        this.splashActivity = splashActivity;
    }

    public ShowProjectsContract.Presenter getShowProjectsPresenter() {
        return showProjectsPresenter;
    }

    public void setShowProjectsPresenter(ShowProjectsContract.Presenter showProjectsPresenter) {
        this.showProjectsPresenter = showProjectsPresenter;
    }

    public LoginContract.Presenter getLoginPresenter() {
        return loginPresenter;
    }

    public void setLoginPresenter(LoginContract.Presenter loginPresenter) {
        this.loginPresenter = loginPresenter;
    }

    public ReportContract.Presenter getReportPresenter() { return this.reportPresenter; }

    public void setReportPresenter(ReportContract.Presenter presenter) {
        this.reportPresenter = presenter;
    }

    public CSEContract.Presenter getCSEPresenter() { return this.csePresenter; }

    public void setCSEPresenter(CSEContract.Presenter presenter) {
        this.csePresenter = presenter;
    }

    public SignupContract.Presenter getSignupPresenter() { return this.signupPresenter; }

    public void setSignupPresenter(SignupContract.Presenter presenter) {
        this.signupPresenter = presenter;
    }

    public EmailSignupContract.Presenter getEmailSignupPresenter() {
        return emailSignupPresenter;
    }

    public void setEmailSignupPresenter(EmailSignupContract.Presenter emailSignupPresenter) {
        this.emailSignupPresenter = emailSignupPresenter;
    }

    public LetterHeadContract.Presenter getLetterHeadPresenter() {
        return letterHeadPresenter;
    }

    public void setLetterHeadPresenter(LetterHeadContract.Presenter letterHeadPresenter) {
        this.letterHeadPresenter = letterHeadPresenter;
    }

    public ChatContract.Presenter getChatPresenter() {
        return chatPresenter;
    }

    public void setChatPresenter(ChatContract.Presenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }

    public RegistryContract.Presenter getRegistryPresenter() {
        return registryPresenter;
    }

    public void setRegistryPresenter(RegistryContract.Presenter registryPresenter) {
        this.registryPresenter = registryPresenter;
    }

    public ShowDocumentsContract.Presenter getShowDocumentsPresenter() {
        return showDocumentsPresenter;
    }

    public void setShowDocumentsPresenter(ShowDocumentsContract.Presenter showDocumentsPresenter) {
        this.showDocumentsPresenter = showDocumentsPresenter;
    }

    public EditProfileContract.Presenter getEditProfilePresenter() { return editProfilePresenter; }

    public void setEditProfilePresenter(EditProfileContract.Presenter editProfilePresenter) {
        this.editProfilePresenter = editProfilePresenter;
    }

    public EditProjectPortraitContract.Presenter getEditProjectPortraitPresenter() {
        return editProjectPortraitPresenter;
    }

    public void setEditProjectPortraitPresenter(EditProjectPortraitContract.Presenter editProjectPortraitPresenter) {
        this.editProjectPortraitPresenter = editProjectPortraitPresenter;
    }

    @Override
    public void setSelectedReport(int reportType) { this.currentSelectedReport = reportType; }

    @Override
    public int getSelectedReport() { return currentSelectedReport; }

    @Override
    public void setSelectedReportId(String reportId) {
        this.selectecReportId = reportId;
    }

    @Override
    public String getSelectedReportId() {
        return this.selectecReportId;
    }

    @Override
    public void setSelectedAccountingActivityId(String accountingActivityId) {
        this.selectecAccountingActivityId = accountingActivityId;
    }

    @Override
    public String getSelectedAccountingActivityId() {
        return this.selectecAccountingActivityId;
    }

    @Override
    public boolean isSmartphone() { return isSmartphone; }

    @Override
    public void setSmartphone(boolean isSmartphone) { this.isSmartphone = isSmartphone; }

    public void setOnBoardingActivity(Activity onBoardingActivity) { this.onBoardingActivity = onBoardingActivity; }

    public void setSurveyActivity(Activity surveyActivity) { this.surveyActivity = surveyActivity; }

    @Override
    public String getPlan() { return myPlan; }

    @Override
    public void setPlan(String plan) { this.myPlan = plan; }

    @Override
    public boolean isCustomer() { return this.isCustomer; }

    @Override
    public void setIsCustomer(boolean isCustomer) { this.isCustomer = isCustomer; }

    @Override
    public boolean isAppReviewDisplayedInSession() { return this.isAppReviewDisplayedInSession; }

    @Override
    public void setAppReviewDisplayedInSession(boolean displayInSession) { this.isAppReviewDisplayedInSession = displayInSession; }

    @Override
    public AuthPermission getAuthPermission() {
        return authPermission;
    }

    @Override
    public void setAuthPermission(AuthPermission authPermission) {
        this.authPermission = authPermission;
    }

    @Override
    public String getDeepLink() { return deepLink; }

    @Override
    public void setProductionListVisible(boolean isVisible) { this.isProductionListVisible = isVisible; }

    @Override
    public void setWorkerListVisible(boolean isVisible) { this.isWorkerListVisible = isVisible; }

    @Override
    public void setEquipmentListVisible(boolean isVisible) { this.isEquipmentListVisible = isVisible; }

    @Override
    public boolean getProductionListVisible() { return isProductionListVisible; }

    @Override
    public boolean getWorkerListVisible() { return isWorkerListVisible; }

    @Override
    public boolean getEquipmentListVisible() { return isEquipmentListVisible; }

    @Override
    public Project getProjectToShare() {
        return projectToShare;
    }

    @Override
    public void setProjectToShare(Project project) {
        projectToShare = project;
    }

    @Override
    public boolean getMaterialListVisible() { return isMaterialListVisible; }

    @Override
    public void setMaterialListVisible(boolean isVisible) { this.isMaterialListVisible = isVisible; }

    @Override
    public boolean getAnnotationVisibility() { return isAnnotationVisible; }

    @Override
    public void setAnnotationVisibility(boolean isVisible) { this.isAnnotationVisible = isVisible; }

    @Override
    public boolean getSignVisibility() { return isSignsVisible; }

    @Override
    public void setSignVisibility(boolean isVisible) { this.isSignsVisible = isVisible; }

    @Override
    public void setAttachmentListVisible(boolean isVisible) { this.isAttachmentListVisible = isVisible; }

    @Override
    public boolean getAttachmentListVisible() { return isAttachmentListVisible; }

    @Override
    public boolean getIsFromSignupInspection() { return isFromSignupInspection; }

    @Override
    public void setIsFromSignupInspection(boolean isFromSignup) { this.isFromSignupInspection = isFromSignup; }

    @Override
    public boolean getIsFromSignupCSE() { return isFromSignupCSE; }

    @Override
    public void setIsFromSignupCSE(boolean isFromSignup) { this.isFromSignupCSE = isFromSignup; }

    @Override
    public boolean getIsFromSignupCovid() { return isFromSignupCovid; }

    @Override
    public void setIsFromSignupCovid(boolean isFromSignup) { this.isFromSignupCovid = isFromSignup; }

    @Override
    public boolean getIsFromSignupAccJournal() { return isFromSignupAccJournal; }

    @Override
    public void setIsFromSignupAccJournal(boolean isFromSignup) { this.isFromSignupAccJournal = isFromSignup; }

    @Override
    public String getSignupReportChoice() { return signupReportChoice; }

    @Override
    public void setTabLayout(LinearLayout tabLayout) { this.tabLayout = tabLayout; }

    @Override
    public LinearLayout getTabLayout() { return this.tabLayout; }

    @Override
    public void setCurrentPhoto(Bitmap photo) { this.currentPhoto = photo; }

    @Override
    public Bitmap getCurrentPhoto() { return this.currentPhoto; }

    @Override
    public void setCustomEditText(EditText editText) { this.customEdit = editText; }

    @Override
    public EditText getCustomEditText() { return this.customEdit; }

    @Override
    public void addPreivewObjectList(PreviewObject previewObject) {
        previewObjectList.add(previewObject);
    }

    @Override
    public void updateStatusPreviewObjectList(PreviewObject previewObject) {
        if (!previewObjectList.contains(previewObject)) {
            return;
        }
        // indexOf gives the first equal element, so when duplicates exist only the first is
        // replaced.
        int indexOf = previewObjectList.indexOf(previewObject);
        previewObjectList.set(indexOf, previewObject);
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return previewObjectList;
    }

    @Override
    public void removePreviewObjectList(PreviewObject previewObject) {
        previewObjectList.remove(previewObject);
    }

    @Override
    public void removeAllPreviewObjectList() {
        previewObjectList = new ArrayList<>();
    }

    @Override
    public JournalTask getCurrentTask() {
        return task;
    }

    @Override
    public void setCurrentTask(JournalTask selectedTask) {
        this.task = selectedTask;
    }

    @Override
    public void setCurrentSign(JournalSign journalSign) {
        this.journalSign = journalSign;
    }

    @Override
    public JournalSign getCurrentSign() {
        return journalSign;
    }

    @Override
    public void setCurrentOsservationDM(JournalObservation observation) {
        this.observation = observation;
    }

    @Override
    public JournalObservation getCurrentObservation() {
        return observation;
    }

    @Override
    public void setSelectedJournalDM(Journal journalDM) {
        this.journalDM = journalDM;
    }

    @Override
    public Journal getSelectedJournal() {
        return journalDM;
    }

    @Override
    public void setJournalDMScrollPosition(int pos) {
        journalDMScrollPosition = pos;
    }

    @Override
    public int getJournalDMScrollPosition() {
        return journalDMScrollPosition;
    }

    @Override
    public void setJournalDMRecord(JournalDMRecord journalDMRecord) {
        this.journalDMRecord = journalDMRecord;
    }

    @Override
    public JournalDMRecord getJournalDMRecord() {
        return journalDMRecord;
    }

    @Override
    public void setCachedJournalDMModuleList(ArrayList<JournalDMRecord> cachedJournalDMModuleList) {
        this.cachedJournalDMModuleList = cachedJournalDMModuleList;
    }

    @Override
    public ArrayList<JournalDMRecord> getCachedJournalDMModuleList() {
        return cachedJournalDMModuleList;
    }

    @Override
    public void setCalendarTasks(ArrayList<CalendarTaskByDate> tasks) {
        calendarTasks = tasks;
    }

    @Override
    public ArrayList<CalendarTaskByDate> getCalendarTask() {
        return calendarTasks;
    }
}
