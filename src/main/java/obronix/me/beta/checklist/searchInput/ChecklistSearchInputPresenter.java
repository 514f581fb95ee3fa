/*
 * Sits between the input view and ChecklistSearchInputInteractor. It forwards subscribe and save
 * calls to the interactor and passes loaded registry maps to the view's refreshData. It also
 * answers the interactor's questions about the current user, project, section, checklist and
 * template from the data repository.
 */
package obronix.me.beta.checklist.searchInput;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;

import androidx.core.util.Preconditions;

import java.util.Map;

public class ChecklistSearchInputPresenter implements ChecklistSearchInputContract.Presenter {

    private ChecklistSearchInputView view;
    private DataSource mDataRepository;
    private ChecklistSearchInputInteractor interactor;

    @Override
    public void start() {
        // Subscribes once; each later database change, until stop, calls onDataRetrieved again.
        interactor.retrieveData();
    }

    @Override
    public void stop() {
        interactor.removeListener();
    }

    /**
     * The view receives this presenter before the interactor exists, so start must not be reached
     * from inside setPresenter. A null view makes checkNotNull throw.
     */
    public ChecklistSearchInputPresenter(ChecklistSearchInputView view, DataSource mDataRepository) {
        this.view = Preconditions.checkNotNull(view);
        view.setPresenter(this);
        this.mDataRepository = mDataRepository;
        this.interactor = new ChecklistSearchInputInteractor(this);
    }

    @Override
    public void onDataRetrieved(Map<String, CustomObject> values) {
        view.refreshData(values);
    }

    @Override
    public Section getSelectedSection() {
        return (Section) mDataRepository.getSelectedSection().clone();
    }

    @Override
    public void saveCustomObjectToRegistry(CustomObject customObject) {
        interactor.saveCustomObjectToRegistry(customObject);
    }

    @Override
    public String getAdminId() {
        // Returns the admin id when it is set and differs from the account id ignoring case,
        // otherwise the account id. Example: admin "A1" with account "U1" gives "A1"; admin "" or
        // null gives "U1"; admin "u1" gives "U1".
        String accountId = mDataRepository.getUser().getId();
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        if (id_admin != null && !id_admin.equalsIgnoreCase("")) {
            return !id_admin.equalsIgnoreCase(accountId) ? id_admin : accountId;
        }
        return accountId;
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void saveCustomObjects(Map<String, CustomObject> customObjects) {
        interactor.saveCustomObjects(customObjects);
    }

    @Override
    public String getFirebaseKey() {
        return interactor.getFirebaseKey();
    }

    @Override
    public ChecklistInstance getChecklistInstance() {
        return mDataRepository.getChecklistInstanceSelected();
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return mDataRepository.getChecklistTemplate();
    }
}
