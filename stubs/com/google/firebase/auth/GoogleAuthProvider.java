// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth is served by no
// registry): makes a credential that carries the Google id token to the FirebaseAuth stand-in.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new Credential(idToken);
    }

    /** A Google credential: the id token FirebaseAuth signs in with. */
    static final class Credential extends AuthCredential {
        final String idToken;

        Credential(String idToken) {
            this.idToken = idToken;
        }

        @Override
        public String getProvider() {
            return PROVIDER_ID;
        }
    }
}
