/*
 * Hosts the documents screen as a shell that passes presenter output on to one of two child
 * fragments. onCreateView empties the activity back stack. It then asks the presenter whether the
 * device is a smartphone, and either adds a folder-list fragment or replaces the container with a
 * tablet fragment. Each View callback from the presenter goes to whichever child reference
 * applies, and is dropped when that reference is null. The presenter must be set before
 * onCreateView, because it is used there. setPresenter also parks it in DataRepository, so
 * onActivityResult can recover it.
 */
package obronix.me.beta.documents.showDocuments;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.adapter.DocumentsAdapter;
import obronix.me.beta.documents.showDocuments.adapter.FoldersAdapter;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.smartphoneView.FileListSmartphoneFragment;
import obronix.me.beta.documents.showDocuments.smartphoneView.FolderListSmartphoneFragment;
import obronix.me.beta.mainActivity.DraggableFragment;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.barteksc.pdfviewer.PDFView;
import com.jsibbold.zoomage.ZoomageView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.File;
import java.util.ArrayList;

/**
 * Documents fragment. Instantiate a different subfragment based on device type.
 * Tablet- DocumentsViewTablet subFragment. Smartphone- FolderListSmartphoneFragment
 */
public class DocumentsView extends DraggableFragment implements ShowDocumentsContract.View {

    /**
     * Container in fragment_show_documents that receives either the smartphone child or the tablet
     * child.
     */
    private FrameLayout frameLayout;
    /**
     * Injected through setPresenter; nearly every method calls isSmartphone on it, so it must be
     * set before they run.
     */
    private ShowDocumentsContract.Presenter mPresenter;
    private FoldersAdapter mFoldersAdapter;
    private DocumentsAdapter mDocumentsAdapter;
    private TextView newFolder;
    private FabSpeedDial newFile;
    private RelativeLayout left_view;

    private RelativeLayout backIcon;
    private ListView folderListView;
    private ListView documentListView;
    private LinearLayout headerFiles;
    private TextView fileLabelName;
    private RelativeLayout imageLayout;
    private ZoomageView imageView;
    private RelativeLayout pdfLayout;
    private RelativeLayout back_layout_image;
    private RelativeLayout back_pdf;
    private PDFView pdfView;

    LayoutInflater inflaterAddFile;

    private RelativeLayout right_view;

    private TextView emptyStateTitle;
    private TextView emptyStateDescription;
    private ImageView emptyStateImage;


    private RelativeLayout documentsLayout;

    private RelativeLayout uploadFileRelative;

    private String mCurrentDocumentPath;

    private AlertDialog.Builder mDialogBuilderAddFille;

    /**
     * Starts at 0; getSelectedFodlerIndex returns it unchanged.
     */
    private int selectedFolderIndex = 0;

    /**
     * The folder list is created in onCreateView, but the file list exists only after
     * setFileListSmartphoneFragment hands it in; until then file callbacks on smartphones do
     * nothing.
     */
    private FolderListSmartphoneFragment folderListSmartphoneFragment;
    private FileListSmartphoneFragment fileListSmartphoneFragment;

    private Document newDocument = new Document();
    private Document documentSelectedFromMenu = new Document();

    /**
     * Created in onCreateView only when isSmartphone is false, so it stays null on smartphones.
     */
    private DocumentsViewTablet documentsViewTablet;

    public DocumentsView() {
        // Requires empty public constructor
    }

    public static DocumentsView newInstance() {
        return new DocumentsView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_documents, container, false);
        frameLayout = root.findViewById(R.id.frameLayout);

