/*
 * Hosts the tutorial report screen. onCreate creates a TutorialReportView, wires it to a new
 * TutorialReportPresenter over the injected data repository, and places it in
 * frame_container_tutorial.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.data.source.Injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TutorialMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(obronix.me.beta.R.layout.activity_main_tutorial);

        TutorialReportView reportView = TutorialReportView.newInstance();
        reportView.setPresenter(new TutorialReportPresenter(reportView, Injection.provideDataRepository(this)));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This runs on every onCreate, so a recreated activity swaps any restored fragment for a
        // fresh view with a new presenter.
        fragmentTransaction.replace(obronix.me.beta.R.id.frame_container_tutorial, reportView);
        fragmentTransaction.commit();
    }
}
