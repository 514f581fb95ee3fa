/*
 * Takes a photo with the device camera and hands it to an editing fragment so it can be sent in
 * chat. On first creation it checks storage permission, creates an empty image file and launches
 * the camera with a content URI for that file. The file path is kept in mCurrentPhotoPath and
 * saved across recreation, so the camera's reply can still be used. A successful capture mounts
 * AddImageView with the path and a new AddImagePresenter. Any other result returns to MainActivity
 * and closes this screen.
 */
package obronix.me.beta.chat.addImage;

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

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class AddImageActivity extends AddImageBaseActivity {


    /**
     * Kept so the anonymous permission listener can use this activity as a Context.
     */
    private Activity mActivity;
    private AddImageView addImageView;

    /**
     * Absolute path of the file the camera writes into. It is set before the camera starts and
     * restored in onCreate after recreation.
     */
    private String mCurrentPhotoPath;
    /**
     * Request code that onActivityResult checks to recognise the camera's reply.
     */
    private static final int CAMERA_REQUEST = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setOrientation(this);

        setContentView(R.layout.activity_chat_add_image);

        mActivity = this;

        if (savedInstanceState != null) {
            // Recreated while the camera app was in front: keep the file it writes to and wait for
            // its result instead of opening the camera again.
            mCurrentPhotoPath = savedInstanceState.getString("photo_path");
            if (mCurrentPhotoPath != null) return;
        }

        StoragePermissionManager.validatePermission(this, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {

                // Allow file:// URIs to be exposed to the camera app on API 24+
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        // The method is looked up and invoked by reflection. If either step
                        // throws, the stack trace is printed and the capture still goes ahead.
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The flow continues only when some app can handle the capture intent; if none
                // can, nothing is launched.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                    File photoFile = null;
                    try {
                        // If creating the file throws, photoFile stays null and the camera is not
                        // started.
                        photoFile = FileUtils.createImageFile(mActivity);

                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {

                    }
                    if (photoFile != null) {
                        // The URI is built with the app's FileProvider authority, so the camera
                        // app can write into this app's file.
                        Uri photoURI = FileProvider.getUriForFile(mActivity,
                                Costants.FILE_PROVIDE_AUTHORTY,
                                photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, CAMERA_REQUEST);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as the user backing out of the camera, leads to the else branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                    addImageView = AddImageView.newInstance();

                    Bundle b = new Bundle();
                    // The fragment receives, under the key "image", the same path the camera wrote
                    // to.
                    b.putString("image", mCurrentPhotoPath);
                    Log.i("DBG", mCurrentPhotoPath);
                    addImageView.setArguments(b);

                    // The presenter gets its repository from Injection and takes the new fragment
                    // as its view.
                    addImageView.setPresenter(new AddImagePresenter(Injection.provideDataRepository(getApplicationContext()), addImageView));

                    ActivityUtils.addFragmentWithBundleToActivityWithTag(getSupportFragmentManager(), addImageView, R.id.frame_container_add_image, "AddImageView");
                }
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one. finish then removes this screen from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads; a non-null path there stops a second camera
        // launch.
        outState.putString("photo_path", mCurrentPhotoPath);
    }
}
