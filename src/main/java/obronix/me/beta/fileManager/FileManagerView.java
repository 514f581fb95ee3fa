package obronix.me.beta.fileManager;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.fileManager.adapters.FileSystemItemAdapter;
import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.FileManagerItemSelectable;
import obronix.me.beta.fileManager.moveFile.MoveView;
import obronix.me.beta.fileManager.popups.FileManagerPopupHandler;
import obronix.me.beta.fileManager.shareFile.ShareFMActivity;
import obronix.me.beta.fileManager.utils.RowItemAdapterListener;
import obronix.me.beta.utils.BigQueryManager;
import obronix.me.beta.utils.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.jsibbold.zoomage.ZoomageView;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class FileManagerView
        extends Fragment
        implements FileManagerContract.View, RowItemAdapterListener {

    private ListView fileSystemListView;
    private TextView screenTitle;
    private RelativeLayout imageViewContainer;
    private ZoomageView imageView;
    private PDFView pdfView;
    /**
     * Selectable wrappers currently shown; onFileSystemItemsRetrieved replaces this list as a
     * whole, with every wrapper starting unselected.
     */
    private ArrayList<FileManagerItemSelectable> fileManagerItemSelectables = new ArrayList<>();
    private FileSystemItemAdapter adapter;
    /**
     * Set by setPresenter; onResume checks it for null, but the key, click and menu handlers and
     * onDestroy call it directly.
     */
    private FileManagerContract.Presenter presenter;
    private TextView newFile;
    private RelativeLayout backLayout;
    /**
     * Created when an upload result arrives in onActivityResult and dismissed in
     * onMultipleFilesUploaded.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private LinearLayout shareIcon, moveIcon, deleteBottom, closeBottomMenu;
    private RelativeLayout bottom_relative;
    /**
     * isSelModeActive is true while the bottom action bar is shown; isBinModeActive is true while
     * the listing shows bin contents and is passed to every listing, back and move call.
     */
    private boolean isSelModeActive = false, isBinModeActive = false;
    private RelativeLayout emptyLayout, pdfLayout;
    private RelativeLayout back_layout_pdf, shareLayoutPDF;
    /**
     * Lets the anonymous listeners reach this fragment, since inside them this is the listener; it
     * is cast back to FileManagerView for MoveView and used to start activities for a result.
     */
    private Fragment fragment;
    private ProgressBar progress;
    /**
     * Last file given to showFile; the PDF share button shares this file, so sharing only makes
     * sense after a file has been opened.
     */
    private File file;
    private RelativeLayout parent_relative;
    private LinearLayout layoutBin;
    private TextView textBin;
    private ImageView imageBin;
    private TextView emptyDocumentsDescription;
    private ImageView emptyStateDocumentImage;
    private TextView move_text;

    /**
     * Reloads the listing each time the fragment becomes visible, staying in the folder the
     * presenter remembers (a null id means the root) and keeping the current bin flag; the title
     * is shown only inside a folder.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter!= null) {
            FileManagerItem parentItem = presenter.getParentItem();
            String parentItemId = null;
            if (parentItem != null) {
                screenTitle.setVisibility(View.VISIBLE);
                parentItemId = parentItem.getItemID();
            } else {
                screenTitle.setVisibility(View.GONE);
            }
            presenter.getFileSystemItems(parentItemId, isBinModeActive);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        fragment = this;
        
        View parentView = getView();
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        parentView.setFocusableInTouchMode(true);
        parentView.requestFocus();
        // Back is handled in priority order: an open viewer overlay is closed first; otherwise bin
        // mode is left and the root listing reloaded; otherwise the presenter moves up one folder.
        // Only ACTION_DOWN is consumed, so other key events return false and pass on as normal.
        parentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (pdfLayout.getVisibility() == View.VISIBLE) { //First back close pdf view
                        pdfLayout.setVisibility(View.GONE);
                        return true;
                    }
                    if (isBinModeActive) {
                        isBinModeActive = false;
                        setBinMode(false);
                        presenter.getFileSystemItems(null, isBinModeActive);
                    } else {
                        presenter.getBack(isBinModeActive);
                    }
                    return true;
                }
                return false; // pass on to be processed as normal
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the remembered folder so the next onResume starts from the root, then stops the
        // presenter's listener; presenter must be non-null here.
        presenter.setParentItem(null);
        presenter.killListener();
    }

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public FileManagerView() {
    }

    public static FileManagerView newInstance() {
        return new FileManagerView();
    }

    @SuppressLint("CutPasteId")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is cached for the FileProvider share intent and for showToast.
        activity = getActivity();
        View parentView = inflater.inflate(R.layout.file_manager_view, container, false);
        parent_relative = parentView.findViewById(R.id.parent_relative);
        fileSystemListView = parentView.findViewById(R.id.documentList);
        backLayout = parentView.findViewById(R.id.relative_option);
        newFile = parentView.findViewById(R.id.add_file);
        imageViewContainer = parentView.findViewById(R.id.imageViewContainer);
        pdfView = parentView.findViewById(R.id.pdfView);
        progress = parentView.findViewById(R.id.progressBar);
        imageView = parentView.findViewById(R.id.imageView);
        emptyLayout = parentView.findViewById(R.id.empty_layout);
        pdfLayout = parentView.findViewById(R.id.pdfLayout);
        back_layout_pdf = parentView.findViewById(R.id.back_layout_pdf);
        bottom_relative = parentView.findViewById(R.id.bottom_relative);
        closeBottomMenu = parentView.findViewById(R.id.close);
        moveIcon = parentView.findViewById(R.id.move);
        shareLayoutPDF = parentView.findViewById(R.id.share_layout_pdf);
        deleteBottom = parentView.findViewById(R.id.deleteBottom);
        screenTitle = parentView.findViewById(R.id.documents_title);
        layoutBin = parentView.findViewById(R.id.linear_bin);
        shareIcon = parentView.findViewById(R.id.share);
        textBin = parentView.findViewById(R.id.text_bin);
        imageBin = parentView.findViewById(R.id.icon_bin);
        move_text = parentView.findViewById(R.id.move_text);
        emptyStateDocumentImage = parentView.findViewById(R.id.emptyStateDocumentImage);
        emptyDocumentsDescription = parentView.findViewById(R.id.emptyDocumentsDescription);
        // Toggles bin mode and reloads from the root (null parent) in the new mode, so the folder
        // the user was in is not kept across the switch.
        layoutBin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBinModeActive = !isBinModeActive;
                setBinMode(isBinModeActive);
                presenter.getFileSystemItems(null, isBinModeActive);
            }
        });
        // The adapter gets whatever presenter is set at this moment and the still-empty list;
        // later listings reach it through replaceData.
        adapter = new FileSystemItemAdapter(
                this.presenter,
                this.fileManagerItemSelectables,
                this);
        fileSystemListView.setAdapter(adapter);

        shareLayoutPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the last opened file as a PDF through a content URI from the app's
                // FileProvider, whose authority is the package name plus ".provider"; the
                // read-permission flag lets the receiving app open that URI.
                Uri uri = FileProvider.getUriForFile(
                        activity,
                        activity.getApplicationContext()
                                .getPackageName() + ".provider", file);
                Intent sharingIntent = new Intent();
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setDataAndType(uri, "application/pdf");
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        activity, activity.getPackageName() + ".provider", file)
                );
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(sharingIntent, "Share to"));
            }
        });
        fileSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row's selection; otherwise a type of
                // "folder" (any case) opens that folder in the current mode, and any other type is
                // downloaded while the loader and progress bar show, both cleared again by
                // showFile.
                if (isSelModeActive) {
                    adapter.clickOnItemSelMod(adapter.getItem(position));
                } else {
                    final FileManagerItem fileManagerItem = adapter.getItem(position).getFileManagerItem();
                    if (fileManagerItem.getType().equalsIgnoreCase("folder")) {
                        presenter.getFileSystemItems(fileManagerItem.getItemID(), isBinModeActive);
                    } else {
                        showLoader();
                        progress.setVisibility(View.VISIBLE);
                        presenter.downloadAndOpenFile(fileManagerItem);
                    }
                }
            }
        });
        deleteBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes all checked items in one presenter call and then leaves selection mode;
                // with nothing checked the tap does nothing.
                ArrayList<FileManagerItem> itemsSelected = adapter.getItemsSelected();
                if (itemsSelected.size() > 0) {
                    presenter.deleteItem(itemsSelected);
                    setSelMode(false);
                }
            }
        });
        moveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the move dialog for the checked items with the bin flag (the bottom label
                // reads restore in bin mode), and leaves selection mode at once without waiting
                // for the dialog.
                ArrayList<FileManagerItem> itemsSelected = adapter.getItemsSelected();
                if (itemsSelected.size() > 0) {
                    new MoveView((FileManagerView) fragment, itemsSelected, isBinModeActive).showMovePopup();
                    setSelMode(false);
                }
            }
        });

        fileSystemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is set before setSelMode because that method hands the field, not its
                // argument, to the adapter; the pressed row then becomes the first selection.
                // Returning true keeps a normal click from also firing.
                isSelModeActive = true;
                setSelMode(true);
                adapter.clickOnItemSelMod(adapter.getItem(position));
                return true;
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button first leaves selection mode; only outside it does it move
                // up a folder.
                if (isSelModeActive) {
                    setSelMode(false);
                } else {
                    presenter.getBack(isBinModeActive);
                }
            }
        });

        back_layout_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the viewer only hides the overlay; the file field keeps the last opened
                // file.
                pdfLayout.setVisibility(View.GONE);
            }
        });

        newFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newItemMenuClicked(newFile);
            }
        });
        closeBottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Leaves selection mode without acting on the checked items.
            setSelMode(false);
            }
        });
        // Records opening the list as a started analytics event, with an empty error and no file
        // or group details.
        writeFileManagerEvent(BigQueryManager.Events.FileManager.OPEN_LIST, BigQueryManager.Events.Statuses.START,  "", null, null, null, null, null, null);
        return parentView;
    }

    @Override @SuppressLint("RestrictedApi")
    public void setPresenter(FileManagerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Changes only the look and the adapter's bin flag; callers update isBinModeActive and reload
     * the listing themselves. In bin mode the new-item button and bin icon are hidden and the bin
     * label switches to its close text.
     */
    private void setBinMode(boolean isBinModeActive) {
        if (isBinModeActive) {
            parent_relative.setBackgroundColor(Color.parseColor("#cccccc"));
            newFile.setVisibility(View.GONE);
            imageBin.setVisibility(View.GONE);
            textBin.setText(getString(R.string.file_manager_bin_close));
        } else {
            parent_relative.setBackgroundColor(getResources().getColor(R.color.white_two));
            newFile.setVisibility(View.VISIBLE);
            imageBin.setVisibility(View.VISIBLE);
            textBin.setText(getString(R.string.file_manager_bin));
        }
        adapter.setBinMode(isBinModeActive);
    }
    
    /**
     * Uses the shared loader in Util, which hideLoader clears.
     */
    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }
    
    @Override
    public void hideLoader() {
        Util.hideLoader();
    }
    
    /**
     * Leaving selection mode clears the flag, hides the bottom bar, resets the adapter's selection
     * and restores the new-item and bin controls. Entering it passes the isSelModeActive field to
     * the adapter, so callers set that field to true first, as the long-click handler does.
     */
    private void setSelMode(boolean b) {
        if (!b) {
            isSelModeActive = false;
            bottom_relative.setVisibility(View.GONE);
            newFile.setVisibility(View.VISIBLE);
            adapter.reset();
            layoutBin.setVisibility(View.VISIBLE);
        } else {
            adapter.setSelectMode(isSelModeActive);
            bottom_relative.setVisibility(View.VISIBLE);
            newFile.setVisibility(View.GONE);
            layoutBin.setVisibility(View.GONE);
            // In bin mode delete is hidden and the move action is labelled restore; outside it
            // delete is made visible only when the presenter has an admin id, and otherwise keeps
            // the visibility it already had.
            if (isBinModeActive){
                deleteBottom.setVisibility(View.GONE);
                move_text.setText(getActivity().getString(R.string.project_menu_restore));
            } else {
                if (!Util.isStringNull(presenter.getAdminID())) {
                    deleteBottom.setVisibility(View.VISIBLE);
                }
                move_text.setText(getActivity().getString(R.string.file_manager_bottom_move));

            }
        }
    }
    
    /**
     * Returns null while the fragment is not attached to an activity.
     */
    @Override
    @Nullable
    public Activity getActivityMethod() {
        return getActivity();
    }
    
    @Override
    public void onFileSystemItemsRetrieved(@NonNull ArrayList<FileManagerItem> fileSystemItems) {
        // An empty listing shows the empty state, with bin artwork and text in bin mode and the
        // document artwork and text otherwise.
        if (fileSystemItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (isBinModeActive) {
                emptyStateDocumentImage.setBackground(getResources().getDrawable(R.drawable.bin_empty_state));
                emptyDocumentsDescription.setText(getString(R.string.file_manager_empty_bin_descrition));
            }
            else {
                emptyStateDocumentImage.setBackground(getResources().getDrawable(R.drawable.empty_screen_document));
                emptyDocumentsDescription.setText(getString(R.string.empty_documents_description));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // The back button and title both depend on whether the presenter has a current folder:
        // hidden at the root, shown inside a folder with its name as title.
        if (backLayout != null) {
            if (presenter.getParentItem() == null) {
                backLayout.setVisibility(View.GONE);
            } else {
                backLayout.setVisibility(View.VISIBLE);
            }
        }
        
        
       FileManagerItem currentItem = presenter.getParentItem();
       if (currentItem == null) {
          screenTitle.setText("");
          screenTitle.setVisibility(View.GONE);
       } else {
          screenTitle.setText(currentItem.getName());
          screenTitle.setVisibility(View.VISIBLE);
       }
        
        
        // Each item is wrapped unselected, so any earlier selection is dropped when new data
        // arrives; for example five items give five unchecked rows.
        ArrayList<FileManagerItemSelectable> items = new ArrayList<>();
        
        for (FileManagerItem fileManagerItem : fileSystemItems) {
            items.add(new FileManagerItemSelectable(fileManagerItem, false));
        }
        
        this.fileManagerItemSelectables = items;
        
        this.adapter.replaceData(this.fileManagerItemSelectables);
    }
    
    /**
     * Offers three ways to add content: a new-folder dialog, the system document picker with
     * multiple selection, or the camera; picker and camera results come back to onActivityResult
     * under request codes 871 and 869.
     */
    private void newItemMenuClicked(View view) {
        PopupMenu popupMenu = new PopupMenu(
                this.presenter.getActivityMethod(),
                view);
        popupMenu.getMenuInflater().inflate(R.menu.file_manager_new_item, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.new_folder:
                        FileManagerPopupHandler.showNewFolderPopup(presenter);
                        return true;
                        
                    case R.id.upload_file:
                        Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        openIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                        openIntent.setType("*/*");
                        // Started from the fragment so the result is delivered to this fragment's
                        // onActivityResult.
                        fragment.startActivityForResult(openIntent, 871);
                        return true;

                    case R.id.take_pic:
                        presenter.getParentItem();
                        // The target path joins the user id and project id with slashes and ends
                        // with one; for example user "u1" and project "p9" give "u1/p9/".
                        String finalDirectory = presenter.getUser().getId() +
                                "/" + presenter.getSelectedProject().getId() + "/";
                        CameraBurstUtils.openCameraViewFileMangager(presenter.getActivityMethod(), fragment,
                                869, finalDirectory ,false , false);
                        return true;

                    default:
                        return false;
                }
            }
        });
    }
    
    @Override
    public void onMenuClicked(View view, final FileManagerItem fileManagerItem) {
        // Chooses the row's menu: bin mode always gets the bin menu; otherwise, with no admin id,
        // a static item gets the share-only menu and an item whose editors include the current
        // user gets the editor menu; every other case, any admin included, gets the list menu
        // without share. For example a non-admin editor on a non-static item gets the editor menu.
        PopupMenu popupMenu = new PopupMenu(this.presenter.getActivityMethod(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        String adminID = presenter.getAdminID();
        if (isBinModeActive) {
            inflater.inflate(R.menu.menu_file_manager_bin_list, popupMenu.getMenu());
        } else {
            if (Util.isStringNull(adminID) && fileManagerItem.isStatic()) {
                inflater.inflate(R.menu.menu_file_manager_only_share, popupMenu.getMenu());
            } else if (Util.isStringNull(adminID) && fileManagerItem.isEditorPresent(presenter.getUser().getId())) {
                inflater.inflate(R.menu.menu_file_manager_editor_list, popupMenu.getMenu());
            }else {
                inflater.inflate(R.menu.menu_file_manager_list_no_share, popupMenu.getMenu());
            }
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each action works on the row's item alone, wrapped in a one-element list where
                // the presenter or MoveView takes a list.
                switch (menuItem.getItemId()) {
                    case R.id.modify_text:
                        FileManagerPopupHandler.showEditTextPopup(presenter, fileManagerItem);
                        return true;
                    case R.id.share_text:
                        // The intent carries no item; the item to share is handed to the presenter
                        // before the activity starts.
                        Intent intent = new Intent(getContext(), ShareFMActivity.class);
                        presenter.setFileItemToShareFM(fileManagerItem);
                        startActivity(intent);
                        return true;
                    case R.id.move_text:
                        ArrayList<FileManagerItem> fileManagerItemToMove = new ArrayList<>();
                        fileManagerItemToMove.add(fileManagerItem);
                        new MoveView((FileManagerView) fragment, fileManagerItemToMove, isBinModeActive).showMovePopup();
                        return true;
                    case R.id.delete_text:
                        ArrayList<FileManagerItem> fileManagerItemToDelete = new ArrayList<>();
                        fileManagerItemToDelete.add(fileManagerItem);
                        presenter.deleteItem(fileManagerItemToDelete);
                        return true;
                    case R.id.restore_text:
                        // Restore reuses the move dialog, passing the bin flag just as the
                        // selection-mode move does.
                        ArrayList<FileManagerItem> fileManagerItemToRestore = new ArrayList<>();
                        fileManagerItemToRestore.add(fileManagerItem);
                        new MoveView((FileManagerView) fragment,
                                fileManagerItemToRestore, isBinModeActive).showMovePopup();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled results do nothing. For both request codes a non-cancelable, indeterminate
        // progress dialog is shown, which onMultipleFilesUploaded dismisses later.
        if (requestCode == 869) {
            if (resultCode == Activity.RESULT_OK) {
                this.progressDialog = ProgressDialog
                        .show(getContext(), getString(R.string.calendar_task_document_loader_title), getString(R.string.calendar_task_document_loader_subtitle), true,
                                false);
                // The camera result is not read from the intent; the upload call takes no
                // arguments.
                presenter.uploadPhotos();
            }
        }
        else if (requestCode == 871) {
            if (resultCode == Activity.RESULT_OK) {
                this.progressDialog = ProgressDialog
                        .show(getContext(), getString(R.string.calendar_task_document_loader_title), getString(R.string.calendar_task_document_loader_subtitle), true,
                                false);
                ArrayList<Uri> uris = new ArrayList<>();
                if (data != null) {
                    // Multiple picks arrive as ClipData and a single pick through getData; for
                    // example choosing three files gives a ClipData of three items and three URIs
                    // in one upload call.
                    if (data.getClipData() != null) {
                        for (int i =0; i<data.getClipData().getItemCount(); i++) {
                            uris.add(data.getClipData().getItemAt(i).getUri());
                        }
                    } else {
                        uris.add(data.getData());
                    }

                    presenter.uploadMultipleFiles(uris);
                }
            }
        }
    }
    
    @Override
    public void showFile(File file, @NonNull String mimeType) {
        // Runs once a download is done: clears the loader and progress bar and keeps the file for
        // the PDF share button. The MIME type is matched by substring in order: pdf first, then
        // image types, then Excel and Word for an external app, else an error toast; for example
        // "image/jpeg" matches on "jpeg" and shows in the zoomable image view.
        hideLoader();
        this.file = file;
        progress.setVisibility(View.GONE);
        // A file URI suits the in-screen PDF viewer; the external-app branches below build content
        // URIs through FileProvider instead.
        Uri fileUri = Uri.fromFile(file);
        try {
            if (mimeType.contains("pdf")) {
                pdfLayout.setVisibility(View.VISIBLE);
                imageViewContainer.setVisibility(View.GONE);
                pdfView.setVisibility(View.VISIBLE);
                pdfView.fromUri(fileUri)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableDoubletap(true)
                        .load();
            } else if (mimeType.contains("jpg") ||
                    mimeType.contains("png") ||
                    mimeType.contains("jpeg") ||
                    mimeType.contains("heic") ||
                    mimeType.contains("heif") ||
                    mimeType.contains("gif")) {
                // Images reuse the PDF overlay, with the image container shown and the PDF view
                // hidden.
                pdfLayout.setVisibility(View.VISIBLE);
                imageViewContainer.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                myBitmap = Util.getPhotoRotated(file.getAbsolutePath(), myBitmap);
                imageView.setImageBitmap(myBitmap);
            } else if (mimeType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                    mimeType.contains("application/vnd.ms-excel")) {
                // Both Excel types open with the xlsx MIME type, as both Word types below open
                // with msword; FLAG_ACTIVITY_NEW_TASK and the read grant let the external app open
                // the content URI.
                Uri contentUri = FileProvider.getUriForFile(
                        getActivityMethod(),
                        getActivityMethod().getApplicationContext()
                                .getPackageName() + ".provider", file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri,
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivityMethod().startActivity(intent);
            } else if (mimeType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                    mimeType.contains("application/msword")) {
                Uri contentUri = FileProvider.getUriForFile(
                        getActivityMethod(),
                        getActivityMethod().getApplicationContext()
                                .getPackageName() + ".provider", file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri,
                        "application/msword");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivityMethod().startActivity(intent);
            } else {
                Toast.makeText(getActivityMethod(),
                        getString(R.string.file_manager_open_file_error),
                        Toast.LENGTH_LONG)
                        .show();
            }
            // Logged as complete for every branch that does not throw, including the
            // unsupported-type toast.
            writeFileManagerEvent(BigQueryManager.Events.FileManager.OPEN_FILE, BigQueryManager.Events.Statuses.COMPLETE, "", new String[]{file.getName()}, null, null, null, null, null);

        } catch (Exception e) {
            // Any thrown error here, such as a decode or FileProvider failure or no app for the
            // intent, gets the same error toast and is logged with its message, or an empty string
            // when it has none.
            Toast.makeText(getActivityMethod(),
                    getString(R.string.file_manager_open_file_error),
                    Toast.LENGTH_LONG)
                    .show();
            writeFileManagerEvent(BigQueryManager.Events.FileManager.OPEN_FILE, BigQueryManager.Events.Statuses.FAILED, Objects.toString(e.getLocalizedMessage(), ""), new String[]{file.getName()}, null, null, null, null, null);
        }
    }
    
    @Override
    public void showMessage(String title, String longDescription) {
        // Stops the inline progress bar and shows a dialog whose single OK button has an empty
        // handler.
        progress.setVisibility(View.GONE);
        new LovelyStandardDialog(
                getContext(),
                LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(longDescription)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    @Override
    public void onMultipleFilesUploaded() {
        // Clears both the shared loader and the upload progress dialog; the null check covers a
        // call before any upload dialog was created.
        hideLoader();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(final String text) {
        // Posts through the cached activity to the UI thread, so callers on any thread can show a
        // toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void writeFileManagerEvent(BigQueryManager.Events.FileManager name, BigQueryManager.Events.Statuses status, String error, @Nullable String[] fileName, @Nullable String[] names, @Nullable Integer number, @Nullable String[] groupIds, @Nullable String[] groupNames, @Nullable Integer totNumbers) {
        // Logs, rather than throws, any failure in sending the event, so analytics never
        // interrupts the screen; requireContext throwing when the fragment is detached is caught
        // here too.
        try {
            BigQueryManager.writeFileManagerEvent(requireContext(), name, status, error, fileName, names, number, groupIds, groupNames, totNumbers);
        } catch (Exception e) {
            Log.e("FileManagerView", "Error in sending file manager event", e);
        }
    }
}
