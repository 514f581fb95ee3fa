/*
 * Records an offer interaction in the Firebase Realtime Database under
 * _analytics/young_offer/<user id>/<random key>. Each entry stores the user's full name, email,
 * the current timestamp and the source of the tap. Each call uses a new random key, so earlier
 * entries are kept rather than overwritten.
 */
package obronix.me.beta.utils.introPopup;

import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class UtilIntroPopup {
    public static void writeEvent(Activity activity, String source) {
        // getUser() must return a user; its id selects the per-user branch that the entry is
        // written under.
        User user = Injection.provideDataRepository(activity).getUser();
        String id = user.getId();
        String random = Util.getRandomKey();
        YoungOfferObject object = new YoungOfferObject(user.getName() + " " + user.getSurname(), user.getEmail(), Util.getCurrentTimestamp(), source);
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("_analytics").child("young_offer").child(id).child(random);
        // setValue is not awaited: the write completes in the background and no listener observes
        // its result.
        databaseReference.setValue(object);
    }
}