        // Pops as many entries as the back stack holds, so no earlier child stays on top of the
        // new one. popBackStack only queues the pop, so the count read by the loop condition does
        // not shrink while the loop runs.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        for(int i=0;i<manager.getBackStackEntryCount();i++){
            manager.popBackStack();
        }
        // Only the tablet branch commits this transaction; the smartphone branch adds its child
        // through ActivityUtils under the tag folderListSmartphoneFragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (mPresenter.isSmartphone()) {
            folderListSmartphoneFragment = new FolderListSmartphoneFragment();
            // The child gets the same presenter instance as this shell and a reference back to
            // this view.
            folderListSmartphoneFragment.setPresenter(mPresenter);
            folderListSmartphoneFragment.setDocumentsView(this);
            ActivityUtils.addFragmentToActivityWithTag(
                    manager, folderListSmartphoneFragment, R.id.frameLayout,
                    "folderListSmartphoneFragment");
        } else {
            documentsViewTablet = new DocumentsViewTablet();
            documentsViewTablet.setPresenter(mPresenter);
            transaction.replace(R.id.frameLayout, documentsViewTablet);
            transaction.commit();
        }
        return root;
    }


    /**
     * Replaces the folder-list reference that showFolders and the empty-state handling forward to.
     */
    public void setFolderListSmartphoneFragment(FolderListSmartphoneFragment folderListFragment) {
        this.folderListSmartphoneFragment = folderListFragment;
    }

    @Override
    public void setPresenter(ShowDocumentsContract.Presenter presenter) {
        // Registering the presenter in the DataRepository singleton is what lets onActivityResult
        // find it when this field is null.
        this.mPresenter = presenter;
        DataRepository.getInstance().setShowDocumentsPresenter(mPresenter);
    }

    @Override
    public void showFolders(ArrayList<Folder> folderList) {
        // On smartphones the loader is hidden only when the folder-list child exists; if it is
        // null, both the folders and the loader are left as they were.
        if (mPresenter.isSmartphone()) {
            if (folderListSmartphoneFragment != null) {
                Util.hideLoader();
                folderListSmartphoneFragment.showFolders(folderList);
            }
        } else {
            if (documentsViewTablet != null) {
                documentsViewTablet.showFolders(folderList);
            }
        }
    }

    /**
     * Until this is called, fileListSmartphoneFragment stays null and smartphone file callbacks
     * are skipped.
     */
    public void setFileListSmartphoneFragment(FileListSmartphoneFragment fileListSmartphoneFragment) {
        this.fileListSmartphoneFragment = fileListSmartphoneFragment;
    }

    @Override
    public void showFolderDocuments(ArrayList<Document> documentList) {
        // When the smartphone file list is null, the else-if is false on smartphones, so the
        // documents are dropped.
        if (fileListSmartphoneFragment != null && mPresenter.isSmartphone()) {
            fileListSmartphoneFragment.showFolderDocuments(documentList);
        } else if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.showFolderDocuments(documentList);
            }
        }
    }

    @Override
    public void showLoader() {
        // Without an attached activity there is nothing to show the loader on, so the call is
        // skipped.
        if (getActivity() != null) {
            Util.showLoader(getActivity());
        }
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int position) {
        Util.hideLoaderPercentage(getActivity(), position);
    }

    @Override
    public void showMessage(String title, String message) {
        // Shows the title and message in a dialog with one OK button, whose listener adds no
        // action of its own.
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
    public void showPDFFile(File document) {
        // The percentage loader is closed before routing, even when no child receives the file.
        Util.hideLoaderPercentage(getActivity(), 300);
        if (mPresenter.isSmartphone()) {
            if (fileListSmartphoneFragment != null) {
                fileListSmartphoneFragment.showPDFFile(document);
            }
        }
        if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.showPDFFile(document);
            }
        }
    }

    @Override
    public void showImageFile(File image) {
        if (mPresenter.isSmartphone()) {
            if (fileListSmartphoneFragment != null) {
                fileListSmartphoneFragment.showImageFile(image);
            }
        }
        if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.showImageFile(image);
            }
        }
    }

    @Override
    public int getSelectedFodlerIndex() {
        return selectedFolderIndex;
    }

    @Override
    public void showFileUserList(ArrayList<UserVisualizationRelationship> userList) {
        // The file-list reference is tested before the device type, so a registered file-list
        // child receives the call; the tablet is reached only when that reference is null and the
        // device is not a smartphone.
        if (fileListSmartphoneFragment != null) {
            fileListSmartphoneFragment.showFileUserList(userList);
        } else if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.showFileUserList(userList);
            }
        }

    }

    @Override
    public void showEndTrialMessage(String endTrialHeader, String endTrialBody, User currentUser) {
        if (fileListSmartphoneFragment != null) {
            fileListSmartphoneFragment.showEndTrialMessage(endTrialHeader, endTrialBody, currentUser);
        } else if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.showEndTrialMessage(endTrialHeader, endTrialBody, currentUser);
            }
        }
    }

    @Override
    public void hideLoaderDocument() {
        if (fileListSmartphoneFragment != null) {
            fileListSmartphoneFragment.hideLoaderDocument();
        } else if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.hideLoaderDocument();
            }
        }
    }

    @Override
    public Activity getActivityMethod() {

        // Returns null when neither child applies, for example on a smartphone before a file list
        // has been registered.
        if (fileListSmartphoneFragment != null) {
            return fileListSmartphoneFragment.getActivityMethod();
        } else if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                return documentsViewTablet.getActivityMethod();
            }
        }
        return null;
    }

    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int folderListSize) {
        // The loader is hidden first, whatever the device type or list size.
        hideLoader();

        // On smartphones each registered child shows its empty state only when folderListSize is
        // 0. With a size of 3, both lists are left alone, while the tablet child receives the size
        // and handles it itself.
        if (mPresenter.isSmartphone()) {
            if (folderListSmartphoneFragment != null && folderListSize == 0) {
                folderListSmartphoneFragment.showEmptyState();
            }
        } else {
            if (documentsViewTablet != null) {
                documentsViewTablet.handleEmptyStateAndLoaderOnFirstDownloadData(folderListSize);
            }
        }
        if (mPresenter.isSmartphone()) {
            if (fileListSmartphoneFragment != null && folderListSize == 0) {
                fileListSmartphoneFragment.showEmptyState();
            }
        }
    }

    @Override
    public void disableNotificationAtSelectedFolder() {
        // The smartphone branch has no counterpart, so this call does nothing there.
        if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.disableNotificationAtSelectedFolder();
            }
        }
    }

    /**
     * Not declared in the contract; only the smartphone file list receives it.
     */
    public void showFirstFilePopUp(ArrayList<ProjectMember> usersToNotify) {
        if (mPresenter.isSmartphone()) {
            if (fileListSmartphoneFragment != null) {
                fileListSmartphoneFragment.showFirstFilePopUp(usersToNotify);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When this instance has no presenter, the one registered in DataRepository by
        // setPresenter is reused; isSmartphone below depends on it.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        // The result goes to the child that matches the current device type.
        if (mPresenter.isSmartphone()) {
            if (fileListSmartphoneFragment != null) {
                fileListSmartphoneFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (!mPresenter.isSmartphone()) {
            if (documentsViewTablet != null) {
                documentsViewTablet.onActivityResult(requestCode, resultCode, data);
            }
        }

    }


    /**
     * Builds a share intent. With fileName "plan.pdf", the text is "plan.pdf", the share_out_body
     * string and the link, joined by Costants.SPACE. The subject is the object_share_out string
     * and "plan.pdf", joined the same way.
     */
    @Override
    public void setShortLink(String shareableLink, String fileName) {
        //genero la stringa da esportare verso altre app

        String objectToShare = fileName + Costants.SPACE + this.getActivity().getResources().getString(R.string.share_out_body) + Costants.SPACE + shareableLink;

        // An ACTION_SEND intent typed as Costants.TEXT_PLAIN lets the chooser list apps that
        // accept shared text.
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType(Costants.TEXT_PLAIN);

        intent.putExtra(Intent.EXTRA_SUBJECT,this.getActivity().getResources().getString(R.string.object_share_out) + Costants.SPACE + fileName);

        intent.putExtra(Intent.EXTRA_TEXT, objectToShare);

        //lancio il chooser
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
    }

}
