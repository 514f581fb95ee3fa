/*
 * Fragment that lists CSE reports on a phone and routes the user's actions to the presenter. The
 * presenter and CSEView are injected through setters, and showCSEs later fills the list and
 * toggles the empty-state panel. Tapping a row opens a CSEFormView in place of the list. Each
 * row's menu offers modify, duplicate and delete. The create button opens a name prompt that ends
 * in Presenter.newCSE. Events for opening the list and saving a new report are sent through
 * writeCSEEvent.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.R;
import obronix.me.beta.reports.CSEReport.adapter.CSEAdapter;
import obronix.me.beta.reports.CSEReport.adapter.MenuCSEModListener;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CSEListSmartphone extends Fragment {
    private CSEView cseView;

    private CSEAdapter CSEAdapter;
    private ListView reportListView;
    private TextView newInspection;
    private RelativeLayout backIcon;
    private RelativeLayout empty_relative;
    private TextView newCse;

    private CSEContract.Presenter mPresenter;

    private Activity activity;
    /**
     * Starts empty so the adapter built in onCreateView has a list before showCSEs supplies one.
     */
    private ArrayList<CSE> cses = new ArrayList<>();
    /**
     * Position of the last tapped row; it stays 0 until a row is tapped, so it cannot tell "first
     * row chosen" from "nothing chosen".
     */
    private int selectedCseIndex = 0;

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is unset until setPresenter is called and the tab layout may be absent, so
        // both are checked before the tabs are made visible again.
        if (mPresenter != null && mPresenter.getTabLayout() != null) {

            mPresenter.getTabLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_report_view, container, false);

        // The adapter is built on the current cses list and on menuCSEItemListener, which opens
        // the per-row menu.
        CSEAdapter = new CSEAdapter(cses, menuCSEItemListener);
        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(CSEAdapter);
        newInspection = root.findViewById(R.id.create_new_instance);


        // Both create buttons share one builder and inflater; each popup call sets a fresh view on
        // the builder before create.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater layoutInflater = getLayoutInflater();

        backIcon = root.findViewById(R.id.backIcon);

        empty_relative = root.findViewById(R.id.empty_relative);
        activity = getActivity();
        newCse = root.findViewById(R.id.create_new_instance);
        TextView reportTitle = root.findViewById(R.id.relative_title_report);

        String titleText = getActivity().getResources().getString(R.string.cse_list_title);
        reportTitle.setText(titleText);

        newCse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInspectionPopUp(dialogBuilder, layoutInflater, null);
            }
        });
        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInspectionPopUp(dialogBuilder, layoutInflater, null);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any existing ReportChoiceView is removed before a new one is added under the
                // same tag, so the tag is not left on two fragments.
                ReportChoiceView fragment = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                if (fragment != null)
                    getFragmentManager().beginTransaction().remove(fragment)
                            .commit();

                ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();

                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportChoiceView, R.id.frame_container, "ReportChoiceView");
            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The form gets the presenter, the tapped CSE and the CSEView, and the CSEView
                // gets the form back so each can reach the other; the presenter's selected report
                // id is set before the transaction commits.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                CSEFormView cseFormView = new CSEFormView();
                cseFormView.setPresenter(mPresenter);
                cseFormView.setCSE(CSEAdapter.getItem(position));
                selectedCseIndex = position;
                mPresenter.setSelectedReportId(CSEAdapter.getItem(position).getIdCSE());
                cseFormView.setCSEView(cseView);
                cseView.setCSEFormView(cseFormView);
                fragmentTransaction.replace(R.id.frameLayout, cseFormView);

                // replace swaps out whatever fills frameLayout, and disallowAddToBackStack forbids
                // recording this transaction, so Back does not undo it.
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.commit();
            }
        });


        // Records that the list was opened; reportId, device, language and sessionId are sent
        // empty and the operation size as null.
        writeCSEEvent(
                BigQueryManager.Events.CSE.OPEN_LIST,
                BigQueryManager.Events.Statuses.START,
                "",
                "",
                null,
                "",
                ""
        );

        return root;
    }

    public void showCSEs(ArrayList<CSE> cses) {


        // cses must not be null. For example, an empty list shows the empty-state panel, while a
        // list of three reports hides it.
        if (cses.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
        } else {
            empty_relative.setVisibility(View.GONE);
        }
        this.cses = cses;
        CSEAdapter.notifyDataSetInvalidated();

        CSEAdapter.replaceData(cses);
    }

    /**
     * Only shows the panel; a later showCSEs call with a non-empty list hides it again.
     */
    public void showEmptyState() {
        empty_relative.setVisibility(View.VISIBLE);
    }

    public void setPresenter(CSEContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * Builds the per-row menu: modify reopens the name prompt with this CSE, duplicate and delete
     * go straight to the presenter, and every button dismisses the menu.
     */
    private void setInspectionMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final CSE clickedCSE) {
        View dialogView = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        TextView modMenuLabel = dialogView.findViewById(R.id.modMenuLabel);

        modMenuLabel.setText(clickedCSE.getName());
        TextView modifyButton = dialogView.findViewById(R.id.modifyButton);

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedCSE is passed as cseToDuplicate, so the prompt is prefilled with its name
                // and its Next button calls newCSE with it.
                setInspectionPopUp(dialogBuilder, inflater, clickedCSE);
                dialog.dismiss();
            }
        });

        TextView duplicate = dialogView.findViewById(R.id.modShare);
        duplicate.setVisibility(View.VISIBLE);
        duplicate.setText(getString(R.string.report_duplicate));
        duplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.duplicate(clickedCSE);
                dialog.dismiss();
            }
        });

        TextView delete = dialogView.findViewById(R.id.modMenuDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.deleteCSE(clickedCSE);
                dialog.dismiss();
            }
        });

        TextView cancelMenu = dialogView.findViewById(R.id.modMenuCancel);
        cancelMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Clears the dialog window's default background, leaving only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    private void setInspectionPopUp(final AlertDialog.Builder dialogBuilder, LayoutInflater layoutInflater, final CSE cseToDuplicate) {
        final View dialogView = layoutInflater.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText editText = dialogView.findViewById(R.id.inspectionNameEditText);
        // The default name is today's date as two-digit day, two-digit month and four-digit year,
        // separated by slashes; a given CSE's name replaces it.
        String todayDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        editText.setText(todayDate);
        if (cseToDuplicate != null) {
            editText.setText(cseToDuplicate.getName());
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested first because showSoftInput acts on the view that currently has
        // focus.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        TextView neg = dialogView.findViewById(R.id.new_inspection_cancel);

        neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView pos = dialogView.findViewById(R.id.new_inspection_next);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rName = editText.getText().toString();
                // Only an empty field is rejected, so a name made of spaces passes. On rejection
                // the error is shown and the dialog stays open; otherwise the SAVE_NEW event is
                // recorded before newCSE runs and the dialog closes.
                if (!rName.isEmpty()) {
                    writeCSEEvent(
                            BigQueryManager.Events.CSE.SAVE_NEW,
                            BigQueryManager.Events.Statuses.START,
                            "",
                            "",
                            null,
                            "",
                            ""

                    );
                    mPresenter.newCSE(rName, cseToDuplicate);
                    alertDialog.dismiss();
                } else {
                    editText.setError(getResources().getString(R.string.folder_error));
                }
            }
        });


        alertDialog.show();
        // Keeps the keyboard visible, and outside taps do not dismiss the prompt, so it closes
        // only through its buttons or Back.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    public void setCSEView(CSEView cseView) {
        this.cseView = cseView;
    }

    /**
     * Creates a new builder on each click because each builder is given the menu view through
     * setView.
     */
    MenuCSEModListener menuCSEItemListener = new MenuCSEModListener() {
        @Override
        public void onCSEModClick(CSE clickedCSE) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            final LayoutInflater layoutInflater = getLayoutInflater();
            setInspectionMenuPopUp(dialogBuilder, layoutInflater, clickedCSE);
        }
    };

    /**
     * Returns the last tapped position, or 0 before any tap.
     */
    public int getSelectedCseIndex() {
        return selectedCseIndex;
    }

    private void writeCSEEvent(
            BigQueryManager.Events.CSE event,
            BigQueryManager.Events.Statuses status,
            String reportId,
            String device,
            Integer operationSize,
            String language,
            String sessionId

    ) {
        // requireContext throws IllegalStateException once the fragment is detached; that and any
        // other Exception from BigQueryManager are caught, so an event failure only logs an error
        // instead of propagating.
        try{
        BigQueryManager.writeCSEEvent(
                requireContext(),
                event,
                status,
                reportId,
                device,
                operationSize,
                language,
                sessionId
        );}catch (Exception e) {
            Log.e("CSEListSmartphone","Error in sending CSE event",e);
        }
    }

}
