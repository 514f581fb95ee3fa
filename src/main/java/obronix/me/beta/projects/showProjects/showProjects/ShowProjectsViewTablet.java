/*
 * Shows the user's projects in a tablet grid, split into ongoing and archived sets that a text
 * button switches between, with search filtering done by the adapter's filter. The presenter
 * pushes each loaded list into showProjects, which rebuilds both sets, picks one by the archived
 * flag, sorts it and binds a new adapter. The presenter comes from setPresenter, or is fetched
 * lazily from the DataRepository singleton wherever it is still null. setPresenter also stores it
 * there, so those lookups return the same instance. Clicks for creating, opening, archiving,
 * editing, sharing and deleting a project are forwarded to the presenter, which reports back
 * through the contract's view callbacks.
 */
package obronix.me.beta.projects.showProjects.showProjects;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.profile.ProfileActivity;
import obronix.me.beta.projects.editProjectPortrait.EditProjectPortraitActivity;
import obronix.me.beta.projects.showProjects.Util.FreePopUp;
import obronix.me.beta.projects.showProjects.Util.OnCustomerCheck;
import obronix.me.beta.projects.showProjects.adapter.ProjectItemListener;
import obronix.me.beta.projects.showProjects.adapter.ProjectMenuListener;
import obronix.me.beta.projects.showProjects.adapter.ProjectsPortraitAdapter;
import obronix.me.beta.projects.showProjects.adapter.ShareProjectItemListener;
import obronix.me.beta.utils.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Acts both as the contract view the presenter drives and as the menu listener the adapter calls
 * when a project's menu icon is tapped.
 */
