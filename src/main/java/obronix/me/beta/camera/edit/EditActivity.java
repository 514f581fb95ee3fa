/*
 * Screen where the user edits the current photo before it is saved. It loads the photo held by
 * DataRepository into a PhotoEditor view and wires up undo, redo, text, brush and rotate controls.
 * Tapping done hands the editor to the presenter, which writes the file and calls back
 * onPhotoSaved; that returns the saved path as the "result" extra with RESULT_OK and finishes the
 * screen. The "source" and "modality" extras read in onCreate are exposed through getters that the
 * presenter reads during saving.
 */
package obronix.me.beta.camera.edit;

import obronix.me.beta.R;
import obronix.me.beta.camera.CameraActivity;
import obronix.me.beta.camera.CameraContract;
import obronix.me.beta.camera.CameraPresenter;
import obronix.me.beta.data.source.DataRepository;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.Util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, StickerBSFragment.StickerListener, CameraContract.View {
    PhotoEditorView photoEditorView;
    ImageView imagePhotoEditBack, imagePhotoEditUndo, imagePhotoEditRedo, imagePhotoEditCrop, imagePhotoEditText, imagePhotoEditPaint;
    ImageView rotateLeft, rotateRight;
    TextView fabPhotoDone;
    private CameraContract.Presenter mPresenter;
    private PhotoEditor mPhotoEditor;
    private StickerBSFragment mStickerBSFragment;
    VerticalSlideColorPicker colorPickerView;
    /**
     * Last color picked on the slider, kept while the brush is off so that turning it back on
     * restores it.
     */
    private int mSelectedColor;

    private String modality;
    /**
     * Running rotation in degrees, always applied to the stored original photo. Example: two right
     * taps give 180, and a left tap then gives 90.
     */
    private int degree = 0;
    private String source= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setOrientation(this);
        setContentView(R.layout.edit_activity);

        Intent intent = getIntent();
        source = "";
        // getStringExtra returns null when the extra is absent, and the presenter checks for that
        // with Util.isStringNull before comparing.
        source = intent.getStringExtra("source");
        modality = intent.getStringExtra("modality");

        // The presenter's constructor also calls setPresenter with itself, so mPresenter ends up
        // with the same object either way.
        setPresenter(new CameraPresenter(Injection.provideDataRepository(this), this));

        imagePhotoEditBack = findViewById(R.id.img_photo_edit_back);
        imagePhotoEditUndo = findViewById(R.id.img_photo_edit_undo);
        imagePhotoEditRedo = findViewById(R.id.img_photo_edit_redo);
        imagePhotoEditCrop = findViewById(R.id.img_photo_edit_crop);
        imagePhotoEditText = findViewById(R.id.img_photo_edit_text);
        imagePhotoEditPaint = findViewById(R.id.img_photo_edit_paint);
        rotateLeft = findViewById(R.id.img_photo_rotate_left);
        rotateRight = findViewById(R.id.img_photo_rotate_right);


        photoEditorView = findViewById(R.id.photo_editor_view);
        fabPhotoDone = findViewById(R.id.fab_photo_done);
        // Pinch scaling lets the user resize added text with a gesture.
        mPhotoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        colorPickerView = findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorChangeListener(new VerticalSlideColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChange(int selectedColor) {
                mSelectedColor = selectedColor;
                // Color changes reach the brush and the paint button only while the picker is
                // visible; otherwise the color is just stored for the next ShowBrush(true).
                if(colorPickerView.getVisibility()==View.VISIBLE){
                    imagePhotoEditPaint.setBackgroundColor(mSelectedColor);
                    mPhotoEditor.setBrushColor(mSelectedColor);
                }
            }
        });

        imagePhotoEditBack.setOnClickListener(this);
        imagePhotoEditUndo.setOnClickListener(this);
        imagePhotoEditRedo.setOnClickListener(this);
        imagePhotoEditCrop.setOnClickListener(this);
        imagePhotoEditText.setOnClickListener(this);
        imagePhotoEditPaint.setOnClickListener(this);

        fabPhotoDone.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
        rotateLeft.setOnClickListener(this);

        mStickerBSFragment = new StickerBSFragment();
        mStickerBSFragment.setStickerListener(this);

        // Glide loads the photo asynchronously into the editor's base image view.
        Glide.with(this)
                .load(DataRepository.getInstance().getCurrentPhoto())
                .into(photoEditorView.getSource());
    }

    public String getModality() {
        return modality;
    }

    public String getSource() { return source; }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_photo_edit_back:
                finish();
                break;
            case R.id.img_photo_edit_undo:
                mPhotoEditor.undo();
                break;
            case R.id.img_photo_edit_redo:
                mPhotoEditor.redo();
                break;
            case R.id.fab_photo_done:
                // Saving is asynchronous. The screen finishes later, from onPhotoSaved, only if
                // the save succeeds.
                mPresenter.savePhoto(mPhotoEditor);
                break;
            case R.id.img_photo_edit_text:
                // Brush mode is switched off first so drawing and text entry are not active at the
                // same time.
                ShowBrush(false);
                TextEditorDialogFragment textEditorDialogFragment = TextEditorDialogFragment.show(this);
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(String inputText, int colorCode) {
                        mPhotoEditor.addText(inputText, colorCode);
                    }
                });
                break;
            case R.id.img_photo_edit_paint:
                // The picker's visibility serves as the brush-on flag, so this toggles the brush.
                if (colorPickerView.getVisibility() == View.VISIBLE) {
                    ShowBrush(false);
                } else {
                    ShowBrush(true);
                }
                break;
            case R.id.img_photo_rotate_left:
                degree=degree-90;
                // Each tap rebuilds the displayed bitmap from the stored photo rotated by the
                // running total, so rotations never stack on a bitmap that is already rotated.
                Bitmap bitmap = CameraActivity.rotateBitmap(DataRepository.getInstance().getCurrentPhoto(), degree);
                Glide.with(this)
                        .load(bitmap)
                        .into(photoEditorView.getSource());
                break;
            case R.id.img_photo_rotate_right:
                degree=degree+90;
                Bitmap bitmap2 = CameraActivity.rotateBitmap(DataRepository.getInstance().getCurrentPhoto(), degree);
                Glide.with(this)
                        .load(bitmap2)
                        .into(photoEditorView.getSource());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStickerClick(Bitmap bitmap) {
        mPhotoEditor.addImage(bitmap);
    }

    private void ShowBrush(boolean status) {
        if (status) {
            mPhotoEditor.setBrushColor(mSelectedColor);
            imagePhotoEditPaint.setBackgroundColor(mSelectedColor);
            mPhotoEditor.setBrushDrawingMode(true);
            colorPickerView.setVisibility(View.VISIBLE);
        } else {
            // Turning the brush off clears the button tint but keeps mSelectedColor for the next
            // time it is turned on.
            imagePhotoEditPaint.setBackgroundColor(EditActivity.this.getResources().getColor(android.R.color.transparent));
            mPhotoEditor.setBrushDrawingMode(false);
            colorPickerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setPresenter(CameraContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showMessage(String title, String message) {

    }

    @Override
    public void showMessageDialog(String title, String message, Drawable iconDrawable) {

    }

    @Override
    public void showLoader() {
        Util.showLoader(this);
    }

    @Override
    public void hideLoader() {
        Util.hideLoader();
    }

    /**
     * The presenter calls this with either the compressed or the full-size path. The loader is
     * hidden before the result is handed back to the caller under "result".
     */
    @Override
    public void onPhotoSaved(String photoPath) {
        hideLoader();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", photoPath);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
