// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition). The served library runs
// its OCR model in a native library built for Android devices, which kills this JVM host when it
// loads; an OCR engine is not rebuilt: recognition fails, and the app's callers take their failure path.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public final class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
