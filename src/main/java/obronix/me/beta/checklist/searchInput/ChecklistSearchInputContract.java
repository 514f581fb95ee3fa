/*
 * Declares both sides of the custom-object input screen. The view shows or hides a dialog and a
 * loader and redraws from a map of custom objects keyed by id. The presenter feeds the view that
 * map through onDataRetrieved, saves objects, and supplies the admin id, selection, checklist and
 * template used to build database paths.
 */
package obronix.me.beta.checklist.searchInput;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.model.Project;

import java.util.Map;

public interface ChecklistSearchInputContract {
    interface View extends BaseView<Presenter> {
        void showDialog();

        void hideDialog();

        void refreshData(Map<String, CustomObject> values);

        void showLoader();

        void hideLoader();
    }

    interface Presenter extends BasePresenter {
        void onDataRetrieved(Map<String, CustomObject> values);

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        Section getSelectedSection();

        Project getSelectedProject();

        void saveCustomObjectToRegistry(CustomObject customObject);

        /**
         * Writes several objects at once, each under the map key it is stored with.
         */
        void saveCustomObjects(Map<String, CustomObject> values);

        String getFirebaseKey();

        String getAdminId();

        ChecklistInstance getChecklistInstance();

        ChecklistTemplateCreate getChecklistTemplate();
    }
}
