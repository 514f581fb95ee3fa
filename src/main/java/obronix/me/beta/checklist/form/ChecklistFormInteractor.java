/*
 * Reads and writes one open checklist instance in the Firebase Realtime Database and Storage for
 * ChecklistFormPresenter, and reports outcomes back through presenter callbacks with 200 or 500.
 * Every path is built from the presenter's admin id, template and instance, so those must be set
 * before any call. Notes, pictures and custom-object writes take the presenter's current section,
 * question or custom object. Pictures go through upload, then download URL, then database write.
 * PDFs go through upload, then download URL, then either a multi-path update or a file manager
 * call.
 */
package obronix.me.beta.checklist.form;

import obronix.me.beta.checklist.POJOs.models.Checklist;
import obronix.me.beta.checklist.POJOs.models.ChecklistAttachment;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Question;
import obronix.me.beta.checklist.POJOs.models.Section;
import obronix.me.beta.checklist.POJOs.utils.ConvertionUtils;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.net.Uri;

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
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Firebase work of the checklist form. The open instance lives at
 * checklistDetail/adminId/templateId/instanceId (written by InteractorUtils.createInstance); every
 * answer, note, picture and custom object is written below it, and the live listener of
 * retrieveData hands each change back to the presenter.
 */
public class ChecklistFormInteractor {

    // The template whose instances are the daily journal: its simpleText sections are shown.
    private static final String JOURNAL_TEMPLATE_ID = "-MvYrHowW5OEd7PLGSmh";

    /**
     * Supplies every path component and receives every result callback.
     */
    private ChecklistFormPresenter presenter;
    /**
     * Reference and listener from the last retrieveData call, kept as a pair so the same listener
     * can be detached. Both stay null until the first call.
     */
    private DatabaseReference instanceReference;
    private ValueEventListener instanceListener;

    public ChecklistFormInteractor(ChecklistFormPresenter presenter) {
        this.presenter = presenter;
    }

    private String instancePath() {
        return "checklistDetail/" + presenter.getAdminId() + "/" + presenter.getChecklistTemplate().getId()
                + "/" + presenter.getChecklistInstance().getId();
    }

    private String sectionPath(Section section) {
        return instancePath() + "/checklistSections/" + section.getId();
    }

    /**
     * Example: section S and question Q under instance path P give
     * P/checklistSections/S/checklistQuestions/Q.
     */
    private String questionPath(Section section, Question question) {
        return sectionPath(section) + "/checklistQuestions/" + question.getId();
    }

    /**
     * Custom objects sit beside the questions of their section, under customObjects.
     */
    private String customObjectPath(Section section, CustomObject customObject) {
        return sectionPath(section) + "/customObjects/" + customObject.getId();
    }

    /**
     * Asks FirebaseDatabase for a fresh reference on each call; nothing is cached.
     */
    private DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * Keys, ids and names filled in, as ConvertionUtils does for every checklist read.
     */
    private Checklist toChecklist(DataSnapshot dataSnapshot, String instanceName) {
        Checklist checklist = dataSnapshot.getValue(Checklist.class);
        // A missing node gives null, which callers treat as no data: retrieveData sends no
        // callback and the aggregate leaves that slot empty.
        if (checklist == null) return null;
        // The node key becomes the id, because getValue maps only the node's children, not its
        // key.
        checklist.setId(dataSnapshot.getKey());
        String templateId = presenter.getChecklistTemplate().getId();
        // The last argument is true only for the journal template, compared ignoring case.
        return ConvertionUtils.convert2Checklist(checklist, presenter.getChecklistTemplate().getName(),
                instanceName, JOURNAL_TEMPLATE_ID.equalsIgnoreCase(templateId));
    }

