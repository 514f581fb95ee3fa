/*
 * Runs the login screen. It checks the typed email and password and passes them to the presenter,
 * and it also offers a forgot-password dialog and a Google sign-in button. The presenter comes
 * from DataRepository on resume if setPresenter was not called. The presenter then calls back
 * through the view methods: showLoader, hideLoader, showMessage, goToNextActivity and
 * onGoogleButtonChecked. Google sign-in is started through the Activity given to setActivity, so
 * that Activity receives the result. Each user step is also recorded as a BigQueryManager login
 * event.
 */
package obronix.me.beta.login;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.signup.SignupActivity;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

public class LoginView extends Fragment implements LoginContract.View{

    /**
     * Set either by setPresenter or lazily in onResume; the click listeners use it, so clicks are
     * only handled correctly after one of these has run.
     */
    private LoginContract.Presenter mPresenter;

    private TextView or;
    private RelativeLayout googleButton;
    private GoogleSignInClient mSignInClient;
    /**
     * Host Activity used to launch Google sign-in; it must be supplied through setActivity before
     * the Google button is tapped.
     */
    private Activity activity;

    public static LoginView newInstance() {
        LoginView loginView = new LoginView();
        return  loginView;
    }

    public void setActivity(Activity activity){
        this.activity=activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only fetches from the repository when no presenter was injected, so an injected
        // presenter is kept. start() runs on every resume.
        if(mPresenter == null) {
            mPresenter = DataRepository.getInstance().getLoginPresenter();
        }
        mPresenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_login, container, false);

        final EditText email = rootView.findViewById(R.id.etEmail);
        final EditText password = rootView.findViewById(R.id.etPassword);


        TextView forgetPasswordText = rootView.findViewById(R.id.forgetPasswordText);
        TextView signupText = rootView.findViewById(R.id.signup);
        TextView loginNextButton = rootView.findViewById(R.id.loginNext);

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditTextDialog();
            }
        });

        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter records the unfinished signup before SignupActivity opens; this
                // fragment is not finished, so back returns to login.
                mPresenter.saveUncompleteSignupAccess();
                startActivity(new Intent(getActivity(), SignupActivity.class));
            }
        });

        loginNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String e_mail = email.getText().toString();
                String pass = password.getText().toString();

                boolean isEmailOk = Util.isValidEmail(e_mail);
                // A password needs at least six characters: "12345" (length 5) fails, "123456"
                // passes. No other password rule is checked here.
                boolean isPasswordOk = pass.length()>5;
                // Email is checked first. When both fields are invalid, only the email error is
                // shown and logged; the password error appears only once the email is valid.
                if(isEmailOk && isPasswordOk) {

                    mPresenter.loginUserWithEmail(e_mail, pass);
                    writeLoginEvent(BigQueryManager.Events.Login.CREDENTIALS,BigQueryManager.Events.Statuses.START,"");
                }
                else if(!isEmailOk) {
                    email.setError(getResources().getString(R.string.login_alert_error_email));
                    writeLoginEvent(BigQueryManager.Events.Login.CREDENTIALS,BigQueryManager.Events.Statuses.EMAIL_ERROR,getString(R.string.login_alert_error_email));

                }
                else{
                    password.setError(getResources().getString(R.string.password_invalid_error));
                    writeLoginEvent(BigQueryManager.Events.Login.CREDENTIALS,BigQueryManager.Events.Statuses.PASSWORD_ERROR,getString(R.string.password_invalid_error));
                }
            }
        });

        // Attaches the watcher built by Util.inhibitWhiteSpcace to each field, so input is
        // filtered as it is typed.
        email.addTextChangedListener(Util.inhibitWhiteSpcace(email));
        password.addTextChangedListener(Util.inhibitWhiteSpcace(password));

        or = rootView.findViewById(R.id.or);
        googleButton = rootView.findViewById(R.id.relative_google);
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

                mSignInClient= GoogleSignIn.getClient(getActivity(), gso);
                // Signs out the cached Google account before building the intent, so a previous
                // account is not silently reused and the user picks an account again.
                mSignInClient.signOut();

                Intent signInIntent = mSignInClient.getSignInIntent();
                // Launched from the stored Activity rather than this fragment, so the result
                // arrives at that Activity's onActivityResult with GOOGLE_SIGN_IN_REQUEST_COD.
                activity.startActivityForResult(signInIntent, Costants.GOOGLE_SIGN_IN_REQUEST_COD);
                writeLoginEvent(BigQueryManager.Events.Login.SOCIAL,BigQueryManager.Events.Statuses.START,"");
            }
        });

        // Logged every time the view is created, including when it is recreated, not once per
        // login attempt.
        writeLoginEvent(BigQueryManager.Events.Login.START,BigQueryManager.Events.Statuses.START,"");

        return rootView;
    }


    /**
     * The input filter keeps the dialog from confirming an invalid email and shows the error
     * string instead, so retrievePassword only receives text that passed Util.isValidEmail.
     */
    private void showEditTextDialog() {
        new LovelyTextInputDialog(getContext(),R.style.EditTextTintTheme)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setTitle(R.string.forgot_password_title)
                .setMessage(R.string.forgot_password_messagge)
                .setInputFilter(R.string.forgot_password_email_error, new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String text) {
                        return Util.isValidEmail(text);
                    }
                })
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        mPresenter.retrievePassword(text);
                    }
                })
                .show();

        writeLoginEvent(BigQueryManager.Events.Login.PASSWORD_RECOVERY,BigQueryManager.Events.Statuses.START,"");
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
        mPresenter.saveItself(mPresenter);
    }

    @Override
    public void showMessage(String title, String message) {
        // A plain acknowledgement dialog: the OK listener does nothing beyond the dialog's own
        // dismissal.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void goToNextActivity() {
        startActivity(new Intent(getActivity(), MyProjectsActivity.class));
        // finishAffinity closes this Activity and those below it with the same affinity, so back
        // from the projects list cannot return to login.
        ActivityCompat.finishAffinity(getActivity());
    }

    /**
     * Opens MainActivity without finishing the current Activity, unlike goToNextActivity.
     */
    public void onFirstProjectCreated(){
        Intent intent= new Intent(getContext(), MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGoogleButtonChecked(boolean isGoogleSupported) {
        // Hides only; a later call with true does not make the button or the "or" label visible
        // again.
        if(!isGoogleSupported) {
            googleButton.setVisibility(View.GONE);
            or.setVisibility(View.GONE);
        }



    }


    private void writeLoginEvent(BigQueryManager.Events.Login event,BigQueryManager.Events.Statuses status, String info)
    {
        try
        {
            // requireContext throws if the fragment is detached. That exception, and any failure
            // inside BigQueryManager, is caught below, so analytics never interrupts the login
            // flow.
            BigQueryManager.writeLoginEvent(requireContext(),event, status,info);
        }
        catch(Exception e)
        {
            Log.e("LoginView", "Error in sending login event", e);
        }
    }

}
