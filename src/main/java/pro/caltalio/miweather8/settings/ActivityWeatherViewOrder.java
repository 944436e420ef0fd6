/*
 * Lets the user reorder weather views by dragging and switch each one on or off. weatherViews
 * holds the view ids as Integers in display order; onResume reloads it from WeatherViewsStore, and
 * WeatherViewAdapter renders it. SwipeListView reports drags to onItemMoved, which reorders the
 * list, saves it and rebinds the adapter. Enabled flags are stored per id in
 * ThemeManager.weatherViewPrefs, separately from the order.
 */
package pro.caltalio.miweather8.settings;

import core.BaseActivity;
import core.ThemeManager;
import core.WeatherViewsStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.ArrayList;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.view.SwipeListView;

public class ActivityWeatherViewOrder
extends BaseActivity
implements SwipeListView.OnOrderChangedListener
{
    /**
     * Raw list whose elements are cast to Integer wherever they are read. onResume replaces it as
     * a whole.
     */
    public ArrayList weatherViews;
    public WeatherViewAdapter adapter;
    public SwipeListView listView;

    public ActivityWeatherViewOrder() {
        this.weatherViews=new ArrayList<>();
    }

    public static ArrayList getWeatherViews(ActivityWeatherViewOrder activityWeatherViewOrder) { return activityWeatherViewOrder.weatherViews; }
    public static SwipeListView getListView(ActivityWeatherViewOrder activityWeatherViewOrder) { return activityWeatherViewOrder.listView; }

    @Override
    public void onItemMoved(int oldPos, int newPos) {
        // The item is removed first, so newPos is checked against the shortened list. Moving 0 to
        // 2 in [A,B,C] leaves [B,C]; 2 is not below size 2, so A is appended, giving [B,C,A].
        // Moving 2 to 0 gives [C,A,B].
        int item = (Integer)this.weatherViews.remove(oldPos);
        if (newPos < this.weatherViews.size()) {
            this.weatherViews.add(newPos, item);
        } else {
            this.weatherViews.add(item);
        }
        WeatherViewsStore.saveOrder(this, this.weatherViews);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_views_order);
        setHomeEnabled(true);
        this.adapter=new WeatherViewAdapter();
        this.listView=((SwipeListView)findViewById(R.id.weather_views_list));
        this.listView.setAdapter(this.adapter);
        this.listView.setOnOrderChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.weatherViews = WeatherViewsStore.loadOrder(this);
        // The list object itself was replaced, so the adapter is invalidated rather than only told
        // that its data changed.
        this.adapter.notifyDataSetInvalidated();
    }

    public class WeatherViewAdapter
    extends BaseAdapter
    {
        public WeatherViewAdapter() {
        }

        @Override
        public int getCount() {
            return getWeatherViews(ActivityWeatherViewOrder.this).size();
        }

        @Override
        public Object getItem(int position) {
            return getWeatherViews(ActivityWeatherViewOrder.this).get(position);
        }

        /**
         * The view id itself serves as the row id.
         */
        @Override
        public long getItemId(int position) {
            return ((Integer)getWeatherViews(ActivityWeatherViewOrder.this).get(position)).intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int weatherView = ((Integer)getWeatherViews(ActivityWeatherViewOrder.this).get(position)).intValue();
            View view = convertView;
            // Only a newly inflated row gets the drag-handle touch listener; a recycled row keeps
            // the one it already has.
            if (view == null) {
                view = LayoutInflater.from(ActivityWeatherViewOrder.this).inflate(R.layout.toggle_item, parent, false);
                view.findViewById(R.id.drag_handle).setOnTouchListener(getListView(ActivityWeatherViewOrder.this).getListenerForStartingSort());
            }
            final AppCompatCheckBox checkbox = (AppCompatCheckBox)view.findViewById(R.id.checkbox);
            checkbox.setChecked(ThemeManager.weatherViewPrefs.isEnabled(ActivityWeatherViewOrder.this, weatherView));
            // The click listener is set again on every bind, so it captures this position's
            // weatherView id rather than the id a recycled row had. A click saves the flag, then
            // writes the order string back with one extra trailing space, so each click lengthens
            // it by one character.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeManager.weatherViewPrefs.setEnabled(ActivityWeatherViewOrder.this, weatherView, checkbox.isChecked());
                    ThemeManager.weatherViewPrefs.setOrderString(ActivityWeatherViewOrder.this,
                            ThemeManager.weatherViewPrefs.getOrderString(ActivityWeatherViewOrder.this) + ' ');
                }
            });

            ((TextView)view.findViewById(R.id.title)).setText(WeatherViewsStore.getViewTitle(weatherView));
            return view;
        }
    }
}
