package obronix.me.beta.attendences;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The GPS as the platform delivers it: Robolectric's LocationManager shadow holds the fix
 * and the address the Geocoder gives for it; Play services' fused provider (absent on this host) answers with the GPS provider's
 * last fix. Use with @Config(shadows = {DeviceLocation.Fused.class, DeviceLocation.Geo.class}, instrumentedPackages = DeviceLocation.GMS).
 */
public final class DeviceLocation {
    public static final String GMS = "com.google.android.gms.location";

    /** Set after gps(): the current fix then waits for deliver(), or ends cancelled when the app cancels its token. */
    public static boolean late;
    private static TaskCompletionSource<Location> pending;

    private DeviceLocation() {}

    /** GPS on or off; with on, a fix at lat/lng whose address is address in city. */
    public static void gps(boolean on, double lat, double lng, String address, String city) {
        Context app = ApplicationProvider.getApplicationContext();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        late = false;
        if (!on) return;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        Address a = new Address(Locale.ITALY);
        a.setAddressLine(0, address);
        a.setLocality(city);
        a.setLatitude(lat);
        a.setLongitude(lng);
        Geo.addresses = Collections.singletonList(a);
    }

    /** The late fix arrives, after the main looper has run (a request already cancelled stays cancelled). */
    public static void deliver() {
        ShadowLooper.idleMainLooper();
        LocationManager lm = (LocationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        pending.trySetResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** The geocoder's answer for every Geocoder the app makes. */
    @Implements(Geocoder.class)
    public static class Geo {
        static List<Address> addresses = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return addresses;
        }
    }

    @Implements(LocationServices.class)
    public static class Fused {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return client(activity);
        }

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client(context);
        }

        private static FusedLocationProviderClient client(Context context) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                        if (method.getName().equals("getCurrentLocation") && late)
                            return (pending = new TaskCompletionSource<>((CancellationToken) args[1])).getTask();
                        if (method.getName().equals("getCurrentLocation") || method.getName().equals("getLastLocation"))
                            return Tasks.forResult(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                        if (method.getDeclaringClass() == Object.class) return method.invoke(lm, args);
                        throw new UnsupportedOperationException(method.getName());
                    });
        }
    }
}
