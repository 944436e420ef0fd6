/*
 * Scroll container for the daily chart. Once inflation finishes, it keeps a reference to the
 * DailyForecastTable inside it and the width of the default display. Its layout and scroll
 * callbacks only pass through to ObservableScrollView.
 */
package pro.caltalio.miweather8.view.weather.daily;

import common.ObservableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;

import pro.caltalio.miweather8.R;

public class DailyForecastScrollView extends ObservableScrollView {

    public DailyForecastTable forecastTable;
    public int[] location = new int[2];
    public int screenWidth;

    public DailyForecastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        forecastTable = (DailyForecastTable)this.findViewById(R.id.data_part);

        // Read once at inflation from the default display.
        screenWidth = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onScrollChanged (int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
