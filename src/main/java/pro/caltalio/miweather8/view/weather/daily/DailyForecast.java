/*
 * Renders a multi-day forecast as a row of inflated detail items above a chart with one line for
 * high and one for low temperatures. After inflation the view stays hidden until setData gets
 * forecast data with at least one day. setData then rebuilds the chart paints and inflates one
 * item per day through bindDetailItem. It derives parallel arrays of x positions, timestamps,
 * values and labels from the table's child count, and feeds them as two series into the same
 * DailyForecastTable before committing its layout. Weather icons resolve their URIs off the UI
 * thread in IconLoadTask and are then loaded with Glide.
 */
package pro.caltalio.miweather8.view.weather.daily;

import common.ThemeUtils;
import common.ProviderIcons;
import common.FontLoader;
import common.AppUtils;
import common.ThemeManager.ThemeMode;
import common.DrawableUtils;
import common.WeatherIconUris;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.ForecastData;
import pro.caltalio.miweather8.structures.WeatherData;

/**
 * Daily forecast root: composes DailyForecastTable and the detail items
 * to display the daily weather spider chart
 */
public class DailyForecast extends LinearLayout {

    /**
     * Receives both the per-day item views and the two temperature series; its child count sets
     * the length of every array built below.
     */
    public DailyForecastTable forecastTable;

    public TextView title;

    public ImageView providerIcon;

    /**
     * Pixel width of one detail item, read at inflation; buildPositions uses it to place each
     * chart point over the middle of its item.
     */
    public int itemWidth;
    public int showType = 0;

    public DailyForecast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        forecastTable = (DailyForecastTable) this.findViewById(R.id.data_part);
        title = (TextView) this.findViewById(R.id.daily_forecast_title);
        providerIcon = (ImageView) this.findViewById(R.id.forecast_provider_icon);

        itemWidth = this.getResources()
                .getDimensionPixelSize(R.dimen.daily_forecast_detail_item_width);

        // Stays hidden until setData finds at least one forecast day to show.
        this.setVisibility(GONE);
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setOnSpiderClickListener(View.OnClickListener listener) {
        // Has no effect if called before inflation has found the provider icon.
        if (providerIcon != null) {
            providerIcon.setOnClickListener(listener);
        }
    }

