package common;

import android.net.Uri;

/**
 * Today and forecast rows of the first selected city.
 */
public class WeatherUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/weather");
}
