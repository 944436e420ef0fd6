/*
 * Runs the configuration screen for one 4x2 home-screen widget, whose id arrives in the launching
 * intent and keys nearly every stored setting. onCreate binds each switch, font row, colour
 * picker, opacity slider and tap-target row to a getter/setter pair on WidgetSettings.PrefsStore.
 * Each change is written at once and then passed to refreshWidgetDelayed, which broadcasts an
 * update to AppWidgetProvider_4x2 and rebuilds the live preview one second later. The preview is a
 * real AppWidgetHostView laid over the wallpaper, which is loaded off the main thread. Save, back
 * and the save button all broadcast the update and return RESULT_OK; delete frees the id and keeps
 * the cancelled result set at startup.
 */
package pro.caltalio.miweather8.widget.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x2.AppWidgetProvider_4x2;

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
 * Settings are written to storage as soon as they change, so leaving the screen needs no separate
 * save step; finishing only tells the host and provider to redraw.
 */
public class ActivityWidgetConfigM8_4x2 extends BaseActivity {

    /**
     * Launcher activities found once in onCreate; both the tap-target labels and the chooser
     * dialog index into this same list, so their positions must agree.
     */
    private ArrayList<ResolveInfo> mApps = null;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id, which makes onCreate finish
     * straight away.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private PackageManager mPackageManager;
    /**
     * Created near the end of onCreate and used to inflate the preview view and to delete the
     * widget id.
     */
    private AppWidgetHost mAppWidgetHost = null;

    /**
     * The preview container holds the hosted widget view, and the image behind it shows the
     * wallpaper at the same height.
     */
    protected FrameLayout mPreviewContainer = null;
    protected ImageView mPreviewImage = null;

    private Switch mOptionsEnabled = null;
    private TextView mClockColorValue = null;
    private TextView mTextColorValue = null;
    private TextView mBackgroundColorValue = null;

    private Switch mShadowEnabled = null;
    private Switch mOutlineEnabled = null;
    private Switch mBoldEnabled = null;
    private Switch mCustomBgEnabled = null;
    private Switch mItalicEnabled = null;
    private Switch mTransparentEnabled = null;
    private Switch mRotateEnabled = null;
    private Switch mBackgroundEnabled = null;

    private LinearLayout mOptionsLayout;
    private TextView mClockFontView;
    private LinearLayout mTextFontLayout;
    private TextView mTextFontView;
    private LinearLayout mRealTimeFontLayout;
    private TextView mRealTimeFontView;
    /**
     * Kept as a field because the background switch shows and hides it together with the
     * background type row.
     */
    private ColorPickerPreference mBackgroundColorPicker;
    private LinearLayout mBackgroundOptionsLayout;
    private TextView mBackgroundTypeView;

    /**
     * Summary views of the four tap-target rows, updated by openWidgetChooser when a new app is
     * picked.
     */
    private TextView mClockLabel;
    private TextView mDateLabel;
    private TextView mWeatherIconLabel;
    private TextView mTempLabel;
    private TextView mDateFormatView;

    public ActivityWidgetConfigM8_4x2() {
        new ValueAnimator();
    }

    /**
     * Commits the stored settings for this widget id first, then shows the toast.
     */
    private void showSavedMessage(){
        WidgetSettings.PrefsStore.commit(this, mAppWidgetId);
        Toast.makeText(this, R.string.preview_is_not_returned, Toast.LENGTH_SHORT).show();
    }

    /**
     * Finish with an OK result to tell the home screen to display the widget
     */
    private void finishWithResult() {
        // The same intent serves as the update broadcast and as the result data, since it carries
        // EXTRA_APPWIDGET_ID, which the host reads from a configuration result.
        Intent resultIntent = createUpdateIntent();
        sendBroadcast(resultIntent);
        // Without RESULT_OK the result stays RESULT_CANCELED, as set in onCreate.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Rebuilds the preview from the provider info registered for the id and replaces whatever
     * preview was shown before; nothing happens when the manager has no info for the id.
     */
    private void updateWidgetPreview(int appWidgetId) {
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(
                getApplicationContext()).getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo == null) {
            return;
        }
        // Create a preview of the widget
        AppWidgetHostView widgetView = mAppWidgetHost.createView(
                getApplicationContext(), appWidgetId, appWidgetInfo);

        // The provider's minimum size is turned into a cell count, using the smaller of the
        // default cell width and height as the cell size.
        int w = appWidgetInfo.minWidth;
        int h = appWidgetInfo.minHeight;

        // Set the scale for rows and columns in default padded layout mode
        Resources r = getResources();
        int cellWidth = r.getDimensionPixelSize(R.dimen.default_cell_width);
        int cellHeight = r.getDimensionPixelSize(R.dimen.default_cell_height);
        int cellPaddingX = r.getDimensionPixelSize(R.dimen.default_padding_x);
        int cellPaddingY = r.getDimensionPixelSize(R.dimen.default_padding_y);
        int iconSize = r.getDimensionPixelSize(R.dimen.default_icon_size);
        int size = Math.min(cellWidth, cellHeight);
        // Adding one cell before the integer division rounds the count up past any partial cell;
        // for example minWidth 250 and cell size 80 give (250 + 80) / 80 = 4 columns.
        int cols = (w + size) / size;
        int rows = (h + size) / size;
        int width = iconSize * cols + (w - 1) * cellPaddingX;
        // With minHeight 110 and cell size 80, rows is (110 + 80) / 80 = 2; an icon size of 48 and
        // padding 8 then give 48 * 2 + 1 * 8 = 104 px.
        int height = iconSize * rows + (rows - 1) * cellPaddingY;
        // The preview always spans the full screen width, and its height is the computed row
        // height plus 20 px.
        int containerWidth = getResources().getDisplayMetrics().widthPixels;
        int containerHeight = height+20;

        widgetView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Removing the old view first keeps only one hosted preview in the container when
        // refreshes repeat.
        mPreviewContainer.removeAllViews();
        mPreviewContainer.addView(widgetView, containerWidth, containerHeight);
        // The wallpaper image is resized to the container height so the backdrop lines up behind
        // the widget.
        mPreviewImage.getLayoutParams().height = containerHeight;
        mPreviewImage.requestLayout();

    }

