/*
 * Lets the user set up one home-screen weather widget instance, chosen by the app-widget ID in the
 * launching intent, and shows a live preview of it over the device wallpaper. onCreate checks the
 * ID, sets a canceled result, and binds each settings row (switches, color pickers, font and
 * date-format choices, size seek bars, tap-target app pickers) to its Prefs.Widget value, most of
 * them keyed by that ID. Every change writes its preference first and then calls
 * notifyWidgetChanged. That method broadcasts an update to AppWidgetProvider_4x2 and rebuilds the
 * hosted preview half a second later. The back key, the close button and onCloseRequested all end
 * in saveAndClose, which sends the same broadcast and returns RESULT_OK carrying the widget ID.
 * The launcher-activity list is queried once in onCreate; the tap-target summaries and the app
 * picker both reuse it.
 */
package pro.caltalio.miweather8.widget.config;

import android.animation.ValueAnimator;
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetProvider_4x2;

import unnamed.AppPickerDialog;
import unnamed.BaseActivity;
import unnamed.ChoiceDialog2;
import unnamed.ColorFormat;
import unnamed.FontManager;
import unnamed.ImageLoader;
import unnamed.IntentUtils;
import unnamed.Prefs;
import unnamed.WallpaperUtils;

/**
 * The fields hold only views, the preview host and cached query results; every setting itself is
 * read from and written to Prefs, so reopening the activity rebuilds the same state from storage.
 */
public class ActivityWidgetConfigM8 extends BaseActivity {
    
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no ID, and onCreate then finishes at
     * once, so every other method can rely on a valid ID. It also forms the suffix of the
     * color-picker preference keys.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /**
     * Stays null until the end of onCreate; refreshWidgetPreview uses it to create the hosted
     * preview view, so the preview must not be refreshed before it is assigned.
     */
    private AppWidgetHost appWidgetHost = null;
    /**
     * Holds exactly one hosted widget view at a time; refreshWidgetPreview clears it before adding
     * the new one.
     */
    private FrameLayout hostViewContainer = null;
    /**
     * Sits behind the preview and receives the wallpaper from loadWallpaper; its height is set to
     * match the preview height on each refresh.
     */
    private ImageView wallpaperView = null;
    
    private Switch customClockFontSwitch = null;
    /**
     * Shown only while customClockFontSwitch is on. Both onCreate and the switch listener keep its
     * visibility in step with the switch.
     */
    private LinearLayout customClockFontLayout;
    private TextView customClockFontSummary;
    private TextView clockTextColorSummary = null;
    private LinearLayout fontLayout;
    private TextView fontSummary;
    private TextView textColorSummary = null;
    private LinearLayout realtimeFontLayout;
    private TextView realtimeFontSummary;
    /**
     * This switch reflects a preference read and written without a widget ID, so toggling it
     * affects every widget that reads that preference, not just this one.
     */
    private Switch showAlarmSwitch = null;
    private Switch showCityNameSwitch = null;
    private Switch showLocalTimeSwitch = null;
    private Switch showLeadingZeroSwitch = null;
    private Switch useBackgroundSwitch = null;
    /**
     * The background type row and backgroundColorPreference are shown and hidden together,
     * following useBackgroundSwitch.
     */
    private LinearLayout backgroundTypeLayout;
    private TextView backgroundTypeSummary;
    private ColorPickerPreference backgroundColorPreference;
    private TextView backgroundColorSummary;
    /**
     * The four tap-target summaries below are looked up again by showClickAppPicker through its
     * target string ("clock", "date", "weather_icon", "temp").
     */
    private TextView clickClockSummary;
    private TextView dateClickSummary;
    private TextView weatherIconClickSummary;
    private TextView realtimeClickSummary;
    private TextView dateFormatSummary;
    
    /**
     * Taken in onCreate and used to load the app labels shown in the tap-target summaries.
     */
    private PackageManager packageManager;
    
    private ValueAnimator animator = new ValueAnimator();
    
    /**
     * 缓存数据，避免重复查询
     */
    private ArrayList<ResolveInfo> launcherActivities = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget ID is read before any layout is inflated, so a launch without a valid ID
        // finishes without showing or binding any views.
        super.onCreate(savedInstanceState);
        
