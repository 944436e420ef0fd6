/*
 * Draws a page background as a vertical two-colour gradient chosen from the weather type and the
 * night flag. For rain or snow types, 60 drops fall over it in a two-second cycle. The gradient
 * shader is cached on the paint, and draw rebuilds it whenever setWeather or a bounds change
 * clears it. The animation drives itself: start sets running and invalidates, draw schedules this
 * runnable 33 ms ahead while running, and run invalidates again; stop ends the loop.
 */
package common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Random;

import util.WeatherIcons;

/**
 * The animated weather background of a page: a sky gradient for the weather and time of day,
 * with falling rain or snow for wet weather types. The sensor handler shifts it with the
 * device's tilt.
 */
public class DynamicBackground extends Drawable implements Animatable, Runnable {
    public final Resources resources;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[][] drops = new float[60][2];
    public int weatherType = WeatherIcons.TYPE_UNKNOWN;
    public double intensity = 0;
    public boolean night = false;
    public int style = 0;
    public boolean running = false;
    public float tilt = 0;

    public DynamicBackground(Resources resources) {
        this.resources = resources;
        // A fixed seed gives every instance the same drop layout. Each drop holds an x and a y
        // phase in 0..1.
        Random random = new Random(1);
        for (float[] drop : drops) {
            drop[0] = random.nextFloat();
            drop[1] = random.nextFloat();
        }
    }

    public void setWeather(int weatherType, double intensity, boolean night, int style) {
        this.weatherType = weatherType;
        this.intensity = intensity;
        this.night = night;
        this.style = style;
        // Clears the cached gradient so the next draw builds one with the new colours.
        paint.setShader(null);
        invalidateSelf();
    }

    /** Horizontal shift from the device's tilt, -1..1. */
    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /** Rain types fall as streaks, snow types as flakes. */
    public final boolean isRain() {
        return (weatherType >= 4 && weatherType <= 12) || weatherType == 25;
    }

    public final boolean isSnow() {
        return weatherType >= 14 && weatherType <= 17;
    }

    public final int[] skyColors() {
        // Night wins over any weather type; types not matched below fall through to the last pair.
        if (night) {
            return new int[]{0xff0b1a33, 0xff22345a};
        }
        if (weatherType == 0) {
            return new int[]{0xff2f7fd8, 0xff77b5ee};
        }
        if (isRain() || weatherType == 7) {
            return new int[]{0xff3d4c5e, 0xff6c7b8c};
        }
        return new int[]{0xff5a7ea6, 0xff9cb6cf};
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Clears the cached gradient so draw rebuilds it to span the new top and bottom.
        paint.setShader(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (paint.getShader() == null) {
            int[] colors = skyColors();
            paint.setShader(new LinearGradient(0, b.top, 0, b.bottom, colors[0], colors[1], Shader.TileMode.CLAMP));
        }
        canvas.drawRect(b, paint);
        // Weather that is neither rain nor snow returns here, before scheduling, so no frame loop
        // runs for it even after start.
        if (!isRain() && !isSnow()) {
            return;
        }
        // t is the fall phase over two seconds. At an uptime of 12500 ms it is 0.25, so each drop
        // sits a quarter of the height below its base phase, wrapping at the bottom.
        float t = (SystemClock.uptimeMillis() % 2000) / 2000f;
        dropPaint.setColor(0x66ffffff);
        dropPaint.setStrokeWidth(isRain() ? 2 : 5);
        for (float[] drop : drops) {
            // Adding 1 keeps the sum positive for tilt down to -1, because Java's % keeps the
            // sign. A phase of 0.02 at tilt -1 gives 0.97, not -0.03.
            float x = b.left + ((drop[0] + tilt * 0.05f + 1) % 1) * b.width();
            float y = b.top + ((drop[1] + t) % 1) * b.height();
            if (isRain()) {
                canvas.drawLine(x, y, x - 4, y + 30, dropPaint);
            } else {
                canvas.drawCircle(x, y, 4, dropPaint);
            }
        }
        // Schedules the next frame in 33 ms, about 30 per second, but only while running.
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 33);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        // Removes a frame that is already scheduled, so none fires after stopping.
        unscheduleSelf(this);
    }

    public void pause() {
        stop();
    }

    public void release() {
        stop();
        paint.setShader(null);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
