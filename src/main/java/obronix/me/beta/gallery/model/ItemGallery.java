/*
 * Groups the photos of one day: a date string, which UtilGallery parses as dd/MM/yyyy when sorting
 * groups, and a list of PhotoGallery items. The constructor keeps the caller's list itself instead
 * of the default empty one, so addPhoto appends to that list and fails if null was passed.
 */
package obronix.me.beta.gallery.model;

import java.util.ArrayList;

public class ItemGallery {
    private String date;
    private ArrayList<PhotoGallery> photos =  new ArrayList<PhotoGallery>();

    public ItemGallery(String date, ArrayList<PhotoGallery> selectedPhotos) {
        this.date = date;
        this.photos = selectedPhotos;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<PhotoGallery> getPhotos() {
        return photos;
    }


    public void setPhotos(ArrayList<PhotoGallery> photos) {
        this.photos = photos;
    }

    public void addPhoto( PhotoGallery photoGallery){
        this.photos.add(photoGallery);
    }
}
