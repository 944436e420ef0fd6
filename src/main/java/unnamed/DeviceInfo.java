package unnamed;

import android.os.Build;

/**
 * Facts about the device and its Android version.
 */
public class DeviceInfo {

    /**
     * Whether Back must finish a screen itself: from Android 12 Back on a task's root activity
     * only moves the task to the background.
     */
    public static boolean shouldFinishOnBack() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
