/*
 * Redraws the placed widgets from cached data. update reads the widget city and its cached weather
 * once, then has buildViews assemble a RemoteViews for each widget id and hands it to the
 * AppWidgetManager. buildViews sets the background, clock, date, city, current conditions,
 * forecast, alarm and tap targets. It sends each text through text and withFont, so each item gets
 * that widget's font, colour and size. A missing city or missing weather leaves placeholder text
 * and hidden icons.
 */
package bz.zaa.weather.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.weather.db.WeatherCache
import app.weather.lib.utils.AppPrefs
import app.weather.lib.utils.FormatUtils
import app.weather.widget.WidgetPrefs
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.bean.IconsSkin
import bz.zaa.weather.bean.WeatherData
import bz.zaa.weather.widget.WeatherWidget
import pro.caltalio.miweather8.R
import unnamed.FontManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Draws every placed [WeatherWidget] from the cached weather of the widgets' city (current
 * conditions and the forecast), with each widget's own settings from [WidgetPrefs]: fonts, colours,
 * text and icon sizes, background, date and alarm, date format, forecast type and tap targets.
 */
object WidgetUpdateService {

    /** The widgets' city: the chosen one, else the first saved city. */
    @JvmStatic
    fun widgetCity(): CityBean? {
        val cache = WeatherCache.getInstance()
        // When the chosen id has no saved city, the first saved city is used. The result is null
        // when no city is saved, which buildViews shows as the no-city text.
        return cache.getCity(AppPrefs.getCurrentCityId()) ?: cache.getCities().firstOrNull()
    }

