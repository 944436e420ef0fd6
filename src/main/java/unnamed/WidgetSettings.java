/*
 * Reads and writes the app's settings in the platform's SharedPreferences. App-wide values sit in
 * the default preferences file and go through the static get and put helpers. The notification
 * colours sit in a separate named file. Each widget's values sit in PrefsStore's own file, under
 * keys built from a name and the widget id. The nested classes group settings by screen and hold
 * no state, and the autoUpdate and notification fields are stateless instances that use the same
 * helpers. Each getter supplies its own default, so a key never written reads as that default, and
 * many getters are further names for one stored key.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.net.URISyntaxException;
import java.util.Map;

import pro.caltalio.miweather8.structures.CityData;

/**
 * The app's settings store. Every settings facade (common/core/util/a ThemeManager,
 * unnamed.Prefs, unnamed.WidgetUtils, root util.Prefs) reads and writes through these keys in
 * the default shared preferences.
 */
public class WidgetSettings {
    /**
     * Keys in the default preferences file. Each pairs with a getter below that supplies its
     * default, so these names must stay unchanged for settings already stored on devices to be
     * found.
     */
    public static final String KEY_TEMPERATURE_CELSIUS = "temperature_celsius";
    public static final String KEY_PRESSURE_UNIT = "pressure_unit";
    public static final String KEY_PRESSURE_LEVEL = "pressure_level";
    public static final String KEY_WIND_UNIT = "wind_unit";
    public static final String KEY_VISIBILITY_UNIT = "visibility_unit";
    public static final String KEY_PRECIPITATION_UNIT = "precipitation_unit";
    public static final String KEY_SHOW_PLUS_SIGN = "show_plus_sign";
    public static final String KEY_LOCALE = "key_app_language";
    public static final String KEY_QUIET_HOURS_START = "quiet_hours_start";
    public static final String KEY_QUIET_HOURS_END = "quiet_hours_end";
    public static final String KEY_NETWORK_ALLOWED = "network_allowed";
    public static final String KEY_SEARCH_LOCATION_MODE = "search_location_mode";
    public static final String KEY_SEARCH_PENDING = "search_pending";
    /**
     * A prefix, not a full key: the city id is appended, so city "123" uses "realtime_spider_123",
     * and a null id gives the literal "realtime_spider_null".
     */
    public static final String KEY_REALTIME_SPIDER = "realtime_spider_";
    public static final String KEY_FORECAST_SPIDER = "forecast_spider";

    /**
     * Each helper fetches the default preferences anew. The platform keeps one instance per file,
     * so repeated calls reuse it rather than rereading the disk.
     */
    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes the disk in the background, so a
     * getString straight after sees the new value.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Each typed getter expects the key to hold that type. A key written with another type makes
     * the platform throw ClassCastException rather than return the default.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Defaults to true, so Celsius is used until the user changes it.
     */
    public static boolean isCelsius(Context context) {
        return getBoolean(context, KEY_TEMPERATURE_CELSIUS, true);
    }

    public static void setCelsius(Context context, boolean celsius) {
        putBoolean(context, KEY_TEMPERATURE_CELSIUS, celsius);
    }

    /** One of pressure_unit_mm, _in, _psi, _mb, _atm; anything else shows hPa. */
    public static String getPressureUnit(Context context) {
        // The setters store any string unchecked, so only the readers decide which stored values
        // they accept.
        return getString(context, KEY_PRESSURE_UNIT, "pressure_unit_hpa");
    }

    public static void setPressureUnit(Context context, String unit) {
        putString(context, KEY_PRESSURE_UNIT, unit);
    }

    /** pressure_level_sensor, pressure_level_location, or sea level for anything else. */
    public static String getPressureLevel(Context context) {
        return getString(context, KEY_PRESSURE_LEVEL, "pressure_level_sea");
    }

    public static void setPressureLevel(Context context, String level) {
        putString(context, KEY_PRESSURE_LEVEL, level);
    }

    /** One of wind_unit_ms, _mph, _knot, _bft; anything else shows km/h. */
    public static String getWindUnit(Context context) {
        return getString(context, KEY_WIND_UNIT, "wind_unit_kmh");
    }

    public static void setWindUnit(Context context, String unit) {
        putString(context, KEY_WIND_UNIT, unit);
    }

    /** visibility_unit_meters, visibility_unit_miles, or km for anything else. */
    public static String getVisibilityUnit(Context context) {
        return getString(context, KEY_VISIBILITY_UNIT, "visibility_unit_km");
    }

    public static void setVisibilityUnit(Context context, String unit) {
        putString(context, KEY_VISIBILITY_UNIT, unit);
    }

    /** precipitation_unit_mm or precipitation_unit_in. */
    public static String getPrecipitationUnit(Context context) {
        return getString(context, KEY_PRECIPITATION_UNIT, "precipitation_unit_mm");
    }

    public static void setPrecipitationUnit(Context context, String unit) {
        putString(context, KEY_PRECIPITATION_UNIT, unit);
    }

    /** Whether temperatures above zero are shown with a "+". */
    public static boolean isShowPlusSign(Context context) {
        return getBoolean(context, KEY_SHOW_PLUS_SIGN, false);
    }

    public static void setShowPlusSign(Context context, boolean show) {
        putBoolean(context, KEY_SHOW_PLUS_SIGN, show);
    }

    /** The chosen app locale such as "en_US" or "de", or "" for the system one. */
    public static String getLocale(Context context) {
        // The empty default stands for no explicit choice.
        return getString(context, KEY_LOCALE, "");
    }

    public static void setLocale(Context context, String locale) {
        putString(context, KEY_LOCALE, locale);
    }

    /** Start of the quiet hours in minutes since midnight, or -1 when unset. */
    public static int getQuietHoursStart(Context context) {
        // The setters store any int unchecked, so readers must treat -1 from either getter as
        // unset.
        return getInt(context, KEY_QUIET_HOURS_START, -1);
    }

    public static void setQuietHoursStart(Context context, int minutes) {
        putInt(context, KEY_QUIET_HOURS_START, minutes);
    }

    /** End of the quiet hours in minutes since midnight, or -1 when unset. */
    public static int getQuietHoursEnd(Context context) {
        return getInt(context, KEY_QUIET_HOURS_END, -1);
    }

    public static void setQuietHoursEnd(Context context, int minutes) {
        putInt(context, KEY_QUIET_HOURS_END, minutes);
    }

    /** Whether the user allowed network access (asked on first start). */
    public static boolean isNetworkAllowed(Context context) {
        // Defaults to false, so network access stays off until setNetworkAllowed(true) is written.
        return getBoolean(context, KEY_NETWORK_ALLOWED, false);
    }

    public static void setNetworkAllowed(Context context, boolean allowed) {
        putBoolean(context, KEY_NETWORK_ALLOWED, allowed);
    }

    /** The city search's location mode: on searches near the device location. */
    public static boolean isSearchLocationMode(Context context) {
        // Defaults to true, so searches start in location mode.
        return getBoolean(context, KEY_SEARCH_LOCATION_MODE, true);
    }

    public static void setSearchLocationMode(Context context, boolean on) {
        putBoolean(context, KEY_SEARCH_LOCATION_MODE, on);
    }

    /** Whether a city search is pending (the search screen is open with saved cities). */
    public static void setSearchPending(Context context, boolean pending) {
        putBoolean(context, KEY_SEARCH_PENDING, pending);
    }

    /** Position of value in values, or -1. */
    public static int indexOf(String[] values, String value) {
        // A null array gives -1. Elements must be non-null, because each one's equals is called. A
        // null value then matches nothing and gives -1. With duplicates the first match wins:
        // indexOf({"a","b","b"}, "b") returns 1.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOfValue(String[] values, String value) {
        return indexOf(values, value);
    }

    /** Comma-separated order of the main page's cards (0 hourly .. 5 details). */
    public static String getWeatherViewOrder(Context context) {
        // Kept as one comma-separated string and not parsed here. The setter stores whatever
        // string it is given.
        return getString(context, "weather_view_order", "0,1,2,3,4,5");
    }

    public static void setWeatherViewOrder(Context context, String order) {
        putString(context, "weather_view_order", order);
    }

