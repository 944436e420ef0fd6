/*
 * Fills a weather summary panel (temperature, condition, AQI badge, alerts, wind, humidity,
 * pressure, feels-like, station and update time) from one city's data, and keeps the pressure
 * reading live from the device barometer. The layout is bound once in onFinishInflate and the
 * panel stays hidden until setData runs. setData can run again for any city. Each call replaces
 * the sensor listener, and the listener writes new readings back into the same RealtimeData before
 * redrawing the pressure line on the main thread. Detaching the view unregisters the listener.
 * isNight and showType are set from outside and are read rather than computed here.
 */
package pro.caltalio.miweather8.view.weather.realtime;

import util.AlertStore;
import util.AppUtils;
import util.FontLoader;
import util.GeoMath;
import util.ThemeManager;
import util.WeatherIcons;
import util.WeatherStations;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.RealtimeData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.structures.WeatherStation;

/**
 * Custom RelativeLayout whose children are looked up by id, so the inflated layout must contain
 * every id used in onFinishInflate or the later setText calls fail.
 */
public class CurrentConditions extends RelativeLayout {
    public TextView temperatureView;
    public TextView stationView;
    public TextView weatherDescView;
    public View aqiContainer;
    public ImageView aqiIcon;
    public TextView aqiValueView;
    public TextView aqiDescView;
    public TextView alertView;
    public TextView windTitle;
    public TextView windDesc;
    public TextView humidityTitle;
    public TextView humidityDesc;
    public TextView pressureTitle;
    public TextView pressureDesc;
    public TextView pollutionTitle;
    public TextView pollutionDesc;
    public TextView cityNameView;
    public TextView countryNameView;
    public LinearLayout footerArea;
    public TextView refreshTimeView;

    public Runnable alertClickRunnable;
    /**
     * Stored and cleared by setShowType, but not read by any of the methods here.
     */
    public int showType = 0;
    /**
     * Read by setData when it picks the weather description, so setIsNight must be called before
     * setData for the day or night name to apply.
     */
    public boolean isNight = false;
    public int weatherType = WeatherIcons.TYPE_UNKNOWN;
    /**
     * Numeric wind level parsed from WeatherData.getWindLevel in setData. It stays 0.0 when the
     * text does not parse, and keeps its last value when realtime data is missing.
     */
    public double windPower = 0.0;

    /**
     * Counts pressure readings since the last one that was handled. It is reset to 0 when the view
     * is off screen or after each 20th reading.
     */
    public long sensorTick = 0L;

    /**
     * The one barometer listener this view owns. It is replaced on every setData call after the
     * previous one is unregistered.
     */
    public SensorEventListener pressureSensorListener;

    public CurrentConditions(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentConditions(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchRestoreInstanceState(final SparseArray container) {
        // Only this view's own state is thawed. Child views are not given their saved state, so
        // their text always comes from the next setData call.
        dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(final SparseArray container) {
        // Freezes only this view, in step with dispatchRestoreInstanceState, so children such as
        // the TextViews save nothing of their own.
        dispatchFreezeSelfOnly(container);
    }

    public boolean getIsNight() {
        return isNight;
    }

    public int getWeatherType() {
        return weatherType;
    }

    public double getWindPower() {
        return windPower;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops barometer updates once the panel leaves the window, so the listener no longer
        // refers to this view.
        unregisterPressureSensor(getContext());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The wind, humidity, pressure and feels-like blocks share one child layout, each with a
        // title and a desc id. Each is therefore found inside its own parent view.
        this.temperatureView = findViewById(R.id.realtime_temperature);
        this.temperatureView.setTypeface(FontLoader.getTypeface("GoogleSans-Thin.ttf"));

        this.stationView = findViewById(R.id.realtime_weather_station);
        this.weatherDescView = findViewById(R.id.activity_main_realtime_weather);

        this.aqiContainer = findViewById(R.id.realtime_aqi_with_icon);
        this.aqiIcon = findViewById(R.id.realtime_aqi_icon);
        this.aqiValueView = findViewById(R.id.realtime_aqi_value);
        this.aqiDescView = findViewById(R.id.realtime_aqi_desc);

        this.alertView = findViewById(R.id.activity_main_alert);

        final View windView = findViewById(R.id.realtime_wind);
        this.windTitle = windView.findViewById(R.id.title);
        this.windDesc = windView.findViewById(R.id.desc);
        this.windDesc.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));

        final View humidityView = findViewById(R.id.realtime_humidity);
        this.humidityTitle = humidityView.findViewById(R.id.title);
        this.humidityDesc = humidityView.findViewById(R.id.desc);
        this.humidityDesc.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));

