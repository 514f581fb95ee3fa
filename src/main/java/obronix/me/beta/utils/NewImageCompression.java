package obronix.me.beta.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses a picked or taken picture: it is scaled down so that its longer side is at most
 * MAX_SIZE pixels, turned upright from its EXIF orientation and saved as a JPEG in the app's
 * pictures folder. compressImage returns the path of the new file, or null if the image can't be
 * read.
 */
public class NewImageCompression {

    private static final int MAX_SIZE = 1280;
    private static final int QUALITY = 80;

    private final Activity activity;

    public NewImageCompression(Activity activity) {
        this.activity = activity;
    }

    public String compressImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileUtils.getBitmapFromUri(activity, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = FileUtils.getBitmapFromUri(activity, uri, options);
        if (bitmap == null) {
            return null;
        }

        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        ExifInterface exif = FileUtils.getExifInterfaceFromUri(activity, uri);
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        }
        Bitmap compressed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        try {
            File file = FileUtils.createImageFile(activity);
            FileOutputStream out = new FileOutputStream(file);
            compressed.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
