package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Facts about the device: its Android version and its screen.
 */
public class DeviceInfo {

    /**
     * Whether Back must finish a screen itself: from Android 12 Back on a task's root activity
     * only moves the task to the background.
     */
    public static boolean shouldFinishOnBack() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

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
