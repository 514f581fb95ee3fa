package obronix.me.beta.projectInvitation;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * This Activity contains the :
 * <ul>
 * <li>{@link android.view.View.OnClickListener} that brings the user back to the previous screen</li>
 * <li>The {@link InvitationView} where the user can invite other people to join the current project </li>
 * </ul>
 */
public class InvitationActivity extends AppCompatActivity {

    private Activity activity;

    private InvitationPresenter mPresenter;

    private FrameLayout frameLayout;

    private RelativeLayout backLayout;

    private InvitationView manageMemberListView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Util decides the orientation before the content view is set.
        Util.setOrientation(this);
        setContentView(R.layout.activity_invites);
        activity = this;
        frameLayout = findViewById(R.id.frame_container);
        backLayout = findViewById(R.id.backLayout);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        manageMemberListView = new InvitationView();
        // replace drops any fragment the container already holds, including one restored after
        // recreation, so only one InvitationView is shown.
        fragmentTransaction.replace(R.id.frame_container, manageMemberListView);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the icon behaves like the system back key.
                activity.onBackPressed();
            }
        });

        // commit is asynchronous, so the fragment's view exists only after the transaction runs.
        fragmentTransaction.commit();

    }


}
