// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is served by no registry):
// an account of the local FirebaseAuth stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final long created;

    FirebaseUser(String uid, String email, long created) {
        this.uid = uid;
        this.email = email;
        this.created = created;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public FirebaseUserMetadata getMetadata() {
        return () -> created;
    }
}
