package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of forecast items (its children) with line charts drawn behind them: each series is a
 * row of points joined by lines, a ring on each point and a label beside it.
 */
public class ForecastView extends LinearLayout {
    public Paint linePaint = new Paint();
    public Paint ringPaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint iconPaint = new Paint();
    public float ringRadius;
    public float spaceRadius;
    public float ringStrokeWidth;
    public int ringColor;
    public int ringBackgroundColor;

    /** One chart point per item: position, label, optional icon. */
    public static class Cell {
        public float x;
        public float y;
        public int value;
        public long time;
        public String text;
        public float textOffset;
        public int icon;
        public float iconOffset;
        /** The ring's colour; 0 draws the view's ring colour. */
        public int color;
    }

    /** A point that also knows the centre of its column. */
    public static class Item extends Cell {
        public float centerX;
    }

    /** A point of a series. */
    public static class Point extends Item {
    }

    /** The series committed for drawing, each an array of points. */
    public ArrayList<Point[]> rows = new ArrayList<>();
    public ArrayList itemGroups = rows;
    public ArrayList<Point[]> pending = new ArrayList<>();

    public ForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setLinePaint(Paint paint) {
        linePaint = paint;
    }

    public void setTextPaint(Paint paint) {
        textPaint = paint;
    }

    public void setIconPaint(Paint paint) {
        iconPaint = paint;
    }

    public void setRingStyle(Paint paint, float ringRadius, float spaceRadius, float strokeWidth, int color, int backgroundColor) {
        ringPaint = paint;
        this.ringRadius = ringRadius;
        this.spaceRadius = spaceRadius;
        this.ringStrokeWidth = strokeWidth;
        this.ringColor = color;
        this.ringBackgroundColor = backgroundColor;
    }

    public void setRingPaint(Paint paint, float ringRadius, float spaceRadius, float strokeWidth, int color, int backgroundColor) {
        setRingStyle(paint, ringRadius, spaceRadius, strokeWidth, color, backgroundColor);
    }

    public void clearSeries() {
        pending.clear();
    }

    public void reset() {
        clearSeries();
    }

    /**
     * Adds a series: x positions, times, values scaled between minY (highest value) and maxY
     * (lowest value), labels drawn textOffset above (positive) or below (negative) each point, and
     * optional icon resources.
     */
    public void addSeries(int[] xs, long[] times, int[] values, int minY, int maxY, int steps, float textOffset, String[] texts, int[] icons) {
        int count = Math.min(xs.length, values.length);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            if (values[i] == Integer.MIN_VALUE) continue;
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        Point[] row = new Point[count];
        for (int i = 0; i < count; i++) {
            Point p = new Point();
            p.x = xs[i];
            p.centerX = xs[i];
            p.value = values[i];
            p.time = times == null || i >= times.length ? 0 : times[i];
            p.y = max <= min || values[i] == Integer.MIN_VALUE ? (minY + maxY) / 2f
                    : maxY - (values[i] - min) * (float) (maxY - minY) / (max - min);
            p.text = texts == null || i >= texts.length ? null : texts[i];
            p.textOffset = textOffset;
            p.icon = icons == null || i >= icons.length ? 0 : icons[i];
            row[i] = p;
        }
        pending.add(row);
    }

    /**
     * Adds a series (see {@link #addSeries}) whose rings take the given colours; without values
     * nothing is added.
     */
    public void setData(int[] xs, long[] times, int[] values, int minY, int maxY, int steps, float textOffset, String[] texts, int[] colors) {
        if (xs == null || values == null) {
            return;
        }
        addSeries(xs, times, values, minY, maxY, steps, textOffset, texts, null);
        Point[] row = pending.get(pending.size() - 1);
        for (int i = 0; colors != null && i < row.length && i < colors.length; i++) {
            row[i].color = colors[i];
        }
    }

    public void refresh() {
        commitLayout();
    }

    /** Makes the added series the drawn ones. */
    public void commitLayout() {
        rows.clear();
        rows.addAll(pending);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
        drawRings(canvas);
        drawTexts(canvas);
        drawIcons(canvas);
    }

    public void drawLines(Canvas canvas) {
        for (Point[] row : rows) {
            for (int i = 0; i + 1 < row.length; i++) {
                canvas.drawLine(row[i].x, row[i].y, row[i + 1].x, row[i + 1].y, linePaint);
            }
        }
    }

    public void drawRings(Canvas canvas) {
        for (Point[] row : rows) {
            for (Point p : row) {
                int color = ringColor;
                ringColor = p.color != 0 ? p.color : color;
                drawRing(canvas, p.x, p.y, ringPaint, 1.0f);
                ringColor = color;
            }
        }
    }

    /** A ring of the ring colour on a disc of the background colour, scaled by scale. */
    public void drawRing(Canvas canvas, float x, float y, Paint paint, float scale) {
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ringBackgroundColor);
        canvas.drawCircle(x, y, spaceRadius * scale, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(x, y, ringRadius * scale, paint);
        paint.setStyle(style);
    }

    public void drawTexts(Canvas canvas) {
        for (Point[] row : rows) {
            for (Point p : row) {
                if (p.text != null) {
                    float y = p.textOffset >= 0 ? p.y - p.textOffset : p.y - p.textOffset + textPaint.getTextSize();
                    canvas.drawText(p.text, p.x, y, textPaint);
                }
            }
        }
    }

    public void drawIcons(Canvas canvas) {
    }
}
