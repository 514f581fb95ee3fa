/*
 * Reads and writes COVID checklist reports in Firebase Realtime Database and Storage for the
 * presenter's selected project and user. Each outcome goes back through a presenter callback, with
 * 200 for success and 500 for failure. The list of checklists lives under
 * covid_checklist_list/{user}/{project}, and each checklist's content (ChecklistInfo, section1 to
 * section8, Signs) lives under covid_checklist_detail/{id}. retrieveInspections keeps a live
 * listener on the list and can trigger retrieveInspectionDetail, which reads one checklist's
 * detail once and then hands off to retrieveSign for live signature updates. writeCheck and
 * writeGeneralInfo write into the checklist held in checklistID, so a detail read for that
 * checklist must come first.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.reports.CovidReport.model.CheckFirebase;
import obronix.me.beta.reports.CovidReport.model.CheckObject;
import obronix.me.beta.reports.CovidReport.model.ChecklistInfo;
import obronix.me.beta.reports.CovidReport.model.TextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;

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

public class ReportCovidInteractor {

    /**
     * Supplies the selected project, the user ids and the device type, and receives every result
     * callback from this class.
     */
    private ReportCovidContract.Presenter presenter;
    private Activity activity;

    /**
     * Local mirror of the list node, sent whole to presenter.refreshInspectionList after each
     * child event; change and remove events build a new list and replace this one rather than
     * editing it in place.
     */
    private ArrayList<Inspection> mCurrentInspectionList = new ArrayList<>();

    /**
     * Stays null until the first retrieveInspections call; it is kept so a later call can detach
     * both list listeners before attaching new ones.
     */
    private DatabaseReference myRefInspections = null;
    private ChildEventListener childEventListenerRetrieveInspections;

    /**
     * section1 to section8 hold the entries of the matching detail groups;
     * retrieveInspectionDetail swaps in fresh lists on each call so entries of a previously opened
     * checklist don't mix in.
     */
    private ArrayList<CheckFirebase> section1 = new ArrayList<>();
    private ArrayList<CheckFirebase> section2 = new ArrayList<>();
    private ArrayList<CheckFirebase> section3 = new ArrayList<>();
    private ArrayList<CheckFirebase> section4 = new ArrayList<>();
    private ArrayList<CheckFirebase> section5 = new ArrayList<>();
    private ArrayList<CheckFirebase> section6 = new ArrayList<>();
    private ArrayList<CheckFirebase> section7 = new ArrayList<>();
    private ArrayList<CheckFirebase> section8 = new ArrayList<>();

    private DatabaseReference myRefInspectionDetail = null;
    /**
     * valueEventListener belongs to the detail read, and valueEventListenerRetrieveInspections is
     * the live empty-or-not check on the list node.
     */
    private ValueEventListener valueEventListener, valueEventListenerRetrieveInspections;

    /**
     * When ChecklistInfo has several children, the one iterated last ends up here; it stays null
     * when the checklist has none.
     */
    ChecklistInfo info = null;

    /**
     * Filled first by the detail read, then reset and refilled by retrieveSign's live listener.
     */
    private ArrayList<TextAndImage> mCurrentSign = new ArrayList<>();
    private DatabaseReference myRefSign;
    private ChildEventListener childEventListenerRetrieveSign;

    /**
     * Id of the checklist opened by the last retrieveInspectionDetail call, used as the write
     * target by writeCheck and writeGeneralInfo; it is null before any detail read.
     */
    private String checklistID;

    private DatabaseReference myRefLetterHead;

    public ReportCovidInteractor(Activity activity, ReportCovidContract.Presenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    /**
     * Attaches a child listener that keeps mCurrentInspectionList in step with the current user's
     * checklists for the selected project, plus a value listener that tells the presenter whether
     * that node is empty.
     */
    public void retrieveInspections(){

        Project curP = presenter.getSelectedProject();
        presenter.getCurrentUser();
        String idUser = presenter.getDynamicUserID();

        // A newly attached child listener replays every existing child through onChildAdded, so
        // the list must start empty or each checklist would appear twice.
        mCurrentInspectionList = new ArrayList<>();
        // Without detaching, the listeners of an earlier call would keep firing and add the same
        // checklists to the new list.
        if(myRefInspections != null) {
            myRefInspections.removeEventListener(childEventListenerRetrieveInspections);
            myRefInspections.removeEventListener(valueEventListenerRetrieveInspections);
        }
        myRefInspections = FirebaseDatabase.getInstance().getReference("covid_checklist_list").child(idUser).child(curP.getId());
        childEventListenerRetrieveInspections = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String newName) {

                // The detail of the selected checklist loads when the child just added lands at
                // the selected index; for example, with index 2 it loads on the third child. This
                // happens only when presenter.isSmartphone() is false.
                int pos = presenter.getSelectedInspectionIndex();

                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                inspection.setIdInspection(dataSnapshot.getKey());
                mCurrentInspectionList.add(inspection);
                if(mCurrentInspectionList.size() > 0) {
                    if(pos == mCurrentInspectionList.size()-1){
                        if(!presenter.isSmartphone()){
                            retrieveInspectionDetail(inspection.getIdInspection());
                        }
                    }
                }
                // Called once per child, so the initial load refreshes the presenter once for
                // every existing checklist.
                presenter.refreshInspectionList(mCurrentInspectionList);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Swaps in the changed checklist at the same position, matching ids
                // case-insensitively; order and size stay the same.
                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                String id = dataSnapshot.getKey();
                inspection.setIdInspection(id);
                ArrayList<Inspection> tempList = new ArrayList<>();
                for (Inspection temp : mCurrentInspectionList){
                    if (temp.getIdInspection().equalsIgnoreCase(id))
                        tempList.add(inspection);
                    else
                        tempList.add(temp);
                }
                mCurrentInspectionList = tempList;
                presenter.refreshInspectionList(mCurrentInspectionList);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Keeps every checklist except the removed id; the snapshot's value only serves to
                // set the id here.
                Inspection inspection = dataSnapshot.getValue(Inspection.class);
                String id = dataSnapshot.getKey();
                inspection.setIdInspection(id);
                ArrayList<Inspection> tempList = new ArrayList<>();
                for (Inspection temp : mCurrentInspectionList){
                    if (!temp.getIdInspection().equalsIgnoreCase(id))
                        tempList.add(temp);
                }
                mCurrentInspectionList = tempList;
                presenter.refreshInspectionList(mCurrentInspectionList);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled listener is reported as a read failure; no further events arrive
                // from it.
                presenter.onReadCompleted(500);
            }
        };

        myRefInspections.addChildEventListener(childEventListenerRetrieveInspections);

        // Stays attached and fires with the whole node on every change: non-null data passes 1 and
        // an empty or missing node passes 0 to the presenter's loader and empty-state handling.
        valueEventListenerRetrieveInspections = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.getValue() != null)
                    presenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
                else
                    presenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onReadCompleted(500);
            }
        };
        myRefInspections.addValueEventListener(valueEventListenerRetrieveInspections);
    }

    /**
     * Loads one checklist's detail node once, sorts its children into info, the eight sections and
     * the signs, and sends them all to presenter.refreshAll.
     */
    public void retrieveInspectionDetail(String id){

        // Recorded before the read, so writes that run before the data arrives already target this
        // checklist.
        checklistID = id;

        section1 = new ArrayList<>();
        section2 = new ArrayList<>();
        section3 = new ArrayList<>();
        section4 = new ArrayList<>();
        section5 = new ArrayList<>();
        section6 = new ArrayList<>();
        section7 = new ArrayList<>();
        section8 = new ArrayList<>();

        mCurrentSign = new ArrayList<>();
        info = null;

        // Detaches the previous detail listener in case its read never completed.
        if(myRefInspectionDetail != null)
            myRefInspectionDetail.removeEventListener(valueEventListener);
        myRefInspectionDetail = FirebaseDatabase.getInstance().getReference()
                .child("covid_checklist_detail"+"/"+id);

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Two levels: d is a group key such as section3 and child is one entry in it. For
                // example, covid_checklist_detail/X/section3/5 becomes a CheckFirebase with id "5"
                // in section3. Group keys the switch doesn't list are skipped.
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    for (DataSnapshot child : d.getChildren()) {
                        switch (d.getKey()) {
                            case "ChecklistInfo":
                                info = child.getValue(ChecklistInfo.class);
                                info.setKey(child.getKey());
                                break;

                            case "section1":
                                CheckFirebase cf1 = child.getValue(CheckFirebase.class);
                                cf1.setId(child.getKey());
                                section1.add(cf1);
                                break;

                            case "section2":
                                CheckFirebase cf2 = child.getValue(CheckFirebase.class);
                                cf2.setId(child.getKey());
                                section2.add(cf2);
                                break;

                            case "section3":
                                CheckFirebase cf3 = child.getValue(CheckFirebase.class);
                                cf3.setId(child.getKey());
                                section3.add(cf3);
                                break;

                            case "section4":
                                CheckFirebase cf4 = child.getValue(CheckFirebase.class);
                                cf4.setId(child.getKey());
                                section4.add(cf4);
                                break;

                            case "section5":
                                CheckFirebase cf5 = child.getValue(CheckFirebase.class);
                                cf5.setId(child.getKey());
                                section5.add(cf5);
                                break;

                            case "section6":
                                CheckFirebase cf6 = child.getValue(CheckFirebase.class);
                                cf6.setId(child.getKey());
                                section6.add(cf6);
                                break;

                            case "section7":
                                CheckFirebase cf7 = child.getValue(CheckFirebase.class);
                                cf7.setId(child.getKey());
                                section7.add(cf7);
                                break;

                            case "section8":
                                CheckFirebase cf8 = child.getValue(CheckFirebase.class);
                                cf8.setId(child.getKey());
                                section8.add(cf8);
                                break;

                            case "Signs":
                                TextAndImage t = child.getValue(TextAndImage.class);
                                t.setId(child.getKey());
                                mCurrentSign.add(t);
                                break;

                        }
                    }
                }
                // Sent even when groups are empty or info is null, for a checklist that has no
                // detail yet.
                presenter.refreshAll(info, section1, section2, section3, section4, section5, section6, section7, section8, mCurrentSign);

                // retrieveSign resets mCurrentSign and refills it through its own listener, so the
                // signs collected here are replaced as those events arrive.
                retrieveSign(id);

                // Removing the listener inside its own callback turns it into a one-shot read, so
                // later section edits don't reach the presenter through this path.
                myRefInspectionDetail.removeEventListener(valueEventListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onReadCompleted(500);
            }
        };
        myRefInspectionDetail.addValueEventListener(valueEventListener);

    }

    /**
     * Deletes the detail node first and the list entry only after that succeeds. If the first step
     * fails, the list entry remains and onRemoveCompleted(500) is sent. After a successful first
     * step, removeValue reports the second step's result.
     */
    public void deleteInspection(Inspection inspection) {
        presenter.getCurrentUser();
        final Project curP = presenter.getSelectedProject();
        final String idUser = presenter.getDynamicUserID();

        String path = "covid_checklist_detail"+"/" + inspection.getIdInspection();
        FirebaseDatabase.getInstance().getReference()
                .child(path).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                DatabaseReference inspectionListRef = FirebaseDatabase.getInstance().getReference()
                        .child("covid_checklist_list" + "/" + idUser + "/" +
                                curP.getId() + "/" + inspection.getIdInspection());
                removeValue(inspectionListRef);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onRemoveCompleted(500);
            }
        });

    }

    /**
     * Shared by deleteInspection and deleteSign; maps the removal result to onRemoveCompleted with
     * 200 or 500.
     */
    private void removeValue(DatabaseReference ref) {
        ref.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                presenter.onRemoveCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onRemoveCompleted(500);
            }
        });
    }


    /**
     * Writes a checklist's list entry under its existing id, or under a new push key when it has
     * none, in one multi-path updateChildren call; the result reaches onAddCompleted.
     */
    public void addNewInspection(Inspection newInspection, String date, String type) {
        Project curP  = presenter.getSelectedProject();
        User currentUser = presenter.getCurrentUser();
        String idUser = presenter.getDynamicUserID();

        Map<String, Object> postValues = new HashMap<>();

        String key;
        if (newInspection.getIdInspection() != null)
            key = newInspection.getIdInspection();
        else
            key = FirebaseDatabase.getInstance().getReference().push().getKey();

        // The whole Inspection object replaces whatever was stored under this key.
        postValues.put("covid_checklist_list" + "/" + idUser + "/" + curP.getId() + "/" + key , newInspection);

        // A separate push key becomes the child key of the first ChecklistInfo entry.
        String key1 = FirebaseDatabase.getInstance().getReference().push().getKey();

        ChecklistInfo info = new ChecklistInfo(currentUser.getName() + " " + currentUser.getSurname(), type, date,
                Util.getCurrentTimestamp(), presenter.getCurrentUser().getId());
        // Only a new checklist gets this first info; renaming an existing one keeps its header.
        if (newInspection.getIdInspection() == null)
            postValues.put("covid_checklist_detail"+"/"+key+"/"+"ChecklistInfo"+"/" + key1, info);

        // The draft marker is written before the database write starts, whatever its outcome.
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.COVID_DRAFT);
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
        resultListener(task);
    }

    /**
     * Maps a write's result to onAddCompleted, 200 on success and 500 on failure.
     */
    private void resultListener(Task<Void> task) {
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                presenter.onAddCompleted(200);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onAddCompleted(500);
            }
        });
    }

    /**
     * Stores one check answer with its note, value, a current timestamp and the current user's id.
     * For example, section "section2" and position 4 write to
     * covid_checklist_detail/{checklistID}/section2/4, overwriting any earlier answer there. No
     * listener is attached, so the presenter gets no result.
     */
    public void writeCheck(CheckObject checkObject) {

        CheckFirebase checkFirebase = new CheckFirebase(checkObject.getNote(),
                checkObject.getValue(), Util.getCurrentTimestamp(), presenter.getCurrentUser().getId());

        Map<String, Object> postValues = new HashMap<>();
        postValues.put("covid_checklist_detail"+"/" + checklistID
                + "/"+checkObject.getSection()+"/"+ checkObject.getPosition(), checkFirebase);
        FirebaseDatabase.getInstance().getReference().updateChildren(postValues);

    }

    /**
     * Overwrites the ChecklistInfo entry under the item's own key. A null or empty key gets a
     * fresh push key instead, which adds another entry under ChecklistInfo rather than replacing
     * one. Like writeCheck, it sends no result to the presenter.
     */
    public void writeGeneralInfo(ChecklistInfo item) {
        String key = item.getKey();
        if(key == null || key.equalsIgnoreCase("")){
            key = FirebaseDatabase.getInstance().getReference().push().getKey();
        }

        Map<String, Object> postValues = new HashMap<>();
        postValues.put("covid_checklist_detail" + "/" +
                checklistID + "/"+"ChecklistInfo"+"/"+ key, item);
        FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
    }

    /**
     * Reads the letterhead once, keyed by the current user's own id; when nothing is stored,
     * getValue gives null and the presenter receives null. A cancelled read produces no callback
     * at all.
     */
    public void retrieveLetterHead() {
        User currentUser = presenter.getCurrentUser();
        presenter.getDynamicUserID();

        myRefLetterHead = FirebaseDatabase.getInstance().getReference("letterhead_Info").child(currentUser.getId());

        myRefLetterHead.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                LetterheadInfo letterInfo = dataSnapshot.getValue(LetterheadInfo.class);
                presenter.onLetterHeadRetrieved(letterInfo);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Uploads the document's local file to Storage at {project}/{key}/{name} and fetches its
     * download URL. It then writes the COVID folder record and the document record in one update,
     * and reports to onUploadFileCompleted.
     */
    public void uploadCovid(Document doc) {
        final Project curP = presenter.getSelectedProject();
        presenter.getCurrentUser();
        final String idUser = presenter.getDynamicUserID();

        StorageReference storage = FirebaseStorage.getInstance().getReference();


        // The same push key names the Storage folder and the document's record under
        // folder_detail, linking the two.
        String key1 =  FirebaseDatabase.getInstance().getReference().push().getKey();

        final StorageReference imagesRef = storage.child(
                curP.getId() + "/" + key1 + "/" + doc.getName());

        final StorageReference finalImagesRef = imagesRef;
        UploadTask uploadTask = finalImagesRef.putFile(Uri.fromFile(new File(doc.getLocalUrl())));

        // Rethrowing the upload's exception fails the chained task, so an upload failure reaches
        // the else branch below just as a URL failure does.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return finalImagesRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    String url = task.getResult().toString();

                    Map<String, Object> postValues = new HashMap<>();

                    // The folder record is rewritten with each upload; ServerValue.TIMESTAMP is
                    // filled in by the server when the write lands.
                    Folder folder = new Folder(presenter.getCovidString(),idUser,
                            true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);

                    // The cloud URL is set on doc before the update, so it is stored in the record
                    // and is available in the success callback.
                    doc.setUrlCloud("" + url);

                    // Both records go in one updateChildren call, so either both are written or
                    // neither is.
                    postValues.put("folder_list/" + idUser + "/" + curP
                            .getId() + "/" + Costants.COVID_FOLDER, folder);
                    postValues.put("folder_detail/" + idUser + "/" + curP
                            .getId() + "/" + Costants.COVID_FOLDER + "/" + key1, doc);

                    FirebaseDatabase.getInstance().getReference().updateChildren(postValues)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    SendinBlueUtils.writeLastReportToSB(SendinBlueUtils.COVID_PDF, doc.getUrlCloud(), doc.getSizeByte());
                                    presenter.onUploadFileCompleted(200, doc);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            presenter.onUploadFileCompleted(500, doc);
                        }
                    });

                } else {
                    // Covers both a failed upload and a failed download-URL request.
                    presenter.onUploadFileCompleted(500, doc);
                }
            }
        });
    }

    /**
     * Replaces any earlier sign listener with a live one on the checklist's Signs node; each
     * existing sign replays through onChildAdded, and presenter.refreshSigns is called once per
     * sign.
     */
    public void retrieveSign(String key){
        mCurrentSign = new ArrayList<>();
        if(myRefSign != null)
            myRefSign.removeEventListener(childEventListenerRetrieveSign);
        myRefSign = FirebaseDatabase.getInstance().getReference().child(
                "covid_checklist_detail"+"/"+key+"/Signs");

        childEventListenerRetrieveSign = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Appends in the order the children arrive, with the node key stored as the sign's
                // id.
                TextAndImage textAndImage = dataSnapshot.getValue(TextAndImage.class);
                textAndImage.setId(dataSnapshot.getKey());
                mCurrentSign.add(textAndImage);
                presenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // Replaces the sign whose id matches case-insensitively, keeping its position.
                TextAndImage textAndImage = dataSnapshot.getValue(TextAndImage.class);
                String id = dataSnapshot.getKey();
                textAndImage.setId(id);

                ArrayList<TextAndImage> tempList = new ArrayList<>();
                for (TextAndImage textI : mCurrentSign) {
                    if (textI.getId().equalsIgnoreCase(id)) {
                        tempList.add(textAndImage);
                    } else
                        tempList.add(textI);
                }
                mCurrentSign = tempList;
                presenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                // Drops the removed sign by id and keeps the rest in order.
                TextAndImage textAndImage = dataSnapshot.getValue(TextAndImage.class);
                String id = dataSnapshot.getKey();
                textAndImage.setId(id);

                ArrayList<TextAndImage> tempList = new ArrayList<>();
                for (TextAndImage i : mCurrentSign) {
                    if (!i.getId().equalsIgnoreCase(id))
                        tempList.add(i);
                }
                mCurrentSign = tempList;
                presenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                presenter.onReadCompleted(500);
            }
        };
        myRefSign.addChildEventListener(childEventListenerRetrieveSign);
    }

    /**
     * Removes one sign from the given checklist; the result arrives through onRemoveCompleted.
     */
    public void deleteSign(Inspection mCurrentInspection, TextAndImage textandimage) {
        removeValue(FirebaseDatabase.getInstance().getReference().child(
                "covid_checklist_detail"+"/"+mCurrentInspection.getIdInspection()
                        +"/Signs" + "/" + textandimage.getId()));
    }

    /**
     * Saves a sign for the given checklist. A null image path means the sign is written straight
     * away. Otherwise the file at that local path is uploaded to
     * {project}/covid_images/{checklist}/{key}, and the sign is written with the download URL.
     */
    public void addNewSign(final Inspection mCurrentInspection, final TextAndImage mTextAndImage) {
        final Project curP = presenter.getSelectedProject();
        presenter.getCurrentUser();

        StorageReference storage = FirebaseStorage.getInstance().getReference();


        // Used only as the Storage file name; the database key of the sign is chosen later in
        // writeSign.
        String key1 =  FirebaseDatabase.getInstance().getReference().push().getKey();

        final StorageReference imagesRef = storage.child(
                curP.getId() + "/covid_images/" + mCurrentInspection.getIdInspection()
                        + "/" + key1);
        if(mTextAndImage.getImageUrl() == null) {
            writeSign(mTextAndImage, mCurrentInspection);
        } else {
            UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(mTextAndImage.getImageUrl())));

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
                public void onComplete(Task<Uri> task) {
                    if (task.isSuccessful()) {
                        String url = task.getResult().toString();

                        // The sign is written only after the cloud URL is set, so its stored
                        // record always carries a reachable image.
                        mTextAndImage.setImageCloudUrl("" + url);
                        writeSign(mTextAndImage, mCurrentInspection);
                    } else {
                        // A failed upload or URL request is reported through onAddCompleted, the
                        // same callback a successful writeSign uses.
                        presenter.onAddCompleted(500);
                    }
                }
            });
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    long progressSize = taskSnapshot.getBytesTransferred();
                    long totalSize = taskSnapshot.getTotalByteCount();
                    // Converts bytes sent into a whole percentage; for example, 512 of 2048 bytes
                    // gives 25.
                    Util.setPercentageLoader((int) ((progressSize * 100.0) / totalSize));
                }
            });
        }

    }

    /**
     * Writes the sign under its own id when it has one, overwriting that entry, or under a new
     * push key when it has none; the result goes to onAddCompleted.
     */
    private void writeSign(TextAndImage textandimage, Inspection mCurrentInspection) {
        String key1;

        Map<String, Object> postValues = new HashMap<>();
        if(textandimage.getId() != null)
            key1 = textandimage.getId();
        else
            key1 =  FirebaseDatabase.getInstance().getReference().push().getKey();

        postValues.put("covid_checklist_detail"+"/" + mCurrentInspection
                .getIdInspection()+ "/Signs" + "/" + key1, textandimage);
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
        resultListener(task);
    }

    /**
     * Logs a PDF-creation event tagged "COVID" for the given activity.
     */
    public void writeFacebookCreateReportEvent(Activity activity){
        FacebookEventManager.writeCreatePDFEvent(activity, "COVID");
    }

    /**
     * Like addNewInspection, but it always writes a first ChecklistInfo. It also sets the chosen
     * key on newInspection, so the presenter gets the object with its id in onFirstCovidAdded.
     */
    public void addFirstCovid(Inspection newInspection, String date, String type) {
        Project curP  = presenter.getSelectedProject();
        User currentUser = presenter.getCurrentUser();

        Map<String, Object> postValues = new HashMap<>();

        String key;
        if (newInspection.getIdInspection() != null)
            key = newInspection.getIdInspection();
        else
            key = FirebaseDatabase.getInstance().getReference().push().getKey();

        // Uses the dynamic user id for the list path, while the ChecklistInfo author comes from
        // the current user's own id.
        postValues.put("covid_checklist_list" + "/" + presenter.getDynamicUserID() + "/" +
                curP.getId() + "/" + key , newInspection);

        newInspection.setIdInspection(key);

        String key1 = FirebaseDatabase.getInstance().getReference().push().getKey();

        ChecklistInfo info = new ChecklistInfo(currentUser.getName() + " " + currentUser.getSurname(), type, date,
                Util.getCurrentTimestamp(), presenter.getCurrentUser().getId());
        postValues.put("covid_checklist_detail"+"/"+key+"/"+"ChecklistInfo"+"/" +
                key1, info);

        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.COVID_DRAFT);
        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                presenter.onFirstCovidAdded(200, newInspection);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onFirstCovidAdded(500, newInspection);
            }
        });
    }

    /**
     * Copies a checklist: it first writes the list entry under a new push key, then reads the
     * original detail once and copies every group to the new id in one update. The result arrives
     * through onReadCompleted.
     */
    public void duplicateReportCovidDetail(final Inspection item) {
        final Map<String, Object> postValues = new HashMap<>();

        // Captured before the id is overwritten below, because the detail read needs the original
        // checklist's path.
        final String idInspection = item.getIdInspection();

        String projectId = presenter.getSelectedProject().getId();

        String realUserId = presenter.getDynamicUserID();

        final String idInspectionDuplicated = FirebaseDatabase.getInstance().getReference().push().getKey();
        // This changes the caller's object, which afterwards carries the duplicate's id.
        item.setIdInspection(idInspectionDuplicated);
        postValues.put("covid_checklist_list" + "/" + realUserId + "/" + projectId + "/" + idInspectionDuplicated , item);

        Task<Void> task = FirebaseDatabase.getInstance().getReference().updateChildren(postValues);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                final Map<String, Object> postValuesDetail = new HashMap<>();

                DatabaseReference myRefInspectionChild = FirebaseDatabase.getInstance().getReference()
                        .child("covid_checklist_detail"+"/"+idInspection);
                // Reached only after the new list entry is saved; if that write fails, no detail
                // is copied and 500 is reported.
                myRefInspectionChild.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            for (DataSnapshot child : d.getChildren()) {
                                switch (d.getKey()) {
                                    case "ChecklistInfo":
                                        ChecklistInfo info = child.getValue(ChecklistInfo.class);
                                        // The copied ChecklistInfo gets the item's name in its
                                        // date field; the other fields keep the original's values.
                                        info.setDate(item.getName());
                                        info.setKey(child.getKey());
                                        postValuesDetail.put("covid_checklist_detail"+
                                                "/"+idInspectionDuplicated+"/ChecklistInfo/" + child.getKey(), info);
                                        break;

                                    case "section1":
                                        CheckFirebase cf1 = child.getValue(CheckFirebase.class);
                                        String key1 = child.getKey();
                                        cf1.setId(key1);
                                        // Copied entries keep their original child keys, so
                                        // positions and ids match the source checklist.
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section1/" + key1, cf1);
                                        break;

                                    case "section2":
                                        CheckFirebase cf2 = child.getValue(CheckFirebase.class);
                                        String key2 = child.getKey();
                                        cf2.setId(key2);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section2/" + key2, cf2);
                                        break;

                                    case "section3":
                                        CheckFirebase cf3 = child.getValue(CheckFirebase.class);
                                        String key3 = child.getKey();
                                        cf3.setId(key3);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section3/" + key3, cf3);
                                        break;

                                    case "section4":
                                        CheckFirebase cf4 = child.getValue(CheckFirebase.class);
                                        String key4 = child.getKey();
                                        cf4.setId(key4);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section4/" + key4, cf4);
                                        break;

                                    case "section5":
                                        CheckFirebase cf5 = child.getValue(CheckFirebase.class);
                                        String key5 = child.getKey();
                                        cf5.setId(key5);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section5/" + key5, cf5);
                                        break;

                                    case "section6":
                                        CheckFirebase cf6 = child.getValue(CheckFirebase.class);
                                        String key6 = child.getKey();
                                        cf6.setId(key6);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section6/" + key6, cf6);
                                        break;

                                    case "section7":
                                        CheckFirebase cf7 = child.getValue(CheckFirebase.class);
                                        String key7 = child.getKey();
                                        cf7.setId(key7);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section7/" + key7, cf7);
                                        break;

                                    case "section8":
                                        CheckFirebase cf8 = child.getValue(CheckFirebase.class);
                                        String key8 = child.getKey();
                                        cf8.setId(key8);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/section8/" + key8, cf8);
                                        break;

                                    case "Signs":
                                        TextAndImage t = child.getValue(TextAndImage.class);
                                        String keysign1 = child.getKey();
                                        t.setId(keysign1);
                                        postValuesDetail.put("covid_checklist_detail"+"/"+idInspectionDuplicated+"/Signs/" + keysign1, t);
                                        break;

                                }
                            }
                        }

                        // All copied groups go in one multi-path update; only its success writes
                        // the duplicate tag and reports 200.
                        FirebaseDatabase.getInstance().getReference().updateChildren(postValuesDetail)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        SendinBlueUtils.writeTagToSB(SendinBlueUtils.REPORT_DUPLICATE);
                                        presenter.onReadCompleted(200);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                presenter.onReadCompleted(500);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        presenter.onReadCompleted(500);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                presenter.onReadCompleted(500);
            }
        });
    }
}
