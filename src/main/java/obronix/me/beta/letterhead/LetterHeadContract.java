/*
 * Defines the two roles of the letterhead screen. The View shows dialogs, the loader, a picked
 * logo and a stored record. The Presenter is what the view calls to load and save the record and
 * to log plan state.
 */
package obronix.me.beta.letterhead;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.BaseView;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface LetterHeadContract {

    interface View extends BaseView<Presenter> {
        void showMessage(String title, String message);
        void showPurchaseMessage(String title, String message, String plan);
        void updateImage(Uri selectedImage);
        void showLoader();
        void hideLoader();
        void setActivity(Activity activity);
        void showLetterheadInfo(LetterheadInfo oldLetterheadInfo);
        Fragment getFragment();
        Activity getActivity();
    }

    interface Presenter extends BasePresenter {
        void updateLetterheadInfo(Activity activity, LetterheadInfo letterheadInfo, boolean hasImageBeenUploaded);
        /**
         * Called by the interactor with HttpURLConnection.HTTP_OK or HTTP_INTERNAL_ERROR.
         */
        void onLetterheadInfoUpdated(int i);
        User getCurrentUser();
        void getLetterheadInfo();
        /**
         * code uses the same HTTP constants. letterheadInfo is null when the read fails or when
         * nothing is stored yet.
         */
        void onLetterheadInfoRetrieved(int code, LetterheadInfo letterheadInfo);
        void saveItself(Presenter presenter);
        Project getCurrentProject();
        String getLicenseAdminID();
        void writeLetterHeadState(int action, String plan);
        String getPlan();
    }
}
