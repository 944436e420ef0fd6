/*
 * Builds the settings screen. First initViews sets each switch and each unit radio pair from the
 * stored values in Prefs. Then initListeners attaches the click handlers and builds the spider
 * choice popup from two string arrays. Each unit is a pair of radio buttons checked as exact
 * opposites of one boolean preference. If no spider value matches the stored one, the first entry
 * is used and saved. The order in onCreate matters because initListeners dereferences views that
 * initViews finds.
 */
package pro.caltalio.miweather8;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import pro.caltalio.miweather8.util.Prefs;
import pro.caltalio.miweather8.ui.BaseActivity;
import pro.caltalio.miweather8.ui.popup.PopupListAdapter;
import pro.caltalio.miweather8.ui.popup.SpinnerPopup;

public class ActivitySettings extends BaseActivity {

	TextView spiderSummary;

	Switch autoUpdateSwitch;
	Switch transferSwitch;

	RadioButton pressureMbButton;
	RadioButton pressureMmButton;

	RadioButton windKmhButton;
	RadioButton windMsButton;

	RadioButton tempCButton;
	RadioButton tempFButton;

	private TextView copyrightText;

	private LinearLayout aboutLayout;
	private LinearLayout spiderLayout;

	/**
	 * Index into the spider arrays; -1 until initListeners matches the stored value, and a valid
	 * index from then on.
	 */
	int selectedSpider = -1;
	SpinnerPopup popupMenu;
	PopupListAdapter popupAdapter;

	FrameLayout rootLayout;

	/**
	 * The switches and the units category block are null-checked, but the radio buttons, spider
	 * views, version text and about row are used directly and must exist in the layout.
	 */
	private void initViews() {
		rootLayout = (FrameLayout)findViewById(R.id.activity_settings);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.main_activity_background_color));

		transferSwitch = (Switch) findViewById(R.id.checkbox_weather_transfer);

		if (transferSwitch != null) {
			transferSwitch.setChecked(Prefs.isWeatherTransferEnabled(this));
		}

		autoUpdateSwitch = (Switch) findViewById(R.id.checkbox_autoupdate_weather);

		if (autoUpdateSwitch != null) {
			autoUpdateSwitch.setChecked(Prefs.isAutoUpdateEnabled(this));
		}


		LinearLayout categoryBlock = (LinearLayout) findViewById(R.id.category_units);

		if (categoryBlock != null) {
			TextView textView = (TextView) categoryBlock
					.findViewById(R.id.pref_category_title);

			if (textView != null) {
				textView.setText(getString(R.string.settings_category_units));
			}
		}

		pressureMbButton = (RadioButton) findViewById(R.id.btn_unit_pressure_mb);
		pressureMmButton = (RadioButton) findViewById(R.id.btn_unit_pressure_mm);

		// Both buttons of a pair read the same preference, so exactly one of them starts checked.
		pressureMbButton.setChecked(Prefs.isPressureInMb(this));
		pressureMmButton.setChecked(!Prefs.isPressureInMb(this));

		windKmhButton = (RadioButton) findViewById(R.id.btn_unit_wind_kmh);
		windMsButton = (RadioButton) findViewById(R.id.btn_unit_wind_ms);

		tempCButton = (RadioButton) findViewById(R.id.btn_unit_temp_C);
		tempFButton = (RadioButton) findViewById(R.id.btn_unit_temp_F);

		windKmhButton.setChecked(Prefs.isWindInKmh(this));
		windMsButton.setChecked(!Prefs.isWindInKmh(this));

		tempCButton.setChecked(Prefs.isTempInCelsius(this));
		tempFButton.setChecked(!Prefs.isTempInCelsius(this));

		spiderLayout = (LinearLayout) findViewById(R.id.pref_weather_spider);
		spiderSummary = (TextView) findViewById(R.id.summary_weather_spider);

		copyrightText = (TextView) findViewById(R.id.settings_copyright_text);

		if (copyrightText != null) {
			copyrightText.setText("\u00A9 2016 weather-dev.example, Sample Author");
		}

		TextView versionText = (TextView) findViewById(R.id.settings_app_version_text);

		// If the package lookup fails, the version line is set to an empty string.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;

			// The app_version string supplies the format, and the installed version name fills its
			// placeholder.
			versionText.setText(String.format(
					getString(R.string.app_version), version));
		} catch (PackageManager.NameNotFoundException e) {
			versionText.setText("");
		}

		aboutLayout = (LinearLayout) findViewById(R.id.pref_about);
	}

	private void initListeners() {
		if (transferSwitch != null) {
			transferSwitch.setOnClickListener(new TransferSwitchClickListener(this));
		}

		if (autoUpdateSwitch != null) {
			autoUpdateSwitch.setOnClickListener(new AutoUpdateSwitchClickListener(this));
		}

		pressureMbButton.setOnClickListener(new PressureMbClickListener(this));
		pressureMmButton.setOnClickListener(new PressureMmClickListener(this));

		windKmhButton.setOnClickListener(new WindKmhClickListener(this));
		windMsButton.setOnClickListener(new WindMsClickListener(this));

		tempCButton.setOnClickListener(new TempCClickListener(this));
		tempFButton.setOnClickListener(new TempFClickListener(this));

		aboutLayout.setOnClickListener(new AboutClickListener(this));

		spiderLayout.setOnClickListener(new SpiderClickListener(this));

		String[] entries = this.getResources().getStringArray(
				R.array.weather_spider_entries);
		String[] values = this.getResources().getStringArray(
				R.array.weather_spider_values);

		// The loop has no break, so if several values match case-insensitively, the last matching
		// index wins.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(Prefs.getWeatherSpider(this))) {
				selectedSpider = i;
			}
		}

		// unknown stored value: fall back to the first entry and store it
		if (selectedSpider == -1) {
			selectedSpider = 0;
			Prefs.setWeatherSpider(this, values[selectedSpider]);
		}

		// The adapter gets the labels and the selected index; entries and values are read as
		// parallel arrays, with index i of one naming index i of the other.
		popupAdapter = new PopupListAdapter(this,
				R.layout.popupmenu_list_item, entries, selectedSpider);

		SpiderItemClickListener clickListener = new SpiderItemClickListener(
				this);

		popupMenu = new SpinnerPopup(this,
				clickListener, R.string.settings_weather_spider_title,
				popupAdapter, spiderLayout);

		// Shows the label for the current choice, not the stored value.
		spiderSummary.setText(entries[selectedSpider]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.main_activity_background_color));

		setContentView(R.layout.activity_settings);

		// Views must be found before initListeners attaches handlers to them.
		initViews();
		initListeners();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// When focus returns, the root's foreground is replaced by a color with zero alpha, so
			// nothing is drawn over the content.
			rootLayout.setForeground(new ColorDrawable(0x00000000));
		}
	}
	
	

}
