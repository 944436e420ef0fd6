/*
 * Configures one home-screen weather widget instance, identified by the app widget id in the
 * launch intent, and shows a live preview of it. onCreate reads each stored setting through
 * WidgetUtils.Settings and reflects it in a switch, seek bar, color picker or label. Each control
 * writes its change back as soon as it changes. After a change, scheduleWidgetPreview broadcasts
 * ACTION_APPWIDGET_UPDATE to AppWidgetProvider_1x1 and, one second later, recreates the hosted
 * widget view in previewContainer through the shared AppWidgetHost. Leaving through save or back
 * runs finishConfig, which sends the same broadcast and returns RESULT_OK, while the delete button
 * releases the id and keeps the canceled result.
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
import android.view.Gravity;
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

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_1x1.AppWidgetProvider_1x1;

import unnamed.AppPickerDialog;
import unnamed.BaseActivity;
import unnamed.ColorText;
import unnamed.FontProvider;
import unnamed.ImageOptions;
import unnamed.ImageRequests;
import unnamed.IntentUtils;
import unnamed.ListChoiceDialog;
import unnamed.PermissionHelper;
import unnamed.WallpaperLoader;
import unnamed.WidgetUtils;

/**
 * Settings are stored the moment each control changes, so the save button commits nothing new. It
 * only pushes a fresh widget layout and completes the configuration result.
 */
