// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore is
// served by no registry): the error a snapshot listener may receive; the local store raises none.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    private FirebaseFirestoreException(String message) {
        super(message);
    }
}
