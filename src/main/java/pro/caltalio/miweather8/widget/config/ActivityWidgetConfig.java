/*
 * Runs the configuration screen for one home-screen widget. It reads the widget id from the
 * launching intent, shows or hides each option row by the widget's type number, and binds every
 * row to a setting in ThemeManager.Settings. Each change is written to settings at once;
 * refreshWidget then broadcasts an update to the widget's provider and rebuilds a hosted live
 * preview one second later. The preview is drawn by an AppWidgetHost over a wallpaper or themed
 * backdrop. The activity starts with a cancelled result and returns RESULT_OK only through
 * finishWithResult, and several setup calls read views wired by earlier ones, so their order in
 * onCreate matters.
 */
package pro.caltalio.miweather8.widget.config;

import common.AppPickerDialog;
import common.AppUtils;
import common.BaseActivity;
import common.DeviceCheck;
import common.DrawableHelper;
import common.FontLoader;
import common.ListDialogFragment;
import common.NetworkUtils;
import common.ThemeManager;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorFormatter;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;

public class ActivityWidgetConfig extends BaseActivity {
	/**
	 * Id of the widget being configured. It stays INVALID_APPWIDGET_ID until onCreate reads the
	 * launch extras, and onCreate finishes at once if it is still invalid then.
	 */
	public int m_widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Host that inflates the live preview. onCreate creates it with host id 1777, and the delete
	 * button creates one with that same id if it is still null.
	 */
	public AppWidgetHost m_appWidgetHost = null;
	/**
	 * Holds the single preview view; loadWidgetPreview clears it before each add.
	 */
	public FrameLayout m_hostViewContainer = null;
	/**
	 * Backdrop behind the preview. applyBackground fills it, and loadWidgetPreview sets its height
	 * to match the preview.
	 */
	public ImageView m_wallpaperView = null;

	// Layouts
	public LinearLayout customClockFontLayout;
	public LinearLayout textFontLayout;
	public LinearLayout realtimeFontLayout;
	/**
	 * The use-background switch handler shows and hides this row, so setupBackgroundType must
	 * assign it before that switch can be clicked.
	 */
	public LinearLayout backgroundTypeLayout;

	// Summaries
	public TextView clockColorSummary, textColorSummary, backgroundColorSummary;
	/**
	 * The setup methods assign these labels, and the dialog and color listeners later rewrite them
	 * without a null check. Each one must therefore be set whenever its row exists.
	 */
	public TextView backgroundTypeSummary, customClockFontSummary, textFontSummary, realtimeFontSummary,
			dateFormatSummary, clockClickSummary, dateClickSummary, weatherIconClickSummary, temperatureClickSummary;

	// Options
	public SwitchCompat showAlarmSwitch = null, showDateSwitch = null, showUpdateDateSwitch = null,
			showCityNameSwitch = null, showLocalTimeSwitch = null, showLeadingZeroSwitch = null,
			showAmPmSwitch = null, useBackgroundSwitch = null, customClockFontSwitch = null;

	/**
	 * Kept as a field so the use-background switch can show or hide the color row.
	 */
	public ColorPickerPreference backgroundColorPref = null;

	public PackageManager packageManager;
	/**
	 * Filled once in onCreate. The four click rows and the app picker all search this list, and
	 * the picker's preselected index is a position in it.
	 */
	public ArrayList<ResolveInfo> launcherActivities = null;

	public ActivityWidgetConfig() {
	}

	public final int defaultSelection = 1;
	/**
	 * Top of the font-size seek bars. These store their progress directly as a percent, so they
	 * span 0% to 200%.
	 */
	public final int maxFontPercent = 200;
	public final int minPercent = 0;
	/**
	 * The icon-size seek bars turn progress p into basePercent + p * percentStep percent. With
	 * maxIconPercent 150 that gives (150 - 50) / 5 = 20 steps, running from 50% to 150%.
	 */
	public final int basePercent = 50;
	public final int maxIconPercent = 150;
	public final int percentStep = 5;

	/**
	 * Picks the preview backdrop by storage permission. Without the permission it asks for it only
	 * below SDK 33, then shows the theme color, or the themed card drawable when there is no theme
	 * info or its color is 0. With the permission it shows WallpaperManager's built-in wallpaper
	 * drawable. Both branches skip the view when it is null.
	 */
	private void applyBackground() {
		// wallpaper...
		if (DeviceCheck.isStorageGranted(this) == false) {
			// On SDK 33 and later no request is made here, and only the themed fallback below
			// applies.
			if (Build.VERSION.SDK_INT < 33) {
				DeviceCheck.requestStoragePermission(this);
			}
			BaseActivity.ThemeInfo themeInfo = getThemeInfo();
			if (themeInfo == null || themeInfo.color == 0) {
				if (m_wallpaperView != null) {
					m_wallpaperView.setBackground(DrawableHelper.getThemedDrawable(this, R.attr.cardLayoutBg));
				}
			} else if (m_wallpaperView != null) {
				m_wallpaperView.setBackgroundColor(themeInfo.color);
			}

		} else {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			// getBuiltInDrawable returns the system's built-in static wallpaper, which is not
			// necessarily the one currently set.
			Drawable builtInDrawable = wallpaperManager.getBuiltInDrawable();

			if (m_wallpaperView != null) {
				m_wallpaperView.setBackground(builtInDrawable);
			}
		}

	}

