/*
 * Fragment that lists the registry records of one kind and routes user actions to the presenter.
 * The presenter, attached through setPresenter, supplies the type that sets the title and
 * empty-state label in onCreateView. onResume starts the presenter, so the list is reloaded on
 * every resume. Each refreshItems call rebuilds the adapter, shows the empty layout when no items
 * came back, and wires the search bar to filter that adapter. Taps open an editor per record kind,
 * and the create and edit dialogs report back through OnNewItemCreated, which turns action 0 into
 * a create and anything else into an update.
 */
package obronix.me.beta.accounting.search;

import obronix.me.beta.R;
import obronix.me.beta.accounting.model.Equipment;
import obronix.me.beta.accounting.model.Material;
import obronix.me.beta.accounting.model.Production;
import obronix.me.beta.accounting.model.Worker;
import obronix.me.beta.accounting.production.ProductionActivity;
import obronix.me.beta.accounting.search.adapter.OnItemClickListener;
import obronix.me.beta.accounting.search.adapter.OnItemMenuListener;
import obronix.me.beta.accounting.search.adapter.SearchAdapter;
import obronix.me.beta.accounting.search.util.MaterialPopup;
import obronix.me.beta.accounting.search.util.NewEquipmentDialog;
import obronix.me.beta.accounting.search.util.NewMaterialDialog;
import obronix.me.beta.accounting.search.util.NewProductionDialog;
import obronix.me.beta.accounting.search.util.NewWorkerDialog;
import obronix.me.beta.accounting.search.util.OnNewItemCreated;
import obronix.me.beta.accounting.search.util.RegistryMenuPopup;
import obronix.me.beta.accounting.util.TimePickerFragmentEquipment;
import obronix.me.beta.accounting.util.TimePickerFragmentWorker;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SearchView extends DraggableFragment implements SearchContract.View, OnItemClickListener, OnNewItemCreated, OnItemMenuListener {

    private RelativeLayout backIcon, empty_relative;
    private ListView itemList;
    private SearchContract.Presenter mPresenter;
    private TextView addItemButton, createNew;
    private ProgressDialog dialog;
    private SearchAdapter adapter;
    private androidx.appcompat.widget.SearchView searchBar;
    /**
     * Set to this fragment in refreshItems; CreateNewClickListener hands it to the create dialogs,
     * so it holds null until the first list has been shown.
     */
    private SearchView searchView;

    public static SearchView newInstance() {
        return new SearchView();
    }

    @Override
    public void showToastAdded() {
        Toast.makeText(getContext(), getResources().getString(R.string.acc_added), Toast.LENGTH_LONG).show();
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
    public void showDialog() {
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // Needs showDialog to have run first, since dialog is only created there.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void refreshItems(ArrayList<Object> list) {

        // On an empty list the empty layout appears and its add button opens the create dialog;
        // each empty refresh sets a new listener in place of the previous one.
        if (list.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
            addItemButton.setOnClickListener(new CreateNewClickListener());
        } else {
            empty_relative.setVisibility(View.GONE);
        }

        // A new adapter is built on every refresh and starts unfiltered; the query listener below
        // reads the adapter field, so it always filters the latest one.
        adapter = new SearchAdapter(list, this, this);
        itemList.setAdapter(adapter);

        searchBar.setActivated(true);
        // getContext returns null once the fragment is detached; the resulting exception is caught
        // so the rest of the refresh still runs.
        try {
            searchBar.setQueryHint(getContext().getString(R.string.acc_search));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Expanded and not iconified so the bar stays open, then focus is cleared so it does not
        // take input focus by itself.
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);
        searchBar.clearFocus();

        searchView = this;

        searchBar.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView default; filtering happens only
                // as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Filter.filter works asynchronously, and every text change, an empty query
                // included, is passed on.
                adapter.getFilter().filter(query);
                return false;
            }
        });

        searchBar.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's default close handling.
                return false;
            }
        });
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start reloads the list each time the fragment resumes, so coming back from an editor
        // screen shows fresh data.
        mPresenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_accounting_view, container, false);


        searchBar = rootView.findViewById(R.id.searchItem);
        itemList = rootView.findViewById(R.id.itemList);
        backIcon = rootView.findViewById(R.id.backIcon);

        createNew = rootView.findViewById(R.id.createNew);


        // Not found
        empty_relative = rootView.findViewById(R.id.empty_relative);
        addItemButton = rootView.findViewById(R.id.add_member_first);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v2 = getActivity().getCurrentFocus();
                // When nothing holds focus, a new unattached View is used so there is still an
                // object to read a window token from.
                if (v2 == null)
                    v2 = new View(getActivity());
                imm.hideSoftInputFromWindow(v2.getWindowToken(), 0);
                // The keyboard is hidden before the pop so it does not stay open over the previous
                // screen.
                getFragmentManager().popBackStack();
            }
        });

        createNew.setOnClickListener(new CreateNewClickListener());

        TextView relativeTitle = rootView.findViewById(R.id.relative_title_report);
        // Relies on setPresenter having run before inflation; a type outside 1 to 4 keeps the
        // layout's default texts.
        switch (mPresenter.getType()) {
            case 1:
                relativeTitle.setText(R.string.registry_productions);
                addItemButton.setText(getString(R.string.registry_add_lavorazione));
                break;
            case 2:
                relativeTitle.setText(R.string.registry_equipment);
                addItemButton.setText(getString(R.string.registry_add_attrezzatura));
                break;
            case 3:
                addItemButton.setText(getString(R.string.add_new_member));
                relativeTitle.setText(R.string.registry_acc_lavoratori);
                break;
            case 4:
                relativeTitle.setText(R.string.registry_materials);
                addItemButton.setText(getString(R.string.registry_add_materiale));
                break;
        }

        return rootView;
    }

    @Override
    public void onItemClick(Object mObject) {

        // A Production opens ProductionActivity with the record under the "production" extra,
        // equipment and workers open a time picker dialog, and anything else is cast to Material,
        // so another class throws ClassCastException.
        if (mObject instanceof Production) {

            Production production = (Production) mObject;

            Intent intent = new Intent(getActivity(), ProductionActivity.class);
            intent.putExtra("production", production);
            startActivity(intent);

        } else if (mObject instanceof Equipment) {

            Equipment equipment = (Equipment) mObject;
            TimePickerFragmentEquipment fragment = new TimePickerFragmentEquipment(mPresenter, equipment);
            fragment.show(getFragmentManager(), "timePicker");

        } else if (mObject instanceof Worker) {

            Worker worker = (Worker) mObject;
            TimePickerFragmentWorker fragment = new TimePickerFragmentWorker(mPresenter, worker);
            fragment.show(getFragmentManager(), "timePicker");

        } else {
            new MaterialPopup(getActivity(), (Material) mObject, mPresenter).show();
        }
    }

    @Override
    public void OnNewItemCreated(Object mObject, int action) {

        // 0 creates the item; every other action value is sent as an edit.
        if (action == 0)
            //save
            mPresenter.createNewItem(mObject);
        else
            //edit
            mPresenter.modifyItem(mObject);
    }

    @Override
    public void onItemMenu(Object mObject) {
        // A new popup is built on each menu tap and is given this fragment and the presenter for
        // the chosen record.
        new RegistryMenuPopup(getActivity(), this, mObject, mPresenter).show();
    }

    /**
     * Shared by the header create button and the empty-state add button; it reads the kind through
     * getPreviousScreen, which returns the same type as getType.
     */
    private class CreateNewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int type = mPresenter.getPreviousScreen();

            if (type == 1) {
                new NewProductionDialog(getActivity(), searchView, mPresenter, null).show();
            } else if (type == 2) {
                new NewEquipmentDialog(getActivity(), searchView, mPresenter, null).show();
            } else if (type == 3) {
                new NewWorkerDialog(getActivity(), searchView, mPresenter, null).show();
            } else {
                new NewMaterialDialog(getActivity(), searchView, mPresenter, null).show();
            }
        }
    }
}
