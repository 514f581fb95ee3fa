/*
 * Hosts the print settings form. It fixes the screen orientation by device type, finds or creates
 * the form fragment in the content frame, and attaches a new presenter backed by the shared data
 * repository.
 */
package obronix.me.beta.profile.printSettings;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/*
 This activity contain the Form for edit/update of the settings for print files.
 */
public class PrintSettingsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_settings);
        // Tablets are locked to landscape and all other devices to portrait, so the screen does
        // not follow device rotation.
        if (Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        PrintSettingsView printSettingsFragment = (PrintSettingsView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After the activity is recreated, the fragment manager restores the fragment, so a new
        // one is created and added only when none sits in the content frame yet.
        boolean addFragment = printSettingsFragment == null;
        if (addFragment) {
            printSettingsFragment = PrintSettingsView.newInstance();
        }
        // A fresh presenter is attached on every creation, including to a restored fragment. Its
        // constructor also calls setPresenter on the view with itself.
        printSettingsFragment.setPresenter(new PrintSettingsPresenter(DataRepository.getInstance(), printSettingsFragment));
        if (addFragment) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),printSettingsFragment, R.id.contentFrame);
        }
    }
}
