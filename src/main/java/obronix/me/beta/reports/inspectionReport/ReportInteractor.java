/*
 * Stores and loads inspection reports for the selected project in Firebase Realtime Database and
 * uploads their images and PDFs to Firebase Storage. Each outcome goes back to ReportPresenter as
 * a code: 200 on success, 500 on failure or cancellation. The inspection list lives under
 * inspection_list/<dynamic user id>/<project id>. Each inspection's sections (InspectionInfo,
 * Inspectors, FoundThat, Comments, Attachments, Signs, PdfAttached) live under
 * inspection_detail/<inspection id>. retrieveInspectionDetail reads one inspection once, hands it
 * all to the presenter, and then starts one child listener per section. Those listeners keep the
 * section list fields in step with the database. Writes are multi-path updateChildren maps, and
 * several save methods log a START event before writing and a COMPLETE or FAILED event after it
 * through resultListener.
 */
package obronix.me.beta.reports.inspectionReport;

import obronix.me.beta.cameraBurst.PreviewObject;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.model.NotificationObject;
import obronix.me.beta.fileManager.utils.FileManagerEndpoints;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.util.GalleryUtilInteractor;
import obronix.me.beta.gallery.util.UtilGallery;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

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
 * Keeps one DatabaseReference and one listener field per observed node. Each retrieve method can
 * then detach its earlier listener before attaching a new one. Firebase keeps a listener attached
 * until it is removed, so without this, switching inspections would leave old listeners sending
 * the previous inspection's events to the presenter.
 */
public class ReportInteractor {

    /**
     * Source of the current user, selected project, dynamic user id and admin id, and the receiver
     * of every result and refreshed list produced here.
     */
    private final ReportPresenter mPresenter;
    /**
     * myRefInspections and myRefInspectionDetail start as null, and the null checks in
     * retrieveInspections and retrieveInspectionDetail use that to tell a first call from a later
     * one. The section references default to null in the same way.
     */
    private DatabaseReference myRefInspections = null, myRefInspectionDetail = null, myRefInfo, myRefInspectors;
    private DatabaseReference myRefFoundThat, myRefComment, myRefAttachment, myRefSign, myRefPdfAttached, myRefLetterHead;
    /**
     * Each listener field is paired with the reference of the same name, so removeEventListener is
     * always called on the node the listener was attached to.
     */
    private ChildEventListener childEventListenerRetrieveInspections, childEventListenerRetrieveInfo, childEventListenerRetrieveInspector;
    private ChildEventListener childEventListenerRetrieveFoundThat, childEventListenerRetrieveComment;
    private ChildEventListener childEventListenerRetrieveAttachment, childEventListenerRetrieveSign, childEventListenerRetrievePdfAttached;
    /**
     * Each section list mirrors the children of one database node. On an add event the same
     * instance is extended and passed to the presenter again. On a change or remove event, and on
     * each retrieve call, a new instance replaces it.
     */
    private ArrayList<Inspection> mCurrentInspectionList = new ArrayList<>();
    private ArrayList<Inspector> mCurrentInspectors = new ArrayList<>();
    private ArrayList<Feedback> mCurrentFoundThat = new ArrayList<>();
    private ArrayList<Feedback> mCurrentComment = new ArrayList<>();
    private ArrayList<Feedback> mCurrentAttachment = new ArrayList<>();
    private ArrayList<Feedback> mCurrentSign = new ArrayList<>();
    private ArrayList<Document> mCurrentPdfAttached = new ArrayList<>();
    /**
     * valueEventListener is the one-shot reader of a whole inspection detail;
     * valueEventListenerRetrieveInspections reports whether the inspection list is empty.
     */
    private ValueEventListener valueEventListener, valueEventListenerRetrieveInspections;
    /**
     * Last InspectionInfo read by retrieveInspectionDetail. It is null when the inspection has no
     * InspectionInfo child. When there are several, the last one iterated wins.
     */
    private InspectionInfo mCurrentInfo;
    private Activity activity;


    /**
     * Only stores the collaborators; no listener is attached until a retrieve method is called.
     */
    ReportInteractor(Activity activity, ReportPresenter presenter) {
        this.mPresenter = presenter;
        this.activity = activity;
    }

