/*
 * Configuration screen for one instance of the 4x1w2 home-screen widget. It reads the widget id
 * from the launching intent and binds switches, color pickers, font and background-type dialogs,
 * opacity and blur sliders and tap-target choosers to values in WidgetSettings.PrefsStore, writing
 * each change as it is made. After many of these changes, broadcastWidgetUpdate sends
 * ACTION_APPWIDGET_UPDATE to AppWidgetProvider_4x1w2 and, one second later, rebuilds a live
 * preview through an AppWidgetHost inside previewContainer, drawn over a wallpaper that is loaded
 * in the background. onCreate depends on its order: the result defaults to cancelled, the host
 * exists before the first preview, and the launcher list is queried before the tap-target labels
 * are resolved. The save button, onSave and Back all send a final update and return RESULT_OK,
 * while the delete button frees the id and keeps the cancelled result.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x1w2.AppWidgetProvider_4x1w2;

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

/**
 * Keeps views and per-widget state in fields so listeners, dialogs and the delayed preview refresh
 * can reach the same objects after onCreate returns.
 */
public class ActivityWidgetConfigM8_4x1w2 extends BaseActivity {
    /**
     * Id of the widget being configured. 0 means none was supplied, and onCreate finishes in that
     * case, so every later method works with a real id.
     */
    public int widgetId = 0;
    /**
     * Host used both to inflate the live preview and to delete the widget id. onCreate creates it
     * before the first applyWidgetPreview call, which uses it without a null check.
     */
    public AppWidgetHost widgetHost = null;

    public FrameLayout previewContainer = null;
    public ImageView previewImage = null;

    public TextView textColorValue = null;

    public Switch fontShadowSwitch = null;
    public Switch globalOptionSwitch = null;
    public Switch boldSwitch;

    public LinearLayout fontRow;
    public TextView fontValue;

    public LinearLayout realTimeFontRow;
    public TextView realTimeFontValue;

    public Switch customBackgroundSwitch;
    public LinearLayout backgroundTypeRow;
    public TextView backgroundTypeValue;
    public ColorPickerPreference backgroundColorPicker;
    public TextView backgroundColorValue;

    /**
     * Cached launcher-activity list. The tap-target label lookups, the chooser dialog and its
     * adapter all index this same list, so a position picked in the chooser maps straight to an
     * entry here.
     */
    public ArrayList<ResolveInfo> launcherActivities = null;
    public TextView weatherIconValue;
    public TextView tempValue;
    public PackageManager packageManager;