public class ActivityWidgetConfigM8_1x1 extends BaseActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when the launch intent carries no id, and then onCreate finishes
     * before binding any view. Every settings call and the preview are keyed by this value.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private PackageManager packageManager = null;
    /**
     * Used only to build the preview view and to delete the id. It must exist before
     * showWidgetPreview runs, because createView is called on it with no null check.
     */
    private AppWidgetHost appWidgetHost = null;
    private FrameLayout previewContainer = null;
    private ImageView previewImage = null;
    private TextView textColorText = null;
    private Switch shadowSwitch = null;
    private Switch outlineSwitch = null;
    private Switch customBackgroundSwitch = null;
    private LinearLayout fontLayout;
    private TextView fontText;
    private LinearLayout realTimeFontLayout;
    private TextView realTimeFontText;
    private ColorPickerPreference backgroundColorPicker;
    private TextView backgroundColorText;
    private LinearLayout backgroundTypeLayout;
    private TextView backgroundTypeText;
    private TextView weatherIconText;
    private TextView tempText;
    /**
     * Result of the MAIN/LAUNCHER query, fetched once per activity instance. The click-target
     * labels and the app picker's adapter and default position are all built from this same list.
     */
    private ArrayList<ResolveInfo> launcherActivities = null;
    /**
     * Set when reset is tapped while permissions are missing, so onRequestPermissionsResult can
     * run the reset after a grant. It is cleared after any result for that request code.
     */
    private boolean resetPending = false;

    /**
     * Save path: the only caller that passes true, so it alone pushes new RemoteViews before
     * finishing.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            finishConfig(true);
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result: canceled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // The result intent carries EXTRA_APPWIDGET_ID even when canceling. A canceled result
        // keeps the widget from being placed, and it stays in effect unless finishConfig later
        // replaces it.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        // With no valid id nothing can be loaded or saved, so the activity closes at once with the
        // canceled result already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Set the view layout resource to use.
        setContentView(R.layout.activity_widget_config_1x1);

        // Bind the action for the save button.
        findViewById(R.id.save_button).setOnClickListener(confirmClickListener);

        packageManager = getPackageManager();
        // The field is null on a fresh instance, so this always queries here;
        // queryLauncherActivities also assigns the field itself.
        if (launcherActivities == null) {
            launcherActivities = queryLauncherActivities(packageManager);
        }

        final Switch autoSwitch = (Switch) findViewById(R.id.auto_switch);
        // Each switch follows the same pattern: its initial state comes from the stored setting,
        // and a click listener stores isChecked and then refreshes the preview. The click listener
        // only fires on user taps, so setting the initial state writes nothing.
        autoSwitch.setChecked(WidgetUtils.Settings.isAutoEnabled(this, appWidgetId));
        autoSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WidgetUtils.Settings.setAutoEnabled(ActivityWidgetConfigM8_1x1.this, appWidgetId, autoSwitch.isChecked());
                scheduleWidgetPreview();
            }

        });

        fontLayout = (LinearLayout) findViewById(R.id.font_layout);
        fontText = (TextView) findViewById(R.id.font_text);
        fontLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFontDialog();
            }

        });
        // May write index 0 back to the settings when the stored font is not among FontProvider's
        // names, so the label always names an existing font.
        initFontValue();

        final ColorPickerPreference textColorPicker = (ColorPickerPreference) findViewById(R.id.text_color);
        // The key is per widget; for id 42 it becomes "widget_text_color_42", so each widget
        // instance keeps its own color.
        textColorPicker.bindPreference("pro.caltalio.miweather8.Widget",
                "widget_text_color_" + appWidgetId);
        textColorPicker.setColorPickerListener(new ColorPickerPreference.OnColorPickedListener() {

            @Override
            public void onColorPicked(int color) {
                // textColorText is assigned further down in onCreate. This callback relies on that
                // assignment having happened before any color is picked.
                textColorText.setText(ColorText.toHex(color));
                scheduleWidgetPreview();
            }

            @Override
            public void onDialogToggled(boolean color) {
                // Do nothing
            }

        });

        realTimeFontLayout = (LinearLayout) findViewById(R.id.widget_real_time_font_layout);
        realTimeFontText = (TextView) findViewById(R.id.widget_real_time_font_text);
        realTimeFontLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRealTimeFontDialog();
            }

        });
        initRealTimeFontValue();

        textColorText = (TextView) findViewById(R.id.text_color_text);
        // A stored color of 0 leaves the label with its layout text instead of a hex value.
        int widgetTextColor = WidgetUtils.Settings.getTextColor(this, appWidgetId);
        if (widgetTextColor != 0) {
            textColorText.setText(ColorText.toHex(widgetTextColor));
        }

        shadowSwitch = (Switch) findViewById(R.id.shadow_switch);
        shadowSwitch.setChecked(WidgetUtils.Settings.isShadowEnabled(this, appWidgetId));
        shadowSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WidgetUtils.Settings.setShadowEnabled(ActivityWidgetConfigM8_1x1.this, appWidgetId, shadowSwitch.isChecked());
                scheduleWidgetPreview();
            }

        });

        outlineSwitch = (Switch) findViewById(R.id.outline_switch);
        outlineSwitch.setChecked(WidgetUtils.Settings.isOutlineEnabled(this, appWidgetId));
        outlineSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WidgetUtils.Settings.setOutlineEnabled(ActivityWidgetConfigM8_1x1.this, appWidgetId, outlineSwitch.isChecked());
                scheduleWidgetPreview();
            }

        });

        customBackgroundSwitch = (Switch) findViewById(R.id.custom_background_switch);
        customBackgroundSwitch.setChecked(WidgetUtils.Settings.isCustomBackgroundEnabled(this, appWidgetId));
        customBackgroundSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WidgetUtils.Settings.setCustomBackgroundEnabled(ActivityWidgetConfigM8_1x1.this, appWidgetId,
                        customBackgroundSwitch.isChecked());
                // The background type and color rows exist only while custom background is on.
                // backgroundTypeLayout and backgroundColorPicker are assigned later in onCreate,
                // and this listener depends on that.
                backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

                if (customBackgroundSwitch.isChecked()) {
                    LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

                    // Each visible child of content_layout posts one scroll to the bottom. Posting
                    // defers it until after this click handler returns and the visibility changes
                    // above are in place, so the newly shown rows come into view.
                    for (int i = 0; i < contentLayout.getChildCount(); i++) {
                        View view = contentLayout.getChildAt(i);
                        if (view.getVisibility() == View.VISIBLE) {
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }

                            });
                        }
                    }
                }

                scheduleWidgetPreview();
            }

        });

        backgroundTypeLayout = (LinearLayout) findViewById(R.id.background_type_layout);
        backgroundTypeText = (TextView) findViewById(R.id.background_type_text);
        backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBackgroundTypeDialog();
            }

        });
        initBackgroundTypeValue();

        // The initial visibility must follow the stored flag, because the switch listener only
        // updates it on taps.
        backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorPicker = (ColorPickerPreference) findViewById(R.id.background_color);
        // Per-widget key, built the same way as the text color key.
        backgroundColorPicker.bindPreference("pro.caltalio.miweather8.Widget",
                "widget_background_color_" + appWidgetId);
        backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.OnColorPickedListener() {

            @Override
            public void onColorPicked(int color) {
                backgroundColorText.setText(ColorText.toHex(color));
                scheduleWidgetPreview();
            }

            @Override
            public void onDialogToggled(boolean color) {
                // Do nothing
            }

        });
        // Same initial visibility rule as the background type row.
        backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorText = (TextView) findViewById(R.id.background_color_text);
        // As with the text color, a stored 0 leaves the label untouched.
        int widgetBackgroundColor = WidgetUtils.Settings.getBackgroundColor(this, appWidgetId);
        if (widgetBackgroundColor != 0) {
            backgroundColorText.setText(ColorText.toHex(widgetBackgroundColor));
        }

        RelativeLayout backgroundOpacityLayout = (RelativeLayout) findViewById(R.id.background_opacity_layout);
        ((TextView) backgroundOpacityLayout.findViewById(android.R.id.title)).setText(getResources().getString(
                R.string.miweather_theme_opacity_title));
        final TextView backgroundOpacitySummary = (TextView) backgroundOpacityLayout.findViewById(android.R.id.summary);
        // The summary shows the raw stored opacity with a "%" sign. The bar runs from 0 to 200 and
        // the progress is stored unchanged, so progress 150 is saved as 150 and shown as "150%".
        backgroundOpacitySummary.setText(Integer.toString(WidgetUtils.Settings.getBackgroundOpacity(this, appWidgetId)) + "%");
        SeekBar backgroundOpacitySeekBar = (SeekBar) backgroundOpacityLayout.findViewById(R.id.seekbar);
        // The track and thumb are tinted white with SRC_IN, which keeps each drawable's alpha
        // shape and replaces its color.
        backgroundOpacitySeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        backgroundOpacitySeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        backgroundOpacitySeekBar.setMax(200);
        backgroundOpacitySeekBar.setProgress(WidgetUtils.Settings.getBackgroundOpacity(this, appWidgetId));
        backgroundOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {

                setTextSafely(backgroundOpacitySummary, Integer.toString(progress) + "%");
                // Every drag step stores the value, but the preview is rebuilt only once the
                // finger lifts, in onStopTrackingTouch. Dragging therefore sends no broadcast per
                // step.
                WidgetUtils.Settings.setBackgroundOpacity(ActivityWidgetConfigM8_1x1.this, appWidgetId, progress * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleWidgetPreview();
            }

        });

        RelativeLayout realTempTextOpacityLayout = (RelativeLayout) findViewById(R.id.widget_real_time_opacity_layout);
        ((TextView) realTempTextOpacityLayout.findViewById(android.R.id.title)).setText(getResources().getString(
                R.string.miweather_widget_real_time_opacity_title));
        final TextView realTempTextOpacitySummary = (TextView) realTempTextOpacityLayout
                .findViewById(android.R.id.summary);
        // Uses the same 0 to 200 raw-percent scheme as background opacity.
        realTempTextOpacitySummary.setText(Integer.toString(WidgetUtils.Settings.getRealTimeOpacity(this, appWidgetId)) + "%");
        SeekBar realTimeTextOpacitySeekBar = (SeekBar) realTempTextOpacityLayout.findViewById(R.id.seekbar);
        realTimeTextOpacitySeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        realTimeTextOpacitySeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        realTimeTextOpacitySeekBar.setMax(200);
        realTimeTextOpacitySeekBar.setProgress(WidgetUtils.Settings.getRealTimeOpacity(this, appWidgetId));
        realTimeTextOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {

                setTextSafely(realTempTextOpacitySummary, Integer.toString(progress) + "%");
                WidgetUtils.Settings.setRealTimeOpacity(ActivityWidgetConfigM8_1x1.this, appWidgetId, progress * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleWidgetPreview();
            }

        });

        RelativeLayout fontSizeLayout = (RelativeLayout) findViewById(R.id.widget_font_size_layout);
        ((TextView) fontSizeLayout.findViewById(android.R.id.title)).setText(R.string.miweather_widget_font_size_title);
        final TextView fontSizeSummary = (TextView) fontSizeLayout.findViewById(android.R.id.summary);
        fontSizeSummary.setText(Integer.toString(WidgetUtils.Settings.getFontSize(this, appWidgetId)) + "%");
        SeekBar fontSizeSeekBar = (SeekBar) fontSizeLayout.findViewById(R.id.seekbar);
        fontSizeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        fontSizeSeekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
        fontSizeSeekBar.setMax(20);
        // Font size is a percent in steps of 5 from 50 to 150. The bar's progress of 0 to 20 maps
        // forward by progress*5+50 and back by (size-50)/5. A stored 100 puts the thumb at 10, and
        // moving it to 14 stores and shows 120%. A size off the 5-step grid truncates, so 103
        // gives (53)/5 = 10.
        fontSizeSeekBar.setProgress((WidgetUtils.Settings.getFontSize(this, appWidgetId) - 50) / 5);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {

                // The progress parameter is rewritten in place, so the label and the stored value
                // use the same percentage.
                progress = (progress * 5) + 50;
                setTextSafely(fontSizeSummary, Integer.toString(progress) + "%");
                WidgetUtils.Settings.setFontSize(ActivityWidgetConfigM8_1x1.this, appWidgetId, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleWidgetPreview();
            }

        });

        TextView iconWidgetClickTextView = (TextView) findViewById(R.id.widget_click_title);
        iconWidgetClickTextView.setText(R.string.miweather_widget_click_title);

        LinearLayout weatherIconLayout = (LinearLayout) findViewById(R.id.weather_icon_layout);
        ((TextView) weatherIconLayout.findViewById(android.R.id.title)).setText(R.string.miweather_theme_current_title);
        weatherIconText = (TextView) weatherIconLayout.findViewById(android.R.id.summary);
        weatherIconText.setText(R.string.miweather_default_city_none);
        // The click target is read by the key "weather_icon" alone, without appWidgetId. The label
        // keeps the "none" string unless a launcher activity's intent matches, and then it shows
        // the first match's label.
        Intent weatherIconIntent = WidgetUtils.Settings.getClickIntent(this, "weather_icon");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo launcherActivity = launcherActivities.get(i);
            if (IntentUtils.intentsMatch(IntentUtils.toIntent(launcherActivity), weatherIconIntent)) {
                weatherIconText.setText(launcherActivity.loadLabel(packageManager));
                break;
            }
        }
        weatherIconLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWidgetItemPicker("weather_icon");
            }

        });

        LinearLayout realTextLayout = (LinearLayout) findViewById(R.id.real_time_layout);
        ((TextView) realTextLayout.findViewById(android.R.id.title)).setText(R.string.miweather_theme_real_time_title);
        tempText = (TextView) realTextLayout.findViewById(android.R.id.summary);
        tempText.setText(R.string.miweather_default_city_none);
        // Same lookup as the weather icon row, using the "temp" key.
        Intent tempIntent = WidgetUtils.Settings.getClickIntent(this, "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo launcherActivity = launcherActivities.get(i);
            if (IntentUtils.intentsMatch(IntentUtils.toIntent(launcherActivity), tempIntent)) {
                tempText.setText(launcherActivity.loadLabel(packageManager));
                break;
            }
        }
        realTextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWidgetItemPicker("temp");
            }

        });

        final ImageView resetWidget = (ImageView) findViewById(R.id.reset_widget);
        final ImageView toggleWidgetButton = (ImageView) findViewById(R.id.toggle_widget_button);
        resetWidget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without permissions the reset is not run here. resetPending defers it to
                // onRequestPermissionsResult, which runs it only after a grant.
                if (PermissionHelper.checkPermissions(ActivityWidgetConfigM8_1x1.this)) {
                    resetWidgetSettingsAndToast();
                } else {
                    resetPending = true;
                }
            }

        });
        toggleWidgetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The boolean returned by toggleUseCurrent chooses which toast is shown; the
                // preview is refreshed either way.
                if (WidgetUtils.Settings.toggleUseCurrent(ActivityWidgetConfigM8_1x1.this, appWidgetId)) {
                    Toast.makeText(ActivityWidgetConfigM8_1x1.this, R.string.miweather_widget_current,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityWidgetConfigM8_1x1.this, R.string.miweather_widget_default,
                            Toast.LENGTH_SHORT).show();
                }
                scheduleWidgetPreview();
            }

        });

        final ImageView deleteWidgetButton = (ImageView) findViewById(R.id.delete_widget);
        deleteWidgetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recreates the host with the same host id 1777 if it is missing. Finishing
                // without finishConfig leaves the RESULT_CANCELED set in onCreate.
                if (appWidgetHost == null) {
                    appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
                }
                appWidgetHost.deleteAppWidgetId(appWidgetId);
                finish();
            }

        });

        // Created before showWidgetPreview on the lines below, because the preview's createView
        // depends on it.
        appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);

        previewContainer = (FrameLayout) findViewById(R.id.widget_preview_container);
        previewImage = (ImageView) findViewById(R.id.widget_preview_image);
        // The wallpaper loads asynchronously while the preview is built synchronously. The two
        // touch different views, previewImage and previewContainer, so their order of completion
        // does not matter.
        loadPreviewBackground();
        showWidgetPreview(appWidgetId);
    }

    private void resetWidgetSettingsAndToast() {
        // Runs immediately when permissions are held, or later from onRequestPermissionsResult
        // when resetPending was set.
        WidgetUtils.Settings.resetSettings(this, appWidgetId);
        Toast.makeText(this, R.string.miweather_widget_reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called from save with true and from both back paths with false. In every case the provider
     * gets an update broadcast for this id, and the activity returns RESULT_OK with that same
     * intent, so backing out also confirms the widget.
     */
    private void finishConfig(boolean updateWidget) {
        if (updateWidget) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            // Pushes RemoteViews built from R.layout.layout straight to the widget, before the
            // provider's own update broadcast is sent.
            RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.layout);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        Intent resultValue = createUpdateIntent();
        sendBroadcast(resultValue);
        // The update intent also serves as the result intent, because it already carries
        // EXTRA_APPWIDGET_ID.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onBackButtonClicked() {
        finishConfig(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finishConfig(false);
    }

    /**
     * Rebuilds the preview on each call: a new host view replaces whatever previewContainer held,
     * so repeated calls never stack views. When the manager returns no provider info for the id,
     * nothing changes.
     */
    private void showWidgetPreview(int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (widgetInfo != null) {
            AppWidgetHostView widgetView = appWidgetHost.createView(getApplicationContext(), appWidgetId, widgetInfo);
            int width = widgetInfo.minWidth;
            int height = widgetInfo.minHeight;
            Resources res = getResources();

            int cellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
            int cellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
            int horizontalCellGap = res.getDimensionPixelSize(R.dimen.screen_home_padding_side_with_paddingDefault8dp);
            int verticalCellGap = res.getDimensionPixelSize(R.dimen.screen_home_padding_top_with_paddingDefault4dp);
            int iconSize = res.getDimensionPixelSize(R.dimen.screen_home_icon_size_with_cell_width48dp);
            int unitSize = Math.min(cellWidth, cellHeight);
            // Cells spanned are (size + unit) / unit, which is floor(size / unit) + 1. With
            // unitSize 80, a minWidth of 40 gives 120/80 = 1 cell, and a minWidth of 160 gives
            // 240/80 = 3.
            int widgetCountX = (width + unitSize) / unitSize;
            int widgetCountY = (height + unitSize) / unitSize;
            int spacePadding = 20;
            // The pixel size mimics a launcher grid: one icon size per cell, plus gaps between
            // cells, plus 20 extra pixels on the height. With iconSize 48, gaps of 8 and one cell
            // each way, the result is 48 wide by 68 high.
            int[] widthAndHeight = new int[] { (iconSize * widgetCountX) + (horizontalCellGap * (widgetCountX - 1)),
                    (iconSize * widgetCountY) + (verticalCellGap * (widgetCountY - 1) + spacePadding) };
            width = widthAndHeight[0];
            height = widthAndHeight[1];

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            widgetView.setLayoutParams(params);

            // The old view is removed first so that only one hosted view exists. The container
            // gets the computed size, and the layout params center the view.
            previewContainer.removeAllViews();
            previewContainer.addView(widgetView, width, height);
            // The background image is matched to the widget's height, so the wallpaper strip
            // behind the preview has the same height.
            previewImage.getLayoutParams().height = height;
            previewImage.requestLayout();
        }
    }

    private void loadPreviewBackground() {
        // The wallpaper loads in doInBackground off the main thread, and only when
        // PermissionHelper.checkPermissions passes. onPostExecute hands the result, possibly null,
        // back on the main thread.
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Drawable result = null;
                if (PermissionHelper.checkPermissions(ActivityWidgetConfigM8_1x1.this)) {
                    result = WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_1x1.this);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Drawable result) {
                applyPreviewBackground(result);
            }

        }.execute();
    }

    /**
     * Explicit broadcast to AppWidgetProvider_1x1. The id goes into both the array extra, which
     * AppWidgetProvider reads for onUpdate, and the single-id extra expected in a configuration
     * result.
     */
    private Intent createUpdateIntent() {
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this,
                AppWidgetProvider_1x1.class);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return updateIntent;
    }

    private void initBackgroundTypeValue() {
        String[] widgetBackgroundTypeTitle = getResources().getStringArray(R.array.miweather_widget_background_type);
        String[] widgetBackgroundType = getResources().getStringArray(R.array.miweather_widget_background_type_value);

        // The two arrays are parallel: titles are shown and values are stored, at matching
        // indices. An unknown stored value (-1 from indexOf) falls back to index 0 and is written
        // back, so the setting and the label agree.
        int index = WidgetUtils.indexOf(widgetBackgroundType,
                WidgetUtils.Settings.getBackgroundType(this, appWidgetId).getValue());
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setBackgroundType(this, appWidgetId,
                    WidgetUtils.Settings.BackgroundType.fromValue(widgetBackgroundType[index]));
        }
        backgroundTypeText.setText(widgetBackgroundTypeTitle[index]);
    }

    private void initFontValue() {
        String[] widgetFont = FontProvider.getFontNames();

        // Same fallback, applied to FontProvider's names; the label is also drawn in the chosen
        // font's typeface.
        int index = WidgetUtils.indexOf(widgetFont, WidgetUtils.Settings.getFont(this, appWidgetId));
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setFont(this, appWidgetId, widgetFont[index]);
        }
        fontText.setText(widgetFont[index]);
        fontText.setTypeface(FontProvider.getTypeface(widgetFont[index]));
    }

    private void initRealTimeFontValue() {
        String[] widgetFont = FontProvider.getFontNames();

        // Same fallback as initFontValue, but for the separate real-time font setting.
        int index = WidgetUtils.indexOf(widgetFont, WidgetUtils.Settings.getRealTimeFont(this, appWidgetId));
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setRealTimeFont(this, appWidgetId, widgetFont[index]);
        }
        realTimeFontText.setText(widgetFont[index]);
        realTimeFontText.setTypeface(FontProvider.getTypeface(widgetFont[index]));
    }

    /**
     * Returns the MAIN/LAUNCHER activities and also stores them in launcherActivities as a side
     * effect; flag 0 requests no extra match flags.
     */
    private ArrayList<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = (ArrayList<ResolveInfo>) pm.queryIntentActivities(intent, 0);
        return launcherActivities;
    }

    /**
     * Null guard used by every seek bar callback before it updates its summary text.
     */
    private void setTextSafely(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled. When PermissionHelper.allGranted accepts the results,
        // any deferred reset runs and the wallpaper background is loaded again. resetPending is
        // cleared either way, so a later grant does not trigger an old reset.
        if (requestCode == 2) {
            if (PermissionHelper.allGranted(grantResults)) {
                if (resetPending) {
                    resetWidgetSettingsAndToast();
                }
                loadPreviewBackground();
            }
            resetPending = false;
        }
    }

    /**
     * A non-null wallpaper is passed to ImageRequests as the placeholder for previewImage. A null
     * one, as when permissions are missing, gives a plain white background.
     */
    private void applyPreviewBackground(Drawable result) {
        if (previewImage != null) {
            if (result != null) {
                ImageOptions options = new ImageOptions().placeholder(result);
                ImageRequests.with(getApplicationContext()).load("").apply(options).into(previewImage);
            } else {
                previewImage.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * appName is the click-target key. defaultPosition is an index into launcherActivities, passed
     * to the dialog as its preselected row, and stays -1 when the stored intent matches no
     * launcher activity.
     */
    private void showWidgetItemPicker(final String appName) {

        final AppPickerDialog.AppAdapter adapter = new AppPickerDialog.AppAdapter(ActivityWidgetConfigM8_1x1.this,
                packageManager, launcherActivities);

        int defaultPosition = -1;
        Intent appIntent = WidgetUtils.Settings.getClickIntent(ActivityWidgetConfigM8_1x1.this, appName);
        for (int i = 0; i < launcherActivities.size(); i++) {
            if (IntentUtils.intentsMatch(IntentUtils.toIntent(launcherActivities.get(i)), appIntent)) {
                defaultPosition = i;
                break;
            }
        }

        final AppPickerDialog switchPreference = AppPickerDialog.newInstance(R.string.miweather_widget_click_app_title,
                defaultPosition);
        switchPreference.setAdapter(adapter);
        switchPreference.setOnAppSelectedListener(new AppPickerDialog.OnAppSelectedListener() {

            @Override
            public void onAppSelected(int which) {
                TextView targetTextView = null;
                // The label to update is chosen by key. An unknown key still stores the intent but
                // updates no label.
                switch (appName) {
                case "weather_icon":
                    targetTextView = weatherIconText;
                    break;
                case "temp":
                    targetTextView = tempText;
                    break;
                default:
                }
                if (targetTextView != null) {
                    targetTextView.setText(adapter.getItem(which).getLabel());
                }
                // The stored intent is rebuilt from the chosen ResolveInfo with
                // IntentUtils.toIntent, the same conversion used when labels and the default
                // position are matched.
                WidgetUtils.Settings.setClickIntent(ActivityWidgetConfigM8_1x1.this, appName,
                        IntentUtils.toIntent(adapter.getItem(which).getResolveInfo()));
            }

        });
        switchPreference.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * Repeats initBackgroundTypeValue's fallback, so the dialog opens with a non-negative checked
     * row. The dialog lists the title array, so which also indexes the parallel value array.
     */
    private void showBackgroundTypeDialog() {
        final String[] widgetBackgroundTypeTitle = getResources().getStringArray(R.array.miweather_widget_background_type);
        final String[] widgetBackgroundType = getResources().getStringArray(R.array.miweather_widget_background_type_value);

        int index = WidgetUtils.indexOf(widgetBackgroundType,
                WidgetUtils.Settings.getBackgroundType(this, appWidgetId).getValue());
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setBackgroundType(this, appWidgetId,
                    WidgetUtils.Settings.BackgroundType.fromValue(widgetBackgroundType[index]));
        }
        final ListChoiceDialog switchPreference = ListChoiceDialog.fromResources(
                R.string.miweather_widget_background_type_title, R.array.miweather_widget_background_type, index);
        switchPreference.setOnChoiceSelectedListener(new ListChoiceDialog.OnChoiceSelectedListener() {

            @Override
            public void onChoiceSelected(int which) {
                WidgetUtils.Settings.setBackgroundType(ActivityWidgetConfigM8_1x1.this, appWidgetId,
                        WidgetUtils.Settings.BackgroundType.fromValue(widgetBackgroundType[which]));
                backgroundTypeText.setText(widgetBackgroundTypeTitle[which]);
                scheduleWidgetPreview();
            }

        });
        switchPreference.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    /**
     * Same fallback as initFontValue. Choosing an entry stores its name, redraws the label in that
     * typeface and refreshes the preview.
     */
    private void showFontDialog() {
        final String[] widgetFont = FontProvider.getFontNames();

        int index = WidgetUtils.indexOf(widgetFont, WidgetUtils.Settings.getFont(this, appWidgetId));
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setFont(this, appWidgetId, widgetFont[index]);
        }

        final ListChoiceDialog switchPreference = ListChoiceDialog.fromItems(
                getResources().getString(R.string.miweather_main_settings_font_title),
                widgetFont, index);
        switchPreference.setFontPreview(true);
        switchPreference.setOnChoiceSelectedListener(new ListChoiceDialog.OnChoiceSelectedListener() {

            @Override
            public void onChoiceSelected(int which) {
                WidgetUtils.Settings.setFont(ActivityWidgetConfigM8_1x1.this, appWidgetId, widgetFont[which]);
                fontText.setText(widgetFont[which]);
                fontText.setTypeface(FontProvider.getTypeface(widgetFont[which]));
                scheduleWidgetPreview();
            }

        });
        switchPreference.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Mirrors showFontDialog, but reads and writes the real-time font setting and its label.
     */
    private void showRealTimeFontDialog() {
        final String[] widgetFont = FontProvider.getFontNames();

        int index = WidgetUtils.indexOf(widgetFont, WidgetUtils.Settings.getRealTimeFont(this, appWidgetId));
        if (index == -1) {
            index = 0;
            WidgetUtils.Settings.setRealTimeFont(this, appWidgetId, widgetFont[index]);
        }

        final ListChoiceDialog switchPreference = ListChoiceDialog.fromItems(
                getResources().getString(R.string.miweather_main_settings_real_time_font_title),
                widgetFont, index);
        switchPreference.setFontPreview(true);
        switchPreference.setOnChoiceSelectedListener(new ListChoiceDialog.OnChoiceSelectedListener() {

            @Override
            public void onChoiceSelected(int which) {
                WidgetUtils.Settings.setRealTimeFont(ActivityWidgetConfigM8_1x1.this, appWidgetId, widgetFont[which]);
                realTimeFontText.setText(widgetFont[which]);
                realTimeFontText.setTypeface(FontProvider.getTypeface(widgetFont[which]));
                scheduleWidgetPreview();
            }

        });
        switchPreference.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Works in two steps: it broadcasts the update now, then rebuilds the preview 1000 ms later on
     * the calling thread's looper, which is the main thread for every caller here. Nothing waits
     * for the broadcast to finish or cancels earlier posts, so several quick changes each trigger
     * their own rebuild.
     */
    private void scheduleWidgetPreview() {
        Intent updateIntent = createUpdateIntent();
        sendBroadcast(updateIntent);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showWidgetPreview(appWidgetId);
            }
        }, 1000);
    }

}
