// Stand-in for com.google.firebase.firestore.ListenerRegistration (firebase-firestore is served by no registry).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
