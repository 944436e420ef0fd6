/*
 * Hands context, weather type and night flag to common.WeatherIconUris.getIconUri and returns its
 * URI unchanged.
 */
package a;

import android.content.Context;
import android.net.Uri;

/**
 * Weather icon URIs through {@link common.WeatherIconUris}.
 */
public class WeatherIconUris {
    public static Uri getIconUri(Context context, int weatherType, boolean night) {
        return common.WeatherIconUris.getIconUri(context, weatherType, night);
    }
}
