/*
 * Defines the view and presenter pair for the registry search screen. The view shows loaders, the
 * PDF dialog and the list of custom objects. The presenter receives the loaded objects, saves new
 * or selected ones, and supplies the selected section, project, checklist instance, template and
 * admin id that the database paths are built from.
 */
package obronix.me.beta.checklist.search;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.model.Project;

import java.util.Map;

public interface ChecklistSearchContract {
    interface View extends BaseView<Presenter> {
        void showLoader();

        void hideLoader();

        void showDialog();

        void hideDialog();

        /**
         * Receives the custom objects keyed by id. It may be called again on each data change.
         */
        void refreshData(Map<String, CustomObject> customObjects);

    }

    interface Presenter extends BasePresenter {
        /**
         * Forwards the result of a data load to the view.
         */
        void onDataRetrieved(Map<String, CustomObject> values);

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        Section getSelectedSection();

        void saveCustomObjectToRegistry(CustomObject customObject);

        Project getSelectedProject();

        void saveCustomObjects(Map<String, CustomObject> customObjects);

        ChecklistInstance getChecklistInstance();

        ChecklistTemplateCreate getChecklistTemplate();

        String getAdminId();
    }
}
