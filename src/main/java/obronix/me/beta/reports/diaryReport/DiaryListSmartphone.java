/*
 * Shows the user's diaries in a list on phones and turns taps into actions. A row tap builds a
 * DiaryFormView with the same presenter and the tapped diary, records the row as the selected
 * index and swaps the form into R.id.frameLayout. The per-row menu offers modify, delete and
 * share, and both name popups pass the entered name to mPresenter.newDiary. The hosting code must
 * call setPresenter and setDiaryView before the user interacts, since the click handlers use both
 * fields; list contents arrive through showDiaries.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.R;
import obronix.me.beta.reports.dailyReport.model.Journal;
import obronix.me.beta.reports.diaryReport.adapter.DiariesAdapter;
import obronix.me.beta.reports.diaryReport.adapter.MenuDiaryModListener;
import obronix.me.beta.reports.diaryReport.model.Diary;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiaryListSmartphone extends Fragment {

    private ListView reportListView;
    private RelativeLayout empty_relative;
    private RelativeLayout backIcon;
    private TextView newInspection;
    private DiariesAdapter mDiariesAdapter;
    private DiaryContract.Presenter mPresenter;
    /**
     * Starts as an empty list, so the adapter built in onCreateView has data before the first
     * showDiaries call.
     */
    private ArrayList<Diary> mDiaries = new ArrayList<>();
    private DiaryView diaryView;
    private Activity activity;

    /**
     * Position of the last tapped row. It stays 0 until a row is tapped and is not reset when the
     * list is replaced, so after showDiaries it may point at a different diary.
     */
    private int selectedDiaryIndex = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_report_view, container, false);


        // menuDiaryItemListener is set by a field initializer, so it already exists when the
        // adapter is built here.
        mDiariesAdapter = new DiariesAdapter(mDiaries, menuDiaryItemListener);
        reportListView = root.findViewById(R.id.reportList);
        reportListView.setAdapter(mDiariesAdapter);
        newInspection = root.findViewById(R.id.create_new_instance);

        // One builder is created per view and reused for every new-diary popup; each popup puts a
        // fresh layout on it before creating its dialog.
        AlertDialog.Builder dialogJournalBuilder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflaterJournal = this.getLayoutInflater();


        backIcon = root.findViewById(R.id.backIcon);
        empty_relative = root.findViewById(R.id.empty_relative);
        activity = getActivity();

        TextView activityTitle = root.findViewById(R.id.relative_title_report);
        activityTitle.setText(activity.getResources().getString(R.string.diary_list_title));

        newInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A null diary marks a brand-new diary, so the popup keeps today's date as the
                // default name.
                setDiaryPopUp(dialogJournalBuilder, inflaterJournal, null);

            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes any ReportChoiceView already attached under this tag before adding a new
                // instance under the same tag to R.id.frame_container.
                ReportChoiceView reportChoiceView;
                reportChoiceView = (ReportChoiceView) getFragmentManager()
                        .findFragmentByTag("ReportChoiceView");

                if (reportChoiceView != null) {
                    getFragmentManager().beginTransaction().remove(reportChoiceView).commit();
                }

                reportChoiceView = ReportChoiceView.newInstance();

                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), reportChoiceView,
                        R.id.frame_container, "ReportChoiceView");
            }
        });


        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                DiaryFormView newFragment = new DiaryFormView();
                newFragment.setPresenter(mPresenter);
                newFragment.setSelectedDiary(mDiariesAdapter.getItem(position));
                selectedDiaryIndex = position;
                // diaryView must have been set through setDiaryView; if it is null, tapping a row
                // throws here.
                diaryView.setDiaryFormView(newFragment);
                ft2.replace(R.id.frameLayout, newFragment);
                // Keeps this replacement off the back stack, so the back button does not bring the
                // list back through it.
                ft2.disallowAddToBackStack();
                ft2.commit();
            }
        });

        return root;
    }

    public void setDiaryView(DiaryView diaryFragment) {

        this.diaryView = diaryFragment;
    }


    /**
     * Passed to DiariesAdapter. When the adapter reports a menu click for a row, it opens the
     * modify, delete and share popup for that diary with a fresh builder.
     */
    MenuDiaryModListener menuDiaryItemListener = new MenuDiaryModListener() {
        @Override
        public void onDiaryModClick(Diary clickedDiary) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            final LayoutInflater inflater = getLayoutInflater();
            setDiaryMenuPopUp(dialogBuilder, inflater, clickedDiary);

        }
    };


    /**
     * Used by the modify action. The field always starts with today's date in dd/MM/yyyy form
     * rather than the diary's current name, and Next sends the entered name together with the
     * clicked diary to newDiary.
     */
    private void setJournalPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Diary clickedDiary) {
        View layout = inflater.inflate(R.layout.new_journal_popup, null);
        dialogBuilder.setView(layout);

        final AlertDialog alertDialogNewJournal = dialogBuilder.create();
        TextView tv_next = layout.findViewById(R.id.new_diary_next);
        TextView tv_cancel = layout.findViewById(R.id.new_diary_cancel);
        final EditText folderName = layout.findViewById(R.id.diaryNameEditText);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String myDate = dateFormat.format(new Date());
        folderName.setText(myDate);

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogNewJournal.dismiss();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String name = folderName.getText().toString();

                // Only an empty string is rejected; a name made of spaces passes, because isEmpty
                // does not trim.
                if (!name.isEmpty()) {
                    //Call presenter
                    mPresenter.newDiary(name, clickedDiary);

                    alertDialogNewJournal.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }

            }
        });


        alertDialogNewJournal.show();
        // Set after show. Tapping outside does not close the dialog, so it ends through Cancel, a
        // valid Next, or the back key.
        alertDialogNewJournal.setCanceledOnTouchOutside(false);
        alertDialogNewJournal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setDiaryMenuPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Diary clickedDiary) {
        View layout = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(layout);

        final AlertDialog alertDialogMenuDiary = dialogBuilder.create();
        TextView tv_mod = layout.findViewById(R.id.modifyButton);
        TextView tv_delete = layout.findViewById(R.id.modMenuDelete);
        TextView tv_cancel = layout.findViewById(R.id.modMenuCancel);
        TextView tv_name = layout.findViewById(R.id.modMenuLabel);
        TextView tv_share = layout.findViewById(R.id.modShare);

        // clickedDiary must be non-null, since its name labels the popup.
        tv_name.setText(clickedDiary.getName());

        tv_mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the same builder, because setJournalPopUp gives it a new layout before
                // creating its own dialog; this menu is then dismissed.
                setJournalPopUp(dialogBuilder, inflater, clickedDiary);

                alertDialogMenuDiary.dismiss();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.deleteDiary(clickedDiary);

                alertDialogMenuDiary.dismiss();
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a ShareDocument from the diary's id, name, creator and role plus the
                // fixed string "diary_list"; the menu stays open afterwards.
                ShareDocument doc = new ShareDocument(clickedDiary.getDiaryId(), clickedDiary.getName(), clickedDiary.getCreatedById(), clickedDiary.getRole(), "diary_list");
                new ShareView(getActivity(), doc);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogMenuDiary.dismiss();
            }
        });
        alertDialogMenuDiary.show();
        // Unlike the name popups, this menu does not turn off cancel on outside touch, so a tap
        // outside closes it.
        alertDialogMenuDiary.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showInspections(ArrayList<Journal> diaries) {

        // diaries must be non-null; the empty placeholder shows only for a list of size zero.
        if (diaries.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
        } else {
            empty_relative.setVisibility(View.GONE);
        }
        this.mDiaries = mDiaries;
        mDiariesAdapter.notifyDataSetInvalidated();
        mDiariesAdapter.replaceData(mDiaries);

    }

    /**
     * Shows the placeholder without clearing the adapter, so any rows already loaded stay in it.
     */
    public void showEmptyState() {

        empty_relative.setVisibility(View.VISIBLE);
    }

    public void setPresenter(DiaryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Create popup. The field is prefilled with today's date in dd/MM/yyyy form, or with the
     * diary's name when one is given; in this class it is called only with null.
     */
    private void setDiaryPopUp(final AlertDialog.Builder dialogBuilder, final LayoutInflater inflater, final Diary clickedDiary) {
        View layout = inflater.inflate(R.layout.new_diary_popup, null);
        dialogBuilder.setView(layout);

        final AlertDialog alertDialogNewJournal = dialogBuilder.create();
        TextView tv_next = layout.findViewById(R.id.new_diary_next);
        TextView tv_cancel = layout.findViewById(R.id.new_diary_cancel);
        final EditText folderName = layout.findViewById(R.id.diaryNameEditText);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String myDate = dateFormat.format(new Date());
        folderName.setText(myDate);

        if (clickedDiary != null) {
            folderName.setText(clickedDiary.getName());
        }

        folderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Util.keyboardManager(folderName, hasFocus, getActivity());
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogNewJournal.dismiss();
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String name = folderName.getText().toString();

                if (!name.isEmpty()) {
                    //Call presenter
                    mPresenter.newDiary(name, clickedDiary);

                    alertDialogNewJournal.dismiss();
                } else {
                    folderName.setError(getResources().getString(R.string.folder_error));
                }

            }
        });


        alertDialogNewJournal.show();
        alertDialogNewJournal.setCanceledOnTouchOutside(false);
        alertDialogNewJournal.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Keeps the passed list itself, not a copy, then invalidates the adapter and hands it that
     * same list. An empty list shows the empty-state layout, and a null list throws.
     */
    public void showDiaries(ArrayList<Diary> diaries) {

        if (diaries.size() == 0) {
            empty_relative.setVisibility(View.VISIBLE);
        } else {
            empty_relative.setVisibility(View.GONE);
        }
        this.mDiaries = diaries;
        mDiariesAdapter.notifyDataSetInvalidated();
        mDiariesAdapter.replaceData(mDiaries);

    }

    public int getSelectedDiaryIndex() {
        return selectedDiaryIndex;
    }
}