    @JvmStatic
    fun update(context: Context) {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, WeatherWidget::class.java))
        // With no widget placed there is nothing to draw, so the cache is never read.
        if (ids.isEmpty()) return
        val city = widgetCity()
        // An expired copy is still drawn until the work brings a new one.
        val weather: WeatherData? = city?.let { WeatherCache.getInstance().getCache("weather_" + it.id, true) }
        for (id in ids) {
            // The city and weather are read once and shared by all widgets; only the per-widget
            // settings differ.
            manager.updateAppWidget(id, buildViews(context, manager, id, city, weather))
        }
    }

    /** The views of widget [widgetId]. */
    @JvmStatic
    fun buildViews(context: Context, manager: AppWidgetManager, widgetId: Int, city: CityBean?, weather: WeatherData?): RemoteViews {
        val now = weather?.current
        // The layout comes from the widget's provider info. When the manager has no info for the
        // id, the pixel-clock layout is assumed, which also turns on the clock setup below.
        val layout = manager.getAppWidgetInfo(widgetId)?.initialLayout ?: R.layout.weather_widget_4x1_pixel_clock
        val views = RemoteViews(context.packageName, layout)
        // The icons take the colour of the skin applied in themes; transparent leaves them as drawn.
        val skinColor = IconsSkin.appliedColor() ?: Color.TRANSPARENT

        if (WidgetPrefs.isBackgroundUsed(widgetId)) {
            views.setInt(R.id.widget_root, "setBackgroundColor", WidgetPrefs.getBackgroundColor(widgetId))
        } else {
            // Zero is a fully transparent colour, so the root shows no background.
            views.setInt(R.id.widget_root, "setBackgroundColor", 0)
        }

        if (layout == R.layout.weather_widget_4x1_pixel_clock) {
            // The clock shows text built from a format pattern rather than set text. So the font
            // span goes on the pattern itself, and text is called with null to set only colour and
            // size. A clock scale of 1.5 gives 48 × 1.5 = 72 sp.
            views.setCharSequence(R.id.widget_clock, "setFormat12Hour", withFont("h:mm", "clock", widgetId))
            views.setCharSequence(R.id.widget_clock, "setFormat24Hour", withFont("HH:mm", "clock", widgetId))
            text(views, R.id.widget_clock, null, "clock", widgetId, 48f * WidgetPrefs.getClockFontScale(widgetId))
        }
        val dateFormat = withFont(WidgetPrefs.getDateFormat(widgetId), "date", widgetId)
        // The same pattern is used for both 12-hour and 24-hour modes, so the date looks the same
        // whatever the system setting is.
        views.setCharSequence(R.id.widget_date, "setFormat12Hour", dateFormat)
        views.setCharSequence(R.id.widget_date, "setFormat24Hour", dateFormat)
        text(views, R.id.widget_date, null, "date", widgetId, 16f * WidgetPrefs.getDateFontScale(widgetId))
        views.setViewVisibility(R.id.widget_date, if (WidgetPrefs.isDateShown(widgetId)) View.VISIBLE else View.GONE)

        val cityName = when {
            city == null -> context.getString(R.string.widget_no_city)
            // The name-format preference is read without the widget id, so one choice applies to
            // all widgets. An empty locality falls back to the city name.
            WidgetPrefs.getStringPref("wp_cityname_format", "city") == "city" || city.locality.isEmpty() -> city.name
            else -> city.locality
        }
        text(views, R.id.widget_city_name, cityName, "city_name", widgetId, 13f * WidgetPrefs.getCityNameFontScale(widgetId))
        if (now != null) {
            // The formatted number is followed by the unit. It uses the apparent temperature when
            // the app's feels-like setting is on.
            val temp = FormatUtils.formatTemperature(if (AppPrefs.showFeelsLike()) now.apparentTemperature else now.temperature) +
                    FormatUtils.getTemperatureUnit(context)
            text(views, R.id.widget_temp, temp, "temp", widgetId, 16f * WidgetPrefs.getNowTempFontScale(widgetId))
            text(views, R.id.widget_weather_description, now.summary, "weather_description", widgetId,
                16f * WidgetPrefs.getNowCondFontScale(widgetId))
            views.setImageViewResource(R.id.widget_wicon, IconsSkin.iconOf(context, now.icon))
            views.setInt(R.id.widget_wicon, "setColorFilter", skinColor)
            views.setViewVisibility(R.id.widget_wicon, View.VISIBLE)
        } else {
            // Without current data, the temperature reads "--" and the description is cleared at a
            // fixed 16 sp.
            text(views, R.id.widget_temp, "--", "temp", widgetId, 16f * WidgetPrefs.getNowTempFontScale(widgetId))
            text(views, R.id.widget_weather_description, "", "weather_description", widgetId, 16f)
            views.setViewVisibility(R.id.widget_wicon, View.GONE)
        }
        // The icon size is 28 dp times the scale, in pixels: a scale of 1.25 on a density-3.0
        // screen gives 28 × 1.25 × 3.0 = 105 px, truncated by toInt.
        val iconSize = (28 * WidgetPrefs.getNowCondImageScale(widgetId) * context.resources.displayMetrics.density).toInt()
        views.setInt(R.id.widget_wicon, "setMaxWidth", iconSize)
        views.setInt(R.id.widget_wicon, "setMaxHeight", iconSize)

        forecast(context, views, widgetId, city, weather, skinColor)

        // The next alarm, when the widget shows it and one is set.
        val alarm = (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextAlarmClock
        // nextAlarmClock is null when no alarm is set, and that hides the row just as switching
        // the alarm off for the widget does.
        if (WidgetPrefs.isAlarmShown(widgetId) && alarm != null) {
            // Follows the system's 24-hour setting, so an alarm at half past seven shows as
            // "07:30" or "7:30 AM".
            val time = SimpleDateFormat(if (android.text.format.DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a",
                Locale.getDefault()).format(Date(alarm.triggerTime))
            text(views, R.id.widget_other_data, time, "other_data", widgetId, 13f * WidgetPrefs.getOtherFontScale(widgetId))
            views.setViewVisibility(R.id.widget_other_data, View.VISIBLE)
        } else {
            views.setViewVisibility(R.id.widget_other_data, View.GONE)
        }

        // Each tap region opens the app chosen for it, else the app.
        val regions = mapOf("clock" to R.id.widget_clock, "date" to R.id.widget_date, "wicon" to R.id.widget_wicon, "temp" to R.id.widget_temp)
        for ((region, viewId) in regions) {
            // An intent chosen for the region comes first, then the app's launch intent. With
            // neither, the region gets no click target.
            val intent = WidgetPrefs.getWidgetClickIntent(region, widgetId)
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: continue
            // NEW_TASK is needed because the activity is started from the home screen, outside any
            // task of the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The request code is widgetId × 10 plus the region's position, 0 to 3. This keeps
            // each widget's four PendingIntents apart, so FLAG_UPDATE_CURRENT does not replace
            // another region's intent. For example, widget 7's temp region gets 73.
            val pending = PendingIntent.getActivity(context, widgetId * 10 + regions.keys.indexOf(region), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(viewId, pending)
        }
        return views
    }

    /** The next four hours or days, as the widget's forecast type asks, their icons in [skinColor]. */
    private fun forecast(context: Context, views: RemoteViews, widgetId: Int, city: CityBean?, weather: WeatherData?, skinColor: Int) {
        // Each item holds a time label, an icon name and the temperature text. Daily items are the
        // first four days, given as the weekday and "high°/low°", such as "21°/12°".
        val items: List<Triple<String, String, String>> = if (WidgetPrefs.getForecastType(widgetId) == "daily") {
            weather?.daily.orEmpty().take(4).map {
                Triple(FormatUtils.formatDayOfWeek(it.time), it.icon,
                    FormatUtils.formatTemperature(it.temperatureHigh) + "°/" + FormatUtils.formatTemperature(it.temperatureLow) + "°")
            }
        } else {
            // Hourly times are parsed as UTC timestamps and shown as HH:mm in the city's time
            // zone, or in UTC with no city. Only hours later than now count, and the first four of
            // those are kept.
            val hour = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val clock = SimpleDateFormat("HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone(city?.timeZone ?: "UTC") }
            weather?.hourly.orEmpty()
                .filter { (hour.parse(it.time)?.time ?: 0L) > System.currentTimeMillis() }
                .take(4)
                .map { Triple(clock.format(hour.parse(it.time)!!), it.icon, FormatUtils.formatTemperature(it.temperature) + "°") }
        }
        // The whole forecast row is hidden when there is nothing to show, such as when no weather
        // is cached or every hourly entry is already past.
        views.setViewVisibility(R.id.widget_forecast, if (items.isEmpty()) View.GONE else View.VISIBLE)
        // The forecast icons use 18 dp times their own scale: a scale of 1.0 at density 2.0 gives
        // 36 px.
        val iconSize = (18 * WidgetPrefs.getForecastImageScale(widgetId) * context.resources.displayMetrics.density).toInt()
        val times = intArrayOf(R.id.widget_forecast_time_1, R.id.widget_forecast_time_2, R.id.widget_forecast_time_3, R.id.widget_forecast_time_4)
        val icons = intArrayOf(R.id.widget_forecast_icon_1, R.id.widget_forecast_icon_2, R.id.widget_forecast_icon_3, R.id.widget_forecast_icon_4)
        val temps = intArrayOf(R.id.widget_forecast_temp_1, R.id.widget_forecast_temp_2, R.id.widget_forecast_temp_3, R.id.widget_forecast_temp_4)
        for (i in 0 until 4) {
            val time = times[i]
            val icon = icons[i]
            val temp = temps[i]
            // Slots past the end of the items get empty time and temperature text. Their icon
            // image is set only when the slot has an item.
            val item = items.getOrNull(i)
            text(views, time, item?.first ?: "", "forecast_time", widgetId, 12f * WidgetPrefs.getForecastTimeFontScale(widgetId))
            text(views, temp, item?.third ?: "", "forecast_temp", widgetId, 12f * WidgetPrefs.getForecastTempFontScale(widgetId))
            if (item != null) views.setImageViewResource(icon, IconsSkin.iconOf(context, item.second))
            views.setInt(icon, "setColorFilter", skinColor)
            views.setInt(icon, "setMaxWidth", iconSize)
            views.setInt(icon, "setMaxHeight", iconSize)
        }
    }

    /** Sets an item's text (unless null), colour and size in sp. */
    private fun text(views: RemoteViews, viewId: Int, value: CharSequence?, item: String, widgetId: Int, sizeSp: Float) {
        // A null value keeps the view's content. The clock and date rely on this, since their text
        // comes from format patterns.
        if (value != null) views.setTextViewText(viewId, withFont(value, item, widgetId))
        views.setTextColor(viewId, WidgetPrefs.getFontColor(item, widgetId))
        // Sizes are given in sp, so they follow the system font-size setting.
        views.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    /**
     * The text in the item's chosen font. The home screen gets a font family as a span; a font
     * file of the app cannot be passed to it, so such a font shows as the default one.
     */
    private fun withFont(value: CharSequence, item: String, widgetId: Int): CharSequence {
        val font = WidgetPrefs.getFontFamily(item, widgetId)
        // The span is skipped when the default font is chosen or the text is empty, so the value
        // is returned unchanged.
        if (font == FontManager.DEFAULT || value.isEmpty()) return value
        // The span covers the whole text, from 0 to its length.
        return SpannableString(value).apply { setSpan(TypefaceSpan(font), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
    }}
