/*
 * Holds one gallery photo as mutable fields and defines identity by id alone. equals and hashCode
 * both read only the id, so two instances with the same id match whatever their url, names or
 * size. Instances built by either constructor have no id until setId is called.
 */
package obronix.me.beta.gallery.model;

import java.io.Serializable;

/**
 * A photo of the project gallery, stored under gallery/<user>/<project>/<id>. Photos are the same
 * when their ids are.
 */
public class PhotoGallery implements Serializable {
    private String id;
    private String URL;
    /**
     * Typed as Object, so its runtime type must be checked before it is used as a time.
     */
    private Object unixTimestamp;
    private String userName;
    private String userSurname;
    private String userID;
    private String photoName;
    private String thumb;
    /**
     * Neither constructor sets it; it stays null until setPhotoSize is called.
     */
    private String photoSize;

    public PhotoGallery() {
    }

    /**
     * Leaves id and photoSize null; until setId is called, this photo equals no object.
     */
    public PhotoGallery(Object unixTimestamp, String URL, String userName, String userSurname, String userID, String photoName, String thumb) {
        this.unixTimestamp = unixTimestamp;
        this.URL = URL;
        this.userName = userName;
        this.userSurname = userSurname;
        this.userID = userID;
        this.photoName = photoName;
        this.thumb = thumb;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public Object getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setUnixTimestamp(Object unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSurname() {
        return userSurname;
    }

    public void setUserSurname(String userSurname) {
        this.userSurname = userSurname;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a PhotoGallery, null included, is unequal.
        if (!(obj instanceof PhotoGallery)) {
            return false;
        }
        // Example: two photos with id "p1" but different URLs are equal, so a HashSet keeps only
        // the first one added.
        return id != null && id.equals(((PhotoGallery) obj).getId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, which keeps hash-based
        // collections consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
