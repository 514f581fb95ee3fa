/*
 * Hosts the share screen. onCreate keeps the screen on, creates the ShareFMView fragment and a
 * ShareFMPresenter backed by the repository from Injection, links them, and places the fragment in
 * R.id.employee_frame.
 */
package obronix.me.beta.fileManager.shareFile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class ShareFMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employees_home_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ShareFMView shareFMView = new ShareFMView();
        ShareFMPresenter shareFMPresenter = new ShareFMPresenter(Injection.provideDataRepository(this), shareFMView);
        // The presenter receives the view in its constructor, and this call gives the view its
        // presenter back.
        shareFMView.setPresenter(shareFMPresenter);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.employee_frame, shareFMView);
        transaction.commit();
    }

}
