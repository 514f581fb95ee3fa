/*
 * Defines the two halves of the template chooser screen. The View renders the template list and
 * the loader and moves on to the form. The Presenter loads templates, keeps the selection, and
 * resolves the user, project and admin id that lookups use.
 */
package obronix.me.beta.checklist.choiceTemplate;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface ChecklistTemplateContract {

    interface View extends BaseView<Presenter> {

        void onTemplateListRetrieved(ArrayList<ChecklistTemplateCreate> templateList);

        void showLoader();

        void hideLoader();

        void goToFormActivity();
    }

    interface Presenter extends BasePresenter {

        void getTemplateList();

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        /**
         * The implementing presenter treats code 200 as success, and any other code gives the view
         * an empty list.
         */
        void onTemplateListRetrieved(int code, ArrayList<ChecklistTemplateCreate> templateList);

        void setChecklistTemplate(ChecklistTemplateCreate templateSelected);

        ChecklistTemplateCreate getChecklistTemplate();

        void goToFormActivityDirectly();

        void onFormActivityReady(ChecklistInstance instance);

        void onChecklistEmpty();

        Project getProject();

        User getUser();

        Activity getActivity();

        void setChecklistInstaceSelected(ChecklistInstance checklistInstanceSelected);

        void createTemplateClick();

        void onChecklistError();

        /**
         * Id of the account whose own template list is read, as resolved by the presenter.
         */
        String getAdminId();

        void writeCustomStandardJournalTagEB();
    }
}
