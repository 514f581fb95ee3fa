// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth is served by no
// registry): makes a credential that the FirebaseAuth stand-in refuses as a cancelled sign-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }
        };
    }
}
