/*
 * A fragment that shows one of three registry lists (presences, subcontractors or equipment),
 * chosen by an integer kind of 0, 1 or 2 that is kept in the fragment arguments. onCreate reads
 * the kind back and builds a presenter if none was injected. onResume asks the presenter to start,
 * and the results come back through onObjectsRetrieved, which copies them into the local list and
 * hands that list to the adapter for the kind. onCreateView creates that adapter before onResume
 * runs, so the adapter already exists when results arrive. The add buttons open the popup for the
 * kind, and the confirm bar sends the checked presences to the presenter and closes the screen.
 */
package obronix.me.beta.reports.journal_dm.registry;

import obronix.me.beta.R;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.reports.journal_dm.models.JournalEquipment;
import obronix.me.beta.reports.journal_dm.models.JournalPresence;
import obronix.me.beta.reports.journal_dm.models.JournalSubcontractor;
import obronix.me.beta.reports.journal_dm.registry.adapters.RegistryEquipmentAdapter;
import obronix.me.beta.reports.journal_dm.registry.adapters.RegistryPresenceAdapter;
import obronix.me.beta.reports.journal_dm.registry.adapters.RegistrySubcontractorAdapter;
import obronix.me.beta.reports.journal_dm.registry.util.PopupManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class RegistyDMView extends Fragment implements RegistryDMContract.View {
    private ArrayList<JournalPresence> localPresences = new ArrayList<>();
    private ArrayList<JournalSubcontractor> localSubcontractos = new ArrayList<>();
    private ArrayList<JournalEquipment> localEquipment = new ArrayList<>();
    private RegistryDMContract.Presenter presenter;
    private RelativeLayout emptyRelative;
    private RelativeLayout backIcon;
    private RelativeLayout relativeConfirmAdd;
    private ListView listView;
    /**
     * Points at this fragment. It is set in onCreateView before setupListView runs, so the
     * subcontractor and equipment adapters get a non-null fragment, and the click handlers use it
     * to reach the activity and context.
     */
    private RegistyDMView mFragment;
    private RegistryPresenceAdapter presenceAdapter;
    private RegistrySubcontractorAdapter subcontractorAdapter;
    private RegistryEquipmentAdapter equipmentAdapter;
    /**
     * 0 means presences, 1 subcontractors and 2 equipment. Any other value matches no case in
     * setupListView or addNewItem, so no adapter is set and the add buttons do nothing.
     */
    private int codeCase;

    /**
     * Stores the kind both in the field and in the arguments bundle. The system keeps the
     * arguments when it recreates the fragment, but it does not keep the field.
     */
    public RegistyDMView(int index) {
        codeCase = index;
        Bundle args = new Bundle();
        args.putInt("codeCase", index);
        setArguments(args);
    }

    /**
     * Used by the system when it recreates the screen; onCreate reads the kind back and makes its
     * presenter.
     */
    public RegistyDMView() {
    }

    public static RegistyDMView newInstance(int index) {
        return new RegistyDMView(index);
    }

    @Override
    public void setPresenter(RegistryDMContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the kind from the arguments means the field is right even when the fragment came
        // from the no-argument constructor during recreation.
        codeCase = getArguments().getInt("codeCase");
        // A presenter passed in through setPresenter is kept. Otherwise one is built for this kind
        // on top of the repository for the current context.
        if (presenter == null)
            presenter = new RegistryDMPresenter(this, Injection.provideDataRepository(getContext()), codeCase);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragment = this;
        // start runs on every resume, so the list reloads whenever the fragment comes back to the
        // front. onCreate has made the presenter if setPresenter was not called.
        presenter.start();
    }

    @Override
    public void showLoader() {
    }

    @Override
    public void hideLoader() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.journal_dm_search_presence, container, false);
        mFragment = this;

        TextView add = (TextView) view.findViewById(R.id.createNew);
        TextView addMemberFirst = (TextView) view.findViewById(R.id.add_member_first);
        emptyRelative = (RelativeLayout) view.findViewById(R.id.empty_relative);
        relativeConfirmAdd = (RelativeLayout) view.findViewById(R.id.relative_confirm_add);
        backIcon = (RelativeLayout) view.findViewById(R.id.backIcon);
        listView = (ListView) view.findViewById(R.id.itemList);

        // Must come after listView is looked up, because it sets the new adapter on it.
        setupListView();

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });

        addMemberFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });

        // This bar becomes visible only in the presence branch of onObjectsRetrieved, so
        // presenceAdapter and localPresences both hold the loaded presences when it is clicked.
        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<JournalPresence> checked = new ArrayList<>();
                int[] state = presenceAdapter.getState();
                // Index i of the state array lines up with index i of localPresences, because
                // replaceData received that same list. For example, state {1, 0, 1} over three
                // presences picks the first and the third.
                for (int i = 0; i < state.length; i++) {
                    if (state[i] == 1) {
                        checked.add(localPresences.get(i));
                    }
                }

                // The save is issued before the screen is popped, so the presenter gets the
                // selection while this fragment is still attached.
                presenter.savePresence(checked);

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    /**
     * Opens the add popup that matches the kind and passes it the presenter. Both add buttons lead
     * here.
     */
    private void addNewItem() {
        switch (codeCase) {
            case 0:
                PopupManager.addPresenceRegistry(mFragment.getContext(), presenter);
                break;
            case 1:
                PopupManager.addSubcontractorRegistry(mFragment.getContext(), presenter);
                break;
            case 2:
                PopupManager.addEquipmentRegistry(mFragment.getContext(), presenter);
                break;
        }
    }

    /**
     * The class of the first element decides which list and adapter receive the data. An empty
     * result shows the empty panel, hides the confirm bar and rebuilds an empty adapter for the
     * kind.
     */
    @Override
    public void onObjectsRetrieved(ArrayList<Object> array) {
        if (array.size() == 0) {
            emptyRelative.setVisibility(View.VISIBLE);
            relativeConfirmAdd.setVisibility(View.GONE);
            // Replaces the adapter with a fresh empty one, so no rows from an earlier load stay on
            // screen.
            setupListView();
        } else {
            emptyRelative.setVisibility(View.GONE);
            if (array.get(0) instanceof JournalPresence) {
                relativeConfirmAdd.setVisibility(View.VISIBLE);
                // A new list is built on every load. For presences, replaceData then resets every
                // check to unchecked.
                localPresences = new ArrayList<>();
                for (Object item : array) {
                    localPresences.add((JournalPresence) item);
                }
                presenceAdapter.notifyDataSetInvalidated();
                presenceAdapter.replaceData(localPresences);
            } else if (array.get(0) instanceof JournalSubcontractor) {
                localSubcontractos = new ArrayList<>();
                for (Object item : array) {
                    localSubcontractos.add((JournalSubcontractor) item);
                }
                subcontractorAdapter.notifyDataSetInvalidated();
                subcontractorAdapter.replaceData(localSubcontractos);
            } else if (array.get(0) instanceof JournalEquipment) {
                localEquipment = new ArrayList<>();
                for (Object item : array) {
                    localEquipment.add((JournalEquipment) item);
                }
                equipmentAdapter.notifyDataSetInvalidated();
                equipmentAdapter.replaceData(localEquipment);
            }
        }
    }

    /**
     * Creates an empty list and a new adapter for the kind and sets it on listView. The list
     * object is shared with the adapter until replaceData swaps it.
     */
    private void setupListView() {
        switch (codeCase) {
            case 0:
                localPresences = new ArrayList<>();
                presenceAdapter = new RegistryPresenceAdapter(presenter, localPresences);
                listView.setAdapter(presenceAdapter);
                break;
            case 1:
                localSubcontractos = new ArrayList<>();
                subcontractorAdapter = new RegistrySubcontractorAdapter(mFragment, presenter, localSubcontractos);
                listView.setAdapter(subcontractorAdapter);
                break;
            case 2:
                localEquipment = new ArrayList<>();
                equipmentAdapter = new RegistryEquipmentAdapter(mFragment, presenter, localEquipment);
                listView.setAdapter(equipmentAdapter);
                break;
        }
    }
}
