/*
 * Hosts the contacts screen. It keeps the screen on and locks orientation by device type:
 * landscape on tablets, portrait otherwise. It reuses the ContactView fragment already in the
 * content frame, or creates one from the intent's "myDocument" and "source" extras. On every
 * onCreate, including after recreation when the fragment itself is reused, it attaches a new
 * ContactPresenter built over the shared DataRepository. Back navigation depends on the "source"
 * extra.
 */
package obronix.me.beta.contacts;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.fileManager.shareFile.ShareFMActivity;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {

    private ContactContract.View contactView;
    private boolean isTablet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The comparison ignores case, so only a value equal to "tablet" in any case selects the
        // tablet branch; every other value falls to portrait.
        if(Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            contactView = (ContactView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            isTablet = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            contactView = (ContactView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        }

        // After recreation the fragment manager restores the fragment into the frame, so a new one
        // is created and added under the tag "ContactViewFragment" only when none is found;
        // reusing it avoids a second fragment in the same frame.
        if (contactView== null) {
            Document document = (Document) getIntent().getSerializableExtra("myDocument");
            String source = getIntent().getStringExtra("source");
            if(isTablet) {
                contactView = ContactView.newInstance(document, source); //for the tablet is the same
            } else {
                contactView = ContactView.newInstance(document, source);
            }
            ActivityUtils.addFragmentToActivityWithTag(
                    getSupportFragmentManager(), contactView.getFragment(), R.id.contentFrame,"ContactViewFragment");
        }

        // Create the presenter
        contactView.setPresenter(new ContactPresenter(DataRepository.getInstance(), (ContactView) contactView));
    }

    @Override
    public void onBackPressed() {
        // Like the back icon, Back reopens the file manager screen only when this screen was
        // opened from it, and then finishes this activity.
        if ("file_manager".equalsIgnoreCase(getIntent().getStringExtra("source"))) {
            // The file manager screen is started before this activity finishes, so it takes this
            // screen's place.
            Intent intent = new Intent(this, ShareFMActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
        finish();
    }
}
