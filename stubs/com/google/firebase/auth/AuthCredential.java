// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is served by no registry).
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {}

    public abstract String getProvider();
}
