/*
 * Reads the current user's entry under "myaedes_updates" in the Firebase Realtime Database once
 * and reduces it to one boolean. It gets the user from the presenter and hands the result back to
 * it through onNewsRetrieved.
 */
package obronix.me.beta.projects;

import obronix.me.beta.data.source.model.User;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MyProjectInteractor {

    private MyProjectPresenter presenter;

    public MyProjectInteractor(MyProjectPresenter myProjectPresenter) {
        this.presenter = myProjectPresenter;
    }

    public void isThereNews() {
        User user = presenter.getUser();
        // addListenerForSingleValueEvent delivers one snapshot and then detaches, so each call to
        // isThereNews makes one fresh read.
        FirebaseDatabase.getInstance().getReference().child("myaedes_updates").child(user.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // News defaults to true when there is no Boolean child. When several Boolean
                // children exist, the last one iterated wins; children {a:true, b:false} give
                // false.
                boolean isNews = true;
                if (dataSnapshot != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Object value = child.getValue();
                        if (value instanceof Boolean) {
                            isNews = (boolean) value;
                        }
                    }
                }
                presenter.onNewsRetrieved(isNews);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
