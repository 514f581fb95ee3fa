// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is served by no
// registry): entry point to the local document store kept by LocalFirestore.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        LocalFirestore.get();
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(Paths.check(collectionPath, true));
    }
}
