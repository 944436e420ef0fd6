package common;

import android.net.Uri;

/**
 * All stored weather rows.
 */
public class AllWeatherUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/all_weather");
}
