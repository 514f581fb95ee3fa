/*
 * Builds and shows, inside its constructor, a choice dialog on the camera screen that offers
 * gallery images or a single picture. The first option asks the presenter for gallery items and
 * closes the dialog. The second calls the activity's getSinglePic and leaves the dialog open until
 * closePopup or cancel dismisses it. The delete row of the inflated menu layout is hidden.
 */
package obronix.me.beta.camera;

import obronix.me.beta.R;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class PopupManagerCamera {

    private static final int GALLERY_REQUEST_CODE = 1212;

    private CameraActivity activity;
    private AlertDialog alertDialog;

    public PopupManagerCamera(final CameraActivity activity, final CameraPresenter presenter) {

        this.activity = activity;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with a null parent because the dialog supplies the container. Its
        // menu rows are reused here under new labels set below.
        View view = inflater.inflate(R.layout.report_menu_popup, null);
        dialogBuilder.setView(view);

        alertDialog = dialogBuilder.create();

        //LABEL
        TextView titleTextView = view.findViewById(R.id.modMenuLabel);
        titleTextView.setText(activity.getString(R.string.choose_popup));

        //BUTTONS
        TextView modifyButton = view.findViewById(R.id.modifyButton);
        modifyButton.setText(activity.getString(R.string.choose_popup_1));
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //FROM GALLERY TO POP UP GALLERY
                presenter.getGalleryItems();
                // The dialog closes right after the request; the items arrive later through the
                // presenter's callback to the activity.
                alertDialog.dismiss();
            }
        });

        TextView shareButton = view.findViewById(R.id.modShare);
        shareButton.setText(activity.getString(R.string.choose_popup_2));
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //SINGLE PICTURE
                activity.getSinglePic();
            }
        });

        TextView deleteButton = view.findViewById(R.id.modMenuDelete);
        // The delete row is hidden because this dialog offers only the two choices.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        TextView cancelButton = view.findViewById(R.id.modMenuCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
        // Makes the window frame transparent so only the inflated layout's own background is
        // drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lets the activity close the dialog from outside, which the single-picture option needs
     * because it does not dismiss the dialog itself.
     */
    public void closePopup() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
