package unnamed;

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
}
