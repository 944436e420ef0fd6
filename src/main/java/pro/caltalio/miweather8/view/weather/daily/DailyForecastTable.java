/*
 * Draws each chart cell's decoration for ForecastView: a ring at every cell center and the cell's
 * icon shifted down by its icon offset. Both passes walk all rows, skip null or empty ones, and
 * use the paints that DailyForecast.configurePaints hands to the table.
 */
package pro.caltalio.miweather8.view.weather.daily;

import common.AppUtils;
import common.ForecastView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import pro.caltalio.miweather8.R;

/**
 * The internal part of daily weather spider chart
 */
public class DailyForecastTable extends ForecastView {

    public DailyForecastTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        View view = this.findViewById(R.id.date_desc);

        if (view != null) {
            view.getBottom();
        }
    }

    /**
     * Paint circle for Cell
     */
    @Override
    public void drawRings(Canvas canvas) {
        for (Cell[] row : rows) {
            if (row != null && row.length > 0) {
                for (Cell cell : row) {
                    drawRing(canvas, cell.x, cell.y, ringPaint, 1.0f);
                }
            }
        }
    }

    /**
     * Draw icons for Cell
     */
    @Override
    public void drawIcons(Canvas canvas) {
        for (Cell[] row : rows) {
            if (row != null && row.length > 0) {
                for (Cell cell : row) {
                    // Alpha 178 of 255 draws each icon at about 70% opacity.
                    iconPaint.setAlpha(178);
                    AppUtils.drawIcon(canvas, cell.icon, cell.x, cell.y + cell.iconOffset, iconPaint);
                }
            }
        }
    }
}
