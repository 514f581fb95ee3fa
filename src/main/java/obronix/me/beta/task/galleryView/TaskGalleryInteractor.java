/*
 * Stores the activity and presenter it is given at construction; the gallery presenter creates one
 * of these in its own constructor.
 */
package obronix.me.beta.task.galleryView;

import android.app.Activity;

public class TaskGalleryInteractor {
    private TaskGalleryPresenter presenter;
    private Activity activity;

    public TaskGalleryInteractor(Activity activity, TaskGalleryPresenter presenter){
        this.activity = activity;
        this.presenter = presenter;
    }

    public void getDocuments(){

    }
}
