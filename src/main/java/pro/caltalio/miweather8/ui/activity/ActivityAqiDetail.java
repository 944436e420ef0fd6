/*
 * Shows the air-quality detail for the WeatherData passed in the intent. onCreate splits it into
 * forecast, hourly and AQI parts, finds the views, and wires the radio group (daily or hourly
 * columns), a click on the table (toggles expanded) and the close button. It then prepares the
 * table paints and fills the fixed fields with the current AQI reading. onResume and both
 * listeners call updateTable, which rebuilds the five-column AqiDetailTable from parallel arrays.
 * getTimes, getValues, getDescriptions, getColors and getLabels each pick their daily or hourly
 * helper from the same flag, so all arrays line up by column. The expanded field is shared by the
 * click handler and updateTable, which stores the last mode it drew.
 */
package pro.caltalio.miweather8.ui.activity;

import core.AppUtils;
import core.BaseActivity;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.RingTable;
import pro.caltalio.miweather8.view.weather.aqi.AqiDetailTable;

public class ActivityAqiDetail extends BaseActivity {
    public AQIData aqiData;
    public TextView aqiDescView;
    public TextView cityNameView;
    public ImageView closeButton;
    public View coView;
    public float circleCenterDistance;
    public TextView dataSourceView;
    public RadioGroup detailGroup;
    public RadioButton daysButton;
    /**
     * True from construction, so the first table shows raw descriptions; updateTable overwrites it
     * on each rebuild.
     */
    public boolean expanded;
    public ForecastData forecastData;
    public HourlyData hourlyData;
    /**
     * minHeight and maxHeight are read in onCreate and passed through unchanged to the table on
     * every rebuild.
     */
    public int maxHeight;
    public int minHeight;
    public View no2View;
    public AqiDetailTable partyLineTable;
    public View pm10View;
    public View pm25View;
    public TextView pubTimeView;
    public String publishTime;
    public RingTable ringTable;
    public View so2View;
    public View o3View;
    public TextView unitView;
    public WeatherData weatherData;

    public ActivityAqiDetail() {
        this.publishTime = null;
        this.expanded = true;
    }

    /**
     * Does nothing beyond the city name when there is no WeatherData or no AQI part. The publish
     * time uses the device time zone, because this formatter gets no setTimeZone, unlike
     * getHourlyLabels.
     */
    private void bindAqiData() {
        this.cityNameView.setText(getIntent().getStringExtra("city_name_key"));
        if (this.weatherData != null && this.weatherData.getAqi() != null) {
            AQIData aqiData = this.weatherData.getAqi();
            this.publishTime = String.format(getResources().getString(R.string.aqi_main_publish_time),
                    new SimpleDateFormat(getString(R.string.hour_minute_time_format),
                            Locale.getDefault()).format(new Date(aqiData.getPubTimeMillis())));
            this.pubTimeView.setText(this.publishTime);
            this.aqiDescView.setText(AQIData.getLevelLabel(aqiData, getApplicationContext()));
            this.dataSourceView.setText(String.format(getResources().getString(R.string.aqi_data_source), new Object[]{aqiData.getSpot()}));
            this.unitView.setText(getResources().getString(R.string.aqi_detail_unit));
            bindPollutantItem(this.pm25View, getString(R.string.aqi_detail_pm25), aqiData.getPm25());
            bindPollutantItem(this.pm10View, getString(R.string.aqi_detail_pm10), aqiData.getPm10());
            bindPollutantItem(this.no2View, getString(R.string.aqi_detail_no2), aqiData.getNo2());
            bindPollutantItem(this.so2View, getString(R.string.aqi_detail_so2), aqiData.getSo2());
            bindPollutantItem(this.coView, getString(R.string.aqi_detail_co), aqiData.getCo());
            bindPollutantItem(this.o3View, getString(R.string.aqi_detail_o3), aqiData.getO3());
            this.ringTable.setColor(aqiData.getLevelColorOfAqi(getApplicationContext()));
            // The ring receives the fixed 500 together with the current AQI value and is colored
            // by that value's level.
            this.ringTable.setValueAndText(500, aqiData.getAqiValue());
        }
    }

