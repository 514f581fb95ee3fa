/*
 * Reads and edits the sharing records of the presenter's selected project in Firebase Realtime
 * Database. A read takes the children under projects_hierarchy/<project id> once, turns each into
 * a ProjectAuth and hands the list to the presenter. A removal deletes the person's entry in two
 * trees, both keyed by their converted e-mail, then asks the presenter to refresh. Results come
 * back only through presenter callbacks, never as return values.
 */
package obronix.me.beta.reports.shareReport.ManageShare;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.utils.Util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ManageShareInteractor {
    private ManageSharePresenter presenter;
    /**
     * Holds the last list read; it starts empty, so a cancelled first read reports an empty list.
     */
    private ArrayList<ProjectAuth> projectAuths = new ArrayList<>();

    public ManageShareInteractor(ManageSharePresenter presenter) {
        this.presenter = presenter;
    }

    public void removeSharing(ProjectAuth projectAuth) {
        // The address is lower-cased before conversion, so differently cased spellings of one
        // address give the same node key.
        String keyMail = Util.convert2FirebaseURL(projectAuth.getEmail().toLowerCase());
        String projectKey = presenter.getProject().getId();
        // No completion listener here, so the refresh below does not wait for this delete.
        FirebaseDatabase.getInstance().getReference().child("projects_shared").child(keyMail).child(projectKey).removeValue();
        // The refresh runs when this delete completes, whether or not it failed, because
        // databaseError is not checked.
        FirebaseDatabase.getInstance().getReference().child("projects_hierarchy").child(projectKey).child(keyMail).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                presenter.refresh();
            }
        });

    }

    public void retrieveList() {
        Project project = presenter.getProject();
        FirebaseDatabase.getInstance().getReference().child("projects_hierarchy").child(project.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A new list is built on each read, so entries from an earlier read are dropped.
                projectAuths = new ArrayList<>();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ProjectAuth projectAuth = snapshot.getValue(ProjectAuth.class);
                    String key = snapshot.getKey();
                    // Older entries have no stored e-mail; it is recovered from the node key
                    if (Util.isStringNull(projectAuth.getEmail()))
                        projectAuth.setEmail(Util.convertFromFirebaseURL(key));
                    projectAuths.add(projectAuth);
                }
                presenter.onListRetrived(projectAuths);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Passing on the previous list still lets the presenter hide the loader after a
                // cancelled read.
                presenter.onListRetrived(projectAuths);
            }
        });
    }
}
