/*
 * Declares the screen's two roles: the view supplies its Activity and reacts when a request
 * finishes, and the presenter starts the save, exposes the current user and passes completion
 * back.
 */
package obronix.me.beta.accounting.BlockedAccountingScreen;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

public interface BlockedAccountingContract extends BaseView<BlockedAccountingContract.Presenter> {
    interface View extends BaseView<Presenter> {
        Activity getActivity();
        void onRequestCompleted();
    }

    interface Presenter extends BasePresenter {
        void saveAction();

        User getUser();

        void onRequestCompleted();
    }
}
