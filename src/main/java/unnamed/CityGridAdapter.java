/*
 * Puts a locate entry in front of the cities the base adapter holds. The count, the item lookup
 * and the row binding all shift positions by one, so grid position 3 shows the base adapter's city
 * 2.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.structures.CityData;

/**
 * The grid of popular cities; position 0 is the entry that locates the device.
 */
public class CityGridAdapter extends BaseCityAdapter {

    public CityGridAdapter(Activity activity, GridView grid) {
        super(activity);
    }

    @Override
    public int getCount() {
        // One cell more than the base count, for the locate entry.
        return super.getCount() + 1;
    }

    /** The city at a grid position; null for the locate entry. */
    @Override
    public CityData getItem(int position) {
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(R.layout.city_grid_item, parent, false);
        }
        TextView name = (TextView) view.findViewById(R.id.group_item_name);
        if (position == 0) {
            name.setText(R.string.locate_city);
            name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_locate, 0, 0, 0);
        } else {
            name.setText(getItem(position).getName());
            // Clears the icon, because a recycled view may come from position 0 and still carry
            // the locate icon.
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return view;
    }
}
