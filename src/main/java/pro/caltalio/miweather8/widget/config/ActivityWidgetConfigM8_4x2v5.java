/*
 * Lets the user configure one instance of the 4x2 weather widget and watch a live preview of it.
 * onCreate reads the widget id and sets a cancelled result before anything else, so leaving early
 * does not confirm the widget. It then binds each preference switch and tap-target row to
 * WidgetSettings.PrefsStore. Every change is written to the store right away and then passed to
 * scheduleWidgetRefresh, which broadcasts an update to AppWidgetProvider_4x2v5 and rebuilds the
 * preview a second later. Back, home and the apply button all go through applyAndFinish, which
 * broadcasts one last update and returns RESULT_OK.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.widget.m8_4x2v5.AppWidgetProvider_4x2v5;

import unnamed.WidgetSettings;
import unnamed.ImageOptions;
import unnamed.IntentMatcher;
import unnamed.ImageLoader;
import unnamed.WallpaperLoader;
import unnamed.BaseActivity;
import unnamed.ChoiceDialog;
import unnamed.ChoiceDialog2;
import unnamed.PermissionHelper;

/**
 * Most callbacks read mWidgetId, so it must be resolved in onCreate before any listener can fire.
 * The preview is drawn by a widget host view placed in front of the wallpaper image.
 */
public class ActivityWidgetConfigM8_4x2v5 extends BaseActivity {
    // ====> Base Vars <====
    public int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Created in onCreate with host id 1777 and reused by updatePreview to build preview views and
     * by the delete button.
     */
    public AppWidgetHost mAppWidgetHost = null;
    public FrameLayout mWidgetPreviewContainer = null;
    public ImageView mWidgetPreviewImage = null;
    public PackageManager mPackageManager;

    // ====> Widget Vars <====
    public Switch mPrefShowWeatherInfo = null;
    public Switch mPrefLoadNewWeatherAuto = null;
    public Switch mPrefWindArrow = null;
    public Switch mPrefWindBlack = null;
    public Switch mPrefShadowFix = null;
    public Switch mPrefKDO = null;
    public Switch mPrefColorFor5dForecast = null;
    /**
     * Summary rows for the clock, date and temperature tap targets; showWidgetPicker updates
     * whichever one matches its type key.
     */
    public TextView mLabelClock, mLabelDate, mLabelTemperature;

    /**
     * Holds every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER. Its order is the index
     * space shared by the label lookups and the app picker, so the chosen index maps straight back
     * to a ResolveInfo.
     */
    public ArrayList<ResolveInfo> launcherActivities = null;
    public TextView dateFormatText;

