/*
 * Loads the gallery photos for the selected project once from Firebase and groups them by date
 * string for the presenter. Photos are read from the gallery node under the presenter's user ID
 * and the project ID, and duplicates are dropped. Each photo joins the group whose date matches
 * its converted timestamp, and the sorted groups go back through onGalleryItemsRetrieved.
 */
package obronix.me.beta.camera;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.UtilGallery;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CameraInteractor {

    /**
     * Static and stateless: every input comes from the presenter, and the result is delivered to
     * it asynchronously.
     */
    public static void getGalleryItems(CameraPresenter presenter) {

        Project p = presenter.getSelectedProject();

        presenter.getDynamicUserID();

        ArrayList<PhotoGallery> photos = new ArrayList<>();

        ArrayList<ItemGallery> items = new ArrayList<>();

        // The read path is gallery, then the user ID, then the selected project's ID.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("gallery").child(presenter.getDynamicUserID()).child(p.getId());

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //get all photos from firebase database
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    PhotoGallery photoGallery = item.getValue(PhotoGallery.class);
                    photoGallery.setId(item.getKey());

                    // Duplicates are filtered by PhotoGallery equality through contains, which
                    // scans the whole list for each child.
                    if (!photos.contains(photoGallery)) {
                        photos.add(photoGallery);
                    }
                }

                for (PhotoGallery photo : photos) {
                    //create Item Gallery
                    String date = Util.convertUnixDate(photo.getUnixTimestamp());

                    ItemGallery itemGallery = null;
                    boolean exist = false;

                    // The scan does not stop at a hit, so the last matching group is used.
                    for (ItemGallery item : items) {
                        if(item.getDate().equalsIgnoreCase(date)) {
                            exist = true;
                            itemGallery = item;
                        }
                    }

                    if(exist) {
                        if(!itemGallery.getPhotos().contains(photo)) {
                            itemGallery.addPhoto(photo);
                        }
                    } else {
                        ArrayList<PhotoGallery> photoItems = new ArrayList<>();
                        photoItems.add(photo);

                        itemGallery = new ItemGallery(date, photoItems);

                        items.add(itemGallery);
                    }
                }

                UtilGallery.sortItemGallery(items);

                presenter.onGalleryItemsRetrieved(items);
            }
            // A cancelled read does nothing, so the presenter receives no callback.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

}