    public final int[] getColors(boolean daily) {
        return daily ? getDailyColors(this.forecastData) : getHourlyColors(this.hourlyData, this.aqiData);
    }

    /**
     * Column i shows forecast entry i+1, so entry 0 is never used; the other daily helpers use the
     * same mapping and return null on a null forecast.
     */
    public final String[] getDailyLabels(ForecastData forecastData) {
        if (forecastData == null) {
            return null;
        }
        String[] result = new String[5];
        for (int i = 0; i < 5; i++) {
            result[i] = forecastData.getShortWeekday(i + 1, this);
        }
        return result;
    }

    /**
     * Colors come from the numeric forecast values, so column colors match getDailyValues entry
     * for entry.
     */
    public final int[] getDailyColors(ForecastData forecastData) {
        if (forecastData == null) {
            return null;
        }
        int[] result = new int[5];
        for (int i = 0; i < 5; i++) {
            result[i] = AQIData.getLevelColor(forecastData.getTitleValue(i + 1), this);
        }
        return result;
    }

    /**
     * With raw true, the forecast's own text for each entry is used; otherwise the numeric value
     * is turned into a level title.
     */
    public final String[] getDailyDescriptions(ForecastData forecastData, boolean raw) {
        if (forecastData == null) {
            return null;
        }
        String[] result = new String[5];
        for (int i = 0; i < 5; i++) {
            result[i] = raw ? forecastData.getTitle(i + 1) : AQIData.getTitle(forecastData.getTitleValue(i + 1), this);
        }
        return result;
    }

    public final long[] getDailyTimes(ForecastData forecastData) {
        if (forecastData == null) {
            return null;
        }
        long[] result = new long[5];
        for (int i = 0; i < 5; i++) {
            // Times advance one day per column from the forecast base time: T+86400000, …, T+5
            // days, matching entries 1..5.
            result[i] = forecastData.getTimeMillis() + (((long) (i + 1)) * 86400000);
        }
        return result;
    }

    public final int[] getDailyValues(ForecastData forecastData) {
        if (forecastData == null) {
            return null;
        }
        int[] result = new int[5];
        for (int i = 0; i < 5; i++) {
            result[i] = forecastData.getTitleValue(i + 1);
        }
        return result;
    }

    public final String[] getDescriptions(boolean daily, boolean raw) {
        return daily ? getDailyDescriptions(this.forecastData, raw) : getHourlyDescriptions(this.hourlyData, this.aqiData, raw);
    }

    /**
     * Column 0 is colored from the current AQI reading rather than hourly data; columns 1 to 4 use
     * hourly values at hourOffset(i). Null is returned when either source is missing.
     */
    public final int[] getHourlyColors(HourlyData hourlyData, AQIData aqiData) {
        if (hourlyData == null || aqiData == null) {
            return null;
        }
        int[] result = new int[5];
        result[0] = aqiData.getLevelColorOfAqi(this);
        for (int i = 1; i < 5; i++) {
            result[i] = AQIData.getLevelColor(hourlyData.getTimeValue(hourOffset(i)), this);
        }
        return result;
    }

