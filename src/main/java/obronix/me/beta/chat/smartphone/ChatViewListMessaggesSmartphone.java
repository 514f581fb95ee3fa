/*
 * Shows the conversation for one selected dialog and sends new text messages to it. The hosting
 * list sets the presenter, position, dialog model and ChatView before the fragment is shown.
 * onCreate then builds the chatkit adapter, and onCreateView attaches it and wires the back,
 * add-photo and send controls. Each onResume empties the adapter and asks the presenter for the
 * messages at the stored position. showMessage adds one message at a time and hides the loader.
 * Loading and sending both address the dialog by the same index, intPosition.
 */
package obronix.me.beta.chat.smartphone;

import obronix.me.beta.R;
import obronix.me.beta.chat.ChatContract;
import obronix.me.beta.chat.ChatPresenter;
import obronix.me.beta.chat.ChatView;
import obronix.me.beta.chat.addImage.AddImageActivity;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.chat.util.MyCustomEditText;
import obronix.me.beta.chat.viewHolder.CustomIncomingImageMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomIncomingTextMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomOutcomingImageMessageViewHolder;
import obronix.me.beta.chat.viewHolder.CustomOutcomingTextMessageViewHolder;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

/**
 * fragment that shows the messages between current user and one selected receiver into the smartphone version
 */
public class ChatViewListMessaggesSmartphone extends Fragment {

    private ChatContract.Presenter mPresenter;
    private ChatViewSmartphoneAdapter mListChatAdapter;
    private MessagesListAdapter<Message> mAdapter;
    private MessageInput inputView;
    private ListView dialogsView;
    private MessagesList messagesList;
    private RelativeLayout father;
    private RelativeLayout relative_input;
    private RelativeLayout backLayoutSmartphone;
    private RelativeLayout relative_back;
    private RelativeLayout relative_empty_state;
    private RelativeLayout addPhotoButtonLayout;
    private TextView startNewChat;
    private TextView emptyStateText;
    private ImageView emptyStateImage;
    private float estimatedHeight;
    private View separator;
    private ListChatModel mLastClickedDialog = null;
    private boolean isInputViewTranslated = false;
    private MyCustomEditText input_edit;
    private boolean isSmartphone = false;
    /**
     * The dialog model; it is stored on the presenter as the current selection when the add-photo
     * button is pressed.
     */
    private ListChatModel model;
    private ChatView chatView;
    /**
     * Index of the dialog in the list the fragment was opened from. It is passed to the presenter
     * both for loading and for sending, so both act on the same dialog.
     */
    private int intPosition;
    private ImageView sendIcon;
    private ImageView addPhoto;

    public static ChatViewListMessaggesSmartphone newInstance(){
        return new ChatViewListMessaggesSmartphone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the input row at the
        // bottom stays above the keyboard instead of being covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initAdapterMessages reads mPresenter, so the repository's presenter stands in first when
        // setPresenter was not called before this fragment was created.
        if (mPresenter == null){
            mPresenter = DataRepository.getInstance().getChatPresenter();
        }
        // Built here, before onCreateView, so mAdapter already exists when it is attached to
        // messagesList.
        initAdapterMessages();
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setIntPosition(int intPosition) {
        this.intPosition = intPosition;
    }

    public void setChatModel(ListChatModel listChatModel) {
        model = listChatModel;
    }

    public void setPresenter (ChatContract.Presenter presenter){
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter == null){
            mPresenter = DataRepository.getInstance().getChatPresenter();
        }
        // Clearing first stops the reload from adding a second copy of messages already shown when
        // the fragment comes back to the foreground.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        mPresenter.retrieveMessagesAtPos(intPosition);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_messages, container, false);

        sendIcon = view.findViewById(R.id.send_icon);
        addPhoto = view.findViewById(R.id.add_photo_button);
        addPhotoButtonLayout = view.findViewById(R.id.add_photo_button_layout);
        input_edit = view.findViewById(R.id.input_edit);
        messagesList = view.findViewById(R.id.messagesList);
        messagesList.setAdapter(mAdapter);

        relative_back = view.findViewById(R.id.relative_option);
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The existing fragment tagged "ChatView" is removed first, so only the new one
                // carries the tag afterwards.
                ChatView chatView = (ChatView)getFragmentManager().findFragmentByTag("ChatView");
                if (chatView != null) {
                    getFragmentManager().beginTransaction().remove(chatView).commit();
                }
                ChatView mChatView = ChatView.newInstance();
                // The new ChatView gets a fresh presenter bound to itself instead of reusing
                // mPresenter.
                mChatView.setPresenter(new ChatPresenter(Injection.provideDataRepository(getActivity()), mChatView));
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), mChatView,
                        R.id.frame_container, "ChatView");
            }
        });

        addPhotoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddImageActivity.class);
                startActivity(i);
                // startActivity only schedules the launch, so the selection is already on the
                // presenter when the new activity starts.
                mPresenter.setCurrentSelectedDialog(model);
            }
        });

        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = input_edit.getText().toString();
                // matches("") is true only for the empty string, so text made only of spaces is
                // still sent. After sending, the field is cleared for the next message.
                if (!input.matches("")) {
                    mPresenter.sendMessage(input.toString(),intPosition);
                    input_edit.setText("");
                }
            }
        });

        return view;
    }

    private void initAdapterMessages() {
        // The incoming-text holder gets a payload whose avatar listener does nothing, so tapping
        // an avatar has no effect.
        CustomIncomingTextMessageViewHolder.Payload payload = new CustomIncomingTextMessageViewHolder.Payload();
        payload.avatarClickListener = new CustomIncomingTextMessageViewHolder.OnAvatarClickListener() {
            @Override
            public void onAvatarClick() {
                // do nothing
            }
        };

        MessageHolders holdersConfig = new MessageHolders()
                .setIncomingTextConfig(
                        CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message, payload)
                .setOutcomingTextConfig(
                        CustomOutcomingTextMessageViewHolder.class, R.layout.item_custom_outcoming_text_message)
                .setIncomingImageConfig(
                        CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(
                        CustomOutcomingImageMessageViewHolder.class, R.layout.item_custom_outcoming_image_message);

        // chatkit compares each message's author id with this id to pick the outgoing holders;
        // messages from any other author use the incoming ones.
        String id = mPresenter.getUser().getId();
        mAdapter = new MessagesListAdapter<>(id, holdersConfig, new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                // An empty URL is skipped and leaves the ImageView as it is. Any other URL is
                // loaded by Picasso.
                if (!url.equalsIgnoreCase("")) {
                    Picasso.get().load(url).into(imageView);
                }
            }
        });
    }

    public void showMessage(Message message) {
        Util.hideLoader();
        // The message goes in at the start of chatkit's list, which is the newest end. false keeps
        // the list from scrolling to it.
        mAdapter.addToStart(message, false);
    }
}
