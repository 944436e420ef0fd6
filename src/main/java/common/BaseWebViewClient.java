package common;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

import bz.zaa.weather.lib.net.HttpClientHolder;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The in-app browser's client: pages and their parts are fetched through the app's one HTTP
 * client, so they come from the base URL of the settings like every other request.
 */
public class BaseWebViewClient extends WebViewClient {

    /** The fetched page part, or null (the web view then loads it itself) when it cannot be had. */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        try (Response response = HttpClientHolder.INSTANCE.client().newCall(new Request.Builder().url(url).build()).execute()) {
            MediaType type = response.body().contentType();
            byte[] body = response.body().bytes();
            WebResourceResponse page = new WebResourceResponse(type == null ? "text/html" : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? "utf-8" : type.charset().name(), new ByteArrayInputStream(body));
            page.setStatusCodeAndReasonPhrase(response.code(), response.message().isEmpty() ? "OK" : response.message());
            return page;
        } catch (Exception e) {
            return null;
        }
    }
}
