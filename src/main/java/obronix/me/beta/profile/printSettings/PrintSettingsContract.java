/*
 * Defines both sides of the print settings screen: the view shows stored values and a loader, and
 * the presenter saves, retrieves and resolves the id that keys the stored settings.
 */
package obronix.me.beta.profile.printSettings;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;

import android.app.Activity;

/*
This interface contain the all methods to comunicate with
the corrispettive User Interface and Presenter.
 */
public interface PrintSettingsContract {
    interface View extends BaseView<Presenter> {
        void onPrintSettingsRetrieved(PrintSettingModel printSettingModel);

        void showLoader();
        void hideLoader();

        Activity getActivityMethod();



    }

    interface Presenter extends BasePresenter {
        void savePrintSettings(PrintSettingModel printSettingModel);
        void retrievePrintSettings();

        /**
         * Callback for the asynchronous read; the interactor calls it with the mapped model, which
         * may be null.
         */
        void onPrintSettingsRetrieved(PrintSettingModel printSettingModel);

        String getAdminID();
    }
}
