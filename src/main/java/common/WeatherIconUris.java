package common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import pro.caltalio.miweather8.R;
import util.WeatherIcons;

/**
 * URIs of the weather icons, one per weather type (weather_icon_0 .. weather_icon_24,
 * weather_icon_99 for unknown); the night variants of clear and partly cloudy have their own. The
 * built-in packs MIUI 8 and YunOS are weather_icon_miui8_N and weather_icon_yunos_N, Simple the plain
 * set. An installed icon pack chosen in the settings gives the icons it holds, the app the others.
 */
public class WeatherIconUris {
    public static Uri getIconUri(Context context, int weatherType, boolean night) {
        int type = WeatherIcons.toIconType(weatherType);
        String name = "weather_icon_" + type + (night && (type == 0 || type == 1) ? "_night" : "");
        String pack = ThemeManager.ThemeMode.getIconPack(context);
        String authority = context.getPackageName();
        if (ThemeManager.indexOf(context.getResources().getStringArray(R.array.weather_icons_values), pack) == -1) {
            try {
                if (context.getPackageManager().getResourcesForApplication(pack).getIdentifier(name, "drawable", pack) != 0) {
                    authority = pack;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The pack is gone: the app's own icons are shown.
            }
        } else if (!pack.equals("simple")) {
            name = "weather_icon_" + pack + name.substring("weather_icon".length());
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(authority).appendPath("drawable").appendPath(name).build();
    }
}
