/*
 * Drives the burst camera's upload cycle: each new, picked or edited photo goes through savePhoto,
 * which may compress it, uploads it and on success records the URL in the repository's preview
 * list and refreshes the strip. Upload results arrive asynchronously, so checkForUploadCompleted
 * and the completion callbacks share closeWhenUploaded and failedUploads; the callbacks change
 * them only inside runOnUiThread. A save press either closes the camera at once or waits, and each
 * later successful upload re-runs the check until nothing is pending. Editing goes through the
 * repository: openModifyActivity stores the item and substituteItem takes it back.
 */
package obronix.me.beta.cameraBurst;

import obronix.me.beta.camera.CameraInteractor;
import obronix.me.beta.camera.CameraPresenter;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.util.GalleryUtilInteractor;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.NewImageCompression;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the burst camera. Each shot (or picked image) is added to the repository's preview
 * list, compressed when the modality is "opt", uploaded to Storage under <project>/<name> and
 * marked uploaded with its cloud URL, which the screens that opened the camera then read. Photos
 * taken from the gallery tab are also added to the project gallery. Saving closes the camera once
 * every preview is uploaded.
 */
public class CameraBurstPresenter implements CameraBurstContract.Presenter {

    /**
     * Request code with which the editor's result returns to the activity.
     */
    private static final int EDIT_REQUEST_CODE = 1213;

    private final DataSource mDataRepository;
    private final CameraBurstActivity activity;
    /**
     * Set when save is pressed while uploads are still running: the last upload then closes the
     * camera.
     */
    private boolean closeWhenUploaded = false;
    /**
     * Previews whose upload failed; the next save press uploads them again.
     */
    private final ArrayList<PreviewObject> failedUploads = new ArrayList<>();

    public CameraBurstPresenter(DataSource dataRepository, CameraBurstActivity activity) {
        this.mDataRepository = dataRepository;
        this.activity = activity;
    }

    @Override
    public void start() {
    }

    @Override
    public String getDynamicUserID() {
        return mDataRepository.getDynamicUserID();
    }

    @Override
    public PreviewObject getItemToModify() {
        return mDataRepository.getObjectToModify();
    }

    @Override
    public void setItemToModify(PreviewObject previewObject) {
        mDataRepository.saveObjectToModify(previewObject);
    }

