/*
 * Drives the registry search screen for one of four record kinds, chosen by an int type: 1
 * productions, 2 equipment, 3 workers, 4 materials. The constructor binds the presenter to its
 * view. start builds a SearchInteractor around the view's activity, with this presenter as its
 * callback, and loads the list. The interactor reports back through onItemRetrieved,
 * onAddCompleted and onUpdatedRegistryItemCompleted. Create, edit and delete requests pick the
 * interactor call by the object's runtime class, and the view's loader is shown before a request
 * and hidden in the matching callback.
 */
package obronix.me.beta.accounting.search;

import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class SearchPresenter implements SearchContract.Presenter {

    private SearchView mView;
    private DataSource mDataRepository;
    /**
     * Record kind fixed at construction; getPreviousScreen and getType both return it unchanged.
     */
    private int type;

    /**
     * Null until start runs, so every method that calls the interactor needs start to have been
     * called first.
     */
    private SearchInteractor interactor;

    public SearchPresenter(SearchView mView, DataSource mDataRepository, int type) {

        this.mView = Preconditions.checkNotNull(mView);
        // The view must hold its presenter before it builds its layout, because SearchView reads
        // getType while inflating.
        this.mView.setPresenter(this);
        this.mDataRepository = mDataRepository;
        this.type = type;
    }

    @Override
    public void start() {
        // Runs on each start, so every call replaces the interactor and reloads the list.
        interactor = new SearchInteractor(mView.getActivity(), this);
        retrieveItems();
    }

    @Override
    public int getPreviousScreen() {
        return type;
    }

    @Override
    public void retrieveItems() {

        mView.showLoader();

        // A type outside 1 to 4 shows the loader but requests nothing.
        switch (type) {
            case 1:
                interactor.retrieveItemsProduction();
                break;
            case 2:
                interactor.retrieveItemsEquipment();
                break;
            case 3:
                interactor.retrieveItemsWorkers();
                break;
            case 4:
                interactor.retrieveItemsMaterials();
                break;
        }
    }

    @Override
    public Project getCurrentProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void onItemRetrieved(ArrayList<Object> list, int code) {
        // The result code is ignored; the list, empty or not, is handed to the view as it came.
        mView.hideLoader();
        mView.refreshItems(list);
    }

    @Override
    public void addProduction(Production production) {
        interactor.addProduction(production);
    }

    @Override
    public void addMaterial(Material material) {
        interactor.addMaterial(material);
    }

    @Override
    public void addEquipment(Equipment tmpE) {
        // Of the add methods, only this one shows the loader; onAddCompleted hides it whatever the
        // code.
        mView.showLoader();
        interactor.addEquipment(tmpE);
    }

    @Override
    public void addWorker(Worker worker) {
        interactor.addWorker(worker);
    }

    @Override
    public Project getSelectedProjet() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public String getAccountantRecordID() {
        return mDataRepository.getSelectedAccountanteRecord();
    }

    @Override
    public void onAddCompleted(int code) {
        mView.hideLoader();
        // Only status 200 counts as success and earns the toast.
        if (code == 200) {
            mView.showToastAdded();
        }
    }

    @Override
    public void onPrintDataRetrieved(int code, ArrayList<PrintObject> list) {
        // The print list and its code are not used; only the loader is cleared.
        mView.hideLoader();
    }

    @Override
    public void createNewItem(Object mObject) {

        // Dispatch by runtime class. Anything that is not a Production, Equipment or Worker
        // reaches the last branch, where a null passes the cast and goes to createNewMaterial, and
        // any other class throws ClassCastException.
        if (mObject instanceof Production) {

            Production production = (Production) mObject;
            interactor.createNewProduction(production);

        } else if (mObject instanceof Equipment) {

            Equipment equipment = (Equipment) mObject;
            interactor.createNewEquipment(equipment);

        } else if (mObject instanceof Worker) {

            Worker worker = (Worker) mObject;
            interactor.createNewWorker(worker);

        } else {

            Material material = (Material) mObject;
            interactor.createNewMaterial(material);
        }
    }

    @Override
    public ArrayList<Accounting> getCachedAccountingModuleList() {
        return mDataRepository.getCachedAccountingModuleList();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public boolean isAccounting() {
        return mDataRepository.getAuthPermission().isAccounting();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void deleteObject(Object mObject) {
        mView.showLoader();
        interactor.deleteObject(mObject);
    }

    @Override
    public void onUpdatedRegistryItemCompleted(int result) {
        if (result == 200) {
            // Reloading shows the loader again and redraws the list through onItemRetrieved. The
            // status arrives on an OkHttp thread, so the reload is posted to the main thread.
            mView.getActivity().runOnUiThread(this::retrieveItems);
        } else {
            // A failed update only clears the loader on the main thread and leaves the shown list
            // as it was.
            mView.getActivity().runOnUiThread(() -> mView.hideLoader());
        }
    }

    @Override
    public void modifyItem(Object mObject) {
        mView.showLoader();

        // Same dispatch as createNewItem, but the object is passed uncast; a 200 result then makes
        // onUpdatedRegistryItemCompleted reload the list.
        if (mObject instanceof Production) {

            interactor.updateProductionRESTcall(mObject);

        } else if (mObject instanceof Equipment) {

            interactor.updateEquipmentRESTcall(mObject);

        } else if (mObject instanceof Worker) {

            interactor.updateWorkersRESTcall(mObject);

        } else {
            interactor.updateMaterialRESTcall(mObject);
        }
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public boolean isAccountingVisible() {
        return mDataRepository.getAuthPermission().isAccounting();
    }
}
