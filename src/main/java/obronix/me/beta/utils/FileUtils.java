/*
 * Builds timestamped files under the app's external files area for photos, PDF reports, other
 * files and signature images, and reads a bitmap or EXIF data from a content URI. Each factory
 * formats the current time as yyyyMMdd_HHmmss and uses it in the file or folder name, and
 * getExternalFilesDir creates missing folders. The image factories create an empty file at once,
 * while the PDF and generic factories only return a path.
 */
package obronix.me.beta.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    public static File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random part between prefix and suffix, giving
        // JPEG_<timestamp>_<random>.jpg, so two calls in the same second still get distinct files;
        // a null directory falls back to the system temp folder.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    public static File createPDFFile(Activity activity, String fileName) throws IOException {

        // Collapses each run of whitespace to one space and turns slashes into underscores, so
        // "Site A/B  report" becomes "Site A_B report" and cannot name a subfolder.
        fileName = fileName.replaceAll("\\s+", " ").replaceAll("/", "_");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String folderName = "PDF_" + timeStamp;

        // A new folder per second keeps reports of the same name apart, but two calls within one
        // second with the same name get the same path.
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/myOBRONIX/Report/" + folderName);

        // Only a path is returned; nothing is written until the caller creates the file.
        return new File(directory, fileName + ".pdf");
    }

    public static File createFile(Activity activity, String fileName) throws IOException {

        fileName = fileName.replaceAll("\\s+", " ").replaceAll("/", "_");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/myOBRONIX/Files/" + timeStamp);

        // Unlike createPDFFile, the name keeps whatever extension the caller gave, and the folder
        // is the bare timestamp.
        return new File(directory, fileName);
    }

    public static File createSignImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Each signature gets its own timestamped folder, and a temp file is then created inside
        // it.
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS + "/myOBRONIX/Report/Signs/" + timeStamp + "/");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }


    public static Bitmap getBitmapFromUri(Activity activity, Uri uri, BitmapFactory.Options options) {

        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor;
        Bitmap image = null;
        try {
            parcelFileDescriptor = cr.openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // The options let the caller scale the image or only measure it; decodeFileDescriptor
            // returns null when the data cannot be decoded, and that null is passed on.
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.e(activity.getClass().getSimpleName(), "Error getting bitmpa from uri", e);
            return null;
        }
        return image;
    }

    public static ExifInterface getExifInterfaceFromUri(Activity activity, Uri uri) {

        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        InputStream inputStream = null;
        ExifInterface exifInterface;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            // ExifInterface reads the EXIF data while the stream is open, so the object stays
            // usable after the finally block closes the stream.
            exifInterface = new ExifInterface(inputStream);

        } catch (IOException e) {
            // Any failure to open or parse the stream yields null, so callers must check for null.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return exifInterface;
    }
}
