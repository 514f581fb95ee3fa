/*
 * Fragment that shows the inspection list on smartphones. It inflates the list layout, binds an
 * InspectionsAdapter over mInspections, and sends user actions to the presenter. Tapping a row
 * opens a ReportFormView in frameLayout that shares the same presenter and ReportView, and records
 * the row index and selected report id. The row menu offers rename, duplicate and delete, and the
 * new-inspection button opens a name dialog. setPresenter and setReportView must be called before
 * any click, because the handlers use both without null checks. onCreateView also logs an
 * open-list start event, and any exception from that logging only goes to the log.
 */
package obronix.me.beta.reports.inspectionReport;

import obronix.me.beta.R;
import obronix.me.beta.reports.inspectionReport.adapter.InspectionsAdapter;
import obronix.me.beta.reports.inspectionReport.adapter.MenuInspectionModListener;
import obronix.me.beta.reports.inspectionReport.model.Inspection;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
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

public class ReportListSmartphone extends Fragment {

  private ReportContract.Presenter mPresenter;
  private ReportView reportView;
  /**
   * Starts empty so the adapter built in onCreateView has a list. showInspections later replaces
   * this reference.
   */
  private ArrayList<Inspection> mInspections = new ArrayList<>();
  private InspectionsAdapter mInspectionsAdapter;
  private ListView reportListView;
  private RelativeLayout backIcon;
  private RelativeLayout empty_relative;
  /**
   * Position of the last tapped row, read through getSelectedInspectionIndex. It stays 0 until a
   * row is tapped.
   */
  private int selectedInspectionIndex = 0;
  private TextView newInspection;
  private Activity activity;
  private Resources resources;

