/*
 * Shows a dialog that offers two ways to add pictures to the camera burst screen. The first option
 * asks the presenter for gallery items. The second checks storage permission, then opens a
 * multi-image picker, records a tag and hands the chosen URIs to the presenter for saving. The
 * dialog reuses a generic menu layout, so this code relabels its rows, hides the delete row and
 * wires the cancel row to dismiss. The dialog object is built before any handler is attached so
 * that the handlers can close it.
 */
package obronix.me.beta.cameraBurst;

import obronix.me.beta.R;
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.util.List;

public class PopupManagerCameraBurst {

  private final static int GALLERY_REQUEST_CODE = 1212;

  public static void showGalleryChoosePopup(final CameraBurstActivity activity,
      final CameraBurstPresenter presenter) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Get the layout inflater
    LayoutInflater inflater = LayoutInflater.from(activity);

    // Inflated with a null parent because the dialog provides its own container, so the layout
    // root's own layout params are not applied.
    View view = inflater.inflate(R.layout.report_menu_popup, null);
    builder.setView(view);
    // Created before the click handlers are set, because the picker and cancel handlers capture
    // this instance to dismiss it.
    final AlertDialog alertDialog = builder.create();

    TextView titleLabel = (TextView) view.findViewById(R.id.modMenuLabel);
    titleLabel.setText(activity.getString(R.string.choose_popup));

    TextView labelPicture = (TextView) view.findViewById(R.id.modifyButton);
    labelPicture.setText(activity.getString(R.string.choose_popup_1));
    labelPicture.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This option does not dismiss the dialog; only the picker path and the cancel row close
        // it.
        presenter.getGalleryItems();
      }
    });
    TextView addAttachiment = (TextView) view.findViewById(R.id.modShare);
    addAttachiment.setText(activity.getString(R.string.choose_popup_2));
    addAttachiment.setVisibility(View.VISIBLE);
    addAttachiment.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Both the picker launch and the dismissal sit inside the granted callback, so the dialog
        // stays open until that callback runs.
        StoragePermissionManager.validatePermission(activity,
            new StoragePermissionManager.OnPermissionGrantedListener() {
              @Override public void onPermissionGranted() {
                TedImagePicker.with(activity)
                    .title(activity.getString(R.string.multipleImagesTitle))
                    .buttonText(activity.getString(R.string.multipleImagesDoneButton))
                    .mediaType(MediaType.IMAGE)
                    .startMultiImage(new OnMultiSelectedListener() {
                      @Override public void onSelected(List<? extends Uri> uriList) {
                        // The tag is recorded before the selected URIs are passed on for saving.
                        SendinBlueUtils.writeTagToSB("inspSavePicAtt");
                        presenter.saveMultipleImagesFromPhoneGallery(uriList);
                      }
                    });
                // Runs as soon as the picker is launched, not when the user finishes selecting.
                alertDialog.dismiss();
              }
            });

      }
    });

    final TextView deleteMenu = (TextView) view.findViewById(R.id.modMenuDelete);
    // The shared layout's delete row is hidden for this menu.
    deleteMenu.setVisibility(View.GONE);
    deleteMenu.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
      }
    });

    TextView cancelMenu = (TextView) view.findViewById(R.id.modMenuCancel);
    cancelMenu.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        alertDialog.dismiss();
      }
    });
    alertDialog.show();
    // Makes the window background transparent so only the inflated layout's own drawing is
    // visible.
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
}