	/**
	 * Wired to the close button so that closing ends the screen the same way back does.
	 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishWithResult();
		}
	};

	/**
	 * Confirms the configuration. It first broadcasts an update so the widget redraws with the
	 * stored settings. It then returns RESULT_OK with that same intent, which carries the
	 * EXTRA_APPWIDGET_ID the host expects, and closes. m_widgetId must still be bound, because
	 * createWidgetIntent looks up its provider.
	 */
	public final void finishWithResult() {
		Intent resultValue = createWidgetIntent();
		this.sendBroadcast(resultValue);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Back counts as a confirmed exit, not a cancel, so a widget being placed from this screen is
	 * kept.
	 */
	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	/**
	 * Reads the widget id and sets a cancelled default result. It then builds every option row for
	 * the widget's type, wires backup, restore and delete, and starts the hosted preview. A
	 * missing or invalid id ends the activity before any content view is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get the widget ID from the intent.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			m_widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Set the widget config to cancelled
		Intent resultValue = new Intent();
		// The cancelled result is set first. Any exit that skips finishWithResult, such as the
		// invalid-id return below or the delete button, then reports RESULT_CANCELED to the host.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_widgetId);
		setResult(RESULT_CANCELED, resultValue);

		// Make sure we have a valid widget ID
		if (m_widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		setContentView(R.layout.activity_widget_config_generic);
		setupActionBar(true);

		findViewById(R.id.widget_config_close).setOnClickListener(backClickListener);

		packageManager = getPackageManager();
		if (launcherActivities == null) {
			launcherActivities = loadLauncherActivities(packageManager);
		}

		// The type number decides which rows are shown. Each setup method below keeps its own list
		// of the types it accepts.
		int type = NetworkUtils.getWidgetType(this, m_widgetId);

		setupShowAlarm(type);
		setupShowDate(type);
		setupShowUpdateDate(type);
		setupShowLocalTime(type);
		setupShowLeadingZero(type);
		setupShowAmPm(type);

		// setupCustomClockFontSwitch must run before setupCustomClockFont, which reads the switch
		// to decide whether the font row is visible.
		setupCustomClockFontSwitch(type);
		setupCustomClockFont(type);
		
		setupClockFontColor(type);
		setupClockFontSize(type);
		setupDateFontSize(type);
		setupDateFormat(type);
		setupShowTextShadow(type);
		
		setupTextColor(type);
		setupTextFont(type);
		setupFontSize(type);
		setupShowCityName(type);
		
		setupRealtimeFont(type);
		setupRealtimeFontSize(type);
		setupRealtimeIconSize(type);
		setupForecastIconSize(type);

		setupClickSettings();
		setupClickClock(type);
		setupClickDate(type);
		setupClickWeatherIcon(type);
		setupClickRealtime(type);
		// setupUseBackground must come before setupBackgroundType and setupBackgroundColor. Both
		// of those read useBackgroundSwitch to set their rows' visibility.
		setupUseBackground(type);
		setupBackgroundType(type);
		setupBackgroundColor(type);

		{
			ImageView backupButton = (ImageView) findViewById(R.id.widget_config_backup);
			ImageView restoreButton = (ImageView) findViewById(R.id.widget_config_restore);

			backupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When DeviceCheck does not allow a backup, this click does nothing.
					// onRequestPermissionsResult still runs the backup if a result for request
					// code 5 comes back fully granted.
					if (DeviceCheck.isBackupAllowed(ActivityWidgetConfig.this)) {
						backupSettings();
					}
				}
			});

			restoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int messageId;
					// restore reports whether a backup was found, and the toast text follows that
					// result. The preview is refreshed either way.
					messageId = ThemeManager.Settings.restore(ActivityWidgetConfig.this, m_widgetId) ? R.string.widget_config_restore_done : R.string.widget_config_no_backups_found;
					Toast.makeText(ActivityWidgetConfig.this, messageId, Toast.LENGTH_SHORT).show();
					refreshWidget();
				}
			});

			final ImageView delButton = (ImageView) findViewById(R.id.widget_config_delete);
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (m_appWidgetHost == null) {
						// Falls back to a new host with the same host id 1777 when none exists
						// yet.
						m_appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
					}
					// Deleting the id and finishing leaves in place the cancelled result set
					// earlier in onCreate.
					m_appWidgetHost.deleteAppWidgetId(m_widgetId);
					finish();
				}
			});

			// start up the widget hosting
			m_appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
			m_hostViewContainer = (FrameLayout) findViewById(R.id.appwidget_hostview);

			// and load wallpaper
			m_wallpaperView = (ImageView) findViewById(R.id.appwidget_wallpaper);
			// applyBackground needs m_wallpaperView assigned, and loadWidgetPreview needs both the
			// host and the container. These lookups must therefore stay above the two calls.
			applyBackground();

			// create the preview
			loadWidgetPreview(m_widgetId);
		}

	}

	/**
	 * Builds a live view of the widget through m_appWidgetHost and places it in
	 * m_hostViewContainer. The view gets the full display width and a height derived from the
	 * widget's minimum size. Nothing happens when the manager has no provider info for the id.
	 * This runs at start and one second after each refreshWidget, replacing the previous view each
	 * time.
	 */
	public final void loadWidgetPreview(int widgetId) {
		// get the widget's provider info
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		AppWidgetProviderInfo mAppWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetId);
		if (null != mAppWidgetProviderInfo) {
			// create view from hosted widget!
			View widgetView = m_appWidgetHost.createView(getApplicationContext(), widgetId, mAppWidgetProviderInfo);

			int[] drawCellSize = new int[2];

			// widget minimum size
			int cellsX = mAppWidgetProviderInfo.minWidth;
			int cellsY = mAppWidgetProviderInfo.minHeight;

			// normal cell size
			final Resources res = getResources();
			int cellWidth = res.getDimensionPixelSize(R.dimen.workspace_cell_width);
			int cellHeight = res.getDimensionPixelSize(R.dimen.workspace_cell_height);

			// cell gap size
			int cellGapWidth = res.getDimensionPixelSize(R.dimen.workspace_width_gap);
			int cellGapHeight = res.getDimensionPixelSize(R.dimen.workspace_height_gap);

			// preview cell size
			int previewSquareSize = res.getDimensionPixelSize(R.dimen.preview_cell_size);

			// widget and preview cell size
			int legacyWidgetCellSize = Math.min(cellWidth, cellHeight);
			// (min + size) / size equals floor(min / size) + 1. With a 80 px cell size, a
			// minHeight of 110 gives (110 + 80) / 80 = 2 cells, and a minHeight of 160 gives 3.
			int legacyWidgetCellX = (cellsX + legacyWidgetCellSize) / legacyWidgetCellSize;
			int legacyWidgetCellY = (cellsY + legacyWidgetCellSize) / legacyWidgetCellSize;

			// gap size multiplied by (size - 1), plus preview square size multiplied by widget cell count
			cellWidth = cellGapWidth * (cellsX - 1) + legacyWidgetCellX * previewSquareSize;
			// Height example: 2 cells, a 10 px gap and a 60 px preview cell give 10 * 1 + 2 * 60 +
			// 20 = 150 px.
			cellHeight = cellGapHeight * (legacyWidgetCellY - 1) + legacyWidgetCellY * previewSquareSize + 20;

			drawCellSize[0] = cellWidth;
			drawCellSize[1] = cellHeight;

			// The width comes from the display, so the preview spans the screen. Only the computed
			// height sizes it.
			int widthPx = getResources().getDisplayMetrics().widthPixels;
			int heightPx = drawCellSize[1];

			final FrameLayout.LayoutParams lpView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			widgetView.setLayoutParams(lpView);

			// add the preview
			m_hostViewContainer.removeAllViews();
			// removeAllViews runs first so the container keeps a single preview when this is
			// called again after a refresh.
			m_hostViewContainer.addView(widgetView, widthPx, heightPx);

			// update wallpaper, etc
			m_wallpaperView.getLayoutParams().height = heightPx;
			m_wallpaperView.requestLayout();
		}
	}

