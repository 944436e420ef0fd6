/*
 * Checks and requests the main screen's runtime permissions and reads the results the platform
 * passes back. Location counts as held when either the fine or the coarse permission is granted.
 * The storage check requests write access itself with request code 2 when it is missing, and the
 * answer arrives in the activity's permission result callback, where isGranted or
 * isLocationGranted read the result arrays. Every other checking method is another name for the
 * read-storage check.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks of the main screen.
 */
public class PermissionHelper {
    public static boolean hasLocationPermission(Context context) {
        // Either level of location access is enough, so a user who granted only approximate
        // location still passes.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the screenshot can be written; if not, asks for it (request code 2). */
    public static boolean checkStoragePermission(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request runs asynchronously, so false here means "not yet", and the outcome comes
        // later with request code 2.
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        return false;
    }

    /** Every requested permission was granted. */
    public static boolean isGranted(int[] grantResults) {
        // A cancelled or interrupted request delivers empty arrays, which counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A location permission was among those granted. */
    public static boolean isLocationGranted(String[] permissions, int[] grantResults) {
        // Stops at the shorter of the two arrays, so arrays of unequal length cannot overrun.
        for (int i = 0; permissions != null && i < permissions.length && i < grantResults.length; i++) {
            // The substring test matches both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION, so
            // either one granted is enough.
            if (permissions[i].contains("LOCATION") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Whether the wallpaper may be read (the widget settings screens' preview). */
    public static boolean hasPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * checkPermission, hasStoragePermission, checkPermissions and isGranted(Activity) all return
     * hasPermission unchanged; allGranted returns isGranted(int[]).
     */
    public static boolean checkPermission(Activity activity) {
        return hasPermission(activity);
    }

    public static boolean hasStoragePermission(Activity activity) {
        return hasPermission(activity);
    }

    public static boolean allGranted(int[] grantResults) {
        return isGranted(grantResults);
    }

    public static boolean checkPermissions(Activity activity) {
        return hasPermission(activity);
    }

    public static boolean isGranted(Activity activity) {
        return hasPermission(activity);
    }
}
