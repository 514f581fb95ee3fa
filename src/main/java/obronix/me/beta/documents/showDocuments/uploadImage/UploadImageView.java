/*
 * Shows the photo in an editor and sends it in steps through the presenter. Send asks for the
 * project members, and showFirstFilePopUp lets the user tick them. saveAndUpload then writes the
 * edited image to a file the presenter picks and passes the path, the name and the ticked members
 * for upload into the folder at the presenter's selected index. The presenter must be set before
 * onResume, which calls it, and a finished upload closes the host activity.
 */
package obronix.me.beta.documents.showDocuments.uploadImage;

import obronix.me.beta.R;
import obronix.me.beta.data.source.model.ProjectMember;
import obronix.me.beta.documents.showDocuments.adapter.ShareFileAdapter;
import obronix.me.beta.utils.Util;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.SaveSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the photo just taken (path in the "image" argument) in a PhotoEditor. Send asks for the
 * project members to notify, saves the edited photo and uploads it to the selected folder.
 */
public class UploadImageView extends Fragment implements UploadImageContract.View {

    private UploadImageContract.Presenter mPresenter;
    /**
     * Built in onCreateView; saveAndUpload writes this editor's image, so it needs the view
     * created first.
     */
    private PhotoEditor mPhotoEditor;

    public static UploadImageView newInstance() {
        return new UploadImageView();
    }

    @Override
    public void setPresenter(UploadImageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat_add_image, container, false);

        PhotoEditorView photoEditorView = root.findViewById(R.id.photo_editor_view);
        String imagePath = getArguments() != null ? getArguments().getString("image") : null;
        if (imagePath != null) {
            // decodeFile returns null when the file cannot be decoded, which leaves the source
            // empty; with no path the source stays empty too.
            photoEditorView.getSource().setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        mPhotoEditor = new PhotoEditor.Builder(getActivity(), photoEditorView).build();

        // Send does not upload; it only asks the presenter for the project members.
        root.findViewById(R.id.send_image_chat).setOnClickListener(v -> mPresenter.getProjectMembers());
        root.findViewById(R.id.cancel_image_chat).setOnClickListener(v -> getActivity().finish());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the interactor this activity for its strings and table names.
        mPresenter.start();
    }

    /**
     * The members to notify, all checked at first; next saves the edited photo and uploads it with
     * the checked members.
     */
    public void showFirstFilePopUp(final ArrayList<ProjectMember> projectMembers) {
        View dialogView = getLayoutInflater().inflate(R.layout.new_file_popup_2, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setView(dialogView).create();
        final CheckBox checkAll = dialogView.findViewById(R.id.checkAll);
        final TextView labelCheck = dialogView.findViewById(R.id.label_check);
        final ListView listView = dialogView.findViewById(R.id.new_file_email_selection);
        // The next button reads the adapter state by index against this same list, so the two must
        // keep the same order and size.
        final ShareFileAdapter adapter = new ShareFileAdapter(projectMembers);
        listView.setAdapter(adapter);

        checkAll.setOnClickListener(v -> {
            // The box sets or clears every row, then the label switches to the opposite action and
            // the list redraws.
            if (checkAll.isChecked()) adapter.setAll(); else adapter.resetAll();
            labelCheck.setText(getString(checkAll.isChecked() ? R.string.check_box_deselct_all : R.string.check_box_selct_all));
            adapter.notifyDataSetChanged();
        });
        dialogView.findViewById(R.id.new_file_phase_2_2_cancel).setOnClickListener(v -> alertDialog.dismiss());
        dialogView.findViewById(R.id.new_file_phase_2_2_next).setOnClickListener(v -> {
            ArrayList<ProjectMember> users = new ArrayList<>();
            // Keeps each member whose state is 1: with rows 2 and 5 ticked, users holds members 2
            // and 5 in that order.
            for (int i = 0; i < projectMembers.size(); i++) {
                if (adapter.getState()[i] == 1)
                    users.add(projectMembers.get(i));
            }
            // The popup closes before saving starts, so an error shows as a separate dialog.
            alertDialog.dismiss();
            saveAndUpload(users);
        });
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void saveAndUpload(final ArrayList<ProjectMember> users) {
        // A null file stops here with an error, and nothing is uploaded.
        File file = mPresenter.saveImage(mPhotoEditor);
        if (file == null) {
            showMessage(getString(R.string.alert_error_title), getString(R.string.alert_error_message));
            return;
        }
        // The editor writes to the file's path with default settings and reports the outcome
        // through the listener.
        mPhotoEditor.saveAsFile(file.getAbsolutePath(), new SaveSettings.Builder().build(), new PhotoEditor.OnSaveListener() {
            @Override
            public void onSuccess(String imagePath) {
                // The folder is read at the moment the save succeeds, so it is whichever index is
                // selected then.
                mPresenter.uploadImage(mPresenter.getFolderByPosition(mPresenter.getSelectedFolderIndex()),
                        imagePath, file.getName(), users);
            }

            @Override
            public void onFailure(Exception exception) {
                // The screen stays open after a failed save, so Send can be pressed again.
                showMessage(getString(R.string.alert_error_title), getString(R.string.alert_error_message));
            }
        });
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void showLoaderPercentage() {
        Util.showLoaderPercentage(getActivity());
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void hideLoaderPercentage(int error) {
        Util.hideLoaderPercentage(getActivity(), error);
    }

    @Override
    public void showMessage(String title, String message) {
        showMessageDialog(title, message, null);
    }

    @Override
    public void onImageSent() {
        hideLoader();
        getActivity().finish();
    }

    @Override
    public void showMessageDialog(String title, String message, Drawable icon) {
        // Every message first hides the loader, so an error also ends a running loader.
        hideLoader();
        new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                .setTopColorRes(R.color.myOBRONIX_primary)
                .setButtonsColorRes(R.color.myOBRONIX_secondary)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, v -> { })
                .show();
    }

    /**
     * The photo is in the selected folder now: its news flag is cleared for this user and the
     * screen closes.
     */
    @Override
    public void disableNotificationAtSelectedFolder() {
        // The folder is looked up again by the selected index here; it is not kept from the upload
        // call.
        mPresenter.getFolderByPosition(mPresenter.getSelectedFolderIndex()).setHasNews(false);
        onImageSent();
    }
}