    /**
     * Builds an explicit APPWIDGET_UPDATE broadcast that only AppWidgetProvider_4x2 receives,
     * limited to this widget id.
     */
    private Intent createUpdateIntent() {
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                null, this, AppWidgetProvider_4x2.class);
        // The id goes in both the array extra and the single extra, so readers of either extra
        // receive it.
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                new int[]{mAppWidgetId});
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        return updateIntent;
    }

    /**
     * types holds the visible labels and values the stored names, paired by position, so the index
     * found in values selects the label.
     */
    private void initBackgroundType() {
        String[] types = getResources().getStringArray(R.array.transparency_type_pref_entries);
        String[] values = getResources().getStringArray(R.array.transparency_type_pref_values);

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getBorderMode(this, mAppWidgetId).getName());
        // An unknown stored name is replaced with the first entry and written back, so the label
        // and the stored value agree from then on.
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setBorderMode(this, mAppWidgetId, WidgetSettings.PrefsStore.BorderMode.fromName(values[0]));
        }
        mBackgroundTypeView.setText(types[selectedIndex]);
    }

    /**
     * Shows the stored clock font in its own typeface; if the stored name is not in the font list,
     * the first font is stored and shown instead.
     */
    private void initClockFont() {
        String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getClockFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setClockFont(this, mAppWidgetId, values[0]);
        }
        mClockFontView.setText(values[selectedIndex]);
        mClockFontView.setTypeface(ColorUtils.createTypeface(values[selectedIndex]));
    }

    /**
     * Same lookup and reset as the clock font, using the text font setting.
     */
    private void initTextFont() {
        String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getTextFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setTextFont(this, mAppWidgetId, values[0]);
        }
        mTextFontView.setText(values[selectedIndex]);
        mTextFontView.setTypeface(ColorUtils.createTypeface(values[selectedIndex]));

    }

    /**
     * Same lookup and reset as the clock font, using the real-time font setting.
     */
    private void initRealTimeFont() {
        String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getRealTimeFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, mAppWidgetId, values[0]);
        }
        mRealTimeFontView.setText(values[selectedIndex]);
        mRealTimeFontView.setTypeface(ColorUtils.createTypeface(values[selectedIndex]));
    }

    /**
     * Loads the wallpaper on a worker thread and applies it to the preview on the main thread in
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadPreviewImageAsync() {
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... voids) {
                // Without the permission the task returns null, and the preview then gets a plain
                // cyan background.
                if (PermissionHelper.hasPermission(ActivityWidgetConfigM8_4x2.this)) {
                    return WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x2.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Drawable drawable) {
                setPreviewDrawable(drawable);
            }

        }.execute();
    }

    /**
     * Finds every activity that answers MAIN with the LAUNCHER category, which covers the apps the
     * home screen lists; the result is stored in mApps as well as returned.
     */
    private ArrayList<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        final Intent main = new Intent(android.content.Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        return mApps = (ArrayList<ResolveInfo>) pm.queryIntentActivities(main, 0);
    }

    /**
     * Saving and exiting is the same as pressing back: broadcast the update and return RESULT_OK.
     */
    @Override
    public void onSaveAndExit() {
        finishWithResult();
    }

    /**
     * Lets callers pass the null view that openWidgetChooser gets for a key it does not know.
     */
    private void setTextIfNotNull(TextView view, String text){
        if (view != null) { view.setText(text); }
    }

    /**
     * Does nothing when the preview view has not been found yet; a non-null drawable is handed to
     * ImageLoader as the placeholder for mPreviewImage.
     */
    private void setPreviewDrawable(Drawable drawable) {
        if (mPreviewImage != null) {
            if (drawable != null) {
                ImageOptions options = new ImageOptions()
                        .placeholder(drawable);
                ImageLoader.with(getApplicationContext()).load("").apply(options).into(mPreviewImage);
            } else {
                // A null drawable means the permission was missing or no wallpaper was loaded.
                mPreviewImage.setBackgroundColor(getResources().getColor(R.color.color_cyan_material));
            }
        }
    }

    /**
     * Lets the user pick which launcher app a tap on one widget part opens, for one of the keys
     * clock, date, weather_icon or temp.
     */
    private void openWidgetChooser(String key){

        final ChoiceDialog.AppChoiceAdapter appChoice = new ChoiceDialog.AppChoiceAdapter(this, mPackageManager, mApps);

        // The stored intent is looked up by key alone, without the widget id.
        Intent defaultActivity = WidgetSettings.PrefsStore.getWidgetIntent(this, key);
        int index = -1;
        // The first matching app becomes the preselected row; index stays -1 when the stored
        // intent matches no installed launcher activity.
        for (int i = 0; i < mApps.size(); i++) {
            if (IntentMatcher.matches(
                    IntentMatcher.toIntent(mApps.get(i)), defaultActivity)) {
                index = i; break;
            }
        }
        ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.pref_widget_dialog_title, index);
        dialog.setAdapter(appChoice);
        dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
            @Override
            public void onChoice(int which) {

                TextView txtView = null;
                // Any other key leaves txtView null, so only the stored intent is updated.
                switch (key){
                    case "clock": txtView = mClockLabel; break;
                    case "date": txtView = mDateLabel; break;
                    case "weather_icon": txtView = mWeatherIconLabel; break;
                    case "temp": txtView = mTempLabel; break;
                }
                // which indexes the adapter, which was built from mApps, so it matches the list
                // searched above.
                setTextIfNotNull(txtView, appChoice.getItem(which).getTitle());
                WidgetSettings.PrefsStore.setWidgetIntent(
                        ActivityWidgetConfigM8_4x2.this, key,
                        IntentMatcher.toIntent(appChoice.getItem(which).getInfo()));
            }
        });
        dialog.show(getFragmentManager(), "mWidgetClick");
    }

    /**
     * Uses the same lookup and reset as initBackgroundType, then opens a single-choice dialog on
     * the label array with the current entry preselected.
     */
    private void openBackgroundTypeDialog(){
        final String[] types = getResources().getStringArray(R.array.transparency_type_pref_entries);
        final String[] values = getResources().getStringArray(R.array.transparency_type_pref_values);

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getBorderMode(this, mAppWidgetId).getName());
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setBorderMode(this, mAppWidgetId, WidgetSettings.PrefsStore.BorderMode.fromName(values[0]));
        }
        // The dialog reads the label array itself, and which is mapped back through values to get
        // the stored name.
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(R.string.pref_widget_transparency_type,
                R.array.transparency_type_pref_entries, selectedIndex);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                WidgetSettings.PrefsStore.setBorderMode(
                        ActivityWidgetConfigM8_4x2.this, mAppWidgetId, WidgetSettings.PrefsStore.BorderMode.fromName(values[which]));
                mBackgroundTypeView.setText(types[which]);
                // The row label is updated before the refresh so the screen shows the new choice
                // at once.
                refreshWidgetDelayed();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetBackgroundType");
    }

    /**
     * Lists every font name and saves the one picked; the dialog closes on the first choice.
     */
    private void openClockFontDialog(){
        final String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getClockFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setClockFont(this, mAppWidgetId, values[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(getResources().getString(R.string.widget_label_clockfont), values, selectedIndex);
        // Closing on choice means one tap both saves and dismisses.
        dialog.setDismissOnChoice(true);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                WidgetSettings.PrefsStore.setClockFont(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, values[which]);
                mClockFontView.setText(values[which]);
                mClockFontView.setTypeface(ColorUtils.createTypeface(values[which]));
                refreshWidgetDelayed();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetClockFont");
    }

    /**
     * Same flow as openClockFontDialog, applied to the real-time font setting.
     */
    private void openRealTimeFontDialog(){
        final String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getRealTimeFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setRealTimeFont(this, mAppWidgetId, values[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(getResources().getString(R.string.widget_label_realtimefont), values, selectedIndex);
        dialog.setDismissOnChoice(true);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                WidgetSettings.PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, values[which]);
                mRealTimeFontView.setText(values[which]);
                mRealTimeFontView.setTypeface(ColorUtils.createTypeface(values[which]));
                refreshWidgetDelayed();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
    }

    /**
     * Stored values are date format patterns; the dialog shows each pattern rendered with the
     * current date instead of the raw pattern.
     */
    private void openDateFormatDialog(){
        final String[] values = getResources().getStringArray(R.array.wg_date_widget_format_values);

        CharSequence[] labels = values.clone();
        for (int i = 0; i < values.length; i++) {
            // Each label is the output of DateFormat.format for the pattern at the same index, so
            // which maps straight back to values[which].
            labels[i] = DateFormat.format(values[i], new java.util.Date());
        }

        // A stored pattern that is missing from the list is reset to the first one, as for the
        // fonts.
        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getDateFormat(this, mAppWidgetId));
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setDateFormat(this, mAppWidgetId, values[0]);
        }

        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(getResources().getString(R.string.date_format), labels, selectedIndex);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                // The raw pattern is stored, and the label beside the row shows it applied to now.
                WidgetSettings.PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x2.this,
                        mAppWidgetId, values[which]);
                mDateFormatView.setText(DateFormat.format(values[which], new java.util.Date()));
                refreshWidgetDelayed();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetDateFormat");

    }

    /**
     * Same flow as openClockFontDialog, applied to the text font setting.
     */
    private void openTextFontDialog(){
        final String[] values = ColorUtils.fontNames();

        int selectedIndex = WidgetSettings.indexOf(values,
                WidgetSettings.PrefsStore.getTextFont(this, mAppWidgetId));
        if (selectedIndex == -1) {
            //reset value
            selectedIndex = 0;
            WidgetSettings.PrefsStore.setTextFont(this, mAppWidgetId, values[0]);
        }
        ChoiceDialog2 dialog = ChoiceDialog2.newInstance(getResources().getString(R.string.widget_label_textfont), values, selectedIndex);
        dialog.setDismissOnChoice(true);
        dialog.setChoiceListener(new ChoiceDialog2.ChoiceListener() {
            @Override
            public void onChoice(int which) {
                WidgetSettings.PrefsStore.setTextFont(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, values[which]);
                mTextFontView.setText(values[which]);
                mTextFontView.setTypeface(ColorUtils.createTypeface(values[which]));
                refreshWidgetDelayed();
            }
        });
        dialog.show(getFragmentManager(), "mWidgetFont");
    }

    /**
     * Back keeps the widget: it returns RESULT_OK, not the cancelled result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Builds the whole screen: it reads the widget id, sets the default result, binds every
     * control to its stored setting and then starts the preview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The id comes only from the launch intent extras.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Return RESULT_CANCELED by default.
        // If we exit early (due to an error), this will be the result the calling app gets.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Until finishWithResult runs, the caller receives RESULT_CANCELED with the id attached,
        // which also covers the early exit below and the delete button.
        setResult(RESULT_CANCELED, resultValue);

        // Without a valid id there is nothing to configure, so the activity ends before loading
        // its layout.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        setContentView(R.layout.activity_widget_configure_m8_4x2);

        View button = findViewById(R.id.save_button);
        button.setOnClickListener(mWidgetClickListener);

        mPackageManager = getPackageManager();
        // Fills the launcher app list used by the label matching below and by openWidgetChooser.
        if (mApps == null) {
            mApps = queryLauncherActivities(mPackageManager);
        }

        mOptionsEnabled = findViewById(R.id.widget_options_enabled);
        mOptionsEnabled.setChecked(WidgetSettings.PrefsStore.isOptionsEnabled(this, mAppWidgetId));
        // The listener reads mOptionsLayout, which is assigned a few lines below; this works
        // because clicks can only arrive after onCreate returns.
        mOptionsEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setOptionsEnabled(ActivityWidgetConfigM8_4x2.this,
                        mAppWidgetId,
                        mOptionsEnabled.isChecked());
                // Turning options off hides the clock font row without changing the stored font.
                mOptionsLayout.setVisibility(mOptionsEnabled.isChecked() ? View.VISIBLE : View.GONE);
                refreshWidgetDelayed();
            }
        });
        mOptionsLayout = findViewById(R.id.clockFontLayout);
        mClockFontView = findViewById(R.id.widget_clockfont);
        mOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openClockFontDialog();
            }
        });
        // Sets the starting visibility from the stored switch state, since the listener only runs
        // on a later click.
        mOptionsLayout.setVisibility(mOptionsEnabled.isChecked() ? View.VISIBLE : View.GONE);
        initClockFont();

        mClockColorValue = findViewById(R.id.widget_clock_font_color_value);
        int clockColor = WidgetSettings.PrefsStore.getClockColor(this, mAppWidgetId);
        // A colour of 0 leaves the layout's own value text in place, so 0 is treated as not set
        // for this label.
        if (clockColor != 0){
            mClockColorValue.setText(ColorFormatter.format(clockColor));
        }
        ColorPickerPreference mClockColorPicker =  findViewById(R.id.widget_clock_font_color);
        // The picker saves its colour itself under a key that ends in the widget id, so each
        // widget has its own colour.
        mClockColorPicker.setStorage("pro.caltalio.miweather8.Widget","widget_clock_font_color_" + mAppWidgetId);
        mClockColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                mClockColorValue.setText(ColorFormatter.format(color));
                refreshWidgetDelayed();
            }

            @Override
            public void onPickerToggled(boolean show) {}
        });

        // Kept local because only its own listener reads it after onCreate.
        final Switch clockEnabledSwitch = findViewById(R.id.widget_clock_enabled);
        clockEnabledSwitch.setChecked(WidgetSettings.PrefsStore.isClockEnabled(this, mAppWidgetId));
        clockEnabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setClockEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, clockEnabledSwitch.isChecked());
                refreshWidgetDelayed();
            }
        });

        mTextFontLayout = findViewById(R.id.textFontLayout);
        mTextFontView = findViewById(R.id.widget_textfont);
        mTextFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTextFontDialog();
            }
        });
        initTextFont();

        ColorPickerPreference mTextColorPicker =  findViewById(R.id.widget_text_color);
        mTextColorPicker.setStorage("pro.caltalio.miweather8.Widget","widget_text_color_" + mAppWidgetId);
        // mTextColorValue is found further down in onCreate; the listener only runs on a later
        // colour change, when it is set.
        mTextColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                mTextColorValue.setText(ColorFormatter.format(color));
                refreshWidgetDelayed();
            }

            @Override
            public void onPickerToggled(boolean show) {
            }
        });

        mRealTimeFontLayout = findViewById(R.id.realTimeFontLayout);
        mRealTimeFontView = findViewById(R.id.widget_realtimefont);
        mRealTimeFontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRealTimeFontDialog();
            }
        });
        initRealTimeFont();

        // Same rule as the clock colour: 0 keeps the default label text.
        mTextColorValue = findViewById(R.id.widget_text_color_value);
        int textColor = WidgetSettings.PrefsStore.getTextColor(this, mAppWidgetId);
        if (textColor != 0){
            mTextColorValue.setText(ColorFormatter.format(textColor));
        }

        mShadowEnabled = findViewById(R.id.widget_shadow_enabled);
        mShadowEnabled.setChecked(WidgetSettings.PrefsStore.isShadowEnabled(this, mAppWidgetId));
        mShadowEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setShadowEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, mShadowEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mOutlineEnabled = findViewById(R.id.widget_outline_enabled);
        mOutlineEnabled.setChecked(WidgetSettings.PrefsStore.isOutlineEnabled(this, mAppWidgetId));
        mOutlineEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setOutlineEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, mOutlineEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mBoldEnabled = findViewById(R.id.widget_bold_enabled);
        mBoldEnabled.setChecked(WidgetSettings.PrefsStore.isBoldEnabled(this, mAppWidgetId));
        mBoldEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setBoldEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, mBoldEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mCustomBgEnabled = findViewById(R.id.widget_custombg_enabled);
        mCustomBgEnabled.setChecked(WidgetSettings.PrefsStore.isCustomBackgroundEnabled(this, mAppWidgetId));
        mCustomBgEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setCustomBackgroundEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, mCustomBgEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mItalicEnabled = findViewById(R.id.widget_italic_enabled);
        mItalicEnabled.setChecked(WidgetSettings.PrefsStore.isItalicEnabled(this, mAppWidgetId));
        mItalicEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setItalicEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, mItalicEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mTransparentEnabled = findViewById(R.id.widget_transparent_icons);
        // Transparent icons and rotate icons are read and written without a widget id.
        mTransparentEnabled.setChecked(WidgetSettings.PrefsStore.isTransparentEnabled(this));
        mTransparentEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setTransparentEnabled(ActivityWidgetConfigM8_4x2.this, mTransparentEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mRotateEnabled = findViewById(R.id.widget_rotate_icons);
        mRotateEnabled.setChecked(WidgetSettings.PrefsStore.isRotateEnabled(this));
        mRotateEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setRotateEnabled(ActivityWidgetConfigM8_4x2.this, mRotateEnabled.isChecked());
                refreshWidgetDelayed();
            }
        });

        mBackgroundEnabled = findViewById(R.id.widget_transparency_enabled);
        mBackgroundEnabled.setChecked(WidgetSettings.PrefsStore.isBackgroundEnabled(this, mAppWidgetId));
        // Turning the background on shows both the type row and the colour picker and scrolls to
        // the bottom so the new controls can be seen; turning it off hides both.
        mBackgroundEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidgetSettings.PrefsStore.setBackgroundEnabled(ActivityWidgetConfigM8_4x2.this,
                        mAppWidgetId,
                        mBackgroundEnabled.isChecked());
                mBackgroundOptionsLayout.setVisibility(mBackgroundEnabled.isChecked() ? View.VISIBLE : View.GONE);
                mBackgroundColorPicker.setVisibility(mBackgroundEnabled.isChecked() ? View.VISIBLE : View.GONE);
                if (mBackgroundEnabled.isChecked()) {
                    LinearLayout li = findViewById(R.id.background_settings_root);
                    final ScrollView mScrollView = findViewById(R.id.options_scroll_container);
                    // A scroll to the bottom is posted for each visible child of the background
                    // settings root.
                    for (int i = 0; i < li.getChildCount(); i++) {
                        if (li.getChildAt(i).getVisibility() == View.VISIBLE) {
                            // Posting delays the scroll until after the visibility change has been
                            // laid out, so fullScroll sees the new height.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                    }
                }
                refreshWidgetDelayed();
            }
        });

        // Tapping the type row opens openBackgroundTypeDialog; its starting visibility follows the
        // stored background switch.
        mBackgroundOptionsLayout = findViewById(R.id.transparencyTypeLayout);
        mBackgroundTypeView = findViewById(R.id.widget_transparency_type);
        mBackgroundOptionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackgroundTypeDialog();
            }
        });
        // Must come after mBackgroundTypeView is found, since it sets that view's text.
        initBackgroundType();
        mBackgroundOptionsLayout.setVisibility(mBackgroundEnabled.isChecked() ? View.VISIBLE : View.GONE);

        mBackgroundColorPicker =  findViewById(R.id.widget_background_color);
        mBackgroundColorPicker.setStorage("pro.caltalio.miweather8.Widget","widget_background_color_" + mAppWidgetId);
        mBackgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                mBackgroundColorValue.setText(ColorFormatter.format(color));
                refreshWidgetDelayed();
            }

            @Override
            public void onPickerToggled(boolean show) {
            }
        });
        // Starting visibility must match the switch, because the switch listener only changes it
        // on later clicks.
        mBackgroundColorPicker.setVisibility(mBackgroundEnabled.isChecked() ? View.VISIBLE : View.GONE);

        // Found after the picker listener is installed; the listener only writes to it when a
        // colour later changes.
        mBackgroundColorValue = findViewById(R.id.widget_background_color_value);
        int backgroundColor = WidgetSettings.PrefsStore.getBackgroundColor(this, mAppWidgetId);
        if (backgroundColor != 0){
            mBackgroundColorValue.setText(ColorFormatter.format(backgroundColor));
        }

        //Background
        RelativeLayout backgroundLayout = findViewById(R.id.wg_transparency_background_alpha);
        TextView title1  = backgroundLayout.findViewById(android.R.id.title);
        title1.setText(getResources().getString(R.string.widget_label_backgroundopacity));
        final TextView summary1 = backgroundLayout.findViewById(android.R.id.summary);
        // The summary shows the stored value as a plain percentage, and the slider progress is the
        // same number.
        int backgroundAlpha = WidgetSettings.PrefsStore.getBackgroundAlpha(this, mAppWidgetId);
        summary1.setText(String.valueOf(backgroundAlpha)+"%");
        SeekBar seekBar = backgroundLayout.findViewById(R.id.seek_bar1);
        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        // Progress runs from 0 to 200 and is stored unchanged, so progress 150 is saved and shown
        // as 150%.
        seekBar.setMax(200);
        seekBar.setProgress(WidgetSettings.PrefsStore.getBackgroundAlpha(this, mAppWidgetId));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Every movement is saved and its label updated, but the widget is only refreshed
                // when the drag ends, which avoids a broadcast for each step.
                setTextIfNotNull(summary1, String.valueOf((i * 1) + 0) + "%");
                WidgetSettings.PrefsStore.setBackgroundAlpha(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, (i * 1) + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Refreshing only here means the preview changes once per drag.
                refreshWidgetDelayed();
            }
        });

        //Clock
        RelativeLayout clockLayout = findViewById(R.id.wg_transparency_clock_alpha);
        TextView title2  = clockLayout.findViewById(android.R.id.title);
        title2.setText(getResources().getString(R.string.widget_label_clockopacity));
        final TextView summary2 = clockLayout.findViewById(android.R.id.summary);
        // Clock opacity uses the same 0 to 200 mapping as background opacity.
        int clockAlpha = WidgetSettings.PrefsStore.getClockAlpha(this, mAppWidgetId);
        summary2.setText(String.valueOf(clockAlpha)+"%");
        SeekBar seekBar2 = clockLayout.findViewById(R.id.seek_bar1);
        seekBar2.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar2.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar2.setMax(200);
        seekBar2.setProgress(WidgetSettings.PrefsStore.getClockAlpha(this, mAppWidgetId));
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setTextIfNotNull(summary2, String.valueOf((i * 1) + 0) + "%");
                WidgetSettings.PrefsStore.setClockAlpha(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, (i * 1) + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidgetDelayed();
            }
        });

        //Text
        RelativeLayout textLayout = findViewById(R.id.wg_transparency_text_alpha);
        TextView title3  = textLayout.findViewById(android.R.id.title);
        title3.setText(getResources().getString(R.string.widget_label_textopacity));
        final TextView summary3 = textLayout.findViewById(android.R.id.summary);
        // Text opacity uses the same 0 to 200 mapping as background opacity.
        int textAlpha = WidgetSettings.PrefsStore.getTextAlpha(this, mAppWidgetId);
        summary3.setText(String.valueOf(textAlpha)+"%");
        SeekBar seekBar3 = textLayout.findViewById(R.id.seek_bar1);
        seekBar3.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar3.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar3.setMax(200);
        seekBar3.setProgress(WidgetSettings.PrefsStore.getTextAlpha(this, mAppWidgetId));
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setTextIfNotNull(summary3, String.valueOf((i * 1) + 0) + "%");
                WidgetSettings.PrefsStore.setTextAlpha(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, (i * 1) + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidgetDelayed();
            }
        });

        //Icons
        RelativeLayout iconLayout = findViewById(R.id.wg_transparency_icon_alpha);
        TextView title4  = iconLayout.findViewById(android.R.id.title);
        title4.setText(getResources().getString(R.string.pref_widget_icon_transparency));
        final TextView summary4 = iconLayout.findViewById(android.R.id.summary);
        // Icon opacity uses the same 0 to 200 mapping as background opacity.
        int iconAlpha = WidgetSettings.PrefsStore.getIconAlpha(this, mAppWidgetId);
        summary4.setText(String.valueOf(iconAlpha)+"%");
        SeekBar seekBar4 = iconLayout.findViewById(R.id.seek_bar1);
        seekBar4.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar4.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar4.setMax(200);
        seekBar4.setProgress(WidgetSettings.PrefsStore.getIconAlpha(this, mAppWidgetId));
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                setTextIfNotNull(summary4, String.valueOf((i * 1) + 0) + "%");
                WidgetSettings.PrefsStore.setIconAlpha(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, (i * 1) + 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidgetDelayed();
            }
        });

        //Dim
        RelativeLayout hideLayout = findViewById(R.id.hideBackgroundLayout);

        // The hide-background row is hidden when the layout includes it.
        if (hideLayout != null) hideLayout.setVisibility(View.GONE);
        RelativeLayout dimLayout = findViewById(R.id.wg_transparency_background_dim);
        TextView title5  = dimLayout.findViewById(android.R.id.title);
        title5.setText(R.string.widget_label_backgrounddim);
        final TextView summary5 = dimLayout.findViewById(android.R.id.summary);
        int backgroundDim = WidgetSettings.PrefsStore.getBackgroundDim(this, mAppWidgetId);
        // The starting summary shows the stored dim value as it is, even when it falls outside the
        // slider steps.
        summary5.setText(String.valueOf(backgroundDim)+"%");
        SeekBar seekBar5 = dimLayout.findViewById(R.id.seek_bar1);
        seekBar5.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        seekBar5.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.color_cyan_material), PorterDuff.Mode.SRC_IN));
        // Dim is stored from 50% to 150% in steps of 5
        seekBar5.setMax(20);
        // Maps the stored percent back to a step; for example a stored 75 gives (75 - 50) / 5 = 5,
        // and a value between steps such as 77 is rounded down to the same step 5.
        seekBar5.setProgress((WidgetSettings.PrefsStore.getBackgroundDim(this, mAppWidgetId)-50)/5);
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Step i becomes i * 5 + 50, so step 0 is 50% and step 20 is 150%; step 5 is saved
                // as 75.
                setTextIfNotNull(summary5, String.valueOf((i * 5) + 50) + "%");
                WidgetSettings.PrefsStore.setBackgroundDim(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, (i * 5) + 50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshWidgetDelayed();
            }
        });

        TextView emptyLabel = findViewById(R.id.emptyLabel);
        emptyLabel.setText(R.string.pref_widget_active_elements);

        // Each tap-target row starts with the default label, which the loop replaces with the name
        // of the first launcher app matching the stored intent for that key.
        LinearLayout clockIntent = findViewById(R.id.clock_layout);
        TextView clockTitle = clockIntent.findViewById(android.R.id.title);
        clockTitle.setText(R.string.title_widget_clock_summary);
        mClockLabel = clockIntent.findViewById(android.R.id.summary);
        mClockLabel.setText(R.string.title_widget_default);
        Intent mClockIntent = WidgetSettings.PrefsStore.getWidgetIntent(this, "clock");
        // The search stops at the first match, the same rule openWidgetChooser uses to pick its
        // preselected row.
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo appInfo = mApps.get(i);
            if (IntentMatcher.matches(
                    IntentMatcher.toIntent(appInfo), mClockIntent)) {
                mClockLabel.setText(appInfo.loadLabel(mPackageManager));
                break;
            }
        }
        // Each row passes its own key, which openWidgetChooser uses both for storage and to choose
        // which label to update.
        clockIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWidgetChooser("clock");
            }
        });

        // Same matching and labelling as the clock row, for the date key.
        LinearLayout dateIntent = findViewById(R.id.date_layout);
        TextView dateTitle = dateIntent.findViewById(android.R.id.title);
        dateTitle.setText(R.string.title_widget_date_summary);
        mDateLabel = dateIntent.findViewById(android.R.id.summary);
        mDateLabel.setText(R.string.title_widget_default);
        Intent mDateIntent = WidgetSettings.PrefsStore.getWidgetIntent(this, "date");
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo appInfo = mApps.get(i);
            if (IntentMatcher.matches(
                    IntentMatcher.toIntent(appInfo), mDateIntent)) {
                mDateLabel.setText(appInfo.loadLabel(mPackageManager));
                break;
            }
        }
        dateIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWidgetChooser("date");
            }
        });


        // Same matching and labelling as the clock row, for the weather_icon key.
        LinearLayout weatherIntent = findViewById(R.id.weather_icon_layout);
        TextView weatherIconTitle = weatherIntent.findViewById(android.R.id.title);
        weatherIconTitle.setText(R.string.title_widget_weather_icon_summary);
        mWeatherIconLabel = weatherIntent.findViewById(android.R.id.summary);
        mWeatherIconLabel.setText(R.string.title_widget_default);
        Intent mWeatherIconIntent = WidgetSettings.PrefsStore.getWidgetIntent(this, "weather_icon");
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo appInfo = mApps.get(i);
            if (IntentMatcher.matches(
                    IntentMatcher.toIntent(appInfo), mWeatherIconIntent)) {
                mWeatherIconLabel.setText(appInfo.loadLabel(mPackageManager));
                break;
            }
        }
        weatherIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWidgetChooser("weather_icon");
            }
        });

        // Same matching and labelling as the clock row, for the temp key.
        LinearLayout tempIntent = findViewById(R.id.temp_layout);
        TextView tempTitle = tempIntent.findViewById(android.R.id.title);
        tempTitle.setText(R.string.title_widget_temp_summary);
        mTempLabel = tempIntent.findViewById(android.R.id.summary);
        mTempLabel.setText(R.string.title_widget_default);
        Intent mTempIntent = WidgetSettings.PrefsStore.getWidgetIntent(this, "temp");
        for (int i = 0; i < mApps.size(); i++) {
            ResolveInfo appInfo = mApps.get(i);
            if (IntentMatcher.matches(
                    IntentMatcher.toIntent(appInfo), mTempIntent)) {
                mTempLabel.setText(appInfo.loadLabel(mPackageManager));
                break;
            }
        }
        tempIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWidgetChooser("temp");
            }
        });


        LinearLayout dateFormatIntent = findViewById(R.id.date_format_layout);
        mDateFormatView = findViewById(R.id.date_format_value);
        dateFormatIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDateFormatDialog();
            }
        });

        // The row shows the stored pattern applied to the current date, the same way
        // openDateFormatDialog labels its choices.
        String format = WidgetSettings.PrefsStore.getDateFormat(this, mAppWidgetId);

        mDateFormatView.setText(DateFormat.format(format, new java.util.Date()));



        ImageView btn1 = findViewById(R.id.btn_refresh);
        ImageView btn2 = findViewById(R.id.btn_refresh_auto);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the tap does nothing; onRequestPermissionsResult runs the
                // same save once the permission is granted.
                if (PermissionHelper.hasPermission(ActivityWidgetConfigM8_4x2.this)) {
                    showSavedMessage();
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored refresh flag is turned over and the message tells its new state; a
                // refresh is sent either way.
                boolean enabled = WidgetSettings.PrefsStore.isRefreshEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId);
                // Flips the stored auto-refresh flag; the toast is chosen from the old value, so
                // turning it off shows the turn-off message.
                WidgetSettings.PrefsStore.setRefreshEnabled(ActivityWidgetConfigM8_4x2.this, mAppWidgetId, !enabled);
                if (enabled)
                    Toast.makeText(ActivityWidgetConfigM8_4x2.this, R.string.pref_auto_refresh_turn_off, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(ActivityWidgetConfigM8_4x2.this, R.string.pref_auto_refresh_turn_on, Toast.LENGTH_SHORT).show();
                refreshWidgetDelayed();
            }
        });


        ImageView btn3 = findViewById(R.id.btn_delete);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is normally created further down in onCreate; creating it here as well
                // means the delete works whichever comes first.
                if (mAppWidgetHost == null) {
                    mAppWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
                }
                // Freeing the id and finishing without RESULT_OK leaves the cancelled result from
                // the start of onCreate.
                mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
                finish();
            }
        });
        // The host must exist before updateWidgetPreview, which calls createView on it.
        mAppWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
        mPreviewContainer = findViewById(R.id.widget_preview_container);
        mPreviewImage = findViewById(R.id.widget_preview_image);

        // The wallpaper loads in the background while the widget preview is built at once on the
        // main thread.
        loadPreviewImageAsync();
        updateWidgetPreview(mAppWidgetId);

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 2 with granted results is handled; it saves the settings and loads the
        // wallpaper now that reading it is allowed.
        if (requestCode == 2 &&
                PermissionHelper.isGranted(grantResults)) {
            showSavedMessage();
            loadPreviewImageAsync();
        }
    }

    /**
     * Bound to the save button in onCreate; it ends the same way as back and onSaveAndExit.
     */
    View.OnClickListener mWidgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    };

    /**
     * Sends the update broadcast at once, then rebuilds the preview after 1000 ms so it shows the
     * provider's redraw and not the old state.
     */
    private void refreshWidgetDelayed(){

        Intent mUpdateIntent = createUpdateIntent();
        sendBroadcast(mUpdateIntent);
        // A new Handler is made on each call, bound to the calling thread's looper, so several
        // quick changes queue several preview rebuilds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                updateWidgetPreview(mAppWidgetId);
            }
        }, 1000);

    }
}
