/*
 * Bundles a Document with a Uri, and with a Firebase StorageReference that is only set after
 * construction, so the three can be passed around as one mutable value through plain getters and
 * setters.
 */
package obronix.me.beta.task.documentView.utils;

import obronix.me.beta.documents.showDocuments.model.Document;

import android.net.Uri;

import com.google.firebase.storage.StorageReference;

public class DocumentToWrite {
    private Document document;
    private Uri uri;
    /**
     * Null until setStorageReference is called, because the constructor does not set it.
     */
    private StorageReference storageReference;

    public DocumentToWrite(Document document, Uri uri) {
        this.document = document;
        this.uri = uri;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public com.google.firebase.storage.StorageReference getStorageReference() {
        return storageReference;
    }

    public void setStorageReference(com.google.firebase.storage.StorageReference storageReference) {
        this.storageReference = storageReference;
    }
}
