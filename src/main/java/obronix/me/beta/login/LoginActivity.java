/*
 * Hosts the login screen. onCreate keeps the screen on, initializes Firebase, reuses or creates
 * the LoginView fragment, wires a new LoginPresenter to it, and adds the fragment only if it was
 * newly created. A back press opens an exit popup instead of leaving. The Google sign-in result
 * arriving in onActivityResult is passed on to the presenter.
 */
package obronix.me.beta.login;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

public class LoginActivity extends AppCompatActivity {

    private LoginContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Firebase is initialized before the fragment and presenter are set up.
        FirebaseApp.initializeApp(this);

        LoginView loginView = (LoginView) getSupportFragmentManager().findFragmentById(R.id.container_login);
        // After a recreation the fragment manager restores the fragment, so only a missing one is
        // created and added; adding again would stack a second copy.
        boolean addFragment = loginView == null;
        if (addFragment) {
            loginView = LoginView.newInstance();
        }
        loginView.setActivity(this);

        // Create the presenter
        mPresenter = new LoginPresenter(loginView, Injection.provideDataRepository(getApplicationContext()));
        loginView.setPresenter(mPresenter);

        if (addFragment) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), loginView, R.id.container_login);
        }
    }

    @Override
    public void onBackPressed(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        android.view.LayoutInflater linf = getLayoutInflater();
        // The layout is inflated with a null parent because the dialog supplies its own window.
        final android.view.View mview = linf.inflate(R.layout.exit_popup, null);
        builder.setView(mview);
        final AlertDialog d = builder.create();

        TextView cancel = mview.findViewById(R.id.exit_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        TextView closeProject = mview.findViewById(R.id.exit_close);

        closeProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                finishAffinity();
            }
        });
        if(d != null) {
            d.show();
            // Touching outside the popup does not dismiss it, and the transparent window lets the
            // layout's own background show.
            d.setCanceledOnTouchOutside(false);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is forwarded; other results stop after super.
        if (requestCode == Costants.GOOGLE_SIGN_IN_REQUEST_COD) {
            mPresenter.googleSignIn(data);
        }
    }
}
