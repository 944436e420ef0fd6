/*
 * Exercises the city search screen: a search result fed straight into the activity, a popular city
 * searched on StandInServer, the error shown when that server is down, the offline toast, the
 * location-settings dialog, and locating from a simulated GPS fix with and without a geocoder that
 * names the place. Each test opens the screen with an empty city list bundle. setUp points the
 * city service at an address where nothing listens, so only tests that start a StandInServer get
 * answers. Results are posted back to the main looper, so await idles it with short sleeps until a
 * condition holds.
 */
package pro.caltalio.miweather8.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import stubs.StandInServer;
import unnamed.CityStore;

@RunWith(RobolectricTestRunner.class)
public class ActivityCitySearcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // No server answers unless a test starts one (a stand-in may run on the default port).
        StandInServer.point(app, "http://127.0.0.1:1");
    }

    /**
     * The screen reads the current city list from a bundle nested under one intent extra. It is
     * passed empty here.
     */
    private ActivityCitySearcher open() {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bundle_key_citybase_list", new ArrayList<CityData>());
        Intent intent = new Intent(app, ActivityCitySearcher.class).putExtra("intent_key_citybase_list", bundle);
        return Robolectric.buildActivity(ActivityCitySearcher.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; the city tasks work on threads of their own. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition already true returns at once.
        // Otherwise there are at most 500 rounds of 10 ms sleeps, about five seconds, before the
        // final assertion fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void pickedSuggestionIsSavedAndItsWeatherOpened() throws Exception {
        final ActivityCitySearcher activity = open();
        activity.searchBox.setText("osl");
        CityData oslo = new CityData();
        oslo.setName("Oslo");
        oslo.setLocation("59.91", "10.75", false);
        // The answer the network's city search would give.
        activity.onSearchResult(new ArrayList<>(Collections.singletonList(oslo)), 1, activity.searchToken);
        shadowOf(Looper.getMainLooper()).idle();

        // Picking the first suggestion saves the city and opens its weather; the saving finishes
        // on another thread, so the test waits for the start to be recorded.
        activity.suggestionList.performItemClick(activity.suggestionList.getChildAt(0), 0, 0);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent weather = shadowOf(app).getNextStartedActivity();
        assertEquals("pro.caltalio.miweather8.ui.activity.ActivityWeatherView", weather.getComponent().getClassName());
        // The city id joins latitude and longitude with an underscore: 59.91 and 10.75 give
        // "59.91_10.75", the key the store lookup below uses.
        assertEquals("59.91_10.75", weather.getStringExtra("intent_key_city_id"));
        assertEquals("Oslo", CityStore.getCity(app, "59.91_10.75").getName());
    }

    @Test
    public void popularCityIsSearchedOnTheCityService() throws Exception {
        try (StandInServer server = new StandInServer(app)) {
            final ActivityCitySearcher activity = open();
            // Grid position 1 is London. Position 0 is the locate entry the location tests tap.
            activity.cityGrid.performItemClick(activity.cityGrid.getChildAt(1), 1, 1);
            assertEquals("London", activity.searchBox.getText().toString());
            await(() -> activity.suggestionList.getAdapter().getCount() == 1);
            // The single suggestion carries the server's coordinates, giving the id
            // "51.5074_-0.1278".
            assertEquals("51.5074_-0.1278", ((CityData) activity.suggestionList.getAdapter().getItem(0)).getCityId());
        }
    }

    @Test
    public void searchWithTheCityServiceDownShowsTheError() throws Exception {
        // A server is started and closed at once, so the popular-city search finds nothing
        // listening.
        new StandInServer(app).close();
        final ActivityCitySearcher activity = open();
        activity.cityGrid.performItemClick(activity.cityGrid.getChildAt(1), 1, 1);
        // The status text must equal the suggestion error string exactly, not merely contain it.
        await(() -> activity.getString(R.string.suggestion_error).equals(activity.statusText.getText().toString()));
    }

    @Test
    public void offlineOpeningWarnsOfMissingNetwork() {
        // With no active network recorded, opening the screen alone is enough to show the toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locateEntryWithLocationOffOffersItsSettings() {
        // With location turned off, tapping the locate entry shows a dialog instead of locating.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ActivityCitySearcher activity = open();
        activity.cityGrid.performItemClick(activity.cityGrid.getChildAt(0), 0, 0);
        assertTrue(activity.locationSettingsDialog.isShowing());
        // The dialog's right button opens the system location source settings.
        activity.locationSettingsDialog.findViewById(R.id.dialog_apply_right_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void locatedFixWithoutPlaceNameShowsFailure() throws Exception {
        // The permission grant and the simulated GPS fix let the locate entry read a position on
        // its own thread.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ActivityCitySearcher activity = open();
        activity.cityGrid.performItemClick(activity.cityGrid.getChildAt(0), 0, 0);
        // Robolectric's geocoder names no place, so the located city cannot be saved.
        await(() -> app.getString(R.string.select_city_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the store with no city at all.
        assertTrue(CityStore.getCities(app, null).isEmpty());
    }

    /** A geocoder that names the place, as a device's does; Robolectric's own names none. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every reverse lookup answers one address, Paris in Ile-de-France, whatever the
            // coordinates or maxResults.
            Address address = new Address(Locale.getDefault());
            address.setLocality("Paris");
            address.setAdminArea("Ile-de-France");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = NamingGeocoder.class)
    public void locatedFixIsSavedAsTheFirstCity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ActivityCitySearcher activity = open();
        // Same fix as the failing test above; only the geocoder shadow differs, so the located
        // city can now be named and saved.
        activity.cityGrid.performItemClick(activity.cityGrid.getChildAt(0), 0, 0);
        await(() -> !CityStore.getCities(app, null).isEmpty());
        CityData located = CityStore.getCities(app, null).get(0);
        // The saved name is the locality from the address, and the type stored for a located city
        // is 1.
        assertEquals("Paris", located.getCityName());
        assertEquals(1, located.getType());
    }
}
