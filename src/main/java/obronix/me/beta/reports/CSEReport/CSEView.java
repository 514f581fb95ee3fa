/*
 * Hosts the CSE report screen and routes the presenter's view calls to one of three child
 * fragments chosen in onCreateView. On tablets it shows a CSEViewTablet. On smartphones it shows a
 * CSEListSmartphone, unless the presenter reports the signup flow; then it builds a CSEFormView
 * and holds it back until the presenter's onFirstCSEAdded callback commits it. Most callbacks go
 * to the form when one is set, otherwise to the tablet view only when the device is not a
 * smartphone. setPresenter must run before onResume and onCreateView, because both use the
 * presenter.
 */
package obronix.me.beta.reports.CSEReport;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.LetterheadInfo;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.GalleryPopupInterface;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.reports.CSEReport.model.CSE;
import obronix.me.beta.reports.CSEReport.model.CSEInfo;
import obronix.me.beta.reports.CSEReport.model.TextAndImage;
import obronix.me.beta.reports.CSEReport.model.TextAndText;
import obronix.me.beta.reports.CSEReport.model.TwoTextAndImage;
import obronix.me.beta.utils.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;

/**
 * Gallery and gallery-popup callbacks arrive here too, and are forwarded the same way as the
 * presenter's refresh calls.
 */
public class CSEView extends DraggableFragment implements CSEContract.View, GalleryInterface, GalleryPopupInterface {

    public static final int PICK_IMAGE = 1;
    private Context mContext;
    private CSEContract.Presenter mPresenter;
    /**
     * Set only in the smartphone signup branch or through setCSEFormView; while it is set it takes
     * priority over the tablet view in most forwarding methods.
     */
    private CSEFormView cseFormView;
    /**
     * Set only on non-smartphone devices; calls that reach it on the tablet path have no null
     * check, so they rely on onCreateView having run.
     */
    private CSEViewTablet cseViewTablet;
    /**
     * Set only in the smartphone branch without signup; when it is null, list calls are skipped or
     * return defaults.
     */
    private CSEListSmartphone cseListSmartphone;
    private String pathImage = null;
    /**
     * Begun in onCreateView; in the signup branch it stays uncommitted so onFirstCSEAdded can
     * later place the form with it.
     */
    private FragmentTransaction transaction;

    private int selectedCseIndex = 0;

    static TextInputEditText noteEdit;

    public static CSEView newInstance() {
        return new CSEView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks the presenter to start again, so data is reloaded every time the
        // fragment comes back to the foreground.
        mPresenter.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Created by showDialog and dismissed on pause and destroy so no progress window outlives the
     * fragment.
     */
    private ProgressDialog dialog;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void setPresenter(CSEContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.report_cse_view, container, false);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Each pass queues one pop, so the loop removes as many entries as the back stack held
        // when the view was created.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++)
            manager.popBackStack();
        transaction = getFragmentManager().beginTransaction();
        // Smartphones show either the form or the list; every other device shows the tablet view.
        if (Util.isSmartphone(getActivity())) {
            if(mPresenter != null && mPresenter.isFromSignupCSE()){
                cseFormView = new CSEFormView();
                cseFormView.setPresenter(mPresenter);
                cseFormView.setCSEView(this);
                // The form is not committed here; the presenter answers with onFirstCSEAdded,
                // which places it using the pending transaction.
                mPresenter.addFirstCSE();
            }
            else {
                cseListSmartphone = new CSEListSmartphone();
                cseListSmartphone.setPresenter(mPresenter);
                cseListSmartphone.setCSEView(this);
                transaction.replace(R.id.frameLayout, cseListSmartphone);
                transaction.disallowAddToBackStack();
                transaction.commit();
            }
        } else {
            cseViewTablet = new CSEViewTablet();
            cseViewTablet.setPresenter(mPresenter);
            cseViewTablet.setCSEView(this);
            transaction.replace(R.id.frameLayout, cseViewTablet);
            transaction.disallowAddToBackStack();
            transaction.commit();
        }

        return root;
    }


    @Override
    public void showCses(ArrayList<CSE> CSEs) {
        // On a smartphone without a list, for example during signup, the data is dropped.
        if (mPresenter.isSmartphone()) {
            if (cseListSmartphone != null)
                cseListSmartphone.showCSEs(CSEs);
        } else {
            cseViewTablet.showCses(CSEs);
        }
    }

