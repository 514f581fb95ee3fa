/*
 * Hosts the profile-editing screen: it locks orientation by device type, reuses or adds the edit
 * fragment in the content frame, binds a new presenter to it, and passes the gallery pick result
 * back to that fragment. The fragment starts the picker through this activity, so the result
 * arrives here and not in the fragment.
 */
package obronix.me.beta.profile.editProfile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class EditProfileActivity extends AppCompatActivity {

    private boolean isTablet = false;
    private EditProfileContract.View editProfileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tablets are held in landscape and phones in portrait; in both cases an existing fragment
        // is looked up first, so a recreated activity keeps the one the fragment manager restored.
        if (Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
            editProfileView = (EditProfileView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            editProfileView = (EditProfileView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        }

        // A new fragment is added only when none exists yet, under a tag so it can be found again.
        if (editProfileView == null) {
            if (isTablet)
                editProfileView = EditProfileView.newInstance();
            else
                editProfileView = EditProfileView.newInstance();

            ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), editProfileView.getFragment(), R.id.contentFrame, "EditProfileFragment");
        }

        // A new presenter is built on every creation, so a restored fragment is bound to it as
        // well.
        EditProfilePresenter mPresenter = new EditProfilePresenter(this, Injection.provideDataRepository(getApplicationContext()), editProfileView);
        editProfileView.setPresenter(mPresenter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the gallery request code is handled; a cancelled pick or
        // null data leaves the view unchanged.
        if (requestCode == EditProfileView.PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            } else {
                // pass the picked image to the view
                Uri uri = data.getData();
                editProfileView.updateImage(uri);
            }
        }
    }
}