    /** The data order screen's box of this card (ViewVisibilityListener). */
    public static boolean isWeatherViewEnabled(Context context, int view) {
        // The card number is appended to the key: card 3 reads "key_data_views_visibility_3". The
        // true default shows any card that was never switched.
        return getBoolean(context, "key_data_views_visibility_" + view, true);
    }

    public static void setWeatherViewEnabled(Context context, int view, boolean enabled) {
        putBoolean(context, "key_data_views_visibility_" + view, enabled);
    }

    /** Whether the AQI is shown, and the farthest station distance in km it may come from (-1000: no limit). */
    public static boolean isAqiEnabled(Context context) {
        return getBoolean(context, "aqi_enabled", true);
    }

    public static long getAqiMaxDistance(Context context) {
        // The distance is stored as a string and parsed on each call. The default parses to -1000,
        // and a stored value that is not a whole number makes parseLong throw
        // NumberFormatException.
        return Long.parseLong(getString(context, "aqi_distance", "-1000"));
    }

    /** Whether the main temperature is the "feels like" one. */
    public static boolean isFeelsLikeMain(Context context) {
        return getBoolean(context, "feels_like_main", false);
    }

    /** App theme: light or dark, and whether it changed since the main screen last applied it. */
    public static class Theme {
        public enum Mode { LIGHT, DARK }

        public static Mode getMode(Context context) {
            // Only the exact string "light" gives LIGHT. A missing key, "dark" or any other text,
            // including "Light", gives DARK.
            return "light".equals(getString(context, "theme_mode", "dark")) ? Mode.LIGHT : Mode.DARK;
        }

        public static void setMode(Context context, Mode mode) {
            // The mode is written first and the changed mark second. isChanged then stays true
            // until something calls setChanged(false).
            putString(context, "theme_mode", mode == Mode.LIGHT ? "light" : "dark");
            setChanged(context, true);
        }

        public static boolean isChanged(Context context) {
            return getBoolean(context, "theme_changed", false);
        }

        public static void setChanged(Context context, boolean changed) {
            putBoolean(context, "theme_changed", changed);
        }
    }

    /** App-wide counters and choices. */
    public static class General {
        public static int getLaunchCount(Context context) {
            // Starts at 0 before anything is stored; counting up is left to the caller.
            return getInt(context, "launch_count", 0);
        }

        public static void setLaunchCount(Context context, int count) {
            putInt(context, "launch_count", count);
        }

        public static String getWeatherViewOrder(Context context) {
            // Another name for the outer getWeatherViewOrder, reading the same
            // "weather_view_order" key.
            return WidgetSettings.getWeatherViewOrder(context);
        }

        /** 0 turns the ambient weather sound off. */
        public static int getSoundMode(Context context) {
            // Any non-zero value is stored and returned unchecked.
            return getInt(context, "sound_mode", 0);
        }

        public static void setSoundMode(Context context, int mode) {
            putInt(context, "sound_mode", mode);
        }
    }

    /** Automatic refresh of stale weather when the main screen shows it. */
    public static class AutoRefresh {
        public static boolean isEnabled(Context context) {
            // Auto refresh defaults to on and its frequent variant to off.
            return getBoolean(context, "auto_refresh", true);
        }

        public static boolean isFrequent(Context context) {
            return getBoolean(context, "auto_refresh_frequent", false);
        }
    }

    /** What billing last reported. */
    public static class Billing {
        public static void setSupported(Context context, boolean supported) {
            // This class only records what it is given, so the values are as fresh as the last
            // report.
            putBoolean(context, "billing_supported", supported);
        }

        public static boolean isAdFree(Context context) {
            // Defaults to false until billing writes true.
            return getBoolean(context, "key_ad_free", false);
        }

        public static void setAdFree(Context context, boolean adFree) {
            putBoolean(context, "key_ad_free", adFree);
        }
    }

    /** Colour scheme of the charts: the app theme and the drawing style ("simple" or "full"). */
    public static class ColorScheme {
        public enum Theme { LIGHT, DARK }

        public static Theme getTheme(Context context) {
            // Has no key of its own and is derived from Theme.Mode each call, so Theme.setMode
            // changes it too.
            return WidgetSettings.Theme.getMode(context) == WidgetSettings.Theme.Mode.LIGHT ? Theme.LIGHT : Theme.DARK;
        }

        public static String getStyle(Context context) {
            // Defaults to "full" until another style is stored.
            return getString(context, "chart_style", "full");
        }

        /** The chosen weather icon set, which the widgets tint or not (ColorFilterHelper). */
        public static String getCurrent(Context context) {
            // getIconSet, getScheme, getIconPack, getSelected and IconPrefs.getIconPack all return
            // this value, read from the "weather_icons" key with default "default".
            return getString(context, "weather_icons", "default");
        }

        public static String getIconSet(Context context) {
            return getCurrent(context);
        }

        public static String getScheme(Context context) {
            return getCurrent(context);
        }

        public static String getIconPack(Context context) {
            return getCurrent(context);
        }

        public static String getSelected(Context context) {
            return getCurrent(context);
        }
    }

    /**
     * Instances rather than static classes, so callers write
     * WidgetSettings.autoUpdate.isEnabled(context). Neither holds fields, so sharing one instance
     * is enough.
     */
    public static final AutoUpdate autoUpdate = new AutoUpdate();
    public static final NotificationPrefs notification = new NotificationPrefs();

    /** Background weather updates: on or off, and their interval. */
    public static class AutoUpdate {
        public boolean isEnabled(Context context) {
            return getBoolean(context, "auto_update", true);
        }

        public void setEnabled(Context context, boolean enabled) {
            putBoolean(context, "auto_update", enabled);
        }

        /** The interval in milliseconds (one hour unless set). */
        public long getInterval(Context context) {
            // The stored int is widened to long. Since setInterval takes an int, the largest
            // interval it can store is Integer.MAX_VALUE milliseconds, about 24.8 days.
            return getInt(context, "auto_update_interval", 3600000);
        }

        public void setInterval(Context context, int millis) {
            putInt(context, "auto_update_interval", millis);
        }
    }

    /** The ongoing weather notification: shown or not. */
    public static class NotificationPrefs {
        public boolean isEnabled(Context context) {
            // Off by default, so the notification appears only after setEnabled(true).
            return getBoolean(context, "notification_enabled", false);
        }

        public void setEnabled(Context context, boolean enabled) {
            putBoolean(context, "notification_enabled", enabled);
        }

        /** One of weather_notif_type_values: "notif_type_icon" or "notif_type_temp". */
        public String getType(Context context) {
            return getString(context, "notification_type", "notif_type_icon");
        }

        public void setType(Context context, String type) {
            putString(context, "notification_type", type);
        }

        public boolean isShowUpdateDate(Context context) {
            // NotificationHelper passes this to setShowWhen, so the update time shows only when
            // set to true.
            return getBoolean(context, "notification_show_update_date", false);
        }

        public void setShowUpdateDate(Context context, boolean show) {
            putBoolean(context, "notification_show_update_date", show);
        }

        /**
         * The colours live where the settings screen's colour picker stores them (its own file);
         * Integer.MIN_VALUE: the system's colour.
         */
        private static SharedPreferences colors(Context context) {
            // A separate file from the default preferences, so clearing one leaves the other
            // untouched. The platform returns the same instance for the same name on each call.
            return context.getSharedPreferences("pro.caltalio.miweather8.Preferences", Context.MODE_PRIVATE);
        }

        public int getBackgroundColor(Context context) {
            // NotificationHelper calls setColor only when this differs from Integer.MIN_VALUE.
            return colors(context).getInt("weather_notification_bg_color", Integer.MIN_VALUE);
        }

        public void setBackgroundColor(Context context, int color) {
            colors(context).edit().putInt("weather_notification_bg_color", color).apply();
        }

        public int getTextColor(Context context) {
            // Uses the same Integer.MIN_VALUE sentinel as the background colour when nothing is
            // stored.
            return colors(context).getInt("weather_notification_text_color", Integer.MIN_VALUE);
        }

        public void setTextColor(Context context, int color) {
            colors(context).edit().putInt("weather_notification_text_color", color).apply();
        }
    }

