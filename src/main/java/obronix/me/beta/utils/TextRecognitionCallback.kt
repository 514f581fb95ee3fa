/*
 * Receives a true or false result from a text recognition pass.
 */
package obronix.me.beta.utils

interface TextRecognitionCallback {
    fun onTextRecognitionResult(containsText: Boolean)
}
