/*
 * Carries out the Firebase work behind the gallery screen. It uploads a picture to Cloud Storage
 * and records it under gallery/<dynamic user ID>/<project ID>/<key> in the Realtime Database. It
 * listens to that project node and groups the photos by day for the presenter, and it deletes
 * chosen photo entries. Project, user, key and dynamic user ID are read from the presenter on each
 * call, and results go back through presenter callbacks.
 */
package obronix.me.beta.gallery;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.UtilGallery;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryInteractor {

    private GalleryView view;
    private GalleryPresenter presenter;
    /**
     * Replaced on every snapshot; the instance handed to the presenter is never changed
     * afterwards.
     */
    private ArrayList<ItemGallery> galleryItems;
    /**
     * Kept together with galleryListener so readData can detach the old listener before attaching
     * to a new path.
     */
    private DatabaseReference myRefDatabase;
    private ArrayList<PhotoGallery> photos;
    private ValueEventListener galleryListener;

    public GalleryInteractor(GalleryView galleryView, GalleryPresenter galleryPresenter) {
        galleryItems = new ArrayList<>();
        photos = new ArrayList<>();
        this.view = galleryView;
        this.presenter = galleryPresenter;

    }

    /**
     * Needs a selected project and a current user from the presenter; the storage path and the
     * database record share one push key, so the file and its entry line up.
     */
    public void saveSinglePicture(PreviewObject previewObject) {
         Project project = presenter.getSelectedProject();
         User currentUser = presenter.getCurrentUser();
         Map<String, Object> childUpdates = new HashMap<>();
         String key = presenter.getKey();
         FirebaseStorage storage = FirebaseStorage.getInstance();
         // For project "p1" and key "k9" the file is stored at "p1/k9".
         StorageReference pathReference = storage.getReference().child(project.getId() + "/" + key);
         Uri uri = Uri.fromFile(previewObject.getFile());
         final StorageReference imagesRef = pathReference;
         UploadTask uploadTask = pathReference.putFile(uri);
         // The continuation rethrows an upload failure, so the download URL is requested only
         // after a successful upload and the chain otherwise ends failed.
         Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
             @Override
             public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                 if (!task.isSuccessful()) {
                     throw task.getException();
                 }
                 // Continue with the task to get the download URL
                 return imagesRef.getDownloadUrl();
             }
         }).addOnCompleteListener(new OnCompleteListener<Uri>() {

             @Override
             public void onComplete(final Task<Uri> task) {
                 // On a failed upload or URL lookup nothing is written and onPhotoSaved is not
                 // reached; the loader is hidden here instead.
                 if (!task.isSuccessful()) {
                     Log.e("GalleryInteractor", "Error in saving photo", task.getException());
                     view.hideLoader();
                     return;
                 }
                 // The download URL becomes the photo's file value.
                 String file = task.getResult().toString();
                 // ServerValue.TIMESTAMP is a placeholder that the database replaces with the
                 // server's time when the write is applied.
                 PhotoGallery photoGallery = new PhotoGallery(ServerValue.TIMESTAMP, file, currentUser.getName(), currentUser.getSurname(), currentUser.getId(),"","");
                 // With dynamic user "u1" this writes to "gallery/u1/p1/k9".
                 childUpdates.put("gallery/" + presenter.getDynamicUserID() + "/" + project.getId() + "/" + key, photoGallery);
                 // File.length gives the size in bytes, or 0 if the file no longer exists.
                 writePhotosEvent(BigQueryManager.Events.Photos.UPLOAD, BigQueryManager.Events.Statuses.START,"", previewObject.isComingFromPhoneGallery(),previewObject.isPhotoContainsText(),"",(int)previewObject.getFile().length());
                 // The write isn't awaited, so onPhotoSaved hides the loader before the database
                 // confirms it.
                 FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
                 presenter.onPhotoSaved();
             }
         });
     }

     /**
      * Calling this again, as start does after a deletion, swaps in a new listener, so callbacks
      * come only from the latest project path.
      */
     public void readData() {
         Project project = presenter.getSelectedProject();
         User user = presenter.getCurrentUser();
         String resultId = presenter.getDynamicUserID();
         photos = new ArrayList<>();
         galleryItems = new ArrayList<>();
         if (myRefDatabase != null && galleryListener != null) {
             myRefDatabase.removeEventListener(galleryListener);
         }
         // For dynamic user "u1" and project "p1" the listener watches "gallery/u1/p1".
         myRefDatabase = FirebaseDatabase.getInstance().getReference("gallery").child(resultId).child(project.getId());
         galleryListener = new ValueEventListener() {
             @Override
             public void onDataChange(DataSnapshot dataSnapshot) {
                 // Both lists are rebuilt on each callback; contains, which relies on PhotoGallery
                 // equality, stops duplicates within one snapshot.
                 photos = new ArrayList<>();
                 galleryItems = new ArrayList<>();
                 for (DataSnapshot d : dataSnapshot.getChildren()) {
                     // The child key isn't part of the stored value, so it becomes the photo's id
                     // after mapping.
                     PhotoGallery photo = d.getValue(PhotoGallery.class);
                     photo.setId(d.getKey());
                     if (!photos.contains(photo)) {
                         photos.add(photo);
                     }

                 }
                 // Group the photos by day
                 for (PhotoGallery photo : photos) {

                     // Photos whose timestamps format to the same date string share one
                     // ItemGallery.
                     String date = Util.convertUnixDate(photo.getUnixTimestamp());

                     boolean existItem = false;
                     ItemGallery itemGallery = null;
                     // A linear search over the existing groups; each date is added only once, so
                     // at most one group matches.
                     for (ItemGallery item : galleryItems) {
                         if (item.getDate().equalsIgnoreCase(date)) {
                             existItem = true;
                             itemGallery = item;
                         }
                     }


                     if (existItem) {
                         if (!itemGallery.getPhotos().contains(photo)) {
                             // Later photos are placed at the front: children a, b, c on the same
                             // day give [c, b, a] within that day.
                             itemGallery.getPhotos().add(0, photo);
                         }
                     } else {
                         ArrayList<PhotoGallery> photosItem = new ArrayList<>();
                         photosItem.add(photo);
                         ItemGallery item = new ItemGallery(date, photosItem);
                         galleryItems.add(item);
                     }

                 }

                 // The order of the day groups is decided by UtilGallery.
                 UtilGallery.sortItemGallery(galleryItems);
                 presenter.refreshGalleryItems(galleryItems);
             }

             @Override
             public void onCancelled(DatabaseError databaseError) {

             }
         };
         // Fires once with the current data and again on every change under the node.
         myRefDatabase.addValueEventListener(galleryListener);
     }

    /**
     * Each chosen photo's path maps to null, so a single updateChildren call removes all of them
     * together.
     */
    public void deletePhotos(ArrayList<PhotoGallery> selectedPhotos) {

        Project project = presenter.getSelectedProject();
        User user = presenter.getCurrentUser();
        Map<String, Object> childUpdates = new HashMap<>();

        for (PhotoGallery photo : selectedPhotos) {
            childUpdates.put("gallery/" + presenter.getDynamicUserID() + "/" + project.getId() + "/" + photo.getId(), null);
        }

        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
               // Runs on success and on failure alike; start then calls readData, which replaces
               // the listener and reloads the gallery.
               photos = new ArrayList<>();
               galleryItems = new ArrayList<>();
               presenter.start();
            }
        });
    }

    /**
     * Catches any exception, including one from requireContext, so a failed analytics write is
     * only logged and the upload callback carries on.
     */
    private void writePhotosEvent(BigQueryManager.Events.Photos photos, BigQueryManager.Events.Statuses statuses, String note, Boolean comingFromPhoneGallery, Boolean photoContainsText, String localId, Integer size) {
        try {
            BigQueryManager.writePhotosEvent(this.view.requireContext(), photos, statuses, note, comingFromPhoneGallery, photoContainsText, localId, size);
        } catch (Exception e) {
            Log.e("GalleryInteractor", "Error in sending photos event", e);
        }

    }
 }
