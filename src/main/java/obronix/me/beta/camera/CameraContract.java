/*
 * Declares the contract between the camera screen and its presenter. The view shows a loader,
 * messages and dialogs, and is told when a photo has been saved. The presenter saves edited
 * photos, fetches and receives gallery items, tracks photos added to or removed from a report, and
 * supplies the user ID and the selected project.
 */
package obronix.me.beta.camera;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;

import android.graphics.drawable.Drawable;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.util.ArrayList;

public interface CameraContract {
    interface View extends BaseView<CameraContract.Presenter> {
        void showLoader();

        void hideLoader();

        void showMessage(String title, String message);

        void showMessageDialog(String title, String message, Drawable drawable);

        void onPhotoSaved(String currentPhotoPath);
    }

    interface Presenter extends BasePresenter {
        void savePhoto(PhotoEditor photoEditor);

        void getGalleryItems();

        void onGalleryItemsRetrieved(ArrayList<ItemGallery> items);

        void addPhotoReport(PhotoGallery photoGallery);

        void removePhotoReport(PhotoGallery photoGallery);

        String getDynamicUserID();

        Project getSelectedProject();
    }

}
