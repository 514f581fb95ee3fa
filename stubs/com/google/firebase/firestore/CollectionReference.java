// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore is served by no registry).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(Paths.check(collectionPath + "/" + documentPath, false));
    }
}
