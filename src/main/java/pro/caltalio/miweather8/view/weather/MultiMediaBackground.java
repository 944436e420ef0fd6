/*
 * Shows the weather background as two ImageViews whose backgrounds are a DynamicBackground and a
 * DynamicSkyBackground. initBackgrounds creates any missing drawable, hands it to SensorHandler,
 * and pushes the cached weather type, intensity and night flag. setNight and setWeather update
 * those cached values and push them only when something changed. Start, pause and release go to
 * both drawables; releasing also clears them, so the next initBackgrounds builds new ones.
 * onFinishInflate must have found both ImageViews before any other method runs.
 */
package pro.caltalio.miweather8.view.weather;

import common.DynamicBackground;
import common.DynamicSkyBackground;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pro.caltalio.miweather8.R;
import unnamed.SensorHandler;
import util.WeatherIcons;

public class MultiMediaBackground extends FrameLayout {

    public boolean night = false;
    /**
     * Drawables are created and updated only while this is 0.
     */
    public int animationState = 0;
    /**
     * Starts at TYPE_UNKNOWN with intensity 0 until the first setWeather.
     */
    public int weatherType = WeatherIcons.TYPE_UNKNOWN;
    public double weatherIntensity = 0.0d;
    public ImageView dynamicBackground;
    public ImageView dynamicSkyBackground;

    public MultiMediaBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiMediaBackground(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;

    }

    /**
     * Each drawable is built only if its ImageView has none, so repeated calls keep the existing
     * instances. After each creation, the cached values are pushed and SensorHandler gets the new
     * reference. backgroundStyle reaches only DynamicBackground.setWeather, since the sky drawable
     * takes just the weather type.
     */
    public void initBackgrounds(int backgroundStyle) {
        if (dynamicBackground.getBackground() == null && animationState == 0) {
            dynamicBackground.setBackground(new DynamicBackground(getContext().getResources()));
            setDynamicBackgroundWeatherTypeAndIsNight(backgroundStyle);
            SensorHandler.getInstance().setDynamicBackground((DynamicBackground) dynamicBackground.getBackground());
        }
        if (dynamicSkyBackground.getBackground() == null && animationState == 0) {
            dynamicSkyBackground.setBackground(new DynamicSkyBackground(getContext().getResources()));
            setDynamicBackgroundWeatherTypeAndIsNight(backgroundStyle);
            SensorHandler.getInstance().setDynamicSkyBackground((DynamicSkyBackground) dynamicSkyBackground.getBackground());
        }
    }

    public void startAnimation() {
        Drawable drawable = dynamicBackground.getBackground();
        if (drawable instanceof DynamicBackground) {
            ((DynamicBackground) drawable).start();
        }
        Drawable drawableSky = dynamicSkyBackground.getBackground();
        if (drawableSky instanceof DynamicSkyBackground) {
            ((DynamicSkyBackground) drawableSky).start();
        }
    }

    /**
     * Releases each drawable and cancels its scheduled frames, then clears the background even if
     * it is not a dynamic one. Afterwards getCurrentBackground returns null, and start and pause
     * do nothing until initBackgrounds runs.
     */
    public void releaseBackgrounds() {
        Drawable drawable = dynamicBackground.getBackground();
        if (drawable instanceof DynamicBackground) {
            ((DynamicBackground) drawable).release();
            dynamicBackground.unscheduleDrawable(drawable);
        }
        dynamicBackground.setBackground(null);

        Drawable drawableSky = dynamicSkyBackground.getBackground();
        if (drawableSky instanceof DynamicSkyBackground) {
            ((DynamicSkyBackground) drawableSky).release();
            dynamicSkyBackground.unscheduleDrawable(drawableSky);
        }
        dynamicSkyBackground.setBackground(null);
    }

    public void pauseAnimation() {
        Drawable drawable = dynamicBackground.getBackground();
        if (drawable instanceof DynamicBackground) {
            ((DynamicBackground) drawable).pause();
        }
        Drawable drawableSky = dynamicSkyBackground.getBackground();
        if (drawableSky instanceof DynamicSkyBackground) {
            ((DynamicSkyBackground) drawableSky).pause();
        }
    }

    /**
     * An unchanged flag returns at once. Otherwise the drawables are created if missing and the
     * new value is pushed; new drawables get it twice, once inside initBackgrounds and once here.
     */
    public void setNight(boolean night, int backgroundStyle) {
        if (this.night != night) {
            this.night = night;

            initBackgrounds(backgroundStyle);
            setDynamicBackgroundWeatherTypeAndIsNight(backgroundStyle);
        }
    }

    /**
     * Compares intensity by exact double equality, so 0.5 against 0.5 is skipped, while a type
     * change alone with the same intensity triggers an update.
     */
    public void setWeather(int weatherType, double intensity, int backgroundStyle) {
        if (this.weatherType != weatherType || this.weatherIntensity != intensity) {
            this.weatherType = weatherType;
            this.weatherIntensity = intensity;

            initBackgrounds(backgroundStyle);
            setDynamicBackgroundWeatherTypeAndIsNight(backgroundStyle);
        }
    }

    /**
     * The instanceof checks also filter out null backgrounds. The sky drawable gets only the
     * weather type, without intensity, night flag or style.
     */
    private void setDynamicBackgroundWeatherTypeAndIsNight(int backgroundStyle) {
        Drawable drawable = dynamicBackground.getBackground();
        Drawable skyDrawable = dynamicSkyBackground.getBackground();
        if (dynamicBackground.getBackground() != null) {
            if (dynamicBackground.getBackground() instanceof DynamicBackground) {
                if (animationState == 0) {
                    ((DynamicBackground) drawable).setWeather(weatherType, weatherIntensity,
                            night, backgroundStyle);
                }
            }
        }

        if (dynamicSkyBackground.getBackground() != null) {
            if (dynamicSkyBackground.getBackground() instanceof DynamicSkyBackground) {
                if (animationState == 0) {
                    ((DynamicSkyBackground) skyDrawable).setWeatherType(weatherType);
                }
            }
        }
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    public Drawable getCurrentBackground() {
        return dynamicBackground.getBackground();
    }

    public Drawable getCurrentSkyBackground() {
        return dynamicSkyBackground.getBackground();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must run before any other method, since every background call dereferences
        // both ImageViews.
        dynamicBackground = (ImageView) findViewById(R.id.dynamic_background);
        dynamicSkyBackground = (ImageView) findViewById(R.id.dynamic_sky_background);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Parcelable superState = ((Bundle) state).getParcelable("superState");
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("superState", superState);
        return state;
    }
}
