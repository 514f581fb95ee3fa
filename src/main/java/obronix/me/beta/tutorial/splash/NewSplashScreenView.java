/*
 * Fragment that shows the splash screen. When its view is created it loads a drawable, looked up
 * by name, into the image. It also stores the current timestamp under download_date in the default
 * preferences and logs an open_app funnel event and a tutorial-start event. It wires a button that
 * logs start_tutorial, opens the tutorial activity and finishes the host activity.
 */
package obronix.me.beta.tutorial.splash;

import obronix.me.beta.R;
import obronix.me.beta.tutorial.TutorialMainActivity;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public class NewSplashScreenView extends Fragment implements NewSplashContract.View {
    private NewSplashContract.Presenter presenter;
    /**
     * Host activity, captured in onCreateView; the click listener finishes it after launching the
     * tutorial.
     */
    private Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.view_new_splash, container, false);

        ImageView img = root.findViewById(R.id.image);

        Glide.with(this)
                .load(getImage("image_splash_italy"))
                .centerCrop()
                .into(img);

        activity = getActivity();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("download_date", Util.getCurrentTimestamp());
        // commit writes synchronously, so the timestamp is stored before the method goes on; each
        // creation of this view overwrites the earlier value.
        editor.commit();

        Util.writeFunnelAccessFirebase(activity, "open_app", "open_app", null);

        RelativeLayout next = root.findViewById(R.id.generate_relative);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.writeFunnelAccessFirebase(activity, "start_tutorial", "start_tutorial", null);
                Intent intent = new Intent(getContext(), TutorialMainActivity.class);
                startActivity(intent);
                // Finishing the host takes the splash off the back stack, so Back from the
                // tutorial does not return here.
                activity.finish();
            }
        });

        writeTutorialEvent(Events.Tutorial.STEP0_BEGIN_TUTORIAL, Events.Statuses.START);

        return root;
    }

    public NewSplashScreenView() {

    }

    public static NewSplashScreenView newInstance() {
        return new NewSplashScreenView();
    }

    /**
     * Returns the drawable resource id for the name, or 0 when no such drawable exists; the
     * fragment must be attached, since the lookup reads the activity's package name.
     */
    public int getImage(String imageName) {

        return getResources().getIdentifier(imageName, "drawable", getActivity().getPackageName());
    }

    @Override
    public void setPresenter(@NonNull NewSplashContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Sends a tutorial event with an empty path; any exception, including requireContext failing
     * on a detached fragment, is logged and swallowed so view creation goes on.
     */
    private void writeTutorialEvent(Events.Tutorial event, Events.Statuses status){
        try {
            String path = "";
            BigQueryManager.writeTutorialEvent(requireContext(), event, status, path);
        } catch (Exception e) {
            Log.e("NewSplashScreenView", "Error in sending tutorial event", e);
        }
    }
}
