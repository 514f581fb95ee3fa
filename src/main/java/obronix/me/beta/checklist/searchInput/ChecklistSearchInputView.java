/*
 * A fragment screen that lists custom objects supplied by the presenter, narrows them with a
 * search bar, opens a dialog for creating an object, and saves the rows the user selected. The
 * presenter arrives through setPresenter and must be set before onResume, because onResume and
 * every click handler call it. The presenter pushes data through refreshData, which rebuilds the
 * list adapter, switches between the empty layout and the confirm button, and reapplies the query
 * already typed. The create links open a RegistryCustomObjectDialogInputManager with the selected
 * section's non-"input" fields. The confirm button hands the selected objects to saveCustomObjects
 * and then pops the fragment.
 */
package obronix.me.beta.checklist.searchInput;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.POJOs.models.Field;
import obronix.me.beta.checklist.searchInput.adapter.CustomObjectSearchViewInputAdapter;
import obronix.me.beta.checklist.searchInput.util.RegistryCustomObjectDialogInputManager;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Main class for Search
 */
public class ChecklistSearchInputView extends Fragment implements ChecklistSearchInputContract.View {
    private View root;
    /**
     * Created by showDialog and dismissed by hideDialog, so hideDialog expects showDialog to have
     * run first.
     */
    private ProgressDialog dialog;
    private ChecklistSearchInputContract.Presenter presenter;
    private SearchView searchBar;
    /**
     * Replaced on every refreshData and read by the confirm handler, so it stays null until the
     * first refresh.
     */
    private CustomObjectSearchViewInputAdapter adapter;
    private ListView itemList;
    private RelativeLayout backIcon, empty_relative;
    private RelativeLayout emptyRelative;
    private TextView createNew;
    private TextView addMemberFirst;
    private RelativeLayout relativeConfirmAdd;
    /**
     * Holds this fragment so the anonymous click listeners can pass it to the dialog manager.
     */
    private ChecklistSearchInputView checklistSearchView;


    public static ChecklistSearchInputView newInstance() {
        return new ChecklistSearchInputView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the updates while the screen is not shown; onResume subscribes again.
        presenter.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.regestry_search_view, container, false);
        checklistSearchView = this;
        searchBar = root.findViewById(R.id.searchItem);
        itemList = (ListView) root.findViewById(R.id.itemList);
        backIcon = (RelativeLayout) root.findViewById(R.id.backIcon);
        createNew = (TextView) root.findViewById(R.id.createNew);
        empty_relative = root.findViewById(R.id.empty_relative);
        emptyRelative = root.findViewById(R.id.empty_relative);
        relativeConfirmAdd = root.findViewById(R.id.relative_confirm_add);
        addMemberFirst = root.findViewById(R.id.add_member_first);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });

        // Builds the field set for a new object and passes null as the object, where the adapter's
        // add button passes the row's object instead.
        createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Field> fields = new TreeMap<>();
                Iterator iterator = presenter.getSelectedSection().getFields().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Field> entry = (Map.Entry<String, Field>) iterator.next();
                    String id = entry.getKey();
                    Field field = entry.getValue();
                    // Keeps only fields whose usage is not "input", ignoring case; a usage of
                    // "Input" is dropped and any other value is kept. getUsage must not return
                    // null, or equalsIgnoreCase throws.
                    if (!field.getUsage().equalsIgnoreCase("input")) {
                        fields.put(id, field);
                    }
                }
                new RegistryCustomObjectDialogInputManager(checklistSearchView, presenter, fields, null).showDialog();
            }
        });

        // Same handler as createNew, reached from the link on the empty-state layout.
        addMemberFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Field> fields = new TreeMap<>();
                Iterator iterator = presenter.getSelectedSection().getFields().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Field> entry = (Map.Entry<String, Field>) iterator.next();
                    String id = entry.getKey();
                    Field field = entry.getValue();
                    if (!field.getUsage().equalsIgnoreCase("input")) {
                        fields.put(id, field);
                    }
                }
                new RegistryCustomObjectDialogInputManager(checklistSearchView, presenter, fields, null).showDialog();
            }
        });

        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is keyed by object id, so two selected rows with the same id leave only
                // the later one.
                Map<String, CustomObject> map = new TreeMap<>();
                // adapter.getCount and getItem work on the filtered rows, so only rows left by the
                // current search are checked. A selected row hidden by the query is not saved.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).isSelected()) {
                        CustomObject item = adapter.getItem(i).getCustomObject();
                        map.put(item.getId(), item);
                    }
                }
                presenter.saveCustomObjects(map);
                removeFragment();
            }
        });
        return root;
    }

    /**
     * Hides the soft keyboard, then pops this fragment off the back stack. It needs the fragment
     * to be attached, because getActivity is dereferenced.
     */
    private void removeFragment() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        // With no focused view, a new unattached View is used so hideSoftInputFromWindow still has
        // a view to take a window token from.
        if (v == null)
            v = new View(getActivity());
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        getFragmentManager().popBackStack();
    }


    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        // Hides the loader that showLoader shows through Util, not the dialog from showDialog.
        Util.hideLoader();
    }

    @Override
    public void showDialog() {
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        // Not cancelable, so the dialog stays up until hideDialog dismisses it.
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void refreshData(Map<String, CustomObject> data) {
        // A null or empty map shows the empty layout and hides the confirm button; otherwise the
        // reverse.
        if ((data == null) || (data.size() == 0)) {
            empty_relative.setVisibility(View.VISIBLE);
            relativeConfirmAdd.setVisibility(View.GONE);
        } else {
            empty_relative.setVisibility(View.GONE);
            relativeConfirmAdd.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every refresh; the search already typed is applied to it below.
        adapter = new CustomObjectSearchViewInputAdapter(ChecklistSearchInputView.this,
                data != null ? data : new TreeMap<String, CustomObject>(), presenter);
        itemList.setAdapter(adapter);
        searchBar.setActivated(true);
        try {
            // getContext is null once the fragment is detached; the exception is caught and the
            // hint is simply left unset.
            searchBar.setQueryHint(getContext().getString(R.string.acc_search));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Expands the search bar and keeps it open, then clears focus so the field does not hold
        // focus after each refresh.
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);
        searchBar.clearFocus();
        // Filters the new adapter with the text already in the bar; an empty query leaves the full
        // list.
        adapter.getFilter().filter(searchBar.getQuery());

        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Refilters on every keystroke; returning false leaves the default handling to
                // SearchView.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its default close behaviour.
                return false;
            }
        });
    }

    @Override
    public void setPresenter(ChecklistSearchInputContract.Presenter presenter) {
        this.presenter = presenter;
    }


}
