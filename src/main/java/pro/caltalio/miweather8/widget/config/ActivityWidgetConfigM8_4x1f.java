/*
 * Configures one home-screen weather widget instance, chosen by the widget id passed in the launch
 * intent. onCreate reads each stored option from WidgetSettings.PrefsStore and wires switches,
 * seek bars, color pickers and choice dialogs that write every change straight back to that store.
 * After most changes it calls refreshWidgetDelayed, which broadcasts an update to
 * AppWidgetProvider_4x1f and rebuilds the live preview a second later. The preview is an
 * AppWidgetHostView created through the shared appWidgetHost field, laid over a wallpaper image
 * that loads on a worker thread. Leaving through the apply button, back or finishWithoutSave all
 * goes through updateWidgetAndFinish, which sends the same update broadcast and sets the activity
 * result.
 */
package pro.caltalio.miweather8.widget.config;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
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
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x1f.AppWidgetProvider_4x1f;

import unnamed.BaseActivity;
import unnamed.ChoiceDialog;
import unnamed.SingleChoiceDialog;
import unnamed.ColorFormatter;
import unnamed.ColorUtils;
import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.IntentMatcher;
import unnamed.PermissionHelper;
import unnamed.WallpaperLoader;
import unnamed.WidgetSettings;

public class ActivityWidgetConfigM8_4x1f extends unnamed.BaseActivity
{
	/**
	 * Starts at 0, the value of AppWidgetManager.INVALID_APPWIDGET_ID, so a launch without extras
	 * is rejected in onCreate. Almost every PrefsStore call, preference key and broadcast in this
	 * activity is scoped by this id.
	 */
	public int appWidgetId = 0;
	/**
	 * Created in onCreate with host id 1777 before the first showPreview call, which needs it
	 * non-null; the delete handler recreates it with the same id if it is missing.
	 */
	public AppWidgetHost appWidgetHost = null;
	/**
	 * Summary labels for the four tap targets (clock, weather icon, date, temperature) are filled
	 * from stored click intents in onCreate and rewritten by openWidgetChooser; dateFormatView
	 * shows the current date rendered with the chosen pattern.
	 */
	public TextView
		clockLabel,
		weatherIconLabel,
		dateLabel,
		tempLabel,
		dateFormatView;
	/**
	 * Cached launcher activity list. Both the label lookups in onCreate and the chooser adapter
	 * index into this same list, so a position found in one matches the row shown in the other.
	 */
	public ArrayList<ResolveInfo> launcherActivities = null;
	public PackageManager packageManager;
	/**
	 * Visibility of clockSettingsLayout follows clockSwitch, and visibility of
	 * backgroundTypeLayout follows customBackgroundSwitch, both at startup and on every click.
	 */
	public LinearLayout 
		fontLayout,
		realTimeFontLayout,
		clockSettingsLayout,
		backgroundTypeLayout;
	/**
	 * previewContainer holds the hosted widget view; previewImage sits behind it showing the
	 * wallpaper, and showPreview sets its height to match the widget.
	 */
	public FrameLayout previewContainer = null;
	public ImageView previewImage = null;
	/**
	 * Font views show the chosen font name drawn in that font; the color views show formatted
	 * color text only when the stored color is non-zero, otherwise they keep the layout's text.
	 */
	public TextView
		clockFontView,
		fontView,
		realTimeFontView,
		clockColorView = null,
		textColorView = null,
		backgroundColorView,
		backgroundTypeView;
	/**
	 * Held in a field because the custom background switch listener toggles its visibility
	 * together with backgroundTypeLayout.
	 */
	public ColorPickerPreference backgroundColorPicker;
	
	/**
	 * Each switch is initialised from the store and writes its new state on click;
	 * transparentSwitch is read and written without appWidgetId, unlike the others.
	 */
	public Switch 
		clockSwitch = null,
		dateSwitch = null,
		shadowSwitch = null,
		outlineSwitch = null,
		blurSwitch = null,
		transparentSwitch = null,
		customBackgroundSwitch = null;

