/*
 * Mediates between UploadImageView, the DataSource repository and UploadImageInteractor for the
 * image upload screen. The constructor registers itself with the view and creates the interactor.
 * start then passes the view's activity to the interactor, which must happen before an upload or
 * member lookup. View requests go out through uploadImage and getProjectMembers; the interactor
 * answers through onUploadPhotoCompleted and onMemberProjectRetrieved, which hide loaders and show
 * either an error message or the next view state. The remaining getters read selection and user
 * data from the repository.
 */
package obronix.me.beta.documents.showDocuments.uploadImage;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Preconditions;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class UploadImagePresenter implements UploadImageContract.Presenter
{

    private UploadImageView mView;
    private DataSource mDataRepository;
    private UploadImageInteractor interactor;
    private File mFile2Upload = null;

    public UploadImagePresenter(@NonNull DataSource dataSource, @NonNull UploadImageView view)
    {
        mView = Preconditions.checkNotNull(view);
        mDataRepository = Preconditions.checkNotNull(dataSource);
        mView.setPresenter(this);
        interactor = new UploadImageInteractor(this);


    }

    @Override
    public void start()
    {
        interactor.setActivity(mView.getActivity());
    }


    /**
     * Only 200 counts as success, which calls onImageSent; any other value shows an error dialog
     * with the account_circle icon.
     */
    @Override
    public void onUploadImageCompleted(int error)
    {
        if (error != 200)
        {
            String title = this.mView.getActivity().getResources().getString(R.string.alert_error_title);
            String message = this.mView.getActivity().getResources().getString(R.string.alert_error_message);
            mView.showMessageDialog(title, message, mView.getActivity().getDrawable(R.drawable.account_circle));
        }
        else
        {
            mView.onImageSent();
        }
    }

    @Override
    public int getSelectedFolderIndex()
    {
        return mDataRepository.getSelectedFolderIndex();
    }

    @Override
    public void uploadImage(final Folder mFolder, String fileDirectory, String fileName, final ArrayList<ProjectMember> listUser)
    {
        // Nothing is built or uploaded until storage permission is granted.
        StoragePermissionManager.validatePermission(mView.getActivity(), new StoragePermissionManager.OnPermissionGrantedListener()
        {
            @Override
            public void onPermissionGranted()
            {
                mView.showLoader();
                User mUser = getCurrentUser();
                String id = getDynamicUserID();

                // Day/month/year with two-digit day and month, formatted in the device's default
                // locale.
                String creationDate = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().
                        getTime());

                Log.i("FFF", "" + "out");
                Log.i("FFF", "" + "permission");
                File myNewFile = new File(fileDirectory);
                // File extension, taken after the last dot of the path
                String nameImage = fileDirectory.split("\\.")[fileDirectory.split("\\.").length - 1];
                // Size is the file's byte count as text (File.length gives 0 for a missing file).
                // The cloud URL starts empty and is filled in by the interactor, and the last
                // argument is true.
                Document mDoc = new Document(fileName, creationDate, mUser.getName() + " " + mUser.getSurname(), id,
                        "", nameImage, fileDirectory, myNewFile.length() + "", true);

                interactor.uploadImage(mFolder, mDoc, listUser);
            }
        });
    }

    @Override
    public void onUploadPhotoCompleted(int error)
    {
        // The percentage loader is closed for both outcomes; only on success is the plain loader
        // hidden and notification for the selected folder turned off.
        mView.hideLoaderPercentage(error);
        if (error != 200)
        {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
        else
        {
            mView.hideLoader();
            mView.disableNotificationAtSelectedFolder();
        }
    }

    @Override
    public void getProjectMembers()
    {
        mView.showLoader();
        interactor.getProjectMembers();
    }

    @Override
    public Project getSelectedProject()
    {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public User getCurrentUser()
    {
        return mDataRepository.getUser();
    }

    @Override
    public void onMemberProjectRetrieved(ArrayList<ProjectMember> userList, int error)
    {
        // Closes the loader opened in getProjectMembers before showing either the error or the
        // member pop-up.
        mView.hideLoader();
        if (error != 200)
        {
            String title = mView.getString(R.string.alert_error_title);
            String message = mView.getString(R.string.alert_error_message);
            mView.showMessage(title, message);
        }
        else
        {
            mView.showFirstFilePopUp(userList);
        }
    }

    @Override
    public Folder getFolderByPosition(int position)
    {
        return mDataRepository.getCachedFolderList().get(position);
    }

    @Override
    public File saveImage(PhotoEditor mPhotoEditor)
    {
        File photoFile = null;
        try
        {
            // Returns a new image file from FileUtils, or null if creating it throws.
            photoFile = FileUtils.createImageFile(mView.getActivity());
        }
        catch (IOException ex)
        {

        }
        return photoFile;
    }

    @Override
    public String getDynamicUserID()
    {
        return mDataRepository.getDynamicUserID();
    }
}
