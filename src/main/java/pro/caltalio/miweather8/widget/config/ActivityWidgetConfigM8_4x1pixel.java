/*
 * Lets the user configure one widget instance served by AppWidgetProvider_4x1pixel, whose id
 * arrives in the launching intent's extras. onCreate reads that id and binds every row (fonts,
 * colours, background, opacity, radius, font size, date format, tap targets) to PrefsStore values
 * for that id. Each change broadcasts an APPWIDGET_UPDATE to the provider and rebuilds a live
 * preview hosted through an AppWidgetHost over the wallpaper. The activity result stays
 * RESULT_CANCELED until saveAndExit replaces it with RESULT_OK, which is reached through the save
 * button, onConfirm or the back key.
 */
package pro.caltalio.miweather8.widget.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x1pixel.AppWidgetProvider_4x1pixel;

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
import unnamed.WidgetSettings.PrefsStore;

/** @noinspection ALL*/  @SuppressLint("ResourceAsColor")
public class ActivityWidgetConfigM8_4x1pixel extends BaseActivity {
    /**
     * Starts as INVALID_APPWIDGET_ID and is replaced in onCreate from the launching extras;
     * onCreate finishes at once if it is still invalid, so every later method can rely on a real
     * id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private PackageManager packageManager;
    /**
     * Created in onCreate with host id 1777, just before the first preview; the delete handler
     * creates its own instance with the same id if this one is still null.
     */
    private AppWidgetHost widgetHost = null;
    private TextView tempLabelText;
    private TextView iconLabelText;
    private TextView dateLabelText;
    private TextView fontText;
    private LinearLayout fontLayout;
    private TextView realTimeFontText;
    private LinearLayout realTimeFontLayout;
    private TextView dateText;
    private FrameLayout previewContainer = null;
    private ImageView previewImage = null;
    private TextView textColorText = null;
    private Switch backgroundSwitch = null;
    private LinearLayout backgroundTypeLayout;
    private TextView backgroundTypeText;
    private ColorPickerPreference backgroundColorPicker;
    private TextView backgroundColorText;
    ValueAnimator valueAnimator = new ValueAnimator();
    @SuppressWarnings("CanBeFinal")
    ArrayList<ResolveInfo> launcherActivities = null;