    /**
     * Set daily forecast data on spider chart and display
     */
    public void setData(WeatherData weatherData) {

        // Missing weather data hides the whole section.
        if (weatherData == null) {
            this.setVisibility(GONE);
            return;
        }

        // Paints are rebuilt on every call, so colors resolved from the current theme are picked
        // up each time data arrives.
        configurePaints();

        if (View.GONE == this.getVisibility()) {
            this.setVisibility(View.VISIBLE);
        }

        Context context = this.getContext();

        ForecastData data = weatherData.getForecast();
        title = (TextView) this.findViewById(R.id.daily_forecast_title);

        if (data != null) {

            title.setText(context.getString(R.string.daily_forcast_drawer_on_top));
            providerIcon.setImageResource(ProviderIcons.iconForProvider(
                    AppUtils.getIconSet(context)));

            LayoutInflater inflater = LayoutInflater.from(context);
            int dayCount = data.getDayCount();
            // An empty forecast hides the section and returns before the old items and series are
            // cleared.
            if (dayCount == 0) {
                this.setVisibility(GONE);
                return;
            }

            // Old day items are removed first so repeated calls don't append a second set.
            forecastTable.removeAllViews();

            for (int i = 0; i < dayCount; i++) {
                View view = inflater.inflate(R.layout.daily_forecast_detail_item, forecastTable, false);
                bindDetailItem(data, view, i);

                forecastTable.addView(view);
            }

            // These builders size their arrays from the table's child count, so they must run
            // after the loop above has added the day items; index i refers to the same day in
            // every array.
            int[] forecastCanvasXAxis = buildPositions();
            long[] forecastTimestamps = buildTimestamps(data);
            int[] highTempValues = buildColors(data, true);
            int[] lowTempValues = buildColors(data, false);

            String[] highTempText = buildDescriptions(data, true);
            String[] lowTempText = buildDescriptions(data, false);

            float distance = this.getResources().getDimension(R.dimen.daily_forecast_detail_distance_from_circle_center);

            forecastTable.clearSeries();

            // The high series uses the top-line height range and the positive distance; the low
            // series below uses the bottom-line range and the same distance negated.
            forecastTable.addSeries(forecastCanvasXAxis,
                    forecastTimestamps,
                    highTempValues,
                    this.getResources().getDimensionPixelSize(
                            R.dimen.daily_forecast_detail_top_line_min_hight),
                    this.getResources().getDimensionPixelSize(
                            R.dimen.daily_forecast_detail_top_line_max_hight),
                    10,
                    distance,
                    highTempText,
                    null);
            forecastTable.addSeries(forecastCanvasXAxis,
                    forecastTimestamps,
                    lowTempValues,
                    this.getResources().getDimensionPixelSize(
                            R.dimen.daily_forecast_detail_bottom_line_min_hight),
                    this.getResources().getDimensionPixelSize(
                            R.dimen.daily_forecast_detail_bottom_line_max_hight),
                    10,
                    -distance,
                    lowTempText,
                    null);

            // Runs once, after both series are in place.
            forecastTable.commitLayout();
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * Build descriptions of low or high temperature
     */
    public final String[] buildDescriptions(ForecastData data, boolean isHigh) {
        // Sized from the table's child count so it matches the items added in setData; isHigh
        // chooses the high or low text for each index.
        String[] descriptions = new String[forecastTable.getChildCount()];

        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = isHigh ? data.getHighTempText(i, this.getContext())
                    : data.getLowTempText(i, this.getContext());
        }

        return descriptions;
    }

    /**
     * Build the values corresponding to high or low temperature
     */
    public final int[] buildColors(ForecastData data, boolean isHighTemp) {
        // Each entry is the day's high or low value passed through WeatherData.getTemperatureValue
        // with the current context; setData plots these as the series values.
        int[] colors = new int[forecastTable.getChildCount()];

        for (int i = 0; i < colors.length; i++) {
            int value = isHighTemp ? data.getHighTempValue(i) : data.getLowTempValue(i);
            colors[i] = WeatherData.getTemperatureValue(value, this.getContext());
        }

        return colors;
    }

    /**
     * Build timestamp array of forecast data
     */
    public final long[] buildTimestamps(ForecastData data) {
        long baseTimestamp = data.getTimeMillis();

        long[] timestamps = new long[forecastTable.getChildCount()];

        for (int i = 0; i < timestamps.length; i++) {
            // 24 * 60 * 60 gives 86,400 in int arithmetic, and multiplying by 1000L makes the rest
            // long; day 2 gets the base plus 172,800,000 ms.
            timestamps[i] = baseTimestamp + 24 * 60 * 60 * 1000L * i; //Increment by 1 day
        }

        return timestamps;
    }

    /**
     * Build points coordinates x axis for canvas
     */
    public final int[] buildPositions() {
        int[] result = new int[forecastTable.getChildCount()];
        for (int i = 0; i < result.length; i++) {
            // Middle of item i: with itemWidth 120, points fall at 60, 180, 300 and so on.
            result[i] = i * itemWidth + itemWidth / 2;
        }
        return result;
    }

    /**
     * Bind specific data to layout
     */
    public final void bindDetailItem(ForecastData data, View layout, int i) {
        // With null data the inflated item keeps its layout defaults.
        if (data != null) {

            Context context = getContext();

            TextView dateTextView = (TextView) layout.findViewById(R.id.date_desc);
            TextView dateDescTextView = (TextView) layout.findViewById(R.id.date_sub_desc);
            TextView weatherDescTextView = (TextView) layout.findViewById(R.id.weather_desc);
            TextView wind_title = (TextView) layout.findViewById(R.id.wind_title);
            TextView wind_power = (TextView) layout.findViewById(R.id.wind_power);
            ImageView weatherIcon = (ImageView) layout.findViewById(R.id.weather_icon);
            TextView details_precip_amount_tv = (TextView) layout.findViewById(R.id.precip_amount_value);
            ImageView details_precip_amount_icon = (ImageView) layout.findViewById(R.id.details_precip_amount);

            // The variables keep their names as they stand: moon holds getHumidity, rain holds
            // getPressure and snow holds getUvIndex.
            int moon = data.getHumidity(i);
            String rain = data.getPressure(i);
            String snow = data.getUvIndex(i);

            // Check precipitation type: rain or snow
            float rainNumber = AppUtils.parseFloatOr(rain, -1);
            // Both strings are parsed with a fallback of -1; only values above 0 count as an
            // amount below.
            float snowNumber = AppUtils.parseFloatOr(snow, -1);

            boolean isRain = true;
            String amountString = "0";
            // Equal values keep the rain icon. Otherwise a positive rain wins, and snow is used
            // only when rain isn't positive. Example: rain "0" and snow "1.2" give the snow icon
            // and "1.2"; if both fall back to -1, the amount is "0".
            if (rainNumber == snowNumber) {
                if (rainNumber > 0) {
                    amountString = String.valueOf(rainNumber);
                } else {
                    amountString = "0";
                }
            } else {
                if (rainNumber > 0) {
                    amountString = String.valueOf(rainNumber);
                } else if (snowNumber > 0) {
                    isRain = false;
                    amountString = String.valueOf(snowNumber);
                }
            }

            // Set the rain or snow icon
            details_precip_amount_icon.setImageResource(isRain ? R.drawable.details_precip_rain_amount : R.drawable.details_precip_snow_amount);

            // A positive amount is shown in blue as formatted precipitation; otherwise the moon
            // value is shown as a percentage.
            if (AppUtils.parseFloatOr(amountString, 0) > 0) {
                details_precip_amount_icon.setColorFilter(getResources().getColor(R.color.bg_color_blue));
                details_precip_amount_tv.setTextColor(DrawableUtils.getColorCompat(getResources(), R.color.bg_color_blue, null));
                String text = WeatherData.formatPrecipitation(amountString, context);
                details_precip_amount_tv.setText(text);
            } else {
                // A negative moon leaves the text as inflated. Zero shows "0%" with no blue color,
                // and 40 shows "40%" in blue.
                if (moon >= 0) {
                    if (moon > 0) {
                        details_precip_amount_icon.setColorFilter(getResources().getColor(R.color.bg_color_blue));
                        details_precip_amount_tv.setTextColor(DrawableUtils.getColorCompat(getResources(), R.color.bg_color_blue, null));
                    }
                    String moonInString = String.format(Locale.US, "%s%%", moon);
                    details_precip_amount_tv.setText(moonInString);
                }
            }

            // The URI is resolved on a background thread and the image is set afterwards, so the
            // icon can appear after the rest of the item is bound.
            new IconLoadTask().execute(context, weatherIcon, data.getIconCode(i));
            // With tinting enabled in the light style, the icon gets a fixed gray color filter.
            if (ThemeUtils.shouldTint(context, ThemeMode.getSetting(context)) && ThemeMode.getStyle(context) == ThemeMode.ThemeStyle.LIGHT) {
                weatherIcon.setColorFilter(Color.parseColor("#999999"));
            }

            dateTextView.setText(data.getFullWeekday(i, context));
            dateDescTextView.setText(data.getDetailDate(i, context));
            weatherDescTextView.setText(WeatherData.getWeatherTypeText(data.getIconCode(i), context, false));
            wind_title.setText(data.getWindSpeedText(i, context));
            wind_power.setText(data.getWindDirectionText(i, context));

            // Only the first item, today, gets the today date color.
            if (i == 0) {
                dateTextView.setTextColor(getResources().getColor(R.color.daily_forecast_today_date_desc_color));
            }
        }
    }

    /**
     * Arguments must be passed in order as context, target ImageView and an Integer weather code;
     * doInBackground stores them and resolves the URI, and onPostExecute hands off to loadIcon on
     * the UI thread.
     */
    public class IconLoadTask extends AsyncTask {

        public Context appContext;
        public ImageView iconView;
        /**
         * Default value; both the URI lookup and the Glide load are skipped while the code equals
         * 99.
         */
        public int weatherCode = 99;
        public Uri iconUri = null;

        @Override
        public Void doInBackground(Object... params) {
            appContext = (Context) params[0];
            iconView = (ImageView) params[1];
            // The cast fails unless the third argument is an Integer.
            weatherCode = (Integer) params[2];

            if (this.appContext != null && weatherCode != 99) {
                this.iconUri = WeatherIconUris.getIconUri(appContext, weatherCode, false);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            loadIcon((Void) o);
        }

        public void loadIcon(Void result) {
            if (iconView != null && weatherCode != 99 && iconUri != null) {
                // Glide is bound to the application context, so the request isn't tied to the
                // lifecycle of this view's activity.
                Glide.with(appContext.getApplicationContext()).load(iconUri).into(iconView);
            }
        }
    }

    /**
     * Configure custom Paint for canvas
     */
    public final void configurePaints() {

        Paint linePaint = new Paint();
        Resources res = getResources();
        linePaint.setColor(res.getColor(R.color.daily_forecast_party_line_color));
        linePaint.setStrokeWidth(res.getDimension(R.dimen.daily_forecat_line_width));
        linePaint.setAntiAlias(true);
        forecastTable.setLinePaint(linePaint);

        Paint ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring color comes from the same resource as the line color. The backgroundMain
        // attribute is resolved from the context, so the last color follows the current theme.
        forecastTable.setRingStyle(ringPaint,
                res.getDimension(R.dimen.daily_forecat_ring_radius),
                res.getDimension(R.dimen.daily_forecat_space_radius),
                res.getDimension(R.dimen.daily_forecat_stroke_width),
                res.getColor(R.color.daily_forecast_party_line_color),
                AppUtils.resolveColor(getContext(), R.attr.backgroundMain));

        Paint textPaint = new Paint();
        textPaint.setTextSize(res.getDimension(R.dimen.daily_forecat_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(AppUtils.resolveColor(getContext(), android.R.attr.textColorPrimary));
        // Labels are centered on each point's x position, drawn bold in the theme's primary text
        // color.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontLoader.loadTypeface("GoogleSans-Light.ttf"));
        forecastTable.setTextPaint(textPaint);

        // A default paint is enough here; DailyForecastTable sets its alpha before drawing each
        // icon.
        Paint iconPaint = new Paint();
        forecastTable.setIconPaint(iconPaint);
    }
}
