package common;

import android.net.Uri;

/**
 * Cities whose alerts are filtered.
 */
public class AlertFilterUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/alertfilter");
}
