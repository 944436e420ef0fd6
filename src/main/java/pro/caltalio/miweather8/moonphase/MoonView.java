/*
 * Draws a moon picture and shades part of it to show the current phase. setMoon stores the phase,
 * the phase index and the waxing flag, then requests a redraw. onDraw then paints the bitmap,
 * which is loaded and scaled to the view on the first draw. It covers one side of the bitmap with
 * translucent rows whose widths follow a cosine of the phase. The phase index and the waxing flag
 * together decide whether every row is mirrored about the centre, which picks the side the shading
 * starts from.
 */
package pro.caltalio.miweather8.moonphase;

import common.BitmapLoader;
import common.MoonData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pro.caltalio.miweather8.R;

public class MoonView extends View {
    /**
     * Color.TRANSPARENT with its alpha raised to 0x6e gives translucent black, so any pixel
     * painted twice comes out darker.
     */
    public final Paint paint = new Paint();

    public Bitmap moonBitmap = null;

    public double phase = 0.3;
    public int phaseIndex = 0;
    public boolean waxing = false;

    public MoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawMoon(canvas);
    }

    public final void drawMoon(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final double angle = Math.PI - ((phase) * Math.PI);

        final int cx = width / 2;
        final int cy = height / 2;
        final int szw = getWidth();
        final int szh = getHeight();
        // szw and szh equal the view size, so left and top below always come out 0 and the bitmap
        // fills the view.
        final int radius = Math.min(szw, szh) / 2;
        int left = (width - szw) / 2;
        if (left < 0) left = 0;

        int top = (height - szh) / 2;
        if (top < 0) top = 0;

        try {
            // The bitmap is loaded only while none is cached, so later draws reuse it. Any failure
            // is printed and the shading still runs.
            if (moonBitmap == null) {
                final Bitmap b = BitmapLoader.load(R.drawable.moon_img, szw, szh);
                moonBitmap = Bitmap.createScaledBitmap(b, szw, szh, true);
            }
            canvas.drawBitmap(moonBitmap, left, top, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For phase 0.3, angle is 0.7π and tweak returns to 0.3π, so offsetFactor is cos(0.3π),
        // about 0.59. A negative tweak angle gets 2π added.
        final double tweakAngle = Math.PI - angle;
        final double tweak = tweakAngle < 0 ? 2 * Math.PI + tweakAngle : tweakAngle;
        final double offsetFactor = Math.cos(tweak);

        final int radiusSquare = radius * radius;

        // 2·tweak/π is truncated and wrapped into 0..3. Phase 0.3 gives 0.6, truncated to 0, so
        // quarter is 0 and circleOffset uses the full half width x.
        final int quarter = (((int) (2 * tweak / Math.PI)) + 4) % 4;

        // Shade the moon row by row, from the centre line outwards in both directions.
        for (int y = 0; y <= radius; ++y) {
            // With radius 100 and phase 0.3, row 0 has halfWidth 100, x 100, offset 58 and
            // circleWidth 159. The normal branch then covers cx-100 to cx+59, and the mirrored
            // branch covers cx-59 to cx+100.
            final double halfWidth = Math.sqrt(radiusSquare - y * y);
            final int x = (int) (halfWidth + 0.5);
            final int offset = (int) (halfWidth * offsetFactor);
            final int circleOffset = (quarter < 2) ? x : offset;
            final int circleWidth = x + offset + 1;

            if (y == 0) {
                // The mirrored rectangle's left edge, cx + circleOffset - circleWidth, reflects
                // the other branch's rectangle about cx.
                if (phaseIndex <= 4 ? waxing : !waxing) {
                    canvas.drawRect(cx * 2 - (cx - circleOffset) - circleWidth, cy - 1,
                            cx * 2 - (cx - circleOffset), cy, paint);
                } else {
                    canvas.drawRect(cx - circleOffset, cy - 1,
                            cx - circleOffset + circleWidth, cy, paint);
                }
            } else if (y == 1) {
                //do nothing
            } else {
                if (phaseIndex <= 4 ? waxing : !waxing) {
                    canvas.drawRect(cx * 2 - (cx - circleOffset) - circleWidth, cy - y,
                            cx * 2 - (cx - circleOffset), cy - y + 1, paint);
                } else {
                    canvas.drawRect(cx - circleOffset, cy - y,
                            cx - circleOffset + circleWidth, cy - y + 1, paint);
                }
            }
            if (phaseIndex <= 4 ? waxing : !waxing) {
                canvas.drawRect(cx * 2 - (cx - circleOffset) - circleWidth, cy + y,
                        cx * 2 - (cx - circleOffset), cy + y + 1, paint);
            } else {
                canvas.drawRect(cx - circleOffset, cy + y,
                        cx - circleOffset + circleWidth, cy + y + 1, paint);
            }

        }
    }

    public final void initPaint(Context context) {
        this.paint.setColor(Color.TRANSPARENT);
        this.paint.setAlpha(0x6e);
    }

    /**
     * Copies the three values and invalidates, so the next onDraw shades with them.
     */
    public void setMoon(MoonData moon) {
        this.phase = moon.getPhase();
        this.phaseIndex = moon.getPhaseIndex();
        this.waxing = moon.isWaxing();

        invalidate();
    }
}
