/*
 * Fragment listing the selected task's attachments, with a system picker to attach more PDFs and
 * an overlay PDF viewer. It fills the list from the presenter on each resume. It forwards picked
 * URIs to the presenter for upload while a progress dialog is shown. Refreshed lists, loader
 * changes and files to open come back through the contract's view methods. setPresenter must be
 * called before the fragment can load anything.
 */
package obronix.me.beta.task.documentView;

import obronix.me.beta.R;
import obronix.me.beta.documents.showDocuments.model.Document;
import obronix.me.beta.task.documentView.adapters.TaskDocumentAdapter;
import obronix.me.beta.utils.Costants;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.ArrayList;

public class TaskDocumentView extends Fragment implements TaskDocumentContract.View {

    private TaskDocumentContract.Presenter presenter;
    private ListView listView;
    private RelativeLayout emptyRelative, pdfLayout;
    private RelativeLayout relativeConfirmAdd, backIcon;
    /**
     * Holds this fragment for the anonymous listeners and for getActivityMethod.
     */
    private TaskDocumentView mFragment;
    private ArrayList<Document> documents = new ArrayList<>();
    /**
     * Upload progress dialog, created in onActivityResult and closed only through
     * hideLoaderDocument; it is separate from the Util loader used by showLoader.
     */
    private ProgressDialog progressDialog;
    private PDFView pdfView;
    private RelativeLayout backLayoutPdf;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the file picker;
        // the null check covers a fragment resumed before setPresenter was called.
        if(presenter!=null) this.presenter.start();
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.calendar_task_document, container, false);

        mFragment = this;

        TextView createNewView = (TextView)root.findViewById(R.id.createNew);
        TextView addMemberView = (TextView)root.findViewById(R.id.add_member_first);
        emptyRelative = (RelativeLayout)root.findViewById(R.id.empty_relative);
        relativeConfirmAdd =(RelativeLayout)root.findViewById(R.id.relative_confirm_add);
        backIcon =(RelativeLayout)root.findViewById(R.id.backIcon);
        listView= (ListView)root.findViewById(R.id.itemList);
        pdfView= (PDFView)root.findViewById(R.id.pdfView);
        pdfLayout = (RelativeLayout)root.findViewById(R.id.pdfLayout);
        backLayoutPdf = (RelativeLayout)root.findViewById(R.id.back_layout_pdf);

        // The back icon and the confirm button below both just pop the fragment back stack.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The create-new text and the add-first text both open the same picker.
        createNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachNewDocument();
            }
        });

        addMemberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachNewDocument();
            }
        });

        relativeConfirmAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        backLayoutPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfLayout.setVisibility(View.GONE);
            }
        });

        return root;
    }


    @Override
    public void setPresenter(TaskDocumentContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public Activity getActivityMethod(){
        return mFragment.getActivity();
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
    public void hideLoaderDocument() {
        if (this.progressDialog!=null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void showDocuments(ArrayList<Document> documents) {
        // An empty list shows the empty-state layout and clears the adapter so no old rows remain.
        // Otherwise a new adapter, given the presenter, is built on every call.
        if (documents.size()==0) {
            emptyRelative.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
        }else {
            emptyRelative.setVisibility(View.GONE);
            TaskDocumentAdapter myAdapter = new TaskDocumentAdapter(documents,presenter);
            listView.setAdapter(myAdapter);
        }

    }

    private void attachNewDocument(){
        // ACTION_OPEN_DOCUMENT with EXTRA_ALLOW_MULTIPLE lets the user pick several PDFs at once.
        // The result comes back to onActivityResult under Costants.TASK_DOCUMENT.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        intent.setType("application/pdf");
        mFragment.startActivityForResult(intent,Costants.TASK_DOCUMENT);
    }

    @Override
    public void showPDFFile(File file){
        // The PDF opens in the overlay within this layout, loaded from a file URI; the back layout
        // hides the overlay again.
        pdfLayout.setVisibility(View.VISIBLE);
        Uri path = Uri.fromFile(file);
        pdfView.fromUri(path).load();
    }

    @Override
    public void showImageFile(File file){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted pick for this request is handled, so a cancelled picker shows no
        // dialog.
        if(requestCode==Costants.TASK_DOCUMENT && resultCode==Activity.RESULT_OK){
            // The dialog is indeterminate and not cancelable, so it stays until hideLoaderDocument
            // runs.
            this.progressDialog = ProgressDialog.show(getContext(),getString(R.string.calendar_task_document_loader_title),getString(R.string.calendar_task_document_loader_subtitle),true,false);
            this.progressDialog.show();
            ArrayList<Uri> uris = new ArrayList<>();
            if(data != null) {
                // Several selected files arrive in ClipData, while a single one arrives through
                // getData. Either way the presenter gets a list; for example, three picked PDFs
                // give three URIs.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        uris.add(uri);
                    }
                } else {
                    uris.add(data.getData());
                }
                presenter.uploadPdfAttached(uris);
            }
        }
    }

}
