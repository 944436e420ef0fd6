/*
 * Builds the settings screen. initViews finds the preference rows and loads each stored value into
 * its switch, radio button, seek bar or summary text. bindClickListeners then attaches handlers
 * that write the user's choice back through ThemeManager, AppUtils and UpdateScheduler. onCreate
 * reads the city id and city list from the launching intent before calling the two in that order,
 * because both steps use those fields. List preferences share one pattern: a values array parallel
 * to an entries array, an index lookup that falls back to the first value, and a
 * ListDialogFragment whose selection stores the value and refreshes the row's summary. Locale,
 * theme and font-scale changes recreate the activity or restart the app.
 */
package pro.caltalio.miweather8.settings;

import common.ActivityWeatherDetails;
import common.AppUtils;
import common.BaseActivity;
import common.FormatUtils;
import common.LocaleUtils;
import common.LocationHelper;
import common.LocationInfo;
import common.ListDialogFragment;
import common.NetworkUtils;
import common.SoundPlayer;
import common.ThemeManager;
import common.UpdateScheduler;
import common.WeatherStationDialogFragment;
import common.WeatherViewsStore;
import common.WidgetUpdater;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.WeatherApplication;

/**
 * Holds the preference views found in initViews so that the listeners in bindClickListeners and
 * the summary updaters can read and change them later; each field is assigned once per activity
 * instance.
 */
public class ActivitySettings extends BaseActivity {

    /**
     * Preview player for the volume seek bar. It is replaced at the start of each drag, stopped at
     * its end, and released by the next drag or in onDestroy, so this field holds at most one
     * player at a time.
     */
    public SoundPlayer soundPlayer;

    public LinearLayout layoutGeolocation;
    public LinearLayout layoutAutoupdateInterval;
    public LinearLayout layoutUpdateOnAppStart;
    /**
     * Written during setup by updateAutoupdateIntervalSummary and later by the interval dialog's
     * selection handler.
     */
    public TextView summaryAutoupdateInterval;

    /**
     * Each radio button stands for one stored unit string. initViews checks the button whose
     * string equals the stored value, and its click listener writes that string back.
     */
    public RadioButton radioPressureAtm;
    public RadioButton radioPressureHpa;
    public RadioButton radioPressureMb;
    public RadioButton radioPressureMm;
    public RadioButton radioPressureIn;
    public RadioButton radioPressurePsi;
    public RadioButton radioWindBft;
    public RadioButton radioWindKmh;
    public RadioButton radioWindKnot;
    public RadioButton radioWindMph;
    public RadioButton radioWindMs;
    public RadioButton radioTempC;
    public RadioButton radioTempF;
    public RadioButton radioVisibilityKm;
    public RadioButton radioVisibilityMeters;
    public RadioButton radioVisibilityMiles;
    public RadioButton radioPrecipitationMm;
    public RadioButton radioPrecipitationIn;

    public LinearLayout layoutWeatherRealtimeSpider;
    public TextView summaryWeatherRealtimeSpider;

    /**
     * Visible only while the realtime provider stored for cityId is "awc"; both initViews and the
     * realtime provider dialog toggle it.
     */
    public LinearLayout layoutWeatherStation;
    public TextView summaryWeatherStation;

    public LinearLayout layoutWeatherForecastSpider;
    public TextView summaryWeatherForecastSpider;

    public TextView summaryWeatherIcons;

    public LinearLayout layoutWeatherViewsOrder;
    public TextView summaryWeatherViewsOrder;

    public SwitchCompat switchAqi; // AQI
    public LinearLayout layoutAqiDistance;
    public TextView summaryAqiDistance;

    public LinearLayout layoutNotifWeatherReport;
    public LinearLayout layoutAlerts;
    public LinearLayout layoutWeatherIconsSection;
    public LinearLayout layoutAppLocale;
    public TextView summaryAppLocale;
    public LinearLayout layoutAppTheme;
    public TextView summaryAppTheme;
    public LinearLayout layoutWeatherDetails;
    public TextView summaryWeatherDetails;
    /**
     * Assigned in initViews and used in bindClickListeners without a null check, so the layout
     * must contain these ids or the screen fails during setup.
     */
    public SwitchCompat switchRealtimeFeelslikeAsMain = null;
    public SwitchCompat switchShowPlusSign = null;
    public LinearLayout layoutPressureLevel;
    public TextView summaryPressureLevel;
    
    public LinearLayout layoutAboutSection;
    public LinearLayout layoutNotificationsSection;
    public LinearLayout layoutAdsTop;
    public ViewGroup    contentContainer;
    public SwitchCompat switchAutoupdate;
    public SwitchCompat switchUpdateOnAppStart;
    public SwitchCompat switchUpdateWifi;
    public SwitchCompat switchQuietHours;

    /**
     * Parcelable city list from the launching intent, forwarded unchanged to the alert settings
     * screen; it stays null when the intent has no such extra.
     */
    public ArrayList citybaseList;

    /**
     * City id from the launching intent. The realtime provider is read and stored per city under
     * this id, so the field must be set before initViews runs.
     */
    public String cityId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setBackEnabled(true);

        citybaseList = getIntent().getParcelableArrayListExtra("bundle_key_citybase_list");
        cityId = getIntent().getStringExtra("intent_key_city_id");

        // init views
        initViews();

        // click listeners
        bindClickListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update weather icons summary
        updateWeatherIconsSummary();

