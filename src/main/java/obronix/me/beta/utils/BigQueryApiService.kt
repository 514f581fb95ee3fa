package obronix.me.beta.utils

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * A relative path without a leading slash is appended to the base URL path.
 */
internal interface BigQueryApiService {
    @POST("writeEventToBigQueryTable")
    suspend fun writeEventToBigQueryTable(
        @Body payload: MutableMap<String, Any>
    )
}
