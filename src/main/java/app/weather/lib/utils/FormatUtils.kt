/*
 * Turns raw weather values held as strings into display text, drawables, colours and labels; the
 * values are in metric base units (m/s, mm, hPa, °C) and the timestamps are server strings of the
 * form yyyy-MM-dd'T'HH:mm:ss. Each unit formatter reads its unit key from PreferenceUtils on every
 * call, and the matching label getter reads the same key with the same default, so a number and
 * its label agree as long as the setting does not change between the two calls. The time helpers
 * build a new SimpleDateFormat on each call. Those that parse catch any failure and show the
 * current time instead; parseDate alone lets a parse error reach the caller. Dew point and
 * feels-like temperature are derived from temperature and humidity with standard meteorological
 * formulas, and the short functions at the end delegate unchanged.
 */
package app.weather.lib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import bz.zaa.weather.WeatherApp
import bz.zaa.weather.bean.CityBean
import bz.zaa.weather.lib.extension.roundTo
import java.math.RoundingMode
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.sqrt
import pro.caltalio.miweather8.R

/** Formatting of weather values and times by the unit settings. */
object FormatUtils {

    fun getWindDirectionIcon(degree: String?): Int {
        if (degree.isNullOrEmpty() || degree == "null") {
            return R.drawable.ic_wind_dir_none
        }
        val deg = degree.toDouble()
        return when {
            // North covers both ends of the circle, so it is tested first, before the ascending
            // chain of upper bounds.
            deg >= 0.0 && deg < 11.0 || deg > 349.0 && deg <= 360.0 -> R.drawable.ic_wind_dir_n
            deg < 34.0 -> R.drawable.ic_wind_dir_nne
            deg < 56.0 -> R.drawable.ic_wind_dir_ne
            deg < 79.0 -> R.drawable.ic_wind_dir_ene
            deg < 101.0 -> R.drawable.ic_wind_dir_e
            deg < 124.0 -> R.drawable.ic_wind_dir_ese
            deg < 146.0 -> R.drawable.ic_wind_dir_se
            deg < 169.0 -> R.drawable.ic_wind_dir_sse
            deg < 191.0 -> R.drawable.ic_wind_dir_s
            deg < 214.0 -> R.drawable.ic_wind_dir_ssw
            deg < 236.0 -> R.drawable.ic_wind_dir_sw
            deg < 259.0 -> R.drawable.ic_wind_dir_wsw
            deg < 281.0 -> R.drawable.ic_wind_dir_w
            deg < 304.0 -> R.drawable.ic_wind_dir_wnw
            deg < 326.0 -> R.drawable.ic_wind_dir_nw
            deg <= 349.0 -> R.drawable.ic_wind_dir_nnw
            else -> R.drawable.ic_wind_dir_none
        }
    }

    /**
     * Форматирует скорость ветра в зависимости от настройки, указанной в key_units_wind.
     * Дополнительные данные о функции: getWindUnitLabel
     */
    fun formatWindSpeed(speed: String?): String {
        // Null, empty or the literal "null" show "0" without reading the setting.
        return if (speed.isNullOrEmpty() || speed == "null") {
            "0"
        } else {
            // The input is taken as metres per second, since the default "ms" unit leaves it
            // unchanged.
            val speedDouble = speed.toDouble()
            val windUnit = PreferenceUtils.getString("key_units_wind", "ms")
            val value: Double
            val pattern: String

            when (windUnit) {
                "bft" -> {
                    // Inverts the Beaufort relation v = 0.836·B^1.5 and rounds to a whole force;
                    // 10 m/s gives 11.96^(2/3) ≈ 5.23, shown as "5".
                    value = Math.round(Math.pow(speedDouble / 0.836, 2.0 / 3.0)).toDouble()
                    pattern = "0.##"
                }
                "kmh" -> {
                    value = speedDouble * 3.6
                    pattern = "0.#"
                }
                "mph" -> {
                    value = speedDouble * 2.23694
                    pattern = "0.#"
                }
                "knot" -> {
                    value = speedDouble * 1.9438461717893
                    pattern = "0.##"
                }
                else -> {
                    value = speedDouble * 1f
                    pattern = "0"
                }
            }

            val formatter = NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat
            formatter.applyPattern(pattern)
            // UP rounds away from zero at the pattern's last digit, so any fraction lifts the
            // shown value: 10 m/s in mph is 22.3694, shown as "22.4", and 3.2 m/s in the default
            // unit shows "4". Locale.US keeps a dot as the decimal separator whatever the device
            // locale.
            formatter.roundingMode = RoundingMode.UP
            formatter.format(value)
        }
    }

