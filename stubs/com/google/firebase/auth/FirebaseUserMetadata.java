// Stand-in for com.google.firebase.auth.FirebaseUserMetadata (firebase-auth is served by no registry).
package com.google.firebase.auth;

public interface FirebaseUserMetadata {
    long getCreationTimestamp();
}
