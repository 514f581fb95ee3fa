/*
 * Opens the screen for creating or editing one employee. It reads the employee passed under the
 * "current_employee" intent extra and hands it to the form fragment. It then builds a presenter on
 * the injected data repository and places the fragment in the employee frame.
 */
package obronix.me.beta.employees_module.newEmployee;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class NewEmployeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employees_home_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With no extra the cast yields null, and the fragment then builds a new employee on save.
        NewEmployeeView mainView = new NewEmployeeView((Employee)getIntent().getSerializableExtra("current_employee"));

        NewEmployeePresenter presenter = new NewEmployeePresenter(Injection.provideDataRepository(NewEmployeeActivity.this),mainView);

        mainView.setPresenter(presenter);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.employee_frame, mainView);
        fragmentTransaction.commit();
    }

}
