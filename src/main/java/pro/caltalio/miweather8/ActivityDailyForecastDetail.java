/*
 * Shows a multi-day forecast. onCreate reads a DailyWeather and a night flag from the launching
 * intent and sets the table's paints; setupViews then inflates one item view per day into a
 * DailyForecastTable and binds its text and icon. After the rows exist, helper methods size their
 * arrays by the table's child count and derive x positions, timestamps, temperatures and labels
 * for a high line and a low line, which go to the table before startDraw. The order matters: the
 * helper arrays are only right once every item is added, and bindDayItem reads the child count
 * before its own view is added.
 */
package pro.caltalio.miweather8;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import pro.caltalio.miweather8.data.DailyWeather;
import pro.caltalio.miweather8.data.WeatherData;
import pro.caltalio.miweather8.ui.BaseActivity;
import pro.caltalio.miweather8.view.onOnePage.DailyForecastTable;

public class ActivityDailyForecastDetail extends BaseActivity {

    /**
     * Width in pixels of one day column, used to place each line point at the centre of its
     * column.
     */
    private int itemWidth;
    private DailyForecastTable forecastTable;
    private TextView titleView;
    private TextView dateView;

    private boolean isNight;
    private DailyWeather forecastData;

    /**
     * Builds three paints from resources and hands them to the table: one for the connecting
     * lines, a stroked ring paint with radius, spacing, stroke width and two colours, and a
     * centred bold text paint for labels. It runs before setupViews adds items and starts drawing.
     */
    private void setupPaints() {
        Paint linePaint = new Paint();
        Resources res = getResources();
        linePaint.setColor(res.getColor(R.color.daily_forecast_party_line_color));
        linePaint.setStrokeWidth(res.getDimension(R.dimen.daily_forecat_line_width));
        linePaint.setAntiAlias(true);
        forecastTable.setLinePaint(linePaint);
        Paint ringShapePaint = new Paint();
        ringShapePaint.setAntiAlias(true);
        ringShapePaint.setStyle(Paint.Style.STROKE);
        forecastTable.setRingPaint(ringShapePaint,
                res.getDimension(R.dimen.daily_forecat_ring_radius),
                res.getDimension(R.dimen.daily_forecat_space_radius),
                res.getDimension(R.dimen.daily_forecat_stroke_width),
                res.getColor(R.color.daily_forecast_party_line_color),
                res.getColor(R.color.default_background_color));
        Paint textPaint = new Paint();
        textPaint.setTextSize(res.getDimension(R.dimen.daily_forecat_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(res.getColor(R.color.daily_forecast_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        forecastTable.setTextPaint(textPaint);
    }

    /**
     * Fills one inflated day view from the forecast at itemIndex. It is called before the view is
     * added, so getChildCount() here equals the position the view will take in the table.
     */
    private void bindDayItem(View treeView, int itemIndex) {
        if (forecastData == null) {
            return;
        }
        Context context = getApplicationContext();
        TextView dateDesc = (TextView) treeView.findViewById(R.id.date_desc);
        TextView dateSubDesc = (TextView) treeView.findViewById(R.id.date_sub_desc);
        TextView weatherText = (TextView) treeView.findViewById(R.id.weather_desc);
        TextView windText = (TextView) treeView.findViewById(R.id.wind_title);
        TextView windPower = (TextView) treeView.findViewById(R.id.wind_power);
        ImageView weatherIcon = (ImageView) treeView.findViewById(R.id.weather_icon);
        weatherIcon.setImageResource(WeatherData.getWeatherIconRes(forecastData.getWeatherType(itemIndex)));
        dateDesc.setText(forecastData.getDateTitle(itemIndex, context));
        dateSubDesc.setText(forecastData.getDateSubtitle(itemIndex, context));
        weatherText.setText(WeatherData.getWeatherName(forecastData.getWeatherType(itemIndex), context, isNight));
        windText.setText(forecastData.getWindDirection(itemIndex, context));
        windPower.setText(forecastData.getWindPower(itemIndex, context));

        // Index 0 is yesterday, index 1 is today
        if (itemIndex == 0) {
            treeView.setAlpha(0.55f);
            // Yesterday's row is dimmed and its table position recorded; when yesterday is shown
            // it is child 0.
            forecastTable.setYesterdayIndex(forecastTable.getChildCount());
        }
        if (itemIndex == 1) {
            // Today's table position is recorded the same way, so it is 1 when yesterday is shown
            // and 0 when it is not.
            forecastTable.setTodayIndex(forecastTable.getChildCount());
            dateDesc.setTextColor(
                    getResources().getColor(R.color.daily_forecast_today_date_desc_color));
        }
    }

    /**
     * Returns converted temperatures, not icon ids: the high for each column when isDay is true,
     * otherwise the low. itemNum is the forecast index of the first column, so column i reads day
     * i + itemNum.
     */
    private int[] getIconIds(boolean isDay, int itemNum) {
        int[] result = new int[forecastTable.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = isDay
                    ? WeatherData.convertTemperature(forecastData.getTemperatureHigh(i + itemNum), this)
                    : WeatherData.convertTemperature(forecastData.getTemperatureLow(i + itemNum), this);
        }
        return result;
    }

    private long[] getTimestamps(int itemNum) {
        long[] result = new long[forecastTable.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            // Column i maps to forecast day i + itemNum, and day 1 sits at the start time, so the
            // offset is (i + itemNum - 1) days. With startIndex 0, the first column is the start
            // time minus 24 hours.
            result[i] = forecastData.getStartTime() + 24 * DateUtils.HOUR_IN_MILLIS * (i + itemNum - 1);
        }
        return result;
    }

    /**
     * Uses the same column-to-day mapping as the other helpers and returns formatted high or low
     * temperature text.
     */
    private String[] getDayLabels(boolean isDay, int itemNum) {
        String[] result = new String[forecastTable.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = isDay ? forecastData.getTemperatureHighText(i + itemNum, this)
                    : forecastData.getTemperatureLowText(i + itemNum, this);
        }
        return result;
    }

    private void setupViews() {
        ImageView closeView = (ImageView) findViewById(R.id.close);
        // The close button is wired even when no forecast was passed; without data the method
        // stops after finding the title view and leaves the table empty.
        closeView.setOnClickListener(new ForecastCloseListener(this));
        titleView = (TextView) findViewById(R.id.daily_forecast_title);
        if (forecastData == null) {
            return;
        }

        titleView.setText(getString(R.string.daily_forcast_drawer_on_top));
        dateView = (TextView) findViewById(R.id.daily_forecast_date);
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        int daycount = forecastData.getDayCount();
        Date startDate = new Date(forecastData.getStartTime());
        // The last forecast index is daycount - 1 and index 1 is the start day, so the last day
        // falls daycount - 2 days after the start. For example, 7 days give a range from the start
        // to the start plus 5 days.
        Date endDate =
                new Date(forecastData.getStartTime() + ((daycount - 2) * DateUtils.DAY_IN_MILLIS));
        SimpleDateFormat format =
                new SimpleDateFormat(getResources().getString(R.string.daily_forecast_detail_date));
        dateView.setText(String.format(getString(R.string.daily_forecast_detail_date_format),
                format.format(startDate), format.format(endDate)));
        // With no yesterday entry, inflation starts at index 1. The same startIndex is passed to
        // every helper, so column 0 then reads forecast day 1.
        int startIndex = forecastData.hasYesterday() ? 0 : 1;
        for (int i = startIndex; i < daycount; i++) {
            View dailyForecastItem =
                    layoutInflater.inflate(R.layout.daily_forecast_detail_item, forecastTable,
                            false);
            bindDayItem(dailyForecastItem, i);
            forecastTable.addView(dailyForecastItem);
        }
        // These arrays are sized by getChildCount(), so they must be built after the loop has
        // added every item.
        int[] linePositions = getLinePositions();
        long[] timestamps = getTimestamps(startIndex);
        int[] topIconIds = getIconIds(true, startIndex);
        int[] bottomIconIds = getIconIds(false, startIndex);
        String[] topLabels = getDayLabels(true, startIndex);
        String[] bottomLabels = getDayLabels(false, startIndex);
        float tempTextDistanceX =
                getResources().getDimension(R.dimen.daily_forecast_detail_distance_from_circle_center);
        // Clears earlier lines, then adds the high-temperature line and the low-temperature line,
        // each kept between its own minimum and maximum height in pixels. Their labels are placed
        // on opposite sides by the sign of the text distance.
        forecastTable.clearAllLines();
        forecastTable.addOneLineToPath(linePositions, timestamps, topIconIds,
                getResources().getDimensionPixelSize(R.dimen.daily_forecast_detail_top_line_min_hight),
                getResources()
                        .getDimensionPixelSize(R.dimen.daily_forecast_detail_top_line_max_hight),
                10, tempTextDistanceX, topLabels, null);
        forecastTable.addOneLineToPath(linePositions, timestamps, bottomIconIds,
                getResources().getDimensionPixelSize(R.dimen.daily_forecast_detail_bottom_line_min_hight),
                getResources()
                        .getDimensionPixelSize(R.dimen.daily_forecast_detail_bottom_line_max_hight),
                10, -tempTextDistanceX, bottomLabels, null);
        forecastTable.startDraw();
    }

    private int[] getLinePositions() {
        int[] linePositions = new int[forecastTable.getChildCount()];
        for (int i = 0; i < linePositions.length; i++) {
            // Centre of column i: with itemWidth 100, the points fall at 50, 150, 250.
            linePositions[i] = itemWidth / 2 + itemWidth * i;
        }
        return linePositions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_forecast_detail);
        // The forecast may be absent from the intent, and setupViews and bindDayItem then return
        // early. isNight defaults to false and selects night weather names.
        forecastData = getIntent().getParcelableExtra("data_key");
        isNight = getIntent().getBooleanExtra("is_night_key", false);
        forecastTable = (DailyForecastTable) findViewById(R.id.data_part);
        itemWidth =
                getResources().getDimensionPixelSize(R.dimen.daily_forecast_detail_item_width);
        // Paints are set on the table before setupViews adds items and starts drawing.
        setupPaints();
        setupViews();
    }
}
