/*
 * Builds and shows a grid of report and section choices for the current project, then opens the
 * screen the user taps inside the activity's frame_container. onCreate fills the shared reports
 * list from the device language and presenter flags, then prunes it by the project's sharing rules
 * and the user's feature permissions, and hands that same list to the adapter. onCreateView
 * attaches the adapter, so onCreate must run first. Taps are matched back to a screen by comparing
 * the tapped label with localized strings. A missing phone number triggers a blocking dialog, and
 * the attendance entry goes through a camera permission check before an activity starts.
 */
package obronix.me.beta.reports.reportChoice;

import obronix.me.beta.R;
import obronix.me.beta.accounting.AccountingPresenter;
import obronix.me.beta.accounting.AccountingView;
import obronix.me.beta.attendancesinout.AttendancesInOutActivity;
import obronix.me.beta.attendences.AttendanceActivity;
import obronix.me.beta.checklist.form.ChecklistFormPresenter;
import obronix.me.beta.checklist.form.ChecklistFormView;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.Project;
import obronix.me.beta.data.source.model.ProjectAuth;
import obronix.me.beta.documents.showDocuments.DocumentsPresenter;
import obronix.me.beta.documents.showDocuments.DocumentsView;
import obronix.me.beta.employees_module.certificates.CertificatesPresenter;
import obronix.me.beta.employees_module.certificates.CertificatesView;
import obronix.me.beta.mainActivity.MainActivity;
import obronix.me.beta.reports.CSEReport.CSEPresenter;
import obronix.me.beta.reports.CSEReport.CSEView;
import obronix.me.beta.reports.CovidReport.ReportCovidPresenter;
import obronix.me.beta.reports.CovidReport.ReportCovidView;
import obronix.me.beta.reports.dailyReport.JournalPresenter;
import obronix.me.beta.reports.dailyReport.JournalView;
import obronix.me.beta.reports.diaryReport.DiaryPresenter;
import obronix.me.beta.reports.diaryReport.DiaryView;
import obronix.me.beta.reports.inspectionReport.ReportPresenter;
import obronix.me.beta.reports.inspectionReport.ReportView;
import obronix.me.beta.reports.journal_dm.list.JournalDMListPresenter;
import obronix.me.beta.reports.journal_dm.list.JournalDMListView;
import obronix.me.beta.splash.model.AuthPermission;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.IftttManager;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.CameraPermissionManager;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.ArrayList;

