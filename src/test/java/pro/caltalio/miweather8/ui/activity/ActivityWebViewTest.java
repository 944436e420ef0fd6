/*
 * Opens the statement URL for the metno source through IntentMatcher from a bare activity, starts
 * ActivityWebView from the captured intent, and checks the WebView holds that URL. With a
 * StandInServer open, the client's shouldInterceptRequest must return the statement page. A second
 * test opens the browser on an https page and checks mixed content is never allowed.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import common.WeatherFactory;
import pro.caltalio.miweather8.R;
import stubs.StandInServer;
import unnamed.IntentMatcher;

/** The source's statement link opens the in-app browser, whose page comes through the base URL. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void statementLinkLoadsThePageFromTheStandIn() throws Exception {
        // A plain Activity gives openUrl a context whose started intents its shadow records.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        String statement = WeatherFactory.createSunTimes("metno");
        IntentMatcher.openUrl(main, statement);
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityWebView browser = Robolectric.buildActivity(ActivityWebView.class, started).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        assertEquals(statement, web.getUrl());

        try (StandInServer server = new StandInServer(app)) {
            // The client's interception is called directly rather than through a page load, so
            // only the response it returns is checked.
            WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, web.getUrl());
            // The \A delimiter makes next() return the whole stream as one string.
            String html = new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next();
            assertTrue(html, html.contains("<h1>Data policy and license</h1>"));
        }
    }

    @Test
    public void aSecurePageLoadsNoInsecureContent() {
        ActivityWebView browser = Robolectric.buildActivity(ActivityWebView.class,
                new Intent(app, ActivityWebView.class).putExtra("url", "https://www.met.no/")).setup().get();
        WebView web = browser.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
