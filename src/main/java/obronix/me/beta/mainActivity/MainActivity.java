/*
 * Hosts the project workspace: a bottom navigation bar whose tabs swap report-choice, checklist,
 * gallery, documents and task fragments into frame_container, plus a drawer with letterhead,
 * project list, privacy link and logout on non-smartphone layouts. onCreate builds the bar from
 * the account's AuthPermission and the selected project's ProjectAuth. It then either lays out the
 * project through initViewWithProjectInfo or, when started with notification extras, asks
 * MainActivityPresenter for the project by ID. Each tab handler clears the fragments, records a
 * tab id in the presenter and adds a tagged fragment that later calls look up by that tag. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, badges the documents
 * tab.
 */
package obronix.me.beta.mainActivity;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingPresenter;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.chat.ChatView;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplatePresenter;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplateView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.DocumentsPresenter;
import obronix.me.beta.documents.showDocuments.DocumentsView;
import obronix.me.beta.fileManager.FileManagerPresenter;
import obronix.me.beta.fileManager.FileManagerView;
import obronix.me.beta.gallery.GalleryPresenter;
import obronix.me.beta.gallery.GalleryView;
import obronix.me.beta.letterhead.LetterHeadActivity;
import obronix.me.beta.login.LoginActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.reports.CSEReport.CSEPresenter;
import obronix.me.beta.reports.CSEReport.CSEView;
import obronix.me.beta.reports.CovidReport.ReportCovidPresenter;
import obronix.me.beta.reports.CovidReport.ReportCovidView;
import obronix.me.beta.reports.inspectionReport.ReportPresenter;
import obronix.me.beta.reports.inspectionReport.ReportView;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.task.calendarView.CalendarPresenter;
import obronix.me.beta.task.calendarView.CalendarView;
import obronix.me.beta.task.model.FilterObject;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.etiennelawlor.imagegallery.library.activities.FullScreenImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.activities.ImageGalleryActivity;
import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;
import com.etiennelawlor.imagegallery.library.adapters.ImageGalleryAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.Picasso;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

/**
 * Also serves as the image loader for the image-gallery library's thumbnail and full-screen
 * screens, because onCreate registers this activity with both of them.
 */
public class MainActivity extends AppCompatActivity implements ImageGalleryAdapter.ImageThumbnailLoader, FullScreenImageGalleryAdapter.FullScreenImageLoader {

    /**
     * Drawer views: found only in initViewWithProjectInfo when the device is not a smartphone, so
     * they stay null on smartphones.
     */
    private TextView projectTitle;
    private TextView actionBarTitle;
    private TextView drawerProfileName;
    /**
     * Built in onCreate only on non-smartphone layouts that have a support action bar;
     * onPostCreate uses it under the same device check.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Logout row of the drawer; the tab handlers recolour it, but only when the device is not a
     * smartphone, because it is looked up only in that branch.
     */
    private RelativeLayout relativeLogout;
    /**
     * Toolbar buttons that every tab handler hides with INVISIBLE, so they keep their space in the
     * toolbar layout.
     */
    private RelativeLayout confirm_layout;
    private RelativeLayout cancel_layout;

    private GalleryView galleryView;

    /**
     * True when the checklist tab was added to the bar. Every tab is then one bar position further
     * right, so each position calculation below adds one when this is set.
     */
    private boolean isChecklistVisible = false;

    private RelativeLayout toolbarRelativeLayout;

    private User currentUser;
    /**
     * First read from the presenter in onCreate, then overwritten from the data repository in
     * initViewWithProjectInfo. removeDocFragment and clickDoc dereference it without a null check,
     * so it must be set before any tab is used.
     */
    private Project currentProject;

    /**
     * Data repository from Injection, used for the user, the selected project and the signup
     * report choice.
     */
    private DataSource mDataRepo;

    private ChatView chatView;

    /**
     * Set in each onCreate from this activity's layout.
     */
    private AHBottomNavigation bottomNavigation;

    private RelativeLayout homeIcon;
    private RelativeLayout letterhead;
    private RelativeLayout goProjectActivity;

    // Set when the activity is opened from a notification
    boolean isFromNotification;
    /**
     * Filled from the launching intent's projectID and type extras only when both are present;
     * otherwise they stay null and isFromNotification stays false.
     */
    private String projectIDFromNotification;
    private String typeFromNotification;

