/*
 * Hosts the production editing screen: it inflates the activity layout, creates the ProductionView
 * fragment, connects it to a ProductionPresenter built over the application-wide data repository,
 * and places the fragment in the frame container.
 */
package obronix.me.beta.accounting.production;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.ActivityUtils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ProductionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production);

        ProductionView accountingFragment = ProductionView.newInstance();
        // The presenter must be attached before the fragment's onCreateView runs, because that
        // method calls presenter.isAccounting().
        accountingFragment.setPresenter(new ProductionPresenter(Injection.provideDataRepository(getApplicationContext()),accountingFragment));
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), accountingFragment, R.id.frame);
    }
}
