/*
 * Loads an image from a Uri, runs ML Kit Latin text recognition on it and tells the callback
 * whether the image holds more than five words. Loading errors and recognition failures both
 * report false. The recognizer is closed when its task completes, whatever the outcome.
 */
package obronix.me.beta.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlin.jvm.JvmStatic

object TextRecognitionManager {
    private const val TAG = "TextRecognitionManager"

    @JvmStatic
    fun recognizeText(uri: Uri, context: Context, callback: TextRecognitionCallback){
         // InputImage.fromFilePath can throw when the Uri cannot be read; the catch then reports
         // false instead of letting the error escape.
         try {
            val image: InputImage =
                InputImage.fromFilePath(context, uri)
            val options = TextRecognizerOptions.Builder().build()
            val recognizer = TextRecognition.getClient(options)
            recognizer.process(image)
                .addOnSuccessListener { visionText ->
                    Log.d(TAG, "Image contains text:")
                    Log.d(TAG, visionText.text)
                    // True only for non-null text with more than five words; for example, "Hello
                    // world" gives 2 words and false, while six words give true.
                    callback.onTextRecognitionResult(!Util.isStringNull(visionText.text)
                            && countWords(visionText.text) > 5)
                }
                .addOnFailureListener { e ->
                    Log.e(TAG, "Image not contains text - error:", e)
                    callback.onTextRecognitionResult(false)
                }
                .addOnCompleteListener { recognizer.close() }
        } catch (e: Exception) {
            Log.e(TAG, "Error in recognizing text in image:", e)
            callback.onTextRecognitionResult(false)
        }
    }

    private fun countWords(input: String): Int {
        val trimmedInput = input.trim()
        // For example, "  a  b\nc " trims to "a  b\nc" and splits into a, b and c, giving 3; an
        // empty string splits into one empty item, which the filter drops, giving 0.
        val words = trimmedInput.split("\\s+".toRegex())
        return words.filter { it.isNotEmpty() }.size
    }
}
