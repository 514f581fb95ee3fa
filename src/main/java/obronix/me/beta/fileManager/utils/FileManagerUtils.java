/*
 * Provides file manager helpers: EXIF-based bitmap rotation, and conversion of item and share
 * lists into string arrays. rotate reads the orientation and hands the turn to rotateBitmap. The
 * array helpers each make one pass in list order.
 */
package obronix.me.beta.fileManager.utils;

import obronix.me.beta.fileManager.models.FileManagerItem;
import obronix.me.beta.fileManager.models.UserToShare;
import obronix.me.beta.utils.FileUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.util.ArrayList;
import java.util.List;

public class FileManagerUtils {
    /**
     * Rotates automatically the bitmap based on
     * the ORIENTATION EXIF TAG
     */
    public static Bitmap rotate(Activity activity, Bitmap bmp, Uri uri) {
        // Defaults to normal, so a missing ExifInterface or orientation tag leaves the bitmap
        // unchanged.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        ExifInterface ei = FileUtils.getExifInterfaceFromUri(activity, uri);
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }

        // Only the three plain rotations are handled; mirrored or transposed orientations fall to
        // default and return the input bitmap.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp = rotateBitmap(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp = rotateBitmap(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp = rotateBitmap(bmp, 270);
                break;
            default:
                break;
        }
        return bmp;
    }

    /**
     * Rotates the bitmap by the specified
     * angle
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Builds a new bitmap from the whole source with filtering on. At 90 or 270 degrees width
        // and height swap, so a 400x300 bitmap becomes 300x400. The source bitmap is not recycled
        // here.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public static String[] getItemsNames(ArrayList<FileManagerItem> savedObjects) {
        List<String> names = new ArrayList<>();
        // One name per item in list order, so the indexes match savedObjects.
        for(FileManagerItem item : savedObjects) {
            names.add(item.getName());
        }
        return names.toArray(new String[0]);
    }

    public static String[] getItemsCloudURLs(ArrayList<FileManagerItem> savedObjects) {
        List<String> cloudURLs = new ArrayList<>();
        for(FileManagerItem item : savedObjects) {
            // Missing or blank URLs (folders) are skipped, so this array can be shorter than the
            // input. Its indexes need not line up with getItemsNames.
            if(item.getCloudURL() != null && !item.getCloudURL().isBlank()) {
                cloudURLs.add(item.getCloudURL());
            }
        }
        return cloudURLs.toArray(new String[0]);
    }

    public static String[] getShareReceiversEmails(ArrayList<UserToShare> usersToShare) {
        List<String> emails = new ArrayList<>();
        // Same order and length as usersToShare, so this array and getShareReceiversNames pair up
        // by index.
        for(UserToShare userToShare : usersToShare) {
            emails.add(userToShare.getEmail());
        }
        return emails.toArray(new String[0]);
    }

    public static String[] getShareReceiversNames(ArrayList<UserToShare> usersToShare) {
        List<String> fullnames = new ArrayList<>();
        for(UserToShare userToShare : usersToShare) {
            // A null full name is kept as a null entry, which preserves the pairing with the
            // emails.
            fullnames.add(userToShare.getFullname());
        }
        return fullnames.toArray(new String[0]);
    }
}
