/*
 * Fragment that lists the checklist instances of the template held by its presenter, and lets the
 * user open, create, rename, duplicate or delete them. setPresenter must be called before the view
 * is created, because onCreateView reads the template name from the presenter and onResume calls
 * its start method. List data comes back through onInstanceListRetrieved, which updates both the
 * empty view and the adapter. New and renamed instances are named by the day chosen in a date
 * picker, formatted as dd/MM/yyyy. The JOURNAL_FROM argument decides where the back icon leads,
 * and it is passed on to the form opened for a tapped item.
 */
package obronix.me.beta.checklist.instanceList;

import obronix.me.beta.R;
import obronix.me.beta.checklist.POJOs.models.ChecklistInstance;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplatePresenter;
import obronix.me.beta.checklist.choiceTemplate.ChecklistTemplateView;
import obronix.me.beta.checklist.form.ChecklistFormPresenter;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.checklist.instanceList.adapter.ChecklistInstanceAdapter;
import obronix.me.beta.checklist.instanceList.adapter.OnMenuChecklistClickListener;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChecklistInstanceView extends Fragment implements ChecklistInstanceContract.View,
        OnMenuChecklistClickListener {

    private ChecklistInstanceContract.Presenter presenter;
    private RelativeLayout backIcon;

    private ListView checklistListView;
    private ChecklistInstanceAdapter checklistInstanceAdapter;

    private TextView newInspection;
    private RelativeLayout empty_relative;

    private Activity activity;
    /**
     * The adapter is built with this same list; onInstanceListRetrieved replaces this reference
     * and gives the new list to the adapter too, so both keep pointing at one list.
     */
    private ArrayList<ChecklistInstance> instances = new ArrayList<>();

    /**
     * Holds the JOURNAL_FROM argument, or null when there are no arguments or the key is absent;
     * it is cleared on each view creation so a recreated view never keeps an old value.
     */
    private String fromString = null;
    private Bundle arguments;
    private Resources resources;
    private GridView gridView;

    public static ChecklistInstanceView newInstance() {
        return new ChecklistInstanceView();
    }


    /**
     * Runs on every resume, so coming back to this fragment starts the presenter again.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.presenter.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_checklist_view, container, false);
        fromString = null;
        arguments = getArguments();
        if (arguments != null) {
            fromString = arguments.getString("JOURNAL_FROM");
        }

        this.checklistListView = rootView.findViewById(R.id.reportList);
        this.newInspection = rootView.findViewById(R.id.create_new_instance);

        AlertDialog.Builder builder_new_inspection = new AlertDialog.Builder(getContext());
        LayoutInflater inflater_new_inspection = getLayoutInflater();

        backIcon = rootView.findViewById(R.id.backIcon);
        empty_relative = rootView.findViewById(R.id.empty_relative);

        activity = getActivity();
        resources = getActivity().getResources();

        TextView title_template = (TextView) rootView.findViewById(R.id.relative_title_report);

        // Needs a presenter that is already set and holds a non-null template, or this line throws
        // a NullPointerException.
        title_template.setText(this.presenter.getChecklistTemplate().getName());

        // This fragment is passed as the adapter's menu listener, so taps on a row's menu icon
        // arrive in onMenuIconClicked.
        this.checklistInstanceAdapter = new ChecklistInstanceAdapter(this.instances, this);
        this.checklistListView.setAdapter(this.checklistInstanceAdapter);

        this.newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null instance makes the picked date create a new instance instead of renaming
                // an existing one.
                showDatePicker(null);
            }
        });

        if (fromString != null && fromString.equalsIgnoreCase("REPORT_CHOICE_JOURNAL")) {
            newInspection.setText(R.string.report_new_journal);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // When opened from the report-choice journal, any existing ReportChoiceView is
                // removed first and a fresh one is added under the same tag, so a lookup by that
                // tag finds the new fragment.
                if (fromString != null && fromString.equalsIgnoreCase("REPORT_CHOICE_JOURNAL")) {

                    ReportChoiceView reportChoiceView = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                    if (reportChoiceView != null) {
                        getFragmentManager().beginTransaction().remove(reportChoiceView).commit();
                    }

                    reportChoiceView = ReportChoiceView.newInstance();

                    ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportChoiceView, R.id.frame_container,
                            "ReportChoiceView");
                } else {
                    // In every other case all fragments are cleared, and the template chooser is
                    // rebuilt with a new presenter on the shared repository.
                    ActivityUtils.removeAllFragments(getFragmentManager());

                    final ChecklistTemplateView reportTemplateView = ChecklistTemplateView.newInstance();
                    ChecklistTemplatePresenter reportFormPresenter = new ChecklistTemplatePresenter(DataRepository.getInstance(), reportTemplateView);
                    reportTemplateView.setPresenter(reportFormPresenter);
                    ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportTemplateView, R.id.frame_container,
                            "ChecklistFormView");
                }
            }
        });

        this.checklistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clearing all fragments first makes the form replace this list instead of
                // stacking on top of it.
                ActivityUtils.removeAllFragments(getFragmentManager());

                ChecklistInstance instance = checklistInstanceAdapter.getItem(position);
                // On this line presenter still means this fragment's field; the local variable
                // with the same name declared below shadows the field only after its declaration.
                presenter.setChecklistInstaceSelected(instance);

                ChecklistFormView view_inspection = ChecklistFormView.newInstance();
                ChecklistFormPresenter presenter = new ChecklistFormPresenter(DataRepository.getInstance(),
                        view_inspection, getActivity());
                view_inspection.setPresenter(presenter);
                Bundle bundle = new Bundle();
                // Forwarding JOURNAL_FROM lets the form know where this list was opened from.
                bundle.putString("JOURNAL_FROM", fromString);

                view_inspection.setArguments(bundle);

                ActivityUtils.addFragmentToActivityWithTag(getActivity().getSupportFragmentManager(), view_inspection,
                        R.id.frame_container, "checklistFormView");
            }
        });

        return rootView;
    }

    @Override
    public void setPresenter(ChecklistInstanceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onInstanceListRetrieved(ArrayList<ChecklistInstance> instances) {
        // The empty placeholder is shown only when the list has no items and is hidden otherwise.
        if (instances.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
        } else {
            empty_relative.setVisibility(View.GONE);
        }

        this.instances = instances;

        // The adapter is invalidated first and then given the new list; replaceData follows with
        // its own change notification.
        this.checklistInstanceAdapter.notifyDataSetInvalidated();
        this.checklistInstanceAdapter.replaceData(instances);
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
     * Opens a date picker preset to the instance's name parsed as dd/MM/yyyy. It falls back to
     * today when the instance is null or the name does not parse, in which case the parse error is
     * only printed. For example, a name 07/03/yyyy presets day 7 and month index 2, because
     * Calendar months count from 0, which is what DatePickerDialog expects.
     */
    private void showDatePicker(ChecklistInstance instance) {
        Calendar c = Calendar.getInstance();
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

        if (instance != null) {
            try {
                c.setTime(sdf.parse(instance.getName()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final ChecklistInstance finalInstance = instance;
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Starts from the current time and overwrites only the year, month and day; the
                // format drops the time part. The picker's month index goes straight into
                // Calendar, since both count from 0, so day 7 with month 2 formats as 07/03
                // followed by the year.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String date = sdf.format(cal.getTime());

                // A rename changes the existing object's name in place and then hands it to the
                // presenter. Otherwise a new instance with only its name set is sent for creation.
                if (finalInstance != null) {
                    finalInstance.setName(date);
                    presenter.renameInstance(instance);
                } else {
                    ChecklistInstance newInstance = new ChecklistInstance();
                    newInstance.setName(date);
                    presenter.createNewChecklistInstance(newInstance);
                }
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(getContext(), listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Builds a popup menu for one row with four actions: rename through the date picker,
     * duplicate, delete, and cancel. Each action closes the dialog after handing off to the picker
     * or the presenter.
     */
    @Override
    public void onMenuIconClicked(final ChecklistInstance instance) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        View modify_menu = inflater.inflate(R.layout.report_menu_popup, null);
        builder.setView(modify_menu);
        final AlertDialog alertDialog = builder.create();

        TextView modifyMenuLabel = (TextView) modify_menu.findViewById(R.id.modMenuLabel);

        modifyMenuLabel.setText(instance.getName());

        TextView modifyButton = (TextView) modify_menu.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(instance);
                alertDialog.dismiss();
            }

        });

        TextView shareButton = (TextView) modify_menu.findViewById(R.id.modShare);
        // The share slot is reused for the duplicate action, so it is made visible and given the
        // duplicate label.
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText(getString(R.string.report_duplicate));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.duplicateInstance(instance);
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) modify_menu.findViewById(R.id.modMenuDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deleteInstance(instance);
                alertDialog.dismiss();
            }
        });

        TextView cancelButton = (TextView) modify_menu.findViewById(R.id.modMenuCancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Clears the dialog window's background, so only the inflated layout's own shape is
        // visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
