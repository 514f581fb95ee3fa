/*
 * Hosts two tabs, a scan screen and an archive list, each built here and wired to its own
 * presenter over a repository from Injection. The views go into a pager adapter in tab order, the
 * tab strip is tied to the pager, and then each tab gets its icon. The back icon just closes the
 * activity.
 */
package obronix.me.beta.attendences;

import obronix.me.beta.R;
import obronix.me.beta.attendences.archive.AttendanceArchivePresenter;
import obronix.me.beta.attendences.archive.AttendanceArchiveView;
import obronix.me.beta.attendences.scan.AttendanceScanPresenter;
import obronix.me.beta.attendences.scan.AttendanceScanView;
import obronix.me.beta.data.source.Injection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AttendanceActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout backIcon;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        activity = this;

        tabLayout = findViewById(R.id.tab_layout_project);
        viewPager = findViewById(R.id.view_pager_project);
        backIcon = findViewById(R.id.backIcon);

        // View and presenter refer to each other: the presenter is built with the view and then
        // set on it, before either reaches the pager.
        AttendanceScanView scanView = new AttendanceScanView();
        AttendanceScanPresenter presenterScan = new AttendanceScanPresenter(Injection.provideDataRepository(this), scanView);
        scanView.setPresenter(presenterScan);

        AttendanceArchiveView attendanceArchiveView = new AttendanceArchiveView();
        AttendanceArchivePresenter presenterReg = new AttendanceArchivePresenter(Injection.provideDataRepository(this), attendanceArchiveView);
        attendanceArchiveView.setPresenter(presenterReg);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // Tabs are made from the pager's adapter, so they exist only after setAdapter below;
        // getTabAt(0) and getTabAt(1) rely on that and on the order of the two addFragment calls.
        tabLayout.setupWithViewPager(viewPager);
        // With this flag the pager tells pages which one is current through setUserVisibleHint
        // instead of limiting the lifecycle of the others.
        ViewPagerAdapterPagerProject adapter = new ViewPagerAdapterPagerProject(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        adapter.addFragment(scanView, getString(R.string.attendance_scan_title_tab));
        adapter.addFragment(attendanceArchiveView, getString(R.string.attendance_registry_title_tab));
        viewPager.setAdapter(adapter);
        tabLayout.getTabAt(0).setIcon(R.drawable.qr_blu);
        tabLayout.getTabAt(1).setIcon(R.drawable.attendance_tab_grey);
    }


    /**
     * Keeps fragments and titles in two parallel lists indexed by page position, so each
     * addFragment call adds one entry to both. addFragment does not notify the pager, so pages
     * have to be added before setAdapter.
     */
    private class ViewPagerAdapterPagerProject extends FragmentPagerAdapter {
        private List<Fragment> fragments = null;
        private List<String> fragmentTitles = null;

        public ViewPagerAdapterPagerProject(FragmentManager manager, int behavior) {
            super(manager, behavior);
            fragments = new ArrayList<>();
            fragmentTitles = new ArrayList<>();
        }

        public void addFragment(Fragment fragment, String title) {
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
