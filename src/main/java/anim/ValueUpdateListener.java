package anim;

import android.animation.ValueAnimator;

import bz.zaa.weather.view.sky.SunView;

/**
 * Animator listener shared by the sky views; [kind] selects the target. Kind 2 moves the sun or
 * moon of a {@link SunView} along its arc.
 */
public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Object target;
    private final int kind;

    public ValueUpdateListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            default:
                SunView view = (SunView) target;
                view.sweepAngle = (float) animation.getAnimatedValue();
                view.invalidate();
        }
    }
}
