/*
 * Lists the saved cities, with the cities passed in the starting intent marked as selected.
 * onCreate attaches the adapter, reads the passed list, then starts SavedCitiesLoader. The
 * loader's callback hands both lists to the adapter and refreshes it. onStop releases the adapter.
 */
package pro.caltalio.miweather8.settings;

import common.BaseActivity;
import common.CityAdapter;
import common.SavedCitiesLoader;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;

public class ActivityAlertManager extends BaseActivity {

    public CityAdapter adapter;
    public CityLoadListener listener;
    public ArrayList cities;

    public ActivityAlertManager() {
        // Created in the constructor, so it exists before onCreate starts the load.
        listener = new CityLoadListener();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alert_manager);
        enableBackButton(true);

        final SavedCitiesLoader loader = new SavedCitiesLoader(this);

        adapter = new CityAdapter(this);
        ListView citiesList = findViewById(R.id.city_list);
        citiesList.setAdapter(adapter);
        citiesList.setDivider(null);

        // getParcelableArrayListExtra returns null when the extra is absent, so cities may be
        // null.
        cities = getIntent().getParcelableArrayListExtra("bundle_key_citybase_list");

        // Called last, so adapter and cities are both set before the callback can use them.
        loader.load(listener);
    }

    @Override public void onStop() {
        super.onStop();

        if (adapter != null) adapter.release();
    }

    public class CityLoadListener implements SavedCitiesLoader.LoadCallback {

        @Override public void onLoaded(ArrayList list, int count, Object value) {
            // Selected cities are set before the full list, and notifyDataSetChanged then redraws
            // the list with both.
            adapter.setSelectedCities(cities);
            adapter.setCities(list);
            adapter.notifyDataSetChanged();
        }
    }
}
