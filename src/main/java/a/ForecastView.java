/*
 * Subclass of common.ForecastView that renames inherited members: pointRows aliases the rows list,
 * and each method calls the parent's own methods in order.
 */
package a;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * {@link common.ForecastView} under the names the hourly chart uses.
 */
public class ForecastView extends common.ForecastView {
    /**
     * Initialized after the parent constructor, so it holds the rows list as of construction; a
     * later reassignment of rows is not seen here.
     */
    public ArrayList<Point[]> pointRows = rows;

    public ForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRingPaint(Paint paint, float ringRadius, float spaceRadius, float strokeWidth, int color, int backgroundColor) {
        setRingStyle(paint, ringRadius, spaceRadius, strokeWidth, color, backgroundColor);
    }

    /** Replaces the series with this one and draws it. */
    public void layoutForecast(int[] xs, long[] times, int[] values, int minY, int maxY, int steps, float textOffset, String[] texts, int[] icons) {
        // Clearing first makes this series the only one instead of an added one.
        clearSeries();
        addSeries(xs, times, values, minY, maxY, steps, textOffset, texts, icons);
        commitLayout();
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            setLayoutParams(params);
        }
        // Runs even with no layout params, as before the view joins a parent.
        setMinimumWidth(width);
    }

    /** Drops the chart and its items. */
    public void reset() {
        clearSeries();
        commitLayout();
        removeAllViews();
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }
}
