/*
 * Square-photo capture screen for the tutorial. The user either shoots with CameraView or picks a
 * gallery image, and either way the bitmap is stored in DataRepository and EditActivity is opened
 * for a result. When the edit screen returns OK, its "result" extra is copied into this activity's
 * own result and the activity finishes, so the caller receives the edited output. If camera
 * permission is denied, a tag is written and the activity finishes with an empty result. The
 * activity field is set during onCreate and used by the close handler, onActivityResult and
 * editPhoto.
 */
package obronix.me.beta.tutorial;

import obronix.me.beta.camera.CameraContract;
import obronix.me.beta.camera.edit.EditActivity;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.Util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.otaliastudios.cameraview.BitmapCallback;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.IOException;
import java.io.InputStream;

public class TutorialCameraActivity  extends AppCompatActivity {

    /**
     * Created in onCreate; building it records a tutorial step.
     */
    private CameraContract.Presenter mPresenter;

    PhotoEditorView photoEditorView;

    /**
     * The two codes tell a gallery pick apart from a return from the edit screen in
     * onActivityResult.
     */
    private final int GALLERY_REQUEST_CODE = 1212;
    private final int EDIT_REQUEST_CODE = 1213;


    /**
     * Assigned in onCreate after the close listener is registered. No click can run before
     * onCreate returns, so the handlers always see it set.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(obronix.me.beta.R.layout.activity_camera_copy);

        photoEditorView = findViewById(obronix.me.beta.R.id.photo_editor_view_new);

        final CameraView camera = findViewById(obronix.me.beta.R.id.camera);
        camera.setMode(Mode.PICTURE);
        // CameraView then opens and closes the camera together with this activity's lifecycle.
        camera.setLifecycleOwner(this);

        mPresenter = new TutorialCameraPresenter(Injection.provideDataRepository(this), this);

        // A 1:1 ratio with a tolerance of 0 accepts only exactly square sizes. Applying it to both
        // the picture and the preview makes the preview match the captured frame.
        SizeSelector width = SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0);

        camera.setPictureSize(width);
        camera.setPreviewStreamSize(width);


        findViewById(obronix.me.beta.R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                activity.finish();
            }
        });

        final ImageButton flash = findViewById(obronix.me.beta.R.id.flash_image);
        findViewById(obronix.me.beta.R.id.flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ON and OFF toggle. Any other mode, such as AUTO or TORCH, matches neither
                // case and the button does nothing.
                switch (camera.getFlash()) {
                    case ON:
                        camera.setFlash(Flash.OFF);
                        flash.setBackground(getDrawable(obronix.me.beta.R.drawable.flash_off));
                        break;
                    case OFF:
                        camera.setFlash(Flash.ON);
                        flash.setBackground(getDrawable(obronix.me.beta.R.drawable.flash_on));
                        break;

                }
            }
        });

        findViewById(obronix.me.beta.R.id.captureFromGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from external image storage. The content Uri comes back under
                // GALLERY_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
            }
        });

        activity = this;
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(@NonNull PictureResult result) {
                // The shot goes to the edit screen, whose result is forwarded in onActivityResult.
                result.toBitmap(new BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        editPhoto(bitmap, "cameraBurst");
                    }
                });
            }
        });
        final ImageButton takePhoto = findViewById(obronix.me.beta.R.id.capture);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pulse scales the button to 1.2 over 310 ms and then, with one REVERSE
                // repeat, back to 1.0, about 620 ms in total.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator holder = ObjectAnimator.ofPropertyValuesHolder(
                                takePhoto,
                                PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.2f)
                        );
                        holder.setDuration(310);
                        holder.setRepeatCount(1);
                        holder.setRepeatMode(ValueAnimator.REVERSE);
                        holder.start();
                    }
                });
                // Capture is asynchronous; the picture arrives later in onPictureTaken.
                camera.takePicture();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. On denial, the caller gets RESULT_OK with an
        // empty "result" rather than a cancel.
        if (requestCode == CameraView.PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                TutorialSendinBlueUtil.writeTagToSB("TcameraDenied");

                Intent i = new Intent();
                i.putExtra("result", "");
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }
    }

    public void showLoader() {
        Util.showLoader(this);
    }

    public void showMessage(String title, String message) {

    }

    /**
     * Hides the loader and returns the saved path to the caller under "result".
     */
    public void onPhotoSaved(String path) {
        Util.hideLoader();

        Intent intent = new Intent();
        intent.putExtra("result", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With no data the method returns silently and the camera screen stays open.
                if (data == null) {
                    return;
                }

                Log.i("onIIre", "onActivityResult");
                try {
                    // If opening or reading the chosen image throws an IOException, the pick is
                    // dropped and the user stays on this screen.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    // The pick goes to the edit screen, like a shot.
                    editPhoto(bitmap, "gallery");
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } else if (requestCode == EDIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("FEFWF", "finis");
                Intent intent = new Intent();
                // Forwards EditActivity's output under the same "result" key that this activity's
                // caller reads.
                intent.putExtra("result", data.getStringExtra("result"));
                setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

    /**
     * Hands the photo to the edit screen through the repository; its result comes back as
     * EDIT_REQUEST_CODE.
     */
    private void editPhoto(Bitmap bitmap, String source) {
        // The source extra is "cameraBurst" for shots and "gallery" for picks.
        DataRepository.getInstance().setCurrentPhoto(bitmap);
        Intent intent = new Intent(activity, EditActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("modality", "opt");
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }
}
