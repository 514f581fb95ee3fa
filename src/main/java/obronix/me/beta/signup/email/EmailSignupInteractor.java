/*
 * Creates the account for the email signup flow. signUp registers the email and password with
 * Firebase Auth. On success it stamps the user's lead date, hands the user to the shared signup
 * helper and sends a placeholder-replacement request for the email. On failure it reports status
 * 400 straight to the presenter. The helper is built with the presenter's Activity, so this
 * interactor is made only once the view is attached, which the presenter's start does.
 */
package obronix.me.beta.signup.email;

import obronix.me.beta.data.source.model.User;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.signup.utils.LoginSignupInteractorUtil;
import obronix.me.beta.utils.FirebaseUtil;
import obronix.me.beta.utils.UserUtils;
import obronix.me.beta.utils.Util;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EmailSignupInteractor {

  private EmailSignupPresenter presenter;

  private LoginSignupInteractorUtil loginSignupInteractorUtil;

  private String id;

  EmailSignupInteractor(EmailSignupPresenter presenter) {
    this.presenter = presenter;
    // The helper gets both the Activity and the presenter; saveFirstProject and setVersionBuildEB
    // below simply forward to it.
    loginSignupInteractorUtil = new LoginSignupInteractorUtil(presenter.getActivityMethod(), presenter);
  }

  public void saveFirstProject(String projectName) {
    loginSignupInteractorUtil.saveFirstProject(projectName);
  }

  public void setVersionBuildEB() {
    loginSignupInteractorUtil.setVersionBuildEB();
  }

  public void signUp(User user){
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    // Signs out first so no earlier session is still current when the new account is created and
    // its creation time is read.
    mAuth.signOut();
    mAuth.createUserWithEmailAndPassword(user.getEmail(), user.getPassword())
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
              @Override
              public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()) {
                  Util.writeFunnelAccessFirebase(presenter.getActivityMethod(), "signup_completed", "completed_email", user.getEmail());
                  // get user creation timestamp
                  long firstIngestionTimestamp = FirebaseUtil.getUserCreationTimestamp(mAuth);
                  // The lead date comes from the new account's creation timestamp, read only after
                  // the create call has succeeded.
                  user.setLeadDate(UserUtils.INSTANCE.getUserCreationDate(firstIngestionTimestamp));
                  loginSignupInteractorUtil.signup(user);
                  // Runs alongside the helper's signup; its outcome never reaches the presenter.
                  replacePlaceholder(user);

                } else
                {
                  Log.i("EmailSignupInteractor", task.toString());
                  // Status 400 with an empty id sends the presenter into its failure branch, which
                  // logs a credentials failure and shows the error dialog.
                  presenter.onAuthComplete(400, "");
                }
              }
            });
  }
  /**
   * Sends an asynchronous GET with collectionID=fileManager and the email as URL-encoded query
   * parameters; nothing waits for it.
   */
  public void replacePlaceholder(User user){
    OkHttpClient client = new OkHttpClient();

    HttpUrl.Builder urlBuilder = HttpUrl.parse(FileManagerEndpoints.REPLACE_PLACEHOLDER).newBuilder();
    urlBuilder.addQueryParameter("collectionID", "fileManager");
    urlBuilder.addQueryParameter("email", user.getEmail());
    String url = urlBuilder.build().toString();

    Request request = new Request.Builder().url(url).build();

    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // Failures are only printed and do not affect signup.
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Closing releases the connection; the response body is never read.
        response.close();
      }
    });
  }




}
