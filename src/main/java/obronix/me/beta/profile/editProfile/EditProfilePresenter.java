/*
 * Connects the edit-profile view, the data repository and the interactor that performs the save.
 * It shows the loader before handing off a save and hides it when the status comes back. It stores
 * the edited user in the repository only on success, then shows a success or failure dialog built
 * from localized strings.
 */
package obronix.me.beta.profile.editProfile;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;

import androidx.core.util.Preconditions;

public class EditProfilePresenter implements EditProfileContract.Presenter {

    private Activity activity;
    private EditProfileContract.View mView;
    private DataSource mDataRepository;
    private EditProfileInteractor interactor;

    public EditProfilePresenter(Activity activity, DataSource dataRepository, EditProfileContract.View editProfileView) {
        // The constructor registers itself with the view, so the view has a presenter as soon as
        // this object exists.
        mView = Preconditions.checkNotNull(editProfileView);
        this.activity = activity;
        mView.setPresenter(this);
        mDataRepository = dataRepository;
    }

    @Override
    public void start() {
        // The interactor is created only here, and updateProfile relies on it, so start() must run
        // first; the view calls it from onResume.
        interactor = new EditProfileInteractor(activity, this);
    }

    @Override
    public User getCurrentUser() {
        return mDataRepository.getUser();
    }

    @Override
    public void updateProfile(Activity activity, User user, boolean hasImageBeenUploaded) {
        mView.showLoader();
        interactor.updateProfile(mView.getActivity(), user, hasImageBeenUploaded);
    }

    @Override
    public Project getCurrentProject() {
        return mDataRepository.getSelectedProject();
    }

    @Override
    public void onProfileUpdated(int statusCode, User editedUser) {
        mView.hideLoader();
        if (statusCode == 200) {
            mDataRepository.setUser(editedUser);

            mView.showMessage(mView.getActivity().getString(R.string.profile_success_titile_updated), mView.getActivity().getString(R.string.profile_success_subtitile_updated));
        } else {
            mView.showMessage(mView.getActivity().getString(R.string.profile_unsuccess_titile_updated), mView.getActivity().getString(R.string.profile_unsuccess_subtitile_updated));
        }
    }
}