    /**
     * Форматирует скорость ветра в зависимости от настройки, указанной в key_units_wind.
     * Дополнительные данные о функции: formatWindSpeed, getWindUnitLabel
     */
    fun formatWindSpeedWithUnit(context: Context, speed: String?): String {
        // Puts the number and then the label, separated by a space; both come from the
        // key_units_wind setting.
        return "%s %s".format(formatWindSpeed(speed), getWindUnitLabel(context))
    }

    /**
     * Unknown or unset values fall back to the m/s label, matching the identity branch of
     * formatWindSpeed.
     */
    fun getWindUnitLabel(context: Context): String {
        return when (PreferenceUtils.getString("key_units_wind", "ms")) {
            "kmh" -> context.resources.getString(R.string.wind_unit_kmh)
            "mph" -> context.resources.getString(R.string.unit_wind_mph)
            "knot" -> context.resources.getString(R.string.unit_wind_knot)
            "bft" -> context.resources.getString(R.string.unit_wind_bft)
            else -> context.resources.getString(R.string.unit_wind_ms)
        }
    }

    /**
     * Gives whole hours and leftover minutes, both truncated; 5,400,000 ms gives 1 hour and 90 %
     * 60 = 30 minutes. Hours are not wrapped into days, and the unit words come from the
     * application context, not a passed one.
     */
    fun formatDuration(durationMs: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(durationMs)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60

        return "%d %s %d %s".format(
            hours,
            WeatherApp.getAppContext().resources.getString(R.string.time_units_hour),
            minutes,
            WeatherApp.getAppContext().resources.getString(R.string.time_units_minute)
        )
    }

    /**
     * Buckets the index into six levels with inclusive upper bounds of 50, 100, 150, 200 and 300,
     * so 120 gives level 3 and the colour named view_aqi_small_leaf_3. aqi must be an integer
     * string or toInt throws, and anything at or below 50, negatives included, is level 1.
     */
    fun getAqiColor(context: Context, aqi: String): Int {
        val aqiValue = aqi.toInt()

        val levelNumber = when {
            aqiValue <= 50 -> 1
            aqiValue <= 100 -> 2
            aqiValue <= 150 -> 3
            aqiValue <= 200 -> 4
            aqiValue <= 300 -> 5
            else -> 6
        }
        val colorName = "view_aqi_small_leaf_$levelNumber"
        val colorResId = context.resources.getIdentifier(
            colorName, "color", context.packageName
        )
        // getIdentifier returns 0 for a missing name and getColor then throws, so all six colour
        // resources must exist.
        return context.resources.getColor(colorResId)
    }

    /**
     * Uses the same six-level bucketing as getAqiColor; the two when blocks must stay in step for
     * the colour and the text to match.
     */
    fun getAqiSummary(context: Context, aqi: String): String {
        val aqiValue = aqi.toInt()

        val levelNumber = when {
            aqiValue <= 50 -> 1
            aqiValue <= 100 -> 2
            aqiValue <= 150 -> 3
            aqiValue <= 200 -> 4
            aqiValue <= 300 -> 5
            else -> 6
        }
        val summaryName = "aqi_summary_$levelNumber"
        val summaryResId = context.resources.getIdentifier(
            summaryName, "string", context.packageName
        )
        // Resolves aqi_summary_N by name, so all six strings must exist, just as the colours must.
        return context.resources.getString(summaryResId)
    }