    /**
     * Used by the save button and goes through the same path as onSave and Back.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveWidgetAndFinish();
        }
    };

    /**
     * Clears the stored background image for this widget and shows a toast. The reset button calls
     * it only when storage permission is held, and the permission handler calls it only after a
     * grant.
     */
    public final void resetBackgroundImage() {
        WidgetSettings.PrefsStore.resetBackgroundImage(this, widgetId);
        Toast.makeText(this, R.string.RESTORING, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends one last update so the widget reflects the saved settings, then returns the same
     * intent with RESULT_OK. This replaces the RESULT_CANCELED set in onCreate and is what tells
     * the launcher the widget may be kept.
     */
    public final void saveWidgetAndFinish() {
        Intent dataIntent = buildWidgetUpdateIntent();

        sendBroadcast(dataIntent);
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * Rebuilds the preview from scratch: it inflates a new host view for the id, removes any
     * previous view, and resizes the preview image to the same height so the wallpaper backdrop
     * lines up with the widget. If the manager has no provider info for the id, nothing changes.
     */
    public final void applyWidgetPreview(int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (providerInfo != null) {
            AppWidgetHostView widgetView = widgetHost.createView(
                    getApplicationContext(),
                    appWidgetId,
                    providerInfo
            );

            // Only the height from this helper is used. The width comes from the screen instead.
            int[] previewDimens = getPreviewDimenss(
                    providerInfo.minWidth,
                    providerInfo.minHeight,
                    widgetView,
                    getResources()
            );

            // Uses the full display width, so the preview spans the screen whatever the cell
            // count.
            int widgetWidth = getResources().getDisplayMetrics().widthPixels;
            int widgetHeight = previewDimens[1];

            FrameLayout.LayoutParams widgetViewParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    );
            widgetView.setLayoutParams(widgetViewParams);

            // Removing the old views first stops repeated refreshes from stacking several widget
            // views in the container.
            previewContainer.removeAllViews();
            previewContainer.addView(widgetView, widgetWidth, widgetHeight);

            // Giving the image the widget's height makes the wallpaper fill the same band as the
            // widget view.
            previewImage.getLayoutParams().height = widgetHeight;
            previewImage.requestLayout();
        }
    }

    // Preview size in pixels derived from the widget's minimum size and the launcher cell dimensions
    private int[] getPreviewDimenss(
            int minWidth,
            int minHeight,
            AppWidgetHostView widgetView,
            Resources res
    ) {
        int defaultWidth = res.getDimensionPixelSize(R.dimen.default_cell_width);
        int defaultHeight = res.getDimensionPixelSize(R.dimen.default_cell_height);
        int elementPadding = res.getDimensionPixelSize(R.dimen.default_cell_gap_x);
        int elementPaddingVertical = res.getDimensionPixelSize(R.dimen.default_cell_gap_y);
        int hostMargin = res.getDimensionPixelSize(R.dimen.default_host_margin);
        // The smaller of the two default cell sides is the unit used to count cells in both
        // directions.
        int minDimens = Math.min(defaultWidth, defaultHeight);

        // Integer division rounds (size + unit) / unit down, so any size below one unit counts as
        // one cell. For example, with a 70 px unit, minHeight 40 gives (40 + 70) / 70 = 1, and
        // minHeight 150 gives 220 / 70 = 3.
        int countX = (minWidth + minDimens) / minDimens;
        int countY = (minHeight + minDimens) / minDimens;
        int widgetWidth = countX * hostMargin + (minWidth - 1) * elementPadding;
        // Height is one host margin per cell plus a vertical gap between each pair of cells. With
        // countY = 1 the gap term is 0, so the height equals hostMargin.
        int widgetHeight = countY * hostMargin + (countY - 1) * elementPaddingVertical;

        // These fixed extra pixels are added to the height only. The caller sizes both the widget
        // view and the preview image from the padded height.
        int padding = 20;

        int[] previewSize = new int[]{widgetWidth, widgetHeight + padding};
        return previewSize;
    }

    /**
     * Builds an explicit update intent aimed only at AppWidgetProvider_4x1w2. It carries the id
     * twice: as the ids array used by ACTION_APPWIDGET_UPDATE, and as the single id extra that a
     * configuration result carries.
     */
    public final Intent buildWidgetUpdateIntent() {
        Intent dataIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                this, AppWidgetProvider_4x1w2.class
        );
        dataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        dataIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return dataIntent;
    }

    /**
     * Shows the label for the stored background type. Labels and values are parallel arrays, so
     * the index found among the values selects the label. If the stored value is not in the list,
     * the first value is written back, so the setting and the label agree afterwards.
     */
    public final void initBackgroundTypeLabel() {
        String[] labels = getResources().getStringArray(R.array.background_type_list);
        String[] values = getResources().getStringArray(R.array.background_type_list_values);

        // indexOfValue returns -1 for no match, which is the only case treated as missing.
        int newValue = WidgetSettings.indexOfValue(values,
                WidgetSettings.PrefsStore.getBackgroundTypeSetting(this, widgetId).getValue());
        int index = 0;
        if (newValue != -1) {
            index = newValue;
        } else {
            WidgetSettings.PrefsStore.setBackgroundType(
                    this, widgetId,
                    WidgetSettings.PrefsStore.BorderMode.fromValue(values[index])
            );
        }
        backgroundTypeValue.setText(labels[index]);
    }

    /**
     * Uses the same normalize-then-display pattern for the main font. An unknown stored name is
     * replaced by the first font name, and the label is drawn in that typeface as a sample.
     */
    public final void initFontValue() {
        String[] listFonts = ColorUtils.getFontNames();
        String value = WidgetSettings.PrefsStore.getFontName(this, widgetId);
        int newFont = WidgetSettings.indexOfValue(listFonts, value);
        int defaultFont = 0;

        if (newFont != -1) {
            defaultFont = newFont;
        } else {
            WidgetSettings.PrefsStore.setFontName(
                    this, widgetId, listFonts[defaultFont]
            );
        }

        fontValue.setText(listFonts[defaultFont]);
        fontValue.setTypeface(ColorUtils.getTypeface(listFonts[defaultFont]));
    }

    /**
     * Repeats initFontValue for the separately stored real-time font, writing the first font name
     * back when the stored one is not in the list.
     */
    public final void initRealTimeFontValue() {
        String[] listFonts = ColorUtils.getFontNames();
        String value = WidgetSettings.PrefsStore.getRealTimeFontName(this, widgetId);
        int newFont = WidgetSettings.indexOfValue(listFonts, value);
        int defaultFont = 0;

        if (newFont != -1) {
            defaultFont = newFont;
        } else {
            WidgetSettings.PrefsStore.setRealTimeFontName(
                    this, widgetId, listFonts[defaultFont]
            );
        }

        realTimeFontValue.setText(listFonts[defaultFont]);
        realTimeFontValue.setTypeface(ColorUtils.getTypeface(listFonts[defaultFont]));
    }

    /**
     * The base activity's save action finishes the same way as the save button.
     */
    @Override
    public void onSave() {
        saveWidgetAndFinish();
    }

    /**
     * Back saves instead of cancelling and returns RESULT_OK like the save button. The settings
     * themselves were already written as each control changed.
     */
    @Override
    public void onBackPressed() { saveWidgetAndFinish(); }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A missing extra leaves the id at 0, which AppWidgetManager defines as the invalid id.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // Cancelled is the default result, so any early exit, including the delete button, reports
        // a cancel to the caller. Only saveWidgetAndFinish overrides it.
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_CANCELED, intent);

