/*
 * Fragment that shows the splash image chosen by device language and carries out the presenter's
 * view requests: error, update and end-of-trial dialogs, and navigation to the project list. Every
 * onResume restarts the presenter, so the whole startup sequence runs again each time the fragment
 * returns to the foreground. When its presenter field or host activity is null it falls back to
 * the presenter and splash activity kept in DataRepository, which setPresenter fills.
 */
package obronix.me.beta.splash;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.Map;

public class SplashView extends Fragment implements SplashContract.View {

    private SplashActivity splashActivity;

    //Presenter
    private SplashContract.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If no presenter was set on this instance, the one stored in DataRepository is started
        // instead.
        if(mPresenter != null){

            mPresenter.start();

        }else{

            DataRepository.getInstance()
                    .getSplashPresenter().start();
        }
    }

    public static SplashView newInstance() {
        return new SplashView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.splash_fragment, container, false);

        ImageView splashImage = (ImageView) rootView.findViewById(R.id.splash_image);
        String language = Util.getLocalLanguage();

        // "de", "es" and "en" match exactly, and any language starting with "ar" uses the English
        // image; other or null languages keep the layout's own background.
        if (language != null && language.equalsIgnoreCase("de")) {
            //Sfondo Splash Screen
            splashImage.setBackground(getActivity().getDrawable(R.drawable.splash_logo_de_2022));
        }
        else if (language != null && language.equalsIgnoreCase("es")) {
            //Sfondo Splash Screen
            splashImage.setBackground(getActivity().getDrawable(R.drawable.splash_logo_es_2022));
        }
        else if (language != null && language.equalsIgnoreCase("en")) {
            //Sfondo Splash Screen
            splashImage.setBackground(getActivity().getDrawable(R.drawable.splash_logo_en_2022));
        }else if (language != null && language.startsWith("ar")) {
            //Sfondo Splash Screen
            splashImage.setBackground(getActivity().getDrawable(R.drawable.splash_logo_en_2022));
        }



        return rootView;
    }


    public void setActvity(SplashActivity activity){
        this.splashActivity = activity;
    }

    /**
     * Set Presenter class
     * @param presenter
     */
    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        mPresenter = presenter;
        // Publishing the presenter to the singleton is what lets the null-presenter fallbacks in
        // this class work.
        DataRepository.getInstance().setSplashPresenter(mPresenter);
    }


    @Override
    public void showMessage(String title, String message) {

        if(mPresenter == null)
            mPresenter = DataRepository.getInstance().getSplashPresenter();


        Activity activity = getActivity();
        // Falls back to the presenter's stored splash activity when the fragment is detached.
        if(activity==null)
            activity = mPresenter.getSplashActivity();

        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();

    }

    @Override
    public void showEndTrialMessage(String title, String message, User user) {
        if (mPresenter == null)
            mPresenter = DataRepository.getInstance().getSplashPresenter();

        // Unlike the other dialogs, this one uses getContext() directly, with no fallback
        // activity.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.go_to_site), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is recorded before the purchase link from the string
                        // resources is opened.
                        mPresenter.saveEndTrialChoice("Purchase", user);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.purchase_price_link_EndTrial)));
                        startActivity(i);
                    }
                })
                .setNeutralButton(getResources().getString(R.string.contact_us), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The contact choice is recorded before the contact link from the string
                        // resources is opened.
                        mPresenter.saveEndTrialChoice("Contact Us", user);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_us_wa_message)));
                        startActivity(i);
                    }
                })
                .show();
    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void goToNextActivity() {

        if(mPresenter == null)
            mPresenter = DataRepository.getInstance().getSplashPresenter();

        Activity mActivity = getActivity();

        if(mActivity ==null)
            mActivity = mPresenter.getSplashActivity();

        boolean isCuctomer = mPresenter.getAuthPermission().isCustomer();

        Intent i = null;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
        Boolean startedTutorial = sp.getBoolean("started_tutorial", false);
        Boolean closedTutorial = sp.getBoolean("closed_tutorial", false);
        Map<String, ?> allEntries = sp.getAll();
        Boolean endedTutorialSet = allEntries.containsKey("ended_tutorial");
        boolean endedTutorial = sp.getBoolean("ended_tutorial", false);

        // The destination is MyProjectsActivity in every case.
        i = new Intent(mActivity, MyProjectsActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); // To clean up all activities
        mActivity.startActivity(i);

    }

    /**
     * Interface Method (Overriding)
     */
    @Override
    public void showUpdatePopup(String title, String message) {

        if(mPresenter == null)
            mPresenter = DataRepository.getInstance().getSplashPresenter();

        Activity activity = getActivity();
        if (activity==null)
            activity = mPresenter.getSplashActivity();
        // Final copy so the click listener can use the activity resolved above.
        final Activity updateActivity = activity;

        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.splash_aggiorna, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String appPackageName = updateActivity.getPackageName(); // getPackageName() from Context or Activity object
                        // Tries the app store URI first; if no activity can handle it,
                        // ActivityNotFoundException falls back to the web store page for the same
                        // package.
                        try {
                            updateActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            updateActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1333 returning RESULT_OK reopens the end-of-trial flow.
        if (requestCode == 1333
                && resultCode == Activity.RESULT_OK) {
            mPresenter.showEndTrialAfterSurvey(getActivity()); // enviar activity
        }
    }
}
