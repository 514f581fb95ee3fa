/*
 * Uploads an edited chat image to Firebase Storage, then posts a chat message that carries its
 * download URL. sendImageMessage compresses the bitmap to JPEG and stores it under the project and
 * conversation. It then asks for the download URL; on success it calls sendMessage and reports 200
 * to the presenter, and on any failure it reports 500. sendMessage writes the message, a
 * notification and both users' chat-list entries in one database update. Project, user and dialog
 * are read from the presenter on each call, and setActivity must run before sendMessage because
 * string resources come from that activity.
 */
package obronix.me.beta.chat.addImage;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.chat.model.Author;
import obronix.me.beta.chat.model.ChatModel;
import obronix.me.beta.data.source.model.Notification;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.Costants;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddImageInteractor {

    private AddImagePresenter mPresenter;
    private Activity activity;

    public AddImageInteractor(AddImagePresenter presenter) {
        this.mPresenter = presenter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    void sendImageMessage(Bitmap bitmap) {
        final StorageReference storageRef = FirebaseStorage.getInstance().getReference();

        Project selectedProject = mPresenter.getCurrentProject();
        ListChatModel curDialog = mPresenter.getCurrentDialog();
        // push().getKey() only generates a unique key on the client; nothing is written to the
        // database here. The key becomes the stored file's name.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();

        // The path is chat/<project id>/<communication id>/<key>, so each image is its own object
        // under its conversation.
        final StorageReference imagesRef = storageRef.child("chat/" + selectedProject.getId() + "/" + curDialog.getCommunicationID() + "/" + id);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole encoded image is held in memory as a
        // byte array before the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        UploadTask uploadTask = imagesRef.putBytes(data);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the chained task fail. An upload error therefore reaches the
                // completion listener as unsuccessful and is reported as 500.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    String imageUrl = downloadUri.toString();

                    // The message body is only the download URL string.
                    sendMessage(curDialog, imageUrl + "");

                    // This is reported as soon as the database write is issued, without waiting
                    // for it to finish.
                    mPresenter.onUploadImageCompleted(200);
                } else {
                    mPresenter.onUploadImageCompleted(500);
                }
            }
        });
    }

    public void sendMessage(ListChatModel dialog, String message) {
        User currentLoggedUser = mPresenter.getCurrentUser();
        Project currentProject = mPresenter.getCurrentProject();

        Date currentTime = Calendar.getInstance().getTime();

        // Key of the new message inside the conversation's detail table.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        Author author = new Author(currentLoggedUser.getId(), currentLoggedUser.getName() + " " + currentLoggedUser.getSurname(), "", true);

        // Integer division gives whole seconds before widening to double; for example,
        // 1700000123456 ms becomes 1700000123.0.
        double timestamp = System.currentTimeMillis() / 1000L;

        ChatModel chatModel = new ChatModel("", message, currentLoggedUser.getId(), timestamp, currentLoggedUser.getName(), currentLoggedUser.getSurname());

        // Built from the receiver's id and name but stored under the current user's list entry,
        // while senderModel goes under the receiver's entry. Each person's list therefore names
        // the other side. The preview text is the localised image label, not the URL.
        ListChatModel receiverModel = new ListChatModel(dialog.getReceiverUserId(),
                dialog.getUserName(),
                dialog.getUserSurname(),
                activity.getResources().getString(R.string.image_message),
                "",
                timestamp + "",
                false);

        ListChatModel senderModel = new ListChatModel(currentLoggedUser.getId(),
                currentLoggedUser.getName(),
                currentLoggedUser.getSurname(),
                activity.getResources().getString(R.string.image_message),
                "",
                timestamp + "",
                true);

        String notificationId = FirebaseDatabase.getInstance().getReference().push().getKey();

        Notification notification = new Notification(
                currentLoggedUser.getId(),
                dialog.getReceiverUserId(),
                activity.getString(R.string.new_chat_title_notification) + " " + currentLoggedUser.getName() + " " + currentLoggedUser.getSurname(),
                activity.getResources().getString(R.string.image_message),
                Costants.NOTIFICATION_CHAT,
                currentProject.getId()
        );

        // All four paths go into a single updateChildren call, so Firebase applies them together
        // or not at all.
        Map<String, Object> updates = new HashMap<>();
        updates.put(activity.getString(R.string.table_detail_chat) + "/" + dialog.getCommunicationID() + "/" + key, chatModel);
        updates.put(activity.getString(R.string.table_notification) + "/" + notificationId, notification);

        updates.put(activity.getString(R.string.table_list_chat) + "/" + currentProject.getId() + "/" + currentLoggedUser.getId() + "/" + dialog.getCommunicationID(), receiverModel);
        updates.put(activity.getString(R.string.table_list_chat) + "/" + currentProject.getId() + "/" + dialog.getReceiverUserId() + "/" + dialog.getCommunicationID(), senderModel);

        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }
}