	/**
	 * Creates the widget intent for a specific widget ID.
	 *
	 * @return The widget intent for the current widget ID.
	 */
	public final Intent createWidgetIntent() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		// getAppWidgetInfo yields null for an id with no bound provider. This line therefore needs
		// a widget id that is still bound.
		ComponentName mAppWidgetName = appWidgetManager.getAppWidgetInfo(m_widgetId).provider;
		final Intent intent = new Intent();
		intent.setComponent(mAppWidgetName);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Both the id array and the single id are set. AppWidgetProvider.onUpdate takes its ids
		// from EXTRA_APPWIDGET_IDS, and finishWithResult reuses this intent as the activity
		// result, where the host reads EXTRA_APPWIDGET_ID.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{m_widgetId});
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_widgetId);
		return intent;
	}

	/**
	 * Runs from onResume, so the doze group is checked again each time the screen returns. The
	 * group is hidden when AppUtils reports doze unavailable; otherwise its button is wired to
	 * onDozeClicked. A null layout or button is skipped.
	 */
	public final void setupDozeButton(){
		View layout = findViewById(R.id.group_doze_layout);

		if(layout != null){
			if(AppUtils.isDozeUnavailable(this)){
				layout.setVisibility(View.GONE);
			}else{
				AppCompatButton dozeBtn = (AppCompatButton) layout.findViewById(R.id.btn_feature_doze);
				if(dozeBtn != null){
					dozeBtn.setOnClickListener(view -> onDozeClicked(view));
				}
			}
		}
	}

	/**
	 * Shows the background color picker for types 10, 20, 30 to 34 and 40 to 42. It binds the
	 * picker to a key ending in the widget id, for example widget_background_color_7 for id 7.
	 * Requires setupUseBackground to have run, because it reads useBackgroundSwitch.
	 */
	public final void setupBackgroundColor(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_background_color);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			backgroundColorPref = (ColorPickerPreference) feature;
			backgroundColorPref.setStorageKey("pro.caltalio.miweather8.Widget", "widget_background_color_" + m_widgetId);
			backgroundColorPref.setColorPickerListener(new ColorPickerPreference.ColorPickerListener() {
				@Override
				public void onColorChanged(int color) {
					// backgroundColorSummary is assigned further down in this method. The listener
					// fires only on a later color change, by which time the field is set.
					backgroundColorSummary.setText(ColorFormatter.format(color));

					ActivityWidgetConfig.this.refreshWidget();
				}

				@Override
				public void onPickerToggled(boolean show) {
				}
			});
			// This overrides the type-based visibility set above: the row stays visible only while
			// the use-background switch is checked.
			backgroundColorPref.setVisibility(useBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

			backgroundColorSummary = (TextView) feature.findViewById(R.id.pref_widget_background_color_summary);
			int backgroundColor = ThemeManager.Settings.getBackgroundColor(this, m_widgetId);
			// A stored color of 0 leaves the summary text from the layout unchanged.
			if (backgroundColor != 0) {
				backgroundColorSummary.setText(ColorFormatter.format(backgroundColor));
			}
		}
	} // end setupBackgroundColor

	/**
	 * Wires the background type row for the same type list as the color row, opening
	 * showBackgroundTypeDialog on click and filling its summary. Like the color row, it ends
	 * visible only while the use-background switch is checked, so setupUseBackground must come
	 * first.
	 */
	public final void setupBackgroundType(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_background_type);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			backgroundTypeLayout = (LinearLayout) feature;
			backgroundTypeSummary = (TextView) feature.findViewById(R.id.summary_widget_backgrount_type);

			backgroundTypeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showBackgroundTypeDialog();
				}
			});

			setupBackgroundTypeSummary();

			backgroundTypeLayout.setVisibility(useBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the clock tap-action row for types 30, 31, 40 and 43. The summary starts as no_data
	 * and becomes the label of the first launcher activity whose component matches the stored
	 * clock click intent. The click setting is read by key alone, without the widget id.
	 */
	public final void setupClickClock(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_click_intent_clock);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_click_clock);

			clockClickSummary = (TextView) feature.findViewById(android.R.id.summary);
			clockClickSummary.setText(R.string.no_data);

			Intent i = ThemeManager.Settings.getClickIntent(this, "clock");
			// Linear search of launcherActivities; only the first match is shown.
			for (int j = 0; j < launcherActivities.size(); j++) {
				ResolveInfo ri = launcherActivities.get(j);
				if (AppUtils.matchesIntent(AppUtils.getComponentName(ri), i)) {
					clockClickSummary.setText(ri.loadLabel(packageManager));
					break;
				}
			}

			feature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClickIntentDialog("clock");
				}
			});
		}
	}

	/**
	 * Same pattern as setupClickClock under the key date, shown for types 30, 31, 34, 40 and 43.
	 */
	public final void setupClickDate(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 30:
			case 31:
			case 34:
			case 40:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_click_intent_date);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_click_date);

			dateClickSummary = (TextView) feature.findViewById(android.R.id.summary);
			dateClickSummary.setText(R.string.no_data);

			Intent i = ThemeManager.Settings.getClickIntent(this, "date");
			for (int j = 0; j < launcherActivities.size(); j++) {
				ResolveInfo ri = launcherActivities.get(j);
				if (AppUtils.matchesIntent(AppUtils.getComponentName(ri), i)) {
					dateClickSummary.setText(ri.loadLabel(packageManager));
					break;
				}
			}

			feature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClickIntentDialog("date");
				}
			});
		}
	}

	/**
	 * Same pattern under the key temp, shown for types 10, 20, 30, 33, 34, 40, 41 and 43, with the
	 * temperature action's title.
	 */
	public final void setupClickRealtime(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 33:
			case 34:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_click_intent_realtime);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_click_temperature);

			temperatureClickSummary = (TextView) feature.findViewById(android.R.id.summary);
			temperatureClickSummary.setText(R.string.no_data);

			Intent i = ThemeManager.Settings.getClickIntent(this, "temp");
			for (int j = 0; j < launcherActivities.size(); j++) {
				ResolveInfo ri = launcherActivities.get(j);
				if (AppUtils.matchesIntent(AppUtils.getComponentName(ri), i)) {
					temperatureClickSummary.setText(ri.loadLabel(packageManager));
					break;
				}
			}

			feature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClickIntentDialog("temp");
				}
			});
		}
	}

	/**
	 * Same pattern under the key weather_icon, shown for types 10, 20, 30, 33, 34, 40 and 41.
	 */
	public final void setupClickWeatherIcon(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 33:
			case 34:
			case 40:
			case 41:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_click_intent_weather_icon);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_click_weather_icon);

			weatherIconClickSummary = (TextView) feature.findViewById(android.R.id.summary);
			weatherIconClickSummary.setText(R.string.no_data);

			Intent i = ThemeManager.Settings.getClickIntent(this, "weather_icon");
			for (int j = 0; j < launcherActivities.size(); j++) {
				ResolveInfo ri = launcherActivities.get(j);
				if (AppUtils.matchesIntent(AppUtils.getComponentName(ri), i)) {
					weatherIconClickSummary.setText(ri.loadLabel(packageManager));
					break;
				}
			}

			feature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClickIntentDialog("weather_icon");
				}
			});
		}
	}

	/**
	 * Retitles the category header found by pref_category_title. That view has to exist in the
	 * layout, because its result is not checked for null.
	 */
	public final void setupClickSettings() {
		TextView prefTitle = (TextView) findViewById(R.id.pref_category_title);
		prefTitle.setText(R.string.widget_config_click_settings);
	}

	/**
	 * Binds the clock font size seek bar for types 30, 31, 40 and 43. Progress is the percent
	 * itself, from 0 to maxFontPercent (200). For example, a stored 120 puts the thumb at 120 and
	 * shows 120%.
	 */
	public final void setupClockFontSize(int widget_type) {
		boolean show = false;


		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_clock_font_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.widget_config_clock_font_size_title));

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getClockFontSize(this, m_widgetId) + "%");

			SeekBar clockFontSize = (SeekBar) feature.findViewById(R.id.seekBar);
			clockFontSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			clockFontSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			clockFontSize.setMax(maxFontPercent);
			clockFontSize.setProgress(ThemeManager.Settings.getClockFontSize(this, m_widgetId));
			clockFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Each progress step is written to settings as it happens, but the widget is
					// refreshed only here, when the drag ends. That limits the broadcast and
					// preview rebuild to one per drag.
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, progress + "%");
					ThemeManager.Settings.setClockFontSize(ActivityWidgetConfig.this, m_widgetId, progress);
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * Binds the clock color picker for types 30, 31 and 40 to a per-widget key such as
	 * widget_clock_font_color_7. The summary shows the stored color only when it is not 0.
	 */
	public final void setupClockFontColor(int widget_type) {

		boolean show = false;
		switch (widget_type) {
			case 30:
			case 31:
			case 40:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_clock_font_color);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			clockColorSummary = (TextView) feature.findViewById(R.id.pref_widget_clock_textcolor_summary);
			int mWidgetTextColor = ThemeManager.Settings.getClockFontColor(this, m_widgetId);
			if (mWidgetTextColor != 0) {
				clockColorSummary.setText(ColorFormatter.format(mWidgetTextColor));
			}

			ColorPickerPreference pref = (ColorPickerPreference) feature;
			pref.setStorageKey("pro.caltalio.miweather8.Widget", "widget_clock_font_color_" + m_widgetId);
			pref.setColorPickerListener(new ColorPickerPreference.ColorPickerListener() {
				@Override
				public void onColorChanged(int color) {
					clockColorSummary.setText(ColorFormatter.format(color));
					ActivityWidgetConfig.this.refreshWidget();
				}

				@Override
				public void onPickerToggled(boolean show) {
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}

	}

	/**
	 * Wires the clock font chooser row for types 30, 31 and 40. setupClockFontSummary then
	 * resolves the stored font name. customClockFontSwitch must already be set, because visibility
	 * reads it.
	 */
	public final void setupCustomClockFont(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 30:
			case 31:
			case 40:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_custom_clock_font);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			customClockFontLayout = (LinearLayout) feature;
			customClockFontSummary = (TextView) feature.findViewById(R.id.summary_widget_custom_clock_font);

			customClockFontLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showClockFontDialog();
				}
			});

			// Type 30 with the switch off gives GONE; type 31 with it on gives VISIBLE; type 10
			// gives GONE whatever the switch says.
			customClockFontLayout.setVisibility(!customClockFontSwitch.isChecked() || !show ? View.GONE : View.VISIBLE);

			setupClockFontSummary();
		}
	}

	/**
	 * Binds the per-widget custom clock font switch for types 30, 31 and 40. A click stores the
	 * new state, shows or hides the font row to match, and refreshes.
	 */
	public final void setupCustomClockFontSwitch(int widgetType) {
		boolean show = false;

		switch (widgetType) {
			case 30:
			case 31:
			case 40:
				show = true;
				break;
			default:
				show = false;
		}
		View feature = findViewById(R.id.feature_custom_clock_font_onoff);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			customClockFontSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_custom_clock_font_onoff);
			customClockFontSwitch.setChecked(ThemeManager.Settings.isCustomClockFont(this, m_widgetId));
			customClockFontSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setCustomClockFont(ActivityWidgetConfig.this, m_widgetId, customClockFontSwitch.isChecked());

					// customClockFontLayout stays null when the layout has no font row, because
					// setupCustomClockFont assigns it only when that view is found.
					if (customClockFontLayout != null) {
						customClockFontLayout.setVisibility(customClockFontSwitch.isChecked() ? View.VISIBLE : View.GONE);
					}

					ActivityWidgetConfig.this.refreshWidget();
				}
			});
		}
	}

	/**
	 * Date font size seek bar for types 30, 31, 34, 40, 41 and 43. It uses the same scale as the
	 * clock size: progress is the percent, stored on each change and refreshed on release.
	 */
	public final void setupDateFontSize(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 34:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_date_font_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.widget_config_date_font_size_title));

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getDateFontSize(this, m_widgetId) + "%");

			SeekBar dateFontSize = (SeekBar) feature.findViewById(R.id.seekBar);
			dateFontSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			dateFontSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			dateFontSize.setMax(maxFontPercent);
			dateFontSize.setProgress(ThemeManager.Settings.getDateFontSize(this, m_widgetId));
			dateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, progress + "%");
					ThemeManager.Settings.setDateFontSize(ActivityWidgetConfig.this, m_widgetId, progress);
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * For types 30, 31, 34, 40, 41 and 43, the summary shows today's date rendered with the
	 * widget's stored pattern. Clicking the row opens showDateFormatDialog.
	 */
	public final void setupDateFormat(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 34:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_dateformat);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			LinearLayout dateFormatLayout = (LinearLayout) feature;
			dateFormatSummary = (TextView) feature.findViewById(R.id.summary_widget_dateformat);
			dateFormatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDateFormatDialog();
				}
			});

			String f = ThemeManager.Settings.getDateFormat(this, m_widgetId);
			// Formatted once here with the current date, so the summary is a sample and does not
			// update over time.
			dateFormatSummary.setText(DateFormat.format(f, new Date()));

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Forecast icon size for types 31 to 33 and 40 to 42, on the stepped 50% to 150% scale. A
	 * stored 100 gives progress (100 - 50) / 5 = 10, and moving to 12 stores 50 + 12 * 5 = 110. A
	 * stored value between steps, such as 73, starts the thumb at 4 (70%), while the summary still
	 * shows 73% until the bar moves.
	 */
	public final void setupForecastIconSize(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 31:
			case 32:
			case 33:
			case 40:
			case 41:
			case 42:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_forecast_icon_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_forecast_icon_size_title);

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getForecastIconSize(this, m_widgetId) + "%");

			SeekBar forecastIconSize = (SeekBar) feature.findViewById(R.id.seekBar);
			forecastIconSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			forecastIconSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			forecastIconSize.setMax((maxIconPercent - basePercent) / percentStep);
			forecastIconSize.setProgress((ThemeManager.Settings.getForecastIconSize(this, m_widgetId) - basePercent) / percentStep);
			forecastIconSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, (basePercent + progress * percentStep) + "%");
					ThemeManager.Settings.setForecastIconSize(ActivityWidgetConfig.this, m_widgetId, basePercent + progress * percentStep);
				}
			});

		}
	}

	/**
	 * Realtime font row for types 10, 20, 30, 33, 34, 40 and 41. A click opens
	 * showRealtimeFontDialog, and setupRealtimeFontSummary fills in the label.
	 */
	public final void setupRealtimeFont(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 33:
			case 34:
			case 40:
			case 41:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_realtime_font);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			realtimeFontLayout = (LinearLayout) feature;
			realtimeFontSummary = (TextView) feature.findViewById(R.id.summary_widget_realtime_font);

			realtimeFontLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showRealtimeFontDialog();
				}
			});

			setupRealtimeFontSummary();

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}

	}

	/**
	 * Realtime icon size on the same stepped scale as the forecast icon, for the same types as the
	 * realtime font row.
	 */
	public final void setupRealtimeIconSize(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 33:
			case 34:
			case 40:
			case 41:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_realtime_icon_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(R.string.widget_config_realtime_icon_size_title);

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getRealtimeIconSize(this, m_widgetId) + "%");

			SeekBar realtimeIconSize = (SeekBar) feature.findViewById(R.id.seekBar);
			realtimeIconSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			realtimeIconSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			realtimeIconSize.setMax((maxIconPercent - basePercent) / percentStep);
			// Integer division rounds toward zero. A stored value below 50 gives a negative
			// progress, which SeekBar clamps to 0.
			realtimeIconSize.setProgress((ThemeManager.Settings.getRealtimeIconSize(this, m_widgetId) - basePercent) / percentStep);
			realtimeIconSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, (basePercent + progress * percentStep) + "%");
					ThemeManager.Settings.setRealtimeIconSize(ActivityWidgetConfig.this, m_widgetId, basePercent + progress * percentStep);
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * Realtime font size on the direct-percent scale, for the realtime font types plus type 43.
	 */
	public final void setupRealtimeFontSize(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 33:
			case 34:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_realtime_font_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.widget_config_realtime_font_size_title));

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getRealtimeFontSize(this, m_widgetId) + "%");

			SeekBar realtimeFontSize = (SeekBar) feature.findViewById(R.id.seekBar);
			realtimeFontSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			realtimeFontSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			realtimeFontSize.setMax(maxFontPercent);
			realtimeFontSize.setProgress(ThemeManager.Settings.getRealtimeFontSize(this, m_widgetId));
			realtimeFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, progress + "%");
					ThemeManager.Settings.setRealtimeFontSize(ActivityWidgetConfig.this, m_widgetId, progress);
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * Shows the alarm row for types 30, 31, 40 and 43, but wires the switch even when the row is
	 * hidden or absent. The switch is looked up from the whole activity, so the layout must
	 * contain checkbox_widget_show_alarm.
	 */
	public final void setupShowAlarm(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_alarm);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

		}

		showAlarmSwitch = (SwitchCompat) findViewById(R.id.checkbox_widget_show_alarm);
		showAlarmSwitch.setChecked(ThemeManager.Settings.isShowAlarm(this, m_widgetId));
		showAlarmSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThemeManager.Settings.setShowAlarm(ActivityWidgetConfig.this, m_widgetId, showAlarmSwitch.isChecked());

				ActivityWidgetConfig.this.refreshWidget();
			}
		});

	}

	/**
	 * AM/PM switch for types 30, 31, 40, 41 and 43. Its setting is read and written without a
	 * widget id, so a change here reaches anything else that reads that same setting.
	 */
	public final void setupShowAmPm(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}


		View feature = findViewById(R.id.feature_show_ampm);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showAmPmSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_ampm);
			showAmPmSwitch.setChecked(ThemeManager.Settings.isShowAmPm(this));
			showAmPmSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowAmPm(ActivityWidgetConfig.this, showAmPmSwitch.isChecked());
					ActivityWidgetConfig.this.refreshWidget();
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * Per-widget city name switch for types 10, 20, 30 to 34 and 40 to 43. A click stores the
	 * state and refreshes.
	 */
	public final void setupShowCityName(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
			case 43:
				show = true;
				break;
			default:
				show = false;
				break;
		}

		View feature = findViewById(R.id.feature_show_cityname);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showCityNameSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_cityname);
			showCityNameSwitch.setChecked(ThemeManager.Settings.isShowCityName(this, m_widgetId));
			showCityNameSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowCityName(ActivityWidgetConfig.this, m_widgetId, showCityNameSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});
		}

	}

	/**
	 * Per-widget date switch for types 30, 31, 40 and 43. A click stores the state and refreshes.
	 */
	public final void setupShowDate(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_date);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showDateSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_date);
			showDateSwitch.setChecked(ThemeManager.Settings.isShowDate(ActivityWidgetConfig.this, m_widgetId));
			showDateSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowDate(ActivityWidgetConfig.this, m_widgetId, showDateSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * Leading zero switch for types 30, 31, 40, 41 and 43. Like AM/PM, it is stored without the
	 * widget id.
	 */
	public final void setupShowLeadingZero(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_leading_zero);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showLeadingZeroSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_leading_zero);
			showLeadingZeroSwitch.setChecked(ThemeManager.Settings.isShowLeadingZero(this));
			showLeadingZeroSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowLeadingZero(ActivityWidgetConfig.this, showLeadingZeroSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * Per-widget local time switch for types 30, 31, 40, 41 and 43.
	 */
	public final void setupShowLocalTime(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 30:
			case 31:
			case 40:
			case 41:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_local_time);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showLocalTimeSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_local_time);
			showLocalTimeSwitch.setChecked(ThemeManager.Settings.isShowLocalTime(ActivityWidgetConfig.this, m_widgetId));
			showLocalTimeSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowLocalTime(ActivityWidgetConfig.this, m_widgetId, showLocalTimeSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}

	}

	/**
	 * Per-widget text shadow switch for types 10, 20, 30 to 34 and 40 to 43. It is a final local
	 * rather than a field because only its own listener reads it.
	 */
	public final void setupShowTextShadow(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_text_shadow);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			final SwitchCompat showTextShadowSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_text_shadow);
			showTextShadowSwitch.setChecked(ThemeManager.Settings.isShowTextShadow(this, m_widgetId));
			showTextShadowSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowTextShadow(ActivityWidgetConfig.this, m_widgetId, showTextShadowSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});
		}
	}

	/**
	 * Per-widget update date switch for types 32, 33 and 40 to 43.
	 */
	public final void setupShowUpdateDate(int widget_type) {
		boolean show = false;
		switch (widget_type) {
			case 32:
			case 33:
			case 40:
			case 41:
			case 42:
			case 43:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_show_update_date);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			showUpdateDateSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_show_update_date);
			showUpdateDateSwitch.setChecked(ThemeManager.Settings.isShowUpdateDate(this, m_widgetId));
			showUpdateDateSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setShowUpdateDate(ActivityWidgetConfig.this, m_widgetId, showUpdateDateSwitch.isChecked());

					ActivityWidgetConfig.this.refreshWidget();
				}
			});
		}
	}

	/**
	 * Text color picker for types 10, 20, 30 to 34 and 40 to 42, keyed per widget, for example
	 * widget_text_color_7. A stored color of 0 leaves the summary as laid out.
	 */
	public final void setupTextColor(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_text_color);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			ColorPickerPreference pref = (ColorPickerPreference) feature;
			pref.setStorageKey("pro.caltalio.miweather8.Widget", "widget_text_color_" + m_widgetId);
			pref.setColorPickerListener(new ColorPickerPreference.ColorPickerListener() {
				@Override
				public void onColorChanged(int color) {
					textColorSummary.setText(ColorFormatter.format(color));
					ActivityWidgetConfig.this.refreshWidget();
				}

				@Override
				public void onPickerToggled(boolean show) {
				}
			});

			textColorSummary = (TextView) feature.findViewById(R.id.pref_widget_textcolor_summary);
			int mWidgetTextColor = ThemeManager.Settings.getTextColor(this, m_widgetId);
			if (mWidgetTextColor != 0) {
				textColorSummary.setText(ColorFormatter.format(mWidgetTextColor));
			}

			if (!show) {
				feature.setVisibility(show ? View.VISIBLE : View.GONE);
			}

		}
	}

	/**
	 * Main text font row for types 10, 20, 30 to 34 and 40 to 43. A click opens
	 * showTextFontDialog, and setupTextFontSummary fills in the label.
	 */
	public final void setupTextFont(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
			case 43:
				show = true;
				break;

			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_text_font);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			textFontLayout = (LinearLayout) feature;
			textFontSummary = (TextView) feature.findViewById(R.id.summary_widget_font);

			textFontLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showTextFontDialog();
				}
			});

			setupTextFontSummary();
		}
	}

	/**
	 * Main font size seek bar for types 10, 20, 30 to 34 and 40 to 43, on the direct-percent scale
	 * from 0% to 200%.
	 */
	public final void setupFontSize(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
			case 43:
				show = true;
				break;

			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_font_size);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			((TextView) feature.findViewById(android.R.id.title))
					.setText(getResources().getString(R.string.widget_config_font_size_title));

			final TextView summary = (TextView) feature.findViewById(android.R.id.summary);
			summary.setText(ThemeManager.Settings.getFontSize(this, m_widgetId) + "%");

			SeekBar fontSize = (SeekBar) feature.findViewById(R.id.seekBar);
			fontSize.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			fontSize.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_color_blue), PorterDuff.Mode.SRC_IN));
			fontSize.setMax(maxFontPercent);
			fontSize.setProgress(ThemeManager.Settings.getFontSize(this, m_widgetId));
			fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					refreshWidget();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					setTextIfNotNull(summary, progress + "%");
					ThemeManager.Settings.setFontSize(ActivityWidgetConfig.this, m_widgetId, progress);
				}
			});
		}

	}

	/**
	 * Use-background switch for types 10, 20, 30 to 34 and 40 to 42. A click stores the flag,
	 * shows or hides the background type and color rows, scrolls them into view when turning on,
	 * and refreshes.
	 */
	public final void setupUseBackground(int widget_type) {
		boolean show = false;

		switch (widget_type) {
			case 10:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 40:
			case 41:
			case 42:
				show = true;
				break;
			default:
				show = false;
		}

		View feature = findViewById(R.id.feature_use_background);
		if (feature != null) {
			feature.setVisibility(show ? View.VISIBLE : View.GONE);

			useBackgroundSwitch = (SwitchCompat) feature.findViewById(R.id.checkbox_widget_use_background);
			// The stored flag shows only for types that support a background; any other type
			// starts unchecked, which also keeps the type and color rows hidden. The stored value
			// itself is not changed here.
			useBackgroundSwitch.setChecked(ThemeManager.Settings.isUseBackground(this, m_widgetId) && show);
			useBackgroundSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ThemeManager.Settings.setUseBackground(ActivityWidgetConfig.this, m_widgetId, useBackgroundSwitch.isChecked());

					// backgroundTypeLayout and backgroundColorPref are assigned later in onCreate.
					// Clicks arrive only after that, so both are set by then.
					backgroundTypeLayout.setVisibility(useBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

					backgroundColorPref.setVisibility(useBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

					// scroll down
					if (useBackgroundSwitch.isChecked()) {
						final LinearLayout viewContainer = (LinearLayout) findViewById(R.id.group_background_settings_layout);
						final ScrollView scroll = (ScrollView) findViewById(R.id.activity_widget_config_scroll);
						for (int i = 0; i < viewContainer.getChildCount(); i++) {
							View child = viewContainer.getChildAt(i);
							if (child.getVisibility() == View.VISIBLE) {
								// The scroll is posted so it runs after the newly visible rows are
								// laid out, letting fullScroll reach the new bottom. One post is
								// queued for each visible child in the group.
								scroll.post(new Runnable() {
									@Override
									public void run() {
										scroll.fullScroll(View.FOCUS_DOWN);
									}
								});
							}
						}
					}

					ActivityWidgetConfig.this.refreshWidget();
				}
			});
		}
	}

	/**
	 * entries and values are parallel arrays: the stored type's value is found in values, and the
	 * entry at the same index is shown. An unknown value falls back to index 0 and is saved, so
	 * the summary, the dialog and the widget agree.
	 */
	public final void setupBackgroundTypeSummary() {
		String[] entries = getResources().getStringArray(R.array.widget_background_type_entries);
		String[] values = getResources().getStringArray(R.array.widget_background_type_values);

		String currentValue = ThemeManager.Settings.loadBackgroundType(this, m_widgetId).getValue();

		int selection = ThemeManager.indexOf(values, currentValue);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setBackgroundType(this, m_widgetId,
			ThemeManager.Settings.BackgroundTypeCodec.parse(values[0]));
		}

		backgroundTypeSummary.setText(entries[selection]);
	}

	/**
	 * Shows the stored clock font name in its own typeface. A name not in FontLoader's list is
	 * replaced by the first name and saved, so the list must hold at least one font.
	 */
	public final void setupClockFontSummary() {
		String[] fontNames = FontLoader.getFontNames();

		String clockFontName = ThemeManager.Settings.getClockFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, clockFontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setClockFont(this, m_widgetId, fontNames[0]);
		}

		customClockFontSummary.setText(fontNames[selection]);
		customClockFontSummary.setTypeface(FontLoader.getTypeface(fontNames[selection]));
	}

	/**
	 * Same resolution as setupClockFontSummary, applied to the main text font and its summary.
	 */
	public final void setupTextFontSummary() {
		String[] fontNames = FontLoader.getFontNames();

		String mfontName = ThemeManager.Settings.getFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, mfontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setFont(this, m_widgetId, fontNames[0]);
		}

		textFontSummary.setText(fontNames[selection]);
		textFontSummary.setTypeface(FontLoader.getTypeface(fontNames[selection]));
	}

	/**
	 * Same resolution as setupClockFontSummary, applied to the realtime font and its summary.
	 */
	public final void setupRealtimeFontSummary() {
		String[] fontNames = FontLoader.getFontNames();

		String realtimeFontName = ThemeManager.Settings.getRealtimeFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, realtimeFontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setRealtimeFont(this, m_widgetId, fontNames[0]);
		}

		realtimeFontSummary.setText(fontNames[selection]);
		realtimeFontSummary.setTypeface(FontLoader.getTypeface(fontNames[selection]));
	}

	/**
	 * Click handler set by setupDozeButton. It asks AppUtils to request the doze exemption.
	 */
	public final void onDozeClicked(View view){
		AppUtils.requestDozeExemption(this, true);
	}

	/**
	 * Queries every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER. The result is stored
	 * in launcherActivities and also returned.
	 */
	public final ArrayList<ResolveInfo> loadLauncherActivities(PackageManager pManager) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherActivities = (ArrayList<ResolveInfo>) pManager.queryIntentActivities(intent, 0);
		return launcherActivities;
	}

	/**
	 * Used by the seek bar listeners, which capture their summary views from the layout.
	 */
	public final void setTextIfNotNull(TextView tv, String text) {
		if (tv != null)
			tv.setText(text);
	}

	/**
	 * Opens an app picker over launcherActivities for one click key. It preselects the first entry
	 * matching the stored intent, or none (-1) when nothing matches. Choosing an app updates that
	 * key's summary row and stores the app's component name as the new click target.
	 */
	public final void showClickIntentDialog(final String clickKey) {
		AppPickerDialog.Builder builder =
		new AppPickerDialog.Builder(ActivityWidgetConfig.this, packageManager, launcherActivities);

		Intent currentIntent = ThemeManager.Settings.getClickIntent(this, clickKey);
		int selectedIndex = -1;
		for (int j = 0; j < launcherActivities.size(); j++) {
			ResolveInfo ri = launcherActivities.get(j);
			if (AppUtils.matchesIntent(AppUtils.getComponentName(ri), currentIntent)) {
				selectedIndex = j;
				break;
			}
		}

		final AppPickerDialog picker = AppPickerDialog.newInstance(R.string.widget_config_click_apps, selectedIndex);
		picker.setAdapter(builder);
		picker.setOnAppSelectedListener(new AppPickerDialog.OnAppSelectedListener() {
			@Override
			public void onAppSelected(int position) {
				// Update the preview
				TextView summary = null;
				// Keys other than these four still store the choice but update no summary.
				switch (clickKey) {
					case "weather_icon":
						summary = weatherIconClickSummary;
						break;
					case "date":
						summary = dateClickSummary;
						break;
					case "temp":
						summary = temperatureClickSummary;
						break;
					case "clock":
						summary = clockClickSummary;
						break;
					default:
						break;
				}

				if (summary != null) {
					summary.setText(builder.getItem(position).getLabel());
				}

				// Update settings
				ThemeManager.Settings.setClickIntent(ActivityWidgetConfig.this, clickKey,
				AppUtils.getComponentName(builder.getItem(position).getResolveInfo()));
			}
		});
		picker.show(getFragmentManager(), "mWidgetClick");
	}

	/**
	 * Finds the current index the same way setupBackgroundTypeSummary does, then offers the
	 * entries list. The chosen index is mapped to values[index], parsed by BackgroundTypeCodec and
	 * stored, so entries and values must share order and length. Picking index 2, for example,
	 * stores values[2] and shows entries[2].
	 */
	public final void showBackgroundTypeDialog() {
		final String[] entries = getResources().getStringArray(R.array.widget_background_type_entries);
		final String[] values = getResources().getStringArray(R.array.widget_background_type_values);

		String currentValue = ThemeManager.Settings.loadBackgroundType(this, m_widgetId).getValue();

		int selection = ThemeManager.indexOf(values, currentValue);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setBackgroundType(this, m_widgetId,
			ThemeManager.Settings.BackgroundTypeCodec.parse(values[0]));
		}

		ListDialogFragment dialog =
				ListDialogFragment.ofResource(R.string.widget_config_background_type_title,
						R.array.widget_background_type_entries, selection);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				ThemeManager.Settings.setBackgroundType(ActivityWidgetConfig.this, m_widgetId,
				ThemeManager.Settings.BackgroundTypeCodec.parse(values[selectedIndex]));

				backgroundTypeSummary.setText(entries[selectedIndex]);
				ActivityWidgetConfig.this.refreshWidget();
			}
		});
		dialog.show(getFragmentManager(), "mWidgetBackgroundType");
	}

	/**
	 * Searchable list of every FontLoader font with the stored clock font preselected, falling
	 * back to index 0 and saving it. The chosen index picks from the same fontNames array, and the
	 * listener stores it, restyles the summary and refreshes.
	 */
	public final void showClockFontDialog() {
		String[] fontNames = FontLoader.getFontNames();

		String clockfontName = ThemeManager.Settings.getClockFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, clockfontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setClockFont(this, m_widgetId, fontNames[0]);
		}

		ListDialogFragment dialog =
				ListDialogFragment.of(getResources().getString(R.string.widget_config_clock_font_title), fontNames, selection);
		dialog.setSearchable(true);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				ThemeManager.Settings.setClockFont(ActivityWidgetConfig.this, m_widgetId, fontNames[selectedIndex]);
				customClockFontSummary.setText(fontNames[selectedIndex]);
				customClockFontSummary.setTypeface(FontLoader.getTypeface(fontNames[selectedIndex]));
				ActivityWidgetConfig.this.refreshWidget();
			}
		});
		dialog.show(getFragmentManager(), "mWidgetClockFont");
	}

	/**
	 * Lists each pattern from widget_dateformat_values rendered for the current moment, so the
	 * choice is made by example. The chosen index maps back to the raw pattern, and the pattern is
	 * what gets stored. A stored pattern not in the list falls back to the first one and is saved.
	 */
	public final void showDateFormatDialog() {
		final String[] dateFormatValues = getResources().getStringArray(R.array.widget_dateformat_values);

		CharSequence[] mFormattedValues = dateFormatValues.clone();
		for (int i = 0; i < dateFormatValues.length; i++) {
			mFormattedValues[i] = DateFormat.format(dateFormatValues[i], new Date());
		}

		String currentDateFormat = ThemeManager.Settings.getDateFormat(this, m_widgetId);
		int selection = ThemeManager.indexOf(dateFormatValues, currentDateFormat);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setDateFormat(this, m_widgetId, dateFormatValues[0]);
		}

		ListDialogFragment dialog =
				ListDialogFragment.of(getResources().getString(R.string.widget_config_dateformat_title), mFormattedValues, selection);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				ThemeManager.Settings.setDateFormat(ActivityWidgetConfig.this, m_widgetId,
				dateFormatValues[selectedIndex]);
				dateFormatSummary
						.setText(DateFormat.format(dateFormatValues[selectedIndex], new Date()));
				ActivityWidgetConfig.this.refreshWidget();
			}
		});
		dialog.show(getFragmentManager(), "mWidgetDateFormat");
	}

	/**
	 * Searchable main font list, handled like showClockFontDialog but stored through setFont.
	 */
	public final void showTextFontDialog() {
		String[] fontNames = FontLoader.getFontNames();

		String fontName = ThemeManager.Settings.getFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, fontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setFont(this, m_widgetId, fontNames[0]);
		}

		ListDialogFragment dialog =
				ListDialogFragment.of(getResources().getString(R.string.widget_config_font_title), fontNames, selection);
		dialog.setSearchable(true);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				ThemeManager.Settings.setFont(ActivityWidgetConfig.this, m_widgetId, fontNames[selectedIndex]);
				textFontSummary.setText(fontNames[selectedIndex]);
				textFontSummary.setTypeface(FontLoader.getTypeface(fontNames[selectedIndex]));
				ActivityWidgetConfig.this.refreshWidget();
			}
		});
		dialog.show(getFragmentManager(), "mWidgetFont");
	}

	/**
	 * Searchable realtime font list, handled like showClockFontDialog but stored through
	 * setRealtimeFont.
	 */
	public final void showRealtimeFontDialog() {
		String[] fontNames = FontLoader.getFontNames();

		String realtimeFontName = ThemeManager.Settings.getRealtimeFont(this, m_widgetId);
		int selection = ThemeManager.indexOf(fontNames, realtimeFontName);
		if (selection == -1) {
			selection = 0;
			ThemeManager.Settings.setRealtimeFont(this, m_widgetId, fontNames[0]);
		}

		ListDialogFragment dialog =
				ListDialogFragment.of(getResources().getString(R.string.widget_config_realtime_font_title), fontNames, selection);
		dialog.setSearchable(true);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int selectedIndex) {
				ThemeManager.Settings.setRealtimeFont(ActivityWidgetConfig.this, m_widgetId, fontNames[selectedIndex]);
				realtimeFontSummary.setText(fontNames[selectedIndex]);
				realtimeFontSummary
						.setTypeface(FontLoader.getTypeface(fontNames[selectedIndex]));
				ActivityWidgetConfig.this.refreshWidget();
			}
		});
		dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
	}

	/**
	 * Sends the update broadcast at once, then rebuilds the preview after 1000 ms, so the rebuild
	 * always follows the broadcast. Every setting change on this screen ends here.
	 */
	public final void refreshWidget() {
		sendBroadcast(createWidgetIntent());

		// new Handler() binds to the calling thread's looper, the main thread for these UI
		// callbacks. Each call posts its own delayed rebuild, so several quick changes rebuild the
		// preview several times.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int mWidgetId = m_widgetId;
				loadWidgetPreview(mWidgetId);
			}
		}, 1000);
	}

	/**
	 * Saves this widget's settings through ThemeManager.Settings.backup and confirms with a toast.
	 */
	public final void backupSettings() {
		ThemeManager.Settings.backup(this, m_widgetId);
		Toast.makeText(this, R.string.widget_config_backup_done, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Runs the backup when a permission result for request code 5 reports every permission
	 * granted. Other request codes are only passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 5) {
			if (DeviceCheck.isAllGranted(grantResults)) {
				backupSettings();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The doze button is set up on every resume, not once in onCreate, so it reflects the current
	 * doze availability.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setupDozeButton();
	}

}
