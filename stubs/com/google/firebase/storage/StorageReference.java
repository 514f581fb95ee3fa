// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is served by no
// registry): the path of an object kept as a file in the local Storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.standin.Backend;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String seg : path.split("/")) {
            if (seg.isEmpty()) continue;
            if (seg.equals("..") || seg.equals(".")) throw new IllegalArgumentException("Invalid storage path: " + path);
            if (out.length() > 0) out.append('/');
            out.append(seg);
        }
        return out.toString();
    }

    File file() {
        return new File(Backend.storageDir(), path);
    }

    public StorageReference child(String pathString) {
        String p = normalize(pathString);
        return new StorageReference(path.isEmpty() ? p : p.isEmpty() ? path : path + "/" + p);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri, null);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, null, bytes);
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    /**
     * Fails at once with a FirebaseException for the root or a missing file, where the SDK fails
     * with a StorageException carrying an object-not-found code.
     */
    public Task<Uri> getDownloadUrl() {
        if (path.isEmpty() || !file().isFile())
            return Tasks.forException(notFound());
        return Tasks.forResult(Uri.parse(Backend.storageUrl(path)));
    }

    FirebaseException notFound() {
        return new FirebaseException("Object does not exist at location: " + path);
    }

    @Override
    public String toString() {
        // Always names the fixed bucket local, not the app's configured bucket.
        return "gs://" + Backend.BUCKET + "/" + path;
    }
}
