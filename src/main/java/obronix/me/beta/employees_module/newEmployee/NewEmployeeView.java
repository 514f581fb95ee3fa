/*
 * Shows the employee form and turns it into a saved employee. Each resume starts the presenter,
 * which loads the admin's attribute list into this fragment. The save button checks name and
 * surname, copies the four fields onto the employee and into the matching attributes, saves it and
 * closes the activity. An employee passed in is edited in place; without one a new Employee is
 * made on save.
 */
package obronix.me.beta.employees_module.newEmployee;

import obronix.me.beta.R;
import obronix.me.beta.attendences.model.Attribute;
import obronix.me.beta.attendences.model.Employee;
import obronix.me.beta.employees_module.utils.UtilsEmployee;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class NewEmployeeView extends Fragment implements NewEmployeeContract.View {

    private TextView create_new_instance;

    private NewEmployeeContract.Presenter presenter;

    private EditText nameEditText,surnameEditText,jobTitleEditText,companyEditText;

    /**
     * Empty until the presenter delivers the list, so a new employee saved before that gets an
     * empty attribute list.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    private RelativeLayout backIcon;

    /**
     * Null for a new employee until save; once set, it is the object the presenter stamps and
     * writes.
     */
    private Employee currentEmployee;

    /**
     * Guards saving an existing employee so its attribute list is not overwritten with an empty
     * one.
     */
    private boolean attributesRetrieved = false;

    /**
     * Leaves currentEmployee null, so saving creates a new employee.
     */
    public NewEmployeeView() {
        //Empty constructor is required
    }

    public NewEmployeeView(Employee currentEmployee) {
        this.currentEmployee = currentEmployee;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity sets the presenter before adding the fragment, so this runs on each resume
        // and reloads the attributes.
        if (null != presenter) {
            presenter.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Activity activityContext = getActivity();

        View root = inflater.inflate(R.layout.new_employee_layout, container, false);

        create_new_instance = (TextView) root.findViewById(R.id.create_new_instance);
        backIcon = (RelativeLayout) root.findViewById(R.id.backIcon);

        nameEditText = (EditText)root.findViewById(R.id.nameEditText);
        surnameEditText = (EditText)root.findViewById(R.id.surnameEditText);
        jobTitleEditText = (EditText)root.findViewById(R.id.jobTitleEditText);
        companyEditText = (EditText)root.findViewById(R.id.companyEditText);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back ends the activity without saving.
                getActivity().finish();
            }
        });

        create_new_instance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = nameEditText.getText().toString();
                String surname = surnameEditText.getText().toString();
                String jobTitle = jobTitleEditText.getText().toString();
                String company = companyEditText.getText().toString();

                // Name and surname are required; job title and company may be empty. The first
                // empty required field gets the error and the save stops there.
                if (Util.isStringNull(name)) {
                    nameEditText.setError(getString(R.string.new_certificates_error));
                    return;
                }

                if (Util.isStringNull(surname)) {
                    surnameEditText.setError(getString(R.string.new_certificates_error));
                    return;
                }

                if (null != currentEmployee && !attributesRetrieved) {
                    return;
                }

                if (null == currentEmployee) {
                    currentEmployee = new Employee();
                }

                setBasicAttributes(name,surname,jobTitle,company,attributes,currentEmployee);

                presenter.saveEmployee(currentEmployee);

                // The activity closes right after handing off the save; the write itself is not
                // awaited.
                getActivity().finish();
            }
        });

        return root;
    }

    /**
     * Sets the four fields on the employee and the matching attribute values, then attaches the
     * list to the employee.
     */
    private void setBasicAttributes(String name, String surname, String jobTitle,String company, ArrayList<Attribute> attributes,Employee employee) {

        employee.setName(name);
        employee.setSurname(surname);
        employee.setJobTilte(jobTitle);
        employee.setCompanyName(company);

        // Attributes with the fixed ids take precedence; only when "-01name" is missing are the
        // four looked up by label, and each is set only if found.
        if (UtilsEmployee.getAttributeByID(attributes,"-01name") != null) {
            UtilsEmployee.getAttributeByID(attributes,"-01name").setValue(name);
            UtilsEmployee.getAttributeByID(attributes,"-02surname").setValue(surname);
            UtilsEmployee.getAttributeByID(attributes,"-06jobTitle").setValue(jobTitle);
            UtilsEmployee.getAttributeByID(attributes,"-07companyName").setValue(company);
        } else {

            Attribute nameAttribute = UtilsEmployee.getAttributeByLabel(attributes,"Nome");
            if (null != nameAttribute) nameAttribute.setValue(name);

            Attribute surnameAttribute = UtilsEmployee.getAttributeByLabel(attributes,"Cognome");
            if (null != surnameAttribute) surnameAttribute.setValue(surname);

            Attribute jobTitleAttribute = UtilsEmployee.getAttributeByLabel(attributes,"Mansione");
            if (null != jobTitleAttribute) jobTitleAttribute.setValue(jobTitle);

            Attribute companyAttribute = UtilsEmployee.getAttributeByLabel(attributes,"Impresa");
            if (null != companyAttribute) companyAttribute.setValue(company);

        }

        currentEmployee.setAttributes(attributes);

    }

    @Override
    public void setPresenter(NewEmployeeContract.Presenter presenter) {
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
        // Returns null when the fragment is not attached to an activity.
        return getActivity();
    }

    @Override
    public void onAttributesRetrieved(ArrayList<Attribute> attributes) {
        // Replaces the list. An existing employee cannot be saved before this arrives.
        this.attributes = attributes;
        this.attributesRetrieved = true;
    }
}
