/*
 * Builds a small solid-colour JPEG and pushes it by reflection into a CameraView's private
 * callbacks object as a finished picture. Code listening for the taken picture then runs without a
 * camera engine.
 */
package obronix.me.beta.camera;

import android.graphics.Bitmap;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Test side of the camera device: hands a JPEG shot to a CameraView the way its engine does after takePicture(). */
public final class CameraFeed {
    private CameraFeed() {}

    /**
     * A 64x64 bitmap of one colour, compressed at quality 90 into a byte array.
     */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static void shoot(CameraView camera, int color) {
        try {
            // PictureResult.Stub's no-argument constructor is not public, so it is opened by
            // reflection.
            Constructor<PictureResult.Stub> c = PictureResult.Stub.class.getDeclaredConstructor();
            c.setAccessible(true);
            PictureResult.Stub stub = c.newInstance();
            stub.data = jpeg(color);
            stub.size = new Size(64, 64);
            stub.format = PictureFormat.JPEG;
            stub.facing = Facing.BACK;
            // mCameraCallbacks is private, and dispatchOnPictureTaken on it is where a finished
            // shot enters the view.
            Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
            callbacks.setAccessible(true);
            Object cb = callbacks.get(camera);
            java.lang.reflect.Method dispatch = cb.getClass().getMethod("dispatchOnPictureTaken", PictureResult.Stub.class);
            dispatch.setAccessible(true);
            dispatch.invoke(cb, stub);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
