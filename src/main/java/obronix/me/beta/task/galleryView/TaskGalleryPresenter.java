/*
 * Connects the task gallery view to the shared DataSource without keeping any photo list of its
 * own. Every read and write goes to the data source's selected task or its preview-object list,
 * and changes are pushed to the view through onGalleryItemRetrieved. start, which the view calls
 * on resume, redisplays the selected task's current photos.
 */
package obronix.me.beta.task.galleryView;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.task.model.CalendarTask;
import obronix.me.beta.utils.Util;

import java.util.ArrayList;

public class TaskGalleryPresenter implements TaskGalleryContract.Presenter {
    private TaskGalleryView view;
    private DataSource dataSource;
    private TaskGalleryInteractor interactor;

    public TaskGalleryPresenter(TaskGalleryView view, DataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
        interactor = new TaskGalleryInteractor(view.getActivity(),this);
    }

    @Override
    public void start() {
        onDocumentsRetrieved(getPhotos());
    }

    @Override
    public User getUser() {
        return dataSource.getUser();
    }

    @Override
    public void onDocumentsRetrieved(ArrayList<PhotoGallery> photoGalleries) {
        view.onGalleryItemRetrieved(photoGalleries);
    }

    @Override
    public void deletePhotos(ArrayList<PhotoGallery> photoGallery){
        // Removes each chosen photo from the task's list by equals matching, writes the result
        // back to the task and redraws; a photo that is not in the list is ignored.
        ArrayList<PhotoGallery> photos = getPhotos();
        for (PhotoGallery photoGallery1 : photoGallery){
            photos.remove(photoGallery1);
        }
        setSelectedPhotos(photos);
        view.onGalleryItemRetrieved(photos);
    }

    @Override
    public ArrayList<PhotoGallery> getPhotos(){
        return dataSource.getSelectedTask().getPhotos();
    }

    @Override
    public void setSelectedPhotos(ArrayList<PhotoGallery> photoGallery){
        dataSource.getSelectedTask().setPhotos(photoGallery);
    }

    @Override
    public void removeAllPreviewObjectList(){
        dataSource.removeAllPreviewObjectList();
    }

    @Override
    public ArrayList<PreviewObject> getPreviewObject(){
        return dataSource.getPreviewObjectList();
    }

    @Override
    public void setPhotoGallery(ArrayList<PhotoGallery> photoGallery){
        CalendarTask calendarTask = getSelectedTask();
        ArrayList<PhotoGallery> photoGalleryArrayList = calendarTask.getPhotos();
        // A task with no photos yet gets a fresh list, so the added items have somewhere to go.
        if (photoGalleryArrayList ==  null) photoGalleryArrayList = new ArrayList<>();
        for (PhotoGallery photoGallery1 : photoGallery){
            // Items with a null or empty id get a random key before being appended, and existing
            // ids are kept. Example: a task with 2 photos that receives 3 new ones, one with id
            // "", ends with 5 photos, and that one gets a generated key.
            if (photoGallery1.getId() == null || photoGallery1.getId().equalsIgnoreCase(""))
                photoGallery1.setId(Util.getRandomKey());
            photoGalleryArrayList.add(photoGallery1);
        }
        calendarTask.setPhotos(photoGalleryArrayList);
        // Writes the task back to the data source so that later getPhotos calls see the appended
        // items.
        setSelectedTask(calendarTask);
    }

    @Override
    public CalendarTask getSelectedTask(){
        return dataSource.getSelectedTask();
    }

    @Override
    public void setSelectedTask(CalendarTask calendarTask){
        dataSource.setSelectedTask(calendarTask);
    }
}
