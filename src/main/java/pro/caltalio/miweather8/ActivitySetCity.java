/*
 * Lets the user manage the saved city list. Each resume starts a city lookup through CityNotifier.
 * If the reply has a location-found entry, it is split off into the GPS row and the rest fill the
 * swipeable list adapter. Each lookup is tagged with a fresh token, so only the latest reply is
 * applied. LocationFinder runs from start and resume until pause and stop, and on pause, while
 * pendingSave is set, the reordered positions are written back through CityNotifier.
 */
package pro.caltalio.miweather8;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pro.caltalio.miweather8.cities.CityListAdapter;
import pro.caltalio.miweather8.cities.CitiesFoundListener;
import pro.caltalio.miweather8.cities.CityNotifier;
import pro.caltalio.miweather8.cities.SideResultListener;
import pro.caltalio.miweather8.model.City;
import pro.caltalio.miweather8.util.LocationFinder;
import pro.caltalio.miweather8.util.Prefs;
import pro.caltalio.miweather8.util.UriListener;
import pro.caltalio.miweather8.config.AppConstants;
import pro.caltalio.miweather8.ui.BaseActivity;
import pro.caltalio.miweather8.view.SwipeListView;

public class ActivitySetCity extends BaseActivity implements SideResultListener,
	CitiesFoundListener, UriListener {

	CityListAdapter cityAdapter = null;

	private ImageView addButton = null;
	private LocationFinder locationFinder = null;
	/**
	 * Identity tag of the most recent lookup; onCitiesFound applies a reply only when its token is
	 * this same object.
	 */
	private Object lookupToken = null;

	Switch gpsSwitch = null;

	TextView gpsCityText;
	SwipeListView cityList = null;

	/**
	 * City found by location, kept apart from the adapter's list; null when the last applied
	 * lookup returned none.
	 */
	City gpsCity = null;

	private LinearLayout gpsLayout = null;

	CityNotifier cityNotifier = null;

	/**
	 * saveCityOrder writes positions only while this is true, and clears it before writing.
	 */
	boolean pendingSave = false;
	boolean needsRefresh = false;

	/**
	 * Must run after onCreate has looked up the views, since cityList, gpsSwitch and gpsLayout are
	 * dereferenced without null checks; only addButton is optional.
	 */
	private void setListeners() {

		cityList.setOnOrderChangedListener(new CityOrderChangedListener(this));

		gpsSwitch.setOnClickListener(new GpsSwitchClickListener(this));
		gpsLayout.setOnClickListener(new GpsLineClickListener(this));

		if (addButton != null) {
			addButton.setOnClickListener(new AddCityClickListener(this));
		}
	}

	private void showGpsCity(String cityName) {
		gpsLayout.setVisibility(View.VISIBLE);
		gpsCityText.setText(cityName);
		gpsCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.cur_local, 0);
		gpsSwitch.setChecked(true);
	}

	final void syncCities() {
		String[] woeids = cityAdapter.getCityIds();
		// A missing or empty id list sends nothing to CityNotifier.
		if (woeids != null && woeids.length != 0) {
			cityNotifier.syncCities(woeids);
		}
	}

	final void refreshIfNeeded() {
		if (needsRefresh) {
			cityNotifier.refresh();
		}
	}

	final void saveCityOrder() {
		if (pendingSave) {
			// Cleared first, so a later pause with no new reorder does not write the same
			// positions again.
			pendingSave = false;

			ArrayList<City> cityList = cityAdapter.getCities();

			if (cityList != null) {

				// positions are stored starting at 1
				for (int i = 0; i < cityList.size(); i++) {
					// With cities A, B and C in adapter order, A gets 1, B gets 2 and C gets 3.
					cityNotifier.setCityOrder(cityList.get(i).getId(), i + 1);
				}
			}
		}
	}

	private void startLookup() {
		// A new object per lookup makes every earlier token unequal, so a late reply to an older
		// lookup is dropped.
		lookupToken = new Object();
		cityNotifier.queryCities(this, lookupToken);
	}

	/**
	 * Appends the GPS city, when present, after the adapter's cities and saves the combined list
	 * to preferences.
	 */
	final void addGpsCity() {
		ArrayList<City> arrayList = cityAdapter.getCities();
		if (gpsCity != null) {
			arrayList.add(gpsCity);
		}
		Prefs.saveCities(this, arrayList);
	}

	@Override
	public void onSideFound(int result) {
		// Any result other than 1 shows an error toast; the list is redrawn either way.
		if (result != 1) {
			Toast.makeText(this, R.string.act_set_city_find_side_error,
					Toast.LENGTH_SHORT).show();
		}
		cityAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onUriPicked(Uri uri) {
		// The picked uri itself is not read; it only triggers a fresh lookup.
		startLookup();
	}

	@Override
	public void onCitiesFound(ArrayList<City> cities, Object token) {

		// results of an older lookup are ignored
		if (token == lookupToken) {
			gpsCity = null;

			// a first entry of type 1 is the city found by location
			if (cities != null && cities.size() > 0
					&& cities.get(0).getLocationType() == 1) {
				// Removing it keeps the GPS city out of the adapter: for a reply [G, A, B] with G
				// of type 1, G goes to the GPS row and A and B go to the list.
				gpsCity = cities.remove(0);
			}

			if (gpsCity != null) {
				showGpsCity(gpsCity.getName());
			} else {
				gpsCityText.setText(R.string.act_weather_find_city_no_result);
				// Passing 0 for all four drawables removes the location icon that showGpsCity
				// sets.
				gpsCityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			cityAdapter.setCities(cities);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.activity_set_city);

		cityNotifier = new CityNotifier(this);

		this.gpsCityText = (TextView) findViewById(R.id.gps_city);

		cityList = (SwipeListView) findViewById(R.id.act_set_city_define);
		cityList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		cityList.setScrollingCacheEnabled(false);
		cityList.setCacheColorHint(0);

		gpsSwitch = (Switch) findViewById(R.id.gps_del);
		gpsLayout = (LinearLayout) findViewById(R.id.gps_line);

		// The adapter takes the list's sort-start listener, so cityList must be found before this.
		cityAdapter = new CityListAdapter(this,
				new CityAdapterCallback(this), cityList.getListenerForStartingSort(), cityList);

		cityAdapter.setListener(this);

		cityList.setAdapter(cityAdapter);

		addButton = (ImageView) findViewById(R.id.btn_city_add);
		setListeners();

		// Created last; it is started in both onStart and onResume with the same request constant.
		locationFinder = new LocationFinder(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pausing is where a pending reorder is persisted, before location updates stop.
		saveCityOrder();
		if (locationFinder != null) {
			locationFinder.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (locationFinder != null) {
			locationFinder.start(AppConstants.LOCATION_REQUEST);
		}
		// Runs a new lookup on every resume, and its reply replaces both the GPS row and the list.
		startLookup();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (locationFinder != null) {
			locationFinder.start(AppConstants.LOCATION_REQUEST);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (locationFinder != null) {
			locationFinder.stop();
		}
	}
}
