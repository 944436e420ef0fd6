/*
 * Lays its children out side by side, one full inner width apiece, and shows one at a time by
 * scrolling the group horizontally to currentScreen times the width. Touch handling is split in
 * two. onInterceptTouchEvent takes over a gesture once it turns mostly horizontal, and
 * onTouchEvent then drags the scroll position. On release, a target screen is picked from the
 * position and fling velocity and handed to snapToScreenAndNotify, which starts the Scroller.
 * computeScroll then steps the scroll each frame and reports onSnapEnd to the stored SnapListener.
 */
package pro.caltalio.miweather8.ui.miui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

/**
 * Horizontal pager: its children are full-size screens laid side by side; a swipe snaps to the
 * neighbouring screen.
 */
public class ScreenView extends ViewGroup {
    public int currentScreen = 0;
    /**
     * Fraction of the width the drag may pass beyond either end; at 0.2 with a 1000 px width, 200
     * px past the first or last screen.
     */
    public float overScrollRatio = 0.0f;
    public float overshootTension = 0.0f;
    /**
     * A move counts as horizontal while its vertical travel stays below this share of its
     * horizontal travel plus the touch slop.
     */
    public float confirmHorizontalScrollRatio = 0.5f;
    public int screenTransitionType = 0;
    public Scroller scroller;
    public VelocityTracker velocityTracker;
    public SnapListener snapListener;
    public boolean dragging = false;
    public float downX;
    public float downY;
    public float lastX;
    public final int touchSlop;

    /** Told when a snap begins and when it settles. */
    public interface SnapListener {
        void onSnapStart(ScreenView screenView);

        void onSnapEnd(ScreenView screenView);
    }

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOverScrollRatio(float ratio) {
        overScrollRatio = ratio;
    }

    public void setOvershootTension(float tension) {
        overshootTension = tension;
        // Snaps run with an overshoot curve of this tension; a snap already running on the old
        // scroller is dropped with it.
        scroller = new Scroller(getContext(), new OvershootInterpolator(tension));
    }

    public void setConfirmHorizontalScrollRatio(float ratio) {
        confirmHorizontalScrollRatio = ratio;
    }

    public void setScreenTransitionType(int type) {
        screenTransitionType = type;
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getCurrentScreen() {
        return getChildAt(currentScreen);
    }

    public int getCurrentScreenIndex() {
        return currentScreen;
    }

    public void setCurrentScreen(int screen) {
        // Out-of-range indexes are clamped; with no children this gives 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scroller.forceFinished(true);
        scrollTo(currentScreen * getWidth(), 0);
        invalidate();
    }

    public void removeScreen(int index) {
        if (index >= 0 && index < getChildCount()) {
            removeViewAt(index);
            // Only when the removed screen left the current index past the end does the view jump
            // to the new last screen.
            if (currentScreen >= getChildCount()) {
                setCurrentScreen(getChildCount() - 1);
            }
        }
    }

    public void removeAllScreens() {
        removeAllViews();
        currentScreen = 0;
        scrollTo(0, 0);
    }

    public void snapToScreen(int screen, int velocity) {
        snapToScreenAndNotify(screen, velocity, snapListener);
    }

    /** Scrolls to the screen; the listener hears the start now and the end when the scroll settles. */
    public void snapToScreenAndNotify(int screen, int velocity, SnapListener listener) {
        // snapToScreen passes the stored listener back in, so it stays in place; computeScroll
        // later reports the end to whatever is stored here.
        snapListener = listener;
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = currentScreen * getWidth() - getScrollX();
        // Two milliseconds per pixel plus 100, capped at 400: 100 px takes 300 ms, a full 1080 px
        // screen 400 ms.
        int duration = Math.min(Math.abs(dx) * 2 + 100, 400);
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        if (listener != null) {
            listener.onSnapStart(this);
        }
        invalidate();
        // With nothing to scroll, computeScroll would see no running scroll, so the end is
        // reported here.
        if (dx == 0) {
            scroller.forceFinished(true);
            if (listener != null) {
                listener.onSnapEnd(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
            // The frame that reaches the target both scrolls there and fires onSnapEnd.
            if (scroller.isFinished() && snapListener != null) {
                snapListener.onSnapEnd(this);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Screen i starts i widths to the right, so scrolling to i times the width brings it
            // into view.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // A snap in progress keeps its position; otherwise a change in size realigns the current
        // screen.
        if (scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch landing while a snap is still moving is caught at once, so it can stop
                // that snap.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // With an 8 px slop and ratio 0.5, a 40 px sideways move allows up to 27 px
                // vertical travel (under 28); 30 px leaves the gesture to the child.
                if (dx > touchSlop && dy < dx * confirmHorizontalScrollRatio + touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int max = (getChildCount() - 1) * getWidth();
                // Moving the finger left raises the scroll position, and the result is clamped to
                // the content plus the overscroll margin.
                float x = getScrollX() + lastX - ev.getX();
                float over = getWidth() * overScrollRatio;
                scrollTo((int) Math.max(-over, Math.min(x, max + over)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, so the 600 thresholds below are a fling speed in px/s.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                // Rounds to the nearest screen: width 1000 and scroll 1400 give (1400+500)/1000 =
                // 1.
                int target = getWidth() == 0 ? currentScreen : (getScrollX() + getWidth() / 2) / getWidth();
                // A quick fling moves one screen toward its direction even when the drag was
                // short: from screen 1, a fling of +800 px/s (finger right) with target 1 turns
                // into screen 0.
                if (velocity > 600 && target >= currentScreen) {
                    target = currentScreen - 1;
                } else if (velocity < -600 && target <= currentScreen) {
                    target = currentScreen + 1;
                }
                snapToScreen(target, velocity);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }
}
