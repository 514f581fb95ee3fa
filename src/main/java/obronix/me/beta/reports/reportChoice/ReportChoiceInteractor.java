/*
 * Performs this screen's Firebase Realtime Database work for the presenter that constructs it.
 * Access records go under an analytics node with a generated key. New checklist drafts are built
 * by reading a template detail, stamping it with the current user, and writing the instance and
 * its detail in one multi-path update. The asynchronous outcome is reported back through the
 * presenter's onFormActivityReady or onChecklistError. A phone number is written under the user's
 * node and also passed to the SendinBlueUtils helpers.
 */
package obronix.me.beta.reports.reportChoice;

import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.utils.ConvertionUtils;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.splash.model.Access;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ReportChoiceInteractor {
    private ReportChoicePresenter mPresenter;

    public ReportChoiceInteractor(ReportChoicePresenter presenter) {
        this.mPresenter = presenter;
    }

    public void writeReportAccess(User user, String date, String androidVersion, String androidID, String deviceType) {

        // Joined as "<androidVersion> - <deviceType>", with the device model stored separately
        // from Build.MODEL.
        String device = androidVersion + " - " + deviceType;

        Access access = new Access(device, date, user.getName() + " " + user.getSurname(), androidID, Build.MODEL);

        // push() only generates a unique key on the client; using it as the leaf makes each access
        // a new child rather than overwriting the last one.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("_analytics/report_choice/" + mPresenter.getDynamicUserID() +"/"+ key, access);
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();

        // No completion listener is attached, so the outcome of this write never reaches the
        // presenter.
        rootRef.updateChildren(childUpdates);
    }

    public void goToFormActivityDirectly() {
        // A null existing instance makes createInstance name the new draft with today's date.
        createInstance(null, mPresenter.getProject(), mPresenter.getChecklistTemplate(), mPresenter.getDynamicUserID(), mPresenter.getUser());
    }

    public void createInstance(ChecklistInstance existingInstance, Project selectedProject, ChecklistTemplateCreate templateCreatySelected, String dynamicUserID, User user) {
        // Despite the name, this holds the template's id. It keys the template lookup and both
        // written paths.
        final String projectID = templateCreatySelected.getId();
        // One-element arrays let the anonymous listener below change values declared in this
        // method; isCaseStandard only seeds finalIsCaseStandard.
        final Boolean[] isCaseStandard = {false};
        // Zero-padded day/month/year with SimpleDateFormat's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String checkListName = "";
        if (existingInstance == null) {
            checkListName = sdf.format(Calendar.getInstance().getTime());
        } else {
            checkListName = existingInstance.getName();
        }
        // A fresh instance is always created; an existing instance contributes only its name.
        ChecklistInstance selectedChecklistInstance = new ChecklistInstance(checkListName, user.getId(), user.getName() + " " + user.getSurname(), Util.getCurrentTimestamp());

        final Checklist[] checklist = new Checklist[1];

        // The instance id is reserved before the read so the same key can be used in both paths
        // written on success.
        String checklistInstanceUID = FirebaseDatabase.getInstance().getReference().push().getKey();
        selectedChecklistInstance.setId(checklistInstanceUID);

        DatabaseReference checklistDetails = null;

        final Boolean[] finalIsCaseStandard = {isCaseStandard[0]};
        // Standard templates are stored globally, custom ones per user
        if (templateCreatySelected.getCreatedById().equalsIgnoreCase("OBRONIX_ID")) {
            checklistDetails = FirebaseDatabase.getInstance().getReference().child("checklistTemplateDetailStandard").child(projectID);
            finalIsCaseStandard[0] = true;
        } else {
            checklistDetails = FirebaseDatabase.getInstance().getReference().child("checklistTemplateDetail").child(dynamicUserID).child(projectID);
            finalIsCaseStandard[0] = false;
        }

        checklistDetails.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The standard node holds the checklist directly, so it is read as one object and
                // given the snapshot's key.
                if (finalIsCaseStandard[0]) {
                    checklist[0] = dataSnapshot.getValue(Checklist.class);
                    if (checklist[0] != null) {
                        checklist[0].setId(dataSnapshot.getKey());
                    }
                } else {
                    // The custom node is walked child by child, and each child overwrites the
                    // holder, so only the last child is kept. With no children the holder stays
                    // null and goes into the integrity check.
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        checklist[0] = snap.getValue(Checklist.class);
                        checklist[0].setId(snap.getKey());
                    }
                }
                if (ConvertionUtils.checkForTemplateIntegrity(checklist[0])) {
                    // The copy is restamped with the current user as creator and a current
                    // timestamp, replacing the template's values.
                    checklist[0].setCreatorName(user.getName() + " " + user.getSurname());
                    checklist[0].setTimestamp(Util.getCurrentTimestamp());
                    checklist[0].setCreatedById(user.getId());
                    Map<String, Object> childUpdates = new HashMap<>();
                    // Both entries go through one updateChildren call, so Firebase applies them
                    // together: the list entry under user/project/template/instance and the full
                    // detail under user/template/instance.
                    childUpdates.put("checklistList/" + dynamicUserID + "/" + selectedProject.getId() + "/" + projectID + "/" + checklistInstanceUID, selectedChecklistInstance);
                    childUpdates.put("checklistDetail/" + dynamicUserID + "/" + projectID + "/" + checklistInstanceUID, checklist[0]);

                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // On failure the early return skips the draft tag and navigation, so
                            // those happen only after both paths are stored.
                            if (!task.isSuccessful()) {
                                mPresenter.onChecklistError();
                                return;
                            }
                            SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.CHECKLIST_DRAFT);
                            mPresenter.onFormActivityReady(selectedChecklistInstance);
                        }
                    });
                } else {
                    mPresenter.onChecklistError();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onChecklistError();
            }
        });
    }

    public void savePhoneNumber(String id, String phoneNumber) {
        Map<String, Object> childUpdates = new HashMap<>();
        // Only the phoneNumber child is written, so the user's other fields stay untouched.
        childUpdates.put("users/" + id + "/phoneNumber", phoneNumber);
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        rootRef.updateChildren(childUpdates);

        // These SendinBlueUtils calls run right after the database write is issued, without
        // waiting for it to finish.
        SendinBlueUtils.writePhoneNumberToSendinBlue(phoneNumber);

        String event = SendinBlueUtils.PHONE_NUMBER_POPUP_EVENT;
        SendinBlueUtils.writeTagToSB(event);

    }
}
