/*
 * Shows the moon for today at the device's last known location, plus a list of the following 31
 * days. onCreate first refreshes latitude and longitude from the last network or GPS fix, saving
 * them to default shared preferences when one is found. init then looks up the views, fills in
 * today's details through updateMoonInfo and hands the day list to a MoonDaysAdapter. With no
 * permission or no fix, the coordinates stay at 0.0.
 */
package pro.caltalio.miweather8.ui.activity;

import core.AppUtils;
import core.BaseActivity;
import core.DeviceCheck;
import common.MoonData;
import core.MoonDaysAdapter;
import core.ThemeManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.moonphase.MoonView;

public class ActivityMoonPhases
extends BaseActivity {
    public TextView moonNameView;
    public TextView illuminatedView;
    public TextView angleView;
    public TextView distanceView;
    public TextView zodiacView;
    public TextView riseSetView;
    public TextView moonDateView;
    public TextView moonAgeView;
    public MoonView moonView;
    /**
     * Every MoonData built here uses these coordinates.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    public boolean welcomeShown = false;

    public final Location findLastLocation() {
        // Without location permission no provider is asked and null is returned.
        if (!DeviceCheck.hasLocationPermission(this)) {
            return null;
        }
        LocationManager locationManager = (LocationManager)this.getSystemService("location");
        // The network provider is tried first, then GPS. Exceptions from either are swallowed, so
        // a failing provider falls through to the next one.
        try {
            Location location = locationManager.getLastKnownLocation("network");
            if (location != null) {
                return location;
            }
        }
        catch (Exception exception) {
        }
        try {
            Location location = locationManager.getLastKnownLocation("gps");
            if (location != null) {
                return location;
            }
        }
        catch (Exception exception) {
        }
        return null;
    }

    public final ArrayList buildMoonDays() {
        ArrayList<MoonData> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 31; ++i) {
            // The calendar moves forward before the first add, so the list starts tomorrow and
            // covers the next 31 days.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            days.add(new MoonData(calendar, this.latitude, this.longitude));
        }
        return days;
    }

    /**
     * For zh_cn and zh_tw the month is passed before the days. Otherwise the days come first.
     * The month field is 0-based, which indexes getMonths() directly.
     */
    public final String formatSinceDate(String days, Calendar calendar) {
        // Month names come from the default locale's DateFormatSymbols, while the argument order
        // depends on the app language.
        DateFormatSymbols symbols = new DateFormatSymbols();
        String language = AppUtils.getLanguage(this);
        if (!language.equals("zh_cn") && !language.equals("zh_tw")) {
            return this.getString(R.string.moon_since, new Object[]{days, symbols.getMonths()[calendar.get(Calendar.MONTH)]});
        }
        return this.getString(R.string.moon_since, new Object[]{symbols.getMonths()[calendar.get(Calendar.MONTH)], days});
    }

    private void init() {
        this.moonNameView = (TextView)this.findViewById(R.id.current_moon_name);
        this.illuminatedView = (TextView)this.findViewById(R.id.current_moon_illuminated);
        this.moonAgeView = (TextView)this.findViewById(R.id.current_moon_age);
        this.moonDateView = (TextView)this.findViewById(R.id.current_moon_date);
        this.zodiacView = (TextView)this.findViewById(R.id.current_moon_zodiac);
        this.distanceView = (TextView)this.findViewById(R.id.current_moon_distance);
        this.angleView = (TextView)this.findViewById(R.id.current_moon_angle);
        this.riseSetView = (TextView)this.findViewById(R.id.current_moon_riseset);
        ListView listView = (ListView)this.findViewById(R.id.moon_list);
        this.moonView = (MoonView)this.findViewById(R.id.current_moon_img);
        // Runs after the views are looked up, since updateMoonInfo writes to them.
        this.updateMoonInfo();
        MoonDaysAdapter adapter = new MoonDaysAdapter(this);
        adapter.setDays(this.buildMoonDays());
        listView.setAdapter(adapter);
    }

    public final void saveLocation() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Stored as floats under "latitude" and "longitude"; apply writes asynchronously.
        editor.putFloat("latitude", (float)this.latitude);
        editor.putFloat("longitude", (float)this.longitude);
        editor.apply();
    }

    public final void updateLocation() {
        Location location = this.findLastLocation();
        // With no fix, the previous values and the stored preferences stay unchanged.
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            this.saveLocation();
        }
    }

    public final void updateMoonInfo() {
        Calendar calendar = Calendar.getInstance();
        MoonData moonData = new MoonData(calendar, this.latitude, this.longitude);
        int phaseIndex = moonData.getPhaseIndex();
        this.moonView.setMoon(moonData);
        this.moonNameView.setText(this.getString(moonData.getPhaseNameRes()));
        this.illuminatedView.setText(this.getString(R.string.moon_illuminated, MoonData.formatValue(moonData.getIllumination(), 1)));
        // The three age parts are passed as separate strings to the moon_age format.
        this.moonAgeView.setText(this.getString(R.string.moon_age, String.valueOf(moonData.getAge()[0]), String.valueOf(moonData.getAge()[1]), String.valueOf(moonData.getAge()[2])));
        this.distanceView.setText(this.getString(R.string.moon_distanse, MoonData.formatValue(moonData.getDistance(), 2)));
        this.angleView.setText(this.getString(R.string.moon_angle, MoonData.formatValue(moonData.getAngle(), 2)));
        // Rise and set are joined into one line with four spaces.
        this.riseSetView.setText(this.getString(R.string.moon_rise, moonData.getRise()) + "    " + this.getString(R.string.moon_set, moonData.getSet()));
        this.zodiacView.setText(this.getString(R.string.moon_zodiac, this.getString(moonData.getZodiacRes())));
        // Step back day by day until the phase differs, to find when the current phase began.
        boolean found = false;
        while (!found) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            MoonData earlier = new MoonData(calendar, this.latitude, this.longitude);
            if (earlier.getPhaseIndex() == phaseIndex) continue;
            // Example: today is the 15th and the phase began on the 12th. Stepping back reaches
            // the 11th with another phase, and one day forward gives 12, so days is "12-15". A
            // phase that began today gives just "15". Across a month end the result reads like
            // "30-2", with the month taken from the start day.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int startDay = calendar.get(Calendar.DAY_OF_MONTH);
            String days = today == startDay ? String.valueOf(startDay) : String.valueOf(startDay) + "-" + String.valueOf(today);
            this.moonDateView.setText(this.formatSinceDate(days, calendar));
            found = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The counter is reset only when welcomeShown is false and the count is above 6: 7 resets
        // to 0, while 6 stays.
        if (!this.welcomeShown && ThemeManager.Counter.getCount(this) > 6) {
            ThemeManager.Counter.setCount(this, 0);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_moon_phases);
        setupToolbar(true);
        // Location is refreshed before init so that today's data and the day list use the new
        // coordinates.
        this.updateLocation();
        this.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
