/*
 * Connects the template chooser fragment to its interactor and to the shared DataRepository. The
 * lifecycle calls start and stop the interactor's loading and listening, and list results are
 * passed on to the view. The selected template and the created instance are kept in the
 * repository, so the interactor and later screens read the same values. Each path that ends form
 * creation hides the loader that goToFormActivityDirectly shows, and failures show the same error
 * toast.
 */
package obronix.me.beta.checklist.choiceTemplate;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.widget.Toast;

import java.util.ArrayList;

public class ChecklistTemplatePresenter implements ChecklistTemplateContract.Presenter {

    private DataRepository dataRepository;
    private ChecklistTemplateInteractor interactor;
    private ChecklistTemplateView mView;

    public ChecklistTemplatePresenter(DataRepository dataRepository, ChecklistTemplateView checklistTemplateView) {
        this.dataRepository = dataRepository;
        // The interactor keeps this presenter and calls back into it for results and for the admin
        // id, project, user and selected template.
        this.interactor = new ChecklistTemplateInteractor(this);
        this.mView = checklistTemplateView;
    }

    @Override
    public void start() {
        getTemplateList();
    }

    @Override
    public void stop() {
        interactor.removeListener();
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }

    @Override
    public void getTemplateList() {
        interactor.getTemplateList();
    }

    @Override
    public void onTemplateListRetrieved(int code, ArrayList<ChecklistTemplateCreate> templateList) {
        // Other codes give the view an empty list and show an error message.
        if(code == 200){
            mView.onTemplateListRetrieved(templateList);
        } else {
            mView.onTemplateListRetrieved(new ArrayList<ChecklistTemplateCreate>());
            Toast.makeText(getActivity(), mView.getString(R.string.checklist_template_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setChecklistTemplate(ChecklistTemplateCreate templateSelected) {
        dataRepository.setChecklistTemplate(templateSelected);
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return dataRepository.getChecklistTemplate();
    }

    @Override
    public void goToFormActivityDirectly() {
        // The loader shown here is hidden by onFormActivityReady, onChecklistEmpty or
        // onChecklistError.
        mView.showLoader();
        interactor.goToFormActivityDirectly();
    }

    @Override
    public void onFormActivityReady(ChecklistInstance instance) {
        mView.hideLoader();
        // The instance is stored in the repository before the form fragment is added.
        setChecklistInstaceSelected(instance);
        mView.goToFormActivity();
    }

    @Override
    public void onChecklistEmpty() {
        mView.hideLoader();
        Toast.makeText(getActivity(),mView.getString(R.string.checklist_template_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public Project getProject() {
        return dataRepository.getSelectedProject();
    }

    @Override
    public User getUser() {
        return dataRepository.getUser();
    }

    @Override
    public void setChecklistInstaceSelected(ChecklistInstance checklistInstanceSelected) {
        dataRepository.setChecklistInstanceSelected(checklistInstanceSelected);
    }

    @Override
    public void createTemplateClick() {
        SendinBlueUtils.writeTagToSB("checklistCreateTemplateAppVideo");
    }

    @Override
    public void onChecklistError() {
        mView.hideLoader();
        Toast.makeText(getActivity(), mView.getString(R.string.checklist_template_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getAdminId() {
        // Uses the admin id when it is set, non-empty and different from the user's id ignoring
        // case, and otherwise the user's own id. Example: admin "A" with user "U" gives "A". Admin
        // null, empty or "u" with user "U" gives "U".
        String idAuth = dataRepository.getUser().getId();
        String idAdmin = dataRepository.getAuthPermission().getId_admin();
        if(idAdmin!=null && !idAdmin.equalsIgnoreCase("") && !idAdmin.equalsIgnoreCase(idAuth)){
            return idAdmin;
        } else {
            return idAuth;
        }
    }

    @Override
    public void writeCustomStandardJournalTagEB() {
        SendinBlueUtils.writeTagToSB(SendinBlueUtils.CUSTOM_STANDARD_JOURNAL_DRAFT);
    }


}
