/*
 * Draws a sun-path card: a half-circle arc above a horizon line. The arc is solid and
 * gradient-filled up to the sun's position and dashed beyond it, with sunrise and sunset times
 * under its end points. setData reads the day's sunrise and sunset, clamps the current time
 * between them and formats the labels, and onMeasure sizes the arc from the view width.
 * updateGeometry turns animTime into a sweep angle, a sun point and two fill paths, which onDraw
 * then paints. startAnimation moves animTime from sunrise to the current time once, rebuilding the
 * geometry on every frame.
 */
package pro.caltalio.miweather8.view.weather.sun;

import util.TimeZoneHelper;
import util.FontLoader;
import util.AppUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.TodayData;

public class SunRiseAndSetView extends View {

    public int sunRiseColor;
    public int sunSetColor;
    public int gradientEndColor;
    public int textColorPrimary;
    public int textColorSecondary;
    public int sunColor;

    public float lineSize;
    public float textSize;
    public float textMargin;
    public float sunInnerRadius;
    public float endPointRadius;
    public float sunOuterRadius;

    /**
     * Set in onMeasure: because radius is half of arcWidth, the arc is a half circle with its
     * horizon at y = radius, halfArcAngle is 90 and startAngle is 180.
     */
    public float radius;
    public float sweepAngle;
    public float horizonY;
    public float textY;
    public float halfArcAngle;
    public float startAngle;

    /**
     * Makes startAnimation play only once; setHasAnimated(false) lets it play again.
     */
    public boolean hasAnimated;

    public Paint paint = new Paint();
    public RectF arcBounds = new RectF();
    public Path solidPath = new Path();
    public Path dashedPath = new Path();
    public float arcWidth;
    public float sunX, sunY;

    /**
     * Dash pattern for the part of the arc still ahead of the sun: 13 units drawn, then 13
     * skipped.
     */
    public PathEffect dashEffect = new DashPathEffect(new float[]{13, 13}, 0);
    /**
     * Epoch milliseconds; animTime is the time whose sun position is drawn, and setData keeps
     * currentTime between sunrise and sunset.
     */
    public long animTime, sunRiseTime, currentTime, sunSetTime;

    public Context context;

    public Shader sunRiseShader;
    public Shader sunSetShader;

    public String sunRiseText = "--", sunSetText = "--";

