// Stand-in for com.google.firebase.database.DatabaseException (firebase-database is served by no
// registry): thrown for invalid paths and for values that cannot be stored or converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
