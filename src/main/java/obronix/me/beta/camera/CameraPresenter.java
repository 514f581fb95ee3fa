/*
 * Saves the photo edited on the edit screen, picks how to compress it, and forwards gallery and
 * report calls to the data source or the camera screen. savePhoto runs as a chain of callbacks:
 * storage permission, then a new image file, then the editor writes a PNG into it, then text
 * recognition on that file, and finally the host receives the resulting path through onPhotoSaved.
 * The presenter casts its activity to EditActivity on the save path and to CameraActivity for
 * gallery results, so each path works only with the matching host. The modality field is refreshed
 * from the activity on each successful save.
 */
package obronix.me.beta.camera;

import obronix.me.beta.R;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.TextRecognitionManager;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import id.zelory.compressor.Compressor;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.SaveSettings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CameraPresenter implements CameraContract.Presenter {

    private Activity mActivity;
    private DataSource mDataRepository;

    /**
     * Default mode. A successful save overwrites it with the activity's value, and "opt" is what
     * enables the smaller compression branch below.
     */
    private String modality = "opt";

    public CameraPresenter(DataSource mDataRepository, Activity activity) {
        mActivity = activity;
        this.mDataRepository = mDataRepository;
        // The presenter registers itself only with an EditActivity host; for any other activity
        // the constructor leaves the view's presenter untouched.
        if (mActivity instanceof EditActivity) {
            ((EditActivity) mActivity).setPresenter(this);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void savePhoto(final PhotoEditor photoEditor) {
        // All saving happens inside the grant callback, so nothing is written unless storage
        // permission is granted.
        StoragePermissionManager.validatePermission(mActivity, new StoragePermissionManager.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                ((EditActivity) mActivity).showLoader();
                new SimpleDateFormat("dd-MM-yyyy hh:mm:ss").format(Calendar.getInstance().getTime());

                File imagesFile = null;
                try {
                    // If creating the file fails, the loader shown above is hidden, an error
                    // dialog is requested, and the method returns before the editor is asked to
                    // save.
                    imagesFile = FileUtils.createImageFile(mActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                    ((EditActivity) mActivity).hideLoader();
                    String title = mActivity.getResources().getString(R.string.alert_error_title);
                    String message = mActivity.getResources().getString(R.string.alert_error_message);
                    ((EditActivity) mActivity).showMessageDialog(title, message, mActivity.getDrawable(R.drawable.account_circle));
                    return;
                }
                // The editor writes a lossless PNG at quality 100, keeps transparency and clears
                // its overlay views after saving; the real compression choice is made only later.
                SaveSettings saveSettings = new SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .setCompressFormat(Bitmap.CompressFormat.PNG)
                        .setCompressQuality(100)
                        .build();
                // This effectively final copy lets the anonymous listener and the lambda below
                // capture the file.
                File finalImagesFile = imagesFile;
                photoEditor.saveAsFile(imagesFile.getPath(),  saveSettings, new PhotoEditor.OnSaveListener() {
                    @Override
                    public void onSuccess(String imagePath) {
                        modality = ((EditActivity) mActivity).getModality();

                        Uri compressedFromTheBeginning = Uri.fromFile(finalImagesFile);

                        // Recognition runs on the saved PNG. Its boolean result decides the
                        // compression branch and is also reported in the event at the end.
                        TextRecognitionManager.recognizeText(compressedFromTheBeginning, mActivity.getApplicationContext(), textRecognized -> {

                            String originFlag;
                            boolean isFromGallery = false;

                            // Any exception while reading the source is swallowed and leaves
                            // isFromGallery false, so the photo is treated as a camera shot.
                            try {
                                originFlag = ((EditActivity)mActivity).getSource();

                                if(!Util.isStringNull(originFlag))
                                    if(originFlag.equalsIgnoreCase("gallery")) {
                                        isFromGallery = true;
                                    }
                            } catch (Exception e) { }

                            // Optimized modality compresses only camera shots without recognized text
                            if (modality.equalsIgnoreCase("opt") && (!isFromGallery) && (!textRecognized)) {
                                // Example: modality "opt", a source other than "gallery" and no
                                // text found lead here; the same shot with text found takes the
                                // full branch.
                                Log.i("cameraPhotoSingle", "photo status COMPRESS");
                                NewImageCompression imageCompressionClass = new NewImageCompression(mActivity);
                                String imageCompressed = imageCompressionClass.compressImage(compressedFromTheBeginning);
                                ((EditActivity) mActivity).onPhotoSaved(imageCompressed);
                            } else {
                                Log.i("cameraPhotoSingle", "photo status FULL");
                                File newFile;
                                try {
                                    // In the full branch the photo becomes a JPEG at quality 99,
                                    // scaled to fit within 2048 by 1536 and written to the app's
                                    // external Pictures directory.
                                    newFile = new Compressor(mActivity)
                                            .setMaxWidth(2048)
                                            .setMaxHeight(1536)
                                            .setQuality(99)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                            .setDestinationDirectoryPath(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                            .compressToFile(finalImagesFile);
                                } catch (java.io.IOException e) {
                                    // If compression throws, the uncompressed PNG path is used
                                    // instead, so onPhotoSaved still receives a path.
                                    newFile = finalImagesFile;
                                }
                                ((EditActivity) mActivity).onPhotoSaved(newFile.getAbsolutePath());
                            }

                            // The event reports the size of the saved PNG, not of the compressed
                            // output, along with the inputs that chose the branch.
                            IftttManager.writePhotoTakenEvent(finalImagesFile.length(), modality, isFromGallery, textRecognized);
                        });

                    }

                    // A failed editor save only requests an error dialog. onPhotoSaved is not
                    // called, so the edit screen stays open.
                    @Override
                    public void onFailure(Exception exception) {
                        String title = mActivity.getResources().getString(R.string.alert_error_title);
                        String message = mActivity.getResources().getString(R.string.alert_error_message);
                        ((EditActivity) mActivity).showMessageDialog(title, message, mActivity.getDrawable(R.drawable.account_circle));
                    }
                });
            }
        });
    }

    @Override
    public void getGalleryItems() {
        // The interactor reports back through onGalleryItemsRetrieved on this presenter.
        CameraInteractor.getGalleryItems(this);
    }

    /**
     * This casts to CameraActivity, so it is valid only when the presenter was built with the
     * camera screen.
     */
    @Override
    public void onGalleryItemsRetrieved(ArrayList<ItemGallery> imageList) {
        ((CameraActivity) mActivity).onGalleryItemsRetrieved(imageList);
    }

    /**
     * These methods and the ones below delegate straight to the data source without adding logic.
     */
    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public void addPhotoReport(PhotoGallery mPhotoGallery) {
        mDataRepository.addPhotoReport(mPhotoGallery);
    }

    @Override
    public void removePhotoReport(PhotoGallery photoGallery) {
        mDataRepository.removePhotoReport(photoGallery);
    }
}
