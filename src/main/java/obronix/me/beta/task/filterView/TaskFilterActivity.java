/*
 * Hosts the task filter screen. onCreate reads an optional int "source" extra, which stays 0 when
 * the intent has no extras. It builds the TaskFilterView fragment with that value, wires in a
 * TaskFilterPresenter backed by the injected data repository, and places the fragment in the
 * calendar_frame container.
 */
package obronix.me.beta.task.filterView;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class TaskFilterActivity extends AppCompatActivity {

    TaskFilterView taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        int source = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getInt("source");
        }
        taskFragment = new TaskFilterView(source);
        // The presenter is attached before the transaction commits, so it is already set when the
        // fragment's lifecycle starts.
        taskFragment.setPresenter(new TaskFilterPresenter(taskFragment, Injection.provideDataRepository(this)));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.calendar_frame, taskFragment);
        ft.commit();


    }
}
