/*
 * Builds one centred text column per hourly entry: the hour in the city's time zone, the
 * temperature and the summary stacked, with the weather icon above, tinted with the applied skin
 * colour when there is one. Each setData call replaces all columns.
 */
package bz.zaa.weather.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import app.weather.lib.utils.FormatUtils;
import bz.zaa.weather.bean.CityBean;
import bz.zaa.weather.bean.Hourly;
import bz.zaa.weather.bean.IconsSkin;

/**
 * The hourly forecast as a row of columns: local hour, weather icon (in the colour of the skin
 * applied in themes), temperature and condition of each hour.
 */
public class HourlyForecastView extends LinearLayout {

    public HourlyForecastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(CityBean city, List<Hourly> hourly) {
        removeAllViews();
        // 8dp in pixels, used both as side padding and as the icon's unit of size.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Null means no skin colour, and the icons keep their own colours.
        Integer skinColor = IconsSkin.appliedColor();
        for (Hourly hour : hourly) {
            TextView column = new TextView(getContext());
            column.setGravity(Gravity.CENTER);
            column.setPadding(padding, 0, padding, 0);
            column.setText(FormatUtils.INSTANCE.formatTimeInZone(hour.getTime(), city.getTimeZone()) + "\n"
                    + FormatUtils.INSTANCE.formatTemperature(hour.getTemperature()) + "°\n" + hour.getSummary());
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // uses of the same icon resource.
            Drawable icon = getContext().getDrawable(IconsSkin.iconOf(getContext(), hour.getIcon())).mutate();
            if (skinColor != null) icon.setColorFilter(new PorterDuffColorFilter(skinColor, PorterDuff.Mode.SRC_ATOP));
            // A square four paddings wide, which is 32dp.
            icon.setBounds(0, 0, 4 * padding, 4 * padding);
            column.setCompoundDrawables(null, icon, null, null);
            addView(column);
        }
    }
}
