/*
 * Lets the user set up one home-screen widget, whose id comes from the launch intent, and shows a
 * live preview of it. Each control reads its starting value from WidgetSettings.PrefsStore, keyed
 * by that id, and writes changes straight back. Most changes then call updateWidget, which
 * broadcasts an update to AppWidgetProvider_2x1 and rebuilds the preview through an AppWidgetHost
 * a second later. Save, back and delete all finish the activity; save and back first broadcast a
 * final update and return RESULT_OK. The shared fields (widgetId, launcherActivities,
 * appWidgetHost, the preview views) are filled in onCreate and must be set before any listener or
 * helper that reads them runs.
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
import android.view.View;
import android.view.ViewGroup;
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

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_2x1.AppWidgetProvider_2x1;

import unnamed.BaseActivity;
import unnamed.ChoiceDialog;
import unnamed.ChoiceDialog2;
import unnamed.ColorFormatter;
import unnamed.ColorUtils;
import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.IntentMatcher;
import unnamed.PermissionHelper;
import unnamed.WallpaperLoader;
import unnamed.WidgetSettings;

public class ActivityWidgetConfigM8_2x1 extends BaseActivity {
    /**
     * Starts as INVALID_APPWIDGET_ID and is replaced from the launch extras; every settings read
     * or write, update intent and preview lookup below is keyed by it.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Host that turns the widget id into a live view for the preview; onCreate sets it before the
     * first showWidget call, which uses it without a null check.
     */
    public AppWidgetHost appWidgetHost = null;
    /**
     * Both preview views are looked up near the end of onCreate; showWidget and setWallpaper
     * depend on them, and only setWallpaper checks previewBackground for null.
     */
    public FrameLayout previewContainer = null;
    public ImageView previewBackground = null;
    public TextView backgroundTypeText, backgroundColorText, textColorText,
            realTimeFontText, fontText;
    public Switch textShadowSwitch, boldSwitch, customBackgroundSwitch;
    public LinearLayout backgroundTypeLayout, fontLayout, realTimeFontLayout;
    public ColorPickerPreference backgroundColorPicker;
    public PackageManager packageManager;
    /**
     * All launcher activities on the device, queried once in onCreate; both click-target summaries
     * and openWidgetClickDialog index into this same list, so its order defines the dialog's item
     * positions.
     */
    public ArrayList<ResolveInfo> launcherActivities = null;

    /**
     * Kept as fields so the click-target dialog listener can update whichever summary matches the
     * key it was opened for.
     */
    public TextView weatherIconSummary, tempSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extras bundle leaves widgetId invalid, which ends the activity just below.
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            widgetId = intentExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The cancelled result is set before any other work, so if the activity finishes by any
        // path that does not set RESULT_OK, the launcher gets a cancel for this widget id; on
        // Android a cancelled configuration result makes the host discard the new widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, resultValue);

        // Without a usable id, every keyed setting and preview below would have nothing to target,
        // so the activity ends with the cancelled result already in place.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_widget_config_m8);

        findViewById(R.id.config_m8_save).setOnClickListener(saveClickListener);

        packageManager = getPackageManager();
        // The query runs only while the field is still null; the list must exist before the
        // click-target summary loops further down iterate over it.
        if (launcherActivities == null) launcherActivities = getLauncherActivities(packageManager);

        final Switch enabled = (Switch) findViewById(R.id.config_m8_enabled_toggle);
        // The switch starts from the stored state; each click writes the new state and refreshes
        // the widget and preview immediately.
        enabled.setChecked(WidgetSettings.PrefsStore.isEnabled(this, widgetId));
        enabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetSettings.PrefsStore.setEnabled(ActivityWidgetConfigM8_2x1.this, widgetId, enabled.isChecked());
                updateWidget();
            }
        });

        fontLayout = (LinearLayout) findViewById(R.id.config_m8_font_root);
        fontText = (TextView) findViewById(R.id.config_m8_font_value);
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFontDialog();
            }
        });
        // Must run after fontText is assigned on the line above, because setupFontList writes into
        // it.
        setupFontList();

        ColorPickerPreference colorPicker = (ColorPickerPreference) findViewById(
                R.id.config_m8_text_color_preference_picker);
        // The picker saves its own value under a key that ends with the widget id, so each widget
        // keeps a separate text colour.
        colorPicker.bindPreference("pro.caltalio.miweather8.Widget", "widget_text_color_" + widgetId);
        // This listener uses textColorText, which is assigned further down; that is fine because
        // the listener can only fire after onCreate has returned.
        colorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int i) {
                textColorText.setText(ColorFormatter.toHex(i));
                updateWidget();
            }

            @Override
            public void onDialogStateChanged(boolean b) {

            }
        });

        realTimeFontLayout = (LinearLayout) findViewById(R.id.config_m8_realTimeFont_root);
        realTimeFontText = (TextView) findViewById(R.id.config_m8_realTimeFont_value);
        realTimeFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRealTimeFontDialog();
            }
        });
        setupRealTimeFontList();

        textColorText = (TextView) findViewById(R.id.config_m8_text_color_value);
        int textColor = WidgetSettings.PrefsStore.getTextColor(this, widgetId);
        // A stored colour of 0 is treated as unset and leaves the label with its layout text.
        if (textColor != 0) {
            textColorText.setText(ColorFormatter.toHex(textColor));
        }

        textShadowSwitch = (Switch) findViewById(R.id.config_m8_textShadow_toggle);
        textShadowSwitch.setChecked(WidgetSettings.PrefsStore.hasTextShadow(this, widgetId));
        textShadowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetSettings.PrefsStore.setTextShadow(ActivityWidgetConfigM8_2x1.this,
                        widgetId, textShadowSwitch.isChecked());
                updateWidget();
            }
        });

        boldSwitch = (Switch) findViewById(R.id.config_m8_bold_toggle);
        boldSwitch.setChecked(WidgetSettings.PrefsStore.isBold(this, widgetId));
        boldSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetSettings.PrefsStore.setBold(ActivityWidgetConfigM8_2x1.this, widgetId, boldSwitch.isChecked());
                updateWidget();
            }
        });

        // This switch must be set up before backgroundTypeLayout and backgroundColorPicker, since
        // their starting visibility below is read from it.
        customBackgroundSwitch = (Switch) findViewById(R.id.config_m8_hasBackground_toggle);
        customBackgroundSwitch.setChecked(WidgetSettings.PrefsStore.hasBackground(this, widgetId));
        customBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WidgetSettings.PrefsStore.setHasBackground(ActivityWidgetConfigM8_2x1.this,
                        widgetId, customBackgroundSwitch.isChecked());
                // The background type row and the colour picker appear only while a custom
                // background is on; the same rule sets their starting visibility later in
                // onCreate.
                backgroundTypeLayout.setVisibility(
                        customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(
                        customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

                if (customBackgroundSwitch.isChecked()) {
                    final LinearLayout layoutRoot = (LinearLayout) findViewById(R.id.config_m8_main_root);
                    final ScrollView scroll = (ScrollView) findViewById(R.id.config_m8_scrollView);

                    // A scroll to the bottom is posted for each visible child of the root layout;
                    // posting defers the scroll until after the layout pass that the visibility
                    // change triggers, so the newly shown rows are measured.
                    for (int i = 0; i < layoutRoot.getChildCount(); i++) {
                        if (layoutRoot.getChildAt(i).getVisibility() == View.VISIBLE) {
                            scroll.post(new Runnable() {
                                public void run() {
                                    scroll.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }

                updateWidget();
            }
        });

        backgroundTypeLayout = (LinearLayout) findViewById(R.id.config_m8_background_type_root);
        backgroundTypeText = (TextView) findViewById(R.id.config_m8_background_type_value);
        backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBorderModeDialog();
            }
        });
        backgroundTypeLayout
                .setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
        // Runs after backgroundTypeText is assigned, because setupBorderModeList writes the
        // current background type label into it.
        setupBorderModeList();

        backgroundColorPicker = (ColorPickerPreference) findViewById(
                R.id.config_m8_background_color_preference_picker);
        // Bound to a per-widget key in the same way as the text colour picker, so each widget
        // keeps its own background colour.
        backgroundColorPicker
                .bindPreference("pro.caltalio.miweather8.Widget", "widget_background_color_" + widgetId);
        backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int i) {
                backgroundColorText.setText(ColorFormatter.toHex(i));
                updateWidget();
            }

            @Override
            public void onDialogStateChanged(boolean b) {

            }
        });
        backgroundColorPicker
                .setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorText = (TextView) findViewById(R.id.config_m8_background_color_value);
        int backgroundColor = WidgetSettings.PrefsStore.getBackgroundColor(this, widgetId);
        if (backgroundColor != 0) {
            backgroundColorText.setText(ColorFormatter.toHex(backgroundColor));
        }

        RelativeLayout opacity = (RelativeLayout) findViewById(
                R.id.config_m8_background_opacity_root);
        // The opacity, AM/PM size and lowercase size rows reuse one row layout, so each finds its
        // title, summary and seek bar by the same ids inside its own root.
        TextView opacityTitle = (TextView) opacity.findViewById(android.R.id.title);
        opacityTitle.setText(getResources().getString(R.string.widgetOpacityLabel));
        final TextView opacitySummary = (TextView) opacity.findViewById(android.R.id.summary);
        opacitySummary
                .setText(String.valueOf(WidgetSettings.PrefsStore.getOpacity(this, widgetId)) + "%");
        final SeekBar opacitySeekBar = (SeekBar) opacity
                .findViewById(R.id.config_m8_widget_seekBar);
        // Both the track and the thumb are tinted with the accent colour through an SRC_IN filter,
        // which keeps each drawable's shape and replaces its colour.
        opacitySeekBar.getProgressDrawable()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        opacitySeekBar.getThumb()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        // The stored opacity percentage and the seek bar position are the same number: stored 80
        // gives progress 80 and the summary "80%", and the bar runs from 0 to 200.
        opacitySeekBar.setMax(200);
        opacitySeekBar.setProgress(WidgetSettings.PrefsStore.getOpacity(this, widgetId));
        // Each step updates the summary and the stored value, but the widget is refreshed only
        // when the drag ends, so one drag sends one update broadcast rather than one per step.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(
                    SeekBar seekBar, int progress, boolean fromTouch) {
                setSummaryText(opacitySummary, String.valueOf(progress + 0) + "%");
                WidgetSettings.PrefsStore.setOpacity(ActivityWidgetConfigM8_2x1.this,
                        widgetId, progress + 0);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                updateWidget();
            }
        });

        RelativeLayout amPmFontSize = (RelativeLayout) findViewById(
                R.id.config_m8_amPm_size_root);
        TextView amPmFontSizeTitle = (TextView) amPmFontSize.findViewById(android.R.id.title);
        amPmFontSizeTitle.setText(getResources().getString(R.string.fontAmPmSize));
        final TextView amPmSummary = (TextView) amPmFontSize.findViewById(android.R.id.summary);
        amPmSummary
                .setText(String.valueOf(WidgetSettings.PrefsStore.getAmPmSize(this, widgetId)) + "%");
        final SeekBar amPmSeekBar = (SeekBar) amPmFontSize
                .findViewById(R.id.config_m8_widget_seekBar);
        amPmSeekBar.getProgressDrawable()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        amPmSeekBar.getThumb()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        // Uses the same mapping as opacity: the stored AM/PM size percentage is the bar position,
        // from 0 to 200.
        amPmSeekBar.setMax(200);
        amPmSeekBar.setProgress(WidgetSettings.PrefsStore.getAmPmSize(this, widgetId));
        amPmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(
                    SeekBar seekBar, int progress, boolean fromTouch) {
                setSummaryText(amPmSummary, String.valueOf(progress + 0) + "%");
                WidgetSettings.PrefsStore.setAmPmSize(ActivityWidgetConfigM8_2x1.this,
                        widgetId, progress + 0);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                updateWidget();
            }
        });

        RelativeLayout lowerCaseFontSize = (RelativeLayout) findViewById(
                R.id.config_m8_lowercase_size_root);
        TextView lowerCaseFontSizeTitle = (TextView) lowerCaseFontSize
                .findViewById(android.R.id.title);
        lowerCaseFontSizeTitle
                .setText(R.string.fontLowerCaseSize);
        final TextView lowerCaseSummary = (TextView) lowerCaseFontSize
                .findViewById(android.R.id.summary);
        lowerCaseSummary
                .setText(String.valueOf(WidgetSettings.PrefsStore.getLowerCaseSize(this, widgetId)) + "%");
        final SeekBar lowerCaseSeekBar = (SeekBar) lowerCaseFontSize
                .findViewById(R.id.config_m8_widget_seekBar);
        lowerCaseSeekBar.getProgressDrawable()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        lowerCaseSeekBar.getThumb()
                .setColorFilter(
                        new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent),
                                PorterDuff.Mode.SRC_IN));
        // Unlike the other two bars, this one has 21 steps from 0 to 20, each worth 5 percent,
        // starting at 50 percent.
        lowerCaseSeekBar.setMax(20);
        // Maps the stored percentage to a step: 75 gives (75 - 50) / 5 = 5. Integer division drops
        // any remainder, so a stored 77 also lands on step 5.
        lowerCaseSeekBar.setProgress((WidgetSettings.PrefsStore.getLowerCaseSize(this, widgetId) - 50) / 5);
        lowerCaseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(
                    SeekBar seekBar, int progress, boolean fromTouch) {
                // The reverse mapping: step 5 gives 5 * 5 + 50 = 75%, and the bar's ends give 50%
                // and 150%.
                setSummaryText(lowerCaseSummary, String.valueOf(progress * 5 + 50) + "%");
                WidgetSettings.PrefsStore.setLowerCaseSize(ActivityWidgetConfigM8_2x1.this,
                        widgetId, progress * 5 + 50);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                updateWidget();
            }
        });

        TextView iconsTitle = (TextView) findViewById(R.id.config_m8_header_icons);
        iconsTitle.setText(R.string.widgetHeaderIcons);

        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.config_m8_icon_root);
        TextView iconTitle = (TextView) iconLayout.findViewById(android.R.id.title);
        iconTitle.setText(R.string.widgetClickIcon);
        weatherIconSummary = (TextView) iconLayout.findViewById(android.R.id.summary);
        weatherIconSummary.setText(R.string.widgetUnknownClick);

        // The click target is read by key alone, without the widget id, so this choice is shared
        // by every widget that reads the same key.
        Intent widgetIntentWeatherIcon = WidgetSettings.PrefsStore
                .getClickIntent(this, "weather_icon");
        // The first launcher activity whose component matches the stored intent supplies the
        // summary label; if none matches, the "unknown" text set just above remains.
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo launchable = launcherActivities.get(i);

            if (IntentMatcher.matches(IntentMatcher.getComponent(launchable), widgetIntentWeatherIcon)) {
                weatherIconSummary.setText(launchable.loadLabel(packageManager));
                break;
            }
        }

        iconLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWidgetClickDialog("weather_icon");
                    }
                });

        LinearLayout temperatureLayout = (LinearLayout) findViewById(R.id.config_m8_temperature_root);
        TextView temperatureTitle = (TextView) temperatureLayout.findViewById(android.R.id.title);
        temperatureTitle.setText(R.string.widgetClickTemperature);
        tempSummary = (TextView) temperatureLayout.findViewById(android.R.id.summary);
        tempSummary.setText(R.string.widgetUnknownClick);

        Intent widgetIntentTemperature = WidgetSettings.PrefsStore
                .getClickIntent(this, "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo launchable = launcherActivities.get(i);

            if (IntentMatcher.matches(IntentMatcher.getComponent(launchable), widgetIntentTemperature)) {
                tempSummary.setText(launchable.loadLabel(packageManager));
                break;
            }
        }

        temperatureLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWidgetClickDialog("temp");
                    }
                });

        ImageView wallpaper = (ImageView) findViewById(R.id.config_m8_select_wallpaper);
        ImageView resetSettings = (ImageView) findViewById(R.id.config_m8_resetSettings);
        wallpaper.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If storage permission is missing, the click does nothing here;
                        // selectWallpaper then runs only from onRequestPermissionsResult.
                        if (PermissionHelper
                                .hasStoragePermission(ActivityWidgetConfigM8_2x1.this)) {
                            selectWallpaper();
                        }
                    }
                });
        resetSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Reset reports success or failure with a toast, and the widget is refreshed in
                // both cases.
                boolean isResetSuccessful = WidgetSettings.PrefsStore
                        .resetSettings(ActivityWidgetConfigM8_2x1.this, widgetId);
                if (isResetSuccessful) {
                    Toast.makeText(ActivityWidgetConfigM8_2x1.this,
                            R.string.resetSettingsSuccessfulMessage,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(ActivityWidgetConfigM8_2x1.this,
                            R.string.resetSettingsFailedMessage,
                            Toast.LENGTH_SHORT).show();
                }
                updateWidget();
            }
        });
        ImageView deleteWidget = (ImageView) findViewById(R.id.config_m8_deleteWidget);
        deleteWidget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Creates a host with the same host id as the one set in onCreate if the field is
                // still empty; deleting the widget id releases it, and the activity closes without
                // setting RESULT_OK.
                if (appWidgetHost == null) {
                    appWidgetHost = new AppWidgetHost(
                            ActivityWidgetConfigM8_2x1.this.getApplicationContext(), 1777);
                }

                appWidgetHost.deleteAppWidgetId(widgetId);
                ActivityWidgetConfigM8_2x1.this.finish();
            }
        });

        // The host and both preview views must be assigned before loadBackground and showWidget
        // run below.
        appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
        previewContainer = (FrameLayout) findViewById(R.id.widgetContainer);
        previewBackground = (ImageView) findViewById(R.id.wallpaperPreview);

        loadBackground();
        // The first preview is built directly, without the update broadcast or delay that
        // updateWidget adds.
        showWidget(widgetId);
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
     * Save is the only path that passes true to saveChanges.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            saveChanges(true);
        }
    };

    /**
     * Save, back button and system back all end here. The flag only decides whether a blank
     * RemoteViews is first pushed to the widget; in every case an update broadcast is sent and the
     * result is RESULT_OK.
     */
    public final void saveChanges(final boolean setResultOk) {
        if (setResultOk) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            // Pushes a plain layout for this id through AppWidgetManager before the provider
            // handles the broadcast that follows.
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.new_app_widget);
            widgetManager.updateAppWidget(widgetId, views);
        }

        // The same intent is broadcast to the provider and returned as the result, so the result
        // carries the widget id extra that the caller expects.
        Intent widgetIntent = createUpdateWidgetIntent();
        sendBroadcast(widgetIntent);

        setResult(RESULT_OK, widgetIntent);
        finish();
    }

    /**
     * Both back paths save without the RemoteViews push and still confirm the widget with
     * RESULT_OK, so leaving by back does not discard it.
     */
    @Override
    public void onBackButtonClicked() {
        saveChanges(false);
    }

    @Override
    public void onBackPressed() {
        saveChanges(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Handles only request code 2; once storage access is granted, it applies the wallpaper
        // setting and reloads the preview background, which needs the same permission.
        if (requestCode == 2) {
            if (PermissionHelper
                    .isGranted(
                            grantResults)) {
                selectWallpaper();
                loadBackground();
            }
        }
    }

    public final void selectWallpaper() {
        // Stores the wallpaper choice for this widget through the settings store; only the
        // permission-result path also reloads the preview background afterwards.
        WidgetSettings.PrefsStore.applyWallpaper(this, widgetId);
        Toast.makeText(this, R.string.widget_settings_reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null-safe setter used by the seek bar listeners for their summary text.
     */
    public final void setSummaryText(TextView summary, String text) {
        if (summary != null) summary.setText(text);
    }

    /**
     * Called on the main thread from loadBackground. A non-null wallpaper is shown as the
     * placeholder of an image load into the preview; a null one, which means no permission or
     * nothing loaded, leaves an accent colour background.
     */
    public final void setWallpaper(Drawable wallpaper) {
        if (previewBackground != null) {
            if (wallpaper != null) {
                ImageOptions options = new ImageOptions()
                        .placeholder(wallpaper);
                ImageLoader.with(getApplicationContext())
                        .load("")
                        .apply(options)
                        .into(previewBackground);

            } else {
                previewBackground.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * The broadcast asks the provider to redraw the real widget; one second later the preview is
     * rebuilt from the host, so it can show the redrawn widget. The Handler posts back to the
     * thread that called this, which is the UI thread for every caller here.
     */
    public final void updateWidget() {
        sendBroadcast(createUpdateWidgetIntent());

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWidget(widgetId);
            }
        }, 1000);
    }

    /**
     * Targets AppWidgetProvider_2x1 explicitly and carries the id both as the single-item IDS
     * array, which the update action defines, and as the single ID extra.
     */
    public final Intent createUpdateWidgetIntent() {
        Intent updateWidgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
                AppWidgetProvider_2x1.class);
        int[] widgetIds = {widgetId};
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        return updateWidgetIntent;
    }

    /**
     * Rebuilds the preview from scratch each time. It returns early when the manager has no info
     * for the id, leaving the current preview as it is.
     */
    public final void showWidget(int widgetId) {
        AppWidgetProviderInfo widgetInfo = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetInfo(widgetId);
        if (widgetInfo == null) return;
        // The host view shows the same widget the launcher shows, so it reflects whatever the
        // provider last drew.
        AppWidgetHostView hostView = appWidgetHost.createView(getApplicationContext(), widgetId,
                widgetInfo);

        int minWidth = widgetInfo.minWidth;
        int minHeight = widgetInfo.minHeight;

        Resources resources = getResources();
        int landscapeColumnWidth = resources.getDimensionPixelSize(R.dimen.widgetCellWidthLandscape);
        int portraitColumnWidth = resources.getDimensionPixelSize(R.dimen.widgetCellWidthPortrait);
        int landscapeColumnHeight = resources
                .getDimensionPixelSize(R.dimen.widgetCellHeightLandscape);
        int portraitColumnHeight = resources
                .getDimensionPixelSize(R.dimen.widgetCellHeightPortrait);
        int cellMargin = resources.getDimensionPixelSize(R.dimen.widgetCellMargin);
        // The smaller of the two cell widths is the unit used to turn the widget's minimum size
        // into a cell count.
        int cellWidth = Math.min(landscapeColumnWidth, portraitColumnWidth);
        // Equals minWidth / cellWidth + 1 in integer maths: with minWidth 110 and cellWidth 70 it
        // gives 180 / 70 = 2 columns. Rows follow the same formula with minHeight.
        int numColumns = (minWidth + cellWidth) / cellWidth;
        int numRows = (minHeight + cellWidth) / cellWidth;
        // Width is (columns - 1) landscape column widths plus one margin per column; with 2
        // columns, a column width of 80 and a margin of 8 it gives 80 + 16 = 96. Height uses the
        // portrait cell height in the same way and adds 20.
        int[] widgetDimensions = new int[]{(numColumns - 1) * landscapeColumnWidth + numColumns * cellMargin
                , (numRows - 1) * portraitColumnHeight + cellMargin * numRows + 20};

        int width = widgetDimensions[0];
        int height = widgetDimensions[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        hostView.setLayoutParams(params);

        // Clearing first makes each call replace the preview instead of stacking views.
        previewContainer.removeAllViews();
        previewContainer.addView(hostView, width, height);

        // The wallpaper behind the preview is given the same height as the widget view.
        ViewGroup.LayoutParams layoutParams = previewBackground
                .getLayoutParams();
        layoutParams.height = height;
        previewBackground.requestLayout();
    }

    /**
     * The wallpaper is read off the main thread, and the result is applied in onPostExecute on the
     * main thread; without storage permission the task returns null and setWallpaper shows the
     * accent colour.
     */
    public final void loadBackground() {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... voids) {
                if (PermissionHelper
                        .hasStoragePermission(
                                ActivityWidgetConfigM8_2x1.this)) {
                    return WallpaperLoader
                            .loadWallpaper(ActivityWidgetConfigM8_2x1.this);
                }

                return null;
            }

            @Override
            public void onPostExecute(Drawable wallpaper) {
                setWallpaper(wallpaper);
            }
        }.execute();
    }

    /**
     * Asks the package manager for every MAIN/LAUNCHER activity; the result is both stored in the
     * field and returned.
     */
    public final ArrayList<ResolveInfo> getLauncherActivities(PackageManager manager) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = (ArrayList<ResolveInfo>)
                manager.queryIntentActivities(intent, 0);

        return launcherActivities;
    }

    /**
     * Shows the launcher activities as choices for the given click key ("weather_icon" or "temp")
     * and stores the chosen component under that key.
     */
    public final void openWidgetClickDialog(final String key) {
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(this,
                packageManager, launcherActivities);

        Intent clickIntent = WidgetSettings.PrefsStore
                .getClickIntent(this, key);
        // Stays -1 when no launcher activity matches the stored intent; that value is passed to
        // the dialog as the preselected position.
        int selected = -1;
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo launchable = launcherActivities.get(i);

            if (IntentMatcher.matches(IntentMatcher.getComponent(launchable), clickIntent)) {
                selected = i;
                break;
            }
        }

        ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.widgetClickOnIconChooseClickableTitle,
                selected);
        dialog.setAdapter(adapter);
        dialog.setListener(
                new ChoiceDialog.ChoiceDialogListener() {
                    @Override
                    public void onItemChosen(int which) {
                        TextView summary = null;
                        // Only the two known keys have a summary to update; any other key still
                        // has its choice stored below, without changing a label.
                        switch (key) {
                            case "weather_icon":
                                summary = weatherIconSummary;
                                break;
                            case "temp":
                                summary = tempSummary;
                                break;
                        }

                        if (summary != null) {
                            summary.setText(adapter.getItem(which).getLabel());
                        }

                        // The stored component comes from the adapter item at the chosen position,
                        // which was built from launcherActivities.
                        WidgetSettings.PrefsStore
                                .setClickComponent(
                                        ActivityWidgetConfigM8_2x1.this, key,
                                        IntentMatcher.getComponent(
                                                adapter.getItem(which).getResolveInfo()));
                    }
                });
        dialog.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * values and entries are parallel arrays: the stored mode is looked up in values and the label
     * at the same index is shown. A stored mode not found in values is reset to the first value,
     * which is also saved, so the label and the store agree.
     */
    public final void setupBorderModeList() {
        final String[] values = getResources()
                .getStringArray(R.array.widgetBackgroundTypesValues);
        final String[] entries = getResources()
                .getStringArray(R.array.widgetBackgroundTypes);

        int i = WidgetSettings
                .indexOf(
                        values, WidgetSettings.PrefsStore.getBackgroundType(this, widgetId)
                                .getValue());
        if (i == -1) {
            i = 0;
            WidgetSettings.PrefsStore
                    .setBackgroundType(this, widgetId, WidgetSettings.PrefsStore.BorderMode.fromValue(values[0]));
        }

        backgroundTypeText.setText(entries[i]);
    }

    /**
     * Repeats the lookup and fallback from setupBorderModeList so the dialog opens on the current
     * mode, even if the stored value changed since setup.
     */
    public final void openBorderModeDialog() {
        final String[] values = getResources()
                .getStringArray(R.array.widgetBackgroundTypesValues);
        final String[] entries = getResources()
                .getStringArray(R.array.widgetBackgroundTypes);

        int i = WidgetSettings
                .indexOf(
                        values, WidgetSettings.PrefsStore.getBackgroundType(this, widgetId)
                                .getValue());
        if (i == -1) {
            i = 0;
            WidgetSettings.PrefsStore
                    .setBackgroundType(this, widgetId, WidgetSettings.PrefsStore.BorderMode.fromValue(values[0]));
        }

        ChoiceDialog2 dialogBorderMode = ChoiceDialog2
                .newInstance(R.string.widgetBackgroundType, R.array.widgetBackgroundTypes, i);
        dialogBorderMode.setListener(
                new ChoiceDialog2.ChoiceListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // The chosen position indexes both arrays, so the dialog's items must stay
                        // in the same order as values.
                        WidgetSettings.PrefsStore
                                .setBackgroundType(ActivityWidgetConfigM8_2x1.this, widgetId,
                                        WidgetSettings.PrefsStore.BorderMode.fromValue(values[which]));
                        backgroundTypeText.setText(entries[which]);
                        updateWidget();
                    }
                });
        dialogBorderMode.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    /**
     * A stored font not in the list is replaced by the first font name and saved; the label then
     * shows the name in its own typeface.
     */
    public final void setupFontList() {
        final String[] items = ColorUtils.getFontNames();

        int currentItem = WidgetSettings.indexOf(items, WidgetSettings.PrefsStore
                .getFont(this, widgetId));
        if (currentItem == -1) {
            currentItem = 0;
            WidgetSettings.PrefsStore
                    .setFont(this, widgetId, items[0]);
        }

        fontText.setText(items[currentItem]);
        fontText.setTypeface(ColorUtils.getTypeface(items[currentItem]));
    }

    /**
     * Uses the same lookup and fallback as setupFontList, then opens a dialog whose rows preview
     * each font; a choice saves the font, updates the label and refreshes the widget.
     */
    public final void openFontDialog() {
        final String[] items = ColorUtils.getFontNames();

        int currentItem = WidgetSettings.indexOf(items, WidgetSettings.PrefsStore
                .getFont(this, widgetId));
        if (currentItem == -1) {
            currentItem = 0;
            WidgetSettings.PrefsStore
                    .setFont(this, widgetId, items[0]);
        }
        String fontTitle = getResources().getString(R.string.widgetTextFontName);
        ChoiceDialog2 choiceDialog = ChoiceDialog2.newInstanceForItems(fontTitle, items, currentItem);
        choiceDialog.setFontPreview(true);
        choiceDialog.setListener(
                new ChoiceDialog2.ChoiceListener() {
                    @Override
                    public void onItemSelected(int which) {
                        WidgetSettings.PrefsStore
                                .setFont(ActivityWidgetConfigM8_2x1.this,
                                        widgetId, items[which]);
                        fontText.setText(items[which]);
                        fontText.setTypeface(ColorUtils.getTypeface(items[which]));
                        updateWidget();
                    }
                });
        choiceDialog.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Same as setupFontList, but for the second font setting, read and written through the
     * RealTime getters and setters.
     */
    public final void setupRealTimeFontList() {
        final String[] items = ColorUtils.getFontNames();

        int currentItem = WidgetSettings.indexOf(items, WidgetSettings.PrefsStore.getRealTimeFont(this, widgetId));
        if (currentItem == -1) {
            currentItem = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, widgetId, items[0]);
        }

        realTimeFontText.setText(items[currentItem]);
        realTimeFontText.setTypeface(ColorUtils.getTypeface(items[currentItem]));
    }

    /**
     * Same flow as openFontDialog, applied to the second font setting and its label.
     */
    public final void openRealTimeFontDialog() {
        final String[] items = ColorUtils.getFontNames();

        int currentItem = WidgetSettings.indexOf(items, WidgetSettings.PrefsStore.getRealTimeFont(this, widgetId));
        if (currentItem == -1) {
            currentItem = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, widgetId, items[0]);
        }
        String fontTitle = getResources().getString(R.string.widgetRealFontName);
        ChoiceDialog2 choiceDialog = ChoiceDialog2.newInstanceForItems(fontTitle, items, currentItem);
        choiceDialog.setFontPreview(true);
        choiceDialog.setListener(
                new ChoiceDialog2.ChoiceListener() {
                    @Override
                    public void onItemSelected(int which) {
                        WidgetSettings.PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_2x1.this,
                                widgetId, items[which]);
                        realTimeFontText.setText(items[which]);
                        realTimeFontText.setTypeface(ColorUtils.getTypeface(items[which]));
                        updateWidget();
                    }
                });
        choiceDialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }
}
