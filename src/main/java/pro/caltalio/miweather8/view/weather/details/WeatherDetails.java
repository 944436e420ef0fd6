/*
 * Shows a panel of weather detail tiles for one city: wind, actual or feels-like temperature, UV,
 * pressure, visibility, precipitation chance, humidity, daylight, sunrise and sunset, time zone,
 * elevation and update time. onFinishInflate binds each tile's child views and hides the panel,
 * and setData later fills them from the city's WeatherData. At its end, setData replaces the
 * barometer listener. That listener, built by createSensorListener, throttles events and, for
 * qualifying cities, writes the sensor pressure into RealtimeData on a worker thread, then posts a
 * pressure text refresh to the main thread. Static helpers compute sunrise and sunset with
 * SolarCalculator so today's daylight length can be compared with yesterday's, and
 * onDetachedFromWindow unregisters the listener.
 */
package pro.caltalio.miweather8.view.weather.details;

import common.AlertStore;
import common.AppUtils;
import common.CityUtils;
import common.IconMapper;
import common.InputDialog;
import common.SolarCalculator;
import common.ThemeManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.TodayData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * The view fields are assigned only in onFinishInflate and setData dereferences them without null
 * checks, so setData must not run before inflation finishes. Each tile is a child container whose
 * inner views share the ids title, desc and icon.
 */
public class WeatherDetails extends LinearLayout {

    public TextView titleView;
    public ImageView providerIcon;

    public TextView windTitle;
    public TextView windDesc;
    public ImageView windIcon;

    public TextView realFeelTitle;
    public TextView realFeelDesc;
    public ImageView realFeelIcon;

    public TextView uvTitle;
    public TextView uvDesc;
    public TextView uvSubdesc;
    public ImageView uvIcon;

    public TextView pressureTitle;
    public TextView pressureDesc;
    public ImageView pressureIcon;

    public TextView visibilityTitle;
    public TextView visibilityDesc;
    public ImageView visibilityIcon;

    public TextView precipTitle;
    public TextView precipDesc;
    public ImageView precipIcon;

    public TextView humidityTitle;
    public TextView humidityDesc;
    public ImageView humidityIcon;

    public TextView daylightTitle;
    public TextView daylightSubdesc;
    public TextView daylightDesc;
    public ImageView daylightIcon;

    public TextView sunriseTitle;
    public TextView sunriseDesc;
    public ImageView sunriseIcon;

    public TextView sunsetTitle;
    public TextView sunsetDesc;
    public ImageView sunsetIcon;

    public TextView timezoneTitle;
    public TextView timezoneDesc;
    public ImageView timezoneIcon;

    public TextView elevationTitle;
    public TextView elevationDesc;
    public ImageView elevationIcon;

    public TextView updateTimeView;

    /**
     * The listener currently registered with the SensorManager; unregisterPressureSensor relies on
     * this field, so the old listener must be unregistered before the field is overwritten.
     */
    public SensorEventListener sensorListener;

    // number of sensor events received since the last pressure update
    public long sensorCounter = 0;

    /**
     * Returns the sunrise on the calendar's day as epoch millis, or -1 when no calculator can be
     * built (null city) or the calculator returns no sunrise; callers test for -1 rather than 0.
     */
    public static long getSunriseMillis(CityData cityData, TimeZone tz, Calendar date) {
        SolarCalculator solarCalculator = createSolarCalculator(cityData, tz, date);
        if (solarCalculator != null) {
            Calendar _date = solarCalculator.getSunrise(date);
            if (_date != null) {
                return _date.getTimeInMillis();
            }
        }
        return -1;
    }

    /**
     * Builds a calculator from the city's latitude and longitude strings in the given zone; the
     * only null result is for a null city.
     */
    public static SolarCalculator createSolarCalculator(CityData cityData, TimeZone tz, Calendar date) {
        if (cityData == null) {
            return null;
        }
        String lon = cityData.getLongitude();
        String lat = cityData.getLatitude();
        SolarCalculator.Location location = new SolarCalculator.Location(lat, lon);
        return new SolarCalculator(location, tz);
    }

    /**
     * Same as getSunriseMillis but for sunset, with -1 as the "no value" result.
     */
    public static long getSunsetMillis(CityData cityData, TimeZone tz, Calendar date) {
        SolarCalculator solarCalculator = createSolarCalculator(cityData, tz, date);
        if (solarCalculator != null) {
            Calendar _date = solarCalculator.getSunset(date);
            if (_date != null) {
                return _date.getTimeInMillis();
            }
        }
        return -1;
    }