    /**
     * Writes the list entry and, for a new inspection, a first InspectionInfo in one updateChildren
     * call, so either both nodes are stored or neither is. An existing id means an UPDATE event.
     * Otherwise a new key is generated, and the caller learns it only through the list listener's
     * onChildAdded.
     */
    public void addNewInspection(Inspection inspection, String place, String date) {
        // The selected project and the current user are dereferenced without checks, so both must
        // be non-null when this is called.
        final Project curP = mPresenter.getSelectedProject();

        final User mySelf = mPresenter.getCurrentUser();

        BigQueryManager.Events.Inspection event;
        String inspectionId;

        Map<String, Object> updateMap = new HashMap<>();
        // Reusing the existing id makes the list put below overwrite the same entry in place
        // instead of creating a second one.
        if (inspection.getIdInspection() != null) {
            event = BigQueryManager.Events.Inspection.UPDATE;
            inspectionId = inspection.getIdInspection();
        } else {
            event = BigQueryManager.Events.Inspection.SAVE_NEW;
            // push().getKey() only generates a time-ordered unique key on the device; nothing is
            // written until updateChildren runs.
            inspectionId = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        // Logs START with the same event that resultListener later completes with COMPLETE or
        // FAILED, so each save shows up as a start and end pair.
        writeInspectionEvent(
                event,
                BigQueryManager.Events.Statuses.START,
                "", "",
                null,
                "",
                ""
        );

        // For dynamic user u1, project p1 and key k the path is inspection_list/u1/p1/k.
        updateMap.put("inspection_list/" + mPresenter.getDynamicUserID() + "/" + curP.getId() + "/" + inspectionId, inspection);
        // A key is generated on every call but is used only when the inspection is new.
        String idInfo = FirebaseDatabase.getInstance().getReference().push().getKey();

        // The info gets the device's formatted time from Util and the ServerValue.TIMESTAMP
        // placeholder, which the database replaces with its own millisecond time when the write
        // lands.
        InspectionInfo info = new InspectionInfo(place, date, mySelf.getName() + " " + mySelf.getSurname(), mySelf.getId(), Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
        info.setUnixTimestamp(ServerValue.TIMESTAMP);

        // Only a new inspection gets a first InspectionInfo. updateChildren touches only the
        // listed paths, so an update leaves the existing info nodes unchanged.
        if (inspection.getIdInspection() == null) updateMap.put("inspection_detail/" + inspectionId + "/InspectionInfo/" + idInfo, info);

        //aggiorno send in blue
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.INSPECTION_DRAFT);

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        Task<Void> task = database.updateChildren(updateMap);
        // resultListener sends onAddCompleted(200 or 500) and writes the closing event once the
        // write settles.
        resultListener(task, event, "", "");
    }

    /**
     * Attaches a child listener that mirrors the project's inspections into
     * mCurrentInspectionList, and a value listener that reports whether there are any. Both stay
     * attached until the next call replaces them.
     */
    public void retrieveInspections() {
        Project curP = mPresenter.getSelectedProject();
        mPresenter.getCurrentUser();

        // Cleared first because a newly attached child listener replays every existing child as
        // onChildAdded, which would otherwise add the old entries a second time.
        mCurrentInspectionList = new ArrayList<>();

        // Both old listeners are removed before the reference is replaced; once myRefInspections
        // points elsewhere they could no longer be detached.
        if (myRefInspections != null) {
            myRefInspections.removeEventListener(childEventListenerRetrieveInspections);
            myRefInspections.removeEventListener(valueEventListenerRetrieveInspections);
        }
        myRefInspections = FirebaseDatabase.getInstance().getReference("inspection_list").child(mPresenter.getDynamicUserID()).child(curP.getId());
        childEventListenerRetrieveInspections = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The selected index is compared after the add. Example: with index 2, the third
                // child raises the size to 3, so 2 == 3 - 1 and that inspection's detail is
                // loaded. This happens on non-smartphone layouts only.
                int index = mPresenter.getSelectedInspectionIndex();
                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                // The key is not part of the stored value, so it is copied onto the object; the
                // change and remove handlers match entries by this id.
                inspection.setIdInspection(dataSnapshot.getKey());
                mCurrentInspectionList.add(inspection);
                if (mCurrentInspectionList.size() > 0 && index == mCurrentInspectionList.size() - 1 && !mPresenter.isSmartphone()) {
                    retrieveInspectionDetail(inspection.getIdInspection());
                }


                // Called once per child, so an initial load of N inspections refreshes the
                // presenter N times with a growing list.
                mPresenter.refreshInspectionList(mCurrentInspectionList);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Rebuilds the list, putting the new value in place of the entry whose id matches
                // the key case-insensitively. Example: [a, b, c] with b changed gives [a, b', c],
                // keeping the order.
                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                String idInspection = dataSnapshot.getKey();
                inspection.setIdInspection(idInspection);
                ArrayList<Inspection> newList = new ArrayList<>();
                for (Inspection current : mCurrentInspectionList) {
                    if (current.getIdInspection().equalsIgnoreCase(idInspection))
                        newList.add(inspection);
                    else
                        newList.add(current);
                }
                mCurrentInspectionList = newList;
                mPresenter.refreshInspectionList(mCurrentInspectionList);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Keeps every entry whose id differs from the removed key. A key not in the list
                // leaves it unchanged, but the presenter is still refreshed.
                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                String idInspection = dataSnapshot.getKey();
                inspection.setIdInspection(idInspection);
                ArrayList<Inspection> newList = new ArrayList<>();
                for (Inspection current : mCurrentInspectionList) {
                    if (!current.getIdInspection().equalsIgnoreCase(idInspection))
                        newList.add(current);
                }
                mCurrentInspectionList = newList;
                mPresenter.refreshInspectionList(mCurrentInspectionList);
            }

            // Moves are ignored, so the list keeps the order in which children were added.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, for example one refused by database rules, is reported as 500.
                mPresenter.onReadCompleted(500);
            }
        };

        myRefInspections.addChildEventListener(childEventListenerRetrieveInspections);
        // Fires on the initial load and again on every change below the node. It passes 1 when at
        // least one inspection exists and 0 when the node is empty or missing.
        valueEventListenerRetrieveInspections = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue() is null when the node has no data at all.
                if (dataSnapshot.getValue() != null) {
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
                } else {
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInspections.addValueEventListener(valueEventListenerRetrieveInspections);
    }

    /**
     * Writes an InspectionInfo under the inspection, reusing info's id when it has one and
     * generating a key otherwise. Only place, date, createdBy and createdById are carried over
     * from info. Both timestamps are set fresh on each save.
     */
    public void saveInfo(Inspection mCurrentInspection, InspectionInfo info) {

        Map<String, Object> updateMap = new HashMap<>();

        // The inspection id comes from the list key set by retrieveInspections or from the save
        // methods, and it must be set before saving.
        String idInspection = mCurrentInspection.getIdInspection();

        BigQueryManager.Events.Inspection event;
        String idInfo;

        if (info.getInfoId() != null) {
            event = BigQueryManager.Events.Inspection.UPDATE;
            idInfo = info.getInfoId();
        } else {
            event = BigQueryManager.Events.Inspection.SAVE_INFO;
            idInfo = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        // A new object is written instead of info itself, so only the fields passed to this
        // constructor are stored.
        InspectionInfo updated = new InspectionInfo(
                info.getPlace(),
                info.getDate(),
                info.getCreatedBy(),
                info.getCreatedById(),
                Util.getCurrentTimestamp(),
                ServerValue.TIMESTAMP
        );

        writeInspectionEvent(event,
                BigQueryManager.Events.Statuses.START,
                "",
                "",
                null,
                "",
                ""
        );

        // Example: inspection i1 and info key f1 give inspection_detail/i1/InspectionInfo/f1.
        updateMap.put("inspection_detail/" + idInspection + "/InspectionInfo/" + idInfo, updated);

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = database.updateChildren(updateMap);
        resultListener(task, event, "", "");
    }

    /**
     * Reads an inspection's whole detail node once, sends everything to the presenter in a single
     * refreshAll, and then hands each section to its own live child listener.
     */
    public void retrieveInspectionDetail(String idInspection) {
        // All lists are reset first so that items of a previously selected inspection are not
        // merged into this one.
        mCurrentInspectors = new ArrayList<>();
        mCurrentFoundThat = new ArrayList<>();
        mCurrentComment = new ArrayList<>();
        mCurrentAttachment = new ArrayList<>();
        mCurrentSign = new ArrayList<>();
        mCurrentPdfAttached = new ArrayList<>();

        // Reset so that an inspection without an InspectionInfo child reaches refreshAll as null
        // instead of showing the previous inspection's info.
        mCurrentInfo = null;

        // Detaches a read still pending for an earlier inspection, whose result would otherwise
        // overwrite these lists.
        if (myRefInspectionDetail != null) {
            myRefInspectionDetail.removeEventListener(valueEventListener);
        }
        myRefInspectionDetail = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection);
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The outer loop walks section nodes and the inner loop their items; a section key
                // matching no case is skipped.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Logs each section key found in the detail node.
                    Log.i("pop", "" + child.getKey());
                    for (DataSnapshot item : child.getChildren()) {
                        switch (child.getKey()) {
                            case "InspectionInfo": {
                                InspectionInfo mCurrentInfo = item.getValue(InspectionInfo.class);
                                String key = item.getKey();
                                mCurrentInfo.setInfoId(key);
                                // Assigned to the field because the local variable above shadows
                                // it.
                                ReportInteractor.this.mCurrentInfo = mCurrentInfo;
                                break;
                            }
                            case "Inspectors": {
                                Inspector inspector = item.getValue(Inspector.class);
                                String key = item.getKey();
                                inspector.setInspectorId(key);
                                mCurrentInspectors.add(inspector);
                                break;
                            }
                            case "FoundThat": {
                                Feedback found = item.getValue(Feedback.class);
                                String key = item.getKey();
                                found.setFeedbackId(key);
                                mCurrentFoundThat.add(found);
                                break;
                            }
                            case "Comments": {
                                Feedback comment = item.getValue(Feedback.class);
                                String key = item.getKey();
                                comment.setFeedbackId(key);
                                mCurrentComment.add(comment);
                                break;
                            }
                            case "Attachments": {
                                Feedback attachment = item.getValue(Feedback.class);
                                String key = item.getKey();
                                attachment.setFeedbackId(key);
                                mCurrentAttachment.add(attachment);
                                break;
                            }
                            case "Signs": {
                                Feedback sign = item.getValue(Feedback.class);
                                String key = item.getKey();
                                sign.setFeedbackId(key);
                                mCurrentSign.add(sign);
                                break;
                            }
                            case "PdfAttached": {
                                Document pdfAttached = item.getValue(Document.class);
                                String key = item.getKey();
                                pdfAttached.setIdContent(key);
                                mCurrentPdfAttached.add(pdfAttached);
                                break;
                            }
                        }
                    }
                }
                // The lists handed over here are the instances filled above; the section
                // retrievers below replace the fields with new ones.
                mPresenter.refreshAll(mCurrentInfo, mCurrentInspectors, mCurrentFoundThat, mCurrentComment, mCurrentAttachment, mCurrentSign, mCurrentPdfAttached);
                // Each retriever resets its own list and attaches a child listener. That listener
                // replays the existing children as adds, so the presenter receives the same data
                // again, section by section.
                retrieveInfo(idInspection);
                retrieveInspectors(idInspection);
                retrieveFoundThat(idInspection);
                retrieveComment(idInspection);
                retrieveAttachment(idInspection);
                retrieveSign(idInspection);
                retrievePdfAttached(idInspection);
                // Detaches itself after the first snapshot, so this listener acts as a single
                // read; later edits reach the presenter only through the section listeners.
                myRefInspectionDetail.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Reported as 500; the section listeners are not started when this read is
                // cancelled.
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInspectionDetail.addValueEventListener(valueEventListener);
    }

    /**
     * Live listener on InspectionInfo; it keeps no list and sends each added or changed info to
     * the presenter on its own.
     */
    public void retrieveInfo(String idInspection) {
        if (myRefInfo != null) {
            myRefInfo.removeEventListener(childEventListenerRetrieveInfo);
        }
        // Detaching first keeps only one info listener active, for the most recently requested
        // inspection.
        myRefInfo = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/InspectionInfo");
        childEventListenerRetrieveInfo = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Info id is copied from the snapshot key so that deleteInfo and saveInfo can
                // address the same node.
                InspectionInfo result = dataSnapshot.getValue(InspectionInfo.class);
                String key = dataSnapshot.getKey();
                result.setInfoId(key);
                mPresenter.refreshInfo(result);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                InspectionInfo result = dataSnapshot.getValue(InspectionInfo.class);
                String key = dataSnapshot.getKey();
                result.setInfoId(key);
                mPresenter.refreshInfo(result);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // On removal the presenter gets an InspectionInfo built from five empty strings in
                // place of the deleted one.
                mPresenter.refreshInfo(new InspectionInfo("", "", "", "", ""));
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInfo.addChildEventListener(childEventListenerRetrieveInfo);
    }

    /**
     * Live mirror of the Inspectors node in mCurrentInspectors; every add, change or remove sends
     * the updated list to refreshInspectors.
     */
    public void retrieveInspectors(String idInspection) {
        // Reset because the newly attached listener replays all existing inspectors as adds.
        mCurrentInspectors = new ArrayList<>();
        if (myRefInspectors != null) {
            myRefInspectors.removeEventListener(childEventListenerRetrieveInspector);
        }
        myRefInspectors = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/Inspectors");
        childEventListenerRetrieveInspector = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Inspector result = dataSnapshot.getValue(Inspector.class);
                String key = dataSnapshot.getKey();
                // The id comes from the snapshot key and is what saveInspector reuses to overwrite
                // this inspector instead of adding a new one.
                result.setInspectorId(key);
                // The same list instance is extended and sent, so the presenter may hold the very
                // list that later adds grow.
                mCurrentInspectors.add(result);
                mPresenter.refreshInspectors(mCurrentInspectors);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Inspector inspector = dataSnapshot.getValue(Inspector.class);
                String key = dataSnapshot.getKey();

                inspector.setInspectorId(key);
                // Builds a new list with the changed inspector in the position of the old one,
                // matched case-insensitively on id.
                ArrayList<Inspector> newList = new ArrayList<>();

                for (Inspector current : mCurrentInspectors) {
                    if (current.getInspectorId().equalsIgnoreCase(key)) {
                        newList.add(inspector);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentInspectors = newList;
                mPresenter.refreshInspectors(mCurrentInspectors);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Inspector inspector = dataSnapshot.getValue(Inspector.class);

                String key = dataSnapshot.getKey();

                inspector.setInspectorId(key);
                // Filters out the removed inspector; the removed value is read only to set its id.
                ArrayList<Inspector> newList = new ArrayList<>();
                for (Inspector current : mCurrentInspectors) {
                    if (!current.getInspectorId().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentInspectors = newList;
                mPresenter.refreshInspectors(mCurrentInspectors);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInspectors.addChildEventListener(childEventListenerRetrieveInspector);
    }

    /**
     * Live mirror of the FoundThat node in mCurrentFoundThat, sent to refreshFoundThat after each
     * event.
     */
    public void retrieveFoundThat(String idInspection) {
        // Reset because attaching the listener replays every existing item as an add.
        mCurrentFoundThat = new ArrayList<>();
        if (myRefFoundThat != null) {
            myRefFoundThat.removeEventListener(childEventListenerRetrieveFoundThat);
        }
        myRefFoundThat = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/FoundThat");
        childEventListenerRetrieveFoundThat = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Feedback result = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                // Feedback ids come from snapshot keys; writeFeedback and deleteFeedback use them
                // to address the same node.
                result.setFeedbackId(key);
                mCurrentFoundThat.add(result);
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                feedback.setFeedbackId(key);
                // Replaces the matching entry while keeping order. Example: ids [x, y] with y
                // changed gives [x, y'].
                ArrayList<Feedback> newList = new ArrayList<>();

                for (Feedback current : mCurrentFoundThat) {
                    if (current.getFeedbackId().equalsIgnoreCase(key)) {
                        newList.add(feedback);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentFoundThat = newList;
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Feedback feedback = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                feedback.setFeedbackId(key);
                // Keeps every entry except the one whose id equals the removed key, ignoring case.
                ArrayList<Feedback> newList = new ArrayList<>();
                for (Feedback current : mCurrentFoundThat) {
                    if (!current.getFeedbackId().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentFoundThat = newList;
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefFoundThat.addChildEventListener(childEventListenerRetrieveFoundThat);
    }

    /**
     * Live mirror of the Comments node in mCurrentComment, sent to refreshComment after each
     * event.
     */
    public void retrieveComment(String idInspection) {
        // Reset because the new listener replays existing comments as adds.
        mCurrentComment = new ArrayList<>();
        if (myRefComment != null) {
            myRefComment.removeEventListener(childEventListenerRetrieveComment);
        }
        myRefComment = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/Comments");
        childEventListenerRetrieveComment = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Feedback result = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                // The key becomes the feedback id used when the comment is edited or deleted.
                result.setFeedbackId(key);
                mCurrentComment.add(result);
                mPresenter.refreshComment(mCurrentComment);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Feedback comment = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                comment.setFeedbackId(key);
                // New list with the changed comment in its old position; entries whose id does not
                // match are kept as they are.
                ArrayList<Feedback> newList = new ArrayList<>();

                for (Feedback current : mCurrentComment) {
                    if (current.getFeedbackId().equalsIgnoreCase(key)) {
                        newList.add(comment);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentComment = newList;
                mPresenter.refreshComment(mCurrentComment);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Feedback comment = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                comment.setFeedbackId(key);
                // Removal filter on id; an unknown key leaves the list as it was, though the
                // presenter is still refreshed.
                ArrayList<Feedback> newList = new ArrayList<>();
                for (Feedback current : mCurrentComment) {
                    if (!current.getFeedbackId().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentComment = newList;
                mPresenter.refreshComment(mCurrentComment);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefComment.addChildEventListener(childEventListenerRetrieveComment);
    }

    /**
     * Live mirror of the Attachments node in mCurrentAttachment. Feedback written by the gallery
     * and camera burst methods also lands here.
     */
    public void retrieveAttachment(String idInspection) {
        // Reset because the new listener replays all existing attachments.
        mCurrentAttachment = new ArrayList<>();
        if (myRefAttachment != null) {
            myRefAttachment.removeEventListener(childEventListenerRetrieveAttachment);
        }
        myRefAttachment = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/Attachments");
        childEventListenerRetrieveAttachment = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Feedback result = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                // For attachments written from gallery or camera burst photos, this key is the
                // photo id or name used when they were written.
                result.setFeedbackId(key);
                mCurrentAttachment.add(result);
                mPresenter.refreshAttachment(mCurrentAttachment);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Feedback attachments = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                attachments.setFeedbackId(key);
                // Rebuilds the list with the changed attachment at the index of the one it
                // replaces.
                ArrayList<Feedback> newList = new ArrayList<>();

                for (Feedback current : mCurrentAttachment) {
                    if (current.getFeedbackId().equalsIgnoreCase(key)) {
                        newList.add(attachments);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentAttachment = newList;
                mPresenter.refreshAttachment(mCurrentAttachment);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Feedback attachments = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                attachments.setFeedbackId(key);
                // Drops the removed attachment by id and resends the list.
                ArrayList<Feedback> newList = new ArrayList<>();
                for (Feedback current : mCurrentAttachment) {
                    if (!current.getFeedbackId().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentAttachment = newList;
                mPresenter.refreshAttachment(mCurrentAttachment);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefAttachment.addChildEventListener(childEventListenerRetrieveAttachment);
    }

    /**
     * Live mirror of the Signs node in mCurrentSign, sent to refreshSign after each event.
     */
    public void retrieveSign(String idInspection) {
        // Reset so that the replayed adds from the new listener are not appended to an earlier
        // inspection's signs.
        mCurrentSign = new ArrayList<>();
        if (myRefSign != null) {
            myRefSign.removeEventListener(childEventListenerRetrieveSign);
        }
        myRefSign = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/Signs");
        childEventListenerRetrieveSign = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Feedback result = dataSnapshot.getValue(Feedback.class);
                String key = dataSnapshot.getKey();
                // Key copied into the feedback id for later edit and delete calls.
                result.setFeedbackId(key);
                mCurrentSign.add(result);
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Feedback sign = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                sign.setFeedbackId(key);
                // Change handling keeps order and swaps in the new value where the id matches.
                ArrayList<Feedback> newList = new ArrayList<>();

                for (Feedback current : mCurrentSign) {
                    if (current.getFeedbackId().equalsIgnoreCase(key)) {
                        newList.add(sign);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentSign = newList;
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Feedback sign = dataSnapshot.getValue(Feedback.class);

                String key = dataSnapshot.getKey();

                sign.setFeedbackId(key);
                // Removal keeps all signs whose id differs from the removed key.
                ArrayList<Feedback> newList = new ArrayList<>();
                for (Feedback current : mCurrentSign) {
                    if (!current.getFeedbackId().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentSign = newList;
                mPresenter.refreshSign(mCurrentSign);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefSign.addChildEventListener(childEventListenerRetrieveSign);
    }

    /**
     * Live mirror of the PdfAttached node in mCurrentPdfAttached. These are Document values,
     * matched by idContent rather than a feedback id.
     */
    public void retrievePdfAttached(String idInspection) {
        // Reset because the listener replays existing PDFs as adds.
        mCurrentPdfAttached = new ArrayList<>();
        if (myRefPdfAttached != null) {
            myRefPdfAttached.removeEventListener(childEventListenerRetrievePdfAttached);
        }
        myRefPdfAttached = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/PdfAttached");
        childEventListenerRetrievePdfAttached = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Document result = dataSnapshot.getValue(Document.class);
                String key = dataSnapshot.getKey();
                // idContent holds the database key that deletePdfAttached needs as pdfAttachedId.
                result.setIdContent(key);
                mCurrentPdfAttached.add(result);
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Document pdfAttached = dataSnapshot.getValue(Document.class);

                String key = dataSnapshot.getKey();

                pdfAttached.setIdContent(key);
                // Replaces the changed document in place, matched case-insensitively on idContent.
                ArrayList<Document> newList = new ArrayList<>();

                for (Document current : mCurrentPdfAttached) {
                    if (current.getIdContent().equalsIgnoreCase(key)) {
                        newList.add(pdfAttached);
                    } else {
                        newList.add(current);
                    }
                }

                mCurrentPdfAttached = newList;
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Document pdfAttached = dataSnapshot.getValue(Document.class);

                String key = dataSnapshot.getKey();

                pdfAttached.setIdContent(key);
                // Drops the removed document by idContent and resends the list.
                ArrayList<Document> newList = new ArrayList<>();
                for (Document current : mCurrentPdfAttached) {
                    if (!current.getIdContent().equalsIgnoreCase(key))
                        newList.add(current);
                }
                mCurrentPdfAttached = newList;
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefPdfAttached.addChildEventListener(childEventListenerRetrievePdfAttached);
    }

    /**
     * Writes an inspector under Inspectors/<id>, reusing its id for an update or generating one
     * for a new entry. The passed object's timestamps are overwritten before the write.
     */
    public void saveInspector(Inspection currentInspection, Inspector inspector) {
        Map<String, Object> updateMap = new HashMap<>();
        String idInspector;
        BigQueryManager.Events.Inspection event;

        if (inspector.getInspectorId() != null) {
            idInspector = inspector.getInspectorId();
            event = BigQueryManager.Events.Inspection.UPDATE;
        } else {
            idInspector = FirebaseDatabase.getInstance().getReference().push().getKey();
            event = BigQueryManager.Events.Inspection.SAVE_INSPECTOR;
        }

        // Both timestamps are refreshed on every save, so an update also moves them to the time of
        // the edit.
        inspector.setUnixTimestamp(ServerValue.TIMESTAMP);
        inspector.setTimestamp(Util.getCurrentTimestamp());

        writeInspectionEvent(event,
                BigQueryManager.Events.Statuses.START,
                "",
                "",
                null,
                "",
                ""
        );

        // Example: inspection i1 and inspector key n1 give inspection_detail/i1/Inspectors/n1.
        updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Inspectors/" + idInspector, inspector);
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = database.updateChildren(updateMap);

        resultListener(task, event, "", "");
    }

    /**
     * A feedback without a local image path is written at once. With one, the file is uploaded to
     * Storage first and the feedback is written only after its download URL is known.
     */
    public void addNewFeedback(Inspection currentInspection, Feedback feedback, int id) {

        Project curP = mPresenter.getSelectedProject();

        mPresenter.getCurrentUser();


        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // This key names the Storage folder only; the feedback's database key is chosen separately
        // in writeFeedback.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        // imageUrl is treated as a local file path here; a non-null value always starts an upload.
        if (feedback.getImageUrl() == null) {
            writeFeedback(feedback, id, currentInspection);
        } else {


            //gestisco l'upload della foto con progressione
            File f = new File(feedback.getImageUrl());
            Uri file = Uri.fromFile(f);
            // Example: project p1, inspection i1, key k and file a.jpg give
            // p1/inspections_images/i1/k/a.jpg.
            final StorageReference imagesRef = storageRef.child(curP.getId() + "/inspections_images/" + currentInspection.getIdInspection() + "/" + key + "/" + f.getName());
            UploadTask uploadTask = imagesRef.putFile(file);

            // Rethrowing the upload's exception fails the chained task, so getDownloadUrl is
            // skipped and the complete listener sees the failure.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return imagesRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(Task<Uri> task) {
                    if (task.isSuccessful()) {
                        String downloadUri = task.getResult().toString();
                        // The cloud URL is stored next to the local path, which is left as it was.
                        feedback.setImageCloudUrl("" + downloadUri);

                        if (feedback.getImageUrl() != null) {
                            // The download URL is also added to the photo folder through
                            // GalleryUtilInteractor, except when id is 3.
                            if (id != 3) {
                                GalleryUtilInteractor.addToPhotoFolder("", "", downloadUri, "", false);
                            }
                        }
                        // Writing only here guarantees the stored feedback already carries its
                        // cloud URL.
                        writeFeedback(feedback, id, currentInspection);

                    } else {
                        // Either the upload or the URL lookup failed; no feedback is written and
                        // 500 is reported.
                        mPresenter.onAddCompleted(500);
                    }
                }
            });

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Percentage of bytes sent. Example: 512 of 2048 bytes gives 25.0, shown as
                    // 25. With a total of 0 the division yields NaN, and casting NaN to int gives
                    // 0.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / (double) taskSnapshot.getTotalByteCount();
                    Util.setPercentageLoader((int) progress);
                }
            });

        }
    }

    /**
     * Uploads the file at doc's local path, then records it. Projects without the new file manager
     * get folder_list and folder_detail nodes; the others go through FileManagerEndpoints. The
     * same multi-path write also adds a notification for the admin.
     */
    public void uploadInspection(Document doc) {

        //prendo le info sull'utente e sul progetto
        Project curP = mPresenter.getSelectedProject();
        User mySelf = mPresenter.getCurrentUser();

        //setto i timestamp unix
        doc.setUnixTimestamp(ServerValue.TIMESTAMP);
        // Read once here and captured by the callbacks below for the folder paths.
        String dynamicID = mPresenter.getDynamicUserID();

        //creo il path di upload su firebase
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        // Example: project p1, key k and name report.pdf give p1/k/report.pdf. The same string is
        // passed as the Storage path to uploadFileInStaticFolder.
        String fileName = curP.getId() + "/" + key + "/" + doc.getName();
        final StorageReference imagesRef = storageRef.child(fileName);


        //prendo il file locale come Uri
        File f = new File(doc.getLocalUrl());
        // doc.getLocalUrl() must be a file path, since it is wrapped with Uri.fromFile.
        Uri uri = Uri.fromFile(f);


        // The download URL is requested only after a successful upload; see the continuation
        // below.
        UploadTask uploadTask = imagesRef.putFile(uri);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    String downloadUri = task.getResult().toString();

                    //creo il file con l'url del cloud
                    Map<String, Object> updateMap = new HashMap<>();
                    doc.setUrlCloud("" + downloadUri);

                    // Used both as the folder name and as text in the notification.
                    String folderName = mPresenter.getInspectionString();

                    // The folder entry is rewritten on each upload with the same fields and fresh
                    // timestamps; the document goes under the folder with the Storage key k.
                    if (!curP.isNewFileManager()) {
                        Folder folder = new Folder(folderName, dynamicID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                        updateMap.put("folder_list/" + dynamicID + "/" + curP.getId() + "/" + Costants.INSPECTION_FOLDER, folder);
                        updateMap.put("folder_detail/" + dynamicID + "/" + curP.getId() + "/" + Costants.INSPECTION_FOLDER + "/" + key, doc);
                    } else {
                        // Size is 0L when getSizeByte() is null or empty. Otherwise it is parsed
                        // with Long.parseLong, which throws NumberFormatException on non-numeric
                        // text.
                        FileManagerEndpoints.uploadFileInStaticFolder(
                                mySelf,
                                curP.getId(),
                                Util.getLocalLanguage(),
                                "inspection",
                                "application/pdf",
                                key,
                                doc.getName(),
                                fileName,
                                doc.getUrlCloud(),
                                doc.getSizeByte() != null && !doc.getSizeByte().equalsIgnoreCase("") ? Long.parseLong(doc.getSizeByte()) : 0L,
                                Util.isStringNull(mPresenter.getAuthPermission().getId_admin())
                        );
                    }


                    //creo il notification object
                    String idNotification = Util.getRandomKey();
                    // In the new file manager branch this notification is the only entry in
                    // updateMap.
                    User current = mPresenter.getCurrentUser();
                    String myAdminId = mPresenter.getAdminID();
                    NotificationObject notificationObject = new NotificationObject(idNotification, current.getId(), curP.getId(), Costants.INSPECTION_FOLDER, key, curP.getName(), folderName, doc.getName(), "application/pdf", folderName, true, ServerValue.TIMESTAMP, current.getName(), current.getSurname(), doc.getUrlCloud());
                    // Stored under updates_list/<admin id>/<random key>, so each upload adds a new
                    // notification.
                    updateMap.put("updates_list/" + myAdminId + "/" + idNotification, notificationObject);

                    // The notification and any folder nodes are written together; success runs the
                    // SendinBlueUtils update and then reports 200 with the document.
                    FirebaseDatabase.getInstance().getReference().updateChildren(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i("LINKU", "" + doc.getUrlCloud());
                            //aggiorno send in blue
                            SendinBlueUtils.writeLastReportToSB(SendinBlueUtils.INSPECTION_PDF, doc.getUrlCloud(), doc.getSizeByte());
                            mPresenter.onUploadFileCompleted(200, doc);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            mPresenter.onUploadFileCompleted(500, doc);
                        }
                    });

                } else {
                    // Upload or URL lookup failed; nothing is written to the database.
                    mPresenter.onUploadFileCompleted(500, doc);
                }

            }
        });
    }

    /**
     * Chooses the key and event, stamps the feedback, and puts it under the section chosen by id.
     * An existing id means UPDATE; a new feedback gets a generated key and the event mapped from
     * id by BigQueryManager.
     */
    private void writeFeedback(final Feedback feedback, int id, Inspection currentInspection) {
        Map<String, Object> updateMap = new HashMap<>();
        String newKey;
        BigQueryManager.Events.Inspection event;
        if (feedback.getFeedbackId() != null) {
            newKey = feedback.getFeedbackId();
            event = BigQueryManager.Events.Inspection.UPDATE;
        } else {
            newKey = FirebaseDatabase.getInstance().getReference().push().getKey();
            event = BigQueryManager.inspectionEventNameFromType(id);
        }

        feedback.setUnixTimestamp(ServerValue.TIMESTAMP);
        User me = mPresenter.getCurrentUser();
        // Without a current user the creator name is left unchanged.
        if (me != null) {
            feedback.setCreatorName(me.getName() + " " + me.getSurname());
        }
        // An id other than these four constants leaves updateMap empty, so no feedback node is
        // written.
        switch (id) {
            case Costants.FOUND_THAT: {
                updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/FoundThat/" + newKey, feedback);
                break;
            }
            case Costants.COMMENT: {
                updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Comments/" + newKey, feedback);
                break;
            }
            case Costants.ATTACHMENT: {
                updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Attachments/" + newKey, feedback);
                break;
            }
            case Costants.SIGN: {
                updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Signs/" + newKey, feedback);
                break;
            }
        }

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = database.updateChildren(updateMap);
        // The note and its backup travel into the COMPLETE or FAILED event.
        resultListener(task, event, feedback.getNote(), feedback.getNoteBackup());

    }

    /**
     * Removes the detail node first and the list entry only after that succeeds. A failure at the
     * first step leaves the list entry in place and reports 500.
     */
    public void deleteInspection(Inspection current) {
        mPresenter.getCurrentUser();
        Project curP = mPresenter.getSelectedProject();
        final String dynamicID = mPresenter.getDynamicUserID();

        // The nested removeValue reports the final 200 or 500 for the list entry.
        FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + current.getIdInspection()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //elimino dalla lista back
                removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_list/" + dynamicID + "/" + curP.getId() + "/" + current.getIdInspection()));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });


    }

    /**
     * Removes one info node; an attached info listener then sends the empty replacement through
     * onChildRemoved.
     */
    public void deleteInfo(Inspection currentInspection, InspectionInfo currentInfo) {
        removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/InspectionInfo/" + currentInfo.getInfoId()));
    }

    /**
     * Removes one inspector; the Inspectors listener drops it from mCurrentInspectors through
     * onChildRemoved.
     */
    public void deleteInspector(Inspection currentInspection, Inspector currentInspector) {
        removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/Inspectors/" + currentInspector.getInspectorId()));
    }

    /**
     * Maps id to a section like writeFeedback. For any other id nothing is removed and the
     * presenter receives no result.
     */
    public void deleteFeedback(Inspection currentInspection, Feedback currentFeedback, int id) {

        switch (id) {
            case Costants.FOUND_THAT: {
                removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/FoundThat/" + currentFeedback.getFeedbackId()));
                break;
            }
            case Costants.COMMENT: {
                removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/Comments/" + currentFeedback.getFeedbackId()));
                break;
            }
            case Costants.ATTACHMENT: {
                removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/Attachments/" + currentFeedback.getFeedbackId()));
                break;
            }
            case Costants.SIGN: {
                removeValue(FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + currentInspection.getIdInspection() + "/Signs/" + currentFeedback.getFeedbackId()));
                break;
            }
        }
    }

    /**
     * Uploads the given PDF Uri directly (it is not converted through File) and then records the
     * document under the inspection's PdfAttached node.
     */
    public void addPdfDocument(Document document, String inspectionId, Uri localPdf) {
        //prendo le info sull'utente e sul progetto
        Project curP = mPresenter.getSelectedProject();
        User mySelf = mPresenter.getCurrentUser();

        // Without a current user the creator name is left unchanged.
        if (mySelf != null) {
            document.setCreatorName(mySelf.getName() + " " + mySelf.getSurname());
        }

        //setto i timestamp unix
        document.setUnixTimestamp(ServerValue.TIMESTAMP);

        //creo il path di upload su firebase
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        // Example: user u1, project p1, key k and name x.pdf give
        // u1/p1/<INSPECTION_FOLDER>/k/x.pdf.
        final StorageReference imagesRef = storageRef.child(mPresenter.getDynamicUserID() + "/" + curP.getId() + "/" + Costants.INSPECTION_FOLDER + "/" + key + "/" + document.getName());
        UploadTask uploadTask = imagesRef.putFile(localPdf);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return imagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    String downloadUri = task.getResult().toString();

                    //creo il file con l'url del cloud
                    Map<String, Object> updateMap = new HashMap<>();
                    document.setUrlCloud("" + downloadUri);


                    // A second key, independent of the Storage key, becomes the PdfAttached child
                    // id and the document's idContent once read back.
                    String pdfKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                    updateMap.put("inspection_detail/" + inspectionId + "/PdfAttached/" + pdfKey, document);

                    // If retrievePdfAttached is listening on this inspection, the new child also
                    // arrives there as an add.
                    FirebaseDatabase.getInstance().getReference().updateChildren(updateMap)
                            .addOnSuccessListener(aVoid -> mPresenter.onPdfsAttachedUploadCompleted(200))
                            .addOnFailureListener(e -> mPresenter.onPdfsAttachedUploadCompleted(500));
                } else {
                    mPresenter.onPdfsAttachedUploadCompleted(500);
                }
            }
        });

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        });
    }

    /**
     * Removes the PdfAttached record and reports through removeValue.
     */
    public void deletePdfAttached(String inspectionId, String pdfAttachedId) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspectionId + "/PdfAttached/" + pdfAttachedId);
        removeValue(databaseReference);
    }

    /**
     * Single read of letterhead_Info/<user id>. A missing node gives a null LetterheadInfo, which
     * is still passed to the presenter.
     */
    public void retrieveLetterHead() {
        User currentUser = mPresenter.getCurrentUser();
        myRefLetterHead = FirebaseDatabase.getInstance().getReference("letterhead_Info").child(currentUser.getId());
        myRefLetterHead.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
                LetterheadInfo letterhead = ds.getValue(LetterheadInfo.class);
                mPresenter.onLetterHeadRetrieved(letterhead);
            }

            @Override
            public void onCancelled(DatabaseError de) {
                mPresenter.onReadCompleted(500);
            }
        });

    }

    /**
     * Shared delete helper: reports onRemoveCompleted(200) on success and 500 on failure.
     */
    private void removeValue(DatabaseReference myRef) {
        myRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onRemoveCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });
    }

    /**
     * Notifies the presenter first and then logs the closing event with the same event value used
     * for START.
     */
    private void resultListener(Task<Void> task, BigQueryManager.Events.Inspection event, String note, String noteBackup) {
        task.addOnSuccessListener(aVoid -> {
            mPresenter.onAddCompleted(200);
            writeInspectionEvent(event,
                    BigQueryManager.Events.Statuses.COMPLETE,
                    "", "",
                    null,
                    note,
                    noteBackup
            );
        }).addOnFailureListener(e -> {
            // The exception's localized message becomes the event's error text.
            mPresenter.onAddCompleted(500);
            writeInspectionEvent(event,
                    BigQueryManager.Events.Statuses.FAILED,
                    e.getLocalizedMessage(),
                    "",
                    null,
                    note,
                    noteBackup
            );
        });
    }

    /**
     * Uses the Activity passed in rather than the one stored at construction.
     */
    public void writeFacebookCreateReportEvent(Activity activity) {
        FacebookEventManager.writeCreatePDFEvent(activity, "INSPECTION");
    }

    /**
     * Same two-node write as addNewInspection, but it always writes an InspectionInfo, logs no
     * events, and reports through onFirstInspectionAdded.
     */
    public void addFirstInspection(Inspection inspection, String place, String date) {
        Project curP = mPresenter.getSelectedProject();
        User mySelf = mPresenter.getCurrentUser();


        Map<String, Object> updateMap = new HashMap<>();

        String inspectionId;
        if (inspection.getIdInspection() != null)
            inspectionId = inspection.getIdInspection();
        else
            inspectionId = FirebaseDatabase.getInstance().getReference().push().getKey();

        updateMap.put("inspection_list/" + mPresenter.getDynamicUserID() + "/" + curP.getId() + "/" + inspectionId, inspection);
        // The id, reused or new, is set on the object so that onFirstInspectionAdded hands the
        // caller its key.
        inspection.setIdInspection(inspectionId);


        String idInfo = FirebaseDatabase.getInstance().getReference().push().getKey();

        InspectionInfo info = new InspectionInfo(place, date, mySelf.getName() + " " + mySelf.getSurname(), mySelf.getId(), Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);

        // Written even when the inspection already had an id, so each call adds another info node.
        updateMap.put("inspection_detail/" + inspectionId + "/InspectionInfo/" + idInfo, info);

        //aggiorno send in blue
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.INSPECTION_DRAFT);

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = database.updateChildren(updateMap);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onFirstInspectionAdded(200, inspection);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onFirstInspectionAdded(500, inspection);
            }
        });

    }

    /**
     * Copies an inspection in two steps. First the list entry is written under a new key, then the
     * old detail node is read once and every section child is copied under the new key in one
     * write. If the second step fails, the list entry remains without details.
     */
    public void duplicateInspectionDetail(final Inspection inspection) {

        Map<String, Object> updateMap = new HashMap<>();
        // Saved before setIdInspection overwrites it, because the copy must read the old detail
        // node.
        final String inspectionKeyToDuplicate = inspection.getIdInspection();

        String idProject = mPresenter.getSelectedProject().getId();
        String keyInspection = FirebaseDatabase.getInstance().getReference().push().getKey();
        // The passed inspection is changed: it now holds the new key.
        inspection.setIdInspection(keyInspection);

        updateMap.put("inspection_list/" + mPresenter.getDynamicUserID() + "/" + idProject + "/" + keyInspection, inspection);

        FirebaseDatabase.getInstance().getReference().updateChildren(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // A fresh map for the copy, separate from the list write above.
                final Map<String, Object> updateMap = new HashMap<>();
                FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspectionKeyToDuplicate).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            for (DataSnapshot item : child.getChildren()) {
                                switch (child.getKey()) {
                                    case "InspectionInfo": {
                                        InspectionInfo mCurrentInfo = item.getValue(InspectionInfo.class);
                                        String key = item.getKey();
                                        // The copied info gets its date set to the inspection's
                                        // name.
                                        mCurrentInfo.setDate(inspection.getName());
                                        mCurrentInfo.setInfoId(key);
                                        // Child keys are kept; because they now sit under the new
                                        // inspection id, they cannot collide with the originals.
                                        updateMap.put("inspection_detail/" + keyInspection + "/InspectionInfo/" + key, mCurrentInfo);
                                        break;
                                    }
                                    case "Inspectors": {
                                        Inspector inspector = item.getValue(Inspector.class);
                                        String key = item.getKey();
                                        inspector.setInspectorId(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/Inspectors/" + key, inspector);
                                        break;
                                    }
                                    case "FoundThat": {
                                        Feedback found = item.getValue(Feedback.class);
                                        String key = item.getKey();
                                        found.setFeedbackId(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/FoundThat/" + key, found);
                                        break;
                                    }
                                    case "Comments": {
                                        Feedback comment = item.getValue(Feedback.class);
                                        String key = item.getKey();
                                        comment.setFeedbackId(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/Comments/" + key, comment);
                                        break;
                                    }
                                    case "Attachments": {
                                        Feedback attachment = item.getValue(Feedback.class);
                                        String key = item.getKey();
                                        attachment.setFeedbackId(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/Attachments/" + key, attachment);
                                        break;
                                    }
                                    case "Signs": {
                                        Feedback sign = item.getValue(Feedback.class);
                                        String key = item.getKey();
                                        sign.setFeedbackId(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/Signs/" + key, sign);
                                        break;
                                    }

                                    case "PdfAttached": {
                                        Document pdfAttached = item.getValue(Document.class);
                                        String key = item.getKey();
                                        pdfAttached.setIdContent(key);
                                        updateMap.put("inspection_detail/" + keyInspection + "/PdfAttached/" + key, pdfAttached);
                                        break;
                                    }
                                }
                            }
                        }
                        // All sections are written in one updateChildren, so the copy is stored
                        // whole or not at all.
                        FirebaseDatabase.getInstance().getReference().updateChildren(updateMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                //aggiorno send in blue
                                SendinBlueUtils.writeTagToSB(SendinBlueUtils.REPORT_DUPLICATE);

                                // The copy's outcome is reported through onReadCompleted rather
                                // than onAddCompleted.
                                mPresenter.onReadCompleted(200);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                mPresenter.onReadCompleted(500);
                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mPresenter.onReadCompleted(500);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onReadCompleted(500);
            }
        });

    }

    //upload delle camera burst alle note degli inspection
    public void uploadCameraBurstPhotos(Inspection currentInspection) {

        //recupero le foto
        ArrayList<PreviewObject> previewObjects = mPresenter.getPreviewObjectList();
        // Camera burst photos already have cloud URLs, so no upload happens. Each becomes an
        // Attachments feedback keyed by the preview's name, so a name used twice keeps only the
        // last photo.
        Map<String, Object> updateMap = new HashMap<>();

        //per ogni foto li creo il feedback
        for (PreviewObject previewObject : previewObjects) {
            //creo la note nella cartella attach
            Feedback fb = new Feedback("", "", previewObject.getCloudURL(), previewObject.getCloudURL(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), ServerValue.TIMESTAMP);
            // Using the name as id makes a repeat upload of the same photo overwrite its earlier
            // attachment.
            fb.setFeedbackId(previewObject.getName());


            User me = mPresenter.getCurrentUser();
            if (me != null) {
                fb.setCreatorName(me.getName() + " " + me.getSurname());
            }
            // Every photo goes into one map, so the single write stores them all or none.
            updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Attachments/" + previewObject.getName(), fb);
        }

        //scrivo il tutto sul database
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // Success clears the presenter's preview list and sends no 200; failure reports 500 and
        // keeps the list for another try.
        database.updateChildren(updateMap).addOnSuccessListener(aVoid -> {
            //cancello la lista
            mPresenter.removeAllPreviewObjectList();
        }).addOnFailureListener(e -> mPresenter.onAddCompleted(500));

    }

    /**
     * Wraps BigQueryManager so that any exception from event logging is only logged and never
     * interrupts a database flow.
     */
    private void writeInspectionEvent(BigQueryManager.Events.Inspection event,
                                      BigQueryManager.Events.Statuses status,
                                      String errorMessage,
                                      String cloudURL,
                                      Integer size,
                                      String notes,
                                      String notesBackup
    ) {
        // The application context comes from the presenter's activity at call time.
        try {
            BigQueryManager.writeInspectionEvent(
                    mPresenter.getActivity().getApplicationContext(),
                    event,
                    status,
                    errorMessage,
                    cloudURL,
                    size,
                    notes,
                    notesBackup
            );
        } catch (Exception e) {
            Log.e("ReportInteractor", "Error in sending inspection event", e);
        }
    }

    //gestione gallery elements


    public void retrieveItemGallery() {
        // Single read of gallery/<dynamic user id>/<project id>. It groups photos into ItemGallery
        // entries by formatted date, sorts them with UtilGallery, and hands them to the presenter.
        Project mCurrentProject = mPresenter.getSelectedProject();
        mPresenter.getDynamicUserID();

        // Local lists, built anew for each call and for each read.
        ArrayList<PhotoGallery> allPhotos = new ArrayList<>();
        ArrayList<ItemGallery> mCurrentItemGallery = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("gallery")
                .child(mPresenter.getDynamicUserID())
                .child(mCurrentProject.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        //recupero tutte le foto da firebase
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            PhotoGallery photo = ds.getValue(PhotoGallery.class);
                            photo.setId(ds.getKey());
                            // Duplicates are judged by PhotoGallery's equals; a photo already in
                            // the list is not added again.
                            if (!allPhotos.contains(photo))
                                allPhotos.add(photo);
                        }

                        //raggruppo per data
                        for (PhotoGallery p : allPhotos) {
                            // Photos whose timestamps format to the same date string, ignoring
                            // case, share one group. Example: two photos from one day yield a
                            // single ItemGallery holding both.
                            String date = Util.convertUnixDate(p.getUnixTimestamp());
                            boolean isNew = true;
                            ItemGallery select = null;
                            // A group is created only when none matches, so at most one group has
                            // a given date.
                            for (ItemGallery itemGallery : mCurrentItemGallery) {
                                if (itemGallery.getDate().equalsIgnoreCase(date)) {
                                    isNew = false;
                                    select = itemGallery;
                                }
                            }

                            if (isNew) {
                                ArrayList<PhotoGallery> photoGalleries = new ArrayList<>();
                                photoGalleries.add(p);
                                select = new ItemGallery(date, photoGalleries);
                                mCurrentItemGallery.add(select);
                            } else {
                                // The contains check keeps a photo from appearing twice in its
                                // date group.
                                if (!select.getPhotos().contains(p))
                                    select.addPhoto(p);
                            }
                        }

                        //order the items
                        UtilGallery.sortItemGallery(mCurrentItemGallery);

                        //publish the list of all photos
                        mPresenter.onItemGalleryRetrieved(mCurrentItemGallery);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Adds each chosen gallery photo as an Attachments feedback keyed by the photo's id, so adding
     * the same photo again overwrites its entry. The image timestamp is copied from the photo.
     */
    public void addGalleryPhotoToReport(Inspection currentInspection, ArrayList<PhotoGallery> photos) {

        mPresenter.getPreviewObjectList();
        Map<String, Object> updateMap = new HashMap<>();

        //per ogni foto li creo il feedback
        for (PhotoGallery photoGallery : photos) {
            //creo la note nella cartella attach
            Feedback fb = new Feedback("", "", photoGallery.getURL(), photoGallery.getURL(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), ServerValue.TIMESTAMP);
            fb.setFeedbackId(photoGallery.getId());
            fb.setImageTimestamp(photoGallery.getUnixTimestamp());

            User me = mPresenter.getCurrentUser();
            if (me != null) {
                fb.setCreatorName(me.getName() + " " + me.getSurname());
            }
            updateMap.put("inspection_detail/" + currentInspection.getIdInspection() + "/Attachments/" + photoGallery.getId(), fb);
        }

        //scrivo il tutto sul database
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        // The write is issued without a result listener, so the presenter gets no 200 or 500 here.
        database.updateChildren(updateMap);

        //cancello la lista
        mPresenter.removeAllPreviewObjectList();

    }

    /**
     * Writes the photos held by DataRepository as feedback in the section chosen by id. For SIGN
     * or any other id nothing is written and the gallery list is not reset.
     */
    void addGalleryPhotoFromFeedbackPopup(Inspection currentInspection, int id) {

        Map<String, Object> updateMap = new HashMap<>();
        // Stays empty when id is invalid, but it is used only when isValid is true.
        String keyNode = "";
        boolean isValid = true;

        switch (id) {
            case Costants.FOUND_THAT: {
                keyNode = "inspection_detail/" + currentInspection.getIdInspection() + "/FoundThat/";
                break;
            }
            case Costants.COMMENT: {
                keyNode = "inspection_detail/" + currentInspection.getIdInspection() + "/Comments/";
                break;
            }
            case Costants.ATTACHMENT: {
                keyNode = "inspection_detail/" + currentInspection.getIdInspection() + "/Attachments/";
                break;
            }
            default: {
                isValid = false;
            }
        }

        if (isValid) {

            // The photos come from the DataRepository singleton rather than from a parameter.
            ArrayList<PhotoGallery> photos = DataRepository.getInstance().getPhotosReport();

            //per ogni foto li creo il feedback
            for (PhotoGallery photoGallery : photos) {


                //creo la note nella cartella attach
                Feedback fb = new Feedback("", "", photoGallery.getURL(), photoGallery.getURL(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), ServerValue.TIMESTAMP);
                fb.setImageTimestamp(photoGallery.getUnixTimestamp());
                User me = mPresenter.getCurrentUser();
                if (me != null) {
                    fb.setCreatorName(me.getName() + " " + me.getSurname());
                }
                // A generated key is the fallback. A photo with a non-empty id uses that id as
                // both key and feedback id, so adding the same gallery photo twice overwrites one
                // entry.
                String key = FirebaseDatabase.getInstance().getReference().push().getKey();
                fb.setFeedbackId(key);
                if (photoGallery.getId() != null)
                    if (!photoGallery.getId().equalsIgnoreCase("")) {
                        key = photoGallery.getId();
                        fb.setFeedbackId(photoGallery.getId());
                    }

                // Example: inspection i1, COMMENT and photo id g7 give
                // inspection_detail/i1/Comments/g7.
                updateMap.put(keyNode + key, fb);
            }

            //scrivo il tutto sul database
            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            // All photos go out in one multi-path write with no result listener attached.
            database.updateChildren(updateMap);

            //cancello la lista
            mPresenter.setGalleryPhotoList(new ArrayList<>());
        }
    }


}
