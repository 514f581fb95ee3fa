/*
 * Sends free-form notes to a chat completion endpoint through Retrofit and returns the first
 * answer's text on the main thread. elaborateNotes starts an IO coroutine that calls
 * elaborateNotesPrivate, which records the input, builds the request map, and logs then rethrows
 * any failure. The singleton shares two strings: the latest input and the latest successful
 * answer. The callback gets either the text with a null error, or null with the error.
 */
package obronix.me.beta.utils

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OpenAIClient {
  private val API_KEY = "YOUR_OPENAI_API_KEY"
  /**
   * Computed once when the object first loads; the trailing slash keeps it usable as a Retrofit
   * base URL.
   */
  private val ENDPOINT = FirebaseUtil.getBackendUrl() + "v1/chat/"

  private val retrofit: Retrofit = Retrofit.Builder()
    .baseUrl(ENDPOINT)
    .client(
      OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(API_KEY)).build()
    )
    .addConverterFactory(GsonConverterFactory.create())
    .build()

  private val openAIApi: OpenAIApiService = retrofit.create(OpenAIApiService::class.java)

  /**
   * Empty until the first success and again after a reset; a failed call leaves it unchanged.
   */
  private var aiElaboratedNotes: String = ""
  private var previousNotes: String = ""

  @JvmStatic
  private suspend fun elaborateNotesPrivate(notes: String): OpenAIResponse {
    return try {
      // Set before the request, so it reflects the latest attempt even when that attempt fails.
      previousNotes = notes
      val request = mutableMapOf<String, Any>()
      request["model"] = "gpt-4o"
      request["messages"] = listOf(
        mapOf(
          "role" to "system",
          "content" to "Sei un assistente in sopralluoghi in cantieri edili. Ti verranno fornite delle descrizioni parziali o comunque scritte sommariamente e tu dovrai riscriverle o completare le frasi in maniera professionale e sintetica. La tua risposta non deve mai essere più breve dell'input ricevuto e mai inferiore alle 30 parole"
        ),
        mapOf(
          "role" to "user",
          "content" to notes
        )
      )
      request["temperature"] = 0.0

      val response = openAIApi.elaborateNotes(request)
      Log.d("OpenAIClient", "Note elaborated successfully!")
      response
    } catch (e: Exception) {
      Log.e("OpenAIClient", "Error in elaborating note event:", e)
      // Rethrown so the caller's catch can pass the error to the callback.
      throw e
    }
  }

  @JvmStatic
  fun elaborateNotes(notes: String, callback: (String?, Throwable?) -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
      try {
        val response = elaborateNotesPrivate(notes)
        // An empty choices array throws here, and the error branch reports it.
        aiElaboratedNotes = response.choices[0].message.content
        withContext(Dispatchers.Main) {
          callback(aiElaboratedNotes, null)
        }
      } catch (e: Throwable) {
        withContext(Dispatchers.Main) {
          callback(null, e)
        }
      }
    }
  }

  @JvmStatic
  fun getAiElaboratedNotes(): String {
    return aiElaboratedNotes
  }

  @JvmStatic
  fun resetAiElaboratedNotes() {
    aiElaboratedNotes = ""
  }

  @JvmStatic
  fun getPreviousNotes(): String {
    return previousNotes
  }
}
