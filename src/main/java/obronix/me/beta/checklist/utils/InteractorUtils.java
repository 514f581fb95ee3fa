/*
 * Creates a new checklist instance from a template in Firebase Realtime Database and reports the
 * result to a presenter. createInstance builds the instance record under a fresh push key and
 * reads the template detail once. It copies that detail as a checklist stamped with the current
 * user and time, then writes the instance and the checklist together in one multi-path update.
 * Success or failure goes back through the presenter, cast to one of two presenter types, and any
 * other presenter gets no callback.
 */
package obronix.me.beta.checklist.utils;

import obronix.me.beta.BasePresenter;
import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.POJOs.utils.ConvertionUtils;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplatePresenter;
import obronix.me.beta.checklist.instanceList.ChecklistInstancePresenter;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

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

public class InteractorUtils {

    /**
     * The instance argument is read only for its name, and when it is null the name is the current
     * date in dd/MM/yyyy form. The creator fields come from currentUser. The template supplies the
     * id and the creator id that decide where the detail is read.
     */
    public static void createInstance(ChecklistInstance instance, BasePresenter presenter, Project currentProject, ChecklistTemplateCreate template, String currentUserID, User currentUser){
        final String currentTemplateID = template.getId();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        String name = instance == null ? sdf.format(Calendar.getInstance().getTime()) : instance.getName();

        ChecklistInstance instanceToSet = new ChecklistInstance(name, currentUser.getId(),
                currentUser.getName() + " " + currentUser.getSurname(),
                Util.getCurrentTimestamp());

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // push() makes a new unique key on the client without writing anything, so the id is known
        // before either write and both paths below can use it.
        final String instanceID = ref.push().getKey();
        instanceToSet.setId(instanceID);
        boolean isCaseStandard = false;

        DatabaseReference query;
        // Templates whose creator id equals "OBRONIX_ID", ignoring case, are standard templates read
        // from a shared node. All others are read from the current user's own node.
        if(template.getCreatedById().equalsIgnoreCase("OBRONIX_ID")){
            query = ref.child("checklistTemplateDetailStandard").child(currentTemplateID);
            isCaseStandard = true;
        }
        else{
            query = ref.child("checklistTemplateDetail").child(currentUserID).child(currentTemplateID);
        }

        // isCaseStandard is assigned twice, so it is not effectively final and cannot be read
        // inside the anonymous listener. This final copy can.
        final boolean finalIsCaseStandard = isCaseStandard;
        query.addListenerForSingleValueEvent(new ValueEventListener() {
                                                 @Override
                                                 public void onDataChange(DataSnapshot dataSnapshot) {
                                                     Checklist checklist = null;
                                                     // A standard template's node is the checklist
                                                     // itself, while a user template's node is read as a
                                                     // list of children.
                                                     if(finalIsCaseStandard){
                                                         checklist = dataSnapshot.getValue(Checklist.class);
                                                         if(checklist != null){
                                                             checklist.setId(dataSnapshot.getKey());
                                                         }
                                                     }else{
                                                         // Each child overwrites checklist, so the last child
                                                         // in snapshot order is used. With no children,
                                                         // checklist stays null and the error path runs.
                                                         for (DataSnapshot child: dataSnapshot.getChildren()) {
                                                             checklist = child.getValue(Checklist.class);
                                                             checklist.setId(child.getKey());
                                                         }
                                                     }

                                                     // Null, meaning nothing at the path, and a checklist
                                                     // that fails
                                                     // ConvertionUtils.checkForTemplateIntegrity both
                                                     // lead to onChecklistError, and nothing is written.
                                                     boolean isOk = checklist != null && ConvertionUtils.checkForTemplateIntegrity(checklist);
                                                     if(isOk){
                                                         // The copied detail is restamped so it names the
                                                         // current user and time, not the template's creator.
                                                         checklist.setCreatorName(currentUser.getName()+" "+currentUser.getSurname());
                                                         checklist.setTimestamp(Util.getCurrentTimestamp());
                                                         checklist.setCreatedById(currentUser.getId());
                                                         Map<String, Object> taskMap = new HashMap<String, Object>();
                                                         // Keys are slash paths from the root. For user u,
                                                         // project p, template t and instance i, the instance
                                                         // goes to checklistList/u/p/t/i and the checklist to
                                                         // checklistDetail/u/t/i. updateChildren applies both
                                                         // paths in one update, so neither is written alone.
                                                         taskMap.put("checklistList/" + currentUserID + "/" + currentProject.getId() +  "/" + currentTemplateID + "/" + instanceID, instanceToSet);
                                                         taskMap.put("checklistDetail/" + currentUserID + "/" + currentTemplateID +  "/" + instanceID, checklist);

                                                         DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                                                         ref.updateChildren(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                             @Override
                                                             public void onComplete(Task<Void> task) {
                                                                 if(!task.isSuccessful()){
                                                                     if(presenter instanceof ChecklistTemplatePresenter){
                                                                         ((ChecklistTemplatePresenter)presenter).onChecklistError();
                                                                     }else if(presenter instanceof ChecklistInstancePresenter){
                                                                         ((ChecklistInstancePresenter)presenter).onChecklistError();
                                                                     }
                                                                     return;
                                                                 }
                                                                 // Runs only after a successful write, and for any
                                                                 // presenter type.
                                                                 SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.CHECKLIST_DRAFT);

                                                                 // ChecklistTemplatePresenter gets the new instance
                                                                 // record, and ChecklistInstancePresenter gets the
                                                                 // literal 200 and null.
                                                                 if(presenter instanceof ChecklistTemplatePresenter){
                                                                     ((ChecklistTemplatePresenter)presenter).onFormActivityReady(instanceToSet);
                                                                 }else if(presenter instanceof ChecklistInstancePresenter){
                                                                     ((ChecklistInstancePresenter) presenter).onChecklistInstanceCreated(200,null);
                                                                 }
                                                             }
                                                         });
                                                     }else{
                                                         if(presenter instanceof  ChecklistTemplatePresenter){
                                                             ((ChecklistTemplatePresenter)presenter).onChecklistError();
                                                         }else if(presenter instanceof ChecklistInstancePresenter){
                                                             ((ChecklistInstancePresenter)presenter).onChecklistError();
                                                         }

                                                     }
                                                 }

                                                 @Override
                                                 public void onCancelled(DatabaseError databaseError) {
                                                     // A cancelled read gets the same error callback as a
                                                     // missing or failed template.
                                                     if(presenter instanceof ChecklistTemplatePresenter){
                                                         ((ChecklistTemplatePresenter)presenter).onChecklistError();
                                                     }else if(presenter instanceof ChecklistInstancePresenter){
                                                         ((ChecklistInstancePresenter)presenter).onChecklistError();
                                                     }
                                                 }
                                             }
        );
    }
}
