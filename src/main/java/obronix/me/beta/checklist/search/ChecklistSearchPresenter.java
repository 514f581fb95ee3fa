/*
 * Links the search view to the interactor and to the shared DataSource. start and stop attach and
 * detach the database listener, and loaded data goes on to view.refreshData. Save calls are passed
 * to the interactor. The getters read the current selection from the repository, and the
 * interactor uses them to build its database paths.
 */
package obronix.me.beta.checklist.search;

import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;

import androidx.core.util.Preconditions;

import java.util.Map;

public class ChecklistSearchPresenter implements ChecklistSearchContract.Presenter {

    private ChecklistSearchView view;
    private DataSource mDataRepository;
    private ChecklistSearchInteractor interactor;

    @Override
    public void start() {
        interactor.retrieveData();
    }

    @Override
    public void stop() {
        interactor.removeListener();
    }

    /**
     * checkNotNull throws on a null view. The presenter registers itself on the view, then creates
     * the interactor with itself as the source of path parts.
     */
    public ChecklistSearchPresenter(ChecklistSearchView view, DataSource mDataRepository) {
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        this.mDataRepository = mDataRepository;
        this.interactor = new ChecklistSearchInteractor(this);
    }

    @Override
    public void onDataRetrieved(Map<String, CustomObject> values) {
        view.refreshData(values);
    }

    @Override
    public Section getSelectedSection() {
        // Returns the result of Section.clone rather than the repository's own Section object.
        return (Section)this.mDataRepository.getSelectedSection().clone();
    }

    @Override
    public void saveCustomObjectToRegistry(CustomObject customObject) {
        interactor.saveCustomObjectToRegistry(customObject);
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
    public ChecklistInstance getChecklistInstance() {
        return mDataRepository.getChecklistInstanceSelected();
    }

    @Override
    public ChecklistTemplateCreate getChecklistTemplate() {
        return mDataRepository.getChecklistTemplate();
    }

    @Override
    public String getAdminId() {
        // Returns the admin id only when it is non-empty and differs from the user id, ignoring
        // case. With admin "A" and user "U" the result is "A". With admin null, "", or "u", the
        // result is "U". The user and the auth permission must not be null.
        String currentUserId = mDataRepository.getUser().getId();
        String adminId = mDataRepository.getAuthPermission().getId_admin();
        if (adminId != null && !adminId.equalsIgnoreCase("") && !adminId.equalsIgnoreCase(currentUserId)) {
            return adminId;
        } else {
            return currentUserId;
        }
    }

}