    /**
     * The city's current-weather source, one of weather_spider_values: "metno", "foreca",
     * "weathernow" (the signed source) or "awc" (aviation weather). A city without a choice of its
     * own takes the choice made without a city (cityId null), else "metno".
     */
    public static String getRealtimeSpider(Context context, String cityId) {
        // Traced: for city "123" with nothing stored, the key "realtime_spider_123" is missing, so
        // the default comes from the null call. That call reads "realtime_spider_null" and falls
        // back to "metno". The recursion is one level deep, because the null branch never
        // recurses.
        return getString(context, KEY_REALTIME_SPIDER + cityId, cityId == null ? "metno" : getRealtimeSpider(context, null));
    }

    public static void setRealtimeSpider(Context context, String cityId, String spider) {
        // A null cityId writes "realtime_spider_null", the shared fallback that cities without
        // their own choice inherit.
        putString(context, KEY_REALTIME_SPIDER + cityId, spider);
    }

    /** The daily forecast source, one of weather_forecast_spider_values: "metno". */
    public static String getForecastSpider(Context context) {
        // One source for all cities, with no per-city key, unlike the realtime one.
        return getString(context, KEY_FORECAST_SPIDER, "metno");
    }

    public static void setForecastSpider(Context context, String spider) {
        putString(context, KEY_FORECAST_SPIDER, spider);
    }

    /** Whether the widgets show the "feels like" temperature as the main one. */
    public static class DeviceUtils {
        /**
         * All eight methods return isFeelsLikeMain, so they always agree; the only way to change
         * them is the "feels_like_main" key.
         */
        public static boolean isFeatureSupported(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean isFeelsLikeEnabled(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean useApparentTemperature(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean useFeelsLikeTemp(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean isAltTempEnabled(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean isApparentTemperatureMain(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean showFeelsLike(Context context) {
            return isFeelsLikeMain(context);
        }

        public static boolean isApparentTempPreferred(Context context) {
            return isFeelsLikeMain(context);
        }
    }

    /**
     * Another way to reach ColorScheme.getCurrent, the "weather_icons" key.
     */
    public static class IconPrefs {
        public static String getIconPack(Context context) {
            return ColorScheme.getCurrent(context);
        }
    }

    /**
     * Each home-screen widget's settings in the preferences file pro.caltalio.miweather8.Widget,
     * under "widget_<name>_<id>" (written by its configure screen and colour pickers, read by its
     * render service), and the tap targets the widgets share ("widget_tap_<name>", an intent URI).
     */
    public static class PrefsStore {
        /**
         * Each constant carries the lowercase string that is stored, so stored values stay the
         * same if constants are renamed.
         */
        public enum BorderMode {
            BORDER("border"), DOTTED("dotted");

            public final String value;

            BorderMode(String value) {
                this.value = value;
            }

            /**
             * Compares the stored lowercase strings. A null or unknown value matches nothing,
             * because equals(null) is false, and falls back to BORDER without throwing.
             */
            public static BorderMode fromValue(String value) {
                for (BorderMode mode : values()) {
                    if (mode.value.equals(value)) {
                        return mode;
                    }
                }
                return BORDER;
            }

            /**
             * Despite its name it takes the stored value, not the constant name:
             * fromName("DOTTED") gives BORDER, while fromName("dotted") gives DOTTED.
             */
            public static BorderMode fromName(String value) {
                return fromValue(value);
            }

            public String getName() {
                return this.value;
            }

            public String getValue() {
                return this.value;
            }
        }

        /** What the wide widgets show below the current weather; a tap on "change layout" steps through them. */
        public enum LayoutMode {
            /**
             * The key is what gets stored, so the stored strings stay lowercase whatever the
             * constants are called.
             */
            DAILY("daily"), HOURLY("hourly"), DETAILS("details");

            public final String key;

            LayoutMode(String key) {
                this.key = key;
            }

            public String getKey() {
                return this.key;
            }
        }

        public static LayoutMode getLayoutMode(Context context, int widgetId) {
            // Matching by key in a loop, rather than valueOf, lets an unknown or old stored string
            // fall back to DAILY instead of throwing.
            String key = getString(context, widgetId, "layout_mode", LayoutMode.DAILY.key);
            for (LayoutMode mode : LayoutMode.values()) {
                if (mode.key.equals(key)) {
                    return mode;
                }
            }
            return LayoutMode.DAILY;
        }

        public static void setLayoutMode(Context context, int widgetId, LayoutMode mode) {
            putString(context, widgetId, "layout_mode", mode.key);
        }

        /**
         * Shared by all widgets; one file holds every widget's keys, told apart by the id suffix.
         */
        public static final String FILE = "pro.caltalio.miweather8.Widget";

        public static SharedPreferences store(Context context) {
            return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        }

        /**
         * For example, key(42, "font") gives "widget_font_42". resetWidget and backup rely on this
         * "widget_" prefix and "_<id>" suffix to find a widget's keys.
         */
        public static String key(int widgetId, String name) {
            return "widget_" + name + "_" + widgetId;
        }

        /**
         * Each per-widget getter and setter goes through key(), so a name used here maps to
         * exactly one stored entry per widget.
         */
        public static int getInt(Context context, int widgetId, String name, int defaultValue) {
            return store(context).getInt(key(widgetId, name), defaultValue);
        }

        public static void putInt(Context context, int widgetId, String name, int value) {
            store(context).edit().putInt(key(widgetId, name), value).apply();
        }

        public static boolean getBoolean(Context context, int widgetId, String name, boolean defaultValue) {
            return store(context).getBoolean(key(widgetId, name), defaultValue);
        }

        public static void putBoolean(Context context, int widgetId, String name, boolean value) {
            store(context).edit().putBoolean(key(widgetId, name), value).apply();
        }

        public static String getString(Context context, int widgetId, String name, String defaultValue) {
            return store(context).getString(key(widgetId, name), defaultValue);
        }

        public static void putString(Context context, int widgetId, String name, String value) {
            store(context).edit().putString(key(widgetId, name), value).apply();
        }

        /** The saved city the widget shows, or null until one is chosen. */
        public static String getCityId(Context context, int widgetId) {
            // Null means no city was chosen; updateWeather returns false for it.
            return getString(context, widgetId, "city_id", null);
        }

        public static void setCityId(Context context, int widgetId, String cityId) {
            putString(context, widgetId, "city_id", cityId);
        }

        /** The intent a tap on the named part of the widgets opens, or null for the app's own. */
        public static Intent getShortcutIntent(Context context, String target) {
            // Stored under a target name with no widget id, so every widget shares it, and
            // resetWidget does not remove it.
            String uri = store(context).getString("widget_tap_" + target, null);
            if (uri == null) {
                return null;
            }
            // A stored string that does not parse gives null, the same as no entry, so callers
            // fall back to the app's own intent either way.
            try {
                return Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                return null;
            }
        }

        /** Which of the 1x1 layout's icon views shows the condition icon. */
        public static int getWeatherCode(Context context, int widgetId) {
            // Reads "icon_view", the same key as getIconSet, getIconSize, getCurrentIconScale and
            // getRowIconScale, so all five return one value.
            return getInt(context, widgetId, "icon_view", 0);
        }

        public static int getIconColor(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_color", Color.WHITE);
        }

        /** The caption (city name) is shown. */
        public static boolean isWeatherIconShown(Context context, int widgetId) {
            // Reads "show_city", the same key as isCityNameShown and its aliases, and
            // setWeatherIconShown writes it; the condition icon has its own "show_icon" key.
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isConditionIconShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_icon", true);
        }

        /** Font names (ColorUtils) of the captions and of the temperature. */
        public static String getPrimaryColor(Context context, int widgetId) {
            // Returns the "font" string, the same value as getFont; getSecondaryColor likewise
            // returns "temperature_font".
            return getString(context, widgetId, "font", "");
        }

        public static String getSecondaryColor(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        /** Text drawn with a shadow. */
        public static boolean isBlurEnabled(Context context, int widgetId) {
            // Reads the shared "shadow" key; setting it through any shadow or blur setter changes
            // this too.
            return getBoolean(context, widgetId, "shadow", true);
        }

        /** Sizes in percent of the layout's own. */
        public static int getIconScalePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_scale", 100);
        }

        public static int getTextScalePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "text_scale", 100);
        }

        public static boolean isBorderEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "border", false);
        }

        public static BorderMode getBorderMode(Context context, int widgetId) {
            // A widget with nothing stored reads "border" and so gets BORDER.
            return BorderMode.fromValue(getString(context, widgetId, "border_mode", "border"));
        }

        public static int getBorderColor(Context context, int widgetId) {
            return getInt(context, widgetId, "border_color", 0x80FFFFFF);
        }

        /** Colours of the text, the clock, the highlighted text and the background. */
        public static int getTextColor(Context context, int widgetId) {
            return getInt(context, widgetId, "text_color", Color.WHITE);
        }

        public static int getContentColor(Context context, int widgetId) {
            // Same "text_color" key as getTextColor, so the two never differ.
            return getInt(context, widgetId, "text_color", Color.WHITE);
        }

        public static int getClockColor(Context context, int widgetId) {
            // The clock has its own colour key, "clock_font_color", which getTimeColor and
            // getClockFontColor also read.
            return getInt(context, widgetId, "clock_font_color", Color.WHITE);
        }

        public static int getAccentColor(Context context, int widgetId) {
            return getInt(context, widgetId, "accent_color", Color.WHITE);
        }

        public static int getBackgroundColor(Context context, int widgetId) {
            return getInt(context, widgetId, "background_color", 0x80000000);
        }

        /** Font names (ColorUtils) of the text, the temperatures, the date and the clock. */
        public static String getFont(Context context, int widgetId) {
            // getFont, getTextStyle, getTextColorIndex, getTextFont and getFontName all read
            // "font", with "" when no font is stored.
            return getString(context, widgetId, "font", "");
        }

        public static String getTextStyle(Context context, int widgetId) {
            return getString(context, widgetId, "font", "");
        }

        public static String getTextColorIndex(Context context, int widgetId) {
            return getString(context, widgetId, "font", "");
        }

        public static String getTemperatureStyle(Context context, int widgetId) {
            // The temperature font methods all read "temperature_font", and setRealTimeFont and
            // setRealTimeFontName write it.
            return getString(context, widgetId, "temperature_font", "");
        }

        public static String getTemperatureFont(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static String getTempStyle(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static String getTempTextStyle(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static String getTempTextColorIndex(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static String getDateStyle(Context context, int widgetId) {
            return getString(context, widgetId, "date_font", "");
        }

        public static String getDateTextStyle(Context context, int widgetId) {
            return getString(context, widgetId, "date_font", "");
        }

        /**
         * getClockStyle, getClockFont and getTimeFont read "clock_font"; setClockFont writes it.
         */
        public static String getClockStyle(Context context, int widgetId) {
            return getString(context, widgetId, "clock_font", "");
        }

        public static String getClockFont(Context context, int widgetId) {
            return getString(context, widgetId, "clock_font", "");
        }

        /** Text sizes in percent of the layout's own. */
        public static int getTextScale(Context context, int widgetId) {
            // Percent of the layout's own size: 100 keeps it and 150 makes it half again larger.
            // This getter and its aliases read "text_scale", which setTextSize and setTextScale
            // write.
            return getInt(context, widgetId, "text_scale", 100);
        }

        public static int getTextSizePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "text_scale", 100);
        }

        public static int getDetailTextScale(Context context, int widgetId) {
            return getInt(context, widgetId, "text_scale", 100);
        }

        /**
         * "clock_scale" is read here and by getClockSizePercent, getClockTextScale, getTimeSize
         * and getClockFontSize; setClockFontSize writes it.
         */
        public static int getClockSize(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_scale", 100);
        }

        public static int getClockSizePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_scale", 100);
        }

        public static int getClockTextScale(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_scale", 100);
        }

        /**
         * "date_scale" is shared by the three date size getters and getDateFontSize;
         * setDateFontSize writes it.
         */
        public static int getDateSize(Context context, int widgetId) {
            return getInt(context, widgetId, "date_scale", 100);
        }

        public static int getDateSizePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "date_scale", 100);
        }

        public static int getDateTextScale(Context context, int widgetId) {
            return getInt(context, widgetId, "date_scale", 100);
        }

        /**
         * "temperature_scale" is also read by getRealTimeTextSize, getFontSize and
         * getRealtimeFontSize, so a font size set through any of them shows here.
         */
        public static int getTempSize(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        public static int getTemperatureScale(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        public static int getTemperatureSizePercent(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        public static int getTempTextScale(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        public static int getCitySize(Context context, int widgetId) {
            return getInt(context, widgetId, "city_scale", 100);
        }

        /** Which of a layout's icon views shows the condition icon. */
        public static int getIconSet(Context context, int widgetId) {
            // Returns an index into a layout's icon views, stored under "icon_view", not a size or
            // scale despite the alias names below.
            return getInt(context, widgetId, "icon_view", 0);
        }

        public static int getIconSize(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_view", 0);
        }

        public static int getCurrentIconScale(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_view", 0);
        }

        public static int getRowIconScale(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_view", 0);
        }

        /** Text drawn with a shadow. */
        public static boolean isShadowEnabled(Context context, int widgetId) {
            // useAltStyle, isCompact, isStatusShadowEnabled, isTextShadow and isFontShadow return
            // this same "shadow" value, default true.
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static boolean getShadowEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static boolean hasTextShadow(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static boolean useAltStyle(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static boolean isCompact(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static boolean isStatusShadowEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        /** Parts of the widget that are shown. */
        public static boolean isCityNameShown(Context context, int widgetId) {
            // "show_city" defaults to true; setShowCityName and setWeatherIconShown both write it.
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isCityNameVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isCityShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isCityVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isLocationShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_city", true);
        }

        public static boolean isLocationVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_city", true);
        }

        /**
         * "show_date" is also read by isDateEnabled and written by setDateShown and
         * setDateEnabled.
         */
        public static boolean isDateShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_date", true);
        }

        public static boolean isDateVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_date", true);
        }

        /**
         * All three names read "show_update_time"; no setter for it appears in this class.
         */
        public static boolean isUpdateTimeShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_update_time", true);
        }

        public static boolean isUpdateTimeVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_update_time", true);
        }

        public static boolean isRefreshTimeVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_update_time", true);
        }

        /**
         * "show_status" is also read by isAlarmShown and isShowAlarm, and written by setShowAlarm.
         */
        public static boolean isStatusShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_status", true);
        }

        public static boolean isInfoTextShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_status", true);
        }

        /**
         * "show_background" defaults to true; checkTransparent returns its negation and
         * toggleBackgroundMode flips it.
         */
        public static boolean isBackgroundShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_background", true);
        }

