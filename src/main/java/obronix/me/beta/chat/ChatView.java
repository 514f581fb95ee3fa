/*
 * A fragment that hosts the chat screen and implements the view side of ChatContract. When its
 * view is created, it clears the activity's back stack and places either a smartphone user-list
 * fragment or a tablet fragment into R.id.frameLayout, chosen by the presenter's isSmartphone.
 * Later presenter calls are forwarded to whichever child matches that device type. The smartphone
 * message fragment is not created here; it is handed in through
 * setChatViewListMessaggesSmartphone. Loader and alert dialogs are shown directly by this class.
 */
package obronix.me.beta.chat;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.chat.smartphone.ChatViewListMessaggesSmartphone;
import obronix.me.beta.chat.smartphone.ChatViewListUsersSmartphone;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

/**
 * Chat View interacting with the user
 * It creates and shows the smartphone or tablet chat fragment
 * depending on the device
 */

public class ChatView extends DraggableFragment implements ChatContract.View {

    /**
     * This field must be set through setPresenter before onCreateView, which calls isSmartphone on
     * it.
     */
    private ChatContract.Presenter mPresenter;
    /**
     * onCreateView creates only one of the tablet or user-list fragments, so the other stays null,
     * and the routing methods assume isSmartphone returns the same answer each time.
     */
    private ChatViewTablet chatViewTablet;
    private ChatViewListMessaggesSmartphone chatViewListMessaggesSmartphone;
    private ChatViewListUsersSmartphone chatViewListUsersSmartphone;
    /**
     * The field starts at 0, and no method in this class assigns it again.
     */
    private int selectedItem = 0;

    public static ChatView newInstance(){
        return new ChatView();
    }

    @Override
    public void setPresenter(ChatContract.Presenter presenter) {
        mPresenter = presenter;
        // Passing the same presenter back stores it in the DataRepository singleton.
        mPresenter.saveItself(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_chat_view, container, false);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // popBackStack is asynchronous, so this loop queues one pop per entry present at the
        // start, and they run after this method.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if(mPresenter.isSmartphone())
        {
            chatViewListUsersSmartphone = new ChatViewListUsersSmartphone();
            chatViewListUsersSmartphone.setPresenter(mPresenter);
            chatViewListUsersSmartphone.setChatView(this);
            ft.replace(R.id.frameLayout, chatViewListUsersSmartphone);
        }
        else
        {
            chatViewTablet = new ChatViewTablet();
            chatViewTablet.setPresenter(mPresenter);
            ft.replace(R.id.frameLayout, chatViewTablet);
        }

        // The swap is not recorded on the back stack, so pressing back does not return to an empty
        // container.
        ft.disallowAddToBackStack();
        ft.commit();

        return v;
    }


    @Override
    public int getChatSelectedIndex() {
        return selectedItem;
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        // On smartphones the size is ignored and only the loader is closed, while the tablet
        // fragment uses the size to decide its empty state.
        if(mPresenter.isSmartphone())
        {
            Util.hideLoader();
        }
        else
        {
            chatViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(size);
        }
    }

    @Override
    public void showProjectMembersDialog(ArrayList<ProjectMember> listProjectMembers) {
        if(mPresenter.isSmartphone())
        {
            chatViewListUsersSmartphone.showProjectMembersDialog(listProjectMembers);
        }
        else
        {
            chatViewTablet.showProjectMembersDialog(listProjectMembers);
        }
    }

    @Override
    public void showMessage(Message message) {
        // The null checks cover the case where the matching fragment has not been created or
        // registered yet, and in that case the message is dropped silently.
        if((mPresenter.isSmartphone() && chatViewListMessaggesSmartphone != null) ) {
            chatViewListMessaggesSmartphone.showMessage(message);
        }
        else if(!mPresenter.isSmartphone() && chatViewTablet != null)
        {
            chatViewTablet.showMessage(message);
        }

    }

    @Override
    public void showDialogs(ArrayList<ListChatModel> listOfDialogs) {
        if(mPresenter.isSmartphone())
        {
            chatViewListUsersSmartphone.showDialogs(listOfDialogs);
        }
        else
        {
            chatViewTablet.showDialogs(listOfDialogs);
        }
    }


    /**
     * Until this is called, showMessage ignores incoming messages on smartphones.
     */
    public void setChatViewListMessaggesSmartphone(ChatViewListMessaggesSmartphone chatViewListMessaggesSmartphone){
        this.chatViewListMessaggesSmartphone = chatViewListMessaggesSmartphone;
    }

    @Override
    public void showLoader() {
        // The shared loader in Util is tied to the current activity, and hideLoader closes it
        // without needing one.
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showMessageDialogAddMembers(String title, String message) {
        // The dialog has only a dismiss-style button, whose listener does nothing beyond the
        // dialog's own handling.
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(),LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.no_users_chat_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.show();
    }

    @Override
    public void showMessageDialog(String title, String message) {

        // This is the same styled dialog with a single OK button, used for the presenter's generic
        // error message.
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(),LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.show();
    }
}
