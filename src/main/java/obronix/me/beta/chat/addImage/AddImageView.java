/*
 * Fragment that loads the image file named by the "image" argument into a PhotoEditorView, wraps
 * it in a PhotoEditor and lets the user send it or cancel. Sending shows the loader and hands the
 * editor to the presenter; the presenter answers through onImageSent, which hides the loader and
 * finishes the activity, or through showMessageDialog, which hides it and shows the message.
 */
package obronix.me.beta.chat.addImage;

import obronix.me.beta.R;
import obronix.me.beta.utils.Util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

/**
 * Shows the photo just taken (path in the "image" argument) in a PhotoEditor and sends it to the
 * open chat dialog.
 */
public class AddImageView extends Fragment implements AddImageContract.View {

    private AddImageContract.Presenter mPresenter;
    private PhotoEditor mPhotoEditor;

    public static AddImageView newInstance() {
        return new AddImageView();
    }

    @Override
    public void setPresenter(AddImageContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chat_add_image, container, false);

        PhotoEditorView photoEditorView = root.findViewById(R.id.photo_editor_view);
        // Without arguments or without the key, the editor starts on an empty source image.
        String imagePath = getArguments() != null ? getArguments().getString("image") : null;
        if (imagePath != null) {
            photoEditorView.getSource().setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        // The editor wraps the view whose source was just set; the presenter receives this editor,
        // not a bitmap.
        mPhotoEditor = new PhotoEditor.Builder(getActivity(), photoEditorView).build();

        root.findViewById(R.id.send_image_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader stays up until the presenter calls onImageSent or showMessageDialog,
                // both of which hide it.
                showLoader();
                mPresenter.sendImage(mPhotoEditor);
            }
        });
        root.findViewById(R.id.cancel_image_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without calling the presenter.
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the interactor this activity for its strings and table names before any send.
        mPresenter.start();
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    @Override
    public void showLoader() {
        Util.showLoader(getActivity());
    }

    @Override
    public void onImageSent() {
        hideLoader();
        getActivity().finish();
    }

    @Override
    public void showMessageDialog(String title, String message, Drawable icon) {
        hideLoader();
        // The OK button's listener is empty; the dialog only informs.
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
}
