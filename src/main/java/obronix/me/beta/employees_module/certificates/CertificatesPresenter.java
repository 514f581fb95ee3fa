/*
 * Connects the certificates fragment to its data. start shows the loader and asks the interactor
 * to fetch, and the interactor calls back into onCertificatesRetrieved, which hides the loader and
 * forwards the list. The presenter also answers the interactor's question of which admin node to
 * read, using the repository's auth permissions and user.
 */
package obronix.me.beta.employees_module.certificates;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.employees_module.models.CertificateExpanded;

import androidx.core.util.Preconditions;

import java.util.ArrayList;

public class CertificatesPresenter implements CertificatesContract.Presenter {


    private CertificatesInteractor interactor;
    private CertificatesView mView;
    private DataSource mDataRepository;


    /**
     * Both arguments must be non-null; the view is given this presenter before the interactor is
     * created, so the view can call start once it resumes.
     */
    public CertificatesPresenter(DataSource dataRepository, CertificatesView certificatesView) {
        mView = Preconditions.checkNotNull(certificatesView);
        mDataRepository = Preconditions.checkNotNull(dataRepository);

        mView.setPresenter(this);

        interactor = new CertificatesInteractor(this);
    }


    @Override
    public void start() {

        mView.showLoader();

        //Get Certificates list
        interactor.retrieveListCertificate();

    }

    @Override
    public String getAdminID() {
        String id_admin = mDataRepository.getAuthPermission().getId_admin();
        // A null or empty id_admin falls back to the current user's own id. For example, if
        // id_admin is "", the employees node read is the one keyed by the user's id.
        if (id_admin != null && !id_admin.equalsIgnoreCase("")) {
            return id_admin;
        } else
            return getCurrentUser().getId();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void onCertificatesRetrieved(ArrayList<CertificateExpanded> certificateExpandedList) {
        // The loader is hidden before the list is handed over, for both a result list and the
        // empty list sent on a failed read.
        mView.hideLoader();
        mView.onCertificatesRetrieved(certificateExpandedList);
    }

    @Override
    public boolean isScadenzarioEnabled() {
        // The flag is the inverse of the permission's hide setting: isHideScadenzario true means
        // this returns false, and the view then shows its blocking dialog.
        return !mDataRepository.getAuthPermission().isHideScadenzario();
    }


}
