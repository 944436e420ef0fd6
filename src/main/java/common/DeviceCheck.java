package common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import unnamed.WidgetSettings;

/**
 * Storage permission (wallpaper previews, widget settings backups) and first-run checks.
 * Permission requests use request code 5.
 */
public class DeviceCheck {
    public static final int REQUEST_STORAGE = 5;

    /** True only on the first call ever (the flag is then cleared). */
    public static boolean isFirstRun(Activity activity) {
        boolean first = WidgetSettings.getBoolean(activity, "first_run", true);
        if (first) {
            WidgetSettings.putBoolean(activity, "first_run", false);
        }
        return first;
    }

    /** Whether the wallpaper can be read. */
    public static boolean hasPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public static boolean isStorageGranted(Activity activity) {
        return hasPermission(activity);
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermission(activity);
    }

    /** Whether a backup may be written now; asks for the permission when not. */
    public static boolean isBackupAllowed(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    /** Whether a permission result granted everything asked for. */
    public static boolean isAllGranted(int[] grantResults) {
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

    public static boolean isGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }
}
