// Stand-in for com.google.firebase.storage.UploadTask (firebase-storage is served by no registry):
// copies a file, content Uri or byte array into the local Storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.standin.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Copies to a local file rather than uploading to Firebase Storage. The source is read whole
 * through copy into ref.file(), and the one snapshot returned gives the copied byte count as both
 * transferred and total.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final Uri uri;
    private final byte[] bytes;

    UploadTask(StorageReference ref, Uri uri, byte[] bytes) {
        this.ref = ref;
        this.uri = uri;
        this.bytes = bytes;
    }

    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    @Override
    TaskSnapshot snapshot(long transferred, long total) {
        return new TaskSnapshot(transferred, total);
    }

    @Override
    TaskSnapshot run() throws Exception {
        InputStream in;
        long total = -1;
        if (bytes != null) {
            in = new ByteArrayInputStream(bytes);
            total = bytes.length;
        } else if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            File f = new File(uri.getPath());
            in = new FileInputStream(f);
            total = f.length();
        } else {
            in = Backend.context().getContentResolver().openInputStream(uri);
            if (in == null) throw new java.io.FileNotFoundException("Cannot open " + uri);
        }
        long done = copy(in, ref.file(), total);
        return new TaskSnapshot(done, done);
    }
}
