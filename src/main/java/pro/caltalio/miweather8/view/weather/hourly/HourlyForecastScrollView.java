/*
 * Horizontal scroll view for the hourly table that, after every layout and scroll, tells each
 * table cell which horizontal part of it lies on screen so the cell can align its content.
 * onFinishInflate caches the table and the screen width that updateChildBorders relies on, so both
 * must be set before the first layout.
 */
package pro.caltalio.miweather8.view.weather.hourly;

import common.BaseScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.view.ContentInVisibleAreaView;

public class HourlyForecastScrollView extends BaseScrollView {

    public HourlyForecastTable forecastTable;
    public int screenWidth;
    public int[] location = new int[2];

    public HourlyForecastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        forecastTable = (HourlyForecastTable) findViewById(R.id.data_part);
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateChildBorders(true);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateChildBorders(false);
    }

    /**
     * Every child of the table must be a ContentInVisibleAreaView. Left border: a cell at x = -50
     * with width 200 gets 50, the width hidden off the left edge, and cells starting on screen get
     * 0. Right border: on a 1080 px screen, a cell at x = 1000 with width 200 gets 80.
     */
    public void updateChildBorders(boolean checkChildrenVisible) {
        int childCount = forecastTable.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final ContentInVisibleAreaView childView = (ContentInVisibleAreaView) forecastTable.getChildAt(i);
            childView.getLocationOnScreen(location);
            float leftBorder = location[0] < 0 && location[0] + childView.getWidth() >= 0
                    ? 0 - location[0] : 0;
            childView.setLeftBorad(leftBorder);
            // view 超出屏幕右边缘时，右边界截到屏幕宽度
            float rightBorder = (location[0] + childView.getWidth() > screenWidth && location[0] <= screenWidth)
                    ? screenWidth - location[0]
                    : childView.getWidth();
            childView.setRightBorad(rightBorder);
            childView.alignChildren(checkChildrenVisible);
        }
    }
}