    /**
     * Returns null in three cases: no TodayData, yesterday's sunrise or sunset is unavailable
     * (-1), or the two lengths are exactly equal.
     */
    public String getDaylightDifference(Context context, TodayData today, CityData cityData, TimeZone tz) {
        String dl = null;
        if (today == null) {
            return dl;
        }
        // Today's daylight length comes from the provider's sunrise and sunset in TodayData, while
        // yesterday's is computed locally by SolarCalculator, so the difference mixes two sources.
        // Example: today 12:05:00, yesterday 12:02:00 gives diff = 180000 ms, shown as "3" plus
        // the minute unit with the "longer" string. Equal lengths give diff 0 and null, and
        // setData then hides the subdesc.
        long todayDaylights = today.getSunset(context) - today.getSunrise(context);
        // "Yesterday" is the device's current instant minus one calendar day; the city zone is
        // applied separately through the tz passed to SolarCalculator.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        long yesterdaySunset = getSunsetMillis(cityData, tz, calendar);
        long yesterdaySunrise = getSunriseMillis(cityData, tz, calendar);
        // Either sentinel would turn the subtraction into a meaningless length, so the comparison
        // is abandoned.
        if (yesterdaySunset == -1 || yesterdaySunrise == -1) {
            return dl;
        }
        long yesterdayDaylights = yesterdaySunset - yesterdaySunrise;
        long diff = todayDaylights - yesterdayDaylights;
        // Math.abs lets a shorter day use the same minute count as a longer one, e.g. diff =
        // -120000 ms gives "2" with the "shorter" string. toMinutes truncates, so 90000 ms shows
        // as 1 minute.
        if (diff > 0) {
            dl = context.getString(R.string.weather_details_daylight_diff_longer,
                TimeUnit.MILLISECONDS.toMinutes(Math.abs(diff)) + context.getString(R.string.time_units_minute));
        } else if (diff < 0) {
            dl = context.getString(R.string.weather_details_daylight_diff_shorter,
                TimeUnit.MILLISECONDS.toMinutes(Math.abs(diff)) + context.getString(R.string.time_units_minute));
        }
        return dl;
    }

