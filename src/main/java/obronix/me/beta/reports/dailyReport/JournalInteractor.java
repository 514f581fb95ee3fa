/*
 * Reads and writes daily site journals in Firebase Realtime Database and Storage for the project
 * the presenter has selected, and reports results back to JournalPresenter with 200 or 500 codes.
 * Journal headers live under journal_list/<dynamic user>/<project>/<journal>. Each journal's
 * JournalInfo, Annotations, Signs, Workers and Measures sit as child maps under
 * journal_detail/<journal>. retrieveJournals keeps a live list of headers, and when the selected
 * journal arrives, retrieveJournalDetail does one full read and then hands over to five
 * per-section child listeners. The cached lists and listener references are shared across these
 * methods, so each live retrieve detaches the listener it stored earlier before attaching a new
 * one.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.reports.dailyReport.model.Feedback;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.dailyReport.model.JournalInfo;
import obronix.me.beta.reports.dailyReport.model.Measure;
import obronix.me.beta.reports.dailyReport.model.Worker;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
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

public class JournalInteractor {

    /**
     * References to the nodes currently being listened to, kept so the old listener can be removed
     * from the same reference when its retrieve method runs again. myRefJournal and
     * myRefJournalDetail start as null, so the first call skips the detach.
     */
    private DatabaseReference myRefJournal = null, myRefJournalDetail = null, myRefInfo, myRefMeasures, myRefWorker, myRefAnnotation, myRefSign, myRefLetterHead;
    /**
     * Local mirrors of the Firebase children, rebuilt from child events and passed whole to the
     * presenter after each change; the change and remove handlers replace these fields with new
     * lists rather than editing them in place.
     */
    private ArrayList<Journal> mCurrentJournalList = new ArrayList<>();
    private ArrayList<Measure> mCurrentMeasures = new ArrayList<>();
    /**
     * Info found during the one-shot detail read; with several info children the last one iterated
     * wins, and it stays null when the journal has no JournalInfo node.
     */
    private JournalInfo mCurrentInfo;
    private ArrayList<Worker> mCurrentWorker = new ArrayList<>();
    private ArrayList<Feedback> mCurrentAnnotation = new ArrayList<>(), mCurrentSign = new ArrayList<>();

    /**
     * Listener instances are stored so the next retrieve call can pass the same object to
     * removeEventListener; a freshly created anonymous listener would not match the attached one.
     */
    private ChildEventListener childEventListenerRetrieveJournals, childEventListenerRetrieveInfo, childEventListenerRetrieveMeasure, childEventListenerRetrieveWorker, childEventListenerRetrieveAnnotation, childEventListenerRetrieveSign;
    /**
     * valueEventListener belongs to the one-shot detail read, valueEventListenerRetrieveJournals
     * to the empty-state check on the journal list.
     */
    private ValueEventListener valueEventListener, valueEventListenerRetrieveJournals;

    private JournalPresenter mPresenter;

    /**
     * Package-private; the presenter supplies project, user and selection and receives the
     * results.
     */
    JournalInteractor(JournalPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Creates or overwrites a journal in the project's list; a new journal also gets its first info
     * entry under journal_detail.
     */
    public void addNewJournal(Journal newJournal, final String place, final String date, final String company) {
        Project selectedCompletedProject = mPresenter.getSelectedProject();
        mPresenter.getCurrentUser();

        Map<String, Object> childUpdates = new HashMap<>();
        final String JournalNodeID, JournalInfoID;

        // An existing id means an edit: the header is overwritten at its key and no new info entry
        // is made; otherwise a client-side push key names the new journal.
        if(newJournal.getJournalId() != null) {
            JournalNodeID = newJournal.getJournalId();
        } else {
            JournalNodeID = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        //add newJournal in journal_list
        childUpdates.put("journal_list/" + mPresenter.getDynamicUserID()  + "/" + selectedCompletedProject.getId() + "/" + JournalNodeID, newJournal);

        //add JournalInfo in journal_detail
        JournalInfoID = FirebaseDatabase.getInstance().getReference().push().getKey();
        // Seed info for a new journal: place, date and company from the caller, empty strings for
        // weather, dl and security, and the current timestamp.
        JournalInfo journalInfo = new JournalInfo(place, date, "", company, "", "", Util.getCurrentTimestamp());
        // The check uses the id from before the key was chosen, so only a new journal gets this
        // info entry, even though an info key is pushed in both cases.
        if (newJournal.getJournalId() == null) childUpdates.put("journal_detail/" + JournalNodeID + "/" + "JournalInfo" + "/" + JournalInfoID, journalInfo);

        //SendInBlue Statistics
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.JOURNAL_DRAFT);

        // Both paths go in one multi-path updateChildren call, so the header and its first info
        // entry are written together or not at all.
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Shared completion handler for the write methods: success reports 200 and failure 500 through
     * onAddCompleted; the code passes no detail about which write it was.
     */
    private void resultListener(Task<Void> task) {
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onAddCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onAddCompleted(500);
            }
        });
    }

    /**
     * Starts a live view of the selected project's journal headers: a child listener keeps the
     * cached list current and a value listener reports whether the node holds any data at all.
     */
    public void retrieveJournals() {
        Project selectedProject = mPresenter.getSelectedProject();
        mPresenter.getCurrentUser();
        // Reset before attaching because the child listener replays onChildAdded for every
        // existing journal and would otherwise append them a second time.
        mCurrentJournalList = new ArrayList<>();
        if (myRefJournal != null) {
            myRefJournal.removeEventListener(childEventListenerRetrieveJournals);
            myRefJournal.removeEventListener(valueEventListenerRetrieveJournals);
        }

        // Headers are scoped by the dynamic user id and the selected project id, so switching
        // project needs a new call to this method.
        myRefJournal = FirebaseDatabase.getInstance().getReference("journal_list").child(mPresenter.getDynamicUserID() ).child(selectedProject.getId());
        childEventListenerRetrieveJournals = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Existing children arrive one at a time, so the list grows by one per call and
                // its last index is the position of the journal just added.
                int selectedJournalIndex = mPresenter.getSelectedJournalIndex();

                Journal journal = dataSnapshot.getValue(Journal.class);
                journal.setJournalId(dataSnapshot.getKey());
                mCurrentJournalList.add(journal);
                // Detail loading starts only when the new journal lands at the selected position.
                // Example: selected index 2; the third arrival makes the size 3, and 3 - 1 = 2, so
                // retrieveJournalDetail runs for that journal while earlier and later arrivals do
                // not trigger it.
                if (mCurrentJournalList.size() > 0 && selectedJournalIndex == (mCurrentJournalList.size()-1))//only when the journal just added is the selected one
                    retrieveJournalDetail(journal.getJournalId());

                mPresenter.refreshJournalList(mCurrentJournalList);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Rebuilds the list in the same order, swapping in the new value only at the entry
                // whose id matches the key; an unknown key leaves the contents as they were.
                Journal journal = dataSnapshot.getValue(Journal.class);
                String key = dataSnapshot.getKey();
                journal.setJournalId(key);
                ArrayList<Journal> tempJournals = new ArrayList<>();
                for(Journal journal1: mCurrentJournalList){
                    if(journal1.getJournalId().equalsIgnoreCase(key)){
                        tempJournals.add(journal);
                    }else{
                        tempJournals.add(journal1);
                    }
                }
                mCurrentJournalList = tempJournals;
                mPresenter.refreshJournalList(mCurrentJournalList);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // The removed snapshot still carries the old value, but only its key is used: the
                // new list keeps every journal whose id differs from it.
                Journal journal = dataSnapshot.getValue(Journal.class);
                String key = dataSnapshot.getKey();
                journal.setJournalId(key);
                ArrayList<Journal> tempJournals = new ArrayList<>();
                for(Journal journal1: mCurrentJournalList){
                    if(!journal1.getJournalId().equalsIgnoreCase(key)){
                        tempJournals.add(journal1);
                    }
                }
                mCurrentJournalList = tempJournals;
                mPresenter.refreshJournalList(mCurrentJournalList);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled listen, such as one refused by database rules, reaches the presenter
                // as a 500 read result.
                mPresenter.onReadCompleted(500);
            }
        };
        myRefJournal.addChildEventListener(childEventListenerRetrieveJournals);
        // Fires with the whole node and again on each change; a null value means no journals,
        // passed as 0 so the presenter can show its empty state, and anything else as 1.
        valueEventListenerRetrieveJournals = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
                } else {
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefJournal.addValueEventListener(valueEventListenerRetrieveJournals);
    }

    /**
     * Writes one info entry of a journal, reusing its id to overwrite or pushing a new key to add.
     */
    public void saveInfo(Journal journal, JournalInfo info) {
        Map<String, Object> childUpdates = new HashMap<>();

        String journalID = journal.getJournalId();
        String infoID = (info.getInfoId() != null) ? info.getInfoId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        // The info is rebuilt field by field so the stored timestamp is the moment of this save,
        // not the one the caller's object carried.
        info = new JournalInfo(info.getPlace(), info.getDate(), info.getWeather(), info.getCompany(), info.getDl(), info.getSecurity(), Util.getCurrentTimestamp());

        childUpdates.put("journal_detail/" + journalID + "/" + "JournalInfo" + "/" + infoID, info);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live listener on the JournalInfo map; each added or changed entry is passed on alone with
     * its key as infoId, so the presenter shows whichever entry reported last.
     */
    public void retrieveInfo(String journalId) {
        if (myRefInfo != null)
            myRefInfo.removeEventListener(childEventListenerRetrieveInfo);

        myRefInfo = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journalId  + "/" + "JournalInfo");
        childEventListenerRetrieveInfo = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                JournalInfo journalInfo = dataSnapshot.getValue(JournalInfo.class);
                journalInfo.setInfoId(dataSnapshot.getKey());
                mPresenter.refreshInfo(journalInfo);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                JournalInfo newInfo = dataSnapshot.getValue(JournalInfo.class);
                newInfo.setInfoId(dataSnapshot.getKey());
                mPresenter.refreshInfo(newInfo);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A removed entry is replaced by an info of seven empty strings, which clears the
                // displayed fields rather than handing the presenter null.
                mPresenter.refreshInfo(new JournalInfo("","","","","","",""));
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInfo.addChildEventListener(childEventListenerRetrieveInfo);
    }

    /**
     * Same pattern as the measure, worker and sign listeners: reset the list, detach the old
     * listener from the previous reference, then mirror the Annotations map through child events.
     */
    public void retrieveAnnotation(String journalId) {
        mCurrentAnnotation = new ArrayList<>();
        if (myRefAnnotation != null)
            myRefAnnotation.removeEventListener(childEventListenerRetrieveAnnotation);

        myRefAnnotation = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journalId  + "/" + "Annotations");
        childEventListenerRetrieveAnnotation = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                feedback.setFeedbackId(dataSnapshot.getKey());
                // Existing annotations replay here right after attaching, so the reset list
                // refills entry by entry; the presenter gets the whole list on every add.
                mCurrentAnnotation.add(feedback);
                mPresenter.refreshAnnotations(mCurrentAnnotation);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                feedback.setFeedbackId(key);
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                for(Feedback feedback1: mCurrentAnnotation){
                    // Order is kept; only the entry whose id equals the changed key is swapped for
                    // the new value.
                    if(feedback1.getFeedbackId().equalsIgnoreCase(key)){
                        tempFeedbacks.add(feedback);
                    }else{
                        tempFeedbacks.add(feedback1);
                    }
                }
                mCurrentAnnotation = tempFeedbacks;
                mPresenter.refreshAnnotations(mCurrentAnnotation);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                feedback.setFeedbackId(key);
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                for(Feedback feedback1: mCurrentAnnotation){
                    // Filtering by key alone; the deserialized removed value is not otherwise
                    // used.
                    if(!feedback1.getFeedbackId().equalsIgnoreCase(key)){
                        tempFeedbacks.add(feedback1);
                    }
                }
                mCurrentAnnotation = tempFeedbacks;
                mPresenter.refreshAnnotations(mCurrentAnnotation);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefAnnotation.addChildEventListener(childEventListenerRetrieveAnnotation);
    }

    /**
     * Mirrors the Signs map in the same way as retrieveAnnotation, feeding mCurrentSign to
     * refreshSign.
     */
    public void retrieveSign(String journalId) {
        mCurrentSign = new ArrayList<>();
        if (myRefSign != null)
            myRefSign.removeEventListener(childEventListenerRetrieveSign);

        myRefSign = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journalId  + "/" + "Signs");
        childEventListenerRetrieveSign = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                feedback.setFeedbackId(dataSnapshot.getKey());
                mCurrentSign.add(feedback);
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                feedback.setFeedbackId(key);
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                for(Feedback feedback1: mCurrentSign){
                    if(feedback1.getFeedbackId().equalsIgnoreCase(key)){
                        tempFeedbacks.add(feedback);
                    }else{
                        tempFeedbacks.add(feedback1);
                    }
                }
                mCurrentSign = tempFeedbacks;
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                feedback.setFeedbackId(key);
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                for(Feedback feedback1: mCurrentSign){
                    if(!feedback1.getFeedbackId().equalsIgnoreCase(key)){
                        tempFeedbacks.add(feedback1);
                    }
                }
                mCurrentSign = tempFeedbacks;
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefSign.addChildEventListener(childEventListenerRetrieveSign);
    }

    /**
     * Saves a sign or annotation. Without a local image path the feedback is written at once; with
     * one, the file is uploaded to Storage first and the database write happens only after its
     * download URL is set on the feedback.
     */
    public void addNewFeedback(final Journal journal, final Feedback feedback, final int type) {
        Project selectedCompletedProject = mPresenter.getSelectedProject();
        mPresenter.getCurrentUser();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        final StorageReference imagesRef;
        String FeedbackID;

        // Key pushed here for the Storage path of the image; writeFeedback picks the database key
        // itself from the feedback id or another push.
        FeedbackID = FirebaseDatabase.getInstance().getReference().push().getKey();

        if (feedback.getImageUrl() == null) {
            writeFeedback(feedback, type, journal);
        } else {
            // In this branch imageUrl holds a local file path, read from disk by putFile.
            final File file = new File(feedback.getImageUrl());
            Uri uri = Uri.fromFile(file);
            // Object path is project id / inspections_images / journal id / the key above / file
            // name, so two uploads with the same file name in one journal land in different
            // folders.
            imagesRef = storageRef.child(selectedCompletedProject.getId() + "/" + "inspections_images/" + journal.getJournalId() + "/" + FeedbackID + "/" + file.getName());
            UploadTask uploadTask = imagesRef.putFile(uri);

            // Chains the URL lookup after the upload; rethrowing the upload error fails the
            // chained task, so onComplete sees one failure for either step.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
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
                        String photoStringLink = downloadUri.toString();
                        feedback.setImageCloudUrl(photoStringLink + "");
                        writeFeedback(feedback, type, journal);
                    } else {
                        // Upload or URL failure reports 500 and nothing is written to the
                        // database.
                        mPresenter.onAddCompleted(500);
                    }
                }
            });

            // Report upload progress
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Progress in whole percent: 512 of 2048 bytes gives 100.0 * 512 / 2048 =
                    // 25.0, cast to 25. The 100.0 makes the division floating-point before the
                    // cast truncates.
                    int progress = (int)(100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                    Util.setPercentageLoader(progress);
                }
            });
        }
    }

    /**
     * Writes the feedback under the journal's Signs or Annotations map depending on type, reusing
     * its id to overwrite an existing entry.
     */
    private void writeFeedback(Feedback feedback, int type, Journal journal) {
        String NodeID;
        Map<String, Object> childUpdates = new HashMap<>();

        NodeID = (feedback.getFeedbackId() != null) ? feedback.getFeedbackId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        // type is matched against Costants.SIGN and Costants.ANNOTATION; any other value adds no
        // path to childUpdates.
        switch (type) {
            case Costants.SIGN:
                childUpdates.put("journal_detail/" + journal.getJournalId() + "/" + "Signs" + "/" + NodeID, feedback);
                break;
            case Costants.ANNOTATION:
                childUpdates.put("journal_detail/" + journal.getJournalId() + "/" + "Annotations" + "/" + NodeID, feedback);
                break;
        }

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Adds or overwrites one measure under the journal's Measures map; a null measureId means add
     * with a new push key, otherwise the existing child is replaced.
     */
    public void saveMeasure(Journal journal, Measure measure) {
        Map<String, Object> childUpdates = new HashMap<>();

        String measureID = (measure.getMeasureId() != null) ? measure.getMeasureId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        childUpdates.put("journal_detail/" + journal.getJournalId() + "/" + "Measures" + "/" + measureID, measure);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live mirror of the Measures map in mCurrentMeasures, delivered whole through refreshMeasures
     * after every event.
     */
    public void retrieveMeasures(String journalId) {
        mCurrentMeasures = new ArrayList<>();
        if (myRefMeasures != null)
            myRefMeasures.removeEventListener(childEventListenerRetrieveMeasure);

        myRefMeasures = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journalId  + "/" + "Measures");
        childEventListenerRetrieveMeasure = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Measure measure = dataSnapshot.getValue(Measure.class);
                measure.setMeasureId(dataSnapshot.getKey());
                mCurrentMeasures.add(measure);
                mPresenter.refreshMeasures(mCurrentMeasures);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Measure measure = dataSnapshot.getValue(Measure.class);
                String key = dataSnapshot.getKey();
                measure.setMeasureId(key);
                ArrayList<Measure> tempMeasures = new ArrayList<>();
                for(Measure measure1: mCurrentMeasures){
                    if(measure1.getMeasureId().equalsIgnoreCase(key)){
                        tempMeasures.add(measure);
                    }else{
                        tempMeasures.add(measure1);
                    }
                }
                mCurrentMeasures = tempMeasures;
                mPresenter.refreshMeasures(mCurrentMeasures);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Measure measure = dataSnapshot.getValue(Measure.class);
                String key = dataSnapshot.getKey();
                measure.setMeasureId(key);
                ArrayList<Measure> tempMeasures = new ArrayList<>();
                for(Measure measure1: mCurrentMeasures){
                    if(!measure1.getMeasureId().equalsIgnoreCase(key)){
                        tempMeasures.add(measure1);
                    }
                }
                mCurrentMeasures = tempMeasures;
                mPresenter.refreshMeasures(mCurrentMeasures);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefMeasures.addChildEventListener(childEventListenerRetrieveMeasure);
    }

    /**
     * Same add-or-overwrite rule as saveMeasure, keyed by getIdWorker under Workers.
     */
    public void saveWorker(Journal journal, Worker worker) {
        Map<String, Object> childUpdates = new HashMap<>();

        String workerID = (worker.getIdWorker() != null) ? worker.getIdWorker() : FirebaseDatabase.getInstance().getReference().push().getKey() ;

        childUpdates.put("journal_detail/" + journal.getJournalId() + "/" + "Workers" + "/" + workerID, worker);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live mirror of the Workers map in mCurrentWorker, delivered whole through refreshWorkers
     * after every event.
     */
    public void retrieveWorkers(String journalId) {
        mCurrentWorker = new ArrayList<>();
        if (myRefWorker != null)
            myRefWorker.removeEventListener(childEventListenerRetrieveWorker);

        myRefWorker = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journalId  + "/" + "Workers");
        childEventListenerRetrieveWorker = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Worker worker = dataSnapshot.getValue(Worker.class);
                worker.setIdWorker(dataSnapshot.getKey());
                mCurrentWorker.add(worker);
                mPresenter.refreshWorkers(mCurrentWorker);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Worker worker = dataSnapshot.getValue(Worker.class);
                String key = dataSnapshot.getKey();
                worker.setIdWorker(key);
                ArrayList<Worker> tempWorkers = new ArrayList<>();
                for(Worker worker1: mCurrentWorker){
                    if(worker1.getIdWorker().equalsIgnoreCase(key)){
                        tempWorkers.add(worker);
                    }else{
                        tempWorkers.add(worker1);
                    }
                }
                mCurrentWorker = tempWorkers;
                mPresenter.refreshWorkers(mCurrentWorker);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Worker worker = dataSnapshot.getValue(Worker.class);
                String key = dataSnapshot.getKey();
                worker.setIdWorker(key);
                ArrayList<Worker> tempWorkers = new ArrayList<>();
                for(Worker worker1: mCurrentWorker){
                    if(!worker1.getIdWorker().equalsIgnoreCase(key)){
                        tempWorkers.add(worker1);
                    }
                }
                mCurrentWorker = tempWorkers;
                mPresenter.refreshWorkers(mCurrentWorker);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefWorker.addChildEventListener(childEventListenerRetrieveWorker);
    }

    /**
     * Loads every section of one journal in a single read, hands them to refreshAll, then switches
     * to per-section live listeners. The value listener removes itself after its first delivery,
     * so it acts as a one-time read.
     */
    public void retrieveJournalDetail(final String idJournal) {
        // All five caches are cleared first so the single read fills them from scratch.
        mCurrentAnnotation = new ArrayList<>();
        mCurrentWorker = new ArrayList<>();
        mCurrentMeasures = new ArrayList<>();
        mCurrentSign = new ArrayList<>();
        mCurrentInfo = null;

        // Detaches a detail read that has not delivered yet, for example when the selection
        // changes before the data arrives.
        if (myRefJournalDetail != null)
            myRefJournalDetail.removeEventListener(valueEventListener);

        myRefJournalDetail = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + idJournal);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Outer loop walks section names, inner loop their entries; section names not in
                // the switch are skipped.
                for (DataSnapshot child1 : dataSnapshot.getChildren()){
                    for (DataSnapshot child2 : child1.getChildren()){
                        switch (child1.getKey()) {
                            case "JournalInfo":
                                JournalInfo journalInfo = child2.getValue(JournalInfo.class);
                                journalInfo.setInfoId(child2.getKey());
                                // Only one info is kept; with several entries the last one
                                // iterated remains.
                                mCurrentInfo = journalInfo;
                                break;
                            case "Annotations":
                                Feedback feedback = child2.getValue(Feedback.class);
                                feedback.setFeedbackId(child2.getKey());
                                mCurrentAnnotation.add(feedback);
                                break;
                            case "Signs":
                                Feedback feedbackS = child2.getValue(Feedback.class);
                                feedbackS.setFeedbackId(child2.getKey());
                                mCurrentSign.add(feedbackS);
                                break;
                            case "Workers":
                                Worker worker = child2.getValue(Worker.class);
                                worker.setIdWorker(child2.getKey());
                                mCurrentWorker.add(worker);
                                break;
                            case "Measures":
                                Measure measure = child2.getValue(Measure.class);
                                measure.setMeasureId(child2.getKey());
                                mCurrentMeasures.add(measure);
                                break;
                        }
                    }
                }
                // The presenter gets the full snapshot before any live listener starts.
                mPresenter.refreshAll(mCurrentInfo, mCurrentAnnotation, mCurrentMeasures, mCurrentWorker, mCurrentSign);
                // Each retrieve call resets its own list and then replays existing children, so
                // the caches are rebuilt again by child events from here on.
                retrieveInfo(idJournal);
                retrieveAnnotation(idJournal);
                retrieveMeasures(idJournal);
                retrieveWorkers(idJournal);
                retrieveSign(idJournal);

                // Removing after the first delivery stops later changes anywhere in the journal
                // from rerunning this block; the section listeners cover updates from now on.
                myRefJournalDetail.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefJournalDetail.addValueEventListener(valueEventListener);
    }

    /**
     * Uploads a generated journal PDF from its local path to Storage, then records it either under
     * the folder_list and folder_detail nodes or through FileManagerEndpoints when the project
     * uses the new file manager, and reports through onUploadFileCompleted.
     */
    public void uploadJournal(final Document doc) {
        final Project curP = mPresenter.getSelectedProject();
        final User mySelf = mPresenter.getCurrentUser();

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        final StorageReference imagesRef;
        final String dynamicID = mPresenter.getDynamicUserID();
        // One push key ties the upload together: it names the Storage folder, the folder_detail
        // child and the file key passed to the endpoint.
        final String fileKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        // Object name example: project p1, key k1 and document report.pdf give p1/k1/report.pdf.
        final String objectName = curP.getId() + "/" + fileKey + "/" + doc.getName();
        imagesRef = storageRef.child(objectName);

            File mFile = new File(doc.getLocalUrl());
            Uri mUri = Uri.fromFile(mFile);
            UploadTask uploadTask = imagesRef.putFile(mUri);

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
                        String photoStringLink = downloadUri.toString();
                        // The download URL is set on doc before either branch runs, so
                        // folder_detail stores it and the endpoint receives it through
                        // getUrlCloud.
                        doc.setUrlCloud(photoStringLink + "");

                        Map<String, Object> childUpdates = new HashMap<>();
                        Folder folder;
                        String journalName = mPresenter.getJournalString();

                        // Projects without the new file manager: the daily folder entry is
                        // rewritten on each upload with fresh timestamps, and the document is
                        // added beneath it keyed by fileKey.
                        if(!curP.isNewFileManager()) {
                            // ServerValue.TIMESTAMP is filled in with the server time when
                            // written, while Util.getCurrentTimestamp gives the device time.
                            folder = new Folder(journalName, dynamicID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                            childUpdates.put("folder_list/" + dynamicID + "/" + curP.getId() + "/" + Costants.DAILY_FOLDER, folder);
                            childUpdates.put("folder_detail/" + dynamicID + "/" + curP.getId() + "/" + Costants.DAILY_FOLDER + "/" + fileKey, doc);

                        } else {
                            String at = mPresenter.getAuthPermission().getId_admin();
                            // Size string to bytes: null or empty gives 0, "2048" gives 2048; a
                            // non-numeric string throws NumberFormatException inside this
                            // callback.
                            long fileSize = (doc.getSizeByte() != null && !doc.getSizeByte().equalsIgnoreCase("")) ? Long.parseLong(doc.getSizeByte()) : 0;

                            // In this branch nothing is put in childUpdates; the file record goes
                            // through the endpoint call with type "journal" and MIME type
                            // application/pdf.
                            FileManagerEndpoints.uploadFileInStaticFolder(
                                    mySelf,
                                    curP.getId(),
                                    Util.getLocalLanguage(),
                                    "journal",
                                    "application/pdf",
                                    fileKey,
                                    doc.getName(),
                                    objectName,
                                    doc.getUrlCloud(),
                                    fileSize,
                                    Util.isStringNull(at)

                            );

                        }

                        // Success of this write triggers the report statistics call and the 200
                        // result in both branches.
                        Task<Void> uploadTask = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
                        uploadTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                //SendInBlue Statistics
                                SendinBlueUtils.writeLastReportToSB(SendinBlueUtils.JOURNAL_PDF, doc.getUrlCloud(), doc.getSizeByte());
                                mPresenter.onUploadFileCompleted(200);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mPresenter.onUploadFileCompleted(500);
                            }
                        });
                    } else {
                        // Handle failures
                        mPresenter.onUploadFileCompleted(500);
                    }
                }
            });
    }

    /**
     * Removes the detail node first and only after it succeeds removes the header from
     * journal_list, whose outcome removeValue reports; if the first removal fails, the header
     * stays and 500 is reported.
     */
    public void deleteJournal(final Journal journal) {
        mPresenter.getCurrentUser();
        final Project curP = mPresenter.getSelectedProject();

        DatabaseReference journalRef = FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId());
        journalRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Same journal_list path that addNewJournal writes, built when the callback runs.
                DatabaseReference journalListRef = FirebaseDatabase.getInstance().getReference().child("journal_list" +  "/" + mPresenter.getDynamicUserID()  + "/" + curP.getId() + "/" + journal.getJournalId());
                removeValue(journalListRef);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });
    }

    /**
     * Each single-entry delete targets journal_detail/<journal>/<section>/<entry id>, so the entry
     * must carry its id, as the retrieve methods set it.
     */
    public void deleteInfo(Journal journal, JournalInfo info) {

        removeValue(FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId() + "/" + "JournalInfo" + "/" + info.getInfoId()));
    }

    public void deleteMeasure(Journal journal, Measure measure) {

        removeValue(FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId() + "/" + "Measures" + "/" + measure.getMeasureId()));
    }

    public void deleteWorkers(Journal journal, Worker worker) {

        removeValue(FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId() + "/" + "Workers" + "/" + worker.getIdWorker()));
    }

    /**
     * Same section choice as writeFeedback; any other type value deletes nothing and reports
     * nothing.
     */
    public void deleteFeedback(Journal journal, Feedback feedback, int type) {
        switch (type) {
            case Costants.SIGN:
                removeValue(FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId() + "/" + "Signs" + "/" + feedback.getFeedbackId()));
                break;
            case Costants.ANNOTATION:
                removeValue(FirebaseDatabase.getInstance().getReference().child("journal_detail/" + journal.getJournalId() + "/" + "Annotations" + "/" + feedback.getFeedbackId()));
                break;
        }

    }

    /**
     * One-time read of the user's letterhead; getValue gives null when the node does not exist,
     * and that null is passed to the presenter as it is.
     */
    public void retrieveLetterHead() {
        User myUser = mPresenter.getCurrentUser();
        // Keyed by the current user's id, not by the dynamic user id the journal paths use.
        myRefLetterHead = FirebaseDatabase.getInstance().getReference("letterhead_Info").child(myUser.getId());
        myRefLetterHead.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                LetterheadInfo letterheadInfo = snapshot.getValue(LetterheadInfo.class);
                mPresenter.onLetterHeadRetrieved(letterheadInfo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mPresenter.onReadCompleted(500);
            }
        });
    }

    /**
     * Delete helper shared by the delete methods; success reports 200 and failure 500 through
     * onRemoveCompleted.
     */
    private void removeValue(DatabaseReference myRef) {
        myRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onRemoveCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });
    }

    /**
     * Logs a PDF creation event tagged JOURNAL through FacebookEventManager with the caller's
     * activity.
     */
    public void writeFacebookCreateReportEvent(Activity activity) {
        FacebookEventManager.writeCreatePDFEvent(activity, "JOURNAL");
    }
}
