/*
 * Keeps the presenter's diary screen in step with the database through live listeners and writes
 * the user's edits back. retrieveDiaries watches the project's diary list and, when the diary at
 * the selected index arrives, calls retrieveDiaryDetail; that method reads the whole detail once
 * for refreshAll and then attaches one child listener per section. Each reference field is paired
 * with the listener attached to it, and each retrieve method detaches its previous listener before
 * attaching a new one, while removeListener detaches them all. Writes go through updateChildren or
 * removeValue and report 200 or 500 to the presenter.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryInfo;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FacebookEventManager;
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

/**
 * Reads and writes diaries in Firebase Realtime Database, under diary_list/<dynamic user id>/
 * <project id>/<diary id> and diary_detail/<diary id>/<section>/<entry id>. Sections are
 * DiaryInfo, Annotations, Observations, Signs, Measures and Workers. Images and generated PDFs go
 * to Firebase Storage; outcomes reach the presenter as 200 or 500.
 */
public class DiaryInteractor {

    /**
     * Each reference is paired with the listener field attached to it, so a later call can detach
     * exactly that listener. All of them start null, so the first retrieve call for a section
     * skips the detach step, and removeListener checks each one for null because a section may
     * never have been opened.
     */
    private DatabaseReference myRefDiary = null, myRefDiaryDetail = null, myRefInfo, myRefMeasures, myRefWorker, myRefLetterHead;
    /**
     * In-memory mirrors of the live sections. Each list is reset by its retrieve method, grown in
     * place when a child is added, and replaced by a new list when a child changes or is removed;
     * the presenter receives the current list object after every event.
     */
    private ArrayList<Diary> mCurrentDiaryList = new ArrayList<>();
    private ArrayList<Measure> mCurrentMeasures = new ArrayList<>();
    private ArrayList<WorkerCont> mCurrentWorker = new ArrayList<>();
    /**
     * Header passed to refreshAll. It is reset to null before each detail read and stays null when
     * the diary has no info entry, so refreshAll can receive null.
     */
    private DiaryInfo mCurrentInfo;

    // Feedback sections by type: 3 signs, 4 observations, 5 annotations (the types the views use).
    private final Map<Integer, ArrayList<Feedback>> mCurrentFeedbacks = new HashMap<>();
    /**
     * Reference and listener of each feedback section, keyed by the same type as
     * mCurrentFeedbacks. retrieveFeedbacks always puts both entries together, so every type found
     * here also has a listener for removeListener to detach.
     */
    private final Map<Integer, DatabaseReference> myRefFeedbacks = new HashMap<>();
    private final Map<Integer, ChildEventListener> childEventListenerFeedbacks = new HashMap<>();

    private ChildEventListener childEventListenerRetrieveDiaries, childEventListenerRetrieveInfo, childEventListenerRetrieveMeasure, childEventListenerRetrieveWorker;
    /**
     * valueEventListener serves the one-shot detail read and removes itself after its first
     * delivery; valueEventListenerEmptyState stays attached to the diary list to report whether it
     * has any entries.
     */
    private ValueEventListener valueEventListener, valueEventListenerEmptyState;

    private DiaryPresenter mPresenter;