  @Override
  public void onResume() {
    super.onResume();
    if (mPresenter!= null && mPresenter.getTabLayout()!=null)
      mPresenter.getTabLayout().setVisibility(View.VISIBLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.list_report_view, container, false);
    // menuInspectionItemListener is a field initializer, so it is already assigned when
    // construction finishes, before onCreateView runs.
    mInspectionsAdapter = new InspectionsAdapter(mInspections, menuInspectionItemListener);

    reportListView = root.findViewById(R.id.reportList);
    reportListView.setAdapter(mInspectionsAdapter);

    newInspection = root.findViewById(R.id.create_new_instance);

    // This single builder is shared by every new-inspection dialog opened from this view. Each
    // open sets a fresh view on it and creates a new dialog.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
    LayoutInflater layoutInflater = getLayoutInflater();
    backIcon = root.findViewById(R.id.backIcon);
    empty_relative = root.findViewById(R.id.empty_relative);

    activity = getActivity();
    // getActivity() is dereferenced directly, so this runs only while the fragment is attached.
    this.resources = getActivity().getResources();

    TextView reportTitle = root.findViewById(R.id.relative_title_report);
    reportTitle.setText(resources.getString(R.string.report_list_title));

    newInspection.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setInspectionPopUp(dialogBuilder, layoutInflater, null);
      }
    });

    backIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Any existing fragment tagged ReportChoiceView is removed, then a fresh instance is added
        // to frame_container under the same tag.
        ReportChoiceView reportChoiceView = (ReportChoiceView)getFragmentManager().findFragmentByTag("ReportChoiceView" );
          if (reportChoiceView != null) {
              getFragmentManager().beginTransaction().remove(reportChoiceView).commit();
          }
          reportChoiceView = ReportChoiceView.newInstance();

          ActivityUtils.addFragmentToActivityWithTag(
                  getFragmentManager(), reportChoiceView, R.id.frame_container,
                  "ReportChoiceView");

      }
    });

    reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        ReportFormView reportFormView = new ReportFormView();
        reportFormView.setPresenter(mPresenter);
        reportFormView.setInspection(mInspectionsAdapter.getItem(position));
        reportFormView.setReportView(reportView);

        // The index and the presenter's selected report id are both recorded before the
        // transaction is committed.
        selectedInspectionIndex = position;

        mPresenter.setSelectedReportId(mInspectionsAdapter.getItem(position).getIdInspection());

        reportView.setReportFormView(reportFormView);

        fragmentTransaction.replace(R.id.frameLayout, reportFormView);
        // With no back-stack entry, the back button does not return to the list through this
        // transaction.
        fragmentTransaction.disallowAddToBackStack();
        fragmentTransaction.commit();
      }
    });

    // BigQuery
      writeInspectionEvent(
              BigQueryManager.Events.Inspection.OPEN_LIST,
              BigQueryManager.Events.Statuses.START,
              "",
              "",
              null,
              "",
              "");

    return root;
  }


  /**
   * Each row-menu tap builds a fresh dialog builder, unlike the new-inspection button, which
   * reuses one.
   */
  MenuInspectionModListener menuInspectionItemListener = new MenuInspectionModListener() {
    @Override
    public void onInspectionModClick(Inspection inspection) {
      final AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(getContext());
      final LayoutInflater layoutInflater = getLayoutInflater();
      setInspectionMenuPopUp(dialogueBuilder, layoutInflater, inspection);
    }
  };

  /**
   * Toggles the empty-state panel by size. For example, 0 items shows it and 3 items hides it.
   * empty_relative is set in onCreateView, so call this only after the view exists. A null list
   * throws. The adapter is invalidated and then given the new list.
   */
  public void showInspections(ArrayList<Inspection> inspections) {
    if (inspections.size() == 0) {
      empty_relative.setVisibility(View.VISIBLE);
    } else {
      empty_relative.setVisibility(View.GONE);
    }

    mInspections = inspections;
    mInspectionsAdapter.notifyDataSetInvalidated();
    mInspectionsAdapter.replaceData(mInspections);

  }

  /**
   * Shows the empty-state panel without changing the list data.
   */
  public void showEmptyState() {
    empty_relative.setVisibility(View.VISIBLE);
  }

  public void setReportView(ReportView reportView) {
    this.reportView = reportView;
  }

  public void setPresenter(ReportContract.Presenter presenter) {
    this.mPresenter = presenter;
  }

  /**
   * The inspection must not be null, because its name labels the menu. Modify reuses the same
   * builder to open the name dialog and then closes this menu.
   */
  private void setInspectionMenuPopUp(AlertDialog.Builder dialogueBuilder,
      LayoutInflater layoutInflater, Inspection inspection) {
    final Inspection clickedInspection = inspection;
    final View inspectionPopupView = layoutInflater.inflate(R.layout.report_menu_popup, null);

    dialogueBuilder.setView(inspectionPopupView);
    final AlertDialog alertDialog = dialogueBuilder.create();

    TextView mfolderLabel = inspectionPopupView.findViewById(R.id.modMenuLabel);
    mfolderLabel.setText(clickedInspection.getName());

    TextView modifyButton =  inspectionPopupView.findViewById(R.id.modifyButton);
    modifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        setInspectionPopUp(dialogueBuilder, layoutInflater, clickedInspection);
        alertDialog.dismiss();
      }
    });
    TextView shareButton = inspectionPopupView.findViewById(R.id.modShare);
    // The modShare view is made visible and relabelled as duplicate, and tapping it asks the
    // presenter to duplicate the inspection.
    shareButton.setVisibility(View.VISIBLE);
    shareButton.setText(getString(R.string.report_duplicate));
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.duplicate(clickedInspection);
        alertDialog.dismiss();
      }
    });
    TextView deleteButton =  inspectionPopupView.findViewById(R.id.modMenuDelete);
    deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.deleteInspection(clickedInspection);
        alertDialog.dismiss();
      }
    });
    TextView cancelButton =  inspectionPopupView.findViewById(R.id.modMenuCancel);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });

    alertDialog.show();
    // The window background is cleared to transparent, so only the inflated layout's own drawing
    // shows.
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  private void setInspectionPopUp(
      AlertDialog.Builder dialogueBuilder, LayoutInflater layoutInflater, Inspection inspection) {

    final Inspection clickedInspection = inspection;
    final View inspectionPopupView = layoutInflater.inflate(R.layout.new_inspection_popup, null);
    dialogueBuilder.setView(inspectionPopupView);
    final AlertDialog dialog = dialogueBuilder.create();

    final EditText folderName = inspectionPopupView.findViewById(R.id.inspectionNameEditText);
    // Prefills today's date with a two-digit day and month and a four-digit year, separated by
    // slashes. When renaming, this text is then overwritten with the current name.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    Date date = new Date();
    folderName.setText(sdf.format(date));

    if (clickedInspection != null) {
      folderName.setText(clickedInspection.getName());
    }

    InputMethodManager imm = (InputMethodManager)
            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

    // Focus and an implicit keyboard request come first. The window's soft-input mode is forced
    // always-visible once the dialog is shown.
    folderName.requestFocus();
    imm.showSoftInput(folderName, InputMethodManager.SHOW_IMPLICIT);

    TextView cancelButton = inspectionPopupView.findViewById(R.id.new_inspection_cancel);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    TextView nextButton = inspectionPopupView.findViewById(R.id.new_inspection_next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String folderNameString = folderName.getText().toString();
        // Only an empty string is rejected with the error text. Whitespace-only input passes,
        // since isEmpty does not trim.
        if (!folderNameString.isEmpty()) {
          // clickedInspection is null when creating and is the existing inspection when renaming.
          // The dialog closes only after a non-empty name is submitted.
          mPresenter.newInspection(folderNameString,clickedInspection);
          dialog.dismiss();
        } else {
          folderName.setError(getResources().getString(R.string.folder_error));
        }
      }
    });

    dialog.show();
    dialog.getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    // Touches outside do not close the dialog. Only cancel or a valid next closes it.
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

  }

  public int getSelectedInspectionIndex() {
    return selectedInspectionIndex;
  }

  // ------------------------------------------------------------------------------------------------
  // UTILS
    private void writeInspectionEvent(
            BigQueryManager.Events.Inspection inspection,
            BigQueryManager.Events.Statuses status,
            String eventDescription,
            String cloudURL,
            Integer size,
            String notes,
            String notesBackup){
        // requireContext throws if the fragment is not attached. That throw, and any other
        // exception from the event write, is caught and logged, so the caller in onCreateView
        // still returns its view.
        try {
            BigQueryManager.writeInspectionEvent(
                    requireContext(),
                    inspection,
                    status,
                    eventDescription,
                    cloudURL,
                    size,
                    notes,
                    notesBackup);
        }
        catch (Exception e){
            Log.e("ReportListSmartphone", "Error in sending inspection event", e);
        }

    }

}