    /**
     * A value of 0 is treated as "no time" and shown as "--". Otherwise the instant is shown as
     * wall-clock time in the given zone, using "HH:mm" or "h:mm a" to match the device's 24-hour
     * setting, e.g. 06:05 versus 6:05 AM.
     */
    public final String formatTime(long millis, TimeZone timeZone) {
        if (millis == 0) {
            return "--";
        } else {
            DateFormat sunriseDateFormat = new SimpleDateFormat(
                android.text.format.DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm a");
            sunriseDateFormat.setTimeZone(timeZone);
            Date sunriseDate = new Date();
            sunriseDate.setTime(millis);
            return sunriseDateFormat.format(sunriseDate);
        }
    }

    /**
     * Returns null when either argument is null; registerPressureSensor then does nothing. The
     * listener captures this city, so a new one is built for each setData call.
     */
    public final SensorEventListener createSensorListener(final Context context, final CityData cityData) {
        if (context == null || cityData == null) {
            return null;
        }
        return new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Resetting while hidden means that, after the panel becomes visible again, a full
                // run of 25 fresh events is needed before an update.
                if (!AppUtils.isVisibleToUser(WeatherDetails.this)) {
                    sensorCounter = 0;
                    return;
                }

                // Only every 25th visible event goes further: events 1 to 24 return early, and on
                // the 25th the counter is reset to 0 and processing continues.
                sensorCounter++;
                if (sensorCounter < 25) {
                    return;
                }
                sensorCounter = 0;

                // The preference is read again on each accepted event, so switching away from the
                // sensor source stops updates even while the listener stays registered.
                String pressureLevelSource = AppUtils.getPressureLevelSource(context);
                if (!pressureLevelSource.equals("pressure_level_sensor")) {
                    return;
                }
                try {
                    // For a TYPE_PRESSURE sensor, values[0] is the air pressure in hPa. It is
                    // copied into a final local so the worker thread receives the value from this
                    // moment rather than the event object.
                    final float pressure = event.values[0];
                    new Thread(() -> {
                        onPressureReading(cityData, pressure, context);
                    }).start();
                } catch (Exception ex) {
                }
            }

            // Runs on the worker thread. It acts only for a city that is the current location or
            // has location type 1, and it stops if weather or realtime data is absent.
            public final void onPressureReading(CityData cityData, float pressure, Context context) {
                if (!cityData.isCurrentLocation() && cityData.getLocationType() != 1) {
                    return;
                }
                WeatherData weatherData = cityData.getWeatherData();
                if (weatherData == null) return;
                RealtimeData rtData = weatherData.getRealtimeData();
                if (rtData == null) return;

                // The float is stored as its string form, e.g. 1013.25f becomes "1013.25", and
                // later formatted by WeatherData.formatPressure like provider data.
                rtData.setPressure(String.valueOf(pressure));

                // The TextView may only be changed on the main thread, so the refresh is posted to
                // the main looper instead of being run here.
                new Handler(Looper.getMainLooper()).post(() -> {
                    updatePressure(context, cityData, rtData);
                });
            }

            public final void updatePressure(Context context, CityData cityData, RealtimeData rtData) {
                setPressureText(context, cityData, rtData);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public WeatherDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops barometer events once the view leaves the window, so the listener no longer runs code
     * against this detached view.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPressureSensor(getContext());
    }

    /**
     * Each tile container is found first and its title, desc and icon are then looked up inside
     * it, because the inner ids repeat from tile to tile. Only the UV and daylight tiles also have
     * a subdesc.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.weather_details_title);
        providerIcon = (ImageView) findViewById(R.id.forecast_provider_icon);
        {
            View wind = findViewById(R.id.weather_details_wind);
            windTitle = (TextView) wind.findViewById(R.id.title);
            windDesc = (TextView) wind.findViewById(R.id.desc);
            windIcon = (ImageView) wind.findViewById(R.id.icon);
        }
        {
            View realFeel = findViewById(R.id.weather_details_real_feel);
            realFeelTitle = (TextView) realFeel.findViewById(R.id.title);
            realFeelDesc = (TextView) realFeel.findViewById(R.id.desc);
            realFeelIcon = (ImageView) realFeel.findViewById(R.id.icon);
        }
        {
            View uv = findViewById(R.id.weather_details_uv_index);
            uvTitle = (TextView) uv.findViewById(R.id.title);
            uvDesc = (TextView) uv.findViewById(R.id.desc);
            uvSubdesc = (TextView) uv.findViewById(R.id.subdesc);
            uvIcon = (ImageView) uv.findViewById(R.id.icon);
        }
        {
            View pressure = findViewById(R.id.weather_details_pressure);
            pressureTitle = (TextView) pressure.findViewById(R.id.title);
            pressureDesc = (TextView) pressure.findViewById(R.id.desc);
            pressureIcon = (ImageView) pressure.findViewById(R.id.icon);
        }
        {
            View visibility = findViewById(R.id.weather_details_visibility);
            visibilityTitle = (TextView) visibility.findViewById(R.id.title);
            visibilityDesc = (TextView) visibility.findViewById(R.id.desc);
            visibilityIcon = (ImageView) visibility.findViewById(R.id.icon);
        }
        {
            View precip = findViewById(R.id.weather_details_precip_prob);
            precipTitle = (TextView) precip.findViewById(R.id.title);
            precipDesc = (TextView) precip.findViewById(R.id.desc);
            precipIcon = (ImageView) precip.findViewById(R.id.icon);
        }
        {
            View humidity = findViewById(R.id.weather_details_humidity);
            humidityTitle = (TextView) humidity.findViewById(R.id.title);
            humidityDesc = (TextView) humidity.findViewById(R.id.desc);
            humidityIcon = (ImageView) humidity.findViewById(R.id.icon);
        }
        {
            View daylight = findViewById(R.id.weather_details_daylight);
            daylightTitle = (TextView) daylight.findViewById(R.id.title);
            daylightDesc = (TextView) daylight.findViewById(R.id.desc);
            daylightSubdesc = (TextView) daylight.findViewById(R.id.subdesc);
            daylightIcon = (ImageView) daylight.findViewById(R.id.icon);
        }
        {
            View sunrise = findViewById(R.id.weather_details_sunrise);
            sunriseTitle = (TextView) sunrise.findViewById(R.id.title);
            sunriseDesc = (TextView) sunrise.findViewById(R.id.desc);
            sunriseIcon = (ImageView) sunrise.findViewById(R.id.icon);
        }
        {
            View sunset = findViewById(R.id.weather_details_sunset);
            sunsetTitle = (TextView) sunset.findViewById(R.id.title);
            sunsetDesc = (TextView) sunset.findViewById(R.id.desc);
            sunsetIcon = (ImageView) sunset.findViewById(R.id.icon);
        }
        {
            View timezone = findViewById(R.id.weather_details_timezone);
            timezoneTitle = (TextView) timezone.findViewById(R.id.title);
            timezoneDesc = (TextView) timezone.findViewById(R.id.desc);
            timezoneIcon = (ImageView) timezone.findViewById(R.id.icon);
        }
        {
            View elevation = findViewById(R.id.weather_details_elevation);
            elevationTitle = (TextView) elevation.findViewById(R.id.title);
            elevationDesc = (TextView) elevation.findViewById(R.id.desc);
            elevationIcon = (ImageView) elevation.findViewById(R.id.icon);
        }
        {
            updateTimeView = (TextView) findViewById(R.id.weather_details_update_time);
        }
        // The panel stays hidden until setData receives a city with weather data.
        setVisibility(View.GONE);
    }

    /**
     * Hides the panel when the city or its WeatherData is null. When realtime, forecast or today
     * data is missing, the tiles fed by it are not touched and keep whatever text they held
     * before.
     */
    public void setData(CityData cityData) {
        if (cityData == null) {
            setVisibility(View.GONE);
            return;
        }
        WeatherData weatherData = cityData.getWeatherData();
        if (weatherData == null) {
            setVisibility(View.GONE);
            return;
        }

        // data should be not null at this point
        // and details container visible
        if (View.GONE == this.getVisibility()) {
            this.setVisibility(View.VISIBLE);
        }
        // Held in a final local because the click listeners below capture it.
        final Context context = this.getContext();
        // header title
        titleView.setText(getContext().getString(R.string.weather_details_title));
        // spider icon
        providerIcon.setImageResource(IconMapper.getIconResource(IconMapper.getIconCode(weatherData.getProviderId())));
        // wind
        windTitle.setText(context.getString(R.string.weather_details_wind_title));
        windIcon.setImageResource(R.drawable.details_wind);
        // temperature
        realFeelIcon.setImageResource(R.drawable.details_real_like);
        // uv index
        uvTitle.setText(context.getString(R.string.weather_details_uv_index_title));
        uvIcon.setImageResource(R.drawable.details_uv_index);
        // pressure
        pressureTitle.setText(context.getString(R.string.weather_details_pressure_title));
        pressureIcon.setImageResource(R.drawable.details_pressure);
        // visibility
        visibilityTitle.setText(context.getString(R.string.weather_details_visibility_title));
        visibilityIcon.setImageResource(R.drawable.details_visibility);
        // precip
        precipTitle.setText(context.getString(R.string.weather_details_precipitation_prob_title));
        precipIcon.setImageResource(R.drawable.details_precip_probability);
        // humidity
        humidityTitle.setText(context.getString(R.string.weather_details_humidity_title));
        humidityIcon.setImageResource(R.drawable.details_humidity);
        // daylight
        daylightTitle.setText(context.getString(R.string.weather_details_daylight_hours_title));
        daylightIcon.setImageResource(R.drawable.details_daylight_hours);
        // sunriseDesc
        sunriseTitle.setText(context.getString(R.string.sunrise));
        sunriseIcon.setImageResource(R.drawable.details_sunrise);
        // sunsetDesc
        sunsetTitle.setText(context.getString(R.string.sunset));
        sunsetIcon.setImageResource(R.drawable.details_sunset);
        // Wind, temperature, UV, pressure, visibility and humidity all depend on realtime data,
        // and the update time further down also uses it.
        RealtimeData realtimeData = weatherData.getRealtimeData();
        if (realtimeData != null) {
            // wind
            windDesc.setText(context.getString(R.string.weather_details_wind_connect,
                WeatherData.formatWindDirection(realtimeData.getWindDirection(), context),
                WeatherData.formatWindSpeed(realtimeData.getWindSpeed(), context)));
            // FEEL || TEMP
            if (ThemeManager.instance.useActualTemperature(context)) {
                realFeelTitle.setText(context.getString(R.string.weather_details_temperature_title));
                realFeelDesc.setText(
                    !TextUtils.isEmpty(realtimeData.getTemperature()) ? context
                        .getString(R.string.temperature_unit, WeatherData.formatTemperature(realtimeData.getTemperature(), context))
                        : context.getString(R.string.no_data));
            } else {
                realFeelTitle.setText(context.getString(R.string.weather_details_real_feel_title));
                realFeelDesc.setText(
                    !TextUtils.isEmpty(realtimeData.getFeelsLike()) ? context
                        .getString(R.string.temperature_unit, WeatherData.formatTemperature(realtimeData.getFeelsLike(), context))
                        : context.getString(R.string.no_data));
            }
            // UV
            uvDesc.setText(
                "-1".equals(realtimeData.getUvIndex())
                    || TextUtils.isEmpty(realtimeData.getUvIndex()) ? context.getString(R.string.no_data) : realtimeData.getUvIndex());
            // The level text comes from getUvLevelText, and the subdesc is hidden when no level
            // applies, e.g. for "-1" or a non-integer value.
            String uvLevel = getUvLevelText(context, realtimeData.getUvIndex());
            if (!TextUtils.isEmpty(uvLevel)) {
                uvSubdesc.setVisibility(View.VISIBLE);
                uvSubdesc.setText(uvLevel);
            } else {
                uvSubdesc.setVisibility(View.GONE);
            }
            // pressure
            setPressureText(context, cityData, realtimeData);
            // visibility
            visibilityDesc.setText(isEmptyValue(realtimeData.getVisibility())
                ? context.getString(R.string.no_data)
                : WeatherData.formatVisibility(realtimeData.getVisibility(),
                context));
            // humidity
            humidityDesc.setText(
                TextUtils.isEmpty(realtimeData.humidity)
                    ? context.getString(R.string.no_data)
                    : context.getString(R.string.weather_details_humidity, realtimeData.getHumidity()));
        }
        // forecast uses to precip
        ForecastData forecastData = weatherData.getForecastData();
        if (forecastData != null) {
            // Index 0 is the first forecast entry, and Integer.MIN_VALUE is the "no value" result,
            // shown as the no-data string inside the percentage template.
            int precip = forecastData.getPrecipitationProbability(0);
            precipDesc.setText(context.getString(R.string.weather_details_precipitation_prob,
                precip == Integer.MIN_VALUE
                    ? context.getString(R.string.no_data)
                    : String.valueOf(precip)));
        }
        TodayData todayData = weatherData.getTodayData();
        if (todayData != null) {
            // daylights
            String daylightStr = todayData.getDaylightText(context);
            daylightDesc.setText(TextUtils.isEmpty(daylightStr)
                ? context.getString(R.string.no_data) : daylightStr);
            // timezone
            TimeZone tz = CityUtils.getCityTimeZone(context, cityData);
            // sunrise
            sunriseDesc.setText(formatTime(todayData.getSunrise(context), tz));
            // sunset
            sunsetDesc.setText(formatTime(todayData.getSunset(context), tz));
            // daylight diff
            String daylightsDiff = getDaylightDifference(context, todayData, cityData, tz);
            // A null or empty difference hides the subdesc, so a tile never shows stale difference
            // text.
            if (!TextUtils.isEmpty(daylightsDiff)) {
                daylightSubdesc.setText(daylightsDiff);
                daylightSubdesc.setVisibility(View.VISIBLE);
            } else {
                daylightSubdesc.setVisibility(View.GONE);
            }
        }
        // timezone
        timezoneTitle.setText(context.getString(R.string.weather_details_timezone_title));
        timezoneIcon.setImageResource(R.drawable.details_timezone);
        // The time zone tile is filled even without TodayData, and tapping either its text or its
        // icon opens the same edit dialog.
        timezoneDesc.setText(cityData.getTimeZoneId());
        timezoneDesc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog(context, cityData);
            }
        });
        timezoneIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog(context, cityData);
            }
        });

        // elevationDesc
        elevationTitle.setText(context.getString(R.string.weather_details_elevation_title));
        elevationIcon.setImageResource(R.drawable.details_elevation);
        // Elevation is formatted with the visibility meters string resource, filled with the
        // city's elevation value.
        elevationDesc.setText(context.getString(R.string.weather_details_visibility_meters, cityData.getElevation()));

        if (realtimeData != null) {
            // update time stamp
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
            sdf.setTimeZone(TimeZone.getDefault());
            sdf.applyPattern(context.getString(R.string.weather_update_date) + ", "
                + (android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a"));
            String updateTimeText = context.getString(R.string.weather_details_update_date_string,
                sdf.format(realtimeData.getPublishTime()));
            updateTimeView.setText(updateTimeText);
        }

        // GPS cities get the time zone text in the blue resource color, and other cities use the
        // theme's primary text color.
        final int primaryColor = CityUtils.isGpsCity(cityData)
            ? context.getResources().getColor(R.color.bg_color_blue)
            : AppUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        timezoneDesc.setTextColor(primaryColor);

        // register sensor listener
        unregisterPressureSensor(context);
        sensorListener = createSensorListener(context, cityData);
        registerPressureSensor(context);
    }

    /**
     * Maps an integer UV string to one of five level names: 0-2 to [0], 3-5 to [1], 6-7 to [2],
     * 8-10 to [3], 11 and up to [4]. For example, "7" gives [2]. It returns null for "-1", empty
     * text, a value Integer.parseInt rejects such as "5.5", a negative number, or an array with
     * fewer than 5 entries.
     */
    public final String getUvLevelText(Context context, String data) {
        if (!"-1".equals(data) && !TextUtils.isEmpty(data)) {
            String[] uvLevels = context.getResources().getStringArray(R.array.weather_indexes_uv_level);
            int index;
            try {
                index = Integer.parseInt(data);
            } catch (Exception ex) {
                return null;
            }
            if (uvLevels.length >= 5) {
                if (index >= 0 && index < 3) {
                    return uvLevels[0];
                } else if (index >= 3 && index < 6) {
                    return uvLevels[1];
                } else if (index >= 6 && index < 8) {
                    return uvLevels[2];
                } else if (index >= 8 && index < 11) {
                    return uvLevels[3];
                } else if (index >= 11) {
                    return uvLevels[4];
                }
            }
        }
        return null;
    }

    /**
     * Returns true for null, whitespace-only text, or "NA" or "N/A" in any letter case.
     */
    public final boolean isEmptyValue(String value) {
        return value == null || value.trim().length() == 0
            || value.equalsIgnoreCase("NA") || value.equalsIgnoreCase("N/A");
    }

    /**
     * Pressure formatting takes the temperature and the city elevation as well as the pressure. It
     * is called from setData and from the sensor path after a posted update.
     */
    public final void setPressureText(Context context, CityData cityData, RealtimeData rtData) {
        pressureDesc.setText(WeatherData.formatPressure(rtData.getPressure(), rtData.getTemperature(), cityData.getElevation(), context));
    }

    /**
     * Opens a text dialog prefilled with the current zone id. The context must be an Activity,
     * because the cast is used to reach its FragmentManager.
     */
    public final void showTimezoneDialog(final Context context, final CityData city) {
        InputDialog.Listener listener = new InputDialog.Listener() {
            @Override
            public void onCancel(String text) {
            }

            @Override
            public void onConfirm(String text) {
                // A new id is saved only when it differs from the current one and
                // CityUtils.findTimeZone resolves it. The change is persisted through
                // AlertStore.updateCity, and other input is ignored.
                if (!city.getTimeZoneId().equals(text) && CityUtils.findTimeZone(text) != null) {
                    city.setTimeZoneId(text);
                    AlertStore.updateCity(context, city);
                }
            }
        };
        InputDialog dialog = InputDialog.newInstance(
            context.getString(R.string.weather_details_timezone_title),
            context.getString(R.string.settings_dialog_enter_timezone, city.getName()),
            city.getTimeZoneId());
        dialog.setListener(listener);
        dialog.show(((Activity) context).getFragmentManager(), "");
    }

    /**
     * Registers at SENSOR_DELAY_NORMAL, and only when the pressure source preference is
     * "pressure_level_sensor", a listener exists and the device reports a default pressure sensor.
     */
    public final void registerPressureSensor(Context context) {
        String pressureLevelSource = AppUtils.getPressureLevelSource(context);
        if (!pressureLevelSource.equals("pressure_level_sensor")) {
            return;
        }
        if (sensorListener == null) {
            return;
        }
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor mPressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (mPressure != null) {
            mSensorManager.registerListener(sensorListener, mPressure, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Removes the listener from every sensor it was registered for. The field is left as it is, so
     * a repeated call just unregisters again.
     */
    public final void unregisterPressureSensor(Context context) {
        if (sensorListener == null) {
            return;
        }
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.unregisterListener(sensorListener);
    }

    /**
     * providerIcon is null until inflation finishes, so a listener set before that is dropped;
     * both setters attach to the provider icon.
     */
    public void setOnSpiderClickListener(OnClickListener listener) {
        if (providerIcon != null) {
            providerIcon.setOnClickListener(listener);
        }
    }

    public void setOnSpiderLongClickListener(OnLongClickListener listener) {
        if (providerIcon != null) {
            providerIcon.setOnLongClickListener(listener);
        }
    }

}