    /**
     * Parses in the device zone and reformats as day and short month name in the device locale;
     * null or malformed input shows today's date.
     */
    fun formatShortDate(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val outputFormat = SimpleDateFormat("d MMM", java.util.Locale.getDefault())
        return try {
            outputFormat.format(serverFormat.parse(input)!!)
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * ISO-формат с конкретным смещением зоны.
     */
    @SuppressLint("SimpleDateFormat")
    fun formatIsoWithZone(date: Date, timeZone: String): String {
        // Pattern letter XXX needs API 24; older devices use ZZZ, whose output the colon step
        // below reshapes.
        val sdf: DateFormat = if (Build.VERSION.SDK_INT >= 24) {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
        } else {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ")
        }
        // An unrecognised zone ID gives GMT.
        sdf.timeZone = TimeZone.getTimeZone(timeZone)
        var result = sdf.format(date)
        // XXX writes UTC as "Z", replaced here by "+00:00" so every output has the same shape.
        result = result.replace("Z", "+00:00")
        // Normalises the offset to ±HH:MM. ZZZ gives "+0530", and a colon inserted two characters
        // from the end makes "+05:30". An offset already written as "+05:30" also passes this
        // test, because its second-last character is a digit; it becomes "+05::30", which the
        // replace collapses back.
        if (result[result.length - 2].toString() != ":") {
            result = StringBuilder(result).insert(result.length - 2, ':').toString()
            result = result.replace("::", ":")
        }
        return result
    }

    /**
     * Парсит дату в формате yyyy-MM-dd'T'HH:mm:ss.
     */
    fun parseDate(dateStr: String?): Date {
        // Null or empty input returns now. No zone is set, so parsing uses the device zone, and a
        // malformed string throws ParseException to the caller.
        if (dateStr.isNullOrEmpty()) return Date()
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        return serverFormat.parse(dateStr) ?: Date()
    }

    /**
     * Uses the same parse and fallback as formatShortDate, but prints the full month name, the
     * year and a 24-hour time.
     */
    fun formatDateTimeLong(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val outputFormat = SimpleDateFormat("d MMMM yyyy, HH:mm", java.util.Locale.getDefault())
        return try {
            val date = serverFormat.parse(input) ?: Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * Puts the full weekday name in front of formatDateTimeLong's layout.
     */
    fun formatDateFullWeekday(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val outputFormat = SimpleDateFormat("EEEE, d MMMM yyyy, HH:mm", java.util.Locale.getDefault())
        return try {
            val date = serverFormat.parse(input) ?: Date()
            outputFormat.format(date)
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * Форматирует ISO-строку в локальное время зоны города.
     */
    fun formatTimeInZone(input: String?, timeZone: String): String {
        // Unlike the other parsers, this one needs the input to carry its offset (XXX accepts "Z"
        // or "+05:30", ZZZ accepts "+0530"), so the instant is exact before it is shown in the
        // city's zone.
        val serverFormat = if (Build.VERSION.SDK_INT >= 24) {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.US)
        } else {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", java.util.Locale.US)
        }
        // Follows the system 24-hour setting, read through the application context.
        val is24Hour = android.text.format.DateFormat.is24HourFormat(WeatherApp.getAppContext())
        val outputFormat = if (is24Hour) {
            SimpleDateFormat("d MMM HH:mm", java.util.Locale.getDefault())
        } else {
            SimpleDateFormat("d MMM h:mma", java.util.Locale.getDefault())
        }
        outputFormat.timeZone = TimeZone.getTimeZone(timeZone)
        return try {
            val date = serverFormat.parse(input)!!
            val raw = outputFormat.format(date)
            // Lowercases the marker, so "3:05PM" becomes "3:05pm"; only the literal AM/PM change,
            // and markers of other locales stay as they are.
            raw.replace("AM", "am").replace("PM", "pm")
        } catch (e: Exception) {
            // The fallback still shows the current time in the city's zone, because outputFormat's
            // zone is already set.
            outputFormat.format(Date())
        }
    }

    /**
     * Applies the Magnus formula with a = 17.271 and b = 237.7 °C: α = aT/(b+T) + ln(RH/100) and
     * Td = bα/(a−α). For 20 °C and 50 %, α ≈ 1.3404 − 0.6931 = 0.6473 and Td ≈ 153.9/16.62 ≈ 9.26
     * °C. The result is the unrounded Float text. A missing input returns the temperature as
     * given, or "0" when it is null, and humidity 0 gives "NaN".
     */
    fun calculateDewPoint(temperature: String?, humidity: String?): String {
        if (temperature.isNullOrEmpty() || humidity.isNullOrEmpty()) return temperature ?: "0"
        val taC = temperature.toDouble()
        val rh = humidity.toDouble()
        val a = 17.271f
        val b = 237.7f

        val alpha = (((a * taC) / (b + taC)) + ln(rh / 100.0)).toFloat()
        val td = (b * alpha) / (a - alpha)

        return td.toString()
    }

    /**
     * Converts Celsius to Fahrenheit, applies a heat index above 40 °F, and converts back to
     * Celsius via roundTo(1). When any argument is empty, the temperature is returned as given,
     * with null becoming "-999".
     */
    fun calculateFeelsLikeTemperature(temperature: String?, humidity: String?, windSpeed: String?): String {

        if (temperature.isNullOrEmpty() || humidity.isNullOrEmpty() || windSpeed.isNullOrEmpty()) return temperature ?: "-999"

        val tF = (temperature.toDouble() * 9.0 / 5.0) + 32.0
        val rh = humidity.toDouble() * 1.0

        // Uses the Rothfusz regression in °F with the two NWS adjustments: very dry air (<13 %) at
        // 80–112 °F lowers it, and very humid air (>85 %) at 80–87 °F raises it. Below 80 °F the
        // simple NWS formula replaces it: 68 °F at 50 % gives (4.7 + 129) × 0.5 = 66.85 °F, about
        // 19.36 °C before rounding.
        fun nwsHeatIndex(t: Double, rh: Double): Double {
            var hi = -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh -
                    6.83783E-3 * t * t - 5.481717E-2 * rh * rh + 1.22874E-3 * t * t * rh +
                    8.5282E-4 * t * rh * rh - 1.99E-6 * t * t * rh * rh
            if (rh < 13 && t in 80.0..112.0) {
                hi -= sqrt((17 - abs(t - 95)) / 17) * ((13 - rh) / 4)
            } else if (rh > 85 && t in 80.0..87.0) {
                hi += (87 - t) / 5 * ((rh - 85) / 10)
            } else if (t < 80.0) {
                hi = (rh * 0.094 + ((t - 68.0) * 1.2 + (61.0 + t))) * 0.5
            }
            return hi
        }

        // At or below 40 °F (about 4.4 °C) the temperature passes through unchanged, so 0 °C
        // returns 0.0.
        val applyGain = tF > 40

        var adjValue = if (applyGain) nwsHeatIndex(tF, rh)  else tF

        // Turn Fahrenheit to Celsius
        return ((adjValue - 32.0) * 5.0/9.0).roundTo(1).toString()
    }


    /**
     * Reads the clock time in the device zone and prints it in the system 12- or 24-hour style.
     * Locale.US makes the marker the literal AM/PM that the replace lowercases, giving e.g.
     * "3:05pm" or "15:05".
     */
    fun formatTimeLocal(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val is12Hour = !android.text.format.DateFormat.is24HourFormat(WeatherApp.getAppContext())
        val outputFormat = if (is12Hour) {
            SimpleDateFormat("h:mma", java.util.Locale.US)
        } else {
            SimpleDateFormat("HH:mm", java.util.Locale.US)
        }
        return try {
            val raw = outputFormat.format(serverFormat.parse(input) ?: Date())
            if (is12Hour) raw.replace("AM", "am").replace("PM", "pm") else raw
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * Uses the same output style as formatTimeLocal, but shows an instant in the given zone; a
     * null date ends in the catch and shows the current time in that zone.
     */
    fun formatTimeInZoneLocal(date: Date?, timeZone: String): String {
        val is12Hour = !android.text.format.DateFormat.is24HourFormat(WeatherApp.getAppContext())
        val outputFormat = if (is12Hour) {
            SimpleDateFormat("h:mma", java.util.Locale.US)
        } else {
            SimpleDateFormat("HH:mm", java.util.Locale.US)
        }
        outputFormat.timeZone = TimeZone.getTimeZone(timeZone)
        return try {
            outputFormat.format(date).let {
                if (is12Hour) it.replace("AM", "am").replace("PM", "pm") else it
            }
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * Always 24-hour, whatever the system setting, and parsed and shown in the device zone.
     */
    fun formatTime24(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val outputFormat = SimpleDateFormat("HH:mm", java.util.Locale.US)
        return try {
            outputFormat.format(serverFormat.parse(input) ?: Date())
        } catch (e: Exception) {
            outputFormat.format(Date())
        }
    }

    /**
     * Gives the current wall-clock time as HH:mm in the city's zone, or in the device zone when
     * timeZone is null or empty.
     */
    fun CityBean.getCityLocalTime(): String {
        return if (timeZone.orEmpty().isNotEmpty()) {
            val df = SimpleDateFormat("HH:mm", java.util.Locale.US)
            val date = java.util.Date(System.currentTimeMillis())
            df.timeZone = TimeZone.getTimeZone(this.timeZone)
            df.format(date)
        } else {
            val df = SimpleDateFormat("HH:mm", java.util.Locale.US)
            val date = java.util.Date(System.currentTimeMillis())
            df.format(date)
        }
    }

    /**
     * The input is millimetres, and the string "kotlin.Unit" also counts as no data. 10 mm shows
     * "1" in cm, and in inches 0.393701 rounds up to "0.4"; any other unit value keeps mm.
     */
    fun formatPrecipitation(precipitation: String?): String {
        if (precipitation.isNullOrEmpty() || precipitation == "kotlin.Unit" || precipitation == "null") {
            return "0"
        }

        // Парсинг исходного значения
        val precipitationDouble = precipitation.toDouble()

        // Получение текущей настройки единиц измерения
        val windUnit = PreferenceUtils.getString("key_units_precipitation", "mm")

        // Конвертация в выбранные единицы измерения
        val value = when (windUnit) {
            "cm" -> { precipitationDouble * 0.1 }
            "in" -> { precipitationDouble * 0.0393701 }
            else -> { precipitationDouble * 1f } // mm
        }

        // Форматирование результата
        val formatter = when (windUnit) {
            "in" -> (NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat)
                .apply { applyPattern("0.##") } // 2 знака после запятой для дюймов
            else -> (NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat)
                .apply { applyPattern("0.#") } // 1 знак после запятой для мм и см
        }

        // Rounds away from zero, so a trace such as 0.01 mm still shows "0.1" rather than "0".
        formatter.roundingMode = RoundingMode.UP

        return formatter.format(value)
    }

    /**
     * Repeats the no-data check, so the zero case prints "0" and the label without calling
     * formatPrecipitation; both paths give the same text.
     */
    fun formatPrecipitationWithUnit(context: Context, precipitation: String?): String {
        if (precipitation.isNullOrEmpty() || precipitation == "kotlin.Unit" || precipitation == "null") {
            return "%s %s".format(0, getPrecipitationUnit(context))
        }

        return "%s %s".format(formatPrecipitation(precipitation), getPrecipitationUnit(context))
    }

    /**
     * Unknown values get the mm label, matching the else branch of formatPrecipitation.
     */
    fun getPrecipitationUnit(context: Context): String {
        val precipitationUnit = PreferenceUtils.getString("key_units_precipitation", "mm")
        return when (precipitationUnit) {
            "cm" -> context.resources.getString(R.string.precipitation_unit_cm)
            "in" -> context.resources.getString(R.string.precipitation_unit_in)
            else -> context.resources.getString(R.string.precipitation_unit_mm)
        }
    }

    /**
     * In "sensor" mode the argument is ignored, even when null, and the last value stored in
     * "sensors_data" is used; with nothing stored it reads 0 and shows "0".
     */
    fun formatPressure(pressure: String?): String {
        val hasHardwareSensor = PreferenceUtils.getString("key_pressure_level", "default") == "sensor"
        if ((pressure.isNullOrEmpty() || pressure == "null") && !hasHardwareSensor) {
            return "?"
        }

        // В режиме "sensor" берётся последнее сохранённое значение датчика
        val hPaValue = if (hasHardwareSensor) {
            WeatherApp.getAppContext().getSharedPreferences("sensors_data", 0).getFloat("pressure", 0f).toDouble()
        } else {
            // Otherwise the value is hPa; the check above guarantees it is non-null here.
            pressure!!.toDouble()
        }

        // Получение текущей настройки единиц измерения
        val windUnit = PreferenceUtils.getString("key_units_pressure", "hpa")

        // Конвертация в выбранные единицы измерения
        val value = when (windUnit) {
            "mmhg" -> { hPaValue * 0.75006 }
            "inhg" -> { hPaValue * 0.02953 }
            else -> { hPaValue * 1f } // hpa/mb
        }

        // Форматирование результата
        val formatter = when (windUnit) {
            "inhg" -> (NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat)
                .apply { applyPattern("0.#") } // 1 знак после запятой для дюймов
            else -> (NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat)
                .apply { applyPattern("0") } // Без знаков после запятой для мм и hpa
        }

        // 1013.25 hPa shows "1014" in hPa, "760" in mmHg (759.999 rounded up) and "30" in inHg
        // (29.92 rounded up to 30.0). "mb" and unknown keys keep the hPa number.
        formatter.roundingMode = RoundingMode.UP

        return formatter.format(value)
    }

    /**
     * "mb" has its own label, though its number is the same as for hPa.
     */
    fun getPressureUnit(context: Context): String {
        val pressureUnit = PreferenceUtils.getString("key_units_pressure", "hpa")
        return when (pressureUnit) {
            "inhg" -> context.resources.getString(R.string.pressure_unit_inhg)
            "mmhg" -> context.resources.getString(R.string.pressure_unit_mmhg)
            "mb" -> context.resources.getString(R.string.pressure_unit_mb)
            else -> context.resources.getString(R.string.pressure_unit_hpa)
        }
    }

    /**
     * The input is Celsius, and only "temp_f" converts. Whole numbers round away from zero: 21.2
     * °C shows "22", 20 °C in Fahrenheit shows "68", and -0.3 shows "-1".
     */
    fun formatTemperature(temperature: String?): String {
        if (temperature.isNullOrEmpty() || temperature == "null") {
            return "?"
        }

        // Парсинг исходного значения
        val tempDouble = temperature.toDouble()

        // Получение текущей настройки единиц измерения
        val temperatureUnit = PreferenceUtils.getString("key_units_temperature", "temp_c")

        // Конвертация в выбранные единицы измерения
        val value = when (temperatureUnit) {
            "temp_f" -> { (tempDouble * 9/5) + 32 }
            else ->  tempDouble // C
        }

        // Форматирование результата
        val formatter = (NumberFormat.getInstance(java.util.Locale.US) as DecimalFormat)
            .apply { applyPattern("0") } // Без знаков после запятой
        formatter.roundingMode = RoundingMode.UP

        val result = formatter.format(value)
        // An exact negative zero formats as "-0" and is shown as "0".
        return if (result == "-0") "0" else result
    }

    /**
     * One symbol serves both scales, so this label does not follow key_units_temperature.
     */
    fun getTemperatureUnit(context: Context): String {
        return context.resources.getString(R.string.temperature_unit_degree)
    }

    /**
     * Returns millis that, read in the device zone, show the wall-clock time of timeZone at that
     * instant. For 12:00 UTC, a UTC+9 source and a UTC+1 device, it adds 9 h and subtracts 1 h, so
     * device formatters show 21:00. A null receiver throws at !!, and the catch returns now,
     * unshifted.
     */
    fun Date?.toLocalMillis(timeZone: String): Long {
        val srcTz = TimeZone.getTimeZone(timeZone)
        val dstTz = TimeZone.getDefault()
        return try {
            this!!.time.let { t -> (t + srcTz.getOffset(t)) - dstTz.getOffset(t) }
        } catch (e: Exception) {
            Date().time
        }
    }

    /**
     * Uses the offset at the current moment, DST included; -12,600,000 ms gives 210 minutes and
     * "-03:30". An unrecognised ID gives GMT and "+00:00".
     */
    fun getUtcOffsetString(timeZone: String): String {
        val tz = TimeZone.getTimeZone(timeZone)
        val cal = Calendar.getInstance(tz)
        val offsetMs = tz.getOffset(cal.timeInMillis)
        val totalMin = abs(offsetMs / 60000)
        val hours = totalMin / 60
        val minutes = totalMin % 60
        val sign = if (offsetMs >= 0) "+" else "-"
        return "$sign%02d:%02d".format(Locale.US, hours, minutes)
    }

    /**
     * Gives the short weekday name in the device locale; null or malformed input gives today's.
     */
    fun formatDayOfWeek(input: String?): String {
        val serverFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
        val outputFormat = SimpleDateFormat("E", java.util.Locale.getDefault())
        return try {
            outputFormat.format(serverFormat.parse(input)!!)
        } catch (e: Exception) {
            outputFormat.format(java.util.Date())
        }
    }

    /**
     * Maps the bearing to eight 45° sectors of R.array.wind_direction, which needs at least eight
     * entries; index 0 covers bearings around 0°, and indices rise with the bearing. Exact
     * boundaries go to the inclusive ranges, so 67.5 gives index 1 and 112.5 gives index 3. Values
     * outside 0–360 return "".
     */
    fun getWindDirectionName(context: Context, degree: String?): String {
        if (degree.isNullOrEmpty() || degree == "null") {
            return ""
        }
        val deg = degree.toDouble()
        val directions = context.resources.getStringArray(R.array.wind_direction)
        return when {
            deg > 337.5 && deg <= 360 || deg >= 0.0 && deg < 22.5 -> directions[0]
            deg in 22.5..67.5 -> directions[1]
            deg > 67.5 && deg < 112.5 -> directions[2]
            deg in 112.5..157.5 -> directions[3]
            deg > 157.5 && deg < 202.5 -> directions[4]
            deg in 202.5..247.5 -> directions[5]
            deg > 247.5 && deg < 292.5 -> directions[6]
            !(deg < 292.5) && !(deg > 337.5) -> directions[7]
            else -> ""
        }
    }

    /** ISO time with the zone's offset of a sun or moon event; the form the weather beans store. */
    fun formatTime(date: Date, timeZone: String): String = formatIsoWithZone(date, timeZone)

    /**
     * Keeps only the instant; the ZonedDateTime's own zone is dropped, and the timeZone argument
     * decides the offset written.
     */
    fun formatTime(date: ZonedDateTime, timeZone: String): String = formatIsoWithZone(Date.from(date.toInstant()), timeZone)

    fun formatIsoWithZone(date: ZonedDateTime, timeZone: String): String = formatIsoWithZone(Date.from(date.toInstant()), timeZone)

    /**
     * A null ZonedDateTime passes through as a null Date and gets the current-time fallback.
     */
    fun formatTimeInZoneLocal(date: ZonedDateTime?, timeZone: String): String =
        formatTimeInZoneLocal(date?.let { Date.from(it.toInstant()) }, timeZone)

    /**
     * From here down, aliases delegate unchanged, so each returns exactly what its target returns.
     */
    fun temperatureUnit(context: Context): String = getTemperatureUnit(context)

    fun windSpeedUnit(context: Context): String = getWindUnitLabel(context)

    fun pressureUnit(context: Context): String = getPressureUnit(context)

    fun precipitationUnit(context: Context): String = getPrecipitationUnit(context)

    /**
     * Returns the number only, with no unit label.
     */
    fun formatWind(speed: String?): String = formatWindSpeed(speed)

    fun formatDirection(degree: String?): Int = getWindDirectionIcon(degree)

    fun aqiDescription(context: Context, aqi: String): String = getAqiSummary(context, aqi)

    fun aqiColor(context: Context, aqi: String): Int = getAqiColor(context, aqi)

    fun formatPrecipIntensity(precipitation: String?): String = formatPrecipitation(precipitation)

    fun formatDateTime(input: String?): String = formatDateTimeLong(input)

    /**
     * Alert dates use the same long layout as formatDateTime.
     */
    fun formatAlertDate(input: String?): String = formatDateTimeLong(input)

    fun formattedTimeZone(timeZone: String): String = getUtcOffsetString(timeZone)

    /** "N" for a city on or north of the equator, "S" south of it. */
    fun formattedHemisphere(city: CityBean): String =
        if ((city.latitude.toDoubleOrNull() ?: 0.0) >= 0.0) "N" else "S"
}
