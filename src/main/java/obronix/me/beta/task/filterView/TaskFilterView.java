/*
 * Lets the user edit a task filter held by the presenter: keyword, completion status, date range,
 * priorities, assignees, categories and projects. Each selector hands its choices to a shared
 * picker popup, and onObjectsSelected takes the result back. The presenter fetches contacts,
 * categories and projects and returns them through the on…Retrieved callbacks. Every change is
 * written straight into the presenter's FilterObject with saveFilter, and refreshView then redraws
 * the widgets from that object. The keyword is copied in only when Save is tapped, just before the
 * activity finishes.
 */
package obronix.me.beta.task.filterView;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.model.Category;
import obronix.me.beta.task.model.Contact;
import obronix.me.beta.task.model.FilterObject;
import obronix.me.beta.task.taskView.util.UtilTask;
import obronix.me.beta.task.util.CustomPickerPopup;
import obronix.me.beta.task.util.CustomPickerPopupListener;
import obronix.me.beta.task.util.PickerWrapperObject;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TaskFilterView extends Fragment implements TaskFilterContract.View, CustomPickerPopupListener {

    /**
     * Opening mode from the constructor. 1 hides the project selector and locks the filter to the
     * presenter's selected project; any other value shows the selector.
     */
    private int source;
    private EditText editKeywork;
    private CheckBox checkCompleted, checkUncompleted;
    private RelativeLayout relativeCirlceAssegnee, relativeCatogory, relativeAssegnee, relativeProjects,
            relativeCircleProjects, relativeCircleCategory;
    private EditText startDate, endDate;
    private EditText autocompletePriority;
    private TextView assegneeLabel, categoryLabel, buttonSave, cancelButton, deleteFilters, projectLabel;
    private TextInputLayout dateContainerStartLayout, dateContainerEndLayout, dateContainerPriorityLayout;
    private ArrayList<Document> documents = new ArrayList<>();
    private TaskFilterContract.Presenter presenter;
    /**
     * Set to this in onCreateView and read by getActivityMethod, so that method only works once
     * the view has been created.
     */
    private TaskFilterView mFragment;
    private ImageView divederProject;

    public TaskFilterView(int source) {
        this.source = source;
    }

    /**
     * Used by the system when it recreates the screen. TaskFilterActivity then replaces this
     * instance with a new one built from its intent.
     */
    public TaskFilterView() {
    }


    /**
     * start runs before refreshView, so the widgets are redrawn from the filter object each time
     * the screen comes back, for example after a picker or dialog closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
        refreshView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.calendar_filter_view, container, false);
        mFragment = this;

        editKeywork = (EditText) root.findViewById(R.id.titleEditText);
        startDate = (EditText) root.findViewById(R.id.autocomplete_date_start);
        autocompletePriority = (EditText) root.findViewById(R.id.autocomplete_priority);
        endDate = (EditText) root.findViewById(R.id.autocomplete_date_end);
        checkUncompleted = (CheckBox) root.findViewById(R.id.check_uncompleted);
        checkCompleted = (CheckBox) root.findViewById(R.id.check_completed);
        relativeCirlceAssegnee = (RelativeLayout) root.findViewById(R.id.relative_cirlce_assegnee);
        assegneeLabel = (TextView) root.findViewById(R.id.label_assegnee);
        categoryLabel = (TextView) root.findViewById(R.id.category_label);
        relativeCatogory = (RelativeLayout) root.findViewById(R.id.relative_category);
        buttonSave = (TextView) root.findViewById(R.id.feedback_save);
        cancelButton = (TextView) root.findViewById(R.id.feedback_cancel);
        relativeAssegnee = (RelativeLayout) root.findViewById(R.id.relative_assegnee);
        relativeProjects = (RelativeLayout) root.findViewById(R.id.relative_projects);
        relativeCircleProjects = (RelativeLayout) root.findViewById(R.id.relative_cirlce_project);
        projectLabel = (TextView) root.findViewById(R.id.project_label);
        relativeCircleCategory = (RelativeLayout) root.findViewById(R.id.relative_cirlce_category);

        dateContainerStartLayout = (TextInputLayout) root.findViewById(R.id.date_container_start_layout);
        dateContainerEndLayout = (TextInputLayout) root.findViewById(R.id.date_container_end_layout);
        dateContainerPriorityLayout = (TextInputLayout) root.findViewById(R.id.date_container_priority_layout);
        deleteFilters = (TextView) root.findViewById(R.id.delete_filters);
        divederProject = (ImageView) root.findViewById(R.id.diveder_project);

        // In project mode the filter is pinned to one project id before any listener is attached.
        // This needs the presenter to be set and to have a selected project already.
        if (source == 1) {
            relativeProjects.setVisibility(View.GONE);
            divederProject.setVisibility(View.GONE);
            // A fresh one-element list replaces any project ids the filter held, so only the
            // current project is used.
            final ArrayList<String> projectIDs = new ArrayList<>();
            FilterObject filterObject = presenter.getFilterObject();
            projectIDs.add(presenter.getSelectedProject().getId());
            filterObject.setProjectIDs(projectIDs);
            presenter.saveFilter(filterObject);
        } else {
            relativeProjects.setVisibility(View.VISIBLE);
            divederProject.setVisibility(View.VISIBLE);
        }

        autocompletePriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword field may still have the soft keyboard open, so it is hidden before
                // the priority popup shows.
                closeKeyboard(getActivityMethod());
                onPrioritiesRetrieved();
            }
        });


        deleteFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilTask.popupDeleteTaskFromCalendarView(presenter);
            }
        });

        // Only Save copies the keyword into the filter. Other choices were already passed to
        // saveFilter as they were made, so Cancel keeps those but drops a keyword that was typed
        // and not saved.
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveObject();
                getActivity().finish();
            }
        });

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDatePicker(getActivityMethod(), 0);

            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(getActivityMethod(), 1);
            }
        });

        // Completed and uncompleted act as a pair where at most one is checked. Trace for checking
        // Completed while Uncompleted is checked: setChecked(false) fires the other listener,
        // which sets status to "" and saves. Control then returns here, status becomes "1" and is
        // saved again, so "1" is what remains.
        checkCompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FilterObject filterObject = presenter.getFilterObject();
                if (isChecked) {
                    checkUncompleted.setChecked(false);
                    filterObject.setStatus("1");
                } else {
                    filterObject.setStatus("");
                }

                presenter.saveFilter(filterObject);
            }
        });

        // Mirror of the completed listener. Status is "0" when checked and "" when cleared.
        checkUncompleted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FilterObject filterObject = presenter.getFilterObject();

                if (isChecked) {
                    checkCompleted.setChecked(false);
                    filterObject.setStatus("0");
                } else {
                    filterObject.setStatus("");
                }

                presenter.saveFilter(filterObject);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // These rows only ask the presenter for data. The popup opens later, when the matching
        // on…Retrieved callback runs.
        relativeAssegnee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retrieveContacts();
            }
        });

        relativeCatogory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retrieveCategory();
            }
        });


        relativeProjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.retrieveProjects();
            }
        });

        return root;
    }

    /**
     * Builds the three fixed priority choices with keys "0", "1" and "2". Each one starts ticked
     * if its key is already in the filter's priority list. Code 3 tells onObjectsSelected to read
     * the picker result as priority keys.
     */
    public void onPrioritiesRetrieved() {
        ArrayList<String> selectedPriorities = presenter.getFilterObject().getPriorities();
        ArrayList<PickerWrapperObject> priorities = new ArrayList<>();

        PickerWrapperObject p1;
        PickerWrapperObject p2;
        PickerWrapperObject p3;

        if (selectedPriorities.contains("0")) {
            p1 = new PickerWrapperObject("0", true, getString(R.string.calendar_priority_1));
        } else {
            p1 = new PickerWrapperObject("0", false, getString(R.string.calendar_priority_1));
        }
        if (selectedPriorities.contains("1")) {
            p2 = new PickerWrapperObject("1", true, getString(R.string.calendar_priority_2));
        } else {
            p2 = new PickerWrapperObject("1", false, getString(R.string.calendar_priority_2));
        }
        if (selectedPriorities.contains("2")) {
            p3 = new PickerWrapperObject("2", true, getString(R.string.calendar_priority_3));
        } else {
            p3 = new PickerWrapperObject("2", false, getString(R.string.calendar_priority_3));
        }

        priorities.add(p1);
        priorities.add(p2);
        priorities.add(p3);

        // The first argument is the picker code that comes back in onObjectsSelected: 0 contacts,
        // 1 categories, 2 projects, 3 priorities.
        CustomPickerPopup pickerPopup = new CustomPickerPopup(3, getActivityMethod(), priorities, this);
        pickerPopup.show();
    }

    /**
     * Marks a contact as ticked when the filter's assignee list contains it, which relies on
     * Contact's equals. Order and count follow the presenter's list.
     */
    @Override
    public void onContactsRetrieved(ArrayList<Contact> contacts) {
        ArrayList<Contact> selectedContacts = presenter.getFilterObject().getAssegnees();
        ArrayList<PickerWrapperObject> contactList = new ArrayList<>();

        for (Contact c : contacts) {
            if (selectedContacts.contains(c)) {
                PickerWrapperObject pickerWrapperObject = new PickerWrapperObject(c, true, c.getFullName());
                contactList.add(pickerWrapperObject);
            } else {
                PickerWrapperObject pickerWrapperObject = new PickerWrapperObject(c, false, c.getFullName());
                contactList.add(pickerWrapperObject);
            }
        }

        CustomPickerPopup pickerPopup = new CustomPickerPopup(0, getActivityMethod(), contactList, this);
        pickerPopup.show();
    }

    /**
     * Same as the contact picker but for categories, matched with Category's equals, and opened
     * with code 1.
     */
    @Override
    public void onCategoryRetrieved(ArrayList<Category> categories) {
        ArrayList<Category> selectedCategories = presenter.getFilterObject().getCategories();
        ArrayList<PickerWrapperObject> catList = new ArrayList<>();

        for (Category cat : categories) {
            if (selectedCategories.contains(cat)) {
                PickerWrapperObject pickerWrapperObject = new PickerWrapperObject(cat, true, cat.getName());
                catList.add(pickerWrapperObject);
            } else {
                PickerWrapperObject pickerWrapperObject = new PickerWrapperObject(cat, false, cat.getName());
                catList.add(pickerWrapperObject);
            }
        }

        CustomPickerPopup pickerPopup = new CustomPickerPopup(1, getActivityMethod(), catList, this);
        pickerPopup.show();
    }

    /**
     * The filter stores project ids as strings, not Project objects, so each project is matched by
     * id, ignoring case. The inner loop stops at the first match. A null id list means no project
     * starts ticked.
     */
    @Override
    public void onProjectsRetrieved(ArrayList<Project> projects) {
        ArrayList<String> selectedProjects = presenter.getFilterObject().getProjectIDs();
        ArrayList<PickerWrapperObject> projectList = new ArrayList<>();

        for (Project project : projects) {
            boolean added= false;
            PickerWrapperObject pickerWrapperObject= null;
            for(int i=0;selectedProjects!=null && !added && i<selectedProjects.size();i++){
                if(project.getId().equalsIgnoreCase(selectedProjects.get(i))){
                    pickerWrapperObject = new PickerWrapperObject(project, true, project.getName());
                    added=true;
                }
            }

            // Projects with no matching id still get an entry, unticked, so the list keeps one
            // entry per project.
            if(!added){
                pickerWrapperObject = new PickerWrapperObject(project, false, project.getName());
            }

            projectList.add(pickerWrapperObject);
        }

        CustomPickerPopup pickerPopup = new CustomPickerPopup(2, getActivityMethod(), projectList, this);
        pickerPopup.show();
    }


    @Override
    public void setPresenter(TaskFilterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Goes through mFragment rather than this, so it relies on onCreateView having run first.
     */
    @Override
    public Activity getActivityMethod() {
        return mFragment.getActivity();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }


    /**
     * Reads the keyword field as it is at the moment Save is tapped. An empty field stores an
     * empty string, not null.
     */
    private void saveObject() {
        FilterObject filterObject = presenter.getFilterObject();

        filterObject.setKeyword(editKeywork.getText().toString());
        presenter.saveFilterObjectSharedPreference(filterObject);
    }

    /**
     * Redraws every widget from the presenter's filter object. It runs on resume and after each
     * picker result.
     */
    private void refreshView() {
        FilterObject filterObject = presenter.getFilterObject();

        // Text fields are only overwritten when the value is non-null, so a null keyword or date
        // leaves whatever text the field already shows.
        if (filterObject.getKeyword() != null) {
            editKeywork.setText(filterObject.getKeyword());
        }
        if (filterObject.getStartDate() != null) {
            startDate.setText(filterObject.getStartDate());
        }
        if (filterObject.getEndDate() != null) {
            endDate.setText(filterObject.getEndDate());
        }
        if (filterObject == null) {
            filterObject = new FilterObject();
        }


        // Text is set black only when there is a value. Otherwise the color is left as it is.
        if (filterObject.getStartDate() != null && !filterObject.getStartDate().equalsIgnoreCase("")) {
            startDate.setTextColor(Color.BLACK);
        }

        if (filterObject.getEndDate() != null && !filterObject.getEndDate().equalsIgnoreCase("")) {
            endDate.setTextColor(Color.BLACK);
        }

        if (filterObject.getKeyword() != null && !filterObject.getKeyword().equalsIgnoreCase("")) {
            editKeywork.setTextColor(Color.BLACK);
        }

        if (filterObject.getPriorities() != null && filterObject.getPriorities().size() > 0) {
            autocompletePriority.setTextColor(Color.BLACK);
        }

        // setChecked only fires the listeners when the state really changes, so this sync can call
        // saveFilter again through the checkbox listeners. The switch handles -1, 1 and 0. Any
        // other result leaves both boxes as they are.
        switch (UtilTask.getStatus(filterObject.getStatus())) {
            case -1:
                checkCompleted.setChecked(false);
                checkUncompleted.setChecked(false);
                break;
            case 1:
                checkCompleted.setChecked(true);
                checkUncompleted.setChecked(false);
                break;
            case 0:
                checkCompleted.setChecked(false);
                checkUncompleted.setChecked(true);
                break;
        }

        // Count badges are shown with the list size as text. For example, two assignees show a
        // badge with "2", and an empty or null list hides the badge.
        if (filterObject.getAssegnees() != null && filterObject.getAssegnees().size() > 0) {
            relativeCirlceAssegnee.setVisibility(View.VISIBLE);
            assegneeLabel.setText(filterObject.getAssegnees().size() + "");
        } else {
            relativeCirlceAssegnee.setVisibility(View.GONE);
        }

        if (filterObject.getCategories() != null && filterObject.getCategories().size() > 0) {
            relativeCircleCategory.setVisibility(View.VISIBLE);
            categoryLabel.setText(filterObject.getCategories().size() + "");
        } else {
            relativeCircleCategory.setVisibility(View.GONE);
        }

        if (filterObject.getProjectIDs() != null && filterObject.getProjectIDs().size() > 0) {
            relativeCircleProjects.setVisibility(View.VISIBLE);
            projectLabel.setText(filterObject.getProjectIDs().size() + "");
        } else {
            relativeCircleProjects.setVisibility(View.GONE);
        }

        // Joins the display names of the selected priorities, with ", " after each one, the last
        // included. For example, keys "0" and "2" give the two labels joined as "first, third, ".
        if (filterObject.getPriorities() != null && filterObject.getPriorities().size() > 0) {
            autocompletePriority.setTextColor(Color.BLACK);
            String priorities = "";
            for (String priority : filterObject.getPriorities()) {
                priorities = priorities.concat(UtilTask.getPriorityString(getActivityMethod(), priority) + ", ");
            }
            autocompletePriority.setText(priorities);
        } else {
            autocompletePriority.setText("");
        }
    }

    private void closeKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because there is then no window token to hide the
        // keyboard from.
        if (inputMethodManager != null && activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Here source selects the field, not the screen mode: 0 is the start date and any other value
     * is the end date. The dialog opens on today's date.
     */
    private void showDatePicker(final Activity activity, final int source) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The date is always formatted as dd/MM/yyyy. monthOfYear is zero-based and
                // Calendar.MONTH uses the same numbering, so monthOfYear 0 with dayOfMonth 9 gives
                // a string that begins "09/01/".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
                // A new Calendar is used here, so the picked date does not change the one used to
                // seed the dialog. Only year, month and day are set. The time fields keep the
                // current time but are not part of the output.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                FilterObject filterObject = presenter.getFilterObject();
                String day = simpleDateFormat.format(calendar.getTime());

                // The field shows the formatted string and the filter stores that same string, and
                // refreshView later puts it back into the field unchanged.
                if (source == 0) {
                    startDate.setTextColor(Color.BLACK);
                    startDate.setText(day);
                    filterObject.setStartDate(day);
                } else {
                    endDate.setTextColor(Color.BLACK);
                    endDate.setText(day);
                    filterObject.setEndDate(day);
                }

                presenter.saveFilter(filterObject);
            }
        };
        DatePickerDialog dialog = new DatePickerDialog(activity, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }


    /**
     * Receives the picker result, with the code given when the popup was built. Each case builds a
     * new list holding only the ticked entries, replaces the matching filter list, saves and
     * redraws. Unticking everything stores an empty list, which hides the badge.
     */
    @Override
    public void onObjectsSelected(int source, ArrayList<PickerWrapperObject> selectedObjects) {

        switch (source) {
            case 0:
                ArrayList<Contact> contactArrayList = new ArrayList<>();
                FilterObject filterObject = presenter.getFilterObject();
                if (selectedObjects.size() > 0) {
                    for (PickerWrapperObject object : selectedObjects) {
                        if (object.isSelected()) {
                            // Entries are cast by picker code, so code 0 must only ever wrap
                            // Contact objects. Codes 1 to 3 likewise expect Category, Project and
                            // String.
                            contactArrayList.add((Contact) object.getObject());
                        }
                    }
                }

                filterObject.setAssegnees(contactArrayList);
                presenter.saveFilter(filterObject);
                refreshView();

                break;

            case 1:
                ArrayList<Category> cats = new ArrayList<>();
                filterObject = presenter.getFilterObject();
                if (selectedObjects.size() > 0) {
                    for (PickerWrapperObject object : selectedObjects) {
                        if (object.isSelected()) {
                            cats.add((Category) object.getObject());
                        }
                    }
                }

                filterObject.setCategories(cats);
                presenter.saveFilter(filterObject);
                refreshView();
                break;


            case 2:
                // Only project ids are kept, which matches the id comparison onProjectsRetrieved
                // uses to tick entries.
                ArrayList<String> projects = new ArrayList<>();
                filterObject = presenter.getFilterObject();
                if (selectedObjects.size() > 0) {
                    for (PickerWrapperObject object : selectedObjects) {
                        if (object.isSelected()) {
                            Project project = ((Project) object.getObject());
                            projects.add(project.getId());
                        }
                    }
                }

                filterObject.setProjectIDs(projects);
                presenter.saveFilter(filterObject);
                refreshView();
                break;

            case 3:
                ArrayList<String> priorities = new ArrayList<>();
                filterObject = presenter.getFilterObject();
                if (selectedObjects.size() > 0) {
                    for (PickerWrapperObject object : selectedObjects) {
                        if (object.isSelected()) {
                            // Priority entries hold the key strings "0" to "2" that
                            // onPrioritiesRetrieved put in.
                            priorities.add((String) object.getObject());
                        }
                    }
                }

                filterObject.setPriorities(priorities);
                presenter.saveFilter(filterObject);
                refreshView();
                break;
        }
    }


    @Override
    public void showFilter(FilterObject filterObject) {

    }

    private void showFilterObject(FilterObject filterObject) {

    }
}
