/*
 * Fragment that hosts the diary report and routes the presenter's updates to a child screen chosen
 * at creation: a DiaryListSmartphone on smartphones, a DiaryViewTablet otherwise. On smartphones,
 * list updates go to the list, and detail updates go to the DiaryFormView registered through
 * setDiaryFormView; with no form registered, those updates are dropped. The presenter must be set
 * before onCreateView, since it is handed to the child there. The lifecycle drives the presenter:
 * onResume calls start and onPause calls stop. The fragment also owns the non-cancelable PDF
 * progress dialog and the error dialog.
 */
package obronix.me.beta.reports.diaryReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.reports.diaryReport.model.Diary;
import obronix.me.beta.reports.diaryReport.model.DiaryInfo;
import obronix.me.beta.reports.diaryReport.model.Feedback;
import obronix.me.beta.reports.diaryReport.model.Measure;
import obronix.me.beta.reports.diaryReport.model.WorkerCont;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

public class DiaryView extends DraggableFragment implements DiaryContract.View {

    public static final int PICK_IMAGE = 1;

    private DiaryViewTablet diaryViewTablet;
    private DiaryContract.Presenter mPresenter;
    private DiaryListSmartphone diaryListSmartphone;
    /**
     * Only the form registered last receives smartphone detail updates; it stays null until
     * setDiaryFormView runs.
     */
    private DiaryFormView diaryFormView;
    private FrameLayout frameLayout;

    private String pathImage = null;
    private int selectedDiaryIndex = 0;
    /**
     * Null until the first showDialog call, and replaced by each later call.
     */
    private ProgressDialog dialog;


    public static DiaryView newInstance() {
        return new DiaryView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has placed the child fragment.
        mPresenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_diary_view, container, false);

        frameLayout = root.findViewById(R.id.frameLayout);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Only the child matching this check is created, while later dispatch decides by
        // mPresenter.isSmartphone(). The two answers must agree, because the other child field
        // stays null.
        if (Util.isSmartphone(getActivity())) {
            diaryListSmartphone = new DiaryListSmartphone();
            // The child gets mPresenter now, so setPresenter must already have run when the view
            // is created.
            diaryListSmartphone.setPresenter(mPresenter);
            diaryListSmartphone.setDiaryView(this);

            ft.replace(R.id.frameLayout, diaryListSmartphone);
            ft.disallowAddToBackStack(); //TODO: verificare se con removebackstack va giù bene
            ft.commit();
        } else {
            diaryViewTablet = new DiaryViewTablet();
            diaryViewTablet.setPresenter(mPresenter);

            ft.replace(R.id.frameLayout, diaryViewTablet);
            ft.disallowAddToBackStack(); //TODO: verificare se con removebackstack va giù bene
            ft.commit();
        }

        return root;
    }

    public void setDiaryFormView(DiaryFormView diaryFormView) {
        this.diaryFormView = diaryFormView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed so the progress dialog does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes a PDF progress dialog that is still showing when the screen is left.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Stops the updates while the screen is not shown; onResume subscribes again.
        mPresenter.stop();
    }


    @Override
    public void setPresenter(DiaryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a smartphone with no registered form the result is dropped: the early return is
        // skipped and the tablet branch below is false.
        if (mPresenter.isSmartphone()) {
            if (diaryFormView != null) {
                diaryFormView.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void showDiaries(ArrayList<Diary> diaries) {
        // On smartphones the diary list goes to the list fragment, not to the form.
        if (mPresenter.isSmartphone()) {
            if (diaryListSmartphone != null) {
                diaryListSmartphone.showDiaries(diaries);
                return;
            }

        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.showDiaries(diaries);
        }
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
    public int getSelectedDiaryIndex() {
        // There is no null check, so the child for the current device type must exist.
        if (!mPresenter.isSmartphone()) {
            return diaryViewTablet.getSelectedDiaryIndex();
        } else {
            return diaryListSmartphone.getSelectedDiaryIndex();
        }
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int countDiaries) {
        // The loader is hidden first on both device types. A smartphone shows the empty state only
        // when the count is 0, and a positive count changes nothing more; a tablet receives the
        // count itself.
        hideLoader();

        if (mPresenter.isSmartphone() && countDiaries == 0) {
            diaryListSmartphone.showEmptyState();
        } else if (!mPresenter.isSmartphone()) {
            diaryViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(countDiaries);
        }
    }

    @Override
    public void showMessage(String title, String message) {
        // The OK button has an empty listener, so a click adds no action of its own.
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int code) {
        // The value is forwarded unchanged; the presenter passes the upload result code here.
        Util.hideLoaderPercentage(getActivity(), code);
    }

    @Override
    public void showDocumentsPopUp() {
        // Same routing as the refresh methods: the smartphone form if one is registered, the
        // tablet fragment otherwise.
        if (mPresenter.isSmartphone()) {
            if (diaryFormView != null) {
                diaryFormView.showDocumentsPopUp();
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.showDocumentsPopUp();
        }
    }

    @Override
    public void refreshInfo(DiaryInfo diaryInfo) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView != null) {
                diaryFormView.refreshInfo(diaryInfo);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshInfo(diaryInfo);
        }
    }

    @Override
    public void refreshWorkers(ArrayList<WorkerCont> workerConts) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView  != null) {
                diaryFormView.refreshWorkers(workerConts);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshWorkers(workerConts);
        }
    }

    @Override
    public void refreshMeasures(ArrayList<Measure> measures) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView  != null) {
                diaryFormView.refreshMeasures(measures);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshMeasures(measures);
        }
    }

    @Override
    public void refreshAnnotations(ArrayList<Feedback> annotations) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView  != null) {
                diaryFormView.refreshAnnotations(annotations);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshAnnotations(annotations);
        }
    }

    @Override
    public void refreshObservations(ArrayList<Feedback> annotations) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView  != null) {
                diaryFormView.refreshObservations(annotations);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshObservations(annotations);
        }
    }

    @Override
    public void refreshSign(ArrayList<Feedback> annotations) {
        if (mPresenter.isSmartphone()) {
            if (diaryFormView  != null) {
                diaryFormView.refreshSign(annotations);
                return;
            }
        }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.refreshSign(annotations);
        }
    }

    @Override
    public void showDialog() {
        // Each call creates a new dialog and overwrites the field, so only the most recent one can
        // later be dismissed through it.
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        // Not cancelable, so the back key or an outside touch cannot close it; only hideDialog or
        // the lifecycle dismissals do.
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // Needs showDialog to have run at least once, because dialog is null before that and this
        // call would throw NullPointerException.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterheadInfo) {
            // On a smartphone with no registered form the letterhead is dropped, just as in the
            // other routed updates.
            if (mPresenter.isSmartphone()) {
                if (diaryFormView  != null) {
                    diaryFormView.onLetterHeadRetrieved(letterheadInfo);
                    return;
                }
            }

        if (!mPresenter.isSmartphone()) {
            diaryViewTablet.onLetterHeadRetrieved(letterheadInfo);
        }
    }
}
