/*
 * Builds the registry screen by inflating the layout and reusing the RegistryView fragment already
 * in the container, or creating one when there is none. It then attaches a new RegistryPresenter
 * backed by the data repository, and adds the fragment to the container only when the container is
 * still empty.
 */
package obronix.me.beta.registry;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RegistryActivity extends AppCompatActivity {

    private RegistryView registryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(R.layout.registry_activity);
        //region View
        registryView = (RegistryView) getSupportFragmentManager().findFragmentById(R.id.container_registry);
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so it is found here and no second copy is built.
        if (registryView == null) {
            registryView = RegistryView.newInstance();
        }
        //endregion

        //region Presenter
        RegistryPresenter presenter = new RegistryPresenter(Injection.provideDataRepository(getApplicationContext()), registryView);
        registryView.setPresenter(presenter);
        //endregion

        //region ActivityUtils
        if (getSupportFragmentManager().findFragmentById(R.id.container_registry) == null) {
            // The fragment is added only when the container holds nothing, so a fragment restored
            // with the activity is not attached twice.
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), registryView, R.id.container_registry);
        }
        //endregion
    }
}
