/*
 * Second step of the invitation flow, where the user chooses which sections of the selected
 * project an external email may see. The mode depends on projectAuth: null means a first share,
 * with one section preselected from source, and non-null means editing, with the existing flags
 * copied onto the checkboxes. The folder checkbox appears only for projects not on the new file
 * manager; tapping it loads folders, and the popup reports back through onFoldersSelected. The
 * share button requires at least one section, calls presenter.shareProject and shows a
 * confirmation dialog that leaves the screen.
 */
package obronix.me.beta.reports.shareReport.ShareReportInvitation;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.reports.shareReport.interfaces.SelectFolderInterface;
import obronix.me.beta.reports.shareReport.popup.SelectFolderPopup;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class ShareReportViewVisibilityOption extends Fragment implements ShareReportContract.View  , SelectFolderInterface {

    private ShareReportContract.Presenter presenter;
    private RelativeLayout backIcon;
    private CheckBox checkGiornale;
    private CheckBox checkVerbale;
    private CheckBox checkAccounting;
    private CheckBox checkCSE;
    private CheckBox checkGallery;
    private CheckBox checkFolders;
    private String source;
    private String email;
    /**
     * The existing authorization in edit mode, or null for a first share; it decides the button
     * label, the preselection and which email is sent.
     */
    private ProjectAuth projectAuth;
    private CheckBox checkTasks;
    private CheckBox checkAttendences;
    /**
     * Folder IDs sent with the share. They are seeded by preselection or by the existing
     * authorization, and onFoldersSelected replaces the whole list.
     */
    private ArrayList<String> folderIDs = new ArrayList<>();
    /**
     * Set to this fragment in onCreateView and handed to SelectFolderPopup as its selection
     * callback.
     */
    private SelectFolderInterface selecteProjectsInterface;

    public ShareReportViewVisibilityOption() {
    }

    /**
     * The arguments bundle holds all three values, with projectAuth stored as a Serializable, so
     * onCreate can restore them after the system recreates the fragment.
     */
    public ShareReportViewVisibilityOption(String source, String email , ProjectAuth projectAuth) {
        this.source=source;
        this.email=email;
        this.projectAuth=projectAuth;
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("email", email);
        args.putSerializable("projectAuth", projectAuth);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments, so they survive when the system recreates this fragment.
        source = getArguments().getString("source");
        email = getArguments().getString("email");
        projectAuth = (ProjectAuth) getArguments().getSerializable("projectAuth");
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Activity activity= this.getActivity();
        android.view.View root = inflater.inflate(R.layout.fragment_share_report_option, container, false);

        checkGiornale =(CheckBox) root.findViewById(R.id.checkGiornale);
        checkVerbale =(CheckBox) root.findViewById(R.id.checkVerbale);
        checkGallery =(CheckBox) root.findViewById(R.id.checkGallery);
        checkCSE =(CheckBox) root.findViewById(R.id.checkCSE);
        checkAccounting =(CheckBox) root.findViewById(R.id.checkAccounting);
        checkFolders =(CheckBox) root.findViewById(R.id.checkFolders);
        checkTasks =(CheckBox) root.findViewById(R.id.checkTasks);
        checkAttendences =(CheckBox) root.findViewById(R.id.checkAttendeces);
        selecteProjectsInterface= this;

        TextView shareButton= (TextView) root.findViewById(R.id.share_button);

        /* back button */
        backIcon = (RelativeLayout) root.findViewById(R.id.backIcon);

        // The presenter must be set before the view is created, since the selected project is read
        // here and again in the click handlers.
        if(presenter.getSelectedProject().isNewFileManager())
        {
            checkFolders.setVisibility(android.view.View.GONE);
        }
        else
        {
            checkFolders.setVisibility(android.view.View.VISIBLE);
        }

        backIcon.setOnClickListener(new android.view.View.OnClickListener() {
             @Override
            public void onClick(android.view.View view) {
                activity.onBackPressed();
             }
        });

        if(projectAuth!=null)
        {
            // configurazione per modifica report

            shareButton.setText(  activity.getString(R.string.splash_aggiorna));

            // Flags are only ever turned on here; a false flag leaves the checkbox in the state
            // the layout gives it.
            if(projectAuth.isAccounting()){
                checkAccounting.setChecked(true);
            }

            if(projectAuth.isInspection()){
                checkVerbale.setChecked(true);
            }

            if(projectAuth.isCSEVisible()){
                checkCSE.setChecked(true);
            }

            if(projectAuth.isJournal()){
                checkGiornale.setChecked(true);
            }

            if(projectAuth.isAttendances()){
                checkAttendences.setChecked(true);
            }

            if(projectAuth.isTasks()){
                checkTasks.setChecked(true);
            }

            if(projectAuth.isGallery()){
                checkGallery.setChecked(true);
            }

            //compatibilità vecchia gestione
            if( !presenter.getSelectedProject().isNewFileManager()  && projectAuth.getFolderIDs()!=null  && projectAuth.getFolderIDs().size()>0) {
                checkFolders.setChecked(true);
                folderIDs=projectAuth.getFolderIDs();
            }
        }
        else
        {

            // configurazione per prima condivisione

            shareButton.setText(  activity.getString(R.string.share_report_button_share));

            // Source is compared case-insensitively with localized titles, and the first match
            // wins. For example, a source equal to the inspection title checks checkVerbale and,
            // for an old-style project, adds Costants.INSPECTION_FOLDER to folderIDs and checks
            // the folder box. The attendance title only checks its own box, and a source matching
            // no title leaves every box as the layout set it.
            if (source.equalsIgnoreCase(getString(R.string.report_choice_accounting_module)))
            {
                checkAccounting.setChecked(true);

                if(!presenter.getSelectedProject().isNewFileManager()) {

                    // The same literal the interactor uses as the ID of the accounting base
                    // folder.
                    String folderId = "Accounting";
                    folderIDs.add(folderId);
                    checkFolders.setChecked(true);
                }
            }
            else
            if (source.equalsIgnoreCase(getString(R.string.report_choice_inspection)))
            {
                checkVerbale.setChecked(true);

                if(!presenter.getSelectedProject().isNewFileManager()) {

                    String folderId = Costants.INSPECTION_FOLDER;
                    folderIDs.add(folderId);
                    checkFolders.setChecked(true);
                }
            }
            else
            if (source.equalsIgnoreCase(getString(R.string.report_choice_cse)))
            {
                checkCSE.setChecked(true);
                if(!presenter.getSelectedProject().isNewFileManager()) {

                    String folderId = Costants.CSE_FOLDER;
                    folderIDs.add(folderId);
                    checkFolders.setChecked(true);
                }
            }
            else
            if (source.equalsIgnoreCase(getString(R.string.journal_folder_title)))
            {
                checkGiornale.setChecked(true);
                if(!presenter.getSelectedProject().isNewFileManager()) {

                    String folderId = Costants.DAILY_FOLDER;
                    folderIDs.add(folderId);
                    checkFolders.setChecked(true);
                }
            }
            else
            if (source.equalsIgnoreCase(getString(R.string.attendance_title)))
            {
                checkAttendences.setChecked(true);
            }

        }

        // Tapping also toggles the checkbox itself. If the popup reports a selection,
        // onFoldersSelected then sets the box from the returned list.
        checkFolders.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                presenter.getAllFolders();
            }
        });

        shareButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                boolean giornale=checkGiornale.isChecked();
                boolean cse=checkCSE.isChecked();
                boolean verbale=checkVerbale.isChecked();
                boolean accounting=checkAccounting.isChecked();
                boolean gallery=checkGallery.isChecked();
                boolean tasks=checkTasks.isChecked();
                boolean attendences=checkAttendences.isChecked();

                // The folder flag stays false for new-file-manager projects, where the box is
                // hidden, whatever its checked state.
                boolean folders= false;

                if(!presenter.getSelectedProject().isNewFileManager()){

                    folders= checkFolders.isChecked();
                }




                // At least one section must be chosen. For example, only the folder box checked
                // passes on an old-style project because folders is true, but the same choice on a
                // new-file-manager project shows the toast.
                if(!giornale && !cse && !verbale && !accounting && !gallery && !tasks   && !attendences  && !folders) {
                    Toast.makeText(getContext(), getString(R.string.share_report_error_selection), Toast.LENGTH_LONG).show();
                }
                else {
                    String title = getString(R.string.share_report_message_ok_title);
                    String subtitle = getString(R.string.share_report_message_ok_subtitle);

                    // se è un aggiornamento utilizzo la mail dell'autorizzazione precedente
                    if(projectAuth !=null) {

                        // Edit mode reuses the address from the existing authorization instead of
                        // the email field, so the interactor writes the same database keys again.
                        email = projectAuth.getEmail();
                        title = getString(R.string.share_report_message_ok_title2);
                        subtitle = getString(R.string.share_report_message_ok_subtitle2);
                    }

                    // The interactor starts its writes without waiting for them, so the dialog
                    // below appears whatever their outcome.
                    presenter.shareProject(email,giornale,cse,verbale,accounting,gallery,tasks,attendences,folders,folderIDs);

                    LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);

                    // And we show it!
                    dialog
                            .setTopColorRes(R.color.myOBRONIX_primary)
                            .setButtonsColorRes(R.color.myOBRONIX_secondary)
                            .setTitle(title)
                            .setMessage(subtitle)
                            .setPositiveButton(getResources().getString(R.string.quality_popup_button), new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(android.view.View v) {

                                    activity.onBackPressed();
                                }
                            })
                            .show().setCancelable(false);

                }

            }
        });

          return root;
    }


    public static ShareReportViewVisibilityOption newInstance( String source, String email ,  ProjectAuth projectAuth  ) {
        return new ShareReportViewVisibilityOption(source, email , projectAuth );
    }


    @Override
    public void setPresenter(ShareReportContract.Presenter presenter) {
        this.presenter = presenter;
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
    public Activity getActivityMethod() {
        return getActivity();
    }


    @Override
    public void onFoldersRetrieved(ArrayList<Folder> folders) {

        // The popup receives the current folderIDs, so the existing choice can be shown, and
        // selecteProjectsInterface, so the new choice comes back to onFoldersSelected.
        SelectFolderPopup popup = new SelectFolderPopup(getActivity(),presenter,selecteProjectsInterface, folders, folderIDs);
        popup.show();

    }

    @Override
    public void onFoldersSelected(ArrayList<String> folderIDs) {

        // The whole list is replaced, and the folder box follows whether it is empty: an empty
        // list unchecks it, and a list with one ID checks it.
        this.folderIDs = folderIDs;

        if(folderIDs.size()==0){
            checkFolders.setChecked(false);
        }else {
            checkFolders.setChecked(true);
        }

    }
}
