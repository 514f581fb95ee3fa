/*
 * Declares the view and presenter roles for sending an edited image in chat. The view shows a
 * loader, a sent confirmation and message dialogs. The presenter sends the PhotoEditor's image and
 * serves the current project, user and dialog.
 */
package obronix.me.beta.chat.addImage;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.graphics.drawable.Drawable;

import ja.burhanrashid52.photoeditor.PhotoEditor;

public interface AddImageContract {

    interface View extends BaseView<Presenter> {
        void hideLoader();

        void showLoader();

        void onImageSent();

        void showMessageDialog(String title, String message, Drawable icon);
    }

    interface Presenter extends BasePresenter {

        /**
         * Receives a status code from the upload; AddImagePresenter treats only 200 as success.
         */
        void onUploadImageCompleted(int result);

        void sendImage(PhotoEditor editor);

        Project getCurrentProject();

        User getCurrentUser();

        ListChatModel getCurrentDialog();
    }
}
