/*
 * Shows the user's projects in a grid, split into ongoing and archived ones, and lets the user
 * create, search, open, share, archive, edit and delete projects. Non-customers get licence
 * popups. The presenter pushes the full list into showProjects. That method splits the list with
 * filterProjectsByArchivedProperty, sorts the visible half and builds a new adapter over it.
 * setPresenter stores the presenter in DataRepository, and several methods fetch it from there
 * again when mPresenter is null. Menu taps from the adapter come back through
 * onProjectMenuIconClicked, which compares creator, admin and current-user IDs before showing the
 * menu.
 */
package obronix.me.beta.projects.showProjects.showProjects;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.gallery.util.ExpandableHeightGridView;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.profile.ProfileActivity;
import obronix.me.beta.projects.MyProjectsActivity;
import obronix.me.beta.projects.editProjectPortrait.EditProjectPortraitActivity;
import obronix.me.beta.projects.showProjects.Util.FreePopUp;
import obronix.me.beta.projects.showProjects.Util.OnCustomerCheck;
import obronix.me.beta.projects.showProjects.adapter.ProjectItemListener;
import obronix.me.beta.projects.showProjects.adapter.ProjectMenuListener;
import obronix.me.beta.projects.showProjects.adapter.ProjectsPortraitAdapter;
import obronix.me.beta.projects.showProjects.adapter.ShareProjectItemListener;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.BigQueryManager.Events;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.introPopup.IntroPopup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ShowProjectsPortraitView extends Fragment implements
        ShowProjectsContract.View, ProjectMenuListener {

    /**
     * Set through setPresenter and also stored in DataRepository. It can be null after the
     * fragment is recreated, which is why many methods reload it from the repository first.
     */
    private ShowProjectsContract.Presenter mPresenter;
    /**
     * Rebuilt on each showProjects call with a non-empty visible list. It stays null until then,
     * so callers that read it before the first load must allow for null, as add_project does.
     */
    private ProjectsPortraitAdapter mProjectsAdapter;
    private ExpandableHeightGridView projectsGridView;
    private RelativeLayout parentArchived;
    /**
     * Set to this in onCreateView. It is handed to the adapter and used to show access-denied
     * dialogs.
     */
    private ShowProjectsContract.View mView;
    private RelativeLayout relative_empty;
    private SearchView searchBar;
    private TextView showProjectArchived;
    /**
     * Flipped by the archive toggle. filterProjectsByArchivedProperty forces it back to false
     * whenever the list holds no archived projects.
     */
    private boolean isArchivedVisible = false;
    /**
     * archivedProjects and ongoingProjects are replaced with empty lists at the start of
     * showProjects and then refilled by the filter, so they always describe the last
     * projectsTotal.
     */
    private ArrayList<Project> archivedProjects = new ArrayList<>();
    private ArrayList<Project> ongoingProjects = new ArrayList<>();
    /**
     * Keeps the last full list from the presenter, so the archive toggle can re-split it without
     * reloading.
     */
    private ArrayList<Project> projectsTotal = new ArrayList<>();

    // Listener for clicks on projects in the grid.
    ProjectItemListener mProjectListener = new ProjectItemListener() {
        @Override
        public void onProjectClick(Project project) {
            // The loader is shown before the presenter records the tap, the opened project and the
            // user ID. onDynamicUserIDSet is the callback that moves on to MainActivity.
            Util.showStaticLoader(getContext(), getString(R.string.loader_project_message));
            if (mPresenter == null)
                mPresenter = DataRepository.getInstance().getShowProjectsPresenter();

            mPresenter.writeFacebookOpenProjectEvent();
            mPresenter.setCurrentProject(project);
            mPresenter.setDyanamicUserID();

        }
    };

    // Listener for sharing project
    ShareProjectItemListener mShareProjectItemListener = new ShareProjectItemListener() {
        @Override
        public void onShareProjectClicked(Project project) {
            // Only reached from the menu's share entry, and only when that menu was built with
            // sharing allowed.
            mPresenter.setProjectToShare(project);
        }
    };

    /**
     * Read in onResume only for non-customers outside the French locale whose permission has
     * isShowActivity true. It must be set through setMyProjectsActivity before that branch runs.
     */
    private MyProjectsActivity myProjectsActivity;

    @Override
    public void setPresenter(ShowProjectsContract.Presenter presenter) {
        // A null presenter throws NullPointerException here. The stored copy in DataRepository is
        // what later null checks fall back to.
        mPresenter = Preconditions.checkNotNull(presenter);
        DataRepository.getInstance().setShowProjectsPresenter(this.mPresenter);

    }

    /**
     * The public no-argument constructor lets the framework recreate the fragment. newInstance
     * just calls it.
     */
    public ShowProjectsPortraitView() {
    }

    public static ShowProjectsPortraitView newInstance() {
        return new ShowProjectsPortraitView();
    }

    public void setMyProjectsActivity(MyProjectsActivity myProjectsActivity) {
        this.myProjectsActivity = myProjectsActivity;
    }

    @Override
    public void showMessaggeAccessDenied(String message) {
        // A single OK button with an empty listener, so the dialog only reports the message.
        new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(getString(R.string.acc_attenzione))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Builds the new-project dialog from eight text fields. Only the name must be non-empty. The
     * other seven are sent as they are, empty strings included, in the order place, company,
     * customer, dl, cse, contractor, rup.
     */
    private void setNewProjectPopup(AlertDialog.Builder builder, LayoutInflater inflater) {
        final View popupInflater = inflater.inflate(R.layout.new_project_popup, null);
        builder.setView(popupInflater);
        final AlertDialog alertDialog = builder.create();
        final EditText name = popupInflater.findViewById(R.id.inspectionNameEditText);
        final EditText place = popupInflater.findViewById(R.id.noteEditText);
        final EditText company = popupInflater.findViewById(R.id.companyEditText);
        final EditText customer = popupInflater.findViewById(R.id.customerEditText);
        final EditText dlEditText = popupInflater.findViewById(R.id.dlEditText);
        final EditText cseEditText = popupInflater.findViewById(R.id.cseEditText);
        final EditText contractorEditText = popupInflater.findViewById(R.id.contractorEditText);
        final EditText rupEditText = popupInflater.findViewById(R.id.rupEditText);

        // Every field gets the same focus handler bound to itself, so Util.keyboardManager
        // receives the field that gained or lost focus.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(name, hasFocus, getActivity());
            }
        });
        place.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(place, hasFocus, getActivity());
            }
        });
        company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(company, hasFocus, getActivity());
            }
        });
        customer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(customer, hasFocus, getActivity());
            }
        });
        dlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(dlEditText, hasFocus, getActivity());
            }
        });

        cseEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(cseEditText, hasFocus, getActivity());
            }
        });
        contractorEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(contractorEditText, hasFocus, getActivity());
            }
        });
        rupEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(rupEditText, hasFocus, getActivity());
            }
        });


        TextView abort = (TextView) popupInflater.findViewById(R.id.new_inspection_cancel);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView create = (TextView) popupInflater.findViewById(R.id.new_inspection_next);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on the raw text. For example, "" shows folder_error and keeps the
                // dialog open, while " " is not empty and creates a project named " ".
                String newProjectName = name.getText().toString();
                if (!newProjectName.isEmpty()) {
                    mPresenter.createNewSite(
                            newProjectName,
                            place.getText().toString(),
                            company.getText().toString(),
                            customer.getText().toString(),
                            dlEditText.getText().toString(),
                            cseEditText.getText().toString(),
                            contractorEditText.getText().toString(),
                            rupEditText.getText().toString());
                    alertDialog.dismiss();

                } else {
                    name.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        // Cancel-on-outside-touch is set after show, and the transparent window background lets
        // the inflated layout's own background show.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate this fragment layout.
        View root = inflater.inflate(R.layout.fragment_show_projects, container, false);
        // Tablets get three columns; on phones the column count comes from the layout.
        projectsGridView = (ExpandableHeightGridView) root.findViewById(R.id.projectsGridView);
        projectsGridView.setExpanded(true);
        mView = this;
        showProjectArchived = root.findViewById(R.id.showProjectArchived);
        parentArchived = root.findViewById(R.id.parent_archived);
        if (Util.checkTabletOrSmartphone(getActivity()).equalsIgnoreCase("tablet")) {
            projectsGridView.setNumColumns(3);
        }

        showProjectArchived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the view and re-runs showProjects on the stored list. If there are no
                // archived projects, the filter turns the flag off again.
                isArchivedVisible = !isArchivedVisible;
                showProjects(projectsTotal);
            }
        });

        searchBar = root.findViewById(R.id.searchItem);


        final TextView add_project = root.findViewById(R.id.add_project);
        add_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                // The adapter is built only from the visible half. For example, with 5 ongoing and
                // 2 archived projects, the count while viewing archived ones is 2. With no adapter
                // yet, the count is 0.
                int projectsNumber = mProjectsAdapter != null ? mProjectsAdapter.getCount() : 0;
                // Customers, or users the presenter still allows a free site for this count, get
                // the creation dialog. Otherwise French-language users see FreePopUp. All others
                // see IntroPopup, and a tag and a SHOW_POPUP event are written.
                if (mPresenter.isCustomer() || mPresenter.isFreeSiteAllowed(projectsNumber)) {
                    setNewProjectPopup(builder, inflater);
                } else {
                    if (Util.getLocalLanguage().equalsIgnoreCase("fr")) {
                        FreePopUp.show(getActivity(), "Popup Licence From Project", "Purchase View From Project", "Continue FREE From Project", new OnCustomerCheck() {
                            @Override
                            public void onCustomerCheck() {
                            }
                        });

                    } else {
                        //INTRO POPUP FOR FREE USERS
                        IntroPopup.getInstance(getActivity()).show(getActivity());
                        SendinBlueUtils.writeTagToSB("Popup Licence From Project 2");
                        writeProjectsEvent(Events.Projects.SHOW_POPUP, Events.Statuses.START, "");

                    }
                }

            }
        });

        final ImageView profile = root.findViewById(R.id.profile);
        // Any exception thrown while starting the load is swallowed, including one from the
        // presenter or user lookup. In that case the image keeps its layout state.
        try {

            Glide.with(this.getFragment())
                    .asBitmap()
                    .load(mPresenter.getCurrentUser().getUrlImage())
                    .centerCrop()
                    .placeholder(R.drawable.profile_ph)
                    .into(new BitmapImageViewTarget(profile) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Each loaded bitmap is wrapped as a circular drawable before it is
                            // set, so the profile picture shows round.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getFragment().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            profile.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } catch (Exception e) {

        }

        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ProfileActivity.class));
            }
        });

        relative_empty = root.findViewById(R.id.relative_empty);
        final RelativeLayout empty = root.findViewById(R.id.empty);
        // The empty-state tap opens the creation dialog directly, without the customer or
        // free-site check that add_project applies.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                setNewProjectPopup(builder, inflater);
            }
        });

        //Projects opened event
        writeProjectsEvent(Events.Projects.OPEN_LIST, Events.Statuses.START, "");
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The presenter is restarted on every resume. Non-customers can therefore see the licence
        // popup on each return to this screen.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        }
        mPresenter.start();
        String local = Locale.getDefault().getLanguage();
        if (!mPresenter.isCustomer()) {
            if (local.equalsIgnoreCase("fr")) {
                FreePopUp.show(getActivity(), "Popup Licence From Project", "Purchase View From Project", "Continue FREE From Project", new OnCustomerCheck() {
                    @Override
                    public void onCustomerCheck() {
                    }
                });
            } else {

                // Reduces to "permission hides the activity, or the selected tab is 0". For
                // example, isShowActivity true with tab 1 shows nothing, while tab 0 shows the
                // intro popup.
                if (!mPresenter.getAuthPermission().isShowActivity()
                        || (mPresenter.getAuthPermission().isShowActivity() && myProjectsActivity.getSelectedTabPosition() == 0)) {

                    //INTRO POPUP FOR FREE USERS
                    IntroPopup.getInstance(getActivity()).show(getActivity());
                    SendinBlueUtils.writeTagToSB("Popup Licence From Project 2");
                }

            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void showProjects(ArrayList<Project> projectsTotal) {
        // The two halves are reset before filtering, because the filter only appends to them.
        this.projectsTotal = projectsTotal;
        archivedProjects = new ArrayList<>();
        ongoingProjects = new ArrayList<>();

        // With no grid yet (the view is not created), the list is only stored and the loader is
        // hidden.
        if (projectsGridView != null) {
            ArrayList<Project> projects = filterProjectsByArchivedProperty();

            // An empty visible half shows the empty-state layout instead of the grid. This
            // happens, for example, when every project is archived but the ongoing view is
            // selected.
            if (projects.size() > 0) {
                relative_empty.setVisibility(View.INVISIBLE);
                projectsGridView.setVisibility(View.VISIBLE);
                if (mPresenter == null)
                    mPresenter = DataRepository.getInstance().getShowProjectsPresenter();

                // Sorts in place. The list is the same object as the archived or ongoing field, so
                // that field is reordered too.
                Collections.sort(projects, Project.ProjectComparatorByNameAndStatus);

                // A fresh adapter per call means any earlier search filter is lost. The query
                // listener below is re-registered to target the new adapter.
                mProjectsAdapter = new ProjectsPortraitAdapter(getActivity(), projects, mProjectListener, mPresenter, mView, this);
                projectsGridView.setAdapter(mProjectsAdapter);

                // The search bar is expanded and non-iconified, then its focus is cleared, so it
                // appears open without taking input focus.
                searchBar.setActivated(true);
                try {
                    // getContext can return null once the fragment is detached. The resulting
                    // exception is caught and printed so the rest of the setup still runs.
                    searchBar.setQueryHint(getContext().getString(R.string.myProjectsSearch));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searchBar.onActionViewExpanded();
                searchBar.setIconified(false);
                searchBar.clearFocus();
                searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke is passed to the adapter's Filter. Returning false leaves
                        // the SearchView's default handling in place.
                        mProjectsAdapter.getFilter().filter(newText);
                        return false;
                    }
                });

                searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        return false;
                    }
                });

            } else {
                relative_empty.setVisibility(View.VISIBLE);
                projectsGridView.setVisibility(View.INVISIBLE);
            }
        }
        // Runs on every path, including when there is no grid, so a loader started elsewhere is
        // always closed.
        hideLoader();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    /**
     * Splits projectsTotal into archived and ongoing halves, updates the archive row and toggle
     * text, and returns one of the two field lists itself rather than a copy. For example, with
     * three projects (one archived) and the flag true, it returns the one-item archived list with
     * the project_archived_bac text.
     */
    private ArrayList<Project> filterProjectsByArchivedProperty() {
        ArrayList<Project> projects = new ArrayList<>();
        for (Project project : projectsTotal) {
            if (project.isArchived()) {
                archivedProjects.add(project);
            } else {
                ongoingProjects.add(project);
            }
        }
        // Leaves the flag unchanged when there are archived projects and forces it to false when
        // there are none, so an empty archive view cannot appear.
        if (!isArchivedVisible || archivedProjects.size() == 0)
            isArchivedVisible = false;

        // The archive toggle row is shown only when at least one archived project exists.
        if (archivedProjects.size() == 0)
            parentArchived.setVisibility(View.GONE);
        else
            parentArchived.setVisibility(View.VISIBLE);

        if (isArchivedVisible) {
            projects = archivedProjects;
            showProjectArchived.setText(getString(R.string.project_archived_bac));
        } else {
            projects = ongoingProjects;
            showProjectArchived.setText(getString(R.string.project_archived_home));
        }
        return projects;
    }

    @Override
    public void showMessage(String title, String message) {
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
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
    public void notifyAlterModifyProject(Uri mSelectedImageUri) {
        // Passes the picked image URI to the adapter's edit dialog.
        mProjectsAdapter.updateImageModifyDialog(mSelectedImageUri);
    }

    @Override
    public void hideUploadDialog() {
        if (mPresenter == null)
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();

        // The presenter reloads projects before the adapter's upload dialog is hidden.
        mPresenter.retrieveProjects();
        mProjectsAdapter.hideDialog();
    }

    @Override
    public void refresh() {
        if (mPresenter == null)
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        mPresenter.retrieveProjects();
    }

    @Override
    public void showVideoTutorial(String videoTutorialUrl) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(videoTutorialUrl));
        // Opens the URL with ACTION_VIEW. startActivity throws ActivityNotFoundException if no app
        // can handle it.
        videoIntent.putExtra("force_fullscreen", true);
        startActivity(videoIntent);
    }

    @Override
    public void onDynamicUserIDSet() {
        // Starts MainActivity first, then finishes the host activity and every activity below it
        // in the same task affinity, so the new screen is the only one left.
        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
        ActivityCompat.finishAffinity(getActivity());
    }

    @Override
    public void onProjectMenuIconClicked(final Project project) {
        // Rules in order: a customer with non-null project auth, or a project with no creator ID,
        // gets the menu without sharing. A creator or admin matching the current user ID
        // (case-insensitive) gets it with sharing. Anyone else only gets an access-denied message.
        String ID_admin = mPresenter.getIDAdmin();
        User currentUser = mPresenter.getUser();
        mPresenter.getAuthPermission();
        if (mPresenter.isCustomer() && project.getProjectAuth() != null) {
            showMenuPopup(project, false);
        } else if (project.getProjectCreatorId() == null || project.getProjectCreatorId().equalsIgnoreCase("")) {
            showMenuPopup(project, false);
        } else {
            String ID_creator = project.getProjectCreatorId();
            // Needs a non-null current user from the presenter whenever the project has a creator
            // ID.
            String ID_currentUser = currentUser.getId();
            if (ID_creator.equalsIgnoreCase(ID_currentUser)) {
                showMenuPopup(project, true);
            } else if (ID_admin != null && ID_admin.equalsIgnoreCase(ID_currentUser)) {
                showMenuPopup(project, true);
            } else {
                mView.showMessaggeAccessDenied(getString(R.string.project_invitation_access_denied));

            }
        }

    }

    /**
     * canIshare only gates the share entry. Archive, edit and delete are wired the same way either
     * way, with delete hidden for non-customers further down.
     */
    private void showMenuPopup(final Project project, final boolean canIshare) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View popupInflater = getActivity().getLayoutInflater().inflate(R.layout.modify_project_menu, null);
        builder.setView(popupInflater);
        final AlertDialog alertDialog = builder.create();


        TextView new_menu_archive = popupInflater.findViewById(R.id.new_menu_archive);
        // An archived project labels the archive entry as restore. Both labels call the same
        // archiveProject method.
        if (project.isArchived()) {
            new_menu_archive.setText(getText(R.string.project_menu_restore));
        }
        new_menu_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.archiveProject(project);
                alertDialog.dismiss();
            }
        });

        TextView new_menu_modify = popupInflater.findViewById(R.id.new_menu_modify);
        new_menu_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen is started before the presenter's current project is set to this
                // one.
                getActivity().startActivity(new Intent(getActivity(), EditProjectPortraitActivity.class));
                mPresenter.setCurrentProject(project);
                alertDialog.dismiss();

            }
        });

        TextView new_menu_share = popupInflater.findViewById(R.id.share_modify);
        new_menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canIshare) {
                    mShareProjectItemListener.onShareProjectClicked(project);
                    alertDialog.dismiss();
                } else {
                    mView.showMessaggeAccessDenied(getString(R.string.project_invitation_share_denied));
                }
            }
        });

        TextView new_menu_delete = popupInflater.findViewById(R.id.new_menu_delete);
        new_menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs a second confirmation. Only OK closes the menu and calls
                // deleteProject, while No leaves the menu open.
                new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.myOBRONIX_primary)
                        .setButtonsColorRes(R.color.myOBRONIX_primary)
                        .setTitle(R.string.delete_project_title)
                        .setMessage(R.string.delete_project_message)
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                mPresenter.deleteProject(project);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();

            }
        });

        // Non-customers never see the delete entry.
        if (!mPresenter.isCustomer()) {
            new_menu_delete.setVisibility(View.GONE);
        }

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * requireContext throws when the fragment is detached. That exception, like any from the event
     * writer, is logged and dropped so UI flows continue.
     */
    private void writeProjectsEvent(Events.Projects project, Events.Statuses status, String message) {
        try {
            BigQueryManager.writeProjectsEvent(requireContext(), project, status, message);
        } catch (Exception e) {
            Log.e("ShowProjectsPortraitVie", "Error in sending projects event", e);
        }
    }

    /**
     * Returns this fragment. It is used above as the Glide host and the resource source for the
     * circular profile image.
     */
    @Override
    public Fragment getFragment() {
        return this;
    }
}
