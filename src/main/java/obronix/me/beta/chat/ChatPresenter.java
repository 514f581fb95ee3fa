/*
 * Connects the chat screen to its data: view requests go to a ChatInteractor, and the interactor
 * reports back through refreshDialog, refreshMessage and onProjectMembersRetrieved, which update
 * the view. The constructor registers this presenter with the view first and then creates the
 * interactor, passing itself as the callback target. The injected data source supplies the current
 * user, selected project, device type and selected chat. Request methods such as start,
 * retrieveMessagesAtPos and getProjectMembers show the loader before calling the interactor, and
 * closeLoader or the members callback hides it again.
 */
package obronix.me.beta.chat;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class ChatPresenter implements ChatContract.Presenter{

    private ChatView mView;
    private ChatInteractor interactor;
    private DataSource mDataRepository;

    public ChatPresenter(DataSource dataRepository, ChatView view) {

        // Both arguments are null-checked up front, so a null fails here and not later inside an
        // asynchronous callback.
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        // The view's setPresenter calls saveItself, so the presenter is stored globally before the
        // interactor exists.
        mView.setPresenter(this);
        // The interactor keeps this presenter so it can deliver its results through the callback
        // methods below.
        this.interactor = new ChatInteractor(this);

    }

    @Override
    public void start() {
        // Nothing in this method hides the loader; that is left to the later result callbacks.
        mView.showLoader();
        interactor.retrieveDialogs();
    }

    @Override
    public void retrieveMessages(ListChatModel listChatModel) {
        // Messages are requested by the dialog's communication ID, and a null model throws a
        // NullPointerException here.
        interactor.retrieveMessage(listChatModel.getCommunicationID());
    }

    @Override
    public Activity getActivity() {
        return mView.getActivityMethod();
    }

    @Override
    public void refreshMessage(Message message) {
        mView.showMessage(message);
    }

    @Override
    public void sendMessage(String text, int position) {

        // RECEIVER
        ListChatModel chatModel = interactor.getDialogAtPos(position);
        if(chatModel != null) {
            interactor.sendMessage(chatModel,text);
        }
        else
        {
            interactor.sendMessage(chatModel,text);
        }



    }

    @Override
    public User getUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void refreshDialog(ArrayList<ListChatModel> listOfDialogs) {
        mView.showDialogs(listOfDialogs);
    }

    @Override
    public void retrieveMessagesAtPos(int pos) {
        // The loader is raised before the dialog is looked up, so a failing lookup leaves it
        // showing.
        mView.showLoader();
        retrieveMessages(interactor.getDialogAtPos(pos));
    }

    @Override
    public void setCurrentSelectedDialog(ListChatModel listChatModel) {
        this.mDataRepository.setSelectedListChat(listChatModel);
    }

    @Override
    public void getProjectMembers() {
        mView.showLoader();
        interactor.getProjectMembers();
    }

    @Override
    public Project getCurrentProject() {
        return this.mDataRepository.getSelectedProject();
    }

    @Override
    public void onProjectMembersRetrieved(ArrayList<ProjectMember> listProjectMembers, int statusCode) {
        // Any status other than 200 hides the loader and shows the generic error.
        if(statusCode == 200)
        {
            // ------------------------------------------------------------------------
            // Inviamo i membri de progetto o un messaggio nel caso in cui non vi siano
            // utenti disponibili
            //-------------------------------------------------------------------------

            mView.hideLoader();
            // This collects members who are neither existing chat partners nor the current user,
            // meaning only people a new chat could be started with.
            ArrayList<ProjectMember> returningList = new ArrayList<ProjectMember>();
            ArrayList<ListChatModel> chatModels = interactor.getCachedListChatModel();
            User myUser = getUser();

            for (ProjectMember item : listProjectMembers)
            {
                boolean found = false;

                // The scan stops at the first match, and IDs are compared case-insensitively, so
                // member "ab12" matches a cached receiver "AB12".
                for (int i =0; i < chatModels.size() && !found; i++)
                {
                    if(chatModels.get(i).getReceiverUserId().equalsIgnoreCase(item.getIdMember()))
                    {
                        found = true;
                    }
                }

                // For example, with members A, B and the current user, and a cached chat with A,
                // only B is added.
                if(!found && !item.getIdMember().equalsIgnoreCase(myUser.getId()))
                {
                    returningList.add(item);
                }

            }

            // An empty result opens the informational no-users dialog instead of an empty picker.
            if(returningList.size() == 0)
            {
                String title = mView.getString(R.string.no_users_chat_title);
                String message = mView.getString(R.string.no_users_chat_message);
                mView.showMessageDialogAddMembers(title, message);

            }
            else
            {
                mView.showProjectMembersDialog(returningList);
            }


        }

        else
        {
            mView.hideLoader();
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessageDialog(title, message);
        }
    }

    @Override
    public void addNewDialog(ProjectMember projectMember) {
        interactor.addNewDialog(projectMember);
    }

    @Override
    public int getChatSelectedIndex() {
        return mView.getChatSelectedIndex();
    }

    @Override
    public void closeLoader() {
        mView.hideLoader();
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        mView.handleEmptyStateAndLoaderOnFirstDownloadData(size);
    }

    @Override
    public void saveItself(ChatContract.Presenter presenter) {
        // The presenter is stored in the DataRepository singleton rather than through the injected
        // mDataRepository.
        DataRepository.getInstance().setChatPresenter(presenter);
    }

    @Override
    public boolean isSmartphone() {
        return mDataRepository.isSmartphone();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }
}
