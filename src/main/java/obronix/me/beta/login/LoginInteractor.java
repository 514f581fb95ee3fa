/*
 * Performs the Firebase work behind login for LoginPresenter and reports outcomes as numeric
 * codes. Email login signs in through FirebaseAuth, then reads the user's record once from the
 * users table. A found record is finished by LoginSignupInteractorUtil, while failures return 400,
 * 401 or 404 to the presenter. Password reset and the incomplete-signup record go straight to
 * Firebase. Google sign-in, first-project creation, the build version and event logging are
 * delegated to the shared util, which is given the same activity and presenter.
 */
package obronix.me.beta.login;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.login.model.UnauthenticatedAccess;
import obronix.me.beta.signup.utils.LoginSignupInteractorUtil;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginInteractor {

    private LoginSignupInteractorUtil loginSignupInteractorUtil;
    private Activity activity;
    private LoginPresenter mPresenter;

    public LoginInteractor(Activity activity, LoginPresenter presenter) {
        this.activity = activity;
        mPresenter = presenter;
        loginSignupInteractorUtil = new LoginSignupInteractorUtil(activity, presenter);
    }

    public void googleSignIn(Intent data) {
        loginSignupInteractorUtil.googleSignIn(data);
    }

    public void saveFirstProject(String name) {
        loginSignupInteractorUtil.saveFirstProject(name);
    }

    public void setVersionBuildEB() {
        loginSignupInteractorUtil.setVersionBuildEB();
    }

    public void loginUserWithEmail(final String email, final String password) {
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The auth uid is passed through Util.convert2FirebaseURL before it is
                            // used as both the child key and the user's id.
                            final String myID = Util.convert2FirebaseURL(mAuth.getCurrentUser().getUid());

                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                            mDatabase.child(activity.getResources().getString(R.string.table_users))
                                    .child(myID).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    User user = dataSnapshot.getValue(User.class);
                                    // A successful sign-in with no record under the users table is
                                    // reported as 400, the same code as a cancelled read.
                                    if (user == null) {
                                        mPresenter.onLoginCompleted(400);
                                        return;
                                    }
                                    user.setId(myID);
                                    // The typed password is copied onto the user object before it
                                    // is handed to completeLogIn.
                                    user.setPassword(password);
                                    loginSignupInteractorUtil.completeLogIn(user, myID);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    mPresenter.onLoginCompleted(400);
                                }
                            });
                        }
                        else {
                            String error = task.getException().getLocalizedMessage();
                            // Failures are classified only by the message text: a message
                            // containing "password" gives 401, and any other message gives 404.
                            if(error.contains("password"))
                                mPresenter.onLoginCompleted(401);
                            else
                                mPresenter.onLoginCompleted(404);
                        }
                    }
                });
    }

    public void retrievePassword(String email) {
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            // A successful reset-email request gives 200; any failure gives 500.
                            mPresenter.onEmailRetrieved(200);
                        } else {
                            mPresenter.onEmailRetrieved(500);
                        }
                    }
                });
    }

    public void saveUncompleteSignupAccess(UnauthenticatedAccess user) {
        // push().getKey() creates a unique key locally without writing anything. Using it as the
        // leaf stops several accesses by the same user id on the same day from overwriting each
        // other.
        String id = FirebaseDatabase.getInstance().getReference().push().getKey();

        DateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy");
        Date date = new Date();
        Map<String, Object> updateObjects = new HashMap<>();
        // The slashes in the map key make updateChildren write a nested path, signup_accesses/<day
        // as dd_MM_yyyy>/<user id>/<push key>. No completion listener is attached, so the result
        // of the write is not reported.
        updateObjects.put("signup_accesses/"+dateFormat.format(date)+"/"+user.getId()+"/"+id, user);
        FirebaseDatabase.getInstance().getReference().updateChildren(updateObjects);
    }

    public void writeFirebaseLoginSignupEvent(String label) {
        loginSignupInteractorUtil.writeFirebaseLoginSignupEvent(label);
    }

    public void googleButtonCheck() {
        loginSignupInteractorUtil.googleButtonCheck();
    }
}
