package unnamed;

import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

import common.DynamicBackground;
import common.DynamicSkyBackground;

/**
 * Shifts the pages' animated backgrounds with the device's sideways tilt (accelerometer x). The
 * main screen keeps one; the pages register their backgrounds with it through getInstance.
 */
public class SensorHandler implements SensorEventListener {
    public static SensorHandler instance;
    public final ArrayList<Drawable> backgrounds = new ArrayList<>();

    public SensorHandler() {
        instance = this;
    }

    /** The handler made last, made now if there is none. */
    public static SensorHandler getInstance() {
        return instance != null ? instance : new SensorHandler();
    }

    public void setDynamicBackground(DynamicBackground background) {
        add(background);
    }

    public void setDynamicSkyBackground(DynamicSkyBackground background) {
        add(background);
    }

    public void add(Drawable background) {
        backgrounds.add(background);
    }

    public void clear() {
        backgrounds.clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float tilt = Math.max(-1, Math.min(1, event.values[0] / 9.81f));
        for (Drawable background : backgrounds) {
            if (background instanceof DynamicBackground) {
                ((DynamicBackground) background).setTilt(tilt);
            } else if (background instanceof DynamicSkyBackground) {
                ((DynamicSkyBackground) background).setTilt(tilt);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
