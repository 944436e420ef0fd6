package pro.caltalio.miweather8;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import pro.caltalio.miweather8.ui.BaseActivity;

public class ActivityAbout extends BaseActivity {

    private void populateViews() {
        TextView textView = (TextView) findViewById(R.id.settings_about_version);
        if (textView != null) {
            textView.setTypeface(AppFonts.typeface);
            try {
                // The version name and the version code both come from the package manager entry
                // for this app's own package. If that lookup throws, the version line is hidden
                // rather than shown empty.
                String version =
                        getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                String versionCode =
                        String.valueOf(
                                getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                String format = getString(R.string.app_version);
                // The app_version string is a format pattern that receives the version name, and
                // the version code is then appended in parentheses, so name 1.2 and code 7 end in
                // "1.2 (7)".
                String formatted = String.format(format, version);
                textView.setText(formatted + " (" + versionCode + ")");
            } catch (PackageManager.NameNotFoundException e) {
                textView.setVisibility(View.GONE);
            }
        }
        textView = (TextView) findViewById(R.id.settings_about_desc);
        if (textView != null) {
            textView.setTypeface(AppFonts.typeface);
            textView.setText("Inspired by MIUI8");
        }
        textView = (TextView) findViewById(R.id.about_copyright_text);
        if (textView != null) {
            textView.setTypeface(AppFonts.typeface);
            textView.setText("\u00a9 2016 devsite.example, Alex Sample");
        }
        WebView webView = (WebView) findViewById(R.id.about_webview);
        webView.setWebViewClient(new AboutWebViewClient(this));
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The web view gets its client and settings but ends up GONE, and nothing here loads
        // content into it.
        webView.setVisibility(View.GONE);
    }

    private void initExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);
        getWindow().getDecorView().setBackgroundColor(
                getResources().getColor(R.color.main_activity_background_color));
        // populateViews must run after this call, because every findViewById it makes reads from
        // the inflated layout.
        setContentView(R.layout.activity_about);
        populateViews();
        initExtras();
    }
}
