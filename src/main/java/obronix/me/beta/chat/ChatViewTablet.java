/*
 * Runs a two-pane chat screen: a list of conversations on one side and the messages of the
 * selected conversation, with an input bar, on the other. onCreate builds the message adapter and
 * an empty conversation adapter before onCreateView binds them to views. The presenter then fills
 * the screen through public methods such as showDialogs, showMessage and showProjectMembersDialog.
 * The index selectedItem is shared between list clicks, sending, photo adding and showDialogs. The
 * flag isInputViewTranslated records whether the message list and input bar are lifted by half the
 * display height; focus or a tap lifts them, and scrolling or the back key brings them down.
 */
package obronix.me.beta.chat;

import obronix.me.beta.R;
import obronix.me.beta.chat.adapter.ProjectMemberChatAdapter;
import obronix.me.beta.chat.addImage.AddImageActivity;
import obronix.me.beta.chat.dialog.adapter.ListChatAdapter;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.chat.util.MyCustomEditText;
import obronix.me.beta.chat.viewHolder.CustomIncomingImageMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomIncomingTextMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomOutcomingImageMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomOutcomingTextMessageViewHolder;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;

/**
 * Chat fragment whose input, list and empty-state views are all looked up in onCreateView, so
 * every public show method assumes the view has already been created.
 */
public class ChatViewTablet extends DraggableFragment {

    /**
     * Upward offset in pixels used for the lift animation, equal to minus half the display height;
     * a 1600-pixel-tall display gives -800.
     */
    private float estimatedHeight;
    private ListView dialogsView;
    private ListChatModel mLastClickedDialog = null;
    private MessagesListAdapter<Message> mAdapter;
    private ListChatAdapter mListChatAdapter;
    /**
     * Position of the current conversation in the conversation list; it starts at 0, so the first
     * row counts as selected before any click.
     */
    private int selectedItem = 0;
    private ChatContract.Presenter mPresenter;
    /**
     * True while the message list and input bar are shifted up, which guards against applying the
     * lift twice.
     */
    private boolean isInputViewTranslated = false;
    private RelativeLayout relative_input;
    private RelativeLayout relative_empty_state;
    private TextView emptyStateText;
    private ImageView emptyStateImage;
    private TextView startNewChat;
    private ImageView sendIcon;
    private ImageView addPhoto;
    private RelativeLayout addPhotoButtonLayout;
    private MessagesList messagesList;
    private RelativeLayout backIcon;
    private RelativeLayout backLayoutSmartphone;
    private MyCustomEditText input_edit;
    private RelativeLayout father;
    private boolean isSmartphone = false;
    private View separator;
    private RelativeLayout leftView;
    private RelativeLayout rightView;
    private MessageInput inputView;


    public static ChatViewTablet newInstance(){ return new ChatViewTablet(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because that method hands mAdapter and mListChatAdapter to
        // the views.
        initAdapterMessages();
    }

    public void setPresenter(ChatContract.Presenter presenter) { mPresenter = presenter; }

    @Override
    public void onResume() {
        super.onResume();
        // An injected presenter takes priority; otherwise the shared one from the repository is
        // used.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getChatPresenter();
        }
        // Called on every resume, not just the first, so the presenter restarts each time the
        // fragment comes back.
        mPresenter.start();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_view_tablet, container, false);
        isSmartphone = Util.isSmartphone(getActivity());

