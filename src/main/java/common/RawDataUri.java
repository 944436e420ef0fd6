package common;

import android.net.Uri;

/**
 * Raw weather data, one row per city; a change is notified on this URI plus the city id.
 */
public class RawDataUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/raw");
}
