/*
 * Maps a data source key to its logo: "foreca" gets its own drawable, and any other key, null
 * included, gets provider_metno.
 */
package common;

import pro.caltalio.miweather8.R;

/**
 * The logo shown for a weather data source.
 */
public class ProviderIcons {
    public static int getProviderIconRes(String provider) {
        if ("foreca".equals(provider)) {
            return R.drawable.provider_foreca;
        }
        return R.drawable.provider_metno;
    }

    public static int iconForProvider(String provider) {
        return getProviderIconRes(provider);
    }
}
