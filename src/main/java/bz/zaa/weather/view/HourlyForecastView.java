package bz.zaa.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import app.weather.lib.utils.FormatUtils;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.Hourly;

/** The hourly forecast as a row of columns: local hour, temperature and condition of each hour. */
public class HourlyForecastView extends LinearLayout {

    public HourlyForecastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(CityBean city, List<Hourly> hourly) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (Hourly hour : hourly) {
            TextView column = new TextView(getContext());
            column.setGravity(Gravity.CENTER);
            column.setPadding(padding, 0, padding, 0);
            column.setText(FormatUtils.INSTANCE.formatTimeInZone(hour.getTime(), city.getTimeZone()) + "\n"
                    + FormatUtils.INSTANCE.formatTemperature(hour.getTemperature()) + "°\n" + hour.getSummary());
            addView(column);
        }
    }
}
