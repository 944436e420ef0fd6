package core;

import android.app.Activity;

/**
 * Finds icon packs by their key (through {@link common.LocationHelper}).
 */
public class LocationHelper {
    /** The pack named by a stored icon setting, or null. */
    public static LocationInfo findLocation(Activity activity, String key) {
        common.LocationInfo found = common.LocationHelper.findLocation(activity, key);
        if (found == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.packageName = found.packageName;
        info.name = found.displayName;
        return info;
    }
}