    /**
     * Created first in onCreate because the bar setup reads the auth permission and the selected
     * project through it; it also stores the selected tab id that the receiver checks.
     */
    private MainActivityPresenter mPresenter;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Keeps the drawer icon in step with the drawer's restored open or closed state once
        // restoration is done.
        if (!Util.isSmartphone(this)) {
            // Sync the toggle state after onRestoreInstanceState has occurred
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is set before the layout is inflated, so the layout is built for the chosen
        // orientation.
        Util.setOrientation(this);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The presenter must exist before the steps below, which read the tab layout, auth
        // permission and selected project through it.
        mPresenter = new MainActivityPresenter(this, DataRepository.getInstance());

        bottomNavigation = findViewById(R.id.bottom_navigation);

        LinearLayout tab_project = findViewById(R.id.tabLayout);
        mPresenter.saveTabLayout(tab_project);
        homeIcon = findViewById(R.id.home_icon);

        //Report
        bottomNavigation.addItem(new AHBottomNavigationItem(getResources().getString(R.string.bottom_report), R.drawable.home_small));

        //Checklist
        AuthPermission auth = mPresenter.getAuthPermission();
        // Bar positions depend on insertion order: report is always 0, then checklist when
        // allowed, then gallery, documents, and the activity tab last when allowed. A null auth
        // gives a bar of report, gallery and documents.
        if (auth != null && !auth.isHideChecklist()) {
            bottomNavigation.addItem(new AHBottomNavigationItem(getResources().getString(R.string.checklist), R.drawable.check_bottom));
            isChecklistVisible = true;
        }

        if (auth != null) {
            // Print settings are fetched only when an auth permission exists.
            mPresenter.retrievePrintSettings();
        }

        //Galleria
        bottomNavigation.addItem(new AHBottomNavigationItem(getResources().getString(R.string.bottom_camera), R.drawable.camera_home_icon));

        if (auth != null) {
            // Gallery is disabled only for accounts with a non-empty admin id whose feature flags
            // exist and deny gallery.
            if (auth.getId_admin() != null && (!auth.getId_admin().equalsIgnoreCase(""))) {

                if (auth.getFeaturesAuth() != null && !auth.getFeaturesAuth().isGallery()) {

                    // Gallery sits right after the checklist, so it is at position 2 when the
                    // checklist is shown and at 1 otherwise.
                    int posToDisable = isChecklistVisible ? 2 : 1;
                    bottomNavigation.disableItemAtPosition(posToDisable);
                }
            }
        }

        //Documenti
        bottomNavigation.addItem(new AHBottomNavigationItem(getResources().getString(R.string.bottom_doc), R.drawable.bottom_doc_icon));


        if (auth != null && auth.isShowActivity()) {
            bottomNavigation.addItem(new AHBottomNavigationItem(getResources().getString(R.string.task_title_switch), R.drawable.calendar_icon_bottom));
        }

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.white));

        // Change colors
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.myOBRONIX_primary));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.gray_dark));

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();

        // Report is preselected; the tab listener is attached only afterwards.
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Maps a bar position to a fixed tab id: 0 report, 1 checklist, 2 gallery, 3
                // documents, 4 activity. Without a checklist every position above 0 moves up by
                // one; for example, tapping bar position 2 gives id 3 and opens the documents tab.
                int currentItem = position;

                if (!isChecklistVisible) {
                    //the Checklist is not visible
                    currentItem = position > 0 ? position + 1 : position;
                }

                switch (currentItem) {

                    case 0: //REPORT
                        // A blank AHNotification clears any badge on the tapped item, including
                        // the document badge from setBottomDocNotification.
                        bottomNavigation.setNotification(new AHNotification(), position);
                        clickReportChoice();
                        break;

                    case 1: //Checklist

                        bottomNavigation.setNotification(new AHNotification(), position);
                        clickCheck();
                        break;

                    case 2: //Galleria

                        bottomNavigation.setNotification(new AHNotification(), position);
                        clickChat();
                        break;

                    case 3: //Documenti
                        bottomNavigation.setNotification(new AHNotification(), position);
                        clickDoc();
                        break;

                    case 4: //Attività
                        bottomNavigation.setNotification(new AHNotification(), position);

                        clickTask();
                        break;

                }

                // Returning true lets the bar mark the tapped item as selected.
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {

            }
        });

        //Disable the second tab for German, Arabic and English languages
        String localeLanguage = Util.getLocalLanguage();
        // German and English must match the language code exactly, while Arabic uses a prefix
        // match, so any code starting with "ar" counts. Position 1 is the checklist when it is
        // shown and the gallery otherwise.
        if (localeLanguage.equalsIgnoreCase("de") || localeLanguage.startsWith("ar")) {

            bottomNavigation.disableItemAtPosition(1);

        } else if (localeLanguage.equalsIgnoreCase("en")) {

            bottomNavigation.disableItemAtPosition(1);

        }

        //selected project and its sharing type
        currentProject = mPresenter.getSelectedProject();
        // On a start from a notification the project is still to be read (getProject below).
        final String typeOfSharing = currentProject != null ? currentProject.getTypeOfSharing() : null;

        // The toolbar's confirm and cancel buttons are found before any tab handler runs, since
        // each handler hides them.
        toolbarRelativeLayout = findViewById(R.id.toolbarRelativeLayout);
        confirm_layout = toolbarRelativeLayout.findViewById(R.id.confirm_layout);
        cancel_layout = toolbarRelativeLayout.findViewById(R.id.cancel_layout);

        actionBarTitle = findViewById(R.id.myProjectTitle);

        mDataRepo = Injection.provideDataRepository(this);


        isFromNotification = false;
        Intent intent = getIntent();
        // Both extras must be present for the notification path; with only one, the activity lays
        // out normally.
        if (intent.hasExtra("type") && intent.hasExtra("projectID")) {
            projectIDFromNotification = getIntent().getStringExtra("projectID");
            typeFromNotification = getIntent().getStringExtra("type");

            isFromNotification = true;
        }
        String fromWhere = "";
        // The FROM extra defaults to an empty string, so initViewWithProjectInfo can compare it
        // without a null check.
        if (getIntent().getExtras() != null) {
            fromWhere = getIntent().getExtras().getString("FROM", "");
        }

        if (!isFromNotification) {

            initViewWithProjectInfo(fromWhere);

        } else {
            // Get the information of the project comes from the notification and set the necessary views
            mPresenter.getProject(projectIDFromNotification);
        }

        // Project permissions are only applied to projects that have a sharing type. The positions
        // below are bar positions, shifted by one when the checklist tab is shown.
        if (!Util.isStringNull(typeOfSharing)) {

            ProjectAuth projectAuth = currentProject.getProjectAuth();
            int shift = isChecklistVisible ? 1 : 0;

            if (projectAuth != null && !projectAuth.isGallery()) { // hide Gallery
                // Gallery, documents and activity follow the checklist slot, hence base positions
                // 1, 2 and 3. With the checklist shown, gallery 1+1=2 and activity 3+1=4 match
                // their bar positions.
                bottomNavigation.disableItemAtPosition(1 + shift);

            }

            if (projectAuth != null && !projectAuth.isTasks()) { // hide Activity
                bottomNavigation.disableItemAtPosition(3 + shift);
            }


            // Projects on the new file manager keep the documents tab even when folders are not
            // permitted.
            if (!currentProject.isNewFileManager() && projectAuth != null && !projectAuth.isFolders()) {
                bottomNavigation.disableItemAtPosition(2 + shift);
            }

            if (projectAuth != null && projectAuth.isEverythingHidden()) {
                // When everything is hidden, report is disabled and the documents tab is opened
                // directly, replacing whatever fragment initViewWithProjectInfo placed.
                bottomNavigation.disableItemAtPosition(0);
                clickDoc();
            }
        }

        // Registers this activity as the gallery library's image loader so both loader methods
        // below serve its screens.
        ImageGalleryActivity.setImageThumbnailLoader(this);
        FullScreenImageGalleryActivity.setFullScreenImageLoader(this);

        // Tablet-style layout: the home icon is hidden and the drawer supplies navigation,
        // version, privacy and logout. Smartphones get only the home icon handler in the else
        // branch.
        if (!Util.isSmartphone(this)) {

            homeIcon.setVisibility(View.GONE);

            letterhead = findViewById(R.id.letterhead_relative);
            letterhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, LetterHeadActivity.class);
                    startActivity(intent);
                }
            });
            goProjectActivity = findViewById(R.id.goProjectActivity);
            goProjectActivity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MyProjectsActivity.class);
                    startActivity(intent);
                    // The project list replaces this screen, so the activity finishes and back
                    // does not return here.
                    finish();
                }
            });
            TextView versionText = findViewById(R.id.versionText);
            PackageInfo pInfo = null;
            try {
                pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                // Shows "v." followed by the package's versionName. If the package cannot be
                // found, the exception is printed and the text is left as laid out.
                versionText.setText("v." + pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            relativeLogout = findViewById(R.id.relativeLogout);
            relativeLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Signs out of Firebase first, then starts login with NEW_TASK and CLEAR_TASK
                    // so the whole back stack is dropped.
                    FirebaseAuth.getInstance().signOut();

                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });

            RelativeLayout privacyLayout = findViewById(R.id.privacy_policy);
            privacyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_check_privacy_policy_link)));
                    startActivity(browserIntent);
                }
            });

        /* Set up the navigation drawer toggle on the toolbar. */
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);

                mDrawerToggle = new ActionBarDrawerToggle(
                        this, /* host Activity */
                        drawerLayout, /* DrawerLayout object */
                        myToolbar, /* nav drawer image to replace 'Up' caret */
                        R.string.app_name, /* "open drawer" description for accessibility */
                        R.string.app_name  /* "close drawer" description for accessibility */
                ) {
                    @Override
                    public void onDrawerClosed(View view) {
                        // Invalidating the options menu on open and close lets the menu be rebuilt
                        // for the drawer's state.
                        supportInvalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        supportInvalidateOptionsMenu();
                    }
                };

                // Enable the Navigation Drawer toggle
                mDrawerToggle.setDrawerIndicatorEnabled(true);

        /* Add the toggle as the DrawerListener */
                drawerLayout.setDrawerListener(mDrawerToggle);

                // Syncs the icon now as well as in onPostCreate, so the indicator is correct right
                // after setup.
                mDrawerToggle.syncState();
            }
        } else {

            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MyProjectsActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        // Receives in-app notification broadcasts for the whole life of the activity; onDestroy
        // unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver,
                new IntentFilter(Costants.CODE_LOCAL_BROADCAST_NOTIFICATION));



        AuthPermission currentAuth = mPresenter.getAuthPermission();

        // An in-app review is asked for only when the auth permission marks the account as a
        // customer.
        if (currentAuth != null && currentAuth.isCustomer()) {

            Util.askForReview(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from the device-id check or the dialog setup is caught and ignored, so
        // resuming always continues.
        try {

            // When the device's secure Android ID equals the fixed value, a dialog that cannot be
            // cancelled is shown on every resume.
            if (Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID).equalsIgnoreCase("95816b05e94decd5")) {

                String title = getResources().getString(R.string.new_version_available_title);
                String message = "Il tuo account viola i nostri termini e condizioni in quanto risultano molteplici profili associati allo stesso utente.";

                LovelyStandardDialog standardDialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.myOBRONIX_primary)
                        .setButtonsColorRes(R.color.myOBRONIX_secondary)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false);

                standardDialog.setPositiveButton(getResources().getString(R.string.go_to_site), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both buttons open links read from string resources in a browser-capable
                        // app.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.purchase_price_link_EndTrial)));
                        startActivity(browserIntent);
                    }
                });

                standardDialog.setNeutralButton(getResources().getString(R.string.contact_us), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_us_wa_message)));
                        startActivity(browserIntent);
                    }
                }).show();



            }
        } catch (Exception e) {

        }
    }

    private void removeChatFragment() {

        // Looks up the gallery fragment by the tag clickChat gives it; nothing happens if none is
        // attached.
        GalleryView removeFragment =
                (GalleryView) getSupportFragmentManager().findFragmentByTag("GalleryView");

        if (removeFragment != null) {

            getSupportFragmentManager().beginTransaction().remove(removeFragment).commit();
        }
    }

    private void removeDocFragment() {

        // The tag to remove depends on the project's file manager type, matching the tag clickDoc
        // used when it added the fragment.
        if (currentProject.isNewFileManager()) {

            FileManagerView fileManagerToRemove =
                    (FileManagerView) getSupportFragmentManager().findFragmentByTag("FileManagerView");

            if (fileManagerToRemove != null) {

                getSupportFragmentManager().beginTransaction().remove(fileManagerToRemove).commit();
            }
        } else {

            DocumentsView docToRemove =
                    (DocumentsView) getSupportFragmentManager().findFragmentByTag("DocumentsView");

            if (docToRemove != null) {

                getSupportFragmentManager().beginTransaction().remove(docToRemove).commit();
            }
        }
    }

    private void removeReportFragment() {

        // Looks up the fragment by the "ReportView" tag; nothing happens if none is attached.
        ReportView fileToRemove =
                (ReportView) getSupportFragmentManager().findFragmentByTag("ReportView");

        if (fileToRemove != null) {

            getSupportFragmentManager().beginTransaction().remove(fileToRemove).commit();
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters before super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);

        super.onDestroy();
    }

    /**
     * Lays out the selected project: fills titles, chooses the first fragment and may badge the
     * documents tab. FROM is compared with equalsIgnoreCase, so it must not be null; onCreate
     * passes an empty string when there is no extra.
     */
    public void initViewWithProjectInfo(String FROM) {

        // User and project are read again from the data repository here, replacing the value
        // onCreate stored.
        currentUser = mDataRepo.getUser();
        currentProject = mDataRepo.getSelectedProject();

        if (!Util.isSmartphone(this)) {

            drawerProfileName = findViewById(R.id.myName);
            // The drawer name is the user's name and surname joined by one space.
            drawerProfileName.setText(currentUser.getName() + " " + currentUser.getSurname());

            projectTitle = findViewById(R.id.project_title);
            projectTitle.setText(currentProject.getName());
        }

        actionBarTitle.setText(currentProject.getName());

        // The project auth comes from the presenter's selected project, while the titles above use
        // the repository's.
        ProjectAuth currPrjAuth = mPresenter.getSelectedProject().getProjectAuth();

        // Right after signup, for a project with no project auth, the report type chosen at signup
        // opens directly. It is matched case-insensitively against localized resource strings, and
        // if no string matches, the frame is left unchanged.
        if (FROM.equalsIgnoreCase("SIGNUP") && currPrjAuth == null) {

            String currentReportChoice = mDataRepo.getSignupReportChoice();

            if (currentReportChoice.equalsIgnoreCase(getString(R.string.report_choice_inspection))) {

                ReportView fragment = ReportView.newInstance();

                ReportPresenter presenter = new ReportPresenter(fragment, Injection.provideDataRepository(this));
                fragment.setPresenter(presenter);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace clears whatever occupies frame_container before this fragment is shown.
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();

            } else if (currentReportChoice.equalsIgnoreCase(getString(R.string.report_choice_covid))) {

                ReportCovidView fragment = ReportCovidView.newInstance();

                ReportCovidPresenter presenter = new ReportCovidPresenter(fragment, Injection.provideDataRepository(this));
                fragment.setPresenter(presenter);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();

            } else if (currentReportChoice.equalsIgnoreCase(getString(R.string.report_choice_cse))) {

                CSEView fragment = CSEView.newInstance();

                CSEPresenter presenter = new CSEPresenter(fragment, Injection.provideDataRepository(this));
                fragment.setPresenter(presenter);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();

            } else if (currentReportChoice.equalsIgnoreCase(getString(R.string.report_choice_accountingJournal))) {

                AccountingView fragment = AccountingView.newInstance();

                AccountingPresenter presenter = new AccountingPresenter(fragment, Injection.provideDataRepository(this));
                fragment.setPresenter(presenter);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                // Both accounting choices open the same view and pass FROM=REPORT_CHOICE, so the
                // view can tell it came from the report choice.
                bundle.putString("FROM", "REPORT_CHOICE");
                fragment.setArguments(bundle);

                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();

            } else if (currentReportChoice.equalsIgnoreCase(getString(R.string.report_choice_accounting_module))) {

                AccountingView fragment = AccountingView.newInstance();

                AccountingPresenter presenter = new AccountingPresenter(fragment, Injection.provideDataRepository(this));
                fragment.setPresenter(presenter);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("FROM", "REPORT_CHOICE");
                fragment.setArguments(bundle);

                transaction.replace(R.id.frame_container, fragment);
                transaction.commit();
            }

        } else {

            // Adds the report chooser only if no fragment tagged "ReportChoiceView" is already
            // attached, so it is not added twice, for example when clickReportChoice already added
            // it.
            ReportChoiceView fragment = (ReportChoiceView) getSupportFragmentManager().findFragmentByTag("ReportChoiceView");

            if (fragment == null) {
                ReportChoiceView reportChoice = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), reportChoice, R.id.frame_container);

            }
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores false after the first run; commit writes synchronously. Nothing else in this
        // class reads the flag.
        if (preferences.getBoolean("isFirstTime", true)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFirstTime", false);
            editor.commit();
        }


        if (isFromNotification) {

            // The document badge is shown only when the notification type equals the document
            // constant and not the chat constant.
            if (!typeFromNotification.equalsIgnoreCase(Costants.NOTIFICATION_CHAT)
                    && typeFromNotification.equalsIgnoreCase(Costants.NOTIFICATION_DOCUMENT)) {

                setBottomDocNotification();
            }
        }
    }

    /**
     * The OK button finishes only this activity; the dialog otherwise stays open.
     */
    public void showMessageAndCloseApp(String title, String message) {

        new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    public void go2Documents() {

        // Documents sit at bar position 3 with the checklist shown and 2 without, the same rule as
        // setBottomDocNotification.
        int itemToScroll = isChecklistVisible ? 3 : 2;

        bottomNavigation.setCurrentItem(itemToScroll);

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }

        // The tab layout saved in onCreate is shown again if the presenter still holds it.
        if (mPresenter != null && mPresenter.getTabLayout() != null) {
            mPresenter.getTabLayout().setVisibility(View.VISIBLE);
        }
    }

    public void showLoader() {

        Util.showLoader(this);
    }

    public void hideLoader() {

        Util.hideLoader();
    }

    public void setBottomDocNotification() {
        // Same position rule as go2Documents: position 2, or 3 when the checklist tab is present.
        int position = 2;
        if (isChecklistVisible) {
            position = 3;
        }

        // The badge text comes from a string resource and uses the primary colour; the tab
        // listener clears it with a blank AHNotification.
        bottomNavigation.setNotification(getString(R.string.bottom_item_notification), position);

        bottomNavigation.setNotificationBackgroundColor(ContextCompat.getColor(this, R.color.myOBRONIX_primary));
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: super.onBackPressed is not called, and the custom exit popup
        // asks first.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.exit_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView exitCancel = dialogView.findViewById(R.id.exit_cancel);
        exitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView exitClose = dialogView.findViewById(R.id.exit_close);
        exitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the close choice finishes the activity; cancel just dismisses the popup.
                finish();
            }
        });

        alertDialog.show();
        // Set after show, so touches outside no longer dismiss the popup and the window behind it
        // is transparent, leaving only the inflated layout visible.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast carries the same type and projectID extras as the launching
            // notification intent.
            String type = intent.getStringExtra("type");
            String projectID = intent.getStringExtra("projectID");

            // Tab id 3 is the documents tab as set by clickDoc. The ID comparison ignores case,
            // and a null currentProject suppresses the badge.
            if (currentProject != null && currentProject.getId().equalsIgnoreCase(projectID) && type.equalsIgnoreCase(Costants.NOTIFICATION_DOCUMENT) && mPresenter.getSelectedTab() != 3) {
                // A document notification for the current project arrived while the documents tab is not selected:
                // show a badge on the documents tab
                setBottomDocNotification();

            }
        }
    };

    /**
     * Sets up the accounting module as tab id 4, the same id clickTask stores, and tags the
     * fragment "AccountingModuleView".
     */
    private void clickAccounting() {

        // The targeted removals run before removeAllFragments; they use the tags given at
        // creation.
        removeDocFragment();
        removeChatFragment();

        mPresenter.setSelectedTab(4);

        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        AccountingView fragment = AccountingView.newInstance();
        // This local mPresenter hides the activity's presenter field for the rest of the method;
        // it only wires the new fragment.
        AccountingPresenter mPresenter = new AccountingPresenter(fragment, Injection.provideDataRepository(getApplicationContext()));
        fragment.setPresenter(mPresenter);

        ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "AccountingModuleView");

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);
    }

    private void clickReportChoice() {

        removeDocFragment();
        removeChatFragment();

        // The tab id is stored before the fragment is swapped, so the receiver sees the new tab at
        // once.
        mPresenter.setSelectedTab(0);
        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        ReportChoiceView fragment = ReportChoiceView.newInstance();

        // Tagging as "ReportChoiceView" lets initViewWithProjectInfo find it and avoid adding a
        // second copy.
        ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "ReportChoiceView");

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);
    }

    private void clickTask() {

        removeChatFragment();
        removeReportFragment();

        // Tab id 4 is the activity tab, the position mapping's last id.
        mPresenter.setSelectedTab(4);

        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        CalendarView fragment = new CalendarView(1);
        CalendarPresenter mCalPresenter = new CalendarPresenter(fragment, Injection.provideDataRepository(this));
        fragment.setPresenter(mCalPresenter);

        FilterObject filterObject = new FilterObject();
        ArrayList<String> projectIDlist = new ArrayList<>();
        // Fetches the selected project's ID from the presenter and stores it, as a one-element
        // list, in a filter object.
        projectIDlist.add(mPresenter.getSelectedProject().getId());
        filterObject.setProjectIDs(projectIDlist);

        ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "TaskModuleView");

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the documents tab as tab id 3, choosing the file manager or the classic documents view
     * by the project's flag. The fragment tags match those searched by removeDocFragment.
     */
    private void clickDoc() {

        removeChatFragment();
        removeReportFragment();

        mPresenter.setSelectedTab(3);

        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        if (currentProject.isNewFileManager()) {

            FileManagerView fragment = FileManagerView.newInstance();
            // The local mPresenter here and in the else branch hides the activity field; it
            // belongs to the fragment only.
            FileManagerPresenter mPresenter = new FileManagerPresenter(Injection.provideDataRepository(getApplicationContext()), fragment);
            fragment.setPresenter(mPresenter);

            ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "FileManagerView");

        } else {

            DocumentsView fragment = DocumentsView.newInstance();
            DocumentsPresenter mPresenter = new DocumentsPresenter(fragment, Injection.provideDataRepository(getApplicationContext()));
            fragment.setPresenter(mPresenter);

            ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "DocumentsView");
        }

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Despite its name, this opens the gallery fragment as tab id 2 and keeps it in galleryView.
     * Its "GalleryView" tag is what removeChatFragment looks up.
     */
    private void clickChat() {

        removeDocFragment();
        removeReportFragment();

        mPresenter.setSelectedTab(2);

        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        galleryView = GalleryView.newInstance();
        galleryView.setPresenter(new GalleryPresenter(Injection.provideDataRepository(getApplicationContext()), galleryView));
        ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), galleryView, R.id.frame_container, "GalleryView");

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the checklist template chooser as tab id 1; this handler takes its presenter's
     * repository from DataRepository.getInstance() rather than Injection.
     */
    private void clickCheck() {
        removeChatFragment();
        removeReportFragment();

        mPresenter.setSelectedTab(1);

        ActivityUtils.removeAllFragments(getSupportFragmentManager());

        ChecklistTemplateView fragment = ChecklistTemplateView.newInstance();
        // This local mPresenter hides the activity field; only the fragment uses it.
        ChecklistTemplatePresenter mPresenter = new ChecklistTemplatePresenter(DataRepository.getInstance(), fragment);
        fragment.setPresenter(mPresenter);

        ActivityUtils.addFragmentToActivityWithTag(getSupportFragmentManager(), fragment, R.id.frame_container, "ChecklistTemplateView");

        if (!Util.isSmartphone(this)) {
            relativeLogout.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.obronix_tab_project));
        }
        confirm_layout.setVisibility(View.INVISIBLE);
        cancel_layout.setVisibility(View.INVISIBLE);

    }

    @Override
    public void loadImageThumbnail(ImageView ivImage, String imageUrl, int dimension) {
        // A non-empty URL is loaded through Picasso into a dimension-by-dimension square,
        // centre-cropped, with a placeholder shown while loading. An empty or null URL clears the
        // image view instead.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.ph_image).resize(dimension, dimension).centerCrop().into(ivImage);
        } else {
            ivImage.setImageDrawable(null);
        }
    }

    @Override
    public void loadFullScreenImage(ImageView ivImage, String imageUrl, int width, LinearLayout bgLinearLayout) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // Height 0 tells Picasso to scale to the given width while keeping the aspect ratio;
            // an empty or null URL clears the image view.
            Picasso.get().load(imageUrl).placeholder(R.drawable.ph_image).resize(width, 0).into(ivImage);
        } else {
            ivImage.setImageDrawable(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == Costants.VOICE_CUSTOM_EDIT_TEXT_RECOGNITON) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A successful voice recognition result is applied to the edit text stored in the
                // repository singleton; cancelled or failed results are ignored.
                EditText customEdittext = DataRepository.getInstance().getCustomEditText();
                Util.firstUpperLetter(customEdittext, data);
            }
        }
    }
}
