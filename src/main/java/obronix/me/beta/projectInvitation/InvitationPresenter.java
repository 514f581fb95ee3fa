package obronix.me.beta.projectInvitation;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.Util;

import android.widget.Toast;

import java.util.ArrayList;

/**
 * this presenter connect the {@link InvitationContract.View} with the
 * global {@link DataSource} instance and the {@link InvitationInteractor} and it's responsible for:
 * <ul>
 * <li>Load a {@link Collaborator} list from the {@link InvitationInteractor}</li>
 * <li>Update the obtained {@link Collaborator} list {@link InvitationPresenter#onMembersRetrieved(ArrayList, int)}</li>
 * <li>Retrieve the current {@link User} </li>
 * </ul>
 */
public class InvitationPresenter implements InvitationContract.Presenter {

    private DataSource mDataRepository;

    private InvitationView mView;

    private InvitationInteractor interactor;


    /**
     * Unlike the print settings presenter, this one does not call setPresenter; the view keeps the
     * instance itself. The view must be attached here, because its activity is handed to the
     * interactor.
     */
    public InvitationPresenter(InvitationView mView, DataSource mDataRepository){

        this.mDataRepository = mDataRepository;
        this.mView = mView;
        interactor = new InvitationInteractor(this.mView.getActivity(), this);

    }

    @Override
    public void start() {
        getMemberList();
    }

    @Override
    public User getMySelf() {
        return mDataRepository.getUser();
    }

    @Override
    public ArrayList<ProjectMember> onMembersRetrieved(ArrayList<Collaborator> shareProjectMembers, int code) {
        // The loader is hidden for any code, but the list is refreshed only on 200.
        Util.hideLoader();
        if(code == 200) {
            mView.refreshProjectMembers(shareProjectMembers);
        }
        return null;

    }






    @Override
    public void updateInvitee(ArrayList<Collaborator> collaborators) {
        interactor.updateCollaborators(collaborators);
    }

    @Override
    public Project getCurrentProject() {
        // The project being shared is read from the repository, not passed to this screen.
        return mDataRepository.getProjectToShare();
    }

    @Override
    public void getMemberList() {
        // Shown here and hidden in onMembersRetrieved.
        Util.showLoader(mView.getActivity());
        interactor.getMemberList();
    }

    @Override
    public void onInviteeUpdated() {
        mView.onInviteeUpdated();
    }

    @Override
    public void onInviteeUpdateFailed() {
        Toast.makeText(mView.getActivity(), mView.getString(R.string.general_text_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getIDAdmin() {
        // Returned as-is with no fallback to the user's id, unlike the print settings presenter.
        return mDataRepository.getAuthPermission().getId_admin();
    }
}
