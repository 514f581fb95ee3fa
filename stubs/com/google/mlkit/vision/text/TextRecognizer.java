// Stand-in for ML Kit's TextRecognizer (com.google.mlkit:text-recognition); see TextRecognition.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

public class TextRecognizer {
    /** No recognition model can run on this host: the task fails, as ML Kit's does without its model. */
    public Task<Text> process(InputImage image) {
        return Tasks.forException(new UnsupportedOperationException("Text recognition model not available"));
    }

    /** Releases the recognizer, as ML Kit's does; this one holds nothing. */
    public void close() {
    }
}
