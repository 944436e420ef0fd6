package common;

import android.net.Uri;

/**
 * The saved (selected) cities.
 */
public class SelectedCityUri {
    public static final Uri CONTENT_URI = Uri.parse("content://weatherm8/selected_city");
}
