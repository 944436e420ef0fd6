/*
 * Draws one or more value series as line charts on a layout that paints its own content.
 * buildPoints turns parallel x, timestamp and value arrays into Points: it fills single missing
 * samples, scales the values into a vertical band and attaches labels, sunrise or sunset icons and
 * colours. addSeries keeps the result in lines. onDraw then draws every series in three passes:
 * segments, circle markers, then labels or icons. It uses paints and a point style that callers
 * set beforehand, and draws nothing while linePaint is null.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pro.caltalio.miweather8.R;

import unnamed.AppContext;
import unnamed.IntentMatcher;
import unnamed.WidgetSettings;

public class CalculatedPartyLine extends LinearLayout {

    /**
     * One plotted sample. A color of -1 means the point has no colour of its own, and an iconRes
     * of 0 means it shows its label text rather than an icon.
     */
    public static class Point {

        public Point() {
            color = -1;
            iconRes = 0;
        }
        public float x;
        public float y;
        public float size;
        public String label;
        public int iconRes;
        public int color;
        /** The label and its distance from the point, under the names subclasses read. */
        public String desc;
        public float heightFromCenter;
    }
    /**
     * Pixels per value unit from the latest buildPoints call whose values were not all equal.
     * Being static, it is shared by every chart, and a flat series leaves it unchanged.
     */
    public static float scale;
    /**
     * Each entry is one series, in drawing order. addSeries appends to it and clearSeries empties
     * it, and neither of them triggers a redraw.
     */
    public ArrayList<Point[]> lines;
    /** The same series as lines. */
    public ArrayList<Point[]> pointLines;
    public Paint pointPaint;
    /**
     * Radius of the filled disc, while radius2 is the radius of the stroked ring; setPointStyle
     * fills both of them in swapped order.
     */
    public float radius;
    public float radius2;
    public float strokeWidth;
    /**
     * Ring colour. drawPoints overwrites it with any point's own colour, and that change stays for
     * later points and later draws.
     */
    public int color;
    public int fillColor;
    public Paint textPaint;
    public Paint linePaint;
    public Paint iconPaint;
    /**
     * A value of -1 leaves the measured width alone; any other value is forced as the exact width
     * in onMeasure.
     */
    public int width;

    public CalculatedPartyLine(Context context) {
        this(context, null);
    }

    public CalculatedPartyLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        lines = new ArrayList<Point[]>();
        pointLines = lines;
        width = -1;
        // A ViewGroup skips onDraw by default, so without this call the chart would never be
        // painted.
        setWillNotDraw(false);
        setDirection(context);
    }

    public CalculatedPartyLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lines = new ArrayList<Point[]>();
        pointLines = lines;
        width = -1;
        setWillNotDraw(false);
        setDirection(context);
    }

    public static void setDirection(Context context) {
    }

    /**
     * True when the first numberOfSamples values fit in the array and no two adjacent ones are
     * both Integer.MIN_VALUE, since fillGaps can only borrow from a present neighbour. With one or
     * zero samples, only the length check applies.
     */
    public static boolean isValidSeries(int values[], int numberOfSamples) {
        if (values == null) return false;
        if (numberOfSamples > values.length) return false;
        for (int i = 0; i < numberOfSamples - 1; i++) {
            if (values[i] == Integer.MIN_VALUE && values[i + 1] == Integer.MIN_VALUE) return false;
        }
        return true;
    }

    // Replaces missing samples (Integer.MIN_VALUE) with a neighbouring value, picked by timestamp
    public static boolean fillGaps(long timestamps[], int values[], int numberOfSamples) {
        // Works in place on the caller's values array. It returns false without changing anything
        // if the arrays are null, too short, or hold adjacent gaps.
        if (timestamps == null) return false;
        if (values == null) return false;
        if (numberOfSamples > timestamps.length) return false;
        if (numberOfSamples > values.length) return false;
        if (!isValidSeries(values, numberOfSamples)) return false;
        for (int i = 0; i < numberOfSamples; i++) {
            if (values[i] == Integer.MIN_VALUE) {
                // The first sample copies the next one, and the last index of the array copies the
                // previous one. An inner sample takes the previous value when its timestamp is at
                // or before the midpoint of its neighbours' timestamps, and the next value
                // otherwise: with timestamps 100, 130 and 200 the midpoint is 150, so 130 takes
                // the previous value. A missing sample in a one-element array stays missing.
                if (i == 0 && i + 1 < values.length) values[i] = values[i + 1]; else if (i == values.length - 1 && i - 1 >= 0) values[i] = values[i - 1]; else if (i + 1 < values.length && i - 1 >= 0) if (timestamps[i] <= (timestamps[i + 1] + timestamps[i - 1]) / 2L) values[i] = values[i - 1]; else values[i] = values[i + 1];
            }
        }

        return true;
    }

    /**
     * Vertical pixel extent of the curve: the band height (bottom - top) times the value range
     * over height, with that ratio capped at 1. With top 20, bottom 120, height 200, max 30 and
     * min 10, the result is 100 * 20 / 200 = 10. A range of 200 or more fills the whole band.
     */
    public static float computeStep(int top, int bottom, int height, int max, int min) {
        float density = height;
        float range = max - min;
        return (bottom - top) * (Math.min(range, height) / density);
    }

    public static Point[] buildPoints(int xs[], long timestamps[], int values[], int top, int bottom, int height, float radius, String labels[], int colors[]) {
        if (xs == null) return null;
        if (timestamps == null) return null;
        if (values == null) return null;
        if (xs.length == 0) return null;
        if (timestamps.length == 0) return null;
        if (values.length == 0) return null;
        if (top > bottom) return null;
        // Only as many points are built as the shortest of the three arrays allows.
        int nums = Math.min(xs.length, Math.min(timestamps.length, values.length));
        if (!fillGaps(timestamps, values, nums)) return null;
        Point ret[] = new Point[nums];
        for (int i = 0; i < nums; i++) {
            ret[i] = new Point();
        }

        List<Integer> integers = new ArrayList<Integer>();
        for (int v : values) {
            integers.add(v);
        }

        // The extremes are taken over the whole values array, not only its first nums entries.
        int min = Collections.min(integers);
        int max = Collections.max(integers);
        float step = computeStep(top, bottom, height, max, min);

        if (max != min) {
            float range = max - min;
            scale = step / range;
        }

        // Centres the curve's extent in the band; (top + bottom) / 2 uses integer division.
        // Continuing the computeStep example, delta = 70 - 5 = 65 and scale = 10 / 20 = 0.5.
        float delta = (top + bottom) / 2 - step / 2;

        for (int i = 0; i < nums; i++) {
            ret[i].x = xs[i];
            // Larger values get a smaller y, so they sit higher on screen: value 30 maps to 65,
            // and value 10 maps to 20 * 0.5 + 65 = 75.
            ret[i].y = (max - values[i]) * scale + delta;
            ret[i].size = radius;
            ret[i].heightFromCenter = radius;
        }

        if (labels != null) {
            // The label count also caps nums, so it limits the colours applied below as well.
            nums = Math.min(nums, labels.length);
            boolean lt = WidgetSettings.ColorScheme.getTheme(AppContext.get().getContext()) == WidgetSettings.ColorScheme.Theme.LIGHT ? true : false;

            for (int i = 0; i < nums; i++) {
                ret[i].label = labels[i];
                ret[i].desc = labels[i];

                // A label equal to the localised sunrise or sunset string gets a chart icon
                // matching the light or dark theme. Other labels keep iconRes 0 and are drawn as
                // text.
                if (labels[i].equals(AppContext.get().getContext().getResources().getString(R.string.sunrise))) {
                    ret[i].iconRes = lt ? R.drawable.chart_sunrise_light : R.drawable.chart_sunrise_dark;
                } else if (labels[i].equals(AppContext.get().getContext().getResources().getString(R.string.sunset))) {
                    ret[i].iconRes = lt ? R.drawable.chart_sunset_light : R.drawable.chart_sunset_dark;
                }
            }
        }

        if (colors != null) {
            int n = Math.min(nums, colors.length);
            for (int i = 0; i < n; i++) ret[i].color = colors[i];
        }

        return ret;
    }

    public void addSeries(int xs[], long timestamps[], int values[], int top, int bottom, int height, float radius, String labels[], int color[]) {
        // Invalid input makes buildPoints return null, and that series is then dropped without
        // notice.
        Point items[] = buildPoints(xs, timestamps, values, top, bottom, height, radius, labels, color);
        if (items != null) {
            lines.add(items);
        }
    }

    public void addOneLineToPath(int xs[], long timestamps[], int values[], int top, int bottom, int height, float radius, String labels[], int color[]) {
        addSeries(xs, timestamps, values, top, bottom, height, radius, labels, color);
    }

    public void clearSeries() {
        // Does not invalidate the view, so redraw must be called for the screen to clear.
        lines.clear();
    }

    public void clearAllLines() {
        clearSeries();
    }

    /**
     * Joins consecutive points of each series with straight segments; separate series are not
     * connected to each other.
     */
    public void drawLines(Canvas canvas) {
        for (Point points[] : lines) {
            if (points != null && points.length > 0) {
                for (int i = 0; i < points.length - 1; i++) {
                    canvas.drawLine(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, linePaint);
                }
            }
        }
    }

    public void drawPoints(Canvas canvas) {
        for (Point points[] : lines) {
            if (points != null && points.length > 0) {
                for (Point item : points) {
                    if (item.color != -1 && item.color != color) {
                        color = item.color;
                    }

                    // drawPoint reads the color and radius fields rather than the item's own size.
                    drawPoint(canvas, item.x, item.y, pointPaint, 1.0f);
                }
            }
        }
    }

    public void drawIcons(Canvas canvas) {
        for (Point points[] : lines) {
            if (points != null && points.length > 0) {
                for (Point point : points) {
                    // As with the ring colour, a point's colour is written into textPaint and kept
                    // for every later label until another point sets its own.
                    if (point.color != -1 && point.color != textPaint.getColor()) {
                        textPaint.setColor(point.color);
                    }

                    // Icons sit 1.3 point sizes below the point, and text sits one size below it.
                    // The "simple" style selects a different icon drawer.
                    if (point.iconRes != 0) {
                        if (WidgetSettings.ColorScheme.getStyle(getContext()).equals("simple")) {
                            IntentMatcher.drawSimpleIcon(canvas, point.iconRes, point.x, point.y + point.size * 1.3f, iconPaint);
                        } else {
                            IntentMatcher.drawIcon(canvas, point.iconRes, point.x, point.y + point.size * 1.3f, iconPaint);
                        }
                    } else {
                        IntentMatcher.drawText(canvas, point.label, point.x, point.y + point.size, textPaint);
                    }
                }
            }
        }
    }

    /** The point markers; subclasses change how they are drawn. */
    protected void drawHighlights(Canvas canvas) {
        drawPoints(canvas);
    }

    /** The labels and icons; subclasses change how they are drawn. */
    protected void drawLabels(Canvas canvas) {
        drawIcons(canvas);
    }

    public void drawPoint(Canvas canvas, float x, float y, Paint pnt, float alpha) {
        if (pnt == null) {
            return;
        }

        // Draws in two passes: a filled disc of radius in fillColor, then a ring of radius2
        // stroked in color. Alpha is set after setColor because setColor also replaces the alpha;
        // an alpha of 1.0 gives 255.
        pnt.setStyle(Paint.Style.FILL);
        pnt.setColor(fillColor);
        canvas.drawCircle(x, y, radius, pnt);
        pnt.setStyle(Paint.Style.STROKE);
        pnt.setColor(color);
        pnt.setAlpha((int) (alpha * 255.0f));
        pnt.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radius2, pnt);
    }

    public void setPointStyle(Paint paint, float radius, float radius2, float strokeWidth,
            int color, int fillColor) {
        pointPaint = paint;
        // The radius argument is stored in radius2 and radius2 in radius. The first argument
        // therefore sizes the stroked ring and the second sizes the filled disc.
        this.radius2 = radius;
        this.radius = radius2;
        this.strokeWidth = strokeWidth;
        this.color = color;
        this.fillColor = fillColor;
    }

    public void setRingPaint(Paint paint, float radius, float radius2, float strokeWidth, int color, int fillColor) {
        setPointStyle(paint, radius, radius2, strokeWidth, color, fillColor);
    }

    public void redraw() {
        invalidate();
    }

    public void startDraw() {
        redraw();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This order puts markers over the line ends and labels over the markers.
        if (lines != null && linePaint != null) {
            drawLines(canvas);
            drawHighlights(canvas);
            drawLabels(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the height measured by the parent class and replaces only the width.
        if (width > -1) {
            int width = MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY);
            int height = getMeasuredHeightAndState();
            setMeasuredDimension(width, height);
        }
    }

    public void setIconPaint(Paint paint) {
        iconPaint = paint;
    }

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    public void setTextPaint(Paint paint) {
        textPaint = paint;
    }

    public void setWidth(int width) {
        this.width = width;
        // Makes onMeasure run again so the new width takes effect.
        requestLayout();
    }
}
