/*
 * A paging screen container that reports the current page to a listener after each snap settles.
 * It also declines to take over touches that land vertically inside the current page's hourly or
 * daily forecast views. snapToScreen passes itself as the SnapListener, so onSnapEnd runs when a
 * snap finishes. lastScreenIndex, also updated by setCurrentScreen, keeps the same page from being
 * reported twice.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.ui.miui.ScreenView;

public class WeatherScreenView extends ScreenView implements ScreenView.SnapListener {
    public boolean canScroll;
    /**
     * Last page reported or set directly; it starts at 0, so a snap that ends on page 0 before any
     * page change notifies nothing.
     */
    public int lastScreenIndex;
    /**
     * Must be set before any snap lands on a new page, since onSnapEnd calls it directly.
     */
    public OnPageChangedListener pageChangedListener;
    /**
     * Reused buffer for getLocationOnScreen so touch checks need no allocation; index 1 holds the
     * view's top edge in screen pixels.
     */
    public int[] screenLocation;

    public interface OnPageChangedListener {
        void onPageChanged(int i);
    }

    @Override
    public void onSnapStart(ScreenView screenView) {
    }

    @Override
    public void onSnapEnd(ScreenView screenView) {
        int currentScreenIndex = getCurrentScreenIndex();
        // Example: from page 0, a snap to page 2 reports 2 once, and a later snap that settles on
        // page 2 again reports nothing.
        if (currentScreenIndex != this.lastScreenIndex) {
            this.pageChangedListener.onPageChanged(currentScreenIndex);
            this.lastScreenIndex = currentScreenIndex;
        }
    }

    @Override
    public void snapToScreen(int screen, int velocity) {
        snapToScreenAndNotify(screen, velocity, this);
    }

    public WeatherScreenView(Context context) {
        this(context, null);
    }

    public WeatherScreenView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.canScroll = true;
        this.lastScreenIndex = 0;
        this.screenLocation = new int[2];
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        View currentScreen = getCurrentScreen();
        if (currentScreen != null) {
            // Touches inside the forecast lists are left to those lists
            View findViewById = currentScreen.findViewById(R.id.hourly_forecast);
            if (findViewById != null) {
                findViewById.getLocationOnScreen(this.screenLocation);
                // Strict bounds in raw screen coordinates: with a list top at 400 and height 300,
                // a touch at y 500 is left to the list, while y 400 or 700 falls through.
                if (motionEvent.getRawY() > ((float) this.screenLocation[1]) && motionEvent.getRawY() < ((float) (this.screenLocation[1] + findViewById.getHeight()))) {
                    return false;
                }
            }
            findViewById = currentScreen.findViewById(R.id.daily_forecast);
            if (findViewById != null) {
                findViewById.getLocationOnScreen(this.screenLocation);
                if (motionEvent.getRawY() > ((float) this.screenLocation[1]) && motionEvent.getRawY() < ((float) (this.screenLocation[1] + findViewById.getHeight()))) {
                    return false;
                }
            }
        }
        // When canScroll is false the superclass is not consulted and the touch is never
        // intercepted.
        return this.canScroll && super.onInterceptTouchEvent(motionEvent);
    }

    public void setCanScroll(boolean z) {
        this.canScroll = z;
    }

    @Override
    public void setCurrentScreen(int i) {
        super.setCurrentScreen(i);
        // Keeping this in step means a later snap back onto this same page is not reported as a
        // change.
        this.lastScreenIndex = i;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.pageChangedListener = onPageChangedListener;
    }
}
