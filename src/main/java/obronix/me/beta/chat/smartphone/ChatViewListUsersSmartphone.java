/*
 * Lists the current user's dialogs on a phone screen and opens a message fragment for the one that
 * is tapped. onCreateView binds the ListView and the new-chat button, and each onResume starts the
 * presenter. showDialogs puts the given models into a new list adapter and toggles the empty
 * state. The new-chat button asks the presenter for project members; showProjectMembersDialog
 * lists them and passes the chosen member to addNewDialog. A tap on a dialog builds
 * ChatViewListMessaggesSmartphone, hands it the presenter, position, model and ChatView, empties
 * the back stack and replaces the frame content.
 */
package obronix.me.beta.chat.smartphone;

import obronix.me.beta.R;
import obronix.me.beta.chat.ChatContract;
import obronix.me.beta.chat.ChatPresenter;
import obronix.me.beta.chat.ChatView;
import obronix.me.beta.chat.adapter.ProjectMemberChatAdapter;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.chat.util.MyCustomEditText;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.utils.Util;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;

/**
 * fragment that shows all the dialogs and user of this communication into the smartphone version
 */
public class ChatViewListUsersSmartphone extends Fragment {

    private ChatContract.Presenter mPresenter;
    private ChatViewSmartphoneAdapter mListChatAdapter;
    private MessagesListAdapter<Message> mAdapter;
    private MessageInput inputView;
    private ListView dialogsView;
    private MessagesList messagesList;
    private RelativeLayout father;
    private RelativeLayout relative_input;
    private RelativeLayout backLayoutSmartphone;
    private RelativeLayout relative_empty_state;
    private TextView startNewChat;
    private TextView emptyStateText;
    private ImageView emptyStateImage;
    private float estimatedHeight;
    private View separator;
    private ListChatModel mLastClickedDialog = null;
    private int selectedItem = 0;
    private boolean isInputViewTranslated = false;
    private MyCustomEditText input_edit;
    private boolean isSmartphone = false;
    private ChatView chatView;

    public static ChatViewListUsersSmartphone newInstance(){
        return new ChatViewListUsersSmartphone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setPresenter (ChatContract.Presenter presenter){
        mPresenter = presenter;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter == null){
            mPresenter = DataRepository.getInstance().getChatPresenter();
        }
        // Runs every time the fragment comes back to the foreground, not only the first time, so
        // the dialog data is requested again each time.
        mPresenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_chat_smartphone, container, false);

        emptyStateImage = view.findViewById(R.id.emptyStateChatIcon);
        emptyStateText = view.findViewById(R.id.emptyStateChatLabel);
        separator = view.findViewById(R.id.chatHorizontalSeparator);
        father = view.findViewById(R.id.father);
        dialogsView = view.findViewById(R.id.dialogList);
        // mListChatAdapter is still null until showDialogs runs, so the list starts out with no
        // adapter and no rows.
        dialogsView.setAdapter(mListChatAdapter);
        // Single-choice mode lets the ListView keep the tapped row checked.
        dialogsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        relative_empty_state = view.findViewById(R.id.relative_empty_state);
        dialogsView.setOnItemClickListener(new ListChatClickListener());
        startNewChat = view.findViewById(R.id.add_chat);
        startNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.getProjectMembers();
            }
        });

        return view;
    }

    /**
     * Must run after onCreateView, because it uses dialogsView and relative_empty_state. Each call
     * builds a new adapter instead of calling replaceData on the old one.
     */
    public void showDialogs(ArrayList<ListChatModel> listChatModel) {
        mListChatAdapter = new ChatViewSmartphoneAdapter(listChatModel);
        dialogsView.setAdapter(mListChatAdapter);
        // An empty list shows the empty-state layout. With one or more entries it is set to GONE
        // and gives up its space.
        if(listChatModel.size() == 0){
            relative_empty_state.setVisibility(View.VISIBLE);
        } else {
            relative_empty_state.setVisibility(View.GONE);
        }
        hideLoader();
    }

    public void showProjectMembersDialog(ArrayList<ProjectMember> members) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // Inflated with a null parent because the dialog window, not a view group, hosts this
        // layout.
        View dialogView = getLayoutInflater().inflate(R.layout.show_member_list_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        ListView projectMember = dialogView.findViewById(R.id.userListInvitation);
        ProjectMemberChatAdapter mProjectMemberChatAdapter = new ProjectMemberChatAdapter(members);
        projectMember.setAdapter(mProjectMemberChatAdapter);

        projectMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener captures members, so the tapped index i points into the same list
                // the adapter shows.
                ProjectMember projectMember = members.get(i);
                mPresenter.addNewDialog(projectMember);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showLoader() {Util.showLoader(getActivity());}

    public void hideLoader() {Util.hideLoader();}

    public void handleEmptyStateAndLoaderOnFirstDownloadData(int visibility) {
    }

    public class ListChatClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = position;

            ChatViewListMessaggesSmartphone messagesFragment = new ChatViewListMessaggesSmartphone();
            // When no presenter was set and onResume has not supplied one, a new presenter is
            // built over the repository and chatView.
            if (mPresenter == null){
                mPresenter = new ChatPresenter(DataRepository.getInstance(), chatView);
            }
            messagesFragment.setPresenter(mPresenter);
            messagesFragment.setIntPosition(position);
            messagesFragment.setChatModel(mListChatAdapter.getItem(position));
            messagesFragment.setChatView(chatView);
            chatView.setChatViewListMessaggesSmartphone(messagesFragment);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // popBackStack only queues a pop, so the entry count does not change during the loop.
            // One pop is queued for each existing entry, which empties the activity's back stack.
            for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.frameLayout, messagesFragment);
            // This replace is not recorded on the back stack, so Back cannot undo it.
            ft.disallowAddToBackStack();
            ft.commit();
        }
    }
}
