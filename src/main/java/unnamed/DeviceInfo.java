package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * The device's screen.
 */
public class DeviceInfo {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A screen of xxhdpi (480 dpi) or more. */
    public static boolean isHighResolution() {
        return Resources.getSystem().getDisplayMetrics().densityDpi >= 480;
    }
}
