package common;

import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings}.
 */
public class ThemeManager {
    public static final Shared shared = new Shared();
    public static final ThemeManager instance = new ThemeManager();
    public static final Settings settings = new Settings();
    public static final ThemeMode mode = new ThemeMode();

    /** The index of value in values, or -1. */
    public static int indexOf(String[] values, String value) {
        return WidgetSettings.indexOf(values, value);
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the main page shows card view (0 hourly .. 5 details). */
    public boolean isViewShown(Context context, int view) {
        return WidgetSettings.isWeatherViewEnabled(context, view);
    }

    public String getWeatherViewOrder(Context context) {
        return WidgetSettings.getWeatherViewOrder(context);
    }

    /** Whether temperatures show as measured rather than as felt. */
    public boolean useActualTemperature(Context context) {
        return !WidgetSettings.isFeelsLikeMain(context);
    }

    /**
     * AQI settings, and the per-widget settings of the generic widget screen: {@link WidgetSettings.PrefsStore}
     * holds them, same file, same keys as the widgets read.
     */
    public static class Settings extends WidgetSettings.PrefsStore {

        /** The stored background type to a {@link WidgetSettings.PrefsStore.BorderMode}. */
        public static class BackgroundTypeCodec {
            public static BorderMode parse(String value) {
                return BorderMode.fromValue(value);
            }
        }

        public static BorderMode loadBackgroundType(Context context, int widgetId) {
            return getBackgroundType(context, widgetId);
        }

        /** Text sizes, in percent. */
        public static int getFontSize(Context context, int widgetId) {
            return getTextScale(context, widgetId);
        }

        public static void setFontSize(Context context, int widgetId, int percent) {
            setTextScale(context, widgetId, percent);
        }

        /** Icon sizes, in percent. */
        public static int getRealtimeIconSize(Context context, int widgetId) {
            return getIconScalePercent(context, widgetId);
        }

        public static void setRealtimeIconSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "icon_scale", percent);
        }

        public static int getForecastIconSize(Context context, int widgetId) {
            return getInt(context, widgetId, "forecast_icon_scale", 100);
        }

        public static void setForecastIconSize(Context context, int widgetId, int percent) {
            putInt(context, widgetId, "forecast_icon_scale", percent);
        }

        public static boolean isShowDate(Context context, int widgetId) {
            return isDateShown(context, widgetId);
        }

        public static void setShowDate(Context context, int widgetId, boolean value) {
            setDateShown(context, widgetId, value);
        }

        public static boolean isShowUpdateDate(Context context, int widgetId) {
            return isUpdateTimeShown(context, widgetId);
        }

        public static void setShowUpdateDate(Context context, int widgetId, boolean value) {
            putBoolean(context, widgetId, "show_update_time", value);
        }

        public static boolean isShowTextShadow(Context context, int widgetId) {
            return isTextShadow(context, widgetId);
        }

        public static void setShowTextShadow(Context context, int widgetId, boolean value) {
            setTextShadow(context, widgetId, value);
        }

        public static boolean isShowAmPm(Context context) {
            return isAmPmShown(context);
        }

        public static void setShowAmPm(Context context, boolean value) {
            WidgetSettings.putBoolean(context, "widget_ampm", value);
        }

        public boolean isAqiEnabled(Context context) {
            return WidgetSettings.isAqiEnabled(context);
        }

