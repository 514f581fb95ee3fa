/*
 * Defines the MVP contract for the chat screen. The View renders conversation lists, messages,
 * loaders, alert dialogs and the project-member picker. The Presenter receives user actions and
 * the interactor's callbacks. The shown interactor feeds results back through refreshDialog,
 * refreshMessage, closeLoader, handleEmptyStateAndLoaderOnFirstDownloadData and
 * onProjectMembersRetrieved.
 */
package obronix.me.beta.chat;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import java.util.ArrayList;

public interface ChatContract {

    interface View extends BaseView<Presenter> {

      void showDialogs(ArrayList<ListChatModel> listChatModelList);

      void showMessage(Message message);

      int getChatSelectedIndex();

      void showMessageDialog(String title, String message);

      void showMessageDialogAddMembers(String title, String message);

      void hideLoader();


      void showLoader();

      /**
       * The shown interactor passes 0 when a list or conversation is empty and 1 when a
       * conversation holds messages.
       */
      void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

      Activity getActivityMethod();

      void showProjectMembersDialog(ArrayList<ProjectMember> members);
    }

    interface Presenter extends BasePresenter {

      void sendMessage(String text, int chatSelectedIndex);

      void refreshDialog(ArrayList<ListChatModel> listChatModel);

      void refreshMessage(Message message);

      /**
       * Receives the same 0 or 1 flag from the interactor, which the View method of the same name
       * also takes.
       */
      void handleEmptyStateAndLoaderOnFirstDownloadData(int i);

      Activity getActivity();

      int getChatSelectedIndex();

      void retrieveMessagesAtPos(int i);

      Project getCurrentProject();

      User getUser();

      void closeLoader();

      void retrieveMessages(ListChatModel listChatModel);

      String getDynamicUserID();

      boolean isSmartphone();

      void getProjectMembers();

      /**
       * The interactor passes 200 as size on success. On cancellation it passes the database
       * error's code and an empty list.
       */
      void onProjectMembersRetrieved(ArrayList<ProjectMember> projectMembers, int size);

      void setCurrentSelectedDialog(ListChatModel listChatModel);

      void saveItself(ChatContract.Presenter presenter);

      void addNewDialog(ProjectMember member);

    }
}
