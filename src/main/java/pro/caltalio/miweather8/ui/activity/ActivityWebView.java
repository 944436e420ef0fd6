/*
 * Shows a page in a WebView, with the URL and action bar title taken from the intent extras "url"
 * and "title". On load errors, or when no network is active at the end of loading, the page is
 * replaced by an offline view whose retry button reloads it. Link clicks can be handed to an
 * outside app, downloads go to a view intent, and the back key walks the WebView history before
 * finishing.
 */
package pro.caltalio.miweather8.ui.activity;

import common.ActionBarHelper;
import common.AppUtils;
import common.BaseActivity;
import common.BaseWebViewClient;
import common.NetworkHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.List;

import pro.caltalio.miweather8.R;

public class ActivityWebView extends BaseActivity implements View.OnClickListener {
    public WebView webView;
    public String pageUrl;
    public String pageTitle;
    public View offlineView;
    public ProgressBar progressBar;
    /**
     * Set on each resume when a URL is present.
     */
    public long loadStartTime;
    /**
     * Used for starting outside activities from the WebView client, which is why those intents
     * carry FLAG_ACTIVITY_NEW_TASK.
     */
    public Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        enableHomeUp(true);
        initViews();
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        appContext = getApplicationContext();
        loadPage();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        offlineView = findViewById(R.id.netoff_view);
        findViewById(R.id.action_retry).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        // DOM storage and JavaScript are enabled, text zoom is fixed at 100 percent so system font
        // scaling does not resize pages, and mixed content is refused.
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new BaseWebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load hides the WebView, blanks its body and shows the offline view with
                // the retry button.
                webView.setVisibility(View.GONE);
                // Clear the failed page's content
                webView.loadUrl("javascript:document.body.innerHTML=''");
                offlineView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // An SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Builds a browsable VIEW intent for the URL and checks the first matching
                // activity. If that is the package "com.android.browser", false lets the WebView
                // load the URL itself; any other package gets the intent. An empty URL, no match
                // or no package name falls through to the superclass.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    List<ResolveInfo> list = AppUtils.queryIntentActivities(appContext, intent);
                    if (list.size() >= 1) {
                        String pkg = "";
                        if (list.get(0).activityInfo != null) {
                            pkg = list.get(0).activityInfo.packageName;
                        }
                        if (!TextUtils.isEmpty(pkg)) {
                            if (TextUtils.equals(pkg, "com.android.browser")) {
                                return false;
                            } else {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is filled and hidden 400 ms later; if no network is active then,
                // the offline view replaces the page even though loading finished.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 400);
                    if (NetworkHelper.getActiveNetworkInfo(getApplicationContext()) == null) {
                        webView.setVisibility(View.GONE);
                        offlineView.setVisibility(View.VISIBLE);
                    }
                } else if (newProgress > 0) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    offlineView.setVisibility(View.GONE);
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to whatever activity handles a VIEW intent for the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

    }

    private void loadPage() {
        // With no URL extra, nothing is loaded and the title is not set.
        if (pageUrl != null) {
            webView.loadUrl(pageUrl);

            ActionBarHelper actionBar = getActionBarHelper();
            if (actionBar != null) {
                actionBar.setTitle(pageTitle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_retry:
                // Reloads the current page; if the WebView has no URL yet, the extra URL is loaded
                // again instead.
                webView.reload();
                if (TextUtils.isEmpty(webView.getUrl())) {
                    loadPage();
                }
                break;
            default:
                break;
        }
    }

	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pageUrl)) {
            loadStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only intercepted while the page is visible; with the offline view showing, the
        // default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && (webView.getVisibility() == View.VISIBLE)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
