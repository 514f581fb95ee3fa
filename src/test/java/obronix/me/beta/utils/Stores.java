package obronix.me.beta.utils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.standin.Backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import obronix.me.beta.AppHost;

/** Reads of the stand-in back ends for the checks of area 7's tests. */
public final class Stores {
    private Stores() {}

    /** The value stored at path in the Realtime Database stand-in (null when absent). */
    public static Object read(String path) {
        Object[] value = {null};
        boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        AppHost.waitFor("read of " + path, () -> done[0]);
        return value[0];
    }

    /** The calls the HTTP stand-in kept (files/http-outbox.jsonl), one JSON line each. */
    public static String outbox() {
        File f = Backend.file("http-outbox.jsonl");
        try {
            return f.isFile() ? Backend.readText(new FileInputStream(f)) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
