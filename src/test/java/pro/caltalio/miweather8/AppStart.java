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
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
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
import pro.caltalio.miweather8.structures.CityData;
import unnamed.CityLocalizer;
import unnamed.CityStore;
import unnamed.WidgetSettings;

/**
 * The start: runs one component of the app in Robolectric as Android would and prints what it shows.
 * Not a test (Surefire's patterns do not match it); run by the README's start command:
 * {@code mvn -q test -Dtest=AppStart -Dstart=<launcher|class name> [-Dcity=name] [-Daction=...] [-Dextras=k=v,k=v]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
            ShadowLooper.idleMainLooper();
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
            ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
            int id = 0;
            if (AppWidgetProvider.class.isAssignableFrom(type) && intent.getAction() == null) {
                id = placeWidget(app, intent.getComponent());
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
            }
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
            ShadowLooper.idleMainLooper();
            printEffects(app);
            if (id != 0 && host.getViewFor(id) != null) {
                runWork(app);
                // What the home screen shows of the placed widget, here on a dark wallpaper.
                printText(host.getViewFor(id));
                savePicture(host.getViewFor(id), type.getSimpleName(), 1080, 480);
            }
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

    /**
     * Places a widget of the provider on the home screen, with the layout its appwidget-provider
     * XML names; the host's clock and WorkManager are set up first.
     */
    private static int placeWidget(Application app, ComponentName provider) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        AppWidgetProviderInfo info = providerInfo(app, provider);
        int id = host.createWidget(Class.forName(provider.getClassName()).asSubclass(AppWidgetProvider.class), info.initialLayout);
        host.putWidgetInfo(id, info);
        return id;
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

    /** The provider's appwidget-provider XML: its initial layout and smallest size. */
    private static AppWidgetProviderInfo providerInfo(Context app, ComponentName provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
        int xml = receiver.metaData == null ? 0 : receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml == 0) return info;
        XmlResourceParser parser = app.getResources().getXml(xml);
        while (parser.next() != XmlResourceParser.START_TAG) { }
        TypedArray a = app.getResources().obtainAttributes(parser,
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout});
        info.minWidth = a.getDimensionPixelSize(0, 0);
        info.minHeight = a.getDimensionPixelSize(1, 0);
        info.initialLayout = a.getResourceId(2, 0);
        a.recycle();
        return info;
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

    /** Extras as k=v pairs separated by commas: true/false become booleans, whole numbers ints, the rest strings. */
    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 1) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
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
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i));
        }
    }

    private static void savePicture(View root, String name) throws Exception {
        savePicture(root, name, 1080, 1920);
    }

    private static void savePicture(View root, String name, int width, int height) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (root.getParent() == null) bitmap.eraseColor(0xff37474f);
        root.draw(new Canvas(bitmap));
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
