/*
 * Card that shows the air quality index for a city: a ring gauge, six pollutant rows, a level
 * label, the publish time and the measuring spot with its distance. onFinishInflate binds the
 * children, sets up the paints and hides the card. setData then fills it in and decides whether it
 * stays visible. onLayout works out where dispatchDraw paints a fixed subtitle below the ring
 * centre. The weather field, set by setData, is what the table's click listener passes to the AQI
 * detail screen.
 */
package pro.caltalio.miweather8.view.weather.aqi;

import common.GeoMath;
import common.AppUtils;
import common.ThemeManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.AQIData;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.HourlyData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.RingTable;

public class AirQualityIndex extends LinearLayout {
    public RingTable ringTable;
    public View pm25View;
    public View pm10View;
    public View no2View;
    public View so2View;
    public View coView;
    public View o3View;
    public TextView descText;
    public TextView unitText;
    public TextView cityText;
    public TextView pubTimeText;

    /**
     * Pixel offset added below the ring's centre to place the subtitle area.
     */
    public int descDistance;

    /**
     * x and y where dispatchDraw paints subDesc; recomputed on every layout.
     */
    public float[] drawPos = new float[2];
    public float[] ringCenter = new float[2];
    public String subDesc;
    public float subDescMargin;

    public LinearLayout tablePart = null;
    public WeatherData weather;

    public AirQualityIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        final Context context = getContext();

