package core;

import android.net.Uri;

/**
 * The saved (selected) cities.
 */
public class SelectedCityUri {
    public static final Uri CONTENT_URI = common.SelectedCityUri.CONTENT_URI;
}
