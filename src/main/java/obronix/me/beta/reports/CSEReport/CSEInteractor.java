/*
 * Stores and streams CSE reports for the selected project through the Firebase Realtime Database
 * and Firebase Storage, and passes every outcome back to the presenter. Writes gather their paths
 * in one map and send it with a single updateChildren call. A cse_list entry holds the report, and
 * cse_detail/<id> holds its sections: CseInfo, Presents, CustomerPresents, Delegates, Productions,
 * Observations, FoundThat, Signs and PdfAttached. Images and PDFs are uploaded to Storage first,
 * and only the resulting download URL is written to the database. Reading a report's detail starts
 * with one full snapshot, sent through refreshAll. After that, one child listener per section
 * keeps that section's cached list up to date. Each section has a reference, a listener and a list
 * kept in fields, so calling a retrieve method again detaches the old listener before it binds to
 * the new report.
 */
package obronix.me.beta.reports.CSEReport;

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
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEInfo;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.reports.inspectionReport.model.Feedback;
import obronix.me.beta.reports.inspectionReport.model.InspectionInfo;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.FacebookEventManager;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * Holds no data of its own apart from the cached lists and listener bindings below. It reads the
 * selected project, the current user, the dynamic user id and the activity from the presenter on
 * each call, so the presenter must already have these when any method runs. Results come back only
 * as presenter callbacks, which usually carry 200 for success and 500 for failure.
 */
public class CSEInteractor {

    /**
     * The only channel back to the UI layer. Every database path in this class is also built from
     * values this presenter returns.
     */
    private CSEPresenter mPresenter;

    /**
     * Each section reference is kept next to the child listener that was attached to it. The next
     * retrieve call for that section can then remove exactly that listener from exactly that
     * location before it points the field at another report.
     */
    private DatabaseReference myRefInfo;
    private DatabaseReference myRefPresents;
    private DatabaseReference myRefCustomerPresents;
    private DatabaseReference myRefDelegates;
    private DatabaseReference myRefProductions;
    private DatabaseReference myRefObservations;
    private DatabaseReference myRefSign;
    private DatabaseReference myRefFoundThat;
    private DatabaseReference myRefPdfAttached;
    /**
     * Used only for a single-value read, so no listener on it ever needs to be removed.
     */
    private DatabaseReference myRefLetterHead;
    
    /**
     * valueEventListener is attached to myRefCseDetail, and valueEventListenerRetrieveCses to
     * myRefCse. Removing either one needs the matching reference, because a listener is detached
     * per location.
     */
    private ValueEventListener valueEventListener, valueEventListenerRetrieveCses;
    /**
     * Each child listener pairs with the reference field of the same section. For example,
     * childEventListenerRetrieveSign is attached only to myRefSign.
     */
    private ChildEventListener childEventListenerRetrieveCses, childEventListenerRetrieveInfo, childEventListenerRetrieveObservations, childEventListenerRetrievePresents
            , childEventListenerRetrieveDelegates,  childEventListenerRetrieveFoundThat, childEventListenerRetrieveCustomerPresents
            , childEventListenerRetrieveProductions, childEventListenerRetrieveSign, childEventListenerRetrievePdfAttached;

    /**
     * Set only while retrieveCseDetail walks its snapshot. If CseInfo has several children, the
     * last one seen wins. If the report has no CseInfo node, the value stays null and is passed to
     * refreshAll as null.
     */
    private CSEInfo mCurrentInfo;
    private DatabaseReference myRefCse = null;
    /**
     * Mirrors cse_list/<dynamic user id>/<project id> in the order the children arrive. Change and
     * remove events replace it with a new list instead of editing it in place.
     */
    private ArrayList<CSE> mCurrentCseList = new ArrayList<>();

    private DatabaseReference myRefCseDetail = null;
    /**
     * These section caches are handed to the presenter by reference. A later add event appends to
     * the same list the presenter already holds, while a change or remove event swaps in a new
     * list and sends that one.
     */
    private ArrayList<TextAndText> mCurrentCustomerPresents = new ArrayList<>();
    private ArrayList<TextAndText> mCurrentDelegates = new ArrayList<>();
    private ArrayList<TextAndText> mCurrentProductions = new ArrayList<>();
    private ArrayList<TextAndText> mCurrentObservations = new ArrayList<>();
    private ArrayList<TextAndText> mCurrentPresents = new ArrayList<>();
    private ArrayList<TwoTextAndImage> mCurrentFoundThat = new ArrayList<>();
    private ArrayList<TextAndImage> mCurrentSign = new ArrayList<>();
    private ArrayList<Document> mCurrentPdfAttached = new ArrayList<>();

