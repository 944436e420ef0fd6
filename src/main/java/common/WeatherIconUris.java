package common;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import util.WeatherIcons;

/**
 * URIs of the built-in weather icons, one per weather type (weather_icon_0 .. weather_icon_24,
 * weather_icon_99 for unknown); the night variants of clear and partly cloudy have their own.
 */
public class WeatherIconUris {
    public static Uri getIconUri(Context context, int weatherType, boolean night) {
        int type = WeatherIcons.toIconType(weatherType);
        String name = "weather_icon_" + type + (night && (type == 0 || type == 1) ? "_night" : "");
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath("drawable").appendPath(name).build();
    }
}
