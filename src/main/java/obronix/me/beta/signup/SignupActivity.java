/*
 * Sets up the signup screen: applies the app's orientation, keeps the display on, initialises
 * Firebase, then builds the e-mail signup fragment with its presenter and places it in the
 * layout's container.
 */
package obronix.me.beta.signup;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.signup.email.EmailSignupPresenter;
import obronix.me.beta.signup.email.EmailSignupView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

/**
 * Hosts the e-mail signup steps (EmailSignupView), started from the login screen and at the end
 * of the tutorial.
 */
public class SignupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        // The layout must be set before the fragment is added, since it supplies the
        // container_signup view the fragment goes into.
        setContentView(R.layout.activity_signup);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FirebaseApp.initializeApp(this);

        // The view gets its activity and its presenter before it is added, so both are in place
        // when the fragment is attached.
        EmailSignupView emailSignupView = EmailSignupView.newInstance();
        emailSignupView.setActivity(this);
        new EmailSignupPresenter(emailSignupView, Injection.provideDataRepository(getApplicationContext()));

        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), emailSignupView, R.id.container_signup);
    }
}