        public long getAqiDistanceLimit(Context context) {
            return WidgetSettings.getAqiMaxDistance(context);
        }
    }

    /** The app theme (light, dark or black) and the chosen icon packs. */
    public static class ThemeMode {
        public enum ThemeStyle {
            LIGHT("light"), DARK("dark"), BLACK("black");

            private final String value;

            ThemeStyle(String value) {
                this.value = value;
            }

            /** The stored value, one of app_theme_values. */
            public String getValue() {
                return value;
            }

            /** The style of a stored value; anything unknown is the light one. */
            public static ThemeStyle fromValue(String value) {
                for (ThemeStyle style : values()) {
                    if (style.value.equals(value)) {
                        return style;
                    }
                }
                return LIGHT;
            }
        }

        public static ThemeStyle getThemeStyle(Context context) {
            return ThemeStyle.fromValue(WidgetSettings.getString(context, "theme_mode", "dark"));
        }

        /** Stores the style; the black one counts as dark wherever only light and dark are told apart. */
        public static void setThemeStyle(Context context, ThemeStyle style) {
            WidgetSettings.putString(context, "theme_mode", style.getValue());
            WidgetSettings.Theme.setChanged(context, true);
        }

        public static ThemeStyle getStyle(Context context) {
            return getThemeStyle(context) == ThemeStyle.LIGHT ? ThemeStyle.LIGHT : ThemeStyle.DARK;
        }

        public static ThemeStyle currentStyle(Context context) {
            return getStyle(context);
        }

        public static ThemeStyle getCurrentStyle(Context context) {
            return getStyle(context);
        }

        /** The stored theme setting, "light" or "dark". */
        public static String getSetting(Context context) {
            return getStyle(context) == ThemeStyle.LIGHT ? "light" : "dark";
        }

        /** The weather icon pack's key or package name. */
        public static String getIconPack(Context context) {
            return WidgetSettings.getString(context, "weather_icon_pack", "miui8");
        }

        public String getWeatherIconsPackage(Context context) {
            return getIconPack(context);
        }

        public void setWeatherIcons(Context context, String packageName) {
            WidgetSettings.putString(context, "weather_icon_pack", packageName);
        }

        /** The notification's temperature icon pack. */
        public String getTemperatureIconsPackage(Context context) {
            return WidgetSettings.getString(context, "temperature_icons", "default");
        }

        public void setTemperatureIcons(Context context, String packageName) {
            WidgetSettings.putString(context, "temperature_icons", packageName);
        }
    }

    /** Automatic weather updates: on or off, interval, Wi-Fi only, on app start, quiet hours. */
    public static class UpdatePrefs {
        public static boolean isAutoupdate(Context context) {
            return WidgetSettings.autoUpdate.isEnabled(context);
        }

        public static void setAutoupdate(Context context, boolean enabled) {
            WidgetSettings.autoUpdate.setEnabled(context, enabled);
        }

        /** The interval in milliseconds, one of update_check_interval_values. */
        public static int getInterval(Context context) {
            return (int) WidgetSettings.autoUpdate.getInterval(context);
        }

        public static void setInterval(Context context, int millis) {
            WidgetSettings.autoUpdate.setInterval(context, millis);
        }

        /** Whether the main screen refreshes stale weather when it shows it (WidgetSettings.AutoRefresh). */
        public static boolean isUpdateOnAppStart(Context context) {
            return WidgetSettings.AutoRefresh.isEnabled(context);
        }

        public static void setUpdateOnAppStart(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "auto_refresh", enabled);
        }

        public static boolean isUpdateWifi(Context context) {
            return WidgetSettings.getBoolean(context, "update_wifi_only", false);
        }

        public static void setUpdateWifi(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "update_wifi_only", enabled);
        }

        /** Whether no background update runs between the quiet hours' start and end. */
        public static boolean isQuietHours(Context context) {
            return WidgetSettings.getBoolean(context, "quiet_hours", false);
        }

        public static void setQuietHours(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "quiet_hours", enabled);
        }
    }

    /** Air quality: shown or not, and the farthest station distance in km (-1000: the closest, any distance). */
    public static class AqiPrefs {
        public static boolean isAqiEnabled(Context context) {
            return WidgetSettings.isAqiEnabled(context);
        }

        public static void setAqiEnabled(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "aqi_enabled", enabled);
        }

        public static int getAqiMaxDistance(Context context) {
            return (int) WidgetSettings.getAqiMaxDistance(context);
        }

        public static void setAqiMaxDistance(Context context, int distance) {
            WidgetSettings.putString(context, "aqi_distance", String.valueOf(distance));
        }
    }

    /** Language, font scale, sound volume and temperature display. */
    public static class GeneralPrefs {
        /** The chosen app locale such as "en_US" or "de", or "" for the system one. */
        public static String getLocale(Context context) {
            return WidgetSettings.getLocale(context);
        }

        public static void setLocale(Context context, String locale) {
            WidgetSettings.setLocale(context, locale);
        }

        /** The font scale, 0.8 to 1.3. */
        public static float getFontScale(Context context) {
            return WidgetSettings.prefs(context).getFloat("font_scale", 1.0f);
        }

        public static void setFontScale(Context context, float scale) {
            WidgetSettings.prefs(context).edit().putFloat("font_scale", scale).apply();
        }

        /** The weather sounds' volume in percent. */
        public static int getSoundVolume(Context context) {
            return WidgetSettings.getInt(context, "sound_volume", 100);
        }

        public static void setSoundVolume(Context context, int percent) {
            WidgetSettings.putInt(context, "sound_volume", percent);
        }

        public static boolean isRealtimeFeelslikeAsMain(Context context) {
            return WidgetSettings.isFeelsLikeMain(context);
        }

        public static void setRealtimeFeelslikeAsMain(Context context, boolean feelsLike) {
            WidgetSettings.putBoolean(context, "feels_like_main", feelsLike);
        }

        public static boolean isShowPlusSign(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }

        public static void setShowPlusSign(Context context, boolean show) {
            WidgetSettings.setShowPlusSign(context, show);
        }

        /** The launch counter behind the rating prompt. */
        public static int getBackPressCount(Context context) {
            return RatingPrefs.getLaunchCount(context);
        }

        public static void setBackPressCount(Context context, int count) {
            RatingPrefs.setLaunchCount(context, count);
        }
    }

    /** Locating: automatic location, the source of place names, detailed names. */
    public static class Geolocation {
        public static boolean isAutolocateEnabled(Context context) {
            return WidgetSettings.getBoolean(context, "autolocate", true);
        }

        public static void setAutolocateEnabled(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "autolocate", enabled);
        }

        /** One of geolocation_names_source_values. */
        public static String getNamesSource(Context context) {
            return WidgetSettings.getString(context, "geo_names_source", "geo_names_google");
        }

        public static void setNamesSource(Context context, String source) {
            WidgetSettings.putString(context, "geo_names_source", source);
        }

        public static boolean isDetailedEnabled(Context context) {
            return WidgetSettings.getBoolean(context, "geo_names_detailed", false);
        }

        public static void setDetailedEnabled(Context context, boolean enabled) {
            WidgetSettings.putBoolean(context, "geo_names_detailed", enabled);
        }
    }

    /** The user's feedback address and purchase state, as the feedback mail reports them. */
    public static class Account {
        public static String getEmail(Context context) {
            return WidgetSettings.getString(context, "account_email", "");
        }

        public static void setEmail(Context context, String email) {
            WidgetSettings.putString(context, "account_email", email);
        }

        /** The name of the account on the device that the address belongs to, else the address. */
        public static String getUserName(Context context) {
            return WidgetSettings.getString(context, "account_user_name", getEmail(context));
        }

        public static boolean getSupport(Context context) {
            return WidgetSettings.getBoolean(context, "billing_supported", false);
        }

        public static boolean getPurchase(Context context) {
            return WidgetSettings.Billing.isAdFree(context);
        }

        public static boolean getDonation(Context context) {
            return WidgetSettings.getBoolean(context, "donation", false);
        }

        public static String getSku(Context context) {
            return WidgetSettings.getString(context, "purchase_sku", "");
        }
    }

    /** The launch counter behind the rating prompt. */
    public static class RatingPrefs {
        public static int getLaunchCount(Context context) {
            return WidgetSettings.General.getLaunchCount(context);
        }

        public static void setLaunchCount(Context context, int count) {
            WidgetSettings.General.setLaunchCount(context, count);
        }
    }

    /** Display settings shared by the weather views. */
    public static class Shared {
        public boolean showPlusSign(Context context) {
            return WidgetSettings.isShowPlusSign(context);
        }
    }
}
