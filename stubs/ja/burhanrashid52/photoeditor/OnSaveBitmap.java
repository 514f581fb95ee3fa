// Stand-in for PhotoEditor (ja.burhanrashid52.photoeditor), which no registry here serves: the result of
// PhotoEditor.saveAsBitmap.
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

public interface OnSaveBitmap {
    void onBitmapReady(Bitmap saveBitmap);

    void onFailure(Exception e);
}
