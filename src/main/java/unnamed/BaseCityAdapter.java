/*
 * Backs a city list with an ArrayList whose size and order give the rows and their positions.
 */
package unnamed;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import pro.caltalio.miweather8.structures.CityData;

/**
 * A list adapter over cities; the subclasses draw the rows.
 */
public abstract class BaseCityAdapter extends BaseAdapter {
    public final Activity activity;
    public ArrayList<CityData> cities = new ArrayList<>();

    public BaseCityAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCities(ArrayList<CityData> cities) {
        // Keeps the caller's list itself rather than a copy, and does not notify the view.
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return this.cities.size();
    }

    @Override
    public CityData getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when the order does.
        return position;
    }
}
