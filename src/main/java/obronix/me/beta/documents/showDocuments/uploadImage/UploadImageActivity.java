/*
 * Opens the device camera to take a photo into a new file, then shows UploadImageView with that
 * file's path so the picture can be uploaded. onCreate checks storage permission, creates the file
 * with FileUtils and starts the capture through a FileProvider URI. onActivityResult then either
 * adds the fragment with its presenter or, on any non-OK result, returns to MainActivity. The
 * photo path lives in mCurrentPhotoPath and is saved across recreation, so a restarted activity
 * still knows the file when the camera result arrives.
 */
package obronix.me.beta.documents.showDocuments.uploadImage;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class UploadImageActivity extends AppCompatActivity
{

    /**
     * Holds this so the anonymous permission listener can pass the activity to FileUtils and
     * FileProvider.
     */
    private Activity mActivity;
    private UploadImageView uploadImageView;
    /**
     * Absolute path of the file the camera writes into; it is set before the capture starts, saved
     * in onSaveInstanceState and handed to the fragment under the "image" key.
     */
    private String mCurrentPhotoPath;

    /**
     * Request code that onActivityResult matches to recognise the capture result.
     */
    private static final int CAMERA_REQUEST = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(R.layout.activity_chat_add_image);

        mActivity = this;
        if (savedInstanceState != null)
        {
            // Recreated while the camera app was in front: keep the file it writes to and wait for
            // its result instead of opening the camera again.
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
            if (mCurrentPhotoPath != null) return;
        }
        StoragePermissionManager.validatePermission(this, new StoragePermissionManager.OnPermissionGrantedListener()
        {
            @Override
            public void onPermissionGranted()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    try
                    {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null when no installed app handles image capture; in
                // that case nothing is launched and the activity stays open with its layout.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null)
                {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try
                    {
                        // If creating the file throws, photoFile stays null and the camera is not
                        // started.
                        photoFile = FileUtils.createImageFile(mActivity);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    }
                    catch (IOException ex)
                    {
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null)
                    {
                        // The camera app gets a content URI from the FileProvider with the
                        // configured authority and writes the full-size image there, rather than
                        // returning a thumbnail in the result Intent.
                        Uri photoURI = FileProvider.getUriForFile(mActivity, Costants.FILE_PROVIDE_AUTHORTY, photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                    }
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if (requestCode == CAMERA_REQUEST)
            {
                if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
                {
                    // On a successful capture, builds the upload fragment with the photo path in
                    // its arguments, gives it a presenter backed by the data repository and adds
                    // it to frame_container_add_image under the tag "UploadImageView".
                    uploadImageView = UploadImageView.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("image", mCurrentPhotoPath);
                    uploadImageView.setArguments(bundle);
                    uploadImageView.setPresenter(new UploadImagePresenter(Injection.provideDataRepository(getApplicationContext()),
                            uploadImageView));
                    ActivityUtils.addFragmentWithBundleToActivityWithTag(getSupportFragmentManager(), uploadImageView, R.id.frame_container_add_image, "UploadImageView");
                    Log.i("PAA", "" + mCurrentPhotoPath);
                }
            }
        }
        else
        {
            // For a cancelled or failed capture, brings MainActivity forward, reusing an existing
            // instance in the task because of REORDER_TO_FRONT, and closes this screen.
            Intent mainActivity = new Intent(this.getApplicationContext(), MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mainActivity);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Must use the same "photo_path" key that onCreate reads back.
        outState.putString("photo_path", mCurrentPhotoPath);
    }

}
