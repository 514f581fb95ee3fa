package obronix.me.beta.documents.showDocuments.util;

import obronix.me.beta.R;
import obronix.me.beta.cameraBurst.CameraBurstUtils;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.documents.showDocuments.ShowDocumentsContract;
import obronix.me.beta.documents.showDocuments.uploadImage.UploadImageActivity;
import obronix.me.beta.mainActivity.DraggableFragment;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * The add-file choice of the documents screens. Every device can pick PDFs to upload (request
 * 871) or take one photo, edit it and upload it to the selected folder notifying chosen members
 * (UploadImageActivity). The phone screen also offers burst photos (request 869) and a file upload
 * that notifies chosen project members (first and second file popups, file picked with request 0).
 */
public class PopupManager {

    public static void showActionChoicePopup(final DraggableFragment fragment) {
        final ShowDocumentsContract.Presenter presenter = DataRepository.getInstance().getShowDocumentsPresenter();
        final boolean smartphone = presenter.isSmartphone();
        ArrayList<String> actions = new ArrayList<>();
        actions.add(fragment.getString(R.string.documents_choice_upload_pdf));
        actions.add(fragment.getString(R.string.documents_choice_photo_notify));
        if (smartphone) {
            actions.add(fragment.getString(R.string.takeMutiplePics));
            actions.add(fragment.getString(R.string.documents_choice_upload_notify));
        }

        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.documents_choice_title)
                .setItems(actions.toArray(new String[0]), (dialog, which) -> {
                    if (which == 0) {
                        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        chooseFile.setType("application/pdf");
                        fragment.startActivityForResult(chooseFile, 871);
                    } else if (which == 1) {
                        fragment.startActivity(new Intent(fragment.getActivity(), UploadImageActivity.class));
                    } else if (which == 2) {
                        CameraBurstUtils.openCameraView(fragment.getActivity(), fragment, 869, false, false);
                    } else {
                        presenter.getProjectMembers();
                    }
                })
                .show();
    }
}
