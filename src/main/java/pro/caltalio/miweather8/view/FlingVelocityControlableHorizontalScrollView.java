/*
 * A horizontal scroller that speeds up flings by multiplying each fling velocity by flingScale,
 * which is 1.5 by default. It takes a touch gesture away from its children once the finger's
 * horizontal travel since ACTION_DOWN exceeds its vertical travel. All other events go through the
 * default interception.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FlingVelocityControlableHorizontalScrollView extends HorizontalScrollView {

    public float flingScale = 1.5f;
    public float lastX, lastY, totalDeltaX, totalDeltaY;

    public FlingVelocityControlableHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlingVelocityControlableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void fling(int velocity) {
        // With the default scale, a velocity of 1000 becomes 1500; the cast drops any fraction.
        super.fling((int) ((float) velocity * flingScale));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals restart with each new gesture.
                totalDeltaX = totalDeltaY = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float X = event.getX();
                float Y = event.getY();
                totalDeltaX += Math.abs(X - lastX);
                totalDeltaY += Math.abs(Y - lastY);
                lastX = X;
                lastY = Y;
                // Distances are summed as absolute steps, so back-and-forth motion counts too.
                // Returning true takes the rest of the gesture away from the child views.
                if (totalDeltaX > totalDeltaY) return true;
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
