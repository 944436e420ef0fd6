/*
 * Draws an air quality dial. setAqi stores the index, picks the fill colour for it and asks for a
 * redraw; onDraw then paints a faint track, a coloured arc over it and the number in the centre.
 */
package bz.zaa.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.weather.lib.utils.FormatUtils;

/** The air quality index as a dial: a ring filled in proportion to the index (0 to 500) and its number. */
public class AqiView extends View {
    private static final int MAX_AQI = 500;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int aqi;

    public AqiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(6 * density);
        track.setColor(0x33000000);
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(6 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(20 * density);
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
        fill.setColor(FormatUtils.INSTANCE.getAqiColor(getContext(), String.valueOf(aqi)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by the stroke width so the stroke is not clipped. Only the smaller
        // side is used, which keeps the ring round.
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        ring.set(inset, inset, size - inset, size - inset);
        // Starting at 135 degrees and sweeping 270 leaves a 90-degree gap at the bottom.
        canvas.drawArc(ring, 135, 270, false, track);
        // An index of 250 sweeps 135 degrees; anything above 500 fills the whole track.
        canvas.drawArc(ring, 135, 270f * Math.min(aqi, MAX_AQI) / MAX_AQI, false, fill);
        // Shifting the baseline by half of ascent plus descent centres the digits vertically.
        canvas.drawText(String.valueOf(aqi), size / 2, size / 2 - (text.descent() + text.ascent()) / 2, text);
    }
}
