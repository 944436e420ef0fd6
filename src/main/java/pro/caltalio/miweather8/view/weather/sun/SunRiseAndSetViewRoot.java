/*
 * Pairs the sun arc with a moon panel and fills both from one city. setData hides the block when
 * the city or its weather is missing; otherwise it shows the block, passes the city to
 * SunRiseAndSetView and fills the moon phase, name and rise and set times for now. Animation calls
 * are passed straight to the sun view.
 */
package pro.caltalio.miweather8.view.weather.sun;

import util.AppUtils;
import util.MoonData;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.moonphase.MoonView;
import pro.caltalio.miweather8.structures.CityData;

public class SunRiseAndSetViewRoot extends LinearLayout {

    public LinearLayout moonContainer;
    public SunRiseAndSetView sunView;
    public MoonView moonIcon;
    public TextView moonName;
    public TextView moonRise, moonSet;

    private void setCurrentMoon(CityData cityData) {
        Calendar now = Calendar.getInstance();
        double lat = AppUtils.toDouble(cityData.getLatitude(), 0);
        double lng = AppUtils.toDouble(cityData.getLongitude(), 0);
        MoonData moonData = new MoonData(now, lat, lng);

        // Any exception while filling the moon widgets hides only the moon panel and leaves the
        // sun arc shown.
        try {
            moonIcon.setMoon(moonData);
            moonName.setText(getContext().getString(moonData.getNameResId()));
            moonRise.setText(getContext().getString(R.string.moon_rise, moonData.getRiseTime()));
            moonSet.setText(getContext().getString(R.string.moon_set, moonData.getSetTime()));
            moonContainer.setVisibility(VISIBLE);
        } catch (Exception e) {
            moonContainer.setVisibility(GONE);
        }
    }

    public SunRiseAndSetViewRoot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunRiseAndSetViewRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated layout; the views are looked up once here and used
        // by setData.
        moonContainer = findViewById(R.id.sun_and_moon_moon_view);
        sunView = findViewById(R.id.sun_and_moon_sun_view);
        moonIcon = findViewById(R.id.moon_icon);
        moonName = findViewById(R.id.moon_name);
        moonRise = findViewById(R.id.moon_rise);
        moonSet = findViewById(R.id.moon_set);

        moonContainer.setOnClickListener(this::onMoonClick);
        // The block stays hidden until setData gets a city that has weather.
        setVisibility(GONE);
    }

    public final void onMoonClick(View v) {
        AppUtils.handleMoonClick(getContext());
    }


    public void setData(CityData cityData) {
        if (cityData == null) {
            setVisibility(GONE);
            return;
        }

        if (cityData.getWeather() == null) {
            setVisibility(GONE);
            return;
        }

        // Shows the block again, though the sun view may still hide itself when sunrise equals
        // sunset.
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
        }

        sunView.setData(cityData);
        setCurrentMoon(cityData);
    }

    public void startSunAnimation() {
        sunView.startAnimation();
    }

    public void setHasAnimated(boolean hasAnimated) {
        sunView.setHasAnimated(hasAnimated);
    }
}
