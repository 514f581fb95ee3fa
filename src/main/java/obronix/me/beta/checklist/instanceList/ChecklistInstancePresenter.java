/*
 * Connects the instance list view to the interactor and the shared DataRepository. It builds its
 * own interactor, answers the interactor's requests for user, project, template and owner id from
 * the repository, and passes user actions down to it. A successful list update is saved in the
 * repository before it reaches the view. The loader shown for create and duplicate is hidden by
 * the matching result callback or by onChecklistError.
 */
package obronix.me.beta.checklist.instanceList;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ChecklistInstancePresenter implements ChecklistInstanceContract.Presenter {

    private ChecklistInstanceView mView;
    private DataRepository dataRepository;
    private ChecklistInstanceInteractor interactor;

    public ChecklistInstancePresenter(
            @NonNull DataRepository dataRepository,
            @NonNull ChecklistInstanceView mainView){
        // The interactor keeps this presenter to fetch ids and to report results back.
        this.interactor = new ChecklistInstanceInteractor(this);
        this.dataRepository = dataRepository;
        this.mView = mainView;
    }

    @Override
    public void start() {
        getInstanceList();
    }

    @Override
    public Activity getActivity() {
        return mView.getActivity();
    }


    @Override
    public void getInstanceList() {
        interactor.getInstanceList();
    }

    @Override
    public void onInstanceListRetrieved(int code, ArrayList<ChecklistInstance> instances) {
        // Any code other than 200 is dropped, leaving both the repository and the view with the
        // previous list.
        if(code == 200){
            dataRepository.setChecklistInstances(instances);
            mView.onInstanceListRetrieved(instances);
        }
    }

    @Override
    public String getAdminId() {
        String userId = dataRepository.getUser().getId();
        String adminId = dataRepository.getAuthPermission().getId_admin();

        // With user id u1 and admin id a9, a9 is returned; with an admin id that is null, empty or
        // equal to u1 ignoring case, u1 is returned.
        if(adminId != null && !adminId.equalsIgnoreCase("") && !adminId.equalsIgnoreCase(userId))
            return adminId;
        else
            return userId;
    }

    @Override
    public void createNewChecklistInstance(ChecklistInstance instance) {

        mView.showLoader();

        User user = getUser();

        // The creator name is the first name and surname joined by one space, as in "Ann Lee".
        instance.setCreatorName(user.getName()+" "+user.getSurname());

        // Creation time is taken from Util.getCurrentTimestamp just before the instance is handed
        // to the interactor.
        instance.setTimestamp(Util.getCurrentTimestamp());

        interactor.createNewChecklistInstance(instance);

    }

    @Override
    public User getUser() {
        return dataRepository.getUser();
    }

    @Override
    public Project getProject() {
        return dataRepository.getSelectedProject();
    }

    @Override
    public void deleteInstance(ChecklistInstance instance) {
        interactor.deleteInstance(instance);
    }

    @Override
    public void duplicateInstance(ChecklistInstance instance) {
        // The loader is hidden again by onChecklistDuplicated, whatever the outcome.
        mView.showLoader();
        interactor.duplicateInstance(instance);
    }

    @Override
    public void renameInstance(ChecklistInstance instance) {
        interactor.renameChecklistInstance(instance);
    }

    @Override
    public void onChecklistInstanceCreated(int code, ChecklistInstance instance) {
        // Only hides the loader shown by createNewChecklistInstance; the code and the instance are
        // not read.
        mView.hideLoader();
    }

    @Override
    public void setChecklistInstaceSelected(ChecklistInstance instance) {
        dataRepository.setChecklistInstanceSelected(instance);
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return dataRepository.getChecklistTemplate();
    }

    @Override
    public void onChecklistError() {

        mView.hideLoader();
        // The toast uses the checklist template error string and also hides any loader still
        // showing.
        Toast.makeText(getActivity(),mView.getString(R.string.checklist_template_error),Toast.LENGTH_LONG).show();

    }

    @Override
    public void onChecklistDuplicated(int code) {
        // The status code is not checked, so success and failure end the same way here.
        mView.hideLoader();
    }
}
