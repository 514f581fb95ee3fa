// Stand-in for com.google.firebase.storage.FileDownloadTask (firebase-storage is served by no
// registry): copies an object of the local Storage folder into a file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;

/**
 * Copies the object's local file to the destination. Unlike the SDK, its snapshots carry only byte
 * counts, with no reference, task or error.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final File destination;

    FileDownloadTask(StorageReference ref, File destination) {
        this.ref = ref;
        this.destination = destination;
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
        File source = ref.file();
        if (!source.isFile()) throw ref.notFound();
        long done = copy(new FileInputStream(source), destination, source.length());
        return new TaskSnapshot(done, done);
    }
}
