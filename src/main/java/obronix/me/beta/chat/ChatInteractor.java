/*
 * Reads and writes chat data in Firebase Realtime Database for the presenter's current project and
 * user. retrieveDialogs keeps a live listener on the user's conversation list, caches it, starts
 * message listening on the selected conversation the first time, and seeds an assistant
 * conversation when the list is empty. retrieveMessage moves its listeners onto one conversation's
 * message node, turns each child into a Message for the presenter, and clears that conversation's
 * hasNews flag. sendMessage, setAssistantMessage and addNewDialog each write several paths in a
 * single updateChildren call. getProjectMembers reads the project's collaborators once.
 */
package obronix.me.beta.chat;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Author;
import obronix.me.beta.chat.model.ChatModel;
import obronix.me.beta.chat.model.Message;
import obronix.me.beta.data.source.model.Notification;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.projectInvitation.Collaborator;
import obronix.me.beta.utils.Costants;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatInteractor {
  /**
   * The default database instance; the FirebaseDatabase.getInstance() calls elsewhere in this
   * class return the same instance.
   */
  private FirebaseDatabase database = FirebaseDatabase.getInstance();
  private ChatPresenter mPresenter;
  private DatabaseReference myRefDialog;
  private Message message;
  private ValueEventListener listenerDialog;
  /**
   * Replaced by a new list on every snapshot, so a list obtained from getCachedListChatModel stops
   * reflecting updates after the next change.
   */
  private ArrayList<ListChatModel> cachedListChatModel = new ArrayList<>();
  /**
   * The assistant's user key; sendMessage matches receivers against it to choose where the mirror
   * list entry goes.
   */
  private String assistantID = "7ey7UTR7OSX5QRid8DFERj4EiGk2";
  private String projectAssistantID = "-MRyTWuL4WLWg9XC9RqY";
  DatabaseReference myRefMessages;
  ChildEventListener childEventListenerRetrieveMessage;
  ValueEventListener valueEventListenerEmptyState;

  public ChatInteractor(ChatPresenter mPresenter) {
    this.mPresenter = mPresenter;
  }

  /**
   * Retrieve all linked dialog to the user
   */
  public void retrieveDialogs() {
    final Project curP = mPresenter.getCurrentProject();
    User mySelf = mPresenter.getUser();
    cachedListChatModel = new ArrayList<>();

    // Detaches the earlier listener so that repeated calls leave only one listener rebuilding the
    // cache.
    if(listenerDialog != null){
      myRefDialog.removeEventListener(listenerDialog);
    }
    listenerDialog = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // Rebuilt from scratch because a value event delivers the whole conversation list each
        // time.
        cachedListChatModel = new ArrayList<>();
        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
          ListChatModel user = postSnapshot.getValue(ListChatModel.class);
          // The child key is the conversation ID, which getValue does not fill in, so it is copied
          // onto the model here.
          user.setCommunicationID(postSnapshot.getKey());
          cachedListChatModel.add(user);
        }
        // Message listening starts only on the first non-empty snapshot, while no child listener
        // exists yet. For example, with three conversations and selected index 2, the third
        // conversation's ID is opened. Later snapshots only refresh the list.
        if(cachedListChatModel.size() > 0 && childEventListenerRetrieveMessage == null) {
          retrieveMessage(cachedListChatModel.get(mPresenter.getChatSelectedIndex()).getCommunicationID()); // first time
        }else{
          mPresenter.closeLoader();
        }
        // On an empty list the presenter shows the empty state and an assistant conversation is
        // written. That write fires this listener again with one entry, which then reaches
        // retrieveMessage and refreshDialog.
        if(cachedListChatModel.size() == 0){
          mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
        }
        if(cachedListChatModel.size()==0){
          setAssistantMessage();
        }else{
          mPresenter.refreshDialog(cachedListChatModel);
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {

      }
    };
    myRefDialog = FirebaseDatabase.getInstance().getReference("list_chat").child(curP.getId()).child(mySelf.getId());
    myRefDialog.addValueEventListener(listenerDialog);
  }

  /**
   * Retrieve and setup child event listener for ech dialog
   */
  public void retrieveMessage(final String idCommunication) {
    final Project curP = mPresenter.getCurrentProject();
    final User mySelf = mPresenter.getUser();
    // This special ID gets a local greeting pushed to the presenter without a database read; the
    // listeners below are still attached.
    if(idCommunication.equalsIgnoreCase("chat_id")) {
      Author author = new Author(assistantID, "Consulente myOBRONIX", "", true);
      Date  currTimeAndDate = Calendar.getInstance().getTime();
      message = new Message("chatMessageID", author, "Posso aiutarti", currTimeAndDate, "");
      mPresenter.refreshMessage(message);
    }
    // Both listeners are attached together further down, so checking the child listener alone is
    // enough to know that both must be detached.
    if(childEventListenerRetrieveMessage!=null){
      myRefMessages.removeEventListener(childEventListenerRetrieveMessage);
      myRefMessages.removeEventListener(valueEventListenerEmptyState);
    }
    myRefMessages = database.getReference().child("detail_chat"+"/"+idCommunication);
    childEventListenerRetrieveMessage = new ChildEventListener() {
      @Override
      public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
        ChatModel chatModel = dataSnapshot.getValue(ChatModel.class);
        String key = dataSnapshot.getKey();
        Author author = new Author(chatModel.getSenderID(), chatModel.getName()+ " "+chatModel.getSurname(), "", true);
        // Seconds become whole milliseconds via formatted text. For example, 12.5 becomes "12500",
        // which is parsed to 12500 ms.
        String formatted = String.format("%.0f", chatModel.getTimeStamp() * 1000.0);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(formatted));
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date  currTimeAndDate = cal.getTime();
        message = new Message(key, author, chatModel.getContent(), currTimeAndDate, chatModel.getUrlImage());

        // Every delivered message clears hasNews, including one call for each existing child when
        // the listener is first attached.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("list_chat" + "/" + curP.getId() + "/"+mySelf.getId()+"/"+idCommunication+"/hasNews", false);
        database.getReference().updateChildren(childUpdates);
        mPresenter.refreshMessage(message);
      }

      @Override
      public void onChildChanged(DataSnapshot dataSnapshot, String s) {

      }

      @Override
      public void onChildRemoved(DataSnapshot dataSnapshot) {

      }

      @Override
      public void onChildMoved(DataSnapshot dataSnapshot, String s) {

      }

      @Override
      public void onCancelled(DatabaseError databaseError) {

      }
    };
    myRefMessages.addChildEventListener(childEventListenerRetrieveMessage);
    // addValueEventListener returns the listener it was given, which is kept so the next
    // conversation switch can remove it. It reports 0 when the node is absent and 1 otherwise.
    valueEventListenerEmptyState = myRefMessages.addValueEventListener(new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if(dataSnapshot.getValue()==null){
          mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
        }else{
          mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
        }
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {

      }
    });
    // Cleared once right away, so a conversation with no messages is also marked as seen.
    Map<String, Object> childUpdates = new HashMap<>();
    childUpdates.put("list_chat" + "/" + curP.getId() + "/"+mySelf.getId()+"/"+idCommunication+"/hasNews", false);
    database.getReference().updateChildren(childUpdates);
  }

  /**
   * Set a default message text for each new user
   */
  public void setAssistantMessage() {
    User mySelf = mPresenter.getUser();
    final Project curP = mPresenter.getCurrentProject();
    String userName = mySelf.getName();
    String senderMessage = userName + ", " + mPresenter.getActivity().getResources()
        .getString(R.string.default_message_chat);
    String surname = "";
    String name = "";
    // The greeting's sender name depends on the device language: a German locale gets a single
    // name with an empty surname, and other locales get a first name and a surname.
    if(Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
      name = "Martina Keller";
    }else{
      name = "Lucia";
      surname = "Ferraro";
    }

    Map<String, Object> childUpdates = new HashMap<>();
    Date currentTime = Calendar.getInstance().getTime();
    String keyMessage = database.getReference().push().getKey();
    // Integer division happens before widening, so the value is whole seconds; for example,
    // 1234567 ms gives 1234.0.
    double timestamp = System.currentTimeMillis() / 1000;
    ChatModel chatModel = null;
    ListChatModel listChatModel = null;

    chatModel = new ChatModel(senderMessage, "", assistantID, timestamp, name, surname);
    listChatModel = new ListChatModel(assistantID, name, surname, senderMessage, "",
        "" + timestamp, false);

    // A fresh conversation key. The message and the list entry go out in one multi-path update, so
    // both are written together or not at all.
    String getUniqueID = database.getReference().push().getKey();

    childUpdates.put("detail_chat"+"/"+getUniqueID+"/"+keyMessage, chatModel);
    childUpdates.put("list_chat" + "/" + curP.getId() + "/"+mySelf.getId()+"/"+getUniqueID, listChatModel);

    database.getReference().updateChildren(childUpdates);
  }

  /**
   * Send message from sender to receiver
   * @param message
   * @param receiver
   */
  public void sendMessage(ListChatModel receiver, String message) {
    User mySelf = mPresenter.getUser();
    final Project curP = mPresenter.getCurrentProject();

    Map<String, Object> childUpdates = new HashMap<>();
    Date currentTime = Calendar.getInstance().getTime();
    String keyMessage = database.getReference().push().getKey();
    final Author author = new Author(mySelf.getId(), mySelf.getName()+ " "+mySelf.getSurname(), "", true);

    double timestamp = System.currentTimeMillis() / 1000;
    ChatModel chatModel = null;
    ListChatModel listChatModelReceiver = null;
    // The sender's own list entry describes the receiver, and the receiver's entry describes the
    // sender. The final constructor argument is false for the sender's copy and true for the
    // receiver's copy.
    listChatModelReceiver = new ListChatModel(receiver.getReceiverUserId(), receiver.getUserName(), receiver.getUserSurname(), message, "",
            "" + timestamp, false);
    chatModel = new ChatModel(message, "", mySelf.getId(), timestamp, mySelf.getName(), mySelf.getSurname());
    ListChatModel listChatModelSender = null;
    listChatModelSender = new ListChatModel(mySelf.getId(), mySelf.getName(), mySelf.getSurname(), message, "",
            "" + timestamp, true);

    // The notification is stored under its own pushed key in the same atomic update as the
    // message.
    String keyNotification = database.getReference().push().getKey();
    String title = Costants.NEW_CHAT_TITLE_NOTIFICATION;
    Notification notification = new Notification(mySelf.getId(), receiver.getReceiverUserId(), Costants.NEW_CHAT_TITLE_NOTIFICATION + " " + mySelf.getName() + " " + mySelf.getSurname(), message,
                                                 Costants.NOTIFICATION_CHAT, curP.getId() );
    // The message lands under the receiver's conversation ID, which both users' list entries
    // share.
    childUpdates.put("detail_chat" + "/" + receiver.getCommunicationID() + "/" + keyMessage, chatModel);
    childUpdates.put("notification" +  "/" + keyNotification, notification);
    childUpdates.put("list_chat" + "/" + curP.getId() + "/" + mySelf.getId() + "/" + receiver.getCommunicationID() ,
        listChatModelReceiver);
    // The mirror entry for an assistant conversation goes under projectAssistantID instead of the
    // current project, so it is written to a fixed project node.
    if(receiver.getReceiverUserId().equalsIgnoreCase(assistantID)){
      childUpdates.put("list_chat" + "/" + projectAssistantID + "/"
              + receiver.getReceiverUserId() + "/" + receiver.getCommunicationID(), listChatModelSender);
    }else {
      childUpdates.put("list_chat" + "/" + curP.getId() + "/"
              + receiver.getReceiverUserId() + "/" + receiver.getCommunicationID(), listChatModelSender);
    }

    database.getReference().updateChildren(childUpdates);
  }

  /**
   * Reads the current cache and throws IndexOutOfBoundsException for a position outside it.
   */
  public ListChatModel getDialogAtPos(int position) {
    return cachedListChatModel.get(position);
  }

  public ArrayList<ListChatModel> getCachedListChatModel() {
    return cachedListChatModel;
  }

  public void getProjectMembers() {
    Project curP = mPresenter.getCurrentProject();
    FirebaseDatabase
        .getInstance().getReference("project_collaborators")
        .child(curP.getId())
        .addListenerForSingleValueEvent(new ValueEventListener() {
          @Override public void onDataChange(DataSnapshot dataSnapshot) {
            ArrayList<ProjectMember> projectMembers = new ArrayList<ProjectMember>();
            for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
              // Each collaborator's key becomes the member ID; the other member fields come from
              // the stored record.
              Collaborator c = postSnapshot.getValue(Collaborator.class);
              ProjectMember projectMember = new ProjectMember(c.getName(), c.getSurname(), c.getRole(), false, "");
              projectMember.setIdMember(postSnapshot.getKey());
              projectMembers.add(projectMember);
            }
            // 200 marks success, matching the contract's documented convention.
            mPresenter.onProjectMembersRetrieved(projectMembers, 200);
          }
          @Override public void onCancelled(DatabaseError databaseError) {
            // On cancellation the presenter gets an empty list together with Firebase's error code
            // in place of 200.
            mPresenter.onProjectMembersRetrieved(new ArrayList<ProjectMember>(), databaseError.getCode());
          }
        });
  }

  /**
   * Adds an empty conversation to the current user's and the receiver's lists under a freshly
   * pushed key.
   */
  public void addNewDialog(ProjectMember receiver) {
    final Project curP = mPresenter.getCurrentProject();
    User mySelf = mPresenter.getUser();
    // Whole seconds, as in setAssistantMessage; both entries start with an empty last message.
    double timestamp = System.currentTimeMillis() / 1000;
    Map<String, Object> childUpdates = new HashMap<>();
    ListChatModel listChatModelReceiver = null;
    listChatModelReceiver = new ListChatModel(receiver.getIdMember(), receiver.getName(),receiver.getSurname(), "", "",
        "" + timestamp, false);
    ListChatModel listChatModelSender = null;
    listChatModelSender = new ListChatModel(mySelf.getId(), mySelf.getName(), mySelf.getSurname(), "", "",
        "" + timestamp, false);
    // One pushed key is used for both users' entries, so the conversation ID is identical in each
    // list.
    String getUniqueID = database.getReference().push().getKey();
    childUpdates.put("list_chat" + "/" + curP.getId() + "/"+mySelf.getId()+"/"+getUniqueID, listChatModelReceiver);
    childUpdates.put("list_chat" + "/" + curP.getId() + "/"+receiver.getIdMember()+"/"+getUniqueID, listChatModelSender);
    database.getReference().updateChildren(childUpdates);
  }
}
