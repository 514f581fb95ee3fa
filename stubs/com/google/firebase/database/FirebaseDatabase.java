// Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database is served by no
// registry): entry point to the local database tree kept by LocalDatabase.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {}

    public static synchronized FirebaseDatabase getInstance() {
        LocalDatabase.get();
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(LocalDatabase.normalize(path));
    }
}
