/*
 * Keeps each panel of the hourly table aware of which horizontal part of it is on screen, so its
 * content can follow the scroll. After inflation it finds the table and reads the display width.
 * Every layout and scroll then recomputes left and right borders for all panels, refreshing on
 * layout but not on scroll.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.view.ContentInVisibleAreaView;
import pro.caltalio.miweather8.view.FlingVelocityControlableHorizontalScrollView;

public class HourlyForecastScrollView extends FlingVelocityControlableHorizontalScrollView {
    private HourlyForecastTable table;
    private int[] location = new int[2];
    private int screenWidth;

    public HourlyForecastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HourlyForecastScrollView(Context context) {
        super(context);
    }

    public HourlyForecastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Borders are in the child's own coordinates, derived from its on-screen x. A child at x = -30
     * with width 200 gets left border 30, and a child at x = 300 with width 200 on a 400-pixel
     * screen gets right border 100. Fully visible children get 0 and their own width. Every table
     * child must be a ContentInVisibleAreaView or the cast fails.
     */
    public void calculateAllViewsVisibleArea(boolean needRefresh) {
        for (int i = 0; i < table.getChildCount(); i++) {
            ContentInVisibleAreaView contentInVisibleAreaView = (ContentInVisibleAreaView) table.getChildAt(i);
            contentInVisibleAreaView.getLocationOnScreen(location);
            if (location[0] < 0 && location[0] + contentInVisibleAreaView.getWidth() >= 0)
                contentInVisibleAreaView.setLeftBorad(0 - location[0]);
            else
                contentInVisibleAreaView.setLeftBorad(0);
            if (location[0] + contentInVisibleAreaView.getWidth() > screenWidth && location[0] <= screenWidth) {
                int rightDistance = screenWidth - location[0];
                contentInVisibleAreaView.setRightBorad(rightDistance);
            } else {
                contentInVisibleAreaView.setRightBorad(contentInVisibleAreaView.getWidth());
            }
            contentInVisibleAreaView.startTrans(needRefresh);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        table = (HourlyForecastTable) findViewById(R.id.data_part);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        calculateAllViewsVisibleArea(true);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        calculateAllViewsVisibleArea(false);
    }
}
