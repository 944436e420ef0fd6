/*
 * Shows a list of daily forecast rows, skipping the first day of the data and starting from the
 * second. onFinishInflate caches the row container and wires the "more" button, so it must run
 * before setData or any draw. setData stores the DailyWeather in a field and fills as many rows as
 * there are both rows and remaining days; rows beyond that stay hidden. dispatchDraw reads that
 * same field to decide whether to draw dividers. The "more" button passes the stored forecast and
 * the night flag to Prefs.showDailyForecast. setIsNight affects only rows filled by later setData
 * calls.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pro.caltalio.miweather8.AppFonts;
import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.data.DailyWeather;
import pro.caltalio.miweather8.data.WeatherData;
import pro.caltalio.miweather8.util.Prefs;

public class DailyForecast extends LinearLayout {
    boolean isNight;
    DailyWeather forecast;
    private LinearLayout infoPart = null;
    private TextView moreButton;
    private Paint linePaint;

    public DailyForecast(Context context) {
        super(context);
        linePaint = new Paint();
        initPaint();
    }

    public DailyForecast(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        initPaint();
    }

    public DailyForecast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint = new Paint();
        initPaint();
    }

    private void initPaint() {
        linePaint.setColor(getContext().getResources().getColor(R.color.split_line));
    }

    /**
     * Nothing is drawn until setData has stored a forecast. Every row except the last gets a
     * divider that starts to the right of its icon. The last row gets a full-width line at its
     * bottom edge.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (forecast != null) {
            for (int i = 0; i < infoPart.getChildCount() - 1; i++) {
                View child = infoPart.getChildAt(i);
                View icon = child.findViewById(R.id.daily_forecast_weather_icon);
                // The divider starts after the icon's right margin; e.g. an icon at x = 20, 40 px
                // wide, with a 12 px right margin, gives startX = 72. The cast requires the icon's
                // layout params to be LinearLayout params.
                float startX = icon.getX() + icon.getWidth() + ((LinearLayout.LayoutParams) icon.getLayoutParams()).rightMargin;
                float startY = child.getHeight() + child.getY();
                float endX = getWidth();
                float endY = child.getHeight() + child.getY();
                canvas.drawLine(startX, startY, endX, endY, linePaint);
            }
            View child = infoPart.getChildAt(infoPart.getChildCount() - 1);
            canvas.drawLine(0, child.getHeight() + child.getY(), getWidth(), child.getHeight() + child.getY(), linePaint);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        infoPart = (LinearLayout) findViewById(R.id.daily_forecast_info_part);
        moreButton = (TextView) findViewById(R.id.daily_forecast_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // forecast and isNight are read when the click happens; before the first
                // successful setData, forecast is still null.
                Prefs.showDailyForecast(getContext(), forecast, isNight);
            }
        });
    }

    public void setData(WeatherData weatherData) {
        if(weatherData != null){
        DailyWeather forecast = weatherData.getDailyWeather();
        if (forecast == null) {
            // Missing daily data hides the whole view but does not clear this.forecast, so a
            // previously stored forecast is kept.
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.forecast = forecast;
            Context context = getContext();
            
            // Every row is hidden first; only rows filled below are shown again, so rows beyond
            // count stay hidden.
            for (int i = 0; i < infoPart.getChildCount(); i++) {
                infoPart.getChildAt(i).setVisibility(View.GONE);
            }

            // Day 0 is skipped, so at most dayCount - 1 rows are filled. For example, 7 days and 5
            // rows give min(6, 5) = 5 rows showing days 1 to 5, while 3 days fill 2 rows. A day
            // count of 0 gives -1, and the loop fills nothing.
            int count = Math.min(forecast.getDayCount() - 1, infoPart.getChildCount());

            for (int i = 0; i < count; i++) {
                View child = infoPart.getChildAt(i);
                // Row i shows day i + 1 for every field, including the weather type used for the
                // icon.
                String date = forecast.getDate(i + 1, context);
                String weather = forecast.getWeatherName(i + 1, isNight, context);
                String aqi = forecast.getAqi(i + 1, context);
                String temperature = forecast.getTemperature(i + 1, context);

                int weatherId = forecast.getWeatherType(i + 1);
                TextView weatherTv = (TextView) child.findViewById(R.id.daily_forecast_item_weather);
                TextView tempTv = (TextView) child.findViewById(R.id.daily_forecast_item_temperature);
                tempTv.setTypeface(AppFonts.regular);
                TextView dateTv = (TextView) child.findViewById(R.id.daily_forecast_item_date);
                TextView aqiTv = (TextView) child.findViewById(R.id.daily_forecast_item_aqi);
                ImageView icon = (ImageView) child.findViewById(R.id.daily_forecast_weather_icon);

                icon.setImageResource(WeatherData.getWeatherIconRes(weatherId));
                View split = child.findViewById(R.id.daily_forecast_item_split);

                weatherTv.setText(weather);
                tempTv.setText(temperature);
                dateTv.setText(date);

                // An empty AQI hides both the AQI text and the split next to it.
                aqiTv.setVisibility(TextUtils.isEmpty(aqi) ? View.GONE : View.VISIBLE);
                aqiTv.setText(aqi);
                split.setVisibility(aqiTv.getVisibility());

                child.setVisibility(View.VISIBLE);
            }
            moreButton.setText(getContext().getString(R.string.daily_forcast_drawer_on_top));
        }
    }
}

    /**
     * Only stored here; the new value is used by the next setData call and by the "more" button.
     */
    public void setIsNight(boolean isNight) {
        this.isNight = isNight;
    }
}
