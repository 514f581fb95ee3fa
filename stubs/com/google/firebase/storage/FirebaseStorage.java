// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage is served by no
// registry): objects are files under the app's files dir (Backend.storageDir()), their download
// URLs point at the app's local HTTP stand-in (Backend.storageUrl / Backend.storagePathOf).
package com.google.firebase.storage;

import com.google.firebase.standin.Backend;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {}

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Takes a download URL made by getDownloadUrl (or a firebasestorage one), or gs://bucket/path. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        String path = Backend.storagePathOf(fullUrl);
        if (path == null)
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        return new StorageReference(StorageReference.normalize(path));
    }
}
