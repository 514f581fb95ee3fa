/*
 * Minimal CameraContract.Presenter for the tutorial camera. Its constructor records the step
 * "step3_permission_1" through TutorialSendinBlueUtil and keeps the activity and data source.
 * Every contract method is either empty or returns null.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.camera.CameraContract;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.util.ArrayList;

public class TutorialCameraPresenter implements CameraContract.Presenter {

    private TutorialCameraActivity mActivity;
    private DataSource mDataRepository;

    public TutorialCameraPresenter(DataSource dataRepository, TutorialCameraActivity activity) {
        // TutorialCameraActivity builds a new presenter in each onCreate, so the step is written
        // again whenever the activity is created anew.
        TutorialSendinBlueUtil.writeStepToSB("step3_permission_1");

        mActivity = activity;
        mDataRepository = dataRepository;
    }

    @Override
    public void savePhoto(PhotoEditor photoEditor) {

    }

    @Override
    public void start() {
    }

    @Override
    public void removePhotoReport(PhotoGallery photoGallery) {

    }

    /**
     * Callers receive null here, as they do from getSelectedProject, rather than an ID or a
     * project.
     */
    @Override
    public String getDynamicUserID() {
        return null;
    }

    @Override
    public void addPhotoReport(final PhotoGallery photoGallery) {

    }

    @Override
    public void getGalleryItems() {

    }

    @Override
    public void onGalleryItemsRetrieved(ArrayList<ItemGallery> galleryItems) {

    }

    @Override
    public Project getSelectedProject() {
        return null;
    }
}
