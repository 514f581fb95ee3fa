package obronix.me.beta.employees_module.newCertificate;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.employees_module.models.CertificateExpanded;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * An activity used to handle the creation phase of documents
 * and certificates
 *      Parameters :
 *              - certificateExpanded -> the CertificateExpanded object that needs to be modified
 *                                       if not null, else a new one is created.
 */
public class NewCertificatesActivity extends AppCompatActivity {


    /**
     * The currently available certificate expanded, if modifying a current one
     */
    private CertificateExpanded certificateExpanded;

    public NewCertificatesActivity() {
        certificateExpanded = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.employees_home_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra leaves certificateExpanded null, which the fragment treats as creating a
        // new certificate.
        certificateExpanded = (CertificateExpanded) getIntent().getSerializableExtra("certificated_expanded");
        NewCertificateView newCertificateView = new NewCertificateView(certificateExpanded);
        // The presenter is set before the commit, so the fragment's onResume finds it and calls
        // start.
        newCertificateView.setPresenter(new NewCertificatePresenter(Injection.provideDataRepository(this),newCertificateView));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.employee_frame, newCertificateView);
        ft.commit();
    }
}
