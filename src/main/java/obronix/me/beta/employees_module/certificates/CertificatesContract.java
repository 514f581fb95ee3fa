/*
 * Declares the two sides of the certificates screen's model-view-presenter pairing: the view shows
 * or hides a loader and renders the retrieved list, while the presenter supplies the admin ID, the
 * current user and the scadenzario flag and receives the loaded list.
 */
package obronix.me.beta.employees_module.certificates;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.employees_module.models.CertificateExpanded;

import android.app.Activity;

import java.util.ArrayList;

public interface CertificatesContract {

    interface View extends BaseView<Presenter> {

        public Activity getActivityMethod() ;

        void showLoader();

        void hideLoader();

        void onCertificatesRetrieved(ArrayList<CertificateExpanded> getHoursList);

    }

    interface Presenter extends BasePresenter{

        String getAdminID();

        void onCertificatesRetrieved(ArrayList<CertificateExpanded> certificateExpandedList);

        User getCurrentUser();

        boolean isScadenzarioEnabled();
    }


}
