/*
 * Defines the view and presenter contract for the screen that lists checklist instances. The view
 * only shows the list and a loader, while the presenter takes the user's actions and receives the
 * data layer's results as callbacks that carry a status code.
 */
package obronix.me.beta.checklist.instanceList;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface ChecklistInstanceContract {

    interface View extends BaseView<Presenter> {

        void onInstanceListRetrieved(ArrayList<ChecklistInstance> instanceList);

        void showLoader();

        void hideLoader();

    }

    interface Presenter extends BasePresenter {

        Activity getActivity();

        void getInstanceList();

        /**
         * Called with the full current list after each change; in ChecklistInstancePresenter only
         * code 200 has any effect.
         */
        void onInstanceListRetrieved(int code, ArrayList<ChecklistInstance> instances);

        /**
         * Returns the id that owns the stored instances: the admin's id when the permission names
         * a different admin, otherwise the user's own id.
         */
        String getAdminId();

        void createNewChecklistInstance(ChecklistInstance instance);

        void onChecklistInstanceCreated(int code, ChecklistInstance instance);

        void onChecklistError();

        ChecklistTemplateCreate getChecklistTemplate();

        User getUser();

        Project getProject();

        void deleteInstance(ChecklistInstance instance);

        void duplicateInstance(ChecklistInstance instance);

        /**
         * Called after a duplicate request with its HTTP status, or 500 when the request could not
         * be sent.
         */
        void onChecklistDuplicated(int code);

        void renameInstance(ChecklistInstance instance);

        void setChecklistInstaceSelected(ChecklistInstance instance);



    }

}
