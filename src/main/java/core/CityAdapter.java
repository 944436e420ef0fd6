package core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;
import pro.caltalio.miweather8.structures.WeatherData;
import pro.caltalio.miweather8.ui.activity.ActivityCityList;
import pro.caltalio.miweather8.view.WeatherDynamicListView;
import unnamed.CityStore;

/**
 * Rows of the city list: name, current weather and how long ago it was updated, and a delete
 * button (the located city has none). Rows are moved by dragging in the list view.
 */
public class CityAdapter extends BaseAdapter {
    /** Header rows above the cities in the list view. */
    public static int headerCount = 0;
    public final Activity activity;
    public final WeatherDynamicListView listView;
    public ArrayList<CityData> cities = null;
    public ActivityCityList listener = null;
    /** Set when a city was deleted, until the list is loaded again. */
    public boolean reload = false;

    public CityAdapter(Activity activity, WeatherDynamicListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /** The activity that loads the list again after a city was deleted. */
    public void setListener(ActivityCityList listener) {
        this.listener = listener;
    }

    public ArrayList<CityData> getCities() {
        return this.cities;
    }

    public void setCities(ArrayList<CityData> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    public void moveItem(int from, int to) {
        this.cities.add(to, this.cities.remove(from));
        notifyDataSetChanged();
    }

    /** Whether a city was deleted since the last call. */
    public boolean needsReload() {
        boolean result = this.reload;
        this.reload = false;
        return result;
    }

    /** Removes the city at the position and deletes it with its weather. */
    public void deleteCity(int position) {
        final CityData city = this.cities.remove(position);
        final Context context = this.activity.getApplicationContext();
        notifyDataSetChanged();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CityStore.deleteCity(context, city.getCityKey());
                return null;
            }
        }.execute();
        this.reload = true;
        if (this.listener != null) {
            this.listener.queueReloadTask();
        }
    }

    @Override
    public int getCount() {
        return this.cities == null ? 0 : this.cities.size();
    }

    @Override
    public CityData getItem(int position) {
        return this.cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.city_list_item, parent, false);
        }
        CityData city = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.city_item_name);
        name.setText(city.getDisplayName());
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, city.isGps() ? R.drawable.ic_gps : 0, 0);

        WeatherData weather = city.getWeather();
        TextView temperature = (TextView) view.findViewById(R.id.city_item_temperature);
        TextView condition = (TextView) view.findViewById(R.id.city_item_weather);
        TextView update = (TextView) view.findViewById(R.id.city_item_update);
        if (weather != null && weather.getRealtimeData() != null) {
            temperature.setText(WeatherData.formatTemperature(weather.getRealtimeData().getTemperature(), this.activity) + "°");
            condition.setText(WeatherData.getWeatherTypeName(weather.getRealtimeData().getWeatherType(), this.activity));
            // Relative to now; the screen's minute clock redraws it.
            update.setText(DateUtils.getRelativeTimeSpanString(weather.getUpdateTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS));
        } else {
            temperature.setText(null);
            condition.setText(null);
            update.setText(null);
        }

        View delete = view.findViewById(R.id.city_item_delete);
        delete.setVisibility(city.isGps() ? View.INVISIBLE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCity(position);
            }
        });
        return view;
    }
}