public class ShowProjectsViewTablet extends Fragment implements
        ShowProjectsContract.View, ProjectMenuListener {

    /**
     * Set to this fragment in onCreateView, then handed to each new adapter and used to show
     * access-denied messages.
     */
    private ShowProjectsContract.View mView;
    private ShowProjectsContract.Presenter mPresenter;
    private ProjectsPortraitAdapter mProjectsAdapter;
    private GridView projectsGridView;
    private SearchView searchBar;
    private TextView showProjectArchived;
    /**
     * The archived and ongoing lists are replaced with empty lists at every showProjects call and
     * refilled from projectsTotal by filterProjectsByArchivedProperty.
     */
    private ArrayList<Project> archivedProjects = new ArrayList<>();
    private ArrayList<Project> ongoingProjects = new ArrayList<>();
    /**
     * Holds the last full list from the presenter. The archived toggle re-renders from it, and its
     * size is the count passed to the free-site check.
     */
    private ArrayList<Project> projectsTotal = new ArrayList<>();
    /**
     * Captured in onAttach and used to read string resources while the list is rebuilt.
     */
    private Context currentContext;
    /**
     * Chooses which set is shown. filterProjectsByArchivedProperty forces it back to false when
     * there are no archived projects.
     */
    private boolean isArchivedVisible = false;
    private RelativeLayout parentArchived;
    private RelativeLayout relative_empty;

    /**
     * Opening a project shows a static loader first, then sets the current project before asking
     * for the dynamic user ID. The loader stays up until hideLoader runs.
     */
    ProjectItemListener mProjectListener = new ProjectItemListener() {
        @Override
        public void onProjectClick(Project clickedProject) {

            Util.showStaticLoader(getContext(), getString(R.string.loader_project_message));

            if (mPresenter == null) {
                mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
            }

            mPresenter.writeFacebookOpenProjectEvent();

            mPresenter.setCurrentProject(clickedProject);
            mPresenter.setDyanamicUserID();

        }
    };

    /**
     * Used only from the share button of the project menu popup.
     */
    ShareProjectItemListener mShareProjectItemListener = new ShareProjectItemListener() {

        @Override
        public void onShareProjectClicked(Project project) {
            mPresenter.setProjectToShare(project);
        }
    };

    @Override
    public void setPresenter(ShowProjectsContract.Presenter presenter) {
        // checkNotNull throws NullPointerException on a null presenter, so a null never reaches
        // the field or the repository.
        mPresenter = Preconditions.checkNotNull(presenter);
        DataRepository.getInstance().setShowProjectsPresenter(presenter);
    }


    public static ShowProjectsViewTablet newInstance() {

        return new ShowProjectsViewTablet();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View root = inflater.inflate(R.layout.fragment_show_projects, container, false);

        projectsGridView = (GridView) root.findViewById(R.id.projectsGridView);

        mView = this;
        searchBar = (SearchView) root.findViewById(R.id.searchItem);
        showProjectArchived = (TextView) root.findViewById(R.id.showProjectArchived);
        parentArchived = (RelativeLayout) root.findViewById(R.id.parent_archived);

        // Flipping the flag re-renders from the cached projectsTotal, so switching between ongoing
        // and archived needs no reload from the presenter.
        showProjectArchived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isArchivedVisible = !isArchivedVisible;

                showProjects(projectsTotal);

            }
        });

        ImageView profile = root.findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(root.getContext(), ProfileActivity.class));
            }
        });

        RelativeLayout newProject = (RelativeLayout) root.findViewById(R.id.button_relative);

        newProject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();

                // The dialog opens for customers, or when the presenter allows a free site for the
                // current total. Passing an empty list passes 0. Otherwise FreePopUp is shown with
                // a callback that does nothing.
                if (mPresenter.isCustomer() || mPresenter.isFreeSiteAllowed(projectsTotal.size())) {
                    setNewProjectPopup(dialogBuilder, inflater);
                } else {
                    FreePopUp.show(getActivity(), "Popup Licence From New Project", "Purchase View From New Project", "Continue FREE From New Project", new OnCustomerCheck() {
                        @Override
                        public void onCustomerCheck() {

                        }
                    });
                }

            }
        });

        // The empty-state layout is made visible by showProjects whenever the chosen set has no
        // projects.
        relative_empty = root.findViewById(R.id.relative_empty);
        RelativeLayout new_empty_folder = (RelativeLayout) root.findViewById(R.id.empty);
        // projects empty btn
        new_empty_folder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // This path opens the new-project dialog directly, without the isCustomer or
                // isFreeSiteAllowed check used by the header button.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();

                setNewProjectPopup(dialogBuilder, inflater);
            }
        });

        return root;
    }

    /**
     * Builds the new-project form dialog. The focus listeners route keyboard handling through
     * Util, and the Next button sends all eight fields to createNewSite.
     */
    private void setNewProjectPopup(AlertDialog.Builder dialogBuilder, LayoutInflater inflater) {

        // The root is null because the AlertDialog supplies the parent once the view is set on the
        // builder.
        View dialogView = inflater.inflate(R.layout.new_project_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText name = (EditText) dialogView.findViewById(R.id.inspectionNameEditText);
        final EditText note = (EditText) dialogView.findViewById(R.id.noteEditText);

        final EditText company = (EditText) dialogView.findViewById(R.id.companyEditText);
        final EditText customer = (EditText) dialogView.findViewById(R.id.customerEditText);
        final EditText dlEditText = (EditText) dialogView.findViewById(R.id.dlEditText);
        final EditText cseEditText = (EditText) dialogView.findViewById(R.id.cseEditText);
        final EditText contractorEditText = (EditText) dialogView.findViewById(R.id.contractorEditText);
        final EditText rupEditText = (EditText) dialogView.findViewById(R.id.rupEditText);

        // Every form field has the same focus handler, which passes the field and its focus state
        // to Util.keyboardManager.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(name, hasFocus, getActivity());
            }
        });

        note.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(note, hasFocus, getActivity());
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

        final TextView cancel = (TextView) dialogView.findViewById(R.id.new_inspection_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

        final TextView next = (TextView) dialogView.findViewById(R.id.new_inspection_next);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String folderName = name.getText().toString();
                String projectNote = note.getText().toString();

                String projectCompany = company.getText().toString();
                String projectCustomer = customer.getText().toString();
                String projectDl = dlEditText.getText().toString();
                String projectCse = cseEditText.getText().toString();
                String projectContractor = contractorEditText.getText().toString();
                String projectRup = rupEditText.getText().toString();

                // Only the name is required; the other fields are passed on even when empty. With
                // an empty name, the field shows the folder error and the dialog stays open.
                if (!folderName.isEmpty()) {

                    mPresenter.createNewSite(folderName, projectNote, projectCompany, projectCustomer, projectDl, projectCse, projectContractor, projectRup);

                    alertDialog.dismiss();
                } else {
                    name.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        // Outside touches are disabled after show, so the dialog is closed only through Cancel, a
        // valid Next or the platform's own cancel handling.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        // getWindow is called after show, and the transparent background lets the layout's own
        // drawable frame the dialog.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onResume() {

        super.onResume();

        super.onResume();

        // The same lazy lookup as elsewhere, because setPresenter may not have run on this
        // instance.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        }

        // start also runs in onViewCreated, so on first display the presenter is started twice:
        // once when the view is created and again on resume.
        mPresenter.start();

        String currentLang = Locale.getDefault().getLanguage();

        // Shown only to non-customers, and only when the default locale's language code is "fr".
        // It runs again on every resume.
        if (!mPresenter.isCustomer() && currentLang.equalsIgnoreCase("fr")) {

            FreePopUp.show(getActivity(), "Popup Licence From Project", "Purchase View From Project", "Continue FREE From Project", new OnCustomerCheck() {
                @Override
                public void onCustomerCheck() {
                }
            });

        }
    }

    /**
     * Starts the presenter as soon as the view exists, with the lazy presenter lookup done first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        }

        mPresenter.start();

    }


    /**
     * Splits projectsTotal into the archived and ongoing fields by appending to them, so it relies
     * on showProjects having reset both lists first; otherwise entries would repeat. It also sets
     * the archived section's visibility and the toggle label.
     */
    private ArrayList<Project> filterProjectsByArchivedProperty() {

        ArrayList<Project> projectsToReturn = new ArrayList<>();

        for (Project currentProject : projectsTotal) {

            if (currentProject.isArchived()) {

                archivedProjects.add(currentProject);

            } else {

                ongoingProjects.add(currentProject);
            }
        }

        // Example: three projects with none archived and the flag true. The flag drops to false,
        // the archived section is hidden and the three ongoing projects are returned.
        if (isArchivedVisible) {

            if (archivedProjects.size() == 0) {
                isArchivedVisible = false;
            }
        }

        if (archivedProjects.size() == 0) {
            parentArchived.setVisibility(View.GONE);

        } else {
            parentArchived.setVisibility(View.VISIBLE);

        }

        if (isArchivedVisible) {

            // The field list itself is returned, so the later sort and the adapter work on the
            // same list object.
            projectsToReturn = archivedProjects;

            showProjectArchived.setText(currentContext.getString(R.string.project_archived_bac));

        } else {

            projectsToReturn = ongoingProjects;

            showProjectArchived.setText(currentContext.getString(R.string.project_archived_home));
        }

        return projectsToReturn;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept so string lookups during rendering use the context the fragment was attached to.
        this.currentContext = context;
    }

    @Override
    public void showProjects(ArrayList<Project> projects) {

        // Keeps a reference to the presenter's list instead of a copy; the archived toggle renders
        // from it later.
        this.projectsTotal = projects;

        // New lists are needed before filtering, because the filter appends to these fields.
        archivedProjects = new ArrayList<>();
        ongoingProjects = new ArrayList<>();

        ArrayList<Project> projectsToShow = filterProjectsByArchivedProperty();

        if (projectsToShow.size() > 0) {

            relative_empty.setVisibility(View.GONE);
            projectsGridView.setVisibility(View.VISIBLE);

            if (mPresenter == null) {
                mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
            }

            // Sorts in place with the project's name-and-status comparator before binding.
            Collections.sort(projectsToShow, Project.ProjectComparatorByNameAndStatus);

            // A new adapter is built on every call, so any filter applied by the old adapter is
            // dropped along with it.
            mProjectsAdapter = new ProjectsPortraitAdapter(getActivity(), projectsToShow, mProjectListener, mPresenter, mView, this);

            projectsGridView.setAdapter(mProjectsAdapter);

            searchBar.setActivated(true);

            // If reading the hint string throws, the stack trace is printed and the search bar
            // setup continues.
            try {
                searchBar.setQueryHint(currentContext.getString(R.string.myProjectsSearch));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Expanding the bar and un-iconifying it keeps it open, and clearFocus then takes away
            // the focus that expanding gives it.
            searchBar.onActionViewExpanded();
            searchBar.setIconified(false);
            searchBar.clearFocus();
            searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each text change filters the current adapter. Returning false leaves
                    // SearchView's default handling in place.
                    mProjectsAdapter.getFilter().filter(newText);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });

            // Returning false lets the SearchView carry out its default close behavior.
            searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {


                    return false;
                }
            });


        } else {

            relative_empty.setVisibility(View.VISIBLE);

            projectsGridView.setVisibility(View.GONE);

        }

        // Runs on both the empty and the non-empty branch, closing a loader opened by a project
        // click or by showLoader.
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

    /**
     * Forwards the picked image to the adapter's modify dialog. mProjectsAdapter is assigned only
     * when showProjects had projects to show.
     */
    @Override
    public void notifyAlterModifyProject(Uri imgUri) {
        mProjectsAdapter.updateImageModifyDialog(imgUri);
    }

    /**
     * Reloads the projects through the presenter, then closes the adapter's upload dialog.
     */
    @Override
    public void hideUploadDialog() {

        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        }
        mPresenter.retrieveProjects();

        mProjectsAdapter.hideDialog();
    }

    @Override
    public void refresh() {

        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowProjectsPresenter();
        }
        mPresenter.retrieveProjects();
    }

    @Override
    public void showVideoTutorial(String tutorialVideo) {
        // Opens the tutorial URL with an ACTION_VIEW intent and adds a force_fullscreen extra for
        // the app that handles it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(tutorialVideo));
        i.putExtra("force_fullscreen", true);
        startActivity(i);
    }

    @Override
    public void showMessaggeAccessDenied(String message) {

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

    /**
     * Starts MainActivity, then finishes this activity and every activity below it in the same
     * task affinity.
     */
    @Override
    public void onDynamicUserIDSet() {

        Intent currIntent = new Intent(getContext(), MainActivity.class);

        startActivity(currIntent);

        getActivity().finish();
        ActivityCompat.finishAffinity(getActivity());

    }

    /**
     * Picks the menu variant: for a customer, a project with project auth opens the menu without
     * sharing. Otherwise, a blank or missing creator also gives no sharing. A creator or
     * administrator ID matching the user's ID, compared ignoring case, gives sharing; any other
     * user gets an access-denied message.
     */
    @Override
    public void onProjectMenuIconClicked(Project projectClicked) {

        final String idamministratore = mPresenter.getIDAdmin();
        User user = mPresenter.getUser();
        mPresenter.getAuthPermission();

        if (mPresenter.isCustomer() && projectClicked.getProjectAuth() != null) {

            showMenuPopup(projectClicked, false);

        } else {


            if (projectClicked.getProjectCreatorId() == null || projectClicked.getProjectCreatorId().equalsIgnoreCase(""))
                {

                    showMenuPopup(projectClicked, false);

                }
            else{

                // Example: creator "u1" and user ID "U1" match ignoring case, so the menu opens
                // with sharing.
                if (projectClicked.getProjectCreatorId().equalsIgnoreCase(user.getId())) {

                    showMenuPopup(projectClicked, true);

                } else if (idamministratore != null && idamministratore.equalsIgnoreCase(user.getId())) {

                    showMenuPopup(projectClicked, true);

                } else {

                    mView.showMessaggeAccessDenied(getString(R.string.project_invitation_access_denied));
                }

            }
        }
    }

    /**
     * canIshare only changes what the share button does: share the project, or show the
     * share-denied message and keep the menu open.
     */
    private void showMenuPopup(final Project projectClicked, boolean canIshare) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.modify_project_menu, null);

        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView archiveSiteBtn = (TextView) dialogView.findViewById(R.id.new_menu_archive);

        // An archived project shows the restore label. Both labels call the same archiveProject
        // presenter method.
        if (projectClicked.isArchived())
            archiveSiteBtn.setText(getText(R.string.project_menu_restore));

        //click listeners for archive btn
        archiveSiteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                mPresenter.archiveProject(projectClicked);

                alertDialog.dismiss();


            }
        });

        TextView modifySiteBtn = (TextView) dialogView.findViewById(R.id.new_menu_modify);

        modifySiteBtn.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // The edit activity is started before the current project is set on the presenter,
                // and the menu is closed afterwards.
                Intent intent = new Intent(getActivity(),
                        EditProjectPortraitActivity.class);

                getActivity().startActivity(intent);


                mPresenter.setCurrentProject(projectClicked);

                alertDialog.dismiss();
            }
        });

        TextView shareSiteBtn = (TextView) dialogView.findViewById(R.id.share_modify);
        shareSiteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (canIshare) {
                    // Goes through the share listener to the presenter's setProjectToShare, then
                    // closes the menu.
                    mShareProjectItemListener.onShareProjectClicked(projectClicked);

                    alertDialog.dismiss();

                } else {

                    mView.showMessaggeAccessDenied(getString(R.string.project_invitation_share_denied));

                }
            }
        });

        //click listener for delete
        TextView deleteSiteBtn = (TextView) dialogView.findViewById(R.id.new_menu_delete);

        deleteSiteBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Asks for confirmation first. OK closes the menu and then deletes through the
                // presenter; the negative button has no listener and only closes the confirmation.
                new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.myOBRONIX_primary)
                        .setButtonsColorRes(R.color.myOBRONIX_primary)
                        .setTitle(R.string.delete_project_title)
                        .setMessage(R.string.delete_project_message)
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                alertDialog.dismiss();
                                mPresenter.deleteProject(projectClicked);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();


            }
        });

        // Non-customers never see the delete option, because its button is hidden before the menu
        // is shown.
        if (!mPresenter.isCustomer())
            deleteSiteBtn.setVisibility(View.GONE);

        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Gives the contract access to this fragment instance.
     */
    @Override
    public Fragment getFragment() {

        return this;
    }

}
