/*
 * Lets the user draw a signature on a SignaturePad and save it once storage permission is granted.
 * The signature is saved twice: as a bitmap file drawn over white, and as an SVG text file. Both
 * files are announced to the media scanner. The Clear and Save buttons are enabled only while the
 * pad holds a stroke. The path of the bitmap file, kept in the static photo field by
 * addJpgSignatureToGallery, goes back to the caller in the "result" extra with RESULT_OK, and then
 * the screen finishes.
 */
package obronix.me.beta.gallery.adapter.sign;

import obronix.me.beta.R;
import obronix.me.beta.data.source.DataSource;
import obronix.me.beta.data.source.Injection;
import obronix.me.beta.utils.FileUtils;
import obronix.me.beta.utils.permissions.StoragePermissionManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Signature capturing screen
 */
public class SignActivity extends Activity {

    private Button mClearButton;
    private Button mSaveButton;
    private SignaturePad mSignaturePad;
    private DataSource mDataRepository;
    private Activity activity;

    /**
     * Written by addJpgSignatureToGallery and read by the save handler right after to build the
     * result. Being static, it holds the last saved bitmap file for the whole class, not per
     * instance.
     */
    static File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mDataRepository = Injection.provideDataRepository(getApplicationContext());
        activity = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity);

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // The listener uses mSaveButton and mClearButton, which are only assigned below. This
        // works because the callbacks fire on pad events, which come after onCreate has returned.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StoragePermissionManager.validatePermission(activity, new StoragePermissionManager.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                        // If the bitmap file can't be created or written, the screen stays open
                        // with no result set, so the user can press Save again.
                        if (!addJpgSignatureToGallery(signatureBitmap)) {
                            return;
                        }
                        // The SVG outcome is not checked, so a failure here still returns
                        // RESULT_OK with the bitmap path.
                        addSvgSignatureToGallery(mSignaturePad.getSignatureSvg());

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", photo.getAbsolutePath());
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                });


            }
        });
    }

    /**
     * Asks FileUtils for a sign file. An IOException is printed and turned into null, which both
     * save methods treat as failure.
     */
    public File getSignFile() {
        File file;
        try {
            file = FileUtils.createSignImageFile(this);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }




    /**
     * The data is PNG-encoded; PNG is lossless, so the 30 quality hint has no effect. The
     * signature is drawn onto a same-size opaque white ARGB_8888 bitmap, so transparent areas of
     * the pad come out white in the file.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.PNG, 30, stream);
        stream.close();
    }

    /**
     * Stores the signature bitmap in a new sign file and scans it into the gallery.
     */
    public boolean addJpgSignatureToGallery(Bitmap signature) {
        // Stays false when no file could be created or writing threw an IOException. It becomes
        // true only after the bitmap is written and the scan broadcast is sent.
        boolean result = false;
        try {
            photo = getSignFile();
            if (photo == null) {
                return false;
            }
            saveBitmapToJPG(signature, photo);
            scanMediaFile(photo);
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void scanMediaFile(File photo) {
        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the file Uri asks the media scanner to
        // index the file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        SignActivity.this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Stores the signature in svg format in a new sign file and scans it into the gallery.
     */
    public boolean addSvgSignatureToGallery(String svgBytes) {
        boolean result = false;
        try {
            File svgFile = getSignFile();
            if (svgFile == null) {
                return false;
            }
            OutputStream stream = new FileOutputStream(svgFile);
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            // The finally block closes the writer and the stream even if the write throws. The
            // exception then reaches the outer catch and the method returns false.
            try {
                writer.write(svgBytes);
            } finally {
                writer.close();
                stream.close();
            }
            stream.flush();
            stream.close();
            scanMediaFile(svgFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }
}
