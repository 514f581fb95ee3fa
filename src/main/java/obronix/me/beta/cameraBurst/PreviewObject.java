package obronix.me.beta.cameraBurst;

import java.io.File;

/**
 * One photo of the burst preview strip: a local file (null for a photo picked from the in-app
 * gallery, which has only a cloud URL) and its upload state. The name is a random key that
 * identifies the photo, and equals compares it.
 */
public class PreviewObject {
    private String name;
    private File file;
    private boolean uploaded;
    private String cloudURL;
    private boolean comingFromPhoneGallery;
    private boolean photoContainsText;

    public PreviewObject(String name, File file, boolean uploaded) {
        this.name = name;
        this.file = file;
        this.uploaded = uploaded;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getCloudURL() {
        return cloudURL;
    }

    public void setCloudURL(String cloudURL) {
        this.cloudURL = cloudURL;
    }

    public boolean isComingFromPhoneGallery() {
        return comingFromPhoneGallery;
    }

    public void setComingFromPhoneGallery(boolean comingFromPhoneGallery) {
        this.comingFromPhoneGallery = comingFromPhoneGallery;
    }

    public boolean isPhotoContainsText() {
        return photoContainsText;
    }

    public void setPhotoContainsText(boolean photoContainsText) {
        this.photoContainsText = photoContainsText;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PreviewObject)) {
            return false;
        }
        return name != null && name.equals(((PreviewObject) obj).getName());
    }
}
