/*
 * Runs the tablet screen that browses a project's folders and documents. The left list shows
 * folders and the right side shows the chosen folder's documents, with PDF and image viewers that
 * take the place of that list. The class is the View half of a presenter contract: user actions go
 * to mPresenter, and the presenter answers through showFolders, showFolderDocuments, showPDFFile,
 * showImageFile and the loader and dialog methods. selectedFolderIndex is the shared state. A
 * folder click sets it and saves it to the presenter, and later lookups use it for uploads,
 * deletes, notifications and whether the add-file button is shown. Each popup is built fresh from
 * an AlertDialog.Builder every time it is opened.
 */
package obronix.me.beta.documents.showDocuments;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.data.source.model.User;
import obronix.me.beta.data.source.model.UserVisualizationRelationship;
import obronix.me.beta.documents.showDocuments.adapter.CheckItemListener;
import obronix.me.beta.documents.showDocuments.adapter.DocumentsAdapter;
import obronix.me.beta.documents.showDocuments.adapter.FoldersAdapter;
import obronix.me.beta.documents.showDocuments.adapter.MenuDocumentItemListener;
import obronix.me.beta.documents.showDocuments.adapter.OnEditFolderClickListener;
import obronix.me.beta.documents.showDocuments.adapter.OnItemDocumentClickListener;
import obronix.me.beta.documents.showDocuments.adapter.ShareFileAdapter;
import obronix.me.beta.documents.showDocuments.adapter.UsersFileAdapter;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.documents.showDocuments.util.PopupManager;
import obronix.me.beta.mainActivity.DraggableFragment;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Passes the left pane to the DraggableFragment base as its shrinkable view, and the back icon
 * calls the base shrink().
 */
public class DocumentsViewTablet extends DraggableFragment implements ShowDocumentsContract.View {

    /**
     * Assigned only in setPresenter. onCreate dereferences it, so setPresenter must run before the
     * fragment is created.
     */
    private ShowDocumentsContract.Presenter mPresenter;
    private FoldersAdapter mFoldersAdapter;
    private DocumentsAdapter mDocumentsAdapter;
    private ListView folderListView;
    private ListView documentListView;
    private RelativeLayout backPdf;
    private RelativeLayout imageLayout;
    private PDFView pdfView;
    private RelativeLayout pdfLayout;
    private RelativeLayout documentsLayout;
    private ZoomageView imageViewContainer;
    /**
     * The last file handed to a viewer. The share button sends it out together with
     * currentDocument, and both stay null until a document has been opened.
     */
    private File currentFile;
    private RelativeLayout leftView;
    private RelativeLayout rightView;
    private RelativeLayout uploadFileRelative;
    private RelativeLayout backIcon;
    /**
     * Position in the presenter's folder list, starting at 0. It is the key for every folder
     * lookup in this class, so it must be updated before the presenter is asked for that folder's
     * documents.
     */
    private int selectedFolderIndex = 0;
    private ImageView emptyStateImage;
    private TextView emptyStateTitle;
    private TextView emptyStateDescription;
    private TextView newFolder;
    private TextView newFile;
    private AlertDialog.Builder dialogBuilderAddFille;
    LayoutInflater inflaterAddFile;
    private AlertDialog alertDialogChooseFile;
    private ProgressDialog progressDialog;
    private String mCurrentDocumentPath;
    private TextView fileLabelName;
    /**
     * Filled from the request-code-0 activity result (name, local path, size). setSecondFilePopUp
     * later uploads it.
     */
    private Document newDocument = new Document();
    private LinearLayout headerFiles;
    /**
     * The document most recently opened through onDocumentClick.
     */
    private Document currentDocument;
    private RelativeLayout back_layout_image;
    /**
     * Starts as an empty Document and is replaced when a row's menu is opened. The visibility
     * checkboxes apply to this document, so it must be set before showFileUserList shows its
     * dialog.
     */
    private Document documentSelectedFromMenu = new Document();
    /**
     * Given to DocumentsAdapter. It remembers the document and opens the Document overload of
     * setMenuPopUp, which has delete, share-out and the optional external share.
     */
    MenuDocumentItemListener menuDocumentItemListener = new MenuDocumentItemListener() {
        @Override
        public void onDocumentClick(Document document) {
            Log.i("asd", "1");
            documentSelectedFromMenu = document;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMenuPopUp(builder, inflater, document);
        }
    };

