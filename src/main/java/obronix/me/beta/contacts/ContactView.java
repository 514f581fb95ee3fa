package obronix.me.beta.contacts;

import obronix.me.beta.R;
import obronix.me.beta.contacts.adapter.ContactAdapter;
import obronix.me.beta.contacts.model.Contact;
import obronix.me.beta.contacts.util.PopupManager;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.fileManager.shareFile.ShareFMActivity;
import obronix.me.beta.reports.journal_dm.registry.RegistyDMView;
import obronix.me.beta.task.util.BrevoEmails;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Lists the admin's contacts and lets the user add one through PopupManager, or check several and
 * email them a document. Loading starts on each resume through presenter.start, and results arrive
 * in onContactsRetrieved, which toggles the empty state and refills the ContactAdapter. The send
 * bar appears only when no source is given. After sending, each chosen contact gets a "sent" sheet
 * entry and the activity closes. The latest PopupManager is kept so that results delivered to
 * onActivityResult can fill its fields.
 */
public class ContactView extends Fragment implements ContactContract.View {

    private ContactView contactView;
    private Document document;
    private String source;

    private ListView listView;
    private ContactAdapter contactAdapter;
    private ContactContract.Presenter presenter;
    private RegistyDMView mFragment;
    private RelativeLayout backIcon;
    private RelativeLayout relativeConfirmAdd;
    private RelativeLayout emptyRelative;

    private PopupManager popupManager;

    public ContactView() {}

    /**
     * The argument keys match the intent extras ContactActivity reads, "myDocument" and "source".
     */
    public ContactView(Document document,  String source) {
        this.document = document;
        this.source = source;
        Bundle args = new Bundle();
        args.putSerializable("myDocument", document);
        args.putString("source", source);
        setArguments(args);
    }

    public static ContactView newInstance(Document document, String source) {
        return new ContactView(document, source);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments survive recreation, which rebuilds the fragment with the no-arg constructor.
        if (getArguments() != null) {
            document = (Document) getArguments().getSerializable("myDocument");
            source = getArguments().getString("source");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made elsewhere appear on return; the presenter is
        // null until ContactActivity attaches one.
        if(presenter!=null) presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Activity activity = getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View root = inflater.inflate(R.layout.contacts_view, container, false);

        TextView textTitle = root.findViewById(R.id.emptyReportTitle);
        textTitle.setText(getString(R.string.contact_empty_state));

        TextView createNew = root.findViewById(R.id.createNew);
        TextView addMemberFirst = root.findViewById(R.id.add_member_first);
        emptyRelative = root.findViewById(R.id.empty_relative);
        relativeConfirmAdd = root.findViewById(R.id.relative_confirm_add);
        backIcon = root.findViewById(R.id.backIcon);
        listView = (ListView) root.findViewById(R.id.itemList);
        // The adapter receives whatever presenter is set at this point and starts with an empty
        // list until the first load arrives.
        contactAdapter = new ContactAdapter(this, (ContactPresenter) presenter, new ArrayList<Contact>(), source);
        listView.setAdapter(contactAdapter);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the activity's onBackPressed: the file manager screen is reopened only
                // when the source was "file_manager".
                if("file_manager".equalsIgnoreCase(source)) {
                    Intent intent = new Intent(getActivity(), ShareFMActivity.class);
                    startActivity(intent);
                }
                activity.finish();
            }
        });

        createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new PopupManager that replaces the stored one, so activity
                // results go to the popup opened last.
                PopupManager popupManager = new PopupManager(ContactView.this, presenter, null);
                popupManager.addContact();
                setPopupManager(popupManager);
            }
        });

        addMemberFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the createNew handler.
                PopupManager popupManager = new PopupManager(ContactView.this, presenter, null);
                popupManager.addContact();
                setPopupManager(popupManager);
            }
        });

        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Contact> contacts = new ArrayList<>();
                // getState holds one flag per adapter position, with 1 meaning checked; for
                // example, flags {1,0,1} pick positions 0 and 2 of the list the adapter currently
                // holds.
                int[] checkedItem = contactAdapter.getState();
                for(int iter=0; iter<checkedItem.length; iter++) {
                    if(checkedItem[iter] ==1){
                        Contact contact = contactAdapter.getItem(iter);
                        contacts.add(contact);
                    }
                }
                // With nothing checked, no mail is sent and the activity stays open with an error
                // toast.
                if(contacts.size()>0) {
                    // Uses the document restored from the arguments and the selected project's
                    // name; the activity closes right after the toast.
                    BrevoEmails.sendEmailReport(activity, presenter.getUser(), document, contacts, presenter.getProject().getName());

                    for(Contact contact: contacts) {
                        IftttManager iftttManager = new IftttManager();
                        iftttManager.writeContactSheet("sent", presenter.getUser(), contact, presenter.getProject(), document);
                    }

                    Toast.makeText(activity, activity.getString(R.string.contacts_email_sent), Toast.LENGTH_LONG).show();
                    activity.finish();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.contacts_email_error_sent), Toast.LENGTH_LONG).show();
                }
            }
        });

        return root;
    }

    @Override
    public void setPresenter(ContactContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void onContactsRetrieved(ArrayList<Contact> contacts) {
        // An empty list shows the empty panel and hides the send bar. Otherwise the bar is shown
        // only when source is null or empty by Util.isStringNull, and this branch never hides it.
        if(contacts.size()==0) {
            emptyRelative.setVisibility(View.VISIBLE);
            relativeConfirmAdd.setVisibility(View.GONE);
        } else {
            emptyRelative.setVisibility(View.GONE);
            if(Util.isStringNull(source)) {
                relativeConfirmAdd.setVisibility(View.VISIBLE);
            }
        }
        contactAdapter.notifyDataSetInvalidated();
        contactAdapter.replaceData(contacts);
    }

    @Override
    public void refreshView() {
        // A refresh is a full reload from the database, which create and delete trigger once their
        // write completes.
        if(presenter!=null) presenter.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch needs a stored PopupManager and a RESULT_OK result, so cancelled results are
        // ignored; the request code picks which popup field receives the returned intent.
        if(popupManager!=null && requestCode==Costants.VOICE_RECOGNITON_CCONTACT_EMAIL && resultCode == Activity.RESULT_OK){
            popupManager.setContanctEmailLabel(data);
        } else if(popupManager!=null && requestCode==Costants.VOICE_RECOGNITON_CCONTACT_PHONE && resultCode == Activity.RESULT_OK){
            popupManager.setContanctPhoneLabel(data);
        } else if(popupManager!=null && requestCode==Costants.VOICE_RECOGNITON_CCONTACT_COMPANY && resultCode == Activity.RESULT_OK){
            popupManager.setContanctCompanyLabel(data);
        } else if(popupManager!=null && requestCode==872 && resultCode == Activity.RESULT_OK){
            popupManager.setEditNameCategory(data);
        } else if(popupManager!=null && requestCode==Costants.VOICE_RECOGNITON_CCONTACT_ROLE && resultCode == Activity.RESULT_OK){
            popupManager.setEditRole(data);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public void setPopupManager(PopupManager popupManager) {
        this.popupManager = popupManager;
    }

}