    /**
     * Package-private. The presenter given here receives every result and supplies, at each call,
     * the selected project, the current user and the dynamic user id used in the paths.
     */
    DiaryInteractor(DiaryPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Database node of a feedback type under diary_detail/<diary id>; null for an unknown type.
     */
    private static String feedbackSection(int type) {
        switch (type) {
            case Costants.SIGN:
                return Costants.DIARY_DETAIL_SIGN;
            case Costants.OBSERVATION:
                return Costants.DIARY_DETAIL_OBSERVATION;
            case Costants.ANNOTATION:
                return Costants.DIARY_DETAIL_ANNOTATION;
        }
        return null;
    }

    /**
     * Sends the current list of one feedback type to the matching presenter method. The list is
     * null if retrieveFeedbacks has never run for that type, and a type other than sign,
     * observation or annotation sends nothing at all.
     */
    private void refreshFeedbacks(int type) {
        ArrayList<Feedback> list = mCurrentFeedbacks.get(type);
        switch (type) {
            case Costants.SIGN:
                mPresenter.refreshSign(list);
                break;
            case Costants.OBSERVATION:
                mPresenter.refreshObservations(list);
                break;
            case Costants.ANNOTATION:
                mPresenter.refreshAnnotations(list);
                break;
        }
    }

    /**
     * Creates or overwrites (renames) a diary in the project's list; a new diary also gets a first
     * info entry under diary_detail, in the same multi-path update.
     */
    public void addNewDiary(Diary newDiary, final String place, final String company, final String date) {
        // The project is read when the method runs, so the diary is filed under whatever project
        // is selected at that moment.
        Project selectedProject = mPresenter.getSelectedProject();

        Map<String, Object> childUpdates = new HashMap<>();
        // An existing id is reused, so renaming overwrites the list entry instead of adding one.
        String diaryNodeID = (newDiary.getDiaryId() != null) ? newDiary.getDiaryId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        // The list path joins the dynamic user id, the project id and the diary id; for example
        // u1, p1 and d1 give TABLE_DIARIES/u1/p1/d1, and the Diary object is stored whole at that
        // node.
        childUpdates.put(Costants.TABLE_DIARIES + "/" + mPresenter.getDynamicUserID() + "/" + selectedProject.getId() + "/" + diaryNodeID, newDiary);

        // Only a new diary gets a first info; renaming an existing one keeps its header.
        if (newDiary.getDiaryId() == null) {
            String diaryInfoID = FirebaseDatabase.getInstance().getReference().push().getKey();
            // The first header takes the given place, date and company, an empty weather and the
            // current timestamp, so the detail screen has an info entry from the start.
            DiaryInfo diaryInfo = new DiaryInfo(place, date, "", company, Util.getCurrentTimestamp());
            childUpdates.put(Costants.TABLE_DIARY_DETAIL + "/" + diaryNodeID + "/" + Costants.DIARY_DETAIL_INFO + "/" + diaryInfoID, diaryInfo);
        }

        // Both paths go into one updateChildren call, so the list entry and the first info are
        // written together or not at all; success or failure then reaches the presenter through
        // resultListener.
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Turns a write task into onAddCompleted: 200 when it succeeds and 500 when it fails.
     * addNewDiary, saveInfo, writeFeedback, saveMeasure and saveWorker all report their outcome
     * this way.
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
     * Attaches live listeners to the selected project's diary list under the dynamic user id.
     */
    public void retrieveDiaries() {
        // The project and the reset list are taken at call time; calling again after the selection
        // changes switches the listeners to the new project.
        Project selectedProject = mPresenter.getSelectedProject();
        // The child listener replays every stored diary, so the list starts empty.
        mCurrentDiaryList = new ArrayList<>();
        // The old listeners are detached before new ones are made. Otherwise they would keep
        // firing, and because they append to the mCurrentDiaryList field, which now holds the new
        // list, every diary would show up twice.
        if (myRefDiary != null) {
            myRefDiary.removeEventListener(childEventListenerRetrieveDiaries);
            myRefDiary.removeEventListener(valueEventListenerEmptyState);
        }

        // Watches TABLE_DIARIES/<dynamic user id>/<project id>; for example u1 and p1 give
        // TABLE_DIARIES/u1/p1.
        myRefDiary = FirebaseDatabase.getInstance().getReference(Costants.TABLE_DIARIES).child(mPresenter.getDynamicUserID()).child(selectedProject.getId());
        childEventListenerRetrieveDiaries = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // The selected index is read on every event, so with index 2 the detail opens when
                // the third diary arrives, and an index past the list's end opens nothing.
                int selectedDiaryIndex = mPresenter.getSelectedDiaryIndex();

                // The stored value becomes a Diary, and its id is taken from the snapshot key,
                // which later events use to find this entry in the list.
                Diary diary = dataSnapshot.getValue(Diary.class);
                diary.setDiaryId(dataSnapshot.getKey());
                mCurrentDiaryList.add(diary);
                // The detail is loaded when the diary just appended sits at the selected index.
                if (selectedDiaryIndex == (mCurrentDiaryList.size() - 1))
                    retrieveDiaryDetail(diary.getDiaryId());

                // The whole list goes to the presenter after each added child, so during the
                // initial replay it is refreshed once per stored diary.
                mPresenter.refreshDiaryList(mCurrentDiaryList);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // The changed diary takes the place of the list entry with the same key; ids are
                // compared without regard to case, and the order of the list is kept.
                Diary diary = dataSnapshot.getValue(Diary.class);
                String key = dataSnapshot.getKey();
                diary.setDiaryId(key);
                ArrayList<Diary> tempDiaries = new ArrayList<>();
                for (Diary diary1 : mCurrentDiaryList) {
                    tempDiaries.add(diary1.getDiaryId().equalsIgnoreCase(key) ? diary : diary1);
                }
                mCurrentDiaryList = tempDiaries;
                mPresenter.refreshDiaryList(mCurrentDiaryList);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Every diary except the one with the removed key is copied into a new list, which
                // then replaces the field.
                String key = dataSnapshot.getKey();
                ArrayList<Diary> tempDiaries = new ArrayList<>();
                for (Diary diary1 : mCurrentDiaryList) {
                    if (!diary1.getDiaryId().equalsIgnoreCase(key)) {
                        tempDiaries.add(diary1);
                    }
                }
                mCurrentDiaryList = tempDiaries;
                mPresenter.refreshDiaryList(mCurrentDiaryList);
            }

            // A change of order leaves the list as it is, in the order the diaries arrived.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled listener reaches the presenter as read result 500; after a cancel
                // the listener gets no further events.
                mPresenter.onReadCompleted(500);
            }
        };
        // The child listener is attached first and the empty-state listener second. Both stay
        // attached until removeListener runs or retrieveDiaries is called again.
        myRefDiary.addChildEventListener(childEventListenerRetrieveDiaries);
        // 1 when the project has diaries, 0 when the node is absent: drives the empty state,
        // since onChildAdded never fires for an empty node.
        valueEventListenerEmptyState = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(dataSnapshot.getValue() != null ? 1 : 0);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefDiary.addValueEventListener(valueEventListenerEmptyState);
    }

    /**
     * Detaches the live listeners of the diary list and of the opened diary's detail, so a screen
     * that is not shown gets no more updates.
     */
    public void removeListener() {
        // The list listeners come first, then the detail read, the info, every feedback section,
        // the measures and the workers; each one is detached only if its reference was set.
        if (myRefDiary != null) {
            myRefDiary.removeEventListener(childEventListenerRetrieveDiaries);
            myRefDiary.removeEventListener(valueEventListenerEmptyState);
        }
        if (myRefDiaryDetail != null)
            myRefDiaryDetail.removeEventListener(valueEventListener);
        if (myRefInfo != null)
            myRefInfo.removeEventListener(childEventListenerRetrieveInfo);
        // The map holds only the types opened by retrieveFeedbacks, which stores each reference
        // together with its listener, so the lookup in the second map finds a listener for every
        // key.
        for (Integer type : myRefFeedbacks.keySet())
            myRefFeedbacks.get(type).removeEventListener(childEventListenerFeedbacks.get(type));
        if (myRefMeasures != null)
            myRefMeasures.removeEventListener(childEventListenerRetrieveMeasure);
        if (myRefWorker != null)
            myRefWorker.removeEventListener(childEventListenerRetrieveWorker);
    }

    /**
     * Writes a diary's header under its info section and reports the outcome through
     * resultListener; the live info listener then passes the saved values on.
     */
    public void saveInfo(Diary diary, DiaryInfo info) {
        Map<String, Object> childUpdates = new HashMap<>();

        // An info with an id overwrites its node; otherwise a new push key adds an entry.
        String infoID = (info.getInfoId() != null) ? info.getInfoId() : FirebaseDatabase.getInstance().getReference().push().getKey();
        // A new DiaryInfo is built from place, date, weather and company with the current
        // timestamp, so each save replaces the stored time; the id only selects the node in the
        // path.
        info = new DiaryInfo(info.getPlace(), info.getDate(), info.getWeather(), info.getCompany(), Util.getCurrentTimestamp());

        childUpdates.put(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + Costants.DIARY_DETAIL_INFO + "/" + infoID, info);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live listener for one diary's info entries. Each event pushes a single info to the presenter.
     */
    public void retrieveInfo(String diaryId) {
        // The listener of a previously opened diary is detached so that its info events stop
        // reaching the presenter.
        if (myRefInfo != null)
            myRefInfo.removeEventListener(childEventListenerRetrieveInfo);

        // For example diary d1 gives TABLE_DIARY_DETAIL/d1/DIARY_DETAIL_INFO.
        myRefInfo = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diaryId + "/" + Costants.DIARY_DETAIL_INFO);
        childEventListenerRetrieveInfo = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                DiaryInfo diaryInfo = dataSnapshot.getValue(DiaryInfo.class);
                diaryInfo.setInfoId(dataSnapshot.getKey());
                // Each added or changed entry is sent to the presenter on its own, so with several
                // entries the presenter receives them one after another.
                mPresenter.refreshInfo(diaryInfo);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                DiaryInfo diaryInfo = dataSnapshot.getValue(DiaryInfo.class);
                diaryInfo.setInfoId(dataSnapshot.getKey());
                mPresenter.refreshInfo(diaryInfo);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // On removal an info with every field empty is sent, so the header shown is
                // cleared instead of keeping the deleted values.
                mPresenter.refreshInfo(new DiaryInfo("", "", "", "", ""));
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
     * Live listener for one feedback section (3 signs, 4 observations, 5 annotations). The list is
     * rebuilt from the replayed children, and each event sends the whole list to the presenter.
     */
    public void retrieveFeedbacks(String diaryId, final int type) {
        // The list for this type is reset before the listener is attached, because the new
        // listener replays every stored entry and would otherwise add them a second time.
        mCurrentFeedbacks.put(type, new ArrayList<Feedback>());
        if (myRefFeedbacks.get(type) != null)
            myRefFeedbacks.get(type).removeEventListener(childEventListenerFeedbacks.get(type));

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diaryId + "/" + feedbackSection(type));
        ChildEventListener listener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                feedback.setFeedbackId(dataSnapshot.getKey());
                // Appended in arrival order; the list for this type exists because it was put in
                // the map at the start of retrieveFeedbacks.
                mCurrentFeedbacks.get(type).add(feedback);
                refreshFeedbacks(type);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                feedback.setFeedbackId(key);
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                // The changed feedback replaces the entry whose id matches the key, ignoring case,
                // and a new list is stored under the type.
                for (Feedback feedback1 : mCurrentFeedbacks.get(type)) {
                    tempFeedbacks.add(feedback1.getFeedbackId().equalsIgnoreCase(key) ? feedback : feedback1);
                }
                mCurrentFeedbacks.put(type, tempFeedbacks);
                refreshFeedbacks(type);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Every feedback except the removed key is copied into a new list stored under the
                // same type.
                String key = dataSnapshot.getKey();
                ArrayList<Feedback> tempFeedbacks = new ArrayList<>();
                for (Feedback feedback1 : mCurrentFeedbacks.get(type)) {
                    if (!feedback1.getFeedbackId().equalsIgnoreCase(key)) {
                        tempFeedbacks.add(feedback1);
                    }
                }
                mCurrentFeedbacks.put(type, tempFeedbacks);
                refreshFeedbacks(type);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        // Reference and listener are stored together under the type, so the next call for this
        // type and removeListener can detach this exact listener.
        myRefFeedbacks.put(type, ref);
        childEventListenerFeedbacks.put(type, listener);
        ref.addChildEventListener(listener);
    }

    /**
     * Adds or overwrites a sign, observation or annotation, uploading its image to storage first
     * when it has a local path.
     */
    public void addNewFeedback(final Diary diary, final Feedback feedback, final int type) {
        // The project is read at call time and used only in the storage path of the image.
        Project selectedProject = mPresenter.getSelectedProject();

        // A feedback without a local image is written straight away; one with an image is written
        // only after the upload and its download URL succeed.
        if (feedback.getImageUrl() == null) {
            writeFeedback(feedback, type, diary);
        } else {
            // This push key names only the storage folder of the image; the database entry gets
            // the feedback's own id, or a new key, inside writeFeedback.
            String feedbackID = FirebaseDatabase.getInstance().getReference().push().getKey();
            // Here getImageUrl holds a local file path, which is turned into a file Uri for the
            // upload.
            final File file = new File(feedback.getImageUrl());
            Uri uri = Uri.fromFile(file);
            // For example project "p1", diary "d1", key "f1" and file "a.jpg" give
            // "p1/diaries_images/d1/f1/a.jpg".
            final StorageReference imagesRef = FirebaseStorage.getInstance().getReference().child(selectedProject.getId() + "/" + Costants.DIARY_IMAGES + "/" + diary.getDiaryId() + "/" + feedbackID + "/" + file.getName());
            UploadTask uploadTask = imagesRef.putFile(uri);

            // The download URL request is chained onto the upload. Rethrowing the upload's
            // exception makes the chained task fail, so the completion handler below deals with a
            // failed upload and a failed URL request in one branch.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return imagesRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        // The download URL is set on the same feedback object before writing, so
                        // the stored entry holds both the local path and the cloud URL.
                        feedback.setImageCloudUrl(task.getResult().toString());
                        writeFeedback(feedback, type, diary);
                    } else {
                        // A failed upload or URL request reports 500 through onAddCompleted, and
                        // nothing is written to the database.
                        mPresenter.onAddCompleted(500);
                    }
                }
            });

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
                    // Percent done as a whole number: 256000 of 1024000 bytes gives 100.0 * 256000
                    // / 1024000 = 25.0, cast to 25. The 100.0 makes the division run in double, so
                    // small fractions are not cut to 0 before scaling.
                    int progress = (int) (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                    Util.setPercentageLoader(progress);
                }
            });
        }
    }

    /**
     * An existing feedback id is reused so that a save overwrites that entry. An unknown type adds
     * nothing to the update.
     */
    private void writeFeedback(Feedback feedback, int type, Diary diary) {
        // The feedback object is stored whole at its node and the outcome reaches the presenter
        // through resultListener.
        Map<String, Object> childUpdates = new HashMap<>();
        String nodeID = (feedback.getFeedbackId() != null) ? feedback.getFeedbackId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        String section = feedbackSection(type);
        if (section != null)
            childUpdates.put(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + section + "/" + nodeID, feedback);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Writes the measure whole under the Measures section: an existing measureId overwrites that
     * entry, otherwise a new push key adds one. The outcome goes through resultListener.
     */
    public void saveMeasure(Diary diary, Measure measure) {
        Map<String, Object> childUpdates = new HashMap<>();
        String measureID = (measure.getMeasureId() != null) ? measure.getMeasureId() : FirebaseDatabase.getInstance().getReference().push().getKey();

        childUpdates.put(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + Costants.DIARY_DETAIL_MEASURES + "/" + measureID, measure);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live listener for a diary's measures; each event sends the whole list to the presenter.
     */
    public void retrieveMeasures(String diaryId) {
        // The list is reset before attaching, since the new listener replays every stored measure.
        mCurrentMeasures = new ArrayList<>();
        if (myRefMeasures != null)
            myRefMeasures.removeEventListener(childEventListenerRetrieveMeasure);

        myRefMeasures = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diaryId + "/" + Costants.DIARY_DETAIL_MEASURES);
        childEventListenerRetrieveMeasure = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Each added measure gets its id from the snapshot key and is appended; the whole
                // list then goes to the presenter.
                Measure measure = dataSnapshot.getValue(Measure.class);
                measure.setMeasureId(dataSnapshot.getKey());
                mCurrentMeasures.add(measure);
                mPresenter.refreshMeasures(mCurrentMeasures);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // The changed measure replaces the entry with the same id, compared without regard
                // to case, in a new list that keeps the order.
                Measure measure = dataSnapshot.getValue(Measure.class);
                String key = dataSnapshot.getKey();
                measure.setMeasureId(key);
                ArrayList<Measure> tempMeasures = new ArrayList<>();
                for (Measure measure1 : mCurrentMeasures) {
                    tempMeasures.add(measure1.getMeasureId().equalsIgnoreCase(key) ? measure : measure1);
                }
                mCurrentMeasures = tempMeasures;
                mPresenter.refreshMeasures(mCurrentMeasures);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A new list without the removed key replaces the field before the presenter is
                // refreshed.
                String key = dataSnapshot.getKey();
                ArrayList<Measure> tempMeasures = new ArrayList<>();
                for (Measure measure1 : mCurrentMeasures) {
                    if (!measure1.getMeasureId().equalsIgnoreCase(key)) {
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
     * Writes the worker group whole under the Workers section, reusing idWorker to overwrite or
     * taking a new push key to add; the outcome goes through resultListener.
     */
    public void saveWorker(Diary diary, WorkerCont worker) {
        Map<String, Object> childUpdates = new HashMap<>();
        String workerID = (worker.getIdWorker() != null) ? worker.getIdWorker() : FirebaseDatabase.getInstance().getReference().push().getKey();

        childUpdates.put(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + Costants.DIARY_DETAIL_WORKERS + "/" + workerID, worker);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
        resultListener(task);
    }

    /**
     * Live listener for a diary's workers, kept the same way as measures.
     */
    public void retrieveWorkers(String diaryId) {
        // The list is reset before attaching, since the new listener replays every stored worker
        // group.
        mCurrentWorker = new ArrayList<>();
        if (myRefWorker != null)
            myRefWorker.removeEventListener(childEventListenerRetrieveWorker);

        myRefWorker = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diaryId + "/" + Costants.DIARY_DETAIL_WORKERS);
        childEventListenerRetrieveWorker = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // Each added worker group takes its id from the snapshot key before it is appended
                // and the list is sent.
                WorkerCont worker = dataSnapshot.getValue(WorkerCont.class);
                worker.setIdWorker(dataSnapshot.getKey());
                mCurrentWorker.add(worker);
                mPresenter.refreshWorkers(mCurrentWorker);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String previousChildName) {
                // The changed group replaces the entry with the same id, compared without regard
                // to case, and a new list is stored.
                WorkerCont worker = dataSnapshot.getValue(WorkerCont.class);
                String key = dataSnapshot.getKey();
                worker.setIdWorker(key);
                ArrayList<WorkerCont> tempWorkers = new ArrayList<>();
                for (WorkerCont worker1 : mCurrentWorker) {
                    tempWorkers.add(worker1.getIdWorker().equalsIgnoreCase(key) ? worker : worker1);
                }
                mCurrentWorker = tempWorkers;
                mPresenter.refreshWorkers(mCurrentWorker);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Every group except the removed key is copied into a new list.
                String key = dataSnapshot.getKey();
                ArrayList<WorkerCont> tempWorkers = new ArrayList<>();
                for (WorkerCont worker1 : mCurrentWorker) {
                    if (!worker1.getIdWorker().equalsIgnoreCase(key)) {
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
     * Loads a diary's whole detail in one read for a single refreshAll, then switches to
     * per-section live listeners.
     */
    public void retrieveDiaryDetail(final String idDiary) {
        // The feedback lists are local to this read and handed only to refreshAll. Workers,
        // measures and info use the shared fields, which are reset here so a previously opened
        // diary's entries are not carried into this one.
        final ArrayList<Feedback> annotations = new ArrayList<>(), observations = new ArrayList<>(), signs = new ArrayList<>();
        mCurrentWorker = new ArrayList<>();
        mCurrentMeasures = new ArrayList<>();
        mCurrentInfo = null;

        // A detail read that has not fired yet for a previous diary is detached, so it cannot call
        // refreshAll with the wrong diary.
        if (myRefDiaryDetail != null)
            myRefDiaryDetail.removeEventListener(valueEventListener);

        // For example diary d1 gives the node TABLE_DIARY_DETAIL/d1, which holds all its sections.
        myRefDiaryDetail = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + idDiary);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Two levels: the section name, then its entries keyed by id. With several info
                // entries the last one in key order wins.
                for (DataSnapshot child1 : dataSnapshot.getChildren()) {
                    for (DataSnapshot child2 : child1.getChildren()) {
                        // Sections with any other name are passed over.
                        switch (child1.getKey()) {
                            case Costants.DIARY_DETAIL_INFO:
                                DiaryInfo diaryInfo = child2.getValue(DiaryInfo.class);
                                diaryInfo.setInfoId(child2.getKey());
                                mCurrentInfo = diaryInfo;
                                break;
                            case Costants.DIARY_DETAIL_ANNOTATION:
                            case Costants.DIARY_DETAIL_OBSERVATION:
                            case Costants.DIARY_DETAIL_SIGN:
                                Feedback feedback = child2.getValue(Feedback.class);
                                feedback.setFeedbackId(child2.getKey());
                                // The list is chosen by section name: Signs go to signs,
                                // Observations to observations, and anything else in this case
                                // group to annotations.
                                String section = child1.getKey();
                                (section.equals(Costants.DIARY_DETAIL_SIGN) ? signs : section.equals(Costants.DIARY_DETAIL_OBSERVATION) ? observations : annotations).add(feedback);
                                break;
                            case Costants.DIARY_DETAIL_WORKERS:
                                WorkerCont worker = child2.getValue(WorkerCont.class);
                                worker.setIdWorker(child2.getKey());
                                mCurrentWorker.add(worker);
                                break;
                            case Costants.DIARY_DETAIL_MEASURES:
                                Measure measure = child2.getValue(Measure.class);
                                measure.setMeasureId(child2.getKey());
                                mCurrentMeasures.add(measure);
                                break;
                        }
                    }
                }
                // refreshAll receives the info, which is null when the diary has no info entry,
                // together with the five lists gathered above.
                mPresenter.refreshAll(mCurrentInfo, annotations, mCurrentMeasures, mCurrentWorker, observations, signs);
                // Each retrieve call resets its own list, and the child listeners replay every
                // stored entry, so the lists are rebuilt, not doubled.
                retrieveInfo(idDiary);
                retrieveFeedbacks(idDiary, Costants.ANNOTATION);
                retrieveFeedbacks(idDiary, Costants.OBSERVATION);
                retrieveFeedbacks(idDiary, Costants.SIGN);
                retrieveMeasures(idDiary);
                retrieveWorkers(idDiary);

                // One-shot: the per-section listeners above take over live updates.
                myRefDiaryDetail.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        // addValueEventListener delivers the node's current content first, and the handler then
        // removes itself, so this works as a single read that removeListener can still cancel
        // before it fires.
        myRefDiaryDetail.addValueEventListener(valueEventListener);
    }

    /**
     * Uploads a generated diary PDF to storage, then records it in the legacy folder nodes or
     * through the file-manager endpoint, depending on the project.
     */
    public void uploadDiary(final Document doc) {
        // Project, user and dynamic id are captured before the upload, so the callbacks use the
        // values current when this method was called.
        final Project curP = mPresenter.getSelectedProject();
        final User mySelf = mPresenter.getCurrentUser();
        final String dynamicID = mPresenter.getDynamicUserID();
        // One push key names both the storage folder and the record of the file, the folder-detail
        // entry or the file-manager call, so the PDF and its record share the same key.
        final String fileKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        // For example "p1", "k9" and "report.pdf" give "p1/k9/report.pdf".
        final String objectName = curP.getId() + "/" + fileKey + "/" + doc.getName();
        final StorageReference fileRef = FirebaseStorage.getInstance().getReference().child(objectName);

        // getLocalUrl is a local file path, which is uploaded as a file Uri.
        Uri mUri = Uri.fromFile(new File(doc.getLocalUrl()));
        UploadTask uploadTask = fileRef.putFile(mUri);

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return fileRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    // The download URL is set on the document before the document is written or
                    // sent, so the record carries it.
                    doc.setUrlCloud(task.getResult().toString());

                    Map<String, Object> childUpdates = new HashMap<>();
                    if (!curP.isNewFileManager()) {
                        // Legacy projects keep diaries in the fixed diary folder.
                        Folder folder = new Folder(mPresenter.getDiaryString(), dynamicID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                        childUpdates.put(Costants.TABLE_FOLDER_LIST + "/" + dynamicID + "/" + curP.getId() + "/" + Costants.DIARY_FOLDER, folder);
                        childUpdates.put(Costants.TABLE_FOLDER_DETAIL + "/" + dynamicID + "/" + curP.getId() + "/" + Costants.DIARY_FOLDER + "/" + fileKey, doc);
                    } else {
                        // The admin id comes from the presenter's auth permission and is passed
                        // through Util.isStringNull before it reaches the endpoint.
                        String at = mPresenter.getAuthPermission().getId_admin();
                        // The byte size text is parsed as a long, for example "52340" gives 52340;
                        // a null or empty size gives 0.
                        long fileSize = (doc.getSizeByte() != null && !doc.getSizeByte().equalsIgnoreCase("")) ? Long.parseLong(doc.getSizeByte()) : 0;
                        FileManagerEndpoints.uploadFileInStaticFolder(mySelf, curP.getId(), Util.getLocalLanguage(), "diary",
                                "application/pdf", fileKey, doc.getName(), objectName, doc.getUrlCloud(), fileSize, Util.isStringNull(at));
                    }

                    // In the file-manager branch the map stays empty; the callback still follows
                    // this write's outcome.
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            mPresenter.onUploadFileCompleted(200);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mPresenter.onUploadFileCompleted(500);
                        }
                    });
                } else {
                    // A failed upload or URL request reports 500 through onUploadFileCompleted,
                    // and no record is made.
                    mPresenter.onUploadFileCompleted(500);
                }
            }
        });
    }

    /**
     * The detail node is deleted first and the list entry only after that succeeds.
     */
    public void deleteDiary(final Diary diary) {
        // The project is captured so that the list path built after the first delete uses the
        // project selected at call time.
        final Project curP = mPresenter.getSelectedProject();

        DatabaseReference diaryRef = FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId());
        diaryRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Runs only after the detail is gone; its own success or failure then goes through
                // removeValue to onRemoveCompleted.
                removeValue(FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARIES + "/" + mPresenter.getDynamicUserID() + "/" + curP.getId() + "/" + diary.getDiaryId()));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // If the detail delete fails, the list entry is left in place and 500 is reported.
                mPresenter.onRemoveCompleted(500);
            }
        });
    }

    /**
     * Deletes only the measure node named by its id; the live measure listener then removes it
     * from the list.
     */
    public void deleteMeasure(Diary diary, Measure measure) {
        removeValue(FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + Costants.DIARY_DETAIL_MEASURES + "/" + measure.getMeasureId()));
    }

    /**
     * Deletes only the worker node named by its id; the live worker listener then updates the
     * list.
     */
    public void deleteWorkers(Diary diary, WorkerCont worker) {
        removeValue(FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + Costants.DIARY_DETAIL_WORKERS + "/" + worker.getIdWorker()));
    }

    /**
     * Types 3, 4 and 5 choose Signs, Observations or Annotations, as in writeFeedback. Any other
     * type deletes nothing and reports nothing.
     */
    public void deleteFeedback(Diary diary, Feedback feedback, int type) {
        String section = feedbackSection(type);
        if (section != null)
            removeValue(FirebaseDatabase.getInstance().getReference().child(Costants.TABLE_DIARY_DETAIL + "/" + diary.getDiaryId() + "/" + section + "/" + feedback.getFeedbackId()));
    }

    /**
     * Single read of the current user's letterhead; null when the node does not exist.
     */
    public void retrieveLetterHead() {
        // The letterhead node is keyed by the current user's id, not the dynamic user id used for
        // diaries.
        User myUser = mPresenter.getCurrentUser();
        myRefLetterHead = FirebaseDatabase.getInstance().getReference(Costants.TABLE_LETTER_HEAD).child(myUser.getId());
        myRefLetterHead.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mPresenter.onLetterHeadRetrieved(snapshot.getValue(LetterheadInfo.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read reaches the presenter as read result 500.
                mPresenter.onReadCompleted(500);
            }
        });
    }

    /**
     * Shared delete helper: removes the node and reports 200 or 500 through onRemoveCompleted.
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
     * Logs a create-PDF event tagged with the diary constant; nothing is written to the database
     * here.
     */
    public void writeFacebookCreateReportEvent(Activity activity) {
        FacebookEventManager.writeCreatePDFEvent(activity, Costants.FB_DIARY);
    }
}
