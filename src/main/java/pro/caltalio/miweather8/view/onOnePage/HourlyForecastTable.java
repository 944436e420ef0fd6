/*
 * Draws the hourly forecast as a line of temperature points with rings and labels, weather panels
 * over runs of equal weather, dashed separators, a baseline, and time and date labels.
 * addOneLineToPath turns the HourlyItem list into parallel arrays (x positions, times,
 * temperatures, labels) and passes them to the inherited line builder. It then inflates one child
 * view per run of equal weather type and sets the total width. onDraw relies on the first line's
 * points and on iconTops, which addWeatherIcons fills with one entry more than the number of
 * panels.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.model.WeatherData;
import pro.caltalio.miweather8.util.Prefs;
import pro.caltalio.miweather8.view.CalculatedPartyLine;
import pro.caltalio.miweather8.view.onOnePage.HourlyForecast.HourlyItem;

public class HourlyForecastTable extends CalculatedPartyLine {
    private Paint bottomPaint = new Paint();
    private int paddingHorizontal;
    private int itemDistance;
    /**
     * Items from the last addOneLineToPath call; onDraw reads their time and date labels from it.
     */
    private ArrayList items;
    private float bottomLinePadding;
    private float bottomTextPadding;
    private int bottomTextSize;
    private int bottomTextLineColor;
    private int bottomTextColor;
    private int bottomLineColor;
    /**
     * Dashes of 13 pixels separated by gaps of 7, used for the vertical separators.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{13, 7,13,7},
            0);
    private Path dashPath = new Path();
    private int maxY;
    private int minY;
    private float spaceRadius;
    /**
     * Y of the line point at each panel boundary: the first point, then the point that closes each
     * panel.
     */
    private ArrayList<Float> iconTops = new ArrayList<>();

    public HourlyForecastTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HourlyForecastTable(Context context) {
        super(context);
        initPaints();
    }

    public HourlyForecastTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Reads dimensions and colors from resources, configures the line, ring and text paints handed
     * to the parent, and sets up the local bottom paint; every constructor runs it before any
     * drawing.
     */
    private void initPaints() {
        Resources resources = getContext().getResources();
        paddingHorizontal = resources.getDimensionPixelSize(R.dimen.hourly_forecat_padding_left_and_right);
        itemDistance = resources.getDimensionPixelSize(R.dimen.hourly_forecat_item_distance);
        minY = resources.getDimensionPixelSize(R.dimen.hourly_forecat_min_y);
        maxY = resources.getDimensionPixelSize(R.dimen.hourly_forecat_max_y);
        bottomLinePadding = resources.getDimension(R.dimen.hourly_forecat_bottom_line_padding);
        Paint linePaint = new Paint();
        linePaint.setColor(resources.getColor(R.color.hourly_forecast_party_line_color));
        linePaint.setStrokeWidth(resources.getDimension(R.dimen.hourly_forecat_line_width));
        linePaint.setAntiAlias(true);
        setLinePaint(linePaint);

        Paint ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        spaceRadius = resources.getDimension(R.dimen.hourly_forecat_space_radius);
        setRingPaint(ringPaint, resources.getDimension(R.dimen.hourly_forecat_ring_radius), spaceRadius,
                resources.getDimension(R.dimen.hourly_forecat_stroke_width),
                resources.getColor(R.color.hourly_forecast_party_line_color),
                resources.getColor(R.color.default_background_color));

        Paint textPaint = new Paint();
        textPaint.setTextSize(resources.getDimension(R.dimen.hourly_forecat_text_size));
        textPaint.setColor(resources.getColor(R.color.hourly_forecast_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        setTextPaint(textPaint);

        bottomLineColor = resources.getColor(R.color.hourly_forecast_bottom_line_color);

        bottomTextSize = resources.getDimensionPixelSize(R.dimen.hourly_forecat_bottom_text_size);
        bottomTextColor = resources.getColor(R.color.hourly_forecast_bottom_text_color);
        bottomTextLineColor = resources.getColor(R.color.hourly_forecast_bottom_line_color);
        bottomTextPadding = resources.getDimension(R.dimen.hourly_forecat_bottom_text_padding);
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setAntiAlias(true);
    }

    /**
     * Reuses the given path for one straight segment and does nothing when the paint or path is
     * null.
     */
    private void drawSegment(Canvas canvas, float startX, float startY, float endX, float endY, Path path, Paint paint) {
        if (paint == null || path == null)
            return;
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        canvas.drawPath(path, paint);
    }

    /**
     * These array helpers return null for a null or empty list and otherwise keep item order, so
     * index i in every array refers to the same item.
     */
    private String[] getTemperatureTexts(ArrayList list) {
        if (list == null || list.isEmpty())
            return null;
        String[] texts = new String[list.size()];
        for (int i = 0; i < texts.length; i++)
            texts[i] = ((HourlyItem) list.get(i)).mTemperatureOrSunStatue;
        return texts;
    }

    private long[] getTimeValues(ArrayList list) {
        if (list == null || list.isEmpty())
            return null;
        long[] values = new long[list.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((HourlyItem) list.get(i)).mPubTime;
        return values;
    }

    private int[] getTemperatureValues(ArrayList list) {
        if (list == null || list.isEmpty())
            return null;
        int[] values = new int[list.size()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((HourlyItem) list.get(i)).mTemperature;
        return values;
    }

    /**
     * Evenly spaced x positions: with padding 20 and distance 100, items sit at 20, 120, 220 and
     * so on.
     */
    private int[] getXPositions(ArrayList list) {
        if (list == null || list.isEmpty())
            return null;
        int[] xPositions = new int[list.size()];
        for (int i = 0; i < xPositions.length; i++)
            xPositions[i] = paddingHorizontal + i * itemDistance;
        return xPositions;
    }

    /**
     * Needs lines to be built first, because panel boundaries use the y values of the first line's
     * points.
     */
    private void addWeatherIcons(ArrayList items) {
        if (items == null || items.isEmpty())
            return;
        if (lines == null || lines.isEmpty())
            return;
        Context context = getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // sun items take the weather type of the item before them
        for (int i = 1; i < items.size(); i++) {
            if (((HourlyItem) items.get(i)).weatherType == 99)
                ((HourlyItem) items.get(i)).weatherType = ((HourlyItem) items.get(i - 1)).weatherType;
        }
        Point[] points = (Point[]) lines.get(0);
        iconTops.clear();
        removeAllViews();
        int itemTotal = 0;
        iconTops.add(points[0].y);
        // Groups consecutive items of equal weather into one panel spanning itemTotal intervals.
        // For types A, A, B, B, i = 1 adds a panel of width 2 × itemDistance and i = 2 adds one of
        // width itemDistance. Widths therefore sum to (n − 1) × itemDistance, and iconTops gains
        // one entry per panel.
        for (int i = 0; i < items.size() - 1; i++) {
            itemTotal++;
            // The second-to-last index always closes the final panel, since the loop walks
            // intervals between points, not points.
            if (i == items.size() - 2 || ((HourlyItem) items.get(i)).weatherType != ((HourlyItem) items.get(i + 1)).weatherType) {
                View weatherItem = layoutInflater.inflate(R.layout.hourly_forecast_item, this, false);
                ImageView icon = (ImageView) weatherItem.findViewById(R.id.hourly_forecast_icon);
                TextView desc = (TextView) weatherItem.findViewById(R.id.hourly_forecast_weather_desc);
                desc.setText(WeatherData.getWeatherDescription(((HourlyItem) items.get(i)).weatherType, context, true));
                icon.setImageResource(WeatherData.getWeatherIcon(((HourlyItem) items.get(i)).weatherType));
                addView(weatherItem, new LinearLayout.LayoutParams(itemDistance * itemTotal, LinearLayout.LayoutParams.MATCH_PARENT));
                iconTops.add(points[i + 1].y);
                itemTotal = 0;
            }

        }
    }

    /**
     * Returns false only when there are no items; otherwise it replaces the line, the panels and
     * the width with ones for the new items.
     */
    public boolean addOneLineToPath(ArrayList items){
        this.items = items;
        int[] itemPositions = getXPositions(items);
        if (itemPositions == null || itemPositions.length == 0)
            return false;
        addOneLineToPath(itemPositions, getTimeValues(items),
                getTemperatureValues(items), minY, maxY, 10,
                -getContext().getResources().
                        getDimension(R.dimen.hourly_forecat_text_distance_from_circle_center),
                getTemperatureTexts(items), null);
        addWeatherIcons(items);
        // The width spans all points plus padding on both sides, e.g. 2 × 20 + 4 × 100 = 440 for
        // five items.
        setWidth(2 * paddingHorizontal + (itemPositions.length - 1) * itemDistance);
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The baseline is drawn even when there is no data.
        bottomPaint.setColor(bottomLineColor);
        canvas.drawLine(paddingHorizontal, getHeight() - bottomLinePadding,
                getWidth() - paddingHorizontal, getHeight() - bottomLinePadding, bottomPaint);
        if (lines == null || lines.isEmpty() || items == null)
            return;
        // Saved so the STROKE style used for the dashes can be undone before text is drawn.
        Paint.Style style = bottomPaint.getStyle();
        Point[] linePoints = (Point[]) lines.get(0);
        // Separators are drawn only when iconTops matches the current panels, that is, after
        // addWeatherIcons has built them.
        if (iconTops.size() == getChildCount() + 1) {
            bottomPaint.setPathEffect(dashEffect);
            bottomPaint.setStyle(Paint.Style.STROKE);
            bottomPaint.setStrokeWidth(1f);
            // The first separator sits at the left edge of the first panel, and the loop adds one
            // at each panel's right edge. Each runs from spaceRadius below the boundary point's y
            // down to the baseline.
            if (getChildCount() > 0)
                drawSegment(canvas, getChildAt(0).getLeft(), iconTops.get(0) + spaceRadius,
                        getChildAt(0).getLeft(), getHeight()
                        - bottomLinePadding,
                        dashPath,
                        bottomPaint);
            for (int i = 0; i < getChildCount(); i++) {
                drawSegment(canvas,
                        getChildAt(i).getRight(),
                        iconTops.get(i + 1) + spaceRadius,
                        getChildAt(i).getRight(), getHeight() - bottomLinePadding,
                        dashPath,
                        bottomPaint);
            }
        }
        // Clears the dash effect so it does not apply to the labels.
        bottomPaint.setPathEffect(null);
        bottomPaint.setTextSize(bottomTextSize);
        bottomPaint.setColor(bottomTextColor);
        bottomPaint.setStyle(style);
        // Bounded by both sizes, so a mismatch between items and points cannot index past either
        // array.
        int count = Math.min(items.size(), linePoints.length);
        // Copy of bottomPaint for the date line, at 80% of the text size in the bottom line color,
        // drawn below the time label.
        Paint datePaint = new Paint(bottomPaint);
        datePaint.setTextSize(bottomTextSize * 0.8f);
        datePaint.setColor(bottomTextLineColor);
        // Each time and date label is centered on its point's x.
        for (int i = 0; i < count; i++) {
            Prefs.drawText(canvas, ((HourlyItem) items.get(i)).mPubTimeDesc, linePoints[i].x,
                    getHeight() - bottomTextPadding, bottomPaint);
            Prefs.drawText(canvas, ((HourlyItem) items.get(i)).mPubDateDesc, linePoints[i].x,
                    getHeight() - bottomTextPadding / 2, datePaint);
        }
    }
}
