/*
 * Runs the edit screen between the fragment, the data repository and the interactor. An update
 * shows the loader and hands the project to the interactor, which later calls onProjectUpdated.
 * That callback hides the loader. On success it stores the project as selected, shows a message
 * and records a completed analytics event; otherwise it shows a failure message and records a
 * failed event.
 */
package obronix.me.beta.projects.editProjectPortrait;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;
import android.util.Log;

import androidx.core.util.Preconditions;

public class EditProjectPortraitPresenter implements EditProjectPortraitContract.Presenter {

    private EditProjectPortraitView mView;
    private EditProjectPortraitInteractor interactor;
    private Activity activity;
    private DataSource mDataRepository;

    public EditProjectPortraitPresenter(Activity activity, DataSource dataRepo, EditProjectPortraitView mView) {

        this.mView = Preconditions.checkNotNull(mView);
        this.activity = activity;
        this.mView.setPresenter(this);

        mDataRepository = dataRepo;
    }


    @Override
    public void start() {

        // The interactor exists only after start(), so start() must run before updateProject.
        interactor = new EditProjectPortraitInteractor(activity, this);

    }

    @Override
    public void updateProject(Activity activity,Project pro, boolean image) {
        mView.showLoader();
        // The loader stays visible until the interactor reports back through onProjectUpdated,
        // which hides it in both outcomes. The activity argument is not passed on.
        interactor.updateProject(pro, image);


    }

    @Override
    public User getCurrentUser() {
        return  mDataRepository.getUser();
    }

    @Override
    public Project getCurrentProject() {
        return  mDataRepository.getSelectedProject();
    }

    @Override
    public void onProjectUpdated(int status, Project project) {

        mView.hideLoader();
        // The interactor sends 500 with a null project on any failure, so the selected project in
        // the repository is replaced only on success.
        if(status == 200) {
            SendinBlueUtils.writeTagToSB(SendinBlueUtils.PROJECT);
            mDataRepository.setSelectedProject(project);
            Log.i("GGGGGG", "" + project.getGeneralContactor());
            mView.showMessage(mView.getString(R.string.project_success_titile_updated), mView.getString(R.string.project_success_subtitile_updated));
            writeProjectsEvent(BigQueryManager.Events.Projects.UPDATE, BigQueryManager.Events.Statuses.COMPLETE, "");
        } else {
            mView.showMessage(mView.getString(R.string.project_unsuccess_titile_updated), mView.getString(R.string.project_unsuccess_subtitile_updated));
            writeProjectsEvent(BigQueryManager.Events.Projects.UPDATE, BigQueryManager.Events.Statuses.FAILED, mView.getString(R.string.project_unsuccess_subtitile_updated));
        }
    }

    @Override
    public String getADMINID() {
        // The interactor skips the extra admin copy of the project when this id is null or empty.
        return mDataRepository.getAuthPermission().getId_admin();
    }

    /**
     * Any exception from the analytics write is logged and swallowed, so the message already shown
     * is unaffected.
     */
    private void writeProjectsEvent(BigQueryManager.Events.Projects event, BigQueryManager.Events.Statuses status, String description) {
        try {
            BigQueryManager.writeProjectsEvent(mView.requireContext(), event, status, description);
        } catch (Exception e) {
            Log.e("EditProjectPortraitPres", "Error in sending projects event", e);
        }
    }

}
