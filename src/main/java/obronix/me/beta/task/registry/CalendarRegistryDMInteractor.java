/*
 * Reads and writes the registry's categories and contacts in Firebase Realtime Database, under the
 * "task_category" and "contacts" nodes, each split by the admin ID the presenter resolves. Adding
 * writes the object under a fresh push key. Deleting removes the child named by the object's id,
 * which the retrieve listeners set from each snapshot key. Retrieving attaches a value listener
 * that converts each child, skips duplicates and hands the whole list to the presenter. Each node
 * keeps its reference and listener in a pair of fields, so a repeated call can detach the previous
 * listener first.
 */
package obronix.me.beta.task.registry;

import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class CalendarRegistryDMInteractor {

    private CalendarRegistryDMContract.Presenter presenter;
    private Activity activity;
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Contact> contacts = new ArrayList<>();
    private DatabaseReference contactsRef;
    private ValueEventListener contactsListener;
    private DatabaseReference categoryRef;
    private ValueEventListener categoryListener;

    CalendarRegistryDMInteractor(Activity activity, CalendarRegistryDMContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    void addNewCategory2Registry(Category category) {
        presenter.getSelectedProject().getId();
        // Each call yields a new push key, so adding the same category twice creates two children
        // instead of overwriting one.
        String key = presenter.getKey();
        String id_admin = presenter.getAdminID();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time when it writes. Contacts instead get a timestamp computed on the device through
        // Util.
        category.setUnixTimestamp(ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference()
                .child("task_category").child(id_admin).child(key).setValue(category);
    }

    void addNewContact2Registry(Contact contact) {
        presenter.getSelectedProject().getId();
        String key = presenter.getKey();
        presenter.getCurrentUser();
        String id_admin = presenter.getAdminID();
        contact.setUnixTimestamp(Util.getCurrentTimestamp());
        FirebaseDatabase.getInstance().getReference()
                .child("contacts").child(id_admin).child(key).setValue(contact);
    }

    void retrieveContacts() {
        presenter.getSelectedProject().getId();
        presenter.getKey();
        presenter.getCurrentUser();
        // The list is rebuilt on every callback. addValueEventListener fires again on every
        // change under the node, and contains (Contact.equals) keeps out repeats.
        contacts = new ArrayList<>();
        String id_admin = presenter.getAdminID();
        // Detaching the listener from the previous call keeps a single active listener on the
        // node. Without this, every repeated call would add one more listener, and the presenter
        // would receive each update once per listener.
        if (contactsListener != null) {
            contactsRef.removeEventListener(contactsListener);
        }
        contactsRef = FirebaseDatabase.getInstance().getReference()
                .child("contacts").child(id_admin);
        contactsListener = contactsRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        contacts.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Contact contact = snapshot.getValue(Contact.class);
                            // The snapshot key becomes the id, and deleteContact later uses that
                            // id as the name of the child to remove.
                            contact.setId(snapshot.getKey());
                            if (!contacts.contains(contact)) {
                                contacts.add(contact);
                            }
                        }
                        ArrayList<Object> objects = new ArrayList<>();
                        for (Contact contact: contacts){
                            objects.add(contact);
                        }
                        // The whole list is sent each time, so receivers must replace their data
                        // rather than append to it.
                        presenter.onObjectsRetrieved(objects);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled read, the last list built is sent again. That list is
                        // empty if no data has arrived since this method reset the field.
                        presenter.onObjectsRetrieved(new ArrayList<Object>(contacts));
                    }
                });

    }

    void retrieveCategory() {
        presenter.getSelectedProject().getId();
        presenter.getKey();
        presenter.getCurrentUser();
        // Follows the same detach, reattach and full-list delivery as retrieveContacts, applied to
        // the task_category node.
        categories = new ArrayList<>();
        String id_admin = presenter.getAdminID();
        if (categoryListener != null) {
            categoryRef.removeEventListener(categoryListener);
        }
        categoryRef = FirebaseDatabase.getInstance().getReference()
                .child("task_category").child(id_admin);
        categoryListener = categoryRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        categories.clear();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Category category = snapshot.getValue(Category.class);
                            category.setId(snapshot.getKey());
                            if (!categories.contains(category)) {
                                categories.add(category);
                            }
                        }
                        ArrayList<Object> objects = new ArrayList<>();
                        for (Category category: categories){
                            objects.add(category);
                        }
                        presenter.onObjectsRetrieved(objects);
                    }

                    // Unlike the contacts listener, a cancelled read here sends nothing, so the
                    // view keeps whatever it showed last.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The id must be the child key assigned in retrieveContacts. Once removeValue deletes that
     * child, the active listener delivers the list without it.
     */
    public void deleteContact(Contact contact) {
        String id_admin = presenter.getAdminID();
        FirebaseDatabase.getInstance().getReference()
                .child("contacts").child(id_admin).child(contact.getId()).removeValue();
    }

    /**
     * Mirrors deleteContact for the task_category node, relying on the id set in retrieveCategory.
     */
    public void deleteCategoty(Category category) {
        String id_admin = presenter.getAdminID();
        FirebaseDatabase.getInstance().getReference()
                .child("task_category").child(id_admin).child(category.getId()).removeValue();
    }
}
