/*
 * Implements the gallery presenter mostly by delegation. Database reads, uploads and deletions go
 * to a GalleryInteractor that it builds with itself and the view. Project, user, permission,
 * preview and selection data come from the injected DataSource or the DataRepository singleton.
 * start starts the interactor's load, whose grouped results come back through refreshGalleryItems
 * to the view.
 */
package obronix.me.beta.gallery;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.utils.Util;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class GalleryPresenter implements GalleryContract.Presenter {

    private GalleryView view;
    private DataSource dataSource;
    GalleryInteractor galleryInteractor;


    /**
     * The interactor is created here with this presenter, so the two hold references to each
     * other.
     */
    public GalleryPresenter(DataSource dataSource, GalleryView view) {
        this.view = view;
        this.dataSource = dataSource;
        this.galleryInteractor = new GalleryInteractor(view,this);
    }



    @Override
    public String getAdminID() {
        // When Util.isStringNull judges the admin ID empty, the current user's ID is returned in
        // its place.
        String adminID = dataSource.getAuthPermission().getId_admin();
       return Util.isStringNull(adminID) ? getCurrentUser().getId() : adminID;
    }

    /**
     * Also called by the interactor after deletions, so it must stay safe to repeat.
     */
    @Override
    public void start() {
        galleryInteractor.readData();
    }

    @Override
    public Project getSelectedProject() {
        return dataSource.getSelectedProject();
    }

    @Override
    public String getDynamicUserID() {
        return dataSource.getDynamicUserID();
    }

    @Override
    public String getKey() {
        // push().getKey() makes a new unique key on the device without writing anything; every
        // call gives a different key.
        return FirebaseDatabase.getInstance().getReference().push().getKey();
    }

    /**
     * The loader shown here is hidden by onPhotoSaved, or by the interactor when the upload fails.
     */
    @Override
    public void saveSinglePicture(PreviewObject previewObject) {
        view.showLoader();
        galleryInteractor.saveSinglePicture(previewObject);
    }

    @Override
    public void addPreivewObjectList(PreviewObject previewObject) {
        dataSource.addPreivewObjectList(previewObject);
    }

    @Override
    public void onPhotoSaved() {
        view.hideLoader();
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObjectList() {
        return dataSource.getPreviewObjectList();
    }

    @Override
    public User getCurrentUser() {
        return dataSource.getUser();
    }

    @Override
    public void refreshGalleryItems(ArrayList<ItemGallery> items) {
        view.refreshGalleryItems(items);
    }

    @Override
    public void deletePhotos(ArrayList<PhotoGallery> photos) {
        galleryInteractor.deletePhotos(photos);
    }

    @Override
    public ArrayList<PhotoGallery> getSelectedPhoto() {
        return dataSource.getPhotosGallerySelected();
    }

    @Override
    public void addSelectedPhoto(PhotoGallery photo) {
        // Changes go through the DataRepository singleton, while getSelectedPhoto reads through
        // the injected dataSource.
        DataRepository.getInstance().addPhotoGallerySelected(photo);
    }

    @Override
    public void removeSelectedPhoto(PhotoGallery photo) {
        DataRepository.getInstance().removePhotoGallerySelected(photo);
    }

    @Override
    public boolean isWhatsappShare() {
       return DataRepository.getInstance().getAuthPermission().isWhatsapp_share();
    }
}
