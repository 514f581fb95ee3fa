/*
 * Declares the view and presenter pair for saving a production entry: the view shows or hides a
 * loader and confirms an addition, while the presenter saves, supplies the current user, project
 * and record, and reports the accounting permission.
 */
package obronix.me.beta.accounting.production;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

public interface ProductionContract  {
    interface View extends BaseView<ProductionContract.Presenter> {
        void showLoader();

        void hideLoader();

        Activity getActivityMethod();

        void showToastAdded();
    }

    interface Presenter extends BasePresenter {

        void saveProduction(Production production);

        User getCurrentUser();

        Project getSelectedProjet();

        String getAccountantRecordID();

        /**
         * Receives a status code; ProductionPresenter treats only 200 as success and any other
         * value as failure.
         */
        void onAddCompleted(int resultCode);

        boolean isAccounting();
    }

}
