/*
 * Shows the documents of one selected folder on a phone, lets the user open, share and delete
 * them, and runs the upload dialogs for a new file. The presenter is taken from the setter or from
 * DataRepository, and the folder list is requested as soon as the fragment is created;
 * showFolderDocuments then fills the list adapter or shows an empty state. Tapping a row passes
 * the document to the presenter, and showPDFFile or showImageFile swap the list for an inline
 * preview. Uploads run as two chained popups that share one builder, one inflater and newDocument,
 * while onActivityResult turns picker results into uploads or fills in the pending document.
 */
package obronix.me.beta.documents.showDocuments.smartphoneView;

import obronix.me.beta.R;
import obronix.me.beta.contacts.ContactActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.DocumentsPresenter;
import obronix.me.beta.documents.showDocuments.DocumentsView;
import obronix.me.beta.documents.showDocuments.ShowDocumentsContract;
import obronix.me.beta.documents.showDocuments.adapter.CheckItemListener;
import obronix.me.beta.documents.showDocuments.adapter.DocumentsSmartphoneAdapter;
import obronix.me.beta.documents.showDocuments.adapter.FoldersAdapter;
import obronix.me.beta.documents.showDocuments.adapter.MenuDocumentItemListener;
import obronix.me.beta.documents.showDocuments.adapter.OnItemDocumentClickListener;
import obronix.me.beta.documents.showDocuments.adapter.ShareFileAdapter;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.util.PopupManager;
import obronix.me.beta.utils.ActivityUtils;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.jsibbold.zoomage.ZoomageView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.util.ArrayList;

public class FileListSmartphoneFragment extends DocumentsView  {

    /**
     * Kept in DataRepository by setPresenter, so onCreate, onResume and onActivityResult can
     * restore it when it is null.
     */
    private ShowDocumentsContract.Presenter mPresenter;
    private DocumentsSmartphoneAdapter mDocumentsAdapter;
    private DocumentsView documentsView;
    private TextView emptyStateDescription, emptyStateTitle;
    private ImageView emptyStateImage;
    private RelativeLayout parent_back, relative_back, back_preview;
    private RelativeLayout backPdf;
    private RelativeLayout imageLayout;
    private ListView documentListView;
    private ZoomageView imageViewContainer;
    private PDFView pdfView;
    private RelativeLayout pdfLayout;
    private RelativeLayout documentsLayout;
    private TextView newFile,fileLabelName,newFolder;
    private  ProgressDialog progressDialog;
    /**
     * Supplies the title and the folder id for loading, deleting and uploads, so it must be set
     * before onCreate and onCreateView run.
     */
    private Folder selectedFolder;
    private  String mCurrentDocumentPath;
    private FoldersAdapter mFoldersAdapter;
    /**
     * currentDocument and currentFile are set when a row is opened and a preview shown; the PDF
     * share button reads both.
     */
    private Document currentDocument;
    private File currentFile;
    private AlertDialog alertDialogChooseFile;
    /**
     * The document whose menu was opened last; the checkbox listener sends it to the presenter
     * together with the folder.
     */
    private Document documentSelectedFromMenu = new Document();
    /**
     * Index into the presenter's folder cache, used in place of selectedFolder for notification
     * clearing, uploads and the empty-state check.
     */
    private int indexSelectedFolder;
    /**
     * Created in showFirstFilePopUp and reused by showSecondPopUp, so the second popup can only
     * follow the first.
     */
    private AlertDialog.Builder dialogBuilderAddFille;
    private LayoutInflater inflaterAddFile;
    private RelativeLayout uploadFileRelative;
    /**
     * Filled by the file picker result and sent by either upload popup, so all three steps write
     * and read this same instance.
     */
    private Document newDocument = new Document();

    @Override
    public void onResume() {
        super.onResume();
        if(mPresenter == null){
            mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        Util.hideLoader();
        Util.hideLoaderPercentage(getActivity(), 300);
    }

    public void setDocumentsView(DocumentsView documentsView){
        this.documentsView= documentsView;
    }

    @Override
    public void hideLoaderDocument() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }

    public void setSelectedFolder(Folder selectedFolder){
        this.selectedFolder= selectedFolder;
    }

