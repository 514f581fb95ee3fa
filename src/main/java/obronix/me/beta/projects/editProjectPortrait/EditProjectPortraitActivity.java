/*
 * Sets up the screen for editing a project: it fixes the orientation by device type, puts the edit
 * fragment into contentFrame and attaches a presenter backed by the data repository. It also
 * passes an image picked in another activity to that fragment.
 */
package obronix.me.beta.projects.editProjectPortrait;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class EditProjectPortraitActivity extends AppCompatActivity {

    private EditProjectPortraitView editProjectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_project_portrait);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Set default orientation, depending on device
        if(Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // When the activity is recreated, the fragment manager has already restored the fragment
        // in contentFrame. Looking it up first avoids adding a second copy. A new presenter is
        // still built on every onCreate.
        editProjectView = (EditProjectPortraitView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        if (editProjectView == null) {
            // Create the fragment
            editProjectView = EditProjectPortraitView.newInstance();

            ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(),
                    editProjectView.getFragment(), R.id.contentFrame, "EditProjectFragment");
        }

        // Create the presenter
        editProjectView.setPresenter(new EditProjectPortraitPresenter(this, Injection.provideDataRepository(getApplicationContext()), editProjectView));


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a PICK_IMAGE result that returns RESULT_OK with a non-null intent reaches the view.
        // A cancelled pick leaves the image unchanged.
        if (requestCode == EditProjectPortraitView.PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                Uri selectedImage = data.getData();

                editProjectView.updateImage(selectedImage);
            }
        }
    }


}
