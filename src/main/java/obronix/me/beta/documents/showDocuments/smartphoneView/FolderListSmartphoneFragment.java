/*
 * Shows the folder list on phones and sends folder taps either to the photo gallery or to a new
 * file list fragment that replaces the list in the frame layout. It holds a presenter, taken from
 * DataRepository when the instance has none. It tells the presenter the selected folder index,
 * which folders to clear notifications for, and which folders to create, rename or delete. The
 * presenter pushes data back through showFolders, which swaps the adapter data and toggles between
 * the list and an empty state. The views found in onCreateView must exist before showFolders or
 * showEmptyState run.
 */
package obronix.me.beta.documents.showDocuments.smartphoneView;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.DocumentsView;
import obronix.me.beta.documents.showDocuments.ShowDocumentsContract;
import obronix.me.beta.documents.showDocuments.adapter.FoldersAdapter;
import obronix.me.beta.documents.showDocuments.adapter.OnEditFolderClickListener;
import obronix.me.beta.documents.showDocuments.model.Folder;
import obronix.me.beta.utils.Costants;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class FolderListSmartphoneFragment extends Fragment {
    private FoldersAdapter mFoldersAdapter;
    private ListView folderListView;
    private ShowDocumentsContract.Presenter mPresenter;
    private TextView emptyStateDescription;
    private TextView emptyStateTitle;
    private ImageView emptyStateImage;
    private TextView newFolder;
    /**
     * Position of the last tapped folder; it starts at 0 and is sent to the presenter from
     * onCreateView and on every tap.
     */
    private int selectedFolderIndex = 0;
    private FileListSmartphoneFragment fileListSmartphoneFragment;
    private DocumentsView documentsView;

    @Override
    public void onResume() {
        super.onResume();
        // Covers an instance whose presenter was never injected; start() is then called on every
        // resume.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        mPresenter.start();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance, so it outlives view recreation; itemClickListener is
        // an instance field set at construction, so it is already non-null here.
        mFoldersAdapter = new FoldersAdapter(new ArrayList<>(), itemClickListener);
    }

    public void setPresenter(ShowDocumentsContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
        // Also stored in DataRepository so a recreated fragment, built without this call, can
        // fetch the same presenter in onCreateView or onResume.
        DataRepository.getInstance().setShowDocumentsPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_documents_view, container, false);
        // onCreateView runs before onResume, so the presenter stored by setPresenter is recovered
        // here if this instance was recreated.
        if (mPresenter == null) {
            mPresenter = DataRepository.getInstance().getShowDocumentsPresenter();
        }
        mPresenter.saveCurrentFolderIndex(selectedFolderIndex);
        folderListView = (ListView) view.findViewById(R.id.folderList);
        folderListView.setAdapter(mFoldersAdapter);

        newFolder = view.findViewById(R.id.add_folder);


        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The index is saved before either navigation path, and a folder with news has its
                // notification disabled through the presenter before navigating.
                selectedFolderIndex = position;
                Folder folder = mFoldersAdapter.getItem(selectedFolderIndex);
                mPresenter.saveCurrentFolderIndex(selectedFolderIndex);
                if (folder.isHasNews()) {
                    mPresenter.disableNotificationFolder(folder);
                }
                // The "Photos" id, matched ignoring case, goes to the presenter's gallery instead
                // of a file list.
                if (folder.getIdFolder().equalsIgnoreCase("Photos")) {

                    mPresenter.openPhotoGallery();
                } else {
                    if (folder.isHasNews()) {
                        // For a folder with news, the DocumentsView drops its reference to this
                        // fragment before the file list takes over.
                        documentsView.setFolderListSmartphoneFragment(null);
                    }

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // popBackStack only queues a pop, so the loop queues one pop per current
                    // entry, and these run ahead of the replace committed below.
                    for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                        fm.popBackStack();
                    }
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    // A fresh file list fragment is built on each tap and given the presenter,
                    // view, index and folder before it is registered with the DocumentsView and
                    // shown.
                    fileListSmartphoneFragment = new FileListSmartphoneFragment();
                    fileListSmartphoneFragment.setPresenter(mPresenter);
                    fileListSmartphoneFragment.setDocumentsView(documentsView);
                    fileListSmartphoneFragment.setIndexSelectedFolder(selectedFolderIndex);
                    fileListSmartphoneFragment.setSelectedFolder(folder);
                    documentsView.setFileListSmartphoneFragment(fileListSmartphoneFragment);
                    transaction.replace(R.id.frameLayout, fileListSmartphoneFragment);

                    // Kept off the back stack, so Back does not undo this replace to bring the
                    // folder list back.
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                }
            }
        });

        newFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                // Passing null as the folder puts the name dialog in create mode.
                setFolderPopUp(dialogBuilder, inflater, null);
            }
        });
        emptyStateImage = (ImageView) view.findViewById(R.id.emptyStateDocumentImage);
        emptyStateTitle = (TextView) view.findViewById(R.id.emptyDocumentsTitle);
        emptyStateDescription = (TextView) view.findViewById(R.id.emptyDocumentsDescription);
        folderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }


    /**
     * Builds the name dialog used for both create and rename: a null selectedFolder means create,
     * otherwise the label, field and button text come from the folder. In both cases newFolder
     * receives the typed name together with selectedFolder, so the presenter gets null for a new
     * folder.
     */
    private void setFolderPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Folder selectedFolder) {

        View dialogView = inflater.inflate(R.layout.new_folder_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        EditText folderNameEditText = (EditText) dialogView.findViewById(R.id.folderNameEditText);
        RelativeLayout layout = dialogView.findViewById(R.id.popupNewFolderRelative);
        TextView next = dialogView.findViewById(R.id.new_folder_next);

        if (selectedFolder != null) {
            ((TextView) dialogView.findViewById(R.id.newFolderLabel)).setText(selectedFolder.getName());
            folderNameEditText.setText(selectedFolder.getName());
            next.setText(getResources().getString(R.string.mod_report_rename));
        }

        TextView cancel = dialogView.findViewById(R.id.new_folder_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String folderName = folderNameEditText.getText().toString();
                // Only an empty string is rejected, with the error shown on the field and the
                // dialog left open; a name made of spaces passes because no trimming is done.
                if (!folderName.isEmpty()) {

                    mPresenter.newFolder(folderName, selectedFolder);
                    alertDialog.dismiss();
                } else {
                    folderNameEditText.setError(getResources().getString(R.string.folder_error));
                }
            }
        });
        alertDialog.show();
        // Touches outside no longer dismiss the dialog, and the window background is made
        // transparent so only the inflated layout is drawn.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Handed to the adapter in onCreate; the adapter calls it with a row's folder, which opens the
     * edit menu for that folder.
     */
    OnEditFolderClickListener itemClickListener = new OnEditFolderClickListener() {
        @Override
        public void onEditFolderClick(Folder selectedFolder) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getLayoutInflater();
            setMenuPopUp(dialogBuilder, inflater, selectedFolder);
        }
    };

    /**
     * Both branches hand the list to the adapter, and only which views are visible differs: an
     * empty list selects the empty state. folders must be non-null.
     */
    public void showFolders(ArrayList<Folder> folders) {
        Log.i("FFF", "showFolders");

        if (folders.size() > 0)
        {
            showDocumentList();
            mFoldersAdapter.replaceData(folders);

        } else {
            showEmptyState();
            mFoldersAdapter.replaceData(folders);

        }
    }





    public void setDocumentsView(DocumentsView mDocumentsView) {
        documentsView = mDocumentsView;
    }

    public void showEmptyState() {
        Log.i("FFF", "showEmptyState");
        folderListView.setVisibility(View.GONE);

        // The && short-circuits, so getFolderByPosition is queried only when the presenter has
        // cached folders; both outcomes hide the list and show the image, title and description.
        if (mPresenter.getCachedFolderCount() != 0 &&
                (mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.INSPECTION_FOLDER) ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_INSPECTION_FOLDER) ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DIARY_FOLDER) ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DIARY_FOLDER) ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.DAILY_FOLDER) ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase("Photos") ||
                        mPresenter.getFolderByPosition(selectedFolderIndex).getIdFolder().equalsIgnoreCase(Costants.SHARED_DAILY_FOLDER))) {


            emptyStateImage.setVisibility(View.VISIBLE);

            emptyStateDescription.setVisibility(View.VISIBLE);

            emptyStateTitle.setVisibility(View.VISIBLE);
        } else {
            emptyStateImage.setVisibility(View.VISIBLE);
            emptyStateDescription.setVisibility(View.VISIBLE);
            emptyStateTitle.setVisibility(View.VISIBLE);

        }
    }

    private void showDocumentList() {
        folderListView.setVisibility(View.VISIBLE);
        emptyStateImage.setVisibility(View.GONE);
        emptyStateDescription.setVisibility(View.GONE);
        emptyStateTitle.setVisibility(View.GONE);

    }

    /**
     * Edit menu for one folder. Rename opens the name dialog in rename mode and closes this menu;
     * delete asks the presenter to remove the folder and closes the menu.
     */
    public void setMenuPopUp(AlertDialog.Builder dialogBuilder, LayoutInflater inflater, Folder selectedFolder) {
        View dialogView = inflater.inflate(R.layout.folder_edit_popup, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        ((TextView) dialogView.findViewById(R.id.folderName)).setText(selectedFolder.getName());

        TextView renameFolder = dialogView.findViewById(R.id.folder_rename);

        renameFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = getLayoutInflater();
                setFolderPopUp(dialogBuilder, inflater, selectedFolder);
                alertDialog.dismiss();
            }
        });


        TextView deleteFolder = dialogView.findViewById(R.id.folder_delete);

        deleteFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPresenter.deleteFolder(selectedFolder);
                alertDialog.dismiss();
                // Called directly so the presenter's start() runs again after the delete request.
                onResume();
            }
        });

        TextView cancel = dialogView.findViewById(R.id.folder_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}
