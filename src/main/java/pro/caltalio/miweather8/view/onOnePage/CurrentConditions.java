/*
 * Shows the current-weather panel: temperature, weather name, alerts, wind, humidity, pressure and
 * feels-like temperature, plus the city name. onFinishInflate looks up and caches every child view
 * and sets their fonts, so it must have run before setCityName or setData touch those fields.
 * setData reads the current weather, alerts and indices from one WeatherData and writes them into
 * the cached views. It also records the weather type that getWeatherType returns. setIsNight only
 * stores a flag that the next setData call uses to pick the weather name. Alert clicks go to
 * whatever runnable was last passed to setOnAlertClickRunnable.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.AppFonts;
import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.data.CurrentWeather;
import pro.caltalio.miweather8.data.Indices;
import pro.caltalio.miweather8.data.WeatherData;

public class CurrentConditions extends RelativeLayout {
    private boolean isNight = false;
    private TextView temperatureText;
    private TextView alertText;
    private View alertArea;
    private TextView realtimeWeatherText;
    private TextView windDesc;
    private TextView windTitle;
    private TextView humidityDesc;
    private TextView humidityTitle;
    private TextView pressureDesc;
    private TextView pressureTitle;
    private TextView pollutionDesc;
    private TextView pollutionTitle;
    private FrameLayout settingArea;
    private LinearLayout footerArea;

    private TextView cityName;

    public CurrentConditions(Context context) {
        this(context, null);
    }

    public CurrentConditions(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentConditions(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Shrinks everything after the leading number (the unit) to half size.
    private Spannable buildSmallUnitSpan(String string) {
        // The numeric prefix runs up to the first character that is not a digit, '.' or ','. For
        // example, "12.5km/h" gives "12.5", so the half-size span covers indices 4 to 8. A string
        // that starts with '-' or a letter has an empty prefix, so the whole string is shrunk. An
        // empty string gives a 0-to-0 span.
        StringBuffer numPart = new StringBuffer();
        for (char c : string.toCharArray()) {
            if (Character.isDigit(c) || c == '.' || c == ',') {
                numPart.append(c);
            } else {
                break;
            }
        }

        SpannableString ss = new SpannableString(string);
        ss.setSpan(new RelativeSizeSpan(0.5f), numPart.toString().length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public boolean getIsNight() {
        return isNight;
    }

    /**
     * Returns the type stored by the last setData call, or 99 if setData has not set one from
     * current weather yet.
     */
    public int getWeatherType(){
    	return mWeatherType;
    }
    
    protected void onFinishInflate() {
        super.onFinishInflate();

        temperatureText = (TextView) findViewById(R.id.realtime_temperature);
        temperatureText.setTypeface(AppFonts.large);
        realtimeWeatherText = (TextView) findViewById(R.id.activity_main_realtime_weather);
        alertText = (TextView) findViewById(R.id.activity_main_alert);
        alertArea = findViewById(R.id.click_after_alert);

        // The wind, humidity, pressure and pollution parts each contain their own children with
        // the ids title and desc. The lookups are therefore scoped to each part view so that the
        // four titles and descriptions stay apart.
        View windPart = findViewById(R.id.realtime_wind);
        windTitle = (TextView) windPart.findViewById(R.id.title);
        windDesc = (TextView) windPart.findViewById(R.id.desc);
        windDesc.setTypeface(AppFonts.regular);

        View humidityPart = findViewById(R.id.realtime_humidity);
        humidityTitle = (TextView) humidityPart.findViewById(R.id.title);
        humidityDesc = (TextView) humidityPart.findViewById(R.id.desc);
        humidityDesc.setTypeface(AppFonts.regular);

        View pressurePart = findViewById(R.id.realtime_pressure);
        pressureTitle = (TextView) pressurePart.findViewById(R.id.title);
        pressureDesc = (TextView) pressurePart.findViewById(R.id.desc);
        pressureDesc.setTypeface(AppFonts.regular);

        View pollutionPart = findViewById(R.id.realtime_top_pollution);
        pollutionTitle = (TextView) pollutionPart.findViewById(R.id.title);
        pollutionDesc = (TextView) pollutionPart.findViewById(R.id.desc);
        pollutionDesc.setTypeface(AppFonts.regular);

        cityName = (TextView) findViewById(R.id.realtime_cityname);
        settingArea = (FrameLayout) findViewById(R.id.setting);
        splitLine = findViewById(R.id.split);
        footerArea = (LinearLayout) findViewById(R.id.footer_area);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setCityName(String cityName) {
        this.cityName.setText(cityName);
    }
    private View splitLine;

    /**
     * Defaults to 99, the same fallback that setData stores and passes to getWeatherName when
     * there is no current weather.
     */
    public int mWeatherType = 99;
    public void setData(WeatherData data) {
        Context context = getContext();
        
        // A null WeatherData leaves every view as it was, so the previous reading stays on screen.
        if(data != null){
        footerArea.setVisibility(View.VISIBLE);
        CurrentWeather currentWeather = data == null ? null : data.getCurrentWeather();
        ArrayList alert = data == null ? null : data.getAlerts();
        Indices index = data == null ? null : data.getIndices();

        mWeatherType = currentWeather == null ? 99 : currentWeather.getWeatherType();
        
        temperatureText.setText(currentWeather == null ?
                "" :
                context.getString(R.string.temperature_unit, WeatherData.formatTemperature(currentWeather.getTemperature(), context)));

        // The weather name depends on isNight, so setIsNight has to be called before this for the
        // night wording to apply.
        String weatherString = WeatherData.getWeatherName(currentWeather == null ? 99 : currentWeather.getWeatherType(), context, isNight);
        realtimeWeatherText.setVisibility(TextUtils.isEmpty(weatherString) ? View.GONE : View.VISIBLE);
        realtimeWeatherText.setText(weatherString);
        // The split line copies the weather text's visibility, so it disappears when there is no
        // weather name.
        splitLine.setVisibility(realtimeWeatherText.getVisibility());

        pollutionTitle.setText(context.getString(R.string.indices_title_feel));
        // Feels-like comes from the indices, not from the current weather; an empty or missing
        // value shows the no_data string instead of a temperature.
        pollutionDesc.setText(index == null || TextUtils.isEmpty(index.getFeelsLike()) ?
                context.getString(R.string.no_data) :
                context.getString(R.string.temperature_unit, WeatherData.formatTemperature(index.getFeelsLike(), context)));

        if (alert == null || alert.size() == 0) {
            alertText.setVisibility(View.GONE);
        } else {
            alertText.setVisibility(View.VISIBLE);
            if (alert.size() == 1) {
            }
            
          alertText.setText("");
          
          // The listener reads alertClickRunnable when the click happens, so a runnable set after
          // setData still takes effect, and a null one makes the click do nothing.
          alertText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (alertClickRunnable != null) {
					alertClickRunnable.run();
				}
			}
          });
        }

        // The clickable area behind the alert is shown only while the alert text is visible.
        alertArea.setVisibility(alertText.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        windTitle.setText(currentWeather == null ?
                "" :
                context.getString(R.string.realtime_wind_default_title) + " " + WeatherData.getWindDirectionName(currentWeather.getWindDirection(), context));

        // Without current weather this is an empty string, which buildSmallUnitSpan returns with
        // an empty span.
        String windDescString = currentWeather == null ? "" : WeatherData.formatWindSpeed(currentWeather.getWindSpeed(), context);
        windDesc.setText(buildSmallUnitSpan(windDescString));

        humidityTitle.setText(context.getString(R.string.realtime_humidity_title));
        humidityDesc.setText(index == null || TextUtils.isEmpty(index.getHumidity()) ?
                context.getString(R.string.no_data) :
                context.getString(R.string.indices_desc_humidity_without_pic, index.getHumidity()));

        pressureTitle.setText(context.getString(R.string.indices_title_pressure));
        // Unlike wind, missing current weather shows the no_data text here, and that text also
        // goes through buildSmallUnitSpan.
        String pressureString = currentWeather == null ? context.getString(R.string.no_data) : WeatherData.formatPressure(currentWeather.getPressure(), context);
        pressureDesc.setText(buildSmallUnitSpan(pressureString));
        }
    }

    public void setIsNight(boolean isNight) {
        this.isNight = isNight;
    }

    /**
     * Null until setOnAlertClickRunnable is called; the alert listener checks it on every click.
     */
    private Runnable alertClickRunnable;

    public void setOnAlertClickRunnable(Runnable runnable) {
        alertClickRunnable = runnable;
    }
}
