/*
 * Lets the user configure one placed instance of the 4x1 weather widget, whose id arrives in the
 * launching intent. Each control loads its current value from PrefsStore, mostly keyed by that
 * widget id, writes any change straight back, and calls refreshWidget. refreshWidget broadcasts an
 * update to AppWidgetProvider_4x1 and then rebuilds a live preview of the real widget through an
 * AppWidgetHost, drawn over the wallpaper loaded in the background. The activity result is set to
 * cancelled at startup and is switched to OK by finishWithUpdate. The list of launcher activities
 * is queried once and feeds the rows that choose what each widget area opens.
 */
package pro.caltalio.miweather8.widget.config;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x1.AppWidgetProvider_4x1;

import unnamed.WidgetSettings;
import unnamed.WidgetSettings.PrefsStore;
import unnamed.ImageOptions;
import unnamed.IntentMatcher;
import unnamed.ImageLoader;
import unnamed.WallpaperLoader;
import unnamed.ColorUtils;
import unnamed.BaseActivity;
import unnamed.ColorFormatter;
import unnamed.ChoiceDialog;
import unnamed.ChoiceDialog2;
import unnamed.PermissionHelper;

/**
 * Configuration screen for a single widget instance. It overrides onHomeButtonClick, a hook
 * declared by BaseActivity, so the home button leaves the screen the same way the back button
 * does.
 */
public class ActivityWidgetConfigM8_4x1 extends BaseActivity {

    /**
     * Id of the widget being configured, read from the launching intent in onCreate. It keeps the
     * invalid-id sentinel when the intent lacks one, and in that case the activity finishes at
     * once.
     */
    public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Host used to build the preview view and to delete the widget id. It is created near the end
     * of onCreate, so loadWidgetPreview must not run before that.
     */
    public AppWidgetHost appWidgetHost = null;
    public PackageManager packageManager;
    public FrameLayout previewContainer = null;
    public ImageView previewImage = null;
    public Switch clockSwitch = null;
    public LinearLayout clockFontLayout;
    public TextView clockFontText;
    public LinearLayout fontLayout;
    public TextView fontText;
    public LinearLayout realTimeFontLayout;
    public TextView realTimeFontText;
    public TextView clockColorText = null;
    public TextView textColorText = null;
    public Switch dateSwitch = null;
    public TextView dateFormatText;
    public Switch tempSwitch = null;
    public Switch scrollSwitch = null;
    public Switch weatherIconSwitch = null;
    public Switch weatherSwitch = null;
    public Switch unitSwitch = null;
    public Switch backgroundSwitch = null;
    public LinearLayout backgroundLayout;
    public ColorPickerPreference backgroundColorPicker;
    public TextView backgroundColorText;
    public TextView backgroundTypeText;
    public TextView clockLabel;
    public TextView dateLabel;
    public TextView weatherIconLabel;
    public TextView tempLabel;
    /**
     * Launcher activities installed on the device, cached so each click-target row and the choice
     * dialog use the same list. It stays null until queryLauncherActivities fills it, and the
     * indices passed to the choice dialog refer to this list's order.
     */
    public ArrayList<ResolveInfo> resolveInfos = null;

    /**
     * Back finishes through the same path as saving, so the widget still gets an update broadcast
     * and the result becomes OK. The only difference is that no fresh base RemoteViews is pushed
     * first.
     */
    @Override
    public void onBackPressed() {
        finishWithUpdate(false);
    }

    @Override
    public void onHomeButtonClick() {
        finishWithUpdate(false);
    }

