/*
 * Holds pass-through settings accessors: three shared instances for the notification, the icon
 * pack and the card order, and two static holders for the launch counter and the theme style. Each
 * method hands straight off to WidgetSettings or common.ThemeManager. Nothing here keeps state or
 * caches a value, so every read calls through again.
 */
package core;

import android.app.Activity;
import android.content.Context;

import unnamed.WidgetSettings;

/**
 * Settings facade of this package; reads and writes through {@link WidgetSettings} and
 * {@link common.ThemeManager}.
 */
public class ThemeManager {
    public static final NotifyPrefs notifyPrefs = new NotifyPrefs();
    public static final IconTheme themeMode = new IconTheme();
    public static final WeatherViewPrefs weatherViewPrefs = new WeatherViewPrefs();

    /** The ongoing weather notification: shown or not, its type, colours and update time. */
    public static class NotifyPrefs {
        public boolean isEnabled(Context context) {
            return WidgetSettings.notification.isEnabled(context);
        }

        public void setEnabled(Context context, boolean enabled) {
            WidgetSettings.notification.setEnabled(context, enabled);
        }

        /** One of weather_notif_type_values. */
        public String getType(Context context) {
            return WidgetSettings.notification.getType(context);
        }

        public void setType(Context context, String type) {
            WidgetSettings.notification.setType(context, type);
        }

        public boolean isShowUpdateDate(Context context) {
            return WidgetSettings.notification.isShowUpdateDate(context);
        }

        public void setShowUpdateDate(Context context, boolean show) {
            WidgetSettings.notification.setShowUpdateDate(context, show);
        }

        /** Integer.MIN_VALUE: the system's colour. */
        public int getBackgroundColor(Context context) {
            return WidgetSettings.notification.getBackgroundColor(context);
        }

        public void setBackgroundColor(Context context, int color) {
            WidgetSettings.notification.setBackgroundColor(context, color);
        }

        /** Integer.MIN_VALUE: the system's colour. */
        public int getTextColor(Context context) {
            return WidgetSettings.notification.getTextColor(context);
        }

        public void setTextColor(Context context, int color) {
            WidgetSettings.notification.setTextColor(context, color);
        }
    }

    /** The notification's temperature icon pack. */
    public static class IconTheme {
        public String getCurrent(Context context) {
            // The icon pack key comes from common.ThemeManager.mode, not from WidgetSettings as
            // the notification settings do.
            return common.ThemeManager.mode.getTemperatureIconsPackage(context);
        }
    }

    /** Order and visibility of the main page's cards, and the rating prompt's counter. */
    public static class WeatherViewPrefs {
        /**
         * The view argument is a card number, as indexed in WeatherViewsStore.TITLES: 0 is hourly
         * and 5 is details.
         */
        public boolean isEnabled(Context context, int view) {
            return WidgetSettings.isWeatherViewEnabled(context, view);
        }

        public void setEnabled(Context context, int view, boolean enabled) {
            WidgetSettings.setWeatherViewEnabled(context, view, enabled);
        }

        /** Comma-separated order (0 hourly .. 5 details). */
        public String getOrderString(Context context) {
            // WeatherViewsStore.saveOrder writes this through setOrderString as card numbers
            // joined by commas. For example, "1,0,2" puts daily before hourly before AQI.
            return WidgetSettings.getWeatherViewOrder(context);
        }

        public void setOrderString(Context context, String order) {
            WidgetSettings.setWeatherViewOrder(context, order);
        }

        /**
         * Reads the launch counter, the same value Counter.getCount reads, so a write through
         * either one is seen by both.
         */
        public int getVersion(Context context) {
            return WidgetSettings.General.getLaunchCount(context);
        }

        public void setVersion(Context context, int count) {
            WidgetSettings.General.setLaunchCount(context, count);
        }
    }

    /** The launch counter behind the rating prompt. */
    public static class Counter {
        public static int getCount(Activity activity) {
            return WidgetSettings.General.getLaunchCount(activity);
        }

        public static void setCount(Activity activity, int count) {
            WidgetSettings.General.setLaunchCount(activity, count);
        }
    }

    /** Light, dark or black app theme. */
    public static class ThemeMode {
        public enum ThemeStyle { LIGHT, DARK, BLACK }

        public static ThemeStyle getThemeStyle(Activity activity) {
            // Maps common's enum to this one by constant name. valueOf throws
            // IllegalArgumentException if common returns a style named anything other than LIGHT,
            // DARK or BLACK.
            return ThemeStyle.valueOf(common.ThemeManager.ThemeMode.getThemeStyle(activity).name());
        }
    }
}