    public ActivityWidgetConfigM8_4x2v5() {
        new ValueAnimator();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Get the widget id from the intent
        Bundle intentExtras = getIntent().getExtras();
        // A missing extras bundle leaves the id invalid, which triggers the early finish below.
        if (intentExtras != null) {
            mWidgetId = intentExtras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Create a return result intent
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        // Setting RESULT_CANCELED first means that any exit before applyAndFinish (the early
        // finish, the delete button) hands the host a cancelled result. The host receives the
        // widget id along with it.
        setResult(RESULT_CANCELED, resultValue);

        // If the widget id is invalid, finish
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // With no valid id there is nothing to configure, and setContentView is never reached.
            finish();
            return;
        }

        // Set the config activity layout
        setContentView(R.layout.activity_widget_config_m8_4x2v5);
        // applyClickListener is a field initializer, so it already exists when this line runs in
        // onCreate.
        findViewById(R.id.apply_button).setOnClickListener(applyClickListener);

        // Parameters to get all the weather settings views and setting the defaults
        mPackageManager = getPackageManager();
        // The package query runs only while the list is unset, so a single lookup serves all three
        // label loops and the picker.
        if (launcherActivities == null) {
            launcherActivities = queryLauncherActivities(mPackageManager);
        }

        mPrefShowWeatherInfo = (Switch) findViewById(R.id.primary_switch);
        // Each switch is first set from the stored per-widget value and then, on every click,
        // writes its new state back under mWidgetId before asking for a refresh.
        mPrefShowWeatherInfo.setChecked(WidgetSettings.PrefsStore.isShowWeatherInfo(this, mWidgetId));
        mPrefShowWeatherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh
                WidgetSettings.PrefsStore.setShowWeatherInfo(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, mPrefShowWeatherInfo.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // Load new
        mPrefLoadNewWeatherAuto = (Switch) findViewById(R.id.tertiarySwitch);
        mPrefLoadNewWeatherAuto.setChecked(WidgetSettings.PrefsStore.isLoadWeatherAuto(this, mWidgetId));
        mPrefLoadNewWeatherAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh
                WidgetSettings.PrefsStore.setLoadWeatherAuto(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, mPrefLoadNewWeatherAuto.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // Wind Arrow
        mPrefWindArrow = (Switch) findViewById(R.id.secondarySwitch);
        mPrefWindArrow.setChecked(WidgetSettings.PrefsStore.isWindArrow(this, mWidgetId));
        mPrefWindArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh
                WidgetSettings.PrefsStore.setWindArrow(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, mPrefWindArrow.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // Wind Arrow black
        mPrefWindBlack = (Switch) findViewById(R.id.quaternarySwitch);
        mPrefWindBlack.setChecked(WidgetSettings.PrefsStore.isWindArrowBlack(this, mWidgetId));
        mPrefWindBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh
                WidgetSettings.PrefsStore.setWindArrowBlack(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, mPrefWindBlack.isChecked());
                scheduleWidgetRefresh();
            }
        });


        // Text Shadow
        mPrefShadowFix = (Switch) findViewById(R.id.quinarySwitch);
        mPrefShadowFix.setChecked(WidgetSettings.PrefsStore.isShadowFix(this, mWidgetId));
        mPrefShadowFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh
                WidgetSettings.PrefsStore.setShadowFix(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, mPrefShadowFix.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // Global setting, not per widget
        mPrefKDO = (Switch) findViewById(R.id.senarySwitch);
        mPrefKDO.setChecked(WidgetSettings.PrefsStore.isKdoEnabled(this));
        mPrefKDO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setKdoEnabled(ActivityWidgetConfigM8_4x2v5.this, mPrefKDO.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // 5d Color for Type
        mPrefColorFor5dForecast = (Switch) findViewById(R.id.septenarySwitch);
        // Like the KDO switch, this one reads and writes through a call that takes no widget id.
        mPrefColorFor5dForecast.setChecked(WidgetSettings.PrefsStore.isColorFor5dForecast(this));
        mPrefColorFor5dForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setColorFor5dForecast(ActivityWidgetConfigM8_4x2v5.this, mPrefColorFor5dForecast.isChecked());
                scheduleWidgetRefresh();
            }
        });

        // Widget config
        TextView widgetTitle = (TextView) findViewById(R.id.blur_title);
        widgetTitle.setText(R.string.widget_options_title);

        LinearLayout widgetClock = (LinearLayout) findViewById(R.id.widget_clock);

        TextView preferenceTitle = (TextView) widgetClock.findViewById(android.R.id.title);
        preferenceTitle.setText(R.string.widget_clock_tap);

        mLabelClock = (TextView) widgetClock.findViewById(android.R.id.summary);
        mLabelClock.setText(R.string.widget_tap_default);

