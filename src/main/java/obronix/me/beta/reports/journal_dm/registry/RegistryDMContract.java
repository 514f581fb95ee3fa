/*
 * Declares the view and presenter pair for the registry screen. The presenter adds, lists, saves
 * into a journal record, and deletes presence, subcontractor and equipment entries. The view shows
 * a loader and receives each retrieved list through `onObjectsRetrieved`.
 */
package obronix.me.beta.reports.journal_dm.registry;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.reports.journal_dm.models.JournalDMRecord;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;

import java.util.ArrayList;

public interface RegistryDMContract {
    interface View extends BaseView<Presenter> {


        void showLoader();


        void hideLoader();

        /**
         * The list is untyped; it holds entries of a single kind.
         */
        void onObjectsRetrieved(ArrayList<Object> objects);
    }

    interface Presenter extends BasePresenter {



        /**
         * Accepts any of the three entry kinds; the implementation picks the path from the runtime
         * type.
         */
        void addNewObject2Registry(Object object);

        String getKey();

        Project getSelectedProject();

        User getCurrentUser();

        /**
         * Called by the data layer with the full current registry list, before any filtering for
         * the view.
         */
        void onObjectsRetrieved(ArrayList<Object> objects);

        void savePresence(ArrayList<JournalPresence> recordsPresence);

        void saveSubcontractor(JournalSubcontractor journalSubcontractor);

        JournalDMRecord getSelectedJournalDMRecord();

        void saveEquipment(JournalEquipment journalEquipment);

        void deleteItemRegistry(Object selectedObject);
    }
}
