package common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Date;

import pro.caltalio.miweather8.R;

/**
 * Finds icon packs by their key: the built-in ones by the weather_icons and temperature_icons
 * arrays, an installed package when its resources hold one of the app's weather_icon_ or
 * notif_temp_ drawable names.
 */
public class LocationHelper {

    /** The pack named by a stored icon setting, or null. */
    public static LocationInfo findLocation(Activity activity, String key) {
        return loadThemeInfo(activity, key);
    }

    /** The pack with this key or package name, or null when there is none. */
    public static LocationInfo loadThemeInfo(Activity activity, String key) {
        if (TextUtils.isEmpty(key) || key.equals(activity.getPackageName())) {
            return null;
        }
        Resources res = activity.getResources();
        LocationInfo info = builtIn(res, key, R.array.weather_icons_values, R.array.weather_icons_entries);
        if (info == null) {
            info = builtIn(res, key, R.array.temperature_icons_values, R.array.temperature_icons_entries);
        }
        if (info != null) {
            info.author = activity.getString(R.string.app_name);
            info.icon = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
            return info;
        }
        PackageManager pm = activity.getPackageManager();
        try {
            Resources packRes = pm.getResourcesForApplication(key);
            if (!holdsIcons(packRes, key)) {
                return null;
            }
            PackageInfo pak = pm.getPackageInfo(key, 0);
            info = new LocationInfo();
            info.packageName = key;
            info.title = String.valueOf(pak.applicationInfo.loadLabel(pm));
            info.displayName = info.title;
            info.summary = pak.applicationInfo.loadDescription(pm) == null ? null : String.valueOf(pak.applicationInfo.loadDescription(pm));
            info.version = pak.versionName;
            info.date = DateFormat.getDateInstance().format(new Date(pak.lastUpdateTime));
            info.author = key;
            info.icon = pak.applicationInfo.loadIcon(pm);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static LocationInfo builtIn(Resources res, String key, int valuesId, int entriesId) {
        String[] values = res.getStringArray(valuesId);
        String[] entries = res.getStringArray(entriesId);
        int index = ThemeManager.indexOf(values, key);
        if (index == -1) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.packageName = key;
        info.title = entries[index];
        info.displayName = entries[index];
        info.builtIn = true;
        // The simple weather icons are single-colour and take the text colour.
        info.tinted = key.equals("simple");
        return info;
    }

    private static boolean holdsIcons(Resources packRes, String packageName) {
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if ((name.startsWith("weather_icon_") || name.startsWith("notif_temp_"))
                    && packRes.getIdentifier(name, "drawable", packageName) != 0) {
                return true;
            }
        }
        return false;
    }
}