public class ReportChoiceView extends Fragment
    implements CameraPermissionManager.OnCameraPermissionGrantedListener {

  /**
   * Kept so the anonymous click listener can pass this fragment to CameraPermissionManager, since
   * inside the listener "this" is the listener itself.
   */
  private ReportChoiceView reportChoiceView;

  public static ReportChoiceView newInstance() {
    return new ReportChoiceView();
  }

  private ReportChoiceAdapter mAdapter;
  /**
   * The adapter gets this same list, so grid positions are indexes into it. The click handler
   * finds the destination by the label text at that index, so the order and text of labels decide
   * navigation.
   */
  ArrayList<String> reports = new ArrayList<>();

  private ReportChoicePresenter mPresenter;

  @Override public void onResume() {
    super.onResume();
    // Replaces the presenter made in onCreate. The adapter still holds the instance it got in
    // onCreate, while the click handler reads this field.
    mPresenter = new ReportChoicePresenter(this);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must exist before the list is built, because the journal flags, permissions, user and
    // project all come from it.
    mPresenter = new ReportChoicePresenter(this);

    reports = new ArrayList<>();
    reportChoiceView = this;

    // The language decides both order and content. For example, "de" gives inspection, CSE,
    // journal folder, attendance. "es" with the legacy journal flag gives inspection, CSE, journal
    // folder, journal, accounting module, attendance.
    String localLanguage = Util.getLocalLanguage();
    if (localLanguage.equalsIgnoreCase("en")
        || localLanguage.equalsIgnoreCase("fr")
        || localLanguage.equalsIgnoreCase("es")
        || localLanguage.equalsIgnoreCase("de")
        || localLanguage.startsWith("ar")) {
      reports.add(getActivity().getResources().getString(R.string.report_choice_inspection));
      reports.add(getActivity().getResources().getString(R.string.report_choice_cse));
      reports.add(getActivity().getResources().getString(R.string.journal_folder_title));
      if (!localLanguage.equalsIgnoreCase("de") && mPresenter.isJournalLegacy())
        reports.add(getActivity().getResources().getString(R.string.report_choice_journal));
      if (localLanguage.equalsIgnoreCase("es"))
        reports.add(getActivity().getResources().getString(R.string.report_choice_accounting_module));
      reports.add(getActivity().getResources().getString(R.string.attendance_title));
    } else {
      reports.add(getActivity().getResources().getString(R.string.report_choice_employees));
      reports.add(getActivity().getResources().getString(R.string.journal_folder_title));
      reports.add(getActivity().getResources().getString(R.string.report_choice_inspection));
      reports.add(getActivity().getResources().getString(R.string.report_choice_cse));
      reports.add(getActivity().getResources().getString(R.string.report_choice_accounting_module));
      reports.add(getActivity().getResources().getString(R.string.attendance_title));
      if(mPresenter.isJournalAccounting())
        reports.add(getActivity().getResources().getString(R.string.report_choice_accountingJournal));
      if (mPresenter.isJournalLegacy()) {
          reports.add(getActivity().getResources().getString(R.string.report_choice_journal));
          reports.add(getActivity().getResources().getString(R.string.report_choice_diary));
      }
    }

    // ArrayList.remove(Object) drops the first equal entry and does nothing when the label is
    // absent, so this is harmless for languages that never added it. A null permission keeps the
    // entry.
    if ((mPresenter.getAuthPermission() != null && !mPresenter.getAuthPermission().isAccounting()))
      reports.remove(getActivity().getResources().getString(R.string.report_choice_accounting_module));


    //check phonenumber
    if (!localLanguage.equalsIgnoreCase("it") && (mPresenter.getUser().getPhoneNumber() == null
        || mPresenter.getUser().getPhoneNumber().equalsIgnoreCase(""))) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
      LayoutInflater inflater = getLayoutInflater();
      showPhonePopUp(alertDialog, inflater);
    }

    // getProject() must return a project here, because getTypeOfSharing() is called on it without
    // a null check.
    Project project = mPresenter.getProject();
    // Only projects whose sharing type is "external", in any letter case, are pruned by their
    // ProjectAuth flags.
    if (!Util.isStringNull(project.getTypeOfSharing()) && project.getTypeOfSharing().equalsIgnoreCase("external")) {
      hideAppSections(project);
    }

      // Feature pruning runs only for a user with a non-empty admin id and feature settings
      // present. It runs after project pruning, so the two sets of removals add up.
      if (mPresenter.getAuthPermission() != null && (mPresenter.getAuthPermission().getId_admin() != null
              && !mPresenter.getAuthPermission().getId_admin().equalsIgnoreCase(""))
              && mPresenter.getAuthPermission().getFeaturesAuth() != null) {
          hideFeatures(mPresenter.getAuthPermission());
      }

    // Built last so it receives the list after every removal.
    mAdapter = new ReportChoiceAdapter(getContext(), reports, mPresenter);
  }

  /**
   * A null ProjectAuth leaves the list unchanged. Otherwise each section whose flag is false is
   * removed by its localized label.
   */
  private void hideAppSections(Project project) {
      ProjectAuth projectAuth = project.getProjectAuth();

      if(projectAuth != null && !projectAuth.isJournal()) {
          reports.remove(getActivity().getResources().getString(R.string.journal_folder_title));
      }

      if(projectAuth != null && !projectAuth.isCSEVisible()) {
        reports.remove(getActivity().getResources().getString(R.string.report_choice_cse));
      }

      if(projectAuth != null && !projectAuth.isAccounting()) {
        reports.remove(getActivity().getResources().getString(R.string.report_choice_accounting_module));
      }

      if(projectAuth != null && !projectAuth.isAttendances()) {
        reports.remove(getActivity().getResources().getString(R.string.attendance_title));
      }

      if(projectAuth != null && !projectAuth.isInspection()) {
        reports.remove(getActivity().getResources().getString(R.string.report_choice_inspection));
      }

      if(projectAuth != null && !projectAuth.isScadenzario()) {
        reports.remove(getActivity().getResources().getString(R.string.report_choice_employees));
      }
  }

    /**
     * The caller has already checked that getFeaturesAuth() is non-null. Most checks remove an
     * entry when its flag is false, but employees is removed when isHideScadenzario() is true.
     */
    private void hideFeatures(AuthPermission authPermission) {
        if (!authPermission.getFeaturesAuth().isJournal()) {
            reports.remove(getActivity().getResources().getString(R.string.journal_folder_title));
        }

        if (!authPermission.getFeaturesAuth().isCse()) {
            reports.remove(getActivity().getResources().getString(R.string.report_choice_cse));
        }

        if (!authPermission.getFeaturesAuth().isInspection()) {
            reports.remove(getActivity().getResources().getString(R.string.report_choice_inspection));
        }

        if (!authPermission.isAccounting()) {
            reports.remove(getActivity().getResources().getString(R.string.report_choice_accounting_module));
        }

        // Attendance stays if either the plain or the in/out attendance permission is granted.
        if(!authPermission.isAttendances() && !authPermission.isAttendancesIO()) {
            reports.remove(getActivity().getResources().getString(R.string.attendance_title));
        }

        if (authPermission.isHideScadenzario()) {
            reports.remove(getActivity().getResources().getString(R.string.report_choice_employees));
        }
    }

  /**
   * Inflates the phone layout into the given builder and shows it. The dialog stays open until a
   * valid number is saved.
   */
  private void showPhonePopUp(final AlertDialog.Builder alertDialog, LayoutInflater inflater) {
    View dialogLayout = inflater.inflate(R.layout.phone_number_popup, null);
    alertDialog.setView(dialogLayout);

    final AlertDialog dialog = alertDialog.create();
    final EditText editTextPhone = (EditText) dialogLayout.findViewById(R.id.etPhone);
    String localLanguage = Util.getLocalLanguage();
    // Presets the country code from the language. "ar" uses the device locale's country, and
    // languages not listed keep the picker's default.
    if (localLanguage.equalsIgnoreCase("de")) {
      ((CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker))
          .setCountryForNameCode("DE");
    } else if (localLanguage.equalsIgnoreCase("es")) {
      ((CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker))
          .setCountryForNameCode("ES");
    } else if (localLanguage.startsWith("ar")) {
      ((CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker))
          .setCountryForNameCode(getActivity().getResources().getConfiguration().locale.getCountry());
    } else if (localLanguage.equalsIgnoreCase("en")) {
      // English picks the country from Util.geTimeZone(). A value below -1, such as -5, selects
      // US, while 0 or above selects GB.
      if (Util.geTimeZone() < -1) {
        ((CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker))
            .setCountryForNameCode("US");
      } else {
        ((CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker))
            .setCountryForNameCode("GB");
      }
    }
    final CountryCodePicker ccpPicker =
        (CountryCodePicker) dialogLayout.findViewById(R.id.country_code_picker);
    // Limits the field to digits, because the country prefix is supplied separately by the picker.
    editTextPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
    editTextPhone.requestFocus();

    TextView confirm = (TextView) dialogLayout.findViewById(R.id.modMenuDelete);
    confirm.setOnClickListener(view -> {
      // Joins the parts into one string. For example, code 39 and digits 3331234567 give
      // "+393331234567".
      String phone = "+" + ccpPicker.getSelectedCountryCode() + editTextPhone.getText().toString();
      // An invalid number sets a field error and leaves the dialog open. Only a valid one is saved
      // and dismisses it.
      if (Util.isValidPhone(phone)) {

        mPresenter.savePhoneNumber(phone);
        dialog.dismiss();
      } else {
        editTextPhone.setError(getResources().getString(R.string.phone_error));
      }
    });

    dialog.show();
    // Touching outside the dialog does not close it. The window options are set after show(), when
    // getWindow() belongs to the live dialog.
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    // The transparent window background lets the popup layout's own shape show through.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_new_report_choice, container, false);

    GridView gridView = (GridView) root.findViewById(R.id.gridview);
    gridView.setAdapter(mAdapter);
    Resources resources = getActivity().getResources();
    TextView create_new_instance = root.findViewById(R.id.create_new_instance);
    // The create-new button in this shared layout is not used by this screen, so it is hidden.
    create_new_instance.setVisibility(View.GONE);

    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Every tap records the chosen label through the presenter before navigating. The branches
      // compare labels in order, and the first match wins.
      public void onItemClick(AdapterView parent, View v, int position, long id) {

        String s = reports.get(position);
        mPresenter.writeReportAccess(s);
        // Each branch builds the target fragment, injects its presenter and replaces
        // frame_container. No back stack entry is added.
        if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_inspection))) {
          ReportView reportView = ReportView.newInstance();
          reportView.setPresenter(
              new ReportPresenter(reportView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, reportView);
          ft.commit();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_journal))) {
          JournalView journalView = JournalView.newInstance();
          journalView.setPresenter(
              new JournalPresenter(journalView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, journalView);
          ft.commit();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_diary))) {
          DiaryView diaryView = DiaryView.newInstance();
          diaryView.setPresenter(
              new DiaryPresenter(diaryView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, diaryView);
          ft.commit();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_covid))) {
          ReportCovidView reportView = ReportCovidView.newInstance();
          reportView.setPresenter(
              new ReportCovidPresenter(reportView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, reportView);
          ft.commit();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_cse))) {
          CSEView cseView = CSEView.newInstance();
          cseView.setPresenter(new CSEPresenter(cseView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, cseView);
          ft.commit();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.journal_folder_title))) {
          JournalDMListView journalDMListView = JournalDMListView.newInstance();
          // Unlike the other branches, this one takes the repository singleton directly and also
          // records a journal tag after the commit.
          journalDMListView.setPresenter(new JournalDMListPresenter(journalDMListView, DataRepository.getInstance()));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          ft.replace(R.id.frame_container, journalDMListView);
          ft.commit();
          mPresenter.writeCustomStandardJournalTagEB();
        } else if (s.equalsIgnoreCase(resources.getString(R.string.report_choice_accountingJournal))) {
          AccountingView accountingView = AccountingView.newInstance();
          accountingView.setPresenter(new AccountingPresenter(accountingView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          Bundle bundle = new Bundle();
          bundle.putString("FROM", "REPORT_CHOICE");
          accountingView.setArguments(bundle);
          ft.replace(R.id.frame_container, accountingView);
          ft.commit();
        } else if (s.equalsIgnoreCase(getString(R.string.report_choice_accounting_module))) {
          AccountingView accountingView = AccountingView.newInstance();
          accountingView.setPresenter(new AccountingPresenter(accountingView, Injection.provideDataRepository(getContext())));
          FragmentTransaction ft = getFragmentManager().beginTransaction();
          Bundle bundle = new Bundle();
          bundle.putString("FROM", "REPORT_CHOICE");
          accountingView.setArguments(bundle);
          ft.replace(R.id.frame_container, accountingView);
          ft.commit();
        } else if (s.equalsIgnoreCase(getString(R.string.attendance_title))) {
            // Without any attendance permission, the attendance label opens AccountingView with
            // FROM set to ATTENDANCE_CHOICE instead.
            AuthPermission authPermission = mPresenter.getAuthPermission();
            if(authPermission == null || (!authPermission.isAttendances() && !authPermission.isAttendancesIO())) {
                AccountingView accountingView = AccountingView.newInstance();
                accountingView.setPresenter(new AccountingPresenter(accountingView, Injection.provideDataRepository(getContext())));
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "ATTENDANCE_CHOICE");
                accountingView.setArguments(bundle);
                ft.replace(R.id.frame_container, accountingView);
                ft.commit();
            } else {
                // With permission, the camera check runs, and on success onCameraPermissionGranted
                // starts the attendance activity.
                CameraPermissionManager.validatePermission(getActivity(), reportChoiceView, reportChoiceView);
            }
        } else if (s.equalsIgnoreCase(getString(R.string.report_choice_employees))) {
            CertificatesView fragment = new CertificatesView();
            fragment.setPresenter(new CertificatesPresenter(DataRepository.getInstance(), fragment));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The "CertificatesView" tag lets the fragment manager find this fragment later.
            // Access to this section is also recorded through IftttManager.
            ft.replace(R.id.frame_container, fragment, "CertificatesView");
            ft.commit();

            IftttManager iftttManager = new IftttManager();
            iftttManager.writeAccessScadenario(mPresenter.getUser());
        }
      }
    });


    // Logs a completed open-single project event each time the view is created.
    writeProjectsEvent(BigQueryManager.Events.Projects.OPEN_SINGLE,
            BigQueryManager.Events.Statuses.COMPLETE, "");

    return root;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("FFFF", "entrato: " + requestCode);
    // Only request code 1010 leads to the documents screen, and the result code is only logged,
    // never checked.
    if (requestCode == 1010) {
      Log.i("FFFF", "entrato correct code " + resultCode);
      Log.i("FFFF", "entrato correct code ok ");
      // The host is cast to MainActivity. A different host throws, and the catch below logs and
      // swallows the error.
      try {
        ((MainActivity) getActivity()).go2Documents();
        Log.i("FFFF", "ci toooooo: ");

        // Clears existing fragments and any leftover tagged DocumentsView, so only one
        // DocumentsView is added under that tag.
        ActivityUtils.removeAllFragments(getActivity().getSupportFragmentManager());
        DocumentsView oldFragment1 = null;
        oldFragment1 = (DocumentsView) getActivity().getSupportFragmentManager()
            .findFragmentByTag("DocumentsView");

        if (oldFragment1 != null) {
          getActivity().getSupportFragmentManager()
              .beginTransaction()
              .remove(oldFragment1)
              .commit();
        }

        DocumentsView fragment = DocumentsView.newInstance();
        DocumentsPresenter presenter = new DocumentsPresenter(fragment,
            Injection.provideDataRepository(getActivity()));
        fragment.setPresenter(presenter);

        ActivityUtils.addFragmentToActivityWithTag(getActivity().getSupportFragmentManager(),
            fragment, R.id.frame_container, "DocumentsView");
      } catch (Exception e) {
        Log.i("FFFF", "aAsc: " + e);
      }
    }
  }

  /**
   * Shows the app-wide loader on the host activity.
   */
  public void showLoader() {
    Util.showLoader(getActivity());
  }

  /**
   * Hides the loader shown by showLoader.
   */
  public void hideLoader() {
    Util.hideLoader();
  }

  /**
   * Uses add rather than replace, so the checklist form sits on top of this screen. JOURNAL_FROM
   * tells the form where it was opened from.
   */
  public void goToFormActivity() {
    ChecklistFormView fragment = ChecklistFormView.newInstance();
    fragment.setPresenter(
        new ChecklistFormPresenter(DataRepository.getInstance(), fragment, getActivity()));
    Bundle bundle = new Bundle();
    bundle.putString("JOURNAL_FROM", "REPORT_CHOICE_JOURNAL");
    fragment.setArguments(bundle);

    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.add(R.id.frame_container, fragment, "checklistFormView");
    ft.commit();
  }

  /**
   * The in/out permission takes precedence over plain attendance. The click handler asks for the
   * camera only after getAuthPermission() returned non-null.
   */
  @Override public void onCameraPermissionGranted() {
      Intent intent;
      if(mPresenter.getAuthPermission().isAttendancesIO()) {
          intent = new Intent(getActivity(), AttendancesInOutActivity.class);
      } else {
          intent = new Intent(getActivity(), AttendanceActivity.class);
      }
    startActivity(intent);
  }

  /**
   * Any failure, including requireContext() throwing on a detached fragment, is logged and
   * swallowed, so analytics never break view creation.
   */
  private void writeProjectsEvent(BigQueryManager.Events.Projects projects,
      BigQueryManager.Events.Statuses statuses, String details) {
    try {
      BigQueryManager.writeProjectsEvent(requireContext(), projects, statuses, details);
    } catch (Exception e) {
      Log.e("ReportChoiceView", "Error in sending projects event", e);
    }
  }
}
