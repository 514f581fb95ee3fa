/*
 * Builds the splash screen when the activity is created: it makes the fragment view and a
 * presenter holding that view and the data repository, links the two, and places the fragment in
 * the layout container.
 */
package obronix.me.beta.tutorial.splash;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class NewSplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_splash_screen);

        final NewSplashScreenView view = NewSplashScreenView.newInstance();

        NewSpashPresenter presenter = new NewSpashPresenter(
                view, Injection.provideDataRepository(getApplicationContext()));

        view.setPresenter(presenter);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace rather than add, so a container that already holds a fragment ends up holding
        // only this one.
        ft.replace(R.id.container_splash_new, view);
        ft.commit();
    }
}