	/**
	 * Handler for the apply button: it pushes a fresh layout to the widget, broadcasts the update
	 * and finishes with RESULT_OK.
	 */
	public View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateWidgetAndFinish(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With no extras appWidgetId stays 0 and the invalid-id check below ends the activity.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

		// The result is set to RESULT_CANCELED before anything else, so every exit that does not
		// pass through updateWidgetAndFinish (the invalid-id return, the delete button) reports a
		// cancel carrying the widget id.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_CANCELED, resultValue);

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		// The layout must be inflated before any findViewById call below.
		setContentView(R.layout.activity_settings_widget_4x1f);

		findViewById(R.id.settings_apply).setOnClickListener(saveClickListener);

		packageManager = getPackageManager();

		// queryLauncherActivities also assigns the field itself; the list must exist before the
		// click-target loops further down iterate over it.
		if (launcherActivities == null)
			launcherActivities = queryLauncherActivities(packageManager);

		// The listener uses clockSettingsLayout, which is assigned a few lines below; this works
		// because clicks can only arrive after onCreate has returned.
		clockSwitch = (Switch)findViewById(R.id.widget_clock_switch);
		clockSwitch.setChecked(WidgetSettings.PrefsStore.isClockEnabled(this, appWidgetId));
		clockSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setClockEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, clockSwitch.isChecked());
					clockSettingsLayout.setVisibility(clockSwitch.isChecked() ? View.VISIBLE : View.GONE);
					refreshWidgetDelayed();
				}
			});

		clockSettingsLayout = (LinearLayout)findViewById(R.id.widget_clock_settings);
		clockFontView = (TextView)findViewById(R.id.widget_clock_font_current);
		clockSettingsLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					openClockFontDialog();
				}
			});
		clockSettingsLayout.setVisibility(clockSwitch.isChecked() ? View.VISIBLE: View.GONE);
		// Must run after clockFontView is assigned, since it writes the current font name and
		// typeface into that view.
		initClockFont();
		
		clockColorView = (TextView)findViewById(R.id.widget_clock_font_color_view);
		int colorValue = WidgetSettings.PrefsStore.getClockFontColor(this, appWidgetId);
		// Zero is treated as "no stored color" and leaves the placeholder text untouched.
		if(colorValue != 0){
			clockColorView.setText(ColorFormatter.format(colorValue));
		}
		ColorPickerPreference clockColorPicker = (ColorPickerPreference)findViewById(R.id.widget_clock_font_color);
		// The preference key is suffixed with appWidgetId so that each widget instance gets its
		// own clock color entry.
		clockColorPicker.bindPreference("pro.caltalio.miweather8.Widget", "widget_clock_font_color_" + appWidgetId);
		clockColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
				@Override
				public void onColorChanged(int color) {
					clockColorView.setText(ColorFormatter.format(color));
					refreshWidgetDelayed();
				}

				@Override
				public void onStateChanged(boolean cancelled) {}

			});

		// Final so the anonymous listener can read the switch's checked state when it stores the
		// system-font flag.
		final Switch systemFontSwitch = (Switch)findViewById(R.id.widget_clock_system_font_switch);
		systemFontSwitch.setChecked(WidgetSettings.PrefsStore.isSystemClockFont(this, appWidgetId));
		systemFontSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setSystemClockFont(ActivityWidgetConfigM8_4x1f.this, appWidgetId, systemFontSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
			
		fontLayout = (LinearLayout)findViewById(R.id.widget_font_layout);
		fontView = (TextView)findViewById(R.id.widget_current_font);
		fontLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					openFontDialog();
				}
			});
		// Must run after fontView is assigned; it also repairs a stored font name that is no
		// longer in the font list.
		initFont();
		
		ColorPickerPreference textColorPicker = (ColorPickerPreference)findViewById(R.id.widget_text_font_color);
		textColorPicker.bindPreference("pro.caltalio.miweather8.Widget", "widget_text_color_" + appWidgetId);
		// textColorView is assigned further down, before any color callback can fire, so the
		// listener sees a non-null view.
		textColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener(){
				@Override
				public void onColorChanged(int color) {
					textColorView.setText(ColorFormatter.format(color));
					refreshWidgetDelayed();
				}

				@Override
				public void onStateChanged(boolean p1) {}
				
			});
		
		realTimeFontLayout = (LinearLayout)findViewById(R.id.widget_real_time_font_layout);
		realTimeFontView = (TextView)findViewById(R.id.widget_real_time_current_font);
		realTimeFontLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					openRealTimeFontDialog();
				}
			});
		// Same repair-and-display pattern as initFont, for the real-time font setting.
		initRealTimeFont();
		
		textColorView = (TextView)findViewById(R.id.widget_text_color_view);
		int textColorValue = WidgetSettings.PrefsStore.getTextColor(this, appWidgetId);
		// Zero again means no stored color, so the label keeps its layout default.
		if(textColorValue != 0)
			textColorView.setText(ColorFormatter.format(textColorValue));
		
		dateSwitch = (Switch)findViewById(R.id.widget_date_switch);
		dateSwitch.setChecked(WidgetSettings.PrefsStore.isDateEnabled(this, appWidgetId));
		dateSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){
					WidgetSettings.PrefsStore.setDateEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, dateSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
			
		shadowSwitch = (Switch)findViewById(R.id.widget_shadow_switch);
		shadowSwitch.setChecked(WidgetSettings.PrefsStore.isShadowEnabled(this, appWidgetId));
		shadowSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setShadowEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, shadowSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
			
		outlineSwitch = (Switch)findViewById(R.id.widget_outline_switch);
		outlineSwitch.setChecked(WidgetSettings.PrefsStore.isOutlineEnabled(this, appWidgetId));
		outlineSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setOutlineEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, outlineSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
			
		blurSwitch = (Switch)findViewById(R.id.widget_blur_switch);
		blurSwitch.setChecked(WidgetSettings.PrefsStore.isBlurEnabled(this, appWidgetId));
		blurSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setBlurEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, blurSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
		
		transparentSwitch = (Switch)findViewById(R.id.widget_transparent_switch);
		// Unlike the other switches, this setting is stored without the widget id.
		transparentSwitch.setChecked(WidgetSettings.PrefsStore.isTransparentEnabled(this));
		transparentSwitch.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					WidgetSettings.PrefsStore.setTransparentEnabled(ActivityWidgetConfigM8_4x1f.this, transparentSwitch.isChecked());
					refreshWidgetDelayed();
				}
			});
		
		customBackgroundSwitch = (Switch)findViewById(R.id.widget_background_enable_switch);
		customBackgroundSwitch.setChecked(WidgetSettings.PrefsStore.isCustomBackgroundEnabled(this, appWidgetId));
		// Showing the custom background options also triggers a scroll so that the newly visible
		// controls come into view.
		customBackgroundSwitch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					WidgetSettings.PrefsStore.setCustomBackgroundEnabled(ActivityWidgetConfigM8_4x1f.this, appWidgetId, customBackgroundSwitch.isChecked());
					backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
					backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
					
					// Scroll down so the newly shown options come into view
					if(customBackgroundSwitch.isChecked()){
						LinearLayout appSettingsLayout = (LinearLayout)findViewById(R.id.settings_widget_app_settings);
						final ScrollView scrollView = (ScrollView)ActivityWidgetConfigM8_4x1f.this.findViewById(R.id.widget_settings_scroll);
						// A scroll is posted for each visible child; posting defers fullScroll
						// until after the layout pass, so the height of the newly shown views is
						// already measured.
						for(int i = 0; i < appSettingsLayout.getChildCount(); i++){
							if(appSettingsLayout.getChildAt(i).getVisibility() == View.VISIBLE)
								scrollView.post(new Runnable(){
										@Override
										public void run()
										{
											scrollView.fullScroll(View.FOCUS_DOWN);
										}
									});
						}
					}
					
					// The store is written before the refresh, so the broadcast redraws the widget
					// with the new background setting.
					refreshWidgetDelayed();
				}
			});
			
		backgroundTypeLayout = (LinearLayout)findViewById(R.id.widget_background_type_layout);
		backgroundTypeView = (TextView)findViewById(R.id.widget_background_type_view);
		backgroundTypeLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					openBackgroundTypeDialog();
				}
			});
		// Needs backgroundTypeView to be assigned first; it writes the label for the stored border
		// mode.
		initBackgroundType();
		// Initial visibility mirrors the stored custom-background flag, matching what the switch
		// listener does on click.
		backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
		
		backgroundColorPicker = (ColorPickerPreference)findViewById(R.id.widget_background_color);
		// Per-instance key, built the same way as the clock and text color keys.
		backgroundColorPicker.bindPreference("pro.caltalio.miweather8.Widget", "widget_background_color_" + appWidgetId);
		backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener(){
				@Override
				public void onColorChanged(int color) {
					backgroundColorView.setText(ColorFormatter.format(color));
					refreshWidgetDelayed();
				}
				@Override
				public void onStateChanged(boolean p1) {}
			});
		// The picker starts hidden unless a custom background is enabled, mirroring
		// backgroundTypeLayout above.
		backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
		
		backgroundColorView = (TextView)findViewById(R.id.widget_background_color_view);
		int backgroundColorValue = WidgetSettings.PrefsStore.getBackgroundColor(this, appWidgetId);
		// Zero leaves the default label, as with the other color views.
		if(backgroundColorValue != 0)
			backgroundColorView.setText(ColorFormatter.format(backgroundColorValue));
		
		// Each slider row reuses a layout with the platform title and summary ids plus a seek_bar
		// child, filled in the same order: title, summary text, tint, range, progress, listener.
		RelativeLayout backgroundOpacity = (RelativeLayout)findViewById(R.id.widget_background_opacity);
		TextView backgroundOpacityTitle = (TextView)backgroundOpacity.findViewById(android.R.id.title);
		backgroundOpacityTitle.setText(getResources().getString(R.string.widget_background_opacity));
		final TextView backgroundOpacitySummary = (TextView)backgroundOpacity.findViewById(android.R.id.summary);
		// The summary shows the raw stored value followed by a percent sign, the same value the
		// bar starts at.
		backgroundOpacitySummary.setText(String.valueOf(WidgetSettings.PrefsStore.getBackgroundOpacity(this, appWidgetId)) + "%");
		SeekBar backgroundOpacitySeekBar = (SeekBar)backgroundOpacity.findViewById(R.id.seek_bar);
		// SRC_IN replaces the drawable's color with material_blue while keeping its alpha, so both
		// the track and the thumb turn blue.
		backgroundOpacitySeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		backgroundOpacitySeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		// Range is 0 to 200 and the stored value equals the progress; for example, dragging to 150
		// shows "150%" and stores 150.
		backgroundOpacitySeekBar.setMax(200);
		backgroundOpacitySeekBar.setProgress(WidgetSettings.PrefsStore.getBackgroundOpacity(this, appWidgetId));
		backgroundOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{
					// The value is stored on every step of the drag, but the widget is refreshed
					// only in onStopTrackingTouch, so a drag sends one broadcast instead of one
					// per step.
					setLabel(backgroundOpacitySummary, String.valueOf(p2) + "%");
					WidgetSettings.PrefsStore.setBackgroundOpacity(ActivityWidgetConfigM8_4x1f.this, appWidgetId, p2 * 1 + 0);
				}

				@Override
				public void onStartTrackingTouch(SeekBar p1) {}
				
				@Override
				public void onStopTrackingTouch(SeekBar p1){
					refreshWidgetDelayed();
				}
				
			});
			
		// Shadow opacity uses the same 0 to 200 mapping as background opacity: progress is stored
		// unchanged.
		RelativeLayout shadowOpacity = (RelativeLayout)findViewById(R.id.widget_shadow_opacity);
		TextView shadowOpacityTitle = (TextView)shadowOpacity.findViewById(android.R.id.title);
		shadowOpacityTitle.setText(getResources().getString(R.string.widget_shadow_opacity));
		final TextView shadowOpacitySummary = (TextView)shadowOpacity.findViewById(android.R.id.summary);
		shadowOpacitySummary.setText(String.valueOf(WidgetSettings.PrefsStore.getShadowOpacity(this, appWidgetId)) + "%");
		SeekBar shadowOpacitySeekBar = (SeekBar)shadowOpacity.findViewById(R.id.seek_bar);
		shadowOpacitySeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		shadowOpacitySeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		shadowOpacitySeekBar.setMax(200);
		shadowOpacitySeekBar.setProgress(WidgetSettings.PrefsStore.getShadowOpacity(this, appWidgetId));
		shadowOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{
					setLabel(shadowOpacitySummary, String.valueOf(p2) + "%");
					WidgetSettings.PrefsStore.setShadowOpacity(ActivityWidgetConfigM8_4x1f.this, appWidgetId, p2 * 1 + 0);
				}

				@Override
				public void onStartTrackingTouch(SeekBar p1) {}
				
				@Override
				public void onStopTrackingTouch(SeekBar p1){
					refreshWidgetDelayed();
				}
				
			});

		// Background slope follows the same 0 to 200 pattern, with a percent suffix in the
		// summary.
		RelativeLayout backgroundSlope = (RelativeLayout)findViewById(R.id.widget_background_slope);
		TextView backgroundSlopeTitle = (TextView)backgroundSlope.findViewById(android.R.id.title);
		backgroundSlopeTitle.setText(getResources().getString(R.string.widget_background_slope));
		final TextView backgroundSlopeSummary = (TextView)backgroundSlope.findViewById(android.R.id.summary);
		backgroundSlopeSummary.setText(String.valueOf(WidgetSettings.PrefsStore.getBackgroundSlope(this, appWidgetId)) + "%");
		SeekBar backgroundSlopeSeekBar = (SeekBar)backgroundSlope.findViewById(R.id.seek_bar);
		backgroundSlopeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		backgroundSlopeSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		backgroundSlopeSeekBar.setMax(200);
		backgroundSlopeSeekBar.setProgress(WidgetSettings.PrefsStore.getBackgroundSlope(this, appWidgetId));
		backgroundSlopeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{
					setLabel(backgroundSlopeSummary, String.valueOf(p2) + "%");
					WidgetSettings.PrefsStore.setBackgroundSlope(ActivityWidgetConfigM8_4x1f.this, appWidgetId, p2 * 1 + 0);
				}

				@Override
				public void onStartTrackingTouch(SeekBar p1) {}
				
				@Override
				public void onStopTrackingTouch(SeekBar p1){
					refreshWidgetDelayed();
				}
				
			});

		// Border width is also stored as the raw 0 to 200 progress and labelled with a percent
		// sign.
		RelativeLayout borderWidth = (RelativeLayout)findViewById(R.id.widget_border_width);
		TextView borderWidthTitle = (TextView)borderWidth.findViewById(android.R.id.title);
		borderWidthTitle.setText(getResources().getString(R.string.widget_border_width));
		final TextView borderWidthSummary = (TextView)borderWidth.findViewById(android.R.id.summary);
		borderWidthSummary.setText(String.valueOf(WidgetSettings.PrefsStore.getBorderWidth(this, appWidgetId)) + "%");
		SeekBar borderWidthSeekBar = (SeekBar)borderWidth.findViewById(R.id.seek_bar);
		borderWidthSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		borderWidthSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		borderWidthSeekBar.setMax(200);
		borderWidthSeekBar.setProgress(WidgetSettings.PrefsStore.getBorderWidth(this, appWidgetId));
		borderWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{
					setLabel(borderWidthSummary, String.valueOf(p2) + "%");
					WidgetSettings.PrefsStore.setBorderWidth(ActivityWidgetConfigM8_4x1f.this, appWidgetId, p2 * 1 + 0);
				}

				@Override
				public void onStartTrackingTouch(SeekBar p1) {}
				
				@Override
				public void onStopTrackingTouch(SeekBar p1){
					refreshWidgetDelayed();
				}
				
			});

		final RelativeLayout battLevel = (RelativeLayout)findViewById(R.id.widget_batt_level);
		// The battery level row is hidden only when the layout contains it; a missing view is
		// skipped.
		if(battLevel != null)
			battLevel.setVisibility(View.GONE);

		RelativeLayout widgetTextScale = (RelativeLayout)findViewById(R.id.widget_text_scale);
		TextView widgetTextScaleTitle = (TextView)widgetTextScale.findViewById(android.R.id.title);
		widgetTextScaleTitle.setText(R.string.widget_text_scale);
		final TextView widgetTextScaleSummary = (TextView)widgetTextScale.findViewById(android.R.id.summary);
		widgetTextScaleSummary.setText(String.valueOf(WidgetSettings.PrefsStore.getTextScale(this, appWidgetId)) + "%");
		SeekBar widgetTextScaleSeekBar = (SeekBar)widgetTextScale.findViewById(R.id.seek_bar);
		widgetTextScaleSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		widgetTextScaleSeekBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.material_blue), PorterDuff.Mode.SRC_IN));
		// Twenty steps of 5 starting at 50: progress 0 gives 50%, progress 10 gives 100% and
		// progress 20 gives 150%.
		widgetTextScaleSeekBar.setMax(20);
		// Reverse mapping of the listener's formula: a stored 100 gives (100 - 50) / 5 = 10.
		// Integer division drops remainders, so a stored 52 also gives 0.
		widgetTextScaleSeekBar.setProgress((WidgetSettings.PrefsStore.getTextScale(this, appWidgetId) - 50) / 5);
		widgetTextScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar p1, int p2, boolean p3)
				{
					setLabel(widgetTextScaleSummary, String.valueOf(p2 * 5 + 50) + "%");
					// The stored scale is always 50 plus a multiple of 5, between 50 and 150.
					WidgetSettings.PrefsStore.setTextScale(ActivityWidgetConfigM8_4x1f.this, appWidgetId, p2 * 5 + 50);
				}

				@Override
				public void onStartTrackingTouch(SeekBar p1) {}

				@Override
				public void onStopTrackingTouch(SeekBar p1){
					refreshWidgetDelayed();
				}

			});
		
		TextView sectionTitle = (TextView)findViewById(R.id.settings_widget_app_settings_title);
		sectionTitle.setText(R.string.settings_widget_app_settings);
		
		// Each tap-target row defaults to the "do nothing" label and is replaced by the first
		// launcher activity whose intent matches the stored click intent.
		LinearLayout clockLayout = (LinearLayout)findViewById(R.id.widget_clock_app_settings);
		((TextView)clockLayout.findViewById(android.R.id.title)).setText(R.string.widget_clock_app_title);
		clockLabel = (TextView)clockLayout.findViewById(android.R.id.summary);
		clockLabel.setText(R.string.widget_do_nothing);
		// Click intents are looked up by key alone, without appWidgetId.
		Intent clockIntent = WidgetSettings.PrefsStore.getClickIntent(this, "clock");
		for(int i = 0; i < launcherActivities.size(); i++){
			ResolveInfo info = launcherActivities.get(i);
			if(IntentMatcher.matches(IntentMatcher.fromResolveInfo(info), clockIntent)){
				clockLabel.setText(info.loadLabel(packageManager));
				break;
			}
		}
		clockLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){
					openWidgetChooser("clock");
				}
			});
			
		// Same lookup as the clock row, using the "date" key.
		LinearLayout dateLayout = (LinearLayout)findViewById(R.id.widget_date_app_settings);
		((TextView)dateLayout.findViewById(android.R.id.title)).setText(R.string.widget_date_app_title);
		dateLabel = (TextView)dateLayout.findViewById(android.R.id.summary);
		dateLabel.setText(R.string.widget_do_nothing);
		Intent dateIntent = WidgetSettings.PrefsStore.getClickIntent(this, "date");
		for(int i = 0; i < launcherActivities.size(); i++){
			ResolveInfo info = launcherActivities.get(i);
			if(IntentMatcher.matches(IntentMatcher.fromResolveInfo(info), dateIntent)){
				dateLabel.setText(info.loadLabel(packageManager));
				break;
			}
		}
		dateLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){ 
					openWidgetChooser("date");
				}
			});
		
		// Same lookup, using the "weather_icon" key.
		LinearLayout weatherIconLayout = (LinearLayout)findViewById(R.id.widget_weather_icon_app_settings);
		((TextView)weatherIconLayout.findViewById(android.R.id.title)).setText(R.string.widget_weather_icon_app_title);
		weatherIconLabel = (TextView)weatherIconLayout.findViewById(android.R.id.summary);
		weatherIconLabel.setText(R.string.widget_do_nothing);
		Intent weatherIconIntent = WidgetSettings.PrefsStore.getClickIntent(this, "weather_icon");
		for(int i = 0; i < launcherActivities.size(); i++){
			ResolveInfo info = launcherActivities.get(i);
			if(IntentMatcher.matches(IntentMatcher.fromResolveInfo(info), weatherIconIntent)){
				weatherIconLabel.setText(info.loadLabel(packageManager));
				break;
			}
		}
		
		weatherIconLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){
					openWidgetChooser("weather_icon");
				}
			});
			
		// Same lookup, using the "temp" key.
		LinearLayout tempLayout = (LinearLayout)findViewById(R.id.widget_temp_app_settings);
		((TextView)tempLayout.findViewById(android.R.id.title)).setText(R.string.widget_temp_app_title);
		tempLabel = (TextView)tempLayout.findViewById(android.R.id.summary);
		tempLabel.setText(R.string.widget_do_nothing);
		Intent tempIntent = WidgetSettings.PrefsStore.getClickIntent(this, "temp");
		for(int i = 0; i < launcherActivities.size(); i++){
			ResolveInfo info = launcherActivities.get(i);
			if(IntentMatcher.matches(IntentMatcher.fromResolveInfo(info), tempIntent)){
				tempLabel.setText(info.loadLabel(packageManager));
				break;
			}
		} 
		tempLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1) {
					openWidgetChooser("temp");
				}
			});
		
		LinearLayout dateFormatLayout = (LinearLayout)findViewById(R.id.widget_date_format_layout);
		dateFormatView = (TextView)findViewById(R.id.widget_date_format_view);
		dateFormatLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View p1){
					openDateFormatDialog();
				}
			});
		String dateFormat = WidgetSettings.PrefsStore.getDateFormat(this, appWidgetId);
		// The summary shows today's date formatted with the stored pattern instead of the pattern
		// text itself.
		dateFormatView.setText(DateFormat.format(dateFormat, new Date()));

		ImageView saveView = (ImageView)findViewById(R.id.settings_save);
		ImageView updateView = (ImageView)findViewById(R.id.settings_update);
		saveView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// When checkPermission returns false, nothing is saved here;
					// onRequestPermissionsResult with request code 2 runs saveAndNotify once the
					// results are all granted.
					if (PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1f.this))
						saveAndNotify();
				}
			});

		updateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Only the toast text depends on checkTransparent; the refresh runs in both
					// cases.
					boolean isTransparent = WidgetSettings.PrefsStore.checkTransparent(ActivityWidgetConfigM8_4x1f.this, appWidgetId);
					if (isTransparent)
						Toast.makeText(ActivityWidgetConfigM8_4x1f.this, R.string.settings_widget_updated_transparent, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(ActivityWidgetConfigM8_4x1f.this, R.string.settings_widget_updated, Toast.LENGTH_SHORT).show();
					refreshWidgetDelayed();
				}
			});

		ImageView deleteView = (ImageView)findViewById(R.id.settings_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Creates the host on demand with the same host id used in onCreate, then releases
				// this widget id and finishes while the result is still RESULT_CANCELED.
				if (appWidgetHost == null)
					appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
				appWidgetHost.deleteAppWidgetId(appWidgetId);
				finish();
			}
		});

		// Must exist before showPreview below, which creates the host view through it.
		appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
		previewContainer = (FrameLayout)findViewById(R.id.widgetPreview);
		previewImage = (ImageView)findViewById(R.id.widgetPreviewImage);

		// The wallpaper loads asynchronously, so the preview is shown at once and the background
		// is applied later in onPostExecute.
		loadBackgroundAsync();

		showPreview(appWidgetId);
	}
	
	/**
	 * When isNeedToUpdate is true, a new RemoteViews of the widget layout with no changes applied
	 * replaces the widget's current views first. Then the provider update broadcast redraws the
	 * widget, and RESULT_OK with the id lets the host keep the widget. Back and finishWithoutSave
	 * pass false, but they still report RESULT_OK.
	 */
	public final void updateWidgetAndFinish(boolean isNeedToUpdate)
	{
		if (isNeedToUpdate){
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_weather_holo_4x1f);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		Intent resultValue = buildUpdateIntent();
		sendBroadcast(resultValue);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Builds a live copy of the widget inside previewContainer. It is called at the end of
	 * onCreate and again one second after each refreshWidgetDelayed call.
	 */
	public final void showPreview(int appWidgetId)
	{
		final Context appContext = getApplicationContext();
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
		// getAppWidgetInfo returns null for an id that is not bound to a provider; in that case
		// nothing is shown and the old preview stays.
		final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		if (appWidgetInfo != null)
		{
			AppWidgetHostView hostView = appWidgetHost.createView(appContext, appWidgetId, appWidgetInfo);
			int minWidth = appWidgetInfo.minWidth;
			int minHeight = appWidgetInfo.minHeight;

			Resources r = getResources();
			int cellWidth = r.getDimensionPixelSize(R.dimen.app_widget_cell_width);
			int cellHeight = r.getDimensionPixelSize(R.dimen.app_widget_cell_height);
			int marginWidth = r.getDimensionPixelSize(R.dimen.app_widget_margin_width);
			int marginHeight = r.getDimensionPixelSize(R.dimen.app_widget_margin_height);
			int padding = r.getDimensionPixelSize(R.dimen.app_widget_padding);

			// The smaller cell dimension serves as the span unit on both axes.
			int cellSpanX = Math.min(cellWidth, cellHeight);
			int cellSpanY = Math.min(cellWidth, cellHeight);

			// Calculate the widget size
			int indX = (minWidth + cellSpanX) / cellSpanX;
			int gapX = (minWidth - 1) * marginWidth;
			int hpX = indX * padding;
			int wgsX = gapX + hpX;

			// Cell count rounds up by one span: with minHeight 40 and a span of 70, (40 + 70) / 70
			// = 1.
			int indY = (minHeight + cellSpanY) / cellSpanY;
			int gapY = (indY - 1) * marginHeight;
			// Continuing that example with padding 8: gapY = 0, hpY = 1 * 8 + 20 = 28, so the
			// preview height is 28 pixels.
			int hpY = indY * padding + 20;
			int wgsY = gapY + hpY;

			int[] widgetSize = {wgsX, wgsY};

			// The preview always takes the full display width; only the height comes from the
			// calculation above.
			int maxWidth = getResources().getDisplayMetrics().widthPixels;
			int height = widgetSize[1];

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			hostView.setLayoutParams(layoutParams);

			// Remove previous preview
			previewContainer.removeAllViews();

			// removeAllViews above keeps a single host view even though every refresh calls this
			// method again.
			previewContainer.addView(hostView, maxWidth, height);

			// The wallpaper image behind the widget is resized to the same height, so the
			// background covers exactly the preview area.
			ViewGroup.LayoutParams layoutParamsPreview = previewImage.getLayoutParams();
			layoutParamsPreview.height = height;
			previewImage.requestLayout();
		}
	}

	/**
	 * Builds an explicit intent to AppWidgetProvider_4x1f using the standard update action.
	 * AppWidgetProvider reads EXTRA_APPWIDGET_IDS to call onUpdate for this id only, and the
	 * single-id extra also serves as the setResult payload.
	 */
	public final Intent buildUpdateIntent()
	{
		int[] ids = {appWidgetId};
		Intent resultValue = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, AppWidgetProvider_4x1f.class);
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return resultValue;
	}

	@Override
	public void onBackPressed()
	{
		// Back does not push new RemoteViews but still broadcasts an update and returns RESULT_OK.
		updateWidgetAndFinish(false);
	}

	/**
	 * Looks up the stored border mode's value in the entry values array and shows the entry at the
	 * same index; it relies on the two string arrays being parallel. An unknown stored value falls
	 * back to index 0 and writes that first mode back, so the label and the store agree.
	 */
	public final void initBackgroundType(){
		String[] entries = getResources().getStringArray(R.array.background_type_entries);
		String[] entryValues = getResources().getStringArray(R.array.background_type_entryvalues);
		int iterator = WidgetSettings.indexOf(entryValues, WidgetSettings.PrefsStore.getBackgroundType(this, appWidgetId).getValue());
		if(iterator == -1){
			iterator = 0;
			WidgetSettings.PrefsStore.setBackgroundType(this, appWidgetId, WidgetSettings.PrefsStore.BorderMode.fromValue(entryValues[0]));
		}
		backgroundTypeView.setText(entries[iterator]);
	} 

	/**
	 * Finds the stored clock font in the font list, falling back to the first font and storing it
	 * when the name is not found; it relies on getFonts returning at least one name. The label is
	 * drawn in the font it names.
	 */
	public final void initClockFont(){
		String[] fonts = ColorUtils.getFonts();
		
		int iterator = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getClockFont(this, appWidgetId));
		if(iterator == -1){
			iterator = 0;
			WidgetSettings.PrefsStore.setClockFont(this, appWidgetId, fonts[0]);
		}
		clockFontView.setText(fonts[iterator]);
		clockFontView.setTypeface(ColorUtils.getTypeface(fonts[iterator]));
	}
	
	/**
	 * Same lookup and fallback as initClockFont, for the general text font.
	 */
	public final void initFont(){
		String[] fonts = ColorUtils.getFonts();
		
		int iterator = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getFont(this, appWidgetId));
		if(iterator == -1){
			iterator = 0;
			WidgetSettings.PrefsStore.setFont(this, appWidgetId, fonts[0]);
		}
		fontView.setText(fonts[iterator]);
		fontView.setTypeface(ColorUtils.getTypeface(fonts[iterator]));
	}
	
	/**
	 * Same lookup and fallback, for the real-time font.
	 */
	public final void initRealTimeFont(){
		String[] fonts = ColorUtils.getFonts();
		
		int iterator = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getRealTimeFont(this, appWidgetId));
		if(iterator == -1){
			iterator = 0;
			WidgetSettings.PrefsStore.setRealTimeFont(this, appWidgetId, fonts[0]);
		}
		realTimeFontView.setText(fonts[iterator]);
		realTimeFontView.setTypeface(ColorUtils.getTypeface(fonts[iterator]));
	}
	
	
	/**
	 * Loads the wallpaper off the UI thread only when permission is present and yields null
	 * otherwise; onPostExecute then runs on the UI thread and hands the result to applyBackground.
	 */
	public final void loadBackgroundAsync()
	{
		new AsyncTask<Void, Void, Drawable>()
		{
			@Override
			public Drawable doInBackground(Void[] p1)
			{
				if (PermissionHelper.checkPermission(ActivityWidgetConfigM8_4x1f.this)){
					return WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x1f.this);
				} else {
					return null;
				}
			}
			
			@Override
			public void onPostExecute(Drawable backgroundDrawable)
			{
				applyBackground(backgroundDrawable);
			}
			
		}.execute();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 2 is handled; on a full grant, both the pending save and the wallpaper
		// load that failed earlier are run again.
		if (requestCode == 2)
			if (PermissionHelper.allGranted(grantResults))
			{
				saveAndNotify();
				loadBackgroundAsync();
			}
	}

	/**
	 * Queries every activity that handles MAIN with the LAUNCHER category, with no flags. The
	 * result is stored in launcherActivities and returned.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList<ResolveInfo> queryLauncherActivities(PackageManager packageManager)
	{
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
		launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return launcherActivities = (ArrayList<ResolveInfo>)packageManager.queryIntentActivities(launcherIntent, 0);
	}
	
	/**
	 * Persists this widget's settings through the store and confirms with a toast; the widget
	 * itself is not refreshed here.
	 */
	public final void saveAndNotify()
	{
		WidgetSettings.PrefsStore.saveSettings(this, appWidgetId);
		Toast.makeText(ActivityWidgetConfigM8_4x1f.this, R.string.settings_widget_saved, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Null-safe setter used by the seek bar listeners for their summary views.
	 */
	public final void setLabel(TextView view, String text)
	{
		if (view != null)
			view.setText(text);
	}

	/**
	 * Does nothing when previewImage is not yet assigned. A loaded wallpaper is passed to
	 * ImageLoader as the placeholder of a request into previewImage; a null drawable, such as when
	 * permission is missing, falls back to a solid material_blue background.
	 */
	public final void applyBackground(Drawable backgroundDrawable)
	{
		if (previewImage != null)
		{
			if (backgroundDrawable != null)
			{
				ImageOptions defaults = new ImageOptions().placeholder(backgroundDrawable);
				ImageLoader.with(getApplicationContext()).load("").apply(defaults).into(previewImage);
			}
			else
				previewImage.setBackgroundColor(getResources().getColor(R.color.material_blue));
		}
	}
	
	/**
	 * Override of the BaseActivity hook; it takes the same exit path as the back button.
	 */
	@Override
	public void finishWithoutSave()
	{
		updateWidgetAndFinish(false);
	}
	
	/**
	 * Opens a list of launcher apps for one tap target, with the row of the currently stored
	 * intent preselected, or -1 when none matches. The pick updates that target's label and stores
	 * the matching intent under the same key.
	 */
	public final void openWidgetChooser(final String widgetKey){
		final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(this, packageManager, launcherActivities);
		
		Intent widgetChoose = WidgetSettings.PrefsStore.getClickIntent(this, widgetKey);
		int initialSelection = -1;
		for(int i = 0; i < launcherActivities.size(); i++)
		{
			if (IntentMatcher.matches(IntentMatcher.fromResolveInfo(launcherActivities.get(i)), widgetChoose)){
				initialSelection = i;
				break;
			}
		}
		
		ChoiceDialog dialog = ChoiceDialog.newInstance(R.string.widget_select, initialSelection);
		dialog.setAdapter(adapter);
		dialog.setListener(new ChoiceDialog.ChoiceDialogListener(){
				@Override
				public void onItemSelected(int which){
					TextView label = null;
					// Only the four keys passed from onCreate have labels; any other key leaves
					// label null, but the intent is still saved.
					switch(widgetKey){
						case "clock":
							label = clockLabel;
							break;
						case "date":
							label = dateLabel;
							break;
						case "weather_icon":
							label = weatherIconLabel;
							break;
						case "temp":
							label = tempLabel;
							break;
					}
					
					if (label != null)
						label.setText(adapter.getItem(which).getLabel());
						
					// The click intent is stored without appWidgetId and without a refresh, so the
					// widget picks it up on its next update.
					WidgetSettings.PrefsStore.setClickIntent(ActivityWidgetConfigM8_4x1f.this, widgetKey, IntentMatcher.fromResolveInfo(adapter.getItem(which).getResolveInfo()));
				}
			});
		dialog.show(getFragmentManager(), "mWidgetClick");
	}
	
	/**
	 * Repairs an unknown stored mode exactly as initBackgroundType does, then opens a dialog built
	 * from the same entries array resource, so the which index also selects the matching entry
	 * value.
	 */
	public final void openBackgroundTypeDialog(){
		final String[] entries = getResources().getStringArray(R.array.background_type_entries);
		final String[] entryValues = getResources().getStringArray(R.array.background_type_entryvalues);
		int current = WidgetSettings.indexOf(entryValues, WidgetSettings.PrefsStore.getBackgroundType(this, appWidgetId).getValue());
		if(current == -1){
			current = 0;
			WidgetSettings.PrefsStore.setBackgroundType(this, appWidgetId, WidgetSettings.PrefsStore.BorderMode.fromValue(entryValues[0]));
		}
		
		SingleChoiceDialog dialog = SingleChoiceDialog.fromArrayResource(R.string.background_type_select, R.array.background_type_entries, current);
		dialog.setListener(new SingleChoiceDialog.ChoiceListener(){
			
				@Override
				public void onItemSelected(int which){
					WidgetSettings.PrefsStore.setBackgroundType(ActivityWidgetConfigM8_4x1f.this, appWidgetId, WidgetSettings.PrefsStore.BorderMode.fromValue(entryValues[which]));
					backgroundTypeView.setText(entries[which]);
					refreshWidgetDelayed();
				}
			});
		dialog.show(getFragmentManager(), "mWidgetBackgroundType");
	}
	
	/**
	 * Opens a font list in which each name is drawn in its own typeface. A pick stores the font,
	 * restyles clockFontView and refreshes the widget; an unknown stored font is reset to the
	 * first one before the dialog opens.
	 */
	public final void openClockFontDialog(){
		final String[] fonts = ColorUtils.getFonts();
		int current = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getClockFont(this, appWidgetId));
		if(current == -1){
			current = 0;
			WidgetSettings.PrefsStore.setClockFont(this, appWidgetId, fonts[0]);
		}
		
		SingleChoiceDialog dialog = SingleChoiceDialog.fromItems(getResources().getString(R.string.widget_clock_font_select), fonts, current);
		dialog.setShowTypefaces(true);
		dialog.setListener(new SingleChoiceDialog.ChoiceListener(){
				@Override
				public void onItemSelected(int which){
					WidgetSettings.PrefsStore.setClockFont(ActivityWidgetConfigM8_4x1f.this, appWidgetId, fonts[which]);
					clockFontView.setText(fonts[which]);
					clockFontView.setTypeface(ColorUtils.getTypeface(fonts[which]));
					refreshWidgetDelayed();
				}
			});
		dialog.show(getFragmentManager(), "mWidgetClockFont");
	}
	
	
	/**
	 * Same flow as openClockFontDialog, for the general font setting and fontView.
	 */
	public final void openFontDialog(){
		final String[] fonts = ColorUtils.getFonts();
		int current = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getFont(this, appWidgetId));
		if(current == -1){
			current = 0;
			WidgetSettings.PrefsStore.setFont(this, appWidgetId, fonts[0]);
		}
		
		SingleChoiceDialog dialog = SingleChoiceDialog.fromItems(getResources().getString(R.string.widget_font_select), fonts, current);
		dialog.setShowTypefaces(true);
		dialog.setListener(new SingleChoiceDialog.ChoiceListener(){
				@Override
				public void onItemSelected(int which){
					WidgetSettings.PrefsStore.setFont(ActivityWidgetConfigM8_4x1f.this, appWidgetId, fonts[which]);
					fontView.setText(fonts[which]);
					fontView.setTypeface(ColorUtils.getTypeface(fonts[which]));
					refreshWidgetDelayed();
				}
			});
		dialog.show(getFragmentManager(), "mWidgetFont");
	}
	
	
	/**
	 * Same flow as openClockFontDialog, for the real-time font setting and realTimeFontView.
	 */
	public final void openRealTimeFontDialog(){
		final String[] fonts = ColorUtils.getFonts();
		int current = WidgetSettings.indexOf(fonts, WidgetSettings.PrefsStore.getRealTimeFont(this, appWidgetId));
		if(current == -1){
			current = 0;
			WidgetSettings.PrefsStore.setRealTimeFont(this, appWidgetId, fonts[0]);
		}
		
		SingleChoiceDialog dialog = SingleChoiceDialog.fromItems(getResources().getString(R.string.widget_real_time_font_select), fonts, current);
		dialog.setShowTypefaces(true);
		dialog.setListener(new SingleChoiceDialog.ChoiceListener(){
				@Override
				public void onItemSelected(int which){
					WidgetSettings.PrefsStore.setRealTimeFont(ActivityWidgetConfigM8_4x1f.this, appWidgetId, fonts[which]);
					realTimeFontView.setText(fonts[which]);
					realTimeFontView.setTypeface(ColorUtils.getTypeface(fonts[which]));
					refreshWidgetDelayed();
				}
			});
		dialog.show(getFragmentManager(), "mWidgetRealTimeFont");
	}
	
	
	/**
	 * Shows each pattern of the date_format array as today's date formatted with it, so the list
	 * displays sample dates; clone gives an array of the same length and order, so which maps back
	 * to the pattern that is stored.
	 */
	public final void openDateFormatDialog(){
		final String[] dateFormats = getResources().getStringArray(R.array.date_format);
		CharSequence[] dateFormatEntries = dateFormats.clone();
		for(int i = 0; i < dateFormats.length; i++){
			dateFormatEntries[i] = DateFormat.format(dateFormats[i], new Date());
		}
		// The stored pattern is matched against the raw patterns, not the formatted samples.
		int current = WidgetSettings.indexOf(dateFormats, WidgetSettings.PrefsStore.getDateFormat(this, appWidgetId));
		if(current == -1){
			current = 0;
			WidgetSettings.PrefsStore.setDateFormat(this, appWidgetId, dateFormats[0]);
		}

		SingleChoiceDialog dialog = SingleChoiceDialog.fromItems(getResources().getString(R.string.select_date_format), dateFormatEntries, current);
		dialog.setListener(new SingleChoiceDialog.ChoiceListener(){
				@Override
				public void onItemSelected(int which){
					WidgetSettings.PrefsStore.setDateFormat(ActivityWidgetConfigM8_4x1f.this, appWidgetId, dateFormats[which]);
					dateFormatView.setText(DateFormat.format(dateFormats[which], new Date()));
					refreshWidgetDelayed();
				}
			});
		dialog.show(getFragmentManager(), "mWidgetDateFormat");
	}
	
	/**
	 * Broadcasts the update at once and posts a preview rebuild 1000 ms later on the calling
	 * thread's looper, which is the UI thread for these listeners. Each call posts its own
	 * rebuild; rapid changes queue several, and each one replaces the container's content.
	 */
	public final void refreshWidgetDelayed(){
		Intent i = buildUpdateIntent();
		sendBroadcast(i);
		
		// Rebuild the preview a second after the update broadcast
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPreview(appWidgetId);
			}
		}, 1000);
	}
}
