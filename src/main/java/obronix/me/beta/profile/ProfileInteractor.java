/*
 * Performs the profile screen's Firebase Realtime Database reads and writes, each keyed by the
 * current user's id taken from the presenter. The writes attach no completion listener, so their
 * outcome is never reported. The special-code read uses a one-shot listener, and when a value
 * exists it is handed back to the presenter.
 */
package obronix.me.beta.profile;

import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.SendinBlueUtils;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class ProfileInteractor {
    private ProfilePresenter mPresenter;
    private Activity activity;

    public ProfileInteractor(Activity activity, ProfilePresenter mPresenter) {
        this.activity = activity;
        this.mPresenter = mPresenter;
    }

    public void setSpecialPlan(String plan) {
        User mUser = mPresenter.getCurrentUser();
        Map<String, Object> childUpdates = new HashMap<>();
        // The marketing tag is sent before the database update, whatever that update's later
        // result.
        SendinBlueUtils.writeTagToSB(SendinBlueUtils.TIMPANARO);
        // A slash-separated key in updateChildren writes the nested path
        // _static_data/special_code/<user id> and leaves sibling codes untouched.
        childUpdates.put("_static_data/special_code/" + mUser.getId(), plan);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    public void setIsNewsFalse() {
        User mUser = mPresenter.getCurrentUser();
        FirebaseDatabase.getInstance().getReference().child("myaedes_updates").child(mUser.getId()).child("has_news").setValue(false);
    }

    public void getSpecialCode() {
        User mUser = mPresenter.getCurrentUser();
        FirebaseDatabase.getInstance().getReference().child("_static_data/special_code").child(mUser.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Object specialCode = dataSnapshot.getValue();
                    if (specialCode != null) {
                        // The node must hold a string, because the value is cast directly.
                        String stringSpecialCode = (String) specialCode;
                        mPresenter.onSpecialPlanRetrieved(stringSpecialCode);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // This runs synchronously, before the single-value read can complete, so the presenter
        // always receives an empty plan first. The view ignores empty plans, and a stored code
        // arrives later through onDataChange.
        mPresenter.onSpecialPlanRetrieved("");
    }
}
