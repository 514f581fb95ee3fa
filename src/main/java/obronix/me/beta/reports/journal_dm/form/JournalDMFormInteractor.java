/*
 * Saves and deletes the parts of one daily journal in the Firebase Realtime Database, under
 * journal_dm/<projectId>/<journalId>. The journal has sections for tasks, observations,
 * journal-level attachments, signs, presence, subcontractors, equipment and attached PDFs. Most
 * methods read the selected project, the journal record, the current user and the current item
 * from the presenter when they are called. Each then writes or removes one subtree and tells the
 * presenter which section to scroll to. Sign images and PDFs are first uploaded to Firebase
 * Storage, and the record holding the download URL is written once that URL is known.
 * retrieveJournal keeps a live listener on the journal node, so each write made here comes back
 * through presenter.refreshJournal until stopJournal detaches it.
 */
package obronix.me.beta.reports.journal_dm.form;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.model.NotificationObject;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.reports.journal_dm.models.Journal;
import obronix.me.beta.reports.journal_dm.models.JournalAttachment;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalObservation;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalPrintObject;
import obronix.me.beta.reports.journal_dm.models.JournalSign;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.models.JournalTask;
import obronix.me.beta.reports.journal_dm.pdf.util.JournalUtil;
import obronix.me.beta.reports.journal_dm.pdf.util.OnPrintJournalDMRetrievedListener;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as its own print listener: printJournalModule hands this instance to JournalUtil, which
 * answers through onPrintJournalDMObjectRetrieved.
 */
public class JournalDMFormInteractor implements OnPrintJournalDMRetrievedListener {

