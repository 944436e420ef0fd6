package app.weather.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.format.DateFormat
import bz.zaa.weather.WeatherApp
import java.net.URISyntaxException
import pro.caltalio.miweather8.R

/**
 * Per-widget settings kept in the "appwidgets" shared preferences.
 */
object WidgetPrefs {

    /**
     * Mode 0 is MODE_PRIVATE. The instance is fetched once, the first time this object is used,
     * and shared by every read and write below.
     */
    @JvmField
    val prefs: SharedPreferences = WeatherApp.components.appContext()
        .applicationContext
        .getSharedPreferences("appwidgets", 0)

    @JvmStatic
    fun getBooleanPref(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /** Parses the stored click intent URI for [widgetId]; returns null if not set or malformed. */
    @JvmStatic
    fun getWidgetClickIntent(region: String, widgetId: Int): Intent? {
        // For example, region "top" and widget 7 read the key "wp_click_intent_top_7".
        val raw = getStringPref(keyByClickIntent(region, widgetId), "")
        // An empty string counts as unset, so no parse is attempted.
        if (raw.isEmpty()) return null
        // Flags 0 parse the URI with no extra options. A malformed URI gives null rather than an
        // exception.
        return try { Intent.parseUri(raw, 0) } catch (_: URISyntaxException) { null }
    }

    @JvmStatic
    fun getDateFormat(widgetId: Int): String {
        // getAppWidgetInfo returns null for an id that has no widget info. The layout then becomes
        // -1, which matches neither pixel layout, so the full-date default applies.
        val info: AppWidgetProviderInfo? =
            AppWidgetManager.getInstance(WeatherApp.components.appContext()).getAppWidgetInfo(widgetId)
        val layout = info?.initialLayout ?: -1
        // Default pattern depends on the 12/24-hour setting and on the widget layout
        val defaultFormat = if (DateFormat.is24HourFormat(WeatherApp.components.appContext())) {
            when (layout) {
                R.layout.weather_widget_4x1_pixel -> "EEEE, d MMMM"
                R.layout.weather_widget_4x1_pixel_clock -> "E, d MMM"
                else -> "d MMMM yyyy"
            }
        } else {
            when (layout) {
                R.layout.weather_widget_4x1_pixel -> "EEEE, MMMM d"
                R.layout.weather_widget_4x1_pixel_clock -> "E, MMM d"
                else -> "MMMM d, yyyy"
            }
        }
        // A stored pattern always wins over the default, even if it was chosen under the other
        // 12/24-hour setting.
        return getStringPref("wp_date_format_$widgetId", defaultFormat)
    }

    @JvmStatic
    fun getFontFamily(item: String, widgetId: Int): String =
        getStringPref(keyByFontFamily(item, widgetId), "--")

    /** The key of an item's font, e.g. "wp_font_clock_7". */
    @JvmStatic
    fun keyByFontFamily(item: String, widgetId: Int): String = "wp_font_${item}_$widgetId"

    /** The key of a region's tap target, e.g. "wp_click_intent_temp_7". */
    @JvmStatic
    fun keyByClickIntent(region: String, widgetId: Int): String = "wp_click_intent_${region}_$widgetId"

    /**
     * Color.WHITE is opaque white as an ARGB int. It is used when no color is stored for this
     * region and widget.
     */
    @JvmStatic
    fun getFontColor(regionKey: String, widgetId: Int): Int =
        getIntPref("wp_font_color_${regionKey}_$widgetId", Color.WHITE)

    /**
     * Returns the stored percent for the forecast icon size as a scale factor.
     */
    @JvmStatic
    fun getForecastImageScale(widgetId: Int): Float =
        getIntPref("wp_size_forecast_img_$widgetId", 100) / 100.0f

    @JvmStatic
    fun getForecastType(widgetId: Int): String =
        getStringPref("wp_forecast_type_$widgetId", "hourly")

    /** Reads a raw stored Int preference value. */
    @JvmStatic
    fun getIntPref(key: String, default: Int): Int = prefs.getInt(key, default)

    @JvmStatic
    fun isDateShown(widgetId: Int): Boolean = getBooleanPref("wp_show_date_$widgetId", true)

    @JvmStatic
    fun isAlarmShown(widgetId: Int): Boolean = getBooleanPref("wp_show_alarm_$widgetId", false)

    /** Reads a raw stored String preference value. */
    @JvmStatic
    fun getStringPref(key: String, default: String): String = prefs.getString(key, default)!!

    /** The font of an item, as the choosers' labels read it. */
    @JvmStatic
    fun getStringPref(item: String, widgetId: Int): String = getFontFamily(item, widgetId)

    /**
     * Returns the stored percent for the city-name text size as a scale factor.
     */
    @JvmStatic
    fun getCityNameFontScale(widgetId: Int): Float =
        getIntPref("wp_size_city_name_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the clock text size as a scale factor.
     */
    @JvmStatic
    fun getClockFontScale(widgetId: Int): Float =
        getIntPref("wp_size_clock_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the condition-text size as a scale factor.
     */
    @JvmStatic
    fun getNowCondFontScale(widgetId: Int): Float =
        getIntPref("wp_size_now_cond_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the current-temperature text as a scale factor.
     */
    @JvmStatic
    fun getNowTempFontScale(widgetId: Int): Float =
        getIntPref("wp_size_now_temp_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the date text size as a scale factor.
     */
    @JvmStatic
    fun getDateFontScale(widgetId: Int): Float =
        getIntPref("wp_size_date_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the forecast-temperature text size as a scale factor.
     */
    @JvmStatic
    fun getForecastTempFontScale(widgetId: Int): Float =
        getIntPref("wp_size_forecast_temp_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the forecast-time text size as a scale factor.
     */
    @JvmStatic
    fun getForecastTimeFontScale(widgetId: Int): Float =
        getIntPref("wp_size_forecast_time_font_$widgetId", 100) / 100.0f

    /**
     * Returns the stored percent for the "other" text size as a scale factor.
     */
    @JvmStatic
    fun getOtherFontScale(widgetId: Int): Float =
        getIntPref("wp_size_other_font_$widgetId", 100) / 100.0f

    @JvmStatic
    fun isBackgroundUsed(widgetId: Int): Boolean =
        getBooleanPref("wp_use_background_$widgetId", false)

    /** The background's colour: until one is chosen, a half-transparent black that keeps the white text readable. */
    const val DEFAULT_BACKGROUND = 0x80000000.toInt()

    @JvmStatic
    fun getBackgroundColor(widgetId: Int): Int = getIntPref("wp_background_$widgetId", DEFAULT_BACKGROUND)

    /**
     * Returns the stored percent for the now-condition icon size as a scale factor.
     */
    @JvmStatic
    fun getNowCondImageScale(widgetId: Int): Float =
        getIntPref("wp_size_now_cond_img_$widgetId", 100) / 100.0f

    /**
     * JvmStatic exposes a static getter to Java. The value is read from the preferences on every
     * access, never cached.
     */
    @JvmStatic
    val isUpdateServiceEnabled: Boolean
        /** Returns true if the background updater service is enabled (default: true). */
        get() = getBooleanPref("wp_widget_update_service", true)

    /**
     * apply() writes to disk asynchronously and reports no failure. Reads through prefs see the
     * new value at once.
     */
    @JvmStatic
    fun setBooleanPref(key: String, value: Boolean) =
        prefs.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun setBackgroundUsed(widgetId: Int, value: Boolean) = setBooleanPref("wp_use_background_$widgetId", value)

    @JvmStatic
    fun setDateShown(widgetId: Int, value: Boolean) = setBooleanPref("wp_show_date_$widgetId", value)

    @JvmStatic
    fun setAlarmShown(widgetId: Int, value: Boolean) = setBooleanPref("wp_show_alarm_$widgetId", value)

    @JvmStatic
    fun setForecastType(widgetId: Int, value: String) =
        setStringPref("wp_forecast_type_$widgetId", value)

    @JvmStatic
    fun setStringPref(key: String, value: String) =
        prefs.edit().putString(key, value).apply()
}
