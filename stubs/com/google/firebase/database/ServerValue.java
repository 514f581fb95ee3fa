// Stand-in for com.google.firebase.database.ServerValue (firebase-database is served by no
// registry): TIMESTAMP is replaced by the time of the write when it is stored.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