        leftView = rootView.findViewById(R.id.left_relative);
        rightView = rootView.findViewById(R.id.right_relative);
        backIcon = rootView.findViewById(R.id.relative_option);
        sendIcon = rootView.findViewById(R.id.send_icon);
        addPhoto = rootView.findViewById(R.id.add_photo_button);
        addPhotoButtonLayout = rootView.findViewById(R.id.add_photo_button_layout);
        messagesList = rootView.findViewById(R.id.messagesList);
        // mAdapter already exists here because onCreate built it.
        messagesList.setAdapter(mAdapter);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shrink();
            }
        });

        // hide the keyboard when the list view is scrolled
        messagesList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The soft keyboard is hidden only when some view holds focus, since its window
                // token is what hideSoftInputFromWindow needs.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getActivity().getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                // animate down the views when the list view is scrolled
                messagesList.animate()
                        .translationX(0)
                        .translationY(0)
                        .setDuration(800);

                relative_input.animate()
                        .translationX(0)
                        .translationY(0)
                        .setDuration(800);

                // Resetting the flag lets the next focus or tap on the input lift the views again.
                isInputViewTranslated = false;
            }
        });

        emptyStateImage = rootView.findViewById(R.id.emptyStateChatIcon);
        emptyStateText = rootView.findViewById(R.id.emptyStateChatLabel);
        separator = rootView.findViewById(R.id.chatHorizontalSeparator);
        startNewChat = rootView.findViewById(R.id.add_chat);
        input_edit = rootView.findViewById(R.id.input_edit);
        relative_input = rootView.findViewById(R.id.relative_input);
        father = rootView.findViewById(R.id.father);
        dialogsView = rootView.findViewById(R.id.dialogList);
        // Until showDialogs runs, this is the empty adapter from onCreate.
        dialogsView.setAdapter(mListChatAdapter);
        // Single-choice mode is what lets showDialogs highlight one row with setItemChecked.
        dialogsView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        relative_empty_state = rootView.findViewById(R.id.relative_empty_state);
        dialogsView.setOnItemClickListener(new ListChatClickListener());
        startNewChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The member list comes back through showProjectMembersDialog, where choosing a
                // member creates the new conversation.
                mPresenter.getProjectMembers();
            }
        });

        setShrinkableView(leftView);
        setIdentity(1);

        input_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The lift happens only on gaining focus and only if the views are not already
                // raised.
                if (b && !isInputViewTranslated) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;

                    // Integer division rounds down before negation; a height of 1601 gives 1601 /
                    // 2 = 800, so the offset is -800.
                    estimatedHeight = -(height / 2);
                    messagesList.animate()
                            .translationX(0)
                            .translationY(estimatedHeight)
                            .setDuration(400);

                    relative_input.animate()
                            .translationX(0)
                            .translationY(estimatedHeight)
                            .setDuration(400);

                    isInputViewTranslated = true;
                }
            }
        });

        // Covers a tap on a field that already has focus, where no focus change fires; it applies
        // the same lift with a shorter 300 ms animation.
        input_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isInputViewTranslated) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int height = size.y;

                    estimatedHeight = -(height / 2);
                    messagesList.animate()
                            .translationX(0)
                            .translationY(estimatedHeight)
                            .setDuration(300);

                    relative_input.animate()
                            .translationX(0)
                            .translationY(estimatedHeight)
                            .setDuration(300);

                    isInputViewTranslated = true;
                }
            }
        });

        input_edit.setKeyImeChangeListener(new MyCustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The back key that closes the keyboard also lowers the views, but only when
                    // they were raised.
                    if (isInputViewTranslated) {
                        // animate down the view
                        messagesList.animate()
                                .translationX(0)
                                .translationY(0)
                                .setDuration(800);

                        relative_input.animate()
                                .translationX(0)
                                .translationY(0)
                                .setDuration(800);

                        isInputViewTranslated = false;
                    }
                }
            }
        });

        input_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == KeyEvent.KEYCODE_BACK) {
                    String input = input_edit.getText().toString();
                    // matches("") is true only for empty text, so text made only of spaces is
                    // still sent.
                    if (!input.matches("")) {
                        // The message goes to the conversation at selectedItem, and the field is
                        // cleared only after it is handed over.
                        mPresenter.sendMessage(input.toString(), selectedItem);
                        input_edit.setText("");
                    }
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });

        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = input_edit.getText().toString();
                if (!input.matches("")) {
                    // Same send path as the editor action: empty text is ignored, and the field is
                    // cleared after sending.
                    mPresenter.sendMessage(input.toString(), selectedItem);
                    input_edit.setText("");
                }
            }
        });

        addPhotoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddImageActivity.class);
                startActivity(intent);
                // The presenter is told which conversation the picked image belongs to, using the
                // same selectedItem index as text messages.
                mPresenter.setCurrentSelectedDialog(mListChatAdapter.getItem(selectedItem));
            }
        });

        return rootView;
    }

    public void showMessage(Message message) {
        // The message goes at the start of the adapter, and the false flag asks the list not to
        // scroll to it.
        mAdapter.addToStart(message, false);
        // A first message switches the pane from the empty state to the list, separator and input
        // bar.
        relative_empty_state.setVisibility(View.GONE);
        messagesList.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        relative_input.setVisibility(View.VISIBLE);
    }

    public class ListChatClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The old conversation's messages are cleared before the presenter loads those at
            // position i, so the two never mix.
            mAdapter.clear();
            selectedItem = i;
            relative_input.setVisibility(View.VISIBLE);
            // The unread badge is hidden on the clicked row right away, without waiting for new
            // data.
            view.findViewById(R.id.chatNotification).setVisibility(View.INVISIBLE);
            mPresenter.retrieveMessagesAtPos(i);
        }
    }

    public void showDialogs(ArrayList<ListChatModel> dialogs) {
        // Every call swaps in a new adapter over the given list instead of updating the old one.
        mListChatAdapter = new ListChatAdapter(dialogs);
        dialogsView.setAdapter(mListChatAdapter);
        // With no conversations, the input bar's visibility and the checked row are left as they
        // were.
        if (dialogs.size() > 0) {
            relative_input.setVisibility(View.VISIBLE);
            dialogsView.setItemChecked(selectedItem, true);
        }
        // The read reset is applied only when selectedItem is within range; with 3 conversations
        // and selectedItem 3 it is skipped.
        if (dialogs.size() > selectedItem) {
            // Clears the news flag on the model of the selected conversation.
            mListChatAdapter.getItem(selectedItem).setHasNews(false);
            dialogsView.getAdapter().getView(selectedItem, null, dialogsView).getRootView().findViewById(R.id.chatNotification).setVisibility(View.INVISIBLE);
        }
    }

    public void showLoader() { Util.showLoader(getActivity()); }

    public void hideLoader() { Util.hideLoader(); }

    /**
     * Called after the first download; a nonzero size only hides the loader and leaves the empty
     * state as it is.
     */
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        hideLoader();

        if (size == 0) {
            relative_empty_state.setVisibility(View.VISIBLE);
        }
    }

    public void showProjectMembersDialog(final ArrayList<ProjectMember> members) {
        AlertDialog.Builder chooseMembersPopup = new AlertDialog.Builder(getContext());
        View membersList = getLayoutInflater().inflate(R.layout.show_member_list_popup, null);
        chooseMembersPopup.setView(membersList);
        // The dialog is created before the item listener is set, so the listener can dismiss it.
        final AlertDialog alertDialog = chooseMembersPopup.create();

        ListView listView = membersList.findViewById(R.id.userListInvitation);
        listView.setAdapter(new ProjectMemberChatAdapter(members));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into members, which is also the list backing the
                // adapter.
                ProjectMember projectMember = members.get(position);
                mPresenter.addNewDialog(projectMember);
                // Closing the picker after one choice means each tap adds at most one
                // conversation.
                alertDialog.dismiss();
            }
        });

        // Window size and background are set after show(), since the dialog window is only fully
        // built once it is shown.
        alertDialog.show();
        // On screens at or below MIN_SCREEN_SIZE inches, the popup gets the smartphone width and
        // height from resources; larger screens keep the default size.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.popup_smart_width), (int) getResources().getDimension(R.dimen.popup_smart_height));
        }
        // A transparent window background leaves the inflated layout's own background as the only
        // visible frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initAdapterMessages() {
        // Payload given to the incoming-text holder; its avatar click handler does nothing.
        final CustomIncomingTextMessageViewHolder.Payload payload = new CustomIncomingTextMessageViewHolder.Payload();
        payload.avatarClickListener = new CustomIncomingTextMessageViewHolder.OnAvatarClickListener() {
            @Override
            public void onAvatarClick() {
            }
        };

        // Each of the four message kinds (incoming or outgoing, text or image) gets its own holder
        // class and layout.
        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class,
                        R.layout.item_custom_incoming_text_message,
                        payload)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class,
                        R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class,
                        R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class,
                        R.layout.item_custom_outcoming_image_message);

        // the presenter must not be null here
        if (mPresenter == null) {
            // Fallback for when no presenter was injected yet: the shared one the repository holds,
            // as in onResume. It is needed here because getUser() is called on it right below.
            mPresenter = DataRepository.getInstance().getChatPresenter();
        }

        // The current user's id is what MessagesListAdapter compares sender ids against to pick
        // the outgoing layouts.
        mAdapter = new MessagesListAdapter<>(mPresenter.getUser().getId(), holdersConfig, new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                // Images with an empty URL are not loaded, which leaves the ImageView as it was.
                if (!url.equalsIgnoreCase("")) {
                    Picasso.get().load(url).into(imageView);
                }
            }
        });

        // Starts empty so dialogsView has an adapter before the presenter's first showDialogs
        // call.
        mListChatAdapter = new ListChatAdapter(new ArrayList<ListChatModel>());
    }
}