        public static boolean isBackgroundVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_background", true);
        }

        public static boolean isBackgroundEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_background", true);
        }

        /**
         * Same "border" key as isBorderEnabled, default false.
         */
        public static boolean isBorderVisible(Context context, int widgetId) {
            return getBoolean(context, widgetId, "border", false);
        }

        /** The clock and date follow the city's time zone rather than the device's. */
        public static boolean isCityTimeZone(Context context, int widgetId) {
            // Off by default, so the clock follows the device until setShowLocalTime(true).
            return getBoolean(context, widgetId, "city_time_zone", false);
        }

        public static boolean isCityTimeZoneUsed(Context context, int widgetId) {
            return getBoolean(context, widgetId, "city_time_zone", false);
        }

        public static boolean useCityTimeZone(Context context, int widgetId) {
            return getBoolean(context, widgetId, "city_time_zone", false);
        }

        /** The clock is drawn in the clock font rather than by a live text clock. */
        public static boolean isBitmapClock(Context context, int widgetId) {
            // useCustomClockFont, isTimeBitmap and isCustomClockFont read the same "bitmap_clock"
            // key.
            return getBoolean(context, widgetId, "bitmap_clock", false);
        }

        public static boolean useCustomClockFont(Context context, int widgetId) {
            return getBoolean(context, widgetId, "bitmap_clock", false);
        }

        public static boolean isBold(Context context, int widgetId) {
            return getBoolean(context, widgetId, "bold", false);
        }

        /**
         * Returns the "show_status" value, so hiding the status also hides this.
         */
        public static boolean isAlarmShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_status", true);
        }

        public static int getTimeSize(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_scale", 100);
        }

        public static boolean isTimeBitmap(Context context, int widgetId) {
            return getBoolean(context, widgetId, "bitmap_clock", false);
        }

        /**
         * Same "refresh" key as isRefreshEnabled, default true.
         */
        public static boolean isRefreshShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "refresh", true);
        }

        public static String getTimeFont(Context context, int widgetId) {
            return getString(context, widgetId, "clock_font", "");
        }

        public static int getTimeColor(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_font_color", Color.WHITE);
        }

        public static int getTextSize(Context context, int widgetId) {
            return getInt(context, widgetId, "text_scale", 100);
        }

        public static int getTemperatureSize(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        /**
         * Another name for getBorderMode, like getBackgroundType and getBackgroundTypeSetting.
         */
        public static BorderMode getBackgroundMode(Context context, int widgetId) {
            return getBorderMode(context, widgetId);
        }

        /** The date's DateFormat pattern. */
        public static String getDateFormat(Context context, int widgetId, String defaultFormat) {
            // The caller's default is used only while nothing is stored; the one-argument overload
            // supplies "EEE, d MMM", a weekday abbreviation, the day number and a month
            // abbreviation.
            return getString(context, widgetId, "date_format", defaultFormat);
        }

        public static String getDateFormat(Context context, int widgetId) {
            return getDateFormat(context, widgetId, "EEE, d MMM");
        }

        public static String getWidgetCityId(Context context, int widgetId) {
            return getCityId(context, widgetId);
        }

        public static void setWidgetCityId(Context context, int widgetId, String cityId) {
            setCityId(context, widgetId, cityId);
        }

        /** Opacities in percent, and the background's dim. */
        public static int getBackgroundAlpha(Context context, int widgetId) {
            // Opacity in percent with default 100, fully opaque. getBackgroundOpacity,
            // getBackgroundTransparency and getOpacity read this same "background_alpha" key.
            return getInt(context, widgetId, "background_alpha", 100);
        }

        public static void setBackgroundAlpha(Context context, int widgetId, int value) {
            putInt(context, widgetId, "background_alpha", value);
        }

        public static int getClockAlpha(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_alpha", 100);
        }

        public static void setClockAlpha(Context context, int widgetId, int value) {
            putInt(context, widgetId, "clock_alpha", value);
        }

        public static int getTextAlpha(Context context, int widgetId) {
            return getInt(context, widgetId, "text_alpha", 100);
        }

        public static void setTextAlpha(Context context, int widgetId, int value) {
            putInt(context, widgetId, "text_alpha", value);
        }

        public static int getIconAlpha(Context context, int widgetId) {
            return getInt(context, widgetId, "icon_alpha", 100);
        }

        public static void setIconAlpha(Context context, int widgetId, int value) {
            putInt(context, widgetId, "icon_alpha", value);
        }

        /**
         * Defaults to 100, as do the other percent settings; getBackgroundShade reads the same
         * "background_dim" key.
         */
        public static int getBackgroundDim(Context context, int widgetId) {
            return getInt(context, widgetId, "background_dim", 100);
        }

        public static void setBackgroundDim(Context context, int widgetId, int value) {
            putInt(context, widgetId, "background_dim", value);
        }

        public static String getTextFont(Context context, int widgetId) {
            return getString(context, widgetId, "font", "");
        }

        public static void setTextFont(Context context, int widgetId, String value) {
            putString(context, widgetId, "font", value);
        }

        public static String getRealTimeFont(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static void setRealTimeFont(Context context, int widgetId, String value) {
            putString(context, widgetId, "temperature_font", value);
        }

        public static void setClockFont(Context context, int widgetId, String value) {
            putString(context, widgetId, "clock_font", value);
        }

        /** Options of the 4x2 widget's settings screen. */
        public static boolean isOptionsEnabled(Context context, int widgetId) {
            // Defaults to false; "outline", "bold" and "italic" below also default to false.
            return getBoolean(context, widgetId, "options", false);
        }

        public static void setOptionsEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "options", value);
        }

        public static boolean isOutlineEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "outline", false);
        }

        public static void setOutlineEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "outline", value);
        }

        public static boolean isBoldEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "bold", false);
        }

        public static void setBoldEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "bold", value);
        }

        public static boolean isItalicEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "italic", false);
        }

        public static void setItalicEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "italic", value);
        }

        public static boolean isCustomBackgroundEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "custom_background", false);
        }

        public static void setCustomBackgroundEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "custom_background", value);
        }

        /**
         * The clock is shown unless turned off; isClockShown reads the same "clock" key.
         */
        public static boolean isClockEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "clock", true);
        }

        public static void setClockEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "clock", value);
        }

        public static boolean isRefreshEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "refresh", true);
        }

        public static void setRefreshEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "refresh", value);
        }

        public static void setShadowEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "shadow", value);
        }

        public static void setBackgroundEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_background", value);
        }

        public static void setDateFormat(Context context, int widgetId, String format) {
            putString(context, widgetId, "date_format", format);
        }

        public static void setBorderMode(Context context, int widgetId, BorderMode mode) {
            // Stores mode.value, the lowercase string fromValue matches; storing the constant name
            // instead would read back as BORDER.
            putString(context, widgetId, "border_mode", mode.value);
        }

        /** The widgets' icons drawn half transparent, and turned with the wind (all widgets). */
        public static boolean isTransparentEnabled(Context context) {
            // Keys with no widget id apply to all widgets, and since they lack an "_<id>" suffix,
            // resetWidget and backup leave them alone.
            return store(context).getBoolean("widget_transparent_icons", false);
        }

        public static void setTransparentEnabled(Context context, boolean enabled) {
            store(context).edit().putBoolean("widget_transparent_icons", enabled).apply();
        }

        public static boolean isRotateEnabled(Context context) {
            return store(context).getBoolean("widget_rotate_icons", false);
        }

        public static void setRotateEnabled(Context context, boolean enabled) {
            store(context).edit().putBoolean("widget_rotate_icons", enabled).apply();
        }

        public static Intent getWidgetIntent(Context context, String target) {
            return getShortcutIntent(context, target);
        }

        /** The app a tap on the named part of the widgets opens. */
        public static void setWidgetIntent(Context context, String target, Intent intent) {
            // Stored with toUri(0), which getShortcutIntent reverses with parseUri(uri, 0); the
            // intent must be non-null.
            store(context).edit().putString("widget_tap_" + target, intent.toUri(0)).apply();
        }

        public static void setClickIntent(Context context, String target, Intent intent) {
            setWidgetIntent(context, target, intent);
        }

        public static void setClickComponent(Context context, String target, Intent intent) {
            setWidgetIntent(context, target, intent);
        }

        public static void setTargetIntent(Context context, String target, Intent intent) {
            setWidgetIntent(context, target, intent);
        }

        /** Marks the widget's settings as saved by its settings screen. */
        public static void commit(Context context, int widgetId) {
            // commit, unlike apply, writes to disk before returning, so the "configured" mark is
            // saved before the caller moves on.
            store(context).edit().putBoolean(key(widgetId, "configured"), true).commit();
        }

        public static String getFontName(Context context, int widgetId) {
            return getString(context, widgetId, "font", "");
        }

        public static void setFontName(Context context, int widgetId, String font) {
            putString(context, widgetId, "font", font);
        }

        /** The 4x2 hourly widget's own options: its settings on, its background. */
        public static boolean isEnabled(Context context, int widgetId) {
            // Defaults to true; isWidgetEnabled and isWidgetActive return the same value.
            return getBoolean(context, widgetId, "enabled", true);
        }

        public static void setEnabled(Context context, int widgetId, boolean enabled) {
            putBoolean(context, widgetId, "enabled", enabled);
        }

        public static boolean isCustomBackground(Context context, int widgetId) {
            return getBoolean(context, widgetId, "custom_background", false);
        }

        public static void setCustomBackground(Context context, int widgetId, boolean custom) {
            putBoolean(context, widgetId, "custom_background", custom);
        }

        public static int getBackgroundOpacity(Context context, int widgetId) {
            return getInt(context, widgetId, "background_alpha", 100);
        }

        public static void setBackgroundOpacity(Context context, int widgetId, int opacity) {
            putInt(context, widgetId, "background_alpha", opacity);
        }

        public static int getBackgroundShade(Context context, int widgetId) {
            return getInt(context, widgetId, "background_dim", 100);
        }

        public static void setBackgroundShade(Context context, int widgetId, int shade) {
            putInt(context, widgetId, "background_dim", shade);
        }

        public static boolean isWidgetPinned(Context context, int widgetId) {
            return getBoolean(context, widgetId, "pinned", false);
        }

        public static void setWidgetPinned(Context context, int widgetId, boolean pinned) {
            putBoolean(context, widgetId, "pinned", pinned);
        }

        /** The font applies to all widgets. */
        public static boolean isGlobalOption(Context context) {
            // Stored without a widget id, like the other global flags, so one setting covers all
            // widgets.
            return store(context).getBoolean("widget_global_font", false);
        }

        public static void setGlobalOption(Context context, boolean global) {
            store(context).edit().putBoolean("widget_global_font", global).apply();
        }

        /** Forgets the widget's settings (its city and the colours too). */
        public static void resetWidget(Context context, int widgetId) {
            // For widget 7 this removes "widget_font_7" and "widget_configured_7" but keeps
            // "widget_font_17", since that ends in "_17", not "_7". The keys are read first, then
            // removed in one batch with apply.
            SharedPreferences.Editor editor = store(context).edit();
            for (String key : store(context).getAll().keySet()) {
                if (key.startsWith("widget_") && key.endsWith("_" + widgetId)) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }

        public static void setFont(Context context, int widgetId, String font) {
            setFontName(context, widgetId, font);
        }

        public static void setTextSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "text_scale", percent);
        }

        public static int getRealTimeTextSize(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_scale", 100);
        }

        public static void setRealTimeTextSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "temperature_scale", percent);
        }

        /**
         * Maps to "temperature_scale", not "text_scale", so this size follows the temperature's
         * scale.
         */
        public static int getFontSize(Context context, int widgetId) {
            return getRealTimeTextSize(context, widgetId);
        }

        public static void setFontSize(Context context, int widgetId, int percent) {
            setRealTimeTextSize(context, widgetId, percent);
        }

        /** Spacing of the text cells in percent, the corner radius of the background. */
        public static int getTextCellSpacing(Context context, int widgetId) {
            return getInt(context, widgetId, "cell_spacing", 100);
        }

        public static void setTextCellSpacing(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "cell_spacing", percent);
        }

        public static int getRealTimeTextCellSpacing(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_cell_spacing", 100);
        }

        public static void setRealTimeTextCellSpacing(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "temperature_cell_spacing", percent);
        }

        /**
         * Defaults to 50; getBackgroundCorner and setBackgroundCorner use the same "radius" key.
         */
        public static int getRadius(Context context, int widgetId) {
            return getInt(context, widgetId, "radius", 50);
        }

        public static void setRadius(Context context, int widgetId, int radius) {
            putInt(context, widgetId, "radius", radius);
        }

        public static boolean isTextShadow(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static void setTextShadow(Context context, int widgetId, boolean shadow) {
            putBoolean(context, widgetId, "shadow", shadow);
        }

        public static boolean isOutline(Context context, int widgetId) {
            return isOutlineEnabled(context, widgetId);
        }

        public static void setOutline(Context context, int widgetId, boolean outline) {
            setOutlineEnabled(context, widgetId, outline);
        }

        public static boolean isWidgetEnabled(Context context, int widgetId) {
            return isEnabled(context, widgetId);
        }

        public static void setWidgetEnabled(Context context, int widgetId, boolean enabled) {
            setEnabled(context, widgetId, enabled);
        }

        public static boolean isGlobal(Context context) {
            return isGlobalOption(context);
        }

        public static void setGlobal(Context context, boolean global) {
            setGlobalOption(context, global);
        }

        public static BorderMode getBackgroundType(Context context, int widgetId) {
            return getBorderMode(context, widgetId);
        }

        public static void setBackgroundType(Context context, int widgetId, BorderMode mode) {
            setBorderMode(context, widgetId, mode);
        }

        public static void setBackgroundMode(Context context, int widgetId, BorderMode mode) {
            setBorderMode(context, widgetId, mode);
        }

        /** Turns the background on or off and returns whether it is on now. */
        public static boolean toggleBackgroundMode(Context context, int widgetId) {
            // Reads, then writes the opposite value. With the background shown it writes false and
            // returns false. apply updates memory at once, so a read right after sees the new
            // value.
            boolean shown = !isBackgroundShown(context, widgetId);
            setBackgroundEnabled(context, widgetId, shown);
            return shown;
        }

        /** Whether the widget's update tap is switched on. */
        public static boolean isCustomUpdateEnabled(Context context, int widgetId) {
            // Defaults to false; no setter for it appears in this class.
            return getBoolean(context, widgetId, "custom_update", false);
        }

        public static void setConfigured(Context context, int widgetId) {
            commit(context, widgetId);
        }

        /**
         * Always returns true, since resetWidget reports nothing.
         */
        public static boolean resetSettings(Context context, int widgetId) {
            resetWidget(context, widgetId);
            return true;
        }

        /** The background type under the name some screens use: a BorderMode. */
        public static class BackgroundType {
            /**
             * Delegates to BorderMode.fromValue, so unknown values fall back to BORDER here too.
             */
            public static BorderMode fromValue(String value) {
                return BorderMode.fromValue(value);
            }
        }

        public static int getBackgroundTransparency(Context context, int widgetId) {
            return getBackgroundAlpha(context, widgetId);
        }

        public static void setBackgroundTransparency(Context context, int widgetId, int alpha) {
            setBackgroundAlpha(context, widgetId, alpha);
        }

        public static int getRealTimeFontTransparency(Context context, int widgetId) {
            // "temperature_alpha" is separate from "text_alpha"; getRealTransparency reads it too.
            return getInt(context, widgetId, "temperature_alpha", 100);
        }

        public static void setRealTimeFontTransparency(Context context, int widgetId, int alpha) {
            putInt(context, widgetId, "temperature_alpha", alpha);
        }

        public static int getBorderSize(Context context, int widgetId) {
            // Defaults to 2; getBorderWidth and setBorderWidth share the "border_size" key.
            return getInt(context, widgetId, "border_size", 2);
        }

        public static void setBorderSize(Context context, int widgetId, int size) {
            putInt(context, widgetId, "border_size", size);
        }

        /** The icons half transparent; the text over the icons. */
        public static boolean isTransparent(Context context, int widgetId) {
            // A per-widget flag, separate from the global "widget_transparent_icons" flag of
            // isTransparentEnabled.
            return getBoolean(context, widgetId, "transparent", false);
        }

        public static void setTransparent(Context context, int widgetId, boolean transparent) {
            putBoolean(context, widgetId, "transparent", transparent);
        }

        public static boolean isOverlay(Context context, int widgetId) {
            return getBoolean(context, widgetId, "overlay", false);
        }

        public static void setOverlay(Context context, int widgetId, boolean overlay) {
            putBoolean(context, widgetId, "overlay", overlay);
        }

        /** The background applies to all widgets. */
        public static boolean isGlobalBackground(Context context) {
            // A global flag with no widget id, like the global font flag.
            return store(context).getBoolean("widget_global_background", false);
        }

        public static void setGlobalBackground(Context context, boolean global) {
            store(context).edit().putBoolean("widget_global_background", global).apply();
        }

        public static void save(Context context, int widgetId) {
            commit(context, widgetId);
        }

        /**
         * Saves the widget's settings and keeps a copy of them, under their names without the widget
         * id (the "configured" mark that the save sets is among them, so a backup is never empty).
         */
        public static void backup(Context context, int widgetId) {
            // Marks the widget configured first, so the "configured" entry is among the keys
            // copied.
            commit(context, widgetId);
            // clear() on the editor drops the previous backup when it is committed, so the file
            // holds one widget's copy at a time.
            SharedPreferences.Editor backup = context.getSharedPreferences(FILE + ".backup", Context.MODE_PRIVATE).edit().clear();
            String suffix = "_" + widgetId;
            for (Map.Entry<String, ?> entry : store(context).getAll().entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("widget_") && key.endsWith(suffix)) {
                    // The prefix and id are stripped: for widget 12, "widget_font_12" is stored as
                    // "font", so the copy can later be restored onto any widget id.
                    put(backup, key.substring("widget_".length(), key.length() - suffix.length()), entry.getValue());
                }
            }
            // Written synchronously, so restore can find the copy as soon as this returns.
            backup.commit();
        }

        /** Puts the backed-up settings in place of the widget's own; false when there is no backup. */
        public static boolean restore(Context context, int widgetId) {
            // The backup is kept after restoring, so the same copy can be applied again or to
            // another widget.
            Map<String, ?> backup = context.getSharedPreferences(FILE + ".backup", Context.MODE_PRIVATE).getAll();
            if (backup.isEmpty()) {
                return false;
            }
            // Clears the widget's own keys first, so settings absent from the backup go back to
            // their defaults instead of lingering.
            resetWidget(context, widgetId);
            SharedPreferences.Editor editor = store(context).edit();
            for (Map.Entry<String, ?> entry : backup.entrySet()) {
                // Each stored name gets the target id back: "font" restored to widget 30 becomes
                // "widget_font_30".
                put(editor, key(widgetId, entry.getKey()), entry.getValue());
            }
            // Committed synchronously, so the restored values are on disk before true is returned.
            editor.commit();
            return true;
        }

        private static void put(SharedPreferences.Editor editor, String key, Object value) {
            // Integers, booleans, longs and floats keep their type. Anything else is stored as its
            // String.valueOf text, so the typed getters read back what they wrote.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }

        public static boolean resetConfig(Context context, int widgetId) {
            return resetSettings(context, widgetId);
        }

        public static void saveConfig(Context context, int widgetId) {
            commit(context, widgetId);
        }

        public static void saveSettings(Context context, int widgetId) {
            commit(context, widgetId);
        }

        /** Loads the weather of the widget's city; false when it has none. */
        public static boolean updateWeather(Context context, int widgetId) {
            // A null city id returns false without a lookup; otherwise the id is read a second
            // time and looked up in the saved cities.
            CityData city = getCityId(context, widgetId) == null ? null : CityStore.findCity(context, getCityId(context, widgetId));
            if (city == null) {
                return false;
            }
            // Returns true once the update is requested; the weather itself arrives later.
            CityLocalizer.requestUpdate(context, city);
            return true;
        }

        public static int getBackgroundBlur(Context context, int widgetId) {
            // Defaults to 0, as does "background_slope" further down.
            return getInt(context, widgetId, "background_blur", 0);
        }

        public static void setBackgroundBlur(Context context, int widgetId, int value) {
            putInt(context, widgetId, "background_blur", value);
        }

        /**
         * Same "background_alpha" key as getBackgroundAlpha.
         */
        public static int getOpacity(Context context, int widgetId) {
            return getInt(context, widgetId, "background_alpha", 100);
        }

        public static void setOpacity(Context context, int widgetId, int value) {
            putInt(context, widgetId, "background_alpha", value);
        }

        public static int getAmPmSize(Context context, int widgetId) {
            // "ampm_size" and "lowercase_size" are percentages with default 100, like the other
            // scales.
            return getInt(context, widgetId, "ampm_size", 100);
        }

        public static void setAmPmSize(Context context, int widgetId, int value) {
            putInt(context, widgetId, "ampm_size", value);
        }

        public static int getLowerCaseSize(Context context, int widgetId) {
            return getInt(context, widgetId, "lowercase_size", 100);
        }

        public static void setLowerCaseSize(Context context, int widgetId, int value) {
            putInt(context, widgetId, "lowercase_size", value);
        }

        public static int getTextOpacity(Context context, int widgetId) {
            // getTextAlpha, getTextOpacity and getForegroundTransparency all read "text_alpha".
            return getInt(context, widgetId, "text_alpha", 100);
        }

        public static void setTextOpacity(Context context, int widgetId, int value) {
            putInt(context, widgetId, "text_alpha", value);
        }

        public static boolean isFontShadow(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow", true);
        }

        public static void setFontShadow(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "shadow", value);
        }

        public static void setBold(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "bold", value);
        }

        public static boolean hasBackground(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_background", true);
        }

        public static void setHasBackground(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_background", value);
        }

        public static String getRealTimeFontName(Context context, int widgetId) {
            return getString(context, widgetId, "temperature_font", "");
        }

        public static void setRealTimeFontName(Context context, int widgetId, String value) {
            putString(context, widgetId, "temperature_font", value);
        }

        public static BorderMode getBackgroundTypeSetting(Context context, int widgetId) {
            return getBorderMode(context, widgetId);
        }

        public static boolean isWidgetActive(Context context, int widgetId) {
            return isEnabled(context, widgetId);
        }

        public static Intent getTargetIntent(Context context, String target) {
            return getShortcutIntent(context, target);
        }

        /** The widget's background is the home screen's wallpaper, or not any more. */
        public static void applyWallpaper(Context context, int widgetId) {
            // Sets the "wallpaper" flag to true; resetBackgroundImage sets it to false, and no
            // image is stored here.
            putBoolean(context, widgetId, "wallpaper", true);
        }

        public static void resetBackgroundImage(Context context, int widgetId) {
            putBoolean(context, widgetId, "wallpaper", false);
        }

        public static int getClockFontColor(Context context, int widgetId) {
            return getInt(context, widgetId, "clock_font_color", Color.WHITE);
        }

        public static boolean isClockShown(Context context, int widgetId) {
            return getBoolean(context, widgetId, "clock", true);
        }

        public static void setClockShown(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "clock", value);
        }

        public static boolean isClockShadow(Context context, int widgetId) {
            // "clock_shadow" is separate from the shared "shadow" key, so the clock's shadow can
            // differ from the text's.
            return getBoolean(context, widgetId, "clock_shadow", true);
        }

        public static void setClockShadow(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "clock_shadow", value);
        }

        public static int getBackgroundCorner(Context context, int widgetId) {
            return getInt(context, widgetId, "radius", 50);
        }

        public static void setBackgroundCorner(Context context, int widgetId, int value) {
            putInt(context, widgetId, "radius", value);
        }

        public static int getForegroundTransparency(Context context, int widgetId) {
            return getInt(context, widgetId, "text_alpha", 100);
        }

        public static void setForegroundTransparency(Context context, int widgetId, int value) {
            putInt(context, widgetId, "text_alpha", value);
        }

        public static int getRealTransparency(Context context, int widgetId) {
            return getInt(context, widgetId, "temperature_alpha", 100);
        }

        public static void setRealTransparency(Context context, int widgetId, int value) {
            putInt(context, widgetId, "temperature_alpha", value);
        }

        public static int getUtcTransparency(Context context, int widgetId) {
            // Reads "clock_alpha", the same key as getClockAlpha.
            return getInt(context, widgetId, "clock_alpha", 100);
        }

        public static void setUtcTransparency(Context context, int widgetId, int value) {
            putInt(context, widgetId, "clock_alpha", value);
        }

        public static boolean isConditionScroll(Context context, int widgetId) {
            return getBoolean(context, widgetId, "condition_scroll", false);
        }

        public static void setConditionScroll(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "condition_scroll", value);
        }

        public static boolean isTempShown(Context context, int widgetId) {
            // The temperature is shown unless "show_temperature" is set to false.
            return getBoolean(context, widgetId, "show_temperature", true);
        }

        public static void setTempShown(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_temperature", value);
        }

        public static void setDateShown(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_date", value);
        }

        public static void setWeatherIconShown(Context context, int widgetId, boolean value) {
            // Writes "show_city", the key the city name methods read, not "show_icon".
            putBoolean(context, widgetId, "show_city", value);
        }

        public static void setBackgroundShown(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_background", value);
        }

        public static boolean isLoadWeatherAuto(Context context, int widgetId) {
            // Defaults to true; "show_weather_info" and "wind_arrow" below also default to true.
            return getBoolean(context, widgetId, "load_weather_auto", true);
        }

        public static void setLoadWeatherAuto(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "load_weather_auto", value);
        }

        public static boolean isShadowFix(Context context, int widgetId) {
            return getBoolean(context, widgetId, "shadow_fix", false);
        }

        public static void setShadowFix(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "shadow_fix", value);
        }

        public static boolean isShowWeatherInfo(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_weather_info", true);
        }

        public static void setShowWeatherInfo(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_weather_info", value);
        }

        public static boolean isWindArrow(Context context, int widgetId) {
            return getBoolean(context, widgetId, "wind_arrow", true);
        }

        public static void setWindArrow(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "wind_arrow", value);
        }

        public static boolean isWindArrowBlack(Context context, int widgetId) {
            return getBoolean(context, widgetId, "wind_arrow_black", false);
        }

        public static void setWindArrowBlack(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "wind_arrow_black", value);
        }

        public static boolean isUnitShown(Context context) {
            // Global keys in the widget file, read with no widget id, so they apply to every
            // widget.
            return store(context).getBoolean("widget_unit_shown", true);
        }

        public static void setUnitShown(Context context, boolean value) {
            store(context).edit().putBoolean("widget_unit_shown", value).apply();
        }

        public static boolean isWeatherShown(Context context) {
            return store(context).getBoolean("widget_weather_shown", true);
        }

        public static void setWeatherShown(Context context, boolean value) {
            store(context).edit().putBoolean("widget_weather_shown", value).apply();
        }

        public static boolean isColorFor5dForecast(Context context) {
            return store(context).getBoolean("widget_color_5d_forecast", false);
        }

        public static void setColorFor5dForecast(Context context, boolean value) {
            store(context).edit().putBoolean("widget_color_5d_forecast", value).apply();
        }

        public static boolean isKdoEnabled(Context context) {
            // A global flag under "widget_kdo", default false.
            return store(context).getBoolean("widget_kdo", false);
        }

        public static void setKdoEnabled(Context context, boolean value) {
            store(context).edit().putBoolean("widget_kdo", value).apply();
        }

        public static int getBackgroundSlope(Context context, int widgetId) {
            return getInt(context, widgetId, "background_slope", 0);
        }

        public static void setBackgroundSlope(Context context, int widgetId, int value) {
            putInt(context, widgetId, "background_slope", value);
        }

        public static int getBorderWidth(Context context, int widgetId) {
            // Same "border_size" key as getBorderSize.
            return getInt(context, widgetId, "border_size", 2);
        }

        public static void setBorderWidth(Context context, int widgetId, int value) {
            putInt(context, widgetId, "border_size", value);
        }

        public static int getShadowOpacity(Context context, int widgetId) {
            // "shadow_alpha" defaults to 100 percent.
            return getInt(context, widgetId, "shadow_alpha", 100);
        }

        public static void setShadowOpacity(Context context, int widgetId, int value) {
            putInt(context, widgetId, "shadow_alpha", value);
        }

        public static boolean isDateEnabled(Context context, int widgetId) {
            return getBoolean(context, widgetId, "show_date", true);
        }

        public static void setDateEnabled(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_date", value);
        }

        public static boolean isSystemClockFont(Context context, int widgetId) {
            // Defaults to true, unlike "bitmap_clock", which defaults to false.
            return getBoolean(context, widgetId, "system_clock_font", true);
        }

        public static void setSystemClockFont(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "system_clock_font", value);
        }

        public static void setBlurEnabled(Context context, int widgetId, boolean value) {
            // Writes the shared "shadow" key, so isShadowEnabled and its aliases change with it.
            putBoolean(context, widgetId, "shadow", value);
        }

        public static void setTextScale(Context context, int widgetId, int value) {
            putInt(context, widgetId, "text_scale", value);
        }

        /** Whether the widget is drawn without a background. */
        public static boolean checkTransparent(Context context, int widgetId) {
            // True when "show_background" is false, so a widget with nothing stored, whose
            // background is shown by default, reads false.
            return !isBackgroundShown(context, widgetId);
        }

        public static Intent getClickIntent(Context context, String target) {
            return getShortcutIntent(context, target);
        }

        /** The clocks of all widgets: AM/PM marker shown, hours with a leading zero. */
        public static boolean isAmPmShown(Context context) {
            // Read from the default preferences file, not the widget file, so resetWidget, backup
            // and restore never touch it.
            return WidgetSettings.getBoolean(context, "widget_ampm", true);
        }

        public static boolean useLeadingZero(Context context) {
            // The six leading-zero getters after this one, up to isShowLeadingZero, return this
            // value; isCustomTimeStyle is one of them.
            return WidgetSettings.getBoolean(context, "widget_leading_zero", false);
        }

        public static boolean showLeadingZero(Context context) {
            return useLeadingZero(context);
        }

        public static boolean showLeadingZeros(Context context) {
            return useLeadingZero(context);
        }

        public static boolean isZeroPadding(Context context) {
            return useLeadingZero(context);
        }

        public static boolean isLeadingZeroHour(Context context) {
            return useLeadingZero(context);
        }

        public static boolean isLeadingZero(Context context) {
            return useLeadingZero(context);
        }

        public static boolean isCustomTimeStyle(Context context) {
            return useLeadingZero(context);
        }

        // The names the widget settings screens use (common.ThemeManager.Settings, unnamed.Prefs.Widget).
        public static String getRealtimeFont(Context context, int widgetId) {
            // These delegate to the methods above, so each pair reads and writes the same key.
            return getRealTimeFont(context, widgetId);
        }

        public static void setRealtimeFont(Context context, int widgetId, String value) {
            setRealTimeFont(context, widgetId, value);
        }

        public static int getRealtimeFontSize(Context context, int widgetId) {
            return getRealTimeTextSize(context, widgetId);
        }

        public static void setRealtimeFontSize(Context context, int widgetId, int percent) {
            setRealTimeTextSize(context, widgetId, percent);
        }

        public static int getClockFontSize(Context context, int widgetId) {
            return getClockSize(context, widgetId);
        }

        public static void setClockFontSize(Context context, int widgetId, int percent) {
            // Writes "clock_scale", the key read by getClockSize and its aliases.
            putInt(context, widgetId, "clock_scale", percent);
        }

        public static int getDateFontSize(Context context, int widgetId) {
            return getDateSize(context, widgetId);
        }

        public static void setDateFontSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "date_scale", percent);
        }

        public static boolean isCustomClockFont(Context context, int widgetId) {
            return useCustomClockFont(context, widgetId);
        }

        public static void setCustomClockFont(Context context, int widgetId, boolean value) {
            // Writes "bitmap_clock", so isBitmapClock, isTimeBitmap and useCustomClockFont all
            // change with it.
            putBoolean(context, widgetId, "bitmap_clock", value);
        }

        public static boolean isShowAlarm(Context context, int widgetId) {
            return isAlarmShown(context, widgetId);
        }

        public static void setShowAlarm(Context context, int widgetId, boolean value) {
            // Writes "show_status", so isStatusShown and isInfoTextShown change with it.
            putBoolean(context, widgetId, "show_status", value);
        }

        public static boolean isShowCityName(Context context, int widgetId) {
            return isCityNameShown(context, widgetId);
        }

        public static void setShowCityName(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_city", value);
        }

        /** The hour's leading zero and the AM/PM mark are the same for all widgets. */
        public static boolean isShowLeadingZero(Context context) {
            return useLeadingZero(context);
        }

        public static void setShowLeadingZero(Context context, boolean value) {
            // Written to the default preferences file, where useLeadingZero reads it.
            WidgetSettings.putBoolean(context, "widget_leading_zero", value);
        }

        public static boolean isShowLocalTime(Context context, int widgetId) {
            return isCityTimeZone(context, widgetId);
        }

        public static void setShowLocalTime(Context context, int widgetId, boolean value) {
            // Writes "city_time_zone", the key isCityTimeZone and its aliases read.
            putBoolean(context, widgetId, "city_time_zone", value);
        }

        public static boolean isUseBackground(Context context, int widgetId) {
            return isBackgroundEnabled(context, widgetId);
        }

        public static void setUseBackground(Context context, int widgetId, boolean value) {
            // Goes through setBackgroundEnabled, the same "show_background" key as
            // setBackgroundShown and setHasBackground.
            setBackgroundEnabled(context, widgetId, value);
        }
    }
}
