/*
 * Full-screen camera for taking a square picture or picking one from the device gallery. The image
 * goes to EditActivity through the DataRepository singleton, along with a quality mode. The mode,
 * opt or no_opt, follows a switch whose state persists in the pic_hd_checked preference. When the
 * editor returns OK, the activity forwards its result string to its own caller and finishes. It
 * also hosts a popup listing gallery photos, mirroring each selection into the repository and the
 * presenter, and finishes with the source extra once that popup closes with photos selected.
 */
package obronix.me.beta.camera;

import obronix.me.beta.R;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.cameraBurst.Util.PopupManager;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.gallery.adapter.GalleryInterface;
import obronix.me.beta.gallery.model.ItemGallery;
import obronix.me.beta.gallery.model.PhotoGallery;
import obronix.me.beta.gallery.popup.GalleryPopupInterface;
import obronix.me.beta.gallery.popup.PopupGalleryListPhoto;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.Util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.zires.switchsegmentedcontrol.ZiresSwitchSegmentedControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CameraActivity extends AppCompatActivity implements GalleryInterface, GalleryPopupInterface {
    /**
     * Request codes that tell the two onActivityResult branches apart: 1212 for the system image
     * picker, 1213 for the editor.
     */
    private final int GALLERY_REQUEST_CODE = 1212;
    private final int EDIT_REQUEST_CODE = 1213;
    private Activity activity;
    private PopupManagerCamera popupChoose;

    private CameraPresenter presenter;
    private PopupGalleryListPhoto popupGalleryListPhoto;
    /**
     * Integer read from the source intent extra and returned unchanged when the gallery popup
     * closes with photos selected. It stays 0 when the intent has no extras.
     */
    private int source;

    ZiresSwitchSegmentedControl switchControl;
    /**
     * Quality mode sent to EditActivity: opt when the switch is off, no_opt when it is on.
     */
    private String modality = "opt";

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean vMode = prefs.getBoolean("pic_hd_checked", false);

        // Only a true preference changes anything here; a false one leaves the current modality
        // and switch as they are.
        if (vMode) {
            modality = "no_opt";
            if (switchControl != null) {
                switchControl.setChecked(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(R.layout.activity_camera);
        CameraView camera = findViewById(R.id.camera);
        camera.setMode(Mode.PICTURE);
        activity = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getInt("source");
        }
        // Binding the camera to this activity's lifecycle opens and closes it with the activity,
        // so no manual start or stop is needed.
        camera.setLifecycleOwner(this);
        camera.setPictureMetering(false);
        presenter = new CameraPresenter(Injection.provideDataRepository(this), this);
        // A 1:1 aspect ratio with zero tolerance, applied to both the picture and the preview so
        // the preview shows the same square framing as the saved shot.
        SizeSelector width = SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0);
        camera.setPictureSize(width);
        camera.setPreviewStreamSize(width);

        switchControl = findViewById(R.id.zires_switch);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean vMode = prefs.getBoolean("pic_hd_checked", false);

        if (vMode) {
            modality = "no_opt";
            switchControl.setChecked(true);
        }

        switchControl.setOnToggleSwitchChangeListener(new ZiresSwitchSegmentedControl.OnSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(boolean mIsToggleOn) {

                //false   ottimizzato
                //true  NON ottimizzato

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                // The choice is saved to pic_hd_checked at once. commit writes synchronously, so
                // onCreate and onResume read the new value next time.
                if (mIsToggleOn) {
                    modality = "no_opt";
                    // Only turning HD on shows the quality warning.
                    PopupManager.showWarningQualityPopup(activity);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pic_hd_checked", true);
                    editor.commit();
                } else {
                    modality = "opt";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("pic_hd_checked", false);
                    editor.commit();

                }

            }
        });

        findViewById(R.id.close).setOnClickListener(view -> activity.finish());

        ImageButton flash = findViewById(R.id.flash_image);
        findViewById(R.id.flash).setOnClickListener(view -> {
            // The button toggles only between ON and OFF; AUTO and TORCH leave both the flash and
            // its icon unchanged.
            switch (camera.getFlash()) {
                case ON:
                    camera.setFlash(Flash.OFF);
                    flash.setBackground(getDrawable(R.drawable.flash_off));
                    break;

                case AUTO:
                    break;

                case OFF:
                    camera.setFlash(Flash.ON);
                    flash.setBackground(getDrawable(R.drawable.flash_on));
                    break;

                case TORCH:
                    break;
            }
        });

        findViewById(R.id.captureFromGallery).setOnClickListener(view -> {
            // A new popup is built on every tap and kept in popupChoose so onPause can close it.
            popupChoose = new PopupManagerCamera((CameraActivity) activity, presenter);
        });

        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // A flash overlay is shown, faded from full to zero opacity over 310 ms, then
                // hidden when the animation ends.
                final FrameLayout outsideFrame = findViewById(R.id.pnlFlash);
                outsideFrame.setVisibility(View.VISIBLE);
                AlphaAnimation animationss = new AlphaAnimation(1.0f, 0.0f);
                animationss.setDuration(310);
                animationss.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        outsideFrame.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                outsideFrame.startAnimation(animationss);
                // The bitmap is handed over through the DataRepository singleton. The editor is
                // started for a result so its outcome returns to onActivityResult.
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        DataRepository.getInstance().setCurrentPhoto(bitmap);
                        Intent intent = new Intent(activity, EditActivity.class);
                        intent.putExtra("source", "cameraBurst");
                        intent.putExtra("modality", modality);

                        startActivityForResult(intent, EDIT_REQUEST_CODE);
                    }
                });
            }
        });

        final ImageButton takePhoto = findViewById(R.id.capture);
        takePhoto.setOnClickListener(view -> {
            // Clicks already arrive on the UI thread, so runOnUiThread runs this pulse at once,
            // before takePicture is called.
            CameraActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scales the button to 1.2 over 310 ms; with one reversed repeat it returns to
                    // 1.0, taking 620 ms in total.
                    ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(takePhoto,
                            PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                    scaleDown.setDuration(310);
                    scaleDown.setRepeatCount(1);
                    scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
                    scaleDown.start();

                }
            });
            // The captured image arrives asynchronously in onPictureTaken above.
            camera.takePicture();
        });
    }

    public String getModality() {
        return this.modality;
    }

    /**
     * Opens the system image picker on external images. The chosen image comes back in
     * onActivityResult under GALLERY_REQUEST_CODE.
     */
    public void getSinglePic() {

        //Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //Start Intent
        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code, or with a result other than RESULT_OK, are ignored.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            //data.getData return the content URI for the selected Image
            if (data == null) {
                return;
            }
            Log.i("onIIre", "onActivityResult");
            try {
                // The stream is closed right after decoding. An IOException from opening or
                // closing it is printed, and the editor is not started.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                //Get the Image from data
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // Change image orientation if defined
                bitmap = rotate(bitmap, data.getData());
                DataRepository.getInstance().setCurrentPhoto(bitmap);
                Intent intent = new Intent(activity, EditActivity.class);
                intent.putExtra("source", "gallery");
                intent.putExtra("modality", modality);

                startActivityForResult(intent, EDIT_REQUEST_CODE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.i("FEFWF", "finis");
            Intent intent = new Intent();
            // Passes the editor's result string on to this activity's caller, then finishes so the
            // caller receives it.
            intent.putExtra("result", data.getStringExtra("result"));
            setResult(RESULT_OK, intent );
            activity.finish();
        }
    }

    /**
     * Turns a picked image upright using its EXIF orientation, assuming normal when no EXIF data
     * can be read. Only the 90, 180 and 270 rotations are applied; any other orientation value,
     * such as a mirrored one, returns the bitmap unchanged.
     */
    private Bitmap rotate(Bitmap bitmap, Uri imagePath) {
        ExifInterface exifInterface = FileUtils.getExifInterfaceFromUri(this, imagePath);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (exifInterface != null) {
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering. For example, a
     * 90-degree turn of a 400x300 image gives 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onItemSelected(PhotoGallery photo) {
        // Each selection change updates both the repository's selected list, which onGalleryClosed
        // checks, and the presenter's report.
        DataRepository.getInstance().addPhotoGallerySelected(photo);
        presenter.addPhotoReport(photo);
    }

    @Override
    public void onItemDeselected(PhotoGallery photo) {
        DataRepository.getInstance().removePhotoGallerySelected(photo);
        presenter.removePhotoReport(photo);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any open popup is closed when the activity pauses.
        if (popupChoose != null) {
            popupChoose.closePopup();
        }

        if (popupGalleryListPhoto != null) {
            popupGalleryListPhoto.close();
        }
    }

    @Override
    public void onGalleryClosed() {
        // Closing the gallery with nothing selected keeps the camera open; the gallery can be opened again.
        if (DataRepository.getInstance().getPhotosGallerySelected() == null || DataRepository.getInstance().getPhotosGallerySelected().size() == 0) {
            popupGalleryListPhoto = null;
            return;
        }
        // With photos selected, the popup closes and the activity returns RESULT_OK carrying
        // source. If the popup field is already null, nothing happens.
        if (popupGalleryListPhoto != null) {
            popupGalleryListPhoto.close();
            Intent intent = new Intent();
            intent.putExtra("source", source);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onGalleryItemsRetrieved(ArrayList<ItemGallery> items) {
        // The popup is built only once. Later item lists are ignored until the field is cleared,
        // which onGalleryClosed does when nothing was selected.
        if (popupGalleryListPhoto == null) {
            popupGalleryListPhoto = new PopupGalleryListPhoto(this, items, this, this);
        }
    }

    @Override
    public void onLongTapListener() {
        //non fa nulla nell'attività di camera
    }
}
