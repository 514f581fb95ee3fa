/*
 * Does the backend work of sharing a project with an external email and of loading the folder list
 * for the picker. shareProject sends the invitation email, records the contact through
 * IftttManager, then writes the project and its authorization into two Firebase Realtime Database
 * paths. getAllFolders reads one snapshot of folder_list for the current user and selected
 * project, puts four fixed base folders first, and hands the list back through the presenter. The
 * user, activity, project and user ID all come from the presenter passed to the constructor.
 */
package obronix.me.beta.reports.shareReport.ShareReportInvitation;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.reports.shareReport.utils.EmailSender;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;

import android.app.Activity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ShareReportInteractor{

    /**
     * Back-reference used both to read context and to deliver folder results; the presenter
     * creates this object with itself.
     */
    private ShareReportPresenter presenter;


    public ShareReportInteractor(ShareReportPresenter presenter) {
        this.presenter= presenter;
     }

    /**
     * Requires project.getProjectAuth() and its email to be non-null, since both are dereferenced
     * before anything is sent.
     */
    public void  shareProject(final Project project){


         final String email=project.getProjectAuth().getEmail();
        // invia email
        final String emailKey = Util.convert2FirebaseURL(email.toLowerCase());
        final String projectID = project.getId();
        User me=presenter.getUser();
        EmailSender.sendInvitationEmail(presenter.getActivityMethod(),me ,project ,email);
        IftttManager iftttManager = new IftttManager();
        iftttManager.writeExternalContactList(me,project,email);
        // salva project in firebase
        FirebaseDatabase.getInstance().getReference().child("projects_shared")
                .child(emailKey)
                .child(projectID)
                .setValue(project);

        FirebaseDatabase.getInstance().getReference().child("projects_hierarchy")
                .child(project.getId())
                .child(emailKey)
                .setValue(project.getProjectAuth());
     }

    public  void getAllFolders(){

        Project selectedProject = presenter.getSelectedProject();

        final String dynamicUserID=presenter.getDynamicUserID();

        // A single-value listener fires once and detaches, so each call gives exactly one
        // callback, either onDataChange or onCancelled. A selected project is required, because
        // its ID is part of the path.
        FirebaseDatabase.getInstance().getReference("folder_list").child(dynamicUserID).child(selectedProject.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // initialize base folder
                        ArrayList<Folder> folders = new ArrayList<>();


                        Activity activity= presenter.getActivityMethod();
                        // add base folders
                        Folder folder_base=new Folder();
                        folder_base.setIdFolder(Costants.DAILY_FOLDER);
                        folder_base.setName(activity.getString(R.string.journal_folder_title));
                        folders.add(folder_base);

                        folder_base=new Folder();
                        folder_base.setIdFolder(Costants.CSE_FOLDER);
                        folder_base.setName(activity.getString(R.string.report_choice_cse));
                        folders.add(folder_base);

                        folder_base=new Folder();
                        folder_base.setIdFolder(Costants.INSPECTION_FOLDER);
                        folder_base.setName(activity.getString(R.string.report_choice_inspection));
                        folders.add(folder_base);

                        folder_base=new Folder();
                        folder_base.setIdFolder("Accounting");
                        folder_base.setName(activity.getString(R.string.report_choice_accounting_module));
                        folders.add(folder_base);

                        // read all folders in table
                        for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
                            // The snapshot key becomes the folder's ID, overriding any stored ID.
                            // A stored folder is skipped when the list already contains an equal
                            // one under Folder's equals, for example an entry matching a base
                            // folder.
                            Folder folder = chatSnapshot.getValue(Folder.class);
                            folder.setIdFolder((chatSnapshot.getKey()));
                            if(!folders.contains(folder)){
                                folders.add(folder);
                            }
                        }

                        presenter.onFoldersRetrieved(folders);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Delivering an empty list on failure still lets the presenter hide the
                        // loader and pass a result to the view.
                        presenter.onFoldersRetrieved(new ArrayList<Folder>());
                    }

                });

    }
}
