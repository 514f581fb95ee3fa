/*
 * Shows the employees as a searchable list, lets the user pick one, and opens the add-employee
 * screen. Each resume with a presenter set asks for a reload. The result arrives in
 * onEmployeeRetrieved, which either shows the empty state or builds a new adapter and sets up the
 * search bar. Typed search text is kept in a field and applied again after each reload. Picking a
 * row returns the chosen employee to the caller as the activity result and closes the host
 * activity.
 */
package obronix.me.beta.employees_module.employees;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.employees_module.adapters.EmployeeAdapter;
import obronix.me.beta.employees_module.newEmployee.NewEmployeeActivity;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EmployeesView extends Fragment implements EmployeesContract.View {
    private EmployeesContract.Presenter presenter;
    private RelativeLayout empty_state;
    private RelativeLayout backIcon;
    private TextView create_new_instance_empty;
    private ListView listView;
    private SearchView searchBar;
    private TextView createNewInstance;
    private TextView create_new_instance;
    private EmployeeAdapter searchAdapterEmployees;
    private String searchedText;

    public EmployeesView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after returning from the add-employee
        // screen. A fragment recreated without a presenter loads nothing.
        if (presenter != null) {
            presenter.start();
        }
    }

    public static EmployeesView newInstance() {
        return new EmployeesView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity();
        View root = inflater.inflate(R.layout.employee_view, container, false);

        empty_state = root.findViewById(R.id.empty_state);
        listView = root.findViewById(R.id.certificates_list);
        searchBar = root.findViewById(R.id.searchItem);
        createNewInstance = root.findViewById(R.id.create_new_instance);
        create_new_instance_empty = root.findViewById(R.id.create_new_instance_empty);
        backIcon = root.findViewById(R.id.backIcon);
        create_new_instance = root.findViewById(R.id.create_new_instance);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Both create buttons, the one in the header and the one inside the empty state, open the
        // same add-employee screen.
        create_new_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), NewEmployeeActivity.class);
                startActivity(i);
            }
        });

        create_new_instance_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), NewEmployeeActivity.class);
                startActivity(i);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is looked up through the adapter the list is showing, using the position
                // the list reports.
                Employee employee = searchAdapterEmployees.getItem(i);
                Intent returnIntent = new Intent();
                // The Employee goes into the extra under the key result, which the calling
                // activity reads from the returned intent. putExtra accepts it only as a
                // Parcelable or Serializable.
                returnIntent.putExtra("result", employee);
                getActivityMethod().setResult(Activity.RESULT_OK, returnIntent);
                getActivityMethod().finish();
            }
        });

        writeEmployeesEvent(BigQueryManager.Events.Employees.OPEN_LIST, BigQueryManager.Events.Statuses.START, "");

        return root;
    }

    /**
     * Analytics errors are logged and swallowed so they cannot stop the view from being built.
     * This includes requireContext throwing when the fragment is detached.
     */
    private void writeEmployeesEvent(BigQueryManager.Events.Employees eventName, BigQueryManager.Events.Statuses status, String param1) {
        try {
            BigQueryManager.writeEmployeesEvent(requireContext(), eventName, status, param1);
        } catch (Exception e) {
            Log.e("EmployeesView", "Error in sending employees event", e);
        }
    }

    @Override
    public void setPresenter(EmployeesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoader() {
        Util.showLoaderFragment(getActivity());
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
    public void onEmployeeRetrieved(ArrayList<Employee> employees) {
        // A null or empty list hides the search bar and header button and shows the empty state
        // instead. Any adapter already set on the list is left in place.
        if (employees == null || employees.size() == 0) {
            searchBar.setVisibility(View.GONE);
            empty_state.setVisibility(View.VISIBLE);
            createNewInstance.setVisibility(View.GONE);
            return;
        }
        createNewInstance.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.VISIBLE);
        // A new adapter is built on every load, so any active search filter has to be applied
        // again further down.
        searchAdapterEmployees = new EmployeeAdapter(employees, null, null);
        empty_state.setVisibility(View.GONE);
        listView.setAdapter(searchAdapterEmployees);
        searchBar.setActivated(true);
        try {
            searchBar.setQueryHint(getContext().getString(R.string.acc_search));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Expanding the search view and un-iconifying it keeps the text field open. clearFocus
        // then moves focus off it, so the field is not left focused.
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);
        searchBar.clearFocus();

        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Saving each change lets the same query run again after the next reload.
                // Filtering happens in the adapter on every keystroke.
                searchedText = newText;
                EmployeesView.this.searchAdapterEmployees.getFilter().filter(newText);
                return false;
            }
        });

        searchBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        // For example, if the user typed 'ros' before leaving the screen, the reloaded list is
        // filtered to 'ros' again on return.
        if (!Util.isStringNull(searchedText)) {
            if (searchBar != null) {
                searchAdapterEmployees.getFilter().filter(searchedText);
            }
        }
    }
}
