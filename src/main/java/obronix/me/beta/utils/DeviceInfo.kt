/*
 * Collects device and app details: build fields and two settable values read once when the object
 * is first used, plus on-demand lookups of the Android ID, a form-factor label, the battery
 * percentage, a local address and a public address fetched through Retrofit. Lookups that need
 * Android services take a Context or ContentResolver from the caller, and the two address lookups
 * return "unknown" when their queries throw.
 */
package obronix.me.beta.utils

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings

import com.google.android.gms.common.util.DeviceProperties

import java.net.NetworkInterface
import java.util.Locale

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DeviceInfo {

    val deviceModel: String = Build.MODEL
    val manufacturer: String = Build.MANUFACTURER
    val releaseVersion: String = Build.VERSION.RELEASE
    val model: String = "$manufacturer $deviceModel"
    var appVersion: String = "1.35.0"
    /**
     * Captured on first use of the object; later locale changes show up only if this is
     * reassigned.
     */
    var currentLanguage: String = Locale.getDefault().language

    @SuppressLint("HardwareIds")
    fun deviceId(contentResolver: ContentResolver): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun deviceType(context: Context): String {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return when (uiModeManager.currentModeType) {
            android.content.res.Configuration.UI_MODE_TYPE_TELEVISION -> "TV"
            android.content.res.Configuration.UI_MODE_TYPE_WATCH -> "Smartwatch"
            android.content.res.Configuration.UI_MODE_TYPE_CAR -> "Car"
            else -> {
                // Normal and any other mode types fall through to the tablet check.
                if (DeviceProperties.isTablet(context)) {
                    "Tablet"
                } else {
                    "Smartphone"
                }
            }
        }
    }


    @SuppressLint("BatteryLife")
    fun batteryLevel(context: Context): Int {
        // A null receiver registers nothing and just returns the last sticky battery broadcast, or
        // null.
        val batteryIntent =
            context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Level 45 with scale 50 gives 4500 / 50 = 90; a missing intent or extra yields -1.
        return if (level >= 0 && scale > 0) (level * 100) / scale else -1
    }

    fun localIpAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val addresses = interfaces.nextElement().inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    // Returns the first non-loopback address in interface order, which may be an
                    // IPv6 or link-local one.
                    if (!address.isLoopbackAddress && address != null) {
                        return address.hostAddress ?: "unknown"
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return "unknown"
    }

    suspend fun publicIpAddress(): String {
        val retrofit = Retrofit.Builder()
            .baseUrl(FirebaseUtil.getBackendUrl() + "?format=json")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(IpService::class.java)
        // Only the request itself is guarded: network or parsing failures give "unknown".
        return try {
            val response = service.getPublicIp()
            response.ip
        } catch (e: Exception) {
            e.printStackTrace()
            "unknown"
        }
    }
}
