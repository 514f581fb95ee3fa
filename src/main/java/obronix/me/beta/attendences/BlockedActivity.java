/*
 * Shows a blocked-access screen whose info text opens the URI kept in a string resource through an
 * ACTION_VIEW intent, and whose back icon closes the activity. Which app handles the intent
 * depends on the URI and on what the device has installed.
 */
package obronix.me.beta.attendences;

import obronix.me.beta.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class BlockedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        BlockedActivity activity = this;
        TextView requestInfo = findViewById(R.id.request_info);
        requestInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws if no installed app can handle this URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.attendance_whatsapp)));
                startActivity(browserIntent);
            }
        });
        RelativeLayout backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

    }

}
