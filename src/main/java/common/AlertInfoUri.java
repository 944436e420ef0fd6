/*
 * Holds the content address of the weatherinfom8 provider's alert rows.
 */
package common;

import android.net.Uri;

/**
 * Weather alert rows.
 */
public class AlertInfoUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherinfom8/alert");
}