    /**
     * Opens the photo editor on the preview's file; the edited file comes back through
     * substituteItem.
     */
    @Override
    public void openModifyActivity(PreviewObject previewObject) {
        // Previews picked from the in-app gallery have no local file, so there is nothing to edit.
        if (previewObject.getFile() == null) {
            return;
        }
        // The item goes into the repository first, so substituteItem can find it with
        // getItemToModify when the edited path comes back.
        setItemToModify(previewObject);
        mDataRepository.setCurrentPhoto(BitmapFactory.decodeFile(previewObject.getFile().getAbsolutePath()));
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("source", "camera");
        intent.putExtra("modality", activity.getModality());
        activity.startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    @Override
    public void removeObjectList(PreviewObject object) {
        mDataRepository.removePreviewObjectList(object);
        activity.refreshPreview();
    }

    @Override
    public void removeAllPreviewObjects() {
        mDataRepository.removeAllPreviewObjectList();
    }

    /**
     * Copies each picked image into a local file and saves it like a shot.
     */
    @Override
    public void saveMultipleImagesFromPhoneGallery(List<? extends Uri> uriList) {
        for (Uri uri : uriList) {
            // Images that cannot be decoded are skipped; each of the others gets its own file and
            // a random name.
            Bitmap bitmap = FileUtils.getBitmapFromUri(activity, uri, null);
            if (bitmap == null) {
                continue;
            }
            try {
                File file = FileUtils.createImageFile(activity);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                PreviewObject previewObject = new PreviewObject(getRandomID(), file, false);
                previewObject.setComingFromPhoneGallery(true);
                // Added before the upload starts, so the strip shows it as not uploaded and a save
                // press waits for it; the "gallery" source skips compression.
                addPreviewObjectList(previewObject);
                savePhoto(previewObject, "gallery", activity.getIntent().getBooleanExtra("isFromGalleryTab", false),
                        activity.getIntent().getStringExtra("fileMangerPathToSave"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // One refresh after the loop; the uploads are still running and refresh the strip again as
        // each finishes.
        activity.refreshPreview();
    }

    @Override
    public void savePhoto(PreviewObject data, String source, boolean isFromGalleryTab, String fileManagerPath) {
        // Optimized modality compresses camera shots; gallery images keep their quality.
        if ("opt".equalsIgnoreCase(activity.getModality()) && "camera".equalsIgnoreCase(source)) {
            String compressed = new NewImageCompression(activity).compressImage(Uri.fromFile(data.getFile()));
            // If compression returns no path, the original file is uploaded.
            if (compressed != null) {
                data.setFile(new File(compressed));
            }
        }
        Project project = getSelectedProject();
        // Each photo is stored at <project id>/<name>; an edited photo keeps its name, so its
        // upload replaces the earlier object.
        final StorageReference imageRef = FirebaseStorage.getInstance().getReference().child(project.getId() + "/" + data.getName());
        imageRef.putFile(Uri.fromFile(data.getFile())).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    // Rethrowing fails the chained task, so an upload error reaches onComplete as
                    // an unsuccessful task.
                    throw task.getException();
                }
                return imageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (!task.isSuccessful()) {
                    // The preview stays not uploaded and is kept for retry; if a save was waiting,
                    // the wait ends and the loader is hidden, so the next save press retries it.
                    activity.runOnUiThread(() -> {
                        failedUploads.add(data);
                        if (closeWhenUploaded) {
                            closeWhenUploaded = false;
                            activity.hideLoader();
                        }
                    });
                    return;
                }
                String cloudUrl = task.getResult().toString();
                data.setCloudURL(cloudUrl);
                data.setUploaded(true);
                // The repository's list is told of the new state, and checkForUploadCompleted
                // reads that list.
                mDataRepository.updateStatusPreviewObjectList(data);
                if (isFromGalleryTab) {
                    GalleryUtilInteractor.addToPhotoFolder("", data.getName(), cloudUrl, "", false);
                }
                activity.runOnUiThread(() -> {
                    activity.refreshPreview();
                    // While a save waits, each finished upload re-runs the check; the one that
                    // leaves nothing pending closes the camera.
                    if (closeWhenUploaded) {
                        checkForUploadCompleted();
                    }
                });
            }
        });
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return mDataRepository.getPreviewObjectList();
    }

    @Override
    public String getRandomID() {
        return Util.getRandomKey();
    }

    @Override
    public Project getSelectedProject() {
        return mDataRepository.getSelectedProject();
    }

    /**
     * The edited file replaces the file of the item being modified, which is uploaded again.
     */
    @Override
    public void substituteItem(String path) {
        PreviewObject item = getItemToModify();
        // Without an item being modified or a path, nothing changes.
        if (item == null || path == null) {
            return;
        }
        item.setFile(new File(path));
        // Marked not uploaded before the new upload, so a save press in between waits for it.
        item.setUploaded(false);
        mDataRepository.updateStatusPreviewObjectList(item);
        activity.refreshPreview();
        savePhoto(item, "edit", activity.getIntent().getBooleanExtra("isFromGalleryTab", false),
                activity.getIntent().getStringExtra("fileMangerPathToSave"));
    }

    @Override
    public void addPreviewObjectList(PreviewObject data) {
        mDataRepository.addPreivewObjectList(data);
    }

    /**
     * Closes the camera when every preview is uploaded; otherwise shows the loader, uploads again
     * the previews whose upload failed and waits for the running uploads.
     */
    @Override
    public void checkForUploadCompleted() {
        // Example: three previews, one uploaded, one failed, one still uploading: the loop meets a
        // pending one, shows the loader, retries the failed one and returns; the camera closes
        // when both later succeed.
        for (PreviewObject previewObject : getPreviewObjectList()) {
            if (!previewObject.isUploaded()) {
                closeWhenUploaded = true;
                activity.showLoader();
                // Copied and cleared first, because a retry that fails again adds itself back to
                // failedUploads.
                ArrayList<PreviewObject> retries = new ArrayList<>(failedUploads);
                failedUploads.clear();
                for (PreviewObject failed : retries) {
                    // contains compares names, so a preview removed from the strip since it failed
                    // is not retried.
                    if (getPreviewObjectList().contains(failed))
                        savePhoto(failed, "retry", activity.getIntent().getBooleanExtra("isFromGalleryTab", false),
                                activity.getIntent().getStringExtra("fileMangerPathToSave"));
                }
                return;
            }
        }
        // The loader is shown only while waiting, so it is hidden only then.
        if (closeWhenUploaded) {
            activity.hideLoader();
        }
        closeWhenUploaded = false;
        activity.closeCamera();
    }

    @Override
    public void getGalleryItems() {
        // Reuses the CameraPresenter gallery fetch through an anonymous subclass whose callback
        // forwards the items to this presenter.
        CameraInteractor.getGalleryItems(new CameraPresenter(mDataRepository, activity) {
            @Override
            public void onGalleryItemsRetrieved(ArrayList<ItemGallery> items) {
                CameraBurstPresenter.this.onGalleryItemsRetrieved(items);
            }
        });
    }

    @Override
    public void onGalleryItemsRetrieved(ArrayList<ItemGallery> body) {
        activity.onGalleryItemRetrieved(body);
    }
}
