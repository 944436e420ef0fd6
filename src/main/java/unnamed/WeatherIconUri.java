package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Weather icon URIs through {@link common.WeatherIconUris}.
 */
public class WeatherIconUri {
    public static Uri get(Context context, int weatherType, boolean night) {
        return common.WeatherIconUris.getIconUri(context, weatherType, night);
    }

    /** The icon for the weather type by day, or by night when daytime is false. */
    public static Uri build(Context context, int weatherType, boolean daytime) {
        return get(context, weatherType, !daytime);
    }

    public static Uri getIconUri(Context context, int weatherType, boolean night) {
        return get(context, weatherType, night);
    }

    public static Uri getWeatherIcon(Context context, int weatherType, boolean night) {
        return get(context, weatherType, night);
    }

    public static Uri getWeatherIconUri(Context context, int weatherType, boolean night) {
        return get(context, weatherType, night);
    }

    public static Uri getUri(Context context, int weatherType, boolean night) {
        return get(context, weatherType, night);
    }

    /** The URI of one of the package's resources. */
    public static Uri getResourceUri(Context context, String packageName, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/" + resId);
    }
}
