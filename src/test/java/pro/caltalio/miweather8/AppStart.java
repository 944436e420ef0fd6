package pro.caltalio.miweather8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.weather.db.WeatherCache;
import bz.zaa.weather.bean.CityBean;
import common.CityListLoader;
import common.CityQuery;
import pro.caltalio.miweather8.data.DailyWeather;
import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/**
 * The start: runs one component of the app in Robolectric as Android would and prints what it shows.
 * Not a test (Surefire's patterns do not match it); run by the README's start command:
 * {@code mvn -q test -Dtest=AppStart -Dstart=<launcher|class name> [-Dbase=url] [-Dcity=name] [-Daction=...] [-Dextras=k=v,k=v]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The image loader's provider, which the device creates at the app's start (Robolectric creates none).
        Robolectric.setupContentProvider(PicassoProvider.class);
        if (System.getProperty("base") != null) StandInServer.point(app, System.getProperty("base"));
        if (System.getProperty("city") != null) addCity(app, System.getProperty("city"));
        String name = System.getProperty("start", "launcher");
        if (name.isEmpty() || name.equals("launcher")) {
            name = launcher(app);
            if (name == null) {
                System.out.println("No activity is in the build yet.");
                return;
            }
        }
        if (name.startsWith(".")) name = app.getPackageName() + name;
        Class<?> type = Class.forName(name);
        Intent intent = new Intent().setComponent(new ComponentName(app, name));
        if (System.getProperty("action") != null) intent.setAction(System.getProperty("action"));
        putExtras(intent, System.getProperty("extras", ""));
        if (System.getProperty("widget") != null) {
            // A widget's configure screen: the widget is placed first and the screen gets its id.
            String provider = System.getProperty("widget");
            int id = placeWidget(app, new ComponentName(app, provider.startsWith(".") ? app.getPackageName() + provider : provider));
            runWork(app);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        }
        System.out.println("Starting " + name);

        if (Activity.class.isAssignableFrom(type)) {
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // Lets background loads (images, stored data) post their results for a second.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            showHostedWidgets(app, root);
            printText(root);
            savePicture(root, type.getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printText(dialog.getWindow().getDecorView());
            }
        } else if (Service.class.isAssignableFrom(type)) {
            Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
            Method work = handler(type);
            if (work != null) {
                work.setAccessible(true);
                work.invoke(service, intent);
            } else {
                service.onStartCommand(intent, 0, 1);
            }
            ShadowLooper.idleMainLooper();
            printEffects(app);
        } else if (BroadcastReceiver.class.isAssignableFrom(type)) {
            int id = -1;
            if (AppWidgetProvider.class.isAssignableFrom(type) && intent.getAction() == null) {
                id = placeWidget(app, intent.getComponent());
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
            }
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            ShadowLooper.idleMainLooper();
            if (id != -1) {
                runWidgetServices(app);
                runWork(app);
                View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
                printText(view);
                savePicture(view, type.getSimpleName(), widgetInfo(app, intent.getComponent()));
            }
            printEffects(app);
        } else {
            throw new IllegalArgumentException(name + " is not an activity, service or receiver");
        }
    }

    /**
     * What a user does on first start to see a city: allows network access, searches the name
     * (through the app's base-URL setting, e.g. the stand-in server) and adds the first city found
     * with its weather.
     */
    private static void addCity(Context app, String query) throws Exception {
        WidgetSettings.setNetworkAllowed(app, true);
        ArrayList<CityData> found = CityListLoader.loadCities(CityQuery.queryCities(query, app), "en", false);
        if (found == null || found.isEmpty()) {
            System.out.println("No city found for " + query);
            return;
        }
        CityStore.saveCity(app, found.get(0));
        CityLocalizer.refreshCity(app, found.get(0));
        // The Kotlin part keeps its own city list.
        CityData city = found.get(0);
        WeatherCache.Companion.getInstance().saveCity(new CityBean(city.getLatitude() + "_" + city.getLongitude(), city.getCityName(),
                city.getCityName(), "", "", city.getLatitude(), city.getLongitude(), city.getTimeZoneId(), false));
        System.out.println("Added " + found.get(0).getCityName());
    }

    /** The manifest's launcher activity, else the first activity that the manifest declares. */
    private static String launcher(Context app) throws PackageManager.NameNotFoundException {
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) return info.activityInfo.name;
        PackageInfo pkg = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        ActivityInfo[] activities = pkg.activities;
        return activities == null || activities.length == 0 ? null : activities[0].name;
    }

    /**
     * Extras as k=v pairs separated by commas: true/false become booleans, whole numbers ints,
     * {@code @forecast} the first saved city's daily forecast (a {@link DailyWeather}), {@code @city} the first
     * saved city and {@code @weather} its weather, the rest strings.
     */
    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 1) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("@forecast")) intent.putExtra(key, new DailyWeather(CityStore.getCities(
                    RuntimeEnvironment.getApplication(), null).get(0).getWeatherData().getForecast()));
            else if (value.equals("@city") || value.equals("@weather")) {
                CityData city = CityStore.getCities(RuntimeEnvironment.getApplication(), null).get(0);
                intent.putExtra(key, value.equals("@city") ? city : city.getWeatherData());
            }
            else intent.putExtra(key, value);
        }
    }

    /** The work method of an IntentService or JobIntentService, which runs off the main thread on a device. */
    private static Method handler(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if ((m.getName().equals("onHandleIntent") || m.getName().equals("onHandleWork"))
                        && m.getParameterCount() == 1) return m;
            }
        }
        return null;
    }

    private static void printText(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(text);
        }
        if (view instanceof WebView) printPage((WebView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }

    /**
     * Robolectric's web view draws nothing: the page it loads is fetched through its client (as
     * the web view would) and its text printed.
     */
    private static void printPage(WebView view) {
        System.out.println("Page " + view.getUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceResponse page = client == null ? null : client.shouldInterceptRequest(view, view.getUrl());
        if (page == null) return;
        try (java.util.Scanner in = new java.util.Scanner(page.getData(), "UTF-8").useDelimiter("\\A")) {
            String html = in.hasNext() ? in.next() : "";
            for (String line : html.replaceAll("<(title|script|style)>.*?</\\1>", "").split("<[^>]+>")) {
                if (!line.trim().isEmpty()) System.out.println(line.trim());
            }
        } catch (RuntimeException e) {
            System.out.println("Page not readable: " + e);
        }
    }

    private static void savePicture(View root, String name) throws Exception {
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }

    /**
     * Places one widget of the provider as a home screen does (installed, bound, enabled and
     * updated) and returns its id.
     */
    private static int placeWidget(Application app, ComponentName provider) throws Exception {
        AppWidgetProviderInfo info = widgetInfo(app, provider);
        // The host may know the provider from the manifest already; it is listed once.
        if (AppWidgetManager.getInstance(app).getInstalledProviders().stream().noneMatch(p -> provider.equals(p.provider))) {
            shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        }
        Class<? extends AppWidgetProvider> type = Class.forName(provider.getClassName()).asSubclass(AppWidgetProvider.class);
        // The host's clock and its WorkManager, which runs the work that a widget schedules.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(type, info.initialLayout);
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, info);
        // Binding the id lists the provider again (Robolectric's putWidgetInfo); a home screen lists it once.
        shadowOf(AppWidgetManager.getInstance(app)).removeInstalledProvider(info);
        runWidgetServices(app);
        return id;
    }

    /** The provider's widget info from its appwidget-provider XML: the layout, the size and the configure screen. */
    private static AppWidgetProviderInfo widgetInfo(Context app, ComponentName provider) throws Exception {
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlResourceParser.START_TAG) { }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.providerInfo = receiver;
        String ns = "http://schemas.android.com/apk/res/android";
        info.initialLayout = xml.getAttributeResourceValue(ns, "initialLayout", 0);
        if (xml.getAttributeValue(ns, "configure") != null) {
            info.configure = new ComponentName(app, xml.getAttributeValue(ns, "configure"));
        }
        info.minWidth = Integer.parseInt(xml.getAttributeValue(ns, "minWidth").replaceAll("\\D.*", ""));
        info.minHeight = Integer.parseInt(xml.getAttributeValue(ns, "minHeight").replaceAll("\\D.*", ""));
        return info;
    }

    /**
     * Runs the widget render services that the providers started (from their own threads, as on
     * a device), as the system would: each one's onCreate, then its work on the intent.
     */
    private static void runWidgetServices(Application app) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        for (Intent i; (i = shadowOf(app).peekNextStartedService()) != null
                && i.getComponent() != null && i.getComponent().getClassName().contains(".widget."); ) {
            shadowOf(app).getNextStartedService();
            Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, i).create().get();
            Method work = handler(type);
            if (work == null) {
                service.onStartCommand(i, 0, 1);
                continue;
            }
            work.setAccessible(true);
            work.invoke(service, i);
        }
    }

    /** Runs the work that is waiting, as the device would once its constraints are met. */
    private static void runWork(Application app) throws Exception {
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
            System.out.println("Running work: " + work.getTags());
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());
        }
        ShadowLooper.idleMainLooper();
    }

    /** A screen that hosts a placed widget (a configure screen's preview) shows what the widget shows. */
    private static void showHostedWidgets(Application app, View view) {
        if (view instanceof AppWidgetHostView) {
            View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(((AppWidgetHostView) view).getAppWidgetId());
            if (widget != null && widget.getParent() == null) ((AppWidgetHostView) view).addView(widget);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showHostedWidgets(app, ((ViewGroup) view).getChildAt(i));
        }
    }

    /** A widget's picture at the size of the cells it takes (80 dp each), scaled 3 times. */
    private static void savePicture(View root, String name, AppWidgetProviderInfo info) throws Exception {
        float scale = 3f;
        int w = (info.minWidth + 30) / 70 * 80, h = (info.minHeight + 30) / 70 * 80;
        int width = (int) (w * scale), height = (int) (h * scale);
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // On a dark wallpaper, as a home screen shows it.
        bitmap.eraseColor(0xff37474f);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        root.draw(canvas);
        File file = new File("target", "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }

    /** What a service or receiver did: the services and broadcasts it started and the notifications it posted. */
    private static void printEffects(Application app) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) System.out.println("Started service: " + i);
        for (Intent i : shadowOf(app).getBroadcastIntents()) System.out.println("Sent broadcast: " + i);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            System.out.println("Notification " + n.getId() + ": " + n.getNotification().extras);
        }
    }
}