        // Click intents are read by type key alone ("clock", "date", "temp"); the call takes no
        // widget id. The loop below scans the launcher list for the first activity whose launch
        // intent matches. If none matches, the summary keeps the default text set just above.
        Intent prefIntent = WidgetSettings.PrefsStore.getClickIntent(this, "clock");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo ri = launcherActivities.get(i);
            if (IntentMatcher.matches(IntentMatcher.toLaunchIntent(ri), prefIntent)) {
                mLabelClock.setText(ri.loadLabel(mPackageManager));
                break;
            }
        }

        widgetClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetPicker("clock");
            }
        });

        LinearLayout widgetDate = (LinearLayout) findViewById(R.id.widget_date);

        preferenceTitle = (TextView) widgetDate.findViewById(android.R.id.title);
        preferenceTitle.setText(R.string.widget_date_tap);

        mLabelDate = (TextView) widgetDate.findViewById(android.R.id.summary);
        mLabelDate.setText(R.string.widget_tap_default);

        prefIntent = WidgetSettings.PrefsStore.getClickIntent(this, "date");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo ri = launcherActivities.get(i);
            if (IntentMatcher.matches(IntentMatcher.toLaunchIntent(ri), prefIntent)) {
                mLabelDate.setText(ri.loadLabel(mPackageManager));
                break;
            }
        }

        widgetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetPicker("date");
            }
        });

        LinearLayout widgetWeek = (LinearLayout) findViewById(R.id.widget_week);
        // The row is looked up with a null check and hidden when it exists, so a layout without it
        // still works.
        if (widgetWeek != null) {
            widgetWeek.setVisibility(View.GONE);
        }

        LinearLayout widgetTemperature = (LinearLayout) findViewById(R.id.widget_temp);

        preferenceTitle = (TextView) widgetTemperature.findViewById(android.R.id.title);
        preferenceTitle.setText(R.string.widget_temp_tap);

        mLabelTemperature = (TextView) widgetTemperature.findViewById(android.R.id.summary);
        mLabelTemperature.setText(R.string.widget_tap_default);

        prefIntent = WidgetSettings.PrefsStore.getClickIntent(this, "temp");
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo ri = launcherActivities.get(i);
            if (IntentMatcher.matches(IntentMatcher.toLaunchIntent(ri), prefIntent)) {
                mLabelTemperature.setText(ri.loadLabel(mPackageManager));
                break;
            }
        }

        widgetTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidgetPicker("temp");
            }
        });

        LinearLayout dateFormat = (LinearLayout) findViewById(R.id.widget_date_format);
        dateFormatText = (TextView) findViewById(R.id.widget_date_format_txt);

        dateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateFormatPicker();
            }
        });

        // The summary shows the current time rendered with the stored pattern, not the pattern
        // text itself.
        String df = WidgetSettings.PrefsStore.getDateFormat(this, mWidgetId);
        dateFormatText.setText(DateFormat.format(df, new Date()));

        ImageView btnApply = (ImageView) findViewById(R.id.button_apply);
        ImageView btnSaveRefresh = (ImageView) findViewById(R.id.button_save_refresh);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     // Saving happens only when PermissionHelper reports the permission as
                     // granted; otherwise the tap does nothing.
                     if (PermissionHelper.isGranted(ActivityWidgetConfigM8_4x2v5.this)) {
                    saveWidgetConfig();
                }
            }
        });
        btnSaveRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The toast reports whether resetConfig succeeded for this widget. A refresh
                    // is broadcast in both cases.
                    if (WidgetSettings.PrefsStore.resetConfig(ActivityWidgetConfigM8_4x2v5.this, mWidgetId)) {
                        Toast.makeText(ActivityWidgetConfigM8_4x2v5.this,
                                        R.string.widget_action_done, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(ActivityWidgetConfigM8_4x2v5.this,
                                        R.string.widget_action_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                scheduleWidgetRefresh();
            }
        });

        ImageView btnDeleteWidget = (ImageView) findViewById(R.id.button_delete_widget);
        btnDeleteWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete the widget
                if (mAppWidgetHost == null) {
                    // A host is built lazily if it is still null when the button is tapped. After
                    // the id is deleted the activity finishes with the cancelled result set
                    // earlier.
                    mAppWidgetHost = new AppWidgetHost(getApplicationContext(),
                            1777);
                }
                mAppWidgetHost.deleteAppWidgetId(mWidgetId);
                finish();
            }
        });

        // The same host id is used here and in the delete handler, so both calls work on the same
        // host.
        mAppWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);

        mWidgetPreviewContainer = (FrameLayout) findViewById(R.id.widget_preview_container);
        mWidgetPreviewImage = (ImageView) findViewById(R.id.widget_preview_icon);

        loadBackground();
        updatePreview(mWidgetId);
    }

    /**
     * Assigned when the activity is constructed, before onCreate registers it on apply_button.
     */
    public View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyAndFinish();
        }
    };





    /**
     * Persists the configuration for mWidgetId. It is called from the apply icon and after the
     * permission grant with request code 2.
     */
    public final void saveWidgetConfig() {
        // Write the pref
        WidgetSettings.PrefsStore.saveConfig(this, mWidgetId);
        Toast.makeText(this, R.string.widget_settings_reset, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared exit path for the apply button, back and home.
     */
    public final void applyAndFinish() {
        Intent resultValue = buildUpdateIntent();

        // The same intent is broadcast to the provider so it redraws right away, and it is also
        // returned as the result so the host confirms the widget.
        sendBroadcast(resultValue);
        setResult(RESULT_OK, resultValue);
        finish();
    }




    /**
     * Rebuilds the preview from scratch. It is called once from onCreate and again one second
     * after each scheduleWidgetRefresh.
     */
    public final void updatePreview(int widgetId) {
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager
                .getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);

        // getAppWidgetInfo gives null when the id is not bound to a provider, and the preview is
        // then left as it was.
        if (appWidgetInfo != null) {
            final AppWidgetHostView hostView = mAppWidgetHost.createView(
                    getApplicationContext(), widgetId, appWidgetInfo);

            // Despite the span names, these are the provider's minimum sizes.
            int spanX = appWidgetInfo.minWidth;
            int spanY = appWidgetInfo.minHeight;
            int widgetWidth, widgetHeight;
            Resources r = getResources();
            int width = r.getDimensionPixelSize(R.dimen.widget_preview_cell_width);
            int height = r.getDimensionPixelSize(R.dimen.widget_preview_cell_height);
            int borderX = r.getDimensionPixelSize(R.dimen.widget_preview_gap_x);
            int borderY = r.getDimensionPixelSize(R.dimen.widget_preview_gap_y);
            int padding = r.getDimensionPixelSize(R.dimen.widget_preview_padding);
            int cellsX, cellsY;
            int cellW;

            // The smaller of the two cell dimensions is used as the cell size on both axes.
            cellW = Math.min(width, height);
            // Works out to floor(span / cellW) + 1. For example, minWidth 250 and cellW 80 give
            // (250 + 80) / 80 = 4 cells, and minHeight 110 gives 190 / 80 = 2.
            cellsX = (spanX + cellW) / cellW;
            cellsY = (spanY + cellW) / cellW;
            widgetWidth = cellsX * padding + ((spanX - 1) * borderX);
            // The height is the cell count times the padding, plus the gaps between cells, plus a
            // fixed 20 px. With 2 cells, padding 8 and gap 4 that is 16 + 4 + 20 = 40. Only this
            // height sizes the views below.
            widgetHeight = cellsY * padding + ((cellsY - 1) * borderY);
            widgetHeight += 20;

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int targetHeight = widgetHeight;

            hostView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Old previews are cleared first so repeated refreshes do not stack host views in the
            // container.
            mWidgetPreviewContainer.removeAllViews();
            mWidgetPreviewContainer.addView(hostView, screenWidth, targetHeight);

            // The wallpaper image is sized to the same height, so the backdrop lines up with the
            // widget preview.
            mWidgetPreviewImage.getLayoutParams().height = targetHeight;
            mWidgetPreviewImage.requestLayout();
        }
    }

    /**
     * An explicit ACTION_APPWIDGET_UPDATE aimed only at AppWidgetProvider_4x2v5. It carries the id
     * both in the array extra used for update broadcasts and in the single-id extra expected in a
     * configuration result.
     */
    public final Intent buildUpdateIntent() {
        Intent resultValue = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null,
                ActivityWidgetConfigM8_4x2v5.this,
                AppWidgetProvider_4x2v5.class);
        // The array holds only this widget's id, so other instances are not told to update.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mWidgetId});
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        return resultValue;
    }

    /**
     * Home, like back, confirms and closes instead of leaving the result cancelled.
     */
    @Override
    public void onHomePressed() {
        applyAndFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only request code 2 is handled. On a full grant the config is saved and the wallpaper is
        // fetched again, since loadBackground returns nothing without the permission; a denial
        // leaves everything unchanged.
        if (requestCode == 2) {
            if (PermissionHelper.allGranted(grantResults)) {
                saveWidgetConfig();
                // Reload bkg
                loadBackground();
            } else {
                return;
            }
        }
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
     * AsyncTask runs doInBackground off the main thread and onPostExecute back on it, so the
     * wallpaper is read in the background while views are touched only on the UI thread.
     */
    public final void loadBackground() {
        // Retrieve the wallpaper
        (new AsyncTask<Void, Void, Drawable>() {
            @Override
            public Drawable doInBackground(Void... params) {
                // Without the permission the task yields null, which setPreviewBackground turns
                // into a flat accent color.
                if (PermissionHelper.isGranted(ActivityWidgetConfigM8_4x2v5.this)){
                    return WallpaperLoader.load(ActivityWidgetConfigM8_4x2v5.this);
                } else {
                    return null;
                }
            }
            @Override
            public void onPostExecute(Drawable result) {
                // Runs on the main thread, where touching mWidgetPreviewImage is allowed.
                setPreviewBackground(result);
            }
        }).execute();
    }
    @Override
    public void onBackPressed() {
        applyAndFinish();
    }
    /**
     * Stores the result in launcherActivities as well as returning it, so the caller's assignment
     * and the field end up pointing to the same list.
     */
    public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherActivities = (ArrayList<ResolveInfo>) pm
                .queryIntentActivities(intent, 0);

        return launcherActivities;
    }
    /**
     * Does nothing if the preview image has not been bound yet.
     */
    public final void setPreviewBackground(Drawable background) {
        if (mWidgetPreviewImage != null) {
            if (background != null) {
                // The wallpaper drawable is passed as the placeholder option for the load into the
                // preview image.
                ImageOptions options = new ImageOptions().placeholder(background);

                ImageLoader.with(getApplicationContext())
                        .load("")
                        .apply(options)
                        .into(mWidgetPreviewImage);
            } else {
                // Fallback used when the wallpaper could not be read.
                mWidgetPreviewImage.setBackgroundColor(getResources().getColor(R.color.widget_settings_accent));
            }
        }
    }
    /**
     * Opens a single-choice list of launcher apps for one tap target; type is one of "clock",
     * "date" or "temp".
     */
    public final void showWidgetPicker(final String type) {
        final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(
                ActivityWidgetConfigM8_4x2v5.this, mPackageManager, launcherActivities);

        // This lookup works like the label loops in onCreate, but it keeps the index so the dialog
        // can pre-select the current app.
        Intent prefIntent = WidgetSettings.PrefsStore.getClickIntent(this, type);

        // Stays -1 when no launcher activity matches the stored intent, so the dialog opens with
        // nothing selected.
        int selected = -1;
        for (int i = 0; i < launcherActivities.size(); i++) {
            ResolveInfo ri = launcherActivities.get(i);
            if (IntentMatcher.matches(IntentMatcher.toLaunchIntent(ri), prefIntent)) {
                selected = i;
                break;
            }
        }

        // The adapter wraps the same launcherActivities list, so the index "which" from the dialog
        // refers to the same entry the search above used.
        ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.widget_choose_app, selected);
        dialog.setAdapter(adapter);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoice(int which) {
                TextView view;

                // Maps the type key back to the summary TextView it belongs to.
                switch (type) {
                    case "clock":
                        view = mLabelClock;
                        break;
                    case "date":
                        view = mLabelDate;
                        break;
                    case "temp":
                        view = mLabelTemperature;
                        break;
                    default:
                        view = null;
                }

                // An unknown type updates no label, but the intent is still stored under that type
                // below.
                if (view != null) {
                    view.setText(adapter.getItem(which).getLabel());
                }
                // Stores the launch intent rebuilt from the chosen ResolveInfo, under the type key
                // only.
                WidgetSettings.PrefsStore.setClickIntent(
                        ActivityWidgetConfigM8_4x2v5.this, type,
                        IntentMatcher.toLaunchIntent(adapter.getItem(which).getInfo())
                );
            }
        });

        dialog.show(getFragmentManager(), "mWidgetClick");
    }
    /**
     * Lists every date pattern from the array resource, shown as today's date rendered with it,
     * and stores the raw pattern the user picks.
     */
    public final void showDateFormatPicker() {
        final String[] formats = getResources().getStringArray(R.array.widget_date_formats);
        // Cloning gives a CharSequence array of the same length, whose entries the loop below
        // replaces one by one.
        final CharSequence[] exampleFormats = formats.clone();
        // values is the same array as formats, not a copy, so values[which] is the raw pattern
        // string.
        final String[] values = formats;

        for (int i = 0; i < values.length; i++) {
            // For example, a pattern such as "dd/MM" is shown as today's day and month, not as the
            // pattern letters.
            exampleFormats[i] = DateFormat.format(values[i], new Date());
        }

        String val = WidgetSettings.PrefsStore.getDateFormat(this, mWidgetId);
        // A stored pattern that is not in the resource list gets index -1.
        int idx = WidgetSettings.indexOf(values, val);
        // The stored value is replaced by the first pattern so that what is saved matches the
        // pre-selected row.
        if (idx == -1) {
            WidgetSettings.PrefsStore.setDateFormat(this, mWidgetId, values[0]);
            idx = 0;
        }

        ChoiceDialog2 dialog2 = ChoiceDialog2.newInstance(
                getResources().getString(R.string.widget_date_format_dialog), exampleFormats, idx);
        dialog2.setListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                // The raw pattern is saved, and the summary shows it rendered against the current
                // time.
                WidgetSettings.PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x2v5.this, mWidgetId, values[which]);
                dateFormatText.setText(DateFormat.format(values[which], new Date()));

                scheduleWidgetRefresh();
            }
        });
        dialog2.show(getFragmentManager(), "mWidgetDateFormat");
    }
    /**
     * Called after every preference change. It broadcasts the provider update first, then rebuilds
     * the preview after a delay.
     */
    public final void scheduleWidgetRefresh() {
        sendBroadcast(buildUpdateIntent());

        // The no-argument Handler posts to the looper of the calling thread, which here is the UI
        // thread running the click callbacks. The 1000 ms delay gives the provider time to apply
        // the update before the preview is recreated.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePreview(mWidgetId);
            }
        }, 1000);
    }
}
