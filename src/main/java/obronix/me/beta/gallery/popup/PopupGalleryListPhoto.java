/*
 * Shows a dialog listing gallery day groups through a GalleryItemAdapter in selection mode, as
 * soon as it is constructed. Before the adapter is created, the shared selected-photo list in
 * DataRepository is replaced with an empty one. Tapping the close area dismisses the dialog and
 * then calls onGalleryClosed. close() lets the owner dismiss the dialog from outside without that
 * callback.
 */
package obronix.me.beta.gallery.popup;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.adapter.GalleryItemAdapter;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * Classe popup lista di foto gallery
 */

public class PopupGalleryListPhoto {
    private AlertDialog alertDialog;
    private GalleryItemAdapter photoGridAdapter;
    private ListView listView;

    public PopupGalleryListPhoto(Activity activity, ArrayList<ItemGallery> list, GalleryInterface view, final GalleryPopupInterface popupInterface) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.gallery_popup, null);

        dialogBuilder.setView(layout);

        alertDialog = dialogBuilder.create();

        // Done before the adapter is built, so a selection left over from an earlier popup does
        // not carry over into this one.
        DataRepository.getInstance().setPhotoGallerySelected(new ArrayList<PhotoGallery>());

        photoGridAdapter = new GalleryItemAdapter(activity, list, view);
        photoGridAdapter.setSelectModeActive(true);

        listView = (ListView)layout.findViewById(R.id.list_view);
        listView.setAdapter(photoGridAdapter);

        RelativeLayout close_popup = (RelativeLayout) layout.findViewById(R.id.close_popup);
        close_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                popupInterface.onGalleryClosed();
            }
        });

        // Any exception from show or the window setup is swallowed, so a failure leaves no dialog
        // on screen and nothing is reported to the caller.
        try{
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
            // Requests that the soft keyboard stay visible while the dialog is shown.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception e){

        }



    }

    /**
     * Dismisses without calling onGalleryClosed, unlike the close area. The null check guards a
     * dialog that was never created.
     */
    public void close() {
        if(alertDialog != null) alertDialog.dismiss();
    }

}
