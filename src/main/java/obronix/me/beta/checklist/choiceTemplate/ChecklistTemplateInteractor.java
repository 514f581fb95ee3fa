/*
 * Loads the template list from Firebase Realtime Database in two stages and pushes every update to
 * the presenter. getTemplateList reads the standard templates once and keeps only those for the
 * device language. It then calls getAllList, which attaches a live child listener to the admin's
 * own template node and appends, replaces or removes entries in the shared templates list. The
 * reference and listener are kept in fields so a later getAllList or removeListener can detach the
 * previous listener. Each update reports the full list with code 200.
 */
package obronix.me.beta.checklist.choiceTemplate;

import obronix.me.beta.checklist.POJOs.models.ChecklistTemplateCreate;
import obronix.me.beta.checklist.utils.InteractorUtils;
import obronix.me.beta.utils.Util;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ChecklistTemplateInteractor {

    private ChecklistTemplatePresenter presenter;
    /**
     * Standard templates for the device language come first, followed by the admin's own
     * templates. Change and removal events swap in a new list instead of editing this one.
     */
    private ArrayList<ChecklistTemplateCreate> templates;
    private ChildEventListener childEventListenerTemplateList;
    private DatabaseReference myRefInspections = null;

    public ChecklistTemplateInteractor(ChecklistTemplatePresenter checklistTemplatePresenter) {
        this.presenter = checklistTemplatePresenter;
        templates = new ArrayList<>();
    }

    public void getTemplateList() {

        final DatabaseReference mFirebaseRef = FirebaseDatabase.getInstance().getReference("checklistTemplateStandard");

        // Starting from an empty list keeps a repeated call, made on each resume, from showing the
        // standard templates twice.
        templates = new ArrayList<>();

        mFirebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override

            public void onDataChange(DataSnapshot dataSnapshot) {


                for(DataSnapshot child : dataSnapshot.getChildren()){


                    ChecklistTemplateCreate template = child.getValue(ChecklistTemplateCreate.class);

                    template.setId(child.getKey());

                    String deviceLanguage = Util.getLocalLanguage();
                    /* Only add current language templates unless it is language independent template */
                    if(template.getLanguage() != null)
                    if(!template.getLanguage().equalsIgnoreCase(deviceLanguage)) continue;

                    templates.add(template);

                }

                // The admin list is loaded only after the standard read finishes, which keeps the
                // standard templates ahead in the list.
                getAllList();

            }



            @Override


            public void onCancelled(DatabaseError firebaseError) {

                // A failed standard read still loads the admin templates, just without the
                // standard ones.
                getAllList();

            }
            });

    }

    private void getAllList() {


        // Detaching the previous listener first keeps repeated calls from stacking listeners that
        // would each append the same children.
        if (myRefInspections != null) {
            myRefInspections.removeEventListener(childEventListenerTemplateList);
        }

        myRefInspections = FirebaseDatabase.getInstance().getReference("checklistTemplateList").child(presenter.getAdminId());

        childEventListenerTemplateList = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                ChecklistTemplateCreate template = dataSnapshot.getValue(ChecklistTemplateCreate.class);
                template.setId(dataSnapshot.getKey());
                templates.add(template);

                // Each added child reports the whole list so far. This includes every child
                // already stored when the listener attaches.
                presenter.onTemplateListRetrieved(200, templates);


            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                ChecklistTemplateCreate template = dataSnapshot.getValue(ChecklistTemplateCreate.class);
                String key = dataSnapshot.getKey();
                template.setId(key);

                ArrayList<ChecklistTemplateCreate> templateList = new ArrayList<>();

                // Rebuilds the list in the same order, with the changed template put in place of
                // the entry whose id matches the key ignoring case.
                for(ChecklistTemplateCreate template1: templates){
                    if(template1.getId().equalsIgnoreCase(key)){
                        templateList.add(template);
                    } else {
                        templateList.add(template1);
                    }
                }

                templates = templateList;

                presenter.onTemplateListRetrieved(200, templateList);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                ChecklistTemplateCreate template = dataSnapshot.getValue(ChecklistTemplateCreate.class);
                String key = dataSnapshot.getKey();
                template.setId(key);

                ArrayList<ChecklistTemplateCreate> templateList = new ArrayList<>();

                for(ChecklistTemplateCreate template1: templates){
                    if(!template1.getId().equalsIgnoreCase(key)){
                        templateList.add(template1);
                    }
                }

                templates = templateList;

                presenter.onTemplateListRetrieved(200, templates);

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Reports the standard templates before attaching the listener. The view then leaves its
        // loading state even when the admin node has no children and no add event ever fires.
        presenter.onTemplateListRetrieved(200, templates);
        myRefInspections.addChildEventListener(childEventListenerTemplateList);

    }

    /**
     * Detaches the admin template listener, so a screen that is not shown gets no more updates.
     */
    public void removeListener() {
        if (myRefInspections != null) {
            myRefInspections.removeEventListener(childEventListenerTemplateList);
        }
    }

    /**
     * Builds a checklist instance from the presenter's current project, selected template, admin
     * id and user.
     */
    public void goToFormActivityDirectly() {

        InteractorUtils.createInstance(null, presenter, presenter.getProject(), presenter.getChecklistTemplate(), presenter.getAdminId(), presenter.getUser());

    }


}
