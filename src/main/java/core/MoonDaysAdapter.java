/*
 * Feeds a list view one row per MoonData day. setDays swaps in the whole list and tells the view
 * to redraw, and getView fills each row with the day's medium-style date, its phase name, its
 * illumination text formatted to one decimal place, and a drawn moon.
 */
package core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

import common.MoonData;
import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.moonphase.MoonView;

/**
 * Rows of the moon phases list: one day's date, moon, phase and lit share.
 */
public class MoonDaysAdapter extends BaseAdapter {
    public final Activity activity;
    /**
     * Starts as an empty list rather than null, so getCount is 0 before the first setDays; setDays
     * keeps the caller's list itself.
     */
    public ArrayList<MoonData> days = new ArrayList<>();

    public MoonDaysAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setDays(ArrayList<MoonData> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public MoonData getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setDays replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row the list view passes back and inflates moon_day_item only when there is
        // none; the new row is not attached to the parent, because the list view adds it itself.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.moon_day_item, parent, false);
        MoonData moon = getItem(position);
        ((TextView) view.findViewById(R.id.moon_day_date))
                .setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(moon.date.getTime()));
        ((TextView) view.findViewById(R.id.moon_day_name)).setText(moon.getPhaseNameRes());
        ((TextView) view.findViewById(R.id.moon_day_illuminated))
                .setText(activity.getString(R.string.moon_illuminated, MoonData.formatValue(moon.getIllumination(), 1)));
        ((MoonView) view.findViewById(R.id.moon_day_img)).setMoon(moon);
        return view;
    }
}
