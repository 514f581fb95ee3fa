/*
 * Reads and writes in Firebase Realtime Database which project members may see a shared document.
 * getFileUserVisualizer reads the selected project's members and drops the current user. It then
 * reads the document's relationship node, marks each member found there as a viewer, and hands the
 * list to the presenter with status 200, or 500 if either read is cancelled. onUserListClicked
 * writes or removes two entries per toggle: the member under the document's relationship node, and
 * the document under a per-user list chosen by its type.
 */
package obronix.me.beta.utils.share;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.utils.share.model.ShareDocument;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareInteractor {

    private SharePresenter mPresenter;

    public ShareInteractor(SharePresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * Both reads are one-shot and nested, so the relationship read starts only after the member
     * list is built. Project and user are captured before the first read.
     */
    public void getFileUserVisualizer(final String idDocument) {
        final Project selectedProject = mPresenter.getSelectedProject();
        final User currentUser = mPresenter.getCurrentUser();
        FirebaseDatabase.getInstance().getReference()
                .child("project_member")
                .child(selectedProject.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Every member except the current user starts as not a viewer, and the id
                        // comparison ignores case.
                        final ArrayList<UserVisualizationRelationship> userRel = new ArrayList<>();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            ProjectMember pr = ds.getValue(ProjectMember.class);
                            pr.setIdMember(ds.getKey());
                            if (!pr.getIdMember().equalsIgnoreCase(currentUser.getId())) {
                                UserVisualizationRelationship re =
                                        UserVisualizationRelationship.copyFromProjectMember(pr, false);
                                userRel.add(re);
                            }
                        }

                        //ora vedo chi puo' vedere il doc
                        FirebaseDatabase.getInstance().getReference()
                                .child("report_user_relationship")
                                .child(idDocument)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        // Entries are matched by id against the list, ignoring
                                        // case, and ids not in the list are skipped. Example:
                                        // members A and B with relationship entries B and C gives
                                        // A false and B true.
                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                            ProjectMember member = ds.getValue(ProjectMember.class);
                                            member.setIdMember(ds.getKey());
                                            boolean isUserPresent = false;
                                            // The loop stops at the first match, so only the first
                                            // list entry with a matching id is marked.
                                            for (int i=0; i<userRel.size()&&!isUserPresent; i++) {
                                                UserVisualizationRelationship r = userRel.get(i);
                                                if (member.getIdMember().equalsIgnoreCase(r.getIdMember())) {
                                                    isUserPresent = true;
                                                    r.setVisualizer(true);
                                                }
                                            }
                                        }
                                        // Members with no relationship entry keep visualizer
                                        // false.
                                        mPresenter.onFileUserRetrieved(200, userRel);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // Status 500 with a null list makes the presenter show its
                                        // error alert instead of the list.
                                        mPresenter.onFileUserRetrieved(500, null);
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mPresenter.onFileUserRetrieved(500, null);
                    }
                });

    }

    /**
     * Runs on each checkbox change, and no result is reported back.
     */
    public void onUserListClicked(boolean isChecked, UserVisualizationRelationship r, ShareDocument doc) {
        Map<String, Object> childUpdates = new HashMap<String, Object>();
        Project selectedProject = mPresenter.getSelectedProject();

        //controllo il tipo di documento che sto condividendo
        String type = doc.getType();

        // The id is set separately because it is not among the constructor arguments used here.
        ProjectMember member = new ProjectMember(r.getName(), r.getSurname(), r.getRole(), r.isPending(), r.getImageUrl());
        member.setIdMember(r.getIdMember());
        // Example: document d1 and member u7 give report_user_relationship/d1/u7.
        String projectPath = "report_user_relationship" + "/" + doc.getId() + "/" + member.getIdMember();

        String inspectionPath;

        // The type picks the top-level list, matched ignoring case, and any unrecognised type
        // falls to covid_checklist_list. Example: cse_list, member u7, project p3, doc d1 give
        // cse_list/u7/p3/d1.
        if (type.equalsIgnoreCase("inspection_list")) { //rapporto di ispezione
            inspectionPath = "inspection_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        } else if (type.equalsIgnoreCase("cse_list")) { //documento cse
            inspectionPath = "cse_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        } else if (type.equalsIgnoreCase("diary_list")) { //diario giornaliero
            inspectionPath = "diary_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        } else if (type.equalsIgnoreCase("journal_list")) { //giornale lavori
            inspectionPath = "journal_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        } else if (type.equalsIgnoreCase("operational_accounting_list")) { //contabilità operativa
            inspectionPath = "operational_accounting_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        } else { //checklist covid
            inspectionPath = "covid_checklist_list" + "/" + r.getIdMember() + "/" + selectedProject.getId() + "/" + doc.getId();
        }

        // Granting writes both paths in one updateChildren call, while revoking removes them with
        // two separate calls.
        if (isChecked) {
            childUpdates.put(inspectionPath, doc);
            childUpdates.put(projectPath, member);

            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        } else {
            FirebaseDatabase.getInstance().getReference().child(inspectionPath).removeValue();
            FirebaseDatabase.getInstance().getReference().child(projectPath).removeValue();
        }
    }
}
