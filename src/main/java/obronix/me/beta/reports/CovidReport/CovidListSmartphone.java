/*
 * Shows a list of inspections through an InspectionsAdapter and uses popups to create, rename,
 * duplicate or delete them. Tapping a row opens a CovidFormView for that inspection. User actions
 * go to the presenter, and the presenter sends data back through showInspections and
 * showEmptyState. setPresenter and setReportCovidView must be called before the user taps a row or
 * confirms a popup, because the click handlers use both without null checks. showInspections and
 * showEmptyState need onCreateView to have run first, since they touch the adapter and views it
 * creates.
 */
package obronix.me.beta.reports.CovidReport;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.adapter.InspectionsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CovidListSmartphone extends Fragment {
    private ListView reportListView;
    private TextView newInspection;
    private ReportCovidContract.Presenter mPresenter;
    /**
     * The constructor creates this list so the adapter built in onCreateView never receives null;
     * showInspections later swaps the reference and also hands the new list to the adapter.
     */
    private ArrayList<Inspection> mInspections;
    private InspectionsAdapter mInspectionsAdapter;
    private RelativeLayout empty_relative, backIcon;
    private Activity activity;
    private ReportCovidView reportCovidView;

    // index for the selected inspection
    private int selectedInspectionIndex = 0;

    public CovidListSmartphone() {
        mInspections = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter may not be set yet, or may have no tab layout, when the fragment resumes;
        // skipping then avoids a NullPointerException, and otherwise the tab bar is shown again
        // each time this list returns.
        if (mPresenter != null && mPresenter.getTabLayout() != null) {
            mPresenter.getTabLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_report_view, container, false);
        mInspectionsAdapter = new InspectionsAdapter(mInspections, menuInspectionItemListener);
        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(mInspectionsAdapter);

        newInspection = root.findViewById(R.id.create_new_instance);
        // One builder is shared by every "new" click; each popup calls setView and create again,
        // so every dialog gets freshly inflated content.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater1 = getLayoutInflater();
        backIcon = root.findViewById(R.id.backIcon);
        empty_relative = root.findViewById(R.id.empty_relative);

        activity = getActivity();

        TextView textView = root.findViewById(R.id.relative_title_report);
        textView.setText(getActivity().getResources().getString(R.string.report_choice_covid));

        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setInspectionPopUp(dialogBuilder, inflater1, null);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any fragment already tagged "ReportChoiceView" is removed first, so only the
                // fresh instance is left under that tag in frame_container.
                ReportChoiceView rfm = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                if (rfm != null) {
                    getFragmentManager().beginTransaction().remove(rfm).commit();
                }
                ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(
                        getFragmentManager(), reportChoiceView, R.id.frame_container,"ReportChoiceView");
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // The form gets the presenter, the tapped inspection and the report view, and is
                // registered back on the report view. It then replaces frameLayout with nothing
                // added to the back stack, so this transaction cannot be undone with the back
                // button. If reportCovidView was never set, this handler throws a
                // NullPointerException.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                CovidFormView covidHeaderFragment = new CovidFormView();
                covidHeaderFragment.setPresenter(mPresenter);
                Inspection clickedInspection = mInspectionsAdapter.getItem(position);
                covidHeaderFragment.setSelectedInspection(clickedInspection);
                selectedInspectionIndex = position;
                covidHeaderFragment.setReportCovidView(reportCovidView);
                reportCovidView.setCovidFormView(covidHeaderFragment);
                transaction.replace(R.id.frameLayout, covidHeaderFragment);
                transaction.disallowAddToBackStack();
                transaction.commit();
            }
        });
        return root;
    }

    public void setReportCovidView(ReportCovidView reportCovidView) {
        this.reportCovidView = reportCovidView;
    }

    public void showInspections(ArrayList<Inspection> inspections) {
        // inspections must not be null. An empty list (size 0) shows the empty placeholder, and
        // any other size hides it.
        if (inspections.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);

        } else {
            empty_relative.setVisibility(View.GONE);

        }
        mInspections = inspections;
        // The adapter is invalidated first and then given the new list through replaceData.
        mInspectionsAdapter.notifyDataSetInvalidated();
        mInspectionsAdapter.replaceData(inspections);
    }

    public void showEmptyState() {
        empty_relative.setVisibility(View.VISIBLE);
    }

    public void setPresenter(ReportCovidContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }


    /**
     * A field initializer runs at construction, so this listener already exists when onCreateView
     * passes it to the adapter; each menu click builds its own dialog builder.
     */
    MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
        @Override
        public void onInspectionModClick(Inspection clickedInspection) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setInspectionMenuPopUp(dialogBuilder, inflater, clickedInspection);
        }
    };

    /**
     * The options menu for one inspection shows its name as the title. "Modify" reuses the same
     * builder to open the name popup with this inspection, so the presenter receives it as the
     * item to edit. Duplicate and delete go straight to the presenter, and every button closes the
     * menu.
     */
    private void setInspectionMenuPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Inspection clickedInspection) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedInspection.getName());
        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInspectionPopUp(dialogBuilder, inflater, clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView modShare = dialogView.findViewById(R.id.modShare);
        modShare.setVisibility(View.VISIBLE);
        modShare.setText(getString(R.string.report_duplicate));
        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.duplicate(clickedInspection);
                alertDialog.dismiss();
            }
        });


        TextView modMenuDelete = dialogView.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteInspection(clickedInspection);
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = dialogView.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // The window background is made transparent so only the inflated layout's own background
        // is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * The name popup is prefilled with today's date as day/month/four-digit year. When an
     * inspection is given, its name replaces the date. Next passes the text and the inspection
     * (null for a new one) to presenter.newInspection. An empty field shows an error and leaves
     * the dialog open, while text made only of spaces counts as non-empty.
     */
    private void setInspectionPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Inspection clicked) {
        View dialogView = inflater.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final EditText folderName = dialogView.findViewById(R.id.inspectionNameEditText);
        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = df.format(new Date());
        folderName.setText(dateString);
        if (clicked != null) {
            folderName.setText(clicked.getName());
        }

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Util.keyboardManager(folderName, b, getActivity());
            }
        });

        TextView inspectionCancelButton = dialogView.findViewById(R.id.new_inspection_cancel);
        inspectionCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView inspectionNextButton = dialogView.findViewById(R.id.new_inspection_next);
        inspectionNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = folderName.getText().toString();
                if (!name.isEmpty()) {
                    mPresenter.newInspection(name, clicked);
                    alertDialog.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        alertDialog.show();
        // Tapping outside does not close the dialog, so only Cancel or a valid Next dismisses it
        // by touch.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getSelectedInspectionIndex() {
        return this.selectedInspectionIndex;
    }
}
