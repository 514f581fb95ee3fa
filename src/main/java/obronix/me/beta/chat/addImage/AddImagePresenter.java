/*
 * Connects the image-sending view to the interactor and the data repository. sendImage asks the
 * PhotoEditor for a bitmap and passes it to the interactor. The upload result comes back through
 * onUploadImageCompleted, which either confirms to the view or shows an error dialog. The current
 * project, user and dialog are read from the repository each time they are requested.
 */
package obronix.me.beta.chat.addImage;

import obronix.me.beta.R;
import obronix.me.beta.chat.dialog.model.ListChatModel;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.graphics.Bitmap;

import androidx.core.util.Preconditions;

import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;

public class AddImagePresenter implements AddImageContract.Presenter {

    private AddImageView mView;
    private DataSource mDataRepository;
    private AddImageInteractor interactor;

    public AddImagePresenter(DataSource dataRepository, AddImageView view) {
        // Both arguments are required; a null one throws before anything is wired.
        mView = Preconditions.checkNotNull(view);

        mDataRepository = Preconditions.checkNotNull(dataRepository);

        mView.setPresenter(this);

        interactor = new AddImageInteractor(this);
    }

    @Override
    public void start() {
        // The interactor needs the view's activity for resources. Until start runs, sendMessage
        // has no activity to read strings from.
        interactor.setActivity(mView.getActivity());
    }

    @Override
    public void onUploadImageCompleted(int response) {
        // Only 200 counts as success; the interactor sends 500 on failure, and any other value is
        // handled the same way.
        if (response != 200) {
            String title = mView.getActivity().getResources().getString(R.string.alert_error_title);
            String message = mView.getActivity().getResources().getString(R.string.alert_error_message);

            mView.showMessageDialog(
                    title,
                    message,
                    mView.getActivity().getDrawable(R.drawable.account_circle)
            );
        } else {
            mView.onImageSent();
        }
    }

    @Override
    public void sendImage(PhotoEditor mPhotoEditor) {
        mPhotoEditor.saveAsBitmap(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                interactor.sendImageMessage(bitmap);
            }

            // Saving the edited bitmap failed, so nothing is uploaded and the same error dialog as
            // for a failed upload is shown.
            @Override
            public void onFailure(Exception e) {
                String title = mView.getActivity().getResources().getString(R.string.alert_error_title);
                String message = mView.getActivity().getResources().getString(R.string.alert_error_message);

                mView.showMessageDialog(
                        title,
                        message,
                        mView.getActivity().getDrawable(R.drawable.account_circle)
                );
            }
        });
    }

    @Override
    public Project getCurrentProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public ListChatModel getCurrentDialog() {
        return mDataRepository.getSelectedListChat();
    }
}