    /**
     * Listens to the open instance; each change is delivered again, so the form follows every
     * write below it. A second call replaces the listener.
     */
    public void retrieveData() {
        // Without detaching first, a second call would leave the old listener attached, and every
        // change would reach the presenter twice.
        if (instanceReference != null) {
            instanceReference.removeEventListener(instanceListener);
        }
        // Captured at call time, so a later change to the presenter's instance name does not reach
        // this listener.
        final String instanceName = presenter.getChecklistInstance().getName();
        instanceReference = ref(instancePath());
        // addValueEventListener returns the listener it was given, so the field holds exactly what
        // removeEventListener needs.
        instanceListener = instanceReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Checklist checklist = toChecklist(dataSnapshot, instanceName);
                // A missing node produces no callback at all, rather than an error.
                if (checklist != null) {
                    presenter.onChecklistRetrieved(200, checklist);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Cancellation reports 500 with a null checklist.
                presenter.onChecklistRetrieved(500, null);
            }
        });
    }

    /**
     * Detaches the instance listener, so a form that was left gets no more updates.
     */
    public void removeListener() {
        // Does nothing before the first retrieveData call, while the reference is still null.
        if (instanceReference != null) {
            instanceReference.removeEventListener(instanceListener);
        }
    }

    public void setAnswer(Checklist checklist, Section section, Question question, String answer) {
        // Overwrites only the question's selected child, so its note and urls stay. The form sees
        // the new answer through the retrieveData listener, not through a callback here.
        ref(questionPath(section, question) + "/selected").setValue(answer);
    }

    /**
     * The note goes to the question selected when its popup was opened.
     */
    public void saveNote(String note) {
        // Selection is read when this runs, not when the popup opened, so it must still point at
        // that question.
        ref(questionPath(presenter.getSelectedSection(), presenter.getSelectedQuestions()) + "/note").setValue(note);
    }

    public void deleteAttachement(Checklist checklist, Section section, Question question, ChecklistAttachment attachment) {
        // The attachment id must be its key in the urls map. Only the database entry is removed;
        // no Storage call is made here.
        ref(questionPath(section, question) + "/urls/" + attachment.getId()).removeValue();
    }

    public void deleteUrl(Section section, CustomObject customObject, ChecklistAttachment attachment) {
        ref(customObjectPath(section, customObject) + "/urls/" + attachment.getId()).removeValue();
    }

    /**
     * A new object (no id yet) gets a push key; an existing one is written over in place.
     */
    public void saveCustomObject(CustomObject customObject) {
        // An empty id counts as missing. The push key is drawn under the instance only to get a
        // unique key; nothing is written at that spot.
        if (customObject.getId() == null || customObject.getId().equals("")) {
            customObject.setId(ref(instancePath()).push().getKey());
        }
        // setValue replaces the whole node with the object's fields, so the object must carry
        // every child that should stay, urls included.
        ref(customObjectPath(presenter.getSelectedSection(), customObject)).setValue(customObject);
    }

    public void deleteCustomObject(CustomObject customObject) {
        // Removes the node together with its urls entries; Storage files are not touched here.
        ref(customObjectPath(presenter.getSelectedSection(), customObject)).removeValue();
    }

    /**
     * Adds the picture to the selected question's attachments.
     */
    public void savePictureStandard(String imagePath) {
        // The path is fixed before the upload starts, so a selection change during the upload does
        // not move where the picture lands.
        final String questionPath = questionPath(presenter.getSelectedSection(), presenter.getSelectedQuestions());
        uploadPicture(imagePath, new OnPictureUploaded() {
            @Override
            public void onUploaded(String key, ChecklistAttachment attachment) {
                // Keyed by the same push key as the Storage file, so the attachment id matches the
                // file name. 200 is reported as soon as the write is issued, not when it
                // completes.
                ref(questionPath + "/urls/" + key).setValue(attachment);
                presenter.onPictureSaved(200);
            }
        });
    }

    /**
     * Adds the picture (or signature) to the selected custom object; a new object is written with
     * the section's fields it was given.
     */
    public void savePictureCustomObject(String imagePath) {
        // Section and object are captured before uploading, for the same reason as the question
        // path in savePictureStandard.
        final Section section = presenter.getSelectedSection();
        final CustomObject customObject = presenter.getSelectedCustomObject();
        uploadPicture(imagePath, new OnPictureUploaded() {
            @Override
            public void onUploaded(String key, ChecklistAttachment attachment) {
                // Checked after the upload. The object is the same instance the presenter holds,
                // so an id given to it meanwhile is seen here.
                if (customObject.getId() == null || customObject.getId().equals("")) {
                    customObject.setId(ref(instancePath()).push().getKey());
                    // A new object is written whole with a one-entry urls map, replacing any urls
                    // it held in memory.
                    Map<String, ChecklistAttachment> urls = new HashMap<>();
                    urls.put(key, attachment);
                    customObject.setUrls(urls);
                    ref(customObjectPath(section, customObject)).setValue(customObject);
                } else {
                    // An existing object gets only its new urls entry, and its other stored
                    // children stay as they are.
                    ref(customObjectPath(section, customObject) + "/urls/" + key).setValue(attachment);
                }
                presenter.onPictureSaved(200);
            }
        });
    }

    /**
     * Called by uploadPicture only on success; failures go straight to onPictureSaved(500).
     */
    private interface OnPictureUploaded {
        void onUploaded(String key, ChecklistAttachment attachment);
    }

    /**
     * Stores the image at adminId/checklist/instanceId/key and hands on an attachment with its
     * download URL and the current user as author.
     */
    private void uploadPicture(String imagePath, final OnPictureUploaded listener) {
        final String key = ref(instancePath()).push().getKey();
        final StorageReference imageRef = FirebaseStorage.getInstance().getReference()
                .child(presenter.getAdminId() + "/checklist/" + presenter.getChecklistInstance().getId() + "/" + key + ".jpg");
        imageRef.putFile(Uri.fromFile(new File(imagePath)))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing makes the chained task fail, so onComplete handles upload and
                        // download-URL failures in the same place.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return imageRef.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    User user = presenter.getCurrentUser();
                    // The author name is name and surname joined by a space; the timestamp comes
                    // from Util at the moment the upload finishes.
                    ChecklistAttachment attachment = new ChecklistAttachment(task.getResult().toString(), user.getId(),
                            user.getName() + " " + user.getSurname(), Util.getCurrentTimestamp());
                    listener.onUploaded(key, attachment);
                } else {
                    presenter.onPictureSaved(500);
                }
            }
        });
    }

    /**
     * A single read, not a live listener, so each print fetches the letterhead fresh. The node is
     * keyed by the current user's id, not the admin id.
     */
    private void readLetterHead(final ValueEventListener listener) {
        ref("letterhead_Info/" + presenter.getCurrentUser().getId()).addListenerForSingleValueEvent(listener);
    }

    /**
     * The letterhead (null when the user has none) with the checklist on screen, for its PDF.
     */
    public void retrieveLetterHead() {
        readLetterHead(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue yields null when the user has no letterhead node, so this callback and
                // onCancelled both pass null.
                presenter.onChecklistRetrievedForPrinting(dataSnapshot.getValue(LetterheadInfo.class),
                        presenter.getSelectedChecklist());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                presenter.onChecklistRetrievedForPrinting(null, presenter.getSelectedChecklist());
            }
        });
    }

    public void retrieveLetterHeadToPrintAggregate() {
        // Same single read as retrieveLetterHead, but only the letterhead is handed on, for the
        // aggregate print.
        readLetterHead(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                presenter.onLetterHeadAggregateRetrieved(dataSnapshot.getValue(LetterheadInfo.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                presenter.onLetterHeadAggregateRetrieved(null);
            }
        });
    }

    /**
     * Reads every instance whose name (its date, dd/MM/yyyy) lies in [startDate, endDate] and hands
     * them on in date order. No instance in the range, or a failed read, gives 500.
     */
    public void retrieveAggregateDataToPrint(String startDate, String endDate, ArrayList<ChecklistInstance> instances) {
        // A null list, a null name or a name that does not parse as a date all leave the instance
        // out.
        final ArrayList<ChecklistInstance> inRange = new ArrayList<>();
        if (instances != null) {
            for (ChecklistInstance instance : instances) {
                if (instance.getName() != null && Util.getDateFromString(instance.getName()) != null
                        && Util.isDateInRange(startDate, endDate, instance.getName())) {
                    inRange.add(instance);
                }
            }
        }
        // Returns before any read, so an empty range reaches the database not at all.
        if (inRange.isEmpty()) {
            presenter.onAggregateChecklistsRetrieved(500, new ArrayList<Checklist>());
            return;
        }
        // Sorts by parsed date, not by string, since dd/MM/yyyy text would order by day first. The
        // filter above ensures every name here parses.
        Collections.sort(inRange, new Comparator<ChecklistInstance>() {
            @Override
            public int compare(ChecklistInstance a, ChecklistInstance b) {
                return Util.getDateFromString(a.getName()).compareTo(Util.getDateFromString(b.getName()));
            }
        });

        // One slot per instance in sorted order. Reads may finish in any order, but each writes
        // its own index, so the output keeps date order. The one-element arrays let the anonymous
        // listeners share and change the counter and the flag.
        final Checklist[] results = new Checklist[inRange.size()];
        final int[] pending = {inRange.size()};
        final boolean[] failed = {false};
        String templatePath = "checklistDetail/" + presenter.getAdminId() + "/" + presenter.getChecklistTemplate().getId();
        for (int i = 0; i < inRange.size(); i++) {
            final int index = i;
            final ChecklistInstance instance = inRange.get(i);
            // One single read per instance, all started at once.
            ref(templatePath + "/" + instance.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    results[index] = toChecklist(dataSnapshot, instance.getName());
                    onAggregateRead();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    failed[0] = true;
                    onAggregateRead();
                }

                private void onAggregateRead() {
                    // Every read, successful or cancelled, counts down once; only the last one
                    // builds the result. Example: with 3 instances, one cancelled and two read,
                    // the presenter gets 500 with the two checklists that arrived.
                    if (--pending[0] > 0) return;
                    ArrayList<Checklist> checklists = new ArrayList<>();
                    for (Checklist checklist : results) {
                        // Missing nodes leave null slots, which are skipped.
                        if (checklist != null) checklists.add(checklist);
                    }
                    // Returns 500 if any read was cancelled or none yielded a checklist, otherwise
                    // 200. The list is passed either way.
                    presenter.onAggregateChecklistsRetrieved(failed[0] || checklists.isEmpty() ? 500 : 200, checklists);
                }
            });
        }
    }

    /**
     * Uploads the PDF to Storage, then files it in the project's documents: in folderKey for
     * legacy projects, through the file manager otherwise.
     */
    public void uploadChecklist(final Document doc, final String folderKey) {
        // Captured before the upload, so the callbacks use the values from the moment of the call.
        final Project project = presenter.getSelectedProject();
        final User user = presenter.getCurrentUser();
        final String dynamicID = presenter.getDynamicUserID();
        // The push key serves as the Storage folder of the file and, for legacy projects, as the
        // document's key in folder_detail.
        final String fileKey = ref(instancePath()).push().getKey();
        // Example: user U, project P, folder F, key K and name r.pdf give U/P/F/K/r.pdf. The same
        // string goes to the file manager as the file's storage path.
        final String objectName = user.getId() + "/" + project.getId() + "/" + folderKey + "/" + fileKey + "/" + doc.getName();
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(objectName);
        storageReference.putFile(Uri.fromFile(new File(doc.getLocalUrl())))
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return storageReference.getDownloadUrl();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (!task.isSuccessful()) {
                    presenter.onUploadFileCompleted(500, doc);
                    return;
                }
                // Set before either branch, so both the folder_detail entry and the file manager
                // call carry the download URL.
                doc.setUrlCloud("" + task.getResult().toString());
                Map<String, Object> childUpdates = new HashMap<>();
                // Legacy branch: the folder entry and the document go in one multi-path update
                // under the dynamic user id, so they are written together or not at all.
                if (!project.isNewFileManager()) {
                    Folder folder = new Folder(presenter.getChecklistFolderString(), dynamicID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                    childUpdates.put("folder_list/" + dynamicID + "/" + project.getId() + "/" + folderKey, folder);
                    childUpdates.put("folder_detail/" + dynamicID + "/" + project.getId() + "/" + folderKey + "/" + fileKey, doc);
                } else {
                    // A missing size counts as 0; a size that is not a number throws
                    // NumberFormatException here.
                    long fileSize = Util.isStringNull(doc.getSizeByte()) ? 0 : Long.parseLong(doc.getSizeByte());
                    // The daily folder key files the PDF as journal, and any other key as
                    // checklist. The last argument is true when Util.isStringNull finds no admin
                    // id in the permission record.
                    FileManagerEndpoints.uploadFileInStaticFolder(user, project.getId(), Util.getLocalLanguage(),
                            Costants.DAILY_FOLDER.equals(folderKey) ? "journal" : "checklist", "application/pdf",
                            fileKey, doc.getName(), objectName, doc.getUrlCloud(), fileSize,
                            Util.isStringNull(presenter.getAuthpermission().getId_admin()));
                }
                // In the file manager branch the map stays empty, and the reported 200 or 500
                // comes from this update, not from the file manager call.
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                presenter.onUploadFileCompleted(200, doc);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                presenter.onUploadFileCompleted(500, doc);
                            }
                        });
            }
        });
    }
}
