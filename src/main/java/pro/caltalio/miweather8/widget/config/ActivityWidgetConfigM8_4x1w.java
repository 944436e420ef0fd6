/*
 * Configures one instance of the 4x1 widget. onCreate reads the widget id from the launching
 * intent and wires each row of the layout to a setting stored through WidgetSettings.PrefsStore
 * under that id. It also shows a live preview through an AppWidgetHost. Every change writes its
 * setting first, then calls updateWidget, which broadcasts an update to AppWidgetProvider_4x1w and
 * rebuilds the preview one second later. The activity result stays RESULT_CANCELED until
 * finishConfiguration replaces it with RESULT_OK; the OK button, back and onExitRequested all lead
 * there. All fields are filled by onCreate before any listener can fire, so the handlers rely on
 * them being set.
 */
package pro.caltalio.miweather8.widget.config;

import android.app.Activity;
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
import android.net.Uri;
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
import pro.caltalio.miweather8.widget.m8_4x1w.AppWidgetProvider_4x1w;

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

public class ActivityWidgetConfigM8_4x1w extends BaseActivity {

    public TextView fontText;
    public TextView realTimeFontText;
    public TextView backgroundTypeText;
    public ColorPickerPreference backgroundColorPicker;
    public TextView backgroundColorText;
    public TextView weatherIconText;
    public TextView tempText;
    public PackageManager packageManager;
    /**
     * Starts invalid on purpose: onCreate finishes at once if the launching intent brings no id,
     * so every other method can assume a real widget id.
     */
    public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Stays null until near the end of onCreate; showPreview needs it, and the delete handler
     * builds one itself if it finds the field still null.
     */
    public AppWidgetHost appWidgetHost = null;
    public LinearLayout fontLayout;
    public LinearLayout realTimeFontLayout;
    public LinearLayout backgroundTypeLayout;
    public FrameLayout previewContainer = null;
    public ImageView previewImage = null;
    public TextView textColorText = null;
    public Switch transparentSwitch = null;
    public Switch globalSwitch = null;
    public Switch overlaySwitch = null;
    public Switch customBackgroundSwitch = null;
    /**
     * Filled once by queryLauncherActivities. Its order is the index space shared by the
     * click-action dialog and the summary lookups in onCreate.
     */
    public ArrayList<ResolveInfo> launcherActivities = null;
    /**
     * Shared with onBackPressed and onExitRequested through finishConfiguration, so the OK button,
     * back and an exit request end the activity the same way.
     */
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishConfiguration();
        }
    };

    public final void saveSettings() {
        // Called only after PermissionHelper.checkPermission passes or after a permission grant
        // arrives, and it always shows the toast whatever save did.
        WidgetSettings.PrefsStore.save(this, widgetId);
        Toast.makeText(this, R.string.widget_settings_reset, Toast.LENGTH_SHORT).show();
    }

    public final void finishConfiguration() {
        // One intent serves two purposes. The broadcast makes the provider redraw now, and the
        // result hands the widget id back to the host with RESULT_OK. This replaces the
        // RESULT_CANCELED that onCreate set first.
        Intent intent = buildUpdateIntent();

        // отправка широковещательного запроса
        sendBroadcast(intent);

        // задаем код возврата для Activity
        setResult(Activity.RESULT_OK, intent);

        // закрываем Activity конфигурации
        finish();
    }

    public final void showPreview(int appWidgetId) {
        // Returns null for an id with no bound provider, in which case the whole method does
        // nothing and the old preview stays.
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(appWidgetId);
        if (providerInfo != null) {
            AppWidgetHostView hostView = appWidgetHost.createView(getApplicationContext(), appWidgetId, providerInfo);
            int minWidth = providerInfo.minWidth;
            int minHeight = providerInfo.minHeight;
            Resources resources = getResources();
            int contentWidth = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_width);
            int contentHeight = resources.getDimensionPixelSize(R.dimen.widget_preview_cell_height);
            int spacingHorizontal = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_x);
            int spacingVertical = resources.getDimensionPixelSize(R.dimen.widget_preview_gap_y);
            int cellSize = resources.getDimensionPixelSize(R.dimen.widget_preview_padding);
            // The smaller of the cell's width and height is used as the size step for both axes.
            int cellStep = Math.min(contentWidth, contentHeight);
            // Equals minHeight / cellStep rounded down, plus one. For example, cellStep 70 and
            // minHeight 40 give (40 + 70) / 70 = 1 row; minHeight 140 gives 210 / 70 = 3 rows.
            int rows = (minHeight + cellStep) / cellStep;
            int[] size = {(minWidth - 1) * spacingHorizontal + (minWidth + cellStep) / cellStep * cellSize,
                    (rows - 1) * spacingVertical + cellSize * rows + 20};
            // The preview always spans the full display width in pixels; only the computed height
            // comes from the provider info.
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = size[1];
            hostView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // Clearing first means the repeated calls from updateWidget replace the hosted view
            // instead of stacking new ones.
            previewContainer.removeAllViews();
            previewContainer.addView(hostView, width, height);
            // The background image is sized to the same height as the hosted widget, so the
            // wallpaper or accent colour sits exactly behind it.
            previewImage.getLayoutParams().height = height;
            previewImage.requestLayout();
        }
    }

    public final Intent buildUpdateIntent() {
        // An explicit component intent, so only AppWidgetProvider_4x1w receives the update.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, AppWidgetProvider_4x1w.class);
        // Both extras carry the same id. AppWidgetProvider reads the array form for onUpdate,
        // while the configuration result is read through the single EXTRA_APPWIDGET_ID.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return intent;
    }

    public final void initBackgroundType() {
        String[] names = getResources().getStringArray(R.array.widget_background_type_entries);
        String[] values = getResources().getStringArray(R.array.widget_background_type_values);
        // names and values are parallel arrays, and the stored type is looked up through its value
        // string. indexOf yields -1 when that value is not in the array.
        int index = WidgetSettings.indexOf(values, WidgetSettings.PrefsStore.getBackgroundType(this, widgetId).getValue());
        // On a miss, the first entry is both shown and written back, so the stored setting and the
        // label agree. For example, a stored value missing from values gives index 0 and shows
        // names[0].
        if (index == -1) {
            index = 0;
            WidgetSettings.PrefsStore.setBackgroundType(this, widgetId,
                    WidgetSettings.PrefsStore.BackgroundType.fromValue(values[0]));
        }
        backgroundTypeText.setText(names[index]);
    }

    public final void initFont() {
        String[] fonts = ColorUtils.getFontNames();
        // Same fallback as initBackgroundType, but over the font names from ColorUtils. On a miss
        // it reads fonts[0], so it relies on the list having at least one entry.
        int index = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getFont(this, widgetId));
        if (index == -1) {
            index = 0;
            WidgetSettings.PrefsStore.setFont(this, widgetId, fonts[0]);
        }
        fontText.setText(fonts[index]);
        // The label is drawn in the font it names.
        fontText.setTypeface(ColorUtils.getTypeface(fonts[index]));
    }

    public final void initRealTimeFont() {
        String[] fonts = ColorUtils.getFontNames();
        // Same as initFont, but for the separate real-time font setting.
        int index = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getRealTimeFont(this, widgetId));
        if (index == -1) {
            index = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, widgetId, fonts[0]);
        }
        realTimeFontText.setText(fonts[index]);
        realTimeFontText.setTypeface(ColorUtils.getTypeface(fonts[index]));
    }

    public final void loadPreviewBackground() {
        // The wallpaper is loaded on a worker thread in doInBackground, and the result is applied
        // on the main thread in onPostExecute. This is run from onCreate and again after a
        // permission grant.
        new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... params) {
                // Without permission it returns null, which leads updatePreviewBackground to fill
                // the accent colour.
                if (PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1w.this)) {
                    return WallpaperLoader.load(ActivityWidgetConfigM8_4x1w.this);
                }
                return null;
            }

            @Override
            public void onPostExecute(Drawable drawable) {
                updatePreviewBackground(drawable);
            }
        }.execute();
    }

    public final void updateWidget() {
        // The provider first redraws the real widget from the freshly written preferences.
        sendBroadcast(buildUpdateIntent());
        // The new Handler binds to the caller's looper, which is the main thread for every call
        // here. The one-second delay gives the provider time before the preview is recreated. Each
        // call posts its own runnable, so several quick changes bring several rebuilds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPreview(widgetId);
            }
        }, 1000L);
    }

    public final void updateText(TextView view, String text) {
        // Null-guarded so the seek-bar listeners can call it with any summary view.
        if (view != null)
            view.setText(text);
    }

    public final void updatePreviewBackground(Drawable drawable) {
        ImageView image = this.previewImage;
        if (image != null) {
            // A loaded wallpaper is given to ImageLoader as the placeholder drawable for
            // previewImage. A null drawable, from no permission or a failed load, gives a plain
            // accent-colour background instead.
            if (drawable != null) {
                ImageOptions options = new ImageOptions().placeholder(drawable);
                ImageLoader.with(this.getApplicationContext()).load("").apply(options).into(this.previewImage);
            } else {
                image.setBackgroundColor(this.getResources().getColor(R.color.widget_settings_accent));
            }
        }
    }

    public final void showWidgetClickDialog(final String key) {
        // The adapter wraps launcherActivities, so a position in the dialog and an index in that
        // list name the same app.
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(this, this.packageManager, this.launcherActivities);
        Intent clickIntent = WidgetSettings.PrefsStore.getClickIntent(this, key);
        int selected = -1;

        // Preselects the first launcher activity whose launch intent matches the stored click
        // intent for this key. If nothing matches, selected stays -1.
        for (int index = 0; index < this.launcherActivities.size(); ++index) {
            if (IntentMatcher.matches(IntentMatcher.toIntent(this.launcherActivities.get(index)), clickIntent)) {
                selected = index;
                break;
            }
        }

        ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.widget_choose_app, selected);
        dialog.setAdapter(adapter);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onItemSelected(int position) {
                TextView summary = null;
                byte target = -1;
                // The switch on hashCode only narrows the choice; each case confirms with equals.
                // Any other key leaves target at -1 and summary null, so only the preference below
                // is written.
                switch (key.hashCode()) {
                    case -353856028:
                        if (key.equals("weather_icon")) {
                            target = 0;
                        }
                        break;
                    case 3556308:
                        if (key.equals("temp")) {
                            target = 1;
                        }
                }

                switch (target) {
                    case 0:
                        summary = weatherIconText;
                        break;
                    case 1:
                        summary = tempText;
                }

                if (summary != null) {
                    summary.setText(adapter.getItem(position).getLabel());
                }

                // The chosen app's launch intent is stored under the key even when no summary row
                // matched. The label above comes from the same adapter item.
                WidgetSettings.PrefsStore.setClickIntent(ActivityWidgetConfigM8_4x1w.this, key,
                        IntentMatcher.toIntent(adapter.getItem(position).getInfo()));
            }
        });
        dialog.show(this.getFragmentManager(), "mWidgetClick");
    }

    /**
     * Uses the same fallback as initBackgroundType. The dialog is built from
     * R.array.widget_background_type_entries, the names array, so a picked position indexes values
     * in the same order.
     */
    public final void showBackgroundTypeDialog() {
        // Both arrays are read again here because the listener closes over them to turn a position
        // into a name and a value.
        final String[] names = this.getResources().getStringArray(R.array.widget_background_type_entries);
        final String[] values = this.getResources().getStringArray(R.array.widget_background_type_values);
        int selected = WidgetSettings.indexOf(values, WidgetSettings.PrefsStore.getBackgroundType(this, this.widgetId).getValue());
        if (selected == -1) {
            selected = 0;
            WidgetSettings.PrefsStore.setBackgroundType(this, this.widgetId,
                    WidgetSettings.PrefsStore.BackgroundType.fromValue(values[0]));
        }

        // The preselected index is the value index found above, after any fallback to 0 has
        // already been written back.
        ChoiceDialog2 dialog = ChoiceDialog2.fromArray(R.string.widget_background_type_dialog, R.array.widget_background_type_entries, selected);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int position) {
                // fromValue turns the chosen value string into the stored type. The row label is
                // then set from names at the same position, and updateWidget shows the result.
                WidgetSettings.PrefsStore.setBackgroundType(ActivityWidgetConfigM8_4x1w.this, widgetId,
                        WidgetSettings.PrefsStore.BackgroundType.fromValue(values[position]));
                backgroundTypeText.setText(names[position]);
                updateWidget();
            }
        });
        dialog.show(this.getFragmentManager(), "mWidgetBackgroundType");
    }

    public final void showFontDialog() {
        final String[] fonts = ColorUtils.getFontNames();
        // Same lookup and write-back of fonts[0] as initFont. This keeps the preselection in step
        // with the label shown in the row.
        int selected = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            WidgetSettings.PrefsStore.setFont(this, this.widgetId, fonts[0]);
        }

        ChoiceDialog2 dialog = ChoiceDialog2.fromItems(this.getResources().getString(R.string.widget_font_dialog), fonts, selected);
        // The font dialogs turn this flag on and the background-type dialog leaves it off.
        dialog.setShowTypeface(true);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int position) {
                // Stores the font name, updates the row's text and typeface, then refreshes the
                // widget and the preview.
                WidgetSettings.PrefsStore.setFont(ActivityWidgetConfigM8_4x1w.this, widgetId, fonts[position]);
                fontText.setText(fonts[position]);
                fontText.setTypeface(ColorUtils.getTypeface(fonts[position]));
                updateWidget();
            }
        });
        dialog.show(this.getFragmentManager(), "mWidgetFont");
    }

    public final void showRealTimeFontDialog() {
        final String[] fonts = ColorUtils.getFontNames();
        // Mirrors showFontDialog for the real-time font, with its own preference, title and
        // fragment tag.
        int selected = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getRealTimeFont(this, this.widgetId));
        if (selected == -1) {
            selected = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, this.widgetId, fonts[0]);
        }

        ChoiceDialog2 dialog = ChoiceDialog2.fromItems(this.getResources().getString(R.string.widget_temperature_font_dialog), fonts, selected);
        dialog.setShowTypeface(true);
        dialog.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onItemSelected(int position) {
                WidgetSettings.PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x1w.this, widgetId, fonts[position]);
                realTimeFontText.setText(fonts[position]);
                realTimeFontText.setTypeface(ColorUtils.getTypeface(fonts[position]));
                updateWidget();
            }
        });
        dialog.show(this.getFragmentManager(), "mWidgetRealTimeFont");
    }

    public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager manager) {
        // MAIN with LAUNCHER lists the activities that show in the app launcher; flags 0 applies
        // no extra filtering.
        Intent intent = new Intent("android.intent.action.MAIN", (Uri) null);
        intent.addCategory("android.intent.category.LAUNCHER");
        // Stored in the field as well as returned, and onCreate assigns the returned list to the
        // same field again.
        this.launcherActivities = (ArrayList) manager.queryIntentActivities(intent, 0);
        return this.launcherActivities;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no extras, widgetId keeps its INVALID default and the check below ends
        // the activity.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
            this.widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("appWidgetId", this.widgetId);
        // Set before any early return, so leaving now, by finish, by delete or by the system,
        // tells the host not to keep the widget. Only finishConfiguration later replaces it with
        // RESULT_OK.
        this.setResult(Activity.RESULT_CANCELED, resultIntent);
        if (this.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            this.finish();
            return;
        }
        this.setContentView(R.layout.activity_widget_config_m8_4x1w);
        this.findViewById(R.id.buttonOk).setOnClickListener(okClickListener);
        this.packageManager = this.getPackageManager();
        // Must run before the click summaries below and before any click dialog, because both walk
        // launcherActivities.
        if (this.launcherActivities == null)
            this.launcherActivities = this.queryLauncherActivities(this.packageManager);
        final Switch enableSwitch = (Switch) this.findViewById(R.id.switchEnable);
        enableSwitch.setChecked(WidgetSettings.PrefsStore.isEnabled(this, this.widgetId));
        enableSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // isChecked already reflects the toggle by the time the click listener runs, so
                // the new state is stored.
                WidgetSettings.PrefsStore.setEnabled(ActivityWidgetConfigM8_4x1w.this, widgetId, enableSwitch.isChecked());
                updateWidget();
            }
        });
        this.fontLayout = (LinearLayout) this.findViewById(R.id.layoutFont);
        this.fontText = (TextView) this.findViewById(R.id.textFont);
        this.fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showFontDialog();
            }
        });
        // Runs after fontText is found, because initFont writes into it.
        this.initFont();
        ColorPickerPreference textColorPicker = (ColorPickerPreference) this.findViewById(R.id.colorTextDayDate);
        // The key carries the widget id, so each widget instance keeps its own text colour.
        textColorPicker.bind("pro.caltalio.miweather8.Widget", "widget_text_color_" + this.widgetId);
        textColorPicker.setColorPickerListener(new ColorPickerPreference.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // textColorText is assigned a few statements later, but this callback only fires
                // after onCreate has returned.
                textColorText.setText(ColorFormatter.format(color));
                updateWidget();
            }

            @Override
            public void onDialogToggled(boolean shown) {
            }
        });
        this.realTimeFontLayout = (LinearLayout) this.findViewById(R.id.layoutRealTimeFont);
        this.realTimeFontText = (TextView) this.findViewById(R.id.textRealTimeFont);
        this.realTimeFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showRealTimeFontDialog();
            }
        });
        this.initRealTimeFont();
        this.textColorText = (TextView) this.findViewById(R.id.textColorRealTimeFont);
        int textColor = WidgetSettings.PrefsStore.getTextColor(this, this.widgetId);
        // When getTextColor returns 0, the summary keeps whatever text the layout gave it.
        if (textColor != 0) {
            this.textColorText.setText(ColorFormatter.format(textColor));
        }

        this.transparentSwitch = (Switch) this.findViewById(R.id.switchTransparent);
        this.transparentSwitch.setChecked(WidgetSettings.PrefsStore.isTransparent(this, this.widgetId));
        this.transparentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WidgetSettings.PrefsStore.setTransparent(ActivityWidgetConfigM8_4x1w.this, widgetId, transparentSwitch.isChecked());
                updateWidget();
            }
        });
        this.overlaySwitch = (Switch) this.findViewById(R.id.switchOverlay);
        this.overlaySwitch.setChecked(WidgetSettings.PrefsStore.isOverlay(this, this.widgetId));
        this.overlaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WidgetSettings.PrefsStore.setOverlay(ActivityWidgetConfigM8_4x1w.this, widgetId, overlaySwitch.isChecked());
                updateWidget();
            }
        });
        this.globalSwitch = (Switch) this.findViewById(R.id.switchGlobalBackground);
        // This setting is not keyed by widget id, so the switch changes one value shared by every
        // widget.
        this.globalSwitch.setChecked(WidgetSettings.PrefsStore.isGlobalBackground(this));
        this.globalSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WidgetSettings.PrefsStore.setGlobalBackground(ActivityWidgetConfigM8_4x1w.this, globalSwitch.isChecked());
                updateWidget();
            }
        });
        this.customBackgroundSwitch = (Switch) this.findViewById(R.id.switchCustomBackground);
        this.customBackgroundSwitch.setChecked(WidgetSettings.PrefsStore.isCustomBackground(this, this.widgetId));
        this.customBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                WidgetSettings.PrefsStore.setCustomBackground(ActivityWidgetConfigM8_4x1w.this, widgetId, customBackgroundSwitch.isChecked());
                // The background type row and the background colour picker are shown only while a
                // custom background is on. The same rule is applied at startup below.
                backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
                if (customBackgroundSwitch.isChecked()) {
                    LinearLayout backgroundLayout = (LinearLayout) ActivityWidgetConfigM8_4x1w.this.findViewById(R.id.LayoutBackground);
                    final ScrollView scrollView = (ScrollView) ActivityWidgetConfigM8_4x1w.this.findViewById(R.id.scrollView);

                    // Each visible child of the background section posts one scroll to the bottom.
                    // Posting waits for the layout pass that applies the new visibility, so
                    // fullScroll sees the taller content. Several visible children post the same
                    // scroll several times.
                    for (int index = 0; index < backgroundLayout.getChildCount(); ++index) {
                        if (backgroundLayout.getChildAt(index).getVisibility() == View.VISIBLE) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
                updateWidget();
            }
        });
        this.backgroundTypeLayout = (LinearLayout) this.findViewById(R.id.layoutBackgroundType);
        this.backgroundTypeText = (TextView) this.findViewById(R.id.textBackgroundType);
        this.backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showBackgroundTypeDialog();
            }
        });
        // initBackgroundType needs backgroundTypeText, which is found just above.
        this.initBackgroundType();
        // Matches the row's visibility to the stored switch state at startup, as the switch
        // listener does on change.
        this.backgroundTypeLayout.setVisibility(this.customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
        this.backgroundColorPicker = (ColorPickerPreference) this.findViewById(R.id.colorBackground);
        // Uses the same file name and per-widget key scheme as the text colour, so each instance
        // keeps its own background colour.
        this.backgroundColorPicker.bind("pro.caltalio.miweather8.Widget", "widget_background_color_" + this.widgetId);
        this.backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                backgroundColorText.setText(ColorFormatter.format(color));
                updateWidget();
            }

            @Override
            public void onDialogToggled(boolean shown) {
            }
        });
        this.backgroundColorPicker.setVisibility(this.customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
        this.backgroundColorText = (TextView) this.findViewById(R.id.textBackgroundColor);
        // As with the text colour, a stored 0 leaves the summary as the layout set it.
        int backgroundColor = WidgetSettings.PrefsStore.getBackgroundColor(this, this.widgetId);
        if (backgroundColor != 0) {
            this.backgroundColorText.setText(ColorFormatter.format(backgroundColor));
        }

        RelativeLayout backgroundTransparencyLayout = (RelativeLayout) this.findViewById(R.id.layoutBackgroundTransparent);
        ((TextView) backgroundTransparencyLayout.findViewById(android.R.id.title)).setText(this.getResources().getString(R.string.widget_text_size));
        final TextView backgroundTransparencySummary = (TextView) backgroundTransparencyLayout.findViewById(android.R.id.summary);
        // The summary shows the stored number followed by a percent sign.
        backgroundTransparencySummary.setText(String.valueOf(WidgetSettings.PrefsStore.getBackgroundTransparency(this, this.widgetId)) + "%");
        SeekBar backgroundTransparencyBar = (SeekBar) backgroundTransparencyLayout.findViewById(R.id.seekBar);
        backgroundTransparencyBar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        backgroundTransparencyBar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        // The range is 0 to 200, and progress is stored as-is. For example, progress 120 shows
        // "120%" and stores 120.
        backgroundTransparencyBar.setMax(200);
        // setProgress runs before the listener is attached, so filling in the stored value does
        // not write it back or broadcast an update.
        backgroundTransparencyBar.setProgress(WidgetSettings.PrefsStore.getBackgroundTransparency(this, this.widgetId));
        backgroundTransparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and the preference follow every movement of the bar, even during a
                // drag.
                updateText(backgroundTransparencySummary, String.valueOf(progress) + "%");
                WidgetSettings.PrefsStore.setBackgroundTransparency(ActivityWidgetConfigM8_4x1w.this, widgetId, progress * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The widget refresh happens only when the drag ends, so one drag sends one
                // broadcast rather than one per step.
                updateWidget();
            }
        });
        // Same pattern as the background transparency bar: range 0 to 200, stored directly,
        // refreshed when the drag ends.
        RelativeLayout realTimeFontTransparencyLayout = (RelativeLayout) this.findViewById(R.id.layoutRealTimeFontTransparent);
        ((TextView) realTimeFontTransparencyLayout.findViewById(android.R.id.title)).setText(this.getResources().getString(R.string.widget_temperature_size));
        final TextView realTimeFontTransparencySummary = (TextView) realTimeFontTransparencyLayout.findViewById(android.R.id.summary);
        realTimeFontTransparencySummary.setText(String.valueOf(WidgetSettings.PrefsStore.getRealTimeFontTransparency(this, this.widgetId)) + "%");
        SeekBar realTimeFontTransparencyBar = (SeekBar) realTimeFontTransparencyLayout.findViewById(R.id.seekBar);
        realTimeFontTransparencyBar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realTimeFontTransparencyBar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        realTimeFontTransparencyBar.setMax(200);
        realTimeFontTransparencyBar.setProgress(WidgetSettings.PrefsStore.getRealTimeFontTransparency(this, this.widgetId));
        realTimeFontTransparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateText(realTimeFontTransparencySummary, String.valueOf(progress) + "%");
                WidgetSettings.PrefsStore.setRealTimeFontTransparency(ActivityWidgetConfigM8_4x1w.this, widgetId, progress * 1 + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                updateWidget();
            }
        });
        // The border size row uses a stepped mapping instead of storing progress directly.
        RelativeLayout borderLayout = (RelativeLayout) this.findViewById(R.id.layoutBackgroundBorder);
        ((TextView) borderLayout.findViewById(android.R.id.title)).setText(R.string.widget_temperature_cell_spacing);
        final TextView borderSummary = (TextView) borderLayout.findViewById(android.R.id.summary);
        borderSummary.setText(String.valueOf(WidgetSettings.PrefsStore.getBorderSize(this, this.widgetId)) + "%");
        SeekBar borderBar = (SeekBar) borderLayout.findViewById(R.id.seekBar);
        borderBar.getProgressDrawable()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        borderBar.getThumb()
                .setColorFilter(new PorterDuffColorFilter(this.getResources().getColor(R.color.widget_settings_accent), PorterDuff.Mode.SRC_IN));
        // Twenty steps give 21 positions. Progress 0 maps to 50 and progress 20 maps to 150.
        borderBar.setMax(20);
        // progress steps of 5 starting at 50%
        borderBar.setProgress((WidgetSettings.PrefsStore.getBorderSize(this, this.widgetId) - 50) / 5);
        borderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping used to set the bar. For example, a stored 75 gives (75 -
                // 50) / 5 = 5, and 5 * 5 + 50 returns 75. A stored 77 also gives progress 5, so
                // the first move snaps it to a multiple of 5.
                int borderSize = progress * 5 + 50;
                updateText(borderSummary, String.valueOf(borderSize) + "%");
                WidgetSettings.PrefsStore.setBorderSize(ActivityWidgetConfigM8_4x1w.this, widgetId, borderSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // As with the other bars, the widget redraws only when the user lets go.
                updateWidget();
            }
        });
        ((TextView) this.findViewById(R.id.textOpen)).setText(R.string.widget_options_title);
        LinearLayout weatherIconLayout = (LinearLayout) this.findViewById(R.id.layoutWeatherIcon);
        ((TextView) weatherIconLayout.findViewById(android.R.id.title)).setText(R.string.widget_icon_tap);
        this.weatherIconText = (TextView) weatherIconLayout.findViewById(android.R.id.summary);
        // The label defaults to widget_tap_default unless an installed launcher activity matches
        // the stored click intent.
        this.weatherIconText.setText(R.string.widget_tap_default);
        Intent weatherIconIntent = WidgetSettings.PrefsStore.getClickIntent(this, "weather_icon");
        for (int index = 0; index < this.launcherActivities.size(); index++) {
            ResolveInfo info = this.launcherActivities.get(index);
            // The first match wins and its label is loaded from the package manager. This mirrors
            // the preselection logic in showWidgetClickDialog.
            if (IntentMatcher.matches(IntentMatcher.toIntent(info), weatherIconIntent)) {
                this.weatherIconText.setText(info.loadLabel(this.packageManager));
                break;
            }
        }
        weatherIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showWidgetClickDialog("weather_icon");
            }
        });
        LinearLayout tempLayout = (LinearLayout) this.findViewById(R.id.layoutTemp);
        ((TextView) tempLayout.findViewById(android.R.id.title)).setText(R.string.widget_temp_tap);
        this.tempText = (TextView) tempLayout.findViewById(android.R.id.summary);
        this.tempText.setText(R.string.widget_tap_default);
        // Same lookup as the weather icon row, but for the click intent stored under the "temp"
        // key.
        Intent tempIntent = WidgetSettings.PrefsStore.getClickIntent(this, "temp");
        for (int index = 0; index < this.launcherActivities.size(); index++) {
            ResolveInfo info = this.launcherActivities.get(index);
            if (IntentMatcher.matches(IntentMatcher.toIntent(info), tempIntent)) {
                this.tempText.setText(info.loadLabel(this.packageManager));
                break;
            }
        }
        tempLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showWidgetClickDialog("temp");
            }
        });
        ImageView restoreImage = (ImageView) this.findViewById(R.id.imageMoreSetting);
        ImageView saveImage = (ImageView) this.findViewById(R.id.imageMoreSettingPermission);
        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // When the check fails, nothing is saved here. onRequestPermissionsResult performs
                // the save if a grant later arrives with request code 2.
                if (PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1w.this)) {
                    saveSettings();
                }
            }
        });
        restoreImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // restore reports success as a boolean, and each outcome gets its own toast. The
                // widget is refreshed either way.
                if (WidgetSettings.PrefsStore.restore(ActivityWidgetConfigM8_4x1w.this, widgetId)) {
                    Toast.makeText(ActivityWidgetConfigM8_4x1w.this, R.string.widget_action_done, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityWidgetConfigM8_4x1w.this, R.string.widget_action_failed, Toast.LENGTH_SHORT).show();
                }

                updateWidget();
            }
        });
        ((ImageView) this.findViewById(R.id.imageDelete)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Creates the host with the same host id that onCreate uses if the field is still
                // null.
                if (appWidgetHost == null)
                    appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
                // Releases this widget id from the host. The activity then finishes with the
                // RESULT_CANCELED set in onCreate.
                appWidgetHost.deleteAppWidgetId(widgetId);
                finish();
            }
        });
        // Must exist before showPreview is called below, since showPreview calls createView on it.
        this.appWidgetHost = new AppWidgetHost(this.getApplicationContext(), 1777);
        this.previewContainer = (FrameLayout) this.findViewById(R.id.frameLayoutPreview);
        this.previewImage = (ImageView) this.findViewById(R.id.imagePreview);
        // The wallpaper arrives later on the main thread. The hosted preview is built right away
        // on top of whatever background is present.
        this.loadPreviewBackground();
        this.showPreview(this.widgetId);
    }

    @Override
    public void onBackPressed() {
        // Back accepts the configuration with RESULT_OK rather than cancelling it.
        finishConfiguration();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only on request code 2 with a grant. It then performs the save that the save icon
        // could not, and retries the wallpaper now that permission is granted.
        if (requestCode == 2 && PermissionHelper.isGranted(grantResults)) {
            this.saveSettings();
            this.loadPreviewBackground();
        }
    }

    @Override
    public void onExitRequested() {
        // Handled like the OK button: broadcast, RESULT_OK, then finish.
        finishConfiguration();
    }
}
