/*
 * Hosts the letterhead screen. It locks orientation to landscape on tablets and to portrait
 * otherwise, then reuses the LetterHeadPortraitView fragment in the container or adds a new one.
 * It attaches a new LetterHeadPresenter built from the injected repository and hands the fragment
 * this activity. The fragment starts the gallery picker through this activity, so picked images
 * come back here in onActivityResult and are passed on to the fragment.
 */
package obronix.me.beta.letterhead;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.splash.SplashContract;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LetterHeadActivity extends AppCompatActivity {
    private SplashContract.Presenter mPresenter;
    private boolean isTablet = false;
    private LetterHeadContract.View letterHeadView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splash_activity);

        if(Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
        }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Any exception from the lookup or the cast is swallowed. That leaves letterHeadView null,
        // so the block below adds a fresh fragment.
        try {
            letterHeadView = (LetterHeadPortraitView) getSupportFragmentManager().findFragmentById(R.id.container_splash);
        } catch (Exception e) {
            // No fragment yet.
        }
        // Create the fragment
        if (letterHeadView == null) {

            if(isTablet){
                letterHeadView = LetterHeadPortraitView.newInstance();
            }
            else{
                letterHeadView = LetterHeadPortraitView.newInstance();
            }
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),letterHeadView.getFragment(), R.id.container_splash);
        }
        // Create the presenter
        letterHeadView.setPresenter(new LetterHeadPresenter
                (Injection.provideDataRepository(getApplicationContext()), letterHeadView));

        letterHeadView.setActivity(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the fragment's request code is handled; cancelled picks and
        // other request codes fall through silently.
        if(requestCode == LetterHeadPortraitView.PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                // failed to pick image
                return; }
            else {
                Uri selectedImage = data.getData();
                letterHeadView.updateImage(selectedImage);

            }
        }
    }
}
