/*
 * Shows the splash screen and connects its fragment view to a new presenter built from the data
 * repository and the launch intent. The fragment is reused after recreation and added only when
 * the container is empty. The activity also registers itself with the repository singleton, and on
 * destroy it asks for garbage collection and calls finish.
 */
package obronix.me.beta.splash;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private SplashContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        // After a configuration change the fragment manager already holds the fragment, so it is
        // looked up before a new one is made.
        SplashView splashFragment = (SplashView) getSupportFragmentManager().findFragmentById(R.id.container_splash);
        boolean addFragment = splashFragment == null;
        if (addFragment) {
            splashFragment = SplashView.newInstance();
        }
        // The activity and presenter are set on every onCreate, including on a reused fragment, so
        // they never point at a destroyed activity.
        splashFragment.setActvity(this);
        DataRepository.getInstance().setSplashActivity(this);

        splashFragment.setPresenter(new SplashPresenter(Injection.provideDataRepository(getApplicationContext()), splashFragment, getIntent()));


        // Only a newly created fragment is added, because adding a reused one would attach it
        // twice.
        if (addFragment) {
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), splashFragment, R.id.container_splash);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            Runtime.getRuntime().gc();
            Log.i("marcoAP", "Splash attivity destroyed");
            this.finish();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
