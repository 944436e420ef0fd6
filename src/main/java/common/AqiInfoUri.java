package common;

import android.net.Uri;

/**
 * Air-quality rows, one per city.
 */
public class AqiInfoUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherinfom8/aqi");
}
