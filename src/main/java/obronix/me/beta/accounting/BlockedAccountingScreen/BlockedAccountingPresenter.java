/*
 * Connects the blocked-accounting view to its interactor. A save request from the view is
 * forwarded with the view's Activity, the user comes from the data source, and the interactor's
 * completion callback is passed back to the view.
 */
package obronix.me.beta.accounting.BlockedAccountingScreen;

import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;

public class BlockedAccountingPresenter implements BlockedAccountingContract.Presenter {
    private BlockedAccountingInteractor blockedAccountingInteractor;
    private BlockedAccountingContract.View view;
    private DataSource dataRepo;

    public BlockedAccountingPresenter(BlockedAccountingContract.View view, DataSource dataRepo) {
        // The interactor receives this presenter so it can call getUser and onRequestCompleted
        // back on it during saveAction.
        this.blockedAccountingInteractor = new BlockedAccountingInteractor(this);
        this.dataRepo = dataRepo;
        this.view = view;
    }

    @Override
    public void saveAction() {
        blockedAccountingInteractor.saveAction(view.getActivity());
    }

    @Override
    public void start() {

    }

    @Override
    public User getUser() {
        return dataRepo.getUser();
    }

    @Override
    public void onRequestCompleted() {
        view.onRequestCompleted();
    }
}
