/*
 * Mediates between the production form and the data layer: it reads the current user, selected
 * project, accountant record and permission from the DataSource, and hands saves to a
 * ProductionInteractor. saveProduction shows the loader before delegating, and the interactor
 * later calls onAddCompleted to hide it and confirm success.
 */
package obronix.me.beta.accounting.production;

import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import androidx.core.util.Preconditions;

public class ProductionPresenter implements ProductionContract.Presenter {

    private ProductionInteractor interactor;
    private ProductionView mView;
    private DataSource mDataRepository;

    public ProductionPresenter(DataSource dataRepository, ProductionView accountingFragment) {
        // Both arguments must be non-null; checkNotNull throws NullPointerException otherwise.
        mView = Preconditions.checkNotNull(accountingFragment);
        mDataRepository = Preconditions.checkNotNull(dataRepository);
        // Registers itself on the view; the hosting activity also calls setPresenter with this
        // same instance, so the view ends up holding this presenter either way.
        mView.setPresenter(this);
        interactor = new ProductionInteractor(this);
    }

    @Override
    public void start() {
    }

    /**
     * Used by the interactor to obtain a Context for its analytics events.
     */
    public ProductionView getView() {
        return mView;
    }

    @Override
    public void saveProduction(Production production) {
        mView.showLoader();
        interactor.saveProduction(production);
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public Project getSelectedProjet() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public String getAccountantRecordID() {
        return mDataRepository.getSelectedAccountanteRecord();
    }

    @Override
    public void onAddCompleted(int code) {
        mView.hideLoader();
        // Only 200 shows the toast, which also closes the activity; any other code just removes
        // the loader and leaves the form open for another attempt.
        if (code == 200) {
            mView.showToastAdded();
        }
    }

    @Override
    public boolean isAccounting() {
        return mDataRepository.getAuthPermission().isAccounting();
    }

}
