/*
 * Shows the employee list screen. It keeps the display on, creates the list fragment with a
 * presenter backed by the shared data repository, and puts the fragment into the frame container.
 */
package obronix.me.beta.employees_module.employees;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class EmployeesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employees_home_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EmployeesView fragment = new EmployeesView();
        // The presenter's constructor also calls setPresenter with itself, so the view already has
        // its presenter before the fragment is attached.
        fragment.setPresenter(new EmployeesPresenter(Injection.provideDataRepository(this), fragment));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.employee_frame, fragment);
        transaction.commit();
    }
}
