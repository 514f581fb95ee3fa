/*
 * Writes and deletes inspection report data in Firebase Realtime Database for a tutorial flow, and
 * reports each outcome to the presenter as a numeric status code. An inspection is stored in two
 * places: a summary under inspection_list/<dynamic user id>/<project id>/<key>, and its report
 * sections under inspection_detail/<key>/<section>/<child key>. Writes are built as multi-path
 * maps passed to updateChildren, and resultListener turns the task into onAddCompleted with 201 or
 * 500. Deletions go through removeValue, which reports onRemoveCompleted with 200 or 500. Upload,
 * PDF, first-inspection and letterhead methods answer the presenter directly without touching the
 * database.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.reports.inspectionReport.model.Inspector;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TutorialReportInteractor {

    /**
     * Source of the selected project, current user and dynamic user id that shape every path, and
     * receiver of every result callback.
     */
    private TutorialReportPresenter mPresenter;
    private DatabaseReference myRefInspections = null;
    private DatabaseReference myRefInspectionDetail = null;
    private ValueEventListener valueEventListener;
    private ChildEventListener childEventListenerRetrieveInspections;
    private ChildEventListener childEventListenerRetrieveInfo;
    private ChildEventListener childEventListenerRetrieveInspector;
    private ChildEventListener childEventListenerRetrieveFoundThat;
    private ChildEventListener childEventListenerRetrieveComment;
    private ChildEventListener childEventListenerRetrieveAttachment;
    private ChildEventListener childEventListenerRetrieveSign;
    private ChildEventListener childEventListenerRetrievePdfAttached;
    /**
     * Each of these is reassigned by the matching delete method and then holds the reference most
     * recently removed.
     */
    private DatabaseReference myRefInfo,
            myRefInspectors,
            myRefFoundThat,
            myRefComment,
            myRefAttachment,
            myRefSign,
            myRefPdfAttached;

    private DatabaseReference myRefLetterHead;

    private ArrayList<Inspection> mCurrentInspectionList = new ArrayList<>();
    private InspectionInfo mCurrentInfo;
    private ArrayList<Inspector> mCurrentInspectors = new ArrayList<>();
    private ArrayList<Feedback> mCurrentFoundThat = new ArrayList<>();
    private ArrayList<Feedback> mCurrentComment = new ArrayList<>();
    private ArrayList<Feedback> mCurrentAttachment = new ArrayList<>();
    private ArrayList<Feedback> mCurrentSign = new ArrayList<>();
    private ArrayList<Document> mCurrentPdfAttached = new ArrayList<>();

    private Activity activity;

    TutorialReportInteractor(Activity activity, TutorialReportPresenter mPresenter) {
        this.mPresenter = mPresenter;
        this.activity = activity;
    }

    public void retrieveInspections() {}

    /**
     * Writes the inspection summary and its first InspectionInfo in one updateChildren call, so
     * Firebase applies both paths together or neither.
     */
    public void addNewInspection(Inspection inspection, String place, String date) {
        Project curP = mPresenter.getSelectedProject();
        User currentUser = mPresenter.getCurrentUser();

        /* ESTABLISH INSPECTION KEY */
        Map<String, Object> map = new HashMap<>();
        // Reusing an existing id makes the call overwrite that inspection; otherwise
        // push().getKey() makes a new unique key on the client without writing anything.
        String inspectionKey;
        if (inspection.getIdInspection() != null)
            inspectionKey = inspection.getIdInspection();
        else
            inspectionKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        // The summary goes under the dynamic user id and the selected project, so
        // getSelectedProject must not return null here.
        map.put("inspection_list/" + mPresenter.getDynamicUserID()+"/"+ curP.getId() + "/" + inspectionKey, inspection);

        /* ESTABLISH INSPECTION INFO KEY */
        String infoKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        // createdBy is the user's name and surname joined by one space, and the creator id and
        // current timestamp are stored with them.
        InspectionInfo info = new InspectionInfo(place, date, currentUser.getName() + " " + currentUser.getSurname(), currentUser.getId(), Util.getCurrentTimestamp());
        map.put("inspection_detail/" + inspectionKey + "/InspectionInfo/" + infoKey, info);
        // The draft marker is written before the update is sent, so it is recorded whether or not
        // the database write succeeds.
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.INSPECTION_DRAFT);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = ref.updateChildren(map);
        resultListener(task);

    }

    public void retrieveInspectionDetail(String inspectionId) {}

    /**
     * Upserts one InspectionInfo under an inspection that must already have an id, because that id
     * is placed into the path as is.
     */
    public void saveInfo(Inspection inspection, InspectionInfo info) {
        Map<String, Object> map = new HashMap<>();
        String inspectionKey = inspection.getIdInspection();
        String infoKey;
        if (info.getInfoId() != null)
            infoKey = info.getInfoId();
        else
            infoKey = FirebaseDatabase.getInstance().getReference().push().getKey();

        // Copies place, date and creator fields into a new object, so the stored timestamp is
        // always the time of this save, not the original one.
        InspectionInfo newInfo = new InspectionInfo(info.getPlace(), info.getDate(), info.getCreatedBy(), info.getCreatedById(), Util.getCurrentTimestamp());
        map.put("inspection_detail/" + inspectionKey + "/InspectionInfo/" + infoKey, newInfo);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = ref.updateChildren(map);
        resultListener(task);
    }

    /**
     * Same upsert rule as saveInfo: an inspector with an id overwrites its entry, and one without
     * an id gets a newly pushed key.
     */
    public void saveInspector(Inspection inspection, Inspector inspector) {
        Map<String, Object> map = new HashMap<>();
        String inspectionKey = inspection.getIdInspection();
        String inspectorKey;
        if (inspector.getInspectorId() != null)
            inspectorKey = inspector.getInspectorId();
        else
            inspectorKey = FirebaseDatabase.getInstance().getReference().push().getKey();

        map.put("inspection_detail/" + inspectionKey + "/Inspectors/" + inspectorKey, inspector);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        Task<Void> task = ref.updateChildren(map);
        resultListener(task);
    }

    public void addNewFeedback(Inspection inspection, Feedback feedback, int type) {}

    /**
     * Nothing is uploaded; the presenter is told the upload succeeded with 200 and gets the same
     * document back.
     */
    public void uploadInspection(Document document) {
        mPresenter.onUploadFileCompleted(200, document);
    }

    /**
     * Upserts a feedback entry into the section picked by type, using the same section codes as
     * deleteFeedback.
     */
    private void writeFeedback(Feedback feedback, int type, Inspection inspection) {
        Map<String, Object> mapEdit = new HashMap<>();
        String idFeedback;
        /* check if feedback already exists */
        if (feedback.getFeedbackId() != null)
            idFeedback = feedback.getFeedbackId();
        else
            idFeedback = FirebaseDatabase.getInstance().getReference().push().getKey();
        /* add to selected section */
        switch (type) {
            // Type codes: 0 is FoundThat, 1 is Comments, 2 is Attachments, 3 is Signs. Any other
            // value adds no path, so the update is sent with an empty map.
            case 0:
                mapEdit.put("inspection_detail/" + inspection.getIdInspection() + "/FoundThat/" + idFeedback, feedback);
                break;
            case 1:
                mapEdit.put("inspection_detail/" + inspection.getIdInspection() + "/Comments/" + idFeedback, feedback);
                break;
            case 2:
                mapEdit.put("inspection_detail/" + inspection.getIdInspection() + "/Attachments/" + idFeedback, feedback);
                break;
            case 3:
                mapEdit.put("inspection_detail/" + inspection.getIdInspection() + "/Signs/" + idFeedback, feedback);
                break;
        }

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        /* WRITE TO FIREBASE */
        Task<Void> task = ref.updateChildren(mapEdit);
        // The result is reported through onAddCompleted like every other write.
        resultListener(task);
    }

    /**
     * Removes the detail node first and the list entry only after that removal succeeds, so a
     * failed first step leaves the summary in place.
     */
    public void deleteInspection(final Inspection inspection) {
        mPresenter.getCurrentUser();
        final Project curP = mPresenter.getSelectedProject();
        final String dynamicUserId = mPresenter.getDynamicUserID();
        DatabaseReference inspectionRef = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection());
        inspectionRef.removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The second removal goes through removeValue, so 200 reaches the
                        // presenter only when both nodes are gone, and a failure here still
                        // reports 500.
                        myRefInspections = FirebaseDatabase.getInstance().getReference().child("inspection_list/" + dynamicUserId + "/" + curP.getId() + "/" + inspection.getIdInspection());
                        removeValue(myRefInspections);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Reports the detail-removal failure; the list entry is not touched in
                        // this case.
                        mPresenter.onRemoveCompleted(500);
                    }
                });

    }

    /**
     * Needs info.getInfoId() to be set, because the id is placed into the path to delete.
     */
    public void deleteInfo(Inspection inspection, InspectionInfo info) {
        myRefInfo = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/InspectionInfo/" + info.getInfoId());
        removeValue(myRefInfo);
    }

    public void deleteInspector(Inspection inspection, Inspector inspector) {
        myRefInspectors = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/Inspectors/" + inspector.getInspectorId());
        removeValue(myRefInspectors);
    }

    /**
     * Uses the same type codes as writeFeedback; any other value removes nothing and sends no
     * callback to the presenter.
     */
    public void deleteFeedback(Inspection inspection, Feedback feedback, int type) {
        switch (type) {
            case 0:
                myRefFoundThat = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/FoundThat/" + feedback.getFeedbackId());
                removeValue(myRefFoundThat);
                break;
            case 1:
                myRefComment = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/Comments/" + feedback.getFeedbackId());
                removeValue(myRefComment);
                break;
            case 2:
                myRefAttachment = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/Attachments/" + feedback.getFeedbackId());
                removeValue(myRefAttachment);
                break;
            case 3:
                myRefSign = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + inspection.getIdInspection() + "/Signs/" + feedback.getFeedbackId());
                removeValue(myRefSign);
                break;
        }
    }

    /**
     * All arguments are ignored; the presenter is told the PDF upload succeeded with 200.
     */
    public void addPdfDocument(Document document, String idInspection, Uri filesPath) {
        mPresenter.onPdfsAttachedUploadCompleted(200);
    }

    /**
     * Deletes one entry under the PdfAttached section, keyed by the document's content id.
     */
    public void deletePdfAttached(String idInspection, String idContent) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("inspection_detail/" + idInspection + "/PdfAttached/" + idContent);
        removeValue(ref);
    }

    /**
     * Always hands the presenter a null letterhead.
     */
    public void retrieveLetterHead() {
        mPresenter.onLetterHeadRetrieved(null);
    }

    /**
     * Shared removal helper: 200 on success and 500 on failure, both through onRemoveCompleted.
     */
    private void removeValue(DatabaseReference databaseReference) {
        databaseReference.removeValue()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mPresenter.onRemoveCompleted(200);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        mPresenter.onRemoveCompleted(500);
                    }
                });

    }

    /**
     * Shared write helper: success is reported as 201, unlike the 200 that removals report, and
     * failure as 500.
     */
    private void resultListener(Task<Void> task) {
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onAddCompleted(201);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mPresenter.onAddCompleted(500);
            }
        });
    }

    /**
     * Uses the activity passed as the argument, not the one stored in the field.
     */
    public void writeFacebookCreateReportEvent(final Activity activity) {
        FacebookEventManager.writeCreatePDFEvent(activity, "INSPECTION");
    }

    /**
     * The place and date are ignored; the presenter gets 200 and the same inspection object.
     */
    public void addFirstInspection(Inspection inspection, String place, String date) {
        mPresenter.onFirstInspectionAdded(200, inspection);
    }

    /**
     * Copies an inspection under a new key. First the summary is written under the new key, then
     * the old detail node is read once and every known section is rewritten under the new key. The
     * outcome is reported through onReadCompleted.
     */
    public void duplicateInspectionDetail(Inspection inspection) {
        Map<String, Object> map = new HashMap<>();
        // The old key must be captured here, because the next steps overwrite the id on the same
        // inspection object.
        final String inspectionKeyToDuplicate = inspection.getIdInspection();
        Project curP = mPresenter.getSelectedProject();
        final String idProject = curP.getId();
        final String keyInspection = FirebaseDatabase.getInstance().getReference().push().getKey();

        // Mutates the caller's inspection, so after this call it refers to the copy, not the
        // source.
        inspection.setIdInspection(keyInspection);
        map.put("inspection_list/" + mPresenter.getDynamicUserID()+"/"+ idProject + "/" + keyInspection, inspection);
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(map);
        // The detail is copied only after the summary write succeeds. If the detail step later
        // fails, the new summary stays without detail.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                final Map<String, Object> map = new HashMap<>();

                DatabaseReference database = FirebaseDatabase.getInstance().getReference();
                DatabaseReference detailRef = database.child("inspection_detail/" + inspectionKeyToDuplicate);
                // A single-value read fetches the whole source detail once, with no lasting
                // listener to remove later.
                detailRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The outer loop runs over section names and the inner loop over the
                        // entries of each section, and the switch uses the outer key for every
                        // entry.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {

                            for(DataSnapshot dss : ds.getChildren()){

                                // Sections not named below are not copied.
                                switch (ds.getKey()) {

                                    case "InspectionInfo":
                                        InspectionInfo info = dss.getValue(InspectionInfo.class);
                                        String key = dss.getKey();
                                        info.setDate(inspection.getName());
                                        // Each copied entry keeps its original child key, so the
                                        // copy's entries share keys with the source's entries but
                                        // sit under the new inspection key.
                                        info.setInfoId(key);
                                        map.put("inspection_detail/" + keyInspection + "/InspectionInfo/" + key, info);
                                        break;

                                    case "Inspectors":
                                        Inspector inspector = dss.getValue(Inspector.class);
                                        String key1 = dss.getKey();
                                        inspector.setInspectorId(key1);
                                        map.put("inspection_detail/" + keyInspection + "/Inspectors/" + key1, inspector);
                                        break;
                                    case "FoundThat":
                                        Feedback feedback = dss.getValue(Feedback.class);
                                        String key2 = dss.getKey();
                                        feedback.setFeedbackId(key2);
                                        map.put("inspection_detail/" + keyInspection + "/FoundThat/" + key2, feedback);
                                        break;

                                    case "Attachments":
                                        Feedback feedback1 = dss.getValue(Feedback.class);
                                        String key3 = dss.getKey();
                                        feedback1.setFeedbackId(key3);
                                        map.put("inspection_detail/" + keyInspection + "/Attachments/" + key3, feedback1);
                                        break;

                                    case "PdfAttached":
                                        Document document = dss.getValue(Document.class);
                                        String key4 = dss.getKey();
                                        document.setIdContent(key4);
                                        map.put("inspection_detail/" + keyInspection + "/PdfAttached/" + key4, document);
                                        break;

                                    case "Comments":
                                        Feedback feedback2 = dss.getValue(Feedback.class);
                                        String key5 = dss.getKey();
                                        feedback2.setFeedbackId(key5);
                                        map.put("inspection_detail/" + keyInspection + "/Comments/" + key5, feedback2);
                                        break;

                                    case "Signs":
                                        Feedback feedback3 = dss.getValue(Feedback.class);
                                        String key6 = dss.getKey();
                                        feedback3.setFeedbackId(key6);
                                        map.put("inspection_detail/" + keyInspection + "/Signs/" + key6, feedback3);
                                        break;
                                }
                            }
                        }

                        // All copied sections go out in one update. When the source has no detail,
                        // the map is empty and only the summary exists for the copy.
                        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                        Task<Void> task = ref.updateChildren(map);
                        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                SendinBlueUtils.writeTagToSB(SendinBlueUtils.REPORT_DUPLICATE);

                                // The duplicate tag is written only after the detail copy
                                // succeeds.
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
                        // A cancelled read reports 500, but the summary written earlier is kept.
                        mPresenter.onReadCompleted(500);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Reached when the summary write fails; in that case the source detail is never
                // read.
                mPresenter.onReadCompleted(500);
            }
        });
    }
}
