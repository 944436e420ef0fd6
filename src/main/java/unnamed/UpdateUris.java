package unnamed;

import android.net.Uri;

/**
 * The saved (selected) cities; a change reloads the city list.
 */
public class UpdateUris {
    public static final Uri CONTENT_URI = common.SelectedCityUri.CONTENT_URI;
}
