/*
 * Shows the registry as a list of either categories (code case 0) or contacts (code case 1), with
 * buttons to add an item and, for contacts, to confirm a selection. On each resume it starts the
 * presenter, and the lists the presenter delivers replace the adapter's data; an empty list shows
 * the empty panel instead. Adding opens a popup through a new CalendarTaskPopupManager, and
 * onActivityResult hands the popup's picker results back to it. Confirming in contact mode saves
 * the ticked contacts as the selected task's assignees, then leaves the screen.
 */
package obronix.me.beta.task.registry;

import obronix.me.beta.R;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.registry.adapters.RegistryCategoryAdapter;
import obronix.me.beta.task.registry.adapters.RegistryContactAdapter;
import obronix.me.beta.task.registry.util.CalendarTaskPopupManager;
import obronix.me.beta.task.registry.util.ContactSelectable;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class CalendarRegistyDMView extends Fragment implements CalendarRegistryDMContract.View {

    private CalendarRegistryDMContract.Presenter presenter;
    private RegistryCategoryAdapter categoryAdapter;
    private RegistryContactAdapter contactAdapter;
    private ListView listView;
    private CalendarRegistyDMView mFragment;
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<ContactSelectable> contacts = new ArrayList<>();
    private ArrayList<JournalEquipment> localEquipment = new ArrayList<>();
    private CalendarTaskPopupManager calendarTaskPopupManager;
    private RelativeLayout emptyRelative;
    private RelativeLayout relativeConfirmAdd;
    /**
     * Selects the mode: 0 for categories, 1 for contacts. The no-argument constructor leaves it at
     * 0.
     */
    private int codeCase;
    private RelativeLayout backIcon;

    public CalendarRegistyDMView(int codeCase) {
        this.codeCase = codeCase;
    }

    /**
     * Used by the system when it recreates the screen. No presenter is set on that instance.
     */
    public CalendarRegistyDMView() {
    }

    public static CalendarRegistyDMView newInstance(int codeCase) {
        return new CalendarRegistyDMView(codeCase);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragment = this;
        // Runs on every resume, so returning from another screen reattaches the database listener,
        // and the interactor detaches the one from the previous start. A presenter must already be
        // set through setPresenter.
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.journal_dm_search_presence, container, false);

        mFragment = this;
        TextView newPresence = (TextView) view.findViewById(R.id.createNew);
        TextView txtAddMemeber = (TextView) view.findViewById(R.id.add_member_first);
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_relative);

        relativeConfirmAdd = (RelativeLayout) view.findViewById(R.id.relative_confirm_add);
        backIcon = (RelativeLayout) view.findViewById(R.id.backIcon);

        listView = (ListView) view.findViewById(R.id.itemList);

        // Needs listView assigned above. It also creates the adapter that onObjectsRetrieved later
        // fills, so it must run before any result arrives.
        setupListView();

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        newPresence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });

        txtAddMemeber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });

        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only contact mode saves anything; in category mode the button only goes back,
                // and it is kept hidden there. Example: with three rows and only the second
                // ticked, the task's assignees become that one contact.
                if (codeCase == 1) {
                    ArrayList<ContactSelectable> contatcts = contactAdapter.getStatus();
                    ArrayList<Contact> selectedContact = new ArrayList<>();
                    for (ContactSelectable contact : contatcts) {
                        if (contact.isSelected()) {
                            selectedContact.add(contact.getContact());
                        }
                    }
                    presenter.setSelectedContacts(selectedContact);
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * Creates a new popup manager on each add and keeps it in the field, so onActivityResult
     * reaches the popup opened most recently. Code cases other than 0 and 1 do nothing.
     */
    private void addNewItem() {
        switch (codeCase) {
            case 0:
                calendarTaskPopupManager = new CalendarTaskPopupManager(mFragment, presenter);
                calendarTaskPopupManager.addCategoryRegistry();
                break;
            case 1:
                calendarTaskPopupManager = new CalendarTaskPopupManager(mFragment, presenter);
                calendarTaskPopupManager.addContactRegistry(mFragment.getContext(), presenter);
                break;
        }
    }

    @Override
    public void setPresenter(CalendarRegistryDMContract.Presenter presenter) {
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
    public void onObjectsRetrieved(ArrayList<Object> objects) {
        // Rebuilding the adapter over a fresh empty list clears rows left from an earlier result,
        // for example after the last category is deleted.
        if (objects.size() == 0) {
            emptyRelative.setVisibility(View.VISIBLE);
            relativeConfirmAdd.setVisibility(View.GONE);
            setupListView();
            return;
        }
        emptyRelative.setVisibility(View.GONE);
        // Contact lists arrive already wrapped as ContactSelectable by the presenter, not as plain
        // Contact, which is why this checks for that type.
        if (objects.get(0) instanceof Category) {
            relativeConfirmAdd.setVisibility(View.GONE);
            categories = new ArrayList<>();
            for (Object object : objects) {
                categories.add((Category) object);
            }

            categoryAdapter.notifyDataSetInvalidated();
            categoryAdapter.replaceData(categories);
        } else if (objects.get(0) instanceof ContactSelectable) {
            relativeConfirmAdd.setVisibility(View.VISIBLE);
            contacts = new ArrayList<>();
            for (Object object : objects) {
                contacts.add((ContactSelectable) object);
            }

            contactAdapter.notifyDataSetInvalidated();
            contactAdapter.replaceData(contacts);
        }
    }

    private void setupListView() {

        switch (codeCase) {
            // Each branch creates a new adapter over a new empty list; any other code case leaves
            // the list without an adapter.
            case 0:
                categories = new ArrayList<>();
                categoryAdapter = new RegistryCategoryAdapter(mFragment, presenter, categories);
                listView.setAdapter(categoryAdapter);
                break;
            case 1:
                contacts = new ArrayList<>();
                contactAdapter = new RegistryContactAdapter(presenter, contacts);
                listView.setAdapter(contactAdapter);
                break;
        }
    }

    // Results of the popup's pickers: 876 name, 875 email, 874 phone, 873 company, 872 category name
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch also requires RESULT_OK, so a cancelled picker changes nothing. The manager
        // receiving the data is the one addNewItem created when the popup opened.
        if (requestCode == Costants.VOICE_RECOGNITON_CCONTACT_NAME && resultCode == Activity.RESULT_OK) {
            calendarTaskPopupManager.setContanctNameLabel(data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_CCONTACT_EMAIL && resultCode == Activity.RESULT_OK) {
            calendarTaskPopupManager.setContanctEmailLabel(data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_CCONTACT_PHONE && resultCode == Activity.RESULT_OK) {
            calendarTaskPopupManager.setContanctPhoneLabel(data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_CCONTACT_COMPANY && resultCode == Activity.RESULT_OK) {
            calendarTaskPopupManager.setContanctCompanyLabel(data);
        } else if (requestCode == Costants.VOICE_RECOGNITON_CATEGORY_NAME && resultCode == Activity.RESULT_OK) {
            calendarTaskPopupManager.setEditNameCategory(data);
        }
    }

}