        // Without a valid id nothing can be read or written, so the activity stops before
        // inflating any layout.
        if (widgetId == 0) {
            finish();
            return;
        }

        setContentView(R.layout.widget_4x1w2_activity);

        findViewById(R.id.save).setOnClickListener(saveClickListener);

        packageManager = getPackageManager();

        // The launcher list is fetched once here, before the two tap-target rows below resolve
        // their labels from it.
        if (launcherActivities == null)
            launcherActivities = queryLauncherActivities(packageManager);

        Switch enabledSwitch = (Switch) findViewById(R.id.widget_enabled);
        enabledSwitch.setChecked(WidgetSettings.PrefsStore.isEnabled(this, widgetId));
        // Each switch follows the same pattern: write the new checked state, then broadcast so the
        // widget and the delayed preview pick it up.
        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setEnabled(ActivityWidgetConfigM8_4x1w2.this,
                        widgetId, enabledSwitch.isChecked());
                broadcastWidgetUpdate();
            }
        });

        fontRow = (LinearLayout) findViewById(R.id.font_picker_row);
        fontValue = (TextView) findViewById(R.id.font_picker_value);
        fontRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontDialog();
            }
        });
        initFontValue();
        ColorPickerPreference colorPicker = (ColorPickerPreference) findViewById(R.id.text_color_picker);
        // The picker stores its color under a fixed storage name and a key ending in the widget
        // id, so each widget keeps its own text color. The listener only refreshes the label and
        // the widget.
        String pref_key = "widget_text_color_".concat(Integer.toString(widgetId));
        colorPicker.setStorage("pro.caltalio.miweather8.Widget", pref_key);
        colorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // textColorValue is assigned later in onCreate. This callback runs only on user
                // interaction, by which time the field is set.
                textColorValue.setText(ColorFormatter.format(color));
                broadcastWidgetUpdate();
            }

            @Override
            public void onPickerToggled(boolean isExpanded) {
            }
        });

        realTimeFontRow = (LinearLayout) findViewById(R.id.real_time_font_picker_row);
        realTimeFontValue = (TextView) findViewById(R.id.real_time_font_picker_value);
        realTimeFontRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRealTimeFontDialog();
            }
        });
        initRealTimeFontValue();
        textColorValue = (TextView) findViewById(R.id.text_color_value);
        int color = WidgetSettings.PrefsStore.getTextColor(this, widgetId);
        // A stored color of 0 leaves the label at its layout default instead of formatting 0.
        if (color != 0) textColorValue.setText(ColorFormatter.format(color));

        boldSwitch = (Switch) findViewById(R.id.bold);
        boldSwitch.setChecked(WidgetSettings.PrefsStore.isBold(this, widgetId));
        boldSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setBold(ActivityWidgetConfigM8_4x1w2.this, widgetId,
                        boldSwitch.isChecked());
                broadcastWidgetUpdate();
            }
        });

        fontShadowSwitch = (Switch) findViewById(R.id.font_shadow);
        fontShadowSwitch.setChecked(WidgetSettings.PrefsStore.isFontShadow(this, widgetId));
        fontShadowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setFontShadow(ActivityWidgetConfigM8_4x1w2.this, widgetId,
                        fontShadowSwitch.isChecked());
                broadcastWidgetUpdate();
            }
        });

        // This option is read and written without a widget id, unlike the other settings on this
        // screen.
        globalOptionSwitch = (Switch) findViewById(R.id.global_switch);
        globalOptionSwitch.setChecked(WidgetSettings.PrefsStore.isGlobalOption(this));
        globalOptionSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setGlobalOption(ActivityWidgetConfigM8_4x1w2.this,
                        globalOptionSwitch.isChecked());
                broadcastWidgetUpdate();
            }
        });

        customBackgroundSwitch = (Switch) findViewById(R.id.custom_background);
        customBackgroundSwitch.setChecked(WidgetSettings.PrefsStore.isCustomBackground(this, widgetId));
        customBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backgroundTypeRow and backgroundColorPicker are assigned later in onCreate. This
                // listener relies on running only after onCreate has completed.
                WidgetSettings.PrefsStore.setCustomBackground(ActivityWidgetConfigM8_4x1w2.this, widgetId,
                        customBackgroundSwitch.isChecked());
                backgroundTypeRow.setVisibility(
                        customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(
                        customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                // When the background options appear, the scroll is posted rather than run at
                // once, so it happens after layout has applied the new visibility. One post is
                // queued for each visible child of the settings list, and each scrolls to the
                // bottom.
                if (customBackgroundSwitch.isChecked()){
                    LinearLayout ll = (LinearLayout) findViewById(R.id.linear_layout_color_settings);
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewColorSettings);
                    for (int i = 0; i < ll.getChildCount(); i++) {
                        if (ll.getChildAt(i).getVisibility() == View.VISIBLE){
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }

                broadcastWidgetUpdate();
            }
        });

        backgroundTypeRow = (LinearLayout) findViewById(R.id.background_type_picker_row);
        backgroundTypeValue = (TextView) findViewById(R.id.background_type_picker_value);
        backgroundTypeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundTypeDialog();
            }
        });

        // The label is set before the row's visibility is taken from the switch, so the row shows
        // a valid type whenever it is revealed.
        initBackgroundTypeLabel();
        backgroundTypeRow.setVisibility(
                customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);


        backgroundColorPicker = (ColorPickerPreference) findViewById(R.id.background_color_picker);
        // Background color uses the same storage name as text color, with a different key prefix
        // that again ends in the widget id.
        String pref_bg_key = "widget_background_color_".concat(Integer.toString(widgetId));
        backgroundColorPicker.setStorage("pro.caltalio.miweather8.Widget", pref_bg_key);
        backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                backgroundColorValue.setText(ColorFormatter.format(color));
                broadcastWidgetUpdate();
            }

            @Override
            public void onPickerToggled(boolean isExpanded) {
            }
        });
        backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        backgroundColorValue = (TextView) findViewById(R.id.background_color_value);
        int timeColor = WidgetSettings.PrefsStore.getBackgroundColor(this, widgetId);
        // As with text color, 0 means no stored color and leaves the default label.
        if (timeColor != 0) backgroundColorValue.setText(ColorFormatter.format(timeColor));

        // The three slider rows share one layout structure, so the title, summary and seek bar are
        // looked up inside each row rather than by unique ids.
        final RelativeLayout global_text_opacity = (RelativeLayout) findViewById(R.id.text_opacity);
        ((TextView) global_text_opacity.findViewById(android.R.id.title)).setText(
                getResources().getString(R.string.TEXT_OPACITY) );
        final TextView text_opacity_value = ((TextView) global_text_opacity.findViewById(android.R.id.summary));
        text_opacity_value.setText(
                String.valueOf( WidgetSettings.PrefsStore.getTextOpacity(this, widgetId) )
                        .concat("%")
        );
        SeekBar seekBarTextOpacity = (SeekBar) global_text_opacity.findViewById(R.id.seek_bar);
        // The progress track and thumb are tinted with the switch-on color so the sliders match
        // the switches.
        seekBarTextOpacity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );
        seekBarTextOpacity.getThumb().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );

        // Opacity is stored as SEEK_PROGRESS + SEEK_DIVIDER * progress, which with 0 and 1 is the
        // progress itself. A progress of 150 is stored and shown as 150%, and the maximum is 200%.
        int SEEK_PROGRESS = 0;
        int SEEK_DIVIDER = 1;
        seekBarTextOpacity.setMax(200);
        seekBarTextOpacity.setProgress(WidgetSettings.PrefsStore.getTextOpacity(this, widgetId));
        // Each drag step writes the setting and updates the label, but the widget is rebroadcast
        // only when the finger lifts, so a whole drag causes one update and one preview refresh.
        seekBarTextOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextIfPresent(text_opacity_value, String.valueOf(progress).concat("%"));
                WidgetSettings.PrefsStore.setTextOpacity(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId, SEEK_PROGRESS + SEEK_DIVIDER * progress
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                broadcastWidgetUpdate();
            }
        });


        final RelativeLayout global_background_opacity = (RelativeLayout) findViewById(R.id.background_opacity);
        ((TextView) global_background_opacity.findViewById(android.R.id.title)).setText(
                getResources().getString(R.string.BACKGROUND_OPACITY));
        final TextView background_opacity_value = ((TextView) global_background_opacity.findViewById(android.R.id.summary));
        background_opacity_value.setText(
                String.valueOf(
                        WidgetSettings.PrefsStore.getBackgroundOpacity(this, widgetId)
                ).concat("%")
        );

        SeekBar seekBarBackgroundOpacity = (SeekBar) global_background_opacity.findViewById(R.id.seek_bar);
        seekBarBackgroundOpacity.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );
        seekBarBackgroundOpacity.getThumb().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );
        seekBarBackgroundOpacity.setMax(200);
        // Background opacity uses the same identity mapping and the same 0 to 200 range as text
        // opacity.
        seekBarBackgroundOpacity.setProgress(WidgetSettings.PrefsStore.getBackgroundOpacity(this, widgetId));
        seekBarBackgroundOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextIfPresent(background_opacity_value, String.valueOf(progress).concat("%"));
                WidgetSettings.PrefsStore.setBackgroundOpacity(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId, SEEK_PROGRESS + SEEK_DIVIDER * progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                broadcastWidgetUpdate();
            }
        });


        final RelativeLayout global_background_blur = (RelativeLayout) findViewById(R.id.background_blur);
        ((TextView) global_background_blur.findViewById(android.R.id.title)).setText(R.string.BACKGROUND_BLUR);
        final TextView background_blur_value = ((TextView) global_background_blur.findViewById(android.R.id.summary));
        background_blur_value.setText(
                String.valueOf(WidgetSettings.PrefsStore.getBackgroundBlur(this, widgetId)).concat("%"));
        SeekBar seekBarBackgroundBlur = (SeekBar) global_background_blur.findViewById(R.id.seek_bar);
        seekBarBackgroundBlur.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );
        seekBarBackgroundBlur.getThumb().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.switch_on), PorterDuff.Mode.SRC_IN)
        );

        // Blur maps the 0 to 20 slider onto 50 + 5 * progress, giving 50% to 150% in steps of 5.
        // For example, progress 10 is stored as 100.
        int SEEK_PROGRESS_BLUR = 50;
        int SEEK_DIVIDER_BLUR = 5;
        seekBarBackgroundBlur.setMax(20);
        // The stored blur is converted back with the inverse mapping. A stored 75 gives (75 - 50)
        // / 5 = 5, and integer division drops any remainder, so 77 also shows as 5.
        seekBarBackgroundBlur.setProgress((WidgetSettings.PrefsStore.getBackgroundBlur(this, widgetId)
                - SEEK_PROGRESS_BLUR) / SEEK_DIVIDER_BLUR);
        seekBarBackgroundBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the mapped blur value, not the raw progress, so it matches what
                // is stored.
                setTextIfPresent(background_blur_value, String.valueOf(
                        SEEK_PROGRESS_BLUR + SEEK_DIVIDER_BLUR * progress
                ).concat("%"));
                WidgetSettings.PrefsStore.setBackgroundBlur(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId,
                        SEEK_PROGRESS_BLUR + SEEK_DIVIDER_BLUR * progress
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                broadcastWidgetUpdate();
            }
        });

        TextView intents_title = (TextView) findViewById(R.id.intents_title);
        intents_title.setText(R.string.INTENTS_TITLE);

        LinearLayout ic_weather_row = (LinearLayout) findViewById(R.id.weather_icon_menu);
        ((TextView) ic_weather_row.findViewById(android.R.id.title)).setText(
                R.string.BUTTON_EDIT_WEATHER_ICON);

        weatherIconValue = (TextView)
                ic_weather_row.findViewById(android.R.id.summary);
        // The summary defaults to the delete label and is replaced only if a launcher activity
        // matches the stored target.
        weatherIconValue.setText(R.string.LABEL_DELETE);

        // Tap targets are stored by key alone, without the widget id.
        Intent weatherIcon = WidgetSettings.PrefsStore.getTargetIntent(this, "weather_icon");
        // Linear scan that stops at the first launcher activity whose intent matches the stored
        // target.
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo info = launcherActivities.get(i);
            Intent infoIntent = IntentMatcher.getIntent(info);

            if (IntentMatcher.matches(infoIntent, weatherIcon)) {
                weatherIconValue.setText(info.loadLabel(packageManager));
                break;
            }
        }
        ic_weather_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetTargetChooser("weather_icon");
            }
        });


        LinearLayout temp_row = (LinearLayout) findViewById(R.id.temp_menu);
        ((TextView) temp_row.findViewById(android.R.id.title))
                .setText(R.string.BUTTON_EDIT_TEMP);
        tempValue = (TextView) temp_row.findViewById(android.R.id.summary);
        tempValue.setText(R.string.LABEL_DELETE);
        // Same lookup as for the weather icon, applied to the temperature tap target.
        Intent target = WidgetSettings.PrefsStore.getTargetIntent(this, "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo info = launcherActivities.get(i);
            Intent infoIntent = IntentMatcher.getIntent(info);

            if (IntentMatcher.matches(infoIntent, target)) {
                tempValue.setText(info.loadLabel(packageManager));
                break;
            }
        }
        temp_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetTargetChooser("temp");
            }
        });

        ImageView rebackImage = (ImageView) findViewById(R.id.reset_wallpaper);
        ImageView applyImage = (ImageView) findViewById(R.id.apply_image);

        // Reset runs only if storage permission is already held. Otherwise the tap does nothing
        // here.
        rebackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.hasStoragePermission(ActivityWidgetConfigM8_4x1w2.this)) {
                    resetBackgroundImage();
                }
            }
        });

        applyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast reports whether the widget is currently active, and the update is
                // broadcast in either case.
                if (WidgetSettings.PrefsStore.isWidgetActive(ActivityWidgetConfigM8_4x1w2.this, widgetId)) {
                    Toast.makeText(ActivityWidgetConfigM8_4x1w2.this, R.string.APPLIED, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityWidgetConfigM8_4x1w2.this, R.string.NOT_APPLIED, Toast.LENGTH_SHORT).show();
                }
                broadcastWidgetUpdate();
            }
        });

        ImageView deleteButton = (ImageView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the host with the same host id if the field is null, so
                // deleteAppWidgetId always has a host to call.
                if (widgetHost == null) {
                    widgetHost = new AppWidgetHost(
                            getApplicationContext(),
                            1777
                    );
                }

                // Deleting the id releases this widget instance. Finishing right after keeps the
                // RESULT_CANCELED set at the start of onCreate.
                widgetHost.deleteAppWidgetId(widgetId);
                finish();
            }
        });

        // Host id 1777 matches the delete path. The host must exist before applyWidgetPreview runs
        // below.
        widgetHost = new AppWidgetHost(
                getApplicationContext(),
                1777
        );
        previewContainer =
                (FrameLayout) findViewById(R.id.preview_container);
        previewImage =
                (ImageView) findViewById(R.id.preview_image);

        // The wallpaper loads asynchronously, so the preview widget may be inflated before its
        // backdrop arrives.
        loadPreviewImage();

        applyWidgetPreview(widgetId);
    }

    /**
     * Loads the wallpaper off the main thread when storage permission is held. It then passes the
     * result to setPreviewDrawable on the main thread, or null when permission is missing.
     */
    public final void loadPreviewImage() {
        final AsyncTask<Void, Void, Drawable> backgroundLoad =
                new AsyncTask<Void, Void, Drawable>() {
                    @Override
                    protected Drawable doInBackground(Void... params) {
                        if (PermissionHelper.hasStoragePermission(ActivityWidgetConfigM8_4x1w2.this))
                            return WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x1w2.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Drawable drawable) {
                        setPreviewDrawable(drawable);
                    }
                };

        backgroundLoad.execute();
    }

    /**
     * Handles request code 2 only. Once permission is granted, the background image is reset and
     * the wallpaper backdrop is reloaded, because loadPreviewImage returns null while permission
     * is missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionHelper.isGranted(grantResults)){
                    resetBackgroundImage();
                    loadPreviewImage();
                }
                break;
        }
    }

    /**
     * Queries every activity that declares MAIN with the LAUNCHER category, stores the list in the
     * field and also returns it.
     */
    public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager packageManager) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = (ArrayList<ResolveInfo>) packageManager.queryIntentActivities(launcherIntent, 0);

        return launcherActivities;
    }

    /**
     * Null guard for the summary views found inside the slider rows.
     */
    public final void setTextIfPresent(TextView view, String value) {
        if (view != null) {
            view.setText(value);
        }
    }

    /**
     * Does nothing until the preview image view has been found. A null drawable, as when
     * permission is missing, is replaced by a solid switch-on color.
     */
    public final void setPreviewDrawable(Drawable drawable) {
        if (previewImage != null) {
            if (drawable != null) {
                // The wallpaper reaches previewImage as the fallback option of the image-loader
                // request.
                ImageOptions options = new ImageOptions()
                        .setFallback(drawable);

                ImageLoader.with(getApplicationContext())
                        .load("")
                        .apply(options)
                        .into(previewImage);
            } else {
                previewImage.setBackgroundColor(getResources().getColor(R.color.switch_on));
            }
        }
    }

    /**
     * Opens a single-choice list of launcher activities, preselecting the one that matches the
     * stored target, or nothing (-1) when no entry matches.
     */
    public final void showWidgetTargetChooser(final String key) {
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(
                this, packageManager, launcherActivities);
        Intent target = WidgetSettings.PrefsStore.getTargetIntent(this, key);
        int checkedItem = -1;

        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo info = launcherActivities.get(i);
            Intent intent = IntentMatcher.getIntent(info);
            if (IntentMatcher.matches(intent, target)) {
                checkedItem = i;
                break;
            }
        }
        ChoiceDialog dialog = ChoiceDialog.newInstance(
                R.string.BUTTON_CHOOSE_INTENT, checkedItem);
        dialog.setAdapter(adapter);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoiceSelected(int choice) {
                // The key decides which summary label to update. An unknown key still stores the
                // target but changes no label.
                TextView itemValue = null;
                switch (key) {
                    case "weather_icon":
                        itemValue = weatherIconValue;
                        break;
                    case "temp":
                        itemValue = tempValue;
                        break;
                }

                if (itemValue != null) {
                    itemValue.setText(adapter.getItem(choice).getLabel());
                }
                // The intent built from the chosen entry is what later lookups compare against.
                // Unlike most settings here, this choice sends no widget update.
                WidgetSettings.PrefsStore.setTargetIntent(ActivityWidgetConfigM8_4x1w2.this, key,
                        IntentMatcher.getIntent(adapter.getItem(choice).getResolveInfo()));
            }
        });
        dialog.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * Normalizes the stored background type as initBackgroundTypeLabel does, then opens a list
     * built from the same label array resource with that index preselected.
     */
    public final void showBackgroundTypeDialog() {
        String[] labels = getResources().getStringArray(R.array.background_type_list);
        final String[] values = getResources().getStringArray(R.array.background_type_list_values);

        int newValue = WidgetSettings.indexOfValue(values,
                WidgetSettings.PrefsStore.getBackgroundTypeSetting(
                        this, widgetId).getValue()
        );
        int index = 0;
        if (newValue != -1) {
            index = newValue;
        } else {
            WidgetSettings.PrefsStore.setBackgroundType(
                    this, widgetId,
                    WidgetSettings.PrefsStore.BorderMode.fromValue(values[index])
            );
        }

        final String[] finalLabels = labels;
        ChoiceDialog2 dialog = ChoiceDialog2.newInstanceRes(
                R.string.BACKGROUND_TYPE, R.array.background_type_list, index);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoiceSelected(int choice) {
                // The chosen position indexes the values array, which runs parallel to the labels
                // shown, so the stored mode and the label stay in step.
                WidgetSettings.PrefsStore.setBackgroundType(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId,
                        WidgetSettings.PrefsStore.BorderMode.fromValue(values[choice])
                );
                backgroundTypeValue.setText(finalLabels[choice]);
                broadcastWidgetUpdate();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Normalizes the stored font name to a valid entry, then opens a searchable list of all font
     * names preselected at it. A pick stores the name, redraws the label in that font and updates
     * the widget.
     */
    public final void showFontDialog() {
        String[] listFonts = ColorUtils.getFontNames();
        int newFont = WidgetSettings.indexOfValue(listFonts,
                WidgetSettings.PrefsStore.getFontName(this, widgetId));
        int index = 0;
        if (newFont != -1) {
            index = newFont;
        } else {
            WidgetSettings.PrefsStore.setFontName(
                    this, widgetId, listFonts[index]
            );
        }

        final String[] finalListFonts = listFonts;
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.FONT), listFonts, index);
        dialog.setShowSearch(true);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoiceSelected(int choice) {
                WidgetSettings.PrefsStore.setFontName(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId, finalListFonts[choice]
                );
                fontValue.setText(finalListFonts[choice]);
                fontValue.setTypeface(ColorUtils.getTypeface(finalListFonts[choice]));
                broadcastWidgetUpdate();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Mirrors showFontDialog for the real-time font, with its own storage and dialog tag.
     */
    public final void showRealTimeFontDialog() {
        String[] listFonts = ColorUtils.getFontNames();
        int newFont = WidgetSettings.indexOfValue(listFonts,
                WidgetSettings.PrefsStore.getRealTimeFontName(this, widgetId));
        int index = 0;
        if (newFont != -1) {
            index = newFont;
        } else {
            WidgetSettings.PrefsStore.setRealTimeFontName(
                    this, widgetId, listFonts[index]
            );
        }
        final String[] finalListFonts = listFonts;
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(
                getResources().getString(R.string.REAL_TIME_FONT), listFonts, index);
        dialog.setShowSearch(true);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoiceSelected(int choice) {
                WidgetSettings.PrefsStore.setRealTimeFontName(
                        ActivityWidgetConfigM8_4x1w2.this, widgetId, finalListFonts[choice]
                );
                realTimeFontValue.setText(finalListFonts[choice]);
                realTimeFontValue.setTypeface(ColorUtils.getTypeface(finalListFonts[choice]));
                broadcastWidgetUpdate();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Sends the update now and rebuilds the preview one second later rather than at once. Each
     * call posts its own delayed refresh, so several quick changes produce several preview
     * rebuilds.
     */
    public final void broadcastWidgetUpdate(){
        sendBroadcast(buildWidgetUpdateIntent());

        // The handler is bound to the calling thread's looper, which is the main thread for every
        // caller on this screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                applyWidgetPreview(widgetId);
            }
        }, 1000);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
