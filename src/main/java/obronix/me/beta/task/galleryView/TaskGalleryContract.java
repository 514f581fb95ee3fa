/*
 * Declares the two sides of a task's photo gallery screen. The view shows or hides a loader and
 * redraws itself from a list of gallery items. The presenter reads and changes the photos of the
 * currently selected task, deletes a chosen subset, and turns camera preview objects into gallery
 * entries. Each side reaches the other through setPresenter and the presenter's callbacks.
 */
package obronix.me.beta.task.galleryView;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.model.CalendarTask;

import android.app.Activity;

import java.util.ArrayList;

public interface TaskGalleryContract {
    interface View extends BaseView<TaskGalleryContract.Presenter> {
        Activity getActivityMethod();
        void showLoader();
        void hideLoader();
        void onGalleryItemRetrieved(ArrayList<PhotoGallery> photoGalleries);
    }

	interface Presenter extends BasePresenter {
        User getUser();
        void onDocumentsRetrieved(ArrayList<PhotoGallery> photoGalleries);
        void deletePhotos(ArrayList<PhotoGallery> photoGallery);
        ArrayList<PhotoGallery> getPhotos();
        void setSelectedPhotos(ArrayList<PhotoGallery> photoGallery);
        void removeAllPreviewObjectList();
        ArrayList<PreviewObject> getPreviewObject();
        void setPhotoGallery(ArrayList<PhotoGallery> photoGallery);
        CalendarTask getSelectedTask();
        void setSelectedTask(CalendarTask calendarTask);
	}
}
