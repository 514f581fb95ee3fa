// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is served by no registry; a
// sign-in service is not rebuilt): e-mail accounts kept in files/firebase-auth.json with a salted
// password hash, the signed-in user kept there across restarts, reset e-mails recorded in
// files/firebase-auth-password-resets.txt; Google accounts found or made by the id token's subject
// (its payload is read, its signature not checked).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.standin.Backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final File file = Backend.file("firebase-auth.json");
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * {"accounts": {email: {uid, salt, hash, created}, "google.com:" + subject: {uid, provider, created,
     * email, displayName, photoUrl}}, "current": a key of accounts or absent}.
     */
    private final JSONObject state;
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
        JSONObject stored = Backend.readJson(file);
        state = stored != null ? stored : new JSONObject();
        String current = state.optString("current", null);
        JSONObject account = current == null ? null : accounts().optJSONObject(current);
        if (account != null) currentUser = userOf(current, account);
    }

    /** The accounts of the current app; read anew when the app's files dir changed (as between Robolectric tests). */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || !instance.file.equals(Backend.file("firebase-auth.json"))) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        // Rejected input or credentials in this stub give a plain FirebaseException carrying the
        // service's message, unlike Firebase Auth, which raises subclasses such as
        // FirebaseAuthInvalidCredentialsException, FirebaseAuthUserCollisionException and
        // FirebaseAuthWeakPasswordException that callers can tell apart.
        if (!EMAIL.matcher(key).matches())
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        if (password == null || password.length() < 6)
            return Tasks.forException(new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
        if (accounts().has(key))
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        try {
            String salt = randomString(16);
            JSONObject account = new JSONObject()
                    .put("uid", randomString(28))
                    .put("salt", salt)
                    .put("hash", hash(salt, password))
                    .put("created", System.currentTimeMillis());
            accounts().put(key, account);
            // The returned task has already succeeded, with the account file written and the
            // listeners queued, unlike Firebase Auth, whose task completes only after the service
            // answers.
            return Tasks.forResult(signIn(key, account));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        JSONObject account = accounts().optJSONObject(key);
        if (account == null)
            return Tasks.forException(new FirebaseException("There is no account for this e-mail address; it may have been deleted."));
        if (password == null || !hash(account.optString("salt"), password).equals(account.optString("hash")))
            return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        return Tasks.forResult(signIn(key, account));
    }

    /**
     * A Google credential: the account of the id token's subject, made at its first sign-in; its e-mail,
     * display name and photo URL come from the token's claims where it carries them.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // Any credential other than this stub's Google one fails the cast and is reported as
            // malformed; the token's expiry, issuer and audience go unchecked, unlike Firebase
            // Auth, which rejects an expired token or one not issued for the project.
            String payload = ((GoogleAuthProvider.Credential) credential).idToken.split("\\.")[1];
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8));
            String key = GoogleAuthProvider.PROVIDER_ID + ":" + claims.getString("sub");
            JSONObject account = accounts().optJSONObject(key);
            if (account == null) {
                account = new JSONObject()
                        .put("uid", randomString(28))
                        .put("provider", GoogleAuthProvider.PROVIDER_ID)
                        .put("created", System.currentTimeMillis());
                accounts().put(key, account);
            }
            account.putOpt("email", claims.optString("email", null))
                    .putOpt("displayName", claims.optString("name", null))
                    .putOpt("photoUrl", claims.optString("picture", null));
            return Tasks.forResult(signIn(key, account));
        } catch (JSONException | RuntimeException e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (!accounts().has(key))
            return Tasks.forException(new FirebaseException("There is no account for this e-mail address; it may have been deleted."));
        try (Writer w = new FileWriter(Backend.file("firebase-auth-password-resets.txt"), true)) {
            w.write(new Date() + "\t" + key + "\n");
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) return;
            currentUser = null;
            state.remove("current");
            Backend.writeJson(file, state);
        }
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        Backend.post(() -> {
            synchronized (this) {
                if (!listeners.contains(listener)) return;
            }
            listener.onAuthStateChanged(this);
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private AuthResult signIn(String key, JSONObject account) {
        FirebaseUser user = userOf(key, account);
        try {
            state.put("current", key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Backend.writeJson(file, state);
        currentUser = user;
        notifyListeners();
        return () -> user;
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener l : copy) {
            Backend.post(() -> {
                synchronized (this) {
                    if (!listeners.contains(l)) return;
                }
                l.onAuthStateChanged(this);
            });
        }
    }

    private JSONObject accounts() {
        JSONObject accounts = state.optJSONObject("accounts");
        if (accounts == null) {
            accounts = new JSONObject();
            try {
                state.put("accounts", accounts);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return accounts;
    }

    private static FirebaseUser userOf(String key, JSONObject account) {
        String email = account.has("provider") ? account.optString("email", null) : key;
        return new FirebaseUser(account.optString("uid"), email, account.optLong("created"));
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        return s.toString();
    }
}
