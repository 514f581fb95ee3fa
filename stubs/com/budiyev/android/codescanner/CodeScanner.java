// Stand-in for Code Scanner's CodeScanner (com.budiyev.android.codescanner), which no registry here serves.
// The camera is a device this host has not: the frames come through decode(Bitmap) (the camera's place),
// and while the preview runs each one is decoded with ZXing; a code found goes to the decode callback and
// ends the preview (single scan) until startPreview() is called again.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {

    private final Context context;
    private final CodeScannerView view;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void stopPreview() {
        previewActive = false;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void releaseResources() {
        previewActive = false;
        view.preview.setImageDrawable(null);
    }

    /** One camera frame. Returns whether a code was decoded from it. */
    public boolean decode(Bitmap frame) {
        if (!previewActive) return false;
        view.preview.setImageBitmap(frame);
        try {
            int w = frame.getWidth(), h = frame.getHeight();
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            previewActive = false;
            if (decodeCallback != null) decodeCallback.onDecoded(result);
            return true;
        } catch (NotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            if (errorCallback != null) errorCallback.onError(e);
            return false;
        }
    }
}
