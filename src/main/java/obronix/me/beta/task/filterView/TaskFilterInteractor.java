/*
 * Loads the filter screen's pick lists from the Firebase Realtime Database: contacts from
 * contacts/<adminId> and categories from task_category/<adminId>, with the admin id taken from the
 * presenter. Each read attaches a one-shot listener, turns every child snapshot into a model
 * object whose id is the child key, and gives the finished list back to the presenter, which
 * forwards it to the view. Results arrive later through the listener callback, not by the time the
 * retrieve method returns.
 */
package obronix.me.beta.task.filterView;

import obronix.me.beta.data.source.model.User;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class TaskFilterInteractor {
    private Activity activity;
    private TaskFilterPresenter presenter;


    public TaskFilterInteractor(TaskFilterPresenter taskFilterPresenter) {
        this.activity = activity;
        this.presenter=taskFilterPresenter;
    }


    /**
     * Needs a selected project, because its getId is called before the query is built.
     */
    void retrieveContacts() {


        String projectId = presenter.getSelectedProject().getId();
        String eventId = Util.getRandomKey();

        final User user = presenter.getUser();
        final ArrayList<Contact> finalList = new ArrayList<>();
        String adminID = presenter.getAdminID() ;
        // Contacts are stored per admin id, so every user whose getAdminID returns the same value
        // reads the same node.
        DatabaseReference contactReference = FirebaseDatabase.getInstance().getReference().child("contacts").child(adminID);

        // addListenerForSingleValueEvent reads the node once and detaches, so the presenter is
        // called once per retrieval.
        contactReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // finalList is fresh for each retrieval. The contains check depends on
                // Contact.equals and keeps the snapshot from adding the same contact twice.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Contact contact = snapshot.getValue(Contact.class);
                    // The node key is copied into the id after deserialization, so each contact
                    // carries the key it was stored under.
                    contact.setId(snapshot.getKey());
                    if (!finalList.contains(contact))
                        finalList.add(contact);
                }
                // Called once the whole snapshot has been walked, so the presenter gets one
                // complete list. The list is empty when the node is missing or has no children.
                presenter.onContactsRetrieved(finalList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Like retrieveContacts, this needs a selected project, because its getId is read first.
     */
    void retrieveCategory() {


        String projectId = presenter.getSelectedProject().getId();
        String eventId = Util.getRandomKey();

        final User user = presenter.getUser();
        final ArrayList<Category> finalList = new ArrayList<>();
        String adminID = presenter.getAdminID() ;
        DatabaseReference contactReference = FirebaseDatabase.getInstance().getReference().child("task_category").child(adminID);

        // Same pattern as contacts: a one-time read into a fresh list, with duplicates
        // skipped through Category.equals.
        contactReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Category category = snapshot.getValue(Category.class);
                    // The key becomes the category id, just as for contacts.
                    category.setId(snapshot.getKey());
                    if (!finalList.contains(category))
                        finalList.add(category);
                }
                // One complete list is delivered per read, and it is empty when task_category has
                // nothing under this admin id.
                presenter.onCategoryRetrieved(finalList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void getDocuments() {

    }
}
