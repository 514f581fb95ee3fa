/*
 * Defines both sides of the gallery screen. The view shows messages, a loader and photos grouped
 * into gallery items. The presenter supplies project, user and admin context, saves and deletes
 * photos, and keeps track of preview objects and the current photo selection. It also reports
 * whether WhatsApp sharing is allowed.
 */
package obronix.me.beta.gallery;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;

import java.util.ArrayList;

public interface GalleryContract {

    interface View extends BaseView<Presenter> {
        void showMessageSetting(String title, String body);
        void refreshGalleryItems(ArrayList<ItemGallery> items);
        void showLoader();
        void hideLoader();
    }

    interface Presenter extends BasePresenter {
        String getAdminID();
        Project getSelectedProject();
        User getCurrentUser();
        void refreshGalleryItems(ArrayList<ItemGallery> items);
        void deletePhotos(ArrayList<PhotoGallery> selectedPhotos);
        String getKey();
        void saveSinglePicture(PreviewObject previewObject);
        void addPreivewObjectList(PreviewObject previewObject);
        void onPhotoSaved();
        ArrayList<PreviewObject> getPreviewObjectList();
        String getDynamicUserID();
        ArrayList<PhotoGallery> getSelectedPhoto();
        void addSelectedPhoto(PhotoGallery photo);
        void removeSelectedPhoto(PhotoGallery photo);
        boolean isWhatsappShare();

    }
}
