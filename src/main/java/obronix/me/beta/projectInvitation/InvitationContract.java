package obronix.me.beta.projectInvitation;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;

import java.util.ArrayList;

public interface InvitationContract {

    interface View extends BaseView<InvitationContract.Presenter> {

        /**
         * this method notify the view when invitation process finish
         */
        void onInviteeUpdated();

        /**
         * this method refresh the list of the shared user
         * @param dataSet the dataset with the shared user list
         */
        void refreshProjectMembers(ArrayList<Collaborator> dataSet);
    }

    interface Presenter extends BasePresenter {

        /**
         * this method return the current user profile information
         * @return the current user profile information
         */
        User getMySelf();

        /**
         * this method receives the workspace users, marked when currently invited
         * @param shareProjectMembers the workspace collaborators
         * @param code the result code of the retrieval
         */
        ArrayList<ProjectMember> onMembersRetrieved(ArrayList<Collaborator> shareProjectMembers, int code);

        /**
         * this method notify the presenter that the list of the collaborator has been changed
         * and to also update the firebase database related node
         * @param shareProjectMembers the array list of the invitee
         */
        void updateInvitee(ArrayList<Collaborator> shareProjectMembers);

        /**
         * this method return the current selected project
         * @return the current selected project
         */
        Project getCurrentProject();

        /**
         * this method starts loading the list of all the user working in a workspace
         */
        public void getMemberList();
        /**
         * this method notify the presenter that the invitation process has completed
         */
        void onInviteeUpdated();

        /**
         * this method notify the presenter that the invitation update failed
         */
        void onInviteeUpdateFailed();

        /**
         * Identifies the workspace whose users are listed. A null or empty id gives an empty
         * member list.
         */
        String getIDAdmin();
    }

}