    /**
     * Keeps the activity and presenter for the object's lifetime. Methods read project, journal
     * and user state from the presenter at call time rather than caching it, so they always act on
     * the presenter's current selection.
     */
    public JournalDMFormInteractor(Activity activity, JournalDMFormContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Writes the whole observation object at its own key with a server timestamp, replacing
     * whatever was stored at that key. It then logs a completed SAVE_OBSERVATION event carrying
     * the new description and the backup description. The event is sent right after the write is
     * queued, without waiting for the write to finish.
     */
    void saveObservation(JournalObservation observation){
        presenter.setJournalDMScrollPosition(1);
        Project project = presenter.getSelectedProject();
        presenter.getCurrentUser();
        Map<String, Object> childUpdate = new TreeMap<>();
        String journalId = presenter.getJournalRecord().getId();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock, in
        // milliseconds, when the write is applied. The stored time therefore comes from the server
        // rather than the device.
        observation.setUnixTimestamp(ServerValue.TIMESTAMP);
        // For project p1, journal j1 and observation o1, the key is
        // journal_dm/p1/j1/observations/o1. updateChildren replaces only the listed path and
        // leaves the journal's other children as they are.
        childUpdate.put("journal_dm/" + project.getId() + "/"+ journalId + "/observations/" + observation.getId(), observation);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        writeJournalEvent(BigQueryManager.Events.Journal.SAVE_OBSERVATION,
                BigQueryManager.Events.Statuses.COMPLETE,
                "", "",
                null,
                observation.getDescription(),
                observation.getDescriptionBackup());
    }

    /**
     * Adds one attachment to the current observation for each preview. Each attachment gets a key
     * from the presenter, the preview's cloud URL, the current user's id, the name built as "Name
     * Surname", and a server timestamp.
     */
    void appendObservationAttachments(ArrayList<PreviewObject> previewObjects) {
        presenter.setJournalDMScrollPosition(1);
        Map<String, Object> childUpdates = new HashMap<>();
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        JournalObservation journalObservation = presenter.getCurrentObservation();

        ArrayList<JournalAttachment> journalAttachments = new ArrayList<>();
        for (PreviewObject previewEntry : previewObjects) {
            String attachmentKey = presenter.getKey();
            JournalAttachment attachment = new JournalAttachment(attachmentKey, previewEntry.getCloudURL());
            attachment.setCreatedById(presenter.getCurrentUser().getId());
            attachment.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);
            journalAttachments.add(attachment);
        }

        // Existing attachments are put back under their own keys with their current values. They
        // go into the same map as the new ones, so a single call carries both.
        for (Map.Entry<String, JournalAttachment> attachment : Util.convertToTreeMap(journalObservation.getAttachments()).entrySet()) {
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/observations/" + journalObservation.getId() + "/attachments/" + attachment.getKey(), attachment.getValue());
        }

        for (JournalAttachment attachmentEntry : journalAttachments) {
            childUpdates.put("journal_dm/" + project.getId()+ "/" + journalId + "/observations/" + journalObservation.getId() + "/attachments/" + attachmentEntry.getId(), attachmentEntry);
        }
        // One updateChildren call applies every listed path together. Paths not in the map, such
        // as the observation's description, are left untouched.
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    /**
     * Follows the same steps as appendObservationAttachments, but for the current task's
     * attachments and scroll position 0.
     */
    void appendTaskAttachments(ArrayList<PreviewObject> previewObjects) {
        presenter.setJournalDMScrollPosition(0);
        Map<String, Object> childUpdates = new HashMap<>();
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        JournalTask task = presenter.getCurrentTask();

        ArrayList<JournalAttachment> journalAttachments = new ArrayList<>();
        for (PreviewObject previewEntry : previewObjects) {
            String attachmentKey = presenter.getKey();
            JournalAttachment attachment = new JournalAttachment(attachmentKey, previewEntry.getCloudURL());
            attachment.setCreatedById(presenter.getCurrentUser().getId());
            attachment.setCreatorName(presenter.getCurrentUser().getName() + " " + presenter.getCurrentUser().getSurname());
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);
            journalAttachments.add(attachment);
        }

        for (Map.Entry<String, JournalAttachment> attachment : Util.convertToTreeMap(task.getAttachments()).entrySet()) {
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/tasks/" + task.getId() + "/attachments/" + attachment.getKey(), attachment.getValue());
        }

        for (JournalAttachment attachmentEntry : journalAttachments) {
            childUpdates.put("journal_dm/"+ project.getId() + "/" + journalId + "/tasks/" + task.getId() + "/attachments/" + attachmentEntry.getId(), attachmentEntry);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
    }

    /**
     * Deletes one attachment from the current task. Removing the only attachment of a task whose
     * description is null or empty removes the whole task, so no task is left with neither text
     * nor attachments.
     */
    public void deleteTaskAttachement(JournalAttachment journalAttachment){
        presenter.setJournalDMScrollPosition(0);
        String journalId = presenter.getJournalRecord().getId();
        JournalTask journalTask =  presenter.getCurrentTask();
        Project project = presenter.getSelectedProject();
        // For example, a task with description "" and one attachment goes through deleteTask. With
        // two attachments, only this attachment's node is removed. A task with text never takes
        // the first branch.
        if((journalTask.getDescription()==null || journalTask.getDescription().equalsIgnoreCase(""))
                && journalTask.getAttachments().size()== 1){
            deleteTask(journalTask);
        }
        else {
            FirebaseDatabase.getInstance().getReference()
                    .child("journal_dm")
                    .child(project.getId())
                    .child(journalId)
                    .child("tasks")
                    .child(journalTask.getId())
                    .child("attachments")
                    .child(journalAttachment.getId())
                    .removeValue();
        }
    }

    /**
     * Deletes one attachment from the current observation, following the same rule as
     * deleteTaskAttachement. If the observation has no text and this is its last attachment, the
     * whole observation is removed instead.
     */
    public void deleteObservationAttachement(JournalAttachment journalAttachment){
        presenter.setJournalDMScrollPosition(1);
        String journalId = presenter.getJournalRecord().getId();
        JournalObservation journalObservation = presenter.getCurrentObservation();
        Project project = presenter.getSelectedProject();
        if((journalObservation.getDescription()==null || journalObservation.getDescription().equalsIgnoreCase(""))
                && journalObservation.getAttachments().size()== 1){
            deleteObservation(journalObservation);
        }
        else {
            FirebaseDatabase.getInstance().getReference()
                    .child("journal_dm")
                    .child(project.getId())
                    .child(journalId)
                    .child("observations")
                    .child(journalObservation.getId())
                    .child("attachments")
                    .child(journalAttachment.getId())
                    .removeValue();
        }
    }

    /**
     * Removes the task node together with its description and all its attachments in one call.
     */
    public void deleteTask(JournalTask journalTask){
        presenter.setJournalDMScrollPosition(0);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("tasks")
                .child(journalTask.getId())
                .removeValue();
    }

    /**
     * Removes the observation node with everything under it and moves the view to section 1.
     */
    public void deleteObservation(JournalObservation journalObservation){
        presenter.setJournalDMScrollPosition(1);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("observations")
                .child(journalObservation.getId())
                .removeValue();
    }

    /**
     * Clearing the text of an observation that has no attachments deletes the observation instead
     * of storing an empty description. This matches deleteObservationAttachement, which drops the
     * observation when its last attachment goes and it has no text.
     */
    public void updateObservationDescription(String comment){
        presenter.setJournalDMScrollPosition(1);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        JournalObservation journalObservation = presenter.getCurrentObservation();
        Map<String, Object> childUpdates = new HashMap<>();
        if((comment==null || comment.equalsIgnoreCase(""))
                && journalObservation.getAttachments().size()== 0){
             // delete element
            deleteObservation(journalObservation);
        }
        else {
            // The description and the timestamp are set as two paths in one updateChildren call,
            // so both change together. The rest of the observation, including its attachments, is
            // not touched.
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/observations/" + journalObservation.getId() + "/"
                    + "description", comment);
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/observations/" + journalObservation.getId() + "/"
                    + "unixTimestamp", ServerValue.TIMESTAMP);
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        }
    }

    /**
     * Applies the same rule as updateObservationDescription to the current task. Empty text on a
     * task with no attachments removes the task; otherwise the description and timestamp are
     * updated together.
     */
    public void updateTaskDescription( String comment){
        presenter.setJournalDMScrollPosition(0);
        String journalId = presenter.getJournalRecord().getId();
        JournalTask journalTask =  presenter.getCurrentTask();
        Project project = presenter.getSelectedProject();
        Map<String, Object> childUpdates = new HashMap<>();
        if((comment==null || comment.equalsIgnoreCase(""))
                && journalTask.getAttachments().size()== 0){
            // delete element
            deleteTask(journalTask);
        }
        else {
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/tasks/" + journalTask.getId() + "/"
                    + "description", comment);
            childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/tasks/" + journalTask.getId() + "/"
                    + "unixTimestamp", ServerValue.TIMESTAMP);
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        }
    }

    /**
     * Writes the whole task at tasks/<taskId> with a server timestamp, replacing the stored node.
     * It then logs a completed SAVE_TASK event with the new and backup descriptions, without
     * waiting for the write.
     */
    void saveTask(JournalTask journalTask){
        presenter.setJournalDMScrollPosition(0);
        Project project = presenter.getSelectedProject();
        presenter.getCurrentUser();
        Map<String, Object> childUpdate = new TreeMap<>();
        String journalId = presenter.getJournalRecord().getId();
        journalTask.setUnixTimestamp(ServerValue.TIMESTAMP);
        childUpdate.put("journal_dm/" + project.getId() + "/" + journalId + "/tasks/" + journalTask.getId(), journalTask);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
        writeJournalEvent(BigQueryManager.Events.Journal.SAVE_TASK,
                BigQueryManager.Events.Statuses.COMPLETE,
                "", "",
                null,
                journalTask.getDescription(),
                journalTask.getDescriptionBackup());
    }

    /**
     * Adds attachments at journal level, not tied to a task or an observation. Each one is built
     * with the constructor that also takes Util.getCurrentTimestamp(), the user id and "Name
     * Surname", and it also gets a server timestamp. The scroll position is not changed.
     */
    public void addSectionAttachments(ArrayList<PreviewObject> previewObjects){
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        Map<String, Object> childUpdate = new HashMap<>();
        User user = presenter.getCurrentUser();
        for(PreviewObject previewObject: previewObjects){
            String attachmentKey = presenter.getKey();
            JournalAttachment attachment = new JournalAttachment(attachmentKey, previewObject.getCloudURL(),
                    Util.getCurrentTimestamp(),user.getId(), user.getName()+" "+user.getSurname());
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);

            // Each entry goes under journal_dm/<project>/<journal>/attachments/<key>.
            // deleteAttachmentSection removes entries from this same node by attachment id.
            childUpdate.put("journal_dm/" + project.getId() + "/" + journalId + "/attachments/" + attachmentKey, attachment);

        }
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
    }



    /**
     * Removes one journal-level attachment node by its id. The scroll position stays as it is.
     */
    public void deleteAttachmentSection(JournalAttachment attachment){
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("attachments")
                .child(attachment.getId())
                .removeValue();
    }

    /**
     * Builds and writes journal-level attachments using the same steps and paths as
     * addSectionAttachments.
     */
    public void appendSectionAttachments(ArrayList<PreviewObject> previewObjects){
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        Map<String, Object> childUpdate = new HashMap<>();
        User user = presenter.getCurrentUser();
        for(PreviewObject previewObject: previewObjects){
            String attachmentKey = presenter.getKey();
            JournalAttachment attachment = new JournalAttachment(attachmentKey, previewObject.getCloudURL(),
                    Util.getCurrentTimestamp(),user.getId(), user.getName()+" "+user.getSurname());
            attachment.setUnixTimestamp(ServerValue.TIMESTAMP);

            childUpdate.put("journal_dm/" + project.getId() + "/" + journalId + "/attachments/" + attachmentKey, attachment);

        }
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
    }



    /**
     * Writes the sign record at signs/<sign id> with a server timestamp, replacing any record
     * under that id. It relies on the sign already having an id, and saveJournalSign sets one when
     * it is missing.
     */
    public void saveJournalSignTable(JournalSign sign){
        presenter.setJournalDMScrollPosition(6);
        Map<String, Object> childUpdate = new HashMap<>();
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        sign.setUnixTimestamp(ServerValue.TIMESTAMP);
        childUpdate.put("journal_dm/" + project.getId() + "/" + journalId + "/signs/" + sign.getId(), sign);
        FirebaseDatabase.getInstance().getReference().updateChildren(childUpdate);
    }

    /**
     * Saves a sign in one of two ways. With no local image path, the record is written as it is
     * and the presenter is told at once. Otherwise the image is uploaded to Storage at
     * <projectId>/<pushKey>/<signKey>, its download URL is put on the sign, and then the record is
     * written.
     */
    public void saveJournalSign(final JournalSign signObject, String localUrl) {
        presenter.setJournalDMScrollPosition(6);
        String signKey=presenter.getKey();
        Project project = presenter.getSelectedProject();
        presenter.getCurrentUser();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        String pdfKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        final StorageReference imagesRef = storageRef.child(project.getId()+"/"+pdfKey+"/"+ signKey);

        // A sign without an id takes signKey, the same key used in the Storage path. A sign that
        // already has an id keeps it, so saving it again overwrites its existing record.
        if(signObject.getId() == null || signObject.getId().equalsIgnoreCase("")){
            signObject.setId(signKey);
        }

        if(localUrl==null || localUrl.equalsIgnoreCase("")){
            saveJournalSignTable(signObject);
            presenter.onSignUploaded();
            return;
        }

        // The continuation rethrows the upload's exception, so a failed upload also fails the
        // chained task and lands in the else branch below. Only a finished upload goes on to ask
        // for the download URL.
        imagesRef.putFile(Uri.fromFile(new File(localUrl)))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        // Continue with the task to get the download URL
                        return imagesRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // On success, the URL is set on the sign before the table write, so the stored
                // record carries it, and the event logs the same URL. On failure, only a FAILED
                // event is logged and the presenter is not called.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    String cloudUrl = downloadUri.toString();
                    signObject.setCloudUrl(""+cloudUrl);
                    presenter.onSignUploaded();
                    saveJournalSignTable(signObject);
                    writeJournalEvent(BigQueryManager.Events.Journal.SAVE_SIGN,
                            BigQueryManager.Events.Statuses.COMPLETE,
                            "",cloudUrl,
                            null,"","");
                } else {
                    writeJournalEvent(BigQueryManager.Events.Journal.SAVE_SIGN,
                            BigQueryManager.Events.Statuses.FAILED,
                            "","",
                            null,"","");
                }
            }
        });
    }

    /**
     * Removes the sign that the presenter currently has selected, not one passed in, and moves the
     * view to section 6.
     */
    public void deleteSign(){
        presenter.setJournalDMScrollPosition(6);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        JournalSign sign = presenter.getSelectedSign();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("signs")
                .child(sign.getId())
                .removeValue();
    }

    /**
     * Removes one subcontractor entry under the journal's subcontractor node, keyed by its id, and
     * scrolls to section 3.
     */
    public void deleteSubcontractor(JournalSubcontractor journalSubcontractor){
        presenter.setJournalDMScrollPosition(3);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("subcontractor")
                .child(journalSubcontractor.getId())
                .removeValue();
    }

    /**
     * Removes one equipment entry keyed by its id and scrolls to section 4.
     */
    public void deleteEquipment(JournalEquipment equipment){
        presenter.setJournalDMScrollPosition(4);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("equipment")
                .child(equipment.getId())
                .removeValue();
    }

    /**
     * Attached PDFs are keyed by idContent, which uploadDocument sets to the push key it writes
     * under. That is why this method uses getIdContent rather than a plain id.
     */
    public void deleteDocument(Document pdf){
        presenter.setJournalDMScrollPosition(5);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("pdfAttached")
                .child(pdf.getIdContent())
                .removeValue();
    }

    /**
     * Removes one presence entry keyed by its id and scrolls to section 2.
     */
    public void deletePresence(JournalPresence journalPresence){
        presenter.setJournalDMScrollPosition(2);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("presence")
                .child(journalPresence.getId())
                .removeValue();
    }

    /**
     * Renames the selected sign. Each setValue is its own write, so the description and the
     * timestamp are stored one after the other rather than as a single update.
     */
    public void modifySign(String signName){
        presenter.setJournalDMScrollPosition(6);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        JournalSign sign = presenter.getSelectedSign();
        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("signs")
                .child(sign.getId())
                .child("description")
                .setValue(signName);

        FirebaseDatabase.getInstance().getReference()
                .child("journal_dm")
                .child(project.getId())
                .child(journalId)
                .child("signs")
                .child(sign.getId())
                .child("unixTimestamp")
                .setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Reads the letterhead settings stored under letterhead_Info/<userId> for the current user.
     */
    public void retrieveLetterHead(){
        User user= presenter.getCurrentUser();
        // A one-shot read. If nothing is stored for the user, getValue yields null, and that null
        // is passed on. A cancellation ends the print as a failed one.
        FirebaseDatabase.getInstance().getReference("letterhead_Info").child(user.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                LetterheadInfo letterhead = dataSnapshot.getValue(LetterheadInfo.class);
                presenter.onLetterHeadRetrieved(letterhead);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                presenter.onJournalPrintDataRetrieved(500, new ArrayList<>());
            }
        });
    }

    /**
     * Passes the date range, the project id and the presenter's cached module list to JournalUtil.
     * The result comes back later to onPrintJournalDMObjectRetrieved on this instance.
     */
    public void printJournalModule(String dateStart, String dateEnd){
        JournalUtil.retrieveJournalDataToPrint(dateStart, dateEnd,
                presenter.getSelectedProject().getId(),
                presenter.getCachedJournalDMModuleList(),
                this
        );
    }

    @Override
    public void onPrintJournalDMObjectRetrieved(ArrayList<JournalPrintObject> journalPrintObjects) {
        // A null list means the read failed; it is passed on as an empty list with status 500.
        if (journalPrintObjects == null) {
            presenter.onJournalPrintDataRetrieved(500, new ArrayList<>());
            return;
        }
        // Any non-null list counts as success with status 200, including an empty one.
        presenter.onJournalPrintDataRetrieved(200, journalPrintObjects);
    }

    public void upload(Document doc, String folderKey) {
        Project currentProject = presenter.getSelectedProject();
        User auth_User = presenter.getCurrentUser();
        String keyUser= presenter.getDynamicUserID();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        // push().getKey() creates a new key on the device without writing anything to the
        // database.
        String PreviewKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        String pathStorage=auth_User.getId()+"/"+currentProject.getId()+"/"+folderKey+"/"+PreviewKey+"/"+doc.getName();
        final StorageReference imagesRef = storageRef.child(pathStorage);
        imagesRef.putFile(Uri.fromFile(new File(doc.getLocalUrl())))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        // Continue with the task to get the download URL
                        return imagesRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    String cloudURL = downloadUri.toString();
                    Map<String, Object> childUpdates = new HashMap<>();
                    doc.setUrlCloud("" + cloudURL);
                    String moduleName = presenter.getJournalString();

                    // For projects on the older layout, the folder record and the document entry
                    // go into the same updateChildren as the notification. Projects using the new
                    // file manager register the file through FileManagerEndpoints instead, and the
                    // map then holds only the notification.
                    if (!currentProject.isNewFileManager()) {
                        Folder folder = new Folder(moduleName, keyUser, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                        childUpdates.put("folder_list/" + keyUser + "/" + currentProject.getId() + "/" + folderKey, folder);
                        childUpdates.put("folder_detail/" + keyUser + "/" + currentProject.getId() + "/" + folderKey + "/" + PreviewKey, doc);
                    }
                    else {
                        // The size string becomes a long, or 0 when it is null or empty. For
                        // example, "20480" gives 20480. A value that is not a decimal number would
                        // make Long.parseLong throw.
                        FileManagerEndpoints.uploadFileInStaticFolder(
                                auth_User,
                                currentProject.getId(),
                                Util.getLocalLanguage(),
                                "journal",
                                "application/pdf",
                                PreviewKey,
                                doc.getName(),
                                pathStorage,
                                doc.getUrlCloud(),
                                doc.getSizeByte() != null && !doc.getSizeByte().equalsIgnoreCase("")
                                        ?  Long.parseLong(doc.getSizeByte())
                                        : 0,
                                Util.isStringNull(presenter.getAuthPermission().getId_admin())
                        );
                    }

                    // The notification is stored under the admin's updates_list with a random key.
                    // It names the folder type, project, module and file, and includes the cloud
                    // URL and the uploader's name.
                    String key = Util.getRandomKey();
                    String idUser_Admin = presenter.getAdminID();
                    User user = presenter.getCurrentUser();
                    NotificationObject notificationObject = new NotificationObject(key, user.getId(), currentProject.getId(), Costants.INSPECTION_FOLDER, PreviewKey, currentProject.getName(), moduleName, doc.getName(), "application/pdf", moduleName, true, ServerValue.TIMESTAMP, user.getName(), user.getSurname(), doc.getUrlCloud());
                    childUpdates.put("updates_list/" + idUser_Admin + "/" + key, notificationObject);
                    // The last-report record is sent and the presenter told 200 only after the
                    // combined write succeeds. SendinBlueUtils receives the cloud URL and the size
                    // as a raw string.
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            //update last report
                            SendinBlueUtils.writeLastReportToSB(
                                    SendinBlueUtils.JOURNAL_DM_PDF,
                                    doc.getUrlCloud(),
                                    doc.getSizeByte());
                            presenter.onUploadFileCompleted(200, doc);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            presenter.onUploadFileCompleted(500, doc);
                        }
                    });
                } else {
                    // When the upload or the URL lookup fails, nothing is written to the database.
                    presenter.onUploadFileCompleted(500, doc);
                }
            }
        });

    }

    /**
     * Attaches a PDF picked by the user to the journal. The file at fileUri is uploaded under
     * <userId>/<projectId>/<INSPECTION_FOLDER>/<key>/<name>. Its record, with the creator name and
     * a server timestamp set before the upload, is then written under pdfAttached.
     */
    public void uploadDocument(Document pdf, Uri fileUri){

        presenter.setJournalDMScrollPosition(5);
        String journalId = presenter.getJournalRecord().getId();
        Project project = presenter.getSelectedProject();
        User user = presenter.getCurrentUser();

        if(user!=null){
            pdf.setCreatorName(user.getName()+" "+user.getSurname());
        }
        pdf.setUnixTimestamp(ServerValue.TIMESTAMP);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        String pdfKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        final StorageReference imagesRef = storageRef.child(user.getId()+"/"  +
                project.getId()+"/"+
                Costants.INSPECTION_FOLDER+"/"+
                pdfKey+"/"+
                pdf.getName());


        // The upload task is kept in a variable because two listeners are attached to it: the URL
        // chain and a progress listener.
        UploadTask uploadTask = imagesRef.putFile(fileUri);

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    String cloudURL = downloadUri.toString();
                    Map<String, Object> childUpdates = new HashMap<>();
                    pdf.setUrlCloud(""+cloudURL);

                    // A second push key, separate from the one in the Storage path, names the
                    // database entry. It is stored as idContent so deleteDocument can find and
                    // remove this entry.
                    String pushKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                    pdf.setIdContent(pushKey);
                    childUpdates.put("journal_dm/" + project.getId() + "/" + journalId + "/pdfAttached/" + pushKey, pdf);
                    // The presenter is told 200 as soon as the URL is known. The database write
                    // that follows is not awaited.
                    presenter.onPdfsAttachedUploadCompleted(200);
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);

                } else {
                    presenter.onPdfsAttachedUploadCompleted(500);
                }
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

            }
        });

    }


    public void retrieveJournal(){
        Project project = presenter.getSelectedProject();
        presenter.getCurrentUser();
        String journalId = presenter.getJournalRecord().getId();
        // This is a continuous listener. refreshJournal runs on the first load and again after
        // every change below this journal, including the writes made by the other methods here.
        // A second call replaces it, and stopJournal removes it.
        stopJournal();
        // The reference is kept together with the listener so stopJournal can later detach from
        // the same node.
        journalRef = FirebaseDatabase.getInstance().getReference("journal_dm")
                .child(project.getId())
                .child(journalId);
        journalListener = journalRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // getValue maps the snapshot onto Journal. When the journal node does not
                        // exist, this is null, and it is passed to the presenter unchanged.
                        Journal journal = dataSnapshot.getValue(Journal.class);
                        presenter.refreshJournal(journal);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Does nothing when no listener is attached, so it can be called before retrieveJournal or
     * more than once. Clearing the field stops a later call from trying to remove the same
     * listener again.
     */
    public void stopJournal() {
        if (journalListener != null) {
            journalRef.removeEventListener(journalListener);
            journalListener = null;
        }
    }


    /////////// BIG QUERY DATA
    private void writeJournalEvent(
            BigQueryManager.Events.Journal eventName,
            BigQueryManager.Events.Statuses statuses,
            String checklistKey, String cloudUrl,
            Integer taskNumber,
            String backupModuleDataNew, String backupModuleDataOld) {
        // Sends one analytics event through BigQueryManager using the application context. Any
        // exception is caught and logged, so a failing event does not interrupt the save or upload
        // that called it. Callers here pass empty checklistKey and a null taskNumber. They also
        // pass either the new and backup descriptions or the sign's cloud URL.
        try {
            Context ctx = activity.getApplicationContext();
            BigQueryManager.writeJournalEvent(
                    ctx,
                    eventName,statuses,
                    checklistKey, cloudUrl,
                    taskNumber,
                    backupModuleDataNew, backupModuleDataOld
            );
        } catch (Exception e) {
            Log.e(JournalDMFormInteractor.class.getSimpleName(), "Error in sending journal event", e);
        }
    }



    /**
     * Used only to get the application context for analytics events.
     */
    private Activity activity;
    /**
     * Supplies the journal, project, user and selection state, and receives every status and
     * refresh callback from this class.
     */
    private JournalDMFormContract.Presenter presenter;
    /**
     * The node watched by the live journal listener. It is set together with journalListener in
     * retrieveJournal.
     */
    private DatabaseReference journalRef;
    /**
     * Non-null while the live listener is attached. stopJournal uses it to detach the listener and
     * then clears it.
     */
    private ValueEventListener journalListener;
}
