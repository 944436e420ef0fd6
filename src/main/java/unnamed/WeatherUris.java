package unnamed;

import android.net.Uri;

/**
 * Raw weather data; a change names the city id in its last path segment.
 */
public class WeatherUris {
    public static final Uri CONTENT_URI = common.RawDataUri.CONTENT_URI;
}
