/*
 * Draws an hourly forecast strip: a baseline, dashed vertical dividers running from the curve down
 * to the baseline, and a time and date label under each point, with a row of icon cells added as
 * child views. bindForecast is the entry point. It stores the list, builds evenly spaced x
 * positions and parallel arrays of timestamps, temperatures and temperature texts, passes them to
 * the inherited layoutForecast, then calls loadIcons and sets the total width. loadIcons reads the
 * first row of the inherited pointRows, so it follows layoutForecast. onDraw draws dividers only
 * when linePoints holds exactly one more entry than there are child cells, which is what loadIcons
 * produces.
 */
package pro.caltalio.miweather8.view.weather.hourly;

import a.ForecastView;
import a.AppUtils;
import a.FontLoader;
import a.LocationHelper;
import a.ThemeManager;
import a.WeatherIconUris;
import util.WeatherIcons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.WeatherData;

public class HourlyForecastTable extends ForecastView {
    /**
     * Reused for every divider segment; drawSegment resets it before each use, so no Path is
     * allocated while drawing.
     */
    public Path path;
    /**
     * Gap left between a curve point and the top of its dashed divider; it is also passed to
     * setRingPaint.
     */
    public float spaceRadius;
    public PathEffect dashEffect;
    public Paint bottomPaint;
    public Paint secondaryPaint;
    /**
     * Curve y at each icon-cell boundary: the first entry is for point 0, then one more is added
     * for each child cell.
     */
    public ArrayList<Float> linePoints;
    public int paddingHorizontal;
    public int itemDistance;
    public int minY;
    public int maxY;
    public float bottomLinePadding;

    public int bottomLineColor;
    public int bottomTextSize;
    public int textColor;
    public int secondaryTextColor;
    public float bottomTextPadding;

    /**
     * Set on each loop pass in loadIcons and only meaningful during that pass.
     */
    public boolean sameGroup;

    /**
     * The first two entries of the weather_type string array, compared against
     * WeatherData.getWeatherTypeName results in loadIcons.
     */
    public String firstWeatherType;
    public String secondWeatherType;

    /**
     * Raw list whose elements are cast to HourlyForecast.HourlyItem; bindForecast sets it and
     * onDraw reads it.
     */
    public ArrayList forecasts;

    /**
     * The paints and the list are created before initFromResources, because that method configures
     * bottomPaint.
     */
    public HourlyForecastTable(Context context, AttributeSet attrs) {
        super(context, attrs);

        path = new Path();
        dashEffect = new DashPathEffect(new float[]{13, 7, 13, 7}, 0);
        bottomPaint = new Paint();
        secondaryPaint = new Paint();
        linePoints = new ArrayList<>();

        initFromResources();
    }

