/*
 * Chooses the first screen of the report-sharing flow. It counts the entries under
 * projects_hierarchy/<selected project id> with a single read. When there are none, it shows the
 * invitation screen. Otherwise it shows the list of existing shares. Both screens get the same
 * source string, taken from the intent's type extra, and are placed in R.id.contentFrame.
 */
package obronix.me.beta.reports.shareReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.reports.shareReport.ManageShare.ManageSharePresenter;
import obronix.me.beta.reports.shareReport.ManageShare.ManageShareView;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportPresenter;
import obronix.me.beta.reports.shareReport.ShareReportInvitation.ShareReportView;
import obronix.me.beta.utils.ActivityUtils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ShareReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_report);
        // The intent's type extra is passed on as the source of whichever screen is shown.
        String source = getIntent().getStringExtra("type");
        retrieve(source);
    }

    private void retrieve(String source) {
        // The read is asynchronous, so the content frame stays empty until it returns.
        FirebaseDatabase.getInstance().getReference().child("projects_hierarchy").child(DataRepository.getInstance().getSelectedProject().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int size = 0;
                // Only the number of children matters here, for example zero children gives the
                // invitation screen, and three children give the share list.
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                    size++;
                if (size == 0) {
                    ShareReportView shareReportView = ShareReportView.newInstance(source);
                    shareReportView.setPresenter(new ShareReportPresenter(DataRepository.getInstance(), shareReportView));
                    ActivityUtils.addFragmentToActivity(
                            getSupportFragmentManager(), shareReportView, R.id.contentFrame);
                } else {
                    ManageShareView manageShareView = ManageShareView.newInstance(source);
                    // The ManageSharePresenter constructor already calls setPresenter with itself,
                    // so this call sets the same presenter a second time.
                    manageShareView.setPresenter(new ManageSharePresenter(DataRepository.getInstance(), manageShareView));
                    ActivityUtils.addFragmentToActivity(
                            getSupportFragmentManager(), manageShareView, R.id.contentFrame);
                }
            }

            // A cancelled read adds no fragment, so the screen is left without content.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
