// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common). ML Kit's text recognizer runs a
// native model built for Android devices that this JVM host can't load; see
// com.google.mlkit.vision.text.TextRecognition.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private InputImage() {}

    /** Fails as ML Kit's does when the image can't be read. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return new InputImage();
        }
    }
}
