/*
 * Defines the two sides of the profile screen's view-presenter split. The presenter fetches the
 * special plan and passes it back through its own onSpecialPlanRetrieved, which forwards it to the
 * view. The view exposes its Fragment and host Activity so the presenter can reach resources and
 * the package manager.
 */
package obronix.me.beta.profile;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface ProfileContract {
    interface View extends BaseView<ProfileContract.Presenter> {
        void showLoader();

        void hideLoader();

        Fragment getFragment();

        void setIsNews(boolean isNews);

        void onSpecialPlanRetrieved(String plan);

        Activity getActivity();
    }

    interface Presenter extends BasePresenter {
        User getCurrentUser();

        String getCurrentVersion();

        void logout();

        String getLicence();

        void getSpecialPlan();

        void setSpecialPlan(String plan);

        void onSpecialPlanRetrieved(String plan);

        void setIsNewsFalse();
    }

}
