/*
 * Shows every weather alert for one city as a list. onCreate reads the city name and a WeatherData
 * from the intent and takes its alert list. initViews then inflates one row per alert into the
 * line-split layout and fills each row through bindAlertItem. Alerts published more than a day ago
 * are reported to NotificationHelper while their rows are bound. Once the window gains focus and
 * sizes are known, onWindowFocusChanged sets the divider line span and aligns each level icon with
 * its title.
 */
package pro.caltalio.miweather8.ui.activity;

import core.AppUtils;
import core.BaseActivity;
import core.NotificationHelper;
import core.PullStateListener;
import core.ThemeManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.Alert;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.view.LineSplitedLinearLayout;

public class ActivityAlertDetailView extends BaseActivity {
    /**
     * Indexed by Alert.getLevelIndex(): 0 yellow, 1 blue, 2 orange, 3 red, 4 white; bindAlertItem
     * checks the index against this length before using it.
     */
    public static final int[] alertLevelIcons = new int[]{R.drawable.alert_yellow_circle,
            R.drawable.alert_blue_circle, R.drawable.alert_orange_circle, R.drawable.alert_red_circle,
            R.drawable.alert_white_circle};
    /**
     * Holds Alert items; onCreate sets it to null when no WeatherData arrives, and initViews
     * checks for that.
     */
    public ArrayList alerts = new ArrayList();
    public String cityName;
    public LineSplitedLinearLayout lineLayout;
    public LayoutInflater inflater = null;
    public WeatherData weatherData;

    /**
     * Fills one inflated alert_detail_item row; a null alert leaves the row blank, but initViews
     * still adds that row.
     */
    public void bindAlertItem(View view, Alert alert) {
        ImageView alertLevel;
        String title;
        if (alert != null) {
            alertLevel = (ImageView) view.findViewById(R.id.activity_alert_level);
            TextView alertTitle = (TextView) view.findViewById(R.id.activity_alert_title);
            TextView alertDetails = (TextView) view.findViewById(R.id.activity_alert_details);
            TextView pubTime = (TextView) view.findViewById(R.id.activity_alert_detail_pubtime);
            int levelIndex = alert.getLevelIndex();
            // An index outside 0..4 keeps whatever icon the layout supplies and uses the bare type
            // label as the title; for example, index 3 shows the red circle with a title built
            // from the label and alert.getLevel().
            if (levelIndex < 0 || levelIndex >= alertLevelIcons.length) {
                title = alertTypeLabel(alert.getDescription());
            } else {
                alertLevel.setImageResource(alertLevelIcons[levelIndex]);
                title = getString(R.string.activity_alert_detail_title, alertTypeLabel(alert.getDescription()), alert.getLevel());
            }
            alertTitle.setText(title);
            pubTime.setText(AppUtils.formatTime(alert.getTimeMillis(this), this));
            alertDetails.setText(alert.getDetail());
            // Alerts published more than a day ago
            if (this.weatherData != null && System.currentTimeMillis() - alert.getTimeMillis(this) > 86400000) {
                // Records state 1 under this city's id and the alert's time key; the city id comes
                // from weatherData, so nothing is recorded without it.
                NotificationHelper.updateAlertState(this, this.weatherData.getCityId(), alert.getTimeKey(), 1);
            }
        }
    }

    public final void initViews() {
        this.lineLayout = (LineSplitedLinearLayout) findViewById(R.id.activity_alert_item_list);
        findViewById(R.id.activity_alert_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only leaves the screen; no rows are removed.
                ActivityAlertDetailView.this.onBackPressed();
            }
        });
        if (this.alerts != null) {
            for (int i = 0; i < this.alerts.size(); i++) {
                View child = this.inflater.inflate(R.layout.alert_detail_item, this.lineLayout, false);
                bindAlertItem(child, (Alert) this.alerts.get(i));
                this.lineLayout.addView(child);
            }
        }
        ((TextView) findViewById(R.id.city_name)).setText(this.cityName);
        this.lineLayout.setLineColor(getResources().getColor(R.color.activity_alert_detail_line_color));
    }

    /**
     * Matches six type names case-insensitively and returns the localized label; any other text
     * comes back unchanged, and a null argument throws NullPointerException at the first
     * comparison.
     */
    public final String alertTypeLabel(String str) {
        if (str.equalsIgnoreCase("Rain")) {
            return getString(R.string.activity_main_alert_type_rain);
        }
        if (str.equalsIgnoreCase("Ice")) {
            return getString(R.string.activity_main_alert_type_ice);
        }
        if (str.equalsIgnoreCase("Snow")) {
            return getString(R.string.activity_main_alert_type_snow);
        }
        if (str.equalsIgnoreCase("Wind")) {
            return getString(R.string.activity_main_alert_type_wind);
        }
        if (str.equalsIgnoreCase("WindGust")) {
            return getString(R.string.activity_main_alert_type_wind_gusts);
        }
        return str.equalsIgnoreCase("Thunderstorm") ? getString(R.string.activity_main_alert_type_tstorm) : str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_detail);
        boolean isLight = ThemeManager.ThemeMode.getThemeStyle(this) == ThemeManager.ThemeMode.ThemeStyle.LIGHT;
        new PullStateListener(this).setLightMode(isLight);
        this.cityName = getIntent().getStringExtra("city_name");
        this.weatherData = (WeatherData) getIntent().getParcelableExtra("intent_key_weatherdata");
        this.inflater = LayoutInflater.from(this);
        this.alerts = this.weatherData == null ? null : this.weatherData.getAlerts();
        // Must run after inflater and alerts are set, because it uses both.
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.lineLayout.setStart(getResources().getDimensionPixelOffset(R.dimen.activity_alert_detai_line_start));
        // Runs after layout, so getWidth is real, and the end mirrors the start inset: width 1080
        // with offset 40 draws from 40 to 1040.
        this.lineLayout.setEnd(this.lineLayout.getWidth() - getResources().getDimensionPixelOffset(R.dimen.activity_alert_detai_line_start));
        for (int i = 0; i < this.lineLayout.getChildCount(); i++) {
            View child = this.lineLayout.getChildAt(i);
            ImageView level = (ImageView) child.findViewById(R.id.activity_alert_level);
            // Halved as an int before the cast: a 60 px title and a 40 px icon give a 10 px shift.
            // The value is absolute, so repeated focus changes don't add up.
            level.setTranslationY((float) ((child.findViewById(R.id.activity_alert_title).getHeight() - level.getHeight()) / 2));
        }
    }
}
