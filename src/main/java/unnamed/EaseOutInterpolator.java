package unnamed;

import android.view.animation.Interpolator;

/**
 * Starts fast and slows down (cubic ease-out).
 */
public class EaseOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        float u = 1 - t;
        return 1 - u * u * u;
    }
}
