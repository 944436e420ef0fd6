/*
 * Forecast-style chart that adds a bottom separator line and a row of date labels. Callers supply
 * the labels through setDateDescs. onDraw pairs each label with the centre x of the matching item
 * in the first item group from ForecastView. The first label is drawn in the primary text colour
 * and the rest in the secondary colour.
 */
package pro.caltalio.miweather8.view.weather.aqi;

import common.AppUtils;
import common.ForecastView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import pro.caltalio.miweather8.R;

public class AqiDetailTable extends ForecastView {
    public float bottomLineMargin;
    public int lineColor;
    public int primaryColor;
    public int secondaryColor;

    public Paint textPaint = new Paint();
    public String[] dateDescs;

    public AqiDetailTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours come from the theme's primary and secondary text colours; the line uses the primary
     * colour.
     */
    public AqiDetailTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bottomLineMargin = context.getResources().getDimension(R.dimen.aqi_detail_bottom_line_margin_bottom);
        int primary = AppUtils.getAttrColor(getContext(), android.R.attr.textColorPrimary);
        int secondary = AppUtils.getAttrColor(getContext(), android.R.attr.textColorSecondary);

        lineColor = primary;
        primaryColor = primary;
        secondaryColor = secondary;

        textPaint.setTextSize(context.getResources().getDimension(R.dimen.aqi_detail_item_text_size));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The line and the labels share one paint, so its colour is reset before each use.
        textPaint.setColor(lineColor);
        //画底部分隔线
        canvas.drawLine(0, getHeight() - bottomLineMargin
                , getWidth(), getHeight() - bottomLineMargin, textPaint);

        // With no labels or no item groups, only the separator line is drawn.
        if (dateDescs == null || itemGroups == null || itemGroups.isEmpty()) {
            return;
        }

        ForecastView.Item[] ranges = (ForecastView.Item[]) itemGroups.get(0);
        // Draws only as many labels as both arrays allow; for example, 5 labels and 7 items draw
        // 5.
        int rangeCount = Math.min(ranges.length, dateDescs.length);

        if (dateDescs.length > 0 && ranges.length > 0) {
            textPaint.setColor(primaryColor);
            // The baseline is raised by the paint's descent so the letters stay inside the bottom
            // edge.
            canvas.drawText(dateDescs[0], ranges[0].centerX, getHeight() - textPaint.descent(), textPaint);
            textPaint.setColor(secondaryColor);

            for (int i = 1; i < rangeCount; i++) {
                canvas.drawText(dateDescs[i], ranges[i].centerX, getHeight() - textPaint.descent(), textPaint);
            }
        }
    }

    /**
     * Stores the array reference without calling invalidate, so the new labels show on the next
     * redraw.
     */
    public void setDateDescs(String[] dateDescs) {
        this.dateDescs = dateDescs;
    }

}
