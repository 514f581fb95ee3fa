/*
 * Fragment screen that lists registry custom objects with a search filter and check marks. It can
 * create a new registry entry through a dialog and save the checked objects into the checklist.
 * The presenter gives itself to the view through setPresenter. onResume starts listening for data
 * and onPause stops it. Each data change calls refreshData, which builds a new adapter, keeps the
 * earlier check marks and applies the search already typed.
 */
package obronix.me.beta.checklist.search;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.CustomObject;
import obronix.me.beta.checklist.search.adapter.CustomObjectSearchViewAdapter;
import obronix.me.beta.checklist.search.adapter.Pair;
import obronix.me.beta.checklist.search.util.RegistryCustomObjectDialogManager;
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

import java.util.Map;
import java.util.TreeMap;

public class ChecklistSearchView extends Fragment implements ChecklistSearchContract.View {

    private ChecklistSearchContract.Presenter presenter;
    private View root;
    private ListView itemList;
    private SearchView searchBar;
    private CustomObjectSearchViewAdapter adapter;
    private RelativeLayout empty_relative, empty_relative2, backIcon;
    private TextView addMemberFirst, createNew;

    private RelativeLayout relativeConfirmAdd;
    private ProgressDialog dialog;
    /**
     * Refers to this fragment inside the anonymous click listeners, where this would mean the
     * listener.
     */
    private ChecklistSearchView checklistSearchView;

    /**
     * The returned fragment has no presenter. One has to be set through setPresenter before
     * onResume runs.
     */
    public static ChecklistSearchView newInstance() {
        return new ChecklistSearchView();
    }

    @Override
    public void setPresenter(ChecklistSearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes again on every resume, and the interactor replaces any earlier listener.
        this.presenter.start();
    }

    /**
     * Stops the updates while the screen is not shown; onResume subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.presenter.stop();
    }

    public ChecklistSearchView() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.regestry_search_view, container, false);
        checklistSearchView = this;
        searchBar = (SearchView) root.findViewById(R.id.searchItem);
        itemList = (ListView) root.findViewById(R.id.itemList);
        backIcon = (RelativeLayout) root.findViewById(R.id.backIcon);
        createNew = (TextView) root.findViewById(R.id.createNew);
        empty_relative = (RelativeLayout) root.findViewById(R.id.empty_relative);
        empty_relative2 = (RelativeLayout) root.findViewById(R.id.empty_relative);
        relativeConfirmAdd = (RelativeLayout) root.findViewById(R.id.relative_confirm_add);
        addMemberFirst = (TextView) root.findViewById(R.id.add_member_first);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFragment();
            }
        });

        createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the fields of the selected section, which the presenter returns
                // from a clone.
                RegistryCustomObjectDialogManager manager = new RegistryCustomObjectDialogManager(checklistSearchView, presenter, presenter.getSelectedSection().getFields());
                manager.showDialog();
            }
        });

        addMemberFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RegistryCustomObjectDialogManager manager = new RegistryCustomObjectDialogManager(checklistSearchView, presenter, presenter.getSelectedSection().getFields());
                manager.showDialog();
            }
        });

        // Collects only checked rows, including those the search hides, keyed by object id, so
        // equal ids collapse into one. It relies on adapter having been set by refreshData, and
        // closes the screen without waiting for the write.
        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, CustomObject> customObjectsToSave = new TreeMap<>();
                for (Pair pair : adapter.getAllPairs()) {
                    if (pair.isSelected()) {
                        CustomObject customObject = pair.getCustomObject();
                        customObjectsToSave.put(customObject.getId(), customObject);
                    }
                }
                presenter.saveCustomObjects(customObjectsToSave);
                removeFragment();
            }
        });
        return root;
    }

    private void removeFragment() {
        // hideSoftInputFromWindow needs a view to take a window token from. If nothing has focus,
        // a new View is used so the call still has one.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Removes the top entry of the fragment back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    /**
     * Hides the loader that showLoader shows through Util, not the dialog from showDialog.
     */
    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showDialog() {

        // A new dialog is built on every call. hideDialog needs showDialog to have run first,
        // because dialog starts as null.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Builds a new adapter on every data change. Rows checked before the update stay checked, and
     * the search already typed is applied to the new list.
     */
    @Override
    public void refreshData(Map<String, CustomObject> searchRegistryMap) {
        // A null or empty map shows the empty panel and hides the confirm bar, so there is nothing
        // to save.
        if (searchRegistryMap == null || searchRegistryMap.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
            relativeConfirmAdd.setVisibility(View.GONE);
        } else {
            empty_relative.setVisibility(View.GONE);
            relativeConfirmAdd.setVisibility(View.VISIBLE);
        }
        CustomObjectSearchViewAdapter previous = adapter;
        adapter = new CustomObjectSearchViewAdapter(
                searchRegistryMap != null ? searchRegistryMap : new TreeMap<String, CustomObject>(), presenter);
        if (previous != null) {
            // Pair.equals compares the object ids, so each row finds its earlier check.
            for (Pair pair : adapter.getAllPairs()) {
                // Looks up each new row in the old list. A row whose id is not found starts
                // unchecked. Each lookup scans the old list, so n rows take about n² comparisons.
                int index = previous.getAllPairs().indexOf(pair);
                pair.setSelected(index >= 0 && previous.getAllPairs().get(index).isSelected());
            }
        }
        itemList.setAdapter(adapter);
        searchBar.setActivated(true);
        try {
            // getContext returns null once the fragment is detached, and the exception from that
            // case is caught here.
            searchBar.setQueryHint(getContext().getString(R.string.acc_search));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens the search field but clears its focus, so it is shown open without taking focus.
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);
        searchBar.clearFocus();
        // Applies the query already typed to the new adapter, so the list stays filtered after an
        // update.
        adapter.getFilter().filter(searchBar.getQuery());
        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the adapter field when called, so after a refresh it filters the newest
                // adapter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the default close behaviour of SearchView, which clears
                // the text and collapses the field.
                return false;
            }
        });
    }


}
