// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is served by no
// registry): a document of the local store; set replaces the whole document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.check(path + "/" + collectionPath, true));
    }

    public Task<Void> set(Object data) {
        LocalFirestore.get().set(path, data);
        return Tasks.forResult(null);
    }
}