    /**
     * Package-private, so only code in this package can create an interactor. It must be given a
     * presenter, because every method dereferences mPresenter.
     */
    CSEInteractor(CSEPresenter presenter){ this.mPresenter = presenter;}
  //-------------------------------------------------------------------------------------------- AGG CSE
    public void addNewCse(CSE tmp, String customer, String date, String hour, String endHour) {
        // Writes the list entry in one atomic multi-path update, together with a first CseInfo
        // record when the report is new. If tmp has no id, a new push key is used for both paths.
        // If tmp has id "C1", only cse_list/<user>/<project>/C1 is overwritten. Unlike
        // addFirstCSE, the key generated here is not stored back into tmp.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUser = mPresenter.getCurrentUser();
        String cseKey = null;
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        // The event is chosen before the key is assigned. It reflects whether the caller passed an
        // existing report (UPDATE) or a new one (SAVE_NEW), and the START and COMPLETE/FAILED
        // events both use it.
        BigQueryManager.Events.CSE event = tmp.getIdCSE() != null?BigQueryManager.Events.CSE.UPDATE: BigQueryManager.Events.CSE.SAVE_NEW;
        if (tmp.getIdCSE() != null) {
            cseKey = tmp.getIdCSE();
        } else {
            // push().getKey() builds a unique key on the device without a round trip, so the new
            // report's id is known before the write is sent.
            cseKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        }
        String userId = mPresenter.getDynamicUserID();
        // The list path is keyed by the dynamic user id, not by the current user's own id. The
        // info record below stores the current user's id as its creator.
        modelCallToUpdateMultipath.put("cse_list/" + userId + "/" + currentProject.getId() + "/" + cseKey, tmp);
        // This key is generated on every call but used only when the report is new.
        String infoKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        CSEInfo info = new CSEInfo(customer, date, hour, endHour, "", "", Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId());
        // Only a new report gets this first info; renaming an existing one keeps its header.
        if (tmp.getIdCSE() == null)
            modelCallToUpdateMultipath.put("cse_detail/" + cseKey + "/CseInfo/" + infoKey, info);
        // The draft marker call runs before the write and does not wait for it, so it happens even
        // if the update later fails.
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.CSE_DRAFT);
        // Logs START here. resultListener then logs COMPLETE or FAILED for the same event once the
        // database answers.
        this.writeCSEEvent(event, BigQueryManager.Events.Statuses.START,"","", null, "", "");
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),event,"","");
    }

    public void retrieveCses(){
        // Rebinds the live report list for the current project. The order is: reset the cache,
        // detach the old pair of listeners, attach a child listener that fills the list, then
        // attach a value listener that only reports whether any report exists.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUser = mPresenter.getCurrentUser();
        // The cache must be emptied before the new child listener is attached. The listener
        // replays onChildAdded for every existing report, and without the reset a second call
        // would show each report twice.
        this.mCurrentCseList = new ArrayList<>();
        // Null only before the first call. After that, both old listeners are detached from the
        // old location so events from the previous project stop.
        if(myRefCse != null) {
            myRefCse.removeEventListener(childEventListenerRetrieveCses);
            myRefCse.removeEventListener(valueEventListenerRetrieveCses);
        }
        this.myRefCse = FirebaseDatabase.getInstance().getReference("cse_list").child(mPresenter.getDynamicUserID()).child(currentProject.getId());
        childEventListenerRetrieveCses = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Loads a report's detail automatically when the report that just arrived sits at
                // the presenter's selected index and the device is not a smartphone. For example,
                // with index 2 selected, the third report to arrive (list size 3, last index 2)
                // triggers retrieveCseDetail for that report.
                int selectedItem = mPresenter.getSelectedCseIndex();
                final CSE tmp = dataSnapshot.getValue(CSE.class);
                tmp.setIdCSE(dataSnapshot.getKey());
                CSEInteractor.this.mCurrentCseList.add(tmp);
                if(mCurrentCseList.size() > 0 && selectedItem == CSEInteractor.this.mCurrentCseList.size() -1 && !mPresenter.isSmartphone()) {
                    retrieveCseDetail(tmp.getIdCSE());
                }
                // The whole list is sent after every single arrival, so during the first load of N
                // reports the presenter receives N refreshes of a growing list.
                mPresenter.refreshCseList(mCurrentCseList);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Builds a new list in which the changed report takes the slot of the entry with
                // the same id, so order is kept. For example, [A, B, C] with B changed becomes [A,
                // B', C]. Ids are compared ignoring case.
                final CSE tmp = dataSnapshot.getValue(CSE.class);
                String key = dataSnapshot.getKey();
                tmp.setIdCSE(key);
                ArrayList<CSE> cseList = new ArrayList<>();
                for(CSE cse: CSEInteractor.this.mCurrentCseList){
                    if(cse.getIdCSE().equalsIgnoreCase(key)){
                        cseList.add(tmp);
                    } else {
                        cseList.add(cse);
                    }
                }
                CSEInteractor.this.mCurrentCseList = cseList;
                mPresenter.refreshCseList(mCurrentCseList);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Rebuilds the list without any entry whose id matches the removed key, ignoring
                // case. The remaining entries keep their order.
                final CSE tmp = dataSnapshot.getValue(CSE.class);
                String key = dataSnapshot.getKey();
                tmp.setIdCSE(key);
                ArrayList<CSE> cseList = new ArrayList<>();
                for(CSE cse: CSEInteractor.this.mCurrentCseList){
                    if(!cse.getIdCSE().equalsIgnoreCase(key)){
                        cseList.add(cse);
                    }
                }
                CSEInteractor.this.mCurrentCseList = cseList;
                mPresenter.refreshCseList(mCurrentCseList);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled listener, such as one denied by the database rules, is reported
                // through the generic read callback with 500.
                mPresenter.onReadCompleted(500);
            }
        };
        myRefCse.addChildEventListener(childEventListenerRetrieveCses);
        valueEventListenerRetrieveCses = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Passes only 1 or 0: 1 when the project's list node holds data and 0 when it is
                // missing or empty, because getValue returns null for an absent node.
                if(dataSnapshot.getValue() != null)
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(1);
                else
                    mPresenter.handleEmptyStateAndLoaderOnFirstDownloadData(0);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefCse.addValueEventListener(valueEventListenerRetrieveCses);
    }

    //-------------------------------------------------------------------------------------------- INFO
    public void saveInfo(CSE cse, CSEInfo info){
        // Saves the header record of a report. An existing infoId is overwritten in place and
        // logged as UPDATE, while a missing id gets a new push key and is logged as SAVE_INFO. A
        // new CSEInfo is built from the fields of info so that it carries a fresh timestamp and
        // the current user's id.
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String cseKey = cse.getIdCSE();

        String infoKey;
        BigQueryManager.Events.CSE event;
        if(info.getInfoId()!= null){
            infoKey = info.getInfoId();
            event = BigQueryManager.Events.CSE.UPDATE;

        } else {
            infoKey = FirebaseDatabase.getInstance().getReference().push().getKey();
            event = BigQueryManager.Events.CSE.SAVE_INFO;
        }
        CSEInfo newinfo = new CSEInfo(info.getCustomer(), info.getDate(), info.getPlace(), info.getCompany(), info.getHour(), info.getEndHour(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), info.getInspectorName());
        // The write goes only to this one info path and leaves the report's other sections
        // untouched.
        modelCallToUpdateMultipath.put("cse_detail/" + cseKey + "/CseInfo/" + infoKey, newinfo);
        this.writeCSEEvent(event, BigQueryManager.Events.Statuses.START,"","", null, "", "");
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),BigQueryManager.Events.CSE.SAVE_INFO,"","");
    }

    public void retrieveInfo(String idCse){
        // Binds to the CseInfo node of one report. Every added or changed child is sent to the
        // presenter on its own with its key set as infoId. When a report holds more than one info
        // child, the presenter keeps whichever arrived last.
        if(myRefInfo != null) {
            myRefInfo.removeEventListener(childEventListenerRetrieveInfo);
        }
        myRefInfo = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/CseInfo");
        childEventListenerRetrieveInfo = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final CSEInfo tmp = dataSnapshot.getValue(CSEInfo.class);
                String key = dataSnapshot.getKey();
                tmp.setInfoId(key);
                mPresenter.refreshInfo(tmp);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final CSEInfo tmp = dataSnapshot.getValue(CSEInfo.class);
                String key = dataSnapshot.getKey();
                tmp.setInfoId(key);
                mPresenter.refreshInfo(tmp);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // A removed info record is replaced in the view by a CSEInfo made of eight empty
                // strings, which blanks the header instead of keeping stale values.
                CSEInfo tmp = new CSEInfo("","","","","","","","");
                mPresenter.refreshInfo(tmp);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefInfo.addChildEventListener(childEventListenerRetrieveInfo);
    }

    public void retrieveFoundThat(String idCse) {
        // Same pattern as the other section readers: reset the cache, detach the previous
        // listener, bind to FoundThat of the given report, and let onChildAdded replay existing
        // items into the fresh list.
        this.mCurrentFoundThat= new ArrayList<>();
        if(myRefFoundThat != null) {
            myRefFoundThat.removeEventListener(childEventListenerRetrieveFoundThat);
        }
        myRefFoundThat = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/FoundThat");
        childEventListenerRetrieveFoundThat = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TwoTextAndImage tmp = dataSnapshot.getValue(TwoTextAndImage.class);
                // The snapshot key is copied into the item's id. The change and remove handlers,
                // as well as deleteFoundThat and writeFoundThat, depend on this id to find or
                // overwrite the item.
                tmp.setId(dataSnapshot.getKey());
                mCurrentFoundThat.add(tmp);
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TwoTextAndImage tmp = dataSnapshot.getValue(TwoTextAndImage.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // Replaces the matching entry in a new list, keeping its position, and then sends
                // the new list, so the presenter's earlier list is no longer updated.
                ArrayList<TwoTextAndImage> findThatList = new ArrayList<>();
                for (TwoTextAndImage foundThat : CSEInteractor.this.mCurrentFoundThat) {
                    if(foundThat.getId().equalsIgnoreCase(key)){
                        findThatList.add(tmp);
                    } else {
                        findThatList.add(foundThat);
                    }
                }
                CSEInteractor.this.mCurrentFoundThat = findThatList;
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                // Drops every cached entry whose id matches the removed key, ignoring case, and
                // sends the shortened list.
                final TwoTextAndImage tmp = dataSnapshot.getValue(TwoTextAndImage.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TwoTextAndImage> findThatList = new ArrayList<>();
                for (TwoTextAndImage foundThat : CSEInteractor.this.mCurrentFoundThat) {
                    if(!foundThat.getId().equalsIgnoreCase(key)){
                        findThatList.add(foundThat);
                    }
                }
                CSEInteractor.this.mCurrentFoundThat = findThatList;
                mPresenter.refreshFoundThat(mCurrentFoundThat);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefFoundThat.addChildEventListener(childEventListenerRetrieveFoundThat);
    }

    public void retrieveSign(String idCse) {
        // Reads the Signs section the same way, using TextAndImage values. The cache is reset
        // before binding so that switching reports does not mix signatures from two reports.
        this.mCurrentSign = new ArrayList<>();
        if(myRefSign != null) {
            myRefSign.removeEventListener(childEventListenerRetrieveSign);
        }
        myRefSign = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Signs");
        childEventListenerRetrieveSign = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndImage tmp = dataSnapshot.getValue(TextAndImage.class);
                // The key becomes the sign's id. writeSign later treats a non-null id as an update
                // of that same child.
                tmp.setId(dataSnapshot.getKey());
                mCurrentSign.add(tmp);
                mPresenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndImage tmp = dataSnapshot.getValue(TextAndImage.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // Same in-place replacement by id as the other sections. For example, [S1, S2]
                // with S2 changed becomes [S1, S2'].
                ArrayList<TextAndImage> signsList = new ArrayList<>();
                for (TextAndImage sign : CSEInteractor.this.mCurrentSign) {
                    if(sign.getId().equalsIgnoreCase(key)){
                        signsList.add(tmp);
                    } else {
                        signsList.add(sign);
                    }
                }
                CSEInteractor.this.mCurrentSign = signsList;
                mPresenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndImage tmp = dataSnapshot.getValue(TextAndImage.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndImage> signsList = new ArrayList<>();
                for (TextAndImage sign : CSEInteractor.this.mCurrentSign) {
                    if(!sign.getId().equalsIgnoreCase(key)){
                        signsList.add(sign);
                    }
                }
                CSEInteractor.this.mCurrentSign = signsList;
                mPresenter.refreshSigns(mCurrentSign);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefSign.addChildEventListener(childEventListenerRetrieveSign);
    }

    //----------------------------------------------------------------------------- DETAIL TEXT AND TEXT
    public void retrievePresents(String idCse){
        // Reader for the Presents section, using TextAndText values. It follows the same reset,
        // detach and rebind order, so it can be called again for another report without leaving
        // the old listener attached.
        this.mCurrentPresents = new ArrayList<>();
        if(myRefPresents != null)
            myRefPresents.removeEventListener(childEventListenerRetrievePresents);
        myRefPresents = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Presents") ;
        childEventListenerRetrievePresents = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                tmp.setId(dataSnapshot.getKey());
                mCurrentPresents.add(tmp);
                mPresenter.refreshPresents(mCurrentPresents);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // The changed item keeps its slot. Because id matching ignores case, keys that
                // differ only in letter case would both be replaced.
                ArrayList<TextAndText> presentsList = new ArrayList<>();
                for(TextAndText present: CSEInteractor.this.mCurrentPresents){
                    if(present.getId().equalsIgnoreCase(key)){
                        presentsList.add(tmp);
                    } else {
                        presentsList.add(present);
                    }
                }
                CSEInteractor.this.mCurrentPresents = presentsList;
                mPresenter.refreshPresents(mCurrentPresents);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndText> presentsList = new ArrayList<>();
                for(TextAndText present: CSEInteractor.this.mCurrentPresents){
                    if(!present.getId().equalsIgnoreCase(key)){
                        presentsList.add(present);
                    }
                }
                CSEInteractor.this.mCurrentPresents = presentsList;
                mPresenter.refreshPresents(mCurrentPresents);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefPresents.addChildEventListener(childEventListenerRetrievePresents);
    }

    public void retrieveCustomerPresents(String idCse){
        // Reader for the CustomerPresents section. saveTextAndText and deleteTextAndText reach
        // this path with code 7.
        this.mCurrentCustomerPresents = new ArrayList<>();
        if(myRefCustomerPresents != null)
            myRefCustomerPresents.removeEventListener(childEventListenerRetrieveCustomerPresents);
        myRefCustomerPresents = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/CustomerPresents") ;
        childEventListenerRetrieveCustomerPresents = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                tmp.setId(dataSnapshot.getKey());
                mCurrentCustomerPresents.add(tmp);
                mPresenter.refreshCustomerPresents(mCurrentCustomerPresents);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // Rebuilds the list with the changed entry swapped in, then sends it to the
                // customer presents refresh.
                ArrayList<TextAndText> presentList = new ArrayList<>();
                for (TextAndText present: CSEInteractor.this.mCurrentCustomerPresents) {
                    if(present.getId().equalsIgnoreCase(key)) {
                        presentList.add(tmp);
                    } else {
                        presentList.add(present);
                    }
                }
                CSEInteractor.this.mCurrentCustomerPresents = presentList;
                mPresenter.refreshCustomerPresents(mCurrentCustomerPresents);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndText> presentList = new ArrayList<>();
                for (TextAndText present: CSEInteractor.this.mCurrentCustomerPresents) {
                    if(!present.getId().equalsIgnoreCase(key)) {
                        presentList.add(present);
                    }
                }
                CSEInteractor.this.mCurrentCustomerPresents = presentList;
                mPresenter.refreshCustomerPresents(mCurrentCustomerPresents);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefCustomerPresents.addChildEventListener(childEventListenerRetrieveCustomerPresents);
    }

    public void retrieveDelegates(String idCse){
        // Reader for the Delegates section, which code 8 targets in the save and delete methods.
        this.mCurrentDelegates = new ArrayList<>();
        if(myRefDelegates != null)
            myRefDelegates.removeEventListener(childEventListenerRetrieveDelegates);
        myRefDelegates = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Delegates") ;
        childEventListenerRetrieveDelegates = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                tmp.setId(dataSnapshot.getKey());
                mCurrentDelegates.add(tmp);
                mPresenter.refreshDelegates(mCurrentDelegates);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndText> delegatesList = new ArrayList<>();
                for (TextAndText delegate: CSEInteractor.this.mCurrentDelegates){
                    if(delegate.getId().equalsIgnoreCase(key)) {
                        delegatesList.add(tmp);
                    } else {
                        delegatesList.add(delegate);
                    }
                }
                CSEInteractor.this.mCurrentDelegates = delegatesList;
                mPresenter.refreshDelegates(mCurrentDelegates);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // Removal keeps every delegate whose id differs from the removed key and preserves
                // the order of the rest.
                ArrayList<TextAndText> delegatesList = new ArrayList<>();
                for (TextAndText delegate: CSEInteractor.this.mCurrentDelegates){
                    if(!delegate.getId().equalsIgnoreCase(key)) {
                        delegatesList.add(delegate);
                    }
                }
                CSEInteractor.this.mCurrentDelegates = delegatesList;
                mPresenter.refreshDelegates(mCurrentDelegates);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefDelegates.addChildEventListener(childEventListenerRetrieveDelegates);
    }

    public void retrieveProductions(String idCse){
        // Reader for the Productions section, which code 9 targets in the save and delete methods.
        this.mCurrentProductions = new ArrayList<>();
        if(myRefProductions != null)
            myRefProductions.removeEventListener(childEventListenerRetrieveProductions);
        myRefProductions = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Productions") ;
        childEventListenerRetrieveProductions = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                tmp.setId(dataSnapshot.getKey());
                mCurrentProductions.add(tmp);
                mPresenter.refreshProductions(mCurrentProductions);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // Same order-preserving replacement used for the other TextAndText sections.
                ArrayList<TextAndText> productionsList = new ArrayList<>();
                for (TextAndText production: CSEInteractor.this.mCurrentProductions){
                    if(production.getId().equalsIgnoreCase(key)) {
                        productionsList.add(tmp);
                    } else {
                        productionsList.add(production);
                    }
                }
                CSEInteractor.this.mCurrentProductions = productionsList;
                mPresenter.refreshProductions(mCurrentProductions);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndText> productionsList = new ArrayList<>();
                for (TextAndText production: CSEInteractor.this.mCurrentProductions){
                    if(!production.getId().equalsIgnoreCase(key)) {
                        productionsList.add(production);
                    }
                }
                CSEInteractor.this.mCurrentProductions = productionsList;
                mPresenter.refreshProductions(mCurrentProductions);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefProductions.addChildEventListener(childEventListenerRetrieveProductions);
    }

    public void retrieveObservation(String idCse){
        // Reader for the Observations section, which code 10 targets in the save and delete
        // methods.
        this.mCurrentObservations = new ArrayList<>();
        if(myRefObservations != null)
            myRefObservations.removeEventListener(childEventListenerRetrieveObservations);
        myRefObservations = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Observations");
        childEventListenerRetrieveObservations = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                tmp.setId(dataSnapshot.getKey());
                mCurrentObservations.add(tmp);
                mPresenter.refreshObservations(mCurrentObservations);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                ArrayList<TextAndText> observations = new ArrayList<>();
                for (TextAndText item : CSEInteractor.this.mCurrentObservations) {
                    if(item.getId().equalsIgnoreCase(key)) {
                        observations.add(tmp);
                    } else {
                        observations.add(item);
                    }
                }
                CSEInteractor.this.mCurrentObservations = observations;
                mPresenter.refreshObservations(mCurrentObservations);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final TextAndText tmp = dataSnapshot.getValue(TextAndText.class);
                String key = dataSnapshot.getKey();
                tmp.setId(key);
                // The filtered list replaces the cache before the refresh, so the next change
                // event searches the list without the removed item.
                ArrayList<TextAndText> observations = new ArrayList<>();
                for (TextAndText item : CSEInteractor.this.mCurrentObservations) {
                    if(!item.getId().equalsIgnoreCase(key)) {
                        observations.add(item);
                    }
                }
                CSEInteractor.this.mCurrentObservations = observations;
                mPresenter.refreshObservations(mCurrentObservations);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefObservations.addChildEventListener(childEventListenerRetrieveObservations);
    }

    /************
     * add file * 
     ************/
    public void addNewSign(CSE cse, TextAndImage tmp) {
        // Stamps the local timestamp, the server timestamp placeholder and the creator's full name
        // ("Name Surname") before branching. This way both the direct write and the write after
        // upload carry them, and writeSign stamps them again just before writing.
        tmp.setTimestamp(Util.getCurrentTimestamp());
        tmp.setUnixTimestamp(ServerValue.TIMESTAMP);
        User currentUser = mPresenter.getCurrentUser();
        tmp.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        Project currentProject = mPresenter.getSelectedProject();
        User currentUsers = mPresenter.getCurrentUser();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // The storage key is unrelated to the database key that writeSign later picks. The image
        // is stored at <project id>/inspections_images/cses_images/<report id>/<key>.
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        final StorageReference imagesRef = storageRef.child(currentProject.getId() + "/inspections_images/cses_images/" + cse.getIdCSE() + "/" + key);
        // No image path means a signature made only of text, which is written right away.
        // Otherwise getImageUrl must hold a local file path, because it is wrapped in a File for
        // the upload.
        if(tmp.getImageUrl() == null){
           this.writeSign(tmp, cse);
        } else {

            UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(tmp.getImageUrl())));
            // Rethrowing the upload's exception makes the chained task fail. The download URL is
            // then requested only after a successful upload, and a failed upload reaches the else
            // branch below.
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                    // The database write happens only once the cloud URL is known. On failure, the
                    // presenter gets 500 and a FAILED event is logged; no START event was logged
                    // on this path.
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        String strDownloadUri = downloadUri.toString();
                        tmp.setImageCloudUrl("" + strDownloadUri);
                        writeSign(tmp, cse);
                    } else {
                        mPresenter.onAddCompleted(500);
                        writeCSEEvent(BigQueryManager.Events.CSE.SAVE_SIGN, BigQueryManager.Events.Statuses.FAILED,"","", null, tmp.getNote(), tmp.getNoteBackup());
                    }
                }
            });
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // Turns the byte counts into a whole percentage for the shared loader. For
                    // example, 512 of 2048 bytes gives 25.0, which is sent as 25.
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    Util.setPercentageLoader((int) progress);
                }
            });
        }
    }

    public void uploadSingleImageFromGalleryAddFoundThat(CSE cse, TwoTextAndImage item) {
        // Writes the item straight to FoundThat without uploading anything. The item must already
        // carry its image fields. An existing id is overwritten, and a missing id gets a new push
        // key. The result goes through resultListener under SAVE_SINGLE_ATTACHMENT, and no START
        // event is logged.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUsers = mPresenter.getCurrentUser();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        item.setUnixTimestamp(ServerValue.TIMESTAMP);
        item.setTimestamp(Util.getCurrentTimestamp());
        User currentUser = mPresenter.getCurrentUser();
        item.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        item.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        item.setUnixTimestamp(ServerValue.TIMESTAMP);
        item.setTimestamp(Util.getCurrentTimestamp());
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String itemKey;
        if (item.getId() != null) {
            itemKey = item.getId();
        } else {
            itemKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        }
        modelCallToUpdateMultipath.put("cse_detail/" + cse.getIdCSE() + "/FoundThat/" + itemKey, item);
        // The presenter's gallery selection is cleared before the write is sent, so it is empty
        // whether or not the update succeeds.
        mPresenter.setPhotosSelectedFromGallery(new ArrayList<>());
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),BigQueryManager.Events.CSE.SAVE_SINGLE_ATTACHMENT,"","");
    }

    public void addNewFoundThat(CSE cse, TwoTextAndImage tmp) {
        // Like addNewSign but for the FoundThat section. A text-only item is written at once,
        // while an item with an image is uploaded first and then written with its cloud URL
        // through writeFoundThat, which stamps the creator and both timestamps again.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUser = mPresenter.getCurrentUser();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        tmp.setUnixTimestamp(ServerValue.TIMESTAMP);
        tmp.setTimestamp(Util.getCurrentTimestamp());
        User currents = mPresenter.getCurrentUser();
        tmp.setCreatorName(currents.getName() + " " + currents.getSurname());
        if (tmp.getImageUrl() == null) {
            this.writeFoundThat(tmp, cse);
        } else {
            File file = new File(tmp.getImageUrl());
            Uri fileNewUri = Uri.fromFile(file);
            // Unlike the path for signatures, the file name is kept under the key. For example,
            // project P1, report C1, key K and file a.jpg give
            // P1/inspections_images/cses_images/C1/K/a.jpg.
            final StorageReference imagesRef = storageRef.child(currentProject.getId() + "/inspections_images/cses_images/" + cse.getIdCSE() + "/" + key + "/" + file.getName());
            UploadTask uploadTask = imagesRef.putFile(fileNewUri);
            Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                        Uri downloadUri = task.getResult();
                        String strDownloadUri = downloadUri.toString();
                        tmp.setImageCloudUrl("" + strDownloadUri);
                        // The item is written first and the URL is then added to the photo folder.
                        // Neither call waits for the other, so the gallery entry is requested even
                        // if the database write later fails.
                        writeFoundThat(tmp, cse);
                        GalleryUtilInteractor.addToPhotoFolder("", "", strDownloadUri,"source", false);
                    } else {
                        mPresenter.onAddCompleted(500);
                        // The failure event carries the item's second text and its backup, which
                        // are the same values writeFoundThat logs on a normal save.
                        writeCSEEvent(BigQueryManager.Events.CSE.SAVE_FOUND_THAT, BigQueryManager.Events.Statuses.FAILED,"", "", null, tmp.getSecondText(), tmp.getSecondTextBackup());
                    }
                }
            });
            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                    Util.setPercentageLoader((int) progress);
                }
            });
        }
    }

    public void uploadCSE(Document doc) {
                // Uploads a generated PDF from the document's local path to <project
                // id>/<pushID>/<name>. Once the URL is known, it files the PDF either in the old
                // folder layout or in the file manager, adds a notification for the admin, and
                // reports 200 only after the database update succeeds.
                Project curP = mPresenter.getSelectedProject();
                User mySelf = mPresenter.getCurrentUser();
                String userID = mPresenter.getDynamicUserID();
                StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                String pushID = FirebaseDatabase.getInstance().getReference().push().getKey();
                // Kept in a variable because the same storage path is also passed to the file
                // manager endpoint in the new layout.
                String storagePath = curP.getId() + "/" + pushID + "/" + doc.getName();
                final StorageReference imagesRef = storageRef.child(storagePath);
                UploadTask uploadTask = imagesRef.putFile(Uri.fromFile(new File(doc.getLocalUrl())));
                Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                            Uri downloadUri = task.getResult();
                            String strDownloadUri = downloadUri.toString();
                            Map<String, Object> modelCallToUpdateMultipath = new HashMap();
                            doc.setUrlCloud("" + strDownloadUri);
                            String cse = mPresenter.getCSEString();
                            String idNewKey = pushID;
                            // Projects on the old layout get the folder entry and the document
                            // added to the same atomic map as the notification. Projects on the
                            // new layout register the file through FileManagerEndpoints instead,
                            // and that call is not part of this map's write.
                            if(!curP.isNewFileManager()) {
                                Folder folder_cse = new Folder(cse, userID, true, Util.getCurrentTimestamp(), ServerValue.TIMESTAMP);
                                modelCallToUpdateMultipath.put("folder_list/" + userID + "/" + curP.getId() + "/" + Costants.CSE_FOLDER, folder_cse);
                                modelCallToUpdateMultipath.put("folder_detail/" + userID + "/" + curP.getId() + "/" + Costants.CSE_FOLDER + "/" + idNewKey, doc);
                            } else {
                                // Size is parsed from the document's byte string when it is
                                // present and non-empty, otherwise 0 is sent. For example, "2048"
                                // becomes 2048L, and null or "" becomes 0L. A non-numeric string
                                // makes Long.parseLong throw.
                                FileManagerEndpoints.uploadFileInStaticFolder(mySelf, curP.getId(), Util.getLocalLanguage(), "cse", "application/pdf", idNewKey, doc.getName(), storagePath, doc.getUrlCloud(), doc.getSizeByte() != null && !doc.getSizeByte().equalsIgnoreCase("")? Long.parseLong(doc.getSizeByte()): 0L, Util.isStringNull(mPresenter.getAuthPermission().getId_admin()));
                            }
                            // The notification gets its own random key, separate from pushID,
                            // while pushID is still stored inside it as the file's id.
                            String keyUpdates = Util.getRandomKey();
                            User currentUser = mPresenter.getCurrentUser();
                            String userIdAdmin = mPresenter.getAdminID();
                            NotificationObject updateObject = new NotificationObject(keyUpdates, currentUser.getId(), curP.getId(), Costants.INSPECTION_FOLDER, pushID, curP.getName(), cse, doc.getName(),"application/pdf", cse, true, ServerValue.TIMESTAMP, currentUser.getName(), currentUser.getSurname(), doc.getUrlCloud());
                            modelCallToUpdateMultipath.put("updates_list/" + userIdAdmin + "/" + keyUpdates, updateObject);
                            // One update writes the notification, plus the folder entries when the
                            // old layout is used. Either every path is stored or none is.
                            FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    // The report marker call and the 200 callback run only after
                                    // the update succeeds. Both upload failure and write failure
                                    // lead to 500 with the same document.
                                    SendinBlueUtils.writeLastReportToSB(SendinBlueUtils.CSE_PDF, doc.getUrlCloud(), doc.getSizeByte());
                                    mPresenter.onUploadFileCompleted(200, doc);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    mPresenter.onUploadFileCompleted(500, doc);
                                }
                            });
                        } else {
                            mPresenter.onUploadFileCompleted(500, doc);
                        }
                    }
                });
    }

    //-------------------------------------------------------------------------------------------- WRITE

    private void writeFoundThat(TwoTextAndImage item, CSE cse) {
        // Final writer for FoundThat items. It stamps the creator and both timestamps, keeps an
        // existing id (UPDATE) or creates a key (SAVE_FOUND_THAT), logs START, and then writes
        // through resultListener with the item's second text attached to both events.
        User currentUser = mPresenter.getCurrentUser();
        item.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        item.setUnixTimestamp(ServerValue.TIMESTAMP);
        item.setTimestamp(Util.getCurrentTimestamp());
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String itemKey;
        BigQueryManager.Events.CSE event;
        if (item.getId() != null) {
            itemKey = item.getId();
            event = BigQueryManager.Events.CSE.UPDATE;

        } else {
            itemKey = FirebaseDatabase.getInstance().getReference().push().getKey();
            event = BigQueryManager.Events.CSE.SAVE_FOUND_THAT;
        }
        this.writeCSEEvent(event, BigQueryManager.Events.Statuses.START,"","", null, item.getSecondText(), item.getSecondTextBackup());
        // Only this one child path is written. Other FoundThat items and the rest of the report
        // stay as they are.
        modelCallToUpdateMultipath.put("cse_detail/" + cse.getIdCSE() + "/FoundThat/" + itemKey, item);
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),event,item.getSecondText(), item.getSecondTextBackup());
    }

    private void writeSign(TextAndImage item, CSE tmp){
        // Final writer for signatures. Besides the creator name and timestamps, it records the
        // creator's id. A non-null id overwrites that sign and is logged as UPDATE, otherwise a
        // new key is logged as SAVE_SIGN.
        item.setUnixTimestamp(ServerValue.TIMESTAMP);
        item.setTimestamp(Util.getCurrentTimestamp());
        User currentUser = mPresenter.getCurrentUser();
        item.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        item.setCreatedById(mPresenter.getCurrentUser().getId());
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String key;
        BigQueryManager.Events.CSE event;
        if (item.getId() != null) {
            event = BigQueryManager.Events.CSE.UPDATE;
            key = item.getId();
        } else {
            event = BigQueryManager.Events.CSE.SAVE_SIGN;
            key = FirebaseDatabase.getInstance().getReference().push().getKey();
        }
        this.writeCSEEvent(event, BigQueryManager.Events.Statuses.START,"","", null, item.getNote(), item.getNoteBackup());
        modelCallToUpdateMultipath.put("cse_detail/" + tmp.getIdCSE() + "/Signs/" + key, item);
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),event,item.getNote(), item.getNoteBackup());
    }

    public void saveTextAndText(CSE tmp, TextAndText textAndText, int code){
        // Saves one TextAndText into the section chosen by code: 10 Observations, 9 Productions, 6
        // Presents, 8 Delegates, 7 CustomerPresents. An existing id is overwritten and a missing
        // one gets a push key. Each known code also sends its own tag before the write.
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String key;
        textAndText.setTimestamp(Util.getCurrentTimestamp());
        textAndText.setUnixTimestamp(ServerValue.TIMESTAMP);
        User currentUser = mPresenter.getCurrentUser();
        textAndText.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
        if(textAndText.getId() != null){
            key = textAndText.getId();
        }else {
            key = FirebaseDatabase.getInstance().getReference().push().getKey();
        }
        // The event name is derived from the same code, so the START and COMPLETE/FAILED events
        // match the section written.
        BigQueryManager.Events.CSE event = BigQueryManager.cseEventNameFromType(code);
        this.writeCSEEvent(event, BigQueryManager.Events.Statuses.START,"","", null, textAndText.getSecondText(), textAndText.getSecondText());
        // A code outside 6 to 10 adds no path, so the map stays empty and the update below writes
        // nothing for that call.
        switch (code){
            case 10:
                SendinBlueUtils.writeTagToSB("cseSaveObser");
                modelCallToUpdateMultipath.put("cse_detail/" + tmp.getIdCSE() + "/Observations/" + key, textAndText);
                break;
            case 9:
                SendinBlueUtils.writeTagToSB("cseSaveProd");
                modelCallToUpdateMultipath.put("cse_detail/" + tmp.getIdCSE() + "/Productions/" + key, textAndText);
                break;
            case 6:
                SendinBlueUtils.writeTagToSB("cseSavePresent");
                modelCallToUpdateMultipath.put("cse_detail/" + tmp.getIdCSE() + "/Presents/" + key, textAndText);
                break;
            case 8:
                SendinBlueUtils.writeTagToSB("cseSaveDelegate");
                modelCallToUpdateMultipath.put("cse_detail/" + tmp.getIdCSE() + "/Delegates/" + key, textAndText);
                break;
            case 7:
                SendinBlueUtils.writeTagToSB("cseSaveCustom");
                modelCallToUpdateMultipath.put("cse_detail/" +tmp.getIdCSE() + "/CustomerPresents/" + key, textAndText);
                break;
        }
        this.resultListener(FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath),event,textAndText.getSecondText(), textAndText.getSecondText());
    }

    //-------------------------------------------------------------------------------------------- RETRIEVE DETAIL

    public void retrieveCseDetail(String idCse){
        // Every cache is cleared and the info is set to null before the new snapshot is read. Data
        // from the previously shown report can therefore never appear in this one's refreshAll.
        this.mCurrentFoundThat = new ArrayList<>();
        this.mCurrentDelegates  = new ArrayList<>();
        this.mCurrentCustomerPresents = new ArrayList<>();
        this.mCurrentPresents = new ArrayList<>();
        this.mCurrentSign = new ArrayList<>();
        this.mCurrentProductions = new ArrayList<>();
        this.mCurrentObservations = new ArrayList<>();
        this.mCurrentPdfAttached = new ArrayList<>();
        this.mCurrentInfo = null;

        // Only the detail listener of the previous report is detached here. The nine section
        // listeners are rebound later by their own retrieve calls.
        if(myRefCseDetail != null)
            myRefCseDetail.removeEventListener(valueEventListener);
        this.myRefCseDetail = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse);
         valueEventListener = new ValueEventListener() {
             @Override
             public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                 // Walks the report section by section and then child by child, sending each child
                 // to the cache named by its section key. Section keys not listed in the switch
                 // are skipped.
                 for (DataSnapshot detail : dataSnapshot.getChildren()) {
                    for (DataSnapshot child: detail.getChildren()) {
                        switch (detail.getKey()) {
                            case "PdfAttached":
                                final Document doc = child.getValue(Document.class);
                                doc.setIdContent(child.getKey());
                                CSEInteractor.this.mCurrentPdfAttached.add(doc);
                                break;
                            case "CseInfo":
                                final CSEInfo info = child.getValue(CSEInfo.class);
                                info.setInfoId(child.getKey());
                                CSEInteractor.this.mCurrentInfo = info;
                                break;
                             case "FoundThat":
                                 final TwoTextAndImage foundThat = child.getValue(TwoTextAndImage.class);
                                 foundThat.setId(child.getKey());
                                 CSEInteractor.this.mCurrentFoundThat.add(foundThat);
                                 break;
                            case "Presents":
                                CSEInteractor.this.mCurrentPresents.add(retrieveTextAndText(child));
                                break;
                            case "CustomerPresents":
                                CSEInteractor.this.mCurrentCustomerPresents.add(retrieveTextAndText(child));
                                break;
                            case "Delegates":
                                CSEInteractor.this.mCurrentDelegates.add(retrieveTextAndText(child));
                                break;
                             case "Productions":
                                 CSEInteractor.this.mCurrentProductions.add(retrieveTextAndText(child));
                                 break;
                             case "Observations":
                                 CSEInteractor.this.mCurrentObservations.add(retrieveTextAndText(child));
                                 break;
                             case "Signs":
                                 TextAndImage tmp = child.getValue(TextAndImage.class);
                                 tmp.setId(child.getKey());
                                 CSEInteractor.this.mCurrentSign.add(tmp);
                                 break;
                         }
                    }
                 }
                 // The presenter gets one complete picture of the report in a single call before
                 // any incremental events arrive.
                 mPresenter.refreshAll(CSEInteractor.this.mCurrentInfo, mCurrentPresents, mCurrentCustomerPresents, mCurrentDelegates, mCurrentProductions, mCurrentObservations, mCurrentFoundThat, mCurrentSign, mCurrentPdfAttached);
                 // Each section reader resets its own cache and replays existing children through
                 // onChildAdded. The lists just sent are therefore rebuilt from scratch, and after
                 // this point every later edit arrives as a child event.
                 CSEInteractor.this.retrieveInfo(idCse);
                 CSEInteractor.this.retrievePresents(idCse);
                 CSEInteractor.this.retrieveCustomerPresents(idCse);
                 CSEInteractor.this.retrieveDelegates(idCse);
                 CSEInteractor.this.retrieveProductions(idCse);
                 CSEInteractor.this.retrieveObservation(idCse);
                 CSEInteractor.this.retrieveFoundThat(idCse);
                 CSEInteractor.this.retrieveSign(idCse);
                 CSEInteractor.this.retrievePdfAttached(idCse);
                 // Detaching after the first delivery makes this listener a one-time load. Without
                 // it, every edit in the report would run a full refreshAll and rebind all nine
                 // section listeners again.
                 myRefCseDetail.removeEventListener(valueEventListener);

             }

             @Override
             public void onCancelled(@NonNull DatabaseError databaseError) {
                 // If the full read is refused, no section listener is started for this report and
                 // the presenter gets 500.
                 mPresenter.onReadCompleted(500);
             }
         };
        myRefCseDetail.addValueEventListener(valueEventListener);
    }

    public void retrievePdfAttached(String idCse){
        // Reader for PDFs attached to a report, stored as Document values whose database key goes
        // into idContent. deletePdfAttached expects that same key.
        this.mCurrentPdfAttached = new ArrayList<>();

        if(myRefPdfAttached != null) {
            myRefPdfAttached.removeEventListener(childEventListenerRetrievePdfAttached);
        }
        myRefPdfAttached = FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/PdfAttached");
        childEventListenerRetrievePdfAttached = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final Document doc = dataSnapshot.getValue(Document.class);
                doc.setIdContent(dataSnapshot.getKey());
                CSEInteractor.this.mCurrentPdfAttached.add(doc);
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                final Document doc = dataSnapshot.getValue(Document.class);
                String key = dataSnapshot.getKey();
                doc.setIdContent(key);
                ArrayList<Document> arrayList = new ArrayList<>();
                for(Document document: CSEInteractor.this.mCurrentPdfAttached){
                    // PDFs are matched by idContent, ignoring case, and the changed one keeps its
                    // position in the list.
                    if(document.getIdContent().equalsIgnoreCase(key)){
                        arrayList.add(doc);
                    } else {
                        arrayList.add(document);
                    }
                }
                CSEInteractor.this.mCurrentPdfAttached = arrayList;
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);                    }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                final Document doc = dataSnapshot.getValue(Document.class);
                String key = dataSnapshot.getKey();
                doc.setIdContent(key);
                ArrayList<Document> arrayList = new ArrayList<>();
                for(Document document: CSEInteractor.this.mCurrentPdfAttached){
                    if(!document.getIdContent().equalsIgnoreCase(key)){
                        arrayList.add(document);
                    }
                }
                CSEInteractor.this.mCurrentPdfAttached = arrayList;
                mPresenter.refreshPdfAttached(mCurrentPdfAttached);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        };
        myRefPdfAttached.addChildEventListener(childEventListenerRetrievePdfAttached);
    }

    /**
     * Shared by the detail load and by duplication. It copies the snapshot key into the id so that
     * later matching, overwrites and deletes all refer to the same child.
     */
    private TextAndText retrieveTextAndText(DataSnapshot child){
        final TextAndText tmp = child.getValue(TextAndText.class);
        tmp.setId(child.getKey());
        return tmp;
    }

    //-------------------------------------------------------------------------------------------- DELETE
    public void deleteCSE(final CSE item){
        // Deletes in two steps: the report's detail is removed first, and only then its list
        // entry. If the detail removal fails, the list entry stays in place and the presenter gets
        // 500. Otherwise the outcome of the list removal decides whether the presenter gets 200 or
        // 500.
        User currentUser = mPresenter.getCurrentUser();
        Project currentProject = mPresenter.getSelectedProject();
        FirebaseDatabase.getInstance().getReference().child("cse_detail/" + item.getIdCSE()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                DatabaseReference cseRef = FirebaseDatabase.getInstance().getReference().child("cse_list/" + mPresenter.getDynamicUserID() + "/" + currentProject.getId() + "/" + item.getIdCSE());
                CSEInteractor.this.removeValue(cseRef);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onRemoveCompleted(500);
            }
        });
    }

    public void deleteInfo(CSE cse,  CSEInfo info){
        String idCse = cse.getIdCSE();
        // Removes a single header record by its infoId. An info listener bound to this report then
        // sends a blank CSEInfo.
        CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/CseInfo/" + info.getInfoId()));
    }

    /**
     * Uses the same codes as saveTextAndText, so a value removed with code 9 comes from
     * Productions. Any other code removes nothing and sends no callback.
     */
    public void deleteTextAndText(CSE cse, TextAndText text, int code){
        String idCse = cse.getIdCSE();
        switch (code){
            case 10:
                CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Observations/" + text.getId()));
                break;
            case 9:
                CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Productions/" + text.getId()));
                break;
            case 6:
                CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Presents/" + text.getId()));
                break;
            case 8:
                CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Delegates/" + text.getId()));
                break;
            case 7:
                CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/CustomerPresents/" + text.getId()));
                break;
        }
    }

    public void deleteFoundThat(CSE cse, TwoTextAndImage foundThat){
        String idCse = cse.getIdCSE();
        // The id must be the snapshot key the reader stored. A null id would point the removal at
        // the whole FoundThat node.
        CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/FoundThat/" + foundThat.getId()));
    }

    public void deleteSign(CSE cse, TextAndImage sign){
        String idCse = cse.getIdCSE();
        // Removes one signature record only. The image in Storage that it points to is left in
        // place.
        CSEInteractor.this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse + "/Signs/" + sign.getId()));
    }

    //-------------------------------------------------------------------------------------------- PDF ATTACHED
    public void addPdfDocument(Document doc, String cseID, Uri singleDoc) {
        // Uploads the PDF from a content Uri rather than a file path, to <dynamic user
        // id>/<project id>/Costants.CSE_FOLDER/<pushID>/<name>. It then records the Document under
        // PdfAttached with a second key, so the storage folder key and the database key differ.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUsers = mPresenter.getCurrentUser();
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        String pushID = FirebaseDatabase.getInstance().getReference().push().getKey();
        final StorageReference imagesRef = storageRef.child(mPresenter.getDynamicUserID() + "/" + currentProject.getId() + "/" + Costants.CSE_FOLDER + "/" + pushID+ "/" + doc.getName());
        UploadTask uploadTask = imagesRef.putFile(singleDoc);
        Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                    Uri downloadUri = task.getResult();
                    String strDownloadUri = downloadUri.toString();
                    Map<String, Object> modelCallToUpdateMultipath = new HashMap();
                    doc.setUrlCloud("" + strDownloadUri);
                    // This key becomes the child name and, through the PDF reader, the document's
                    // idContent. pushID appears only in the storage path.
                    String idNewKey = FirebaseDatabase.getInstance().getReference().push().getKey();
                    modelCallToUpdateMultipath.put("cse_detail/"+cseID+"/PdfAttached/" + idNewKey, doc);
                    // Success is reported only once the database write that follows the upload
                    // completes; a failed write reports 500.
                    FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath)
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

    public void deletePdfAttached(String cseID, String idContent){
        // idContent must be the database key that retrievePdfAttached stored, not the storage
        // folder key from the upload.
        this.removeValue(FirebaseDatabase.getInstance().getReference().child("cse_detail/"+cseID+"/PdfAttached/"+ idContent));
    }

    public void retrieveLetterHead() {
        // A single read keyed by the current user's own id, not by the dynamic id. A missing node
        // gives a null LetterheadInfo, which is passed to the presenter unchanged.
        this.myRefLetterHead = FirebaseDatabase.getInstance().getReference("letterhead_Info").child(mPresenter.getCurrentUser().getId());
        myRefLetterHead.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                LetterheadInfo letterheadInfo = dataSnapshot.getValue(LetterheadInfo.class);
                mPresenter.onLetterHeadRetrieved(letterheadInfo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mPresenter.onReadCompleted(500);
            }
        });
    }

    //-------------------------------------------------------------------------------------------- FUNCTION UTILS

    private void removeValue(DatabaseReference ref){
        // Common ending for every delete: 200 on success, 500 on failure. The caller cannot tell
        // from the callback which path was removed.
        ref.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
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
     * Common ending for database writes. Success sends 200 and logs COMPLETE, failure sends 500
     * and logs FAILED with the error's message, and both carry the text and backup the caller
     * passed.
     */
    private void resultListener(Task<Void> task, BigQueryManager.Events.CSE event,  String info, String infoBackup){
        task.addOnSuccessListener(aVoid -> {
            mPresenter.onAddCompleted(200);
            this.writeCSEEvent(event, BigQueryManager.Events.Statuses.COMPLETE, "", "",null, info, infoBackup);
        }).addOnFailureListener(e -> {
            mPresenter.onAddCompleted(500);
            this.writeCSEEvent(event, BigQueryManager.Events.Statuses.FAILED,e.getLocalizedMessage(),"", null, info, infoBackup);
        });
    }

    public void writeFacebookCreateReportEvent(Activity context) {
        // Sends the activity and the fixed label "CSE" to the event manager when a report PDF is
        // created.
        FacebookEventManager.writeCreatePDFEvent(context, "CSE");
    }

    public void addFirstCSE(final CSE tmp, String customer, String date) {
        // Creates the first report in one atomic write of its list entry and a CseInfo record.
        // Unlike addNewCse, the info is written even when tmp already has an id, and it is an
        // InspectionInfo filled with the user's full name. tmp receives its key before the write,
        // so onFirstCSEAdded sees the id in both outcomes.
        Project currentProject = mPresenter.getSelectedProject();
        User currentUser = mPresenter.getCurrentUser();

        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String cseKey;

        if (tmp.getIdCSE() != null) {
            cseKey = tmp.getIdCSE();
        } else {
            cseKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        }
        String userId = mPresenter.getDynamicUserID();
        modelCallToUpdateMultipath.put("cse_list/" + userId + "/" + currentProject.getId() + "/" + cseKey, tmp);
        // Set after the object goes into the map but before updateChildren is called, so the id is
        // already on tmp when the write is sent and when either callback runs.
        tmp.setIdCSE(cseKey);

        String infoKey = FirebaseDatabase.getInstance().getReference().push().getKey();
        InspectionInfo info = new InspectionInfo(customer, date, currentUser.getName() + " " + currentUser.getSurname(), currentUser.getId(), Util.getCurrentTimestamp());
        modelCallToUpdateMultipath.put("cse_detail/" + cseKey + "/CseInfo/" + infoKey, info);
        SendinBlueUtils.writeLastDraftToSB(SendinBlueUtils.CSE_DRAFT);
        FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mPresenter.onFirstCSEAdded(200,tmp);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onFirstCSEAdded(500,tmp);
            }
        });
    }

    /**
     * Copies a report in two phases. First the list entry is written under a new key; then the
     * original detail is read once and every child is rewritten under the new report with the same
     * child keys. If the second phase fails, the new list entry remains without detail.
     */
    public void duplicateCSEDetail(CSE cseToDuplicate) {
        Map<String, Object> duplicatedValue = new HashMap<>();
        String idCse = cseToDuplicate.getIdCSE();       // id of the cse report to duplicate
        String idProject = mPresenter.getSelectedProject().getId();
        String key = FirebaseDatabase.getInstance().getReference().push().getKey();
        // The caller's object is changed here, so from now on cseToDuplicate has the copy's id and
        // no longer the original's, which is kept in idCse.
        cseToDuplicate.setIdCSE(key);
        duplicatedValue.put("cse_list/"+ mPresenter.getDynamicUserID() +"/"+ idProject + "/"+ key, cseToDuplicate);
        FirebaseDatabase.getInstance().getReference().updateChildren(duplicatedValue).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Map<String, Object> modelCallToUpdateMultipath = new HashMap();
                // Reads the original once, without a lasting listener. Images and PDFs are not
                // copied in Storage: the copied records point to the same cloud URLs.
                FirebaseDatabase.getInstance().getReference().child("cse_detail/" + idCse).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot detail : dataSnapshot.getChildren()) {
                            for (DataSnapshot child: detail.getChildren()) {
                                switch (detail.getKey()) {
                                    case "PdfAttached":
                                        final Document doc = child.getValue(Document.class);
                                        String pdfKey = child.getKey();
                                        doc.setIdContent(pdfKey);
                                        modelCallToUpdateMultipath.put("cse_detail/"+ key +"/PdfAttached/" + pdfKey, doc);
                                        break;
                                    case "CseInfo":
                                        final CSEInfo info = child.getValue(CSEInfo.class);
                                        String infoKey = child.getKey();
                                        // In the copied header, the date field takes the report's
                                        // name. The name comes from the object in the list entry
                                        // just written.
                                        info.setDate(cseToDuplicate.getName());
                                        info.setInfoId(infoKey);
                                        modelCallToUpdateMultipath.put("cse_detail/"+ key +"/CseInfo/" + infoKey, info);
                                        break;
                                    case "FoundThat":
                                        final TwoTextAndImage foundThat = child.getValue(TwoTextAndImage.class);
                                        String foundThatKey = child.getKey();
                                        foundThat.setId(foundThatKey);
                                        modelCallToUpdateMultipath.put("cse_detail/"+ key +"/FoundThat/" + foundThatKey, foundThat);
                                        break;
                                    // These five sections share the TextAndText shape, so the
                                    // section key is reused to build the target path. For example,
                                    // a child K of Delegates goes to cse_detail/<new
                                    // id>/Delegates/K.
                                    case "Presents": case "Delegates": case "Productions": case "Observations": case "CustomerPresents":
                                        final TextAndText textAndText = retrieveTextAndText(child);
                                        String textAndTextKey = textAndText.getId();
                                        modelCallToUpdateMultipath.put("cse_detail/"+ key +"/"+detail.getKey()+"/" + textAndTextKey, textAndText);
                                        break;
                                    case "Signs":
                                        TextAndImage tmp = child.getValue(TextAndImage.class);
                                        String signKey = child.getKey();
                                        tmp.setId(signKey);
                                        modelCallToUpdateMultipath.put("cse_detail/"+ key +"/Signs/" + signKey, tmp);
                                        break;
                                }
                            }
                        }
                        FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The duplicate tag and the 200 callback run only after the copied
                                // detail has been stored. Every failure in either phase goes to
                                // the same read callback with 500.
                                SendinBlueUtils.writeTagToSB(SendinBlueUtils.REPORT_DUPLICATE);
                                mPresenter.onReadCompleted(200);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mPresenter.onReadCompleted(500);
                            }
                        });
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mPresenter.onReadCompleted(500);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mPresenter.onReadCompleted(500);
            }
        });
    }

    public void uploadCameraBurstPhotos(CSE cse) {
        // Turns each camera burst preview into a TwoTextAndImage, using the cloud URL as both
        // image fields and the preview's name as the key. The same record is written to
        // inspection_detail/<id>/Attachments and to cse_detail/<id>/FoundThat. Previews that share
        // a name collapse into one map entry, and the last one wins.
        ArrayList<PreviewObject> preview = mPresenter.getPreviewObjectList();
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        for (PreviewObject previewObject : preview) {
            TwoTextAndImage photo = new TwoTextAndImage("", "", "", previewObject.getCloudURL(), previewObject.getCloudURL(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(), mPresenter.getCurrentUser().getName() + " " + mPresenter.getCurrentUser().getSurname());
            photo.setUnixTimestamp(ServerValue.TIMESTAMP);
            // The preview name serves as both the record id and the child key, so the FoundThat
            // reader and the delete by id refer to the same child.
            photo.setId(previewObject.getName());
            modelCallToUpdateMultipath.put("inspection_detail/" + cse.getIdCSE() + "/Attachments/" + previewObject.getName(), photo);
            modelCallToUpdateMultipath.put("cse_detail/" + cse.getIdCSE() + "/FoundThat/" + previewObject.getName(), photo);
        }
        // The preview list is cleared once the write succeeds; a failed write reports 500.
        FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath)
                .addOnSuccessListener(aVoid -> mPresenter.removeAllPreviewObjectList())
                .addOnFailureListener(e -> mPresenter.onAddCompleted(500));
    }

    // ************ for showing the photo gallery ************ //
    public void retrieveItemGallery() {
        // Loads the project's gallery once and groups photos into day buckets for display. For
        // example, two photos taken on the same day and one taken on another day give two
        // ItemGallery groups of two and one. A cancelled read reports nothing to the presenter.
        final Project currentProject = mPresenter.getSelectedProject();
        String userId = mPresenter.getDynamicUserID();
        final ArrayList<PhotoGallery> tmpPhotos = new ArrayList<>();
        final ArrayList<ItemGallery> itemlist = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("gallery").child(mPresenter.getDynamicUserID()).child(currentProject.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    PhotoGallery tmp = child.getValue(PhotoGallery.class);
                    tmp.setId(child.getKey());
                    // contains relies on PhotoGallery's equality, so a photo counted as equal to
                    // one already collected is dropped.
                    if (!tmpPhotos.contains(tmp))
                        tmpPhotos.add(tmp);
                }
                for (PhotoGallery item : tmpPhotos) {
                    // The date string built from the unix timestamp is the grouping key. Dates
                    // match ignoring case, and a new group is created only when no existing one
                    // matches, so group dates are unique.
                    String stringDate = Util.convertUnixDate(item.getUnixTimestamp());
                    Boolean addDate = false;
                    ItemGallery dateSelected = null;
                    for (ItemGallery date : itemlist) {
                        if (date.getDate().equalsIgnoreCase(stringDate)) {
                            addDate = true;
                            dateSelected = date;
                        }
                    }
                    if (addDate) {
                        if (!dateSelected.getPhotos().contains(item))
                            dateSelected.addPhoto(item);
                    } else {
                        ArrayList<PhotoGallery> tmpPhotoList = new ArrayList<>();
                        tmpPhotoList.add(item);
                        ItemGallery gallery = new ItemGallery(stringDate, tmpPhotoList);
                        itemlist.add(gallery);
                    }
                }
                // Sorting happens only after every photo has been placed, so the presenter
                // receives one final ordered list.
                UtilGallery.sortItemGallery(itemlist);
                mPresenter.onItemGalleryRetrieved(itemlist);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
    // ************ adding photo from gallery ************ //
    public void addGalleryPhotoToReport(CSE cse, ArrayList<PhotoGallery> data) {
        // Writes each chosen gallery photo as a Feedback record under FoundThat, keyed by the
        // photo's id so that adding the same photo again overwrites it. The update is not awaited
        // and no result callback is sent. The preview list is cleared as soon as the write is
        // issued.
        ArrayList<PreviewObject> preview = mPresenter.getPreviewObjectList();
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        for (PhotoGallery photo : data) {
            Feedback feedback = new Feedback("", "", photo.getURL(), photo.getURL(),Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(),ServerValue.TIMESTAMP);
            feedback.setFeedbackId(photo.getId());
            User currentUser = mPresenter.getCurrentUser();
            // The creator name is set only when a current user exists, in which case the record
            // carries the full name.
            if(currentUser != null) {
                feedback.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
            }
            modelCallToUpdateMultipath.put("cse_detail/" + cse.getIdCSE() + "/FoundThat/" + photo.getId(), feedback);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath);
        mPresenter.removeAllPreviewObjectList();
    }

    void addGalleryPhotoFromFeedbackPopup(CSE cse, int howManyToAdd) {
        // Adds the photos held by DataRepository to FoundThat as Feedback records and copies each
        // photo's unix timestamp as the image timestamp. The write is not awaited, and the
        // presenter's gallery list is emptied right after it is sent.
        Map<String, Object> modelCallToUpdateMultipath = new HashMap();
        String prePath = "cse_detail/" + cse.getIdCSE() + "/FoundThat/";
        for (PhotoGallery photo : DataRepository.getInstance().getPhotosReport()) {
            Feedback feedback = new Feedback("", "", photo.getURL(), photo.getURL(), Util.getCurrentTimestamp(), mPresenter.getCurrentUser().getId(),ServerValue.TIMESTAMP);
            feedback.setImageTimestamp(photo.getUnixTimestamp());
            User currentUser = mPresenter.getCurrentUser();
            if(currentUser != null) {
                feedback.setCreatorName(currentUser.getName() + " " + currentUser.getSurname());
            }
            // A fresh key is used unless the photo has a non-empty id, which then replaces it. For
            // example, a photo with id "P7" is stored at .../FoundThat/P7, while one with id "" or
            // null gets a new push key. Either way the Feedback id equals the child key.
            String key = FirebaseDatabase.getInstance().getReference().push().getKey();
            feedback.setFeedbackId(key);
            if(photo.getId() != null && !photo.getId().equalsIgnoreCase("")) {
                key =photo.getId();
                feedback.setFeedbackId(photo.getId());
            }
            modelCallToUpdateMultipath.put(prePath + key, feedback);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(modelCallToUpdateMultipath);
        mPresenter.setGalleryPhotoList(new ArrayList<>());
    }

    /**
     * Sends an event with the application context taken from the presenter's activity. Any
     * exception, including one from a missing activity, is caught and logged, so event reporting
     * never interrupts a save or an upload. Every call in this file passes null as the counter.
     */
    private void writeCSEEvent(BigQueryManager.Events.CSE event, BigQueryManager.Events.Statuses status, String info, String infoBackup, Integer counter, String text, String textBackup) {
        try {
            BigQueryManager.writeCSEEvent(this.mPresenter.getActivity().getApplicationContext(), event, status, info, infoBackup, counter, text, textBackup);
        } catch (Exception ex) {
            Log.e("CSEInteractor", "Error in sending CSE event", ex);
        }
    }
}
