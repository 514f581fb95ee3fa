/*
 * Declares one shared store of in-memory app state: the current user, the selected project, task,
 * checklist, report, journal and accounting entries, cached lists, photo selections, Android
 * views, and many visibility and sign-up flags. Much of the state is exposed as a setter and a
 * getter for the same kind of value, but the two are often named differently, so pair them by
 * value type rather than by name. List-valued state such as preview objects, report photos,
 * selected gallery photos and task documents also has add, remove or reset operations beside the
 * whole-list setter. Callers get an implementation through Injection and see only this type.
 */
package obronix.me.beta.data.source;

import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.attendences.model.AttendanceDay;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.cameraBurst.PreviewObject;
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
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.task.model.CalendarTaskByDate;
import obronix.me.beta.task.model.FilterObject;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public interface DataSource {

    /**
     * Written by saveSelectedFolderIndex, not by a set-prefixed method.
     */
    int getSelectedFolderIndex();
    User getUser();
    /**
     * Returns a view object written by setTabLayout, separate from the int held by setSelectedTab
     * and getSelectedTab.
     */
    LinearLayout getTabLayout();
    int getSelectedTab();
    ChecklistInstance getChecklistInstanceSelected();
    ArrayList<ChecklistInstance> getChecklistInstances();
    /**
     * Replaces the whole task-document list; addTaskDocument adds a single entry, and
     * getTaskDocuments reads the list back.
     */
    void setTaskDocuments(ArrayList<Document> taskDocuments);
    /**
     * Read back through getCalendarTask, whose name is singular though it returns the list.
     */
    void setCalendarTasks(ArrayList<CalendarTaskByDate> calendarTasks);
    /**
     * Held apart from the list given to setUserToShareTmp; each list has its own getter,
     * getUserToShareOriginal and getUserToShareTmp.
     */
    void setUserToShareOriginal(ArrayList<UserToShare> userToShareOriginal);
    void setUserToShareTmp(ArrayList<UserToShare> userToShareTmp);
    void setCachedInspectionList(ArrayList<Inspection> cachedInspectionList);
    void setJournalDMRecord(JournalDMRecord journalDMRecord);
    void setCachedJournalDMModuleList(ArrayList<JournalDMRecord> cachedJournalDMModuleList);
    void setProjectToShare(Project projectToShare);
    void setCurrentSign(JournalSign currentSign);
    void setCurrentTask(JournalTask currentTask);
    /**
     * No getter has this name; the read of a JournalObservation in this interface is
     * getCurrentObservation.
     */
    void setCurrentOsservationDM(JournalObservation currentOsservationDM);
    /**
     * Read back with getNewProjectKey; getNewProject, getCurrentNewProject and resetNewProject
     * take no Project, so this key is the only new-project value set directly here.
     */
    void setNewProjectKey(String newProjectKey);
    void setCurrentInspectionId(String currentInspectionId);
    void setPlan(String plan);
    void setSelectedCustomObject(CustomObject selectedCustomObject);
    void setSelectedQuestion(Question selectedQuestion);
    void setSelectedSection(Section selectedSection);
    void setSelectedChecklist(Checklist selectedChecklist);
    void setChecklistInstanceSelected(ChecklistInstance checklistInstanceSelected);
    void setChecklistInstances(ArrayList<ChecklistInstance> checklistInstances);
    void setScannedEmployee(Employee scannedEmployee);
    void setAttendanceDay(AttendanceDay attendanceDay);
    void setAttendaceDays(ArrayList<AttendanceDay> attendanceDays);
    void setUser(User user);
    /**
     * Read back through getObjectToModify. The preview-object list itself changes through
     * addPreivewObjectList, removePreviewObjectList, updateStatusPreviewObjectList and
     * removeAllPreviewObjectList.
     */
    void saveObjectToModify(PreviewObject object);
    void  removePreviewObjectList(PreviewObject object);
    void removeAllPreviewObjectList();
    /**
     * Read back through getPrintSettings, which is spelled differently from this setter.
     */
    void savePrintSetteings(PrintSettingModel printSetteings);
    /**
     * Read back through getOrigianlTask, spelled as it stands there; it is held apart from
     * setSelectedTask.
     */
    void setOriginalTask(CalendarTask originalTask);
    void setChecklistTemplate(ChecklistTemplateCreate checklistTemplate);
    void addTaskDocument(Document taskDocument);
    void  setSelectedProject(Project selectedProject);
    /**
     * An int held apart from the String given to setSelectedReportId; each has its own getter.
     */
    void setSelectedReport(int selectedReport);
    void setSelectedReportId(String selectedReportId);
    void updateStatusPreviewObjectList(PreviewObject object);
    void setFilterObject(FilterObject filterObject);
    void setSelectedTask(CalendarTask selectedTask);
    void setCurrentPhoto(Bitmap currentPhoto);
    void addPreivewObjectList(PreviewObject object);
    /**
     * Report photos can be added one at a time, removed, cleared with resetPhotoReport or replaced
     * with setPhotoReport; getPhotosReport reads them.
     */
    void addPhotoReport(PhotoGallery photoGallery);
    void removePhotoReport(PhotoGallery photoGallery);
    void resetPhotoReport();
    /**
     * Selected gallery photos follow the same pattern without a reset: add, remove,
     * setPhotoGallerySelected, and getPhotosGallerySelected to read.
     */
    void addPhotoGallerySelected(PhotoGallery photoGallery);
    void removePhotoGallerySelected(PhotoGallery photoGallery);
    void setPhotoGallerySelected(ArrayList<PhotoGallery> photoGallerySelected);
    void setPhotoReport( ArrayList<PhotoGallery> photoReport);
    void setProjects(ArrayList<Project> projects);
    void setCustomEditText(EditText customEditText);
    /**
     * Read back through isSmartphone; setIsCustomer below likewise pairs with isCustomer.
     */
    void setSmartphone(boolean isSmartphone);
    void resetNewProject();
    void setFirebaseToken(String firebaseToken);
    void setFileItemToShareFM(FileManagerItem fileItemToShareFM);
    void setIsCustomer(boolean isCustomer);
    void setAppReviewDisplayedInSession(boolean isAppReviewDisplayedInSession);
    void setSelectedListChat(ListChatModel selectedListChat);
    void setCachedFolderList(ArrayList<Folder> cachedFolderList);
    void setFileManagerItemParent(FileManagerItem fileManagerItemParent);
    void setFileManagerMoveParent(FileManagerItem fileManagerMoveParent);
    void setEquipmentListVisible(boolean equipmentListVisible);
    void setWorkerListVisible(boolean workerListVisible);
    void setMaterialListVisible(boolean materialListVisible);
    void setProductionListVisible(boolean productionListVisible);
    void setAttachmentListVisible(boolean attachmentListVisible);
    void setSignVisibility(boolean signVisibility);
    void setAnnotationVisibility(boolean annotationVisibility);
    void setSelectedAccountantModule(Accounting selectedAccountantModule);
    /**
     * Read back through getSelectedAccountanteRecord, spelled as it stands there.
     */
    void setSelectedAccountantRecord(String selectedAccountantRecord);
    /**
     * The parameter is named lastSelectedActivityId; getSelectedAccountingActivityId reads the
     * value.
     */
    void setSelectedAccountingActivityId(String lastSelectedActivityId);
    /**
     * Read back through getSelectedJournal.
     */
    void setSelectedJournalDM(Journal selectedJournal);
    /**
     * Read back through getFields; there is no getFieldsTemplate.
     */
    void setFieldsTemplate(ArrayList<Field> fields);
    void setCachedAccountingModuleList(ArrayList<Accounting> list);
    void setDynamicUserID(String id);
    void saveSelectedFolderIndex(int index);
    void setTabLayout(LinearLayout tabLayout);
    void setSelectedTab(int selectedTab);
    void setJournalDMScrollPosition(int journalDMScrollPosition);
    /**
     * Each of these four sign-up flags is read through the getIsFromSignup method with the same
     * suffix.
     */
    void setIsFromSignupCSE(boolean isFromSignupCSE);
    void setIsFromSignupCovid(boolean isFromSignupCovid);
    void setIsFromSignupAccJournal(boolean isFromSignupAccJournal);
    void setIsFromSignupInspection(boolean isFromSignupInspection);
    /**
     * The inspection visibility flags below are read through is-prefixed methods;
     * setPresentsVisbileInsp and isPresentsVisbileInsp share their spelling.
     */
    void setIsInfoVisibleInsp(boolean infoVisibleInsp);
    void setFoundThatVisibleInsp(boolean foundThatVisibleInsp);
    void setAttachPicVisibleInsp(boolean attachPicVisibleInsp);
    void setCommentVisibleInsp(boolean commentVisibleInsp);
    void setPresentsVisbileInsp(boolean presentVisibleInsp);
    void setSignVisibleInsp(boolean signVisibleInsp);
    void setPdfVisibleInsp(boolean pdfVisibleInsp);
    void setAuthPermission(AuthPermission authPermission);
    String getNewProjectKey();
    /**
     * No setter for the deep link is declared here, so its value comes only from the
     * implementation.
     */
    String getDeepLink();
    String getSelectedAccountanteRecord();
    String getSelectedAccountingActivityId();
    String getSelectedReportId();
    FileManagerItem getFileItemToShareFM();
    PreviewObject getObjectToModify();
    PrintSettingModel getPrintSettings();
    ArrayList<Accounting> getCachedAccountingModuleList();
    Checklist getSelectedChecklist();
    ChecklistTemplateCreate getChecklistTemplate();
    CalendarTask getOrigianlTask();
    FilterObject getFilterObject();
    Bitmap getCurrentPhoto();
    /**
     * Neither this nor getCurrentNewProject has a setter here; resetNewProject and the key methods
     * are the other new-project operations.
     */
    Project getNewProject();
    Project getCurrentNewProject();
    int getSelectedReport();
    EditText getCustomEditText();
    String getFirebaseToken();
    AttendanceDay getAttendanceDay();
    Employee getScannedEmployee();
    ArrayList<AttendanceDay> getAttendanceDays();
    CustomObject getSelectedCustomObject();
    Question getSelectedQuestion();
    String getPlan();
    Section getSelectedSection();
    boolean isPresentsVisbileInsp();
    boolean isCommentVisibleInsp();
    boolean isInfoVisibleInsp();
    boolean isFoundThatVisibleInsp();
    boolean isAttachPicVisibleInsp();
    boolean isSignVisibleInsp();
    boolean isPdfVisibleInsp();
    JournalDMRecord getJournalDMRecord();
    ArrayList<Inspection> getCachedInspectionList();
    JournalSign getCurrentSign();
    JournalTask getCurrentTask();
    JournalObservation getCurrentObservation();
    boolean isSmartphone();
    Project getSelectedProject();
    ArrayList<Document> getTaskDocuments();
    ArrayList<CalendarTaskByDate> getCalendarTask();
    Project getProjectToShare();
    ArrayList<UserToShare> getUserToShareTmp();
    ArrayList<UserToShare> getUserToShareOriginal();
    ArrayList<Field> getFields();
    CalendarTask getSelectedTask();
    ArrayList<PhotoGallery> getPhotosGallerySelected();
    ArrayList<PhotoGallery> getPhotosReport();
    ArrayList<PreviewObject> getPreviewObjectList();
    ArrayList<Project> getProjects();
    boolean isCustomer();
    String getDynamicUserID();
    boolean isAppReviewDisplayedInSession();
    ListChatModel getSelectedListChat();
    ArrayList<Folder> getCachedFolderList();
    FileManagerItem getFileManagerItemParent();
    FileManagerItem getFileManagerMoveParent();
    /**
     * These flags use a get prefix, unlike the is-prefixed inspection flags above.
     */
    boolean getEquipmentListVisible();
    boolean getWorkerListVisible();
    boolean getMaterialListVisible();
    boolean getProductionListVisible();
    boolean getAttachmentListVisible();
    boolean getSignVisibility();
    boolean getAnnotationVisibility();
    Accounting getSelectedAccountantModule();
    Journal getSelectedJournal();
    ArrayList<JournalDMRecord> getCachedJournalDMModuleList();
    int getJournalDMScrollPosition();
    boolean getIsFromSignupCSE();
    boolean getIsFromSignupCovid();
    boolean getIsFromSignupAccJournal();
    boolean getIsFromSignupInspection();
    AuthPermission getAuthPermission();

    /**
     * Read-only here: no setter for the sign-up report choice is declared.
     */
    String getSignupReportChoice();
}