        final View pressureView = findViewById(R.id.realtime_pressure);
        this.pressureTitle = pressureView.findViewById(R.id.title);
        this.pressureDesc = pressureView.findViewById(R.id.desc);
        this.pressureDesc.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));

        final View pollutionView = findViewById(R.id.realtime_top_pollution);
        this.pollutionTitle = pollutionView.findViewById(R.id.title);
        this.pollutionDesc = pollutionView.findViewById(R.id.desc);
        this.pollutionDesc.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));

        this.cityNameView = findViewById(R.id.realtime_cityname);
        this.countryNameView = findViewById(R.id.realtime_countryname);

        this.footerArea = findViewById(R.id.footer_area);
        this.refreshTimeView = findViewById(R.id.realtime_refresh_time);

        // Hidden until setData has real data to show. setData makes it visible again as its last
        // step.
        this.setVisibility(View.GONE);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // Reads the Bundle written by onSaveInstanceState. Any other Parcelable is passed to the
        // superclass unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            final Parcelable superSate = bundle.getParcelable("superState");
            super.onRestoreInstanceState(superSate);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped under the key "superState", which onRestoreInstanceState
        // unwraps.
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle state = new Bundle();
        state.putParcelable("superState", superState);
        return state;
    }

    /**
     * Draws the unit after a leading number at half size. For "12.5 km/h" the number run stops at
     * the space, so figureLen is 4 and the span covers characters 4 to 9. With endBySpace set and
     * more than four characters after the number, the text is cut to six characters past it. For
     * example, "12.5 kilometres" (15 characters, 11 after the number) becomes "12.5 kilom", with
     * characters 4 to 10 shrunk.
     */
    public final Spannable buildSmallUnitText(String origin, boolean endBySpace) {
        StringBuilder numb = new StringBuilder();
        for (char c : origin.toCharArray()) {
            // Only digits, dots and commas count as the number, so both decimal separators are
            // kept. Text that starts with a sign or a letter gives figureLen 0, and the whole
            // string is drawn small.
            if (!Character.isDigit(c) && c != '.' && c != ',') {
                break;
            } else {
                numb.append(c);
            }
        }
        Spannable builder = new SpannableString(origin);
        int figureLen = numb.toString().length();
        int unitLen = origin.length();
        if (endBySpace && ((unitLen - figureLen) > 4)) {
            unitLen = Math.min(origin.length(), figureLen + 6);
            builder = new SpannableString(origin.substring(0, unitLen));
        }
        builder.setSpan(new RelativeSizeSpan(0.5f), figureLen, unitLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public void setCityName(String text) {
        this.cityNameView.setText(text);
    }

    public void setCountryName(String text) {
        // Empty or null country text hides the view, so no blank line takes up space.
        if (TextUtils.isEmpty(text)) {
            this.countryNameView.setVisibility(GONE);
        } else {
            this.countryNameView.setText(text);
            this.countryNameView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns early and leaves the panel unchanged when the city or its weather data is null.
     * Otherwise every field is filled, using the no-data string or blank text wherever realtime
     * data is missing.
     */
    public void setData(CityData cityData) {
        final Context context = getContext();
        if (cityData == null) return;
        final WeatherData weather = cityData.getWeatherData();
        if (weather == null) return;

        this.footerArea.setVisibility(View.VISIBLE);

        final RealtimeData realtime = weather.getRealtimeData();
        final ArrayList alerts = weather.getAlerts();

        this.weatherType = realtime == null ? WeatherIcons.TYPE_UNKNOWN : realtime.getWeatherType();
        String tempDegree;
        if (realtime != null) {
            final String windStr = WeatherData.getWindLevel(realtime.getWindSpeed(), getContext());
            this.windPower = AppUtils.parseDouble(windStr, 0.0);
            tempDegree = context.getString(R.string.temperature_unit,
                    WeatherData.formatTemperature(realtime.getTemperature(), context));
            // With feels-like as the main value, the big number shows the feels-like temperature,
            // but only when that value is present. Otherwise it falls back to the air temperature
            // set just above.
            if (ThemeManager.units.showFeelsLikeAsMain(context)
                    && !TextUtils.isEmpty(realtime.getFeelsLike())) {
                tempDegree = context.getString(R.string.temperature_unit,
                        WeatherData.formatTemperature(realtime.getFeelsLike(), context));
            }
        } else {
            tempDegree = "";
        }
        this.temperatureView.setText(tempDegree);

        String weatherDesc = WeatherData.getWeatherName(
                realtime != null ? realtime.getWeatherType() : WeatherIcons.TYPE_UNKNOWN, context, isNight);
        this.weatherDescView.setVisibility(TextUtils.isEmpty(weatherDesc) ? GONE : VISIBLE);
        this.weatherDescView.setText(weatherDesc);

        final AQIData aqi = weather.getAqiData();
        final boolean aqiEnabled = ThemeManager.aqiSettings.isEnabled(getContext());
        // An AQI value of -1, missing AQI data or AQI turned off in settings hides the badge
        // completely.
        if (aqi == null || aqi.getAqiValue() == -1 || !aqiEnabled) {
            this.aqiContainer.setVisibility(GONE);
        } else {
            this.aqiContainer.setVisibility(VISIBLE);
            // The details screen is opened only when both forecast and hourly data are present and
            // non-empty. Otherwise a tap does nothing.
            this.aqiContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ForecastData forecast = weather.getForecastData();
                    final HourlyData hourly = weather.getHourlyData();
                    if (forecast != null && hourly != null
                            && !forecast.isEmpty() && !hourly.isEmpty()) {
                        AppUtils.openAqiDetails(context, weather,
                                cityNameView.getText().toString());
                    }
                }
            });

            this.aqiContainer.setBackgroundResource(R.drawable.aqi_mask);

            this.aqiIcon.setImageResource(AQIData.getAqiIcon(aqi.getAqi()));
            this.aqiValueView.setText(String.valueOf(aqi.getAqi()));
            this.aqiDescView.setText(AQIData.getAqiDescription(aqi, context));

            // The badge is hidden when the AQI reading is farther from the city than the
            // configured limit, and -1000 means no limit. If coordinates do not parse, the
            // distance is -1, which never exceeds a limit of zero or more, so the badge stays
            // visible.
            double aqiDistance = calculateDistance(
                    cityData, aqi.getLatitude(), aqi.getLongitude());
            long aqiDistanceConstraint = ThemeManager.aqiSettings.getMaxDistance(
                    context);
            if (aqiDistanceConstraint != -1000 && aqiDistance > aqiDistanceConstraint) {
                this.aqiContainer.setVisibility(GONE);
            }
        }

        String feelLike;
        // The block bound as pollution is reused for a temperature value. When feels-like is the
        // main number, this block shows the air temperature, and otherwise it shows the feels-like
        // value, so both values are always on screen.
        if (ThemeManager.units.showFeelsLikeAsMain(
                context)) {
            this.pollutionTitle.setText(
                    context.getString(R.string.weather_details_temperature_title));
            String temp = realtime == null || TextUtils.isEmpty(realtime.getTemperature()) ?
                    context.getString(R.string.no_data) : WeatherData.formatTemperature(
                    realtime.getTemperature(), context);
            feelLike = context.getString(R.string.temperature_unit, temp);
        } else {
            this.pollutionTitle.setText(
                    context.getString(R.string.weather_details_real_feel_title));
            feelLike = realtime == null || TextUtils.isEmpty(realtime.getFeelsLike()) ?
                    context.getString(R.string.no_data) :
                    context.getString(R.string.temperature_unit,
                            WeatherData.formatTemperature(realtime.getFeelsLike(), context));
        }
        this.pollutionDesc.setText(feelLike);

        // The alert line is shown whenever the weather has at least one alert, with the count
        // passed into the string resource.
        if (alerts == null || alerts.size() == 0) {
            this.alertView.setVisibility(GONE);
        } else {
            this.alertView.setVisibility(VISIBLE);
            final String text = (alerts.size() == 1)
                    ? context.getString(
                    (R.string.activity_main_alert), alerts.size())
                    : context.getString(
                    (R.string.activity_main_alert), alerts.size());
            this.alertView.setText(text);
            this.alertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alertClickRunnable != null) {
                        alertClickRunnable.run();
                    }
                }
            });
        }
        // Runs after the current layout pass and can override the visibility set above. The alert
        // line is hidden when the stored alert city list is missing or does not contain this
        // city's id.
        alertView.post(new Runnable() {
            @Override
            public void run() {
                ArrayList alertCities = AlertStore.getAlertCities(context);
                if (alertCities == null
                        || !alertCities.contains(cityData.getCityId())) {
                    alertView.setVisibility(GONE);
                }
            }
        });
        alertView.setBackgroundResource(R.drawable.aqi_mask);

        String windTxt = realtime == null ? "" :
                context.getString(R.string.weather_details_wind_title)
                        + " " + WeatherData.formatWindDirection(realtime.getWindDirection(), context);
        this.windTitle.setText(windTxt);
        String windStr = realtime == null ? ""
                : WeatherData.formatWindSpeed(realtime.getWindSpeed(), context);
        // Wind speed is passed without endBySpace, so the full unit text is kept and drawn at half
        // size.
        this.windDesc.setText(buildSmallUnitText(windStr, false));

        this.humidityTitle.setText(context.getString(R.string.weather_details_humidity_title));
        this.humidityDesc.setText(realtime == null || TextUtils.isEmpty(realtime.humidity) ?
                context.getString(R.string.no_data) :
                context.getString(R.string.weather_details_humidity,
                        realtime.getHumidity()));

        this.pressureTitle.setText(context.getString(R.string.weather_details_pressure_title));
        // The pressure line is drawn through the same method the sensor listener uses, so both
        // paths format it the same way.
        updatePressure(context, cityData, realtime);

        this.refreshTimeView.setText(AppUtils.formatUpdateTime(weather.getUpdateTime(), context));

        this.cityNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openCityManager(context, false);
            }
        });
        this.countryNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openCityManager(context, false);
            }
        });

        // The station line is only handled for cities whose data source is "awc", and it is hidden
        // for every other source.
        if (AppUtils.getDataSource(context, cityData.getCityId())
                .equals("awc")) {
            String userStation = AppUtils.getSelectedStation(context);
            String stationCode = AppUtils.getAutoStation(context);
            // "ws_auto" means automatic selection. The label then reads as the auto string
            // followed by the auto station code in parentheses, and that code is used for the
            // lookup instead of the stored choice.
            String selected = "ws_auto".equals(userStation) ?
                    getResources().getString(R.string.common_auto) + (TextUtils.isEmpty(stationCode) ?
                            "" : " (" + stationCode + ")") : userStation;

            WeatherStation station = WeatherStations.find(context,
                    "ws_auto".equals(userStation) ? stationCode : selected);
            if (station != null) {
                double distance = calculateStationDistance(cityData, station);
                // A distance of -1 means some coordinates did not parse, and then no distance text
                // is added to the station name and id.
                final String visibility = distance == -1 ? "" :
                        context.getResources().getString(
                                R.string.weather_details_visibility,
                                String.valueOf(Math.round(distance)));
                stationView.setText(station.getName() + " "
                        + station.getStationId() + " " + visibility);
                stationView.setVisibility(VISIBLE);
            }
        } else {
            stationView.setVisibility(GONE);
        }

        // The old listener must be unregistered before the field is replaced. Otherwise it would
        // stay registered with no reference left to remove it.
        unregisterPressureSensor(context);
        this.pressureSensorListener = createPressureListener(context, cityData);
        registerPressureSensor(context);

        this.setVisibility(View.VISIBLE);
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setIsNight(boolean night) {
        this.isNight = night;
    }

    public void setOnAlertClickRunnable(Runnable runnable) {
        this.alertClickRunnable = runnable;
    }

    /**
     * Returns null when context or city is missing. registerPressureSensor then does nothing, and
     * the panel shows only the downloaded pressure.
     */
    public final SensorEventListener createPressureListener(final Context context, final CityData cityData) {
        if (context == null || cityData == null) return null;
        return new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}

            @Override
            public void onSensorChanged(final SensorEvent event) {
                // Only every 20th reading is handled, and only while the view is shown.
                if (!AppUtils.isOnScreen(CurrentConditions.this)) {
                    // Resetting here means that once the view is back on screen, 20 new readings
                    // are needed before one is handled.
                    sensorTick = 0L;
                    return;
                }
                sensorTick++;
                if (sensorTick < 20) return;
                sensorTick = 0L;
                // The pressure source setting is checked again for each handled reading, so
                // changing it stops storing without re-registering. The value is copied out of the
                // event before the thread starts, because the event object is not used after the
                // callback.
                if (AppUtils.getPressureSource(context)
                        .equals("pressure_level_sensor")) {
                    try {
                        final float ambientPressure = event.values[0];
                        new Thread(new Runnable() {
                            public void run() {
                                storePressure(cityData, ambientPressure, context);
                            }
                        }).start();
                    } catch (Exception ignored) {}
                }
            }

            // Runs on a background thread. Readings are kept only for the current location or city
            // type 1, and only when realtime data exists. The value is saved to the "Sensors"
            // preferences and written into the shared RealtimeData, so the next setData call also
            // shows it.
            public final void storePressure(CityData cityData, float ambientPressure, Context context) {
                if (cityData.isCurrentLocation()
                        || cityData.getCityType() == 1) {
                    WeatherData weather = cityData.getWeatherData();
                    if (weather == null) return;
                    RealtimeData realtime = weather.getRealtimeData();
                    if (realtime != null) {
                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                "pro.caltalio.miweather8.Sensors", 0).edit();
                        editor.putFloat("pressure", ambientPressure);
                        editor.apply();
                        realtime.setPressure(String.valueOf(ambientPressure));

                        // View changes must happen on the main thread, so the redraw is posted to
                        // the main looper rather than done on this worker thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshPressure(context, cityData, realtime);
                            }
                        });
                    }
                }
            }

            public final void refreshPressure(Context context, CityData cityData, RealtimeData realtime) {
                CurrentConditions.this.updatePressure(context, cityData, realtime);
            }
        };
    }

    /**
     * Formats pressure together with temperature and the city's altitude, then shrinks the unit
     * text. Without realtime data it shows the no-data string instead.
     */
    public final void updatePressure(Context context, CityData cityData, RealtimeData realtime) {
        this.pressureDesc.setText(buildSmallUnitText(realtime == null ?
                context.getString(R.string.no_data) :
                WeatherData.formatPressure(realtime.getPressure(),
                        realtime.getTemperature(), cityData.getAltitude(), context), false));
    }

    /**
     * Returns -1 when the city is null or any of the four coordinates fails to parse, with -1000
     * used as the parse-failure marker. Otherwise it returns GeoMath.distance between the city and
     * the given point.
     */
    public final double calculateDistance(CityData cityData, String stationLatitude, String stationLongitude) {
        if (cityData == null) return -1;
        final double cityLatitude = AppUtils.parseDouble(cityData.getLatitude(), -1000);
        final double cityLongitude = AppUtils.parseDouble(cityData.getLongitude(), -1000);
        final double currentStationLatitude = AppUtils.parseDouble(stationLatitude, -1000);
        final double currentStationLongitude = AppUtils.parseDouble(stationLongitude, -1000);
        if (cityLatitude == -1000 || cityLongitude == -1000
                || currentStationLatitude == -1000
                || currentStationLongitude == -1000)
            return -1;
        return GeoMath.distance(cityLatitude,
                cityLongitude, currentStationLatitude, currentStationLongitude);
    }

    /**
     * Same rule as calculateDistance, but the coordinates come from a WeatherStation, which must
     * not be null.
     */
    public final double calculateStationDistance(CityData cityData, WeatherStation station) {
        if (cityData == null) return -1;
        final double cityLatitude = AppUtils.parseDouble(cityData.getLatitude(), -1000);
        final double cityLongitude = AppUtils.parseDouble(cityData.getLongitude(), -1000);
        final double currentStationLatitude = AppUtils.parseDouble(station.getLatitude(), -1000);
        final double currentStationLongitude = AppUtils.parseDouble(station.getLongitude(), -1000);
        if (cityLatitude == -1000 || cityLongitude == -1000
                || currentStationLatitude == -1000
                || currentStationLongitude == -1000)
            return -1;
        return GeoMath.distance(cityLatitude,
                cityLongitude, currentStationLatitude, currentStationLongitude);
    }

    /**
     * Registers only when the pressure source is the level sensor, a listener exists and the
     * device has a barometer. Devices without one keep the downloaded pressure.
     */
    public final void registerPressureSensor(Context context) {
        if (!AppUtils.getPressureSource(context)
                .equals("pressure_level_sensor")) {
            return;
        }
        if (pressureSensorListener == null) return;
        SensorManager manager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = manager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer != null) {
            manager.registerListener(pressureSensorListener, barometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void unregisterPressureSensor(Context context) {
        // Does nothing before the first listener exists. The field is not cleared, so calling this
        // twice only unregisters the same listener again.
        if (pressureSensorListener == null) return;
        SensorManager manager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        manager.unregisterListener(pressureSensorListener);
    }
}
