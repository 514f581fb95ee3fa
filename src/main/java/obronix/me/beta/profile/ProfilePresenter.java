/*
 * Connects the profile view, the data repository and the interactor. The interactor is built in
 * start, so the special-plan and news calls depend on start having run, and each start reads the
 * special code again. Licence ids are turned into display names here. Logout signs out of Firebase
 * and then replaces the whole task with the login screen.
 */
package obronix.me.beta.profile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.login.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.util.Preconditions;

import com.google.firebase.auth.FirebaseAuth;

public class ProfilePresenter implements ProfileContract.Presenter {
    private ProfileContract.View mView;
    private DataSource mDataRepository;
    private Activity activity;
    private ProfileInteractor interactor;

    public ProfilePresenter(Activity activity, DataSource mDataRepository, ProfileContract.View mProfileView) {
        // Because the presenter registers on the view inside its constructor, creating it is
        // enough to connect both sides.
        mView = Preconditions.checkNotNull(mProfileView);
        this.activity = activity;
        mView.setPresenter(this);
        this.mDataRepository = mDataRepository;
    }


    @Override
    public void start() {
        // A new interactor is built on every start. getSpecialPlan, setSpecialPlan and
        // setIsNewsFalse all use it, so none of them may run before start.
        interactor = new ProfileInteractor(activity, this);
        // From here on, the singleton replaces the repository passed to the constructor.
        mDataRepository = DataRepository.getInstance();
        getSpecialPlan();
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public String getCurrentVersion() {
        try {
            return mView.getActivity().getPackageManager().getPackageInfo(mView.getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returning an empty string here means the version label shows only its prefix.
        return "";
    }

    @Override
    public void logout() {
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so pressing back
        // on the login screen cannot return to the signed-out profile.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public String getLicence() {
        // Known product ids map to localised names. For example, myaedes_pro_annual in any letter
        // case gives pro_annual_licence_name. An unrecognised id is returned as stored, and null
        // becomes empty.
        String licence = mDataRepository.getAuthPermission().getLicence();
        if (licence == null)
            return "";
        else if (licence.equalsIgnoreCase("myaedes_pro_quarterly")) {
            return activity.getString(R.string.pro_quarterly_licence_name);
        } else if (licence.equalsIgnoreCase("myaedes_pro_annual")) {
            return activity.getString(R.string.pro_annual_licence_name);
        } else if (licence.equalsIgnoreCase("myaedes_pro_3months")) {
            return activity.getString(R.string.pro_3months_licence_name);
        }
        return licence;
    }

    @Override
    public void getSpecialPlan() {
        interactor.getSpecialCode();
    }

    @Override
    public void setSpecialPlan(String plan) {
        interactor.setSpecialPlan(plan);
    }

    @Override
    public void onSpecialPlanRetrieved(String plan) {
        mView.onSpecialPlanRetrieved(plan);
    }

    @Override
    public void setIsNewsFalse() {
        interactor.setIsNewsFalse();
    }
}
