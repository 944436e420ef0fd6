/*
 * Lets the user configure one instance of the 4x2 widget. onCreate reads the widget id from the
 * launching intent and binds the settings rows to PrefsStore values keyed by that id. It also
 * hosts a live preview of the widget in previewContainer. Most handlers save their setting at once
 * and call refreshPreview, which broadcasts an update to AppWidgetProvider_4x2w and rebuilds the
 * preview a second later. The choice dialogs share one pattern: find the stored value's index,
 * fall back to index 0 and save it when missing, then write back on selection. The save button, a
 * back press and onBackAction each send a final update and return RESULT_OK; an invalid id ends
 * the activity with RESULT_CANCELED.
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
import pro.caltalio.miweather8.widget.m8_4x2w.AppWidgetProvider_4x2w;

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

public class ActivityWidgetConfigM8_4x2w extends BaseActivity {

    /**
     * Element keys passed to getClickIntent and setClickIntent; the dialog listener in
     * showWidgetElementDialog matches the same two strings.
     */
    private static final String ELEMENT_WEATHER_ICON = "weather_icon";
    private static final String ELEMENT_TEMP = "temp";

    /**
     * Launcher entries (MAIN plus LAUNCHER) from the package manager. It is null until onCreate
     * queries it, and the tap-target rows and showWidgetElementDialog iterate it, so they rely on
     * that query having run.
     */
    public ArrayList<ResolveInfo> launcherActivities;
    /**
     * Built in the constructor so it exists before onCreate attaches it to the save button.
     */
    public View.OnClickListener saveClickListener;
    public PackageManager packageManager;
    public LinearLayout fontRow;
    public TextView fontValue;
    public LinearLayout realTimeFontRow;
    public TextView realTimeFontValue;
    /**
     * backgroundTypeRow and backgroundColorPicker are assigned in onCreate after the custom
     * background switch's listener that toggles them. Clicks only arrive once onCreate has
     * returned, so both are set by then.
     */
    public LinearLayout backgroundTypeRow;
    public TextView backgroundTypeValue;
    public ColorPickerPreference backgroundColorPicker;
    public TextView backgroundColorValue;
    public TextView weatherIconValue;
    public TextView tempValue;

    /**
     * Id of the widget being configured. The starting 0 equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, so it stays invalid when the launching intent has no
     * extras, and onCreate then finishes.
     */
    public int widgetId = 0;
    /**
     * Host that inflates the live preview. onCreate creates it just before the first
     * showWidgetPreview call, which needs it non-null; the delete handler builds its own when it
     * is still null.
     */
    public AppWidgetHost appWidgetHost = null;
    /**
     * Preview views, looked up in onCreate before the first background load and preview.
     * setBackgroundImage checks previewImage for null; showWidgetPreview does not check either
     * view.
     */
    public FrameLayout previewContainer = null;
    public ImageView previewImage = null;
    public TextView textColorValue = null;
    public Switch textShadowSwitch = null;
    public Switch globalSwitch = null;
    public Switch outlineSwitch = null;
    public Switch customBackgroundSwitch = null;

    public ActivityWidgetConfigM8_4x2w() {
        this.launcherActivities = null;
        this.saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendUpdateAndFinish();
            }
        };
    }

    /**
     * Asks PrefsStore to reset the settings stored for this widget id, then confirms with a short
     * toast.
     */
    public final void resetWidgetSettings() {
        WidgetSettings.PrefsStore.resetSettings(this, this.widgetId);
        Toast.makeText(this, R.string.widget_settings_reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Broadcasts APPWIDGET_UPDATE so the provider redraws with the saved settings. It then returns
     * the same intent as RESULT_OK (-1); the host reads its appWidgetId extra to keep the widget.
     */
    public final void sendUpdateAndFinish() {
        Intent updateIntent = buildUpdateIntent();
        sendBroadcast(updateIntent);
        setResult(-1, updateIntent);
        finish();
    }

    /**
     * Inflates an AppWidgetHostView for appWidgetId and puts it into previewContainer in place of
     * any earlier preview. Nothing happens when the manager has no provider info for the id.
     */
    public final void showWidgetPreview(int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
            AppWidgetHostView createView = this.appWidgetHost.createView(getApplicationContext(), appWidgetId, appWidgetInfo);
            int minWidth = appWidgetInfo.minWidth;
            int minHeight = appWidgetInfo.minHeight;
            Resources resources = getResources();
            int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_width);
            int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_height);
            int dimensionPixelSize3 = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_x);
            int dimensionPixelSize4 = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_y);
            int dimensionPixelSize5 = resources.getDimensionPixelSize(R.dimen.widget_preview_padding);
            // The smaller of the two cell dimensions is the divisor that turns the provider's
            // minimum size into a cell count.
            int min = Math.min(dimensionPixelSize, dimensionPixelSize2);
            // Convert the minimum size into cells, then into the preview size in pixels
            int rows = (minHeight + min) / min;
            // rows is floor(minHeight / min) + 1. With min 80, minHeight 110 gives 190 / 80 = 2,
            // and minHeight 160 gives 240 / 80 = 3. The height slot adds padding per row, a
            // vertical gap between rows and 20 px. With padding 10, gap 8 and 2 rows it is 20 + 8
            // + 20 = 48.
            int[] size = {((((minWidth + min) / min) * dimensionPixelSize5) + (dimensionPixelSize3 * (minWidth - 1))) - 0, (((dimensionPixelSize5 * rows) + (dimensionPixelSize4 * (rows - 1))) - 0) + 20};
            // The preview spans the full screen width and takes only the computed height.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = size[1];
            createView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // Removes the previous host view, so repeated refreshPreview calls leave one preview
            // in the container.
            this.previewContainer.removeAllViews();
            this.previewContainer.addView(createView, width, height);
            // The backdrop image is resized to the preview height so the wallpaper sits behind the
            // widget.
            this.previewImage.getLayoutParams().height = height;
            this.previewImage.requestLayout();
        }
    }

    /**
     * Explicit APPWIDGET_UPDATE aimed only at AppWidgetProvider_4x2w. It carries this widget
     * twice: in the appWidgetIds array that AppWidgetProvider's update handling reads, and in the
     * single appWidgetId extra that the configuration result needs.
     */
    public final Intent buildUpdateIntent() {
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE", null, this, AppWidgetProvider_4x2w.class);
        intent.putExtra("appWidgetIds", new int[]{this.widgetId});
        intent.putExtra("appWidgetId", this.widgetId);
        return intent;
    }

    /**
     * Entries and values are parallel arrays, so the index found in the values array picks the
     * shown label. A stored type not in the list falls back to index 0, which is also saved, so
     * later reads agree with the label shown.
     */
    public final void loadBackgroundTypeValue() {
        String[] stringArray = getResources().getStringArray(R.array.widget_background_type_entries);
        String[] stringArray2 = getResources().getStringArray(R.array.widget_background_type_values);
        int selected = WidgetSettings.indexOf(stringArray2, PrefsStore.getBackgroundType(this, this.widgetId).getValue());
        if (selected == -1) {
            selected = 0;
            PrefsStore.setBackgroundType(this, this.widgetId, PrefsStore.BorderMode.fromValue(stringArray2[0]));
        }
        this.backgroundTypeValue.setText(stringArray[selected]);
    }

    /**
     * Shows the stored font by name and in its own typeface. A stored name that getFontNames does
     * not return falls back to the first font, which is saved before it is shown.
     */
    public final void loadFontValue() {
        String[] fonts = ColorUtils.getFontNames();
        int selected = WidgetSettings.indexOf(fonts, PrefsStore.getFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            PrefsStore.setFont(this, this.widgetId, fonts[0]);
        }
        this.fontValue.setText(fonts[selected]);
        this.fontValue.setTypeface(ColorUtils.getTypeface(fonts[selected]));
    }

    /**
     * Same lookup, fallback and write-back as loadFontValue, for the separate real-time font
     * setting and its row.
     */
    public final void loadRealTimeFontValue() {
        String[] fonts = ColorUtils.getFontNames();
        int selected = WidgetSettings.indexOf(fonts, PrefsStore.getRealTimeFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            PrefsStore.setRealTimeFont(this, this.widgetId, fonts[0]);
        }
        this.realTimeFontValue.setText(fonts[selected]);
        this.realTimeFontValue.setTypeface(ColorUtils.getTypeface(fonts[selected]));
    }

    /**
     * The wallpaper is loaded off the main thread. Without storage permission the task yields
     * null. onPostExecute runs on the main thread and passes the result to setBackgroundImage,
     * which then uses the accent color instead.
     */
    public final void loadBackgroundImageAsync() {
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... voidArr) {
                return !PermissionHelper.hasStoragePermission(ActivityWidgetConfigM8_4x2w.this) ? null : WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x2w.this);
            }

            @Override
            public void onPostExecute(Drawable drawable) {
                setBackgroundImage(drawable);
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns the launcher entries and also stores them in launcherActivities, so the rows and
     * dialogs use the same list.
     */
    public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager packageManager) {
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        this.launcherActivities = (ArrayList) packageManager.queryIntentActivities(intent, 0);
        return this.launcherActivities;
    }

    /**
     * Null-tolerant setText used by the seek bar listeners to update their summary text.
     */
    public final void setTextSafe(TextView textView, String str) {
        if (textView != null) {
            textView.setText(str);
        }
    }

    /**
     * A loaded wallpaper goes into the preview image as the image loader's placeholder. With no
     * drawable the preview gets the accent color as its background. Before previewImage is looked
     * up, nothing happens.
     */
    public final void setBackgroundImage(Drawable drawable) {
        if (this.previewImage != null) {
            if (drawable != null) {
                ImageLoader.with(this.getApplicationContext()).load("").apply(new ImageOptions().placeholder(drawable)).into(this.previewImage);
            } else {
                this.previewImage.setBackgroundColor(this.getResources().getColor(R.color.widget_settings_accent));
            }
        }
    }

    /**
     * Offers every launcher activity as the tap target for element key str. The preselected entry
     * is the first whose intent matches the stored click intent, or none (-1) when nothing
     * matches. A pick relabels the matching row and saves the chosen activity's intent. The lookup
     * and the save take only the element key, with no widget id.
     */
    public final void showWidgetElementDialog(final String str) {
        final ChoiceDialog.AppChoiceAdapter appChoiceAdapter = new ChoiceDialog.AppChoiceAdapter(this, this.packageManager, this.launcherActivities);
        Intent clickIntent = WidgetSettings.PrefsStore.getClickIntent(this, str);
        int selectedIndex = -1;
        for (int i2 = 0; i2 < this.launcherActivities.size(); i2++) {
            if (IntentMatcher.matches(IntentMatcher.toIntent(this.launcherActivities.get(i2)), clickIntent)) {
                selectedIndex = i2;
                break;
            }
        }
        ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.widget_choose_app, selectedIndex);
        dialog.setAdapter(appChoiceAdapter);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onItemSelected(int position) {
                TextView textView = null;
                // -1 cast to char is 0xFFFF, which matches neither case of the second switch, so
                // an unknown key leaves textView null.
                char elementIndex = (char) -1;
                // The hash switch only narrows the candidates; the equals check confirms the key
                // before 0 or 1 is chosen.
                switch (str.hashCode()) {
                    case -353856028:
                        if (str.equals("weather_icon")) {
                            elementIndex = 0;
                            break;
                        }
                        break;
                    case 3556308:
                        if (str.equals("temp")) {
                            elementIndex = 1;
                            break;
                        }
                        break;
                }
                switch (elementIndex) {
                    case 0:
                        textView = weatherIconValue;
                        break;
                    case 1:
                        textView = tempValue;
                        break;
                }
                // A row label is updated only for the two known keys, but the intent below is
                // saved for any key.
                if (textView != null) {
                    textView.setText(appChoiceAdapter.getItem(position).getLabel());
                }
                // The saved value is an intent built from the chosen ResolveInfo; later lookups
                // compare it against launcher entries with IntentMatcher.matches.
                WidgetSettings.PrefsStore.setClickIntent(ActivityWidgetConfigM8_4x2w.this, str, IntentMatcher.toIntent(appChoiceAdapter.getItem(position).getResolveInfo()));
            }
        });
        dialog.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * Opens a single-choice dialog of background types with the current one checked, first
     * repairing an unknown stored value to index 0. A pick saves the matching entry of the values
     * array, relabels the row and refreshes the preview; picking index 2 stores values[2] and
     * shows entries[2].
     */
    public final void showBackgroundTypeDialog() {
        String[] stringArray = getResources().getStringArray(R.array.widget_background_type_entries);
        String[] stringArray2 = getResources().getStringArray(R.array.widget_background_type_values);
        int selected = WidgetSettings.indexOf(stringArray2, PrefsStore.getBackgroundType(this, this.widgetId).getValue());
        if (selected == -1) {
            selected = 0;
            PrefsStore.setBackgroundType(this, this.widgetId, PrefsStore.BorderMode.fromValue(stringArray2[0]));
        }
        ChoiceDialog2 dialog = ChoiceDialog2.fromArrayResource(R.string.widget_background_type_dialog, R.array.widget_background_type_entries, selected);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int i) {
                PrefsStore.setBackgroundType(ActivityWidgetConfigM8_4x2w.this, ActivityWidgetConfigM8_4x2w.this.widgetId, PrefsStore.BorderMode.fromValue(stringArray2[i]));
                backgroundTypeValue.setText(stringArray[i]);
                refreshPreview();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    /**
     * Font chooser that previews each name in its own typeface. It uses the same fallback and
     * write-back as loadFontValue, and a pick saves the font, relabels the row and refreshes the
     * preview.
     */
    public final void showFontDialog() {
        String[] fonts = ColorUtils.getFontNames();
        int selected = WidgetSettings.indexOf(fonts, PrefsStore.getFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            PrefsStore.setFont(this, this.widgetId, fonts[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.fromItems(getResources().getString(R.string.widget_font_dialog), fonts, selected);
        dialog.setFontPreview(true);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int i) {
                PrefsStore.setFont(ActivityWidgetConfigM8_4x2w.this, widgetId, fonts[i]);
                fontValue.setText(fonts[i]);
                fontValue.setTypeface(ColorUtils.getTypeface(fonts[i]));
                refreshPreview();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Same flow as showFontDialog, stored through the real-time font accessors and shown in
     * realTimeFontValue.
     */
    public final void showRealTimeFontDialog() {
        String[] fonts = ColorUtils.getFontNames();
        int selected = WidgetSettings.indexOf(fonts, PrefsStore.getRealTimeFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            PrefsStore.setRealTimeFont(this, this.widgetId, fonts[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.fromItems(getResources().getString(R.string.widget_temperature_font_dialog), fonts, selected);
        dialog.setFontPreview(true);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int i) {
                PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x2w.this, widgetId, fonts[i]);
                realTimeFontValue.setText(fonts[i]);
                realTimeFontValue.setTypeface(ColorUtils.getTypeface(fonts[i]));
                refreshPreview();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Pushes the saved settings to the provider, then rebuilds the preview after one second so the
     * new host view comes after the broadcast. The Handler is created on the main thread, so the
     * rebuild also runs there. Each call posts its own rebuild, so quick successive changes
     * rebuild several times.
     */
    public final void refreshPreview() {
        sendBroadcast(buildUpdateIntent());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showWidgetPreview(widgetId);
            }
        }, 1000L);
    }
    /**
     * Both back paths send the last update and return RESULT_OK, so leaving by back keeps the
     * widget with its saved settings.
     */
    @Override
    public void onBackAction() {
        this.sendUpdateAndFinish();
    }

    @Override
    public void onBackPressed() {
        this.sendUpdateAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id arrives as the appWidgetId extra. Missing extras leave the field at 0, the
        // invalid id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.widgetId = bundle.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Until a later save, the result is RESULT_CANCELED (0) with the id. Any finish before
        // sendUpdateAndFinish, such as the invalid-id exit below, tells the host the widget was
        // not configured.
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", this.widgetId);
        setResult(0, intent);
        // Returning before setContentView means no views or listeners are set up for an invalid
        // id.
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_widget_config_m8_4x2w);

        findViewById(R.id.settings_widget_save_action_button).setOnClickListener(this.saveClickListener);

        this.packageManager = getPackageManager();
        // Queried once per activity instance; the tap-target rows further down iterate this list.
        if (this.launcherActivities == null) {
            this.launcherActivities = queryLauncherActivities(this.packageManager);
        }

        // Each switch starts from its stored value and, on click, writes isChecked back and
        // refreshes the preview. They use click listeners, so the setChecked calls here do not
        // trigger a save.
        final Switch widgetEnabledSwitch = (Switch) findViewById(R.id.settings_widget_enabled_switch);
        widgetEnabledSwitch.setChecked(PrefsStore.isWidgetEnabled(this, this.widgetId));
        widgetEnabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setWidgetEnabled(ActivityWidgetConfigM8_4x2w.this, widgetId, widgetEnabledSwitch.isChecked());
                refreshPreview();
            }
        });

        this.fontRow = (LinearLayout) findViewById(R.id.settings_font_row);
        this.fontValue = (TextView) findViewById(R.id.settings_font_value);
        this.fontRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontDialog();
            }
        });
        // Called after fontValue is assigned, since it writes to that view.
        loadFontValue();

        ColorPickerPreference colorPickerPreference = (ColorPickerPreference) findViewById(R.id.settings_widget_text_color_picker_preference);
        // The picker is pointed at a per-widget key in the named preference file, for example
        // widget_text_color_42 for widget 42. The listener only mirrors the new value into the
        // text row and refreshes the preview.
        colorPickerPreference.setPreferenceKey("pro.caltalio.miweather8.Widget", "widget_text_color_" + this.widgetId);
        colorPickerPreference.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int intValue) {
                textColorValue.setText(ColorFormatter.format(intValue));
                refreshPreview();
            }

            @Override
            public void onPickerToggled(boolean z) {

            }
        });

        this.realTimeFontRow = (LinearLayout) findViewById(R.id.settings_real_time_font_row);
        this.realTimeFontValue = (TextView) findViewById(R.id.settings_real_time_font_value);
        this.realTimeFontRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRealTimeFontDialog();
            }
        });
        loadRealTimeFontValue();

        // A stored color of 0 leaves the row's layout text unchanged; any other value is shown
        // formatted.
        this.textColorValue = (TextView) findViewById(R.id.settings_widget_text_color_value);
        int textColor = PrefsStore.getTextColor(this, this.widgetId);
        if (textColor != 0) {
            this.textColorValue.setText(ColorFormatter.format(textColor));
        }

        this.textShadowSwitch = (Switch) findViewById(R.id.settings_widget_text_shadow_switch);
        this.textShadowSwitch.setChecked(PrefsStore.isTextShadow(this, this.widgetId));
        this.textShadowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setTextShadow(ActivityWidgetConfigM8_4x2w.this, widgetId, textShadowSwitch.isChecked());
                refreshPreview();
            }
        });

        this.outlineSwitch = (Switch) findViewById(R.id.settings_widget_outline_switch);
        this.outlineSwitch.setChecked(PrefsStore.isOutline(this, this.widgetId));
        this.outlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setOutline(ActivityWidgetConfigM8_4x2w.this, widgetId, outlineSwitch.isChecked());
                refreshPreview();
            }
        });

        this.globalSwitch = (Switch) findViewById(R.id.settings_global_switch);
        // Unlike the other switches, this setting is read and written without a widget id.
        this.globalSwitch.setChecked(PrefsStore.isGlobal(this));
        this.globalSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setGlobal(ActivityWidgetConfigM8_4x2w.this, globalSwitch.isChecked());
                refreshPreview();
            }
        });

        this.customBackgroundSwitch = (Switch) findViewById(R.id.settings_custom_background_switch);
        this.customBackgroundSwitch.setChecked(PrefsStore.isCustomBackground(this, this.widgetId));
        this.customBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.setCustomBackground(ActivityWidgetConfigM8_4x2w.this, widgetId, customBackgroundSwitch.isChecked());
                // The background type row and color picker are visible only while the custom
                // background switch is on.
                backgroundTypeRow.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (customBackgroundSwitch.isChecked()) {
                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.settings_custom_layout);
                    final ScrollView scrollView = (ScrollView) findViewById(R.id.settings_widget_scroll_view);
                    // A scroll to the bottom is posted once for each visible child. Posting runs
                    // it after the layout pass has measured the rows just made visible; extra
                    // posts repeat the same scroll.
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        if (linearLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
                refreshPreview();
            }
        });

        this.backgroundTypeRow = (LinearLayout) findViewById(R.id.settings_background_type_row);
        this.backgroundTypeValue = (TextView) findViewById(R.id.settings_background_type_value);
        this.backgroundTypeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundTypeDialog();
            }
        });
        loadBackgroundTypeValue();
        // Initial visibility follows the switch state read above, as the click handler does later.
        this.backgroundTypeRow.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        this.backgroundColorPicker = (ColorPickerPreference) findViewById(R.id.settings_widget_background_color_picker_preference);
        this.backgroundColorPicker.setPreferenceKey("pro.caltalio.miweather8.Widget", "widget_background_color_" + this.widgetId);
        this.backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int intValue) {
                backgroundColorValue.setText(ColorFormatter.format(intValue));
                refreshPreview();
            }

            @Override
            public void onPickerToggled(boolean z) {

            }
        });
        this.backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

        this.backgroundColorValue = (TextView) findViewById(R.id.settings_widget_background_color_value);
        // As with the text color, 0 leaves the row text unchanged.
        int backgroundColor = PrefsStore.getBackgroundColor(this, this.widgetId);
        if (backgroundColor != 0) {
            this.backgroundColorValue.setText(ColorFormatter.format(backgroundColor));
        }

        RelativeLayout settings_widget_text_size_row = (RelativeLayout) findViewById(R.id.settings_widget_text_size_row);
        ((TextView) settings_widget_text_size_row.findViewById(android.R.id.title)).setText(getResources().getString(R.string.widget_text_size));
        final TextView textSummary = (TextView) settings_widget_text_size_row.findViewById(android.R.id.summary);
        // Text size is a percentage stored as is. The bar runs 0 to 200, so progress 120 saves and
        // shows 120%.
        textSummary.setText(String.valueOf(PrefsStore.getTextSize(this, widgetId)) + "%");
        SeekBar textSeekBar = (SeekBar) settings_widget_text_size_row.findViewById(R.id.seekbar);
        textSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        textSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        textSeekBar.setMax(200);
        textSeekBar.setProgress(PrefsStore.getTextSize(this, widgetId));
        // The listener is attached after setProgress, so the initial position is not written back.
        // Each step while dragging saves the value and updates the summary; the preview refreshes
        // only when the drag ends.
        textSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafe(textSummary, String.valueOf(seekBar.getProgress()) + "%");
                PrefsStore.setTextSize(ActivityWidgetConfigM8_4x2w.this, widgetId, seekBar.getProgress() * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }
        });

        RelativeLayout settings_widget_real_time_text_size_row = (RelativeLayout) findViewById(R.id.settings_widget_real_time_text_size_row);
        ((TextView) settings_widget_real_time_text_size_row.findViewById(android.R.id.title)).setText(getResources().getString(R.string.widget_temperature_size));
        final TextView realtimeTextSummary = (TextView) settings_widget_real_time_text_size_row.findViewById(android.R.id.summary);
        // Same direct 0 to 200 percentage mapping for the real-time text size.
        realtimeTextSummary.setText(String.valueOf(PrefsStore.getRealTimeTextSize(this, widgetId)) + "%");
        SeekBar realtimeTextSeekBar = (SeekBar) settings_widget_real_time_text_size_row.findViewById(R.id.seekbar);
        realtimeTextSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realtimeTextSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realtimeTextSeekBar.setMax(200);
        realtimeTextSeekBar.setProgress(PrefsStore.getRealTimeTextSize(this, widgetId));
        realtimeTextSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setTextSafe(realtimeTextSummary, String.valueOf(seekBar.getProgress()) + "%");
                PrefsStore.setRealTimeTextSize(ActivityWidgetConfigM8_4x2w.this, widgetId, seekBar.getProgress() * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }
        });

        RelativeLayout settings_widget_text_cell_spacing_row = (RelativeLayout) findViewById(R.id.settings_widget_text_cell_spacing_row);
        ((TextView) settings_widget_text_cell_spacing_row.findViewById(android.R.id.title)).setText(R.string.widget_text_cell_spacing);
        final TextView cellSpacingSummary = (TextView) settings_widget_text_cell_spacing_row.findViewById(android.R.id.summary);
        cellSpacingSummary.setText(String.valueOf(PrefsStore.getTextCellSpacing(this, widgetId)) + "%");
        SeekBar cellSpacingSeekBar = (SeekBar) settings_widget_text_cell_spacing_row.findViewById(R.id.seekbar);
        cellSpacingSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        cellSpacingSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        // Cell spacing maps 21 bar steps to 50 to 150% in steps of 5. Stored 75 gives progress (75
        // - 50) / 5 = 5, and progress 5 saves 5 * 5 + 50 = 75. A stored 77 also shows as progress
        // 5 and becomes 75 once the bar moves. Values below 50 give a negative progress, which
        // SeekBar clamps to 0.
        cellSpacingSeekBar.setMax(20);
        cellSpacingSeekBar.setProgress((PrefsStore.getTextCellSpacing(this, widgetId) - 50) / 5);
        cellSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int i = (seekBar.getProgress() * 5) + 50;
                setTextSafe(cellSpacingSummary, String.valueOf(i) + "%");
                PrefsStore.setTextCellSpacing(ActivityWidgetConfigM8_4x2w.this, widgetId, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }
        });

        RelativeLayout settings_widget_real_time_text_cell_spacing_row = (RelativeLayout) findViewById(R.id.settings_widget_real_time_text_cell_spacing_row);
        ((TextView) settings_widget_real_time_text_cell_spacing_row.findViewById(android.R.id.title)).setText(R.string.widget_temperature_cell_spacing);
        final TextView realtimeCellSpacingSummary = (TextView) settings_widget_real_time_text_cell_spacing_row.findViewById(android.R.id.summary);
        realtimeCellSpacingSummary.setText(String.valueOf(PrefsStore.getRealTimeTextCellSpacing(this, widgetId)) + "%");
        SeekBar realtimeCellSpacingSeekBar = (SeekBar) settings_widget_real_time_text_cell_spacing_row.findViewById(R.id.seekbar);
        realtimeCellSpacingSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realtimeCellSpacingSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realtimeCellSpacingSeekBar.setMax(20);
        // Same 50 to 150% mapping as the text cell spacing bar above.
        realtimeCellSpacingSeekBar.setProgress((PrefsStore.getRealTimeTextCellSpacing(this, widgetId) - 50) / 5);
        realtimeCellSpacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int i = (seekBar.getProgress() * 5) + 50;
                setTextSafe(realtimeCellSpacingSummary, String.valueOf(i) + "%");
                PrefsStore.setRealTimeTextCellSpacing(ActivityWidgetConfigM8_4x2w.this, widgetId, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }
        });

        ((TextView) findViewById(R.id.settings_widget_options_category_title)).setText(R.string.widget_options_title);
        LinearLayout settings_widget_weather_icon_row = (LinearLayout) findViewById(R.id.settings_widget_weather_icon_row);
        ((TextView) settings_widget_weather_icon_row.findViewById(android.R.id.title)).setText(R.string.widget_icon_tap);
        this.weatherIconValue = (TextView) settings_widget_weather_icon_row.findViewById(android.R.id.summary);
        // The summary starts with the default tap text. It is replaced by the label of the first
        // launcher activity whose intent matches the stored click intent for this element.
        this.weatherIconValue.setText(R.string.widget_tap_default);
        Intent weatherIconIntent = PrefsStore.getClickIntent(this, ELEMENT_WEATHER_ICON);
        for (int i = 0; i < this.launcherActivities.size(); i++) {
            ResolveInfo resolveInfo = this.launcherActivities.get(i);
            if (IntentMatcher.matches(IntentMatcher.toIntent(resolveInfo), weatherIconIntent)) {
                this.weatherIconValue.setText(resolveInfo.loadLabel(this.packageManager));
                break;
            }
        }
        settings_widget_weather_icon_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWidgetElementDialog(ELEMENT_WEATHER_ICON);
            }
        });

        LinearLayout settings_widget_temp_row = (LinearLayout) findViewById(R.id.settings_widget_temp_row);
        ((TextView) settings_widget_temp_row.findViewById(android.R.id.title)).setText(R.string.widget_temp_tap);
        this.tempValue = (TextView) settings_widget_temp_row.findViewById(android.R.id.summary);
        // Same lookup as the weather icon row, under the temp element key.
        this.tempValue.setText(R.string.widget_tap_default);
        Intent tempIntent = PrefsStore.getClickIntent(this, ELEMENT_TEMP);
        for (int i2 = 0; i2 < this.launcherActivities.size(); i2++) {
            ResolveInfo resolveInfo2 = this.launcherActivities.get(i2);
            if (IntentMatcher.matches(IntentMatcher.toIntent(resolveInfo2), tempIntent)) {
                this.tempValue.setText(resolveInfo2.loadLabel(this.packageManager));
                break;
            }
        }
        settings_widget_temp_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWidgetElementDialog(ELEMENT_TEMP);
            }
        });

        final ImageView selectBackgroundFromGallery = (ImageView) findViewById(R.id.settings_select_background_from_gallery);
        final ImageView toggleBackground = (ImageView) findViewById(R.id.settings_toggle_background);
        // resetWidgetSettings runs only when storage permission is already held; otherwise this
        // tap has no effect.
        selectBackgroundFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionHelper.hasStoragePermission(ActivityWidgetConfigM8_4x2w.this)) {
                    resetWidgetSettings();
                }
            }
        });
        toggleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggleBackgroundMode reports its outcome as a boolean, shown as a done or failed
                // toast. The preview refreshes in both cases.
                if (PrefsStore.toggleBackgroundMode(ActivityWidgetConfigM8_4x2w.this, widgetId)) {
                    Toast.makeText(ActivityWidgetConfigM8_4x2w.this, R.string.widget_action_done, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityWidgetConfigM8_4x2w.this, R.string.widget_action_failed, Toast.LENGTH_SHORT).show();
                }
                refreshPreview();
            }
        });
        ((ImageView) findViewById(R.id.settings_widget_delete_widget)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Frees the widget id at the host and finishes without an update broadcast. The
                // result stays the RESULT_CANCELED set in onCreate.
                if (appWidgetHost == null) {
                    appWidgetHost = new AppWidgetHost(ActivityWidgetConfigM8_4x2w.this.getApplicationContext(), 1777);
                }
                appWidgetHost.deleteAppWidgetId(widgetId);
                finish();
            }
        });

        // Created before showWidgetPreview, which calls createView on it. The preview views are
        // looked up first for the same reason, and the wallpaper load starts before the preview is
        // built.
        this.appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
        this.previewContainer = (FrameLayout) findViewById(R.id.settings_widget_preview_container);
        this.previewImage = (ImageView) findViewById(R.id.settings_widget_preview_image);
        this.loadBackgroundImageAsync();
        this.showWidgetPreview(this.widgetId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 2 with every permission granted, resets this widget's settings and
        // reloads the wallpaper backdrop. Denials and other codes do nothing.
        switch (requestCode) {
            case 2:
                if (PermissionHelper.allGranted(grantResults)) {
                    resetWidgetSettings();
                    loadBackgroundImageAsync();
                    break;
                }
                break;
        }
    }

    /**
     * Lifecycle overrides that only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