    /**
     * Reads the widget id, sets a cancelled result, then binds every settings control to its
     * stored value. Listeners can use fields that are assigned further down, such as
     * clockFontLayout or backgroundColorText, because they only run after onCreate has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If they gave us an intent without the widget id, just bail.
        Intent resultValue = new Intent();
        // The result intent must carry the widget id, which is why it is attached before either
        // outcome is decided.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Cancelled is the default result, so the widget host treats any exit before
        // finishWithUpdate as an abandoned configuration. That includes the early return below and
        // the delete button.
        setResult(RESULT_CANCELED, resultValue);
        // Without a valid id there is nothing to configure, and every preference key below would
        // be built from the sentinel value.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        setContentView(R.layout.activity_widget_config_m8_4x1);

        findViewById(R.id.widget_save_button).setOnClickListener(saveClickListener);

        packageManager = getPackageManager();
        // The list is queried only once per activity instance. The label lookups further down read
        // it without a null check, so this must run before them.
        if (resolveInfos == null)
            resolveInfos = queryLauncherActivities(packageManager);

        clockSwitch = (Switch) findViewById(R.id.widget_m8_4x1_clock_switch);
        clockSwitch.setChecked(PrefsStore.isClockShown(this, appWidgetId));
        // Toggling the clock also shows or hides the clock font row, keeping that row's visibility
        // in step with the stored flag.
        clockSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setClockShown(ActivityWidgetConfigM8_4x1.this, appWidgetId, clockSwitch.isChecked());
                clockFontLayout.setVisibility(clockSwitch.isChecked() ? View.VISIBLE : View.GONE);
                refreshWidget();
            } });

        clockFontLayout = (LinearLayout) findViewById(R.id.widget_clock_font);
        clockFontText = (TextView) findViewById(R.id.widget_clock_font_text);
        clockFontLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClockFontDialog();
            } });
        // The initial visibility has to match the switch state loaded above, because the click
        // listener only updates it on later toggles.
        clockFontLayout.setVisibility(clockSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // This needs clockFontText to be assigned first. If the stored font is not in the list of
        // names, it also writes the first font name back to the preferences.
        initClockFont();

        clockColorText = (TextView) findViewById(R.id.widget_clock_font_color_text);
        int clockColor = PrefsStore.getClockFontColor(this, appWidgetId);
        // A stored color of zero leaves the label with its layout text instead of showing a hex
        // value.
        if (clockColor != 0)
            clockColorText.setText(ColorFormatter.toHex(clockColor));
        ColorPickerPreference clockColorPicker = (ColorPickerPreference) findViewById(R.id.widget_clock_font_color_picker);
        // The key carries the widget id, so each widget instance keeps its own color. For example,
        // widget 42 uses the key widget_clock_font_color_42 in the shared
        // "pro.caltalio.miweather8.Widget" file.
        clockColorPicker.bindPreference("pro.caltalio.miweather8.Widget",
                "widget_clock_font_color_" + appWidgetId);
        // The picker saves through its bound preference, so this listener only refreshes the hex
        // label and the preview.
        clockColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                clockColorText.setText(ColorFormatter.toHex(color));
                refreshWidget();
            }

            @Override
            public void onPickerShown(boolean shown) {}
        });

        Switch clockShadow = (Switch) findViewById(R.id.widget_m8_clock_shadow_switch);
        clockShadow.setChecked(PrefsStore.isClockShadow(this, appWidgetId));
        clockShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setClockShadow(ActivityWidgetConfigM8_4x1.this, appWidgetId, clockShadow.isChecked());
                refreshWidget();
            }
        });

        fontLayout = (LinearLayout) findViewById(R.id.widget_font);
        fontText = (TextView) findViewById(R.id.widget_font_text);
        fontLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showFontDialog();
            } });
        // This needs fontText to be assigned on the line above. Like initClockFont, it replaces a
        // missing or unknown stored font with the first name in the list.
        initFont();

        ColorPickerPreference textColorPicker = (ColorPickerPreference) findViewById(R.id.widget_text_font_color_picker);
        textColorPicker.bindPreference("pro.caltalio.miweather8.Widget",
                "widget_text_color_" + appWidgetId);
        // The listener reads textColorText when it fires, so it is safe that the field is only
        // assigned further down in onCreate.
        textColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                textColorText.setText(ColorFormatter.toHex(color));
                refreshWidget();
            }

            @Override
            public void onPickerShown(boolean shown) {}
        });

        realTimeFontLayout = (LinearLayout) findViewById(R.id.widget_real_time_font);
        realTimeFontText = (TextView) findViewById(R.id.widget_real_time_font_text);
        realTimeFontLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showRealTimeFontDialog();
            } });
        initRealTimeFont();

        // The label is assigned after the picker listener is registered. It stays blank until here
        // only if a color change fired during onCreate, which nothing here triggers.
        textColorText = (TextView) findViewById(R.id.widget_text_font_color_text);
        int textColor = PrefsStore.getTextColor(this, appWidgetId);
        if (textColor != 0)
            textColorText.setText(ColorFormatter.toHex(textColor));

        dateSwitch = (Switch) findViewById(R.id.widget_m8_4x1_date_switch);
        dateSwitch.setChecked(PrefsStore.isDateShown(this, appWidgetId));
        dateSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setDateShown(ActivityWidgetConfigM8_4x1.this, appWidgetId, dateSwitch.isChecked());
                refreshWidget();
            } });

        tempSwitch = (Switch) findViewById(R.id.widget_m8_4x1_temp_switch);
        tempSwitch.setChecked(PrefsStore.isTempShown(this, appWidgetId));
        tempSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setTempShown(ActivityWidgetConfigM8_4x1.this, appWidgetId, tempSwitch.isChecked());
                refreshWidget();
            } });

        scrollSwitch = (Switch) findViewById(R.id.widget_m8_4x1_cur_cond_scroll_switch);
        scrollSwitch.setChecked(PrefsStore.isConditionScroll(this, appWidgetId));
        scrollSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setConditionScroll(ActivityWidgetConfigM8_4x1.this, appWidgetId, scrollSwitch.isChecked());
                refreshWidget();
            } });

        weatherIconSwitch = (Switch) findViewById(R.id.widget_m8_4x1_weather_icon_switch);
        weatherIconSwitch.setChecked(PrefsStore.isWeatherIconShown(this, appWidgetId));
        weatherIconSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setWeatherIconShown(ActivityWidgetConfigM8_4x1.this, appWidgetId, weatherIconSwitch.isChecked());
                refreshWidget();
            } });

        weatherSwitch = (Switch) findViewById(R.id.widget_m8_4x1_weather_switch);
        // Weather and unit visibility are read and written without the widget id, so these two
        // switches act on a value shared by every widget rather than on this instance.
        weatherSwitch.setChecked(PrefsStore.isWeatherShown(this));
        weatherSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setWeatherShown(ActivityWidgetConfigM8_4x1.this, weatherSwitch.isChecked());
                refreshWidget();
            } });

        unitSwitch = (Switch) findViewById(R.id.widget_m8_4x1_unit_switch);
        unitSwitch.setChecked(PrefsStore.isUnitShown(this));
        unitSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setUnitShown(ActivityWidgetConfigM8_4x1.this, unitSwitch.isChecked());
                refreshWidget();
            } });

        backgroundSwitch = (Switch) findViewById(R.id.widget_back_switch);
        backgroundSwitch.setChecked(PrefsStore.isBackgroundShown(this, appWidgetId));
        backgroundSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PrefsStore.setBackgroundShown(ActivityWidgetConfigM8_4x1.this, appWidgetId, backgroundSwitch.isChecked());
                // The type row and the color picker are shown and hidden together, and both follow
                // the switch.
                backgroundLayout.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (backgroundSwitch.isChecked()) {
                    // Scroll down so the newly shown background options are visible.
                    LinearLayout widgetSettingsLayout = (LinearLayout) findViewById(R.id.widget_m8_4x1_settings_layout);
                    // Posting the scroll defers it until after the pending layout pass, so the
                    // scroll range already includes the views that were just made visible. A
                    // fullScroll is posted once for every visible child, and each one scrolls to
                    // the bottom.
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.widget_m8_scroll);
                    for (int i = 0; i < widgetSettingsLayout.getChildCount(); i++) {
                        if (widgetSettingsLayout.getChildAt(i).getVisibility() == View.VISIBLE)
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                    }
                }
                refreshWidget();
            } });
        backgroundLayout = (LinearLayout) findViewById(R.id.widget_back_type);
        backgroundTypeText = (TextView) findViewById(R.id.widget_back_type_text);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showBackgroundTypeDialog();
            } });
        // This needs backgroundTypeText to be assigned first. If the stored border mode is not
        // among the listed values, the first value is written back.
        initBackgroundType();
        backgroundLayout.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorPicker = (ColorPickerPreference) findViewById(R.id.widget_back_color_picker);
        backgroundColorPicker.bindPreference("pro.caltalio.miweather8.Widget",
                "widget_background_color_" + appWidgetId);
        // backgroundColorText is assigned a few lines below, before any color change can fire.
        backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                backgroundColorText.setText(ColorFormatter.toHex(color));
                refreshWidget();
            }

            @Override
            public void onPickerShown(boolean shown) {}
        });
        // The color picker starts hidden or shown in step with the background switch, just like
        // the type row above.
        backgroundColorPicker.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorText = (TextView) findViewById(R.id.widget_back_color_text);
        int backgroundColor = PrefsStore.getBackgroundColor(this, appWidgetId);
        if (backgroundColor != 0)
            backgroundColorText.setText(ColorFormatter.toHex(backgroundColor));

        RelativeLayout backgroundSeekBarLayout = (RelativeLayout) findViewById(R.id.widget_back_trans_layout);
        ((TextView) backgroundSeekBarLayout.findViewById(android.R.id.title))
                .setText(getResources().getString(R.string.widget_text_size));
        final TextView bsb1 = (TextView) backgroundSeekBarLayout.findViewById(android.R.id.summary);
        // The summary shows the raw stored value followed by a percent sign. The same number sets
        // the bar position below.
        bsb1.setText(String.valueOf(PrefsStore.getBackgroundTransparency(this, appWidgetId)) + "%");
        SeekBar bgTransBar = (SeekBar) backgroundSeekBarLayout.findViewById(R.id.widget_seekbar);
        bgTransBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        bgTransBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        // The bar runs from 0 to 200, and progress is stored unchanged, so the stored value falls
        // in the same range.
        bgTransBar.setMax(200);
        bgTransBar.setProgress(PrefsStore.getBackgroundTransparency(this, appWidgetId));
        bgTransBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Every step while dragging updates the summary and the stored value. The costlier
            // broadcast and preview rebuild wait until the finger lifts, in onStopTrackingTouch.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafely(bsb1, String.valueOf(progress) + "%");
                PrefsStore.setBackgroundTransparency(ActivityWidgetConfigM8_4x1.this, appWidgetId, progress * 1 + 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            // Refreshing only when tracking stops avoids sending an update broadcast and
            // scheduling a preview reload for every intermediate position.
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidget();
            } });

        RelativeLayout frcSeekBarLayout = (RelativeLayout) findViewById(R.id.widget_fore_trans_layout);
        ((TextView) frcSeekBarLayout.findViewById(android.R.id.title))
                .setText(getResources().getString(R.string.widget_temperature_size));
        final TextView frcsb1 = (TextView) frcSeekBarLayout.findViewById(android.R.id.summary);
        // This bar works like the one above: the range is 0 to 200, the value is stored on each
        // change, and the refresh happens when dragging stops.
        frcsb1.setText(String.valueOf(PrefsStore.getForegroundTransparency(this, appWidgetId)) + "%");
        SeekBar frcTransBar = (SeekBar) frcSeekBarLayout.findViewById(R.id.widget_seekbar);
        frcTransBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        frcTransBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        frcTransBar.setMax(200);
        frcTransBar.setProgress(PrefsStore.getForegroundTransparency(this, appWidgetId));
        frcTransBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafely(frcsb1, String.valueOf(progress) + "%");
                PrefsStore.setForegroundTransparency(ActivityWidgetConfigM8_4x1.this, appWidgetId, progress * 1 + 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidget();
            } });

        RelativeLayout utcSeekBarLayout = (RelativeLayout) findViewById(R.id.widget_utc_trans_layout);
        ((TextView) utcSeekBarLayout.findViewById(android.R.id.title))
                .setText(getResources().getString(R.string.widget_clock_opacity));
        final TextView utcsb1 = (TextView) utcSeekBarLayout.findViewById(android.R.id.summary);
        // This bar repeats the same pattern for another stored value in the 0 to 200 range.
        utcsb1.setText(String.valueOf(PrefsStore.getUtcTransparency(this, appWidgetId)) + "%");
        SeekBar utcTransBar = (SeekBar) utcSeekBarLayout.findViewById(R.id.widget_seekbar);
        utcTransBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        utcTransBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        utcTransBar.setMax(200);
        utcTransBar.setProgress(PrefsStore.getUtcTransparency(this, appWidgetId));
        utcTransBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafely(utcsb1, String.valueOf(progress) + "%");
                PrefsStore.setUtcTransparency(ActivityWidgetConfigM8_4x1.this, appWidgetId, progress * 1 + 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidget();
            } });

        RelativeLayout realSeekBarLayout = (RelativeLayout) findViewById(R.id.widget_real_trans_layout);
        ((TextView) realSeekBarLayout.findViewById(android.R.id.title))
                .setText(getResources().getString(R.string.widget_temperature_opacity));
        final TextView resb = (TextView) realSeekBarLayout.findViewById(android.R.id.summary);
        // This bar is the fourth of the same kind, and its summary text is updated through
        // setTextSafely.
        resb.setText(String.valueOf(PrefsStore.getRealTransparency(this, appWidgetId)) + "%");
        SeekBar reaTransBar = (SeekBar) realSeekBarLayout.findViewById(R.id.widget_seekbar);
        reaTransBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        reaTransBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        reaTransBar.setMax(200);
        reaTransBar.setProgress(PrefsStore.getRealTransparency(this, appWidgetId));
        reaTransBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafely(resb, String.valueOf(progress) + "%");
                PrefsStore.setRealTransparency(ActivityWidgetConfigM8_4x1.this, appWidgetId, progress * 1 + 0);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidget();
            } });

        RelativeLayout backgroundCornerSeekBarLayout = (RelativeLayout) findViewById(R.id.widget_back_corner_layout);
        ((TextView) backgroundCornerSeekBarLayout.findViewById(android.R.id.title)).setText(R.string.widget_text_cell_spacing);
        final TextView bcsb1 = (TextView) backgroundCornerSeekBarLayout.findViewById(android.R.id.summary);
        bcsb1.setText(String.valueOf(PrefsStore.getBackgroundCorner(this, appWidgetId)) + "%");
        SeekBar bgCornerTransBar = (SeekBar) backgroundCornerSeekBarLayout.findViewById(R.id.widget_seekbar);
        bgCornerTransBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        bgCornerTransBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        // Progress steps map to values from 50 to 150 in steps of 5.
        bgCornerTransBar.setMax(20);
        // The stored value is turned back into a step index by integer division. A stored 75 gives
        // (75 - 50) / 5 = 5, while 77 also gives 5 and so snaps to 75 on the next change. Values
        // below 50 give negative progress, which the SeekBar clamps to 0.
        bgCornerTransBar.setProgress((PrefsStore.getBackgroundCorner(this, appWidgetId) - 50) / 5);
        bgCornerTransBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Step to value: progress 0 gives 50 and progress 20 gives 20 * 5 + 50 = 150. The
                // label and the stored value both use this mapping.
                setTextSafely(bcsb1, String.valueOf(progress * 5 + 50) + "%");
                PrefsStore.setBackgroundCorner(ActivityWidgetConfigM8_4x1.this, appWidgetId, progress * 5 + 50);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidget();
            } });

        RelativeLayout weatherSwitchLayout = (RelativeLayout) findViewById(R.id.widget_m8_4x1_weather_switch_layout);
        // The row is hidden only if the layout actually contains it. The weather switch above is
        // still found by its own id.
        if (weatherSwitchLayout != null)
            weatherSwitchLayout.setVisibility(View.GONE);

        final TextView title3 = (TextView) findViewById(R.id.widget_options_title);
        title3.setText(R.string.widget_options_title);

        LinearLayout clockLayout = (LinearLayout) findViewById(R.id.widget_m8_4x1_clock_layout);
        ((TextView) clockLayout.findViewById(android.R.id.title))
                .setText(R.string.widget_clock_tap);
        clockLabel = (TextView) clockLayout.findViewById(android.R.id.summary);
        clockLabel.setText(R.string.widget_tap_default);
        // Click intents are looked up by the area key alone, without the widget id. The row shows
        // the label of the first launcher entry whose intent matches, and keeps the default text
        // when none does.
        Intent clockIntent = PrefsStore.getClickIntent(this, "clock");
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo item = resolveInfos.get(i);
            Intent homeIntent = IntentMatcher.toIntent(item);
            // Stopping at the first match means that when several launcher entries match, the
            // earliest one in resolveInfos supplies the label.
            if (IntentMatcher.matches(homeIntent, clockIntent)) {
                clockLabel.setText(item.loadLabel(packageManager));
                break;
            }
        }
        clockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetClickDialog("clock");
            }
        });

        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.widget_m8_4x1_date_layout);
        ((TextView) dateLayout.findViewById(android.R.id.title))
                .setText(R.string.widget_date_tap);
        dateLabel = (TextView) dateLayout.findViewById(android.R.id.summary);
        dateLabel.setText(R.string.widget_tap_default);
        // The same lookup as for the clock row, keyed by "date".
        Intent dateIntent = PrefsStore.getClickIntent(this, "date");
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo item = resolveInfos.get(i);
            Intent homeIntent = IntentMatcher.toIntent(item);
            if (IntentMatcher.matches(homeIntent, dateIntent)) {
                dateLabel.setText(item.loadLabel(packageManager));
                break;
            }
        }
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetClickDialog("date");
            }
        });

        LinearLayout weatherIconLayout = (LinearLayout) findViewById(R.id.widget_m8_4x1_weather_icon_layout);
        ((TextView) weatherIconLayout.findViewById(android.R.id.title))
                .setText(R.string.widget_icon_tap);
        weatherIconLabel = (TextView) weatherIconLayout.findViewById(android.R.id.summary);
        weatherIconLabel.setText(R.string.widget_tap_default);
        // The same lookup, keyed by "weather_icon". The key must match the case label in
        // showWidgetClickDialog so that later choices update this row.
        Intent weatherIntent = PrefsStore.getClickIntent(this, "weather_icon");
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo item = resolveInfos.get(i);
            Intent homeIntent = IntentMatcher.toIntent(item);
            if (IntentMatcher.matches(homeIntent, weatherIntent)) {
                weatherIconLabel.setText(item.loadLabel(packageManager));
                break;
            }
        }
        weatherIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetClickDialog("weather_icon");
            }
        });

        LinearLayout tempLayout = (LinearLayout) findViewById(R.id.widget_m8_4x1_temp_layout);
        ((TextView) tempLayout.findViewById(android.R.id.title))
                .setText(R.string.widget_temp_tap);
        tempLabel = (TextView) tempLayout.findViewById(android.R.id.summary);
        tempLabel.setText(R.string.widget_tap_default);
        // The same lookup, keyed by "temp".
        Intent tempIntent = PrefsStore.getClickIntent(this, "temp");
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo item = resolveInfos.get(i);
            Intent homeIntent = IntentMatcher.toIntent(item);
            if (IntentMatcher.matches(homeIntent, tempIntent)) {
                tempLabel.setText(item.loadLabel(packageManager));
                break;
            }
        }
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetClickDialog("temp");
            }
        });

        LinearLayout dateFormatLayout = (LinearLayout) findViewById(R.id.widget_date_format);
        dateFormatText = (TextView) findViewById(R.id.widget_date_format_text);
        dateFormatLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showDateFormatDialog();
            } });
        final String dateFormat = PrefsStore.getDateFormat(this, appWidgetId);
        // The row shows the current date rendered with the stored pattern, not the pattern itself.
        dateFormatText.setText(DateFormat.format(dateFormat, new Date()));

        ImageView applyButton = (ImageView) findViewById(R.id.widget_m8_save);
        ImageView previewButton = (ImageView) findViewById(R.id.widget_m8_preview_update);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings are saved here only when PermissionHelper reports the permissions as
                // granted. Otherwise the save can still happen in onRequestPermissionsResult.
                if (PermissionHelper.checkPermissions(ActivityWidgetConfigM8_4x1.this))
                    saveSettings();
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast reports the boolean result of updateWeather. The preview is refreshed
                // in both cases.
                if (PrefsStore.updateWeather(ActivityWidgetConfigM8_4x1.this, appWidgetId))
                    Toast.makeText(ActivityWidgetConfigM8_4x1.this, R.string.widget_action_done, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ActivityWidgetConfigM8_4x1.this, R.string.widget_action_failed, Toast.LENGTH_SHORT).show();
                refreshWidget();
            }
        });

        ImageView deleteButton = (ImageView) findViewById(R.id.widget_m8_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is normally created at the end of onCreate, and this guard covers the
                // case where it has not been. Finishing after the delete leaves the cancelled
                // result set at startup in place.
                if (appWidgetHost == null)
                    appWidgetHost = new AppWidgetHost(ActivityWidgetConfigM8_4x1.this.getApplicationContext(), 1777);
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                finish();
            }
        });

        // Create the app widget host.
        appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
        // The host must exist before loadWidgetPreview runs, because that method calls
        // appWidgetHost.createView.
        previewContainer = (FrameLayout) findViewById(R.id.widget_m8_preview);
        previewImage = (ImageView) findViewById(R.id.widget_m8_preview_background);
        loadPreviewImage();
        loadWidgetPreview(appWidgetId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * As a field initializer, this listener exists before onCreate attaches it to the save button.
     * Saving pushes fresh base views before the update broadcast.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithUpdate(true);
        }
    };

    /**
     * Loads the wallpaper on a background thread and applies it on the main thread in
     * onPostExecute. When permissions are not granted, the result is null and the preview falls
     * back to a plain color.
     */
    public final void loadPreviewImage() {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... params) {
                if (PermissionHelper.checkPermissions(ActivityWidgetConfigM8_4x1.this))
                    return WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x1.this);
                else
                    return null;
            }
            @Override
            public void onPostExecute(Drawable drawable) {
                applyPreviewDrawable(drawable);
            }
        }.execute();
    }

    /**
     * A non-null drawable is handed to the image loader as a placeholder for previewImage. A null
     * drawable gives the preview the settings accent color as its background. Nothing happens if
     * previewImage has not been looked up yet.
     */
    public final void applyPreviewDrawable(Drawable drawable) {
        if (previewImage != null) {
            if (drawable != null) {
                ImageOptions options = new ImageOptions()
                        .placeholder(drawable);
                ImageLoader.with(getApplicationContext()).load("").apply(options).into(previewImage);
            } else {
                previewImage.setBackgroundColor(getResources().getColor(R.color.widget_settings_accent));
            }
        }
    }

    /**
     * Only requests with code 2 are handled, and only when every permission was granted. In that
     * case the pending save runs and the wallpaper is reloaded, since loading it needed the same
     * permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 2 && PermissionHelper.allGranted(grantResults)) {
            saveSettings();
            loadPreviewImage();
        }
    }

    /**
     * Writes this widget's settings through PrefsStore and confirms with a short toast.
     */
    public final void saveSettings() {
        PrefsStore.saveSettings(this, appWidgetId);
        Toast.makeText(this, R.string.widget_settings_reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a live host view for the widget id and puts it in previewContainer. When the manager
     * has no provider info for the id, the method does nothing and any earlier preview stays as it
     * is.
     */
    public final void loadWidgetPreview(int appWidgetId) {
        // Load the preview view to the preview container.
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
            AppWidgetHostView hostView = appWidgetHost.createView(
                    getApplicationContext(), appWidgetId, appWidgetInfo);
            // Measure widget height.
            int widgetLandspaceWidth = appWidgetInfo.minWidth;
            int widgetLandspaceHeight = appWidgetInfo.minHeight;
            Resources resources = this.getResources();
            int cellWidth = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_width);
            int cellHeight = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_height);
            int paddingX = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_x);
            int paddingY = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_y);
            int border = resources.getDimensionPixelSize(R.dimen.widget_preview_padding);
            // The smaller of the two cell dimensions is used as the divisor for both axes when
            // counting cells.
            int minCellWidth = Math.min(cellWidth, cellHeight);
            int previewLandspaceWidth =
                    (widgetLandspaceWidth - 1) * paddingX
                    + ((widgetLandspaceWidth + minCellWidth) / minCellWidth) * border;
            // The cell count is (min + cell) / cell. With minHeight 110, a cell of 70, paddingY 8
            // and border 4, that gives 180 / 70 = 2 cells, so the height is (2 - 1) * 8 + 4 * 2 +
            // 20 = 36. With minHeight 40 there is 1 cell, and the height is 0 + 4 + 20 = 24.
            int previewLandspaceHeight =
                    (((widgetLandspaceHeight + minCellWidth) / minCellWidth) - 1) * paddingY
                    + border * ((widgetLandspaceHeight + minCellWidth) / minCellWidth)
                    + 20;
            // Get screen width to display preview in correct size.
            int previewScreenWidth = getResources().getDisplayMetrics().widthPixels;
            // The preview width is the full display width, while the height comes from the cell
            // calculation above.
            int correctedWidth = previewScreenWidth;
            int correctedHeight = previewLandspaceHeight;
            // Set preview
            hostView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Clearing first stops the views from stacking, since refreshWidget calls this method
            // again after every change.
            previewContainer.removeAllViews();
            previewContainer.addView(hostView, correctedWidth, correctedHeight);
            // The wallpaper image is given the same height as the hosted widget, so the two stay
            // the same size.
            previewImage.getLayoutParams().height = correctedHeight;
            previewImage.requestLayout();
        }
    }

    /**
     * The explicit component means only AppWidgetProvider_4x1 receives this broadcast. The id goes
     * in both as an array and as a single extra, so both the update broadcast and the activity
     * result carry it.
     */
    public final Intent createUpdateIntent() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                ActivityWidgetConfigM8_4x1.this, AppWidgetProvider_4x1.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    /**
     * When updatePreview is true, a fresh copy of the base layout is pushed to the widget before
     * the update broadcast. In every case the method broadcasts, marks the result OK with the
     * update intent, and finishes.
     */
    public final void finishWithUpdate(boolean updatePreview) {
        if (updatePreview) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(this);
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_4x1_m8_base);
            mgr.updateAppWidget(appWidgetId, updateViews);
        }
        Intent updateIntent = createUpdateIntent();
        sendBroadcast(updateIntent);
        // The update intent doubles as the result data, which carries the widget id back to the
        // host.
        setResult(RESULT_OK, updateIntent);
        finish();
    }

    /**
     * Opens an app chooser for one tappable widget area and preselects the app that is currently
     * stored for it. Choosing an entry updates the matching summary label and stores that entry's
     * intent under the key.
     */
    public final void showWidgetClickDialog(String key) {
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(
                this, packageManager, resolveInfos);
        final String widgetKey = key;
        Intent widgetIntent = PrefsStore.getClickIntent(this, key);
        // This stays at -1 when no launcher entry matches the stored intent, so the dialog opens
        // with nothing preselected.
        int current = -1;
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo item = resolveInfos.get(i);
            Intent homeIntent = IntentMatcher.toIntent(item);
            if (IntentMatcher.matches(homeIntent, widgetIntent)) {
                current = i;
                break;
            }
        }
        ChoiceDialog settingsDialog = ChoiceDialog.newInstance(R.string.widget_choose_app, current);
        settingsDialog.setAdapter(adapter);
        settingsDialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoice(int which) {
                TextView labelText = null;
                // The four keys used in onCreate map to their summary labels. Any other key
                // updates no label but still stores the chosen intent.
                switch (widgetKey) {
                case "clock":
                    labelText = clockLabel;
                    break;
                case "date":
                    labelText = dateLabel;
                    break;
                case "weather_icon":
                    labelText = weatherIconLabel;
                    break;
                case "temp":
                    labelText = tempLabel;
                    break;
                }
                if (labelText != null)
                    labelText.setText(adapter.getItem(which).getLabel());
                // `which` is an index into the adapter built from resolveInfos, so the stored
                // intent comes from the same list the labels use.
                PrefsStore.setClickIntent(ActivityWidgetConfigM8_4x1.this, widgetKey,
                        IntentMatcher.toIntent(adapter.getItem(which).getResolveInfo()));
            }
        });
        settingsDialog.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * The entries and values arrays are parallel: the stored border mode is found by its value,
     * and a chosen index selects both the value to store and the entry to show.
     */
    public final void showBackgroundTypeDialog() {
        String[] adapter = getResources().getStringArray(R.array.widget_background_type_entries);
        final String[] values = getResources().getStringArray(R.array.widget_background_type_values);
        String mode = PrefsStore.getBorderMode(this, appWidgetId).getValue();
        int current = WidgetSettings.indexOf(values, mode);
        // When the stored mode is not among the values, the first value is written back and
        // preselected. For this reason the values array must not be empty.
        if (current == -1) {
            PrefsStore.setBorderMode(this, appWidgetId, PrefsStore.BorderMode.fromValue(values[0]));
            current = 0;
        }
        ChoiceDialog2 backgroundDialog = ChoiceDialog2.newInstance(
                R.string.widget_background_type_dialog, R.array.widget_background_type_entries, current);
        final String[] finalAdapter = adapter;
        final TextView title = backgroundTypeText;
        backgroundDialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                PrefsStore.setBorderMode(ActivityWidgetConfigM8_4x1.this, appWidgetId,
                        PrefsStore.BorderMode.fromValue(values[which]));
                title.setText(finalAdapter[which]);
                refreshWidget();
            }
        });
        backgroundDialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    /**
     * Shows the display entry for the stored border mode without opening a dialog. It applies the
     * same fallback to the first value as showBackgroundTypeDialog.
     */
    public final void initBackgroundType() {
        String[] adapter = getResources().getStringArray(R.array.widget_background_type_entries);
        final String[] values = getResources().getStringArray(R.array.widget_background_type_values);
        String mode = PrefsStore.getBorderMode(this, appWidgetId).getValue();
        int current = WidgetSettings.indexOf(values, mode);
        if (current == -1) {
            PrefsStore.setBorderMode(this, appWidgetId, PrefsStore.BorderMode.fromValue(values[0]));
            current = 0;
        }
        backgroundTypeText.setText(adapter[current]);
    }

    /**
     * Offers every name from ColorUtils.getFontNames with a font preview. The stored name and the
     * row's label and typeface are all updated from the same chosen index.
     */
    public final void showFontDialog() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getTextFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        // When the stored name is unknown, the first font becomes the stored and preselected
        // value. This requires the name list to have at least one entry.
        if (current == -1) {
            PrefsStore.setTextFont(this, appWidgetId, values[0]);
            current = 0;
        }
        ChoiceDialog2 fontDialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_font_dialog), values, current);
        fontDialog.setFontPreview(true);
        final TextView title = fontText;
        fontDialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                PrefsStore.setTextFont(ActivityWidgetConfigM8_4x1.this, appWidgetId, values[which]);
                title.setText(values[which]);
                title.setTypeface(ColorUtils.getTypeface(values[which]));
                refreshWidget();
            }
        });
        fontDialog.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Sets the row's text and typeface from the stored text font, correcting an unknown name to
     * the first font just as showFontDialog does.
     */
    public final void initFont() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getTextFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        if (current == -1) {
            PrefsStore.setTextFont(this, appWidgetId, values[0]);
            current = 0;
        }
        fontText.setText(values[current]);
        fontText.setTypeface(ColorUtils.getTypeface(values[current]));
    }

    /**
     * The same flow as showFontDialog, but for the clock font. It writes through setClockFont and
     * labels clockFontText.
     */
    public final void showClockFontDialog() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getClockFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        if (current == -1) {
            PrefsStore.setClockFont(this, appWidgetId, values[0]);
            current = 0;
        }
        ChoiceDialog2 fontDialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_clock_font_dialog), values, current);
        fontDialog.setFontPreview(true);
        final TextView title = clockFontText;
        fontDialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                PrefsStore.setClockFont(ActivityWidgetConfigM8_4x1.this, appWidgetId, values[which]);
                title.setText(values[which]);
                title.setTypeface(ColorUtils.getTypeface(values[which]));
                refreshWidget();
            }
        });
        fontDialog.show(getFragmentManager(), "mWidgetClockFont");
    }

    /**
     * Initializes clockFontText from the stored clock font, applying the first-name fallback.
     */
    public final void initClockFont() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getClockFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        if (current == -1) {
            PrefsStore.setClockFont(this, appWidgetId, values[0]);
            current = 0;
        }
        clockFontText.setText(values[current]);
        clockFontText.setTypeface(ColorUtils.getTypeface(values[current]));
    }

    /**
     * The same flow as showFontDialog, for the font stored through setRealTimeFont, and labels
     * realTimeFontText.
     */
    public final void showRealTimeFontDialog() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getRealTimeFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        if (current == -1) {
            PrefsStore.setRealTimeFont(this, appWidgetId, values[0]);
            current = 0;
        }
        ChoiceDialog2 fontDialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_temperature_font_dialog), values, current);
        fontDialog.setFontPreview(true);
        final TextView title = realTimeFontText;
        fontDialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x1.this, appWidgetId, values[which]);
                title.setText(values[which]);
                title.setTypeface(ColorUtils.getTypeface(values[which]));
                refreshWidget();
            }
        });
        fontDialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Initializes realTimeFontText from the stored font, applying the first-name fallback.
     */
    public final void initRealTimeFont() {
        final String[] values = ColorUtils.getFontNames();
        String font = PrefsStore.getRealTimeFont(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, font);
        if (current == -1) {
            PrefsStore.setRealTimeFont(this, appWidgetId, values[0]);
            current = 0;
        }
        realTimeFontText.setText(values[current]);
        realTimeFontText.setTypeface(ColorUtils.getTypeface(values[current]));
    }

    /**
     * Shows each available date pattern rendered with today's date. The patterns themselves are
     * what gets stored.
     */
    public final void showDateFormatDialog() {
        final String[] values = getResources().getStringArray(R.array.widget_date_formats);
        // The clone gives an array of the same length. Each slot is then replaced by a rendered
        // example, while values keeps the raw patterns, so one index selects both.
        final CharSequence[] adapter = values.clone();
        for (int i = 0; i < values.length; ++i) {
            adapter[i] = DateFormat.format(values[i], new Date());
        }
        String format = PrefsStore.getDateFormat(this, appWidgetId);
        int current = WidgetSettings.indexOf(values, format);
        if (current == -1) {
            PrefsStore.setDateFormat(this, appWidgetId, values[0]);
            current = 0;
        }
        ChoiceDialog2 dateFormatDialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_date_format_dialog), adapter, current);
        final TextView title = dateFormatText;
        dateFormatDialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x1.this, appWidgetId, values[which]);
                title.setText(DateFormat.format(values[which], new Date()));
                refreshWidget();
            }
        });
        dateFormatDialog.show(getFragmentManager(), "mWidgetDateFormat");
    }

    /**
     * Asks the package manager for every activity that handles MAIN with the LAUNCHER category.
     * The list is stored in resolveInfos as well as returned, so the caller's assignment and this
     * one point to the same list.
     */
    public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager manager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return resolveInfos = (ArrayList<ResolveInfo>) manager.queryIntentActivities(intent, 0);
    }

    /**
     * Writes text only when the view exists, so a missing summary view in a seek bar row causes no
     * crash while dragging.
     */
    public final void setTextSafely(TextView tv, String text) {
        if (tv != null)
            tv.setText(text);
    }

    /**
     * Broadcasts an update to the provider, then rebuilds the preview a second later so it
     * reflects the redrawn widget. Each call schedules its own delayed reload, so rapid changes
     * queue several rebuilds.
     */
    public final void refreshWidget() {
        Intent i = createUpdateIntent();
        sendBroadcast(i);
        // The Handler is bound to the calling thread's looper, which here is the main thread, so
        // the reload runs where views may be changed.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                loadWidgetPreview(appWidgetId);
            }
        }, 1000L);
    }
}
