/*
 * A fragment that lists journals in a ListView and opens dialogs to create, rename, delete and
 * share them, leaving every data change to the presenter passed in through setPresenter. New data
 * arrives only through showJournals, which toggles the empty view and refills the adapter. Tapping
 * a row builds a JournalFormView tied to the same presenter and the tapped journal, registers it
 * with the JournalView from setJournalView, and swaps it into R.id.frameLayout. The click handlers
 * dereference the presenter and the JournalView, so both setters must run before the user
 * interacts, and showJournals or showEmptyState must not run before onCreateView has found the
 * views.
 */
package obronix.me.beta.reports.dailyReport;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.adapter.JournalsAdapter;
import obronix.me.beta.reports.dailyReport.adapter.MenuJournalModListener;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.reportChoice.ReportChoiceView;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.share.ShareView;
import obronix.me.beta.utils.share.model.ShareDocument;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JournalListSmartphone extends Fragment {

    private TextView newInspection;
    private ListView reportListView;

    private RelativeLayout backIcon, empty_relative;

    private JournalsAdapter mJournalsAdapter;
    /**
     * Shares the list object the adapter is built with until showJournals reassigns this field to
     * a new list.
     */
    private ArrayList<Journal> mJournals;

    /**
     * Receives each JournalFormView opened from a row tap; it is null until setJournalView is
     * called.
     */
    private JournalView journalView;

    private JournalContract.Presenter mPresenter;

    private int selectedJournalIndex;

    /**
     * Read only in onCreateView, to fetch the title string.
     */
    private Activity activity;

    /**
     * Starts with an empty, non-null list so the adapter built in onCreateView has data to bind
     * before showJournals is called.
     */
    public JournalListSmartphone () {
        mJournals = new ArrayList<>();
        selectedJournalIndex = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_report_view, container, false);

        // menuJournalItemListener is a field initializer and is already set when this runs, so the
        // adapter never gets a null listener.
        mJournalsAdapter = new JournalsAdapter(mJournals, menuJournalItemListener);
        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(mJournalsAdapter);
        newInspection = root.findViewById(R.id.create_new_instance);
        // One builder and inflater serve every tap on the create button; each tap inflates a fresh
        // popup and calls setView again, so the latest view replaces the previous one before
        // create.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater1 = getLayoutInflater();
        backIcon = root.findViewById(R.id.backIcon);
        empty_relative = root.findViewById(R.id.empty_relative);
        activity = getActivity();
        TextView journalTitle = root.findViewById(R.id.relative_title_report);
        journalTitle.setText(activity.getResources().getString(R.string.journal_list_title));

        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means no existing journal, and newJournal receives that null.
                setInspectionPopUp(dialogBuilder, inflater1, null);
            }
        });


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any ReportChoiceView already under this tag is removed before a new one is
                // added; both transactions use the same manager and run in commit order, so the
                // removal comes first.
                ReportChoiceView oldChoice = (ReportChoiceView) getFragmentManager().findFragmentByTag("ReportChoiceView");
                if(oldChoice != null) {
                    getFragmentManager().beginTransaction().remove(oldChoice).commit();
                }

                ReportChoiceView reportChoiceView = ReportChoiceView.newInstance();
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(),reportChoiceView, R.id.frame_container, "ReportChoiceView");

            }
        });

        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The presenter and journal are set on the form before the commit, so they are in
                // place when the fragment's lifecycle begins; tapping the third row, for example,
                // stores 2 as the selected index.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                JournalFormView fragment = new JournalFormView();
                fragment.setPresenter(mPresenter);
                fragment.setSelectedJournal(mJournalsAdapter.getItem(position));
                selectedJournalIndex = position;
                journalView.setJournalFormView(fragment);
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                // The replace is kept off the back stack, so the back key does not undo it through
                // this transaction.
                fragmentTransaction.disallowAddToBackStack();
                fragmentTransaction.commit();
            }
        });

        return root;
    }

    public void setJournalView(JournalView journalView) {
        this.journalView = journalView;
    }

    /**
     * Name dialog for an existing journal: the field is prefilled with clickedJournal's name when
     * one is given and left empty for null, and the journal is passed to newJournal as is.
     */
    private void setJournalPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater1, Journal clickedJournal) {
        View reportPopup = inflater1.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(reportPopup);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) reportPopup.findViewById(R.id.diaryNameEditText);
        if (clickedJournal != null) {
            folderName.setText(clickedJournal.getName());
        }
        TextView new_diary_cancel = (TextView) reportPopup.findViewById(R.id.new_diary_cancel);
        TextView new_diary_next = (TextView) reportPopup.findViewById(R.id.new_diary_next);

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes go to the shared keyboard helper, which receives the field, the
                // focus state and the activity.
                Util.keyboardManager(folderName,hasFocus,getActivity());
            }
        });

        new_diary_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        new_diary_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderNameString = folderName.getText().toString();
                // Only an empty string is rejected, so a name of spaces is accepted; a rejected
                // name shows folder_error on the field and keeps the dialog open.
                if (!folderNameString.isEmpty()) {
                    mPresenter.newJournal(folderNameString, clickedJournal);
                    alertDialog.dismiss();


                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Taps outside the dialog do not dismiss it, leaving cancel or a valid name as the
        // on-screen ways to close it.
        alertDialog.setCanceledOnTouchOutside(false);
        // The window background is made transparent, so the inflated layout supplies the dialog's
        // visible background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each tap on a row's menu gets a new builder and inflater, so one row's dialog state is never
     * reused for another.
     */
    MenuJournalModListener menuJournalItemListener = new MenuJournalModListener() {
        @Override
        public void onJournalModClick(Journal journal) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater1 = getLayoutInflater();
            setJournalMenuPopUp(dialogBuilder, inflater1, journal);
        }
    };

    /**
     * Row menu with rename, delete, share and cancel; rename, delete and cancel close the menu,
     * while share leaves it open behind the share screen.
     */
    private void setJournalMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater1, final Journal clickedJournal) {
        View rePopup = inflater1.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(rePopup);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = (TextView) rePopup.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedJournal.getName());

        TextView modMenuRename = (TextView) rePopup.findViewById(R.id.modifyButton);
        modMenuRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rename dialog reuses this builder; its own setView call replaces this layout
                // before it creates its dialog, and only then is this menu dismissed.
                setJournalPopUp(dialogBuilder, inflater1, clickedJournal);
                alertDialog.dismiss();
            }
        });

        TextView modMenuDelete = (TextView) rePopup.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes straight to the presenter with no confirmation step here.
                mPresenter.deleteJournal(clickedJournal);
                alertDialog.dismiss();
            }
        });

        TextView modShare = (TextView) rePopup.findViewById(R.id.modShare);
        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share request carries the journal id, name, creator id and role, plus the
                // fixed tag "journal_list".
                ShareDocument shareRequest = new ShareDocument(
                        clickedJournal.getJournalId(),
                        clickedJournal.getName(),
                        clickedJournal.getCreatedById(),
                        clickedJournal.getRole(),
                        "journal_list"
                );
                new ShareView(getActivity(), shareRequest);
            }
        });

        TextView modMenuCancel = (TextView) rePopup.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * journals must be non-null, because size() is called first; an empty list shows the empty
     * view and any other size hides it.
     */
    public void showJournals(ArrayList<Journal> journals) {
        if (journals.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
        } else {
            empty_relative.setVisibility(View.GONE);
        }

        // After this the field and the adapter's data can be different list objects; the adapter
        // gets the new contents only through replaceData.
        mJournals = journals;
        mJournalsAdapter.notifyDataSetInvalidated();
        mJournalsAdapter.replaceData(journals);
    }

    /**
     * Only shows the empty view; the adapter is not cleared, so rows from the last showJournals
     * stay in the list.
     */
    public void showEmptyState() {
        empty_relative.setVisibility(View.VISIBLE);
    }

    public void setPresenter(JournalContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Same menu as setJournalMenuPopUp except that rename opens setInspectionPopUp, whose name
     * field starts with today's date rather than the journal's name.
     */
    private void setInspectionMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater1, final Journal clickedJournal) {
        View rePopup = inflater1.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(rePopup);
        final AlertDialog alertDialog = dialogBuilder.create();

        TextView modMenuLabel = (TextView) rePopup.findViewById(R.id.modMenuLabel);
        modMenuLabel.setText(clickedJournal.getName());

        TextView modMenuRename = (TextView) rePopup.findViewById(R.id.modifyButton);
        modMenuRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInspectionPopUp(dialogBuilder, inflater1, clickedJournal);
                alertDialog.dismiss();
            }
        });

        // Share sits before delete here, unlike in setJournalMenuPopUp, but each button's handler
        // is the same as there.
        TextView modShare = (TextView) rePopup.findViewById(R.id.modShare);
        modShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDocument shareRequest = new ShareDocument(
                        clickedJournal.getJournalId(),
                        clickedJournal.getName(),
                        clickedJournal.getCreatedById(),
                        clickedJournal.getRole(),
                        "journal_list"
                );
                new ShareView(getActivity(), shareRequest);
            }
        });

        TextView modMenuDelete = (TextView) rePopup.findViewById(R.id.modMenuDelete);
        modMenuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.deleteJournal(clickedJournal);
                alertDialog.dismiss();
            }
        });

        TextView modMenuCancel = (TextView) rePopup.findViewById(R.id.modMenuCancel);
        modMenuCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Dialog behind the create button. The name field is prefilled with today's date, and
     * clickedJournal is handed unchanged to newJournal.
     */
    private void setInspectionPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater1, Journal clickedJournal) {
        View rePopup = inflater1.inflate(R.layout.new_inspection_popup, null);
        dialogBuilder.setView(rePopup);
        final AlertDialog alertDialog = dialogBuilder.create();

        final EditText folderName = (EditText) rePopup.findViewById(R.id.inspectionNameEditText);
        TextView new_inspection_cancel = (TextView) rePopup.findViewById(R.id.new_inspection_cancel);
        TextView new_inspection_next = (TextView) rePopup.findViewById(R.id.new_inspection_next);

        //Set the current date as default title.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // The date is read when the dialog opens, not when next is pressed, so a dialog left open
        // past midnight keeps the earlier date; the pattern zero-pads day and month, giving ten
        // characters for a four-digit year.
        String currentDateandTime = sdf.format(new Date());
        folderName.setText(currentDateandTime);

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(folderName,hasFocus,getActivity());
            }
        });

        new_inspection_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        new_inspection_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderNameString = folderName.getText().toString();
                // As in setJournalPopUp, only an empty field is refused; a user who clears the
                // prefilled date sees folder_error.
                if (!folderNameString.isEmpty()) {
                    mPresenter.newJournal(folderNameString, clickedJournal);
                    alertDialog.dismiss();


                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }
            }
        });

        alertDialog.show();
        // Taps outside are blocked here too, so cancel or a valid name closes the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The adapter position last tapped, or 0 before any tap. It is not updated when
     * showJournals replaces the list, so it can point at a different journal afterward.
     */
    public int getSelectedJournalIndex(){
        return selectedJournalIndex;
    }

}
