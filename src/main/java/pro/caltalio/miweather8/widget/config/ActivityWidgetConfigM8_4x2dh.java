/*
 * Configuration screen for one placed weather widget, identified by the widget id passed in the
 * launching intent. Each control reads its current value from PrefsStore and writes changes back
 * under that id; a few settings, such as the global option and the app-launch intents, are stored
 * without an id. After most changes, scheduleWidgetUpdate broadcasts an update to the widget
 * provider and then rebuilds a live preview, which is the real widget hosted through an
 * AppWidgetHost over the wallpaper. The activity first sets a cancelled result and replaces it
 * with RESULT_OK only when saving through the button, the back key or onSaveRequested.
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
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.settings.colorpicker.ColorPickerPreference;
import pro.caltalio.miweather8.widget.m8_4x2dh.AppWidgetProvider_4x2dh;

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
import unnamed.WidgetSettings.PrefsStore.BorderMode;

@SuppressWarnings("deprecation")
public class ActivityWidgetConfigM8_4x2dh extends BaseActivity {
	/**
	 * Holds the hosted widget view; updatePreview empties it and adds a fresh view on each call.
	 */
	public FrameLayout previewContainer = null;
	/**
	 * Backdrop behind the preview: wallpaper or a solid colour. updatePreview keeps its height
	 * equal to the hosted view's height.
	 */
	public ImageView previewImage = null;
	public TextView textColorText = null;
	public TextView backgroundColorText;
	public TextView backgroundTypeText;
	public TextView fontText;
	public TextView tempText;
	public TextView iconText;
	public ColorPickerPreference backgroundColorPicker;
	public LinearLayout backgroundTypeLayout;
	public LinearLayout fontLayout;
	public Switch globalOptionSwitch = null;
	public Switch customBackgroundSwitch = null;
	public Switch shadowSwitch = null;
	public Switch outlineSwitch = null;

	public OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			saveAndFinish();
		}
	};

	public PackageManager packageManager;
	/**
	 * 0 means no widget was supplied; onCreate finishes immediately in that case.
	 */
	public int widgetId = 0;
	/**
	 * Created near the end of onCreate, before the first updatePreview, which dereferences it
	 * without a check.
	 */
	public AppWidgetHost appWidgetHost = null;
	/**
	 * Launcher activities cached once in onCreate; showWidgetPicker and the icon summary both
	 * index into this same list, so their positions agree.
	 */
	public ArrayList<ResolveInfo> launcherActivities = null;

	/**
	 * Clears the stored settings for this widget and shows a toast. It neither broadcasts an
	 * update nor refreshes the controls on screen.
	 */
	public final void resetWidgetConfig() {
		PrefsStore.resetWidget(this, widgetId);
		Toast.makeText(this, R.string.reseted, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The broadcast makes the provider redraw with the stored settings. The same intent is then
	 * returned as the OK result, replacing the cancelled result set in onCreate.
	 */
	public final void saveAndFinish() {
		Intent resultValue = buildUpdateIntent();
		sendBroadcast(resultValue);
		setResult(RESULT_OK, resultValue);
		finish();
	}

	/**
	 * Does nothing when the manager has no provider info for the id. The span formula is
	 * floor(min/minSize) + 1: with minHeight 110 and minSize 70, (110 + 70) / 70 = 2 rows. With
	 * padding 8 and vertical padding 4, the height becomes 2*8 + 1*4 + 20 = 40 px.
	 */
	public final void updatePreview(int widgetId) {
		AppWidgetProviderInfo widgetProviderInfo = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetInfo(widgetId);
		if (widgetProviderInfo != null) {
			AppWidgetHostView hostView = appWidgetHost.createView(getApplicationContext(), widgetId, widgetProviderInfo);
			int widgetInfoWidth = widgetProviderInfo.minWidth;
			int widgetInfoHeight = widgetProviderInfo.minHeight;
			Resources resources = this.getResources();
			int cellWidth = resources.getDimensionPixelSize(R.dimen.widgets_cell_width);
			int cellHeight = resources.getDimensionPixelSize(R.dimen.widgets_cell_height);
			int widgetPadding = resources.getDimensionPixelSize(R.dimen.widgets_padding);
			int widgetPaddingHorizontal = resources.getDimensionPixelSize(R.dimen.widgets_padding_horizontal);
			int widgetPaddingVertical = resources.getDimensionPixelSize(R.dimen.widgets_padding_vertical);
			int minSize = Math.min(cellWidth, cellHeight);
			int widgetMaxCellXSpan = (widgetInfoWidth + minSize) / minSize;
			int widgetMaxCellYSpan = (widgetInfoHeight + minSize) / minSize;
			int previewWidth = widgetMaxCellXSpan * widgetPadding + (widgetInfoWidth - 1) * widgetPaddingHorizontal;
			int previewHeight = widgetMaxCellYSpan * widgetPadding + (widgetMaxCellYSpan - 1) * widgetPaddingVertical;
			previewHeight += 20;
			// The preview always spans the full screen width; only the height follows the cell span
			previewWidth = getResources().getDisplayMetrics().widthPixels;

			hostView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

			// Without clearing, every scheduled refresh would stack another host view in the
			// container.
			previewContainer.removeAllViews();
			previewContainer.addView(hostView, previewWidth, previewHeight);

			// Keeps the backdrop image exactly as tall as the hosted widget so the preview sits
			// over matching wallpaper.
			previewImage.getLayoutParams().height = previewHeight;
			previewImage.requestLayout();
		}
	}

	/**
	 * Explicit intent to the provider class. The id array is the extra AppWidgetProvider reads to
	 * dispatch onUpdate, and the single id extra is the one a configuration result carries.
	 */
	public final Intent buildUpdateIntent() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, AppWidgetProvider_4x2dh.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { widgetId });
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return intent;
	}

	/**
	 * The names and values resource arrays are parallel by index: the stored mode value is located
	 * in the values array and its index picks the label. If the stored value is absent, indexOf
	 * gives -1, so index 0 is used and written back, keeping the widget and the dialog on the same
	 * entry.
	 */
	public final void initBackgroundType() {
		String[] borderTypeName = getResources().getStringArray(R.array.widgets_border_types_name);
		String[] borderType = getResources().getStringArray(R.array.widgets_border_types);
		int currentBorderType = WidgetSettings.indexOf(borderType, PrefsStore.getBorderMode(this, widgetId).getValue());
		if (currentBorderType == -1) {
			currentBorderType = 0;
			PrefsStore.setBorderMode(this, widgetId, BorderMode.fromValue(borderType[0]));
		}
		backgroundTypeText.setText(borderTypeName[currentBorderType]);
	}

	/**
	 * Same lookup and fallback as the border type: an unknown stored font name becomes the first
	 * available font and is saved. The label is drawn in that typeface.
	 */
	public final void initFont() {
		String[] fontName = ColorUtils.getFontNames();
		int currentFontType = WidgetSettings.indexOf(fontName, PrefsStore.getFontName(this, widgetId));
		if (currentFontType == -1) {
			currentFontType = 0;
			PrefsStore.setFontName(this, widgetId, fontName[0]);
		}
		fontText.setText(fontName[currentFontType]);
		fontText.setTypeface(ColorUtils.getTypeface(fontName[currentFontType]));
	}

	/**
	 * Wallpaper loading runs off the main thread and only with permission; without it the result
	 * is null. onPostExecute runs on the main thread, where setPreviewDrawable touches views.
	 */
	public final void loadPreviewBackground() {
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			public Drawable doInBackground(Void... params) {
				return (PermissionHelper.hasPermission(ActivityWidgetConfigM8_4x2dh.this)) ? WallpaperLoader.loadWallpaper(ActivityWidgetConfigM8_4x2dh.this) : null;
			}

			@Override
			public void onPostExecute(Drawable result) {
				setPreviewDrawable(result);
			}
		}.execute();
	}

	/**
	 * The result is both cached in the field and returned, so the assignment in onCreate stores
	 * the same list twice.
	 */
	public final ArrayList<ResolveInfo> loadLauncherActivities(PackageManager packageManager) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return launcherActivities = (ArrayList<ResolveInfo>) packageManager.queryIntentActivities(intent, 0);
	}

	/**
	 * Null guard so callers may pass a view that was never found.
	 */
	public final void setTextViewValue(TextView text, String format) {
		if (text != null)
			text.setText(format);
	}

	/**
	 * A wallpaper drawable is shown through ImageLoader as the placeholder; with no drawable, the
	 * backdrop falls back to a solid resource colour. Nothing happens before previewImage is
	 * assigned.
	 */
	public final void setPreviewDrawable(Drawable drawable) {
		if (previewImage != null) {
			if (drawable != null) {
				ImageOptions imgOpt = new ImageOptions().placeholder(drawable);
				ImageLoader.with(getApplicationContext()).load("").apply(imgOpt).into(previewImage);
			} else {
				previewImage.setBackgroundColor(getResources().getColor(R.color.instagram_blue));
			}
		}
	}

	/**
	 * Preselects the first launcher entry whose intent matches the intent stored for the key;
	 * selectedIndex stays -1 when nothing matches. The key is stored without the widget id, so the
	 * choice is shared by every widget.
	 */
	public final void showWidgetPicker(final String key) {
		final ChoiceDialog.AppChoiceAdapter adapter = new ChoiceDialog.AppChoiceAdapter(this, packageManager, launcherActivities);
		Intent currentIntent = PrefsStore.getWidgetIntent(this, key);
		int selectedIndex = -1;
		for (int i = 0; i < launcherActivities.size(); i++) {
			if (IntentMatcher.matches(IntentMatcher.toIntent(launcherActivities.get(i)), currentIntent)) {
				selectedIndex = i;
				break;
			}
		}
		ChoiceDialog choiceDialog = ChoiceDialog.newInstance(R.string.pref_title_choose_app, selectedIndex);
		choiceDialog.setAdapter(adapter);
		choiceDialog.setListener(new ChoiceDialog.ChoiceListener() {
			@Override
			public void onItemSelected(int index) {
				TextView textView = null;
				// Only keys mapped to a view update a summary; when textView is null, the choice
				// is still saved below.
				switch (key) {
					case "weather_icon":
						textView = iconText;
						break;
					case "temp":
						textView = tempText;
						break;
				}
				if (textView != null) {
					textView.setText(adapter.getItem(index).getLabel());
				}
				PrefsStore.setWidgetIntent(ActivityWidgetConfigM8_4x2dh.this, key, IntentMatcher.toIntent(adapter.getItem(index).getInfo()));
			}
		});
		choiceDialog.show(getFragmentManager(), "mWidgetClick");
	}

	/**
	 * Repeats initBackgroundType's fallback so the dialog never opens on index -1. The dialog
	 * lists the names array, and the chosen index is mapped through the values array by position.
	 */
	public final void showBackgroundTypeDialog() {
		final String[] borderTypeName = getResources().getStringArray(R.array.widgets_border_types_name);
		final String[] borderType = getResources().getStringArray(R.array.widgets_border_types);
		int currentBorderType = WidgetSettings.indexOf(borderType, PrefsStore.getBorderMode(this, widgetId).getValue());
		if (currentBorderType == -1) {
			currentBorderType = 0;
			PrefsStore.setBorderMode(this, widgetId, BorderMode.fromValue(borderType[0]));
		}
		ChoiceDialog2 choiceDialog2 = ChoiceDialog2.newInstance(R.string.pref_title_widget_background_type, R.array.widgets_border_types_name, currentBorderType);
		choiceDialog2.setListener(new ChoiceDialog2.ChoiceListener() {

			@Override
			public void onItemSelected(int index) {
				// Saved before the summary changes and before the update broadcast, so the
				// provider reads the new mode.
				PrefsStore.setBorderMode(ActivityWidgetConfigM8_4x2dh.this, widgetId, BorderMode.fromValue(borderType[index]));
				backgroundTypeText.setText(borderTypeName[index]);
				scheduleWidgetUpdate();
			}
		});
		choiceDialog2.show(getFragmentManager(), "mWidgetBackgroundType");
	}

	public final void showFontPicker() {
		String[] fontName = ColorUtils.getFontNames();
		int currentFontType = WidgetSettings.indexOf(fontName, PrefsStore.getFontName(this, widgetId));
		if (currentFontType == -1) {
			currentFontType = 0;
			PrefsStore.setFontName(this, widgetId, fontName[0]);
		}
		final String[] fontNames = fontName;
		// Filtering lets the user search the font list. Indices passed back still refer to the
		// unfiltered fontNames array, which the listener uses directly.
		ChoiceDialog2 choiceDialog2 = ChoiceDialog2.newInstance(getResources().getString(R.string.pref_title_widget_font), fontName, currentFontType);
		choiceDialog2.setFilterEnabled(true);
		choiceDialog2.setListener(new ChoiceDialog2.ChoiceListener() {
			@Override
			public void onItemSelected(int index) {
				PrefsStore.setFontName(ActivityWidgetConfigM8_4x2dh.this, widgetId, fontNames[index]);
				fontText.setText(fontNames[index]);
				fontText.setTypeface(ColorUtils.getTypeface(fontNames[index]));
				scheduleWidgetUpdate();
			}
		});
		choiceDialog2.show(getFragmentManager(), "mWidgetFont");
	}

	/**
	 * The broadcast asks the provider to redraw. The preview is rebuilt one second later so the
	 * provider can push new views first. The Handler binds to the calling thread's looper (the
	 * main thread here), and each call posts its own rebuild.
	 */
	public final void scheduleWidgetUpdate() {
		sendBroadcast(buildUpdateIntent());
		Handler m_handler = new Handler();
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updatePreview(widgetId);
			}
		}, 1000);
	}

	@Override
	public void onSaveRequested() {
		saveAndFinish();
	}

	/**
	 * Back saves and returns OK instead of cancelling.
	 */
	@Override
	public void onBackPressed() {
		saveAndFinish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// This key is the value of AppWidgetManager.EXTRA_APPWIDGET_ID.
			widgetId = extras.getInt("appWidgetId", 0);
		}

		// A cancelled result is set first so any exit before saving reports the configuration as
		// not completed.
		Intent resultValue = new Intent();
		resultValue.putExtra("appWidgetId", widgetId);
		setResult(RESULT_CANCELED, resultValue);
		// 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so no layout is inflated for a missing id.
		if (widgetId == 0) {
			finish();
			return;
		}

		setContentView(R.layout.widget_config_settings_m8_4x2dh);

		findViewById(R.id.saveBtn).setOnClickListener(saveClickListener);

		packageManager = getPackageManager();
		// Must be loaded before the weather icon summary loop further down, which iterates this
		// list.
		if (launcherActivities == null) {
			launcherActivities = loadLauncherActivities(packageManager);
		}

		final Switch enabledSwitch = (Switch) findViewById(R.id.WidgetEnabledSwitch);
		enabledSwitch.setChecked(PrefsStore.isEnabled(this, widgetId));
		enabledSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsStore.setEnabled(ActivityWidgetConfigM8_4x2dh.this, widgetId, enabledSwitch.isChecked());
				scheduleWidgetUpdate();
			}
		});

		fontLayout = (LinearLayout) findViewById(R.id.mWidgetFontLayout);
		fontText = (TextView) findViewById(R.id.mWidgetFontText);
		fontLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontPicker();
			}
		});
		initFont();

		final ColorPickerPreference textColorPreference = (ColorPickerPreference) findViewById(R.id.mWidgetTextColorPicker);
		// Binds the picker to the preference file and to a key suffixed with this widget's id, so
		// each widget keeps its own text colour.
		textColorPreference.init("pro.caltalio.miweather8.Widget", "widget_text_color_" + widgetId);
		textColorPreference.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
			@Override
			public void onDialogStateChanged(boolean opened) {
			}

			@Override
			public void onColorChanged(int newColor) {
				// textColorText is assigned just after this listener. Colour changes only arrive
				// from user interaction after onCreate, so the field is set by then.
				textColorText.setText(ColorFormatter.format(newColor));
				scheduleWidgetUpdate();
			}
		});
		textColorText = (TextView) findViewById(R.id.mWidgetTextColorText);
		int textColor = PrefsStore.getTextColor(this, widgetId);
		// 0 is treated as "no colour stored", so the summary keeps its layout text.
		if (textColor != 0) {
			textColorText.setText(ColorFormatter.format(textColor));
		}

		shadowSwitch = (Switch) findViewById(R.id.WidgetShadowSwitch);
		shadowSwitch.setChecked(PrefsStore.isShadowEnabled(this, widgetId));
		shadowSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsStore.setShadowEnabled(ActivityWidgetConfigM8_4x2dh.this, widgetId, shadowSwitch.isChecked());
				scheduleWidgetUpdate();
			}
		});

		outlineSwitch = (Switch) findViewById(R.id.WidgetOutlineSwitch);
		outlineSwitch.setChecked(PrefsStore.isOutlineEnabled(this, widgetId));
		outlineSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsStore.setOutlineEnabled(ActivityWidgetConfigM8_4x2dh.this, widgetId, outlineSwitch.isChecked());
				scheduleWidgetUpdate();
			}
		});

		globalOptionSwitch = (Switch) findViewById(R.id.mWidgetGlobalFont);
		// Stored without a widget id, so this switch affects every widget, not just this one.
		globalOptionSwitch.setChecked(PrefsStore.isGlobalOption(this));
		globalOptionSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsStore.setGlobalOption(ActivityWidgetConfigM8_4x2dh.this, globalOptionSwitch.isChecked());
				scheduleWidgetUpdate();
			}
		});

		customBackgroundSwitch = (Switch) findViewById(R.id.mWidgetCustomBackground);
		customBackgroundSwitch.setChecked(PrefsStore.isCustomBackground(this, widgetId));
		// This listener uses backgroundTypeLayout and backgroundColorPicker, which are assigned
		// later in onCreate; they exist by the time a click can arrive.
		customBackgroundSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsStore.setCustomBackground(ActivityWidgetConfigM8_4x2dh.this, widgetId, customBackgroundSwitch.isChecked());
				backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
				backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
				if (customBackgroundSwitch.isChecked()) {
					LinearLayout mRootLayout = (LinearLayout) findViewById(R.id.AppsLayout);
					final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
					// Posts one scroll-to-bottom for each visible child of the layout. Posting
					// defers the scroll until after the newly shown controls are laid out, so they
					// come into view.
					for (int c = 0; c < mRootLayout.getChildCount(); c++) {
						if (mRootLayout.getChildAt(c).getVisibility() == View.VISIBLE) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
						}
					}
				}
				scheduleWidgetUpdate();
			}
		});

		backgroundTypeLayout = (LinearLayout) findViewById(R.id.mWidgetBackgroundTypeLayout);
		backgroundTypeText = (TextView) findViewById(R.id.mWidgetBackgroundTypeText);
		backgroundTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackgroundTypeDialog();
			}
		});
		initBackgroundType();
		// Initial visibility mirrors the stored switch state, matching what the click listener
		// sets.
		backgroundTypeLayout.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);

		backgroundColorPicker = (ColorPickerPreference) findViewById(R.id.mWidgetBackgroundColorPicker);
		backgroundColorPicker.init("pro.caltalio.miweather8.Widget", "widget_background_color_" + widgetId);
		backgroundColorPicker.setColorPickerListener(new ColorPickerPreference.ColorChangeListener() {
			@Override
			public void onDialogStateChanged(boolean opened) {
			}

			@Override
			public void onColorChanged(int newColor) {
				backgroundColorText.setText(ColorFormatter.format(newColor));
				scheduleWidgetUpdate();
			}
		});
		backgroundColorPicker.setVisibility(customBackgroundSwitch.isChecked() ? View.VISIBLE : View.GONE);
		backgroundColorText = (TextView) findViewById(R.id.mWidgetBackgroundColorText);
		int backgroundColor = PrefsStore.getBackgroundColor(this, widgetId);
		if (backgroundColor != 0) {
			backgroundColorText.setText(ColorFormatter.format(backgroundColor));
		}

		RelativeLayout opacityLayout = (RelativeLayout) findViewById(R.id.mWidgetOpacityLayout);
		((TextView) opacityLayout.findViewById(android.R.id.title)).setText(getResources().getString(R.string.pref_title_widget_opacity));
		final TextView opacityPercent = (TextView) opacityLayout.findViewById(android.R.id.summary);
		// Opacity is stored directly as a percentage; with a maximum of 200, the bar covers 0% to
		// 200% in 1% steps.
		opacityPercent.setText(String.valueOf(PrefsStore.getBackgroundOpacity(this, widgetId)) + "%");
		final SeekBar opasityBar = (SeekBar) opacityLayout.findViewById(R.id.seekBar);
		opasityBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.instagram_blue), PorterDuff.Mode.SRC_IN));
		opasityBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.instagram_blue), PorterDuff.Mode.SRC_IN));
		opasityBar.setMax(200);
		opasityBar.setProgress(PrefsStore.getBackgroundOpacity(this, widgetId));
		// The listener is attached after setProgress, so the initial value does not rewrite the
		// preference. Later moves save on every step, but the widget refreshes only when the thumb
		// is released.
		opasityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				scheduleWidgetUpdate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setTextViewValue(opacityPercent, String.valueOf(1 * progress) + "%");
				PrefsStore.setBackgroundOpacity(ActivityWidgetConfigM8_4x2dh.this, widgetId, 1 * progress);
			}
		});

		RelativeLayout shadeLayout = (RelativeLayout) findViewById(R.id.mWidgetShadeLayout);
		((TextView) shadeLayout.findViewById(android.R.id.title)).setText(R.string.pref_title_widget_shade);
		final TextView shadePercent = (TextView) shadeLayout.findViewById(android.R.id.summary);
		shadePercent.setText(String.valueOf(PrefsStore.getBackgroundShade(this, widgetId)) + "%");
		final SeekBar shadeBar = (SeekBar) shadeLayout.findViewById(R.id.seekBar);
		shadeBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.instagram_blue), PorterDuff.Mode.SRC_IN));
		shadeBar.getThumb().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.instagram_blue), PorterDuff.Mode.SRC_IN));
		// Shade maps progress p in 0..20 to 50 + 5p percent, that is 50% to 150% in 5% steps. A
		// stored 75 gives (75 - 50) / 5 = 5, and progress 5 gives 50 + 25 = 75. SeekBar clamps a
		// stored value below 50 to progress 0.
		shadeBar.setMax(20);
		shadeBar.setProgress((PrefsStore.getBackgroundShade(this, widgetId) - 50) / 5);
		shadeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				scheduleWidgetUpdate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setTextViewValue(shadePercent, String.valueOf(50 + 5 * progress) + "%");
				PrefsStore.setBackgroundShade(ActivityWidgetConfigM8_4x2dh.this, widgetId, 50 + 5 * progress);
			}
		});

		TextView iconCategoryText = (TextView) findViewById(R.id.AppCategoryName);
		iconCategoryText.setText(R.string.widget_app_name_instruction_summary);

		LinearLayout weatherIcon = (LinearLayout) findViewById(R.id.AppWeatherIcon);
		((TextView) weatherIcon.findViewById(android.R.id.title)).setText(R.string.pref_title_weather_icon);
		iconText = (TextView) weatherIcon.findViewById(android.R.id.summary);
		// Shows "off" unless a launcher activity matches the stored intent; the first match
		// supplies the label.
		iconText.setText(R.string.off);
		Intent iconIntent = PrefsStore.getWidgetIntent(this, "weather_icon");
		for (int i = 0; i < launcherActivities.size(); i++) {
			ResolveInfo info = launcherActivities.get(i);
			if (IntentMatcher.matches(IntentMatcher.toIntent(info), iconIntent)) {
				iconText.setText(info.loadLabel(packageManager));
				break;
			}
		}
		weatherIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWidgetPicker("weather_icon");
			}
		});

		ImageView fontImage = (ImageView) findViewById(R.id.FontButton);
		ImageView pinImage = (ImageView) findViewById(R.id.PinButton);
		// Resets this widget's settings only when permission is already held; otherwise the click
		// does nothing here.
		fontImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PermissionHelper.hasPermission(ActivityWidgetConfigM8_4x2dh.this)) {
					resetWidgetConfig();
				}
			}
		});
		// Toggles the stored pinned flag, reports the new state in a toast and refreshes the
		// widget.
		pinImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PrefsStore.isWidgetPinned(ActivityWidgetConfigM8_4x2dh.this, widgetId)) {
					PrefsStore.setWidgetPinned(ActivityWidgetConfigM8_4x2dh.this, widgetId, false);
					Toast.makeText(ActivityWidgetConfigM8_4x2dh.this, R.string.widget_unpinned, Toast.LENGTH_SHORT).show();
				} else {
					PrefsStore.setWidgetPinned(ActivityWidgetConfigM8_4x2dh.this, widgetId, true);
					Toast.makeText(ActivityWidgetConfigM8_4x2dh.this, R.string.widget_pinned, Toast.LENGTH_SHORT).show();
				}
				scheduleWidgetUpdate();
			}
		});
		ImageView resetImage = (ImageView) findViewById(R.id.ResetButton);
		// Deletes this widget id from the host and closes the screen. The result stays cancelled.
		// A host is created here only if none exists yet.
		resetImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appWidgetHost == null) {
					appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
				}
				appWidgetHost.deleteAppWidgetId(widgetId);
				finish();
			}
		});

		// Host, container and backdrop must all be assigned before loadPreviewBackground and
		// updatePreview run, since both use them.
		appWidgetHost = new AppWidgetHost(getApplicationContext(), 1777);
		previewContainer = (FrameLayout) findViewById(R.id.PreviewWidget);
		previewImage = (ImageView) findViewById(R.id.PreviewBackground);
		loadPreviewBackground();
		updatePreview(widgetId);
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
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
		// Only request code 2 with a granted result is handled. It resets this widget's settings
		// and reloads the backdrop, which now has permission to read the wallpaper.
		if (requestCode == 2 && PermissionHelper.isGranted(grantResults)) {
			resetWidgetConfig();
			loadPreviewBackground();
		}
	}

}
