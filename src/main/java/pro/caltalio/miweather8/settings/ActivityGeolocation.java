/*
 * Settings screen for automatic location: it switches autolocation and detailed names on or off
 * and chooses the source of place names. Each choice is stored through ThemeManager.Geolocation,
 * and after most changes SavedCitiesLoader is asked for a fresh location. When network use is not
 * yet allowed, onCreate first shows a consent dialog that cannot be cancelled. It then creates the
 * loader, copies the stored state into the views in init, fills the names-source summary and only
 * then attaches the click listeners. As a result, geoController and namesSourceSummary already
 * exist whenever a listener fires. The entries and values arrays for names sources are parallel:
 * one index gives both the label shown and the value stored.
 */
package pro.caltalio.miweather8.settings;

import common.AlertStore;
import common.BaseActivity;
import common.SavedCitiesLoader;
import common.ListDialogFragment;
import common.AppUtils;
import common.ThemeManager;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import pro.caltalio.miweather8.R;

public class ActivityGeolocation extends BaseActivity {
	
	/**
	 * Created on first use and reused, so repeated calls never build a second dialog.
	 */
	public Dialog firstStartDialog = null;
	
	public SwitchCompat autolocateSwitch, detailedSwitch;
	public LinearLayout childSettings, detailedRow;
	public LinearLayout namesSourceRow;
	public TextView namesSourceSummary;
	
