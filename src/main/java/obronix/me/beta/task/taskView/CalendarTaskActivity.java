/*
 * Hosts the calendar task screen: it reads modality, source, description and photos from the
 * launching intent. It then builds the view fragment and its presenter over the shared data
 * repository, and places the fragment into the calendar frame.
 */
package obronix.me.beta.task.taskView;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class CalendarTaskActivity extends AppCompatActivity {

    CalendarTaskView taskFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);

        Bundle bundle = getIntent().getExtras();
        ArrayList photos = new ArrayList<>();

        // Without extras, the fragment gets zero for both ints, an empty description and an empty
        // photo list.
        int source = 0;
        int modality = 0;
        String description = "";

        if (bundle != null){
            modality = bundle.getInt("modality");
            source = bundle.getInt("source");
            description =bundle.getString("task_description");
            photos = (ArrayList) bundle.getSerializable("photos");
        }

        taskFragment = new CalendarTaskView(modality, source, description, photos);

        CalendarTaskPresenter presenter = new CalendarTaskPresenter(taskFragment,
                Injection.provideDataRepository(this));
        taskFragment.setPresenter(presenter);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.calendar_frame,taskFragment);
        fragmentTransaction.commit();


    }

    @Override
    public void onBackPressed() {
        // The back press goes to the fragment's change check; super is not called, so the activity
        // does not close here by itself.
        taskFragment.checkForChange();
    }
}
