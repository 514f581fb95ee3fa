/*
 * Reads and writes contacts in the Firebase Realtime Database at "contacts/<adminID>/<contactID>",
 * taking the admin ID from the presenter. Loading reads one snapshot, turns its children into
 * Contact objects keyed by node key, sorts them by name and returns them through
 * presenter.onContactsRetrieved. Create and delete both end by asking the presenter to refresh,
 * which reloads the list.
 */
package obronix.me.beta.contacts;

import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactInteractor {

    /**
     * Replaced by a new list on each successful read; a cancelled read reports this list back,
     * which is empty before any read has succeeded.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ContactPresenter presenter;

    public ContactInteractor(ContactPresenter presenter){
        this.presenter= presenter;
    }

    public void getContacts() {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference("contacts");
        // A single-value listener fires once and detaches, so later remote changes show only when
        // getContacts runs again.
        firebaseDatabase.child(presenter.getAdminID()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                contacts = new ArrayList<>();
                for (DataSnapshot postSnapshot: snapshot.getChildren()) {
                    Contact contact = postSnapshot.getValue(Contact.class);
                    // The node key is copied into the id that createContact and deleteContact use
                    // to address the same node.
                    contact.setId(postSnapshot.getKey());
                    contacts.add(contact);
                }
                // Names are lower-cased before comparing, so "alice" sorts before "Bob" instead of
                // uppercase coming first.
                Collections.sort(contacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact obj1, Contact obj2) {
                        // ## Ascending order
                        return obj1.getFullName().toLowerCase().compareTo(obj2.getFullName().toLowerCase()); // To compare string values
                    }
                });
                presenter.onContactsRetrieved(contacts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onContactsRetrieved(contacts);
            }
        });
    }

    public void createContact(Contact contact) {
        // A contact with an id is written over its own node, which is an edit; one without an id
        // gets a random key, creating a new node.
        String id =  Util.isStringNull(contact.getId())?Util.getRandomKey():contact.getId();
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference("contacts");
        firebaseDatabase.child(presenter.getAdminID()).child(id).setValue(contact).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs on completion whether the write succeeded or failed, and the sheet entry
                // below is written only when it succeeded.
                presenter.refreshView();

                if (task.isSuccessful()) {
                    IftttManager iftttManager = new IftttManager();
                    iftttManager.writeContactSheet("create", presenter.getUser(), contact, presenter.getProject(), null);
                }


            }
        });
    }

    public void deleteContact(Contact contact) {
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference("contacts");
        // Relies on the id set during loading; the refresh runs whether or not the removal
        // succeeded.
        firebaseDatabase.child(presenter.getAdminID()).child(contact.getId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                presenter.refreshView();
            }
        });
    }
}
