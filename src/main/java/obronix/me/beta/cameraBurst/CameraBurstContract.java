/*
 * Declares the view and presenter roles of the multi-photo camera screen: the view shows loaders,
 * messages, saved results and gallery items, while the presenter owns the list of preview objects
 * and handles saving, removing, substituting and editing them.
 */
package obronix.me.beta.cameraBurst;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public interface CameraBurstContract {

    interface View extends BaseView<Presenter> {

        void showLoader();
        void hideLoader();
        void showMessage(String title, String msg);
        void showMessageDialog(String title, String msg, Drawable icon);

        void onPhotoSaved(String cloudUrl);

        void onGalleryItemsRetrieved(ArrayList<ItemGallery> body);
    }

    interface Presenter extends BasePresenter {

        String getDynamicUserID();

        PreviewObject getItemToModify();

        void setItemToModify(PreviewObject previewObject);

        void openModifyActivity(PreviewObject previewObject);

        void removeObjectList(PreviewObject object);

        void removeAllPreviewObjects();
        void saveMultipleImagesFromPhoneGallery(List<? extends Uri> uriList);

        /**
         * The camera activity passes source "camera", its isFromGalleryTab extra and its
         * fileMangerPathToSave extra, which is null when the launching intent had no extras.
         */
        void savePhoto(PreviewObject data, String source, boolean isFromGalleryTab, String fileManagerPath);

        ArrayList< PreviewObject> getPreviewObjectList();

        String getRandomID();

        Project getSelectedProject();

        void substituteItem(String path);

        void addPreviewObjectList(PreviewObject data);

        void checkForUploadCompleted();


        /**
         * Both sides declare an onGalleryItemsRetrieved callback taking the same ArrayList of
         * ItemGallery.
         */
        void getGalleryItems();

        void onGalleryItemsRetrieved(ArrayList<ItemGallery> body);


    }

}
