/*
 * Pairs a file-manager item with the URI of its content, plus a Firebase Storage reference used
 * for uploading it. The constructor leaves the storage reference null until setStorageReference is
 * called.
 */
package obronix.me.beta.cameraBurst.Util;

import obronix.me.beta.fileManager.models.FileManagerItem;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;

public class FileManagerItem2Upload {
    private FileManagerItem item;
    private Uri uri;
    private StorageReference storageReference;

    public FileManagerItem2Upload(FileManagerItem item, Uri uri){
        this.item = item;
        this.uri = uri;
    }

    public FileManagerItem getItem() {
        return item;
    }

    public void setItem(FileManagerItem item) {
        this.item = item;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public StorageReference getStorageReference() {
        return storageReference;
    }

    public void setStorageReference(StorageReference storageReference) {
        this.storageReference = storageReference;
    }
}
