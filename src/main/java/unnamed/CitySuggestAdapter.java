/*
 * Shows each found city's name and province, and marks a city that matches a saved one by
 * isSameCity. setCities reads the saved list whenever the result list changes, so getView compares
 * rows against the saved cities as they were when the results arrived.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;

/**
 * The cities a search found; a city that is already saved carries the "added" mark.
 */
public class CitySuggestAdapter extends BaseCityAdapter {
    /** The saved cities, read again with every new result list. */
    public ArrayList<CityData> savedCities = new ArrayList<>();

    public CitySuggestAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setCities(ArrayList<CityData> cities) {
        super.setCities(cities);
        // Queries the provider on the calling thread each time the results change; rows are
        // checked against this snapshot, not against live data.
        this.savedCities = CityStore.getCities(this.activity, null);
    }

    public final boolean isSaved(CityData city) {
        for (CityData saved : this.savedCities) {
            if (saved.isSameCity(city)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.city_suggest_item, parent, false);
        }
        CityData city = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(city.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(city.getProvince());
        // The saved list is scanned from the start for each row that is drawn.
        view.findViewById(R.id.tv_duplicatecity_warn).setVisibility(isSaved(city) ? View.VISIBLE : View.GONE);
        return view;
    }
}
