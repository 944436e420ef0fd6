/*
 * A list adapter that shows the saved cities, each with a check box tied to the alert city ids in
 * AlertStore. Each time a row is bound, its state is read from the store, and each change is
 * written back at once. setCities turns null into an empty list, so getCount and getView always
 * have a list to read.
 */
package common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;

/**
 * Rows of the alert settings: each saved city with a check box that says whether it gets weather
 * alerts ({@link AlertStore}, which the alert job reads).
 */
public class CityAdapter extends BaseAdapter {
    public final Activity activity;
    public ArrayList<CityData> cities = new ArrayList<>();
    /** The cities the settings screen was opened with. */
    public ArrayList selectedCities;

    public CityAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCities(ArrayList list) {
        this.cities = list == null ? new ArrayList<CityData>() : list;
    }

    public void setSelectedCities(ArrayList list) {
        this.selectedCities = list;
    }

    /** Lets go of the rows. */
    public void release() {
        // Empties the rows rather than nulling them, so getCount still works after release.
        cities = new ArrayList<>();
        selectedCities = null;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one in, and inflates a new one only
        // otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.alert_city_item, parent, false);
        final CityData city = cities.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(city.getCityName());
        final CheckBox checkbox = view.findViewById(R.id.checkbox);
        // The old listener is cleared before setChecked. Otherwise a recycled check box would fire
        // its previous city's listener and write that city's alert state to the store.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(AlertStore.getAlertCities(activity).contains(city.getCityId()));
        // A click anywhere on the row toggles the box, which goes through the listener below.
        view.setOnClickListener(v -> checkbox.toggle());
        checkbox.setOnCheckedChangeListener((button, checked) -> {
            // Reads the stored ids fresh rather than caching them, so changes made in other rows
            // are not lost.
            ArrayList<String> ids = AlertStore.getAlertCities(activity);
            // Removes the id first so checking an id that is already there adds no duplicate, and
            // unchecking removes it.
            ids.remove(city.getCityId());
            if (checked) {
                ids.add(city.getCityId());
            }
            AlertStore.setAlertCities(activity, ids);
        });
        return view;
    }
}
