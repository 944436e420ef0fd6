package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location services.
 */
public class LocationUtils {
    /** Whether GPS or network location is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