        // Update weather views order summary
        summaryWeatherViewsOrder.setText(WeatherViewsStore.getSummary(this));
    }

    /**
     * Pushes every stored value into its widget with setChecked, setProgress or setText. The
     * switches and radios use click listeners, and the seek bar listeners are attached after
     * setProgress, so none of these programmatic changes writes a preference back.
     */
    private void initViews() {

        // [GEOLOCATION]
        layoutGeolocation = (LinearLayout) findViewById(R.id.pref_cat_geolocation);

        // [AUTOUPDATE WEATHER]
        switchAutoupdate = (SwitchCompat) findViewById(R.id.checkbox_autoupdate_weather);
        if (switchAutoupdate != null) {
            switchAutoupdate.setChecked(ThemeManager.UpdatePrefs.isAutoupdate(this));
        }

        // [UPDATE ON APP START]
        layoutUpdateOnAppStart = (LinearLayout) findViewById(R.id.pref_update_on_app_start);
        // The update-on-start row is hidden while the autoupdate switch is checked and shown
        // otherwise; the switch's click listener applies the same rule again.
        layoutUpdateOnAppStart.setVisibility(switchAutoupdate.isChecked() ? View.GONE : View.VISIBLE);

        // The update switches are each null-checked before use, so a layout without one of them
        // simply skips that preference.
        switchUpdateOnAppStart = (SwitchCompat) findViewById(R.id.checkbox_update_on_app_start);
        if (switchUpdateOnAppStart != null) {
            switchUpdateOnAppStart.setChecked(ThemeManager.UpdatePrefs.isUpdateOnAppStart(this));
        }

        // [UPDATE WEATHER Wi-Fi]
        switchUpdateWifi = (SwitchCompat) findViewById(R.id.checkbox_update_weather_wifi);
        if (switchUpdateWifi != null) {
            switchUpdateWifi.setChecked(ThemeManager.UpdatePrefs.isUpdateWifi(this));
        }

        // [Q-HOURS]
        switchQuietHours = (SwitchCompat) findViewById(R.id.checkbox_quiet_hours_onoff);
        if (switchQuietHours != null) {
            switchQuietHours.setChecked(ThemeManager.UpdatePrefs.isQuietHours(this));
        }

        // [UNITS]
        LinearLayout layoutUnits = (LinearLayout) findViewById(R.id.category_units);
        // The units category uses a shared header layout whose title view is filled in here; a
        // missing header or title is skipped.
        if (layoutUnits != null) {
            TextView tv = (TextView) layoutUnits.findViewById(R.id.pref_category_title);
            if (tv != null)
                tv.setText(getResources().getString(R.string.settings_category_units));
        }

        // [PRESSURE]
        radioPressureAtm = (RadioButton) findViewById(R.id.btn_unit_pressure_atm);
        radioPressureHpa = (RadioButton) findViewById(R.id.btn_unit_pressure_hpa);
        radioPressureMb = (RadioButton) findViewById(R.id.btn_unit_pressure_mb);
        radioPressureMm = (RadioButton) findViewById(R.id.btn_unit_pressure_mm);
        radioPressureIn = (RadioButton) findViewById(R.id.btn_unit_pressure_in);
        radioPressurePsi = (RadioButton) findViewById(R.id.btn_unit_pressure_psi);
        // Each button compares the stored pressure unit with its own key. Because the keys are
        // distinct, one button is checked when the stored value is a known key and none is checked
        // when it is not.
        radioPressureAtm.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_atm"));
        radioPressureHpa.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_hpa"));
        radioPressureMb.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_mb"));
        radioPressureMm.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_mm"));
        radioPressureIn.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_in"));
        radioPressurePsi.setChecked(AppUtils.getPressureUnit(this).equals("pressure_unit_psi"));

        // [WIND]
        radioWindBft = (RadioButton) findViewById(R.id.btn_unit_wind_bft);
        radioWindKmh = (RadioButton) findViewById(R.id.btn_unit_wind_kmh);
        radioWindKnot = (RadioButton) findViewById(R.id.btn_unit_wind_knot);
        radioWindMs = (RadioButton) findViewById(R.id.btn_unit_wind_ms);
        radioWindMph = (RadioButton) findViewById(R.id.btn_unit_wind_mph);
        // The wind buttons use the same key matching as pressure: only the button whose key equals
        // the stored wind unit is checked.
        radioWindBft.setChecked(AppUtils.getWindUnit(this).equals("wind_unit_bft"));
        radioWindKmh.setChecked(AppUtils.getWindUnit(this).equals("wind_unit_kmh"));
        radioWindKnot.setChecked(AppUtils.getWindUnit(this).equals("wind_unit_knot"));
        radioWindMs.setChecked(AppUtils.getWindUnit(this).equals("wind_unit_ms"));
        radioWindMph.setChecked(AppUtils.getWindUnit(this).equals("wind_unit_mph"));

        // [TEMPERATURE]
        radioTempC = (RadioButton) findViewById(R.id.btn_unit_temp_C);
        radioTempF = (RadioButton) findViewById(R.id.btn_unit_temp_F);
        // Temperature is stored as a Celsius flag rather than a unit string, so the two buttons
        // are set as complements of that flag.
        radioTempC.setChecked(AppUtils.isTemperatureCelsius(this));
        radioTempF.setChecked(!AppUtils.isTemperatureCelsius(this));

        // [VISIBILITY]
        radioVisibilityKm = (RadioButton) findViewById(R.id.btn_unit_visibility_kilometers);
        radioVisibilityMeters = (RadioButton) findViewById(R.id.btn_unit_visibility_meters);
        radioVisibilityMiles = (RadioButton) findViewById(R.id.btn_unit_visibility_miles);
        // The visibility buttons follow the same key matching; an unknown stored value leaves all
        // three unchecked.
        radioVisibilityKm.setChecked(AppUtils.getVisibilityUnit(this).equals("visibility_unit_km"));
        radioVisibilityMeters.setChecked(AppUtils.getVisibilityUnit(this).equals("visibility_unit_meters"));
        radioVisibilityMiles.setChecked(AppUtils.getVisibilityUnit(this).equals("visibility_unit_miles"));

        // [PRECIPITATION]
        radioPrecipitationMm = (RadioButton) findViewById(R.id.btn_unit_precipitation_mm);
        radioPrecipitationIn = (RadioButton) findViewById(R.id.btn_unit_precipitation_in);
        // The precipitation pair uses the same matching; a stored value other than these two keys
        // leaves both unchecked.
        radioPrecipitationMm.setChecked(AppUtils.getPrecipitationUnit(this).equals("precipitation_unit_mm"));
        radioPrecipitationIn.setChecked(AppUtils.getPrecipitationUnit(this).equals("precipitation_unit_in"));

        // [WEATHER SPIDER]
        LinearLayout layoutWeatherSpider = (LinearLayout) findViewById(R.id.category_weather_spider);
        // This header is filled the same way as the units header, with the provider title string.
        if (layoutWeatherSpider != null) {
            TextView tv = (TextView) layoutWeatherSpider.findViewById(R.id.pref_category_title);
            if (tv != null)
                tv.setText(getResources().getString(R.string.settings_weather_spider_title));
        }

        // Realtime weather
        layoutWeatherRealtimeSpider = (LinearLayout) findViewById(R.id.pref_weather_realtime_spider);
        summaryWeatherRealtimeSpider = (TextView) findViewById(R.id.summary_weather_realtime_spider);
        // This can rewrite the stored realtime provider for this city: an unknown value is reset
        // to the first array entry before its label is shown.
        updateRealtimeSpiderSummary();

        // Weather station
        layoutWeatherStation = (LinearLayout) findViewById(R.id.pref_weather_station);
        summaryWeatherStation = (TextView) findViewById(R.id.summary_weather_station);
        // The station summary is filled even when the row below ends up hidden, so it is already
        // current if the user picks the provider that reveals it.
        updateWeatherStationSummary();
        // Shown only for the AWC realtime weather provider
        if (AppUtils.getRealtimeSpider(this, cityId).equals("awc"))
            layoutWeatherStation.setVisibility(View.VISIBLE);
        else
            layoutWeatherStation.setVisibility(View.GONE);

        // Forecast weather
        layoutWeatherForecastSpider = (LinearLayout) findViewById(R.id.pref_weather_forecast_spider);
        summaryWeatherForecastSpider = (TextView) findViewById(R.id.summary_weather_forecast_spider);
        // The forecast provider summary follows the same reset-to-first rule as the realtime one,
        // but it is not tied to cityId.
        updateForecastSpiderSummary();

        layoutAutoupdateInterval = (LinearLayout) findViewById(R.id.pref_autoupdate_interval);
        summaryAutoupdateInterval = (TextView) findViewById(R.id.summary_autoupdate_interval);
        // When the stored interval is not in the values array, this also stores the first interval
        // and reschedules updates.
        updateAutoupdateIntervalSummary();

        // [WEATHER ORDER]
        layoutWeatherViewsOrder = (LinearLayout) findViewById(R.id.pref_weather_views_order);
        // The summary for this row is set in onResume, not here, so it stays current after the
        // order is changed.
        layoutWeatherViewsOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openWeatherViewsOrder(ActivitySettings.this);
            }
        });
        summaryWeatherViewsOrder = (TextView) findViewById(R.id.summary_weather_views_order);

        // [AQI]
        LinearLayout layoutAqi = (LinearLayout) findViewById(R.id.category_aqi);
        if (layoutAqi != null) {
            TextView tv = (TextView) layoutAqi.findViewById(R.id.pref_category_title);
            if (tv != null) tv.setText(getResources().getString(R.string.settings_aqi_title));
        }

        // AQI on/off
        switchAqi = (SwitchCompat) findViewById(R.id.checkbox_aqi_onoff);
        if (switchAqi != null) {
            switchAqi.setChecked(ThemeManager.AqiPrefs.isAqiEnabled(this));
        }

        // AQI Distance
        layoutAqiDistance = (LinearLayout) findViewById(R.id.pref_aqi_distance);
        summaryAqiDistance = (TextView) findViewById(R.id.summary_aqi_distance);
        // This can store the first distance value when the stored one is not in the array.
        updateAqiDistanceSummary();

        // [APP LOCALE]
        layoutAppLocale = (LinearLayout) findViewById(R.id.pref_app_locale);
        summaryAppLocale = (TextView) findViewById(R.id.summary_app_locale);
        updateAppLocaleSummary();

        // [APP THEME]
        layoutAppTheme = (LinearLayout) findViewById(R.id.pref_app_theme);
        summaryAppTheme = (TextView) findViewById(R.id.summary_app_theme);
        updateAppThemeSummary();

        // Font scale
        RelativeLayout layoutFontScale = (RelativeLayout) findViewById(R.id.pref_font_scale);
        // The font scale row uses a shared layout that holds the platform title and summary ids
        // plus a seekBar.
        TextView summaryFontScale = (TextView) layoutFontScale.findViewById(android.R.id.summary);
        TextView titleFontScale = (TextView) layoutFontScale.findViewById(android.R.id.title);
        titleFontScale.setText(R.string.settings_font_scale);
        summaryFontScale.setText("x " + FormatUtils.format(ThemeManager.GeneralPrefs.getFontScale(this), 2));
        SeekBar seekBarFontScale = (SeekBar) layoutFontScale.findViewById(R.id.seekBar);
        // The progress track and thumb are both tinted with bg_color_blue using SRC_IN, which
        // replaces their own colors while keeping their shapes.
        seekBarFontScale.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
        seekBarFontScale.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
        seekBarFontScale.setMax(8); // 80% - 120%
        // Maps the stored scale to a 5 percent step as round(scale * 100 - 80) / 5, using integer
        // division. For example, 1.1 gives 30 / 5 = 6, and 1.07 gives 27 / 5 = 5, so a value
        // between steps drops to the lower step. setProgress runs before the listener is attached,
        // so this rounding never overwrites the stored scale.
        seekBarFontScale.setProgress(Math.round(ThemeManager.GeneralPrefs.getFontScale(this) * 100 - 80) / 5);
        seekBarFontScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This is the inverse of the mapping above: progress 0 gives 0.80, 4 gives 1.00
                // and 8 gives 1.20, each step adding 0.05. The scale is stored on every progress
                // change, whether or not the user made it.
                final float fScale = (80 + progress * 5) * 0.01f;
                summaryFontScale.setText("x " + FormatUtils.format(fScale, 2));
                ThemeManager.GeneralPrefs.setFontScale(ActivitySettings.this, fScale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the new scale by restarting on every drag end, even an unchanged one.
                // makeRestartActivityTask builds an intent that clears the task and starts the
                // launcher component, and Runtime.exit(0) then ends the process. Without a launch
                // intent nothing restarts and the scale is only stored; any exception is printed
                // and the screen stays open.
                try {
                    Resources res = getResources();
                    Configuration config = new Configuration(res.getConfiguration());
                    config.fontScale = ThemeManager.GeneralPrefs.getFontScale(ActivitySettings.this);
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    if (intent != null) {
                        ComponentName componentName = intent.getComponent();
                        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
                        startActivity(mainIntent);
                        Runtime.getRuntime().exit(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sound volume
        RelativeLayout layoutSoundVolume = (RelativeLayout) findViewById(R.id.pref_sound);
        TextView summarySoundVolume = (TextView) layoutSoundVolume.findViewById(android.R.id.summary);
        TextView titleSoundVolume = (TextView) layoutSoundVolume.findViewById(android.R.id.title);
        titleSoundVolume.setText(R.string.settings_sound_volume);
        // Volume is kept as a whole percentage from 0 to 100 and labelled with a percent sign.
        summarySoundVolume.setText(ThemeManager.GeneralPrefs.getSoundVolume(this) + "%");
        final SeekBar seekBarSoundVolume = (SeekBar) layoutSoundVolume.findViewById(R.id.seekBar);
        seekBarSoundVolume.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
        seekBarSoundVolume.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
        seekBarSoundVolume.setMax(100); // 0 - 100%
        // Set before the listener is attached, so this initial value changes neither the
        // preference nor any player volume.
        seekBarSoundVolume.setProgress(ThemeManager.GeneralPrefs.getSoundVolume(this));
        seekBarSoundVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview player is adjusted first from the bar's current progress, then the
                // label is updated and the value stored. With no player, as before the first drag,
                // only the label and the preference change.
                updateSoundPlayerVolume();
                summarySoundVolume.setText(progress + "%");
                ThemeManager.GeneralPrefs.setSoundVolume(ActivitySettings.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A player left over from an earlier drag is stopped and released before the new
                // one is created, so only one preview player is referenced at a time.
                if (soundPlayer != null) {
                    soundPlayer.stop();
                    soundPlayer.release();
                }
                // The rain.ogg sample gets a new player at each drag start; its volume then
                // follows the bar through updateSoundPlayerVolume.
                soundPlayer = SoundPlayer.create(ActivitySettings.this, "rain.ogg");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
// This stops the preview at the end of a drag. Releasing the player is left to the next drag or onDestroy.
if(soundPlayer!=null) {
                soundPlayer.stop();}
            }

            // Declared inside the anonymous listener, so only the listener's own callbacks reach
            // it; it does nothing while no player exists.
            public final void updateSoundPlayerVolume() {
if(soundPlayer!=null) {
                soundPlayer.setVolume(seekBarSoundVolume.getProgress());}
            }
        });

        layoutWeatherDetails = (LinearLayout) findViewById(R.id.pref_weather_details);
        summaryWeatherDetails = (TextView) findViewById(R.id.summary_weather_details);

        // [FEELSLIKE TEMP. AS MAIN TEMP.]
        switchRealtimeFeelslikeAsMain = (SwitchCompat) findViewById(R.id.checkbox_realtime_feelslike_as_main);
        switchRealtimeFeelslikeAsMain.setChecked(ThemeManager.GeneralPrefs.isRealtimeFeelslikeAsMain(this));

        // [PLUS SIGN FOR TEMP.]
        switchShowPlusSign = (SwitchCompat) findViewById(R.id.checkbox_show_plus_sign_temp);
        switchShowPlusSign.setChecked(ThemeManager.GeneralPrefs.isShowPlusSign(this));

        // [PRESSURE LEVEL]
        layoutPressureLevel = (LinearLayout) findViewById(R.id.pref_pressure_level);
        summaryPressureLevel = (TextView) findViewById(R.id.summary_pressure_level);
        updatePressureLevelSummary();

        // [APP WIDGET]
        LinearLayout layoutAppWidgetSection = (LinearLayout) findViewById(R.id.pref_widgets);
        // The widget row uses a shared layout; its title is set here and a tap opens widget
        // settings through AppUtils.
        TextView txtAppWidgetTitle = (TextView) layoutAppWidgetSection.findViewById(R.id.title);
        txtAppWidgetTitle.setText(R.string.settings_widgets_title);
        layoutAppWidgetSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openWidgetSettings(ActivitySettings.this);
            }
        });

        // [ABOUT]
        TextView tvAppVer = (TextView) findViewById(R.id.settings_app_version_text);
        // Shows the version name formatted through the app_version string, followed by the version
        // code in parentheses. If the package lookup throws NameNotFoundException, the version
        // line is hidden instead.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

        String log = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);

            tvAppVer.setText(String.format(getString(R.string.app_version), version)+" ("+log+")");
        } catch (PackageManager.NameNotFoundException e) {
            tvAppVer.setVisibility(View.GONE);

        }

        layoutAdsTop = (LinearLayout) findViewById(R.id.pref_ads_top);
        // Click handling goes to onAdsTopClick, which opens the ads screen through AppUtils.
        layoutAdsTop.setOnClickListener((v) -> onAdsTopClick(v));

        layoutAboutSection = (LinearLayout) findViewById(R.id.pref_about);

        // [NOTIFICATION]
        layoutNotificationsSection = (LinearLayout) findViewById(R.id.pref_cat_notifications);

        // [ALERTS]
        layoutAlerts = (LinearLayout) findViewById(R.id.pref_cat_alerts);

        // [WEATHER ICONS]
        layoutWeatherIconsSection = (LinearLayout) findViewById(R.id.pref_cat_icons);
        summaryWeatherIcons = (TextView) findViewById(R.id.summary_icons);

        contentContainer = (ViewGroup)findViewById(R.id.container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (ThemeManager.GeneralPrefs.getBackPressCount(this) > 5) {
            ThemeManager.GeneralPrefs.setBackPressCount(this, 0);
        }
        super.onBackPressed();
    }

    private void onAdsTopClick(View v) {
        AppUtils.openAds(this);
    }

    /**
     * Attaches one handler per row. Switches and radio buttons use click listeners rather than
     * checked-change listeners, so only taps write preferences. Any field used here without a null
     * check must have been found by initViews, or this method throws.
     */
    private void bindClickListeners() {

        // Geolocation
        if (layoutGeolocation != null) {
            layoutGeolocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openGeolocationSettings(ActivitySettings.this);
                }
            });
        }

        // [AUTOUPDATE WEATHER]
        if (switchAutoupdate != null) {
            switchAutoupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reapplies the initViews visibility rule before storing the flag. Turning
                    // automatic updates on also asks UpdateScheduler for an update with 1000L,
                    // while turning them off only stores false.
                    layoutUpdateOnAppStart.setVisibility(switchAutoupdate.isChecked() ? View.GONE : View.VISIBLE);
                    ThemeManager.UpdatePrefs.setAutoupdate(ActivitySettings.this, switchAutoupdate.isChecked());

                    // Reschedule the update when enabled
                    if (switchAutoupdate.isChecked()) {
                        UpdateScheduler.scheduleUpdate(getApplicationContext(), 1000L);
                    }
                }
            });
        }

        // [UPDATE ON APP START]
        if (switchUpdateOnAppStart != null) {
            switchUpdateOnAppStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeManager.UpdatePrefs.setUpdateOnAppStart(ActivitySettings.this, switchUpdateOnAppStart.isChecked());
                }
            });
        }

        // [UPDATE WEATHER Wi-Fi]
        if (switchUpdateWifi != null) {
            switchUpdateWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeManager.UpdatePrefs.setUpdateWifi(ActivitySettings.this, switchUpdateWifi.isChecked());
                }
            });
        }

        // [Q-HOURS]
        if (switchQuietHours != null) {
            switchQuietHours.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling quiet hours only stores the flag; the reschedule below happens for
                    // the enabled state alone.
                    ThemeManager.UpdatePrefs.setQuietHours(ActivitySettings.this, switchQuietHours.isChecked());

                    // Reschedule the update when enabled
                    if (switchQuietHours.isChecked()) {
                        UpdateScheduler.scheduleUpdate(getApplicationContext(), 1000L);
                    }
                }
            });
        }

        // [PRESSURE]
        radioPressureAtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write is guarded by isChecked; a tap leaves a radio button checked, so the
                // guarded write stores this button's key, even when it was already selected.
                if (radioPressureAtm.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_atm");
            }
        });
        radioPressureHpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPressureHpa.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_hpa");
            }
        });
        radioPressureMb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPressureMb.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_mb");
            }
        });
        radioPressureMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPressureMm.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_mm");
            }
        });
        radioPressureIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPressureIn.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_in");
            }
        });
        radioPressurePsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPressurePsi.isChecked()) AppUtils.setPressureUnit(ActivitySettings.this, "pressure_unit_psi");
            }
        });

        // [WIND]
        radioWindBft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioWindBft.isChecked()) AppUtils.setWindUnit(ActivitySettings.this, "wind_unit_bft");
            }
        });
        radioWindKnot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioWindKnot.isChecked()) AppUtils.setWindUnit(ActivitySettings.this, "wind_unit_knot");
            }
        });
        radioWindKmh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioWindKmh.isChecked()) AppUtils.setWindUnit(ActivitySettings.this, "wind_unit_kmh");
            }
        });
        radioWindMph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioWindMph.isChecked()) AppUtils.setWindUnit(ActivitySettings.this, "wind_unit_mph");
            }
        });
        radioWindMs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioWindMs.isChecked()) AppUtils.setWindUnit(ActivitySettings.this, "wind_unit_ms");
            }
        });

        // Temperature
        radioTempC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Celsius flag comes from whichever button was tapped: the C button stores its
                // own checked state, and the F button stores the negation of its state.
                AppUtils.setTemperatureCelsius(ActivitySettings.this, radioTempC.isChecked());
            }
        });
        radioTempF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.setTemperatureCelsius(ActivitySettings.this, !radioTempF.isChecked());
            }
        });

        // Visibility
        radioVisibilityKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioVisibilityKm.isChecked()) AppUtils.setVisibilityUnit(ActivitySettings.this, "visibility_unit_km");
            }
        });
        radioVisibilityMeters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioVisibilityMeters.isChecked()) AppUtils.setVisibilityUnit(ActivitySettings.this, "visibility_unit_meters");
            }
        });
        radioVisibilityMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioVisibilityMiles.isChecked()) AppUtils.setVisibilityUnit(ActivitySettings.this, "visibility_unit_miles");
            }
        });

        // Precipitation
        radioPrecipitationIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPrecipitationIn.isChecked()) AppUtils.setPrecipitationUnit(ActivitySettings.this, "precipitation_unit_in");
            }
        });
        radioPrecipitationMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioPrecipitationMm.isChecked()) AppUtils.setPrecipitationUnit(ActivitySettings.this, "precipitation_unit_mm");
            }
        });

        // About
        layoutAboutSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openAbout(ActivitySettings.this);
            }
        });

        // [NOTIFICATION]
        layoutNotificationsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openNotificationSettings(ActivitySettings.this);
            }
        });

        // [ALERTS]
        layoutAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the city id and city list received from the launching intent; either may
                // be null if the intent lacked that extra.
                AppUtils.openAlertSettings(ActivitySettings.this, cityId, citybaseList);
            }
        });

        // [WEATHER ICONS]
        layoutWeatherIconsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openIconSettings(ActivitySettings.this);
            }
        });

        // Autoupdate interval
        layoutAutoupdateInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUpdateIntervalDialog();
            }
        });

        // Realtime weather data provider
        layoutWeatherRealtimeSpider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherSpiderDialog();
            }
        });

        // AWC station
        layoutWeatherStation.setOnClickListener(new View.OnClickListener() {
            // This dialog can only be reached while the station row is visible, that is while the
            // realtime provider for this city is "awc".
            @Override
            public void onClick(View v) {
                showWeatherStationDialog();
            }
        });

        // Forecast weather data provider
        layoutWeatherForecastSpider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForecastSpiderDialog();
            }
        });

        if (switchAqi != null) {
            // AQI on/off
            switchAqi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeManager.AqiPrefs.setAqiEnabled(ActivitySettings.this, switchAqi.isChecked());
                }
            });
        }

        // AQI Distance
        layoutAqiDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAqiDistanceDialog();
            }
        });

        // App locale
        layoutAppLocale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppLocaleDialog();
            }
        });

        // App theme
        layoutAppTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppThemeDialog();
            }
        });

        layoutWeatherDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details row opens ActivityWeatherDetails directly with an explicit intent,
                // unlike the rows that go through AppUtils.
                Intent intent = new Intent(ActivitySettings.this, ActivityWeatherDetails.class);
                startActivity(intent);
            }
        });

         // Pressure level
        layoutPressureLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPressureLevelDialog();
            }
        });

         // Feelslike as main
        switchRealtimeFeelslikeAsMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeManager.GeneralPrefs.setRealtimeFeelslikeAsMain(
                        ActivitySettings.this, switchRealtimeFeelslikeAsMain.isChecked());
            }
        });

         // Show plus sign for temperature
        switchShowPlusSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeManager.GeneralPrefs.setShowPlusSign(
                        ActivitySettings.this, switchShowPlusSign.isChecked());
            }
        });
    }

    public final void showAppLocaleDialog() {
        // Indexes the supported locales by position in a SparseArray, so dialog positions, display
        // names and the locale list all share the same index.
        final List locales = LocaleUtils.getSupportedLocales();
        final SparseArray<Locale> localeArray = new SparseArray<Locale>();
        for (int i = 0; i < locales.size(); i++) {
            localeArray.put(i, (Locale) locales.get(i));
        }

        final Locale activeLocale = LocaleUtils.parseLocale(ThemeManager.GeneralPrefs.getLocale(this));
        // The active item is found first by an exact Locale match and then by language alone. A
        // stored locale whose country is not listed still highlights the first entry with the same
        // language, and -1 goes to the dialog when neither pass matches.
        int activeItem = -1;
        for (int i = 0; i < localeArray.size(); i++) {
            if (activeLocale.equals(localeArray.get(i))) {
                activeItem = i;
                break;
            }
        }
        if (activeItem == -1) {
            // fall back to matching the language only
            for (int i = 0; i < localeArray.size(); i++) {
                if (activeLocale.getLanguage().equals(localeArray.get(i).getLanguage())) {
                    activeItem = i;
                    break;
                }
            }
        }

        final CharSequence[] items = new CharSequence[localeArray.size()];
        for (int i = 0; i < localeArray.size(); i++) {
            items[i] = LocaleUtils.getDisplayName(localeArray.get(i));
        }

        ListDialogFragment dialog = ListDialogFragment.newInstance(getResources().getString(R.string.settings_app_locale_title), items, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                // set locale
                Locale newLocale = (Locale) locales.get(position);
                // Stored as the language code, plus an underscore and the country code when the
                // locale has a country. For example, Locale("pt", "BR") is stored as pt_BR and
                // Locale("de") as de.
                ThemeManager.GeneralPrefs.setLocale(ActivitySettings.this, newLocale.getLanguage()
                        + (TextUtils.isEmpty(newLocale.getCountry()) ? "" : "_" + newLocale.getCountry()));
                // The stored locale is applied app-wide before the screen is recreated. Network
                // state is then reset and every widget is refreshed.
                WeatherApplication.applyLocale(ActivitySettings.this);

                // update settings
                ActivitySettings.this.recreate();

                NetworkUtils.resetState(ActivitySettings.this, null);
                WidgetUpdater.updateAll(ActivitySettings.this);

                // update settings
                summaryAppLocale.setText(LocaleUtils.getDisplayName(localeArray.get(position)));
                summaryAppLocale.setVisibility(View.VISIBLE);
            }
        });
        dialog.show(getFragmentManager(), "mAppLocale");
    }

    public final void showAppThemeDialog() {
        final String[] entries = getResources().getStringArray(R.array.app_theme_entries);
        final String[] values = getResources().getStringArray(R.array.app_theme_values);
        // Entries and values are parallel arrays, and the highlighted row is the index of the
        // stored style's value.
        final int activeItem = ThemeManager.indexOf(values, ThemeManager.ThemeMode.getThemeStyle(this).getValue());

        ListDialogFragment dialog = ListDialogFragment.newInstance(getResources().getString(R.string.settings_app_theme_title), entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // DARK and BLACK map to their own styles and every other style gets the light
                // theme. setTheme runs before the style is stored and the activity recreated.
                switch (ThemeManager.ThemeMode.ThemeStyle.fromValue(values[position])) {
                    case DARK:
                        setTheme(R.style.AppTheme_Dark);
                        break;
                    case BLACK:
                        setTheme(R.style.AppTheme_Black);
                        break;
                    default:
                        setTheme(R.style.AppTheme_Light);
                        break;
                }
                ThemeManager.ThemeMode.setThemeStyle(ActivitySettings.this,
                        ThemeManager.ThemeMode.ThemeStyle.fromValue(values[position]));
                summaryAppTheme.setText(entries[position]);
                summaryAppTheme.setVisibility(View.VISIBLE);
                ActivitySettings.this.recreate();
            }
        });
        dialog.show(getFragmentManager(), "mAppTheme");
    }

    public final void showAqiDistanceDialog() {
        // An unknown stored distance is replaced by the first array value, and that value is
        // stored before the dialog opens.
        final int[] values = getResources().getIntArray(R.array.aqi_max_distance_values);
        int activeItem = ThemeManager.indexOf(values, ThemeManager.AqiPrefs.getAqiMaxDistance(this));
        if (activeItem == -1) {
            ThemeManager.AqiPrefs.setAqiMaxDistance(this, values[0]);
            activeItem = 0;
        }

        // Turns the int array into strings by printing and splitting it. For values {10, 50,
        // -1000}, Arrays.toString gives "[10, 50, -1000]"; splitting on the brackets leaves "10,
        // 50, -1000" at index 1; splitting that on ", " yields "10", "50" and "-1000".
        String[] entries = Arrays.toString(values).split("[\\[\\]]")[1].split(", ");
        for (int i=0; i<entries.length; i++) {
            // The -1000 entry is labelled with the closest string; every other number is formatted
            // through the same format string the code uses for visibility distances.
            if (entries[i].toString().equals(String.valueOf(-1000)))
                entries[i] = getResources().getString(R.string.settings_aqi_max_distance_closest);
            else
                entries[i] = getResources().getString(R.string.weather_details_visibility, entries[i]);
        }

        ListDialogFragment dialog = ListDialogFragment.newInstance(getResources().getString(R.string.settings_aqi_max_distance_title),
                entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ThemeManager.AqiPrefs.setAqiMaxDistance(ActivitySettings.this, values[position]);
                // The summary shows ∞ for -1000 and the number otherwise. It does not add the
                // closest postfix that updateAqiDistanceSummary appends.
                final String distance = values[position] != -1000 ? String.valueOf(values[position]) : "\u221E";
                summaryAqiDistance.setText(getResources().getString(R.string.settings_aqi_max_distance_summary,
                        getResources().getString(R.string.weather_details_visibility, distance)));
            }
        });
        dialog.show(getFragmentManager(), "mAqiMaxDistance");
    }

    public final void showUpdateIntervalDialog() {
        final String[] entries = getResources().getStringArray(R.array.update_check_interval_entries);
        final int[] values = getResources().getIntArray(R.array.update_check_interval_values);
        // Unlike the other dialogs, an unknown stored interval is reset to the first value and
        // also reschedules updates with 1000L right away.
        int activeItem = ThemeManager.indexOf(values, ThemeManager.UpdatePrefs.getInterval(this));
        if (activeItem == -1) {
            ThemeManager.UpdatePrefs.setInterval(this, values[0]);
            UpdateScheduler.scheduleUpdate(getApplicationContext(), 1000L);
            activeItem = 0;
        }

        // The dialog is built from the same entries resource by id, so its positions line up with
        // the parallel values array read above.
        ListDialogFragment dialog = ListDialogFragment.newInstanceFromResources(R.string.settings_update_interval_title, R.array.update_check_interval_entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ThemeManager.UpdatePrefs.setInterval(ActivitySettings.this, values[position]);
                // Every selection reschedules, even when the same interval is picked again.
                UpdateScheduler.scheduleUpdate(getApplicationContext(), 1000L);
                summaryAutoupdateInterval.setText(entries[position]);
            }
        });
        dialog.setHint(getResources().getString(R.string.settings_update_interval_hint));
        dialog.show(getFragmentManager(), "mAutoUpdateInterval");
    }

    public final void showPressureLevelDialog() {
        final String[] entries = getResources().getStringArray(R.array.pressure_level_entries);
        final String[] values = getResources().getStringArray(R.array.pressure_level_values);
        // An unknown stored level is reset to the first value; a selection stores the value at the
        // tapped position and shows the matching entry.
        int activeItem = ThemeManager.indexOf(values, AppUtils.getPressureLevel(this));
        if (activeItem == -1) {
            AppUtils.setPressureLevel(this, values[0]);
            activeItem = 0;
        }

        ListDialogFragment dialog = ListDialogFragment.newInstance(getResources().getString(R.string.settings_pressure_level_title), entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppUtils.setPressureLevel(ActivitySettings.this, values[position]);
                summaryPressureLevel.setText(entries[position]);
            }
        });
        dialog.show(getFragmentManager(), "mPressureLevel");
    }

    /**
     * The stored icon pack is first looked up among the built-in values. A value not among them is
     * resolved through LocationHelper.findLocation and shown by its displayName.
     */
    public final void updateWeatherIconsSummary() {
        String[] entries = getResources().getStringArray(R.array.weather_icons_entries);
        String[] values = getResources().getStringArray(R.array.weather_icons_values);
        String iconsValue = ThemeManager.ThemeMode.getIconPack(this);
        int activeItem = ThemeManager.indexOf(values, iconsValue);
        if (activeItem == -1) {
            LocationInfo info = LocationHelper.findLocation(this, iconsValue);
            if (info != null) {
                // When that lookup returns null, the summary keeps its previous text but is still
                // made visible below.
                summaryWeatherIcons.setText(info.displayName);
            }
        } else {
            summaryWeatherIcons.setText(entries[activeItem]);
        }
        summaryWeatherIcons.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same fallback as the dialog. For -1000 the summary shows ∞ through the distance
     * format string and then appends the closest label in parentheses; any other distance shows
     * only its formatted number.
     */
    public final void updateAqiDistanceSummary() {
        final int[] values = getResources().getIntArray(R.array.aqi_max_distance_values);
        int activeItem = ThemeManager.indexOf(values, ThemeManager.AqiPrefs.getAqiMaxDistance(this));
        if (activeItem == -1) {
            ThemeManager.AqiPrefs.setAqiMaxDistance(this, values[0]);
            activeItem = 0;
        }
        final String postfix = " (" + getResources().getString(R.string.settings_aqi_max_distance_closest) + ")";
        final String distance = values[activeItem] == -1000 ? "\u221E" : String.valueOf(values[activeItem]);
        final String summary = getResources().getString(R.string.settings_aqi_max_distance_summary, getResources().getString(R.string.weather_details_visibility, distance)) + (values[activeItem] != -1000 ? "" : postfix);
        summaryAqiDistance.setText(summary);
    }

    public final void updateAutoupdateIntervalSummary() {
        final String[] entries = getResources().getStringArray(R.array.update_check_interval_entries);
        final int[] values = getResources().getIntArray(R.array.update_check_interval_values);
        // Uses the same reset as the interval dialog: an unknown interval is replaced by the first
        // value and updates are rescheduled with 1000L before the entry is shown.
        int activeItem = ThemeManager.indexOf(values, ThemeManager.UpdatePrefs.getInterval(this));
        if (activeItem == -1) {
            ThemeManager.UpdatePrefs.setInterval(this, values[0]);
            UpdateScheduler.scheduleUpdate(getApplicationContext(), 1000L);
            activeItem = 0;
        }
        summaryAutoupdateInterval.setText(entries[activeItem]);
    }

    public final void updatePressureLevelSummary() {
        final String[] entries = getResources().getStringArray(R.array.pressure_level_entries);
        final String[] values = getResources().getStringArray(R.array.pressure_level_values);
        // An unknown stored pressure level is reset to the first value, and the matching entry is
        // shown.
        int activeItem = ThemeManager.indexOf(values, AppUtils.getPressureLevel(this));
        if (activeItem == -1) {
            AppUtils.setPressureLevel(this, values[0]);
            activeItem = 0;
        }
        summaryPressureLevel.setText(entries[activeItem]);
    }

    /**
     * The forecast provider is stored without a city id, while the realtime provider is stored per
     * cityId.
     */
    private void showForecastSpiderDialog() {
        final String[] entries = getResources().getStringArray(R.array.weather_forecast_spider_entries);
        final String[] values = getResources().getStringArray(R.array.weather_forecast_spider_values);
        int activeItem = ThemeManager.indexOf(values, AppUtils.getForecastSpider(this));
        if (activeItem == -1) {
            AppUtils.setForecastSpider(this, values[0]);
            activeItem = 0;
        }

        // Shares the title string and fragment tag with the realtime provider dialog; only the
        // entries and values arrays differ.
        ListDialogFragment dialog = ListDialogFragment.newInstanceFromResources(R.string.settings_weather_spider_title, R.array.weather_forecast_spider_entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppUtils.setForecastSpider(ActivitySettings.this, values[position]);
                summaryWeatherForecastSpider.setText(entries[position]);
            }
        });
        dialog.show(getFragmentManager(), "mWeatherSpider");
    }

    public final void updateForecastSpiderSummary() {
        final String[] entries = getResources().getStringArray(R.array.weather_forecast_spider_entries);
        final String[] values = getResources().getStringArray(R.array.weather_forecast_spider_values);
        int activeItem = ThemeManager.indexOf(values, AppUtils.getForecastSpider(this));
        if (activeItem == -1) {
            AppUtils.setForecastSpider(this, values[0]);
            activeItem = 0;
        }
        summaryWeatherForecastSpider.setText(entries[activeItem]);
    }

    /**
     * Reads and writes the provider for the city in cityId. A selection also toggles the station
     * row, which is visible only for "awc".
     */
    public final void showWeatherSpiderDialog() {
        final String[] entries = getResources().getStringArray(R.array.weather_spider_entries);
        final String[] values = getResources().getStringArray(R.array.weather_spider_values);
        int activeItem = ThemeManager.indexOf(values, AppUtils.getRealtimeSpider(this, cityId));
        if (activeItem == -1) {
            AppUtils.setRealtimeSpider(this, cityId, values[0]);
            activeItem = 0;
        }

        ListDialogFragment dialog = ListDialogFragment.newInstanceFromResources(R.string.settings_weather_spider_title, R.array.weather_spider_entries, activeItem);
        dialog.setOnItemClickListener(new ListDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                AppUtils.setRealtimeSpider(ActivitySettings.this, cityId, values[position]);
                summaryWeatherRealtimeSpider.setText(entries[position]);

                if (values[position].equals("awc")) {
                    layoutWeatherStation.setVisibility(View.VISIBLE);
                } else
                    layoutWeatherStation.setVisibility(View.GONE);
            }
        });
        dialog.show(getFragmentManager(), "mWeatherSpider");
    }

    public final void updateRealtimeSpiderSummary() {
        final String[] entries = getResources().getStringArray(R.array.weather_spider_entries);
        final String[] values = getResources().getStringArray(R.array.weather_spider_values);
        // An unknown realtime provider for this city is reset to the first value before its entry
        // is shown.
        int activeItem = ThemeManager.indexOf(values, AppUtils.getRealtimeSpider(this, cityId));
        if (activeItem == -1) {
            AppUtils.setRealtimeSpider(this, cityId, values[0]);
            activeItem = 0;
        }
        summaryWeatherRealtimeSpider.setText(entries[activeItem]);
    }

    public final void updateWeatherStationSummary() {
        final String weatherStationId = AppUtils.getWeatherStation(this);
        final String[] stationValues = AppUtils.getWeatherStations(this);
        int activeItem = ThemeManager.indexOf(stationValues, weatherStationId);
        // An unknown stored station is replaced by "ws_auto" while index 0 is displayed, so the
        // station list should start with that entry for the stored value and the shown one to
        // agree.
        if (activeItem == -1) {
            AppUtils.setWeatherStation(this, "ws_auto");
            activeItem = 0;
        }
        final String stationName = AppUtils.getAutoStationName(this);
        // "ws_auto" is shown as the localized "auto" label, followed by the auto-detected station
        // code in parentheses when one is known. Any other station is shown by its raw id.
        final String summary = "ws_auto".equals(stationValues[activeItem])
                ? (getResources().getString(R.string.common_auto) + (TextUtils.isEmpty(stationName) ? "" : " (" + stationName + ")"))
                : stationValues[activeItem];
        summaryWeatherStation.setText(summary);
    }

    public final void showWeatherStationDialog() {
        final String weatherStationId = AppUtils.getWeatherStation(this);
        final String[] stationValues = AppUtils.getWeatherStations(this);
        int activeItem = ThemeManager.indexOf(stationValues, weatherStationId);
        // Here an unknown station is replaced by the first list entry rather than by the literal
        // "ws_auto".
        if (activeItem == -1) {
            AppUtils.setWeatherStation(this, stationValues[0]);
            activeItem = 0;
        }

        WeatherStationDialogFragment dialog = WeatherStationDialogFragment.newInstance(R.string.settings_weather_station_title, activeItem);
        dialog.setOnStationSelectedListener(new WeatherStationDialogFragment.OnStationSelectedListener() {
            @Override
            public void onStationSelected(int position) {
                // The station list and the auto-detected name are read again when a station is
                // chosen, not reused from when the dialog opened. The summary follows the same
                // auto-label rule as updateWeatherStationSummary.
                final String[] values = AppUtils.getWeatherStations(ActivitySettings.this);
                final String stationName = AppUtils.getAutoStationName(ActivitySettings.this);
                final String summary = "ws_auto".equals(values[position])
                        ? (getResources().getString(R.string.common_auto) + (TextUtils.isEmpty(stationName) ? "" : " (" + stationName + ")"))
                        : values[position];
                AppUtils.setWeatherStation(ActivitySettings.this, values[position]);
                summaryWeatherStation.setText(summary);
            }
        });
        dialog.show(getFragmentManager(), "mWeatherStation");
    }

    /**
     * Repeats the dialog's exact-then-language matching; with no match the summary text is left
     * unchanged.
     */
    public final void updateAppLocaleSummary() {
        final List locales = LocaleUtils.getSupportedLocales();
        final SparseArray<Locale> localeArray = new SparseArray<Locale>();
        for (int i = 0; i < locales.size(); i++) {
            localeArray.put(i, (Locale) locales.get(i));
        }
        final Locale activeLocale = LocaleUtils.parseLocale(ThemeManager.GeneralPrefs.getLocale(this));
        int activeItem = -1;
        for (int i = 0; i < localeArray.size(); i++) {
            if (activeLocale.equals(localeArray.get(i))) {
                activeItem = i;
                break;
            }
        }
        if (activeItem == -1) {
            // fall back to matching the language only
            for (int i = 0; i < localeArray.size(); i++) {
                if (activeLocale.getLanguage().equals(localeArray.get(i).getLanguage())) {
                    activeItem = i;
                    break;
                }
            }
        }
        if (activeItem != -1) {
            summaryAppLocale.setText(LocaleUtils.getDisplayName(localeArray.get(activeItem)));
        }
    }

    public final void updateAppThemeSummary() {
        final String currentTheme = ThemeManager.ThemeMode.getThemeStyle(this).getValue();
        final String[] entries = getResources().getStringArray(R.array.app_theme_entries);
        final String[] values = getResources().getStringArray(R.array.app_theme_values);
        // The stored style's value must be one of the theme values, since its index is used
        // directly to pick the displayed entry.
        final int activeItem = ThemeManager.indexOf(values, currentTheme);
        summaryAppTheme.setText(entries[activeItem]);
    }
}
