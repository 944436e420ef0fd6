package common;

import android.net.Uri;

/**
 * Forecast rows of every city; notified when weather or a selected city changes.
 */
public class WeatherChangeUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/daily_weather");
}
