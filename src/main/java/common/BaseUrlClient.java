package common;

import android.text.TextUtils;

import java.io.IOException;

import bz.zaa.weather.lib.net.HttpClientHolder;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the air-quality, alert and radar loaders. Their data has no host of its own: it is
 * asked of the base URL of the one HTTP client (the setting key_net_base_url).
 */
public class BaseUrlClient {

    /** The reply to base URL + path (e.g. "/aqi?lat=1&lon=2"), or null when it failed or no base URL is set. */
    public static byte[] getBytes(String path) {
        String base = HttpClientHolder.INSTANCE.baseUrl();
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        Request request = new Request.Builder().url(base.replaceAll("/+$", "") + path).build();
        try (Response response = HttpClientHolder.INSTANCE.client().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The reply as text, or null. */
    public static String get(String path) {
        byte[] bytes = getBytes(path);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The query of a place: "?lat=..&lon=..". */
    public static String place(String latitude, String longitude) {
        return "?lat=" + AppUtils.parseDoubleOr(latitude, 0) + "&lon=" + AppUtils.parseDoubleOr(longitude, 0);
    }
}