	public SavedCitiesLoader geoController = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_geolocation);
		setupActionBar(true);
		// Checked before anything else is set up; the dialog's buttons either record consent or
		// close the screen.
		if (!AppUtils.isNetworkAllowed(this)) {
			showFirstStartDialog();
		}
		geoController = new SavedCitiesLoader(this);
		init();
		updateNamesSourceSummary();
		bindListeners();
	}
	
	/**
	 * Stores the switch state and shows the child settings only while autolocation is on. Turning
	 * it off stops location updates; turning it on requests location permission with request code
	 * 1, then asks the loader for a location.
	 */
	public void onAutolocateToggled() {
		ThemeManager.Geolocation.setAutolocateEnabled(this, autolocateSwitch.isChecked());
		childSettings.setVisibility(autolocateSwitch.isChecked() ? View.VISIBLE : View.GONE);
		
		if (!autolocateSwitch.isChecked()) {
			geoController.stopLocation();
		} else {
			AlertStore.requestLocationPermission(this, 1);
			
			geoController.requestLocation(null);
			
		}
	}

	/**
	 * Case-insensitive linear search returning the first matching index, or -1 for a null array, a
	 * null value or no match; for {"a","b"} and "B" it returns 1.
	 */
	private int indexOfValue(String[] array, String value) {
		if (array == null || value == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i].equalsIgnoreCase(value)) {
				return i;
			}
		}
		return -1;
	}

	public final void updateNamesSourceSummary() {
		String[] entries = getResources().getStringArray(R.array.geolocation_names_source_entries);
		String[] values = getResources().getStringArray(R.array.geolocation_names_source_values);
		int index = indexOfValue(values, ThemeManager.Geolocation.getNamesSource(this));
		// An unknown or missing stored value falls back to the first value and is saved, so the
		// summary and the dialog's preselection agree from then on.
		if (index == -1) {
			index = 0;
			ThemeManager.Geolocation.setNamesSource(this, values[0]);
		}
		namesSourceSummary.setText(entries[index]);
	}

	public final void bindListeners() {
		if (autolocateSwitch != null) {
			autolocateSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAutolocateToggled();
				}
			});
		}
		if (detailedSwitch != null) {
			detailedSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Saves the detailed flag, then requests a new location so names are fetched
					// again under the new setting.
					ThemeManager.Geolocation.setDetailedEnabled(ActivityGeolocation.this, detailedSwitch.isChecked());
					geoController.requestLocation(null);
				}
			});
		}
		if (namesSourceRow != null) {
			namesSourceRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showNamesSourceDialog();
				}
			});
		}
	}

	public final void showNamesSourceDialog() {
		final String[] entries = getResources().getStringArray(R.array.geolocation_names_source_entries);
		final String[] values = getResources().getStringArray(R.array.geolocation_names_source_values);
		int selected = indexOfValue(values, ThemeManager.Geolocation.getNamesSource(this));
		if (selected == -1) {
			selected = 0;
			ThemeManager.Geolocation.setNamesSource(this, values[0]);
		}
		// The dialog lists the same entries array, so each position it reports also indexes values
		// and entries in the listener below.
		ListDialogFragment dialog = ListDialogFragment.newInstance(R.string.settings_geolocation_names_source_title, R.array.geolocation_names_source_entries, selected);
		dialog.setOnItemSelectedListener(new ListDialogFragment.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				ThemeManager.Geolocation.setNamesSource(ActivityGeolocation.this, values[position]);
				namesSourceSummary.setText(entries[position]);
				if (detailedRow != null) {
					// The detailed row is shown only for the "geo_names_google" source, the same
					// rule init applies on startup.
					detailedRow.setVisibility(ThemeManager.Geolocation.getNamesSource(ActivityGeolocation.this).equals("geo_names_google") ? View.VISIBLE : View.GONE);
				}
				geoController.requestLocation(null);
			}
		});
		dialog.show(getFragmentManager(), "mGeolocationNamesSourceText");
	}
	
	public final void showFirstStartDialog() {
		if (firstStartDialog == null) {
			firstStartDialog = new Dialog(this, R.style.MyDialog);
			firstStartDialog.setContentView(R.layout.dialog);
			Window window = firstStartDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog is anchored to the bottom, full width and 0.9 alpha.
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.alpha = 0.9f;
			firstStartDialog.setCancelable(false);
			
			TextView title = (TextView) firstStartDialog.findViewById(R.id.dialog_title);
			title.setText(R.string.first_start_network_title);
			
			TextView message = (TextView) firstStartDialog.findViewById(R.id.dialog_message);
			message.setText(R.string.first_start_network_msg);
			message.setVisibility(View.VISIBLE);
			
			AppCompatButton buttonLast = firstStartDialog.findViewById(R.id.dialog_button_last);
			buttonLast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Records consent, closes the dialog, then starts an update.
					AppUtils.allowNetwork(ActivityGeolocation.this);
					ActivityGeolocation.this.firstStartDialog.cancel();
					AppUtils.startUpdate(ActivityGeolocation.this, null);
				}
			});
			buttonLast.setText(R.string.button_allow);
			buttonLast.setVisibility(View.VISIBLE);
			
			AppCompatButton buttonFirst = firstStartDialog.findViewById(R.id.dialog_button_first);
			buttonFirst.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Refusing network access closes both the dialog and this screen.
					ActivityGeolocation.this.firstStartDialog.cancel();
					ActivityGeolocation.this.finish();
				}
			});
			buttonFirst.setText(R.string.button_not_allow);
			buttonFirst.setVisibility(View.VISIBLE);
		}
		// Prevents a second show when the dialog is already on screen.
		if (!firstStartDialog.isShowing()) {
			firstStartDialog.show();
		}
	}
	
	private void init() {
		boolean geoEnabled = ThemeManager.Geolocation.isAutolocateEnabled(this);

		autolocateSwitch = findViewById(R.id.checkbox_autolocate_onoff);
		if (autolocateSwitch != null) {
			autolocateSwitch.setChecked(geoEnabled);
		}

		detailedSwitch = findViewById(R.id.checkbox_autolocate_detailed);
		if (detailedSwitch != null) {
			detailedSwitch.setChecked(ThemeManager.Geolocation.isDetailedEnabled(this));
		}

		detailedRow = findViewById(R.id.pref_autolocate_detailed);
		if (detailedRow != null) {
			detailedRow.setVisibility(ThemeManager.Geolocation.getNamesSource(this).equals("geo_names_google") ? View.VISIBLE : View.GONE);
		}

		namesSourceRow = findViewById(R.id.pref_geolocation_names_source);
		namesSourceSummary = findViewById(R.id.summary_geolocation_names_source);

		childSettings = findViewById(R.id.geolocation_child_settings);
		// childSettings is used without a null check, so the layout must contain this view.
		childSettings.setVisibility(geoEnabled ? View.VISIBLE : View.GONE);
	}
}