    public SunRiseAndSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseAndSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initResources();
    }

    public Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Shifts the origin so a sun at an arc end or at the arc top (y = 0) keeps its outer
        // radius inside the view; onMeasure reserves the matching 2 * sunOuterRadius.
        canvas.translate(sunOuterRadius, sunOuterRadius);

        Rect clipBounds = canvas.getClipBounds();

        // The arc gets its own layer so the CLEAR rectangle erases only the arc right of the sun
        // and not what lies beneath the view.
        int saveLayer = canvas.saveLayer(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, null, Canvas.ALL_SAVE_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(textColorSecondary);

        canvas.drawArc(arcBounds, startAngle, halfArcAngle * 2, false, paint);

        paint.setXfermode(clearMode);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(sunX, -sunOuterRadius, arcWidth, horizonY, paint);

        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);

        // Second layer: the same arc drawn dashed, with everything left of the sun cleared, so the
        // solid and dashed halves meet at sunX.
        saveLayer = canvas.saveLayer(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom, null, Canvas.ALL_SAVE_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(dashEffect);
        canvas.drawArc(arcBounds, startAngle, halfArcAngle * 2, false, paint);

        paint.setPathEffect(null);
        paint.setXfermode(clearMode);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, -sunOuterRadius, sunX, horizonY, paint);

        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);

        paint.setStyle(Paint.Style.FILL);

        // Fills the region under the travelled arc with the sunrise gradient, then the region
        // under the remaining arc with the sunset gradient.
        paint.setShader(sunRiseShader);
        paint.setStrokeWidth(lineSize);
        canvas.drawPath(solidPath, paint);

        paint.setColor(textColorSecondary);
        paint.setShader(sunSetShader);
        canvas.drawPath(dashedPath, paint);

        paint.setShader(null);
        paint.setColor(textColorPrimary);
        paint.setTextSize(textSize);

        canvas.drawText(sunRiseText, textMargin, textY, paint);
        // Right-aligns the sunset label so it ends textMargin before the right end point.
        canvas.drawText(sunSetText, arcWidth - textMargin - paint.measureText(sunSetText), textY, paint);

        paint.setColor(textColorSecondary);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(0, horizonY, endPointRadius, paint);
        canvas.drawCircle(arcWidth, horizonY, endPointRadius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sunColor);

        canvas.drawCircle(sunX, sunY, sunInnerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);

        // Eight rays at 45 degree steps, each running from 1.3 to 1.56 times the inner radius,
        // e.g. 13 to 15.6 for an inner radius of 10.
        float x = 1.3f;

        int rayCount = 8;
        for (int i = 0; i < rayCount; i++) {
            double radians = Math.toRadians(i * (360 / rayCount));
            float dx = (float) (Math.cos(radians) * sunInnerRadius * x);
            float dy = (float) (Math.sin(radians) * sunInnerRadius * x);

            canvas.drawLine(sunX + dx, sunY + dy, sunX + dx * 1.2f, sunY + 1.2f * dy, paint);

        }
    }

    public void startAnimation() {
        if (!hasAnimated) {
            hasAnimated = true;
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new SineInterpolator());
            animator.setDuration(getAnimationDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Maps the animated value v linearly onto sunrise..currentTime, e.g. rise
                    // 6:00, now 12:00 and v = 0.5 draw the sun at 9:00.
                    animTime = (long) (sunRiseTime + (currentTime - sunRiseTime) * (Float) animation.getAnimatedValue());
                    updateGeometry();
                    invalidate();
                }
            });

            animator.start();
        }
    }

    /**
     * Scales the duration with how far the sun travels: a fraction of 0.5 gives 1150 ms, and any
     * fraction below about 0.217 is raised to the 500 ms floor.
     */
    public final long getAnimationDuration() {
        long i = (long) (getTimeFraction(currentTime) * 2300);
        return i < 500 ? 500 : i;
    }

    /**
     * Share of daylight elapsed: 0 at sunrise and 1 at sunset, e.g. 12:00 with a 6:00 sunrise and
     * 18:00 sunset gives 0.5.
     */
    public final float getTimeFraction(long time) {
        return (float) (time - sunRiseTime) / (sunSetTime - sunRiseTime);
    }

    public final float getAngleForTime(long time) {
        return getTimeFraction(time) * 2 * halfArcAngle;
    }

    /**
     * Ease-out curve: sin(v * pi / 2) maps 0 to 0 and 1 to 1 and is steepest at the start, so the
     * sun starts fast and slows near its place.
     */
    public class SineInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float v) {
            return (float) Math.sin(v * (Math.PI / 2));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Leaves sunOuterRadius on each side, e.g. width 400 and outer radius 10 give arcWidth
        // 380, radius 190, horizonY 190, halfArcAngle 90 and startAngle 180.
        arcWidth = MeasureSpec.getSize(widthMeasureSpec) - 2 * sunOuterRadius;
        radius = arcWidth * 0.5f;

        horizonY = radius - (float) Math.sqrt(radius * radius - (arcWidth * arcWidth) / 4.0f);

        halfArcAngle = (float) Math.toDegrees(Math.asin(arcWidth / 2 / radius));
        startAngle = 270 - halfArcAngle;

        arcBounds.left = -(radius - arcWidth / 2.0f);
        arcBounds.top = 0.0f;
        arcBounds.right = arcBounds.left + 2 * radius;
        arcBounds.bottom = radius * 2;


        // Both gradients run from the arc top down to the horizon and depend on the size, so they
        // are rebuilt on every measure.
        sunRiseShader = new LinearGradient(arcWidth / 2.0f, 0, arcWidth / 2.0f, horizonY, sunRiseColor, gradientEndColor, Shader.TileMode.CLAMP);
        sunSetShader = new LinearGradient(arcWidth / 2.0f, 0, arcWidth / 2.0f, horizonY, sunSetColor, gradientEndColor, Shader.TileMode.CLAMP);

        updateGeometry();
        // Forces the height to the arc height plus the sun's outer diameter, e.g. 190 + 20 = 210,
        // whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (horizonY + 2.0f * sunOuterRadius), MeasureSpec.EXACTLY));
    }

    public final void initResources() {
        sunRiseColor = context.getResources().getColor(R.color.real_time_sunrise_and_sunset_table_sun_rise_color);
        sunSetColor = context.getResources().getColor(R.color.real_time_sunrise_and_sunset_table_sun_set_color);
        gradientEndColor = context.getResources().getColor(R.color.real_time_sunrise_and_sunset_table_gradient_end_color);

        textColorPrimary = AppUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        textColorSecondary = AppUtils.getThemeColorWithAlpha(context, android.R.attr.textColorSecondary, 0.5f);

        sunColor = context.getResources().getColor(R.color.real_time_sunrise_and_sunset_table_sun_color);
        textSize = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_text_size);
        lineSize = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_line_size);
        textMargin = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_text_margin);
        endPointRadius = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_end_point_radius);

        sunInnerRadius = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_sun_inner_radius);
        sunOuterRadius = context.getResources().getDimension(R.dimen.real_time_sunrise_and_sunset_table_sun_outer_radius);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineSize);
        paint.setTypeface(FontLoader.loadFont("GoogleSans-Regular.ttf"));
        paint.setTextSize(textSize);

    }

    public void setHasAnimated(boolean hasAnimated) {
        this.hasAnimated = hasAnimated;
    }

    public final void updateGeometry() {
        // Everything drawn derives from animTime, so this must run after any change to animTime,
        // the sunrise or sunset times, or the measured arc.
        sweepAngle = getAngleForTime(animTime);

        float[] sunPosition = getSunPosition(sweepAngle);
        sunX = sunPosition[0];
        sunY = sunPosition[1];

        solidPath.reset();
        // Closed region under the travelled arc: the arc from the sunrise end to the sun, down to
        // the horizon below the sun, then back along the horizon.
        solidPath.addArc(arcBounds, startAngle, sweepAngle);
        solidPath.lineTo(sunX, horizonY);

        solidPath.close();

        dashedPath.reset();
        // Closed region under the rest of the arc: from the sun to the sunset end, back along the
        // horizon to the point below the sun, then up to the sun.
        dashedPath.addArc(arcBounds, startAngle + sweepAngle, halfArcAngle * 2 - sweepAngle);
        dashedPath.lineTo(sunX, horizonY);

        dashedPath.close();

        // The baseline is raised by the descent, so the lowest point of the labels lies
        // endPointRadius + 13 below the horizon.
        textY = horizonY - paint.descent() + endPointRadius + 13.0f;
    }

    // Sun position on the arc, from the chord between the sunrise end point and the sun
    public final float[] getSunPosition(float sweepAngle) {
        float halfAngle = halfArcAngle;
        float angle = sweepAngle / 2;
        // The chord from the sunrise end to the sun spans sweepAngle at the centre, so its length
        // is 2r sin(sweep/2), leaning halfArcAngle - sweep/2 above the horizon. For example, r 190
        // and sweep 90 give a length of about 268.7 at 45 degrees, which puts the sun at (190, 0).
        float length = (float) (2 * radius * Math.sin(Math.toRadians(angle)));

        double x = Math.cos(Math.toRadians(halfAngle - angle)) * length;
        double y = horizonY - Math.sin(Math.toRadians(halfAngle - angle)) * length;

        return new float[]{(float) x, (float) y};
    }

    public void setData(CityData cityData) {

        TodayData todayWeather = cityData.getWeather().getTodayData();

        if (todayWeather != null) {
            sunRiseTime = todayWeather.getSunriseMillis(context);
            sunSetTime = todayWeather.getSunsetMillis(context);

            currentTime = System.currentTimeMillis();
            // Before sunrise or after sunset, the sun is pinned to the nearer end point.
            if (currentTime > sunSetTime) {
                currentTime = sunSetTime;
            } else if (currentTime < sunRiseTime) {
                currentTime = sunRiseTime;
            }

            // Equal times would make getTimeFraction divide by zero, so the view is hidden
            // instead.
            if (sunRiseTime == sunSetTime) {
                setVisibility(View.GONE);
                return;
            }

            // start show
            setVisibility(View.VISIBLE);
            // Shows the current position straight away; startAnimation later moves animTime from
            // sunrise back up to it.
            animTime = currentTime;

            TimeZone timeZone = TimeZoneHelper.getTimeZone(context, cityData);
            sunRiseText = formatTime(todayWeather.getSunriseMillis(context), timeZone);
            sunSetText = formatTime(todayWeather.getSunsetMillis(context), timeZone);

            updateGeometry();
            invalidate();
        }
    }

    public final String formatTime(long millis, TimeZone tz) {
        // 0 shows the same "--" placeholder the labels start with.
        if (millis == 0L) {
            return "--";
        }

        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        // Follows the device's 12/24-hour setting, while Locale.US keeps the AM/PM marker in
        // English.
        DateFormat dateFormat = new SimpleDateFormat(is24HourFormat ? "HH:mm" : "h:mm a", Locale.US);
        dateFormat.setTimeZone(tz);

        Date date = new Date();
        date.setTime(millis);
        return dateFormat.format(date);
    }
}
