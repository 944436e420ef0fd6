package pro.caltalio.miweather8;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import app.weather.lib.utils.AppPrefs;
import bz.zaa.weather.WeatherApp;
import unnamed.AppContext;

/**
 * The application class named in the manifest. It is the Kotlin part's {@link WeatherApp} and
 * answers what the Java screens ask of the application.
 */
public class WeatherApplication extends WeatherApp {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }

    /** One-time set-up from the main screen; onCreate has already done it when the app started. */
    public static void initialize(Context context) {
        WeatherApp.setInstance(get(context));
    }

    public static WeatherApplication get(Context context) {
        return (WeatherApplication) context.getApplicationContext();
    }

    /** The billing public key: none is held in this code, so it is empty. */
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Applies the stored app language ("en_US", "en-US" or "de"; empty = system) to the
     * application's and the activity's resources.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Activity activity) {
        String tag = AppPrefs.getAppLanguage();
        Locale locale = TextUtils.isEmpty(tag) ? Resources.getSystem().getConfiguration().locale : Locale.forLanguageTag(tag.replace('_', '-'));
        Locale.setDefault(locale);
        for (Context context : new Context[]{activity.getApplicationContext(), activity}) {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
