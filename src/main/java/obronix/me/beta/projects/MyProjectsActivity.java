/*
 * Main projects screen with three layouts. Tablets get a landscape layout built in setTablet, with
 * a logout control. Phones allowed to see activity get a portrait ViewPager with a projects tab
 * and a calendar tab. Other phones get the project list alone. Each time the screen resumes on a
 * smartphone, a MyProjectPresenter checks Firebase for news. The result comes back through
 * onNewsRetrieved, which restyles the profile icon and stores the flag that the profile screen
 * receives on click.
 */
package obronix.me.beta.projects;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.profile.ProfileActivity;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsContract;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsPortraitView;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsPresenter;
import obronix.me.beta.projects.showProjects.showProjects.ShowProjectsViewTablet;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.task.calendarView.CalendarPresenter;
import obronix.me.beta.task.calendarView.CalendarView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.MyAnimationUtils;
import obronix.me.beta.utils.Util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class MyProjectsActivity extends AppCompatActivity {

    private boolean isTablet = false;
    private ImageView profile;
    private TextView update_notification_text;
    private Activity activity;
    private RelativeLayout logout_layout;
    /**
     * The last news result, handed to ProfileActivity when the profile icon is clicked.
     */
    private boolean isNews = false;
    private ObjectAnimator objectAnimator;
    private ShowProjectsContract.View showProjectsView;
    private Toolbar toolbar;


    private TabLayout tabLayout;
    private CalendarView taskFragment;
    private ShowProjectsPortraitView projectFragment;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_tab_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;

        // The tablet path returns early and skips the phone setup below, so profile and
        // update_notification_text are never looked up on that path.
        if(Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            setTablet();
            return;
        }

        profile = findViewById(R.id.profile);
        update_notification_text = findViewById(R.id.update_notification_text);
        AppBarLayout appbar = findViewById(R.id.tab_container);
        AuthPermission authPermission = DataRepository.getInstance().getAuthPermission();


        // A missing permission object counts as permission granted, which gives the tabbed layout.
        if (authPermission == null || authPermission.isShowActivity()) {
            appbar.setVisibility(View.VISIBLE);
            setViewPager();
        } else {
            appbar.setVisibility(View.GONE);
            ShowProjectsPortraitView view =
                    (ShowProjectsPortraitView) getSupportFragmentManager().findFragmentById(R.id.project_frame);
            // After a configuration change the fragment manager has already restored the fragment.
            // It is reused and given a new presenter, and it is added only when newly created, so
            // the frame never holds two copies.
            boolean isRestored = view != null;
            if (!isRestored)
                view = ShowProjectsPortraitView.newInstance();
            view.setMyProjectsActivity(this);
            view.setPresenter(new ShowProjectsPresenter(view, Injection.provideDataRepository(getApplicationContext())));
            if (!isRestored)
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), view, R.id.project_frame);
        }

        // The click passes the current news flag on, so the profile screen knows whether there is
        // news.
        profile.setOnClickListener((view) -> {
            Intent intent = new Intent(activity, ProfileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNews", isNews);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Locks portrait and builds the two-tab pager. Fragments the pager restored earlier carry the
     * pager's id; they are picked up and reused so the new adapter works with the instances
     * already attached.
     */
    private void setViewPager() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        viewPager = findViewById(R.id.view_pager_project);
        tabLayout = findViewById(R.id.tab_layout_project);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() != R.id.view_pager_project)
                continue;
            if (fragment instanceof ShowProjectsPortraitView)
                projectFragment = (ShowProjectsPortraitView) fragment;
            else if (fragment instanceof CalendarView)
                taskFragment = (CalendarView) fragment;
        }
        if (projectFragment == null)
            projectFragment =  new ShowProjectsPortraitView();
        projectFragment.setMyProjectsActivity(this);
        projectFragment.setPresenter(new ShowProjectsPresenter(projectFragment, Injection.provideDataRepository(getApplicationContext())));
        if (taskFragment == null)
            taskFragment = new CalendarView(0);
        taskFragment.setPresenter(new CalendarPresenter(taskFragment, Injection.provideDataRepository(this)));
        // The tabs follow the pager's adapter, so the tabs exist only once setAdapter has run; the
        // icons are set after it for that reason.
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapterPagerProject adapter = new ViewPagerAdapterPagerProject(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The order of addFragment calls sets the tab order: projects at index 0, calendar at
        // index 1, matching the icons below.
        adapter.addFragment(projectFragment, getString(R.string.project_title_switch));
        adapter.addFragment(taskFragment, getString(R.string.task_title_switch));
        viewPager.setAdapter(adapter);
        tabLayout.getTabAt(0).setIcon(R.drawable.layer_icon);
        tabLayout.getTabAt(1).setIcon(R.drawable.calendar_icon);
    }

    /**
     * Only the tablet branch runs when this is called from onCreate. That branch forces landscape
     * and wires logout: the logout control signs out of Firebase, clears the task and opens the
     * login screen.
     */
    public void setTablet() {
        if(Util.checkTabletOrSmartphone(this).equalsIgnoreCase("tablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isTablet = true;
            showProjectsView =
                    (ShowProjectsViewTablet) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            setSupportActionBar(toolbar);
            logout_layout = findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAuth.getInstance().signOut();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so back from the login
                    // screen cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showProjectsView =
                    (ShowProjectsPortraitView) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            toolbar.setVisibility(View.GONE);
        }

        // Creates and adds the fragment only when none was restored into contentFrame; a new
        // presenter is attached in both cases.
        if (showProjectsView == null) {
            // Create the fragment
            if (isTablet) {
                showProjectsView = ShowProjectsViewTablet.newInstance();
            } else {
                showProjectsView = ShowProjectsPortraitView.newInstance();
            }
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), showProjectsView.getFragment(), R.id.contentFrame);
        }
        showProjectsView.setPresenter(new ShowProjectsPresenter(showProjectsView, Injection.provideDataRepository(getApplicationContext())));
    }

    /**
     * Returns 0 when no tabs were built, as on the tablet or project-only layouts.
     */
    public int getSelectedTabPosition() {
        if (tabLayout != null) {
            return tabLayout.getSelectedTabPosition();
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.hideLoader();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is routed to onBackPressed and consumed; repeats from a
        // held key and all other keys go to the default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 134 with an OK result and non-null data is handled; its URI is
        // forwarded to showProjectsView.
        if (requestCode == 134 &&
                resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            showProjectsView.notifyAlterModifyProject(uri);

        }
    }

    /**
     * The flag is stored whatever the outcome, but the highlighted icon and notice text appear
     * only when there is news and the local language is "it".
     */
    public void onNewsRetrieved(boolean isNews) {
        this.isNews = isNews;
        if (isNews && Util.getLocalLanguage().equalsIgnoreCase("it")) {
            profile.setBackground(getDrawable(R.drawable.update_notification));
            // A single animator is kept while news stays on, so repeated results do not start a
            // second animation on the icon.
            if (objectAnimator == null) {
                objectAnimator = MyAnimationUtils.animateImageView(profile);
                objectAnimator.start();
            }
            update_notification_text.setVisibility(View.VISIBLE);
        } else {
            // The animator is ended, cancelled and cleared, so the next news result starts a fresh
            // one.
            if (objectAnimator != null) {
                objectAnimator.end();
                objectAnimator.cancel();
                objectAnimator = null;
            }
            profile.setBackground(getDrawable(R.drawable.profile_ph));
            update_notification_text.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new presenter is built on each resume, and the news check runs only on smartphones;
        // the result arrives asynchronously through onNewsRetrieved.
        MyProjectPresenter myProjectPresenter = new MyProjectPresenter(this);
        if (Util.isSmartphone(this))
            myProjectPresenter.isThereNews();
    }

    /**
     * Serves pages from two parallel lists that addFragment grows together, so a title always
     * shares its fragment's index.
     */
    private class ViewPagerAdapterPagerProject extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapterPagerProject(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        public void addFragment(Fragment fragment, String title){
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

    }
}