        // 获取Intent对象
        Intent intent = getIntent();
        // getExtras may return null when the intent has no extras; widgetId then keeps its invalid
        // default and the check below ends the activity.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        // 如果 没有找到Widget ID, 就finish.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish is called without setting a result, and the return keeps the rest of onCreate
            // from running against an invalid ID.
            finish();
            return;
        }
        
        // Setting RESULT_CANCELED first means any exit other than saveAndClose reports a canceled
        // configuration, which the App Widget framework treats as not placing the widget.
        // saveAndClose later replaces this with RESULT_OK.
        setResult(RESULT_CANCELED);
        
        setContentView(R.layout.activity_widget_config);
        
        // closeListener is a field initialized when the instance is built, so it is already
        // non-null here.
        findViewById(R.id.widget_config_close).setOnClickListener(
                closeListener);
        
        packageManager = getPackageManager();
        // The field is always null on a new instance, so the query runs once per onCreate.
        // queryLauncherActivities also assigns the field itself, so this assignment is redundant
        // but harmless.
        if (launcherActivities == null) {
            launcherActivities = queryLauncherActivities(packageManager);
        }
        
        // 显示自定义时钟字体
        customClockFontSwitch = (Switch) findViewById(R.id.checkbox_widget_custom_clock_font_onoff);
        // The initial state comes from storage for this widget. It is set before the listener is
        // attached, so it does not write back or broadcast.
        customClockFontSwitch.setChecked(Prefs.Widget.isCustomClockFont(this,
                widgetId));
        // The click listener reads isChecked after the toggle has taken effect. It refers to
        // customClockFontLayout, which is assigned further down; clicks only arrive after onCreate
        // returns, so the field is set by then.
        customClockFontSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setCustomClockFont(ActivityWidgetConfigM8.this,
                                widgetId,
                                customClockFontSwitch.isChecked());
                // Hides the clock font picker row while the custom clock font is off, so the row
                // only appears when its choice matters.
                customClockFontLayout.setVisibility(customClockFontSwitch
                        .isChecked() ? View.VISIBLE
                        : View.GONE);
                
                notifyWidgetChanged();
            }
        });
        // 自定义时钟字体
        customClockFontLayout = (LinearLayout) findViewById(R.id.pref_widget_custom_clock_font);
        customClockFontSummary = (TextView) findViewById(R.id.summary_widget_custom_clock_font);
        // Tapping the row opens the clock font chooser; the selection is saved and previewed
        // there.
        customClockFontLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClockFontDialog();
            }
        });
        // This sets the same visibility rule as the switch listener, but at startup, using the
        // stored value loaded a few lines above.
        customClockFontLayout.setVisibility(customClockFontSwitch.isChecked() ? View.VISIBLE
                : View.GONE);
        // Must run after customClockFontSummary is looked up, because it writes the current font
        // name and typeface into that view.
        initClockFont();
        
        // 时钟字体颜色
        clockTextColorSummary = (TextView) findViewById(R.id.pref_widget_clock_textcolor_summary);
        // A stored value of 0 is treated as "not set": the summary keeps the text from the layout
        // instead of showing a hex value.
        int textColor = Prefs.Widget.getClockFontColor(this,
                widgetId);
        if (textColor != 0) {
            clockTextColorSummary.setText(ColorFormat.toHex(textColor));
        }
        
        ColorPickerPreference clockStyle = (ColorPickerPreference) findViewById(R.id.pref_widget_clock_textcolor);
        // The picker stores its own value in the "pro.caltalio.miweather8.Widget" preferences
        // under a per-widget key; for widget 42 the key is "widget_clock_font_color_42". This
        // class never writes the color itself and only updates the summary and broadcasts.
        clockStyle.setPreferenceAndKey(
                "pro.caltalio.miweather8.Widget",
                "widget_clock_font_color_" + widgetId);
        // Fires after the picker has stored the new color; the summary shows it in ColorFormat's
        // hex form and the widget is told to redraw.
        clockStyle.setOnColorChangedListener(new ColorPickerPreference.OnColorChangedListener() {
            
            @Override
            public void onColorChanged(int newValue) {
                clockTextColorSummary.setText(ColorFormat.toHex(newValue));
                
                notifyWidgetChanged();
            }
        });
        
        // 一般字体
        fontLayout = (LinearLayout) findViewById(R.id.pref_widget_font);
        fontSummary = (TextView) findViewById(R.id.summary_widget_font);
        // Opens the general text font chooser; like the clock font, the choice is repaired to the
        // first font if the stored name is unknown.
        fontLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showFontDialog();
            }
        });
        // Runs after fontSummary is found, because it fills that view with the current font name
        // and typeface.
        initFont();
        
        ColorPickerPreference textStyle = (ColorPickerPreference) findViewById(R.id.pref_widget_textcolor);
        // The general text color is stored per widget under "widget_text_color_" plus the ID, for
        // example "widget_text_color_42".
        textStyle.setPreferenceAndKey(
                "pro.caltalio.miweather8.Widget",
                "widget_text_color_" + widgetId);
        // The listener uses textColorSummary, which is looked up later in onCreate; color changes
        // can only arrive after onCreate finishes, so the field is assigned by then.
        textStyle.setOnColorChangedListener(new ColorPickerPreference.OnColorChangedListener() {
            
            @Override
            public void onColorChanged(int newValue) {
                textColorSummary.setText(ColorFormat.toHex(newValue));
                
                notifyWidgetChanged();
            }
        });
        
        // 实时天气字体
        realtimeFontLayout = (LinearLayout) findViewById(R.id.pref_widget_realtime_font);
        realtimeFontSummary = (TextView) findViewById(R.id.summary_widget_realtime_font);
        realtimeFontLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showRealtimeFontDialog();
            }
        });
        // Shows the stored real-time weather font, or falls back to the first font name and saves
        // that fallback.
        initRealtimeFont();
        
        // 一般字体颜色
        textColorSummary = (TextView) findViewById(R.id.pref_widget_textcolor_summary);
        // The textColor local is reused: here it holds the general text color, and later the
        // background color, each with the same "0 means unset" rule.
        textColor = Prefs.Widget.getTextColor(this,
                widgetId);
        if (textColor != 0) {
            textColorSummary.setText(ColorFormat.toHex(textColor));
        }
        
        // 显示闹钟
        showAlarmSwitch = (Switch) findViewById(R.id.checkbox_widget_show_alarm);
        showAlarmSwitch.setChecked(Prefs.Widget.isShowAlarm(
                this,
                widgetId));
        // Each of these display switches writes its boolean for this widget and then broadcasts,
        // so the preview reflects the toggle after the refresh delay.
        showAlarmSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setShowAlarm(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                showAlarmSwitch.isChecked());
                
                notifyWidgetChanged();
            }
        });
        // 显示地点名称
        showCityNameSwitch = (Switch) findViewById(R.id.checkbox_widget_show_cityname);
        // The city-name flag follows the same read-on-create, write-on-click pattern as the alarm
        // flag above.
        showCityNameSwitch.setChecked(Prefs.Widget.isShowCityName(
                this,
                widgetId));
        showCityNameSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setShowCityName(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                showCityNameSwitch.isChecked());
                
                notifyWidgetChanged();
            }
        });
        // 显示当地时间
        showLocalTimeSwitch = (Switch) findViewById(R.id.checkbox_widget_show_local_time);
        // The local-time flag is keyed by widgetId like the others, so each widget instance keeps
        // its own value.
        showLocalTimeSwitch.setChecked(Prefs.Widget.isShowLocalTime(
                this,
                widgetId));
        showLocalTimeSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setShowLocalTime(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                showLocalTimeSwitch.isChecked());
                
                notifyWidgetChanged();
            }
        });
        // 显示前置零
        showLeadingZeroSwitch = (Switch) findViewById(R.id.checkbox_widget_show_leading_zero);
        // Unlike the neighbouring switches, the leading-zero flag is read without widgetId.
        showLeadingZeroSwitch.setChecked(Prefs.Widget.isShowLeadingZero(this));
        showLeadingZeroSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setShowLeadingZero(
                                ActivityWidgetConfigM8.this,
                                showLeadingZeroSwitch.isChecked());
                
                notifyWidgetChanged();
            }
        });
        
        // 是否使用背景
        useBackgroundSwitch = (Switch) findViewById(R.id.checkbox_widget_use_background);
        useBackgroundSwitch.setChecked(Prefs.Widget.isUseBackground(this,
                widgetId));
        // Showing or hiding the background settings here must match the startup visibility set
        // after initBackgroundType and for backgroundColorPreference, or the rows would appear out
        // of step with the switch.
        useBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Prefs.Widget.setUseBackground(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                useBackgroundSwitch.isChecked());
                backgroundTypeLayout.setVisibility(useBackgroundSwitch
                        .isChecked() ? View.VISIBLE
                        : View.GONE);
                backgroundColorPreference.setVisibility(useBackgroundSwitch
                        .isChecked() ? View.VISIBLE
                        : View.GONE);
                // When background is turned on, the newly shown rows sit at the bottom of the
                // scroll view, so it is scrolled to the end to bring them into view.
                if (useBackgroundSwitch.isChecked()) {
                    LinearLayout backgroundLayout = (LinearLayout) findViewById(R.id.widget_background_settings_layout);
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.activity_widget_config_scroll);
                    // One scroll request is posted for each visible child of the background
                    // settings layout. They all scroll to the same bottom position, so their
                    // number does not change the outcome.
                    for (int i = 0; i < backgroundLayout.getChildCount(); i++) {
                        if (backgroundLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            // post defers the scroll until after the pending layout pass, so
                            // fullScroll measures the height including the rows just made visible;
                            // scrolling immediately would use the old, shorter content.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
                
                notifyWidgetChanged();
            }
        });
        // This field is assigned after the switch listener that uses it is created; the listener
        // only runs on a later click, so it sees the assigned view.
        backgroundTypeLayout = (LinearLayout) findViewById(R.id.pref_widget_background_type);
        backgroundTypeSummary = (TextView) findViewById(R.id.summary_widget_backgrount_type);
        backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showBackgroundTypeDialog();
            }
        });
        // Needs backgroundTypeSummary, so it comes after that lookup. It also repairs an unknown
        // stored type to the first value.
        initBackgroundType();
        // This is the startup visibility for the type row. The color preference receives the same
        // rule once it has been looked up.
        backgroundTypeLayout.setVisibility(useBackgroundSwitch.isChecked() ? View.VISIBLE
                : View.GONE);
        // 背景颜色
        backgroundColorPreference = (ColorPickerPreference) findViewById(R.id.pref_widget_background_color);
        // The background color is stored under "widget_background_color_" plus the widget ID in
        // the same preferences file as the other colors.
        backgroundColorPreference.setPreferenceAndKey(
                "pro.caltalio.miweather8.Widget",
                "widget_background_color_" + widgetId);
        backgroundColorPreference.setOnColorChangedListener(new ColorPickerPreference.OnColorChangedListener() {
            
            @Override
            public void onColorChanged(int newValue) {
                backgroundColorSummary.setText(ColorFormat.toHex(newValue));
                
                notifyWidgetChanged();
            }
        });
        backgroundColorPreference.setVisibility(useBackgroundSwitch
                .isChecked() ? View.VISIBLE
                : View.GONE);
        // Looked up after the color listener is attached; the listener only runs on user action,
        // so this field is set before first use.
        backgroundColorSummary = (TextView) findViewById(R.id.pref_widget_background_color_summary);
        textColor = Prefs.Widget.getBackgroundColor(this,
                widgetId);
        // As with the text colors, 0 keeps the layout's default summary instead of showing a hex
        // value.
        if (textColor != 0) {
            backgroundColorSummary.setText(ColorFormat.toHex(textColor));
        }
        
        // 主界字体大小
        RelativeLayout fontSizeLayout = (RelativeLayout) findViewById(R.id.widget_font_size);
        TextView fontSizeTitle = (TextView) fontSizeLayout
                .findViewById(android.R.id.title);
        fontSizeTitle.setText(getResources().getString(
                R.string.widget_config_font_size_title));
        final TextView fontSizeSummary = (TextView) fontSizeLayout
                .findViewById(android.R.id.summary);
        // The summary shows the stored size as a percentage; a stored 100 displays as "100%".
        fontSizeSummary.setText(String.valueOf(Prefs.Widget.getFontSize(this,
                widgetId)) + "%");
        final SeekBar fontSizeSeekBar = (SeekBar) fontSizeLayout
                .findViewById(R.id.seekBar);
        // SRC_IN keeps each drawable's shape but replaces its color with the blue resource,
        // tinting both the track and the thumb.
        fontSizeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        fontSizeSeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        // The range is 0 to 200, so a size can be set anywhere from 0% to 200% of the base size.
        fontSizeSeekBar.setMax(200);
        // The progress is set before the change listener is attached, so loading the stored value
        // neither writes it back nor broadcasts.
        fontSizeSeekBar.setProgress(Prefs.Widget.getFontSize(this,
                widgetId));
        // Each step is saved immediately, but the broadcast is sent only when a touch drag ends.
        // Dragging therefore updates the label continuously while redrawing the widget once per
        // gesture.
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // setSafeText skips the update if the summary view was not found, so a layout
                // without a summary child does not throw here.
                setSafeText(fontSizeSummary, String.valueOf(progress) + "%");
                // The stored value equals the progress, so a thumb at 150 saves 150, read back as
                // 150%.
                Prefs.Widget.setFontSize(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                progress * 1 + 0);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            // A single notify per gesture avoids sending a broadcast and scheduling a preview
            // rebuild for every intermediate progress value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyWidgetChanged();
            }
        });
        
        // 实时天气字体大小
        RelativeLayout realtimeFontSizeLayout = (RelativeLayout) findViewById(R.id.widget_realtime_font_size);
        TextView realtimeFontSizeTitle = (TextView) realtimeFontSizeLayout
                .findViewById(android.R.id.title);
        // The real-time weather size row repeats the main size row: same 0 to 200 range, save on
        // every change, broadcast at the end of a drag.
        realtimeFontSizeTitle.setText(getResources().getString(
                R.string.widget_config_realtime_font_size_title));
        final TextView realtimeFontSizeSummary = (TextView) realtimeFontSizeLayout
                .findViewById(android.R.id.summary);
        realtimeFontSizeSummary.setText(String.valueOf(Prefs.Widget.getRealtimeFontSize(this,
                widgetId)) + "%");
        final SeekBar realtimeFontSizeSeekBar = (SeekBar) realtimeFontSizeLayout
                .findViewById(R.id.seekBar);
        realtimeFontSizeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        realtimeFontSizeSeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        realtimeFontSizeSeekBar.setMax(200);
        realtimeFontSizeSeekBar.setProgress(Prefs.Widget.getRealtimeFontSize(this,
                widgetId));
        realtimeFontSizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        setSafeText(realtimeFontSizeSummary,
                                String.valueOf(progress) + "%");
                        // Saved under the real-time size preference for this widget; the value
                        // again equals the raw progress.
                        Prefs.Widget.setRealtimeFontSize(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                progress * 1 + 0);
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        notifyWidgetChanged();
                    }
                });
        
        // 时钟字体大小
        RelativeLayout clockFontSizeLayout = (RelativeLayout) findViewById(R.id.widget_clock_font_size);
        TextView clockFontSizeTitle = (TextView) clockFontSizeLayout
                .findViewById(android.R.id.title);
        // The clock size row follows the same pattern, backed by the clock font size preference.
        clockFontSizeTitle.setText(getResources().getString(
                R.string.widget_config_clock_font_size_title));
        final TextView clockFontSizeSummary = (TextView) clockFontSizeLayout
                .findViewById(android.R.id.summary);
        clockFontSizeSummary.setText(String.valueOf(Prefs
                .Widget.getClockFontSize(this, widgetId)) + "%");
        final SeekBar clockFontSizeSeekBar = (SeekBar) clockFontSizeLayout
                .findViewById(R.id.seekBar);
        clockFontSizeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        clockFontSizeSeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        clockFontSizeSeekBar.setMax(200);
        clockFontSizeSeekBar.setProgress(Prefs
                .Widget.getClockFontSize(this, widgetId));
        clockFontSizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        setSafeText(clockFontSizeSummary,
                                String.valueOf(progress) + "%");
                        // A progress of 80 is stored as 80 and shown as "80%".
                        Prefs.Widget.setClockFontSize(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                progress * 1 + 0);
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        notifyWidgetChanged();
                    }
                });
        
        // 日期文字大小
        RelativeLayout dateFontSizeLayout = (RelativeLayout) findViewById(R.id.widget_date_font_size);
        TextView dateFontSizeTitle = (TextView) dateFontSizeLayout
                .findViewById(android.R.id.title);
        // The date size row follows the same pattern, backed by the date font size preference.
        dateFontSizeTitle.setText(getResources().getString(
                R.string.widget_config_date_font_size_title));
        final TextView dateFontSizeSummary = (TextView) dateFontSizeLayout
                .findViewById(android.R.id.summary);
        dateFontSizeSummary.setText(String.valueOf(Prefs
                .Widget.getDateFontSize(this, widgetId)) + "%");
        final SeekBar dateFontSizeSeekBar = (SeekBar) dateFontSizeLayout
                .findViewById(R.id.seekBar);
        dateFontSizeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        dateFontSizeSeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(R.color.bg_color_blue),
                        PorterDuff.Mode.SRC_IN));
        dateFontSizeSeekBar.setMax(200);
        dateFontSizeSeekBar.setProgress(Prefs
                .Widget.getDateFontSize(this, widgetId));
        dateFontSizeSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                            int progress, boolean fromUser) {
                        setSafeText(dateFontSizeSummary,
                                String.valueOf(progress) + "%");
                        // Like the other size bars, this writes on every progress change while the
                        // broadcast waits for onStopTrackingTouch.
                        Prefs.Widget.setDateFontSize(
                                ActivityWidgetConfigM8.this,
                                widgetId,
                                progress * 1 + 0);
                    }
                    
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        
                    }
                    
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        notifyWidgetChanged();
                    }
                });
        
        // Sets the heading of the tap-settings block, which comes from a shared category layout
        // with a generic title view.
        TextView categoryWidgetClick = (TextView) findViewById(R.id.pref_category_title);
        categoryWidgetClick.setText(R.string.widget_config_click_settings);
        // 点击时钟
        LinearLayout clockClickLayout = (LinearLayout) findViewById(R.id.widget_click_intent_clock);
        // Each tap-target row uses a layout with generic title and summary children, filled in
        // here.
        TextView clockClickTitle = (TextView) clockClickLayout
                .findViewById(android.R.id.title);
        clockClickTitle.setText(R.string.widget_config_click_clock);
        clickClockSummary = (TextView) clockClickLayout
                .findViewById(android.R.id.summary);
        // The summary starts as "no data" and is replaced only if the stored intent matches an
        // installed launcher activity, so a target whose app was removed keeps showing "no data".
        clickClockSummary.setText(R.string.no_data);
        // Tap targets are read by a string key without widgetId, so they are stored once rather
        // than per widget.
        Intent clickClockIntent = Prefs.Widget.getClickIntent(
                this, "clock");
        // A linear search over the cached launcher list: each entry is turned into an intent and
        // compared with the stored one, and the first match's label is shown.
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo cn = launcherActivities.get(i);
            Intent intent2 = IntentUtils.fromResolveInfo(cn);
            if (IntentUtils.matches(intent2,
                    clickClockIntent)) {
                clickClockSummary.setText(cn
                        .loadLabel(packageManager));
                break;
            }
        }
        // The picker updates this summary and stores the chosen app under the same "clock" key.
        clockClickLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClickAppPicker("clock");
            }
        });
        
        // 点击日期
        LinearLayout dateClickLayout = (LinearLayout) findViewById(R.id.widget_click_intent_date);
        TextView dateClickTitle = (TextView) dateClickLayout
                .findViewById(android.R.id.title);
        dateClickTitle.setText(R.string.widget_config_click_date);
        dateClickSummary = (TextView) dateClickLayout
                .findViewById(android.R.id.summary);
        dateClickSummary.setText(R.string.no_data);
        // Same lookup as for the clock, using the "date" key and its summary.
        Intent clickDateIntent = Prefs.Widget.getClickIntent(
                this, "date");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo cn = launcherActivities.get(i);
            Intent intent2 = IntentUtils.fromResolveInfo(cn);
            if (IntentUtils.matches(intent2,
                    clickDateIntent)) {
                dateClickSummary.setText(cn
                        .loadLabel(packageManager));
                break;
            }
        }
        dateClickLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClickAppPicker("date");
            }
        });
        
        // 点击天气图标
        LinearLayout weatherIconClickLayout = (LinearLayout) findViewById(R.id.widget_click_intent_weather_icon);
        TextView weatherIconClickTitle = (TextView) weatherIconClickLayout
                .findViewById(android.R.id.title);
        weatherIconClickTitle.setText(R.string.widget_config_click_weather_icon);
        weatherIconClickSummary = (TextView) weatherIconClickLayout
                .findViewById(android.R.id.summary);
        weatherIconClickSummary.setText(R.string.no_data);
        // Same lookup using the "weather_icon" key.
        Intent weatherIconClickIntent = Prefs.Widget.getClickIntent(
                this, "weather_icon");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo cn = launcherActivities.get(i);
            Intent intent2 = IntentUtils.fromResolveInfo(cn);
            if (IntentUtils.matches(intent2,
                    weatherIconClickIntent)) {
                weatherIconClickSummary.setText(cn.loadLabel(packageManager));
                break;
            }
        }
        weatherIconClickLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClickAppPicker("weather_icon");
            }
        });
        
        // 点击实时温度
        LinearLayout realtimeClickLayout = (LinearLayout) findViewById(R.id.widget_click_intent_realtime);
        TextView realtimeClickTitle = (TextView) realtimeClickLayout
                .findViewById(android.R.id.title);
        realtimeClickTitle
                .setText(R.string.widget_config_click_temperature);
        realtimeClickSummary = (TextView) realtimeClickLayout
                .findViewById(android.R.id.summary);
        realtimeClickSummary
                .setText(R.string.no_data);
        // Same lookup using the "temp" key; showClickAppPicker maps this key to
        // realtimeClickSummary.
        Intent realtimeClickIntent = Prefs.Widget.getClickIntent(this,
                "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo cn = launcherActivities.get(i);
            Intent intent2 = IntentUtils.fromResolveInfo(cn);
            if (IntentUtils.matches(intent2,
                    realtimeClickIntent)) {
                realtimeClickSummary.setText(cn
                        .loadLabel(packageManager));
                break;
            }
        }
        realtimeClickLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showClickAppPicker("temp");
            }
        });
        
        // 选择日期格式
        LinearLayout dateFormatLayout = (LinearLayout) findViewById(R.id.pref_widget_dateformat);
        dateFormatSummary = (TextView) findViewById(R.id.summary_widget_dateformat);
        dateFormatLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDateFormatDialog();
            }
        });
        // The stored pattern is shown already applied to the current time, so the summary is an
        // example date rather than the raw pattern.
        String dateformat = Prefs.Widget.getDateFormat(this,
                widgetId);
        dateFormatSummary.setText(DateFormat.format(dateformat, new Date()));
        
        // Widget Preview
        appWidgetHost = new AppWidgetHost(getApplicationContext(),
                1777);
        // The preview is built inside this container from views created by appWidgetHost, using
        // the host created just above.
        hostViewContainer = (FrameLayout) findViewById(R.id.appwidget_hostview);
        wallpaperView = (ImageView) findViewById(R.id.appwidget_wallpaper);
        
        // The wallpaper loads asynchronously; the preview below is built at once without waiting
        // for it.
        loadWallpaper();
        
        // The first preview is built here; later ones come from notifyWidgetChanged.
        refreshWidgetPreview(widgetId);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Passes resume to the Appodeal SDK for this activity, with the ad-type argument given
        // here.
        Appodeal.onResume(this, 4);
    }
    
    /**
     * Null-tolerant setter used by the seek-bar callbacks.
     */
    private void setSafeText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
    
    /**
     * Fetches the wallpaper drawable on a background thread, then applies it on the UI thread in
     * onPostExecute, keeping the lookup off the main thread.
     */
    private void loadWallpaper() {
        AsyncTask<Void, Void, Drawable> wallpaperTask = new AsyncTask<Void, Void, Drawable>() {
            
            @Override
            protected Drawable doInBackground(Void... params) {
                // Runs off the UI thread, so it only fetches the drawable and touches no views.
                return loadInBackground(params);
            }
            
            @Override
            protected void onPostExecute(Drawable drawable) {
                // onPostExecute runs on the UI thread, which makes it the place to hand the
                // drawable to the image view.
                showWallpaper(drawable);
            }
            
            protected Drawable loadInBackground(Void... unused) {
                return WallpaperUtils.getWallpaperDrawable(ActivityWidgetConfigM8.this);
            }
            
            protected void showWallpaper(Drawable drawable) {
                applyWallpaper(drawable);
            }
        };
        // execute starts the task; the result arrives later, after onCreate has returned.
        wallpaperTask.execute();
    }
    
    private void applyWallpaper(Drawable wallpaper) {
        if (wallpaperView != null) {
            // The wallpaper is supplied as the placeholder of a request for an empty path and
            // scaled with centerCrop to fill the preview background.
            ImageLoader.with(getApplicationContext())
                    .load("").placeholder(wallpaper).centerCrop().into(wallpaperView);
        } else {
            wallpaperView.setBackgroundColor(getResources().getColor(
                    R.color.bg_color_blue));
        }
    }
    
    private ArrayList<ResolveInfo> queryLauncherActivities(
            PackageManager packageManager) {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that show up as app icons,
        // which are the choices for tap targets.
        Intent clickIntent = new Intent(Intent.ACTION_MAIN, null);
        clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<ResolveInfo> cns = (ArrayList<ResolveInfo>) packageManager
                .queryIntentActivities(clickIntent, 0);
        // Besides returning the list, this stores it in the field, which showClickAppPicker reads
        // directly.
        this.launcherActivities = cns;
        return cns;
    }
    
    /**
     * Builds an app chooser over the cached launcher list and preselects the app matching the
     * stored intent for this target. It then saves the chosen app's intent and updates the
     * matching summary.
     */
    private void showClickAppPicker(final String target) {
        final AppPickerDialog.AppsAdapter adapter = new AppPickerDialog.AppsAdapter(
                this,
                R.layout.activity_apps_list_item,
                this.launcherActivities);
        Intent clickIntent = Prefs.Widget.getClickIntent(
                this, target);
        // Stays -1 when no installed app matches the stored intent; that value is passed to the
        // dialog as the initial selection.
        int fm = -1;
        // Same match rule as the onCreate summary loops, so the preselected row and the summary
        // refer to the same app.
        for (int i = 0; i < this.launcherActivities.size(); i++) {
            Intent intent = IntentUtils.fromResolveInfo(this.launcherActivities.get(i));
            if (IntentUtils.matches(intent, clickIntent)) {
                fm = i;
                break;
            }
        }
        AppPickerDialog dialog = AppPickerDialog.newInstance(
                R.string.widget_config_click_apps,
                fm);
        dialog.setAdapter(adapter);
        dialog.setOnItemSelectedListener(new AppPickerDialog.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int index) {
                TextView text = null;
                // Maps the target key to its summary view; an unknown key leaves text null, so
                // only the preference is written.
                switch (target) {
                    case "clock":
                        text = clickClockSummary;
                        break;
                    case "date":
                        text = dateClickSummary;
                        break;
                    case "weather_icon":
                        text = weatherIconClickSummary;
                        break;
                    case "temp":
                        text = realtimeClickSummary;
                        break;
                }
                if (text != null) {
                    // The label is read from the chosen entry's activityInfo, so the summary shows
                    // the same kind of name as the onCreate lookup.
                    text.setText(adapter.getResolveInfo(index).activityInfo
                            .loadLabel(getPackageManager()));
                }
                // The stored intent is rebuilt from the ResolveInfo with the same helper used for
                // matching, so the next lookup finds this app again.
                Prefs.Widget.setClickIntent(ActivityWidgetConfigM8.this,
                        target,
                        IntentUtils.fromResolveInfo(adapter
                                .getResolveInfo(index)));
            }
        });
        // The tag names this dialog in the fragment manager.
        dialog.show(getFragmentManager(), "mWidgetClick");
    }
    
    /**
     * 显示自定义时钟字体
     */
    private void initClockFont() {
        // The first font name serves as the default whenever the stored name is missing; this
        // assumes the list is never empty, since fs[0] is read without a check.
        String[] fs = FontManager.getFontNames();
        // A result of -1 means the stored name is not among the available fonts; the branch below
        // handles it.
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getClockFont(this,
                        widgetId));
        // The fallback is saved as well as shown, so storage, summary and the widget all agree on
        // the first font.
        if (index == -1) {
            index = 0; // 默认选择是 默认字体
            Prefs.Widget.setClockFont(this,
                    widgetId, fs[0]);
        }
        customClockFontSummary.setText(fs[index]);
        // The summary is drawn in the chosen typeface, so the row previews the font itself.
        customClockFontSummary.setTypeface(FontManager
                .getTypeface(fs[index]));
    }
    
    /**
     * Repeats initClockFont's repair before opening the chooser so the dialog always has a valid
     * selected index. fs is final so the listener can map the chosen index back to a name.
     */
    private void showClockFontDialog() {
        // 获取字体列表
        final String[] fs = FontManager.getFontNames();
        // 获取当前选择字体
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getClockFont(this,
                        widgetId));
        // 当前字体不存在于字体列表中，设置为默认字体
        if (index == -1) {
            index = 0;
            Prefs.Widget.setClockFont(this,
                    widgetId, fs[0]);
        }
        
        // 创建对话框
        final ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_config_clock_font_title),
                fs, index);
        // Presumably lets the dialog draw each entry in its own font; the same flag is set on the
        // other font choosers.
        dialog.setFontPreview(true);
        dialog.setOnItemSelectedListener(new ChoiceDialog2.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int value) {
                // The chosen name is saved first, and the summary is updated to match, before the
                // broadcast, so the provider reads the new font.
                Prefs.Widget.setClockFont(
                        ActivityWidgetConfigM8.this,
                        widgetId,
                        fs[value]);
                customClockFontSummary.setText(fs[value]);
                customClockFontSummary.setTypeface(FontManager
                        .getTypeface(fs[value]));
                
                notifyWidgetChanged();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetClockFont");
    }
    
    /**
     * 日期格式
     */
    private void showDateFormatDialog() {
        // cb holds the stored format patterns, while cbName holds what the dialog shows; they
        // share indexes, so a choice at index i saves cb[i].
        final String[] cb = this.getResources().getStringArray(
                R.array.widget_dateformat_values);
        // The clone only provides an array of the same length; each slot is then overwritten with
        // the pattern applied to the current time.
        final CharSequence[] cbName = cb.clone();
        // 用当前时间预览各日期格式
        for (int i = 0; i < cb.length; i++) {
            cbName[i] = DateFormat.format(cb[i], new Date());
        }
        // An unknown stored pattern falls back to the first pattern and is saved, giving the
        // dialog a valid selected index.
        int fm = Prefs.indexOf(
                cb,
                Prefs.Widget.getDateFormat(this,
                        widgetId));
        if (fm == -1) {
            fm = 0;
            Prefs.Widget.setDateFormat(this,
                    widgetId,
                    cb[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                this.getResources().getString(R.string.widget_config_dateformat_title),
                cbName, fm);
        dialog.setOnItemSelectedListener(new ChoiceDialog2.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int which) {
                // Saves the pattern, not the displayed example, so the widget formats live dates
                // with it.
                Prefs.Widget.setDateFormat(
                        ActivityWidgetConfigM8.this,
                        widgetId, cb[which]);
                // The summary is re-rendered with a fresh Date, so it shows the time of selection.
                dateFormatSummary.setText(DateFormat.format(cb[which],
                        new Date()));
                
                notifyWidgetChanged();
            }
        });
        dialog.show(getFragmentManager(),
                "mWidgetDateFormat");
    }
    
    /**
     * 显示一般字体
     */
    private void initFont() {
        // Same lookup-and-repair as initClockFont, applied to the general text font preference.
        String[] fs = FontManager.getFontNames();
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getFont(this,
                        widgetId));
        if (index == -1) {
            index = 0; // 默认选择是 默认字体
            Prefs.Widget.setFont(this,
                    widgetId, fs[0]);
        }
        fontSummary.setText(fs[index]);
        fontSummary.setTypeface(FontManager.getTypeface(fs[index]));
    }
    
    /**
     * General-font version of the clock font chooser; it repairs, shows the dialog with previews,
     * saves and notifies in the same order.
     */
    private void showFontDialog() {
        // 获取字体列表
        final String[] fs = FontManager.getFontNames();
        // 获取当前选择字体
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getFont(this,
                        widgetId));
        // 当前字体不存在于字体列表中，设置为默认字体
        if (index == -1) {
            index = 0;
            Prefs.Widget.setFont(this,
                    widgetId, fs[0]);
        }
        
        // 创建对话框
        final ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_config_font_title),
                fs, index);
        dialog.setFontPreview(true);
        dialog.setOnItemSelectedListener(new ChoiceDialog2.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int value) {
                // The saved name comes from the same fs array the dialog was built from, so the
                // index always maps to a listed font.
                Prefs.Widget.setFont(
                        ActivityWidgetConfigM8.this,
                        widgetId,
                        fs[value]);
                fontSummary.setText(fs[value]);
                fontSummary.setTypeface(FontManager.getTypeface(fs[value]));
                
                notifyWidgetChanged();
            }
            
        });
        dialog.show(getFragmentManager(), "mWidgetFont");
    }
    
    /**
     * 显示实时天气字体
     */
    private void initRealtimeFont() {
        // 获取字体列表
        String[] fs = FontManager.getFontNames();
        // 获取当前选择字体
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getRealtimeFont(this,
                        widgetId));
        // 当前字体不存在于字体列表中，设置为默认字体
        if (index == -1) {
            index = 0;
            Prefs.Widget.setRealtimeFont(this,
                    widgetId, fs[0]);
        }
        // Real-time font summary, drawn in its own typeface after any fallback to the first font.
        realtimeFontSummary.setText(fs[index]);
        realtimeFontSummary.setTypeface(FontManager
                .getTypeface(fs[index]));
    }
    
    /**
     * Real-time weather version of the font chooser, backed by the real-time font preference.
     */
    private void showRealtimeFontDialog() {
        // 获取字体列表
        final String[] fs = FontManager.getFontNames();
        // 获取当前选择字体
        int index = Prefs.indexOf(fs,
                Prefs.Widget.getRealtimeFont(this,
                        widgetId));
        // 当前字体不存在于字体列表中，设置为默认字体
        if (index == -1) {
            index = 0;
            Prefs.Widget.setRealtimeFont(this,
                    widgetId, fs[0]);
        }
        
        // 创建对话框
        final ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_config_realtime_font_title),
                fs, index);
        dialog.setFontPreview(true);
        dialog.setOnItemSelectedListener(new ChoiceDialog2.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int value) {
                // Saves, updates the summary, then broadcasts, so the preview rebuild reads the
                // new font.
                Prefs.Widget.setRealtimeFont(
                        ActivityWidgetConfigM8.this,
                        widgetId,
                        fs[value]);
                realtimeFontSummary.setText(fs[value]);
                realtimeFontSummary.setTypeface(FontManager
                        .getTypeface(fs[value]));
                
                notifyWidgetChanged();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }
    
    /**
     * 显示 背景类型
     */
    private void initBackgroundType() {
        // The labels and values arrays are aligned by index. The stored type's value is found in
        // values and the label at the same index is shown; a value equal to lv[2] shows ll[2].
        String[] ll = getResources().getStringArray(R.array.widget_background_type_entries);
        String[] lv = getResources().getStringArray(R.array.widget_background_type_values);
        int index = Prefs.indexOf(lv, Prefs.Widget.getBackgroundType(this,
                widgetId).getValue());
        // An unknown stored type is replaced by the type built from the first value, so the
        // summary and storage agree.
        if (index == -1) {
            index = 0;
            Prefs.Widget.setBackgroundType(this,
                    widgetId, Prefs.Widget.BackgroundType.fromValue(lv[0]));
        }
        backgroundTypeSummary.setText(ll[index]);
    }
    
    /**
     * Same lookup as initBackgroundType. The dialog loads its labels from the same entries
     * resource, so a chosen index maps into the values and entries arrays loaded here.
     */
    private void showBackgroundTypeDialog() {
        final String[] entries = getResources().getStringArray(
                R.array.widget_background_type_entries);
        final String[] values = getResources().getStringArray(
                R.array.widget_background_type_values);
        
        int index = Prefs.indexOf(values, Prefs.Widget.getBackgroundType(this,
                widgetId).getValue());
        if (index == -1) {
            index = 0; // 默认选择第一项
            Prefs.Widget.setBackgroundType(this,
                    widgetId, Prefs.Widget.BackgroundType.fromValue(values[0]));
        }
        // 创建对话框
        final ChoiceDialog2 dialog = ChoiceDialog2.newInstanceFromResources(
                R.string.widget_config_background_type_title,
                R.array.widget_background_type_entries,
                index);
        dialog.setOnItemSelectedListener(new ChoiceDialog2.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int value) {
                // The type is saved via BackgroundType.fromValue on the value string, while the
                // summary uses the label at the same index.
                Prefs.Widget.setBackgroundType(
                        ActivityWidgetConfigM8.this,
                        widgetId, Prefs.Widget.BackgroundType.fromValue(values[value]));
                backgroundTypeSummary.setText(entries[value]);
                
                notifyWidgetChanged();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    @Override
    public void onStart() {
        // Only calls the superclass; it adds no behaviour of its own.
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Overriding back makes it save and return RESULT_OK, instead of finishing with the
        // canceled result set in onCreate.
        saveAndClose();
    }

    @Override
    protected void onCloseRequested() {
        // Routes this close hook to the same save path as the back key and close button.
        saveAndClose();
    }

    private void notifyWidgetChanged() {
        // The broadcast tells the provider to redraw this widget with the settings just written.
        sendBroadcast(buildUpdateIntent());

        // The Handler is created on the UI thread, so the refresh runs there. The 500 ms delay
        // lets the provider handle the broadcast before the preview view is recreated.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshWidgetPreview(widgetId);
            }
        }, 500);
    }

    private void saveAndClose() {
        // The same intent serves as the update broadcast and as the activity result, so it carries
        // EXTRA_APPWIDGET_ID, which the configuration result must include.
        Intent resultValue = buildUpdateIntent();
        sendBroadcast(resultValue);

        setResult(RESULT_OK, resultValue);
        // finish comes after setResult, so the host receives RESULT_OK with the widget ID.
        finish();
    }

    /**
     * 关闭按钮
     */
    View.OnClickListener closeListener = new View.OnClickListener() {

        // Tapping close saves and returns like the back key.
        @Override
        public void onClick(View v) {
            saveAndClose();
        }
    };

    private Intent buildUpdateIntent() {
        // An explicit intent to AppWidgetProvider_4x2, so only that provider receives the update.
        Intent ip = new Intent(
                AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null, this,
                AppWidgetProvider_4x2.class);
        // EXTRA_APPWIDGET_IDS is the array AppWidgetProvider reads for update actions; the single
        // EXTRA_APPWIDGET_ID below is the field a configuration result needs.
        ip.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                new int[] { widgetId });
        ip.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                widgetId);
        
        return ip;
    }

    private void refreshWidgetPreview(int widgetId) {
        // getAppWidgetInfo returns null when the ID is not bound to a provider; the preview is
        // then left unchanged.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(
                getApplicationContext()).getAppWidgetInfo(
                widgetId);
        if (info != null) {
            // A fresh host view is created on every refresh; the old one is removed from the
            // container below.
            AppWidgetHostView hostView = appWidgetHost.createView(
                    getApplicationContext(), widgetId, info);

            int width = info.minWidth;
            int heigth = info.minHeight;

            Resources resources = getResources();
            int cellWidth = resources
                    .getDimensionPixelSize(R.dimen.workspace_cell_width);
            int cellHeight = resources
                    .getDimensionPixelSize(R.dimen.workspace_cell_height);
            int widthGap = resources
                    .getDimensionPixelSize(R.dimen.workspace_width_gap);
            int heightGap = resources
                    .getDimensionPixelSize(R.dimen.workspace_height_gap);
            int previewCellSize = resources
                    .getDimensionPixelSize(R.dimen.preview_cell_size);
            // Cell counts are based on the smaller cell dimension, so a wide cell still yields
            // whole-cell counts for both directions.
            int minCellSize = Math.min(cellWidth, cellHeight);

            // Integer division of (size + minCellSize) / minCellSize rounds the size down to whole
            // cells plus one. With minWidth 250 and cells of 80 by 100, minCellSize is 80 and
            // cellX is 330 / 80 = 4.
            int cellX = (width + minCellSize) / minCellSize;
            int cellY = (heigth + minCellSize) / minCellSize;
            int previewWidth = cellX * previewCellSize + (width - 1)
                    * widthGap;
            // The height covers the cells, the gaps between them and 10 pixels at top and bottom.
            // With cellY 2, previewCellSize 60 and heightGap 8, that is 120 + 8 + 20 = 148.
            int previewHeight = cellY * previewCellSize + (cellY - 1)
                    * heightGap + 10 * 2;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The preview spans the full screen width, while its height comes from the cell
            // calculation above.
            int actualWidth = metrics.widthPixels;
            int actualHeight = previewHeight;

            hostView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // Clearing first keeps repeated refreshes from stacking one preview on top of another.
            hostViewContainer.removeAllViews();
            hostViewContainer.addView(hostView, actualWidth, actualHeight);

            // The wallpaper behind the preview is given the same height, so the backdrop exactly
            // covers the preview area.
            wallpaperView.getLayoutParams().height = actualHeight;
            wallpaperView.requestLayout();
        }
    }
}
