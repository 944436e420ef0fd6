/*
 * Shows a localized permissions explanation page from the app's assets in a WebView. onCreate sets
 * up the WebView, then loads the asset file chosen by getPermissionsPage. onDestroy detaches the
 * view from its parent and destroys it.
 */
package pro.caltalio.miweather8.settings;

import core.AppUtils;
import core.BaseActivity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pro.caltalio.miweather8.R;

public class ActivityPermissions
extends BaseActivity
{
    public WebView webView;

    /**
     * Tries top-level asset names in order: permissions-<language>.html, then permissions-<locale
     * tag>.html, then the tag with '_' replaced by '-', then with '_' replaced by '-r'. For a tag
     * pt_BR that gives pt_BR, pt-BR, then pt-rBR after the language name. The first name that
     * exists wins. If none exists, or listing the assets throws IOException, permissions.html is
     * returned.
     */
    public final String getPermissionsPage() {
        String filename;
        try {
            String[] assetFiles = getAssets().list("");
            List<String> fileList = Arrays.asList(assetFiles);
            filename = "permissions-" + AppUtils.getLanguage(this) + ".html";
            if (fileList.contains(filename)) {
                return filename;
            }

            String lang = AppUtils.getLocaleTag(this);
            filename = "permissions-" + lang + ".html";
            if (fileList.contains(filename)) {
                return filename;
            }

            String langVC = lang.replaceAll("_", "-");
            filename = "permissions-" + langVC + ".html";
            if (fileList.contains(filename)) {
                return filename;
            }

            langVC = lang.replaceAll("_", "-r");
            filename = "permissions-" + langVC + ".html";
            if (fileList.contains(filename)) {
                return filename;
            }

        } catch (IOException ignored) {}
        return "permissions.html";
    }

    public final void setupWebView() {
        this.webView = findViewById(R.id.webview);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setTextZoom(100);
        this.webView.getSettings().setDefaultFontSize(12);
        this.webView.getSettings().setDefaultTextEncodingName("utf-8");
        applyMixedContentMode(webView);
    }

    public final void loadPermissionsPage() {
        this.webView.loadUrl("file:///android_asset/" + getPermissionsPage());
    }

    public final void applyMixedContentMode(WebView view) {
        view.getSettings().setMixedContentMode(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);
        setHomeEnabled(true);
        setupWebView();
        loadPermissionsPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup)this.webView.getParent()).removeView(this.webView);
        this.webView.destroy();
    }
}
