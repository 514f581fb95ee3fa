/*
 * Hosts the profile screen. It locks the orientation by device class and reuses the profile
 * fragment in the content frame, or adds a new one. On every creation it wires a new presenter,
 * with the data repository, to that fragment. The isNews extra reaches the fragment only when a
 * new fragment is made on a phone.
 */
package obronix.me.beta.profile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {
    private ProfileContract.View profileView;
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        boolean oldDoc = false;
        // When there are no extras, getExtras returns null and the next line throws; the empty
        // catch then leaves oldDoc false.
        try {
            Bundle extra = getIntent().getExtras();
            oldDoc = extra.getBoolean("isNews");
        } catch (Exception e) {
        }
        if (Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
            // After a configuration change the fragment manager may already hold the fragment, so
            // it is looked up before a new one is created.
            profileView = (ProfileView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            profileView = (ProfileView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        }
        if (profileView == null) {
            if (isTablet)
                profileView = ProfileView.newInstance();
            else {
                profileView = ProfileView.newInstance();
                profileView.setIsNews(oldDoc);
            }
            ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), profileView.getFragment(), R.id.contentFrame, "ProfileFragment");
        }
        // This also runs for a reused fragment and replaces its presenter. The presenter's
        // constructor registers itself on the view as well.
        profileView.setPresenter(new ProfilePresenter(this, Injection.provideDataRepository(getApplicationContext()), profileView));
    }

}
