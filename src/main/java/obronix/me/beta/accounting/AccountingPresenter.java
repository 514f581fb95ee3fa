/*
 * Coordinates the accounting screen by forwarding user actions from the view to an
 * AccountingInteractor and routing the interactor's callbacks back to the view, showing and hiding
 * the loader and error alerts along the way. Preferences, the selected project and record,
 * permissions and the cached record list are read from and written to the injected DataSource.
 * Printing runs in two steps: a print request stores the period and topic flags in fields and
 * fetches the letterhead, and the letterhead callback starts the data request for the stored mode.
 * The data callback then merges the records into totals and hands them to AccountingPdfUtil.
 * Uploading the resulting PDF logs start, failure and completion events to BigQuery.
 */
package obronix.me.beta.accounting;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Annotation;
import obronix.me.beta.accounting.model.Attachment;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Sign;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.pdf.AccountingPdfUtil;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintMaterial;
import obronix.me.beta.accounting.pdf.modelHelpers.PrintProduction;
import obronix.me.beta.accounting.util.AddAttachmentPopup;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.util.Preconditions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AccountingPresenter implements AccountingContract.Presenter {
    private AccountingView mView;
    private DataSource mDataRepository;
    private AccountingInteractor interactor;
    /**
     * Running totals for the print handlers, replaced with new lists at the start of each
     * accounting print and for every record in a journal print, so values from an earlier print
     * never leak into a later one.
     */
    ArrayList<PrintProduction> overallProcesses = new ArrayList<>();
    ArrayList<Worker> overallWorkers = new ArrayList<>();
    ArrayList<Equipment> overallEquipments = new ArrayList<>();
    ArrayList<PrintMaterial> overallMaterials = new ArrayList<>();
    /**
     * Filled by onLetterHeadRetrieved before the interactor's print call is made, so both print
     * handlers pass the letterhead fetched for the same request into the PDF.
     */
    private LetterheadInfo letterHead;
    //dati per campi data della richiesta di stampa
    String startDate;
    /**
     * Set by both print methods and read again in onLetterHeadRetrieved and in the PDF period
     * label, which is built as start + " - " + end.
     */
    String endDate;
    //flag che raccoglie l'argomento da includere nel report di stampa per il periodo selezionato
    boolean isProduction = false;
    /**
     * Each print request overwrites all four flags; a flag left false keeps the matching total
     * list empty in the accounting PDF.
     */
    boolean isEquipment = false;
    boolean isWorker = false;
    boolean isMaterial = false;

    //informa l'interactor se richiesta di generare report accounting o journal
    boolean isAccountingPrinting = false;
    /**
     * Stays null until setSignPath is called; only the accounting PDF receives it, the journal PDF
     * call doesn't take a sign path.
     */
    String signPath;

    /**
     * checkNotNull throws on a null view, while the repository is stored unchecked; the view gets
     * this presenter before the interactor exists, and the interactor is given this presenter as
     * the target of all its callbacks.
     */
    public AccountingPresenter(AccountingView view, DataSource dataRepository) {
        mView = Preconditions.checkNotNull(view);
        mView.setPresenter(this);
        mDataRepository = dataRepository;
        interactor = new AccountingInteractor(this);
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    @Override
    public String getAdminID() {
        // Uses the permission's admin id unless Util.isStringNull flags it, in which case the
        // current user's own id is returned instead.
        String idAdmin = mDataRepository.getAuthPermission().getId_admin();
        if (Util.isStringNull(idAdmin)) {
            return getCurrentUser().getId();
        } else {
            return idAdmin;
        }
    }

    @Override
    public void newAccounting(String name, Accounting inheritAccounting) {
        // The record is only built here; nothing is sent until storage permission is granted, and
        // the place and date are added at send time.
        Accounting accounting = new Accounting();
        accounting.setTimestamp(Util.getCurrentTimestamp());
        //se è un accounting duplicato, eredita autore, ruolo, ispezione e meteo dal precedente
        if (inheritAccounting != null) {
            accounting.setName(name);
            accounting.setCreatedById(inheritAccounting.getCreatedById());
            accounting.setRole(inheritAccounting.getRole());
            accounting.setIdInspection(inheritAccounting.getIdInspection());
            accounting.setWeather(inheritAccounting.getWeather());
        } else {
            accounting.setName(name);
            accounting.setRole("");
            accounting.setCreatedById(getCurrentUser().getId());
            accounting.setWeather("");
        }
        // The loader is shown inside the grant callback, so a denied permission leaves the screen
        // unchanged and no request is made.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                mView.showLoader();
                Date today = Calendar.getInstance().getTime();
                // The date is sent as two-digit day, two-digit month and four-digit year separated
                // by slashes, using the device's current time.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                String now = formatter.format(today);
                Project project = getSelectedProject();
                // A project without a place sends an empty string rather than null.
                if (project.getPlace() != null) {
                    interactor.addNewAccounting(accounting, project.getPlace(), now);
                } else {
                    interactor.addNewAccounting(accounting, "", now);
                }
            }
        });
    }

    @Override
    public void start() {
        // start loads the list and stop detaches the interactor's listener, so the two are meant
        // to be called as a pair around the screen's visible lifetime.
        retrieveAccountings();
    }

    @Override
    public void stop() {
        interactor.removeListener();
    }

    @Override
    public void retrieveAccountings() {
        mView.showLoader();
        // The loader shown here is hidden by onReadCompleted whatever the status.
        interactor.retrieveAccountings();
    }

    @Override
    public void addGalleryPhotoFromFeedbackPopup(Accounting accounting, int autoLinkNumber) {
        interactor.addGalleryPhotoFromFeedbackPopup(accounting, autoLinkNumber);
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public int getSelectedAccountingIndex() {
        return mView.getSelectedAccountingIndex();
    }

    @Override
    public void onAddCompleted(int httpRequestStatus) {
        mView.hideLoader();
        // Any status other than 200 shows the generic error alert; the loader is hidden in every
        // case.
        if (httpRequestStatus != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void refreshAccountingList(ArrayList<Accounting> list) {
        // The list is cached before it is shown, so getCachedAccountingModuleList returns the last
        // list delivered by the interactor.
        mDataRepository.setCachedAccountingModuleList(list);
        mView.showAccountings(list);
    }

    @Override
    public void onReadCompleted(int httpRequestStatus) {
        mView.hideLoader();
        // Only a 500 raises the alert here, unlike the add and update handlers, which alert on any
        // non-200 status; other failures just hide the loader.
        if (httpRequestStatus == 500) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int listSize) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(listSize);
    }

    @Override
    public String getPlan() {
        // Reads the plan from the DataRepository singleton rather than from the injected data
        // source.
        return DataRepository.getInstance().getPlan();
    }

    @Override
    public String getAccountantRecordID() {
        return mDataRepository.getSelectedAccountanteRecord();
    }

    @Override
    public Project getSelectedProjet() {
        // Returns the same value as getSelectedProject.
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void editProduction(Production production) {
        // The loader is shown for production edits but not for material edits.
        mView.showLoader();
        interactor.editProduction(production);
    }

    @Override
    public void saveAnnotation(Annotation annotation) {
        mView.showLoader();
        interactor.addAnnotation(annotation);
    }

    @Override
    public void editMaterial(Material material) {
        interactor.editMaterial(material);
    }

    @Override
    public void onUpdatedRegistryItemCompleted(int httpRequestStatus) {
        mView.hideLoader();
        // Any status other than 200 counts as a failed update.
        if (httpRequestStatus != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
    }

    @Override
    public void modifyItem(Object data) {
        mView.showLoader();
        // Dispatch is by runtime type in this order; any object that is not a Production,
        // Equipment or Worker, null included, goes to the material update call, and the loader is
        // shown before the type check.
        if (data instanceof Production) {
            interactor.updateProductionRESTcall(data);
        } else if (data instanceof Equipment) {
            interactor.updateEquipmentRESTcall(data);
        } else if (data instanceof Worker) {
            interactor.updateWorkersRESTcall(data);
        } else {
            interactor.updateMaterialRESTcall(data);
        }
    }

    @Override
    public boolean getAnnotationVisibility() {
        return mDataRepository.getAnnotationVisibility();
    }

    @Override
    public void setAnnotationVisibility(boolean visibility) {
        mDataRepository.setAnnotationVisibility(visibility);
    }

    @Override
    public boolean getSignVisibility() {
        return mDataRepository.getSignVisibility();
    }

    @Override
    public void addEquipment(Equipment item) {
        // addEquipment shows the loader and addWorker does not.
        mView.showLoader();
        interactor.addEquipment(item);
    }

    @Override
    public void addWorker(Worker item) {
        interactor.addWorker(item);
    }

    @Override
    public boolean isAccountingVisible() {
        return mDataRepository.getAuthPermission().isAccounting();
    }

    @Override
    public void retrieveAttendance(Accounting accounting, String selectedDate, String now, boolean isAllegableActivated) {
        mView.showLoader();
        // Only the record's inspection id is passed on; the other fields of the accounting are not
        // used for the attendance lookup.
        interactor.retrieveAttendance(accounting.getIdInspection(), selectedDate, now, isAllegableActivated);
    }

    @Override
    public void onAttendanceRetrieved(ArrayList<Worker> list, String startDate, String endDate, boolean isAccJournalGenerator) {
        mView.onAttendanceRetrieved(list, startDate, endDate, isAccJournalGenerator);
    }

    @Override
    public void setSignVisibility(boolean visibility) {
        mDataRepository.setSignVisibility(visibility);
    }

    @Override
    public void saveSign(Sign sign) {
        mView.showLoader();
        interactor.addSign(sign);
    }

    @Override
    public void saveAttachment(Attachment attachment, Uri imageUri) {
        mView.showLoader();
        interactor.addAttachment(attachment, imageUri);
    }

    @Override
    public void getAccountingByID(String id) {
        // The id becomes the selected record as soon as the request starts, whether or not the
        // detail load later succeeds.
        interactor.retrieveAccountingDetail(id);
        mDataRepository.setSelectedAccountantRecord(id);
    }

    @Override
    public void refreshProcesses(ArrayList<Production> list) {
        mView.refreshProcesses(list);
    }

    @Override
    public void refreshWorkers(ArrayList<Worker> list) {
        mView.refreshWorkers(list);
    }

    @Override
    public void refreshAccountingInfo(Accounting accounting) {
        mView.refreshAccountingInfo(accounting);
    }

    @Override
    public void refreshAll(ArrayList<Production> processList, ArrayList<Equipment> equipmentList, ArrayList<Worker> workerList, ArrayList<Material> materialList, ArrayList<Annotation> annotationList, ArrayList<Attachment> attachmentList, ArrayList<Sign> signList) {
        // Pushes all seven lists and hides the loader once at the end; the single refreshProcesses
        // and refreshWorkers don't hide the loader, while the other single refreshes do.
        mView.refreshProcesses(processList);
        mView.refreshEquipments(equipmentList);
        mView.refreshWorkers(workerList);
        mView.refreshMaterials(materialList);
        mView.refreshAnnotations(annotationList);
        mView.refreshAttachments(attachmentList);
        mView.refreshSigns(signList);
        mView.hideLoader();
    }

    @Override
    public void refreshEquipments(ArrayList<Equipment> list) {
        mView.refreshEquipments(list);
        mView.hideLoader();
    }

    @Override
    public void refreshMaterials(ArrayList<Material> list) {
        mView.refreshMaterials(list);
        mView.hideLoader();
    }

    @Override
    public void refreshAnnotations(ArrayList<Annotation> list) {
        mView.refreshAnnotations(list);
        mView.hideLoader();
    }

    @Override
    public void refreshAttachments(ArrayList<Attachment> list) {
        mView.refreshAttachments(list);
        mView.hideLoader();
    }

    @Override
    public void refreshSigns(ArrayList<Sign> list) {
        mView.refreshSigns(list);
        mView.hideLoader();
    }

    //preferenze visibilita liste prodotti
    @Override
    public void setProductionListVisible(boolean visible) {
        mDataRepository.setProductionListVisible(visible);
    }

    //preferenze visibilita liste lavoratori
    @Override
    public void setWorkerListVisible(boolean visible) {
        mDataRepository.setWorkerListVisible(visible);
    }

    @Override
    public void setEquipmentListVisible(boolean visible) {
        mDataRepository.setEquipmentListVisible(visible);
    }

    //preferenze visibilita allegati
    @Override
    public void setAttachmentVisibility(boolean visible) {
        mDataRepository.setAttachmentListVisible(visible);
    }

    @Override
    public boolean getAttachmentVisibility() {
        return mDataRepository.getAttachmentListVisible();
    }

    @Override
    public boolean getProductionListVisible() {
        return mDataRepository.getProductionListVisible();
    }

    @Override
    public boolean getWorkerListVisible() {
        return mDataRepository.getWorkerListVisible();
    }

    @Override
    public boolean getEquipmentListVisible() {
        return mDataRepository.getEquipmentListVisible();
    }

    @Override
    public boolean getMaterialListVisible() {
        return mDataRepository.getMaterialListVisible();
    }

    @Override
    public void setMaterialListVisible(boolean visible) {
        mDataRepository.setMaterialListVisible(visible);
    }

    @Override
    public void deleteItem(Object data) {
        // Dispatch by runtime type with no loader; an object of any other type, or null, is
        // ignored without any call or message.
        if (data instanceof Production) {
            interactor.deleteProduction((Production) data);
        } else if (data instanceof Worker) {
            interactor.deleteWorker((Worker) data);
        } else if (data instanceof Equipment) {
            interactor.deleteEquipment((Equipment) data);
        } else if (data instanceof Annotation) {
            interactor.deleteAnnotation((Annotation) data);
        } else if (data instanceof Sign) {
            interactor.deleteSign((Sign) data);
        } else if (data instanceof Material) {
            interactor.deleteMaterial((Material) data);
        } else if (data instanceof Attachment) {
            interactor.deleteAttachment((Attachment) data);
        }
    }

    @Override
    public String getSelectedAccountantID() {
        return mDataRepository.getSelectedAccountanteRecord();
    }

    @Override
    public void deleteAccounting(Accounting accounting) {
        interactor.deleteAccounting(accounting);
    }

    @Override
    public void setSelectedAccountingModule(Accounting accounting) {
        mDataRepository.setSelectedAccountantModule(accounting);
    }

    @Override
    public Accounting getSelectedAccountingModule() {
        return mDataRepository.getSelectedAccountantModule();
    }


    @Override
    public void printAccountingModule(String startDate, String endDate, boolean isProduction, boolean isEquipment, boolean isWorker, boolean isMaterial) {
        // The stored period and flags must be set before retrieveLetterHead, because
        // onLetterHeadRetrieved reads them to start the data request.
        mView.showLoader();
        //salva in output gli argomenti da stampare per il periodo selezionato
        this.startDate = startDate;
        this.endDate = endDate;
        this.isProduction = isProduction;
        this.isEquipment = isEquipment;
        this.isWorker = isWorker;
        this.isMaterial = isMaterial;
        // Selects the accounting branch in onLetterHeadRetrieved; printJournalModule sets it to
        // false.
        isAccountingPrinting = true;
        interactor.retrieveLetterHead();
    }

    @Override
    public void printJournalModule(String startDate, String endDate, boolean isProduction, boolean isEquipment, boolean isWorker, boolean isMaterial) {
        // Same two-step chain as printAccountingModule, but with the mode flag cleared so the
        // journal data is requested.
        mView.showLoader();
        this.startDate = startDate;
        this.endDate = endDate;
        this.isProduction = isProduction;
        this.isEquipment = isEquipment;
        this.isWorker = isWorker;
        this.isMaterial = isMaterial;
        isAccountingPrinting = false;
        interactor.retrieveLetterHead();
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterHeadInfo) {
       // The period and mode are shared fields, so the request runs with whatever values the most
       // recent print call stored.
       this.letterHead = letterHeadInfo;
        //recuperato il letterHead, prosegue con la stampa richiesta (accounting o journal)
        if(isAccountingPrinting)
            interactor.printAccountingModule(startDate, endDate);
        else
            interactor.printJournalModule(startDate, endDate);
    }

    @Override
    public void onAccountingPrintDataRetrieved(int httpRequestStatus, ArrayList<PrintObject> accountings) {
        // Merges every record of the period into one set of totals, so the accounting PDF gets a
        // single entry covering the whole range.
        mView.hideLoader();
        overallProcesses = new ArrayList<>();
        overallWorkers = new ArrayList<>();
        overallEquipments = new ArrayList<>();
        overallMaterials = new ArrayList<>();
        //loop per creazione array totali
        for (PrintObject accounting : accountings) {
            //contenute le liste di produzioni del giorno
            if (isProduction) {
                for (PrintProduction production : accounting.getProductions()) {
                    // Matching uses the item type's equals, so two entries are merged when equals
                    // says so, not only when they are the same object.
                    int index = overallProcesses.indexOf(production);
                    if (index != -1) {
                        PrintProduction temp = overallProcesses.get(index);
                        // On a repeat, the amount is added onto the first occurrence, which acts
                        // as the running total, and the later item is appended to its sub-list so
                        // each single entry is kept.
                        temp.setAmountUsed(temp.getAmountUsed() + production.getAmountUsed());
                        //siccome la stessa produzione puo comparire piu volte al giorno, anche con quantità
                        //diverse, li salvo tutti, perché potrebbero anche riferirsi a elementi parsed diversi
                        temp.getProductions().add(production);
                    } else {
                        try {
                            // On the first occurrence the item itself becomes the total and a
                            // clone goes into its own sub-list, keeping the original entry apart
                            // from the total that later repeats change; a production seen on three
                            // days ends with one total whose sub-list holds three entries.
                            production.getProductions().add((Production) production.clone());
                            overallProcesses.add(production);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //liste lavoratori
            if (isWorker) {
                for (Worker worker : accounting.getWorkers()) {
                    int index = overallWorkers.indexOf(worker);
                    if (index != -1) {
                        Worker temp = overallWorkers.get(index);
                        // Worked hours are turned into a decimal by Util, summed and written back
                        // as a string on the first worker found; the later worker object is then
                        // dropped.
                        double totalHourTemp = Util.splitDecimalToSumHour(temp.getWorkedHours());
                        totalHourTemp += Util.splitDecimalToSumHour(worker.getWorkedHours());
                        temp.setWorkedHours(Util.getStringHoursFromDecimal(totalHourTemp));
                    } else {
                        overallWorkers.add(worker);
                    }
                }
            }
            //liste equipments
            if (isEquipment) {
                for (Equipment equipment : accounting.getEquipments()) {
                    int index = overallEquipments.indexOf(equipment);
                    if (index != -1) {
                        Equipment temp = overallEquipments.get(index);
                        // Service life is summed the same way as worker hours and stored on the
                        // first equipment found.
                        double totalHourTemp = Util.splitDecimalToSumHour(temp.getServiceLife());
                        totalHourTemp += Util.splitDecimalToSumHour(equipment.getServiceLife());
                        temp.setServiceLife(Util.getStringHoursFromDecimal(totalHourTemp));
                    } else {
                        overallEquipments.add(equipment);
                    }
                }
            }
            //liste materiali
            if (isMaterial) {
                for (PrintMaterial material : accounting.getMaterials()) {
                    int index = overallMaterials.indexOf(material);
                    if (index != -1) {
                        PrintMaterial temp = overallMaterials.get(index);
                        temp.setAmountUsed(temp.getAmountUsed() + material.getAmountUsed());
                        // Materials follow the production rule: the amount is summed on the first
                        // occurrence and each later material is kept in its sub-list.
                        temp.getMaterials().add(material);
                    } else {
                        try {
                            material.getMaterials().add((Material) material.clone()); //aggiunge il registro del materiale
                            overallMaterials.add(material);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //alloca l'oggetto che contiene tutti i totali all'arraylist da fornire in ingresso alle funzioni
        User user = mDataRepository.getUser();
        Project project = mDataRepository.getSelectedProject();
        // A project without a place gets an empty string in the PDF header.
        String place = project.getPlace() != null?project.getPlace():"";

        //crea l'oggetto che contiene tutti i registri di accounting in base al periodo selezionato
        PrintObject acc = new PrintObject(startDate + " - " + endDate, overallProcesses,
                overallWorkers, overallEquipments, overallMaterials);
        ArrayList<PrintObject> acclist = new ArrayList<>();
        acclist.add(acc);
        AccountingPdfUtil.createPdf(true, letterHead,
                mView.getActivity(), this, acclist,
                startDate + " - " + endDate,
                user.getName() + " " + user.getSurname(),
                project.getName(), place, getSignPath());
    }

    @Override
    public void onJournalPrintDataRetrieved(int httpRequestStatus, ArrayList<PrintObject> accountings) {
        // Builds one output record per input record, merging repeated productions and materials
        // only within the same record, never across days.
        mView.hideLoader();
        ArrayList<PrintObject> journalList = new ArrayList<>();
        for (PrintObject accounting : accountings) {
            // The totals are reset for each record, so after the loop these fields hold only the
            // last record's lists.
            overallProcesses = new ArrayList<>();
            overallMaterials = new ArrayList<>();
            overallEquipments = new ArrayList<>();
            overallWorkers = new ArrayList<>();
            //loop per raccolta puntuale dell'accounting richiesto
            if (isProduction) {
                for (PrintProduction production : accounting.getProductions()) {
                    int index = overallProcesses.indexOf(production);
                    if (index != -1) {
                        PrintProduction temp = overallProcesses.get(index);
                        temp.setAmountUsed(temp.getAmountUsed() + production.getAmountUsed());
                        //siccome la stessa produzione puo comparire piu volte al giorno, anche con quantità
                        //diverse, li salvo tutti, perché potrebbero anche riferirsi a elementi parsed diversi
                        temp.getProductions().add(production);
                    } else {
                        try {
                            production.getProductions().add((Production) production.clone());
                            overallProcesses.add(production);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (isMaterial) {
                for (PrintMaterial material : accounting.getMaterials()) {
                    int index = overallMaterials.indexOf(material);
                    if (index != -1) {
                        PrintMaterial temp = overallMaterials.get(index);
                        temp.setAmountUsed(temp.getAmountUsed() + material.getAmountUsed());
                        temp.getMaterials().add(material);
                    } else {
                        try {
                            material.getMaterials().add((Material) material.clone()); //aggiunge il registro del materiale
                            overallMaterials.add(material);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (isEquipment) {
                // Equipment and workers are taken as they are from the record without merging;
                // with the flag off, they stay empty new lists.
                overallEquipments = accounting.getEquipments();
            }
            if (isWorker) {
                overallWorkers = accounting.getWorkers();
            }
            // Annotations, attachments and signs are copied from every record regardless of the
            // topic flags.
            PrintObject journalAccounting = new PrintObject(accounting.getDate(), accounting.getAccounting(),
                    overallProcesses, overallWorkers, overallEquipments, overallMaterials,
                    accounting.getAnnotations(), accounting.getAttachments(), accounting.getSigns());
            journalList.add(journalAccounting);
        }
        User user = mDataRepository.getUser();
        Project project = mDataRepository.getSelectedProject();

        //genera il pdf con tutti i registri di accounting del periodo selezionato
        AccountingPdfUtil.createPdf(false, letterHead,
                mView.getActivity(), this, journalList,
                startDate + " - " + endDate,
                user.getName() + " " + user.getSurname(), project);
    }

    @Override
    public ArrayList<Accounting> getCachedAccountingModuleList() {
        return mDataRepository.getCachedAccountingModuleList();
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
    public void uploadPdf(String uriDoc, boolean isAccounting) {
        //allego i file comunicando al presenter lo stato del caricamento al server
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String now = formatter.format(today);
        // The extension is the text after the last dot, so a path ending in "report.pdf" gives
        // "pdf"; a path with no dot yields the whole path.
        String[] uriSplit = uriDoc.split("\\.");
        //individua automaticamente l'estensione del file utilizzato
        String extension = uriSplit[uriSplit.length - 1];
        File file = new File(uriDoc);
        User user = mDataRepository.getUser();
        Document doc = new Document(file.getName(),
                now, user.getName() + " " + user.getSurname(), getDynamicUserID(), "", extension, uriDoc, file.length()+"", true);
        // The START event is written before the upload begins, and onUploadFileCompleted writes
        // the matching FAILED or COMPLETE event.
        writeAccountingEvent(BigQueryManager.Events.Accounting.SAVE_PDF, BigQueryManager.Events.Statuses.START, "", "", Integer.parseInt(doc.getSizeByte()), "", "");
        // Accounting PDFs go to the "Accounting" folder with the "accounting" tag, and journals go
        // to Costants.DAILY_FOLDER with the "journal" tag.
        if (isAccounting) {
            interactor.uploadAccounting(doc, "Accounting", isAccounting, "accounting");
        } else {
            interactor.uploadAccounting(doc, Costants.DAILY_FOLDER, isAccounting, "journal");
        }
    }

    @Override
    public void onUploadFileCompleted(int httpRequestStatus, Document doc) {
        // On failure the alert is shown and the dialog stays open; only a 200 hides the dialog and
        // opens the documents popup.
        if (httpRequestStatus != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            writeAccountingEvent(BigQueryManager.Events.Accounting.SAVE_PDF, BigQueryManager.Events.Statuses.FAILED, message, doc.getUrlCloud(), Integer.parseInt(doc.getSizeByte()), "", "");
        } else {
            hideDialog();
            mView.showDocumentsPopUp(doc);
            writeAccountingEvent(BigQueryManager.Events.Accounting.SAVE_PDF, BigQueryManager.Events.Statuses.COMPLETE, "", doc.getUrlCloud(), Integer.parseInt(doc.getSizeByte()), "", "");

        }
    }

    @Override
    public String getAccountingString(boolean isAccounting) {
        // Chooses the label string for the accounting or the journal PDF.
        if (isAccounting) {
            return mView.getString(R.string.acc_folder_name);
        }
        return mView.getString(R.string.acc_print_dialog_journal);
    }

    @Override
    public boolean isAccountingAccessable() {
        //verifica il permesso accounting; false se i permessi non sono disponibili
        try {
            return mDataRepository.getAuthPermission().isAccounting();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setSignPath(String path) {
        this.signPath = path;
    }

    @Override
    public String getSignPath() {
        return signPath;
    }

    @Override
    public void getAttachmentName(Activity activity, Uri uri, AddAttachmentPopup callback) {
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                // Reads the "_display_name" column from the first row of the content query;
                // try-with-resources closes the cursor, and if the query or read throws, the
                // callback is never called.
                try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    cursor.moveToFirst();
                    callback.setFileName(cursor.getString(nameIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isAccounting() {
        return mDataRepository.getAuthPermission().isAccounting();
    }

    @Override
    public void setSelectedAccountantRecord(String selectedAccountantRecord) {
        mDataRepository.setSelectedAccountantRecord(selectedAccountantRecord);
    }

    @Override
    public boolean isJournalLegacy() {
        return mDataRepository.getAuthPermission().isShowLegacyJournal();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public void setIsFromSignupAccJournal_false() {
        mDataRepository.setIsFromSignupAccJournal(false);
    }

    @Override
    public boolean isFromSignupAccJournal() {
        return mDataRepository.getIsFromSignupAccJournal();
    }

    @Override
    public void addFirstAccJournal() {
        // The first journal is named after today's date in day/month/year form and credited to the
        // dynamic user id rather than the current user's id.
        SimpleDateFormat formatterDay = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        Accounting accounting = new Accounting();
        accounting.setTimestamp(Util.getCurrentTimestamp());
        accounting.setName(formatterDay.format(today));
        accounting.setRole("");
        accounting.setCreatedById(getDynamicUserID());
        mView.showLoader();
        Project project = getSelectedProject();
        if (project.getPlace() != null) {
            interactor.addFirstAccJournal(accounting);
        } else {
            interactor.addFirstAccJournal(accounting);
        }
    }

    @Override
    public void onFirstAccJournalAdded(int httpRequestStatus, Accounting accounting) {
        mView.hideLoader();
        // Returns early on any non-200 status so the view's onFirstAccJournalAdded runs only after
        // a successful add.
        if (httpRequestStatus != 200) {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
            return;
        }
        mView.onFirstAccJournalAdded(accounting);
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public LinearLayout getTabLayout() {
        return mDataRepository.getTabLayout();
    }

    @Override
    public void duplicate(Accounting accounting) {
        mView.showLoader();
        SimpleDateFormat formatterDay = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        Accounting clonedAccounting = new Accounting();
        clonedAccounting.setTimestamp(Util.getCurrentTimestamp());
        clonedAccounting.setName(formatterDay.format(today));
        clonedAccounting.setRole(accounting.getRole());
        clonedAccounting.setCreatedById(accounting.getCreatedById());
        clonedAccounting.setWeather(accounting.getWeather());
        clonedAccounting.setIdInspection(accounting.getIdInspection());
        interactor.duplicateAccountingDetail(clonedAccounting);
    }

    @Override
    public void writeAttendanceAnalytics() {
        interactor.writeAttendanceAnalytics();
    }

    @Override
    public ArrayList<PhotoGallery> getPhotosReport() {
        // Both photo report methods use the DataRepository singleton rather than the injected data
        // source.
        return DataRepository.getInstance().getPhotosReport();
    }

    @Override
    public void resetPhotosReport() {
        DataRepository.getInstance().resetPhotoReport();
    }

    @Override
    public boolean isJournalAccounting() {
        return mDataRepository.getAuthPermission().isJournalAccounting();
    }

    @Override
    public AuthPermission getAuthPermission() {
        return mDataRepository.getAuthPermission();
    }

    /**
     * Writes an accounting event to BigQuery.
     * Any error while sending the event is logged and ignored.
     *
     * @param event   The accounting event type (e.g. Accounting.SAVE_PDF).
     * @param status  The current status of the event (e.g. Statuses.START, Statuses.COMPLETE, Statuses.FAILED).
     * @param message The message related to the event.
     * @param extra2  Additional information.
     * @param extra3  Additional numeric information.
     * @param extra4  Another optional parameter for additional information.
     * @param extra5  Optional parameter for custom or specific information.
     */
    private void writeAccountingEvent(
            BigQueryManager.Events.Accounting event,
            BigQueryManager.Events.Statuses status,
            String message,
            String extra2,
            Integer extra3,
            String extra4,
            String extra5
    ) {
        // The catch covers failures in getting the context from the view as well as in the write,
        // so logging never interrupts the upload flow.
        try {
            BigQueryManager.writeAccountingEvent(mView.requireContext(), event, status, message, extra2, extra3, extra4, extra5);
        } catch (Exception e) {
            Log.e("AccountingPresenter", "Error in sending accounting event", e);
        }
    }

}
