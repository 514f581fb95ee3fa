package obronix.me.beta.utils

/**
 * The reply of the public IP service: {"ip": "..."}.
 */
data class IpResponse(val ip: String)