    /**
     * Column 0 reads "now"; the others format the hourly base time plus hourOffset(i) hours in the
     * city's time zone. For example, i=1 gives base + 4 × 3,600,000 ms, so a 08:00 base shows
     * 12:00.
     */
    public final String[] getHourlyLabels(HourlyData hourlyData) {
        if (hourlyData == null) {
            return null;
        }
        String[] result = new String[5];
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.hour_minute_time_format), Locale.getDefault());
        sdf.setTimeZone(AppUtils.getTimeZone(this, hourlyData.getCityKey()));
        Date date = new Date();
        result[0] = getString(R.string.hourly_forcast_now);
        for (int i = 1; i < 5; i++) {
            date.setTime(hourlyData.getCityIdLong(this) + (((long) hourOffset(i)) * 3600000));
            result[i] = sdf.format(Long.valueOf(date.getTime()));
        }
        return result;
    }

    public final long[] getHourlyTimes(HourlyData hourlyData) {
        if (hourlyData == null) {
            return null;
        }
        long[] result = new long[5];
        // Column 0 uses the current clock rather than the hourly base time, which matches column 0
        // holding the live AQI reading.
        result[0] = System.currentTimeMillis();
        for (int i = 1; i < 5; i++) {
            result[i] = hourlyData.getCityIdLong(this) + (((long) hourOffset(i)) * 3600000);
        }
        return result;
    }

    public final int[] getHourlyValues(HourlyData hourlyData, AQIData aqiData) {
        if (hourlyData == null || aqiData == null) {
            return null;
        }
        int[] result = new int[5];
        // Current AQI value first, then hourly values at offsets 4, 10, 16 and 22.
        result[0] = aqiData.getAqiValue();
        for (int i = 1; i < 5; i++) {
            result[i] = hourlyData.getTimeValue(hourOffset(i));
        }
        return result;
    }

    public final String[] getHourlyDescriptions(HourlyData hourlyData, AQIData aqiData, boolean raw) {
        if (hourlyData == null || aqiData == null) {
            return null;
        }
        String[] result = new String[5];
        // With raw true, the AQI text and the hourly text for each offset are shown as given;
        // otherwise each value becomes a level title.
        result[0] = raw ? aqiData.getAqi() : AQIData.getTitle(aqiData.getAqiValue(), this);
        for (int i = 1; i < 5; i++) {
            int offset = hourOffset(i);
            result[i] = raw ? hourlyData.getTime(offset) : AQIData.getTitle(hourlyData.getTimeValue(offset), this);
        }
        return result;
    }

    public final String[] getLabels(boolean daily) {
        return daily ? getDailyLabels(this.forecastData) : getHourlyLabels(this.hourlyData);
    }

    /**
     * Columns are evenly spaced from the left padding: padding 20 and width 100 give 20, 120, 220,
     * 320 and 420.
     */
    public final int[] getPartyLinePositions() {
        int padding = getResources().getDimensionPixelSize(R.dimen.aqi_detail_party_line_padding_left_right);
        int width = getResources().getDimensionPixelSize(R.dimen.aqi_detail_party_line_item_width);
        int[] results = new int[5];
        for (int i = 0; i < 5; i++) {
            results[i] = (i * width) + padding;
        }
        return results;
    }

    public final long[] getTimes(boolean daily) {
        return daily ? getDailyTimes(this.forecastData) : getHourlyTimes(this.hourlyData);
    }

    public final int[] getValues(boolean daily) {
        return daily ? getDailyValues(this.forecastData) : getHourlyValues(this.hourlyData, this.aqiData);
    }

    // Hour offset of the i-th hourly column
    public final int hourOffset(int i) {
        // Gives 4, 10, 16 and 22 for i = 1..4, a 6-hour step; i = 0 would give -2, but every
        // caller uses column 0 for the current reading instead.
        return (i * 6) - 2;
    }

    /**
     * One theme color is shared by the lines, the ring stroke and the text; the ring also receives
     * the backgroundMain color. The table must have these paints before updateTable draws it.
     */
    public final void initTablePaints() {
        Paint linePaint = new Paint();
        Resources dimension = getResources();
        int color = AppUtils.getAttrColor(this, 16842808);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(dimension.getDimension(R.dimen.aqi_detail_line_width));
        linePaint.setAntiAlias(true);
        this.partyLineTable.setLinePaint(linePaint);
        Paint ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        this.partyLineTable.setRingPaint(ringPaint, dimension.getDimension(R.dimen.aqi_detail_ring_radius),
                dimension.getDimension(R.dimen.aqi_detail_space_radius),
                dimension.getDimension(R.dimen.aqi_detail_stroke_width), color,
                AppUtils.getAttrColor(this, R.attr.backgroundMain));
        Paint textPaint = new Paint();
        textPaint.setTextSize(dimension.getDimension(R.dimen.aqi_detail_line_text_size));
        textPaint.setFakeBoldText(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.partyLineTable.setTextPaint(textPaint);
    }

    /**
     * A null view is skipped; the view must contain the title and desc children.
     */
    public final void bindPollutantItem(View view, String name, String value) {
        if (view != null) {
            TextView desc = (TextView) view.findViewById(R.id.desc);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(name);
            desc.setText(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aqi_detail);
        setupWindow(true);
        this.weatherData = (WeatherData) getIntent().getParcelableExtra("data_key");
        // WeatherData from the intent is dereferenced without a check, so callers must always pass
        // one under data_key.
        this.forecastData = this.weatherData.getForecast();
        this.hourlyData = this.weatherData.getHourly();
        this.aqiData = this.weatherData.getAqi();
        this.cityNameView = (TextView) findViewById(R.id.city_name);
        this.pubTimeView = (TextView) findViewById(R.id.pub_source_and_time);
        this.aqiDescView = (TextView) findViewById(R.id.aqi_desc);
        this.unitView = (TextView) findViewById(R.id.aqi_detail_unit);
        this.pm25View = findViewById(R.id.pm25);
        this.pm10View = findViewById(R.id.pm10);
        this.no2View = findViewById(R.id.no2);
        this.so2View = findViewById(R.id.so2);
        this.coView = findViewById(R.id.co);
        this.o3View = findViewById(R.id.o3);
        this.dataSourceView = (TextView) findViewById(R.id.data_source);
        this.ringTable = (RingTable) findViewById(R.id.aqi_table);
        this.partyLineTable = (AqiDetailTable) findViewById(R.id.party_line);
        this.daysButton = (RadioButton) findViewById(R.id.days);
        // Unchecked days means the first table, drawn in onResume, shows hourly columns.
        this.daysButton.setChecked(false);
        this.detailGroup = (RadioGroup) findViewById(R.id.aqi_detail_group);
        this.detailGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the days button directly rather than checkedId and keeps the current
                // expanded mode.
                ActivityAqiDetail.this.updateTable(ActivityAqiDetail.this.daysButton.isChecked(), ActivityAqiDetail.this.expanded);
            }
        });
        this.minHeight = getResources().getDimensionPixelSize(R.dimen.aqi_detail_party_line_min_height);
        this.maxHeight = getResources().getDimensionPixelOffset(R.dimen.aqi_detail_party_line_max_height);
        this.circleCenterDistance = getResources().getDimension(R.dimen.daily_forecast_detail_distance_from_circle_center);
        this.partyLineTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode; updateTable then stores the new value, so repeated clicks
                // alternate.
                ActivityAqiDetail.this.updateTable(ActivityAqiDetail.this.daysButton.isChecked(), !ActivityAqiDetail.this.expanded);
            }
        });
        this.closeButton = (ImageView) findViewById(R.id.close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityAqiDetail.this.finish();
            }
        });
        initTablePaints();
        bindAqiData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume with the stored flags, so returning to the screen redraws the
        // last mode.
        updateTable(this.daysButton.isChecked(), this.expanded);
    }

    /**
     * daily picks daily (true) or hourly (false) columns; raw picks raw descriptions (true) or
     * level titles (false). Missing forecast or hourly data makes the getters return null, and
     * those nulls are passed on to the table as they are.
     */
    public void updateTable(boolean daily, boolean raw) {
        // Reset before setData so that the previous series is cleared. The fixed 250 is passed
        // through as is, and refresh runs only after all data and date labels are in place.
        this.partyLineTable.reset();
        this.partyLineTable.setData(getPartyLinePositions(), getTimes(daily), getValues(daily), this.minHeight, this.maxHeight, 250, this.circleCenterDistance, getDescriptions(daily, raw), getColors(daily));
        this.partyLineTable.setDateDescs(getLabels(daily));
        this.partyLineTable.refresh();
        // Stored last, so the click handler's negation works from the mode that was actually
        // drawn.
        this.expanded = raw;
    }
}
