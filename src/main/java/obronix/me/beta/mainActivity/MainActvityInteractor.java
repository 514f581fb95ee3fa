/*
 * Reads data for the main screen from the Firebase Realtime Database using one-shot listeners.
 * Results are passed back to MainActivityPresenter. getProject reads a project under the dynamic
 * user id and reports it with a response code. retrievePrintSettings reads the print settings
 * stored under the admin id and hands them to the presenter for saving. Both reads are
 * asynchronous and return nothing directly.
 */
package obronix.me.beta.mainActivity;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.profile.printSettings.model.PrintSettingModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActvityInteractor {

    private MainActivityPresenter mPresenter;

    public MainActvityInteractor(MainActivityPresenter presenter){
        this.mPresenter = presenter;
    }


    /**
     * One-shot read of projects/{dynamic user id}/{projectId}. A cancelled read is reported as
     * code 500.
     */
    public void getProject(String projectid){

        // The dynamic user id, rather than the signed-in user's own id, selects whose projects
        // node is read.
        String uid = mPresenter.getDynamicUserID();

        FirebaseDatabase.getInstance().getReference().child("projects")
                .child(uid).child(projectid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A node with no value is reported as 500 as well, so the presenter handles a
                // missing project the same way as a failed read.
                if(dataSnapshot.getValue() != null){
                   Project project = dataSnapshot.getValue(Project.class);
                   // The project's id is not taken from the stored fields; it is set from the node
                   // key, which is the projectId requested.
                   project.setId(dataSnapshot.getKey());
                    mPresenter.onProjectInfoRetrieved(200, project);
                }
                else{
                    mPresenter.onProjectInfoRetrieved(500, null);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onProjectInfoRetrieved(500, null);
            }
        });
    }

    public void retrievePrintSettings(){

        // Uses the admin id, or the user's own id when there is no admin, so users under the same
        // admin read the same print settings.
        String uid = mPresenter.getAdminID();
        FirebaseDatabase.getInstance().getReference().child("print_settings")
                .child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot!=null){
                    // When the node is absent, getValue yields null, and that null model is passed
                    // on to savePrintSettings as is.
                    PrintSettingModel printSettingModel = dataSnapshot.getValue(PrintSettingModel.class);
                    mPresenter.savePrintSettings(printSettingModel);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
}
