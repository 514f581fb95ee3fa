/*
 * Drives the registry screen for one entry kind, chosen by `caseCode` when the presenter is built.
 * It passes calls to the interactor, picking the path from each object's runtime type. It supplies
 * the project, the user and the selected record from `DataSource`. Before the view sees a
 * retrieved list, entries already present in the selected journal are removed.
 */
package obronix.me.beta.reports.journal_dm.registry;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Map;

public class RegistryDMPresenter implements  RegistryDMContract.Presenter {

    private DataSource dataSource;
    private RegistyDMView registyDMView;
    private RegistryDMInteractor interactor;
    /**
     * Picks the kind that `start()` listens to; any value other than 0, 1 or 2 makes `start()`
     * attach nothing.
     */
    private int caseCode;

    public RegistryDMPresenter(RegistyDMView photoReportComplexFragment, DataSource dataSource, int caseCode) {
        this.registyDMView = photoReportComplexFragment;
        this.dataSource = dataSource;
        this.caseCode = caseCode;
        // The view's activity is read here, once, when the presenter is built.
        this.interactor = new RegistryDMInteractor(registyDMView.getActivity(),this);

    }

    /**
     * Also called by the interactor after a successful delete to reload the list.
     */
    @Override
    public void start() {

        // 0: presence, 1: subcontractors, 2: equipment
        switch (caseCode){

            case 0 :
                interactor.retrievePresence();
                break;

            case 1 :
                interactor.retrieveSubcontractors();
                break;

            case 2 :
                interactor.retrieveEquipment();
                break;

        }

    }

    @Override
    public String getKey() {
        // `push().getKey()` makes a new unique, time-ordered key on the device without writing
        // anything, so each call gives a different key.
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    @Override
    public void addNewObject2Registry(Object object) {
        if(object instanceof JournalPresence){
            JournalPresence presence = (JournalPresence) object;
            interactor.addNewPresence2Registry(presence);
        }else if(object instanceof  JournalSubcontractor){
            JournalSubcontractor subcontractor = (JournalSubcontractor)object;
            interactor.addNewSubcontractor2Registry(subcontractor);

        }else if(object instanceof JournalEquipment){
            JournalEquipment equipment = (JournalEquipment)object;
            interactor.addNewEquipement2Registry(equipment);
        }
    }

    @Override
    public Project getSelectedProject() {
        return dataSource.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return dataSource.getUser();
    }

    @Override
    public void onObjectsRetrieved(ArrayList<Object> objects) {

        // An empty list has no element to choose a branch by, so it goes to the view unchanged.
        if(objects.size() == 0){

            registyDMView.onObjectsRetrieved(objects);

        }else {

            // The first element decides the kind for the whole list, because each interactor
            // callback sends entries of one kind only.
            Object object = objects.get(0);

            if(object instanceof JournalPresence ){

                // Entries already in the selected journal are left out, judged by the model's
                // `equals` through `contains`. For example, registry entries A, B, C with B in the
                // journal reach the view as A, C.
                Journal  journal= dataSource.getSelectedJournal();
                Map<String ,JournalPresence> Hpresence = journal.getPresence();
                ArrayList<JournalPresence> presences = new ArrayList<>(Hpresence.values());

                ArrayList<Object> objectsToRetrun = new ArrayList<>();

                for(Object o : objects){
                    if(!presences.contains((JournalPresence) o)){
                        objectsToRetrun.add(o);
                    }
                }

                registyDMView.onObjectsRetrieved(objectsToRetrun);

            }
            else if(object instanceof JournalSubcontractor ){

                // The same filtering as for presence, against the journal's subcontractors.
                Journal  journal= dataSource.getSelectedJournal();
                Map<String ,JournalSubcontractor> Hsubcontractor = journal.getSubcontractor();
                ArrayList<JournalSubcontractor> subcontractors = new ArrayList<>(Hsubcontractor.values());

                ArrayList<Object> objectsToRetrun = new ArrayList<>();

                for(Object o : objects){
                    if(!subcontractors.contains((JournalSubcontractor) o)){
                        objectsToRetrun.add(o);
                    }
                }

                registyDMView.onObjectsRetrieved(objectsToRetrun);

            }else if(object instanceof JournalEquipment ){

                // The same filtering, against the journal's equipment; a first element of any
                // other type means the view is not called.
                Journal  journal= dataSource.getSelectedJournal();
                Map<String ,JournalEquipment> Hequipment = journal.getEquipment();
                ArrayList<JournalEquipment> equipment = new ArrayList<>(Hequipment.values());

                ArrayList<Object> objectsToRetrun = new ArrayList<>();

                for(Object o : objects){
                    if(!equipment.contains((JournalEquipment) o)){
                        objectsToRetrun.add(o);
                    }
                }

                registyDMView.onObjectsRetrieved(objectsToRetrun);

            }
        }
    }

    @Override
    public void savePresence(ArrayList<JournalPresence> recordsPresence) {
        // Saving is passed straight to the interactor, which adds the user and timestamps.
        interactor.savePresence(recordsPresence);
    }

    @Override
    public void saveSubcontractor(JournalSubcontractor journalSubcontractor) {
        interactor.saveSubcontractor(journalSubcontractor);
    }

    @Override
    public JournalDMRecord getSelectedJournalDMRecord() {
        return dataSource.getJournalDMRecord();
    }

    @Override
    public void saveEquipment(JournalEquipment journalEquipment) {
        interactor.saveEquipment(journalEquipment);
    }

    /**
     * Dispatches by runtime type to the matching registry delete; other types do nothing.
     */
    @Override
    public void deleteItemRegistry(Object selectedObject) {
        if(selectedObject instanceof JournalEquipment){
            JournalEquipment eqipment = (JournalEquipment) selectedObject;
            interactor.deleteEquipmentRegistry(eqipment);
        }else if (selectedObject instanceof JournalPresence){
            JournalPresence presence = (JournalPresence) selectedObject;
            interactor.deletePresenceRegistry(presence);
        }else if(selectedObject instanceof JournalSubcontractor){
            JournalSubcontractor subcontractor =(JournalSubcontractor) selectedObject;
            interactor.deleteSubcontractorRegistry(subcontractor);
        }
    }
}