    public Folder getSelectedFolder() {
        return selectedFolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both this adapter and loadFiles read mPresenter and selectedFolder, so setSelectedFolder
        // must be called before the fragment is created; mPresenter falls back to DataRepository.
        if(mPresenter == null){
            mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        mDocumentsAdapter = new DocumentsSmartphoneAdapter(getActivity(), new ArrayList<Document>(0), menuDocumentItemListener,notDocItemListener,
                mPresenter.getCurrentUser(), mPresenter.getDynamicUserID());
        loadFiles();
    }

    public void setIndexSelectedFolder(int selectedFolder){
        this.indexSelectedFolder= selectedFolder;
    }
    @Override
    public void setPresenter(ShowDocumentsContract.Presenter presenter) {
        mPresenter = presenter;
        DataRepository.getInstance().setShowDocumentsPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_smartphone,container,false);
        imageLayout = view.findViewById(R.id.imageLayout);
        newFile = view.findViewById(R.id.add_file);
        pdfView = view.findViewById(R.id.pdfView);
        relative_back = view.findViewById(R.id.relative_option);
        parent_back = view.findViewById(R.id.parent_back);
        back_preview = view.findViewById(R.id.back_preview);
        TextView folder_name = view.findViewById(R.id.documents_title);
        // selectedFolder must be set by now, or getName throws on null.
        folder_name.setText(selectedFolder.getName());
        relative_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DocumentsView fragment = (DocumentsView) getFragmentManager().findFragmentByTag(
                        "DocumentsView");
                if (fragment != null) {
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
                DocumentsView documentsView = DocumentsView.newInstance();
                documentsView.setPresenter(new DocumentsPresenter(documentsView, Injection.provideDataRepository(getActivity())));
                ActivityUtils.addFragmentToActivityWithTag(getFragmentManager(), documentsView, R.id.frame_container, "DocumentsView");
            }
        });
        documentListView = view.findViewById(R.id.documentList);
        documentListView.setAdapter(mDocumentsAdapter);
        documentsLayout = view.findViewById(R.id.documentsLayout);
        pdfLayout = view.findViewById(R.id.pdfLayout);
        imageViewContainer = view.findViewById(R.id.imageViewContainer);
        backPdf = view.findViewById(R.id.back_layout_pdf);
        emptyStateImage = view.findViewById(R.id.emptyStateDocumentImage);
        emptyStateTitle = view.findViewById(R.id.emptyDocumentsTitle);
        emptyStateDescription = view.findViewById(R.id.emptyDocumentsDescription);

        newFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup gets this fragment, so it can call back into the upload methods here.
                PopupManager.showActionChoicePopup(FileListSmartphoneFragment.this);
            }
        });

        documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row taps and notification taps from the adapter both end in onDocumentClick.
                onDocumentClick(i,view);
            }
        });

        backPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfLayout.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.VISIBLE);
                parent_back.setVisibility(View.VISIBLE);
            }
        });

        RelativeLayout shareLayout = view.findViewById(R.id.share_layout_pdf);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentFile and currentDocument come from the last opened document, so this
                // shares the file now in the viewer.
                mPresenter.shareOutFile(currentFile, currentDocument);
            }
        });

        return view;
    }


    MenuDocumentItemListener menuDocumentItemListener = new MenuDocumentItemListener() {
        @Override
        public void onDocumentClick(Document document) {
            documentSelectedFromMenu = document;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMenuPopUp(dialogBuilder, inflater, document);
        }
    };

    OnItemDocumentClickListener notDocItemListener  = new OnItemDocumentClickListener() {
        @Override
        public void onNotificationClicked(int position, View view) {
            onDocumentClick(position,view);
        }
    };

    @Override
    public void showEndTrialMessage(String title, String message, User user) {
        final Activity activity = getActivity();
        new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.go_to_site), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.saveEndTrialChoice("Purchase",user);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.purchase_price_link_EndTrial)));
                        startActivity(browserIntent);
                    }
                })
                .setNeutralButton(activity.getString(R.string.contact_us), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.saveEndTrialChoice("Contact Us", user);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.contact_us_wa_message)));
                        startActivity(browserIntent);
                    }
                })
                .show();
        // The dialog does not block, so the loader is hidden as soon as the dialog is shown.
        hideLoader();
    }

    CheckItemListener mItemChecListener = new CheckItemListener() {
        @Override
        public void onCheckboxClick(boolean isChecked, UserVisualizationRelationship item) {
            // Forwards each checkbox change with the current folder and the document whose menu
            // was opened last.
            mPresenter.onUserListClicked(isChecked, item, selectedFolder, documentSelectedFromMenu);
        }
    };

    public void setMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Document document){
        // Builds the per-document menu: delete, a server or contacts action, and a share-out
        // entry.
        View dialogView = inflater.inflate(R.layout.new_menu_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView nameTitle = dialogView.findViewById(R.id.newMenuLabel);
        nameTitle.setText(document.getName());

        TextView shareView = dialogView.findViewById(R.id.new_menu_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.getFileUserVisualizer(document);
                alertDialog.dismiss();
            }
        });

        TextView deletePhoto = dialogView.findViewById(R.id.new_menu_delete);
        deletePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes from the selected folder, then runs onResume only to refresh presenter
                // and loaders, not to reload the list.
                mPresenter.delete(selectedFolder, document);
                alertDialog.dismiss();
                onResume();
            }
        });


        // A non-empty api_target switches the second action to an external server share; otherwise
        // it opens the contacts screen with the document as an extra.
        if(!Util.isStringNull(mPresenter.getAuthPermission().getApi_target())) {
            TextView shareView1 = dialogView.findViewById(R.id.new_menu_share_out);
            shareView1.setText(getString(R.string.share_alfresco));
            shareView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.shareExternalServer(selectedFolder, document);
                    alertDialog.dismiss();
                }
            });
        } else {
            TextView shareView1 = dialogView.findViewById(R.id.new_menu_share_out);
            shareView1.setText(getString(R.string.contacts_popup_button));
            shareView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent= new Intent(getActivity(), ContactActivity.class);
                    intent.putExtra("myDocument", document);
                    startActivity(intent);
                }
            });
        }

        // new_menu_share was bound earlier; a View keeps one click listener, so this one replaces
        // it and the button now shows a loader and calls shareOut.
        TextView shareView1 = dialogView.findViewById(R.id.new_menu_share);
        shareView1.setVisibility(View.VISIBLE);
        shareView1.setText(getString(R.string.doc_share_out));
        shareView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoader();
                mPresenter.shareOut(document);
                alertDialog.dismiss();
            }
        });
        shareView1.setTextSize(13);

        alertDialog.show();
        Window window = alertDialog.getWindow();
        // A transparent window lets the rounded layout of the popup show without the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void onDocumentClick(int position, View view) {
        // The document comes from the adapter position; the folder comes from the presenter cache
        // by indexSelectedFolder.
        currentDocument = mDocumentsAdapter.getItem(position);
        Folder folder = mPresenter.getFolderByPosition(indexSelectedFolder);
        // Only documents flagged with news clear their notification before the file is opened.
        if (currentDocument.isHasNews()) {
            mPresenter.disableNotificationDocument(folder,currentDocument);
        }
        mPresenter.openFile(currentDocument);
    }

    @Override
    public void showPDFFile(File file) {
        currentFile = file;
        documentsLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.VISIBLE);
        Uri uri = Uri.fromFile(file);
        // Loads the local file by URI with vertical swipe, width fitting and double-tap zoom.
        pdfView.fromUri(uri)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .pageFitPolicy(FitPolicy.WIDTH)
                .enableDoubletap(true)
                .load();
        // The top back bar is hidden while the PDF is shown, and backPdf restores it.
        parent_back.setVisibility(View.GONE);
    }

    @Override
    public void showImageFile(File file) {
        currentFile = file;
        documentsLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        // Decodes the whole file into one bitmap at full size, with no sampling.
        Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        imageViewContainer.setImageBitmap(myBitmap);
        parent_back.setVisibility(View.GONE);
        back_preview.setVisibility(View.VISIBLE);
        // The listener is set again on each preview; it restores the list and hides the preview
        // and this button.
        back_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                documentsLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                parent_back.setVisibility(View.VISIBLE);
                back_preview.setVisibility(View.GONE);
            }
        });
    }

    public void setFirstFilePopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, final ArrayList<ProjectMember> projectMembers){
        // First upload step: pick a file, then either finish or move on to choosing members.
        View dialogView = inflater.inflate(R.layout.new_file_popup_1, null);
        dialogBuilder.setView(dialogView);
        alertDialogChooseFile = dialogBuilder.create();
        fileLabelName = dialogView.findViewById(R.id.upload_file_name_label);
        // Any edit of the label clears a validation error set by the Next button.
        fileLabelName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                fileLabelName.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                fileLabelName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                fileLabelName.setError(null);
            }
        });


        uploadFileRelative = dialogView.findViewById(R.id.upload_file_layout);
        uploadFileRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked file (request 0) fills fileLabelName and newDocument in this popup.
                mPresenter.chooseFile();
            }
        });

        TextView buttonCancel = dialogView.findViewById(R.id.new_file_phase_1_2_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogChooseFile.dismiss();
            }
        });

        TextView buttonNext = dialogView.findViewById(R.id.new_file_phase_1_2_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A picked name must contain a dot: "report.pdf" passes, "report" shows the error
                // and stays on this step.
                if (!fileLabelName.getText().toString().contains(".")) {
                    fileLabelName.setError(getString(R.string.error_choose_file));
                } else if (projectMembers.size() > 0) {
                    showSecondPopUp(projectMembers);
                } else {
                    mPresenter.uploadDocument(mPresenter.getFolderByPosition(indexSelectedFolder), newDocument,new ArrayList<ProjectMember>());
                    alertDialogChooseFile.dismiss();
                }
            }
        });

        alertDialogChooseFile.show();
        Window window = alertDialogChooseFile.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogChooseFile.setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.CENTER);
    }

    private void showSecondPopUp(ArrayList<ProjectMember> projectMembers){
        // Uses the builder and inflater kept by showFirstFilePopUp and passes the first dialog so
        // that it can be closed too.
        setSecondFilePopUp(projectMembers,dialogBuilderAddFille,inflaterAddFile,alertDialogChooseFile);
    }

    @Override
    public void showFirstFilePopUp(ArrayList<ProjectMember> projectMembers) {
        // Both are kept in fields so the second step can build on them.
        dialogBuilderAddFille = new AlertDialog.Builder(getContext());
        inflaterAddFile = getLayoutInflater();
        setFirstFilePopUp(dialogBuilderAddFille,inflaterAddFile,projectMembers);
    }

    private void setSecondFilePopUp(final ArrayList<ProjectMember> projectMembers, AlertDialog.Builder dialogBuilder
            , LayoutInflater inflater, final AlertDialog previousDialog){
        // Second upload step: choose which project members receive the new document.
        View dialogView = inflater.inflate(R.layout.new_file_popup_2, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final CheckBox checkAll = dialogView.findViewById(R.id.checkAll);
        TextView buttonCancel = dialogView.findViewById(R.id.new_file_phase_2_2_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the first step as well, so the whole upload flow ends.
                if(previousDialog!=null)
                    previousDialog.dismiss();
                alertDialog.dismiss();
            }
        });

        final TextView textLabel = dialogView.findViewById(R.id.label_check);
        final ListView listView = dialogView.findViewById(R.id.new_file_email_selection);
        ShareFileAdapter dataAdapter = new ShareFileAdapter( projectMembers);
        listView.setAdapter(dataAdapter);
        final ShareFileAdapter mAdapter = dataAdapter;

        checkAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(!checkAll.isChecked()) {
                    mAdapter.resetAll();
                    for (int j = 0; j < listView.getChildCount(); j++) {
                        CheckBox cb = (CheckBox) listView.getChildAt(j).findViewById(R.id.check);
                        cb.setChecked(false);
                        textLabel.setText(getActivity().getString(R.string.check_box_selct_all));
                    }
                } else {
                    mAdapter.setAll();
                    for(int j = 0; j < listView.getChildCount(); j++){
                        CheckBox cb = listView.getChildAt(j).findViewById(R.id.check);
                        cb.setChecked(true);
                        textLabel.setText(getActivity().getString(R.string.check_box_deselct_all));
                    }
                }
            }
        });

        TextView buttonNext = dialogView.findViewById(R.id.new_file_phase_2_2_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(previousDialog!=null)
                    previousDialog.dismiss();
                ArrayList<ProjectMember> sharedProjecstMember= new ArrayList<>();
                // The adapter keeps a flag for every member, laid out or not.
                for (int j = 0; j < projectMembers.size(); j++){
                    // A flag of 1 marks a selected member: flags [1,0,1] for members A, B, C share
                    // the file with A and C.
                    if(mAdapter.getState()[j]==1)
                        sharedProjecstMember.add(projectMembers.get(j));
                }
                // The same newDocument filled by the picker result is uploaded into the cached
                // folder at indexSelectedFolder.
                mPresenter.uploadDocument(mPresenter.getFolderByPosition(indexSelectedFolder), newDocument, sharedProjecstMember);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog are ignored, so only Cancel or Next can close it.
        alertDialog.setCanceledOnTouchOutside(false);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment may be recreated while the picker is open, so the presenter is restored
        // before use.
        if (this.mPresenter == null) {
            this.mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        if(requestCode == 869 && resultCode == Activity.RESULT_OK){
            // With request code 869 and RESULT_OK, the presenter's preview list is uploaded into
            // the selected folder.
            mPresenter.uploadPhotos(selectedFolder, mPresenter.getPreviewObjectList());
        } else if(requestCode == 871 && resultCode == Activity.RESULT_OK) {
            // The blocking dialog stays until hideLoaderDocument dismisses it.
            progressDialog = ProgressDialog.show(getContext(), getString(R.string.calendar_task_document_loader_title), getString(R.string.calendar_task_document_loader_subtitle), true, false);
            progressDialog.show();
            final ArrayList<Uri> listOfDoc = new ArrayList<Uri>();
            if(data != null){
                // Several picked items come back as clip data and one item as getData; both are
                // collected into one list of URIs.
                if(data.getClipData()!=null) {
                    for (int index = 0; index < data.getClipData().getItemCount(); index++) {
                        listOfDoc.add(data.getClipData().getItemAt(index).getUri());
                    }
                } else{
                    listOfDoc.add(data.getData());
                }
                mPresenter.uploadPdfAttached(selectedFolder, listOfDoc);
            }
        }

        if (requestCode==0 && resultCode==Activity.RESULT_OK) {
            // The picker's path fills both the first popup's label and newDocument, so Next can
            // pass the dot check.
            mCurrentDocumentPath = data.getStringExtra("result_file_path");
            File file= new File(mCurrentDocumentPath);
            fileLabelName.setText(file.getName());
            newDocument.setName(file.getName());
            newDocument.setLocalUrl(mCurrentDocumentPath);
            // The size is stored as the decimal text of the byte length, e.g. 2048 bytes become
            // "2048".
            newDocument.setSizeByte(file.length()+"");
        }
    }


    @Override
    public Activity getActivityMethod() {
        return (Activity) this.getActivity();
    }

    private void showDocumentList() {
        // The image preview is also closed, so the list view is what shows.
        imageLayout.setVisibility(View.GONE);
        documentListView.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateDescription.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.GONE);
    }

    @Override
    public void showFolderDocuments(ArrayList<Document> documents) {
        // An empty result still goes through replaceData, so rows from an earlier load are
        // cleared.
        if (!(documents.size() > 0)) {
            showEmptyState();
            mDocumentsAdapter.replaceData(documents);

        } else {
            try{
                Log.i("REV", "out");
                // The in-app review is asked for only for a customer in the inspection folder and
                // only once a session; the flag is set before the request, so it is not made
                // again.
                if(mPresenter.isCustomer() && documents.size()>=1 && selectedFolder.getIdFolder().equalsIgnoreCase(obronix.me.beta.utils.Costants.INSPECTION_FOLDER)
                        && !mPresenter.isAppReviewDisplayedInSession()) {
                    Log.i("REV","in");
                    mPresenter.setAppReviewDisplayedInSession(true);
                    mPresenter.showInAppReview();
                }
            }
            catch (Exception ex){

            }
            showDocumentList();
            mDocumentsAdapter.replaceData(documents);
        }
    }

    private void loadFiles() {
        // The adapter starts empty and is filled only through showFolderDocuments.
        mPresenter.getFolderDocuments(selectedFolder.getIdFolder());
    }

    public void showEmptyState() {
        imageLayout.setVisibility(View.GONE);
        documentListView.setVisibility(View.GONE);
        // With cached folders and a folder at indexSelectedFolder whose id is one of the six ids
        // below, the description is hidden; otherwise image, title and description all show.
        if(mPresenter.getCachedFolderCount()!=0 && (
                mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER)
                || mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER)
                || mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.DIARY_FOLDER)
                || mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER)
                || mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.DAILY_FOLDER)
                || mPresenter.getFolderByPosition(indexSelectedFolder).getIdFolder().equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER)
        )){
            emptyStateImage.setVisibility(View.VISIBLE);
            emptyStateDescription.setVisibility(View.GONE);
            emptyStateTitle.setVisibility(View.VISIBLE);
        } else {
            emptyStateImage.setVisibility(View.VISIBLE);
            emptyStateDescription.setVisibility(View.VISIBLE);
            emptyStateTitle.setVisibility(View.VISIBLE);
        }
    }
}
