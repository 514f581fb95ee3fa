/*
 * Declares the view and presenter pair for an accounting search screen. The view shows a retrieved
 * item list, dialogs, loaders and an "added" toast. The presenter supplies screen context such as
 * type, project, user and record ID, performs add, modify and delete operations on items, and
 * receives completion callbacks carrying integer status codes.
 */
package obronix.me.beta.accounting.search;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.accounting.model.Accounting;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.PrintObject;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface SearchContract {
    /**
     * The view only renders what it is told. refreshItems replaces the displayed list with the
     * objects the presenter retrieved.
     */
    interface View extends BaseView<Presenter> {
        void refreshItems(ArrayList<Object> accountingModuleToGetList);
        void showDialog();
        void hideDialog();
        void showToastAdded();
        void showLoader();
        void hideLoader();
    }

    /**
     * onAddCompleted, onUpdatedRegistryItemCompleted, onItemRetrieved and onPrintDataRetrieved are
     * the completion hooks for asynchronous work, each reporting a status or a payment status
     * alongside any data.
     */
    interface Presenter extends BasePresenter {
        int getType();
        Project getCurrentProject();
        User getCurrentUser();
        Activity getActivity();
        int getPreviousScreen();
        String getAccountantRecordID();
        void deleteObject(Object accountingModuleToDelete);
        void modifyItem(Object accountingModuleToModify);
        void createNewItem(Object accountingModuleToAdd);
        void onAddCompleted(int status);
        void addWorker(Worker newWorker);
        void addMaterial(Material newMaterial);
        void addEquipment(Equipment newEquipment);
        void addProduction(Production production);
        void onUpdatedRegistryItemCompleted(int status);
        Project getSelectedProjet();
        ArrayList<Accounting> getCachedAccountingModuleList();
        boolean isAccounting();
        boolean isAccountingVisible();
        void onItemRetrieved(ArrayList<Object> accountingModuleToGetList, int paymentStatus);
        void onPrintDataRetrieved(int paymentStatus,ArrayList<PrintObject> printObjects);
        void retrieveItems();
    }
}