    /**
     * Given to UsersFileAdapter in showFileUserList. Each toggle goes to the presenter at once
     * with the selected folder and the menu document, so the dialog's Next button only needs to
     * dismiss.
     */
    CheckItemListener mItemChecListener = new CheckItemListener() {
        @Override
        public void onCheckboxClick(boolean isChecked, UserVisualizationRelationship relationshipUser) {
            mPresenter.onUserListClicked(isChecked, relationshipUser, mPresenter.getFolderByPosition(selectedFolderIndex), documentSelectedFromMenu);
        }
    };

    /**
     * Sends clicks raised inside adapter rows down the same onDocumentClick path as a normal
     * list-item click.
     */
    OnItemDocumentClickListener notDocItemListener = new OnItemDocumentClickListener() {
        @Override
        public void onNotificationClicked(int position, View row) {
            onDocumentClick(position, row);
        }
    };

    public static DocumentsViewTablet newInstance() {
        return new DocumentsViewTablet();
    }

    /**
     * Both adapters start with empty lists so that onCreateView can attach them before any data
     * arrives. The document adapter also receives the current user and dynamic user id from the
     * presenter. start() is called here, before onCreateView has looked up any views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFoldersAdapter = new FoldersAdapter(new ArrayList<Folder>(), itemClickListener);
        mDocumentsAdapter = new DocumentsAdapter(getActivity(), new ArrayList<Document>(), menuDocumentItemListener, this.notDocItemListener, mPresenter.getCurrentUser(), mPresenter.getDynamicUserID());
        mPresenter.start();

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

    /**
     * Inflates the layout, caches each view it toggles later, attaches the adapters built in
     * onCreate and wires every click handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_documents_view, container, false);
        leftView = root.findViewById(R.id.left_relative);
        rightView = root.findViewById(R.id.right_relative);
        backIcon = root.findViewById(R.id.backIcon);
        documentsLayout = root.findViewById(R.id.documentsLayout);
        pdfLayout = root.findViewById(R.id.pdfLayout);
        backPdf = root.findViewById(R.id.back_layout_pdf);
        imageLayout = root.findViewById(R.id.imageLayout);
        imageViewContainer = root.findViewById(R.id.imageViewContainer);
        back_layout_image = (RelativeLayout) root.findViewById(R.id.back_layout_image);
        folderListView = root.findViewById(R.id.folderList);
        folderListView.setAdapter(mFoldersAdapter);
        documentListView = (ListView) root.findViewById(R.id.documentList);
        documentListView.setAdapter(mDocumentsAdapter);
        emptyStateImage = root.findViewById(R.id.emptyStateDocumentImage);
        emptyStateTitle = root.findViewById(R.id.emptyDocumentsTitle);
        emptyStateDescription = root.findViewById(R.id.emptyDocumentsDescription);
        newFolder = root.findViewById(R.id.add_folder);
        newFile = root.findViewById(R.id.add_file);
        headerFiles = (LinearLayout) root.findViewById(R.id.linearFileLabel);
        pdfView = root.findViewById(R.id.pdfView);
        // Saves the starting index (0 on first creation) to the presenter before any folder has
        // been clicked.
        mPresenter.saveCurrentFolderIndex(selectedFolderIndex);



        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int selectedPosition, long id) {
                // The add-file button is shown only when the folder id matches none of seven ids:
                // six constants plus the literal "Photos", all compared without case. For example,
                // an id of "photos" hides the button. showFolders and showNewFileForSelectedFolder
                // use the same rule.
                if (!mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER) &&
                        !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER) &&
                        !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.DIARY_FOLDER) &&
                        !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER)
                        && !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.DAILY_FOLDER) && !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase("Photos") &&
                        !mPresenter.getFolderByPosition(selectedPosition).getIdFolder().equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER)) {
                    newFile.setVisibility(View.VISIBLE);
                } else {
                    newFile.setVisibility(View.GONE);
                }
                // Switching folders closes any open viewer and empties the list right away, so the
                // previous folder's rows are not visible while the new ones load.
                imageLayout.setVisibility(View.GONE);
                pdfLayout.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.VISIBLE);
                mDocumentsAdapter.replaceData(new ArrayList<>());
                // The index is stored and saved before the request. Clicking row 3 sets
                // selectedFolderIndex to 3, saves 3, then asks for documents of the folder at
                // position 3, so callbacks that read the index see the new folder.
                selectedFolderIndex = selectedPosition;
                mPresenter.saveCurrentFolderIndex(selectedFolderIndex);
                Folder myFolder = mPresenter.getFolderByPosition(selectedPosition);
                mPresenter.getFolderDocuments(myFolder.getIdFolder());
            }
        });

        // Single choice means that setItemChecked highlights only one folder row at a time.
        folderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Closing the PDF viewer returns to the list and applies the folder rule again, because
        // onDocumentClick hid the add-file button.
        backPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfLayout.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.VISIBLE);
                showNewFileForSelectedFolder();
            }
        });


        // Leaving the image viewer returns to the document list and restores the add-file button
        // according to the folder rule.
        back_layout_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.VISIBLE);
                showNewFileForSelectedFolder();
            }
        });


        documentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                onDocumentClick(position, view);


            }
        });



        // A null folder puts setFolderPopUp in create mode.
        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                setFolderPopUp(builder, inflater, null);
            }
        });

        // The choice between kinds of file action is handed to PopupManager, which receives this
        // fragment.
        newFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupManager.showActionChoicePopup(DocumentsViewTablet.this);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shrink();
            }
        });

        RelativeLayout share = root.findViewById(R.id.share_layout_pdf);

        // Shares whatever file and document were opened last. Before any document is opened, both
        // values passed are null.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.shareOutFile(currentFile,currentDocument);
            }
        });

        setShrinkableView(leftView);
        // Sets the identity value 2 on the DraggableFragment base.
        setIdentity(2);
        return root;
    }

    /**
     * The activity is read once into a final local so that both click handlers use the same
     * instance. The purchase button records the "Purchase" choice through the presenter before
     * opening the purchase link in a browser. The contact button only opens its link and records
     * nothing.
     */
    @Override
    public void showEndTrialMessage(String title, String message, User user) {
        final Activity activity = getActivity();
        LovelyStandardDialog dialog = new LovelyStandardDialog(activity, LovelyStandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.go_to_site), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.saveEndTrialChoice("Purchase", user);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.purchase_price_link_EndTrial)));
                        startActivity(browserIntent);
                    }
                })
                .setNeutralButton(activity.getString(R.string.contact_us), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.contact_us_wa_message)));
                        startActivity(browserIntent);
                    }

                })
                .show();
    }

    @Override
    public void hideLoaderDocument() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Activity getActivityMethod() {
        return getActivity();
    }

    @Override
    public void setPresenter(ShowDocumentsContract.Presenter presenter) {
        // Also registers the presenter with the DataRepository singleton, so the repository can
        // reach it outside this fragment.
        mPresenter = presenter;
        DataRepository.getInstance().setShowDocumentsPresenter(presenter);
    }

    @Override
    public void showFolders(ArrayList<Folder> folders) {
        mFoldersAdapter.replaceData(folders);
        try {
            if (!mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER) &&
                    !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER) &&
                    !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DIARY_FOLDER) &&
                    !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER) &&
                    !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DAILY_FOLDER) && !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase("Photos")
                    && !mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER)) {
                newFile.setVisibility(View.VISIBLE);
            } else {
                newFile.setVisibility(View.GONE);
            }
            // Only the default selection of 0 is checked here. Any other index was already checked
            // by the user's click.
            if (folders.size() > 0 && selectedFolderIndex == 0) {
                folderListView.setItemChecked(0, true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showFolderDocuments(ArrayList<Document> documentsList) {
        if (documentsList.size() > 0) {
            try {
                Log.i("REV", "out");
                // The review runs at most once per session: the user must be a customer, the
                // selected folder must be the inspection folder, and the session flag must be
                // unset. The flag is set before showInAppReview is called, so the next call finds
                // it set. Any exception is ignored, and the list is still shown.
                if (mPresenter.isCustomer() && documentsList.size() >= 1 && mFoldersAdapter.getItem(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER) && !mPresenter.isAppReviewDisplayedInSession()) {
                    Log.i("REV", "in");
                    mPresenter.setAppReviewDisplayedInSession(true);
                    mPresenter.showInAppReview();
                }
            } catch (Exception e) {
            }
            showDocumentList();
            mDocumentsAdapter.replaceData(documentsList);

        } else {
            showEmptyState();
            mDocumentsAdapter.replaceData(documentsList);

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
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoaderPercentage(int percentage) {
        Util.hideLoaderPercentage(getActivity(), percentage);
    }

    @Override
    public void showMessage(String title, String description) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void showPDFFile(File file) {
        currentFile = file;
        documentsLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.VISIBLE);
        Uri uri = Uri.fromFile(file);
        pdfView.fromUri(uri)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .pageFitPolicy(FitPolicy.WIDTH)
                .enableDoubletap(true)
                .load();
    }

    @Override
    public void showImageFile(File file) {
        currentFile = file;
        documentsLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        imageViewContainer.setImageBitmap(bitmap);
    }

    @Override
    public int getSelectedFodlerIndex() {
        return selectedFolderIndex;
    }

    @Override
    public void showFileUserList(ArrayList<UserVisualizationRelationship> userVisualizationRelationships) {
        View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.list_users_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialoglayout);
        AlertDialog alertDialog = builder.create();
        TextView labelCheck = dialoglayout.findViewById(R.id.label_check);
        ListView userList = (ListView) dialoglayout.findViewById(R.id.new_file_email_selection);
        UsersFileAdapter usersFileAdapter = new UsersFileAdapter(userVisualizationRelationships, mItemChecListener);
        userList.setAdapter(usersFileAdapter);
        TextView next = dialoglayout.findViewById(R.id.new_file_phase_2_2_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Screens no larger than MIN_SCREEN_SIZE inches get the smart-popup dimensions; larger
        // screens get the visualization dimensions. The window is sized after show() so the sizes
        // apply to the window that is now displayed.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.popup_smart_width), (int) getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.pop_up_visualization_width), (int) getResources().getDimension(R.dimen.pop_up_visualization_height));
        }
        alertDialog.getWindow().setGravity(Gravity.CENTER);

    }


    @Override
    public void handleEmptyStateAndLoaderOnFirstDownloadData(int adapterSize) {
        hideLoader();
        if (adapterSize == 0) {
            showEmptyState();
        }
    }


    @Override
    public void disableNotificationAtSelectedFolder() {
        try {
            mFoldersAdapter.getItem(selectedFolderIndex).setHasNews(false);
            folderListView.getAdapter().getView(selectedFolderIndex, null, folderListView).getRootView().findViewById(R.id.documentNotification).setVisibility(View.GONE);
            mFoldersAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    /**
     * A field initializer, so it already exists when onCreate passes it to FoldersAdapter. It
     * opens the Folder overload of setMenuPopUp for rename and delete.
     */
    OnEditFolderClickListener itemClickListener = new OnEditFolderClickListener() {
        @Override
        public void onEditFolderClick(Folder folder) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMenuPopUp(builder, inflater, folder);
        }
    };

    /**
     * A null folder means create. A non-null folder fills in its name and relabels the button as
     * rename, and the same folder value goes to presenter.newFolder so the presenter can tell the
     * two cases apart.
     */
    private void setFolderPopUp(AlertDialog.Builder dialogBuilderAddFill, LayoutInflater inflaterAdd, Folder folder) {

        View dialoglayout = inflaterAdd.inflate(R.layout.new_folder_popup, null);
        dialogBuilderAddFill.setView(dialoglayout);
        AlertDialog alertDialog = dialogBuilderAddFill.create();
        EditText folderNameText = dialoglayout.findViewById(R.id.folderNameEditText);
        TextView newNameTitle = dialoglayout.findViewById(R.id.newFolderLabel);
        TextView nextBtn = dialoglayout.findViewById(R.id.new_folder_next);
        if (folder != null) {
            newNameTitle.setText(folder.getName());
            folderNameText.setText(folder.getName());
            nextBtn.setText(getResources().getString(R.string.mod_report_rename));
        }

        TextView cancelButton = (TextView) dialoglayout.findViewById(R.id.new_folder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String folderName = folderNameText.getText().toString();
                // Only an empty string is rejected, and the dialog then stays open with an error
                // on the field. A name of two spaces has length 2, so it passes and is sent.
                if (!folderName.isEmpty()) {
                    mPresenter.newFolder(folderName, folder);
                    alertDialog.dismiss();
                } else {
                    folderNameText.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        alertDialog.show();
        // Set after show(), so a touch outside the dialog does not close it and the name typed so
        // far is kept.
        alertDialog.setCanceledOnTouchOutside(false);

        // the color is a color according to which our background should look like
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    private void showSecondPopUp(ArrayList<ProjectMember> projectMembers) {
        setSecondFilePopUp(projectMembers, dialogBuilderAddFille, inflaterAddFile, alertDialogChooseFile);
    }

    /**
     * Second step of adding a file: choose the project members who will share newDocument.
     * alertDialog2 is the dialog from the earlier step. Cancel and Next both close it when it is
     * non-null, as well as this dialog.
     */
    private void setSecondFilePopUp(final ArrayList<ProjectMember> projectMembers, AlertDialog.Builder dialogBuilderAddFill, LayoutInflater inflaterAdd, AlertDialog alertDialog2) {
        View dialoglayout = inflaterAdd.inflate(R.layout.new_file_popup_2, null);
        dialogBuilderAddFill.setView(dialoglayout);
        AlertDialog alertDialog = dialogBuilderAddFill.create();
        final CheckBox checkAll = (CheckBox) dialoglayout.findViewById(R.id.checkAll);

        TextView cancelButton = (TextView) dialoglayout.findViewById(R.id.new_file_phase_2_2_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                }
                alertDialog.dismiss();
            }
        });
        final TextView label_check = (TextView) dialoglayout.findViewById(R.id.label_check);
        final ListView projectMembersListView = (ListView) dialoglayout.findViewById(R.id.new_file_email_selection);

        final ShareFileAdapter shareFileAdapter = new ShareFileAdapter(projectMembers);
        projectMembersListView.setAdapter(shareFileAdapter);

        // The adapter's flags are changed with setAll or resetAll. Only the rows currently laid
        // out are children of the ListView, so only those checkboxes are set directly; rows not on
        // screen take their state from the adapter flags when they are drawn. The label then
        // offers the opposite action.
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkAll.isChecked()) {
                    shareFileAdapter.resetAll();
                    for (int i = 0; i < projectMembersListView.getChildCount(); i++) {
                        ((CheckBox) projectMembersListView.getChildAt(i).findViewById(R.id.check)).setChecked(false);
                        label_check.setText(getActivity().getString(R.string.check_box_selct_all));
                    }
                } else {
                    shareFileAdapter.setAll();
                    for (int i = 0; i < projectMembersListView.getChildCount(); i++) {
                        ((CheckBox) projectMembersListView.getChildAt(i).findViewById(R.id.check)).setChecked(true);
                        label_check.setText(getActivity().getString(R.string.check_box_deselct_all));
                    }
                }
            }
        });

        TextView nextBtn = (TextView) dialoglayout.findViewById(R.id.new_file_phase_2_2_next);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                }
                ArrayList<ProjectMember> sharingObjects = new ArrayList<>();
                // The adapter keeps a flag for every member, laid out or not.
                for (int i = 0; i < projectMembers.size(); i++) {
                    // A flag of 1 marks a selected member. With flags {1, 0, 1} for three members,
                    // members 0 and 2 are shared with. If no flag is 1, the list is empty and the
                    // upload still goes ahead.
                    if (shareFileAdapter.getState()[i] == 1)
                        sharingObjects.add(projectMembers.get(i));
                }
                // Uploads newDocument, whose fields come from the request-code-0 result, into the
                // folder at the current index.
                mPresenter.uploadDocument(mPresenter.getFolderByPosition(selectedFolderIndex), newDocument, sharingObjects);
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Same size rule as the user-list dialog, with the document-popup dimensions on larger
        // screens.
        if (Util.getScreenInches(getActivity()) <= Costants.MIN_SCREEN_SIZE) {
            alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.popup_smart_width), (int) getResources().getDimension(R.dimen.popup_smart_height));
        } else {
            alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.pop_up_document_width), (int) getResources().getDimension(R.dimen.pop_up_document_height));
        }

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setGravity(Gravity.CENTER);

    }

    /**
     * Menu for one document. Delete resolves the folder through the folder adapter at the current
     * index, not through the presenter.
     */
    private void setMenuPopUp(AlertDialog.Builder dialogBuilderAddFill, LayoutInflater inflaterAdd, Document document) {
        View dialoglayout = inflaterAdd.inflate(R.layout.new_menu_popup, null);
        dialogBuilderAddFill.setView(dialoglayout);
        AlertDialog alertDialog = dialogBuilderAddFill.create();
        TextView newNameTitle = dialoglayout.findViewById(R.id.newMenuLabel);
        newNameTitle.setText(document.getName());
        // The external-share entry appears only when Util.isStringNull reports that the auth
        // permission's api target is not null. It calls the presenter with a null first argument
        // and the document.
        if (!Util.isStringNull(mPresenter.getAuthPermission().getApi_target())) {
            TextView shareWithAlfresco = (TextView) dialoglayout.findViewById(R.id.new_menu_share);
            shareWithAlfresco.setVisibility(View.VISIBLE);
            shareWithAlfresco.setText(getString(R.string.share_alfresco));
            shareWithAlfresco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.shareExternalServer(null, document);
                    alertDialog.dismiss();
                }
            });
        }
        TextView deleteBtn = dialoglayout.findViewById(R.id.new_menu_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.delete(mFoldersAdapter.getItem(selectedFolderIndex), document);
                alertDialog.dismiss();
                onResume();
            }
        });
        TextView shareOut = (TextView) dialoglayout.findViewById(R.id.new_menu_share_out);
        shareOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before share-out starts, and this method does not hide it.
                showLoader();
                mPresenter.shareOut(document);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        // the color is a color according to which our background should look like
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (requestCode == 871) {
            // A cancelled pick does nothing.
            if (resultCode == Activity.RESULT_OK) {
                // Indeterminate and not cancelable, so it stays until hideLoaderDocument dismisses
                // it.
                progressDialog = ProgressDialog.show(getContext(), getString(R.string.calendar_task_document_loader_title),
                        getString(R.string.calendar_task_document_loader_subtitle), true,
                        false);
                progressDialog.show();
                ArrayList<Uri> filesUriFromResultActivity = new ArrayList<>();
                if (imageReturnedIntent != null) {
                    // A multiple pick arrives as ClipData, one URI per item: picking three files
                    // gives three URIs. A single pick arrives through getData, which gives one
                    // URI.
                    if (imageReturnedIntent.getClipData() != null) {
                        for (int i = 0; i < imageReturnedIntent.getClipData().getItemCount(); i++) {
                            filesUriFromResultActivity.add(imageReturnedIntent.getClipData().getItemAt(i).getUri());
                        }
                    } else {
                        filesUriFromResultActivity.add(imageReturnedIntent.getData());
                    }
                    // All picked URIs are uploaded together into the folder at the current index.
                    mPresenter.uploadPdfAttached(mFoldersAdapter.getItem(selectedFolderIndex), filesUriFromResultActivity);
                }

            }
        }
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The path is read from the "result_file_path" extra. The size is the byte length
                // as a decimal string, so a 2048-byte file stores "2048". File.length() returns 0
                // for a missing file.
                mCurrentDocumentPath = imageReturnedIntent.getStringExtra("result_file_path");
                File file = new File(mCurrentDocumentPath);
                if (fileLabelName != null) {
                    fileLabelName.setText(file.getName());
                }
                newDocument.setName(file.getName());
                newDocument.setLocalUrl(mCurrentDocumentPath);
                newDocument.setSizeByte(file.length() + "");
            }
        }
    }

    /**
     * Hides the image viewer, list and header, then chooses whether the description is shown. When
     * the presenter has cached folders and the selected one matches any of six ids (this list has
     * no "Photos"), only the image and title appear. In every other case, including zero cached
     * folders, which skips the lookup, all three appear.
     */
    private void showEmptyState() {

        imageLayout.setVisibility(View.GONE);
        documentListView.setVisibility(View.GONE);
        headerFiles.setVisibility(View.GONE);
        if (mPresenter.getCachedFolderCount() != 0) {
            if (mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER) ||
                    mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER) ||
                    mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DIARY_FOLDER) ||
                    mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER) ||
                    mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DAILY_FOLDER) ||
                    mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER)){
                emptyStateImage.setVisibility(View.VISIBLE);
                emptyStateDescription.setVisibility(View.GONE);
                emptyStateTitle.setVisibility(View.VISIBLE);
            }else{
                emptyStateImage.setVisibility(View.VISIBLE);
                emptyStateDescription.setVisibility(View.VISIBLE);
                emptyStateTitle.setVisibility(View.VISIBLE);
            }
        }else{
            emptyStateImage.setVisibility(View.VISIBLE);
            emptyStateDescription.setVisibility(View.VISIBLE);
            emptyStateTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exact reverse of showEmptyState: the list and header are shown and all three empty-state
     * views are hidden.
     */
    private void showDocumentList() {
        imageLayout.setVisibility(View.GONE);
        documentListView.setVisibility(View.VISIBLE);
        headerFiles.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateDescription.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.GONE);
    }

    /**
     * Opening a document hides the add-file button. The back buttons on the viewers restore it
     * according to the folder rule.
     */
    private void onDocumentClick(int position, View viewDocumentInProgress) {
        // Stored so that the share button can send it with the file shown in the viewer.
        currentDocument = mDocumentsAdapter.getItem(position);
        // Gives the clicked row's three-dots control the new_modify drawable, on the row view
        // passed in.
        viewDocumentInProgress.findViewById(R.id.fileThreeDots).setBackground(getActivity().getDrawable(R.drawable.new_modify));
        // The unread flag is cleared only for documents that have news, and then the selected
        // folder row is marked as checked.
        if (currentDocument.isHasNews()) {
            mPresenter.disableNotificationDocument(mPresenter.getFolderByPosition(selectedFolderIndex), currentDocument);
            folderListView.setItemChecked(selectedFolderIndex, true);
        }
        newFile.setVisibility(View.GONE);
        mPresenter.openFile(currentDocument);
    }

    private void showNewFileForSelectedFolder() {
        // The same seven-id, case-insensitive rule used on folder clicks, here applied after a
        // viewer is closed.
        String idFolder = mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder();
        boolean hidden = idFolder.equalsIgnoreCase(Costants.INSPECTION_FOLDER) ||
                idFolder.equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER) ||
                idFolder.equalsIgnoreCase(Costants.DIARY_FOLDER) ||
                idFolder.equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER) ||
                idFolder.equalsIgnoreCase(Costants.DAILY_FOLDER) || idFolder.equalsIgnoreCase("Photos") ||
                idFolder.equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER);
        newFile.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setShortLink(String shortUrl, String subject) {
        String body = subject + Costants.SPACE + getActivity().getResources().getString(R.string.share_out_body) + Costants.SPACE + shortUrl;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(Costants.TEXT_PLAIN);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.object_share_out) + Costants.SPACE + subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
    }

    /**
     * Menu for one folder. Rename opens setFolderPopUp with this folder, which puts it in rename
     * mode, and then closes this menu. Delete asks the presenter to remove the folder.
     */
    public void setMenuPopUp(AlertDialog.Builder dialogBuilderAddFill, LayoutInflater inflaterAddFolder, Folder folderClicked) {
        View dialoglayout = inflaterAddFolder.inflate(R.layout.folder_edit_popup, null);
        dialogBuilderAddFill.setView(dialoglayout);
        AlertDialog alertDialog = dialogBuilderAddFill.create();
        TextView newNameTitle = dialoglayout.findViewById(R.id.folderName);
        newNameTitle.setText(folderClicked.getName());
        TextView renameButton = (TextView) dialoglayout.findViewById(R.id.folder_rename);

        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                setFolderPopUp(builder, inflater, folderClicked);
                alertDialog.dismiss();
            }
        });

        TextView deleteButton = (TextView) dialoglayout.findViewById(R.id.folder_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteFolder(folderClicked);
                alertDialog.dismiss();
                onResume();
            }
        });

        TextView cancelButton = (TextView) dialoglayout.findViewById(R.id.folder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

        // the color is a color according to which our background should look like
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


}