    /**
     * Reached from the gps button and from a granted permission result; it passes the widget id to
     * PrefsStore.setConfigured and shows the updating toast.
     */
    private void markConfigured() {
        WidgetSettings.PrefsStore.setConfigured(this, appWidgetId);
        Toast.makeText(this, R.string.title_widget_updating, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the update broadcast first so the provider redraws, then returns the same intent with
     * RESULT_OK, replacing the RESULT_CANCELED set in onCreate. Because the intent carries
     * EXTRA_APPWIDGET_ID, the host can tell which widget finished configuration.
     */
    private void saveAndExit() {
        Intent updateIntent = buildUpdateIntent();
        sendBroadcast(updateIntent);
        setResult(RESULT_OK, updateIntent);
        finish();
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAndExit();
        }
    };

    @Override
    public void onConfirm() { saveAndExit(); }

    /**
     * Back does not cancel: leaving by back saves the same way the save button does.
     */
    @Override
    public void onBackPressed() { saveAndExit(); }

    /**
     * Creates a fresh host view for the widget and puts it in previewContainer, replacing the old
     * one. Nothing happens when the manager has no provider info for the id.
     */
    private void updatePreview(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(appWidgetId);
        if(info != null) {
            AppWidgetHostView view = widgetHost.createView(getApplicationContext(), appWidgetId, info);
            int xSize = info.minWidth;
            int ySize = info.minHeight;
            Resources r = getResources();
            int grid_cell_width_land = r.getDimensionPixelSize(R.dimen.grid_cell_width_land);
            int grid_cell_height_port = r.getDimensionPixelSize(R.dimen.grid_cell_height_port);
            int grid_gap_x = r.getDimensionPixelSize(R.dimen.grid_gap_x);
            int grid_gap_y = r.getDimensionPixelSize(R.dimen.grid_gap_y);
            int grid_gap_minimum = r.getDimensionPixelSize(R.dimen.grid_min_gap);
            int grid_gap_offset = 20;
            int grid_min_dimension = Math.min(grid_cell_width_land, grid_cell_height_port);
            int widgetHD;
            int widgetWD;
            // Integer division rounds up to whole cells with one extra: with grid_min_dimension 80
            // and minWidth 250, (250 + 80) / 80 = 4; with minHeight 40, (40 + 80) / 80 = 1.
            int cellXCount = (xSize + grid_min_dimension) / grid_min_dimension;
            int cellYCount = (ySize + grid_min_dimension) / grid_min_dimension;
            widgetWD = cellXCount * grid_gap_minimum + (xSize - 1) * grid_gap_x;
            // With one cell row the height is grid_min_gap plus 0 * grid_gap_y plus the fixed 20
            // px offset; each further row adds one more grid_min_gap and one grid_gap_y.
            widgetHD = cellYCount * grid_gap_minimum + (cellYCount - 1) * grid_gap_y + grid_gap_offset;
            // The preview spans the whole display width, and only the height comes from the cell
            // calculation above.
            int widgetW = getResources().getDisplayMetrics().widthPixels;
            int widgetH = widgetHD;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            // Clearing first keeps exactly one host view in the container, since each settings
            // change calls this method again after a delay.
            previewContainer.removeAllViews();
            previewContainer.addView(view, widgetW, widgetH);
            // The wallpaper image behind the preview is given the same height, so the backdrop
            // matches the widget's area.
            ViewGroup.LayoutParams lParams = previewImage.getLayoutParams();
            lParams.height = widgetH;
            previewImage.requestLayout();
        }
    }

    private Intent buildUpdateIntent() {
        // An explicit intent aimed at the provider class, with the id in both the array extra and
        // the single-id extra, so the update reaches only this widget.
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, this, AppWidgetProvider_4x1pixel.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Home-screen hosts put the widget id in EXTRA_APPWIDGET_ID; if extras are missing, the id
        // stays invalid and the check below ends the activity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Setting RESULT_CANCELED before any UI work means any exit that never reaches
        // saveAndExit, including the early finish below and the delete button, reports the
        // configuration as cancelled.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_widgetconfig_m8_4x1pixel);

        findViewById(R.id.save_button).setOnClickListener(saveClickListener);

        packageManager = getPackageManager();
        // The list is queried only while the field is still null; the label loops and
        // showWidgetPicker below read it without a null check, so this call has to come before
        // them.
        if (launcherActivities == null) queryLauncherActivities(packageManager);

        Switch toggle = findViewById(R.id.switch_widget_enabled);
        toggle.setChecked(PrefsStore.isEnabled(this, appWidgetId));
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch value goes to PrefsStore under this widget's id, then the update
                // broadcast and delayed preview refresh follow.
                PrefsStore.setEnabled(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, toggle.isChecked());
                notifyWidgetUpdate();
            }
        });

        fontLayout = findViewById(R.id.font_layout);
        fontText = findViewById(R.id.font_text);
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { showFontDialog(); }
        });
        refreshFontText();
        final ColorPickerPreference pickTextColor = findViewById(R.id.color_text_color);
        // The preference key carries the widget id, so each widget instance keeps its own text
        // colour.
        pickTextColor.bindPreference("pro.caltalio.miweather8.Widget", "widget_text_color_" + appWidgetId);
        pickTextColor.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // textColorText is assigned further down in onCreate, but this runs only when the
                // picker reports a change after onCreate has finished.
                textColorText.setText(ColorFormatter.format(color));
                notifyWidgetUpdate();
            }

            @Override
            public void onPickerClosed(boolean confirm) { }
        });

        realTimeFontLayout = findViewById(R.id.realtime_font_layout);
        realTimeFontText = findViewById(R.id.real_time_font_text);
        realTimeFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { showRealTimeFontDialog(); }
        });
        refreshRealTimeFontText();

        textColorText = findViewById(R.id.text_mmtextcolor);
        // A stored value of 0 is taken as "no custom colour", and the summary then keeps its
        // layout text. Fully transparent black is also 0, so it shows the same way.
        int custom_color = PrefsStore.getTextColor(this, appWidgetId);
        int color;
        if (custom_color != 0) {
            color = custom_color;
            textColorText.setText(ColorFormatter.format(color));
        }

        backgroundSwitch = findViewById(R.id.switch_enable_background);
        backgroundSwitch.setChecked(PrefsStore.isBackgroundEnabled(this, appWidgetId));
        // Toggling shows or hides both the background type row and the colour picker. These fields
        // are assigned later in onCreate but are read only on click.
        backgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setBackgroundEnabled(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, backgroundSwitch.isChecked());
                backgroundTypeLayout.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                // When the background rows appear, a scroll to the bottom is posted to the
                // ScrollView so that it runs after layout and the newly visible rows come into
                // view. One post is queued for each visible child, and each does the same
                // fullScroll.
                if (backgroundSwitch.isChecked()) {
                    final LinearLayout linerLayout = findViewById(pro.caltalio.miweather8.R.id.preference_root);
                    final ScrollView scrollView = findViewById(pro.caltalio.miweather8.R.id.container_body_m8);
                    for(int i = 0; i < linerLayout.getChildCount(); i++) {
                        View child = linerLayout.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {scrollView.fullScroll(View.FOCUS_DOWN);}
                            });
                        }
                    }
                }
                notifyWidgetUpdate();
            }
        });
        backgroundTypeLayout = findViewById(R.id.background_type_layout);
        backgroundTypeText = findViewById(R.id.text_background_type);
        backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showBackgroundTypeDialog(); }
        });
        refreshBackgroundTypeText();
        // The initial visibility repeats the switch's rule so the screen opens consistent with the
        // stored background setting.
        backgroundTypeLayout.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
        backgroundColorPicker = findViewById(R.id.color_background);
        // Per-widget key, like the text colour picker, so background colours don't leak between
        // widget instances.
        backgroundColorPicker.bindPreference("pro.caltalio.miweather8.Widget", "widget_background_color_" + appWidgetId);
        backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                backgroundColorText.setText(ColorFormatter.format(color));
                notifyWidgetUpdate();
            }

            @Override
            public void onPickerClosed(boolean confirm) { }
        });
        backgroundColorPicker.setVisibility(backgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
        backgroundColorText = findViewById(R.id.text_background_color);
        int custom_background_color = PrefsStore.getBackgroundColor(this, appWidgetId);
        // As with the text colour, 0 means "not customised" and leaves the summary untouched.
        if (custom_background_color != 0) {
            color = custom_background_color;
            backgroundColorText.setText(ColorFormatter.format(color));
        }

        RelativeLayout rlSize = findViewById(R.id.pref_widget_background_opacity);
        ((TextView)rlSize.findViewById(android.R.id.title)).setText(getResources().getString(R.string.Appearance$Widget$str_opacity));
        final TextView tvSeekBarSize = rlSize.findViewById(android.R.id.summary);
        tvSeekBarSize.setText(String.valueOf(PrefsStore.getBackgroundOpacity(this, appWidgetId)) + "%");
        SeekBar skSize = rlSize.findViewById(R.id.seekbar);
        skSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        skSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        // Opacity runs from 0 to 200 and is stored as the raw progress value; i * 1 + 0 is the
        // progress unchanged.
        skSize.setMax(200);
        skSize.setProgress(PrefsStore.getBackgroundOpacity(this, appWidgetId));
        skSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The label and stored value follow every drag step, but the broadcast waits for
                // onStopTrackingTouch so a drag sends one update, not dozens.
                setTextInView(tvSeekBarSize, String.valueOf(i) + "%");
                PrefsStore.setBackgroundOpacity(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, i * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { notifyWidgetUpdate(); }
        });
        RelativeLayout rlSkSize = findViewById(R.id.pref_widget_radius);
        ((TextView)rlSkSize.findViewById(android.R.id.title)).setText(getResources().getString(R.string.str_radius));
        final TextView tvSeekBarSkSize = rlSkSize.findViewById(android.R.id.summary);
        tvSeekBarSkSize.setText(String.valueOf(PrefsStore.getRadius(this, appWidgetId)) + "%");
        SeekBar skSkSize = rlSkSize.findViewById(R.id.seekbar);
        skSkSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        skSkSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        // Radius uses the same 0 to 200 scale, stored unchanged, with a percent label.
        skSkSize.setMax(200);
        skSkSize.setProgress(PrefsStore.getRadius(this, appWidgetId));
        skSkSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                setTextInView(tvSeekBarSkSize, String.valueOf(i) + "%");
                PrefsStore.setRadius(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, i * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { notifyWidgetUpdate(); }
        });
        RelativeLayout rlWidthSize = findViewById(R.id.pref_widget_background_max_width);
        if (rlWidthSize != null) {
            // The max-width row may be absent from this layout, hence the null check; when present
            // it is hidden.
            rlWidthSize.setVisibility(View.GONE);
        }
        RelativeLayout rlFontSize = findViewById(R.id.pref_widget_font_size);
        ((TextView)rlFontSize.findViewById(android.R.id.title)).setText(R.string.str_font_size);
        final TextView tvSeekBarFontSize = rlFontSize.findViewById(android.R.id.summary);
        tvSeekBarFontSize.setText(String.valueOf(PrefsStore.getFontSize(this, appWidgetId)) + "%");
        SeekBar skFontSize = rlFontSize.findViewById(R.id.seekbar);
        skFontSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        skFontSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN));
        // Font size runs from 50% in steps of 5%
        skFontSize.setMax(20);
        // Turns a stored percentage into a step: 100% gives (100 - 50) / 5 = 10, and the maximum
        // of 20 steps reaches 150%.
        skFontSize.setProgress((PrefsStore.getFontSize(this, appWidgetId) - 50) / 5);
        skFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The reverse mapping: step 7 shows and stores 50 + 7 * 5 = 85%.
                setTextInView(tvSeekBarFontSize, String.valueOf(50 + i * 5) + "%");
                PrefsStore.setFontSize(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, 50 + i * 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { notifyWidgetUpdate(); }
        });

        ((TextView)findViewById(R.id.text_viewcomponents)).setText(R.string.str_app_shortcuts);
        LinearLayout dateLink = findViewById(R.id.linerlayout_minimal_modeclockdate);
        ((TextView)dateLink.findViewById(android.R.id.title)).setText(R.string.widget_settings_clock);
        dateLabelText = dateLink.findViewById(android.R.id.summary);
        dateLabelText.setText(R.string.str_empty);
        // Click intents are looked up by the key string alone, without appWidgetId. The summary
        // keeps the empty string unless a launcher activity matches the stored intent, and the
        // first match wins.
        Intent dateIntent = PrefsStore.getClickIntent(this, "date");
        for (int i = 0; i < launcherActivities.size(); i++) {
            if (IntentMatcher.matches(IntentMatcher.fromResolveInfo(launcherActivities.get(i)), dateIntent)) {
                dateLabelText.setText(launcherActivities.get(i).loadLabel(packageManager));
                break;
            }
        }
        dateLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same key string must be used here and in the switch in showWidgetPicker, or
                // the chosen label would not reach this summary.
                showWidgetPicker("date");
            }
        });
        LinearLayout iconLink = findViewById(R.id.linerlayout_minimal_modeclockweather);
        ((TextView)iconLink.findViewById(android.R.id.title)).setText(R.string.MainContainer$UI$icon);
        iconLabelText = iconLink.findViewById(android.R.id.summary);
        iconLabelText.setText(R.string.str_empty);
        Intent iconIntent = PrefsStore.getClickIntent(this, "weather_icon");
        for (int i = 0; i < launcherActivities.size(); i++) {
            if (IntentMatcher.matches(IntentMatcher.fromResolveInfo(launcherActivities.get(i)), iconIntent)) {
                iconLabelText.setText(launcherActivities.get(i).loadLabel(packageManager));
                break;
            }
        }
        iconLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetPicker("weather_icon");
            }
        });
        LinearLayout tempLink = findViewById(R.id.linerlayout_minimal_modeclocktemp);
        ((TextView)tempLink.findViewById(android.R.id.title)).setText(R.string.MainContainer$UI$temperature);
        tempLabelText = tempLink.findViewById(android.R.id.summary);
        tempLabelText.setText(R.string.str_empty);
        Intent tempIntent = PrefsStore.getClickIntent(this, "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            if (IntentMatcher.matches(IntentMatcher.fromResolveInfo(launcherActivities.get(i)), tempIntent)) {
                tempLabelText.setText(launcherActivities.get(i).loadLabel(packageManager));
                break;
            }
        }
        tempLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetPicker("temp");
            }
        });

        LinearLayout dateFormatLayout = findViewById(R.id.date_format_layout);
        dateText = findViewById(R.id.date_text);
        dateFormatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateFormatDialog();
            }
        });
        // The pattern "EEEE, d MMM" is the fallback when none is stored; the summary shows today's
        // date in the chosen pattern, not the pattern itself.
        String dateFormat = PrefsStore.getDateFormat(this, appWidgetId, "EEEE, d MMM");
        dateText.setText(DateFormat.format(dateFormat, new Date()));

        ImageView gps = findViewById(R.id.image_view_gps);
        ImageView refresh = findViewById(R.id.image_view_refresh);
        ImageView delete = findViewById(R.id.image_view_delete);
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The widget is marked configured only when the permission check passes. When it
                // doesn't, onRequestPermissionsResult with request code 2 can mark it later.
                if (PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1pixel.this))
                    markConfigured();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which toast appears depends on the custom-update flag, but an update broadcast
                // is sent in both cases.
                if (PrefsStore.isCustomUpdateEnabled(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId))
                    Toast.makeText(ActivityWidgetConfigM8_4x1pixel.this, R.string.str_enable_custom_update, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ActivityWidgetConfigM8_4x1pixel.this, R.string.str_click_statusbar_update_btn, Toast.LENGTH_SHORT).show();

                notifyWidgetUpdate();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (widgetHost == null) {
                    // Creates the host if onCreate has not yet done so, using the same host id
                    // 1777 as the preview host.
                    widgetHost = new AppWidgetHost(getApplicationContext(), 1777);
                }
                // Deletes the widget id through the host and finishes with the RESULT_CANCELED set
                // at the start of onCreate.
                widgetHost.deleteAppWidgetId(appWidgetId);
                finish();
            }
        });

        // The host has to exist before updatePreview runs, since that method calls createView on
        // it without a null check.
        widgetHost = new AppWidgetHost(getApplicationContext(), 1777);
        previewContainer = findViewById(R.id.preview_container);
        previewImage = findViewById(R.id.preview_image);
        // The wallpaper loads in the background while the preview is built right away; the two
        // fill separate views, so their order of completion does not matter.
        loadBackgroundImage();
        updatePreview(appWidgetId);
    }

    /**
     * Entries and values are parallel arrays, so the index found in the values array selects the
     * label to show. An unknown stored mode falls back to the first value and is written back, so
     * the dialog and the widget then agree.
     */
    private void refreshBackgroundTypeText() {
        String[] mWBTLabels = getResources().getStringArray(R.array.widget_background_modes_entries);
        String[] mWBTValues = getResources().getStringArray(R.array.widget_background_modes_values);
        int pos = WidgetSettings.indexOf(mWBTValues, PrefsStore.getBackgroundMode(this, appWidgetId).getValue());
        if (pos == -1) {
            pos = 0;
            PrefsStore.setBackgroundMode(this, appWidgetId, PrefsStore.BorderMode.fromValue(mWBTValues[0]));
        }
        backgroundTypeText.setText(mWBTLabels[pos]);
    }

    /**
     * Falls back to the first font and saves it when the stored name is not in the list. The list
     * must have at least one entry, or allFonts[0] throws.
     */
    private void refreshFontText() {
        String[] allFonts = ColorUtils.getFontNames();
        int pos = WidgetSettings.indexOf(allFonts, PrefsStore.getFont(this, appWidgetId));
        if (pos == -1) {
            pos = 0;
            PrefsStore.setFont(this, appWidgetId, allFonts[0]);
        }
        fontText.setText(allFonts[pos]);
        // The summary is drawn in the font it names, so the row previews the choice.
        fontText.setTypeface(ColorUtils.getTypeface(allFonts[pos]));
    }

    /**
     * Same fallback and write-back as refreshFontText, but for the real-time font setting.
     */
    private void refreshRealTimeFontText() {
        String[] allFonts = ColorUtils.getFontNames();
        int pos = WidgetSettings.indexOf(allFonts, PrefsStore.getRealTimeFont(this, appWidgetId));
        if (pos == -1) {
            pos = 0;
            PrefsStore.setRealTimeFont(this, appWidgetId, allFonts[0]);
        }
        realTimeFontText.setText(allFonts[pos]);
        realTimeFontText.setTypeface(ColorUtils.getTypeface(allFonts[pos]));
    }

    /**
     * The permission check and wallpaper load run off the main thread; onPostExecute then applies
     * the result on the main thread. Without permission the result is null, and the preview gets a
     * flat accent colour.
     */
    private void loadBackgroundImage() {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            protected Drawable doInBackground(Void... params) {
                return PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1pixel.this) ? WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x1pixel.this) : null;
            }

            @Override
            protected void onPostExecute(Drawable background) {
                applyBackgroundImage(background);
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled. When it is granted, the widget is marked configured and
        // the wallpaper is loaded again, since the first attempt returned null without permission.
        if (requestCode == 2) {
            if (PermissionHelper.isGranted(grantResults)) {
                markConfigured();
                loadBackgroundImage();
            }
        }
    }

    /**
     * Asks for every activity that handles MAIN with the LAUNCHER category, i.e. the apps a
     * launcher lists. The field is set as well as returned; onCreate relies on the field.
     */
    private ArrayList<ResolveInfo> queryLauncherActivities(PackageManager packageManager) {
        final Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        launcherActivities = (ArrayList<ResolveInfo>) packageManager.queryIntentActivities(launchIntent, 0);

        return launcherActivities;
    }

    /**
     * Null-safe setter used by the seek bar callbacks for their summary labels.
     */
    private void setTextInView(TextView view, String text) {
        if(view != null) view.setText(text);
    }

    /**
     * Returns early when previewImage has not been found yet. A non-null wallpaper is handed to
     * the loader as the placeholder of the options applied to previewImage; a null one gives an
     * accent background.
     */
    private void applyBackgroundImage(Drawable background) {
        if(previewImage == null) return;

        if(background != null) {
            ImageOptions options = new ImageOptions()
                    .placeholder(background);
            ImageLoader.with(getApplicationContext())
                    .load("")
                    .apply(options)
                    .into(previewImage);
        } else previewImage.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onStart() { super.onStart(); }

    /**
     * Builds the picker from the same launcherActivities list, so dialog position i and list index
     * i refer to the same app. pos stays -1 when the stored intent matches nothing, and that is
     * what the dialog receives as its current choice.
     */
    private void showWidgetPicker(final String key) {
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(this, packageManager, launcherActivities);

        int pos = -1;
        Intent widgetClick = PrefsStore.getClickIntent(ActivityWidgetConfigM8_4x1pixel.this, key);
        for(int i = 0; i < launcherActivities.size(); i++) {
            if(IntentMatcher.matches(IntentMatcher.fromResolveInfo(launcherActivities.get(i)), widgetClick)) {
                pos = i;
                break;
            }
        }
        ChoiceDialog mWidgetClick = ChoiceDialog.newInstance(R.string.ippref_open_widget_app, pos);
        mWidgetClick.setAdapter(adapter);
        mWidgetClick.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onItemSelected(int id) {
                // The key picks which summary to update; keys outside the three cases still save
                // their click intent below.
                switch (key) {
                    case "temp":
                        if (tempLabelText != null)
                            tempLabelText.setText(adapter.getItem(id).getLabel());
                        break;
                    case "weather_icon":
                        if (iconLabelText != null)
                            iconLabelText.setText(adapter.getItem(id).getLabel());
                        break;
                    case "date":
                        if (dateLabelText != null)
                            dateLabelText.setText(adapter.getItem(id).getLabel());
                        break;
                }
                // The intent stored is rebuilt from the chosen ResolveInfo, so the label lookup in
                // onCreate will match it next time through IntentMatcher.
                PrefsStore.setClickIntent(ActivityWidgetConfigM8_4x1pixel.this, key, IntentMatcher.fromResolveInfo(adapter.getItem(id).getResolveInfo()));
            }
        });
        mWidgetClick.show(getFragmentManager(), "mWidgetClick");

    }

    /**
     * The same lookup and repair as refreshBackgroundTypeText runs here so the dialog opens on a
     * valid entry even if the stored mode has become unknown.
     */
    private void showBackgroundTypeDialog() {
        final String[] mWBTLabels = getResources().getStringArray(R.array.widget_background_modes_entries);
        final String[] mWBTValues = getResources().getStringArray(R.array.widget_background_modes_values);
        int mWBT = WidgetSettings.indexOf(mWBTValues, PrefsStore.getBackgroundMode(this, appWidgetId).getValue());
        if (mWBT == -1) {
            mWBT = 0;
            PrefsStore.setBackgroundMode(this, appWidgetId, PrefsStore.BorderMode.fromValue(mWBTValues[0]));
        }

        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(R.string.widget_background_type_title, R.array.widget_background_modes_entries, mWBT);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int id) {
                // id indexes the entries array shown by the dialog; the values array has to keep
                // the same order for this to store the matching mode.
                PrefsStore.setBackgroundMode(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, PrefsStore.BorderMode.fromValue(mWBTValues[id]));
                backgroundTypeText.setText(mWBTLabels[id]);
                notifyWidgetUpdate();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    private void showDateFormatDialog() {
        final String[] labels = getResources().getStringArray(R.array.date_format_entries);
        // The dialog shows today's date in each pattern, while labels keeps the raw patterns,
        // which are what is matched and stored.
        CharSequence[] englishLabels = labels.clone();
        for (int i = 0; i < labels.length; ++i) {
            englishLabels[i] = DateFormat.format(labels[i], new Date());
        }

        // Stored formats are matched against the raw patterns. An unmatched one, including the
        // "EEEE, d MMM" fallback when it is absent from the array, resets to the first pattern and
        // is saved.
        int mWDF = WidgetSettings.indexOf(labels, PrefsStore.getDateFormat(this, appWidgetId, "EEEE, d MMM"));
        if (mWDF == -1) {
            mWDF = 0;
            PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, labels[0]);
        }

        final ChoiceDialog2 dialog = ChoiceDialog2.newInstanceFromItems(getResources().getString(R.string.date_text), englishLabels, mWDF);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int id) {
                PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, labels[id]);
                // The summary uses the same rendering as the dialog items, so it matches the entry
                // just tapped.
                dateText.setText(DateFormat.format(labels[id], new Date()));
                notifyWidgetUpdate();
            }
        });

        dialog.show(getFragmentManager(), "mWidgetDateFormat");
    }

    /**
     * Opens on the current font, or on the first font after repairing an unknown stored name.
     * setShowTypefaces asks the dialog to draw each name in its own font.
     */
    private void showFontDialog() {
        final String[] allFonts = ColorUtils.getFontNames();
        int pos = WidgetSettings.indexOf(allFonts, PrefsStore.getFont(this, appWidgetId));
        if (pos == -1) {
            pos = 0;
            PrefsStore.setFont(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, allFonts[0]);
        }
        ChoiceDialog2 mWidgetFont = ChoiceDialog2.newInstanceFromItems(getResources().getString(R.string.field_viewfont), allFonts, pos);
        mWidgetFont.setShowTypefaces(true);
        mWidgetFont.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int id) {
                // The stored name, summary text and summary typeface all come from the same
                // allFonts entry, which keeps them consistent with refreshFontText.
                PrefsStore.setFont(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, allFonts[id]);
                fontText.setText(allFonts[id]);
                fontText.setTypeface(ColorUtils.getTypeface(allFonts[id]));
                notifyWidgetUpdate();
            }
        });
        mWidgetFont.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * A separate setting from the main font, with the same font list, fallback and write-back
     * rules.
     */
    private void showRealTimeFontDialog() {
        final String[] realTimeFonts = ColorUtils.getFontNames();
        int mRealTimeFont = WidgetSettings.indexOf(realTimeFonts, PrefsStore.getRealTimeFont(this, appWidgetId));
        if (mRealTimeFont == -1) {
            mRealTimeFont = 0;
            PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, realTimeFonts[0]);
        }
        ChoiceDialog2 mWidgetRealTimeFont = ChoiceDialog2.newInstanceFromItems(getResources().getString(R.string.real_time_font_text), realTimeFonts, mRealTimeFont);
        mWidgetRealTimeFont.setShowTypefaces(true);
        mWidgetRealTimeFont.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int id) {
                PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x1pixel.this, appWidgetId, realTimeFonts[id]);
                realTimeFontText.setText(realTimeFonts[id]);
                realTimeFontText.setTypeface(ColorUtils.getTypeface(realTimeFonts[id]));
                notifyWidgetUpdate();
            }
        });
        mWidgetRealTimeFont.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Each settings change funnels through here. The broadcast asks the provider to redraw, and
     * after 1000 ms the preview host view is rebuilt to show the change. Rapid changes queue
     * several rebuilds, and each one replaces the container's only child.
     */
    private void notifyWidgetUpdate() {
        sendBroadcast(buildUpdateIntent());

        // A Handler created here binds to the calling thread's looper; callers are UI listeners,
        // so updatePreview runs on the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePreview(appWidgetId);
            }
        }, 1000);
    }
}
