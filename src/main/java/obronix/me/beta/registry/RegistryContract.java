/*
 * Declares the two sides of the registry screen. The presenter loads, saves and deletes registry
 * users, copies chosen users into the selected report, and learns the outcome of each call through
 * the completed callbacks, which carry a status code. The view toggles a loader, shows messages
 * and redraws the user list it is given.
 */
package obronix.me.beta.registry;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.registry.model.RegistryUser;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface RegistryContract {

    interface View extends BaseView<Presenter> {
        void showLoader();

        void hideLoader();

        void refreshRegistryUsers(ArrayList<RegistryUser> registryUserItems);

        void showMessage(String title, String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * RegistryInteractor passes 200 on success and 500 on failure to these three callbacks.
         */
        void onAddCompleted(int code);

        void onRemoveCompleted(int code);

        void onReadCompleted(int code);

        User getCurrentUser();

        Project getCurrentProject();

        void getRegistryUsers();

        /**
         * Stops the updates that start subscribed to.
         */
        void stop();

        void refreshRegistryUsers(ArrayList<RegistryUser> registryUserItems);

        int getSelectedReport();

        String getSelectedReportId();

        void saveItself(Presenter presenter);

        void saveRegistryUser(RegistryUser registryUser, String name, String surname);

        /**
         * The report section that receives the users depends on the number returned by
         * getSelectedReport.
         */
        void addToReport(ArrayList<RegistryUser> checkedIds);

        void deleteMember(RegistryUser registryUserItem);
    }
}
