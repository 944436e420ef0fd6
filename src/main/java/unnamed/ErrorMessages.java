package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import pro.caltalio.miweather8.R;

/**
 * The warning a screen shows when it opens.
 */
public class ErrorMessages {

    /** The no-network warning while the device is offline, else null. */
    public static String getMessage(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return context.getString(R.string.network_unavailable);
        }
        return null;
    }
}
