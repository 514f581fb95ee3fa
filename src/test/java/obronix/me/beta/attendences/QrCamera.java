package obronix.me.beta.attendences;

import android.graphics.Bitmap;

import com.budiyev.android.codescanner.CodeScanner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

/** The camera of the QR scanners: a frame showing a QR code of the text, handed to the screen's CodeScanner. */
public final class QrCamera {
    private QrCamera() {}

    public static Bitmap frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++) px[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
    }

    /** Shows the code to the scanner that the fragment holds in the field; returns whether it was read. */
    public static boolean show(Object fragment, String field, String text) throws Exception {
        Field f = fragment.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return ((CodeScanner) f.get(fragment)).decode(frame(text));
    }
}