        pubTimeText = (TextView) findViewById(R.id.aqi_pubtime);
        ringTable = (RingTable) findViewById(R.id.aqi_table);
        tablePart = (LinearLayout) findViewById(R.id.aqi_table_part);
        tablePart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when forecast and hourly data both exist but the forecast has
                // no titles and the hourly data is empty.
                if (weather != null) {
                    ForecastData fd = weather.getForecast();
                    HourlyData hd = weather.getHourly();
                    if (fd != null && hd != null && !fd.hasTitles() && !hd.hasData()) {
                        return;
                    }
                }
                String cityAll = weather.getCityName();
                AppUtils.openAqiDetail(getContext()
                        , AirQualityIndex.this.weather
                        , cityAll);
            }
        });
        pm25View = findViewById(R.id.pm25);
        pm10View = findViewById(R.id.pm10);
        no2View = findViewById(R.id.no2);
        so2View = findViewById(R.id.so2);
        coView = findViewById(R.id.co);
        o3View = findViewById(R.id.o3);
        descText = (TextView) findViewById(R.id.aqi_desc);
        unitText = (TextView) findViewById(R.id.aqi_detail_unit);
        cityText = (TextView) findViewById(R.id.aqi_city);

        Resources res = context.getResources();
        descDistance = res.getDimensionPixelSize(R.dimen.aqi_table_desc_relative_to_ring_table_distance);
        // The paints are field initializers declared further down, but they are already created by
        // the time onFinishInflate runs.
        descPaint.setTextAlign(Paint.Align.CENTER);
        descPaint.setAntiAlias(true);
        descPaint.setTextSize(res.getDimension(R.dimen.aqi_table_desc_size));
        descPaint.setColor(AppUtils.getAttrColor(context, android.R.attr.textColorSecondary));

        subPaint.setTextAlign(Paint.Align.CENTER);
        subPaint.setTextSize(res.getDimension(R.dimen.aqi_table_sub_size));
        subPaint.setAntiAlias(true);
        subPaint.setColor(AppUtils.getAttrColor(context, android.R.attr.textColorPrimary));
        subDesc = context.getString(R.string.aqi_sub_desc);
        subDescMargin = res.getDimension(R.dimen.aqi_desc_center_margin_subtitle_top);

        // Stays hidden until setData finds a usable AQI value.
        setVisibility(View.GONE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Centre of the ring in this view's coordinates, using integer halves of its size; for
        // example, a ring at left 100 with width 200 gives x 200. The y value is pushed down by
        // descDistance.
        ringCenter[0] = AppUtils.getRelativeLeft(this, ringTable) + ringTable.getWidth() / 2;
        ringCenter[1] = AppUtils.getRelativeTop(this, ringTable) + ringTable.getHeight() / 2 + descDistance;

        drawPos[0] = ringCenter[0];
        // The subtitle sits subDescMargin further below the shifted centre.
        drawPos[1] = ringCenter[1] + subDescMargin;
    }

    public Paint descPaint = new Paint();
    public Paint subPaint = new Paint();

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the subtitle paints over them.
        super.dispatchDraw(canvas);


        AppUtils.drawText(canvas, subDesc, drawPos[0], drawPos[1], subPaint);

    }

    /**
     * Parses each coordinate with -1000 as the fallback; if any of them equals -1000, or current
     * is null, the result is -1 for unknown. Otherwise GeoMath.distance gets the longitudes and
     * latitudes, longitude first.
     */
    public final double computeDistance(CityData current, String aqiLong, String aqiLat) {
        if (current != null) {
            double currentLong = AppUtils.parseDouble(current.getLongitude(), -1000d);
            double currentLat = AppUtils.parseDouble(current.getLatitude(), -1000d);
            double longtitude = AppUtils.parseDouble(aqiLong, -1000d);
            double latitude = AppUtils.parseDouble(aqiLat, -1000d);

            boolean invalidLocation = currentLong == -1000d || currentLat == -1000d || longtitude == -1000d || latitude == -1000d;
            if (!invalidLocation) {
                return GeoMath.distance(currentLong, currentLat, longtitude, latitude);
            }
        }

        return -1;
    }

    public void setData(CityData current) {
        // Checks run in this order: AQI turned off in settings hides the card; a null city leaves
        // visibility as it is; missing weather, missing AQI or a value of -1 hides it.
        if (!ThemeManager.settings.isAqiEnabled(getContext())) {
            setVisibility(GONE);
            return;
        }

        if (current == null) {
            return;
        }

        WeatherData wd = current.getWeatherData();
        if (wd == null || wd.getAqi() == null || wd.getAqi().getAqiValue() == -1) {
            setVisibility(GONE);
            return;
        }

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }

        weather = wd;
        Context context = getContext();
        AQIData aqiData = wd.getAqi();

        SimpleDateFormat dateFormat = new SimpleDateFormat(getContext().getString(R.string.hour_minute_time_format)
                , Locale.getDefault());
        pubTimeText.setText(super.getContext().getString(R.string.aqi_main_publish_time
                , dateFormat.format(new Date(aqiData.getPubTimeMillis()))));

        // The gauge scale is fixed at 0 to 500, and the raw AQI value is passed in unscaled.
        int maxValue = 500;
        int currentValue = aqiData.getAqiValue();

        ringTable.setValue(maxValue, currentValue);
        ringTable.setColor(aqiData.getLevelColorOfAqi(context));
        unitText.setText(getResources().getString(R.string.aqi_detail_unit));

        setItemText(pm25View, context.getString(R.string.aqi_detail_pm25), aqiData.getPm25());
        setItemText(pm10View, context.getString(R.string.aqi_detail_pm10), aqiData.getPm10());
        setItemText(no2View, context.getString(R.string.aqi_detail_no2), aqiData.getNo2());
        setItemText(so2View, context.getString(R.string.aqi_detail_so2), aqiData.getSo2());
        setItemText(coView, context.getString(R.string.aqi_detail_co), aqiData.getCo());
        setItemText(o3View, context.getString(R.string.aqi_detail_o3), aqiData.getO3());

        descText.setText(AQIData.getLevelLabel(aqiData, context));

        // extraOne and extraTwo are passed as the station's longitude and latitude.
        double distance = computeDistance(current, aqiData.getExtraOne(), aqiData.getExtraTwo());
        long distanceLimit = ThemeManager.settings.getAqiDistanceLimit(context);

        // A limit of -1000 means no limit. By this point the card has already been filled and made
        // visible; it is hidden only now. For example, a limit of 50 and a distance of 72.4 hide
        // it. An unknown distance of -1 passes any limit of -1 or above.
        if (distanceLimit != -1000 && distance > distanceLimit) {
            setVisibility(GONE);
            return;
        }

        String distanceText = "";
        // Distance is shown only when known and above 49, rounded. For example, 72.4 gives "(72)"
        // inside the formatted string.
        if (distance != -1 && distance > 49) {
            distanceText = "("
                    + context.getResources().getString(R.string.weather_details_visibility, String.valueOf(Math.round(distance)))
                    + ")";

        }

        // When no distance is shown, the spot name keeps a trailing space.
        cityText.setText(aqiData.getSpot() + " " + distanceText);

        invalidate();
    }

    /**
     * Each item must contain TextViews with ids title and desc; a null item is skipped.
     */
    public final void setItemText(View item, String title, String desc) {
        if (item != null) {
            TextView descView = (TextView) item.findViewById(R.id.desc);
            TextView titleView = (TextView) item.findViewById(R.id.title);

            titleView.setText(title);
            descView.setText(desc);

        }
    }
}
