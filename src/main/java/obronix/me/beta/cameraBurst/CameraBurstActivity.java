/*
 * Runs a multi-photo camera screen that captures square photos with CameraView or takes images
 * from the phone gallery or an in-app gallery popup, and hands each one to CameraBurstPresenter,
 * which owns the list of preview objects. Each capture is written to a file, wrapped in a
 * PreviewObject, added to the presenter's list and saved, after which refreshPreview redraws the
 * horizontal strip from that list. A segmented switch keeps the quality choice both in the
 * pic_hd_checked preference and in modality, which getModality reads back. The presenter is set in
 * onCreate before any click or camera callback can run, and every one of those handlers calls into
 * it.
 */
package obronix.me.beta.cameraBurst;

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
import obronix.me.beta.utils.SendinBlueUtils;
import obronix.me.beta.utils.Util;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.zires.switchsegmentedcontrol.ZiresSwitchSegmentedControl;

import gun0912.tedimagepicker.builder.TedImagePicker;
import gun0912.tedimagepicker.builder.listener.OnMultiSelectedListener;
import gun0912.tedimagepicker.builder.type.MediaType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraBurstActivity extends AppCompatActivity implements GalleryInterface, GalleryPopupInterface {

    /**
     * Request codes that onActivityResult matches to choose between the gallery-image branch and
     * the edit-result branch.
     */
    private final int GALLERY_REQUEST_CODE = 1212;
    private final int EDIT_REQUEST_CODE = 1213;

    private CameraBurstActivity activity;
    private CameraBurstPresenter presenter;
    /**
     * Photos picked in the in-app gallery popup, kept in step with DataRepository's selection by
     * onItemSelected and onItemDeselected and turned into preview objects by onGalleryClosed.
     */
    private ArrayList<PhotoGallery> photos = new ArrayList<>();
    private PreviewAdapter previewAdapter;
    private RecyclerView recyclerViewPreviewItems;
    private RelativeLayout savePhotoButton;

    private ZiresSwitchSegmentedControl switchControl;

    /**
     * Set from the launching intent's extras in onCreate; without extras both flags stay false and
     * the path stays null.
     */
    private boolean showGalleryOBRONIX;
    private boolean isFromGalleryTab;
    private String fileMangerPathToSave;

    private TextView lightComp;
    private TextView noComp;
    private TextView opt;
    /**
     * Compression mode read through getModality: "opt" while the switch is checked, "no_opt" when
     * it is off or the pic_hd_checked preference is true.
     */
    private String modality = "opt";

    /**
     * Re-applies a stored high-quality choice whenever the screen resumes; when the preference is
     * false nothing changes here, so modality keeps whatever value the switch last set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraBurstActivity.this);
        boolean check_hq = pref.getBoolean("pic_hd_checked", false);
        if (check_hq){

            modality = "no_opt";

            if(switchControl!=null){

                switchControl.setChecked(false);

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.setOrientation(this);
        setContentView(R.layout.activity_camera_burst);

        activity = this;

        opt = findViewById(R.id.optimize);
        lightComp = findViewById(R.id.light_compress);
        noComp = findViewById(R.id.no_compress);
        switchControl = findViewById(R.id.zires_switch);
        // Checked means the optimized mode; it is unchecked just below when the stored preference
        // asks for high quality.
        switchControl.setChecked(true);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraBurstActivity.this);
        boolean check_hq = pref.getBoolean("pic_hd_checked", false);

        if (check_hq){

            modality = "no_opt";

            switchControl.setChecked(false);
        }

        // Flipping the switch updates modality and persists the choice with commit, which writes
        // synchronously, so onResume and the next onCreate read the same value; turning it off
        // also shows the quality warning popup.
        switchControl.setOnToggleSwitchChangeListener(new ZiresSwitchSegmentedControl.OnSwitchChangeListener() {

            @Override
            public void onToggleSwitchChangeListener(boolean isChecked) {

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                if (!isChecked) {

                    modality = "no_opt";
                    PopupManager.showWarningQualityPopup(activity);

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("pic_hd_checked", true); // Storing boolean - true/false
                    editor.commit(); // commit changes

                } else {

                    modality = "opt";

                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("pic_hd_checked", false); // Storing boolean - true/false
                    editor.commit(); // commit changes

                }

            }
        });
        Bundle extras = getIntent().getExtras();
        if(extras!=null){

            showGalleryOBRONIX  = extras.getBoolean("showGalleryOBRONIX");
            isFromGalleryTab = extras.getBoolean("isFromGalleryTab");
            fileMangerPathToSave = extras.getString("fileMangerPathToSave");

        }
         savePhotoButton = findViewById(R.id.save_photo_button);
         // refreshPreview shows this button only while the presenter's list holds at least one
         // item.
         savePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SendinBlueUtils.writeTagToSB(SendinBlueUtils.SAVE_MULTI_PIC);
                presenter.checkForUploadCompleted();

            }
        });
        //create presenter
        setPresenter(
                new CameraBurstPresenter(
                        Injection.provideDataRepository(this), this ));

        // Clears any preview objects the presenter still holds, so each launch starts with an
        // empty strip.
        presenter.removeAllPreviewObjects();

        //init adapter recyclerView
        recyclerViewPreviewItems = (RecyclerView) findViewById(R.id.rvAnimals);
        recyclerViewPreviewItems.setLayoutManager(new LinearLayoutManager(activity , LinearLayoutManager.HORIZONTAL, false));
        // Initialize preview items
        ArrayList< PreviewObject > previewObjectList = new ArrayList<>();
        //Create adapter passing in the empty preview list
        PreviewAdapter previewAdapter = new PreviewAdapter(activity, previewObjectList, presenter);
        // Kept in a field because refreshPreview replaces its data and rebinds it after every
        // change.
        this.previewAdapter = previewAdapter;
        // Attach the adapter to the recyclerview to populate items
        recyclerViewPreviewItems.setAdapter(previewAdapter);
        CameraView camera = findViewById(R.id.camera);
        camera.setMode(Mode.PICTURE);
        // Opening and closing of the camera follows this activity's lifecycle.
        camera.setLifecycleOwner(this);

        camera.setPictureMetering(false);
        // square pictures and preview
        SizeSelector ratio = SizeSelectors.aspectRatio(AspectRatio.of(1, 1), 0);
        // Accepts only a 1:1 aspect ratio with zero tolerance; the same selector drives picture
        // and preview so the preview frames what is captured.
        camera.setPictureSize(ratio);
        camera.setPreviewStreamSize(ratio);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The presenter's preview list is cleared before finishing.
                presenter.removeAllPreviewObjects();
                activity.finish();

            }
        });

        final ImageButton flash = findViewById(R.id.flash_image);

        RelativeLayout galleryBtn = findViewById(R.id.opengallery);
        galleryBtn.setVisibility(View.VISIBLE);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With showGalleryOBRONIX set, photos come from the in-app gallery popup. Otherwise
                // the phone gallery is opened for multi-selection once storage permission is
                // granted.
                if(showGalleryOBRONIX){

                    //show popup gallery of OBRONIX
                    PopupManagerCameraBurst.showGalleryChoosePopup(activity,presenter);

                }else{

                    // The picker opens only after storage permission is granted, and the selected
                    // URIs go straight to the presenter.
                    StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
                        @Override
                        public void onPermissionGranted() {

                            TedImagePicker.with(activity)
                                    .title(activity.getString(R.string.multipleImagesTitle))
                                    .buttonText(activity.getString(R.string.multipleImagesDoneButton))
                                    .mediaType(MediaType.IMAGE)
                                    .startMultiImage(new OnMultiSelectedListener() {
                                        @Override
                                        public void onSelected(List<? extends Uri> uriList) {

                                            //invoke presenter
                                            presenter.saveMultipleImagesFromPhoneGallery(uriList);
                                        }
                                    });

                        }
                    });




                }
            }
        });

        findViewById(R.id.flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles only between ON and OFF; any other flash mode falls into default and the
                // click has no effect.
                switch (camera.getFlash()) {
                    case ON:
                        camera.setFlash(Flash.OFF);
                        flash.setBackground(getDrawable(R.drawable.flash_off));
                        break;
                    case OFF:
                        camera.setFlash(Flash.ON);
                        flash.setBackground(getDrawable(R.drawable.flash_on));
                        break;
                    default:
                        break;
                }

            }
        });


        activity = this;
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(final PictureResult result) {
                // Shows the flash overlay, fades its alpha from 1 to 0 over 310 ms, then hides it
                // when the animation ends.
                final FrameLayout outsideFrame = (FrameLayout) findViewById(R.id.pnlFlash);
                outsideFrame.setVisibility(View.VISIBLE);
                AlphaAnimation animation = new AlphaAnimation( 1F, 0F);
                animation.setDuration(310);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                outsideFrame.startAnimation(animation);
                try {
                    // The picture is written to a fresh image file; in onFileReady it becomes a
                    // PreviewObject whose third argument is false, unlike the true used for
                    // gallery picks, and is added to the presenter's list before refreshPreview
                    // reads that list, so the new thumbnail appears at the end of the strip.
                    result.toFile(FileUtils.createImageFile(activity), new FileCallback() {
                        @Override
                        public void onFileReady(File file) {

                            PreviewObject data =  new PreviewObject(
                                    presenter.getRandomID(), file, false);
                            presenter.addPreviewObjectList(data);
                            //invoke presenter
                            presenter.savePhoto(data,
                                    "camera", isFromGalleryTab, fileMangerPathToSave);
                            refreshPreview();


                        }
                    });

                } catch (IOException e) {
                    // If the image file can't be created, the picture is dropped after the stack
                    // trace and no preview object is added.
                    e.printStackTrace();
                }
            }
        });
        final ImageButton takePhoto = (ImageButton) findViewById(R.id.capture);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SendinBlueUtils.writeTagToSB(SendinBlueUtils.TAKE_MULTI_PIC);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // Scales the shutter button to 1.2x over 310 ms and, with one reverse
                        // repeat, back to 1.0 over another 310 ms, 620 ms in all.
                        ObjectAnimator animator =
                                ObjectAnimator.ofPropertyValuesHolder(takePhoto,
                                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
                        animator.setDuration(310);
                        animator.setRepeatCount(1);
                        animator.setRepeatMode(ObjectAnimator.REVERSE);
                        animator.start();

                    }
                });

                // The result arrives later through onPictureTaken in the CameraListener added
                // above.
                camera.takePicture();

            }
        });

    }


    public void setPresenter(CameraBurstPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Decodes the returned image, turns it upright from its EXIF orientation and stores it as
        // the repository's current photo.
        if(requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            try {

                InputStream inputStream = getContentResolver().openInputStream(data.getData());

                // Decode the input stream using BitmapFactory.decodeStream
                Bitmap inputBitmap = BitmapFactory.decodeStream(inputStream);

                // It's safe to close stream now
                inputStream.close();

                Bitmap reversedImage = rotate(inputBitmap, data.getData());
                DataRepository.getInstance().setCurrentPhoto(reversedImage);
                Intent editActivity = new Intent(activity, EditActivity.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK){

            // The edited image's path comes back under the "result" extra.
            String path = data.getStringExtra("result");
            //invocare presenter and substitute item

            presenter.substituteItem(path);

        }
    }
    /**
     * Reads the EXIF orientation from the URI, treating missing EXIF data as normal; only the 90,
     * 180 and 270 rotation tags rotate the bitmap, and every other value, mirrored ones included,
     * returns it unchanged.
     */
    private Bitmap rotate(Bitmap bitmap, Uri uri){

        int orientation = ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exifInterface = FileUtils.getExifInterfaceFromUri(this, uri);
        if(exifInterface != null){
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }
    /**
     * Builds a filtered copy rotated by the given degrees; for 90 or 270 the width and height
     * swap, so a 4000x3000 bitmap becomes 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public void showLoader(){

        Util.showLoader(this);
    }

    public void hideLoader(){

        Util.hideLoader();
    }
    /**
     * Reports RESULT_OK with an empty intent to the caller before finishing.
     */
    public void closeCamera() {

        setResult(RESULT_OK, new Intent() );
        activity.finish();

    }

    /**
     * Pulls the presenter's current list, shows the save button only when it holds at least one
     * item and rebinds the whole adapter; with 3 items the strip scrolls smoothly to position 2,
     * the newest one.
     */
    public void refreshPreview() {

       ArrayList < PreviewObject > data = presenter.getPreviewObjectList();

       if(data.size() > 0 ){
           savePhotoButton.setVisibility(View.VISIBLE);
       }else{

           savePhotoButton.setVisibility(View.GONE);

       }
       previewAdapter.setData(data);
       previewAdapter.notifyDataSetChanged();
       if(data.size()>0){
           //smooth scroll to end
           recyclerViewPreviewItems.smoothScrollToPosition(data.size()-1);
       }

    }

    /**
     * Selection changes are mirrored in DataRepository and in the local photos list so both hold
     * the same photos.
     */
    @Override
    public void onItemSelected(PhotoGallery v) {

        //add to gallery of selected
        DataRepository.getInstance().addPhotoGallerySelected( v );
        photos.add(v);

    }

    @Override
    public void onItemDeselected(PhotoGallery v) {

        //remove from gallery of selected
        DataRepository.getInstance().removePhotoGallerySelected( v );
        // ArrayList.remove matches by equals, so only an object equal to one added earlier is
        // removed.
        photos.remove(v);

    }

    /**
     * Does nothing when no photo is selected, leaving the screen open; otherwise each selected
     * photo becomes a PreviewObject with no file, the true flag and its URL as cloud URL, and the
     * screen closes with RESULT_OK.
     */
    @Override
    public void onGalleryClosed() {

        if(photos!=null && photos.size()!=0){
            //save for each photo
            for(PhotoGallery p : photos) {

                SendinBlueUtils.writeTagToSB(SendinBlueUtils.GALLERY_UPLOAD_GALLERY);
                PreviewObject multipleData = new PreviewObject(presenter.getRandomID(), null, true);
                //add cloudURL
                multipleData.setCloudURL(p.getURL());
                presenter.addPreviewObjectList(multipleData);

            }

            closeCamera();
            activity.finish();
        }

    }

    public String getModality(){

        return modality;
    }

    @Override
    public void onLongTapListener() {

    }

    /**
     * Opens the in-app gallery popup with the retrieved items, passing this activity, which is
     * both a GalleryInterface and a GalleryPopupInterface, in all three activity positions.
     */
    public void onGalleryItemRetrieved(ArrayList<ItemGallery> itemGalleryList) {

        new PopupGalleryListPhoto(activity,itemGalleryList,activity,activity);

    }
}
