/*
 * Draws a cloud layer over the page. For every weather type except 0 and unknown, four clouds,
 * each two overlapping circles, drift right in a 60-second cycle, shifted slightly by the tilt.
 * The layer animates itself: start sets running and invalidates, draw schedules run 100 ms ahead
 * while running, and run invalidates again.
 */
package common;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import util.WeatherIcons;

/**
 * The sky layer over the page background: clouds drifting across for cloudy weather types.
 */
public class DynamicSkyBackground extends Drawable implements Animatable, Runnable {
    public final Resources resources;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int weatherType = WeatherIcons.TYPE_UNKNOWN;
    public boolean running = false;
    public float tilt = 0;

    public DynamicSkyBackground(Resources resources) {
        this.resources = resources;
        paint.setColor(0x1fffffff);
    }

    public void setWeatherType(int weatherType) {
        this.weatherType = weatherType;
        invalidateSelf();
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /** Every type but clear sky (0) and unknown (99) has clouds. */
    public final boolean hasClouds() {
        return weatherType != 0 && weatherType != WeatherIcons.TYPE_UNKNOWN;
    }

    @Override
    public void draw(Canvas canvas) {
        // With no clouds, draw returns before scheduling, so the frame loop stops.
        if (!hasClouds()) {
            return;
        }
        Rect b = getBounds();
        // Drift phase: at an uptime of 30000 ms t is 0.5, so with no tilt cloud 0 sits at
        // mid-width.
        float t = (SystemClock.uptimeMillis() % 60000) / 60000f;
        for (int i = 0; i < 4; i++) {
            // Clouds start 0.27 of the width apart and wrap back to the left edge.
            float x = b.left + ((i * 0.27f + t + tilt * 0.02f) % 1) * b.width();
            float y = b.top + b.height() * (0.08f + 0.07f * i);
            // Rows step down by 7% of the height from 8%, and radii alternate between 12% and 15%
            // of the width, odd clouds being the larger.
            float r = b.width() * (0.12f + 0.03f * (i % 2));
            canvas.drawCircle(x, y, r, paint);
            canvas.drawCircle(x + r, y + r * 0.2f, r * 0.8f, paint);
        }
        if (running) {
            // Schedules the next frame 100 ms ahead, a slower rate than the drops since the clouds
            // move little per frame.
            scheduleSelf(this, SystemClock.uptimeMillis() + 100);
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
        unscheduleSelf(this);
    }

    public void pause() {
        stop();
    }

    public void release() {
        stop();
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
        // Translucent because only the clouds are painted and the rest of the bounds shows the
        // layer below.
        return PixelFormat.TRANSLUCENT;
    }
}