    @Override
    public void showDialog() {
        dialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.dialog_pdf));
        dialog.show();
    }

    @Override
    public void hideDialog() {
        // Assumes showDialog ran first, because dialog is only assigned there.
        if (dialog.isShowing())
            dialog.dismiss();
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
    public int getSelectedCseIndex() {
        // Falls back to index 0 on a smartphone with no list fragment, which is the case while the
        // signup form is shown.
        if (mPresenter.isSmartphone()) {
            if (cseListSmartphone != null)
                return cseListSmartphone.getSelectedCseIndex();
            else
                return 0;
        } else {
            return cseViewTablet.getSelectedCseIndex();
        }
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int size) {
        // The loader is hidden on every path before any empty state is shown.
        hideLoader();
        if (mPresenter.isSmartphone()) {
            if (cseListSmartphone != null) {
                // On smartphones only an empty result changes the screen; a size of 3, for
                // example, leaves the list as it is. Tablets get the size and decide for
                // themselves.
                if (size == 0) {
                    cseListSmartphone.showEmptyState();

                }
            }
        } else {
            cseViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(size);
        }
    }


    @Override
    public void showMessage(String title, String message) {
        // The dialog's colours come from app resources, and the OK listener adds no action of its
        // own.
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
    public void hideLoaderPercentage(int value) {
        Util.hideLoaderPercentage(getActivity(), value);
    }


    @Override
    public void showDocumentsPopUp(Document document){
        // Goes to the form only on smartphones; with only the list present, the popup is not
        // shown.
        if(mPresenter.isSmartphone()){
            if(cseFormView != null)
                cseFormView.showDocumentsPopUp(document);
        }
        else {
            cseViewTablet.showDocumentsPopUp(document);
        }
    }

    @Override
    public void refreshInfo(CSEInfo infoCompletedView) {
        // A set form wins on any device. Otherwise only non-smartphones reach the tablet view, so
        // a smartphone that shows only the list ignores this update. The same pattern repeats in
        // the other refresh, gallery and activity-result methods below.
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshInfo(infoCompletedView);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshInfo(infoCompletedView);
        }
    }

    @Override
    public void refreshPresents(ArrayList<TextAndText> presents) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshPresents(presents);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshPresents(presents);
        }
    }

    @Override
    public void refreshCustomerPresents(ArrayList<TextAndText> customerPresents) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshCustomerPresents(customerPresents);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshCustomerPresents(customerPresents);
        }
    }

    @Override
    public void refreshDelegates(ArrayList<TextAndText> tableDelegates) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshDelegates(tableDelegates);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshDelegates(tableDelegates);
        }
    }

    @Override
    public void refreshProductions(ArrayList<TextAndText> productions) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshProductions(productions);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshProductions(productions);
        }
    }

    @Override
    public void refreshObservations(ArrayList<TextAndText> observations) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshObservations(observations);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshObservations(observations);
        }
    }

    @Override
    public void refreshFoundThat(ArrayList<TwoTextAndImage> foundThat) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshFoundThat(foundThat);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshFoundThat(foundThat);
        }
    }

    @Override
    public void refreshSigns(ArrayList<TextAndImage> signs) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.refreshSigns(signs);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.refreshSigns(signs);
        }
    }

    @Override
    public void refreshPdfAttached(ArrayList<Document> attachedPdf) {
        // Routes by device first, unlike the refresh methods above, so on a tablet this call
        // reaches the tablet view even when a form has been set.
        if(mPresenter.isSmartphone()){
            if(cseFormView != null)
                cseFormView.refreshPdfAttached(attachedPdf);
        }
        else {
            cseViewTablet.refreshPdfAttached(attachedPdf);
        }
    }

    @Override
    public void checkPdfCount() {
        if(mPresenter.isSmartphone()){
            if(cseFormView != null)
                cseFormView.checkPdfCount();
        }
        else {
            cseViewTablet.checkPdfCount();
        }
    }

    @Override
    public void onLetterHeadRetrieved(LetterheadInfo letterhead) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.onLetterHeadRetrieved(letterhead);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.onLetterHeadRetrieved(letterhead);
        }
    }

    /**
     * Once a form is set here, refresh, letterhead, gallery and activity results go to it ahead of
     * the tablet view.
     */
    public void setCSEFormView(CSEFormView cseFormView){
        this.cseFormView = cseFormView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards picker results, such as those for PICK_IMAGE, to whichever child started the
        // request.
        if(mPresenter != null && cseFormView != null) {
            cseFormView.onActivityResult(requestCode, resultCode, data);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs after mPresenter.addFirstCSE in the signup branch and expects cseFormView and the
     * uncommitted transaction from that branch.
     */
    @Override
    public void onFirstCSEAdded(CSE cse) {
        cseFormView.setCSE(cse);
        // Selecting the new CSE's id before showing the form ties later presenter calls to this
        // report.
        mPresenter.setSelectedReportId(cse.getIdCSE());
        // Clearing the signup flag makes later onCreateView calls take the list branch instead of
        // creating another first CSE.
        mPresenter.setIsFromSignupCSE_false();
        transaction.replace(R.id.frameLayout, cseFormView);
        transaction.disallowAddToBackStack();
        transaction.commit();
    }

    @Override
    public void onItemGalleryRetrieved(ArrayList<ItemGallery> items) {
        // There is no null check here, so this must only be called while a form exists.
        cseFormView.onItemGalleryRetrieved(items);
    }

    @Override
    public void onItemSelected(PhotoGallery photoGallery) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.onItemSelected(photoGallery);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.onItemSelected(photoGallery);
        }
    }

    @Override
    public void onItemDeselected(PhotoGallery photoGallery) {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.onItemDeselected(photoGallery);
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.onItemDeselected(photoGallery);
        }
    }

    @Override
    public void onLongTapListener() {

    }

    @Override
    public void onGalleryClosed() {
        if(mPresenter != null && cseFormView != null) {
            cseFormView.onGalleryClosed();
        }else if(!mPresenter.isSmartphone()){
            cseViewTablet.onGalleryClosed();
        }
    }
}
