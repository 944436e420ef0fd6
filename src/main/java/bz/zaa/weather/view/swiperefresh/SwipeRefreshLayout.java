/*
 * Turns a downward pull from the top of its content into a refresh request. onInterceptTouchEvent
 * records where a gesture starts and claims it once it moves down past the touch slop while no
 * child can scroll up. onTouchEvent then waits for the lift and, past the trigger distance, shows
 * the spinner and notifies the listener. The refreshing flag stays set until setRefreshing(false),
 * and new pulls are ignored meanwhile.
 */
package bz.zaa.weather.view.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Pull to refresh: a downward drag that starts while the content is scrolled to its top, and runs
 * longer than the trigger distance, shows the spinner and calls the {@link OnRefreshListener}.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /** Called when the user asks for a refresh by pulling down. */
    public interface OnRefreshListener {
        void onTriggered();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public SwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp in pixels, measured from the down position, not from where dragging began.
        triggerDistance = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // A 40dp spinner, centred horizontally and placed one spinner height below the top.
        params.topMargin = size;
        addView(spinner, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        // Raises the spinner above children added after it, which would otherwise draw over it.
        spinner.bringToFront();
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child that can still scroll up means the pull belongs to that child.
            if (child != spinner && child.canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, every touch passes to the content.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && contentAtTop()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // Only a lift past the trigger distance counts. At density 2 that is 128 pixels, so a
            // 100-pixel pull ends with no refresh.
            if (action == MotionEvent.ACTION_UP && event.getY() - downY > triggerDistance) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onTriggered();
                }
            }
        }
        // Moves during a drag are consumed without moving anything on screen.
        return true;
    }
}
