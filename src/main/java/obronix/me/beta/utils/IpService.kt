/*
 * Retrofit GET of the base host's root, decoded as IpResponse.
 */
package obronix.me.beta.utils

import retrofit2.http.GET

interface IpService {
    @GET("/")
    suspend fun getPublicIp(): IpResponse
}
