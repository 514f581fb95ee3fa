/*
 * Builds and shows a confirmation dialog for deleting photos, as soon as it is constructed. The
 * cancel text only dismisses the dialog. The delete text hands the whole galleries list to
 * presenter.deletePhotos and then dismisses.
 */
package obronix.me.beta.gallery.popup;

import obronix.me.beta.R;
import obronix.me.beta.gallery.GalleryContract;
import obronix.me.beta.gallery.GalleryView;
import obronix.me.beta.gallery.model.PhotoGallery;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class PopupDelete {
    public PopupDelete(final GalleryView view, GalleryContract.Presenter presenter, final ArrayList<PhotoGallery> galleries) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
        View layout = LayoutInflater.from(view.getContext()).inflate(R.layout.delete_popup, null);

        dialogBuilder.setView(layout);

        final AlertDialog alertDialog = dialogBuilder.create();

        TextView delete_cancel = (TextView) layout.findViewById(R.id.delete_cancel);
        TextView delete_action = (TextView) layout.findViewById(R.id.delete_action);

        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        delete_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog removes nothing itself; deletion is left entirely to the presenter,
                // which runs before the dismiss.
                presenter.deletePhotos(galleries);
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // A tap outside the dialog does nothing. The back key can still cancel it, because
        // setCancelable is left at its default of true.
        alertDialog.setCanceledOnTouchOutside(false);
        // The window background is cleared after show, so only the inflated layout's own
        // background is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}
