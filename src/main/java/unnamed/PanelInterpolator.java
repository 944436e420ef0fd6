package unnamed;

import android.view.animation.Interpolator;

/**
 * The menu panel's motion: ease in and out (cubic).
 */
public class PanelInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }
}
