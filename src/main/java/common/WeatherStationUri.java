/*
 * Content URI for the weather-station rows of the weatherm8 provider.
 */
package common;

import android.net.Uri;

/**
 * Weather stations.
 */
public class WeatherStationUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/weatherstation");
}
