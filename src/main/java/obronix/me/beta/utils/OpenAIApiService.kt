package obronix.me.beta.utils

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The path has no leading slash, so it is appended to the base URL path.
 */
internal interface OpenAIApiService {
    @POST("completions")
    suspend fun elaborateNotes(@Body payload: MutableMap<String, Any>): OpenAIResponse
}