    private void initFromResources() {
        Resources res = getContext().getResources();
        paddingHorizontal = res.getDimensionPixelSize(R.dimen.hourly_forecat_padding_left_and_right);
        itemDistance = res.getDimensionPixelSize(R.dimen.hourly_forecat_item_distance);
        minY = res.getDimensionPixelSize(R.dimen.hourly_forecat_min_y);
        maxY = res.getDimensionPixelSize(R.dimen.hourly_forecat_max_y);
        bottomLinePadding = res.getDimension(R.dimen.hourly_forecat_bottom_line_padding);

        Paint linePaint = new Paint();
        linePaint.setColor(res.getColor(R.color.hourly_forecast_party_line_color));
        linePaint.setStrokeWidth(res.getDimension(R.dimen.hourly_forecat_line_width));
        linePaint.setAntiAlias(true);
        setLinePaint(linePaint);

        Paint ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        spaceRadius = res.getDimension(R.dimen.hourly_forecat_space_radius);
        // Colors come from theme attributes, so text and the baseline follow the current theme.
        int primaryColor = AppUtils.resolveColor(getContext(), android.R.attr.textColorPrimary);
        int secondaryColor = AppUtils.resolveColor(getContext(), android.R.attr.textColorSecondary);
        setRingPaint(ringPaint, res.getDimension(R.dimen.hourly_forecat_ring_radius), spaceRadius,
                res.getDimension(R.dimen.hourly_forecat_stroke_width), res.getColor(R.color.hourly_forecast_party_line_color),
                AppUtils.resolveColor(getContext(), R.attr.backgroundMain));

        Paint textPaint = new Paint();
        textPaint.setTextSize(res.getDimension(R.dimen.hourly_forecat_text_size));
        textPaint.setColor(primaryColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(FontLoader.load("GoogleSans-Light.ttf"));
        setTextPaint(textPaint);

        Paint iconPaint = new Paint();
        iconPaint.setColor(primaryColor);
        iconPaint.setAntiAlias(true);
        setIconPaint(iconPaint);

        bottomLineColor = secondaryColor;
        bottomTextSize = res.getDimensionPixelSize(R.dimen.hourly_forecat_bottom_text_size);
        textColor = primaryColor;
        secondaryTextColor = secondaryColor;
        bottomTextPadding = res.getDimension(R.dimen.hourly_forecat_bottom_text_padding);
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setAntiAlias(true);


        // The array needs at least two entries, or this throws ArrayIndexOutOfBoundsException.
        String[] s = res.getStringArray(R.array.weather_type);
        firstWeatherType = s[0];
        secondWeatherType = s[1];

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bottomPaint.setColor(bottomLineColor);
        // The baseline is drawn before the data check, so an unbound view still shows it.
        canvas.drawLine(paddingHorizontal, getHeight() - bottomLinePadding, getWidth() - paddingHorizontal,
                getHeight() - bottomLinePadding, bottomPaint);

        if (pointRows == null || pointRows.isEmpty() || forecasts == null) {
            return;
        }

        // The current style is saved so it can be restored after the dashed stroke settings below.
        Paint.Style style = bottomPaint.getStyle();
        Point[] positions = pointRows.get(0);

        // Dividers are skipped unless linePoints matches the children plus one, which happens only
        // after loadIcons has rebuilt both together.
        if (linePoints.size() == getChildCount() + 1) {
            bottomPaint.setPathEffect(dashEffect);
            bottomPaint.setStyle(Paint.Style.STROKE);
            bottomPaint.setStrokeWidth(1f);

            if (getChildCount() > 0) {
                // The first divider sits on the left edge of the first cell and starts at the
                // curve height of point 0.
                drawSegment(canvas, getChildAt(0).getLeft(), linePoints.get(0) + spaceRadius, getChildAt(0).getLeft(), getHeight() - bottomLinePadding, path, bottomPaint);
            }

            // Each later divider sits on the right edge of cell i and uses linePoints[i + 1], the
            // curve height at that cell's closing point.
            for (int i = 0; i < getChildCount(); i++) {
                float spaceY = linePoints.get(i + 1);
                drawSegment(canvas, getChildAt(i).getRight(), spaceY + spaceRadius, getChildAt(i).getRight(), getHeight() - bottomLinePadding, path, bottomPaint);
            }
        }

        // Clears the dash and stroke state so the labels are drawn with plain text settings.
        bottomPaint.setPathEffect(null);
        bottomPaint.setTextSize(bottomTextSize);
        bottomPaint.setColor(textColor);
        bottomPaint.setStyle(style);
        bottomPaint.setTypeface(FontLoader.load("GoogleSans-Regular.ttf"));

        // Labels are drawn only for indices that exist in both the list and the laid-out points.
        int min = Math.min(forecasts.size(), positions.length);

        // The date paint copies the label paint and then shrinks it, e.g. a bottomTextSize of 30
        // gives 24.
        secondaryPaint.set(bottomPaint);
        secondaryPaint.setTextSize(bottomTextSize * 0.8f);
        secondaryPaint.setColor(secondaryTextColor);
        secondaryPaint.setTypeface(FontLoader.load("GoogleSans-Regular.ttf"));

        for (int i = 0; i < min; i++) {
            // The time is drawn at bottomTextPadding above the bottom edge, and the date lower, at
            // half that distance.
            AppUtils.drawText(canvas, ((HourlyForecast.HourlyItem) forecasts.get(i)).timeDesc, positions[i].x,
                    getHeight() - bottomTextPadding, bottomPaint);
            AppUtils.drawText(canvas, ((HourlyForecast.HourlyItem) forecasts.get(i)).dateDesc, positions[i].x,
                    getHeight() - bottomTextPadding / 2, secondaryPaint);
        }

    }

    /**
     * Returns false and lays out nothing when the list is null or empty, although the field still
     * takes the new list.
     */
    public boolean bindForecast(ArrayList forecasts) {

        this.forecasts = forecasts;
        int[] positions = getPositions(forecasts);

        if (positions == null || positions.length == 0) {
            return false;
        }

        long[] xValues = getTimestamps(forecasts);
        int[] temperatures = getTemperatures(forecasts);
        Resources res = getContext().getResources();
        // The text distance from the circle center is negated before it is passed to
        // layoutForecast.
        float radius = -res.getDimension(R.dimen.hourly_forecat_text_distance_from_circle_center);
        String[] yValues = getSummaries(forecasts);
        layoutForecast(positions, xValues, temperatures, minY, maxY, 10, radius, yValues, null);
        loadIcons(forecasts);
        // The width spans the first to the last point plus padding on both sides, e.g. padding 20,
        // distance 60 and 5 items give 40 + 240 = 280.
        int width = paddingHorizontal * 2 + (positions.length - 1) * itemDistance;
        setWidth(width);

        return true;
    }

    public final void loadIcons(ArrayList forecasts) {
        if (forecasts == null || forecasts.isEmpty() || pointRows == null || pointRows.isEmpty()) {
            return;
        }

        final Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);


        // entries with weather type 99 take over the type of the previous entry
        for (int i = 1; i < forecasts.size(); i++) {
            // Items are changed in place and in order, so a run of unknowns inherits forward: A,
            // unknown, unknown becomes A, A, A.
            if (((HourlyForecast.HourlyItem) forecasts.get(i)).weatherType == WeatherIcons.TYPE_UNKNOWN) {
                ((HourlyForecast.HourlyItem) forecasts.get(i)).weatherType = ((HourlyForecast.HourlyItem) forecasts.get(i - 1)).weatherType;
            }
        }

        Point[] positions = pointRows.get(0);
        // Old cells and boundaries are dropped so that rebinding replaces them instead of
        // appending.
        linePoints.clear();
        removeAllViews();
        linePoints.add(positions[0].y);


        // k counts the entries merged into the current icon cell
        for (int i = 0, k = 0; i < forecasts.size() - 1; i++) {
            k++;
            if (((HourlyForecast.HourlyItem) forecasts.get(i + 1)).itemType == 1 &&
                    ((WeatherData.getWeatherTypeName(((HourlyForecast.HourlyItem) forecasts.get(i + 1)).weatherType, context)).equals(firstWeatherType)
                            || (WeatherData.getWeatherTypeName(((HourlyForecast.HourlyItem) forecasts.get(i + 1)).weatherType, context)).equals(secondWeatherType))
                    && ((HourlyForecast.HourlyItem) forecasts.get(i)).weatherType == ((HourlyForecast.HourlyItem) forecasts.get(i + 1)).weatherType) {
                sameGroup = true;
            } else {
                sameGroup = false;
            }

            // After this check, sameGroup is true whenever the next item's itemType is 1, whatever
            // the comparison above gave.
            if (((HourlyForecast.HourlyItem) forecasts.get(i + 1)).itemType == 1) {
                sameGroup = true;
            }

            // A cell closes at the last pair, at a change of weather type, or when sameGroup is
            // set. For types A, A, B, B, it closes at i=1 with k=2 and at i=2 with k=1, giving two
            // children and three linePoints. A one-item list yields no cells.
            if (i == forecasts.size() - 2 || (((HourlyForecast.HourlyItem) forecasts.get(i)).weatherType != ((HourlyForecast.HourlyItem) forecasts.get(i + 1)).weatherType) || sameGroup) {

                View child = inflater.inflate(R.layout.hourly_forecast_item, this, false);
                ImageView iv = (ImageView) child.findViewById(R.id.hourly_forecast_icon);

                // The icon comes from item i, the last entry of the cell, and is filled in later
                // by the asynchronous task.
                new IconLoader().execute(context, iv, forecasts.get(i));

                if (LocationHelper.isNightTime(context, ThemeManager.ThemeMode.getNightConfig(context)) &&
                        ThemeManager.ThemeMode.getThemeStyle(context) == ThemeManager.ThemeMode.ThemeStyle.LIGHT) {
                    // Icons are greyed at night when the light theme style is active.
                    iv.setColorFilter(Color.parseColor("#999999"));
                }

                // The cell width is k point spacings, so the cells tile the span between the first
                // and last points.
                int width = itemDistance * k;
                k = 0;
                addView(child, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
                linePoints.add(positions[i + 1].y);
            }
        }
    }

    /**
     * Does nothing when either the paint or the path is null.
     */
    public final void drawSegment(Canvas canvas, float x1, float y1, float x2, float y2, Path path, Paint paint) {
        if (paint == null || path == null) {
            return;
        }

        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    /**
     * Returns each item's temperatureText, indexed like the list, or null when the list is null or
     * empty.
     */
    public final String[] getSummaries(ArrayList forecasts) {
        if (forecasts == null || forecasts.isEmpty()) {
            return null;
        }

        int length = forecasts.size();
        String[] texts = new String[length];
        for (int i = 0; i < length; i++) {
            texts[i] = ((HourlyForecast.HourlyItem)forecasts.get(i)).temperatureText;
        }

        return texts;
    }

    /**
     * Returns each item's pubTime, indexed like the list, or null when the list is null or empty.
     */
    public final long[] getTimestamps(ArrayList forecasts) {
        if (forecasts == null || forecasts.isEmpty()) {
            return null;
        }

        int length = forecasts.size();
        long[] timestamps = new long[length];
        for (int i = 0; i < length; i++) {
            timestamps[i] = ((HourlyForecast.HourlyItem)forecasts.get(i)).pubTime;
        }

        return timestamps;
    }

    /**
     * Returns each item's temperature, indexed like the list, or null when the list is null or
     * empty.
     */
    public final int[] getTemperatures(ArrayList forecasts) {
        if (forecasts == null || forecasts.isEmpty()) {
            return null;
        }

        int length = forecasts.size();
        int[] temperatures = new int[length];

        for (int i = 0; i < length; i++) {
            temperatures[i] = ((HourlyForecast.HourlyItem)forecasts.get(i)).temperature;
        }

        return temperatures;
    }

    /**
     * Returns evenly spaced x positions, e.g. padding 20 and distance 60 give 20, 80, 140, or null
     * when the list is null or empty.
     */
    public final int[] getPositions(ArrayList forecasts) {
        if (forecasts == null || forecasts.isEmpty()) {
            return null;
        }

        int length = forecasts.size();
        int[] positions = new int[length];

        for (int i = 0; i < length; i++) {
            positions[i] = paddingHorizontal + i * itemDistance;
        }

        return positions;
    }

    /**
     * Resolves the icon URI off the UI thread, then loads it with Glide in onPostExecute on the UI
     * thread. Parameters are expected in this order: Context, ImageView, HourlyItem.
     */
    public class IconLoader extends AsyncTask<Object, Void, Void> {

        public Context context;
        public ImageView icon;
        public HourlyForecast.HourlyItem forecast = null;
        public Uri iconUri = null;

        @Override
        public Void doInBackground(Object... params) {
            context = (Context)params[0];
            icon = (ImageView)params[1];
            forecast = (HourlyForecast.HourlyItem)params[2];

            // If the context or item is null, iconUri stays null and applyIcon does nothing.
            if (context != null && forecast != null) {
                iconUri = WeatherIconUris.getIconUri(context, forecast.weatherType, forecast.night);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            applyIcon(aVoid);
        }

        public void applyIcon(Void voids) {
            if (icon != null && forecast != null && iconUri != null) {
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate();
                // The application context ties the request to the application's lifecycle rather
                // than to an activity's.
                Glide.with(context.getApplicationContext()).load(iconUri).apply(options).into(icon);
            }
        }

    }
}
